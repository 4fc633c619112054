/**
 * Keeps the board state for a seven-column grid. cellTypes, cellFlags and cellCounters are indexed
 * [row][column], while cellState2 holds one entry per cell in a flat array.
 */
public class GameScreen extends BaseCanvas implements PackConstants {

    /**
     * Supplies the marker and cell grids tested in processRow, plus the SCREEN and subTypeA values
     * that select the settle path.
     */
    public GameScreen2 game;
    /**
     * Indexed [row][column]. processRow reacts to types 10, 11, 13 and 14, and to 0 through 7.
     */
    public int[][] cellTypes;

    /**
     * Indexed [row][column]. processRow only ever writes 3 here, and always together with a
     * cellState2 entry of 1.
     */
    public int[][] cellFlags;

    /**
     * Indexed [row][column]. processRow resets an entry to 0 only while mode is 2.
     */
    public int[][] cellCounters;
    /**
     * At 2, marking a cell in processRow also resets its cellCounters entry.
     */
    public byte mode = 0;
    /**
     * At 13, processRow accepts a hit by either marker on column3 alone.
     */
    public byte dropState = 0;
    /**
     * Starts at -1, which matches none of 12, 14 or 15, so processRow takes its default paths
     * until it is set.
     */
    public int baseFrame = -1;
    /**
     * Starts at -1 and must be set to a column from 0 to 6 before processRow runs.
     */
    public byte column3 = -1;
    /**
     * Starts at 1, so the row > 0 gates in processRow pass until it is lowered.
     */
    public int row = 1;
    /**
     * Flat per-cell array with seven entries per row, indexed as (10 - row) * 7 + column. Rows 1
     * to 10 need 70 entries. An entry of 1 makes the usual marking path skip the cell.
     */
    public int[] cellState2;

    /**
     * The branches are tried in order and only the first match runs, so pairs of cells covered by
     * both markers are handled before single cells. Markers are tested through gridJ[0][0],
     * gridL[0][0] and gridK[0][0] against gridA. column3 must already hold a column from 0 to 6.
     * The first test reads gridA at column3 before any bound check, so the initial -1 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public void processRow(int rowIndex) {
        // Handles the cells of row rowIndex + 1 at or beside the current column, depending on
        // which of the markers cover them; each cell is also kept by its index in cellState2.
        if (this.game.gridJ[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]) && this.column3 < 6 && this.game.gridL[0][0].collidesWith(this.game.gridA[rowIndex
                + 1][this.column3 + 1])) {
            // && binds tighter than ||, so the SCREEN 18 and subTypeA 0 test limits only the 0..7
            // range. Types 10, 11, 13 and 14 enter on any screen.
            if (this.cellTypes[rowIndex + 1][this.column3] == 10 || this.cellTypes[rowIndex + 1][this.column3] == 11
                    || this.cellTypes[rowIndex + 1][this.column3] == 13 || this.cellTypes[rowIndex + 1][this.column3] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7)) {
                // Flattens row and column into cellState2 with seven entries per row, counting
                // rows down from 10. rowIndex 4 and column 2 give (10 - 5) * 7 + 2 = 37, and row
                // 10 maps to indexes 0 to 6. A row above 10 gives a negative index, so rowIndex
                // must stay at 9 or below.
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                // Type 13 calls flagCells only outside baseFrame 12, 14 and 15. With those values
                // it falls through the chain, where only the SCREEN 18 settle can still act on it.
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    // settleBelow gets rowIndex itself and no column. When both cells of this
                    // branch qualify it runs once for each, so twice in one pass.
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    // Under baseFrame 12, types 10 and 11 are marked without the cellState2 check,
                    // so a cell already marked is marked again. Other types in range fall through
                    // to expand below.
                    if (this.cellTypes[rowIndex + 1][this.column3] == 11 || this.cellTypes[rowIndex + 1][this.column3] == 10) {
                        // Every marking in this method writes cellFlags 3 and cellState2 1
                        // together. In mode 2 it also restarts the cell's counter at 0.
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                    // A cell whose cellState2 entry is already 1 is skipped here, and type 11 is
                    // never marked on this path, only under baseFrame 12.
                    if (this.baseFrame != 14) {
                        // On this path marking also needs row above 0. row starts at 1, so it
                        // passes until something lowers it.
                        if (this.row > 0) {
                            this.cellFlags[rowIndex + 1][this.column3] = 3;
                            this.cellState2[cellIndex] = 1;
                            if (this.mode == 2) {
                                this.cellCounters[rowIndex + 1][this.column3] = 0;
                            }
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3] != 13 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                        // With baseFrame 14, type 13 is excluded, so a type 13 cell is never
                        // marked while baseFrame is 14.
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                }
                // This runs after the marking step and ignores cellState2. A type 10 cell
                // therefore shows its sprite on every pass that reaches here unless baseFrame is
                // 15.
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3] == 10) {
                    this.showSprite(rowIndex + 1, this.column3, cellIndex);
                }
            }
            // This test stands apart from the block above, so one type 0..7 cell can be settled
            // and then expanded in the same pass. Type 4 is never expanded, and expand runs only
            // under baseFrame 12.
            if (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7 && this.cellTypes[rowIndex + 1][this.column3] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3, cellIndex);
                }
            }

            // The right-hand cell goes through the same steps as column3 above, but with its own
            // type and index.
            if (this.cellTypes[rowIndex + 1][this.column3 + 1] == 10 || this.cellTypes[rowIndex + 1][this.column3 + 1] == 11
                    || this.cellTypes[rowIndex + 1][this.column3 + 1] == 13 || this.cellTypes[rowIndex + 1][this.column3 + 1] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7)) {
                // One column further right than the index above: rowIndex 4 and column3 2 give (10
                // - 5) * 7 + 3 = 38.
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.column3 + 1);
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3 + 1] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3 + 1] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3 + 1);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3 + 1] == 11 || this.cellTypes[rowIndex + 1][this.column3 + 1] == 10) {

                        this.cellFlags[rowIndex + 1][this.column3 + 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 + 1] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3 + 1] != 11) {
                    if (this.baseFrame != 14) {
                        this.cellFlags[rowIndex + 1][this.column3 + 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 + 1] = 0;
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3 + 1] != 13 && this.cellTypes[rowIndex + 1][this.column3 + 1] != 11) {
                        this.cellFlags[rowIndex + 1][this.column3 + 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 + 1] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3 + 1] == 10) {
                    this.showSprite(rowIndex + 1, this.column3 + 1, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3 + 1] >= 0 && this.cellTypes[rowIndex + 1][this.column3 + 1] <= 7 && this.cellTypes[rowIndex + 1][this.column3 + 1] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.column3 + 1);
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3 + 1, cellIndex);
                }
            }

        } else if (this.game.gridL[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]) && this.column3 > 0 && this.game.gridJ[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3 - 1])) {
            // Handles column3 and its left neighbour when gridL covers column3 and gridJ covers
            // the neighbour. The column3 > 0 test sits before the read of column3 - 1, so that
            // read never goes below 0.
            if (this.cellTypes[rowIndex + 1][this.column3] == 10 || this.cellTypes[rowIndex + 1][this.column3] == 11
                    || this.cellTypes[rowIndex + 1][this.column3] == 13 || this.cellTypes[rowIndex + 1][this.column3] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3] == 11 || this.cellTypes[rowIndex + 1][this.column3] == 10) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0) {
                    if (this.baseFrame != 14) {
                        if (this.cellTypes[rowIndex + 1][this.column3] != 11) {
                            this.cellFlags[rowIndex + 1][this.column3] = 3;
                            this.cellState2[cellIndex] = 1;
                            if (this.mode == 2) {
                                this.cellCounters[rowIndex + 1][this.column3] = 0;
                            }
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3] != 13 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3] == 10) {
                    this.showSprite(rowIndex + 1, this.column3, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7 && this.cellTypes[rowIndex + 1][this.column3] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3, cellIndex);
                }
            }

            if (this.cellTypes[rowIndex + 1][this.column3 - 1] == 10 || this.cellTypes[rowIndex + 1][this.column3 - 1] == 11
                    || this.cellTypes[rowIndex + 1][this.column3 - 1] == 13 || this.cellTypes[rowIndex + 1][this.column3 - 1] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3 - 1] >= 0 && this.cellTypes[rowIndex + 1][this.column3 - 1] <= 7)) {
                // One column to the left: rowIndex 4 and column3 2 give (10 - 5) * 7 + 1 = 36.
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.column3 - 1);
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3 - 1] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3 - 1] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3 - 1);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3 - 1] == 11 || this.cellTypes[rowIndex + 1][this.column3 - 1] == 10) {
                        this.cellFlags[rowIndex + 1][this.column3 - 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 - 1] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3 - 1] != 11) {
                    if (this.baseFrame != 14) {
                        this.cellFlags[rowIndex + 1][this.column3 - 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 - 1] = 0;
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3 - 1] != 13 && this.cellTypes[rowIndex + 1][this.column3 - 1] != 11) {
                        this.cellFlags[rowIndex + 1][this.column3 - 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 - 1] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3 - 1] == 10) {
                    this.showSprite(rowIndex + 1, this.column3 - 1, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3 - 1] >= 0 && this.cellTypes[rowIndex + 1][this.column3 - 1] <= 7 && this.cellTypes[rowIndex + 1][this.column3 - 1] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.column3 - 1);
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3 - 1, cellIndex);
                }
            }

        } else if (this.game.gridJ[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]) && this.column3 < 6 && !this.game.gridL[0][0].collidesWith(this.game.gridA[rowIndex
                + 1][this.column3 + 1])) {
            // gridJ covers column3 but gridL does not cover the right neighbour, so only column3
            // is handled.
            if (this.cellTypes[rowIndex + 1][this.column3] == 10 || this.cellTypes[rowIndex + 1][this.column3] == 11
                    || this.cellTypes[rowIndex + 1][this.column3] == 13 || this.cellTypes[rowIndex + 1][this.column3] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3] == 11 || this.cellTypes[rowIndex + 1][this.column3] == 10) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                    if (this.baseFrame != 14) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3] != 13 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3] == 10) {
                    this.showSprite(rowIndex + 1, this.column3, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7 && this.cellTypes[rowIndex + 1][this.column3] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3, cellIndex);
                }
            }

        } else if (!this.game.gridJ[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]) && this.column3 < 6 && this.game.gridL[0][0].collidesWith(this.game.gridA[rowIndex
                + 1][this.column3 + 1])) {
            // gridJ misses column3 but gridL covers its right neighbour, so only column3 + 1 is
            // handled. The column3 < 6 test keeps that read within columns 0 to 6.
            if (this.cellTypes[rowIndex + 1][this.column3 + 1] == 10 || this.cellTypes[rowIndex + 1][this.column3 + 1] == 11
                    || this.cellTypes[rowIndex + 1][this.column3 + 1] == 13 || this.cellTypes[rowIndex + 1][this.column3 + 1] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3 + 1] >= 0 && this.cellTypes[rowIndex + 1][this.column3 + 1] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.column3 + 1);
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3 + 1] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3 + 1] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3 + 1);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3 + 1] == 11 || this.cellTypes[rowIndex + 1][this.column3 + 1] == 10) {
                        this.cellFlags[rowIndex + 1][this.column3 + 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 + 1] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3 + 1] != 11) {
                    if (this.baseFrame != 14) {
                        this.cellFlags[rowIndex + 1][this.column3 + 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 + 1] = 0;
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3 + 1] != 13 && this.cellTypes[rowIndex + 1][this.column3 + 1] != 11) {
                        this.cellFlags[rowIndex + 1][this.column3 + 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 + 1] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3 + 1] == 10) {
                    this.showSprite(rowIndex + 1, this.column3 + 1, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3 + 1] >= 0 && this.cellTypes[rowIndex + 1][this.column3 + 1] <=7 && this.cellTypes[rowIndex + 1][this.column3 + 1] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.column3 + 1);
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3 + 1, cellIndex);
                }
            }

        } else if (this.dropState == 13 && (this.game.gridJ[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]) || this.game.gridL[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]))) {
            // With dropState 13, a hit by either marker on column3 alone is enough. This also
            // catches column 6, where the earlier column3 < 6 tests fail.
            if (this.cellTypes[rowIndex + 1][this.column3] == 10 || this.cellTypes[rowIndex + 1][this.column3] == 11
                    || this.cellTypes[rowIndex + 1][this.column3] == 13 || this.cellTypes[rowIndex + 1][this.column3] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3] == 11 || this.cellTypes[rowIndex + 1][this.column3] == 10) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                    if (this.baseFrame != 14) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3] != 13 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3] == 10) {
                    this.showSprite(rowIndex + 1, this.column3, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7 && this.cellTypes[rowIndex + 1][this.column3] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3, cellIndex);
                }
            }

        } else if (this.game.gridJ[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3])
                && this.game.gridL[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]) && this.game.gridK[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3])) {
            // Given the branches above, this one is reached only with column3 at 6, dropState not
            // 13 and gridJ not covering column 5. For a smaller column3, a gridJ hit on column3 is
            // already taken by the first or third branch.
            if (this.cellTypes[rowIndex + 1][this.column3] == 10 || this.cellTypes[rowIndex + 1][this.column3] == 11
                    || this.cellTypes[rowIndex + 1][this.column3] == 13 || this.cellTypes[rowIndex + 1][this.column3] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3] == 11 || this.cellTypes[rowIndex + 1][this.column3] == 10) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                    if (this.baseFrame != 14) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3] != 13 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3] == 10) {
                    this.showSprite(rowIndex + 1, this.column3, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7 && this.cellTypes[rowIndex + 1][this.column3] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3, cellIndex);
                }
            }

        } else if (!this.game.gridL[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]) && this.column3 > 0 && this.game.gridJ[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3 - 1])) {
            // gridL misses column3 while gridJ covers its left neighbour, so only column3 - 1 is
            // handled.
            if (this.cellTypes[rowIndex + 1][this.column3 - 1] == 10 || this.cellTypes[rowIndex + 1][this.column3 - 1] == 11
                    || this.cellTypes[rowIndex + 1][this.column3 - 1] == 13 || this.cellTypes[rowIndex + 1][this.column3 - 1] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3 - 1] >= 0 && this.cellTypes[rowIndex + 1][this.column3 - 1] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.column3 - 1);
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3 - 1] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3 - 1] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3 - 1);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3 - 1] == 11 || this.cellTypes[rowIndex + 1][this.column3 - 1] == 10) {
                        this.cellFlags[rowIndex + 1][this.column3 - 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3 - 1] != 11) {
                    if (this.baseFrame != 14) {
                        if (this.row > 0) {
                            this.cellFlags[rowIndex + 1][this.column3 - 1] = 3;
                            this.cellState2[cellIndex] = 1;
                            if (this.mode == 2) {
                                this.cellCounters[rowIndex + 1][this.column3 - 1] = 0;
                            }
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3 - 1] != 13 && this.cellTypes[rowIndex + 1][this.column3 - 1] != 11) {
                        this.cellFlags[rowIndex + 1][this.column3 - 1] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3 - 1] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3 - 1] == 10) {
                    this.showSprite(rowIndex + 1, this.column3 - 1, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3 - 1] >= 0 && this.cellTypes[rowIndex + 1][this.column3 - 1] <= 7 && this.cellTypes[rowIndex + 1][this.column3 - 1] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.column3 - 1);
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3 - 1, cellIndex);
                }
            }

        } else if (this.game.gridL[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]) && this.column3 > 0 && !this.game.gridJ[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3 - 1])) {
            // gridL covers column3 but gridJ misses the left neighbour, so only column3 is
            // handled.
            if (this.cellTypes[rowIndex + 1][this.column3] == 10 || this.cellTypes[rowIndex + 1][this.column3] == 11
                    || this.cellTypes[rowIndex + 1][this.column3] == 13 || this.cellTypes[rowIndex + 1][this.column3] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3] == 11 || this.cellTypes[rowIndex + 1][this.column3] == 10) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                    if (this.baseFrame != 14) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3] != 13) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3] == 10) {
                    this.showSprite(rowIndex + 1, this.column3, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7 && this.cellTypes[rowIndex + 1][this.column3] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3, cellIndex);
                }
            }

        } else if (this.game.gridL[0][0].collidesWith(this.game.gridA[rowIndex + 1][this.column3]) && this.column3 == 0) {
            // Column 0 has no left neighbour. The earlier gridL branches need column3 above 0, so
            // a gridL hit on column 0 lands here.
            if (this.cellTypes[rowIndex + 1][this.column3] == 10 || this.cellTypes[rowIndex + 1][this.column3] == 11
                    || this.cellTypes[rowIndex + 1][this.column3] == 13 || this.cellTypes[rowIndex + 1][this.column3] == 14
                    || this.game.SCREEN == 18 && this.game.subTypeA == 0
                    && (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame != 12 && this.baseFrame != 15 && this.baseFrame != 14 && this.cellTypes[rowIndex + 1][this.column3] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.column3] == 14) {
                    if (this.baseFrame != 14 && this.baseFrame != 15 && this.baseFrame != 12) {
                        this.refreshCell(rowIndex + 1, this.column3);
                    }
                } else if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.baseFrame == 12) {
                    if (this.cellTypes[rowIndex + 1][this.column3] == 11 || this.cellTypes[rowIndex + 1][this.column3] == 10) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                } else if (this.baseFrame != 12 && this.baseFrame != 15 && this.cellState2[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.column3] != 11) {
                    if (this.baseFrame != 14) {
                        if (this.row > 0) {
                            this.cellFlags[rowIndex + 1][this.column3] = 3;
                            this.cellState2[cellIndex] = 1;
                            if (this.mode == 2) {
                                this.cellCounters[rowIndex + 1][this.column3] = 0;
                            }
                        }
                    } else if (this.baseFrame == 14 && this.cellTypes[rowIndex + 1][this.column3] != 13) {
                        this.cellFlags[rowIndex + 1][this.column3] = 3;
                        this.cellState2[cellIndex] = 1;
                        if (this.mode == 2) {
                            this.cellCounters[rowIndex + 1][this.column3] = 0;
                        }
                    }
                }
                if (this.baseFrame != 15 && this.cellTypes[rowIndex + 1][this.column3] == 10) {
                    this.showSprite(rowIndex + 1, this.column3, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.column3] >= 0 && this.cellTypes[rowIndex + 1][this.column3] <= 7 && this.cellTypes[rowIndex + 1][this.column3] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.column3;
                if (this.baseFrame == 12) {
                    this.expand(rowIndex + 1, this.column3, cellIndex);
                }
            }

        }
    }
}
