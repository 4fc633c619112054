/**
 * Cells are addressed [row][column] with rows 0..10 and columns 0..6, and cellState2 holds the
 * same cells flattened as (10 - row) * 7 + column.
 */
public class GameScreen extends BaseCanvas implements PackConstants {

	public GameScreen2 game;
	public int[][] cellTypes;
	public int[][] cellCounters;
	public byte mode = 0;
	public byte dropState = 0;
	public byte column3 = -1;
	public byte cellCounter = 0;
	public int[] cellState2;

	// Marks the neighbours of cell (x, y) as visited; rows are offset, so which diagonals count depends on parity
	public void expand(int x, int y, int guard) {
		// The centre cell itself is visited too. When x is 0, i reaches -1; since -1 % 2 is -1,
		// that row always takes an odd branch, where the x == 0 test skips it before any array
		// access.
		for(int i = x - 1; i <= x + 1; i++) {
			for(int j = y - 1; j <= y + 1; j++) {
				if(i > 10 || j < 0 || j > 6)
					continue;

				// This is an early skip for blocked types. On row 0 or column 0 the branch checks
				// below still skip them, and those checks also skip type 11.
				if(x > 0 && y > 0) {
					if(cellTypes[i][j] == -1 || cellTypes[i][j] == 9 || cellTypes[i][j] == 13 || cellTypes[i][j] == 14 || cellTypes[i][j] == 4)
						continue;
				}

				int k;
				// cellCounter parity picks which diagonals are dropped. When it is even, even rows
				// lose column y - 1 and odd rows lose y + 1. When it is odd, this is reversed.
				if(cellCounter % 2 == 0) {
					if(i % 2 == 0) {
						if(i == x + 1 && j == y - 1)
							continue;
						if(i == x - 1 && j == y - 1)
							continue;
						if(x == 0 && i == x - 1)
							continue;
						if(cellTypes[i][j] == 11)
							continue;
						if(cellTypes[i][j] == 9)
							continue;
						if(cellTypes[i][j] == 13)
							continue;
						if(cellTypes[i][j] == 14)
							continue;
						if(cellTypes[i][j] == 4)
							continue;
						if(cellTypes[i][j] == -1)
							continue;

						// Flattened index, rows counted from the bottom
						k = (10 - i) * 7 + j;
						// Only the first visit marks the cell and shows the type-10 sprite, but
						// the mode 2 counter reset runs on every visit. Example indexes: row 10,
						// column 0 gives 0; row 0, column 6 gives 76.
						if(cellState2[k] == 0) {
							cellState2[k] = 1;
							if(cellTypes[i][j] == 10)
								showSprite(i, j, k);
						}
						if(mode == 2)
							cellCounters[i][j] = 0;
					} else {
						if(i == x + 1 && j == y + 1)
							continue;
						if(i == x - 1 && j == y + 1)
							continue;
						if(x == 0 && i == x - 1)
							continue;
						if(cellTypes[i][j] == 11)
							continue;
						if(cellTypes[i][j] == 9)
							continue;
						if(cellTypes[i][j] == 13)
							continue;
						if(cellTypes[i][j] == 14)
							continue;
						if(cellTypes[i][j] == 4)
							continue;
						if(cellTypes[i][j] == -1)
							continue;

						k = (10 - i) * 7 + j;
						if(cellState2[k] == 0) {
							cellState2[k] = 1;
							if(cellTypes[i][j] == 10)
								showSprite(i, j, k);
						}
						if(mode == 2)
							cellCounters[i][j] = 0;
					}
				} else if(i % 2 == 0) {
					if(i == x + 1 && j == y + 1)
						continue;
					if(i == x - 1 && j == y + 1)
						continue;
					if(x == 0 && i == x - 1)
						continue;
					if(cellTypes[i][j] == 11)
						continue;
					if(cellTypes[i][j] == 9)
						continue;
					if(cellTypes[i][j] == 13)
						continue;
					if(cellTypes[i][j] == 14)
						continue;
					if(cellTypes[i][j] == 4)
						continue;
					if(cellTypes[i][j] == -1)
						continue;

					k = (10 - i) * 7 + j;
					if(cellState2[k] == 0) {
						cellState2[k] = 1;
						if(cellTypes[i][j] == 10)
							showSprite(i, j, k);
					}
					if(mode == 2)
						cellCounters[i][j] = 0;
				} else {
					if(i == x + 1 && j == y - 1)
						continue;
					if(i == x - 1 && j == y - 1)
						continue;
					if(x == 0 && i == x - 1)
						continue;
					if(cellTypes[i][j] == 11)
						continue;
					if(cellTypes[i][j] == 9)
						continue;
					if(cellTypes[i][j] == 13)
						continue;
					if(cellTypes[i][j] == 14)
						continue;
					if(cellTypes[i][j] == 4)
						continue;
					if(cellTypes[i][j] == -1)
						continue;

					k = (10 - i) * 7 + j;
					if(cellState2[k] == 0) {
						cellState2[k] = 1;
						if(cellTypes[i][j] == 10)
							showSprite(i, j, k);
					}
					if(mode == 2)
						cellCounters[i][j] = 0;
				}
			}
		}
	}

	// Picks the cell(s) in the row below that the current column touches and scans them
	public void settleBelow(int bubbleTop) {
		// Branch order matters: the two-cell cases come first, so a hit on both cells marks both.
		// column3 must be 0..6 and bubbleTop + 1 at most 10. The column3 < 6 and > 0 tests come
		// before the ±1 lookups, so short-circuiting keeps those lookups in range.
		if(game.gridJ[0][0].intersects(game.gridA[bubbleTop + 1][column3]) && column3 < 6 && game.gridL[0][0].intersects(game.gridA[bubbleTop + 1][column3 + 1])) {
			// Example: with bubbleTop 3 and column3 2, index is (10 - 4) * 7 + 2 = 44 and
			// rightIndex is 45.
			int index = (10 - (bubbleTop + 1)) * 7 + column3;
			int rightIndex = (10 - (bubbleTop + 1)) * 7 + column3 + 1;
			cellState2[index] = 3;
			cellState2[rightIndex] = 3;
			scanMatches(bubbleTop + 1, column3, index);
			scanMatches(bubbleTop + 1, column3 + 1, rightIndex);
		} else if(game.gridL[0][0].intersects(game.gridA[bubbleTop + 1][column3]) && column3 > 0 && game.gridJ[0][0].intersects(game.gridA[bubbleTop + 1][column3 - 1])) {
			int index = (10 - (bubbleTop + 1)) * 7 + column3;
			int leftIndex = (10 - (bubbleTop + 1)) * 7 + column3 - 1;
			cellState2[index] = 3;
			cellState2[leftIndex] = 3;
			scanMatches(bubbleTop + 1, column3, index);
			scanMatches(bubbleTop + 1, column3 - 1, leftIndex);
		} else if(game.gridJ[0][0].intersects(game.gridA[bubbleTop + 1][column3]) && column3 < 6 && !game.gridL[0][0].intersects(game.gridA[bubbleTop + 1][column3 + 1])) {
			int index = (10 - (bubbleTop + 1)) * 7 + column3;
			cellState2[index] = 3;
			scanMatches(bubbleTop + 1, column3, index);
		} else if(!game.gridJ[0][0].intersects(game.gridA[bubbleTop + 1][column3]) && column3 < 6 && game.gridL[0][0].intersects(game.gridA[bubbleTop + 1][column3 + 1])) {
			int index = (10 - (bubbleTop + 1)) * 7 + column3 + 1;
			cellState2[index] = 3;
			scanMatches(bubbleTop + 1, column3 + 1, index);
		} else if(dropState == 13 && (game.gridJ[0][0].intersects(game.gridA[bubbleTop + 1][column3]) || game.gridL[0][0].intersects(game.gridA[bubbleTop + 1][column3]))) {
			int index = (10 - (bubbleTop + 1)) * 7 + column3;
			scanMatches(bubbleTop + 1, column3, index);
			cellState2[index] = 3;
		} else if(game.gridJ[0][0].intersects(game.gridA[bubbleTop + 1][column3]) && game.gridL[0][0].intersects(game.gridA[bubbleTop + 1][column3]) && game.gridK[0][0].intersects(game.gridA[bubbleTop + 1][column3])) {
			int index = (10 - (bubbleTop + 1)) * 7 + column3;
			cellState2[index] = 3;
			scanMatches(bubbleTop + 1, column3, index);
		} else if(!game.gridL[0][0].intersects(game.gridA[bubbleTop + 1][column3]) && column3 > 0 && game.gridJ[0][0].intersects(game.gridA[bubbleTop + 1][column3 - 1])) {
			int index = (10 - (bubbleTop + 1)) * 7 + column3 - 1;
			cellState2[index] = 3;
			scanMatches(bubbleTop + 1, column3 - 1, index);
		} else if(game.gridL[0][0].intersects(game.gridA[bubbleTop + 1][column3]) && column3 > 0 && !game.gridJ[0][0].intersects(game.gridA[bubbleTop + 1][column3 - 1])) {
			int index = (10 - (bubbleTop + 1)) * 7 + column3;
			cellState2[index] = 3;
			scanMatches(bubbleTop + 1, column3, index);
		} else if(game.gridL[0][0].intersects(game.gridA[bubbleTop + 1][column3]) && column3 == 0) {
			int index = (10 - (bubbleTop + 1)) * 7 + column3;
			cellState2[index] = 3;
			scanMatches(bubbleTop + 1, column3, index);
		}
	}

}
