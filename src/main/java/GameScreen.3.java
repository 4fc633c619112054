import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements PackConstants {

    /* Game modes */
    public static final int MODE_CLASSIC = 0;
    public static final int MODE_MAZE = 1;
    public static final int MODE_EXPERIMENT = 2;

    public FontRenderer rightPanel;
    public byte returnScreen;
    public Image[] images = new Image[2];
    public Sprite[][] sprites2;
    public static Sprite[] sharedSprites;
    public int[][] cellLinkB;
    public int[][] cellRef;
    public int randomIndex = -1;

    /**
     * Holds up to 17 picked tiles. -1 marks a free slot.
     */
    public int[] pickQueue = new int[17];
    public int queueSize = 0;
    public int colorRange = 4;
    public GameScreen2 game;

    /* Application */
    public String languageCode;

    /* Game variables */
    public int count;
    public int hintCount;

    public int panelColor = 8135688;

    /* Board variables */
    public Cell[] sprites;
    public int[][] cellTypes;
    public int[][] mapLayer2;
    public int[][] blockKinds;
    public int[][] cellCounters;
    public int[][] boardCopy;
    public int[][] boardStart;
    public byte difficulty = 0;

    public byte transitionState;
    public int level;

    public boolean forcedNext;
    public byte hitCount;
    public byte fadeState;
    public int fadeProgress;
    public byte pendingAction = -1;
    public byte gameOverFlag;
    public int bonusCount = 0;
    public byte idleTicks;
    public boolean isLoading;
    public boolean hasAccess;
    public boolean flashing;
    public boolean bonusActive;
    public byte mode = MODE_CLASSIC;
    public int idleCount = 0;
    public byte animFrame;
    public int selectedRow = 0;
    public boolean waiting;
    public byte cellType = 0;
    public Animation hud;
    public int dropCounter;

    public byte phase;
    /**
     * Static, so every GameScreen shares it.
     */
    public static int maxIdle = 8;
    public byte clearState;
    public boolean cooldown;
    public byte bubbleState;
    public boolean capActive;

    public boolean isBossActive;
    public long frameTicks = 0L;
    public byte infoPopupOpen;
    public boolean blocked;
    public byte flashTimer;
    public int fadeLevel = 0;
    public int baseY2 = 23;
    /**
     * Derived from baseY2: 23 + 3 = 26.
     */
    public int markerRight = baseY2 + 3;
    public byte subState = 0;
    public int lives = 3;
    public int frameTimer;
    public int baseFrame = -1;
    public int cursorY = -1;
    public int comboCount = 0;
    public int bonusCount2 = 0;
    public byte dropState = 0;
    public int hintX = -1;
    public int hintSize = 5;
    public int hiScoreIndex = -1;
    public int savedBaseFrame = -1;
    public int savedHiScoreIndex = -1;
    public int savedCellType = -1;
    public int savedCheckpoint = -1;
    public static int globalTimer;
    public int moveCount = 0;
    public boolean isPaused;
    public byte cursorState;
    public boolean effectActive;
    public int[] cellFlags2;
    public int[] cellCooldowns;
    public int[] cellTimers;
    public boolean alertActive;
    public boolean bonusShown;
    public int[] cellState2;
    public byte pendingRow;
    public byte pendingCol;
    public byte bossPhase;
    public boolean bossFlag;

    public void setupCell(int row, int col, int slot) {
        game.gridA[row][col] = new Box();
        game.gridB[row][col] = new Box();
        game.gridC[row][col] = new Box();
        game.gridD[row][col] = new Box();

        game.gridE[slot][0] = new Box();
        game.gridF[slot][0] = new Box();
        game.gridG[slot][0] = new Box();
        game.gridH[slot][0] = new Box();

        // Sprite 10 + slot fills the four slot boxes. They are then moved by the cell's screen
        // origin, and their sizes are set to 9x9 for the main box and 3x3 for the other three.
        sprites2[0][10 + slot].loadBox(game.gridE[slot], 12);
        sprites2[0][10 + slot].loadBox(game.gridF[slot], 13);
        sprites2[0][10 + slot].loadBox(game.gridG[slot], 14);
        sprites2[0][10 + slot].loadBox(game.gridH[slot], 15);

        // From here gridA..gridD hold the same Box objects as gridE..gridH[slot][0]. The cell
        // offset added below therefore also shows through the slot arrays.
        game.gridA[row][col] = game.gridE[slot][0];
        game.gridA[row][col].x += game.cellX[row][col];
        game.gridA[row][col].y += game.cellY[row][col];
        game.gridA[row][col].width = 9;
        game.gridA[row][col].height = 9;

        game.gridB[row][col] = game.gridF[slot][0];
        game.gridB[row][col].x += game.cellX[row][col];
        game.gridB[row][col].y += game.cellY[row][col];
        game.gridB[row][col].width = 3;
        game.gridB[row][col].height = 3;

        game.gridC[row][col] = game.gridG[slot][0];
        game.gridC[row][col].x += game.cellX[row][col];
        game.gridC[row][col].y += game.cellY[row][col];
        game.gridC[row][col].width = 3;
        game.gridC[row][col].height = 3;

        game.gridD[row][col] = game.gridH[slot][0];
        game.gridD[row][col].x += game.cellX[row][col];
        game.gridD[row][col].y += game.cellY[row][col];
        game.gridD[row][col].width = 3;
        game.gridD[row][col].height = 3;

    }

    public void fillGrid() {
        for (int row = 0; row < 11; ++row) {
            for (int col = 0; col < 7; ++col) {
                if (mode == MODE_CLASSIC) {
                    if (row != 10) {
                        // Rows run top to bottom but sprites are stored bottom-up: row r, column c
                        // uses sprite 10 + (10 - r) * 7 + c. For example, row 3, column 2 is
                        // sprite 61, and row 10, column 0 is sprite 10. Because rows ascend, row r
                        // copies row r + 1 before row r + 1 is itself overwritten.
                        int spriteSource = (10 - (row + 1)) * 7 + col;
                        int spriteDest = (10 - row) * 7 + col;
                        int last = sprites2[0][10 + spriteSource].getFrame();
                        cellTypes[row][col] = cellTypes[row + 1][col];
                        setState(row, col, 0);
                        setState(row + 1, col, 0);
                        game.cellX[row][col] = game.cellX[row + 1][col];
                        sprites2[0][10 + spriteDest].setX(game.cellX[row][col]);
                        sprites2[0][10 + spriteDest].setY(game.cellY[row][col]);
                        sprites2[0][10 + spriteDest].setDepth(0);
                        sprites2[0][10 + spriteDest].setFrame(last);
                        setupCell(row, col, spriteDest);
                        if (cellTypes[row][col] == -1) setState(row, col, -1);
                    }
                    if (row == 10) {
                        // The new bottom row always holds type 9 and frame 9. Its x origin is 23
                        // or 28 depending on cellType parity, with a step of 10 per column. For
                        // example, x1 = 28 and column 3 gives 58.
                        sprites2[0][10 + col].setFrame(9);
                        int x1;
                        if (cellType % 2 != 0) x1 = 23;
                        else x1 = 28;
                        game.cellX[row][col] = (x1 + col * 9 + 1 * col);
                        sprites2[0][10 + col].setX(game.cellX[row][col]);
                        sprites2[0][10 + col].setY(game.cellY[row][col]);
                        sprites2[0][10 + col].setDepth(0);
                        cellTypes[row][col] = 9;
                        setState(row, col, 0);
                        setupCell(row, col, col);
                    }

                    boardCopy[row][col] = cellTypes[row][col];
                }
                else if (mode == MODE_EXPERIMENT) {
                    // rows move up by two; the two bottom rows get new colors
                    if (row != 10 && row != 9) {
                        int v1 = (10 - (row + 2)) * 7 + col;
                        int v2 = (10 - row) * 7 + col;
                        int cp = sprites2[0][10 + v1].getFrame();
                        cellTypes[row][col] = cellTypes[(row + 2)][col];
                        cellRef[row][col] = cellTypes[row][col];
                        setState(row + 2, col, 0);
                        // Cells of type 4 start with counter 0 and all others with 1.
                        if (cellTypes[row][col] != 4)
                            cellCounters[row][col] = 1;
                        else cellCounters[row][col] = 0;
                        game.cellX[row][col] = game.cellX[(row + 2)][col];
                        sprites2[0][10 + v2].setX(game.cellX[row][col]);
                        sprites2[0][10 + v2].setY(game.cellY[row][col]);
                        sprites2[0][10 + v2].setDepth(0);
                        sprites2[0][10 + v2].setFrame(cp);
                        blockKinds[row][col] = blockKinds[(row + 2)][col];
                        if (cellTypes[row][col] == -1) setState(row, col, -1);
                        cellState2[v2] = 0;
                        cellFlags2[v2] = 0;
                        setupCell(row, col, v2);
                    }
                    if (row == 10 || row == 9) {
                        // Row 10 maps to sprite col and row 9 to sprite 7 + col, matching the
                        // bottom-up order used above.
                        int sprite = col + (11 - row - 1) * 7;
                        if (colorRange <= 3) {
                            // With colorRange 3 or less, one random pick at column 0 is shared by
                            // the whole row. Above 3, every cell gets its own pick.
                            if (col == 0)
                                randomIndex = randomRange(0, levelLinks[colorRange].length - 1);
                            if (row == 10)
                                sprites2[0][10 + sprite].setFrame(levelLinks[colorRange][randomIndex]);
                            else
                                sprites2[0][10 + sprite].setFrame(levelLinks[(colorRange)][randomIndex]);
                        } else randomIndex = randomRange(0, levelLinks[colorRange].length - 1);
                        sprites2[0][10 + sprite].setFrame(levelLinks[colorRange][randomIndex]);


                        if (cellType % 2 != 0) ;

                        sprites2[0][10 + sprite].setX(game.cellX[row][col]);
                        sprites2[0][10 + sprite].setY(game.cellY[row][col]);
                        sprites2[0][10 + sprite].setDepth(0);

                        cellTypes[row][col] = (levelLinks[colorRange][randomIndex]);
                        cellRef[row][col] = cellTypes[row][col];
                        setState(row, col, 0);
                        cellCounters[row][col] = 1;
                        if (cellTypes[row][col] != 4)
                            cellCounters[row][col] = 1;
                        else cellCounters[row][col] = 0;
                        setupCell(row, col, col);

                        cellState2[sprite] = 0;
                        cellFlags2[sprite] = 0;
                        cellLinkB[row][col] = -1;
                    }
                    // Caps colorRange at 13 for later passes through levelLinks.
                    if (colorRange > 13) {
                        colorRange = 13;
                    }
                    boardCopy[row][col] = cellTypes[row][col];
                }
            }
        }
    }

    public void paint2(Graphics g) {

        this.drawScene(g);
        drawPlayer(g);
        paintCells(g);
        updateAndPaint(g);
        processEvents();
        drawOverlay(g);

        if (mode != MODE_MAZE) {
            if (frameTimer >= 25) {
                if (hiScoreIndex != -1)
                    game.mainAnim.drawFrame(g, hiScoreIndex, hintX, hintSize, 0);
            }
        } else {
            if (frameTimer >= 25) {
                if (hiScoreIndex != -1) {
                    game.mainAnim.drawFrame(g, hiScoreIndex, hintX, hintSize, 0);
                }
            }
        }


        if (game.SCREEN == 9 && mode == MODE_CLASSIC && blocked) {
            // flashTimer counts up to 26 and then clears blocked. resetState sets it to 25, so a
            // new block lasts a single frame unless the timer is reset elsewhere.
            if (flashTimer <= 25) flashTimer++;
            else blocked = false;
        }

        paintBackdrop(g);

        // Game over is flagged once, and only on screen 9: in classic mode at idleCount 9, in
        // experiment mode when idleCount equals maxIdle.
        if (game.SCREEN == 9)
            if (mode == MODE_CLASSIC) {
                if (idleCount == 9)
                    if (gameOverFlag == 0) gameOverFlag = 1;
            } else if (mode == MODE_EXPERIMENT) {
                if (idleCount == maxIdle)
                    if (gameOverFlag == 0) gameOverFlag = 1;
            }

        game.drawHud(g);
        game.tickTime();

        if (mode == MODE_MAZE) {
            if (hitCount == 1) {
                g.setColor(0x00ff00);
                g.drawRect(20, 15, getScreenWidth() - 34 - 1, 80 - 1);
                g.setColor(0x000000);
                g.fillRect(21, 16, getScreenWidth() - 36, 80 - 2);
                hud.drawFrame(g, 11, 0, 10, 0);
                if (languageCode.equals("ru")) {
                    game.drawWrappedText(g, getText(218), 23, 40, 2, 18, -1, 0, 1);
                } else {
                    game.drawWrappedText(g, getText(218), 23, 140, 2, 18, -1, 0, 1);
                }
                hud.drawFrame(g, 2, 33, 45, 0);
                hud.drawFrame(g, 3, 33, 55, 0);
                hud.drawFrame(g, 4, 33, 65, 0);
                game.drawWrappedText(g, " - " + rangeTable[selectedRow][0] + getText(219), 33, 150 - game.textOffsetY, 5, 39, -1, 0, 1);
                game.drawWrappedText(g, " - " + rangeTable[selectedRow][1] + getText(219), 33, 150 - game.textOffsetY, 5, 49, -1, 0, 1);
                game.drawWrappedText(g, " - " + rangeTable[selectedRow][1] + getText(220), 33, 150 - game.textOffsetY, 5, 59, -1, 0, 1);
            }
        }

        if (mode == MODE_CLASSIC)
            if (infoPopupOpen == 1) {
                g.setColor(0x00ff00);
                g.drawRect(20, 38, getScreenWidth() - 34 - 1, 57 - 1);
                g.setColor(0x000000);
                g.fillRect(21, 39, getScreenWidth() - 36, 57 - 2);
                hud.drawFrame(g, 11, 0, 10, 0);
                game.drawWrappedText(g, String.valueOf(getText(221)) + stepCounts[level] + getText(222), 23, 140 - game.textOffsetY, 5, 36, -1, 0, 1);
            }

        if (mode == MODE_EXPERIMENT)
            if (fadeState == 2 || fadeState == 3)
                this.updateFade();


        // The fade-in climbs 25 per frame. The board swap runs at exactly 225, so fadeLevel must
        // start at a multiple of 25 or that step is skipped. At 250 the screen switches to 18.
        if (transitionState == 1) {
            g.setColor(0x000000);
            this.drawFade(g, 0, 0, getScreenWidth(), getScreenHeight(), fadeLevel);
            if (fadeLevel >= 250) {
                fadeLevel = 250;
                cellType = 0;
                game.SCREEN = 18;
                returnScreen = (byte) game.SCREEN;
            } else {
                fadeLevel += 25;
                if (fadeLevel == 225) {
                    // Saves the current hint, tile and checkpoint values before pickTile replaces
                    // them. The pick queue is cleared to -1 first.
                    game.savedIdleTicks = game.idleTicks;
                    savedBaseFrame = baseFrame;
                    savedHiScoreIndex = hiScoreIndex;
                    savedCellType = cellType;
                    savedCheckpoint = game.checkpoint;
                    baseFrame = -1;
                    for (int ww = 0; ww < pickQueue.length; ww++)
                        pickQueue[ww] = -1;

                    this.hiScoreIndex = pickTile();
                    this.baseFrame = pickTile();
                    cursorY = baseFrame;

                    comboCount = 0;
                    bonusCount2 = 0;
                    sprites2[0][90].setFrame(27 + baseFrame);
                    cellType = 0;
                    int v1, v2, w1, w2;
                    frameTimer = 0;
                    // The live board is kept in boardStart, and the board is then rebuilt from
                    // mapLayer2.
                    for (v1 = 10; v1 >= 0; v1--) for (v2 = 0; v2 < 7; v2++) {
                        boardStart[v1][v2] = cellTypes[v1][v2];
                        cellTypes[v1][v2] = -1;
                    }
                    for (w1 = 0; w1 < 11; w1++) for (w2 = 0; w2 < 7; w2++) {
                        cellTypes[w1][w2] = mapLayer2[w1][w2];
                        int n = (10 - w1) * 7 + w2;
                        // Empty cells (-1) show frame 8 and state -1.
                        if (cellTypes[w1][w2] != -1) {
                            sprites2[0][10 + n].setFrame(0 + cellTypes[w1][w2]);
                            setState(w1, w2, 0);
                        } else {
                            sprites2[0][10 + n].setFrame(8);
                            setState(w1, w2, -1);
                        }
                        int x;
                        // Here the row offset depends on row parity, odd rows at 28 and even rows
                        // at 23. y = 16 + 9 * row, so row 3, column 2 sits at (48, 43).
                        if (w1 % 2 != 0) x = 28;
                        else x = 23;
                        game.cellX[w1][w2] = (x + w2 * 9 + 1 * w2);
                        game.cellY[w1][w2] = (16 + w1 * 9 + 0 * w1);

                    }
                }
            }
        } else if (transitionState == 2) {
            // The fade-out drops 25 per frame and then ends the transition.
            if (fadeLevel > 0) {
                fadeLevel -= 25;
            } else {
                fadeLevel = 0;
                transitionState = 0;
            }
            g.setColor(0x000000);
            this.drawFade(g, 0, 0, getScreenWidth(), getScreenHeight(), fadeLevel);
        }


        // While maxIdle is above 2, every 3000 frames lower it by one, with a minimum of 2.
        // Starting from 8 it reaches 2 after 18000 frames. maxIdle is static and shared by all
        // instances. resetState puts it back to 8.
        if (mode == MODE_EXPERIMENT) {
            if (maxIdle > 2) this.frameTicks++;
            if (frameTicks % 3000 == 0) {
                if (maxIdle > 2) {
                    this.frameTicks = 0;
                    maxIdle -= 1;
                }
            }
        }
    }

    /**
     * Maps a key code to a single bit so results can be OR-ed into a mask. For example, 21 gives
     * 256 and 22 gives 32. Unlisted codes give 0.
     */
    public int keyBit(int code) {
        int shift;
        switch (code) {
            case 18:
                shift = 1;
                break;
            case 20:
                shift = 2;
                break;
            case 21:
                shift = 8;
                break;
            case 22:
                shift = 5;
                break;
            case 24:
                shift = 6;
                break;
            default:
                return 0;
        }
        return 1 << shift;
    }

    /**
     * Fires on every 13th call, because idleTicks counts 0 to 12. Each firing takes one from
     * game.maxItems. After resetState sets it to 77, the 78th firing (call 1014) is the first to
     * reach the boss check.
     */
    public void tickIdle() {
        if (idleTicks >= 12) {

            idleTicks = 0;
            if (game.maxItems > 0) {
                game.maxItems--;
            } else {
                game.maxItems = 0;
                if (advanceDropTimer()) return;
                // The boss starts only if advanceDropTimer returns false, dropState is 0 or 1, and
                // no boss is already active.
                if (!(dropState == 0 || dropState == 1) || isBossActive) return;

                isBossActive = true;
                sprites2[1][0].setFrame(2);
                enqueueEvent(7, 30, 0, 0, 0, 0, 0);
                bossPhase = 0;
            }
        } else idleTicks++;
    }

    /**
     * flashing is always on except in classic mode past level 9. Even there it stays on for screen
     * 18 with subTypeA 0 or 1.
     */
    public void updateHudFlag() {
        if (mode == MODE_CLASSIC) {
            if (level <= 9) flashing = true;
            else flashing = false;
            if (game.SCREEN == 18 && (game.subTypeA == 0 || game.subTypeA == 1)) {
                flashing = true;
            }
        } else if (mode == MODE_MAZE) {
            flashing = true;
        } else if (mode == MODE_EXPERIMENT) {
            flashing = true;
        }
    }

    public void resetState() {
        clearState = 0;
        bonusActive = false;
        infoPopupOpen = 0;
        game.resultState = 0;
        fadeProgress = 0;
        fadeState = 0;
        hitCount = 0;
        flashTimer = 25;
        blocked = false;
        effectActive = false;
        alertActive = false;
        isBossActive = false;
        forcedNext = false;
        // Depends on mode, level and game.SCREEN, none of which this method resets.
        updateHudFlag();
        transitionState = 0;
        isLoading = false;
        game.extraCounter = 0;
        hasAccess = false;
        moveCount = 0;
        game.stageNumber = 1;
        bossFlag = false;
        bossPhase = 0;
        maxIdle = 8;
        globalTimer = 0;
        hintCount = 0;
        cursorState = 0;
        dropCounter = 0;
        phase = 0;
        isPaused = false;
        game.maxItems = 77;
        bonusCount = 0;
        game.phase = 0;
        game.hours = 0;
        game.minutes = 0;
        game.tickAccumulator = 0;
        game.seconds = 0;
        game.displayedScore = 0;
        cooldown = false;
        game.score = 0L;
        game.targetScore = 0;
        game.idleTicks = 0;
        game.auxCounter = 0;
        game.checkpoint = 0;
        game.multiplier = 0;
        game.bonus = 0;
        game.spareCounter = 0;
        game.killCount = 0;
        pendingRow = 0;
        pendingCol = 0;
        lives = 3;
        queueSize = 0;
        count = 0;
        cellType = 0;
        animFrame = 0;
        bonusShown = false;
        capActive = false;
        idleCount = 0;
        gameOverFlag = 0;
        resetEventQueue();
        // cellFlags2 and cellTimers must be at least as long as cellState2.
        for (int k = 0; k < cellState2.length; ++k) {
            cellState2[k] = 0;
            cellFlags2[k] = 0;
            cellTimers[k] = 0;
        }
        bubbleState = 0;
        game.frameCounter = 0;
        difficulty = 0;
        waiting = false;
        frameTimer = 0;
        baseFrame = -1;
        comboCount = 0;
        bonusCount2 = 0;
        dropState = 0;
        subState = 0;

        // markerRight is always baseY2 + 3 (26 here), so the two are reset together.
        baseY2 = 23;
        markerRight = baseY2 + 3;

        // -1 marks an empty pick-queue slot. In experiment mode cellCooldowns must have at least
        // 17 entries, one per queue slot.
        for (int i = 0; i < pickQueue.length; i++) {
            pickQueue[i] = -1;
            if (mode == MODE_EXPERIMENT) {
                cellCooldowns[i] = 0;
            }
        }
        colorRange = 0;
        cellType = 0;
    }

}
