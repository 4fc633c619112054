import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements PackConstants {

    public byte state = -1;
    public Panel mainPanel;
    public Panel sidePanel;
    public int panelColor = 8135688;
    public Cell[] puckImages;
    public Image[] puckSource = new Image[2];
    public Game game;
    public Image barImg;
    public int[][] cells;
    public int[][] levelInfo;
    public int[][] cellsMap;
    public Animation manFacesAnim;
    public Sprite[][] bubbles;
    public static Sprite[] animSetC;
    public byte animMode = 0;
    public int screenOffset = 0;
    public byte transition;
    public byte savedScreen;
    public boolean flashing;
    public byte dropLineState = 0;
    public boolean shotActive;
    public byte gameOverFlag;
    public boolean levelRetry;
    public byte introStep;
    public int fadeLevel = 0;
    public int lineBaseY = 116;
    public int launcherX = 4;
    public int launcherY = 117;
    public int markerX = 23;
    /**
     * Kept at markerX + 3; every marker move shifts both by the same 5px.
     */
    public int markerFillX = markerX + 3;
    public int lastFrame = 0;
    public byte jumpFrame = 0;
    public int shotIndex = -1;
    public int frameStep = 3;
    public int markerHeight = 104;
    public int tickCount;
    public int previewFrame = -1;
    public int lastPick = -1;
    public int stepDelta = 0;
    public int stepCount = 0;
    public byte shotState = 0;
    public int effectX = -1;
    public int effectY = 5;
    public int effectFrame = -1;
    public int savedPreviewFrame = -1;
    public int savedEffectFrame = -1;
    public int savedRowShift = -1;
    public int savedCounter = -1;
    public int[] candidates = new int[17];
    public int candidateCount = 0;
    public int repeatCount = 0;
    public int pickIndex = -1;
    public boolean dropping;
    public byte rowShift = 0;
    public boolean introTextShown;
    public boolean introReady;

    public void renderFrame(Graphics graphics) {
        drawScene(graphics);
        drawPuckDuck(graphics);
        drawGrid(graphics);
        drawPucks(graphics);

        // intro phase: a short wait, then the mission dialog box
        if (game.introCounter <= 30) {
            game.introCounter++;
        } else if (game.introCounter > 30 && game.introCounter < 100) {
            graphics.setColor(0x00FF00);
            graphics.drawRect(20, 15, getScreenWidth() - 34 - 1, 69);

            graphics.setColor(0x000000);
            graphics.fillRect(21, 16, getScreenWidth() - 36, 68);

            manFacesAnim.drawAnim(graphics, 11, 0, 0, 0);

            if (game.introMissionType == 0) {
                game.drawWrappedText(graphics, getText(158), 23, 140 - game.textOffsetY, 5, 18, -1, 0, 1);
            } else if (game.introMissionType == 1) {
                game.drawWrappedText(graphics, getText(159), 23, 140 - game.textOffsetY, 5, 18, -1, 0, 1);
            }
        }

        // countdown texts, then the game starts
        if (game.introCounter >= 100) {
            // The first countdown text holds for 11 frames (100..110), the rest for 10 each;
            // startGame runs at 141.
            if (game.introCounter >= 100 && game.introCounter <= 110) {
                game.drawTextLine(graphics, getText(179), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 1);
            } else if (game.introCounter > 110 && game.introCounter <= 120) {
                game.drawTextLine(graphics, getText(180), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 1);
            } else if (game.introCounter > 120 && game.introCounter <= 130) {
                game.drawTextLine(graphics, getText(181), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 1);
            } else if (game.introCounter > 130 && game.introCounter <= 140) {
                game.drawTextLine(graphics, getText(182), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 1);
            } else if (game.introCounter == 141) {
                startGame();
            }

            // Once reached, the counter is held at 141.
            if (game.introCounter <= 140) {
                game.introCounter++;
            } else {
                game.introCounter = 141;
            }
        }

        processEvents();

        drawBottomBar(graphics);

        if (flashing) {
            drawImageAt(graphics, barImg, markerX, 2, Graphics.TOP | Graphics.LEFT);
        }

        if (tickCount >= 25 && effectFrame != -1) {
            game.effectAnim.drawAnim(graphics, effectFrame, effectX, effectY, 0);
        }

        drawForeground(graphics);

        game.drawHud(graphics);

        game.tickSecond();

        if (transition == 1) {
            // fade in
            if (fadeLevel > 0) {
                fadeLevel -= 25;
                graphics.setColor(0x000000);
                drawFade(graphics, 0, 0, getScreenWidth(), getScreenHeight(), fadeLevel);
            } else if (game.introCounter == 100) {
                fadeLevel = 0;
            }
        } else if (transition == 2) {
            // fade out, then back to the intro screen
            if (fadeLevel < 250) {
                fadeLevel += 25;
            } else {
                fadeLevel = 250;
                game.SCREEN = 9;
                savedScreen = (byte) game.SCREEN;
                introStep = 0;
                introTextShown = false;
                introReady = false;
            }

            graphics.setColor(0x000000);
            drawFade(graphics, 0, 0, getScreenWidth(), getScreenHeight(), fadeLevel);

            // restore the saved level state while the screen is dark
            if (fadeLevel == 225) {
                game.barLevel = game.startBarLevel;
                previewFrame = savedPreviewFrame;
                effectFrame = savedEffectFrame;
                rowShift = (byte) savedRowShift;
                game.counter = savedCounter;
                bubbles[0][90].setFrame(previewFrame);

                for (int row = 0; row < 11; row++) {
                    for (int col = 0; col < 7; col++) {
                        cells[row][col] = levelInfo[row][col];
                        // Sprite numbering runs bottom-up: row 10 gives 0..6 and row 0 gives
                        // 70..76, so the grid uses bubbles[0][10..86], e.g. row 0, col 3 uses
                        // sprite 83.
                        int cellNum = (10 - row) * 7 + col;

                        // alternate rows are shifted; the shift flips with rowShift
                        int offsetX = 23;
                        if (rowShift % 2 != 0) {
                            offsetX = 28;
                            if (row % 2 != 0) {
                                offsetX = 23;
                            }
                        } else if (row % 2 != 0) {
                            offsetX = 28;
                        }

                        // Cells are 10px apart across and 9px down, e.g. col 6 at offset 28 gives
                        // x 88, and row 10 gives y 106.
                        game.cellX[row][col] = col * 9 + offsetX + col * 1;
                        game.cellY[row][col] = row * 9 + 16 + row * 0;

                        cellsMap[row][col] = cells[row][col];

                        if (cells[row][col] != -1) {
                            bubbles[0][10 + cellNum].setFrame(0 + cells[row][col]);
                            setCellState(row, col, 0);
                        } else {
                            // blank cell
                            setCellState(row, col, -1);
                            // Frame 8 is the blank-cell picture.
                            bubbles[0][10 + cellNum].setFrame(8);
                        }
                        setupCell(row, col, cellNum);
                    }
                }

                if (levelRetry) {
                    shotActive = false;
                    dropLineState = 0;
                    bubbles[0][0].setFrame(24);
                    dropping = false;
                    tickCount = 25;
                    shotState = 0;
                    jumpFrame = 0;
                    markerX = 23;
                    markerFillX = markerX + 3;
                    shotState = 1;
                    stepDelta = 4;
                    stepCount = 88;
                    shotIndex = 0;
                }
                return;
            }
        }
    }

    public void drawBottomBar(Graphics graphics) {
        int frame = 1;
        game.uiAnim.drawAnim(graphics, 1, 0, 0, 0);
        if (game.SCREEN != 17) {
            game.uiAnim.drawAnim(graphics, 6, 0, 0, 0);
        }
    }

    public void drawScene(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());

        drawGradient(graphics, 0, 0, getScreenWidth(), getScreenHeight(), 150271, 60159);

        // every background layer except the first
        for (int layer = 0; layer < animSetC.length; layer++) {
            // Layer 0 is left out here; it is painted over the rest only on screen 9 with
            // gameOverFlag 1.
            if (layer != 0) {
                animSetC[layer].setScroll(screenOffset);
                animSetC[layer].paint(graphics);
            }
        }
        int frame = -1;
        int offset = 0;
        if (game.SCREEN == 17) {
            int barFrame = 2;
        }
        int barFrame = 3;

        if (animMode != 2 && animMode != 1) {
            drawDropLine(graphics);
        }

        if (game.SCREEN == 9 || game.SCREEN == 17 || game.SCREEN == 18) {
            game.uiAnim.drawAnim(graphics, barFrame, 0, 0, 0);
        }

        if (gameOverFlag == 1 && game.SCREEN == 9) {
            // only the first background layer
            for (int layer = 0; layer < animSetC.length; layer++) {
                if (layer == 0) {
                    animSetC[layer].setScroll(screenOffset);
                    animSetC[layer].paint(graphics);
                }
            }
            return;
        }
    }

    // draws the 7px wide drop line
    public void drawDropLine(Graphics graphics) {
        int lineHeight = game.barLevel;
        if (game.SCREEN == 18) {
            lineHeight = game.maxBarLevel;
        }
        // Screen 17 is checked last, so its fixed height of 53 wins over screen 18's maxBarLevel.
        if (game.SCREEN == 17) {
            lineHeight = 53;
        }
        // Seven 1px columns, x 112..118, coloured symmetrically; the top is lineBaseY minus the
        // height, e.g. barLevel 40 draws from y 76 to 116.
        graphics.setColor(0xFFFF00);
        graphics.drawLine(112, lineBaseY - lineHeight, 112, lineBaseY);
        graphics.setColor(0x67E198);
        graphics.drawLine(113, lineBaseY - lineHeight, 113, lineBaseY);
        graphics.setColor(0x009900);
        graphics.drawLine(114, lineBaseY - lineHeight, 114, lineBaseY);
        graphics.setColor(0x009900);
        graphics.drawLine(115, lineBaseY - lineHeight, 115, lineBaseY);
        graphics.setColor(0x009900);
        graphics.drawLine(116, lineBaseY - lineHeight, 116, lineBaseY);
        graphics.setColor(0x67E198);
        graphics.drawLine(117, lineBaseY - lineHeight, 117, lineBaseY);
        graphics.setColor(0xFFFF00);
        graphics.drawLine(118, lineBaseY - lineHeight, 118, lineBaseY);
    }

    // draws the puck launcher
    public void drawPuckDuck(Graphics graphics) {
        bubbles[0][0].setX(launcherX);
        bubbles[0][0].setY(launcherY);
        bubbles[0][0].setPriority(0);
        bubbles[0][0].setScroll(screenOffset);

        int frame = bubbles[0][0].getState();
        // The marker moves only when the launcher state changes, so each state moves it once
        // however many frames it lasts.
        if (frame != lastFrame) {
            lastFrame = frame;
            // States up to 14 move the marker 5px right, except on the first step while jumpFrame
            // is still 0; state 15 moves nothing.
            if (frame <= 14) {
                if (jumpFrame != 0) {
                    markerX += 5;
                    markerFillX += 5;
                }
                jumpFrame = (byte) frame;
                if (frame != 14) {
                    stepCount++;
                }
            } else if (frame > 15 && frame <= 28) {
                markerX -= 5;
                markerFillX -= 5;
                stepCount--;
                // State 28 ends the way back: it switches the sprite mode and resets the counters
                // for the next climb.
                if (frame == 28) {
                    bubbles[0][0].setMode(1);
                    jumpFrame = 1;
                    lastFrame = 1;
                    frameStep = 3;
                    stepCount++;
                } else {
                    // frameStep grows by 2 per state, so jumpFrame counts back down: state 16
                    // gives 13, 17 gives 12, 18 gives 11.
                    jumpFrame = (byte) (frame - frameStep);
                    frameStep += 2;
                }
            }
        }

        bubbles[0][0].paint(graphics);

        if (flashing) {
            graphics.setColor(0xFF0000);
            drawFade(graphics, markerFillX, 11, 2, markerHeight, 150);
            drawImageAt(graphics, barImg, markerX, 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    // checks if this cell is occupied by a puck
    public boolean isSolid(int row, int col) {
        boolean solid = false;
        // The values -1, 9, 10 and 11 count as empty.
        if (cells[row][col] != -1 && cells[row][col] != 9 && cells[row][col] != 10 && cells[row][col] != 11) {
            solid = true;
        }
        return solid;
    }

    // picks a random colour among the pucks left on the grid, avoiding long repeats
    public int pickColor() {
        int color = 0;
        // isQueued keeps one candidate per base colour, so a colour's chance does not grow with
        // how many of its pucks remain.
        for (int row = 10; row >= 0; row--) {
            for (int col = 0; col < 7; col++) {
                if (!isQueued(cells[row][col]) && cells[row][col] != -1 && cells[row][col] != 9 && cells[row][col] != 10 && cells[row][col] != 13
                        && cells[row][col] != 11 && cells[row][col] != 15 && cells[row][col] != 4) {
                    // Variants 16..19 and 21..23 count as their base colours 0..3 and 5..7.
                    int baseColor = cells[row][col];
                    if (cells[row][col] == 16) {
                        baseColor = 0;
                    }
                    if (cells[row][col] == 18) {
                        baseColor = 2;
                    }
                    if (cells[row][col] == 17) {
                        baseColor = 1;
                    }
                    if (cells[row][col] == 19) {
                        baseColor = 3;
                    }
                    if (cells[row][col] == 22) {
                        baseColor = 6;
                    }
                    if (cells[row][col] == 23) {
                        baseColor = 7;
                    }
                    if (cells[row][col] == 21) {
                        baseColor = 5;
                    }
                    candidates[candidateCount] = baseColor;
                    candidateCount++;
                }
            }
        }
        pickIndex = -1;
        // With no eligible pucks the result is 0 and pickIndex stays -1.
        if (candidateCount > 0) {
            pickIndex = randomRange(0, candidateCount - 1);
            color = candidates[pickIndex];
            if (color == lastPick) {
                repeatCount++;
                // Once repeatCount passes 2 (or 1 when there are only two candidates), the next
                // candidate is taken instead, wrapping to index 0, and the count restarts at 1.
                if (candidateCount > 2 && repeatCount > 2 || candidateCount == 2 && repeatCount > 1) {
                    repeatCount = 1;
                    pickIndex++;
                    if (pickIndex > candidateCount - 1) {
                        pickIndex = 0;
                    }
                    color = candidates[pickIndex];
                }
            }
        }
        // Clearing every slot to -1 matters because isQueued scans the whole array; stale colours
        // would be skipped on the next call.
        for (int index = 0; index < candidates.length; index++) {
            candidates[index] = -1;
        }
        candidateCount = 0;
        return color;
    }

    // checks if the base colour of this cell value is already among the candidates
    public boolean isQueued(int value) {
        boolean found = false;
        for (int index = 0; index < candidates.length; index++) {
            if (value == 16) {
                value = 0;
            }
            if (value == 18) {
                value = 2;
            }
            if (value == 17) {
                value = 1;
            }
            if (value == 19) {
                value = 3;
            }
            if (value == 22) {
                value = 6;
            }
            if (value == 23) {
                value = 7;
            }
            if (value == 21) {
                value = 5;
            }
            if (candidates[index] == value) {
                candidates[candidateCount] = value;
                found = true;
                break;
            }
        }
        return found;
    }
}
