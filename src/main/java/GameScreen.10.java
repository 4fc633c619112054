public class GameScreen extends BaseCanvas implements PackConstants {
	public GameScreen2 game;

	/**
	 * A value of -1 marks an empty cell; floodFill checks for it in row i - 1.
	 */
	public int[][] cellTypes;

	public int[][] blockKinds;

	public Sprite[][] sprites2;

	public int baseFrame = -1;

	public int cursorY = -1;

	public byte phase = 0;

	public byte clearState, cursorState;

	public byte shiftParity = 0;

	/**
	 * cellFlags2, cellTimers and cellState2 use the same flat cell index as refreshCell.
	 */
	public int[] cellFlags2;

	public int[] cellTimers;

	public int[] cellState2;

	// Board cells are indexed as (10 - row) * 7 + column.
	public void refreshCell(int x, int y) {
		// Row 10 maps to indices 0..6 and row 0 to 70..76. For example, row 9, column 3 gives 1 *
		// 7 + 3 = 10, and its sprite sits 10 slots further at sprites2[0][20].
		int i = (10 - x) * 7 + y;
		// Nothing happens when the sprite already shows animation 200 + cursorY. Otherwise the
		// cell takes state 2, and its sprite moves to the cell position and restarts from frame 0.
		if (sprites2[0][10 + i].getAnimation() != 200 + cursorY) {
			setState(x, y, 2);

			sprites2[0][10 + i].setX(game.cellX[x][y]);
			sprites2[0][10 + i].setY(game.cellY[x][y]);
			sprites2[0][10 + i].setFrameIndex(0);

			sprites2[0][10 + i].setAnimation(200 + baseFrame);
		}
	}

	/**
	 * Scans rows from 10 down to 0 and stops at the first row where gridJ, gridK or gridL touches
	 * column x or a column beside it. Returns the row one below the hit, or -1 when nothing
	 * touches.
	 */
	public int findCollisionRow(int x) {
		int y = -1;
		for (int i = 10; i >= 0; i--) {
			if (game.gridJ[0][0].intersects(game.gridA[i][x]) || game.gridK[0][0].intersects(game.gridA[i][x])
					|| game.gridL[0][0].intersects(game.gridA[i][x]) || (x > 0
							&& game.gridJ[0][0].intersects(game.gridA[i][x - 1]))
					|| (x > 0 && game.gridK[0][0].intersects(game.gridA[i][x - 1])) || (x > 0
							&& game.gridL[0][0].intersects(game.gridA[i][x - 1]))
					|| (x < 6 && game.gridJ[0][0].intersects(game.gridA[i][x + 1]))
					|| (x < 6 && game.gridK[0][0].intersects(game.gridA[i][x + 1])) || (x < 6
							&& game.gridL[0][0].intersects(game.gridA[i][x + 1]))
					|| (x == 2 && game.gridJ[0][0].intersects(game.gridA[i][x - 1]))) {
				// A hit on row 0 yields -1, and that value is still passed to processRow.
				y = i - 1;
				processRow(y);
				break;
			}
		}
		return y;
	}

	/**
	 * While any block of kind 1, 2 or 3 exists, the counter is reset and the result is true.
	 * Without such blocks in phase 7, it returns true on nine calls and false on the tenth,
	 * leaving clearState at 0. Outside phase 7 it returns false.
	 */
	public boolean advanceDropTimer() {
		boolean flag = false;
		for (int i = 10; i >= 0; i--) {
			for (int j = 0; j < 7; ++j) {
				if (blockKinds[i][j] == 1 || blockKinds[i][j] == 2 || blockKinds[i][j] == 3) {
					clearState = 0;
					flag = true;
				}
			}
		}
		if (clearState < 10 && phase == 7) {
			flag = true;
			clearState++;
		}
		if (clearState >= 10) {
			flag = false;
			clearState = 0;
		}
		return flag;
	}

	/**
	 * Works like advanceDropTimer but for cursorState, with no phase check and a cycle of 4.
	 * Without active blocks it returns true on three calls and false on the fourth.
	 */
	public boolean advanceShiftTimer() {
		boolean flag = false;
		for (int i = 10; i >= 0; i--) {
			for (int j = 0; j < 7; ++j) {
				if (blockKinds[i][j] == 1 || blockKinds[i][j] == 2 || blockKinds[i][j] == 3) {
					cursorState = 0;
					flag = true;
				}
			}
		}
		if (cursorState < 4) {
			flag = true;
			cursorState++;
		}
		if (cursorState >= 4) {
			flag = false;
			cursorState = 0;
		}
		return flag;
	}

	/**
	 * Marks cell (i, j) and each neighbour of the same type whose cellState2 is 0: the flag is
	 * cleared and the state set to 2. Cells with a nonzero state are left alone, so a repeated
	 * call changes nothing. Rows are offset by shiftParity. When it is even, odd rows reach
	 * columns j and j + 1 in rows i ± 1, and even rows reach j - 1 and j. Odd parity swaps the
	 * two.
	 */
	public void markNeighbors(int i, int j, int k) {
		if (shiftParity % 2 == 0) {
			if (i % 2 != 0) {
				if (i > 0 && cellTypes[i][j] == cellTypes[i - 1][j])
					if (cellState2[(10 - (i - 1)) * 7 + j] == 0) {
						cellFlags2[(10 - (i - 1)) * 7 + j] = 0;
						cellState2[(10 - (i - 1)) * 7 + j] = 2;
					}
				if (i > 0 && j < 6 && cellTypes[i][j] == cellTypes[i - 1][j + 1])
					if (cellState2[(10 - (i - 1)) * 7 + (j + 1)] == 0) {
						cellFlags2[(10 - (i - 1)) * 7 + (j + 1)] = 0;
						cellState2[(10 - (i - 1)) * 7 + (j + 1)] = 2;
					}
				if (i < 10 && cellTypes[i][j] == cellTypes[i + 1][j])
					if (cellState2[(10 - (i + 1)) * 7 + j] == 0) {
						cellFlags2[(10 - (i + 1)) * 7 + j] = 0;
						cellState2[(10 - (i + 1)) * 7 + j] = 2;
					}
				if (i < 10 && j < 6 && cellTypes[i][j] == cellTypes[i + 1][j + 1])
					if (cellState2[(10 - (i + 1)) * 7 + (j + 1)] == 0) {
						cellFlags2[(10 - (i + 1)) * 7 + (j + 1)] = 0;
						cellState2[(10 - (i + 1)) * 7 + (j + 1)] = 2;
					}
				if (j > 0 && cellTypes[i][j] == cellTypes[i][j - 1])
					if (cellState2[(10 - i) * 7 + (j - 1)] == 0) {
						cellFlags2[(10 - i) * 7 + (j - 1)] = 0;
						cellState2[(10 - i) * 7 + (j - 1)] = 2;
					}
				if (j < 6 && cellTypes[i][j] == cellTypes[i][j + 1])
					if (cellState2[(10 - i) * 7 + (j + 1)] == 0) {
						cellFlags2[(10 - i) * 7 + (j + 1)] = 0;
						cellState2[(10 - i) * 7 + (j + 1)] = 2;
					}
				if (cellState2[(10 - i) * 7 + j] == 0) {
					cellFlags2[(10 - i) * 7 + j] = 0;
					cellState2[(10 - i) * 7 + j] = 2;
				}
			}
			if (i % 2 == 0) {
				if (i > 0 && j > 0 && cellTypes[i][j] == cellTypes[i - 1][j - 1])
					if (cellState2[(10 - (i - 1)) * 7 + (j - 1)] == 0) {
						cellFlags2[(10 - (i - 1)) * 7 + (j - 1)] = 0;
						cellState2[(10 - (i - 1)) * 7 + (j - 1)] = 2;
					}
				if (i > 0 && cellTypes[i][j] == cellTypes[i - 1][j])
					if (cellState2[(10 - (i - 1)) * 7 + j] == 0) {
						cellFlags2[(10 - (i - 1)) * 7 + j] = 0;
						cellState2[(10 - (i - 1)) * 7 + j] = 2;
					}
				if (i < 10 && j > 0 && cellTypes[i][j] == cellTypes[i + 1][j - 1])
					if (cellState2[(10 - (i + 1)) * 7 + (j - 1)] == 0) {
						cellFlags2[(10 - (i + 1)) * 7 + (j - 1)] = 0;
						cellState2[(10 - (i + 1)) * 7 + (j - 1)] = 2;
					}
				if (i < 10 && cellTypes[i][j] == cellTypes[i + 1][j])
					if (cellState2[(10 - (i + 1)) * 7 + j] == 0) {
						cellFlags2[(10 - (i + 1)) * 7 + j] = 0;
						cellState2[(10 - (i + 1)) * 7 + j] = 2;
					}
				// On row 10 the cell at flat index k is marked as well.
				if (i == 10)
					if (cellState2[k] == 0) {
						cellFlags2[k] = 0;
						cellState2[k] = 2;
					}
				if (j > 0 && cellTypes[i][j] == cellTypes[i][j - 1])
					if (cellState2[(10 - i) * 7 + (j - 1)] == 0) {
						cellFlags2[(10 - i) * 7 + (j - 1)] = 0;
						cellState2[(10 - i) * 7 + (j - 1)] = 2;
					}
				if (j < 6 && cellTypes[i][j] == cellTypes[i][j + 1])
					if (cellState2[(10 - i) * 7 + (j + 1)] == 0) {
						cellFlags2[(10 - i) * 7 + (j + 1)] = 0;
						cellState2[(10 - i) * 7 + (j + 1)] = 2;
					}
				if (cellState2[(10 - i) * 7 + j] == 0) {
					cellFlags2[(10 - i) * 7 + j] = 0;
					cellState2[(10 - i) * 7 + j] = 2;
				}
			}
		} else {
			if (i % 2 == 0) {
				if (i > 0 && cellTypes[i][j] == cellTypes[i - 1][j])
					if (cellState2[(10 - (i - 1)) * 7 + j] == 0) {
						cellFlags2[(10 - (i - 1)) * 7 + j] = 0;
						cellState2[(10 - (i - 1)) * 7 + j] = 2;
					}
				if (i > 0 && j < 6 && cellTypes[i][j] == cellTypes[i - 1][j + 1])
					if (cellState2[(10 - (i - 1)) * 7 + (j + 1)] == 0) {
						cellFlags2[(10 - (i - 1)) * 7 + (j + 1)] = 0;
						cellState2[(10 - (i - 1)) * 7 + (j + 1)] = 2;
					}
				if (i < 10 && cellTypes[i][j] == cellTypes[i + 1][j])
					if (cellState2[(10 - (i + 1)) * 7 + j] == 0) {
						cellFlags2[(10 - (i + 1)) * 7 + j] = 0;
						cellState2[(10 - (i + 1)) * 7 + j] = 2;
					}
				if (i < 10 && j < 6 && cellTypes[i][j] == cellTypes[i + 1][j + 1])
					if (cellState2[(10 - (i + 1)) * 7 + (j + 1)] == 0) {
						cellFlags2[(10 - (i + 1)) * 7 + (j + 1)] = 0;
						cellState2[(10 - (i + 1)) * 7 + (j + 1)] = 2;
					}
				if (j > 0 && cellTypes[i][j] == cellTypes[i][j - 1])
					if (cellState2[(10 - i) * 7 + (j - 1)] == 0) {
						cellFlags2[(10 - i) * 7 + (j - 1)] = 0;
						cellState2[(10 - i) * 7 + (j - 1)] = 2;
					}
				if (j < 6 && cellTypes[i][j] == cellTypes[i][j + 1])
					if (cellState2[(10 - i) * 7 + (j + 1)] == 0) {
						cellFlags2[(10 - i) * 7 + (j + 1)] = 0;
						cellState2[(10 - i) * 7 + (j + 1)] = 2;
					}
				if (cellState2[(10 - i) * 7 + j] == 0) {
					cellFlags2[(10 - i) * 7 + j] = 0;
					cellState2[(10 - i) * 7 + j] = 2;
				}
			}
			if (i % 2 != 0) {
				if (i > 0 && j > 0 && cellTypes[i][j] == cellTypes[i - 1][j - 1])
					if (cellState2[(10 - (i - 1)) * 7 + (j - 1)] == 0) {
						cellFlags2[(10 - (i - 1)) * 7 + (j - 1)] = 0;
						cellState2[(10 - (i - 1)) * 7 + (j - 1)] = 2;
					}
				if (i > 0 && cellTypes[i][j] == cellTypes[i - 1][j])
					if (cellState2[(10 - (i - 1)) * 7 + j] == 0) {
						cellFlags2[(10 - (i - 1)) * 7 + j] = 0;
						cellState2[(10 - (i - 1)) * 7 + j] = 2;
					}
				if (i < 10 && j > 0 && cellTypes[i][j] == cellTypes[i + 1][j - 1])
					if (cellState2[(10 - (i + 1)) * 7 + (j - 1)] == 0) {
						cellFlags2[(10 - (i + 1)) * 7 + (j - 1)] = 0;
						cellState2[(10 - (i + 1)) * 7 + (j - 1)] = 2;
					}
				if (i < 10 && cellTypes[i][j] == cellTypes[i + 1][j])
					if (cellState2[(10 - (i + 1)) * 7 + j] == 0) {
						cellFlags2[(10 - (i + 1)) * 7 + j] = 0;
						cellState2[(10 - (i + 1)) * 7 + j] = 2;
					}
				if (i == 10)
					if (cellState2[k] == 0) {
						cellFlags2[k] = 0;
						cellState2[k] = 2;
					}
				if (j > 0 && cellTypes[i][j] == cellTypes[i][j - 1])
					if (cellState2[(10 - i) * 7 + (j - 1)] == 0) {
						cellFlags2[(10 - i) * 7 + (j - 1)] = 0;
						cellState2[(10 - i) * 7 + (j - 1)] = 2;
					}
				if (j < 6 && cellTypes[i][j] == cellTypes[i][j + 1])
					if (cellState2[(10 - i) * 7 + (j + 1)] == 0) {
						cellFlags2[(10 - i) * 7 + (j + 1)] = 0;
						cellState2[(10 - i) * 7 + (j + 1)] = 2;
					}
				if (cellState2[(10 - i) * 7 + j] == 0) {
					cellFlags2[(10 - i) * 7 + j] = 0;
					cellState2[(10 - i) * 7 + j] = 2;
				}
			}
		}
	}

	public void floodFill(int i, int j, int k) {
		// Looks at the two cells of row i - 1 that touch (i, j) under the same offset rule. If one
		// is empty, or i is 0, marking starts from this cell.
		for (int l = j - 1; l <= j + 1; ++l) {
			if (shiftParity % 2 == 0) {
				if (i % 2 == 0) {
					if (l != j + 1 && (i > 0 && l >= 0 && cellTypes[i - 1][l] == -1 || i == 0))
						if (cellTimers[k] == 0) {
							cellTimers[k] = 1;
							markNeighbors(i, j, k);
						}
				} else if (l != j - 1 && (i > 0 && cellTypes[i - 1][l] == -1 || i == 0))
					if (cellTimers[k] == 0) {
						cellTimers[k] = 1;
						markNeighbors(i, j, k);
					}
			} else if (i % 2 != 0) {
				if (l != j + 1 && (i > 0 && l >= 0 && cellTypes[i - 1][l] == -1 || i == 0))
					if (cellTimers[k] == 0) {
						cellTimers[k] = 1;
						markNeighbors(i, j, k);
					}
			} else if (l != j - 1 && (i > 0 && cellTypes[i - 1][l] == -1 || i == 0))
				if (cellTimers[k] == 0) {
					cellTimers[k] = 1;
					markNeighbors(i, j, k);
				}
		}
	}

	public void setState(int i, int j, int k) {
		blockKinds[i][j] = k;
	}
}
