import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModesTest {
	static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2;

	/** From the profile menu row (0 classic groups, 1 puzzles, 2 endless), the first entry of its list: the intro, if any, skipped, then the board. */
	static GameScreen board(GameScreen game, int row) {
		for (int i = 0; i < row; i++) {
			Emulator.press(game, DOWN);
		}
		Emulator.press(game, FIRE);
		if (game.game.SCREEN == 22 || game.game.SCREEN == 23) {
			Emulator.press(game, FIRE);
		}
		if (game.game.SCREEN == 16) {
			Emulator.frames(game, 50);
			Emulator.press(game, RSK);
		}
		for (int i = 0; i < 300 && game.game.SCREEN != 9; i++) {
			Emulator.frames(game, 1);
		}
		assertEquals(9, game.game.SCREEN);
		Emulator.frames(game, 40);
		Emulator.press(game, LSK);
		return game;
	}

	/**
	 * Winning classic level 0 unlocks puzzle 0; the profile, continued from the main menu, deals
	 * the puzzle's script, throws solve it, the game rates it by the tiles used and marks it done.
	 */
	@Test
	public void aWonLevelUnlocksAPuzzleThatThrowsSolveAndTheGameRates() throws Exception {
		GameScreen game = ClassicTest.levelZeroBoard(1);
		assertEquals(" 7:12", ClassicTest.play(game, 40));
		Emulator.press(game, LSK);
		Emulator.press(game, FIRE);
		// the next level's story skipped, its board abandoned, the profile continued
		Emulator.frames(game, 50);
		Emulator.press(game, RSK);
		for (int i = 0; i < 300 && game.game.SCREEN != 9; i++) {
			Emulator.frames(game, 1);
		}
		int[] keys = {RSK, UP, FIRE, LSK, FIRE, DOWN, FIRE, FIRE};
		for (int i = 0; i < keys.length; i++) {
			Emulator.press(game, keys[i]);
		}
		assertEquals(24, game.game.SCREEN);
		board(game, 2);
		assertEquals(1, game.mode);
		assertEquals(PackConstants.puzzlePieces[0][0], game.pieceType);
		assertEquals(PackConstants.puzzlePieces[0][1], game.nextPieceType);
		Emulator.seed(game, 1);
		assertEquals(" 17:12", ClassicTest.play(game, 40));
		assertEquals(0, game.puzzleTable[0][game.COL_RATING]);
		Emulator.press(game, LSK);
		assertEquals(23, game.game.SCREEN);
		assertEquals(1, game.puzzleTable[0][game.COL_COMPLETE]);

		// the rating rule: at most puzzleRatingLimits[0][0] tiles rate 2, up to puzzleRatingLimits[0][1] rate 1
		game.piecesDealt = PackConstants.puzzleRatingLimits[0][1] + 1;
		assertEquals(1, game.ratePuzzle(0));
		game.piecesDealt = PackConstants.puzzleRatingLimits[0][0] + 1;
		assertEquals(2, game.ratePuzzle(0));
		assertEquals(2, game.puzzleTable[0][game.COL_LIST_RATING]);
	}

	@Test
	public void endlessPushesTwoRowsRaisesItsStageAndEndsWithItsTotals() throws Exception {
		GameScreen game = ProfileTest.namedProfile();
		Emulator.seed(game, 1);
		board(game, 2);
		assertEquals(2, game.mode);
		while (game.rowsPushed == 0) {
			ClassicTest.throwAt(game, ClassicTest.column(game));
		}
		assertEquals(2, game.rowsPushed);
		assertTrue(game.cellTypes[10][0] >= 0 && game.cellTypes[9][0] >= 0);
		game.tilesCleared = 99;
		for (int shot = 0; shot < 20 && game.game.stageNumber == 1; shot++) {
			ClassicTest.throwAt(game, ClassicTest.column(game));
		}
		assertEquals(2, game.game.stageNumber);
		ClassicTest.play(game, 80);
		assertEquals(13, game.game.SCREEN);
		assertTrue(game.game.score > 0);
	}
}
