/*
 * Builds and checks named profiles. namedProfile goes from the main menu through name entry to the
 * profile menu, screen 24, and the other tests use it. The tests cover digit-to-letter entry and
 * deletion, that a saved profile and its flags return after restart, and that a new profile
 * written over a used slot resets its progress.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ProfileTest {
	static final int LSK = -6, RSK = -7, FIRE = -5, DOWN = -2;

	/** First run: main menu, FIRE to the name entry, LSK refused on the empty name, "BD" typed and kept: the profile menu. */
	static GameScreen namedProfile() throws Exception {
		GameScreen game = MenuJobsTest.toMainMenu(RSK);
		Emulator.press(game, FIRE);
		assertEquals(21, game.game.SCREEN);
		// LSK on an empty name is refused and shows the hint instead.
		Emulator.press(game, LSK);
		assertTrue(game.game.hintVisible);
		// NUM2 pressed twice gives B, and NUM3 then starts the next letter, D.
		Emulator.press(game, Canvas.KEY_NUM2);
		Emulator.press(game, Canvas.KEY_NUM2);
		Emulator.press(game, Canvas.KEY_NUM3);
		Emulator.frames(game, 25);
		Emulator.press(game, LSK);
		assertEquals(24, game.game.SCREEN);
		// Names are stored padded to six characters.
		assertEquals("BD    ", game.game.slotNames[0]);
		return game;
	}

	@Test
	public void nameEntryTurnsDigitsIntoLetters() throws Exception {
		GameScreen game = MenuJobsTest.toMainMenu(RSK);
		Emulator.press(game, FIRE);
		assertEquals(21, game.game.SCREEN);
		Emulator.press(game, Canvas.KEY_NUM7);
		Emulator.press(game, Canvas.KEY_NUM7);
		Emulator.press(game, Canvas.KEY_NUM7);
		Emulator.press(game, Canvas.KEY_NUM9);
		// NUM7 three times gives R and NUM9 gives W; dashes fill the unused places.
		assertEquals("RW----", game.game.nameBuffer.toString());
		Emulator.press(game, Canvas.KEY_STAR);
		// STAR removes the last letter.
		assertEquals("R----<", game.game.nameBuffer.toString());
		Emulator.press(game, RSK);
		assertEquals(1, game.game.SCREEN);
	}

	@Test
	public void aSavedProfileComesBackWhenTheGameStartsAgain() throws Exception {
		GameScreen game = namedProfile();
		game.game.maxProgress = 10;
		game.game.level5IntroSeen = true;
		Emulator.press(game, RSK);
		assertEquals(1, game.game.SCREEN);
		game.handleAppEvent(3);

		// restart builds a new GameScreen over the same record stores, so the profile is read back
		// from them.
		game = Emulator.restart();
		assertTrue(game.game.profileCreated);
		assertEquals("BD    ", game.game.slotNames[0]);
		Emulator.press(game, RSK);
		Emulator.frames(game, 100);
		Emulator.press(game, FIRE);
		Emulator.press(game, FIRE);
		assertEquals(25, game.game.SCREEN);
		Emulator.press(game, DOWN);
		Emulator.press(game, FIRE);
		assertEquals(30, game.game.SCREEN);
		Emulator.press(game, DOWN);
		Emulator.press(game, FIRE);
		// This choice stays on screen 30 and shows a notice instead.
		assertEquals(30, game.game.SCREEN);
		assertTrue(game.game.noticeVisible);
		Emulator.frames(game, 40);
		Emulator.press(game, -1);
		Emulator.press(game, FIRE);
		assertEquals(24, game.game.SCREEN);
		assertEquals(10, game.game.maxProgress);
		assertTrue(game.game.level5IntroSeen);
		// Each intro flag is saved separately: the one set comes back set, the other stays clear.
		assertFalse(game.game.level1IntroSeen);
	}

	@Test
	public void aNewProfileOverwritesAUsedSlot() throws Exception {
		GameScreen game = namedProfile();
		game.game.maxProgress = 10;
		Emulator.press(game, RSK);
		Emulator.press(game, FIRE);
		assertEquals(25, game.game.SCREEN);
		Emulator.press(game, FIRE);
		assertEquals(29, game.game.SCREEN);
		Emulator.press(game, FIRE);
		// Choosing the used slot asks for confirmation on screen 32; LSK goes on to name entry,
		// 31.
		assertEquals(32, game.game.SCREEN);
		Emulator.press(game, LSK);
		assertEquals(31, game.game.SCREEN);
		Emulator.press(game, RSK);
		assertEquals(31, game.game.SCREEN);
		Emulator.press(game, Canvas.KEY_NUM4);
		Emulator.frames(game, 25);
		Emulator.press(game, LSK);
		assertEquals(24, game.game.SCREEN);
		// The new profile starts with no progress, even though the slot previously held 10.
		assertEquals(0, game.game.maxProgress);

		game = Emulator.restart();
		assertEquals("G     ", game.game.slotNames[0]);
		// Reading slot 0's record again confirms that the reset progress was written.
		game.game.persistState((byte) 1, PackConstants.saveRecordIds[0]);
		assertEquals(0, game.game.maxProgress);
	}
}
