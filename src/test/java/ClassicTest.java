/*
 * Drives classic mode through emulated frames and key presses. levelZeroBoard opens level 0 of a
 * new profile with seeded tiles; column picks where the current tile goes, throwAt aims and throws
 * it, and play repeats this while logging each change of screen. The tests use these to check a
 * won level, a lost round's retry, the bonus stage's round trip, the group list, story reading and
 * that the debug keys are ignored. Every test shares the one emulator-booted MIDlet, and
 * loadProfile rereads the saved record so a test can check what was actually stored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClassicTest {
	static final int LSK = -6, RSK = -7, FIRE = -5;

	/** A new profile's first classic level (tiles dealt from the seed): its story skipped, the board. */
	static GameScreen levelZeroBoard(long seed) throws Exception {
		GameScreen game = ProfileTest.namedProfile();
		// Seeding after the profile is made and before the board opens makes the tiles dealt for
		// the level repeatable; seeding later would leave the first tiles random.
		Emulator.seed(game, seed);
		return ModesTest.board(game, 0);
	}

	/** Holds FIRE while the aim swings to the column, releases, and waits for the next tile (or another screen). */
	static void throwAt(GameScreen game, int column) {
		// The starting screen is kept so that every wait below stops early once the throw ends the
		// level or starts the bonus stage.
		int screen = game.game.SCREEN;
		game.keyPressed(FIRE);
		// The aim swings while FIRE is held; column c is reached at launcherStep 2c+1, so column 3
		// waits for step 7. If that step never comes within 200 frames, the tile goes wherever the
		// aim is when released.
		for (int i = 0; i < 200 && game.launcherStep != 2 * column + 1; i++) {
			Emulator.frames(game, 1);
		}
		game.keyReleased(FIRE);
		// Up to 10 frames for phase to leave 1, which shows the throw has started.
		for (int i = 0; i < 10 && game.game.SCREEN == screen && game.phase == 1; i++) {
			Emulator.frames(game, 1);
		}
		// Up to 400 frames until phase is 1 again with input allowed and the game active, which
		// means the next tile is ready to aim.
		for (int i = 0; i < 400 && game.game.SCREEN == screen && !(game.phase == 1 && game.allowInput && game.active); i++) {
			Emulator.frames(game, 1);
		}
		// Forty more frames let the board settle, but only while the screen is unchanged.
		for (int i = 0; i < 40 && game.game.SCREEN == screen; i++) {
			Emulator.frames(game, 1);
		}
	}

	/** A column for the tile in play: onto a pair of its colour on the bottom row, else beside one, else a free spot. */
	static int column(GameScreen game) {
		int tile = game.pieceType;
		// Row 10 is the bottom row, and only its columns 0 to 6 are looked at; -1 marks an empty
		// cell.
		int[] bottom = game.cellTypes[10];
		for (int c = 0; c < 6; c++) {
			// c stops at 5 so that c+1 stays inside column 6. With a bottom row of {0,0,…}, a tile
			// of type 0 and row 9's column 0 empty, this returns column 1.
			if (bottom[c] == tile && bottom[c + 1] == tile && game.cellTypes[9][c] == -1) {
				return c + 1;
			}
		}
		for (int c = 0; c < 6; c++) {
			// No open pair, so the tile goes into an empty cell to the right of a same-coloured
			// one.
			if (bottom[c] == tile && bottom[c + 1] == -1) {
				return c + 1;
			}
		}
		for (int c = 1; c < 7; c++) {
			// Then an empty cell to the left of one.
			if (bottom[c] == tile && bottom[c - 1] == -1) {
				return c - 1;
			}
		}
		for (int c = 0; c < 7; c++) {
			if (bottom[c] == -1) {
				return c;
			}
		}
		// A full bottom row falls back to the middle column.
		return 3;
	}

	/** Plays until the screen leaves the board; returns the screens seen, as " shot:screen". */
	static String play(GameScreen game, int shots) {
		StringBuffer seen = new StringBuffer();
		// last starts at the board's screen, so only screens other than the board are logged.
		int last = 9;
		// Throwing continues on screen 9 or 18, the latter being the bonus stage the third test
		// reaches.
		for (int shot = 0; shot < shots && (game.game.SCREEN == 9 || game.game.SCREEN == 18); shot++) {
			throwAt(game, column(game));
			if (game.game.SCREEN != last) {
				last = game.game.SCREEN;
				// An entry such as " 7:12" means the throw with index 7 (the eighth) left the game
				// on screen 12.
				seen.append(" " + shot + ":" + last);
			}
		}
		for (int i = 0; i < 300 && game.game.SCREEN == 9; i++) {
			Emulator.frames(game, 1);
		}
		return seen.toString();
	}

	/** Loads the profile's saved record into the game, as continuing it does. */
	static void loadProfile(GameScreen game) {
		// Flag 1 reads the record of the selected slot back into the game's fields.
		game.game.persistState((byte) 1, PackConstants.saveRecordIds[game.game.selectedSlot]);
	}

	@Test
	public void aWonLevelShowsItsStatsAndTheProfileMovesOn() throws Exception {
		GameScreen game = levelZeroBoard(1);
		// With seed 1 the eighth throw wins level 0.
		assertEquals(" 7:12", play(game, 40));
		assertTrue(game.game.score > 0);
		Emulator.press(game, LSK);
		assertEquals(1, game.level);
		assertEquals(34, game.game.SCREEN);
		Emulator.press(game, FIRE);
		assertEquals(16, game.game.SCREEN);
		// level is set to a different value first, so reading back 1 proves the record holds the
		// advanced level and not the value in memory.
		game.level = 7;
		loadProfile(game);
		assertEquals(1, game.level);
		assertEquals(1, game.game.maxProgress);
	}

	@Test
	public void aLostRoundIsRetriedFromItsStart() throws Exception {
		GameScreen game = levelZeroBoard(0);
		for (int shot = 0; shot < 40 && game.game.SCREEN == 9; shot++) {
			// Always throwing into column 0 stacks tiles there until the round is lost.
			throwAt(game, 0);
		}
		for (int i = 0; i < 300 && game.game.SCREEN == 9; i++) {
			Emulator.frames(game, 1);
		}
		assertEquals(13, game.game.SCREEN);
		Emulator.press(game, LSK);
		assertEquals(8, game.game.SCREEN);
		Emulator.frames(game, 60);
		assertEquals(9, game.game.SCREEN);
		assertEquals(0, game.level);
		assertEquals(0L, game.game.score);
		int[] bottom = new int[7];
		System.arraycopy(game.cellTypes[10], 0, bottom, 0, 7);
		// After the retry, the bottom row is dealt exactly as level 0 starts.
		assertArrayEquals(new int[] {0, 0, 1, 1, 2, 2, 0}, bottom);
		// the bar counts the 77 - 7 empty cells again
		assertEquals(70, game.game.barHeight);
	}

	@Test
	public void theBonusStageIsEnteredAndLeftWithTheBoardRestored() throws Exception {
		GameScreen game = levelZeroBoard(0);
		for (int i = 0; i < 30000 && game.game.SCREEN == 9; i++) {
			// Throws only when a tile is ready and no transition is running; otherwise frames just
			// pass, up to 30000.
			if (game.phase == 1 && game.allowInput && game.active && game.transitionState == 0) {
				throwAt(game, column(game));
			}
			Emulator.frames(game, 1);
		}
		assertEquals(18, game.game.SCREEN);
		// the board of the level, kept while the bonus stage is played
		int[][] board = new int[11][];
		for (int row = 0; row < 11; row++) {
			// Each row is cloned so that later changes to savedBoard cannot alter this copy.
			board[row] = game.savedBoard[row].clone();
		}
		assertTrue(game.game.score >= PackConstants.levelTargets[0]);
		// the mission text waits for LSK, longer than the stage's clock would take to run out
		Emulator.frames(game, 1100);
		assertEquals(31, game.game.bonusIntroTimer);
		assertEquals(77, game.game.bonusClock);
		Emulator.press(game, LSK);
		// After LSK, frames pass until the intro timer reaches 141 and aiming is possible again.
		for (int i = 0; i < 300 && (game.game.bonusIntroTimer < 141 || game.phase != 1); i++) {
			Emulator.frames(game, 1);
		}
		assertEquals(141, game.game.bonusIntroTimer);
		assertEquals(1, game.phase);
		// The bonus stage deals its own board in place of the level's.
		assertFalse(java.util.Arrays.deepEquals(board, game.cellTypes));
		// Fourteen frames take the clock down by one tick, from 77 to 76.
		Emulator.frames(game, 14);
		assertEquals(76, game.game.bonusClock);
		for (int shot = 0; shot < 40 && game.game.SCREEN == 18; shot++) {
			throwAt(game, column(game));
		}
		assertEquals(9, game.game.SCREEN);
		// Leaving the stage puts back exactly the board that was saved.
		assertTrue(java.util.Arrays.deepEquals(board, game.cellTypes));
		Emulator.frames(game, 100);
		String after = play(game, 20);
		assertTrue(after.endsWith(":12"));
	}

	@Test
	public void theGroupListStartsTheFirstLevelOfAnUnlockedGroup() throws Exception {
		GameScreen game = ProfileTest.namedProfile();
		game.game.maxProgress = 10;
		// Flag 0 writes maxProgress 10 into the slot's record before the group list reads it.
		game.game.persistState((byte) 0, PackConstants.saveRecordIds[game.game.selectedSlot]);
		Emulator.press(game, FIRE);
		assertEquals(22, game.game.SCREEN);
		// UP (-1) moves the highlight to item 2, whose first level is 10.
		Emulator.press(game, -1);
		assertEquals(2, game.game.selectedItem);
		Emulator.press(game, FIRE);
		assertEquals(10, game.level);
		assertEquals(8, game.game.SCREEN);
		Emulator.frames(game, 60);
		assertEquals(9, game.game.SCREEN);
	}

	@Test
	public void aStoryIsReadLineByLineAndMarkedAsSeen() throws Exception {
		GameScreen game = ProfileTest.namedProfile();
		Emulator.press(game, FIRE);
		Emulator.press(game, FIRE);
		Emulator.frames(game, 50);
		assertEquals(17, game.game.SCREEN);
		int line = game.game.phase;
		// Each line is given 250 frames, then LSK; the line index must never go back while the
		// story lasts.
		for (int i = 0; i < 60 && game.game.SCREEN == 17; i++) {
			Emulator.frames(game, 250);
			Emulator.press(game, LSK);
			assertTrue(game.game.SCREEN != 17 || game.game.phase >= line);
			line = game.game.phase;
		}
		for (int i = 0; i < 300 && game.game.SCREEN != 9; i++) {
			Emulator.frames(game, 1);
		}
		assertEquals(9, game.game.SCREEN);
		// The flag is cleared in memory, so only a stored value can set it again on reload.
		game.game.level0IntroSeen = false;
		loadProfile(game);
		assertTrue(game.game.level0IntroSeen);
	}

	@Test
	public void backAndClearDoNothingWithoutTheDebugProperty() throws Exception {
		GameScreen game = levelZeroBoard(0);
		// Without the debug property, neither KEY_POUND nor -8 changes the level or leaves the
		// board.
		Emulator.press(game, javax.microedition.lcdui.Canvas.KEY_POUND);
		Emulator.press(game, -8);
		assertEquals(0, game.level);
		assertEquals(9, game.game.SCREEN);
	}
}
