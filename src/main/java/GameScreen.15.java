import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements PackConstants
{
	public byte pendingAction = -1;
	public Renderer renderer;
	public Renderer overlayRenderer;
	public int backColor = 8135688;
	public Cell sprites[];
	public Image images[] = new Image[2];
	public GameScreen2 game;
	public int level;
	public int selectedRow = 0;
	public Sprite sprites2[][];
	public static Sprite mainButton;
	public static Sprite animSetA[];
	public static Sprite animSetC[];
	public byte mode = 0;
	public int animationTick = 0;
	public Graphics graphics;
	public byte transitionState;
	public byte idleTicks;
	public boolean gameOver;
	public boolean bonusTriggered;
	public boolean bonusActive;
	public boolean blocked;
	public boolean scoreCounting;
	public boolean finished;
	public boolean roundEnded;
	public boolean targetReached;
	public boolean allowInput = true;
	public boolean active = true;
	public boolean levelComplete;
	public byte bonusStage;
	public int COL_COMPLETE = 2;
	public int COL_LEVEL = 3;
	public int grid[][];
	public int count;
	public boolean challengeActive;
	public int eventQueue[][];
	public byte messageState;
	public boolean animationDone;

	// Runs and draws the queued events: slot 0 is the event type, 1 its duration,
	// 2 and 3 its position, 6 a sprite index or the elapsed ticks.
	public void updateEvents() {
		// The queue has 64 slots. A slot whose type (event[0]) is 0 is free and skipped.
		for (int i = 0; i < 64; i++) {
			int event[] = eventQueue[i];
			if (event[0] != 0) {
				switch (event[0]) {
					case 2:
						if (sprites2[1][event[6]].update(animationTick)) {
							sprites2[1][event[6]].setX(event[2]);
							sprites2[1][event[6]].setY(event[3]);
							sprites2[1][event[6]].setOffset(0);
							sprites2[1][event[6]].paint(graphics);
							break;
						}
						removeEvent(i);
						break;
					case 3:
						{
							int textX = 43;
							// A two-digit countdown is drawn 2 pixels further left than a
							// one-digit one.
							if (game.countdown > 9) {
								textX = 41;
							}
							if (mainButton.update(animationTick)) {
								mainButton.setX(event[2]);
								mainButton.setY(event[3]);
								mainButton.setOffset(0);
								if (game.SCREEN == 9 || game.SCREEN == 18) {
									mainButton.paint(graphics);
								}
							} else {
								animationDone = true;
								active = true;
								allowInput = true;
								removeEvent(i);
								if (mode != 2 && canCompleteLevel() && game.timeLimited && game.collected == game.required
										&& !levelComplete && animationDone) {
									levelComplete = true;
									sprites2[1][0].setAnimation(2);
									pushEvent(7, 30, 0, 0, 0, 0, 0);
									messageState = 0;
								}
								if (mode == 2 && bonusStage == 1 && animationDone) {
									bonusTriggered = true;
									sprites2[1][0].setAnimation(2);
									messageState = 0;
									pushEvent(7, 30, 0, 0, 0, 0, 0);
								}
							}
							if (mainButton.getState() >= 0 && mainButton.getState() <= 5
									&& (game.SCREEN == 9 || game.SCREEN == 18)) {
								game.drawText(graphics, "" + game.countdown, textX, 41, 65, 0);
							}
							if (mainButton.getState() == 1) {
								setMenuState(7);
							}
							break;
						}
					case 4:
						if (mainButton.update(animationTick)) {
							mainButton.setX(event[2]);
							mainButton.setY(event[3]);
							mainButton.setOffset(0);
							if (game.SCREEN == 9 || game.SCREEN == 18) {
								mainButton.paint(graphics);
							}
							if (mainButton.getState() >= 2) {
								game.drawText(graphics, "" + game.score, (getScreenWidth() >> 1) + 10, 51, 65, 0);
							}
							if (mainButton.getState() == 7) {
								setMenuState(7);
							}
							break;
						}
						animationDone = true;
						active = true;
						allowInput = true;
						removeEvent(i);
						if (mode == 0 || mode == 1) {
							// Cleared before the test below, so its !scoreCounting term holds
							// here.
							scoreCounting = false;
							if (mode != 2 && canCompleteLevel() && game.timeLimited && game.collected == game.required
									&& !levelComplete && !blocked && !scoreCounting) {
								levelComplete = true;
								sprites2[1][0].setAnimation(2);
								pushEvent(7, 30, 0, 0, 0, 0, 0);
								messageState = 0;
							} else if (mode == 0 && PackConstants.levelTargets[level] != -1 && !targetReached
									&& game.score >= PackConstants.levelTargets[level] && animationDone) {
								targetReached = true;
								bonusActive = true;
							}
							if (game.SCREEN == 9 && !levelComplete && targetReached && !roundEnded && animationDone) {
								sprites2[1][0].setAnimation(2);
								// Unlike the other pushes, this closing animation gets a duration
								// of 0.
								pushEvent(7, 0, 0, 0, 0, 0, 0);
								messageState = 0;
							}
						}
						if (mode == 2) {
							scoreCounting = false;
							if (bonusStage == 1 && animationDone) {
								bonusTriggered = true;
								sprites2[1][0].setAnimation(2);
								messageState = 0;
								pushEvent(7, 30, 0, 0, 0, 0, 0);
							}
						}
						break;
					case 7:
						if (sprites2[1][event[6]].update(animationTick)) {
							sprites2[1][event[6]].setX(event[2]);
							sprites2[1][event[6]].setY(event[3]);
							sprites2[1][event[6]].setOffset(0);
							if (game.SCREEN == 9 || game.SCREEN == 18) {
								sprites2[1][event[6]].paint(graphics);
							}
						} else {
							sprites2[1][0].setAnimation(3);
							allowInput = true;
							removeEvent(i);
						}
						// messageState is set to 1 below, so the follow-up message is pushed once
						// per closing animation. The branches run in priority order: challenge,
						// bonus, level complete, game over, then target reached.
						if (messageState == 0 && sprites2[1][event[6]].getState() == 2) {
							if (challengeActive) {
								if (game.SCREEN == 9) {
									pushEvent(12, 30, 0, 0, 0, 0, 0);
								} else if (game.SCREEN == 18 && game.bonusType == 1) {
									pushEvent(12, 30, randomBetween(0, 2), 0, 0, 0, 0);
								}
							} else if (bonusTriggered) {
								pushEvent(11, 30, 0, 0, 0, 0, 0);
							} else if (levelComplete) {
								if (game.SCREEN == 9) {
									pushEvent(10, 30, 0, 0, 0, 0, 0);
								} else if (game.SCREEN == 18 && game.bonusType == 0) {
									pushEvent(10, 30, randomBetween(0, 5), 0, 0, 0, 0);
								}
							} else if (gameOver) {
								pushEvent(9, 30, 0, 0, 0, 0, 0);
							} else if (targetReached) {
								pushEvent(8, 30, 0, 0, 0, 0, 0);
							}
							messageState = 1;
						}
						break;
					case 8:
						// event[6] counts frames from 0 and the message shows while it is at most
						// event[1]. A duration of 30 therefore shows for 31 frames before the
						// closing branch runs.
						if (event[6] <= event[1]) {
							if (game.SCREEN == 9) {
								// Greek, Russian and Chinese text uses font 100, with the second
								// line 15 pixels lower, giving 30 pixels between lines instead of
								// 15.
								if (!languageCode.equals("el") && !languageCode.equals("ru")
										&& !languageCode.equals("zh-hans") && !languageCode.equals("zh-hant")) {
									game.drawText(graphics, getText(183), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
									game.drawText(graphics, getText(189), getScreenWidth() >> 1, getScreenHeight() >> 1, 65, 0);
								} else {
									game.drawText(graphics, getText(183), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 100);
									game.drawText(graphics, getText(189), getScreenWidth() >> 1, (getScreenHeight() >> 1) + 15, 65, 100);
								}
							}
							event[6]++;
							break;
						}
						idleTicks = 0;
						game.pendingScreen = 77;
						transitionState = 1;
						endRound();
						removeEvent(i);
						break;
					case 9:
						if (event[6] <= event[1]) {
							if (game.SCREEN == 18) {
								if (!languageCode.equals("el") && !languageCode.equals("ru")
										&& !languageCode.equals("zh-hans") && !languageCode.equals("zh-hant")) {
									game.drawText(graphics, getText(185), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
									game.drawText(graphics, getText(186) + game.totalScore, getScreenWidth() >> 1,
											getScreenHeight() >> 1, 65, 0);
								} else {
									game.drawText(graphics, getText(185), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 100);
									game.drawText(graphics, getText(186) + game.totalScore, getScreenWidth() >> 1,
											(getScreenHeight() >> 1) - 15, 65, 100);
								}
							}
							event[6]++;
							break;
						}
						game.playSound(55);
						finished = true;
						roundEnded = true;
						transitionState = 2;
						removeEvent(i);
						break;
					case 10:
						if (event[6] <= event[1]) {
							if (game.SCREEN == 9) {
								int font = 0;
								if (languageCode.equals("el") || languageCode.equals("ru")
										|| languageCode.equals("zh-hans") || languageCode.equals("zh-hant")) {
									font = 100;
								}
								if (mode == 1) {
									game.drawText(graphics, getText(194), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, font);
								} else {
									game.drawText(graphics, getText(195), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, font);
								}
								game.drawText(graphics, getText(196), getScreenWidth() >> 1, getScreenHeight() >> 1, 65, font);
							} else if (game.SCREEN == 18) {
								String message = "";
								// event[2] was filled by randomBetween(0, 5) when the event was
								// pushed, and selects one of six texts.
								if (event[2] == 0) {
									message = getText(197);
								} else if (event[2] == 1) {
									message = getText(198);
								} else if (event[2] == 2) {
									message = getText(199);
								} else if (event[2] == 3) {
									message = getText(200);
								} else if (event[2] == 4) {
									message = getText(201);
								} else if (event[2] == 5) {
									message = getText(202);
								}
								game.drawText(graphics, "" + message, getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 0);
								game.drawText(graphics, getText(186) + game.totalScore, getScreenWidth() >> 1,
										(getScreenHeight() >> 1) - 15, 65, 0);
							}
							event[6]++;
							break;
						}
						removeEvent(i);
						setMenuState(3);
						// Counts first completions in mode 0, up to at most 15.
						if (mode == 0 && isFirstCompletion() && count < 15) {
							count++;
						}
						if (mode == 1) {
							// The row is written before animSetA[5] reads COL_LEVEL back from it.
							grid[selectedRow][COL_COMPLETE] = 1;
							grid[selectedRow][COL_LEVEL] = updateLevel(selectedRow);
						}
						if (mode == 1) {
							animSetA[5].setAnimation(0 + grid[selectedRow][COL_LEVEL]);
						}
						if (game.SCREEN == 9) {
							game.SCREEN = 12;
						} else if (game.SCREEN == 18) {
							game.playSound(55);
							finished = true;
							roundEnded = true;
							transitionState = 2;
							levelComplete = false;
							removeEvent(i);
						}
						// Raises unlockedLevels only in mode 0, and never above 24.
						if (game.unlockedLevels < level + 1 && mode == 0 && level < 24 && game.unlockedLevels < 24) {
							game.unlockedLevels = level + 1;
						}
						game.saveRequested = true;
						game.saveProgress();
						game.playSound(565);
						break;
					case 11:
						if (event[6] <= event[1]) {
							if (game.SCREEN == 9) {
								game.drawText(graphics, getText(226), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
								game.drawText(graphics, getText(188), getScreenWidth() >> 1, getScreenHeight() >> 1, 65, 0);
							}
							event[6]++;
							break;
						}
						bonusStage = 2;
						game.playSound(55);
						removeEvent(i);
						bonusTriggered = false;
						break;
					case 12:
						if (event[6] <= event[1]) {
							if (game.SCREEN == 9) {
								if (!languageCode.equals("el") && !languageCode.equals("ru")
										&& !languageCode.equals("zh-hans") && !languageCode.equals("zh-hant")) {
									game.drawText(graphics, getText(189), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
									game.drawText(graphics, getText(190), getScreenWidth() >> 1, getScreenHeight() >> 1, 65, 0);
								} else {
									game.drawText(graphics, getText(189), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 100);
									game.drawText(graphics, getText(190), getScreenWidth() >> 1, (getScreenHeight() >> 1) + 15, 65, 100);
								}
							} else if (game.SCREEN == 18 && game.bonusType == 1) {
								String message = "";
								// event[2] comes from randomBetween(0, 2) when the event is
								// pushed.
								if (event[2] == 0) {
									message = getText(191);
								} else if (event[2] == 1) {
									message = getText(192);
								} else if (event[2] == 2) {
									message = getText(193);
								}
								game.drawText(graphics, "" + message, getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
								game.drawText(graphics, getText(186) + game.totalScore, getScreenWidth() >> 1,
										(getScreenHeight() >> 1) - 15, 65, 0);
							}
							event[6]++;
							break;
						}
						game.playSound(55);
						endRound();
						if (game.SCREEN == 9) {
							setMenuState(2);
							game.SCREEN = 13;
							challengeActive = false;
							game.saveProgress();
						} else if (game.SCREEN == 18) {
							finished = true;
							roundEnded = true;
							transitionState = 2;
						}
						removeEvent(i);
						break;
					default:
						break;
				}
			}
		}
	}

}
