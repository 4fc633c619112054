/*
 * Checks the in-level pause menu (screen 14), reached with RSK or by hideNotify. The tests check
 * that resuming keeps the board, that the menu toggles sound and the aiming guide, and that
 * abandoning a level saves the profile at its level before the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
	static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2;

	/** Resume is picked with FIRE held for several frames: its release throws no tile. */
	@Test
	public void pausingAndResumingKeepsTheBoard() throws Exception {
		GameScreen game = ClassicTest.levelZeroBoard(0);
		// The board is stored as text so the deep comparison after resuming is a single string
		// equality.
		String board = java.util.Arrays.deepToString(game.cellTypes);
		Emulator.press(game, RSK);
		assertEquals(14, game.game.SCREEN);
		Emulator.frames(game, 30);
		game.keyPressed(FIRE);
		// FIRE is held 10 frames before release; the unchanged board shows the release did not
		// throw.
		Emulator.frames(game, 10);
		game.keyReleased(FIRE);
		Emulator.frames(game, 100);
		assertEquals(9, game.game.SCREEN);
		assertEquals(1, game.phase);
		assertEquals(board, java.util.Arrays.deepToString(game.cellTypes));

		// Losing visibility pauses the game on its own, and FIRE resumes it.
		game.hideNotify();
		assertEquals(14, game.game.SCREEN);
		Emulator.press(game, FIRE);
		assertEquals(9, game.game.SCREEN);
	}

	@Test
	public void thePauseMenuSwitchesSoundAndTheAimingGuide() throws Exception {
		GameScreen game = ClassicTest.levelZeroBoard(0);
		boolean sound = game.soundsOn;
		boolean guide = game.aimGuideOn;
		Emulator.press(game, RSK);
		Emulator.press(game, DOWN);
		Emulator.press(game, FIRE);
		assertEquals(!sound, game.soundsOn);
		Emulator.press(game, DOWN);
		Emulator.press(game, FIRE);
		// Both toggles happen without leaving the pause menu.
		assertEquals(!guide, game.aimGuideOn);
		assertEquals(14, game.game.SCREEN);
	}

	@Test
	public void abandoningALevelSavesTheProfileAtTheSameLevel() throws Exception {
		GameScreen game = ClassicTest.levelZeroBoard(0);
		game.game.maxProgress = 3;
		Emulator.press(game, RSK);
		Emulator.press(game, UP);
		Emulator.press(game, FIRE);
		// UP then FIRE opens the abandon prompt, screen 35; RSK cancels it and the second attempt
		// confirms with LSK.
		assertEquals(35, game.game.SCREEN);
		Emulator.press(game, RSK);
		assertEquals(14, game.game.SCREEN);
		Emulator.press(game, UP);
		Emulator.press(game, FIRE);
		assertEquals(35, game.game.SCREEN);
		Emulator.press(game, LSK);
		assertEquals(1, game.game.SCREEN);
		// Abandoning drops the board.
		assertTrue(game.cellTypes == null);

		game.game.maxProgress = 0;
		game.level = 9;
		// The fields are overwritten first, so the values checked after this load can only come
		// from the record.
		game.game.persistState((byte) 1, PackConstants.saveRecordIds[game.game.selectedSlot]);
		assertEquals(0, game.level);
		assertEquals(3, game.game.maxProgress);
		assertTrue(game.game.level0IntroSeen);
	}
}
