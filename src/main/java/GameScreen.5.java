import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas for the 7-column board: the falling-piece state machine, settling into the grid, and
 * per-turn scoring, speed and next-piece choice.
 */
public class GameScreen extends BaseCanvas implements PackConstants {
    public byte pendingAction = -1;
    public FontRenderer leftPanel;
    public FontRenderer rightPanel;
    public int backgroundColor = 8135688;
    public Cell[] sprites;
    public Image[] images = new Image[2];
    public GameEngine engine;
    public int levelIndex;
    public int presetIndex = 0;
    /**
     * Indexed [row][column], with rows 0 to 10 and 7 columns as iterated here; -1 marks an empty
     * cell.
     */
    public int[][] grid;
    public int[][] cellStates;
    public int[][] lastGrid;
    /**
     * In layer 0, index 90 is the falling piece and indexes 10 to 86 are the board cells.
     */
    public Sprite[][] spriteLayers;
    public static Sprite messageSprite;
    public static Sprite[] frameSprites;
    public static Sprite[] effectSprites;
    public static Sprite[] overlaySprites;
    private Cell[] hudIcons;
    private Random random;
    public byte gameMode = 0;
    public int animationDelay = 0;
    public boolean bonusTriggered;
    public boolean comboMessageShown;
    public boolean chainMessageShown;
    public byte specialPieceTurn = -1;
    public byte hintSetting;
    public int piecesSinceSpecial;
    public int dropDelay = 23;
    /**
     * Computed from the initial dropDelay, 23 + 3 = 26, and reset together with it after each
     * piece.
     */
    public int dropDelayMax = dropDelay + 3;
    public byte fallStep = 0;
    public int sideMoves = 3;
    public int spawnTimer;
    public int currentPiece = -1;
    public int previousPiece = -1;
    public int pieceX = 0;
    public int pieceY = 0;
    public byte dropState = 0;
    public byte pieceColumn = -1;
    public int targetX;
    public int pieceRow = 1;
    public int nextPiece = -1;
    public int presetPosition;
    public byte landingType = -1;
    public static int piecesPlaced;
    public int savedX;
    public int savedY;
    public boolean messageAllowed = true;
    public boolean specialTurnChosen;
    public byte specialPiecesEnabled;
    public boolean comboMessageAllowed = true;
    public int[] specialPieces;
    public boolean extraDrop;
    public int speedLevel = 0;
    public byte rowParity = 0;
    public static int maxVersusSpeed = 8;
    public boolean goalReached;
    public byte versusStep;
    public boolean freeMove;
    public byte chainKeep;
    public int[][] opponentGrid;
    public int[] cellTimers;
    public int[] cellMarks;
    public boolean hintActive;
    public boolean noScoreBonus;
    public boolean gameOver;
    public boolean hintDisabled;
    public int[] markedRows;
    public int[] markedCols;
    public int count;
    public byte popupTimer;
    public boolean bonusBlocked;

    // Moves the falling piece through its drop states, paints it and settles it into the grid
    public void updateFallingPiece(Graphics graphics) {
        // Painting and the first state change wait until spawnTimer reaches 25. The field starts
        // at 0 for the first piece and is set to 25 when a piece settles, so later pieces appear
        // at once.
        if (spawnTimer >= 25) {
            // State 0 becomes 1 after the spawn animation has run 280 ms.
            if (dropState != 7 && spriteLayers[0][90].getElapsedTime() >= 280 && dropState == 0) {
                dropState = 1;
            }
            if (currentPiece > -1 && dropState != 7) {
                spriteLayers[0][90].setX(pieceX);
                spriteLayers[0][90].setY(pieceY);
                spriteLayers[0][90].setTransform(0);
                spriteLayers[0][90].setDelay(animationDelay);
                // setX and setY received the old position before this advance, so the hit boxes
                // below are placed at the advanced one.
                pieceX += spriteLayers[0][90].getDeltaX();
                pieceY += spriteLayers[0][90].getDeltaY();
                // The boxes are copied from the sprite and then shifted by the piece position,
                // which puts them in screen coordinates for the collision tests.
                spriteLayers[0][90].copyBoxes(engine.fallingTopBoxes[0], 12);
                spriteLayers[0][90].copyBoxes(engine.fallingLeftBoxes[0], 13);
                spriteLayers[0][90].copyBoxes(engine.fallingBottomBoxes[0], 14);
                spriteLayers[0][90].copyBoxes(engine.fallingRightBoxes[0], 15);
                engine.fallingTopBoxes[0][0].x += pieceX;
                engine.fallingTopBoxes[0][0].y += pieceY;
                engine.fallingLeftBoxes[0][0].x += pieceX;
                engine.fallingLeftBoxes[0][0].y += pieceY;
                engine.fallingBottomBoxes[0][0].x += pieceX;
                engine.fallingBottomBoxes[0][0].y += pieceY;
                engine.fallingRightBoxes[0][0].x += pieceX;
                engine.fallingRightBoxes[0][0].y += pieceY;
                spriteLayers[0][90].paint(graphics);
            }
        }
        if (dropState == 2 && spriteLayers[0][90].getElapsedTime() >= 200) {
            // The slide moves 5 pixels per frame and can overshoot targetX before stepping back 1.
            // From 0 toward 12 it goes 0, 5, 10, 15, then continues at 14 in state 3.
            if (pieceX < targetX) {
                pieceX += 5;
            } else {
                dropState = 3;
                pieceX--;
                extraDrop = true;
            }
        }
        if (dropState == 3) {
            // -1 from findLandingRow sends the piece through probeBelow; any other value is taken
            // as the row to land on.
            if (findLandingRow(pieceColumn) == -1) {
                // The first frame after the slide only moves 4 pixels and skips the probe; state 2
                // sets extraDrop when it hands over.
                if (extraDrop) {
                    pieceY += 4;
                    extraDrop = false;
                } else {
                    // A result not handled by any branch below leaves dropState at 3, so the probe
                    // simply repeats on the next frame.
                    byte hit = probeBelow();
                    landingType = hit;
                    // probeBelow can end the game itself; returning here skips every later state
                    // change for this frame.
                    if (gameOver) {
                        return;
                    }
                    // Results 0, 2, 8, 10 and 16 mean the piece keeps falling. It drops 9 pixels,
                    // one row pitch, per frame while pieceY is below 105, then is placed on row 10
                    // at 10 * 9 + 16 = 106.
                    if (hit != 2 && hit != 8 && hit != 10 && hit != 16 && hit != 0) {
                        if (currentPiece != 12 && currentPiece != 15) {
                            if (currentPiece != 15 && currentPiece != 12) {
                                if (hit != 4 && hit != 12 && hit != 20) {
                                    if (hit != 3 && hit != 11 && hit != 26) {
                                        if (hit == 27) {
                                            spriteLayers[0][90].setAnimation(132 + currentPiece);
                                            dropState = 20;
                                        } else if (hit == 42) {
                                            pieceRow = 0;
                                            spriteLayers[0][90].setAnimation(132 + currentPiece);
                                            dropState = 43;
                                        } else if (hit == 31) {
                                            pieceRow = 0;
                                            spriteLayers[0][90].setAnimation(132 + currentPiece);
                                            dropState = 33;
                                        } else if (hit == 35) {
                                            pieceRow = 0;
                                            spriteLayers[0][90].setAnimation(108 + currentPiece);
                                            dropState = 36;
                                        } else if (hit == 37) {
                                            pieceRow = 0;
                                            spriteLayers[0][90].setAnimation(132 + currentPiece);
                                            dropState = 38;
                                        } else if (hit != 28 && hit != 50) {
                                            if (hit == 50) {
                                                pieceRow = 0;
                                                dropState = 22;
                                            } else if (hit == 52) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 52;
                                            } else if (hit == 56) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 56;
                                            } else if (hit == 53) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 56;
                                            } else if (hit == 60) {
                                                pieceRow = 0;
                                                dropState = 60;
                                            } else if (hit == 62) {
                                                pieceRow = 0;
                                                dropState = 62;
                                            } else if (hit == 63) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(59 + currentPiece);
                                                dropState = 64;
                                            } else if (hit == 66) {
                                                pieceRow = 0;
                                                dropState = 66;
                                            } else if (hit == 68) {
                                                pieceRow = 0;
                                                dropState = 68;
                                            } else if (hit == 71) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 72;
                                            } else if (hit == 73) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(59 + currentPiece);
                                                dropState = 74;
                                            } else if (hit == 105) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 105;
                                            } else if (hit == 80) {
                                                pieceRow = 0;
                                                dropState = 81;
                                            } else if (hit == 91) {
                                                pieceRow = 0;
                                                dropState = 91;
                                            } else if (hit == 85) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 85;
                                            } else if (hit == 87) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(59 + currentPiece);
                                                dropState = 87;
                                            } else if (hit == 95) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 95;
                                            } else if (hit == 39) {
                                                pieceRow = 0;
                                                dropState = 40;
                                            } else if (hit == 30) {
                                                pieceRow = 0;
                                                dropState = 30;
                                            } else if (hit == 29) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(59 + currentPiece);
                                                dropState = 29;
                                            } else if (hit == 46) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(59 + currentPiece);
                                                dropState = 47;
                                            } else if (hit == 97) {
                                                pieceRow = 0;
                                                dropState = 97;
                                            } else if (hit == 99) {
                                                pieceRow = 0;
                                                dropState = 99;
                                            } else if (hit == 110) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 110;
                                            } else if (hit == 120) {
                                                pieceRow = 0;
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 120;
                                            } else if (hit != 6 && hit != 14 && hit != 24) {
                                                if (hit != 7 && hit != 15) {
                                                    if (hit == 125) {
                                                        spriteLayers[0][90].setAnimation(59 + currentPiece);
                                                        dropState = 125;
                                                    } else if (hit != 17 && hit != 18 && hit != 21) {
                                                        // These probe results end the game: popup 7, timers
                                                        // stopped, and a return before any state change. The
                                                        // gameOver test keeps this from running twice.
                                                        if ((hit == 1 || hit == 5 || hit == 13 || hit == 22 || hit == 23
                                                                || hit == 25 || hit == 45) && !gameOver) {
                                                            gameOver = true;
                                                            spriteLayers[1][0].setAnimation(2);
                                                            showPopup(7, 30, 0, 0, 0, 0, 0);
                                                            popupTimer = 0;
                                                            engine.stopTimers();
                                                            return;
                                                        }
                                                    } else if (pieceColumn == 0) {
                                                        spriteLayers[0][90].setAnimation(108 + currentPiece);
                                                        dropState = 11;
                                                    } else if (pieceColumn == 6) {
                                                        spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                        dropState = 9;
                                                    } else {
                                                        spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                        dropState = 9;
                                                    }
                                                } else {
                                                    spriteLayers[0][90].setAnimation(108 + currentPiece);
                                                    dropState = 11;
                                                }
                                            } else {
                                                spriteLayers[0][90].setAnimation(132 + currentPiece);
                                                dropState = 9;
                                            }
                                        } else {
                                            pieceRow = 0;
                                            dropState = 22;
                                        }
                                    } else {
                                        spriteLayers[0][90].setAnimation(59 + currentPiece);
                                        dropState = 14;
                                    }
                                } else {
                                    spriteLayers[0][90].setAnimation(83 + currentPiece);
                                    dropState = 13;
                                }
                            } else if (!gameOver) {
                                gameOver = true;
                                spriteLayers[1][0].setAnimation(2);
                                showPopup(7, 30, 0, 0, 0, 0, 0);
                                popupTimer = 0;
                                engine.stopTimers();
                                return;
                            }
                        } else if (currentPiece == 12) {
                            dropState = 6;
                            spriteLayers[0][90].setAnimation(158);
                        } else if (currentPiece == 15) {
                            dropState = 5;
                            spriteLayers[0][90].setAnimation(157);
                            playSound(8);
                        }
                    } else if (pieceY < 105) {
                        pieceY += 9;
                    } else if (engine.SCREEN == 9) {
                        if (fallStep % 2 == 0) {
                            dropState = 5;
                            pieceRow = 10;
                            pieceY = pieceRow * 9 + 16 + pieceRow * 0;
                        } else {
                            dropState = 4;
                            pieceRow = 10;
                            pieceY = pieceRow * 9 + 16 + pieceRow * 0 - 2;
                        }
                    } else {
                        dropState = 5;
                        pieceRow = 10;
                        pieceY = pieceRow * 9 + 16 + pieceRow * 0;
                    }
                }
            } else {
                if (rowParity % 2 != 0) {
                    if (findLandingRow(pieceColumn) % 2 != 0) {}
                } else if (findLandingRow(pieceColumn) % 2 != 0) {}
                pieceRow = findLandingRow(pieceColumn);
                // && binds tighter than ||, so each column guard covers only its own neighbour
                // test. Column 0 skips the left check and column 6 the right one, which keeps the
                // index inside the 7 columns. Touching a top box in the row below picks the raised
                // state 4, 2 pixels higher; otherwise state 5 sits on the row line.
                if (pieceColumn > 0 && engine.fallingBottomBoxes[0][0].intersects(engine.cellTopBoxes[pieceRow + 1][pieceColumn - 1])
                        || engine.fallingBottomBoxes[0][0].intersects(engine.cellTopBoxes[pieceRow + 1][pieceColumn])
                        || pieceColumn < 6 && engine.fallingBottomBoxes[0][0].intersects(engine.cellTopBoxes[pieceRow + 1][pieceColumn + 1])) {
                    dropState = 4;
                    // Row to pixel: row 3 gives 3 * 9 + 16 = 43, or 41 when raised. The pieceRow *
                    // 0 term adds nothing.
                    pieceY = pieceRow * 9 + 16 + pieceRow * 0 - 2;
                } else {
                    dropState = 5;
                    pieceY = pieceRow * 9 + 16 + pieceRow * 0;
                }
            }
        }
        // After the raised landing finishes, piece 15 moves on only in gameMode 2. On SCREEN 18
        // subMode 0 the landing spot is kept in savedX and savedY, so state 6 can return the piece
        // there after animation 168.
        if (dropState == 4 && isLandingDone()) {
            if (currentPiece == 15) {
                if (gameMode == 2) {
                    dropState = 6;
                    if (engine.SCREEN == 18 && engine.subMode == 0) {
                        savedX = pieceX;
                        savedY = pieceY;
                        spriteLayers[0][90].setAnimation(168);
                        dropState = 6;
                    }
                }
            } else if (currentPiece != 12) {
                dropState = 6;
                if (engine.SCREEN == 18 && engine.subMode == 0) {
                    savedX = pieceX;
                    savedY = pieceY;
                    spriteLayers[0][90].setAnimation(168);
                    dropState = 6;
                }
            }
        }
        if (dropState == 5 && isLandingDone()) {
            dropState = 8;
        }
        // Intermediate states like this wait 80 ms, switch to the 59-based animation and mostly
        // step one column left. A 160 ms settle state then takes over.
        if (dropState == 9 && spriteLayers[0][90].getElapsedTime() >= 80) {
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            pieceColumn--;
            dropState = 10;
            pieceRow = 0;
        }
        // These states settle the piece into row 0 once the animation has run 160 ms.
        if ((dropState == 111 || dropState == 47 || dropState == 34 || dropState == 37 || dropState == 53 || dropState == 75
                || dropState == 100 || dropState == 63 || dropState == 56 || dropState == 29 || dropState == 106
                || dropState == 121 || dropState == 55 || dropState == 44 || dropState == 41 || dropState == 96)
                && spriteLayers[0][90].getElapsedTime() >= 160) {
            pieceRow = 0;
            grid[pieceRow][pieceColumn] = currentPiece;
            engine.cellX[pieceRow][pieceColumn] = pieceX;
            // State 75 stores cellY 5 pixels above pieceY. States 47, 29, 56, 100, 63 and 41 store
            // pieceY, and the rest store it 2 pixels higher.
            if (dropState != 47 && dropState != 29 && dropState != 56 && dropState != 100 && dropState != 63 && dropState != 41) {
                if (dropState == 75) {
                    engine.cellY[pieceRow][pieceColumn] = pieceY - 5;
                } else {
                    engine.cellY[pieceRow][pieceColumn] = pieceY - 2;
                }
            } else {
                engine.cellY[pieceRow][pieceColumn] = pieceY;
            }
            // slot index of the cell; rows are counted from the bottom
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setCellState(pieceRow, pieceColumn, 0);
            spriteLayers[0][10 + i].setAnimation(currentPiece);
            // Unlike state 8, cells settled here get new HitBox objects rather than positioned
            // slot boxes. piecesPlaced, lastGrid and the gameMode 2 bookkeeping are not updated on
            // this path, unlike states 10 to 14.
            engine.cellTopBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellLeftBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellBottomBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellRightBoxes[pieceRow][pieceColumn] = new HitBox();
            dropState = 7;
        }
        // States 87, 98, 64, 82 and 92 first shift one column left. States 64, 82, 92 and 125
        // force row 0, while 86 and 87 keep the current pieceRow.
        if ((dropState == 86 || dropState == 87 || dropState == 98 || dropState == 64 || dropState == 82 || dropState == 92
                || dropState == 125) && spriteLayers[0][90].getElapsedTime() >= 160) {
            if (dropState == 87 || dropState == 98 || dropState == 64 || dropState == 82 || dropState == 92) {
                pieceColumn--;
            }
            if (dropState == 64 || dropState == 82 || dropState == 92 || dropState == 125) {
                pieceRow = 0;
            }
            grid[pieceRow][pieceColumn] = currentPiece;
            engine.cellX[pieceRow][pieceColumn] = pieceX;
            if (dropState != 98 && dropState != 64 && dropState != 82 && dropState != 92 && dropState != 125) {
                engine.cellY[pieceRow][pieceColumn] = pieceY;
            } else {
                engine.cellY[pieceRow][pieceColumn] = pieceY;
            }
            // Row 0, column 3 gives (10 - 0) * 7 + 3 = 73, so the cell sprite is
            // spriteLayers[0][83]; row 10, column 0 gives slot 0. Slots 0 to 76 map to layer
            // sprites 10 to 86, clear of the falling piece at 90.
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setCellState(pieceRow, pieceColumn, 0);
            spriteLayers[0][10 + i].setAnimation(currentPiece);
            engine.cellTopBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellLeftBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellBottomBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellRightBoxes[pieceRow][pieceColumn] = new HitBox();
            dropState = 7;
        }
        // With odd rowParity, state 43 stays unchanged and is checked again next frame.
        if (dropState == 43 && spriteLayers[0][90].getElapsedTime() >= 80) {
            if (rowParity % 2 == 0) {
                pieceColumn--;
                spriteLayers[0][90].setAnimation(59 + currentPiece);
                dropState = 44;
                pieceRow = 0;
            } else {
                int i = rowParity % 2;
            }
        }
        if (dropState == 54 && spriteLayers[0][90].getElapsedTime() >= 80) {
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            dropState = 55;
            pieceRow = 0;
        }
        if (dropState == 105 && spriteLayers[0][90].getElapsedTime() >= 80) {
            pieceColumn--;
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            dropState = 106;
            pieceRow = 0;
        }
        if (dropState == 120 && spriteLayers[0][90].getElapsedTime() >= 80) {
            pieceColumn--;
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            dropState = 121;
            pieceRow = 0;
        }
        if (dropState == 95 && spriteLayers[0][90].getElapsedTime() >= 80) {
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            dropState = 96;
            pieceRow = 0;
            pieceColumn--;
        }
        if (dropState == 85 && spriteLayers[0][90].getElapsedTime() >= 80) {
            pieceColumn--;
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            dropState = 86;
            pieceRow = 0;
        }
        if (dropState == 33 && spriteLayers[0][90].getElapsedTime() >= 80) {
            pieceRow = 0;
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            dropState = 34;
            pieceColumn--;
        }
        // State 31 shifts one column right and a probe result of 50 one column left. landingType
        // still holds the result of the probe that started this landing.
        if ((dropState == 61 || dropState == 67 || dropState == 69 || dropState == 73 || dropState == 57 || dropState == 39
                || dropState == 28 || dropState == 31 || dropState == 21) && spriteLayers[0][90].getElapsedTime() >= 160) {
            pieceRow = 0;
            if (dropState == 31) {
                pieceColumn++;
            }
            if (landingType == 50) {
                pieceColumn--;
            }
            grid[pieceRow][pieceColumn] = currentPiece;
            engine.cellX[pieceRow][pieceColumn] = pieceX;
            if (dropState != 73 && dropState != 57 && dropState != 39 && dropState != 28) {
                engine.cellY[pieceRow][pieceColumn] = pieceY;
            } else {
                engine.cellY[pieceRow][pieceColumn] = pieceY - 2;
            }
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setCellState(pieceRow, pieceColumn, 0);
            spriteLayers[0][10 + i].setAnimation(currentPiece);
            engine.cellTopBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellLeftBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellBottomBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellRightBoxes[pieceRow][pieceColumn] = new HitBox();
            dropState = 7;
        }
        if (dropState == 52 && spriteLayers[0][90].getElapsedTime() >= 80) {
            pieceRow = 0;
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            dropState = 53;
            pieceColumn--;
        }
        if (dropState == 74 && spriteLayers[0][90].getElapsedTime() >= 80) {
            pieceRow = 0;
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            dropState = 75;
            pieceColumn--;
        }
        if (dropState == 10 && spriteLayers[0][90].getElapsedTime() >= 160) {
            // Probe results 6, 14, 17, 18 and 24 land on row 0; any other result reaching state 10
            // lands on row 1.
            if (landingType != 18 && landingType != 6 && landingType != 17 && landingType != 24 && landingType != 14) {
                pieceRow = 1;
                spriteLayers[0][90].setAnimation(59 + currentPiece);
            } else {
                pieceRow = 0;
            }
            grid[pieceRow][pieceColumn] = currentPiece;
            engine.cellX[pieceRow][pieceColumn] = pieceX;
            engine.cellY[pieceRow][pieceColumn] = pieceY - 2;
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setCellState(pieceRow, pieceColumn, 0);
            spriteLayers[0][10 + i].setAnimation(currentPiece);
            engine.cellTopBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellLeftBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellBottomBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellRightBoxes[pieceRow][pieceColumn] = new HitBox();
            dropState = 7;
            if (gameMode == 1) {
                piecesPlaced++;
            }
            lastGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
            if (gameMode == 2) {
                cellStates[pieceRow][pieceColumn] = 2;
                opponentGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
            }
        }
        if (dropState == 11 && spriteLayers[0][90].getElapsedTime() >= 80) {
            spriteLayers[0][90].setAnimation(83 + currentPiece);
            // Result 20 keeps the column; any other result reaching state 11 shifts one column
            // right.
            if (landingType != 20) {
                pieceColumn++;
            }
            dropState = 12;
        }
        // States 12, 13 and 14 form one else-if chain, so at most one of them settles per frame.
        if (dropState == 12) {
            if (spriteLayers[0][90].getElapsedTime() >= 160) {
                pieceRow = 0;
                spriteLayers[0][90].setAnimation(83 + currentPiece);
                grid[pieceRow][pieceColumn] = currentPiece;
                lastGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
                engine.cellX[pieceRow][pieceColumn] = pieceX;
                engine.cellY[pieceRow][pieceColumn] = pieceY - 2;
                int i = (10 - pieceRow) * 7 + pieceColumn;
                setCellState(pieceRow, pieceColumn, 0);
                spriteLayers[0][10 + i].setAnimation(currentPiece);
                engine.cellTopBoxes[pieceRow][pieceColumn] = new HitBox();
                engine.cellLeftBoxes[pieceRow][pieceColumn] = new HitBox();
                engine.cellBottomBoxes[pieceRow][pieceColumn] = new HitBox();
                engine.cellRightBoxes[pieceRow][pieceColumn] = new HitBox();
                dropState = 7;
                if (gameMode == 1) {
                    piecesPlaced++;
                }
                if (gameMode == 2) {
                    cellStates[pieceRow][pieceColumn] = 2;
                    opponentGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
                }
            }
        } else if (dropState == 13) {
            if (spriteLayers[0][90].getElapsedTime() >= 160) {
                pieceRow = 0;
                if (landingType != 20) {
                    pieceColumn++;
                }
                spriteLayers[0][90].setAnimation(83 + currentPiece);
                grid[pieceRow][pieceColumn] = currentPiece;
                lastGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
                engine.cellX[pieceRow][pieceColumn] = pieceX;
                engine.cellY[pieceRow][pieceColumn] = pieceY;
                int i = (10 - pieceRow) * 7 + pieceColumn;
                setCellState(pieceRow, pieceColumn, 0);
                spriteLayers[0][10 + i].setAnimation(currentPiece);
                engine.cellTopBoxes[pieceRow][pieceColumn] = new HitBox();
                engine.cellLeftBoxes[pieceRow][pieceColumn] = new HitBox();
                engine.cellBottomBoxes[pieceRow][pieceColumn] = new HitBox();
                engine.cellRightBoxes[pieceRow][pieceColumn] = new HitBox();
                dropState = 7;
                if (gameMode == 1) {
                    piecesPlaced++;
                }
                if (gameMode == 2) {
                    cellStates[pieceRow][pieceColumn] = 2;
                    opponentGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
                }
            }
        } else if (dropState == 14 && spriteLayers[0][90].getElapsedTime() >= 160) {
            // Result 3 lands on row 0 in place; other results reaching state 14 land on row 1, one
            // column left.
            if (landingType != 3) {
                pieceRow = 1;
                pieceColumn--;
            } else {
                pieceRow = 0;
            }
            spriteLayers[0][90].setAnimation(59 + currentPiece);
            grid[pieceRow][pieceColumn] = currentPiece;
            lastGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
            engine.cellX[pieceRow][pieceColumn] = pieceX;
            engine.cellY[pieceRow][pieceColumn] = pieceY;
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setCellState(pieceRow, pieceColumn, 0);
            spriteLayers[0][10 + i].setAnimation(currentPiece);
            engine.cellTopBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellLeftBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellBottomBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellRightBoxes[pieceRow][pieceColumn] = new HitBox();
            dropState = 7;
            if (gameMode == 1) {
                piecesPlaced++;
            }
            if (gameMode == 2) {
                cellStates[pieceRow][pieceColumn] = 2;
                opponentGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
            }
        }
        // Piece 15 finishes after 420 ms of animation 157 and piece 12 after 320 ms of 158. Both
        // reach state 7 without writing to grid.
        if (dropState == 6) {
            if (currentPiece == 15 && spriteLayers[0][90].getAnimation() == 157
                    || currentPiece == 12 && spriteLayers[0][90].getAnimation() == 158) {
                if (currentPiece == 15 && spriteLayers[0][90].getElapsedTime() >= 420) {
                    dropState = 7;
                    if (gameMode == 1) {
                        piecesPlaced++;
                    }
                }
                if (currentPiece == 12 && spriteLayers[0][90].getElapsedTime() >= 320) {
                    dropState = 7;
                    if (gameMode == 1) {
                        piecesPlaced++;
                    }
                }
            }
            // If the piece still shows its own id as animation, it switches to its special
            // animation; piece 15 also plays sound 8 here.
            if (currentPiece == 15 && spriteLayers[0][90].getAnimation() == 15 && spriteLayers[0][90].getAnimation() != 157
                    || currentPiece == 12 && spriteLayers[0][90].getAnimation() == 12 && spriteLayers[0][90].getAnimation() != 158) {
                if (currentPiece == 15) {
                    spriteLayers[0][90].setAnimation(157);
                    playSound(8);
                } else {
                    spriteLayers[0][90].setAnimation(158);
                }
            }
            if (engine.SCREEN == 18 && engine.subMode == 0 && currentPiece >= 0 && currentPiece <= 7) {
                // After 340 ms of animation 168 the piece returns to the position saved on landing
                // and plays animation 178.
                if (spriteLayers[0][90].getAnimation() == 168 && spriteLayers[0][90].getElapsedTime() >= 340) {
                    pieceX = savedX;
                    pieceY = savedY;
                    spriteLayers[0][90].setAnimation(178);
                }
                if (spriteLayers[0][90].getElapsedTime() == 1280) {
                    dropState = 7;
                }
            }
            // Detonation at frame 10 of the bomb animation runs only while count is 0; count is
            // set back to 0 when the turn is evaluated.
            if (currentPiece == 15 && spriteLayers[0][90].getFrameIndex() == 10) {
                if (count == 0) {
                    detonateBomb();
                }
            } else if (currentPiece != 15 && currentPiece != 12 && (engine.SCREEN == 9 || engine.SCREEN == 18 && engine.subMode == 1)
                    && spriteLayers[0][90].getElapsedTime() >= 80) {
                spriteLayers[0][90].setFrame(0);
                grid[pieceRow][pieceColumn] = currentPiece;
                lastGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
                engine.cellX[pieceRow][pieceColumn] = pieceX;
                engine.cellY[pieceRow][pieceColumn] = pieceY;
                int i = (10 - pieceRow) * 7 + pieceColumn;
                setCellState(pieceRow, pieceColumn, 0);
                spriteLayers[0][10 + i].setAnimation(currentPiece);
                engine.cellTopBoxes[pieceRow][pieceColumn] = new HitBox();
                engine.cellLeftBoxes[pieceRow][pieceColumn] = new HitBox();
                engine.cellBottomBoxes[pieceRow][pieceColumn] = new HitBox();
                engine.cellRightBoxes[pieceRow][pieceColumn] = new HitBox();
                dropState = 7;
                if (gameMode == 1) {
                    piecesPlaced++;
                }
                if (gameMode == 2) {
                    cellStates[pieceRow][pieceColumn] = 2;
                    opponentGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
                }
            }
        }
        // This is the only settle path that gives the cell positioned collision boxes; the other
        // paths store fresh HitBox objects. The sprite's local boxes are copied into the slot
        // arrays and then shifted by cellX and cellY. For example, a box at local y 0 in a cell
        // with cellY 43 ends up at y 43.
        if (dropState == 8) {
            grid[pieceRow][pieceColumn] = currentPiece;
            lastGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
            engine.cellX[pieceRow][pieceColumn] = pieceX;
            engine.cellY[pieceRow][pieceColumn] = pieceY;
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setCellState(pieceRow, pieceColumn, 0);
            spriteLayers[0][10 + i].setAnimation(currentPiece);
            engine.cellTopBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellLeftBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellBottomBoxes[pieceRow][pieceColumn] = new HitBox();
            engine.cellRightBoxes[pieceRow][pieceColumn] = new HitBox();
            spriteLayers[0][10 + i].copyBoxes(engine.slotTopBoxes[i], 12);
            spriteLayers[0][10 + i].copyBoxes(engine.slotLeftBoxes[i], 13);
            spriteLayers[0][10 + i].copyBoxes(engine.slotBottomBoxes[i], 14);
            spriteLayers[0][10 + i].copyBoxes(engine.slotRightBoxes[i], 15);
            // This stores the same HitBox object as slotTopBoxes[i][0], not a copy, so the offsets
            // below also move the slot entry. The same holds for the left, bottom and right boxes.
            engine.cellTopBoxes[pieceRow][pieceColumn] = engine.slotTopBoxes[i][0];
            engine.cellTopBoxes[pieceRow][pieceColumn].x += engine.cellX[pieceRow][pieceColumn];
            engine.cellTopBoxes[pieceRow][pieceColumn].y += engine.cellY[pieceRow][pieceColumn];
            engine.cellLeftBoxes[pieceRow][pieceColumn] = engine.slotLeftBoxes[i][0];
            engine.cellLeftBoxes[pieceRow][pieceColumn].x += engine.cellX[pieceRow][pieceColumn];
            engine.cellLeftBoxes[pieceRow][pieceColumn].y += engine.cellY[pieceRow][pieceColumn];
            engine.cellBottomBoxes[pieceRow][pieceColumn] = engine.slotBottomBoxes[i][0];
            engine.cellBottomBoxes[pieceRow][pieceColumn].x += engine.cellX[pieceRow][pieceColumn];
            engine.cellBottomBoxes[pieceRow][pieceColumn].y += engine.cellY[pieceRow][pieceColumn];
            engine.cellRightBoxes[pieceRow][pieceColumn] = engine.slotRightBoxes[i][0];
            engine.cellRightBoxes[pieceRow][pieceColumn].x += engine.cellX[pieceRow][pieceColumn];
            engine.cellRightBoxes[pieceRow][pieceColumn].y += engine.cellY[pieceRow][pieceColumn];
            dropState = 7;
            if (gameMode == 1) {
                piecesPlaced++;
            }
            if (gameMode == 2) {
                cellStates[pieceRow][pieceColumn] = 2;
                opponentGrid[pieceRow][pieceColumn] = grid[pieceRow][pieceColumn];
            }
        }
        // spawnTimer stops at 31, so it cannot grow without bound while the screen runs.
        if (spawnTimer <= 30) {
            spawnTimer++;
        }
        // piece settled: evaluate the turn and prepare the next piece
        if (!isAnimating() && dropState == 7) {
            pieceRow = 1;
            bonusBlocked = false;
            comboMessageShown = false;
            chainMessageShown = false;
            // In gameMode 2, marks of 100 are cleared and empty cells get state -1. Cells flagged
            // 2 by this turn's settle become 1 for pieces up to 7, or 0 otherwise. Their timer is
            // then cleared and the value mirrored into opponentGrid.
            if (gameMode == 2) {
                for (int i = 10; i >= 0; i--) {
                    for (int i1 = 0; i1 < 7; i1++) {
                        int i2 = (10 - i) * 7 + i1;
                        if (cellMarks[i2] == 100) {
                            cellMarks[i2] = 0;
                        }
                        if (grid[i][i1] == -1) {
                            cellStates[i][i1] = -1;
                        } else if (cellStates[i][i1] == 2) {
                            if (grid[i][i1] == -1) {
                                cellStates[i][i1] = -1;
                            } else if (grid[i][i1] <= 7) {
                                cellStates[i][i1] = 1;
                            } else {
                                cellStates[i][i1] = 0;
                            }
                            cellTimers[i2] = 0;
                            setCellState(i, i1, 0);
                            opponentGrid[i][i1] = grid[i][i1];
                        }
                    }
                }
                // When the round is a multiple of 5, step 5 turns into step 1 instead of advancing
                // the round, and step 1 raises the bonus popup below. For example, round 10 at
                // step 5 goes to step 1, while round 11 at step 5 goes to round 12, step 0.
                if (engine.versusRound % 5 == 0 && versusStep == 5) {
                    versusStep = 1;
                }
                if (versusStep == 5) {
                    engine.versusRound++;
                    versusStep = 0;
                }
                if (versusStep == 1 && !bonusBlocked) {
                    bonusTriggered = true;
                    spriteLayers[1][0].setAnimation(2);
                    popupTimer = 0;
                    showPopup(7, 30, 0, 0, 0, 0, 0);
                }
            }
            if (engine.SCREEN == 18 && engine.subMode == 1) {
                // noScoreBonus withholds the 500 points for one settled piece only and is then
                // cleared.
                if (!noScoreBonus) {
                    engine.score += 500;
                }
                if (noScoreBonus) {
                    noScoreBonus = false;
                }
            }
            // A chainKeep of 1 carries chainCount into the next turn; otherwise the best chain is
            // recorded before the count is reset. chainKeep itself lasts one turn.
            if (chainKeep != 1) {
                engine.bestChain = maxOf(engine.bestChain, engine.chainCount);
                engine.chainCount = 0;
            }
            chainKeep = 0;
            comboMessageAllowed = true;
            messageAllowed = true;
            if (engine.SCREEN == 9 && gameMode != 1) {
                // chainCount was zeroed above unless chainKeep was 1, so this message only appears
                // for a kept chain. messageAllowed lets at most one of the chain and combo
                // messages show per turn, and the chain message is checked first.
                if (engine.chainCount >= 3 && messageAllowed) {
                    chainMessageShown = true;
                    messageAllowed = false;
                    messageSprite.setAnimation(3);
                    showPopup(4, 0, 0, 0, 0, 0, 401);
                }
                if (engine.SCREEN == 9) {
                    engine.comboCount = engine.pendingCombo;
                }
                if (engine.comboCount > 5 && comboMessageAllowed && messageAllowed) {
                    comboMessageShown = true;
                    messageAllowed = false;
                    comboMessageAllowed = false;
                    messageSprite.setAnimation(4);
                    showPopup(3, 0, -15, 0, 0, 0, 401);
                }
                engine.pendingCombo = 0;
            }
            // The goal popup needs score to equal targetScore exactly. It is skipped on a turn
            // that already showed a chain or combo message, and goalReached makes it fire once.
            if (engine.SCREEN == 9 && gameMode != 2 && isGoalReached() && engine.scoreGoalActive && engine.targetScore == engine.score
                    && !goalReached && !comboMessageShown && !chainMessageShown) {
                goalReached = true;
                spriteLayers[1][0].setAnimation(2);
                showPopup(7, 30, 0, 0, 0, 0, 0);
                popupTimer = 0;
            }
            if (engine.SCREEN == 18 && isGoalReached() && engine.scoreGoalActive && engine.targetScore == engine.score
                    && !goalReached && engine.subMode == 0) {
                goalReached = true;
                spriteLayers[1][0].setAnimation(2);
                showPopup(7, 30, 0, 0, 0, 0, 0);
                popupTimer = 0;
            }
            // A free move and the special pieces 12 and 15 cost no move. freeMove is cleared right
            // after, so it covers a single piece.
            if (!freeMove && currentPiece != 15 && currentPiece != 12 && engine.SCREEN == 9) {
                engine.movesLeft--;
            }
            freeMove = false;
            sideMoves = 3;
            count = 0;
            // markedCols is cleared using the length of markedRows, so it must be at least as
            // long.
            for (int i = 0; i < markedRows.length; i++) {
                markedRows[i] = -1;
                markedCols[i] = -1;
            }
            // Speed rises once per piece. In gameMode 0 it stops at 10, since 9 is the last value
            // allowed to increase. In gameMode 2 it stops at maxVersusSpeed + 1, which is 9 with
            // the initial value, and does not rise while isSpeedLocked.
            if (engine.SCREEN == 9 && dropState == 7) {
                if (gameMode == 0) {
                    if (speedLevel <= 9) {
                        speedLevel++;
                    }
                } else if (gameMode == 2 && speedLevel <= maxVersusSpeed && !isSpeedLocked()) {
                    speedLevel++;
                }
            }
            if (hintSetting == 1 && !hintActive && !hintDisabled) {
                hintActive = true;
            }
            if (currentPiece == 15 || currentPiece == 14) {
                hintActive = false;
            }
            extraDrop = false;
            spawnTimer = 25;
            pieceX = 0;
            pieceY = 0;
            dropState = 0;
            fallStep = 0;
            // Same values as the field initialisers: delay 23 with a ceiling of 26.
            dropDelay = 23;
            dropDelayMax = dropDelay + 3;
            pieceX = 0;
            pieceY = 0;
            if (gameMode == 1) {
                if (presetPosition <= PackConstants.PRESET_PIECES[presetIndex].length) {
                    currentPiece = nextPiece;
                    previousPiece = currentPiece;
                } else {
                    currentPiece = nextPiece;
                    previousPiece = currentPiece;
                }
                // Once the goal is reached in gameMode 1, no piece spawns: currentPiece -1 skips
                // the painting block and the spawn animation below.
                if (isGoalReached()) {
                    currentPiece = -1;
                }
            } else {
                // The queued piece becomes current and a new nextPiece is drawn below, so one
                // piece is queued ahead.
                currentPiece = nextPiece;
                previousPiece = currentPiece;
            }
            if (gameMode == 0) {
                // With levelIndex above 7 on SCREEN 9, a turn between 2 and
                // SPECIAL_INTERVALS[levelIndex] is chosen once per cycle. The piece drawn on that
                // turn comes from specialPieces, and the cycle restarts when the counter reaches
                // the interval. For an interval of 6 and a chosen turn 4, the fourth piece is
                // special and the counter resets after the sixth.
                if (levelIndex > 7 && specialPiecesEnabled > 0 && engine.SCREEN == 9) {
                    if (!specialTurnChosen) {
                        specialTurnChosen = true;
                        specialPieceTurn = (byte) randomBetween(2, PackConstants.SPECIAL_INTERVALS[levelIndex]);
                    }
                    piecesSinceSpecial++;
                    if (piecesSinceSpecial == specialPieceTurn) {
                        nextPiece = specialPieces[randomBetween(0, specialPieces.length - 1)];
                    } else {
                        nextPiece = randomPiece();
                    }
                } else {
                    nextPiece = randomPiece();
                }
                if (engine.SCREEN == 9 && piecesSinceSpecial == PackConstants.SPECIAL_INTERVALS[levelIndex]) {
                    piecesSinceSpecial = 0;
                    specialTurnChosen = false;
                }
            } else if (gameMode == 2) {
                nextPiece = nextVersusPiece();
            } else if (gameMode == 1) {
                // Preset pieces are dealt in order. After the list runs out, presetPosition keeps
                // counting while the goal is open, and preset 2 mixes in piece 12.
                if (presetPosition < PackConstants.PRESET_PIECES[presetIndex].length) {
                    nextPiece = PackConstants.PRESET_PIECES[presetIndex][presetPosition];
                    presetPosition++;
                } else {
                    if (!isGoalReached()) {
                        presetPosition++;
                    }
                    if (presetIndex == 2) {
                        if (randomBetween(0, 4) <= 2) {
                            nextPiece = 12;
                        } else {
                            nextPiece = randomPiece();
                        }
                    } else {
                        nextPiece = randomPiece();
                    }
                }
            }
            if (currentPiece != -1) {
                // Spawn animations start at 27 plus the piece id.
                spriteLayers[0][90].setAnimation(27 + currentPiece);
            }
            return;
        }
    }
}
