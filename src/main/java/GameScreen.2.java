import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements PackConstants {
    public GameScreen2 game;
    public Image cachedImage;
    public int level;
    public int selectedRow = 0;
    public MenuData menu;
    public GameSprite[][] sprites2;
    public static GameSprite[] actors;
    public static GameSprite[] animSetA;
    public static GameSprite[] extraActors;
    public byte gameMode = 0;
    public String appPropertyValue = "0";
    public byte transitionState;
    public byte returnScreen;
    public boolean keysLocked;
    public boolean flashing;
    public byte holdState = 0;
    public byte idleTicks;
    public boolean isBossActive;
    public boolean forcedNext;
    public boolean bonusActive;
    public byte hitCount;
    public byte infoPopupOpen;
    public int checkpoint;
    public boolean blocked;
    public int fadeLevel = 0;
    public int barStart = 23;
    /**
     * barEnd reads barStart's initial value because field initializers run in declaration order,
     * so barStart must stay declared first.
     */
    public int barEnd = barStart + 3;
    public int counter = 0;
    public byte stepCount = 0;
    public int column2 = -1;
    public int hold = -1;
    public byte flagC = 0;
    public int baseFrame = -1;
    public int bonusCount2 = 0;
    public byte phase = 0;
    public byte column3 = -1;
    public int barX;
    public boolean isLoading;
    public boolean hasAccess;
    public boolean allowInput = true;
    public boolean active = true;
    public boolean finished;
    public boolean busy;
    public int COL_STATUS = 0;
    public int[][] gridState;
    public int count;
    public boolean claimed;
    public int mapIndex;
    public boolean finished2;
    public boolean cooldown;
    public byte bossPhase;
    public String[] labels;
    public String playerName;
    public String demoMessage;
    public String demoUrl;
    public int dialogIndex;

    // Handles key input for the current screen state.
    public void handleInput() {
        // Every screen returns from its case except 9 and 18, which break and continue into the
        // in-play handling after the switch. Screen values with no case return without doing
        // anything.
        switch (game.SCREEN) {
            case 1: // menu
                // Without demoUrl, menu item 2 is skipped in both directions: Up landing on 2 goes
                // to 1, and Down landing on 2 goes to 3. With demoUrl, every item up to menuIndex
                // - 1 is reachable.
                if (demoUrl != null) {
                    if (game.isUpPressed()) {
                        game.selectedItem = game.prevIndex(game.menuIndex - 1);
                        game.flushKeys(555);
                    }
                    if (game.isDownPressed()) {
                        game.selectedItem = game.nextIndex(game.menuIndex - 1);
                        game.flushKeys(555);
                    }
                } else {
                    if (game.isUpPressed()) {
                        game.selectedItem = game.prevIndex(game.menuIndex - 1);
                        if (game.selectedItem == 2) {
                            game.selectedItem = 1;
                        }
                        game.flushKeys(555);
                        System.out.println("scrollCounter up " + game.selectedItem);
                    }
                    if (game.isDownPressed()) {
                        game.selectedItem = game.nextIndex(game.menuIndex - 1);
                        if (game.selectedItem == 2) {
                            game.selectedItem = 3;
                        }
                        game.flushKeys(555);
                        System.out.println("scrollCounter down " + game.selectedItem);
                    }
                }
                if (game.isActionPressed() || game.selectedKey()) {
                    // mainMenuItem keeps the chosen entry, so Back from screens 4, 7, 26, 44 and
                    // 45 puts the highlight back on it.
                    game.mainMenuItem = game.selectedItem;
                    switch (game.selectedItem) {
                        case 0: {
                            // Without skipIntro the game asks for a name on screen 21 first.
                            // Otherwise it calls persistState in mode 1 for the current slot and
                            // opens screen 25.
                            if (!game.skipIntro) {
                                game.SCREEN = 21;
                                game.resetTextInput();
                            } else {
                                game.SCREEN = 25;
                                game.persistState((byte) 1, versions[game.selectedSlot]);
                            }
                            break;
                        }
                        case 1: {
                            game.SCREEN = 26;
                            break;
                        }
                        case 2: {
                            game.SCREEN = 47;
                            break;
                        }
                        case 3: {
                            game.SCREEN = 4;
                            break;
                        }
                        case 4: {
                            game.SCREEN = 7;
                            break;
                        }
                        default:
                            break;
                    }
                    // The selection is cleared so the next screen opens on its first row.
                    game.selectedItem = 0;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 2:
                if (game.isLeftPressed()) {
                    game.selectedItem = game.prevIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                if (game.isRightPressed()) {
                    game.selectedItem = game.nextIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                if (game.isActionPressed() || game.selectedKey()) {
                    // cachedImage is dropped before a level starts, as it also is when starting
                    // from screen 22 and in mode 2.
                    cachedImage = null;

                    game.persistState((byte) 1, versions[0]);

                    // Levels are grouped five per progressIndex, so progressIndex 2 with item 3
                    // gives level 13.
                    level = game.progressIndex * 5 + game.selectedItem;

                    resetState();
                    game.frameCounter = 0;
                    gameMode = 0;
                    // Levels 0, 1, 5, 8, 12, 14 and 18 go to screen 16 while their own flag is
                    // false, and to screen 8 once it is set. Case 17 sets these flags. The same
                    // seven-way test appears in cases 12, 22, 24 and 34 and in the debug keys, and
                    // all copies must list the same levels.
                    if ((level == 0 && !game.flagS) || (level == 1 && !game.flagT) || (level == 5 && !game.flagU) || (level == 12 && !game.flagW) || (level == 18 && !game.flagY) || (level == 8 && !game.flagV) || (level == 14 && !game.flagX)) {
                        releaseKeys();
                        game.SCREEN = 16;

                        game.setupScreen();
                    } else {
                        releaseKeys();
                        game.SCREEN = 8;

                        game.setupScreen();
                    }

                    game.flushKeys(59);
                }
                return;

            case 4: // options
                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                if (game.isActionPressed() || game.selectedKey()) {

                    switch (game.selectedItem) {
                        case 0:
                            // keysLocked toggles in place, and the options screen stays open.
                            keysLocked = !keysLocked;
                            game.flushKeys(57);
                            break;
                        case 1: {
                            // The list scroll offset is cleared before opening list screen 46.
                            game.unusedInt2 = 0;
                            game.selectedItem = 0;
                            game.SCREEN = 46;
                            game.flushKeys(57);
                            break;
                        }
                        default:
                            break;
                    }
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.SCREEN = 1;
                    game.selectedItem = 0;
                    game.selectedItem = game.mainMenuItem;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 5:
                if (game.isUpPressed()) {
                    game.selectedItem--;
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem++;
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.SCREEN = 26;
                    game.selectedItem = 0;
                    // Back to screen 26 highlights the row stored in missCount when this screen
                    // was opened.
                    game.selectedItem = game.missCount;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 6:
                if (game.isUpPressed()) {
                    game.selectedItem--;
                }
                if (game.isDownPressed()) {
                    game.selectedItem++;
                }
                if (game.isSpecialPressed()) {
                    game.SCREEN = 26;
                    game.selectedItem = 0;
                    game.selectedItem = game.missCount;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 7:
                if (game.isActionPressed()) {
                    screen(3);
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.SCREEN = 1;
                    game.selectedItem = 0;
                    game.selectedItem = game.mainMenuItem;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 9:
                break;

            case 10:
                if (game.isActionPressed() || game.selectedKey()) {
                    game.selectedItem = 0;
                    game.SCREEN = 1;
                    // extraActors and menu are dropped when leaving screen 10 for the main menu.
                    extraActors = null;
                    menu = null;
                    releaseKeys();
                    game.setupScreen();
                    game.flushKeys(57);
                }
                return;

            // Action sets keysLocked and Back clears it. Both go to screen 0 and drop cachedImage.
            case 11: {
                if (game.isActionPressed()) {
                    keysLocked = true;
                    game.SCREEN = 0;
                    game.setupScreen();
                    game.flushKeys(55);
                    cachedImage = null;
                } else if (game.isSpecialPressed()) {
                    keysLocked = false;
                    game.SCREEN = 0;
                    game.setupScreen();
                    game.flushKeys(56);
                    cachedImage = null;
                }
            }
            return;

            case 12:
                if (gameMode == 1 && gameMode != 1 || !game.isActionPressed() && !game.isMenuPressed() && !game.selectedKey()) {
                    return;
                }
                releaseResources();
                if (gameMode == 0) {
                    // Levels run from 0 to 24. Finishing level 24 leads to screen 40 instead of
                    // advancing.
                    if (level < 24) {
                        // With demoUrl set, level only advances while it is 4 or below. Finishing
                        // level 4 gives 5, which takes the group branch below, is clamped back to
                        // 4 and shows screen 47.
                        if (demoUrl != null) {
                            if (level <= 4) {
                                level++;
                            }
                        } else {
                            level++;
                        }
                        // A level that is a multiple of 5 after the increment begins a new group.
                        // For example, finishing level 9 gives 10, so a group screen is shown
                        // instead of the next level.
                        if ((gameMode == 0) && ((level % 5) == 0)) {
                            releaseResources();
                            game.selectedItem = game.progressIndex;
                            int i = 0;
                            int tmp = game.levelRank;

                            if (demoUrl != null) {
                                game.levelRank = 0;
                                game.maxProgress = 4;
                            } else {
                                // levelRank is maxProgress / 5, so maxProgress 12 gives 2.
                                // savedStats is read at levelRank - 1, so maxProgress must be at
                                // least 5 on this path.
                                game.levelRank = game.maxProgress / 5;
                            }
                            if (demoUrl != null) {
                                if (level > 4) {
                                    level = 4;
                                }
                                game.SCREEN = 47;
                                game.setupScreen();
                            } else {
                                // A zero entry means screen 33 has not yet been shown for this
                                // rank, and it is then shown once. When the entry is already set,
                                // levelRank is put back to its earlier value before the write
                                // below, so the write uses that earlier rank.
                                if (game.savedStats[game.levelRank - 1] == 0) {
                                    game.SCREEN = 33;
                                } else {
                                    game.levelRank = tmp;
                                    game.SCREEN = 22;
                                }
                                game.savedStats[game.levelRank - 1] = 1;
                            }
                        } else if ((claimed) && (gridState[count - 1][COL_STATUS] == 1)) {
                            gridState[count - 1][COL_STATUS] = 2;
                            claimed = false;

                            game.SCREEN = 34;
                            handleKey(9);
                        } else if ((level == 0 && !game.flagS) || (level == 1 && !game.flagT) || (level == 5 && !game.flagU) || (level == 12 && !game.flagW) || (level == 18 && !game.flagY) || (level == 8 && !game.flagV) || (level == 14 && !game.flagX)) {
                            releaseResources();
                            game.SCREEN = 16;
                        } else {
                            releaseResources();
                            game.SCREEN = 8;
                        }
                    } else {
                        releaseResources();
                        game.SCREEN = 40;
                    }
                } else if (gameMode == 1) {
                    game.SCREEN = 23;
                    // In mode 1 the list screen 23 is the default. Only when allComplete holds
                    // does computeRating pick the animation of animSetA[5] (rating 3 gives
                    // animation 3) and lead to screen 40.
                    if (allComplete()) {
                        mapIndex = computeRating();
                        animSetA[5].setAnimation(0 + mapIndex);
                        game.SCREEN = 40;
                    }
                }
                // Progress is saved in modes 0 and 2 only. With demoUrl set, it is saved only
                // while level is 4 or below.
                if (gameMode != 1) {
                    if (demoUrl != null) {
                        if (level <= 4) {
                            game.persistState((byte) 0, versions[game.selectedSlot]);
                        }
                    } else {
                        game.persistState((byte) 0, versions[game.selectedSlot]);
                    }
                    resetState();
                }
                // lineHeight is static on GameScreen2, so it is cleared when leaving this screen,
                // in the same way as in cases 17, 39's callers and 40.
                GameScreen2.lineHeight = 0;
                game.setupScreen();
                game.flushKeys(556);
                return;

            case 13:
                if (game.isActionPressed()) {
                    releaseResources();
                    game.SCREEN = 8;
                    resetState();
                    game.setupScreen();
                    game.flushKeys(556);
                }
                if (game.isSpecialPressed()) {
                    releaseResources();
                    game.SCREEN = 1;
                    game.persistState((byte) 0, versions[game.selectedSlot]);
                    game.setupScreen();
                    game.flushKeys(556);
                }
                return;

            case 14:
                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(game.menuIndex);
                    game.flushKeys(450);
                } else if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(game.menuIndex);
                    game.flushKeys(460);
                }
                if (game.isActionPressed() || game.isMenuPressed() || game.selectedKey()) {
                    switch (game.selectedItem) {
                        case 0:
                            // Resume goes back to screen 18 when the pause came from there.
                            // Otherwise it goes to screen 9, where the in-play state is reset only
                            // if hasAccess holds, isLoading is false and transitionState is 0.
                            if (returnScreen == 18) {
                                game.SCREEN = 18;
                            } else {
                                game.SCREEN = 9;
                                if (hasAccess && !isLoading && transitionState == 0) {
                                    bossPhase = 0;
                                    sprites2[1][0].setAnimation(2);
                                    enqueueEvent(7, 0, 0, 0, 0, 0, 0);

                                    bossPhase = 0;
                                    idleTicks = 0;
                                    game.maxItems = 77;

                                    transitionState = 0;
                                    fadeLevel = 0;

                                    if (transitionState == 1) {
                                        fadeLevel = checkpoint;
                                    } else {
                                        fadeLevel = 0;
                                    }

                                    releaseKeys();
                                }
                            }
                            game.setupScreen();
                            game.flushKeys(57);
                            break;
                        case 1:
                            // keysLocked and flashing toggle in place, and the pause menu stays
                            // open.
                            keysLocked = !keysLocked;
                            game.flushKeys(57);
                            break;
                        case 2:
                            flashing = !flashing;
                            game.flushKeys(59);
                            break;
                        case 3:
                            game.SCREEN = 35;
                            game.setupScreen();
                            game.flushKeys(59);
                            break;
                        default:
                            break;
                    }
                }
                return;

            case 17:
                if (game.isSpecialPressed()) {
                    // Skipping is allowed only while the dialogue is short of its last step and
                    // actors[2] has reached elapsed 100. The last step is 3 for most levels, 14
                    // for level 0 and 4 in modes 1 and 2. For levels 1, 5, 8, 12, 14 and 18,
                    // skipping is also refused while that level's own actor animation (159, 182,
                    // 209, 170, 163 or 162) is set.
                    if (gameMode == 0 && level != 0 && game.dialogStep < 3 && actors[2].getAnimation() != 3 && actors[2].getElapsed() == 100 && (gameMode == 0 && level == 0
                            || gameMode == 0 && level == 1 && actors[5].getAnimation() != 159 || gameMode == 0 && level == 5 && actors[3].getAnimation() != 182
                            || gameMode == 0 && level == 12 && actors[3].getAnimation() != 209 || gameMode == 0 && level == 18 && actors[5].getAnimation() != 170
                            || gameMode == 0 && level == 14 && actors[5].getAnimation() != 163 || gameMode == 0 && level == 8 && actors[5].getAnimation() != 162)
                            || gameMode == 0 && level == 0 && game.dialogStep < 14 && actors[2].getAnimation() != 5 && actors[2].getElapsed() == 100 && game.dialogStep != 11
                            || gameMode == 1 && selectedRow == 0 && game.dialogStep < 4 && actors[2].getAnimation() != 5 && actors[2].getElapsed() == 100
                            || gameMode == 2 && game.dialogStep < 4 && actors[2].getAnimation() != 5 && actors[2].getElapsed() == 100) {
                        // Skip straight to the end of the dialogue
                        if (gameMode == 0) {
                            // A skip jumps to the last step (15 for level 0, 4 otherwise) and sets
                            // the level's flag. That flag is then saved, so the later level-start
                            // checks go straight to screen 8.
                            if (level == 0) {
                                game.dialogStep = 15;
                                actors[2].setAnimation(5);
                            } else {
                                game.dialogStep = 4;
                                actors[2].setAnimation(3);
                            }
                        } else if (gameMode == 1) {
                            game.dialogStep = 4;
                            actors[2].setAnimation(5);
                        } else if (gameMode == 2) {
                            game.dialogStep = 4;
                            actors[2].setAnimation(5);
                        }
                        if (gameMode == 0) {
                            if (level == 1) {
                                game.flagT = true;
                            } else if (level == 5) {
                                game.flagU = true;
                            } else if (level == 12) {
                                game.flagW = true;
                            } else if (level == 18) {
                                game.flagY = true;
                            } else if (level == 8) {
                                game.flagV = true;
                            } else if (level == 14) {
                                game.flagX = true;
                            } else if (level == 0) {
                                game.flagS = true;
                            }
                        } else if (gameMode == 1 && selectedRow == 0) {
                            game.flagZ = true;
                        } else if (gameMode == 2) {
                            game.flagA = true;
                        }
                        game.persistState((byte) 0, versions[game.selectedSlot]);
                        game.flushKeys(59);
                    } else if (gameMode == 0 && level != 0 && game.dialogStep == 3 && actors[2].getElapsed() >= 10
                            || gameMode == 0 && level == 0 && game.dialogStep == 14 && actors[2].getElapsed() >= 10
                            || gameMode == 1 && game.dialogStep == 4 && actors[2].getElapsed() >= 100 || gameMode == 2 && game.dialogStep == 4 && actors[2].getElapsed() >= 100) {
                        game.dialogStep = 0;
                        if (gameMode == 0) {
                            if (level == 0) {
                                actors[2].setAnimation(4);
                                actors[0].setAnimation(6);
                                actors[1].setAnimation(7);
                            } else {
                                actors[2].setAnimation(2);
                                actors[0].setAnimation(0);
                                actors[1].setAnimation(1);
                            }
                        } else if (gameMode == 1 || gameMode == 2) {
                            actors[2].setAnimation(4);
                            actors[0].setAnimation(6);
                            actors[1].setAnimation(7);
                        }
                        if (gameMode == 0) {
                            if (level == 1) {
                                actors[3].setAnimation(10);
                                actors[5].setAnimation(160);
                                actors[4].setAnimation(24);
                                game.flagT = true;
                            } else if (level == 5) {
                                actors[3].setAnimation(181);
                                actors[4].setAnimation(24);
                                actors[5].setAnimation(19);
                                game.flagU = true;
                            } else if (level == 12) {
                                actors[3].setAnimation(208);
                                actors[4].setAnimation(24);
                                actors[5].setAnimation(13);
                                game.flagW = true;
                            } else if (level == 18) {
                                actors[5].setAnimation(169);
                                actors[4].setAnimation(24);
                                actors[3].setAnimation(14);
                                game.flagY = true;
                            } else if (level == 8) {
                                actors[3].setAnimation(11);
                                actors[5].setAnimation(161);
                                actors[4].setAnimation(24);
                                game.flagV = true;
                            } else if (level == 14) {
                                actors[3].setAnimation(15);
                                actors[5].setAnimation(164);
                                actors[4].setAnimation(24);
                                game.flagX = true;
                            } else if (level == 0) {
                                actors[3].setAnimation(165);
                                game.flagS = true;
                            }
                        } else if (gameMode == 1 && selectedRow == 0) {
                            actors[3].setAnimation(179);
                            game.flagZ = true;
                        } else if (gameMode == 2) {
                            actors[3].setAnimation(180);
                            game.flagA = true;
                        }
                        game.persistState((byte) 0, versions[game.selectedSlot]);
                        game.setupScreen();
                        game.flushKeys(59);
                    }
                    // lineHeight and the selection are cleared on every Back press here, even when
                    // neither branch above matched.
                    GameScreen2.lineHeight = 0;
                    game.selectedItem = 0;
                } else if (game.isActionPressed()) {
                    // Action advances the text only after actors[2] reaches elapsed 100.
                    if (actors[2].getElapsed() >= 100) {
                        // On level 0, step 11 holds until actors[3] reaches elapsed 4060.
                        if (gameMode == 0 && level == 0 && game.dialogStep == 11 && actors[3].getElapsed() < 4060) {
                            return;
                        }
                        // Level 8 has an extra line at step 1. With textKey 91, the text moves to
                        // 92 and actors[3] changes animation while dialogStep stays at 1. The next
                        // press then advances both textKey and dialogStep.
                        if (gameMode == 0 && level == 8) {
                            if (game.dialogStep == 1) {
                                if (game.textKey == 91) {
                                    game.textKey++;
                                    actors[3].setAnimation(12);
                                } else if (actors[5].getAnimation() != 162) {
                                    game.textKey++;
                                    game.dialogStep++;
                                }
                            } else if (actors[5].getAnimation() != 162) {
                                game.textKey++;
                                game.dialogStep++;
                            }
                        } else if (gameMode == 1 || gameMode == 2 || gameMode == 0 && level == 0 || gameMode == 0 && level == 1 && actors[5].getAnimation() != 159
                                || gameMode == 0 && level == 5 && actors[3].getAnimation() != 182 || gameMode == 0 && level == 12 && actors[3].getAnimation() != 209
                                || gameMode == 0 && level == 18 && actors[5].getAnimation() != 170 || gameMode == 0 && level == 14 && actors[5].getAnimation() != 163
                                || gameMode == 0 && level == 8 && actors[5].getAnimation() != 162) {
                            game.dialogStep++;
                        }
                        // On level 0, steps 2, 3, 4, 7, 9 and 11 each change the animation of
                        // actors[3]. Steps 3 and 9 also place game.gameSprite at a fixed position.
                        if (gameMode == 0 && level == 0) {
                            if (game.dialogStep == 2) {
                                actors[3].setAnimation(166);
                            }
                            if (game.dialogStep == 3) {
                                actors[3].setAnimation(173);
                                game.gameSprite.setAnimation(174);
                                game.spriteX = 3;
                                game.spriteY = 70;
                            }
                            if (game.dialogStep == 4) {
                                actors[3].setAnimation(171);
                            }
                            if (game.dialogStep == 7) {
                                actors[3].setAnimation(172);
                            }
                            if (game.dialogStep == 9) {
                                actors[3].setAnimation(176);
                                game.gameSprite.setAnimation(177);
                                game.spriteX = 10;
                                game.spriteY = 3;
                            }
                            if (game.dialogStep == 11) {
                                actors[3].setAnimation(167);
                            }
                        }
                        if ((gameMode == 0 && level != 0 && game.dialogStep == 2 && (gameMode == 0 && level == 1 && actors[5].getAnimation() != 159
                                || gameMode == 0 && level == 5 && actors[3].getAnimation() != 182 || gameMode == 0 && level == 12 && actors[3].getAnimation() != 209
                                || gameMode == 0 && level == 18 && actors[5].getAnimation() != 170 || gameMode == 0 && level == 8 && actors[5].getAnimation() != 162
                                || gameMode == 0 && level == 14 && actors[5].getAnimation() != 163) || gameMode == 0 && level == 0 && game.dialogStep == 15
                                || gameMode == 1 && selectedRow == 0 && game.dialogStep == 4 || gameMode == 2 && game.dialogStep == 4) && gameMode == 0) {
                            if (level == 1) {
                                actors[5].setAnimation(159);
                            } else if (level == 5) {
                                actors[3].setAnimation(182);
                            } else if (level == 12) {
                                actors[3].setAnimation(209);
                            } else if (level == 18) {
                                actors[5].setAnimation(170);
                            } else if (level == 8) {
                                actors[5].setAnimation(162);
                            } else if (level == 14) {
                                actors[5].setAnimation(163);
                            }
                        }
                        // Once the step passes the last line, it is pinned: 15 for level 0, 4 for
                        // other levels, and 3 in modes 1 and 2. The mode's flag is then written
                        // and saved.
                        if ((gameMode == 0 && level != 0 && game.dialogStep >= 3) || (gameMode == 0 && level == 0 && game.dialogStep > 14) || (gameMode == 1 && selectedRow == 0 && game.dialogStep > 3) || (gameMode == 2 && game.dialogStep > 3)) {
                            if (gameMode == 0) {
                                if (level == 0) {
                                    game.dialogStep = 15;
                                    actors[2].setAnimation(5);
                                } else {
                                    game.dialogStep = 4;
                                    actors[2].setAnimation(3);
                                }
                            } else if (gameMode == 1 && selectedRow == 0) {
                                game.dialogStep = 3;
                                actors[2].setAnimation(5);
                            } else if (gameMode == 2) {
                                game.dialogStep = 3;
                                actors[2].setAnimation(5);
                            }
                            if (gameMode == 0) {
                                if (level == 1) {
                                    game.flagT = true;
                                } else if (level == 5) {
                                    game.flagU = true;
                                } else if (level == 12) {
                                    game.flagW = true;
                                } else if (level == 18) {
                                    game.flagY = true;
                                } else if (level == 8) {
                                    game.flagV = true;
                                } else if (level == 14) {
                                    game.flagX = true;
                                } else if (level == 0) {
                                    game.flagS = true;
                                }
                            } else if (gameMode == 1 && selectedRow == 0) {
                                game.flagZ = false;
                            } else if (gameMode == 2) {
                                game.flagA = false;
                            }
                            game.persistState((byte) 0, versions[game.selectedSlot]);
                        }
                    }
                    game.selectedItem = 0;
                    GameScreen2.lineHeight = 0;
                    game.setupScreen();
                    game.flushKeys(59);
                }
                // Up returns, so Up and Down are never both applied in one call. The selection
                // stays within 0 to lineCount.
                if (game.isUpPressed()) {
                    if (game.selectedItem > 0) {
                        game.selectedItem--;
                    }
                    game.flushKeys(450);
                    return;
                }
                if (game.isDownPressed()) {
                    if (game.selectedItem < game.lineCount) {
                        game.selectedItem++;
                    }
                    game.flushKeys(460);
                }
                return;

            case 18:
                // On screen 18, Action at sceneTimer 31 moves the timer straight to 100.
                if (game.sceneTimer == 31 && game.isActionPressed()) {
                    game.sceneTimer = 100;
                }
                if (game.isUpPressed()) {
                    if (game.selectedItem > 0) {
                        game.selectedItem--;
                    }
                    game.flushKeys(450);
                    break;
                }
                if (game.isDownPressed()) {
                    if (game.selectedItem < game.lineCount) {
                        game.selectedItem++;
                    }
                    game.flushKeys(460);
                }
                // Screen 18 breaks instead of returning, so it continues into the in-play handling
                // after the switch.
                break;

            case 20:
                if (game.isUpPressed()) {
                    // unusedInt2 is the scroll offset for a window of four rows, kept between 0
                    // and dialogIndex - 4. When Up lands beyond row 4, the offset jumps to its
                    // maximum, so 7 entries give offset 3.
                    game.selectedItem = game.prevIndex(dialogIndex - 1);

                    if (dialogIndex > 4) {
                        if (game.selectedItem > 4) {
                            game.unusedInt2 = dialogIndex - 4;
                        } else if (game.unusedInt2 > 0) {
                            game.unusedInt2 = game.unusedInt2 - 1;
                        }
                    }
                    game.flushKeys(450);
                } else if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(dialogIndex - 1);
                    if (dialogIndex > 4) {
                        // Down scrolls one row at a time once the selection reaches row 4. Landing
                        // on row 0 returns the window to the top.
                        if (game.selectedItem >= 4 && game.unusedInt2 < dialogIndex - 4) {
                            game.unusedInt2 = game.unusedInt2 + 1;
                        } else if (game.selectedItem == 0) {
                            game.unusedInt2 = 0;
                        }
                    }
                    game.flushKeys(460);
                }
                // Lists of four entries or fewer never scroll.
                if (dialogIndex < 5) {
                    game.unusedInt2 = 0;
                }
                if (game.isActionPressed() || game.selectedKey()) {
                    game.unusedInt2 = 0;
                    game.SCREEN = 10;
                    loadDemoMessage(game.selectedItem);
                    // labels must hold an entry for every index this list can select.
                    loadText(labels[game.selectedItem]);
                    loadFonts(game.selectedItem);
                    if (demoMessage != null) {
                        game.SCREEN = 36;
                    } else {
                        game.SCREEN = 10;
                    }
                    game.SCREEN = 1;

                    handleKey(1);
                    game.selectedItem = 0;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 21:
                // A name of six dashes or six spaces counts as empty. It turns editing off so it
                // cannot be confirmed, and this check runs before the confirm test.
                if (game.nameBuffer.toString().equals("------") || game.nameBuffer.toString().equals("      ")) {
                    game.editing = false;
                }
                if ((game.isActionPressed() || game.selectedKey()) && game.editing) {
                    game.editing = false;

                    game.skipIntro = true;
                    game.optionTwo = true;
                    game.SCREEN = 24;
                    game.setupScreen();
                    // This path commits the name with argument 0. The slot name entry on screen 31
                    // commits with selectedSlot.
                    game.commitName(0);
                    game.flushKeys(555);
                }
                game.updateTextInput();
                if (game.isSpecialPressed()) {
                    game.SCREEN = 1;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 22:
                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(game.levelIndex);
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(game.levelIndex);
                    game.flushKeys(555);
                }
                if (game.isActionPressed() || game.selectedKey()) {
                    game.optionTwo = false;
                    game.skipIntro = true;

                    cachedImage = null;
                    game.progressIndex = game.selectedItem;
                    // Choosing a group starts at its first level, so group 3 gives level 15.
                    level = game.progressIndex * 5;
                    resetState();
                    game.frameCounter = 0;
                    gameMode = 0;
                    if ((level == 0 && !game.flagS) || (level == 1 && !game.flagT) || (level == 5 && !game.flagU) || (level == 12 && !game.flagW) || (level == 18 && !game.flagY) || (level == 8 && !game.flagV) || (level == 14 && !game.flagX)) {
                        releaseKeys();
                        game.SCREEN = 16;
                        game.setupScreen();
                    } else {
                        releaseKeys();
                        game.SCREEN = 8;
                        game.setupScreen();
                    }
                    game.flushKeys(59);
                }
                if (game.isSpecialPressed()) {
                    game.SCREEN = 24;
                    game.selectedItem = 0;
                    game.setupScreen();
                    game.flushKeys(59);
                }
                return;

            case 23: // load game
                if (game.isUpPressed()) {
                    // With count 0 the list is empty, so movement and selection are ignored.
                    if (count > 0) {
                        game.selectedItem = game.prevIndex(game.menuIndex);
                        if (game.scrollOffset > 0) {
                            game.scrollOffset--;
                        }
                        // When Up wraps to the last entry, the window scrolls to show it:
                        // menuIndex 9 gives scrollOffset 6.
                        if (game.selectedItem > 3 && game.selectedItem == game.menuIndex) {
                            game.scrollOffset = (game.menuIndex - 3);
                        }
                        game.flushKeys(555);
                    }
                }
                if (game.isDownPressed()) {
                    if (count > 0) {
                        game.selectedItem = game.nextIndex(game.menuIndex);

                        // Down beyond row 3 scrolls one step. Any other landing, such as wrapping
                        // to the top, resets the offset to 0.
                        if (game.selectedItem > 3 && game.selectedItem <= game.menuIndex) {
                            game.scrollOffset++;
                        } else {
                            game.scrollOffset = 0;
                        }
                        game.flushKeys(555);
                    }
                }
                if (game.isActionPressed() || game.isMenuPressed() || game.selectedKey()) {
                    if (count > 0) {

                        game.scrollOffset = 0;
                        gameMode = 1;
                        // The chosen row becomes selectedRow for mode 1. Row 0 alone goes to
                        // screen 16, and only while flagZ is false.
                        selectedRow = game.selectedItem;
                        releaseResources();
                        resetState();
                        if (selectedRow == 0 && !game.flagZ) {
                            game.SCREEN = 16;
                        } else {
                            game.SCREEN = 8;
                        }
                        game.setupScreen();
                        game.flushKeys(555);
                    }
                }
                if (game.isSpecialPressed()) {
                    game.scrollOffset = 0;
                    game.SCREEN = 24;
                    game.selectedItem = 0;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 24:
                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                // PROFILE MENU OPTIONS
                if (game.isActionPressed() || game.selectedKey()) {

                    // With optionOne set and optionTwo clear, this menu has four entries: start
                    // level, screen 22, screen 23 and mode 2. Otherwise it has three, and entry 0
                    // starts the level only while unusedFlag is set.
                    if (game.optionOne && !game.optionTwo) {
                        switch (game.selectedItem) {
                            case 0: {
                                game.unusedFlag = false;
                                resetState();
                                game.frameCounter = 0;
                                gameMode = 0;
                                if ((level == 0 && !game.flagS) || (level == 1 && !game.flagT) || (level == 5 && !game.flagU) || (level == 12 && !game.flagW) || (level == 18 && !game.flagY) || (level == 8 && !game.flagV) || (level == 14 && !game.flagX)) {
                                    releaseResources();
                                    releaseKeys();
                                    game.SCREEN = 16;
                                    game.setupScreen();
                                } else {
                                    releaseResources();
                                    releaseKeys();

                                    game.SCREEN = 8;
                                    game.setupScreen();
                                }
                                break;
                            }
                            case 1:
                                if (game.optionOne) {
                                    game.persistState((byte) 1, versions[game.selectedSlot]);
                                    // slotNamesAlt was filled when the slot was picked on screen
                                    // 30 or 32. Copying it back leaves slotNames as they were
                                    // then, whatever the mode-1 call left in them.
                                    game.slotNames[0] = game.slotNamesAlt[0];
                                    game.slotNames[1] = game.slotNamesAlt[1];
                                    game.slotNames[2] = game.slotNamesAlt[2];
                                    game.SCREEN = 22;
                                } else {
                                    game.SCREEN = 22;
                                }
                                break;
                            case 2:
                                game.SCREEN = 23;
                                game.setupScreen();
                                releaseKeys();
                                break;
                            case 3:
                                releaseKeys();
                                // Mode 2 goes to screen 16 until flagA is set.
                                gameMode = 2;
                                resetState();
                                cachedImage = null;

                                game.frameCounter = 0;
                                if (!game.flagA) {
                                    game.SCREEN = 16;
                                } else {
                                    game.SCREEN = 8;
                                }
                                game.setupScreen();
                                game.flushKeys(590);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (game.selectedItem) {
                            case 0: {
                                if (game.unusedFlag) {
                                    game.unusedFlag = false;
                                    resetState();
                                    game.frameCounter = 0;
                                    gameMode = 0;
                                    if ((level == 0 && !game.flagS) || (level == 1 && !game.flagT) || (level == 5 && !game.flagU) || (level == 12 && !game.flagW) || (level == 18 && !game.flagY) || (level == 8 && !game.flagV) || (level == 14 && !game.flagX)) {
                                        releaseResources();
                                        releaseKeys();
                                        game.SCREEN = 16;

                                        game.setupScreen();
                                    } else {
                                        releaseResources();
                                        releaseKeys();

                                        game.SCREEN = 8;

                                        game.setupScreen();
                                    }
                                } else {
                                    if (game.optionOne) {
                                        game.optionOne = false;
                                        game.persistState((byte) 1, versions[game.selectedSlot]);
                                        game.slotNames[0] = game.slotNamesAlt[0];
                                        game.slotNames[1] = game.slotNamesAlt[1];
                                        game.slotNames[2] = game.slotNamesAlt[2];
                                        game.SCREEN = 22;
                                    } else {
                                        game.SCREEN = 22;
                                    }
                                }
                                break;
                            }
                            case 1:
                                game.SCREEN = 23;
                                game.setupScreen();
                                releaseKeys();
                                break;
                            case 2:
                                releaseKeys();
                                gameMode = 2;
                                resetState();
                                cachedImage = null;
                                game.frameCounter = 0;
                                if (!game.flagA) {
                                    game.SCREEN = 16;
                                } else {
                                    game.SCREEN = 8;
                                }
                                game.setupScreen();
                                game.flushKeys(590);
                                break;
                            default:
                                break;
                        }
                    }
                    game.selectedItem = 0;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                // BACK FROM PROFILE MENU
                if (game.isSpecialPressed()) {
                    // Back clears optionOne and saves in mode 0 before returning to the main menu.
                    game.optionOne = false;
                    game.SCREEN = 1;
                    game.persistState((byte) 0, versions[game.selectedSlot]);
                    game.selectedItem = 0;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 25:
                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                if (game.isActionPressed() || game.selectedKey()) {
                    switch (game.selectedItem) {
                        case 0: {
                            game.SCREEN = 29;
                            break;
                        }
                        case 1: {
                            game.unusedFlag = false;
                            game.SCREEN = 30;
                            break;
                        }
                        default:
                            break;
                    }
                    game.selectedItem = 0;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.SCREEN = 1;
                    game.selectedItem = 0;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 26:
                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(game.menuIndex);
                    game.flushKeys(555);
                }
                if (game.isActionPressed() || game.selectedKey()) {
                    // missCount keeps the chosen row, so Back from screens 43, 5 and 6 highlights
                    // it again.
                    game.missCount = game.selectedItem;
                    switch (game.selectedItem) {
                        case 0:
                            game.SCREEN = 43;
                            break;
                        case 1:
                            game.SCREEN = 5;
                            game.selectedItem = 0;
                            break;
                        case 2:
                            game.SCREEN = 6;
                            game.selectedItem = 0;
                            break;
                        default:
                            break;
                    }
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.selectedItem = game.mainMenuItem;
                    game.SCREEN = 1;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 29:
                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(game.menuIndex);
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(game.menuIndex);
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isActionPressed() || game.selectedKey()) { // Slot selection
                    game.selectedSlot = game.selectedItem;
                    // A slot whose name differs from emptyLabel asks for confirmation on screen
                    // 32. An empty slot resets progress and goes to name entry on screen 31.
                    if (!game.slotNames[game.selectedSlot].equals(game.emptyLabel)) { // Load
                        game.SCREEN = 32;
                    } else { // New
                        game.resetProgress();
                        game.SCREEN = 31;
                        game.resetTextInput();
                    }
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    // BACK
                    game.selectedItem = 0;
                    game.SCREEN = 25;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 30:
                // PROFILE CONTINUE SLOT SELECT
                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(game.menuIndex);
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(game.menuIndex);
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isActionPressed() || game.selectedKey()) {

                    game.optionOne = true;
                    game.selectedSlot = game.selectedItem;
                    // Continuing needs an occupied slot. An empty one only shows the notice and
                    // stays on this screen.
                    if (!game.slotNames[game.selectedSlot].equals(game.emptyLabel)) { // Load
                        game.savedName = game.slotNames[game.selectedSlot];
                        // The three names are held in slotNamesAlt across the two persistState
                        // calls and copied back afterwards. This keeps slotNames at the values
                        // they had before those calls.
                        game.slotNamesAlt[0] = game.slotNames[0];
                        game.slotNamesAlt[1] = game.slotNames[1];
                        game.slotNamesAlt[2] = game.slotNames[2];
                        game.persistState((byte) 0, 0);
                        game.selectedSlot = game.selectedItem;
                        game.persistState((byte) 1, versions[game.selectedSlot]);
                        game.slotNames[0] = game.slotNamesAlt[0];
                        game.slotNames[1] = game.slotNamesAlt[1];
                        game.slotNames[2] = game.slotNamesAlt[2];
                        game.SCREEN = 24;
                        game.setupScreen();
                    } else {
                        game.noticeVisible = true;
                    }
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    // BACK
                    game.noticeTimer = 0;
                    game.noticeVisible = false;
                    game.optionOne = false;
                    game.selectedItem = 0;
                    game.SCREEN = 25;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 31:
                if (game.nameBuffer.toString().equals("------") || game.nameBuffer.toString().equals("      ")) {
                    game.editing = false;
                }
                if ((game.isActionPressed() || game.selectedKey()) && game.editing) { // Confirm name
                    game.editing = false;
                    game.unusedFlag = false;
                    game.SCREEN = 24;
                    game.setupScreen();
                    game.commitName(game.selectedSlot);
                    game.resetProgress();
                    game.persistState((byte) 0, versions[game.selectedSlot]);
                    game.persistState((byte) 0, 0);
                    game.flushKeys(555);
                }
                // Back from name entry works only while the slot is still empty, so a slot being
                // overwritten from screen 32 cannot back out here.
                if (game.isSpecialPressed() && game.slotNames[game.selectedSlot].equals(game.emptyLabel)) {
                    game.SCREEN = 29;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                game.updateTextInput();
                return;

            case 32:
                if (game.isActionPressed()) { // YES
                    game.SCREEN = 31;
                    // selectedSlot is taken before the mode-1 call and put back after it, as are
                    // the three names. The overwrite therefore keeps the slot and names chosen on
                    // screen 29.
                    int tempSlot = game.selectedSlot;
                    game.slotNamesAlt[0] = game.slotNames[0];
                    game.slotNamesAlt[1] = game.slotNames[1];
                    game.slotNamesAlt[2] = game.slotNames[2];
                    game.persistState((byte) 1, versions[game.selectedSlot]);
                    game.selectedSlot = tempSlot;
                    game.slotNames[0] = game.slotNamesAlt[0];
                    game.slotNames[1] = game.slotNamesAlt[1];
                    game.slotNames[2] = game.slotNamesAlt[2];
                    game.resetTextInput();
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) { // NO
                    game.SCREEN = 29;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 33: // story unlock
                if (game.isActionPressed() || game.selectedKey() || game.isMenuPressed()) {
                    // The group just unlocked becomes the current one on the group screen.
                    game.progressIndex = game.levelRank;
                    game.SCREEN = 22;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 34:
                if (game.isActionPressed() || game.selectedKey()) {
                    if ((level == 0 && !game.flagS) || (level == 1 && !game.flagT) || (level == 5 && !game.flagU) || (level == 12 && !game.flagW) || (level == 18 && !game.flagY) || (level == 8 && !game.flagV) || (level == 14 && !game.flagX)) {
                        releaseResources();
                        game.SCREEN = 16;
                    } else {
                        releaseResources();
                        game.SCREEN = 8;
                    }
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 35:
                if (game.isActionPressed()) {
                    releaseResources();
                    game.SCREEN = 1;
                    // returnScreen 9 makes a later resume from the pause menu go to screen 9
                    // instead of 18.
                    returnScreen = 9;
                    game.persistState((byte) 0, versions[game.selectedSlot]);
                    game.setupScreen();
                    game.frameCounter = 0;
                    game.selectedItem = 0;
                    game.flushKeys(59);
                }
                if (game.isSpecialPressed()) {
                    game.SCREEN = 14;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 36:
                if (game.isActionPressed()) {
                    game.SCREEN = 10;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 39:

                if (game.isUpPressed()) {
                    // Screen 39 scrolls the same way as screen 20. It also needs an entry in
                    // labels for every index the list can select.
                    game.selectedItem = game.prevIndex(dialogIndex - 1);

                    if (dialogIndex > 4) {
                        if (game.selectedItem > 4) {
                            game.unusedInt2 = dialogIndex - 4;
                        } else if (game.unusedInt2 > 0) {
                            game.unusedInt2 = game.unusedInt2 - 1;
                        }
                    }
                    game.flushKeys(450);
                } else if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(dialogIndex - 1);
                    if (dialogIndex > 4) {
                        if (game.selectedItem >= 4 && game.unusedInt2 < dialogIndex - 4) {
                            game.unusedInt2 = game.unusedInt2 + 1;
                        } else if (game.selectedItem == 0) {
                            game.unusedInt2 = 0;
                        }
                    }
                    game.flushKeys(460);
                }
                if (dialogIndex < 5) {
                    game.unusedInt2 = 0;
                }
                if (game.isActionPressed() || game.selectedKey()) {
                    game.unusedInt2 = 0;
                    // Leaving the list returns to screen 18 if the pause came from there.
                    // Otherwise it returns to screen 9, with the same in-play reset as the pause
                    // menu's resume.
                    if (returnScreen == 18) {
                        game.SCREEN = 18;

                    } else {
                        game.SCREEN = 9;
                        if (hasAccess && !isLoading && transitionState == 0) {
                            bossPhase = 0;
                            sprites2[1][0].setAnimation(2);
                            enqueueEvent(7, 0, 0, 0, 0, 0, 0);

                            bossPhase = 0;
                            idleTicks = 0;
                            game.maxItems = 77;

                            transitionState = 0;
                            fadeLevel = 0;

                            releaseKeys();
                        }
                    }
                    loadDemoMessage(game.selectedItem);
                    loadText(labels[game.selectedItem]);
                    loadFonts(game.selectedItem);

                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.SCREEN = 14;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 40:
                // Only modes 0 and 1 leave screen 40 here. Mode 1 goes back to the list screen 23.
                if (gameMode == 0) {
                    if (game.isActionPressed() || game.selectedKey() || game.isMenuPressed()) {
                        game.SCREEN = 1;
                        game.setupScreen();
                        game.flushKeys(5);
                    }
                }
                if (gameMode == 1) {
                    if (game.isActionPressed() || game.selectedKey() || game.isMenuPressed()) {
                        game.SCREEN = 23;
                        GameScreen2.lineHeight = 0;
                        game.setupScreen();
                        game.flushKeys(5);
                    }
                }
                return;

            case 43:
                if (game.isUpPressed()) {
                    game.selectedItem--;
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem++;
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.selectedItem = 0;
                    game.selectedItem = game.missCount;
                    game.SCREEN = 26;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 44:
                if (game.isActionPressed() || game.selectedKey()) {
                    try {
                        this.platformRequest(demoUrl);
                    } catch (Exception e) {

                    }
                    // The selection resets whether or not the request throws.
                    game.selectedItem = 0;

                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.selectedItem = game.mainMenuItem;
                    game.SCREEN = 1;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 45:
                if (game.isActionPressed() || game.selectedKey()) {
                    try {
                        this.platformRequest(playerName);
                    } catch (Exception e) {

                    }
                    game.selectedItem = 0;

                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.selectedItem = 0;
                    game.selectedItem = game.mainMenuItem;
                    game.SCREEN = 1;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 46:

                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(dialogIndex - 1);

                    if (dialogIndex > 4) {
                        if (game.selectedItem > 4) {
                            game.unusedInt2 = dialogIndex - 4;
                        } else if (game.unusedInt2 > 0) {
                            game.unusedInt2 = game.unusedInt2 - 1;
                        }
                    }
                    game.flushKeys(450);
                } else if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(dialogIndex - 1);
                    if (dialogIndex > 4) {
                        if (game.selectedItem >= 4 && game.unusedInt2 < dialogIndex - 4) {
                            game.unusedInt2 = game.unusedInt2 + 1;
                        } else if (game.selectedItem == 0) {
                            game.unusedInt2 = 0;
                        }
                    }
                    game.flushKeys(460);
                }
                if (dialogIndex < 5) {
                    game.unusedInt2 = 0;
                }
                if (game.isActionPressed() || game.selectedKey()) {
                    game.unusedInt2 = 0;
                    game.SCREEN = 4;
                    loadDemoMessage(game.selectedItem);
                    loadText(labels[game.selectedItem]);
                    loadFonts(game.selectedItem);
                    // Leaving this list always returns to options with row 1 highlighted, the row
                    // that opened it.
                    game.selectedItem = 1;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isSpecialPressed()) {
                    game.selectedItem = 1;
                    game.SCREEN = 4;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 47:
                if (game.isActionPressed()) {
                    try {
                        this.platformRequest(demoUrl);
                    } catch (Exception e) {

                    }
                } else if (game.isSpecialPressed()) {
                    game.SCREEN = 1;
                    game.setupScreen();
                    game.flushKeys(5);
                }
                return;

            default:
                return;
        }

        // Only screens 9 and 18 get here, because they are the only cases that break out of the
        // switch. The first Action press moves a popup state of 1 to 2, which the charge handling
        // further down requires in modes 0 and 1.
        if (game.isActionPressed()) {
            if (gameMode == 1) {
                if (hitCount == 1) {
                    hitCount = 2;
                }
            }
            if (gameMode == 0) {
                if (infoPopupOpen == 1) {
                    infoPopupOpen = 2;
                }
            }
        }
        // Debug keys for stepping through levels
        if (appPropertyValue != null && appPropertyValue.equals("1")) {
            if (game.isClearPressed()) {
                releaseKeys();
                if (gameMode == 0) {
                    if (level > 0) {
                        level--;
                    } else {
                        level = 24;
                    }
                    resetState();
                    if ((level == 0 && !game.flagS) || (level == 1 && !game.flagT) || (level == 5 && !game.flagU) || (level == 12 && !game.flagW) || (level == 18 && !game.flagY) || (level == 8 && !game.flagV) || (level == 14 && !game.flagX)) {
                        releaseResources();
                        game.SCREEN = 16;
                    } else {
                        releaseResources();
                        game.SCREEN = 8;
                    }
                } else if (gameMode == 1) {
                    if (selectedRow > 0) {
                        selectedRow--;
                    } else {
                        selectedRow = 14;
                    }

                    game.SCREEN = 8;
                    resetState();
                }
                game.setupScreen();
                game.flushKeys(57);
            }
            if (game.isBackPressed()) {
                releaseKeys();
                if (gameMode == 0) {
                    if (level < 24) {
                        level++;
                    } else {
                        level = 0;
                    }
                    resetState();
                    if ((level == 0 && !game.flagS) || (level == 1 && !game.flagT) || (level == 5 && !game.flagU) || (level == 12 && !game.flagW) || (level == 18 && !game.flagY) || (level == 8 && !game.flagV) || (level == 14 && !game.flagX)) {
                        releaseResources();
                        game.SCREEN = 16;
                    } else {
                        releaseResources();
                        game.SCREEN = 8;
                    }
                } else if (gameMode == 1) {
                    if (selectedRow < 14) {
                        selectedRow++;
                    } else {
                        selectedRow = 0;
                    }
                    releaseResources();

                    game.SCREEN = 8;
                    resetState();
                }
                game.setupScreen();
                game.flushKeys(57);
            }
        }
        if (game.isSpecialPressed()) {
            // Pausing is refused while busy or finished2 is set.
            if (!busy && !finished2) {
                releaseKeys();
                game.selectedItem = 0;
                game.SCREEN = 14;

                // checkpoint is written only when transitionState is 1, which is the state in
                // which resume reads it back into fadeLevel.
                if (transitionState == 1) {
                    checkpoint = fadeLevel;
                }
                game.setupScreen();
                game.flushKeys(555);
            }
        }

        // In-play input is read only on screen 9 in phase 1, when no blocking flag is set and
        // sprites2[1][0] is not on animation 2. It is also read on screen 18 once sceneTimer
        // reaches 141 in phase 1 with no boss active. Setting phase to 2 on release below closes
        // this gate, so one release is acted on once.
        if (
                (game.SCREEN == 9) && ((((phase == 1) && (!busy && !blocked && !finished2 && (!forcedNext && !bonusActive && sprites2[1][0].getAnimation() != 2) && active && allowInput)))) || ((game.SCREEN == 18 && (game.sceneTimer >= 141 && !isBossActive && phase == 1 && active && allowInput)))) {
            // Modes 0 and 1 wait until their popup state has reached 2. Mode 2 has no such wait.
            if (gameMode == 1) {
                if (hitCount != 2) {
                    return;
                }
            }

            if (gameMode == 0) {
                if (infoPopupOpen != 2) {
                    return;
                }

            }
            int keyMask = 0x200000 | keyBit(21);
            if ((pressedKeys() & keyMask) != 0) {
                // Pressing starts the charge. holdState keeps animation 26 from being restarted on
                // every call while the key stays down.
                if (holdState == 0) {
                    sprites2[0][0].setAnimation(26);
                    holdState = 1;

                }

                // Holding until elapsed 1740 resets the bar to its starting span (23 to 26) and
                // restarts animation 26. holdState stays 1, so the next release still fires.
                if (holdState == 1 && sprites2[0][0].getElapsed() >= 1740) {
                    hold = -1;
                    barStart = 23;
                    barEnd = barStart + 3;
                    counter = 0;
                    sprites2[0][0].setAnimation(26);
                    flagC = 0;
                }
            }

            // Release means no key is down at all, so holding any other key keeps the charge
            // pending.
            if (pressedKeys() == 0) {
                if (holdState == 1) {
                    handleKey(4);
                    // stepCount never drops below 0. The column is half the remaining steps, and
                    // the bar position moves 5 per step from 23. For example, stepCount 4 gives
                    // column 2 and barX 43.
                    if (stepCount > 0) {
                        stepCount--;
                    }
                    cooldown = false;
                    column3 = (byte) (stepCount / 2);
                    column2 = column3;
                    barX = stepCount * 5 + 23;
                    counter = 0;
                    sprites2[0][0].setAnimation(24);
                    holdState = 0;
                    hold = -1;
                    flagC = 0;
                    // Phase 2 fails the phase == 1 test of the gate above, so later calls skip
                    // this block.
                    phase = 2;
                    // baseFrame starts at -1, so unless it was set elsewhere this picks animation
                    // 42. sprites2[0] needs at least 91 entries.
                    sprites2[0][90].setAnimation(43 + baseFrame);
                    bonusCount2 = 96;
                    finished = true;
                }
            }
        }
    }
}
