import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModesTest {
	static final int LSK = -6, RSK = -7, FIRE = -5, DOWN = -2;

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

	/** The puzzle is solved after the given number of tiles: the level-complete event runs. */
	static int solve(GameScreen game, int tiles) {
		game.hintCount = tiles + 1;
		game.enqueueEvent(10, 0, 0, 0, 0, 0, 0);
		Emulator.frames(game, 5);
		assertEquals(12, game.game.SCREEN);
		int rating = game.grid[0][game.COL_LEVEL];
		Emulator.press(game, LSK);
		assertEquals(23, game.game.SCREEN);
		assertEquals(1, game.grid[0][game.COL_COMPLETE]);
		return rating;
	}

	@Test
	public void aPuzzleDealsItsScriptAndIsRatedByTheTilesUsed() throws Exception {
		GameScreen game = ProfileTest.namedProfile();
		game.count = 1;
		board(game, 1);
		assertEquals(1, game.mode);
		assertEquals(PackConstants.levelPairs[0][0], game.baseFrame);
		assertEquals(PackConstants.levelPairs[0][1], game.hiScoreIndex);
		int many = solve(game, PackConstants.rangeTable[0][1] + 1);
		board(game, 0);
		int few = solve(game, PackConstants.rangeTable[0][0]);
		assertEquals(0, many);
		assertEquals(2, few);
		assertEquals(2, game.grid[0][game.COL_NEXT_LEVEL]);
	}

	@Test
	public void endlessPushesTwoRowsRaisesItsStageAndEndsWithItsTotals() throws Exception {
		GameScreen game = ProfileTest.namedProfile();
		Emulator.seed(game, 1);
		board(game, 2);
		assertEquals(2, game.mode);
		while (game.cellType == 0) {
			ClassicTest.throwAt(game, ClassicTest.column(game));
		}
		assertEquals(2, game.cellType);
		assertTrue(game.cellTypes[10][0] >= 0 && game.cellTypes[9][0] >= 0);
		game.moveCount = 99;
		for (int shot = 0; shot < 20 && game.game.stageNumber == 1; shot++) {
			ClassicTest.throwAt(game, ClassicTest.column(game));
		}
		assertEquals(2, game.game.stageNumber);
		ClassicTest.play(game, 80);
		assertEquals(13, game.game.SCREEN);
		assertTrue(game.game.score > 0);
	}
}
