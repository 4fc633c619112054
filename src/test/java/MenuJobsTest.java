/*
 * Walks the menus from a fresh start: toMainMenu clears the saved stores, answers the sound prompt
 * and reaches screen 1. The tests check the sound prompt, the options toggle (measured by the ink
 * its label draws), help paging and navigation, and that quitting writes records and ends the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuJobsTest {
	static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2;

	/** From the sound prompt (LSK: sound on, RSK: off) through the splash and title to the main menu. */
	static GameScreen toMainMenu(int soundKey) throws Exception {
		// newGame deletes all record stores, so the sound prompt is always shown first.
		GameScreen game = Emulator.newGame();
		Emulator.press(game, soundKey);
		// The splash gets 100 frames before FIRE passes the title.
		Emulator.frames(game, 100);
		Emulator.press(game, FIRE);
		assertEquals(1, game.game.SCREEN);
		return game;
	}

	@Test
	public void theSoundPromptSetsTheSoundSwitch() throws Exception {
		GameScreen game = Emulator.newGame();
		Emulator.press(game, LSK);
		assertTrue(game.soundsOn);
		game = Emulator.newGame();
		Emulator.press(game, RSK);
		assertFalse(game.soundsOn);
	}

	/** The drawn pixels of the options row, whose on/off word is 1 or 10 letters long here. */
	static int optionsRowInk(GameScreen game) {
		Image screen = Image.createImage(128, 160);
		// Entries 69 and 70 are replaced with words of 1 and 10 letters, so the two states draw
		// clearly different amounts of ink.
		game.textTable[69] = "X";
		game.textTable[70] = "XXXXXXXXXX";
		game.paintScreen(screen.getGraphics());
		int[] pixels = new int[128 * 20];
		// Reads a band 20 pixels tall starting at y = 30, which holds the options row.
		screen.getRGB(pixels, 0, 128, 0, 30, 128, 20);
		int ink = 0;
		for (int i = 0; i < pixels.length; i++) {
			// The first pixel is taken as the background; every pixel that differs from it counts
			// as ink.
			ink += pixels[i] == pixels[0] ? 0 : 1;
		}
		return ink;
	}

	@Test
	public void optionsSwitchTheSoundAndItsLabel() throws Exception {
		GameScreen game = toMainMenu(LSK);
		Emulator.press(game, DOWN);
		Emulator.press(game, DOWN);
		// From the first item, two DOWNs and FIRE open options, screen 4.
		Emulator.press(game, FIRE);
		assertEquals(4, game.game.SCREEN);
		int soundOn = optionsRowInk(game);
		Emulator.press(game, FIRE);
		assertFalse(game.soundsOn);
		// Sound off draws more ink here, so it uses the longer of the two replaced words.
		assertTrue(optionsRowInk(game) > soundOn);
		Emulator.press(game, FIRE);
		assertTrue(game.soundsOn);
		assertEquals(soundOn, optionsRowInk(game));
		Emulator.press(game, RSK);
		assertEquals(1, game.game.SCREEN);
		// Leaving options highlights item 3 on the main menu.
		assertEquals(3, game.game.selectedItem);
	}

	@Test
	public void theHelpPagesOpenScrollAndGoBack() throws Exception {
		GameScreen game = toMainMenu(RSK);
		// The page is made long enough that DOWN and UP move selectedItem instead of doing
		// nothing.
		game.textTable[178] = "A PAGE OF HELP LONG ENOUGH TO SCROLL ^ LINE ^ LINE ^ LINE ^ LINE ^ LINE ^ LINE ^ LINE ^ LINE ^ LINE ^ LINE";
		Emulator.press(game, DOWN);
		Emulator.press(game, FIRE);
		assertEquals(26, game.game.SCREEN);
		Emulator.press(game, FIRE);
		assertEquals(43, game.game.SCREEN);
		Emulator.press(game, DOWN);
		assertEquals(1, game.game.selectedItem);
		Emulator.press(game, UP);
		assertEquals(0, game.game.selectedItem);
		Emulator.press(game, RSK);
		assertEquals(26, game.game.SCREEN);
		Emulator.press(game, DOWN);
		Emulator.press(game, FIRE);
		assertEquals(5, game.game.SCREEN);
		Emulator.press(game, RSK);
		Emulator.press(game, RSK);
		assertEquals(1, game.game.SCREEN);
		assertEquals(1, game.game.selectedItem);
	}

	@Test
	public void quittingSavesTheSessionAndEndsTheMidlet() throws Exception {
		GameScreen game = toMainMenu(RSK);
		// UP from the first item, then FIRE, opens screen 7; RSK there returns, and a second FIRE
		// with LSK confirms the quit.
		Emulator.press(game, UP);
		Emulator.press(game, FIRE);
		assertEquals(7, game.game.SCREEN);
		Emulator.press(game, RSK);
		assertEquals(1, game.game.SCREEN);
		Emulator.press(game, FIRE);
		Emulator.press(game, LSK);
		// Confirming the quit writes both record 0 and the selected slot's record.
		assertNotNull(game.readSlot(0));
		assertNotNull(game.readSlot(PackConstants.saveRecordIds[game.game.selectedSlot]));
		assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
