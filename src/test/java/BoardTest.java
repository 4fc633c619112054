/*
 * Checks the board rules of classic level 0 on a GameScreen driven by the emulator. The tests
 * cover where a thrown tile settles, that three touching tiles of one type clear and score, which
 * colours pickBoardColor deals, and how the 64-slot event queue runs and frees events.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class BoardTest {
	/** The classic level 0 board: bottom row 0 0 1 1 2 2 0 (rows 0..9 empty). */
	static GameScreen board() throws Exception {
		// Two cells are checked first, so a changed level layout fails here rather than inside a
		// test.
		GameScreen game = ClassicTest.levelZeroBoard(0);
		assertEquals(0, game.cellTypes[10][0]);
		assertEquals(2, game.cellTypes[10][5]);
		return game;
	}

	@Test
	public void aThrownTileSettlesOnTheOffsetSlotBetweenTheTwoItFallsOn() throws Exception {
		GameScreen game = board();
		int tile = game.pieceType;
		// Falling onto the bottom row's cell c, a tile rolls onto the slot of row 9 between cells
		// c - 1 and c: row 9 is offset by half a cell.
		int column = tile == 2 ? 2 : 6;
		// A throw at column 6 settles the tile in row 9, slot 5, whose x is 5 more and whose y is
		// 9 less than those of bottom cell 5.
		ClassicTest.throwAt(game, column);
		assertEquals(tile, game.cellTypes[9][column - 1]);
		assertEquals(game.game.cellX[10][column - 1] + 5, game.game.cellX[9][column - 1]);
		assertEquals(game.game.cellY[10][column - 1] - 9, game.game.cellY[9][column - 1]);
		// A hundred more frames leave both cells unchanged.
		Emulator.frames(game, 100);
		assertEquals(tile, game.cellTypes[9][column - 1]);
		assertEquals(tile == 2 ? 1 : 2, game.cellTypes[10][column - 1]);
	}

	@Test
	public void threeOfATypeTouchingPopAndScoreAndTheRestStays() throws Exception {
		GameScreen game = board();
		int tile = game.pieceType;
		// The pairs sit at columns 0, 2 and 4 for types 0, 1 and 2; a throw at the pair's second
		// column settles the tile above both cells, making three.
		int pair = tile == 0 ? 0 : tile == 1 ? 2 : 4;
		ClassicTest.throwAt(game, pair + 1);
		Emulator.frames(game, 100);
		assertEquals(-1, game.cellTypes[10][pair]);
		assertEquals(-1, game.cellTypes[10][pair + 1]);
		assertEquals(-1, game.cellTypes[9][pair]);
		assertEquals(300L, game.game.score);
		int left = 0;
		for (int column = 0; column < 7; column++) {
			left += game.cellTypes[10][column] >= 0 ? 1 : 0;
		}
		// Clearing two bottom cells leaves five of seven, and column 6 is untouched.
		assertEquals(5, left);
		assertEquals(0, game.cellTypes[10][6]);
	}

	@Test
	public void pickTileDealsTheBaseColoursLeftOnTheBoard() throws Exception {
		GameScreen game = board();
		game.cellTypes[10][3] = 23;
		game.cellTypes[10][4] = 9;
		game.cellTypes[9][0] = 15;
		Set<Integer> dealt = new HashSet<Integer>();
		for (int i = 0; i < 200; i++) {
			dealt.add(game.pickBoardColor());
		}
		assertEquals("[0, 1, 2, 7]", dealt.toString());
	}

	@Test
	public void aQueuedEventRunsAndFreesItsSlot() throws Exception {
		GameScreen game = board();
		game.enqueueEvent(8, 2, 0, 0, 0, 0, 0);
		int slot = -1;
		for (int i = 0; i < 64; i++) {
			slot = game.eventQueue[i][0] == 8 ? i : slot;
		}
		assertTrue(slot >= 0);
		// The event stays queued for three frames and is gone after the fourth, which also sets
		// transitionState; twenty frames later the screen is 18.
		Emulator.frames(game, 3);
		assertEquals(8, game.eventQueue[slot][0]);
		Emulator.frames(game, 1);
		assertEquals(0, game.eventQueue[slot][0]);
		assertEquals(1, game.transitionState);
		Emulator.frames(game, 20);
		assertEquals(18, game.game.SCREEN);
		// all 64 slots are handed out once each
		game.initEventQueue();
		for (int i = 1; i <= 64; i++) {
			game.enqueueEvent(i, 0, 0, 0, 0, 0, 0);
		}
		Set<Integer> held = new HashSet<Integer>();
		for (int i = 0; i < 64; i++) {
			held.add(game.eventQueue[i][0]);
		}
		held.remove(0);
		assertEquals(64, held.size());
	}
}
