/*
 * Drives the game's menus, loading screens, level intros, score tallies and name entry. The
 * integer SCREEN chooses the active screen, and initScreen sets that screen's soft keys and
 * default selection after each switch. Painting goes through three shared text routines:
 * drawMenuItems lays out boxed rows, drawWrappedText breaks text into scrolling lines, and
 * drawTextLine draws one line either glyph by glyph from a bitmap font sheet or, for el, ru,
 * zh-hans and zh-hant, with the system font. Loading screens (paintSplash, loadLevelIntro,
 * loadGame) count calls in frameCounter, do one loading step on chosen counts, then set SCREEN and
 * call initScreen. Player names are typed by updateNameEntry into editBuffer, copied by storeName
 * into nameSlots, and saved with progress by accessRecord, which reads fields back in the order it
 * writes them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
  implements GameConstants
{
  /**
   * Owner of nearly all game state used here: languageCode, mode, levelIndex, labels, levelMap,
   * sprite arrays and key input. Painters read it on every call and loading steps write into it.
   */
  public GameScreen game;
  /**
   * Active screen id, starting at 11. Code that changes it calls initScreen right after. The text
   * routines also test it to pick row tops, line limits, colours and arrow positions, so drawing
   * the same text on another screen can change its layout.
   */
  public int SCREEN = 11;
  public Image logoImage;
  /**
   * Pixel positions of the 11 by 7 cell grid, filled by computeCellPositions. Both arrays must
   * already hold 11 rows of 7 before that runs, because it only writes elements.
   */
  public int[][] cellX;
  public int[][] cellY;
  public Frame[] effectSpriteFrames;
  public Image backgroundImage;
  /**
   * Running score. On screen 9, drawLevelAndScore adds 100 to it per counting step. paintResults
   * and paintGameOver add their bonus to it only in the total they print, without storing the sum.
   */
  public long score = 0L;
  /**
   * Value that displayScore counts towards; a target of 0 or less stops the counting.
   */
  public int targetScore;
  /**
   * Score as shown, raised by 100 per drawLevelAndScore call while it is below targetScore.
   */
  public int displayScore;
  public int bonus;
  public int killCount;
  public int levelBonus;
  public int pendingPoints;
  public int animTimer = 0;
  public int gridHeight = 77;
  public int replayCount;
  public int multiplier;
  /**
   * Bonus counted up in steps of 100 on screens other than 9; paintResults prints it and adds it
   * into the level bonus.
   */
  public int bonusScore;
  public int lastX;
  public int lastY;
  public int menuAction = 0;
  public int lastGroupIndex = 0;
  public int displayNumber = 1;
  /**
   * True once displayScore has caught up or no target is set, false while a tally step is running.
   */
  public boolean scoreTallied = true;
  /**
   * Rows the screen 23 list is scrolled by. Each row is lineHeight + spacing pixels high: 20 for
   * bitmap fonts and 24 for system fonts while lineHeight is 0. initScreen puts it back to 0 on
   * entering screen 23.
   */
  public int scrollOffset;
  /**
   * Width of one glyph cell, or, during drawWrappedText, the width of the character being
   * measured. It is static, so every instance and both text routines share it.
   */
  public static int glyphWidth;
  /**
   * Height of a glyph cell, or, during drawWrappedText, the baseline position of game.menu.
   */
  public static int glyphHeight;
  /**
   * Extra row height added to menu spacing in drawMenuItems and paintLanguageSelect.
   * drawWrappedText raises it, and initScreen and paintPauseMenu set it back to 0, so a menu drawn
   * after wrapped text without a reset gets wider rows.
   */
  public static int lineHeight;
  /**
   * Selection index of the current menu and, for drawWrappedText, the first visible text line.
   * drawWrappedText clamps it, so a screen that draws both shares one value.
   */
  public int scrollIndex = 0;
  /**
   * Anchor of the line drawWrappedText is drawing: 20 is TOP|LEFT and 65 is BASELINE|HCENTER in
   * MIDP Graphics.
   */
  public int textAlignment = 20;
  public int textX = 10;
  /**
   * Pixels between wrapped lines. drawWrappedText sets it to 9 for font 0 or 1 and to 17 for
   * system-font languages, and adds 8 for Chinese. Nothing sets it back to 18, so a call with font
   * 2 in a bitmap-font language keeps whatever the previous call left.
   */
  public int lineGap = 18;
  public int cursorX = 0;
  /**
   * Holds 200 while a line that starts with '~' is drawn; drawTextLine reads it to colour
   * system-font text.
   */
  public int highlightFlag = 0;
  /**
   * Index of the last line found by the most recent drawWrappedText call.
   */
  public int lastLineIndex = -1;
  /**
   * Number of characters between inserted '^' marks in Chinese text: 11 normally, 8 on dialog
   * screens.
   */
  public int charsPerLine = 8;
  /**
   * Play time on screen 9, advanced by updateTimer and printed zero-padded by paintResults.
   */
  public int hours = 0;
  public int minutes = 0;
  public int seconds = 0;
  /**
   * Sub-second counter for updateTimer: it gains 6 per call and counts a second each time it
   * reaches 99.
   */
  public int frameTick = 0;
  public String title = "";
  /**
   * Calls made so far in the current splash, intro or loading sequence; each sequence sets it back
   * to 0 when it finishes.
   */
  public int frameCounter = 0;
  /**
   * Pointer sprite on mainSheet shown in the tutorial. loadLevelIntro creates it in step 5, only
   * for the tutorial, puzzle 0 and mode 2.
   */
  public Sprite cursorSprite;
  /**
   * Main sprite sheet. Whichever of loadGame or loadLevelIntro reaches step 5 first while it is
   * null loads it. It is then shared by cursorSprite, intro sprites 3 and up, and the grid
   * sprites.
   */
  public Badge mainSheet;
  public Badge blockSpriteSheet;
  public Badge effectSpriteSheet;
  public Badge sharedSpriteSheet;
  public Badge introSheet;
  public Badge spriteSheetF;
  /**
   * Cursor position, moved by the cursor's own per-frame deltas while the tutorial shows it.
   */
  public int spriteX;
  public int spriteY;
  /**
   * Step of the tutorial or level intro. paintTutorial and paintLevelIntro choose text and sprites
   * from it, and initScreen reads it on screen 17.
   */
  public byte stage = 0;
  /**
   * Label id of the intro text. Stages with no case of their own keep the previous stage's id.
   */
  public int textId = -1;
  /**
   * Subtracted from 140 or 142 to give an intro text width of 50 or 52.
   */
  public int wrapInset = 90;
  public Frame[] mainSheetFrames;
  public Frame[] blockSpriteFrames;
  public Frame[] introFrames;
  /**
   * Set when the left soft key or confirm is held before any letter has been typed; paintInputHint
   * then shows label 160 until the timer runs out.
   */
  public boolean showMessage = false;
  /**
   * Frames the input hint has been shown; set back to 0 when the hint ends.
   */
  public int messageTimer = 0;
  public int messageDuration = 50;
  /**
   * Makes paintContinueSlotSelect call paintHint, which clears this flag when its time is up.
   */
  public boolean showHint;
  public int hintTimer;
  /**
   * Five values saved and loaded with the record and zeroed by resetProgress.
   */
  public int[] unlockShown = new int[5];
  public byte pendingState = 0;
  public byte hoverState;
  public int lastCommand;
  /**
   * Makes paintLanguageSelect apply soft-key layout 1 on its next frame; the flag is then cleared.
   */
  public boolean pendingRedraw;
  /**
   * Display names indexed 0 to 13 in the order paintLanguageSelect checks the codes, from "bp" at
   * 0 to "zh-hant" at 13.
   */
  public String[] languageNames = { "Brazilian Portuguese", "Czech", "German", "Greek", "English", "Spanish", "French", "Italian", "Polish", "Portuguese", "Russian", "Neutral Spanish", "Chinese Simplified", "Chinese Traditional" };
  /**
   * Names for the language rows, where index m matches game.languageCodes[m]. A code that is not
   * in the list leaves its entry as it was, which is null at first.
   */
  public String[] languageLabels = new String[14];
  public int languageChoice;
  /**
   * Highest unlocked level group, set on screen 22 from maxProgress; rows above it get the lock
   * icon.
   */
  public int highestGroup = 0;
  /**
   * Saved progress count from which the unlocked group is worked out.
   */
  public int maxProgress = 0;
  /**
   * Group cursor kept across visits to screen 22 and saved in the record.
   */
  public int currentGroup = 0;
  /**
   * True once a letter key is pressed in name entry. It goes false again when a delete brings the
   * cursor back to position 0 over an empty '<'. paintInputHint starts its hint only while it is
   * false.
   */
  public boolean inputSeen;
  /**
   * Number of empty positions found by the last storeName, or -1 before the first call.
   */
  public int emptyCount = -1;
  /**
   * Last name stored, saved in the record.
   */
  public String lastEntry = "";
  /**
   * Marks an unused name slot. Screens 29 and 30 show it as the row text (with '<' drawn as '-' in
   * system fonts), and screen 31 compares against it to choose its soft keys.
   */
  public String placeholder = " <<<<<< ";
  /**
   * Three player-name slots, written by storeName and saved and loaded by accessRecord.
   */
  public String[] nameSlots = { this.placeholder, this.placeholder, this.placeholder };
  public String[] nameSlotsBackup = { this.placeholder, this.placeholder, this.placeholder };
  public int selectedSlot = 0;
  public int lastSlot = 0;
  public int blinkTimer = 0;
  /**
   * Position 0 to 5 in editBuffer being edited; left and right movement wraps between the ends.
   */
  public int cursorIndex;
  public int editRow;
  /**
   * Letters for the keypad. Index 0 is '_' and indexes 1 to 26 are A to Z, so key 2 starts at 1
   * (A) and key 9 starts at 23 (W).
   */
  public String alphabet = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * Six-character name being typed: '-' marks a position never filled, and '<' marks one emptied
   * by delete.
   */
  public StringBuffer editBuffer;
  public byte editState = 0;
  /**
   * Idle frames since the last letter key, counting up to 20; at 20 the letter is accepted and the
   * cursor moves on.
   */
  public byte editDelay = 0;
  /**
   * Last digit key pressed, 2 to 9. It is -1 after a reset and 0 after a letter is accepted; no
   * key produces either value.
   */
  public byte lastDigitKey = -1;
  /**
   * Number of repeated presses of the same key: 0 to 2 for three-letter keys, 0 to 3 for keys 7
   * and 9.
   */
  public byte charRepeat = 0;
  /**
   * Chosen at random in loadGame step 25; a layout is drawn the same way for type 0 and type 1.
   */
  public int missionType = -1;
  public int missionLayout = -1;
  public Box[][] tileGridA;
  public Box[][] tileGridB;
  public Box[][] tileGridC;
  public Box[][] tileGridD;
  /**
   * Seventy-seven one-element Box arrays, one per cell of the 11 by 7 grid. loadGame step 20
   * allocates them together with the three probe arrays of the same shape.
   */
  public Box[][] slotBoxes;
  public Box[][] slotLeftProbes;
  public Box[][] slotMiddleProbes;
  public Box[][] slotRightProbes;
  public Box[][] tileBox;
  public Box[][] tileLeftProbe;
  public Box[][] tileMiddleProbe;
  public Box[][] tileRightProbe;
  /**
   * A value above -1 makes setSoftKeys clear both soft keys before it applies a layout.
   */
  public int pendingMenuId = -1;
  public String playerName = "";
  public String statusText = "";
  /**
   * Command ids of the soft keys, set by setSoftKeys; -1 means no command.
   */
  public int leftSoftKeyCommand = -1;
  public int rightSoftKeyCommand = -1;
  /**
   * Flags for which level intros have been seen. accessRecord saves them in the fixed order 1, 5,
   * 12, 18, 8, 14, 0, puzzle, endless, which differs from the declaration order, and loading must
   * keep that order.
   */
  public boolean level0IntroSeen;
  public boolean level1IntroSeen;
  public boolean level5IntroSeen;
  public boolean level8IntroSeen;
  public boolean level12IntroSeen;
  public boolean level14IntroSeen;
  public boolean level18IntroSeen;
  public boolean puzzleIntroSeen;
  public boolean endlessIntroSeen;
  /**
   * Set by every save; paintPauseMenu lists item 71 while it is true. It is not written into the
   * record.
   */
  public boolean savedOnce;
  /**
   * Set on entering screen 25 and saved with the record; cleared when no record exists.
   */
  public boolean profileCreated;
  public boolean hasBonus;
  /**
   * With hardMode the play menu starts at item 16 and its default selection is 3; randomMode
   * overrides both.
   */
  public boolean hardMode;
  public boolean randomMode;
  
  public MenuScreen(GameScreen game)
  {
    this.game = game;
  }
  
  /**
   * Applies per-screen settings after SCREEN changes. Most cases only choose a soft-key layout;
   * some also set menuAction to the default selection. Screens without a case keep the previous
   * soft keys. The static lineHeight is reset at the end for every screen, so menu rows start with
   * their base spacing.
   */
  public void initScreen()
  {
    switch (this.SCREEN)
    {
    case 0: 
    case 8: 
    case 16: 
      clearSoftKeys();
      break;
    case 1: 
      this.menuAction = 5;
      setSoftKeys(1);
      break;
    case 2: 
      this.menuAction = 4;
      setSoftKeys(1);
      break;
    case 4: 
      this.menuAction = 0;
      setSoftKeys(2);
      break;
    case 5: 
    case 6: 
      setSoftKeys(16);
      break;
    case 7: 
      setSoftKeys(3);
      break;
    case 9: 
      setSoftKeys(13);
      break;
    case 10: 
      clearSoftKeys();
      setSoftKeys(1);
      break;
    case 11: 
      setSoftKeys(3);
      break;
    case 12: 
      setSoftKeys(1);
      break;
    case 13: 
      setSoftKeys(3);
      break;
    case 14: 
      this.menuAction = 3;
      setSoftKeys(1);
      break;
    case 15: 
      setSoftKeys(1);
      break;
    case 17: 
      // Screen 17 keeps layout 8 (left 0, right 2) through the early intro stages: below stage 3
      // for levels other than 0, and below stage 15 for the tutorial level 0. Later stages get
      // layout 14 (left 0, right 3). For example, level 5 at stage 3 gets 14, while level 0 at
      // stage 3 still gets 8.
      if (((this.game.levelIndex != 0) && (this.stage < 3)) || ((this.game.levelIndex == 0) && (this.stage < 15))) {
        setSoftKeys(8);
      } else {
        setSoftKeys(14);
      }
      break;
    case 18: 
      clearSoftKeys();
      break;
    case 19: 
    case 47: 
      setSoftKeys(3);
      break;
    case 20: 
      this.messageTimer = 0;
      break;
    case 21: 
      setSoftKeys(2);
      break;
    case 22: 
      // The list cursor starts on the group the player last left it at.
      this.scrollIndex = this.currentGroup;
      // One level group per five points, rounded down: 17 points give 3.
      this.highestGroup = (this.maxProgress / 5);
      this.menuAction = 5;
      this.lastGroupIndex = this.highestGroup;
      setSoftKeys(2);
      break;
    case 23: 
      this.scrollOffset = 0;
      // The default selection is the last unlocked puzzle row, index bonusCount - 1. With no
      // bonuses it becomes -1, which matches no row, and layout 6 leaves only the right soft key.
      this.menuAction = (this.game.bonusCount - 1);
      if (this.game.bonusCount > 0) {
        setSoftKeys(2);
      } else {
        setSoftKeys(6);
      }
      break;
    case 24: 
      this.scrollIndex = 0;
      this.currentGroup = 0;
      // Default play-menu selection is 2. hardMode alone gives 3, randomMode forces 2 whatever
      // hardMode is, and a non-null demoUrl lowers each result by one (1, 2, 1).
      this.menuAction = 2;
      if (this.hardMode) {
        this.menuAction = 3;
      }
      if (this.randomMode) {
        this.menuAction = 2;
      }
      if (this.game.demoUrl != null)
      {
        this.menuAction = 1;
        if (this.hardMode) {
          this.menuAction = 2;
        }
        if (this.randomMode) {
          this.menuAction = 1;
        }
      }
      setSoftKeys(2);
      break;
    case 25: 
      // profileCreated is set on entering this screen; the final menuAction is 1.
      this.profileCreated = true;
      this.menuAction = 2;
      this.menuAction = 1;
      setSoftKeys(2);
      break;
    case 26: 
      this.menuAction = 1;
      setSoftKeys(2);
      break;
    case 29: 
      this.menuAction = 2;
      setSoftKeys(2);
      break;
    case 30: 
      this.menuAction = 2;
      setSoftKeys(2);
      break;
    case 31: 
      // An empty slot gets layout 2 with both soft keys; a slot holding a name gets layout 1 with
      // only the left key.
      if (this.nameSlots[this.selectedSlot].equals(this.placeholder)) {
        setSoftKeys(2);
      } else {
        setSoftKeys(1);
      }
      break;
    case 32: 
      setSoftKeys(3);
      break;
    case 33: 
      setSoftKeys(1);
      break;
    case 34: 
      setSoftKeys(1);
      break;
    case 35: 
      setSoftKeys(3);
      break;
    case 36: 
      setSoftKeys(1);
      break;
    case 37: 
      setSoftKeys(6);
      break;
    case 38: 
      setSoftKeys(6);
      break;
    case 39: 
      setSoftKeys(2);
      break;
    case 40: 
      setSoftKeys(1);
      break;
    case 43: 
      setSoftKeys(6);
      break;
    }
    lineHeight = 0;
  }
  
  /**
   * Draws a five-row triangle in 0xFFFFFF that is 10 pixels wide at its base. Direction 2 puts the
   * base at y + 4 and the tip at y, so it points up; direction 3 puts the base at y and points
   * down. Any other direction draws nothing. Row k spans x + k to x + 9 - k, so the tip covers the
   * two pixels x + 4 and x + 5.
   */
  public void drawScrollArrow(Graphics graphics, int direction, int x, int y)
  {
    if (direction == 2)
    {
      // Resetting the clip to the rectangle the text routines use keeps the arrow independent of
      // any clip set by earlier drawing.
      graphics.setClip(-24, -30, 200, 238);
      graphics.setColor(16777215);
      graphics.drawLine(x, y + 4, x + 9, y + 4);
      graphics.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
      graphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
      graphics.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
      graphics.drawLine(x + 4, y, x + 4 + 1, y);
    }
    else if (direction == 3)
    {
      graphics.setClip(-24, -30, 200, 238);
      graphics.setColor(16777215);
      graphics.drawLine(x, y, x + 9, y);
      graphics.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
      graphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
      graphics.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
      graphics.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
    }
  }
  
  /**
   * Draws the level number and, on screens 9 and 18, a counting score. Each call advances the
   * tally by one step, so two calls in one frame double the counting speed. System-font languages
   * use colour 8383181 and offsets 7 and 1 instead of 9 and 26, plus fixed extra shifts at each
   * call below.
   */
  public void drawLevelAndScore(Graphics graphics)
  {
    int yOffset;
    int xOffset;
    if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant")))
    {
      graphics.setColor(8383181);
      yOffset = 7;
      xOffset = 1;
    }
    else
    {
      yOffset = 9;
      xOffset = 26;
    }
    // Mode 0 shows the level within its group of five: levelIndex 7 gives 7 % 5 + 1 = 3. Mode 1
    // shows puzzleIndex + 1 and mode 2 shows displayNumber.
    int levelNumber = this.game.levelIndex % 5 + 1;
    if (this.game.mode == 0) {
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
        // With the system font the number moves 23 right and 14 down. With offsets 1 and 7 it
        // lands at (133, 37); with the bitmap offsets it lands at (135, 25).
        drawTextLine(graphics, new StringBuffer().append(levelNumber).toString(), 109 + xOffset + 23, 16 + yOffset + 14, 80, 1);
      } else {
        drawTextLine(graphics, new StringBuffer().append(levelNumber).toString(), 109 + xOffset, 16 + yOffset, 80, 1);
      }
    } else if (this.game.mode == 1) {
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
        drawTextLine(graphics, new StringBuffer().append(this.game.puzzleIndex + 1).toString(), 109 + xOffset + 23, 16 + yOffset + 14, 80, 1);
      } else {
        drawTextLine(graphics, new StringBuffer().append(this.game.puzzleIndex + 1).toString(), 109 + xOffset, 16 + yOffset, 80, 1);
      }
    } else if (this.game.mode == 2) {
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
        drawTextLine(graphics, new StringBuffer().append(this.displayNumber).toString(), 109 + xOffset + 23, 16 + yOffset + 14, 80, 1);
      } else {
        drawTextLine(graphics, new StringBuffer().append(this.displayNumber).toString(), 109 + xOffset, 16 + yOffset, 80, 1);
      }
    }
    // the shown score counts up towards the target in steps of 100
    if (this.SCREEN == 9)
    {
      // On screen 9 each step also adds 100 to score; elsewhere it adds 100 to bonusScore. scoreTallied
      // stays false while counting. The step is always 100, so displayScore can end above
      // targetScore when the gap is not a multiple of 100.
      if ((this.displayScore < this.targetScore) && (this.targetScore > 0))
      {
        this.scoreTallied = false;
        this.displayScore += 100;
        this.score += 100L;
      }
      else
      {
        this.scoreTallied = true;
      }
    }
    else if ((this.displayScore < this.targetScore) && (this.targetScore > 0))
    {
      this.scoreTallied = false;
      if (this.displayScore < this.targetScore)
      {
        this.displayScore += 100;
        this.bonusScore += 100;
      }
    }
    else
    {
      this.scoreTallied = true;
    }
    // Only screens 9 and 18 show a number: screen 9 shows score and screen 18 shows bonusScore,
    // each next to label 167.
    if (this.SCREEN == 9)
    {
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
        // The sums put the number on the label's row. For bitmap fonts x = 106 + 26 - 67 + 26 = 91
        // and y = 35 + 9 + 94 + 4 = 142, the y used for label 167. For system fonts x = 76 and y =
        // 151, again the label's y.
        drawTextLine(graphics, new StringBuffer().append(this.score).toString(), 106 + xOffset - 67 + 26 + 10, 35 + yOffset + 94 + 2 + 8 + 5, 80, 1);
      } else {
        drawTextLine(graphics, new StringBuffer().append(this.score).toString(), 106 + xOffset - 67 + 26, 35 + yOffset + 94 + 4, 80, 1);
      }
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
        drawTextLine(graphics, this.game.getLabel(167), 11, 151, 68, 1);
      } else {
        drawTextLine(graphics, this.game.getLabel(167), 11, 142, 68, 1);
      }
    }
    else if (this.SCREEN == 18)
    {
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
        // 35 + 7 + 94 + 2 + 13 = 151, the same row the label uses for system fonts.
        drawTextLine(graphics, new StringBuffer().append(this.bonusScore).toString(), 106 + xOffset - 67 + 26 + 10, 35 + yOffset + 94 + 2 + 13, 80, 1);
      } else {
        drawTextLine(graphics, new StringBuffer().append(this.bonusScore).toString(), 106 + xOffset - 67 + 26, 35 + yOffset + 94 + 4, 80, 1);
      }
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
        drawTextLine(graphics, this.game.getLabel(167), 11, 151, 68, 1);
      } else {
        drawTextLine(graphics, this.game.getLabel(167), 11, 142, 68, 1);
      }
    }
  }
  
  /**
   * Draws a screen title at a fixed height worked out from top = 15. System-font languages get 15
   * - 5 + 3 + 5 = 18 with font 1; the others get 15 - 12 = 3 with font 0.
   */
  private void drawLabelRow(Graphics graphics, String text, int x, int y, int anchor)
  {
    int top = 15;
    if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
      drawTextLine(graphics, text, x, top - 5 + 3 + 5, anchor, 1);
    } else {
      drawTextLine(graphics, text, x, top - 12, anchor, 0);
    }
  }
  
  /**
   * Draws labels[first] to labels[last] as boxed rows. The row whose offset from first equals
   * selected is outlined in 0x00FF00 and the others in 0x0000FF. Row n sits at top + n *
   * (lineHeight + spacing). With top 55, spacing 20 and lineHeight 0, row 2 has its box at y = 55
   * + 40 - 15 = 80 and its text at 55 + 40 - 13 = 82. Screens 1 and 23 have their own layouts and
   * return early.
   */
  public void drawMenuItems(Graphics graphics, int first, int last, int anchor, int selected)
  {
    int x = 88;
    int boxHeight = 16;
    int spacing = 20;
    // On screen 22 with fewer than four groups unlocked, row text moves from x 88 to x 97.
    if ((this.SCREEN == 22) && (this.highestGroup < 4)) {
      x = 97;
    }
    int textOffset;
    if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant")))
    {
      // System-font languages get 20-pixel boxes, rows 24 apart, and text 12 pixels lower.
      textOffset = 12;
      boxHeight = 20;
      spacing = 24;
    }
    else
    {
      textOffset = 0;
    }
    // Row tops are 50 on screen 14, 65 on screens 1 and 22, 40 on screen 30 (set further down) and
    // 55 elsewhere.
    int top;
    if (this.SCREEN == 14) {
      top = 50;
    } else if (this.SCREEN == 1) {
      top = 65;
    } else if (this.SCREEN == 22) {
      top = 65;
    } else {
      top = 55;
    }
    if (this.SCREEN == 12) {
      x = 20;
    }
    if (this.SCREEN == 29) {
      x = 88;
    }
    // On screen 1 without a demo entry, items first and first + 1 use rows 0 and 1, first + 2 is
    // skipped, and later items move up a row. The selection still counts the skipped item:
    // selected 3 outlines item first + 3, drawn in row 2, and selected 2 outlines no row.
    if (this.SCREEN == 1)
    {
      for (int item = first; item <= last; item++)
      {
        String text = this.game.labels[item];
        // without a demo entry the third item is skipped and later rows move up
        if (this.game.demoUrl == null)
        {
          if (item == first + 2) {
            continue;
          }
          if (item > first + 2) {
            drawTextLine(graphics, text, x, top + (item - first - 1) * (lineHeight + spacing) - 11 + textOffset, anchor, 0);
          } else {
            drawTextLine(graphics, text, x, top + (item - first) * (lineHeight + spacing) - 11 + textOffset, anchor, 0);
          }
        }
        else
        {
          drawTextLine(graphics, text, x, top + (item - first) * (lineHeight + spacing) - 11 + textOffset, anchor, 0);
        }
        if (this.game.demoUrl == null)
        {
          if (selected == item - first)
          {
            if (item > first + 2)
            {
              graphics.setColor(65280);
              graphics.drawRect(1, top + (item - first - 1) * (lineHeight + spacing) - 7 - 8, this.game.getViewWidth() - 2, boxHeight);
            }
            else
            {
              graphics.setColor(65280);
              graphics.drawRect(1, top + (item - first) * (lineHeight + spacing) - 7 - 8, this.game.getViewWidth() - 2, boxHeight);
            }
          }
          else if (item > first + 2)
          {
            graphics.setColor(255);
            graphics.drawRect(1, top + (item - first - 1) * (lineHeight + spacing) - 7 - 8, this.game.getViewWidth() - 2, boxHeight);
          }
          else
          {
            graphics.setColor(255);
            graphics.drawRect(1, top + (item - first) * (lineHeight + spacing) - 7 - 8, this.game.getViewWidth() - 2, boxHeight);
          }
        }
        else if (selected == item - first)
        {
          graphics.setColor(65280);
          graphics.drawRect(1, top + (item - first) * (lineHeight + spacing) - 7 - 8, this.game.getViewWidth() - 2, boxHeight);
        }
        else
        {
          graphics.setColor(255);
          graphics.drawRect(1, top + (item - first) * (lineHeight + spacing) - 7 - 8, this.game.getViewWidth() - 2, boxHeight);
        }
      }
      return;
    }
    // The screen 23 list starts at base 53 for bitmap fonts or 43 for system fonts and moves up by
    // scrollOffset rows. Each row has an icon at x 22 and text at x + 7.
    if (this.SCREEN == 23)
    {
      int shift = 0;
      int base;
      if ((!this.game.languageCode.equals("el")) && (!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("zh-hans")) && (!this.game.languageCode.equals("zh-hant"))) {
        base = 28 + shift + 25;
      } else {
        base = 28 + shift + 15;
      }
      for (int item = first; item <= last; item++)
      {
        int rowY = base + (item - first - this.scrollOffset) * (lineHeight + spacing);
        // only rows inside the visible window are drawn
        int visible = 0;
        // At scrollOffset 0 the window holds six rows. Bitmap rows at 53 + 20n satisfy 50 < y <
        // 160 for n = 0 to 5 (53 to 153). System rows at 43 + 24n satisfy 25 < y < 170 for n = 0
        // to 5 (43 to 163).
        if (((rowY > 25 + shift) && (rowY < 170 + shift) && ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant")))) || ((rowY > 50 + shift) && (rowY < 160 + shift) && (!this.game.languageCode.equals("el")) && (!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("zh-hans")) && (!this.game.languageCode.equals("zh-hant")))) {
          visible = 1;
        }
        String text = this.game.labels[item];
        // Only an unlocked row (below bonusCount) can get the selection outline. For selections up
        // to 5 the box y leaves out scrollOffset, which lines up with the text while scrollOffset
        // is 0. Beyond 5 the box moves up by scrollOffset rows together with the text.
        if ((selected == item - first) && (item - first < this.game.bonusCount))
        {
          if (selected > 5)
          {
            if (visible != 0)
            {
              graphics.setColor(65280);
              graphics.drawRect(1, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing) - 8, this.game.getViewWidth() - 4, boxHeight);
            }
          }
          else if (visible != 0)
          {
            graphics.setColor(65280);
            graphics.drawRect(1, base + (item - first) * (lineHeight + spacing) - 8, this.game.getViewWidth() - 2, boxHeight);
          }
        }
        else if (selected > 5)
        {
          if (visible != 0)
          {
            graphics.setColor(255);
            graphics.drawRect(1, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing) - 8, this.game.getViewWidth() - 2, boxHeight);
          }
        }
        else if (visible != 0)
        {
          graphics.setColor(255);
          graphics.drawRect(1, base + (item - first) * (lineHeight + spacing) - 8, this.game.getViewWidth() - 2, boxHeight);
        }
        if (item - first < this.game.bonusCount)
        {
          if (selected > 5)
          {
            if (visible != 0) {
              // Icon per row. An unlocked row whose status column holds 1 shows frame 4, 3 or 2
              // for shape 0, 1 or 2, and no icon for any other shape. Other unlocked rows show
              // frame 0, and locked rows show frame 1.
              if (this.game.levelMap[(item - first)][this.game.statusColumn] == 1)
              {
                if (this.game.levelMap[(item - first)][this.game.shapeColumn] == 0) {
                  this.game.menuIconSheet.drawFrame(graphics, 4, 22, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing), 0);
                } else if (this.game.levelMap[(item - first)][this.game.shapeColumn] == 1) {
                  this.game.menuIconSheet.drawFrame(graphics, 3, 22, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing), 0);
                } else if (this.game.levelMap[(item - first)][this.game.shapeColumn] == 2) {
                  this.game.menuIconSheet.drawFrame(graphics, 2, 22, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing), 0);
                }
              } else {
                this.game.menuIconSheet.drawFrame(graphics, 0, 22, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing), 0);
              }
            }
          }
          else if (visible != 0) {
            if (this.game.levelMap[(item - first)][this.game.statusColumn] == 1)
            {
              if (this.game.levelMap[(item - first)][this.game.shapeColumn] == 0) {
                this.game.menuIconSheet.drawFrame(graphics, 4, 22, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing), 0);
              } else if (this.game.levelMap[(item - first)][this.game.shapeColumn] == 1) {
                this.game.menuIconSheet.drawFrame(graphics, 3, 22, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing), 0);
              } else if (this.game.levelMap[(item - first)][this.game.shapeColumn] == 2) {
                this.game.menuIconSheet.drawFrame(graphics, 2, 22, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing), 0);
              }
            } else {
              this.game.menuIconSheet.drawFrame(graphics, 0, 22, base + (item - first) * (lineHeight + spacing), 0);
            }
          }
        }
        else if (selected > 5)
        {
          if (visible != 0) {
            this.game.menuIconSheet.drawFrame(graphics, 1, 22, base + (item - first) * (lineHeight + spacing) - this.scrollOffset * (lineHeight + spacing), 0);
          }
        }
        else if (visible != 0) {
          this.game.menuIconSheet.drawFrame(graphics, 1, 22, base + (item - first) * (lineHeight + spacing), 0);
        }
        if (visible != 0) {
          drawTextLine(graphics, text, x + 7, base + (item - first - this.scrollOffset) * (lineHeight + spacing) - 3 + textOffset, anchor, 0);
        }
        // Both arrows, at x 75 and 88 and y 188, are drawn on every pass of the row loop, whether
        // or not rows lie beyond the window.
        drawScrollArrow(graphics, 3, 75, 188);
        drawScrollArrow(graphics, 2, 88, 188);
      }
      return;
    }
    if (this.SCREEN == 30) {
      top = 40;
    }
    for (int item = first; item <= last; item++)
    {
      String text = this.game.labels[item];
      String suffix;
      // Screens 29 and 30 show the name slots instead, so first and last must stay within 0 to 2.
      // In system fonts the placeholder " <<<<<< " appears as " ------ ".
      if ((this.SCREEN == 30) || (this.SCREEN == 29))
      {
        text = this.nameSlots[item];
        if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant")))
        {
          StringBuffer buffer = new StringBuffer(text);
          for (int pos = 0; pos < buffer.length(); pos++) {
            if (buffer.charAt(pos) == '<') {
              buffer.setCharAt(pos, '-');
            }
          }
          text = buffer.toString();
        }
      }
      // Items 62 and 28 get label 69 appended when music is on and label 70 when it is off; items
      // 30 and 63 do the same for sound. For example, item 28 with music off reads labels[28] + "
      // " + labels[70].
      if ((item == 62) || (item == 28))
      {
        suffix = this.game.labels[(69 + (this.game.musicEnabled ? 0 : 1))];
        text = new StringBuffer(String.valueOf(text)).append(" ").append(suffix).toString();
      }
      if ((item == 30) || (item == 63))
      {
        suffix = this.game.labels[(69 + (this.game.soundEnabled ? 0 : 1))];
        text = new StringBuffer(String.valueOf(text)).append(" ").append(suffix).toString();
      }
      if (selected == item - first)
      {
        graphics.setColor(65280);
        graphics.drawRect(1, top + (item - first) * (lineHeight + spacing) - 7 - 8, this.game.getViewWidth() - 2, boxHeight);
      }
      else
      {
        graphics.setColor(255);
        graphics.drawRect(1, top + (item - first) * (lineHeight + spacing) - 7 - 8, this.game.getViewWidth() - 2, boxHeight);
      }
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant")))
      {
        if (this.SCREEN == 22) {
          drawTextLine(graphics, text, x, top + (item - first) * (lineHeight + spacing) - 10 + textOffset, anchor, 0);
        } else {
          drawTextLine(graphics, text, x, top + (item - first) * (lineHeight + spacing) - 11 - 2 + textOffset, anchor, 0);
        }
      }
      else {
        drawTextLine(graphics, text, x, top + (item - first) * (lineHeight + spacing) - 13 + textOffset, anchor, 0);
      }
      // With a demo entry, screen 24 draws icon frame 1 at x 6 beside item 19.
      if ((this.SCREEN == 24) && (this.game.demoUrl != null) && (item == 19)) {
        this.game.menuIconSheet.drawFrame(graphics, 1, 6, top + (item - first) * (lineHeight + spacing), 0);
      }
      // Rows above highestGroup get icon 1, as locked rows do in the puzzle list:
      // highestGroup 3 marks row 4 alone.
      if (this.SCREEN == 22) {
        for (int groupRow = 0; groupRow <= 4; groupRow++) {
          if (groupRow > this.highestGroup) {
            this.game.menuIconSheet.drawFrame(graphics, 1, 10, top + groupRow * (lineHeight + spacing) - 5, 0);
          }
        }
      }
    }
  }
  
  /**
   * Word-wraps text to lines no wider than width and draws rows scrollIndex to scrollIndex +
   * maxLines, lineGap apart from y. Scroll arrows are added when more lines exist. scrollIndex is
   * clamped and the last line index is left in lastLineIndex. Spaces and '^' separate words; '^' also
   * forces a line break, and a line starting with '~' is drawn centred and highlighted.
   */
  public void drawWrappedText(Graphics graphics, String text, int x, int width, int maxLines, int y, int alignment, int flags, int fontIndex)
  {
    // Measuring starts from the baseline of game.menu as glyph height and zero width.
    // highlightFlag starts clear, so a '~' line from an earlier call does not carry over.
    this.highlightFlag = 0;
    glyphWidth = 0;
    glyphHeight = this.game.menu.getBaselinePosition();
    if ((fontIndex == 0) || (fontIndex == 1)) {
      this.lineGap = 9;
    }
    // Dialog screens (17, 18, and 9 while the mode's dialog flag is 1) are limited to maxLines 2.
    // Because the drawing loop below is inclusive, that draws three lines.
    if ((this.SCREEN == 18) || (this.SCREEN == 17) || ((this.SCREEN == 9) && (this.game.mode == 0) && (this.game.dialogShown == 1)) || ((this.SCREEN == 9) && (this.game.mode == 1) && (this.game.puzzleDialogShown == 1))) {
      maxLines = 2;
    }
    // lineHeight is also set for the next menu. Screen 12 outside mode 1 uses baseline + 10.
    // Everywhere else, system-font languages use baseline + 3 with lineGap 17, and the others use
    // the baseline alone.
    if ((this.SCREEN != 17) && (this.SCREEN != 18) && ((this.SCREEN != 12) || (this.game.mode != 1)))
    {
      if (this.SCREEN == 12) {
        lineHeight = (glyphHeight + 10);
      } else if ((!this.game.languageCode.equals("el")) && (!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("zh-hans")) && (!this.game.languageCode.equals("zh-hant"))) {
        lineHeight = glyphHeight;
      } else {
        this.lineGap = 17;
        lineHeight = (glyphHeight + 3);
      }
    }
    else if ((!this.game.languageCode.equals("el")) && (!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("zh-hans")) && (!this.game.languageCode.equals("zh-hant")))
    {
      lineHeight = glyphHeight;
    }
    else
    {
      lineHeight = (glyphHeight + 3);
      this.lineGap = 17;
    }
    int lastLine = -1;
    // Chinese text has no spaces, so '^' break marks are inserted every few characters
    if ((this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant")))
    {
      // highlightFlag was cleared at the top of the method, so only the screen tests decide
      // between 11 and 8 here.
      if ((this.SCREEN != 18) && (this.SCREEN != 17) && ((this.SCREEN != 9) || (this.game.mode != 0) || (this.game.dialogShown != 1)) && ((this.SCREEN != 9) || (this.game.mode != 1) || (this.game.puzzleDialogShown != 1)) && (this.highlightFlag != 200)) {
        this.charsPerLine = 11;
      } else {
        this.charsPerLine = 8;
      }
      // Marks go in at positions in the growing buffer, while the loop bound is the original
      // length, so each later '^' lands one original character earlier. For 20 characters with
      // charsPerLine 8, marks go in at 8 and 16, giving chunks of 8, 7 and 5 characters. Screens 5
      // and 43 skip marking.
      if ((text.length() > this.charsPerLine) && (this.SCREEN != 5) && (this.SCREEN != 43))
      {
        int pos = this.charsPerLine;
        StringBuffer marked = new StringBuffer(text);
        do
        {
          marked.insert(pos, "^");
          pos += this.charsPerLine;
        } while (pos <= text.length());
        text = marked.toString();
      }
    }
    // el and ru get 35 more pixels of width, or 70 on screens 5 and 6. Chinese gets 35 more, and
    // lineGap grows by 8, for example from 17 to 25.
    if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru"))) {
      if ((this.SCREEN != 5) && (this.SCREEN != 6)) {
        width += 35;
      } else {
        width += 70;
      }
    }
    if ((this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant")))
    {
      width += 35;
      this.lineGap += 8;
    }
    char[] chars = text.toCharArray();
    int length = text.length();
    int[] breaks;
    if ((!this.game.languageCode.equals("el")) && (!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("zh-hans")) && (!this.game.languageCode.equals("zh-hant"))) {
      // The breaks array grows with text length over width, plus 300 spare entries: 400 characters
      // at width 100 give 400 * 7 / 100 + 300 = 328 entries. lineWidths has one entry fewer, since
      // breaks needs one more entry than there are lines.
      breaks = new int[length * 7 / width + 300];
    } else {
      breaks = new int[length * 7 / width + 300];
    }
    int[] lineWidths = new int[breaks.length - 1];
    breaks[0] = -1;
    int wordWidth = 0;
    // Widths come from the bitmap tables through getCharWidth, except for el and ru, which use
    // game.font. Chinese is measured with getCharWidth too.
    for (int i = 0; i < length; i++)
    {
      if ((!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("el"))) {
        glyphWidth = getCharWidth(chars[i], fontIndex);
      } else {
        glyphWidth = this.game.font.charWidth(chars[i]);
      }
      // Separators do not count towards the word; a word ends at a space, a '^' or the last
      // character.
      if ((chars[i] != ' ') && (chars[i] != '^')) {
        wordWidth += glyphWidth;
      }
      if ((i == length - 1) || (chars[i] == ' ') || (chars[i] == '^'))
      {
        // A word joins the current line if line width + word width + 8 fits within width, and the
        // separator's width is added to the line as well; otherwise a new line starts. With width
        // 100, a line at 70 and a 25-pixel word, 70 + 25 + 8 = 103 > 100, so the word starts a new
        // line.
        if ((lastLine != -1) && (lineWidths[lastLine] + wordWidth + 8 <= width)) {
          lineWidths[lastLine] += glyphWidth;
        } else {
          lastLine++;
        }
        lineWidths[lastLine] += wordWidth;
        // breaks[n + 1] holds the index of the separator that ends line n, and breaks[0] is -1.
        // Line n is therefore text.substring(breaks[n] + 1, breaks[n + 1]), without its separator.
        // The last word ends at length instead.
        breaks[(lastLine + 1)] = (i == length - 1 ? i + 1 : i);
        wordWidth = 0;
        // A '^' also ends the line: lastLine moves on, so the next word starts a new line even if
        // it would fit. The mark is blanked in the char array only, not in text.
        if (chars[i] == '^')
        {
          chars[i] = ' ';
          lastLine++;
        }
      }
    }
    // lastLineIndex is the index of the last line, one less than the number of lines, and -1 for empty
    // text.
    this.lastLineIndex = lastLine;
    StringBuffer buffer = new StringBuffer(0);
    if (this.scrollIndex < 0) {
      this.scrollIndex = 0;
    }
    if (lastLine >= maxLines)
    {
      if (this.scrollIndex >= lastLine - maxLines) {
        this.scrollIndex = (lastLine - maxLines);
      }
    }
    else {
      this.scrollIndex = 0;
    }
    this.textAlignment = 20;
    this.textX = x;
    // Draws maxLines + 1 rows from scrollIndex; rows past lastLine are skipped, so short text just
    // draws fewer lines.
    for (int line = this.scrollIndex; line <= this.scrollIndex + maxLines; line++)
    {
      // Alignment -1 and 20 become anchor 20 (TOP|LEFT), and 17 becomes 65 (BASELINE|HCENTER),
      // which drawTextLine's bitmap path centres on x. Any other value keeps the anchor the
      // previous line used.
      if (alignment == -1)
      {
        this.textAlignment = 20;
      }
      if (alignment == 17)
      {
        this.textAlignment = 17;
        this.textAlignment = 65;
      }
      if (alignment == 20) {
        this.textAlignment = 20;
      }
      if ((line < lastLine + 1) && (line > -1))
      {
        buffer.setLength(0);
        buffer.insert(0, text.substring(breaks[line] + 1, breaks[(line + 1)]));
        // Screens 5 and 43 draw every line in font 1. A '~' line switches fontIndex to 0, and
        // because fontIndex is not put back, later lines of the same call also use font 0 unless
        // the screen 5 and 43 rule sets 1 again.
        if ((this.SCREEN == 5) || (this.SCREEN == 43)) {
          fontIndex = 1;
        }
        if (buffer.length() > 0)
        {
          // a leading '~' marks a highlighted line
          if (buffer.charAt(0) == '~')
          {
            // With alignment 17 or 20, the anchor 17 set for a '~' line is replaced just below.
            // Only alignment -1, or another value, keeps 17, which the bitmap path treats as
            // starting at x.
            buffer = buffer.deleteCharAt(0);
            this.highlightFlag = 200;
            this.textAlignment = 17;
            fontIndex = 0;
          }
          else
          {
            this.highlightFlag = 0;
          }
          if (alignment == 17)
          {
            this.textAlignment = 17;
            this.textAlignment = 65;
          }
          if (alignment == 20) {
            this.textAlignment = 20;
          }
          if (this.SCREEN == 5)
          {
            // On screen 5 the first '#' (character 35) of each line is removed, except in Polish,
            // where getCharWidth gives '#' a width of 6 and the character stays.
            int hashIndex = buffer.toString().indexOf(35);
            if ((hashIndex > -1) && (!this.game.languageCode.equals("pl"))) {
              buffer = buffer.deleteCharAt(hashIndex);
            }
          }
        }
        // Rows are lineGap apart, starting 3 pixels below y: with y 50 and lineGap 9, the second
        // visible row is drawn at 50 + 9 + 3 = 62.
        drawTextLine(graphics, buffer.toString(), this.textX, y + (line - this.scrollIndex) * this.lineGap + 3, this.textAlignment, fontIndex);
      }
    }
    // Arrows appear only when lastLine is above maxLines: direction 3 (down) while lines remain
    // below the window, direction 2 (up) while scrollIndex > 0. The default position is y 183 at x
    // 50 and 63. Dialog screens use y 86 or 78, or 93 while dialogShown is 1. Screens 43, 5 and 6
    // use x 75 and 88.
    if (lastLine > maxLines)
    {
      graphics.setClip(-24, -30, 200, 238);
      graphics.setColor(16777215);
      if (this.scrollIndex < lastLine - maxLines)
      {
        int arrowX = 50;
        int arrowY = 183;
        if ((this.SCREEN == 18) || (this.SCREEN == 17) || (this.SCREEN == 9))
        {
          if ((this.SCREEN == 17) && (this.game.mode != 1) && (this.game.mode != 2)) {
            arrowY = 86;
          } else {
            arrowY = 78;
          }
          if (this.game.dialogShown == 1) {
            arrowY = 93;
          }
        }
        if ((this.SCREEN == 43) || (this.SCREEN == 5) || (this.SCREEN == 6)) {
          arrowX = 75;
        }
        drawScrollArrow(graphics, 3, arrowX, arrowY);
      }
      if (this.scrollIndex > 0)
      {
        int arrowX = 63;
        int arrowY = 183;
        if ((this.SCREEN == 18) || (this.SCREEN == 17) || (this.SCREEN == 9))
        {
          if ((this.SCREEN == 17) && (this.game.mode != 1) && (this.game.mode != 2)) {
            arrowY = 86;
          } else {
            arrowY = 78;
          }
          if (this.game.dialogShown == 1) {
            arrowY = 93;
          }
        }
        if ((this.SCREEN == 43) || (this.SCREEN == 5) || (this.SCREEN == 6)) {
          arrowX = 88;
        }
        drawScrollArrow(graphics, 2, arrowX, arrowY);
      }
    }
  }
  
  /**
   * Maps characters above 160 to glyph indexes 97 to 121, with pairs of codes 32 apart sharing one
   * index; any other character gives 0. drawTextLine and getCharWidth both subtract 32, so index
   * 97 becomes sheet cell 65, which is column 65 % 13 = 0 of row 5.
   */
  public int getAccentIndex(char ch, int fontIndex)
  {
    int i = 0;
    switch (ch)
    {
    case 161: 
      i = 111;
      break;
    case 191: 
      i = 112;
      break;
    case 224: 
    case 192: 
      i = 97;
      break;
    case 225: 
    case 193: 
      i = 99;
      break;
    case 226: 
    case 194: 
      i = 98;
      break;
    case 227: 
    case 195: 
      i = 119;
      break;
    case 228: 
    case 196: 
      i = 100;
      break;
    case 231: 
    case 199: 
      i = 117;
      break;
    case 232: 
    case 200: 
      i = 101;
      break;
    case 233: 
    case 201: 
      i = 102;
      break;
    case 234: 
    case 202: 
      i = 103;
      break;
    case 236: 
    case 204: 
      i = 107;
      break;
    case 237: 
    case 205: 
      i = 106;
      break;
    case 239: 
    case 207: 
      i = 121;
      break;
    case 241: 
    case 209: 
      i = 116;
      break;
    case 243: 
    case 211: 
      i = 104;
      break;
    case 244: 
    case 212: 
      i = 115;
      break;
    case 245: 
    case 213: 
      i = 120;
      break;
    case 246: 
    case 214: 
      i = 105;
      break;
    case 249: 
    case 217: 
      i = 110;
      break;
    case 250: 
    case 218: 
      i = 108;
      break;
    case 251: 
    case 219: 
      i = 114;
      break;
    case 252: 
    case 220: 
      i = 109;
      break;
    case 223: 
      i = 113;
      break;
    case 230: 
      i = 118;
    }
    return i;
  }
  
  /**
   * Returns the width of one character in pixels: one more than its charWidths[fontIndex] entry.
   * For fonts 0 to 2, ' ' maps to cell 0, '!' to 1, '"' to 2, '#' through '`' and '{' through '~'
   * to ch - 32, and characters above '~' to their accent index minus 32.
   */
  public int getCharWidth(char ch, int fontIndex)
  {
    int i = 0;
    if ((fontIndex == 0) || (fontIndex == 1) || (fontIndex == 2))
    {
      if (ch == ' ') {
        i = 0;
      } else if (ch == '!') {
        i = 1;
      } else if (ch == '"') {
        i = 2;
      } else if (((ch >= '#') && (ch < 'a')) || ((ch >= '{') && (ch <= '~'))) {
        i = ch - ' ';
      }
      if (ch > '~')
      {
        // An unmapped character above '~' gives 0 - 32 = -32; the table lookup then throws, and
        // the catch returns 5.
        i = getAccentIndex(ch, fontIndex) - 32;
      }
    }
    // Polish overrides: '&' is 5 pixels wide in fonts 0 and 2, and '#' is 6 pixels wide in fonts 0
    // to 2.
    if (((fontIndex == 0) || (fontIndex == 2)) && (this.game.languageCode.equals("pl")) && (ch == '&')) {
      return 5;
    }
    if (((fontIndex == 0) || (fontIndex == 2) || (fontIndex == 1)) && (this.game.languageCode.equals("pl")) && (ch == '#')) {
      return 6;
    }
    int k;
    // Any exception from the lookup, such as a negative cell index, gives the default width of 5.
    try
    {
      if (fontIndex == 0) {
        k = charWidths[fontIndex][i] + 1;
      } else if (fontIndex == 1) {
        k = charWidths[fontIndex][i] + 1;
      } else {
        k = charWidths[fontIndex][i] + 1;
      }
    }
    catch (Exception exception)
    {
      return 5;
    }
    return k;
  }
  
  /**
   * Adds up getCharWidth for each character with no extra spacing; drawTextLine uses the sum to
   * centre or right-align.
   */
  public int getStringWidth(String text, int fontIndex)
  {
    int i = 0;
    char[] chars = text.toCharArray();
    for (int j = 0; j < chars.length; j++)
    {
      char c = chars[j];
      if (fontIndex == 1) {
        i += getCharWidth(c, fontIndex);
      } else {
        i += getCharWidth(c, fontIndex);
      }
    }
    return i;
  }
  
  /**
   * Draws one line of text. Except in Greek, Russian and Chinese, the text is upper-cased and
   * drawn glyph by glyph from the sheet fontSheets[fontIndex]; those languages use the system
   * font. In the bitmap path anchor 24 right-aligns and 65 centres on x. Any other anchor,
   * including 68 and 80, starts the text at x.
   */
  public final void drawTextLine(Graphics graphics, String text, int x, int y, int anchor, int fontIndex)
  {
    if ((!this.game.languageCode.equals("el")) && (!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("zh-hans")) && (!this.game.languageCode.equals("zh-hant")))
    {
      String upper = text.toUpperCase();
      char[] chars = upper.toCharArray();
      // The width is measured on the upper-cased text so that it matches the glyphs actually
      // drawn.
      int width = getStringWidth(upper, fontIndex);
      int offset = 0;
      Image image = this.game.fontSheets[fontIndex];
      // The static glyphWidth and glyphHeight are reused as the width and height of one sheet cell,
      // so after any call they hold the cell size of the last font drawn.
      glyphWidth = this.game.loadedCellWidths[fontIndex];
      glyphHeight = this.game.loadedCellHeights[fontIndex];
      // Screen 20 takes its cell sizes from glyphCellWidths[fontIndex][0] and
      // glyphCellHeights[fontIndex][0]. The sizes loadAssets stores come from row 0, column
      // fontIndex instead.
      if (this.SCREEN == 20)
      {
        glyphWidth = glyphCellWidths[fontIndex][0];
        glyphHeight = glyphCellHeights[fontIndex][0];
        image = this.game.fontSheets[fontIndex];
      }
      // For example, anchor 65 with width 40 and x 88 starts the glyphs at 68, and anchor 24 would
      // start them at 48.
      int startX = anchor == 24 ? x - width : anchor == 65 ? x - width / 2 : x;
      // glyphs are cut from a 13-column font sheet through the clip rectangle
      for (int k = 0; k < chars.length; k++)
      {
        // The clip exposes one cell at the pen position, and the whole sheet is drawn shifted so
        // that the wanted cell falls inside it. For 'A' (65), 65 - 32 = 33 gives column 33 % 13 =
        // 7 and row 33 / 13 = 2, so the sheet is drawn 7 cells left and 2 cells up.
        graphics.setClip(startX + offset, y, glyphWidth, glyphHeight);
        int accent = getAccentIndex(chars[k], fontIndex);
        if (chars[k] >= '\u00a1') {
          graphics.drawImage(image, startX + offset - (accent - 32) % 13 * glyphWidth, y - (accent - 32) / 13 * glyphHeight, 20);
        } else {
          graphics.drawImage(image, startX + offset - (chars[k] - ' ') % 13 * glyphWidth, y - (chars[k] - ' ') / 13 * glyphHeight, 20);
        }
        // The pen advances by the measured width, not the cell width, so narrow glyphs sit closer
        // together than their cells.
        offset += getCharWidth(chars[k], fontIndex);
      }
      // Restores the wide clip the other routines use, so later drawing is not confined to the
      // last glyph cell.
      graphics.setClip(-24, -30, 200, 238);
      return;
    }
    // 80 combines two vertical anchors, which drawString rejects, so it becomes 65 (glyphHeight,
    // horizontal centre).
    if (anchor == 80) {
      anchor = 65;
    }
    // On these screens, system-font text moves 3 pixels down.
    if ((this.SCREEN == 24) || (this.SCREEN == 14) || (this.SCREEN == 25) || (this.SCREEN == 30) || (this.SCREEN == 29) || (this.SCREEN == 26) || (this.SCREEN == 4) || (this.SCREEN == 12)) {
      y += 3;
    }
    // Font.getFont(32, 0, 8) is the monospace face in plain style at small size. It is stored in
    // game.font, which drawWrappedText also uses to measure el and ru text.
    this.game.font = Font.getFont(32, 0, 8);
    // Dialog screens, screen 9 and '~' lines get colour 8383181, and all others black; fontIndex
    // 100 forces black in every case. This path clears highlightFlag after drawing, while the
    // bitmap path leaves it set.
    if ((this.SCREEN == 18) || (this.SCREEN == 17) || ((this.SCREEN == 9) && (this.game.mode == 0) && (this.game.dialogShown == 1)) || ((this.SCREEN == 9) && (this.game.mode == 1) && (this.game.puzzleDialogShown == 1)) || (this.highlightFlag == 200)) {
      graphics.setColor(8383181);
    } else if (this.SCREEN == 9) {
      graphics.setColor(8383181);
    } else {
      graphics.setColor(0);
    }
    if (fontIndex == 100) {
      graphics.setColor(0);
    }
    graphics.setFont(this.game.font);
    graphics.drawString(text, x, y, anchor);
    this.highlightFlag = 0;
  }
  
  /**
   * Returns the selection above scrollIndex, wrapping to wrapTo from 0. It only computes the
   * value; the caller assigns it.
   */
  public final int previousIndex(int wrapTo)
  {
    if (this.scrollIndex > 0) {
      return this.scrollIndex - 1;
    }
    return wrapTo;
  }
  
  /**
   * Returns the selection below scrollIndex, wrapping to 0 once scrollIndex reaches lastIndex:
   * nextIndex(4) with scrollIndex 4 gives 0.
   */
  public final int nextIndex(int lastIndex)
  {
    if (this.scrollIndex < lastIndex) {
      return this.scrollIndex + 1;
    }
    return 0;
  }
  
  public void updateTimer()
  {
    // Runs only on screen 9. frameTick gains 6 per call and passes 99 on the 17th call (6 * 17 =
    // 102), so one second is counted every 17 calls, and the excess is dropped when it resets to
    // 0.
    if (this.SCREEN == 9)
    {
      this.frameTick += 6;
      if (this.frameTick >= 99)
      {
        this.frameTick = 0;
        // seconds is compared before it is incremented: at 59 it becomes 60, then is set to 0 and
        // a minute is added, so seconds stays within 0 to 59. Minutes roll into hours at 60, and
        // hours have no limit.
        if (this.seconds++ >= 59)
        {
          this.seconds = 0;
          this.minutes += 1;
        }
        if (this.minutes >= 60)
        {
          this.hours += 1;
          this.minutes = 0;
          this.seconds = 0;
        }
      }
    }
  }
  
  /**
   * Splash: frames 0 to 90 each clear to black, draw the logo centred and let loadAssets load
   * resources on fixed frames. After that the logo is dropped and screen 10 starts.
   */
  public void paintSplash(Graphics graphics)
  {
    if (this.frameCounter <= 90)
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
      // The logo loads on frame 45, so frames 0 to 44 are plain black, and loadAssets has already
      // run its step 25 before the logo appears.
      if (this.frameCounter == 45) {
        this.logoImage = DataStore.getImage(40961);
      }
      if (this.logoImage != null) {
        graphics.drawImage(this.logoImage, this.game.getViewWidth() >> 1, this.game.getViewHeight() >> 1, 3);
      }
      loadAssets(this.frameCounter);
      this.frameCounter += 1;
    }
    else
    {
      // After 91 frames (counter 0 to 90) the logo reference is dropped and the counter reset.
      // Screen 10 then starts, effect 1 plays, and initScreen gives screen 10 layout 1.
      this.logoImage = null;
      this.frameCounter = 0;
      this.SCREEN = 10;
      this.game.playEffect(1);
      initScreen();
    }
  }
  
  public void loadAssets(int step)
  {
    // Step 25 loads the English texts. Step 35 loads font sheets 0 and 1 as "/gamefont" + i +
    // "__en.png", together with their cell sizes. A sheet that fails to load is skipped along with
    // its cell sizes, the other sheet still loads, and the English demo loads after both.
    if (step == 25) {
      this.game.loadTexts("en");
    }
    if (step == 35)
    {
      for (int i = 0; i < 2; i++) {
        try
        {
          this.game.fontSheets[i] = Image.createImage(new StringBuffer("/gamefont").append(i).append("__").append("en").append(".png").toString());
          this.game.loadedCellWidths[i] = glyphCellWidths[0][i];
          this.game.loadedCellHeights[i] = glyphCellHeights[0][i];
        }
        catch (Exception exception) {}
      }
      this.game.loadEnglishDemo();
    }
  }
  
  public void paintSettingsMenu(Graphics graphics)
  {
    paintMenuFill(graphics);
    // Rows 61 to 64; drawMenuItems appends the music state to 62 and the sound state to 63.
    drawMenuItems(graphics, 61, 64, 65, this.scrollIndex);
  }
  
  public void paintGameOver(Graphics graphics)
  {
    graphics.setColor(3655137);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
    // In mode 2 the total adds multiplier * 1000 to score without storing it: score 12000 with
    // multiplier 3 shows 15000. Other modes show only label 163, wrapped and centred.
    if (this.game.mode == 2)
    {
      int top = 15;
      drawTextLine(graphics, this.game.getLabel(203), this.game.getViewWidth() >> 1, top, 65, 0);
      int bonusPoints = this.multiplier * 1000;
      String killCountText = new StringBuffer(String.valueOf(this.game.getLabel(75))).append(this.killCount).toString();
      String multiplierText = new StringBuffer(String.valueOf(this.game.getLabel(76))).append(this.multiplier).append("x1000").toString();
      String totalText = new StringBuffer(String.valueOf(this.game.getLabel(79))).append(this.score + bonusPoints).toString();
      drawTextLine(graphics, killCountText, 3, top + 15, 68, 0);
      drawTextLine(graphics, multiplierText, 3, top + 30, 68, 0);
      drawTextLine(graphics, totalText, 3, top + 45, 68, 0);
      // maxLines 3 allows four lines of label 163.
      drawWrappedText(graphics, this.game.getLabel(163), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 3, top + 60, 17, 0, 0);
    }
    else
    {
      drawWrappedText(graphics, this.game.getLabel(163), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 3, (this.game.getViewHeight() >> 1) - 35 + 10, 17, 0, 0);
    }
  }
  
  public void paintResults(Graphics graphics)
  {
    int top = 40;
    graphics.setColor(3655137);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
    // The title is label 25 in mode 0 and label 204 in the other modes.
    if (this.game.mode != 0) {
      drawTextLine(graphics, this.game.getLabel(204), this.game.getViewWidth() >> 1, 20, 65, 0);
    } else {
      drawTextLine(graphics, this.game.getLabel(25), this.game.getViewWidth() >> 1, 20, 65, 0);
    }
    // Modes other than 0 and 2 show effect sprite 5 at (90, 41) and then label 141,
    // shotSequencePos - 1, and a suffix chosen by the puzzle's value column: 2 gives label 205, 1
    // gives 206, 0 gives 207. Any other value shows no text.
    if ((this.game.mode != 0) && (this.game.mode != 2))
    {
      GameScreen.effectSprites[5].setScrollOffset(this.game.scrollOffset);
      GameScreen.effectSprites[5].setX(90);
      GameScreen.effectSprites[5].setY(41);
      GameScreen.effectSprites[5].paint(graphics);
      if (this.game.levelMap[this.game.puzzleIndex][this.game.valueColumn] == 2) {
        drawWrappedText(graphics, new StringBuffer(String.valueOf(this.game.getLabel(141))).append(" ").append(this.game.shotSequencePos - 1).append(this.game.getLabel(205)).toString(), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 5, (this.game.getViewHeight() >> 1) - 35 + 10, 17, 0, 0);
      } else if (this.game.levelMap[this.game.puzzleIndex][this.game.valueColumn] == 1) {
        drawWrappedText(graphics, new StringBuffer(String.valueOf(this.game.getLabel(141))).append(" ").append(this.game.shotSequencePos - 1).append(this.game.getLabel(206)).toString(), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 5, (this.game.getViewHeight() >> 1) - 35 + 10, 17, 0, 0);
      } else if (this.game.levelMap[this.game.puzzleIndex][this.game.valueColumn] == 0) {
        drawWrappedText(graphics, new StringBuffer(String.valueOf(this.game.getLabel(141))).append(" ").append(this.game.shotSequencePos - 1).append(this.game.getLabel(207)).toString(), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 5, (this.game.getViewHeight() >> 1) - 35 + 10, 17, 0, 0);
      }
    }
    else
    {
      // Each part is padded to two digits, so 5 minutes prints as "05"; values of 10 or more print
      // as they are.
      String hourText = new StringBuffer().append(this.hours).toString();
      String minuteText = new StringBuffer().append(this.minutes).toString();
      String secondText = new StringBuffer().append(this.seconds).toString();
      if (this.hours < 10) {
        hourText = new StringBuffer("0").append(this.hours).toString();
      }
      if (this.minutes < 10) {
        minuteText = new StringBuffer("0").append(this.minutes).toString();
      }
      if (this.seconds < 10) {
        secondText = new StringBuffer("0").append(this.seconds).toString();
      }
      // A multiplier of 2 or less counts as none. This writes the field itself, so it stays 0 on
      // later frames and for anything that reads it afterwards.
      if (this.multiplier <= 2) {
        this.multiplier = 0;
      }
      // Bonus is bonusScore + multiplier * 1000 minus the elapsed seconds. For example, bonusScore
      // 4000, multiplier 3 and 0:01:30 give 4000 + 3000 - 90 = 6910, which is added to score for
      // the total.
      int elapsed = this.hours * 3600 + this.minutes * 60 + this.seconds;
      int bonusPoints = this.bonusScore + this.multiplier * 1000 - elapsed;
      drawTextLine(graphics, new StringBuffer(String.valueOf(this.game.getLabel(75))).append(this.killCount).toString(), 2, top, 68, 0);
      int shift;
      // Polish wraps the multiplier line and moves the three rows below it down by 6 pixels.
      if (this.game.languageCode.equals("pl"))
      {
        shift = 6;
        drawWrappedText(graphics, new StringBuffer(String.valueOf(this.game.getLabel(76))).append(this.multiplier).append("x1000").toString(), 2, this.game.getViewWidth() - 20, 2, top + 20, 20, 0, 0);
      }
      else
      {
        shift = 0;
        drawTextLine(graphics, new StringBuffer(String.valueOf(this.game.getLabel(76))).append(this.multiplier).append("x1000").toString(), 2, top + 20, 68, 0);
      }
      drawTextLine(graphics, new StringBuffer(String.valueOf(this.game.getLabel(77))).append(hourText).append(":").append(minuteText).append(":").append(secondText).toString(), 2, top + 40 + shift, 68, 0);
      drawTextLine(graphics, new StringBuffer(String.valueOf(this.game.getLabel(78))).append(this.bonusScore).toString(), 2, top + 60 + shift, 68, 0);
      drawTextLine(graphics, new StringBuffer(String.valueOf(this.game.getLabel(79))).append(this.score + bonusPoints).toString(), 2, top + 80 + shift, 68, 0);
    }
  }
  
  public void paintBackdrop(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
    // Centred with anchor 3 (HCENTER|VCENTER) over a black fill.
    graphics.drawImage(this.game.background, this.game.getViewWidth() >> 1, this.game.getViewHeight() >> 1, 3);
  }
  
  public void clearScreen(Graphics graphics, int offset)
  {
    // Fills the whole view with the background colour most screens share; paintBackgroundFill and
    // paintMenuFill draw exactly the same.
    graphics.setColor(3655137);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
  }
  
  public void paintBackgroundFill(Graphics graphics)
  {
    graphics.setColor(3655137);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
  }
  
  public void paintMenuFill(Graphics graphics)
  {
    graphics.setColor(3655137);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
  }
  
  public void paintBackdropSprite(Graphics graphics)
  {
    graphics.setColor(3655137);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
    // Frame 0 of the backdrop sprite is drawn at the origin over the background fill.
    this.game.backdropSprite.drawFrame(graphics, 0, 0, 0, 0);
  }
  
  public void paintInfo(Graphics graphics)
  {
    clearScreen(graphics, 0);
    // maxLines 5 allows six lines of label 108, centred on x 88.
    drawWrappedText(graphics, this.game.getLabel(108), 88, this.game.getViewWidth(), 5, this.game.getViewHeight() >> 2, 17, 0, 0);
  }
  
  public void paintPauseMenu(Graphics graphics)
  {
    // Resetting lineHeight keeps the base row spacing even if wrapped text raised it this frame.
    lineHeight = 0;
    clearScreen(graphics, 0);
    // Item 71 is listed only once a save has set savedOnce.
    if (!this.savedOnce) {
      drawMenuItems(graphics, 72, 74, 65, this.scrollIndex);
    } else {
      drawMenuItems(graphics, 71, 74, 65, this.scrollIndex);
    }
  }
  
  public void paintInstructions(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    graphics.setColor(255);
    // Blue panel (0x0000FF) from y 32 down to 18 pixels above the bottom. Label 178 is wrapped in
    // font 1 to a width of view - 90, with at most eight lines.
    graphics.fillRect(0, 32, this.game.getViewWidth(), this.game.getViewHeight() - 50);
    drawLabelRow(graphics, this.game.getLabel(32), 88, 52, 65);
    drawWrappedText(graphics, this.game.getLabel(178), this.game.getViewWidth() >> 1, this.game.getViewWidth() - 45 - 45, 7, 50, 17, 0, 1);
  }
  
  public void paintTutorial(Graphics graphics)
  {
    this.game.paintBackground(graphics);
    // The stage picks the text. Stages 1 and 2 share label 97, and stages 10 and 11 share label
    // 105. Stage 14 uses 84, and stage 15 has no case, so it keeps 84.
    switch (this.stage)
    {
    case 0: 
      this.textId = 96;
      break;
    case 1: 
      this.textId = 97;
      break;
    case 2: 
      this.textId = 97;
      break;
    case 3: 
      this.textId = 98;
      break;
    case 4: 
      this.textId = 99;
      break;
    case 5: 
      this.textId = 100;
      break;
    case 6: 
      this.textId = 101;
      break;
    case 7: 
      this.textId = 102;
      break;
    case 8: 
      this.textId = 103;
      break;
    case 9: 
      this.textId = 104;
      break;
    case 10: 
      this.textId = 105;
      break;
    case 11: 
      this.textId = 105;
      break;
    case 12: 
      this.textId = 106;
      break;
    case 13: 
      this.textId = 107;
      break;
    case 14: 
      this.textId = 84;
    }
    // Stages 11 and 15 draw without the framed text box at (20, 15).
    if ((this.stage != 11) && (this.stage != 15))
    {
      graphics.setColor(65280);
      graphics.drawRect(20, 15, 84, 69);
      graphics.setColor(0);
      graphics.fillRect(21, 16, 83, 68);
    }
    for (int j = 0; j <= 3; j++)
    {
      GameScreen.introSprites[j].setLayer(0);
      // Of the first four intro sprites, sprite 0 is hidden while sprite 2 plays action 4 before
      // frame 12. Stage 11 shows only sprite 3, stage 15 hides sprites 0 and 1, and stages above
      // 15 show none.
      if ((this.stage <= 15) && ((j != 0) || (GameScreen.introSprites[2].getAction() != 4) || (GameScreen.introSprites[2].getFrame() >= 12)) && ((this.stage != 11) || ((j != 0) && (j != 2) && (j != 1))) && ((this.stage != 15) || ((j != 0) && (j != 1))))
      {
        GameScreen.introSprites[j].setScrollOffset(this.game.scrollOffset);
        GameScreen.introSprites[j].paint(graphics);
      }
    }
    // Stage 11 ends when sprite 3 reaches tick 670. The cursor then moves to (98, 106) with
    // animation 175, and the text becomes label 106.
    if ((this.stage == 11) && (GameScreen.introSprites[3].getTick() >= 670))
    {
      this.stage = ((byte)(this.stage + 1));
      this.cursorSprite.setAnimation(175);
      this.spriteX = 98;
      this.spriteY = 106;
      this.textId = 106;
    }
    // Stage 10 text is 52 pixels wide (142 - 90) and the other stages are 50; maxLines 5 allows
    // six lines from y 18.
    if ((this.stage <= 14) && (this.stage != 11)) {
      if (this.stage == 10) {
        drawWrappedText(graphics, this.game.getLabel(this.textId), 23, 142 - this.wrapInset, 5, 18, -1, 0, 1);
      } else {
        drawWrappedText(graphics, this.game.getLabel(this.textId), 23, 140 - this.wrapInset, 5, 18, -1, 0, 1);
      }
    }
    // On stages 3, 4, 9 and 12 the cursor is placed and then advanced by its own deltas, so it
    // moves one step per frame.
    if ((this.stage == 3) || (this.stage == 4) || (this.stage == 12) || (this.stage == 9))
    {
      this.cursorSprite.setX(this.spriteX);
      this.cursorSprite.setY(this.spriteY);
      this.cursorSprite.setLayer(0);
      this.cursorSprite.setScrollOffset(this.game.scrollOffset);
      this.spriteX += this.cursorSprite.getDeltaX();
      this.spriteY += this.cursorSprite.getDeltaY();
      this.cursorSprite.paint(graphics);
    }
    this.game.paintFrame(graphics);
    // At the last stage, once sprite 2 reaches tick 10 of action 5, the tutorial graphics are
    // released and screen 8 starts. introSprites is null afterwards, so this painter must not run
    // again until the sprites are reloaded.
    if ((this.stage == 15) && (GameScreen.introSprites[2].getAction() == 5) && (GameScreen.introSprites[2].getTick() == 10))
    {
      this.game.releaseImages();
      this.introSheet = null;
      this.introFrames = null;
      GameScreen.introSprites = null;
      this.game.extraImage = null;
      this.spriteSheetF = null;
      this.frameCounter = 0;
      this.blockSpriteSheet = null;
      this.SCREEN = 8;
      this.game.stopEffects();
      initScreen();
    }
  }
  
  public void paintLevelIntro(Graphics graphics)
  {
    // Text for story levels. Stages 0 and 1 pick a label per level. Stage 2 waits for the level's
    // sprite to reach a tick, then moves to stage 3 with label 84. Level 8 has no stage 1 case, so
    // its stage 0 label 90 stays.
    if ((this.game.mode == 0) && (this.game.levelIndex != 0))
    {
      this.game.paintBackground(graphics);
      switch (this.stage)
      {
      case 0: 
        if (this.game.levelIndex == 1) {
          this.textId = 80;
        } else if (this.game.levelIndex == 5) {
          this.textId = 82;
        } else if (this.game.levelIndex == 12) {
          this.textId = 86;
        } else if (this.game.levelIndex == 18) {
          this.textId = 88;
        } else if (this.game.levelIndex == 8) {
          this.textId = 90;
        } else if (this.game.levelIndex == 14) {
          this.textId = 93;
        } else if (this.game.levelIndex == 0) {
          this.textId = 96;
        }
        break;
      case 1: 
        if (this.game.levelIndex == 1) {
          this.textId = 81;
        } else if (this.game.levelIndex == 5) {
          this.textId = 83;
        } else if (this.game.levelIndex == 12) {
          this.textId = 87;
        } else if (this.game.levelIndex == 18) {
          this.textId = 89;
        } else if (this.game.levelIndex == 14) {
          this.textId = 94;
        }
        break;
      case 2: 
        // Per-level thresholds: level 1 waits for sprite 5 at tick 200, level 8 at 360, level 14
        // at 350 and level 18 at 630; levels 5 and 12 wait for sprite 3 at 570 and 250. If SCREEN
        // is 17 at that moment, initScreen then gives it layout 14.
        if (((this.game.levelIndex == 1) && (GameScreen.introSprites[5].getTick() >= 200)) || ((this.game.levelIndex == 8) && (GameScreen.introSprites[5].getTick() >= 360)) || ((this.game.levelIndex == 14) && (GameScreen.introSprites[5].getTick() >= 350)) || ((this.game.levelIndex == 5) && (GameScreen.introSprites[3].getTick() >= 570)) || ((this.game.levelIndex == 12) && (GameScreen.introSprites[3].getTick() >= 250)) || ((this.game.levelIndex == 18) && (GameScreen.introSprites[5].getTick() >= 630)))
        {
          this.textId = 84;
          this.stage = 3;
          initScreen();
        }
        break;
      case 3: 
        this.textId = 84;
      }
    }
    // Levels 1, 8, 14 and 18 use six intro sprites with sprite 3 pinned in the small box; level 0
    // goes to paintTutorial instead.
    if ((this.game.mode == 0) && ((this.game.levelIndex == 1) || (this.game.levelIndex == 8) || (this.game.levelIndex == 14) || (this.game.levelIndex == 0) || (this.game.levelIndex == 18)))
    {
      int count = 6;
      if (this.game.levelIndex != 0)
      {
        // Stage 2 draws no text box.
        if (this.stage != 2)
        {
          graphics.setColor(65280);
          graphics.drawRect(20, 15, 84, 74);
          graphics.setColor(0);
          graphics.fillRect(21, 16, 83, 73);
          graphics.setColor(65280);
          graphics.drawRect(26, 17, 12, 12);
        }
        // These levels get six intro sprites in loadLevelIntro, so indexes 0 to 5 are valid here.
        for (int n = 0; n <= count - 1; n++)
        {
          // Sprite 3 is pinned at (28, 19), inside the 12-pixel square at (26, 17), and sprite 4
          // follows the shooter position; both are set again on every pass of the loop.
          GameScreen.introSprites[3].setX(28);
          GameScreen.introSprites[3].setY(19);
          GameScreen.introSprites[4].setX(this.game.shooterX);
          GameScreen.introSprites[4].setY(this.game.shooterY);
          GameScreen.introSprites[n].setLayer(0);
          // Stages 0, 1 and 3 draw every sprite, stage 4 hides sprites 0, 1 and 3, and stage 2
          // draws only sprites 4 and 5. On level 1, sprite 2 is held back and drawn with sprite 3
          // after sprite 5, which puts both on top.
          if ((this.stage == 0) || (this.stage == 1) || (this.stage == 3) || (this.stage == 4)) {
            if (this.stage == 4) {
              if ((n != 0) && (n != 3) && (n != 1))
              {
                GameScreen.introSprites[n].setScrollOffset(this.game.scrollOffset);
                GameScreen.introSprites[n].paint(graphics);
              }
            } else {
              GameScreen.introSprites[n].setScrollOffset(this.game.scrollOffset);
              if ((this.game.levelIndex == 1) && ((this.stage == 0) || (this.stage == 1) || (this.stage == 3) || (this.stage == 4))) {
                if (n != 2) {
                  GameScreen.introSprites[n].paint(graphics);
                }
                if (n == 5)
                {
                  GameScreen.introSprites[2].paint(graphics);
                  GameScreen.introSprites[3].paint(graphics);
                }
              } else {
                GameScreen.introSprites[n].paint(graphics);
              }
            }
          } else if ((this.stage == 2) && ((n == 4) || (n == 5))) {
            GameScreen.introSprites[n].setScrollOffset(this.game.scrollOffset);
            GameScreen.introSprites[n].paint(graphics);
          }
        }
        // Text shows on stages 0 and 1, and on stage 3 only while sprite 2 plays action 2.
        if ((this.stage == 0) || (this.stage == 1)) {
          drawWrappedText(graphics, this.game.getLabel(this.textId), 23, 140 - this.wrapInset, 5, 28, -1, 0, 1);
        } else if ((this.stage == 3) && (GameScreen.introSprites[2].getAction() == 2)) {
          drawWrappedText(graphics, this.game.getLabel(this.textId), 23, 140 - this.wrapInset, 5, 28, -1, 0, 1);
        }
      }
      else
      {
        paintTutorial(graphics);
      }
    }
    else if ((this.game.mode == 0) && ((this.game.levelIndex == 5) || (this.game.levelIndex == 12)))
    {
      if (this.stage != 2)
      {
        graphics.setColor(65280);
        graphics.drawRect(20, 15, 84, 74);
        graphics.setColor(0);
        graphics.fillRect(21, 16, 83, 73);
        graphics.setColor(65280);
        graphics.drawRect(26, 17, 12, 12);
      }
      for (int i = 0; i <= 5; i++)
      {
        GameScreen.introSprites[5].setX(28);
        GameScreen.introSprites[5].setY(19);
        GameScreen.introSprites[4].setX(this.game.shooterX);
        GameScreen.introSprites[4].setY(this.game.shooterY);
        GameScreen.introSprites[i].setLayer(0);
        if ((this.stage == 0) || (this.stage == 1) || (this.stage == 3) || (this.stage == 4)) {
          if (this.stage == 4) {
            if ((i != 0) && (i != 5) && (i != 1))
            {
              GameScreen.introSprites[i].setScrollOffset(this.game.scrollOffset);
              GameScreen.introSprites[i].paint(graphics);
            }
          } else {
            GameScreen.introSprites[i].setScrollOffset(this.game.scrollOffset);
            GameScreen.introSprites[i].paint(graphics);
          }
        } else if ((this.stage == 2) && ((i == 4) || (i == 3))) {
          GameScreen.introSprites[i].setScrollOffset(this.game.scrollOffset);
          GameScreen.introSprites[i].paint(graphics);
        }
      }
      if ((this.stage == 0) || (this.stage == 1)) {
        drawWrappedText(graphics, this.game.getLabel(this.textId), 23, 140 - this.wrapInset, 5, 28, -1, 0, 1);
      } else if (this.stage == 3) {
        drawWrappedText(graphics, this.game.getLabel(this.textId), 23, 140 - this.wrapInset, 5, 28, -1, 0, 1);
      }
    }
    else if ((this.game.mode == 1) || (this.game.mode == 2))
    {
      // Modes 1 and 2 use labels 152 to 154 or 155 to 157 for stages 0 to 2. Stage 3 switches
      // straight to stage 4 with label 84 and applies the soft keys again.
      switch (this.stage)
      {
      case 0: 
        if (this.game.mode == 1) {
          this.textId = 152;
        } else if (this.game.mode == 2) {
          this.textId = 155;
        }
        break;
      case 1: 
        if (this.game.mode == 1) {
          this.textId = 153;
        } else if (this.game.mode == 2) {
          this.textId = 156;
        }
        break;
      case 2: 
        if (this.game.mode == 1) {
          this.textId = 154;
        } else if (this.game.mode == 2) {
          this.textId = 157;
        }
        break;
      case 3: 
        this.textId = 84;
        this.stage = 4;
        initScreen();
        break;
      }
      this.game.paintBackground(graphics);
      graphics.setColor(65280);
      graphics.drawRect(20, 15, 84, 69);
      graphics.setColor(0);
      graphics.fillRect(21, 16, 83, 68);
      // Only sprites 2 and 3 are drawn here; modes 1 and 2 have four intro sprites.
      for (int i = 0; i <= 3; i++) {
        if ((((this.game.mode == 1) && ((this.stage == 0) || (this.stage == 1) || (this.stage == 2) || (this.stage == 3) || (this.stage == 4))) || ((this.game.mode == 2) && ((this.stage == 0) || (this.stage == 1) || (this.stage == 2) || (this.stage == 3) || (this.stage == 4)))) && (i != 0) && (i != 1))
        {
          GameScreen.introSprites[i].setScrollOffset(this.game.scrollOffset);
          GameScreen.introSprites[i].paint(graphics);
        }
      }
      // In these modes the text appears only while sprite 2 plays action 4.
      if (((this.stage == 0) || (this.stage == 1) || (this.stage == 2) || (this.stage == 3) || (this.stage == 4)) && (GameScreen.introSprites[2].getAction() == 4)) {
        drawWrappedText(graphics, this.game.getLabel(this.textId), 23, 140 - this.wrapInset, 5, 18, -1, 0, 1);
      }
    }
    // The tutorial (level 0) paints its frame inside paintTutorial, so it is left out here; mode 1
    // paints the frame only for puzzle 0.
    if (((this.game.mode == 0) && (this.game.levelIndex != 0)) || ((this.game.mode == 1) && (this.game.puzzleIndex == 0)) || (this.game.mode == 2)) {
      this.game.paintFrame(graphics);
    }
    // The intro ends on stage 4 when sprite 2 reaches tick 10 of action 3 in mode 0, or of action
    // 5 in modes 1 and 2. Everything the intro loaded is released, including the static
    // introSprites and extraSprites, and screen 8 starts. The code after this block reads no intro
    // sprite.
    if (((((this.game.mode == 0) || (this.game.mode == 2)) && (this.stage == 4)) || ((this.game.mode == 1) && (this.stage == 4))) && (((this.game.mode == 0) && (GameScreen.introSprites[2].getAction() == 3) && (GameScreen.introSprites[2].getTick() == 10)) || (((this.game.mode == 1) || (this.game.mode == 2)) && (GameScreen.introSprites[2].getAction() == 5) && (GameScreen.introSprites[2].getTick() == 10))))
    {
      this.introSheet = null;
      this.introFrames = null;
      GameScreen.introSprites = null;
      this.effectSpriteFrames = null;
      this.effectSpriteSheet = null;
      this.backgroundImage = null;
      GameScreen.extraSprites = null;
      this.game.extraImage = null;
      this.spriteSheetF = null;
      this.frameCounter = 0;
      this.blockSpriteSheet = null;
      this.game.releaseImages();
      this.SCREEN = 8;
      this.game.stopEffects();
      initScreen();
    }
    // The level caption (label 166) appears only in bitmap-font languages. The number is drawn at
    // (221, 62) with anchor 80; the bitmap path starts it at x, and the system path turns the
    // anchor into 65.
    if ((!this.game.languageCode.equals("el")) && (!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("zh-hans")) && (!this.game.languageCode.equals("zh-hant"))) {
      drawTextLine(graphics, this.game.getLabel(166), 210, 40, 68, 1);
    }
    int levelNumber = this.game.levelIndex % 5 + 1;
    if (this.game.mode == 0) {
      drawTextLine(graphics, new StringBuffer().append(levelNumber).toString(), 221, 62, 80, 1);
    } else if (this.game.mode == 1) {
      drawTextLine(graphics, new StringBuffer().append(this.game.puzzleIndex + 1).toString(), 221, 62, 80, 1);
    } else if (this.game.mode == 2) {
      drawTextLine(graphics, new StringBuffer().append(this.displayNumber).toString(), 221, 62, 80, 1);
    }
  }
  
  /**
   * Level intro loading screen. frameCounter counts calls, and frames 5, 10, 15 and 20 each do one
   * loading step; after frame 41 screen 17 starts. The steps build on each other: 20 animates the
   * sprites made in 10, which use the sheets from 5 and 10.
   */
  public void loadLevelIntro(Graphics graphics)
  {
    graphics.setColor(3655137);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
    // frameCounter is tested before it is incremented, so the switch sees values 1 to 41 and the
    // 42nd call ends the sequence.
    if (this.frameCounter++ > 40)
    {
      this.SCREEN = 17;
      this.game.resetQueue();
      initScreen();
      DataStore.release(null);
    }
    else if (((this.game.mode == 0) && ((this.game.levelIndex == 1) || (this.game.levelIndex == 8) || (this.game.levelIndex == 14) || (this.game.levelIndex == 0) || (this.game.levelIndex == 18) || (this.game.levelIndex == 5) || (this.game.levelIndex == 12))) || ((this.game.mode == 1) && (this.game.puzzleIndex == 0)) || (this.game.mode == 2))
    {
      // resources are loaded one step per frame while the loading text is shown
      switch (this.frameCounter)
      {
      case 5: 
        // Step 5 loads nothing if an earlier loadGame or intro already left mainSheet set.
        if (this.mainSheet == null)
        {
          this.mainSheetFrames = DataStore.loadFrames(3073);
          this.mainSheet = DataStore.loadBadge(3072);
          this.mainSheet.setFrames(this.mainSheetFrames);
          if (((this.game.mode == 0) && (this.game.levelIndex == 0)) || ((this.game.mode == 1) && (this.game.puzzleIndex == 0)) || (this.game.mode == 2))
          {
            if (this.game.mode == 0)
            {
              // For the tutorial, frame 107 is replaced by scaled(50) and given duration 100
              // before any sprite uses the sheet.
              this.mainSheetFrames[107] = this.mainSheetFrames[107].scaled(50);
              this.mainSheetFrames[107].setDuration(100);
            }
            this.cursorSprite = new Sprite();
            this.cursorSprite.setSheet(this.mainSheet);
            if (this.game.mode == 0) {
              this.cursorSprite.setAnimation(174);
            }
          }
        }
        break;
      case 10: 
        if (this.introSheet == null)
        {
          this.introFrames = DataStore.loadFrames(9217);
          this.introSheet = DataStore.loadBadge(9216);
          this.introSheet.setFrames(this.introFrames);
          // The tutorial gets 5 sprites, modes 1 and 2 get 4, and other intros 6. Sprites 0 to 2
          // use the intro sheet and the rest use mainSheet, which step 5 must have set.
          int count = 6;
          if ((this.game.mode == 0) && (this.game.levelIndex == 0)) {
            count = 5;
          } else if ((this.game.mode == 1) || (this.game.mode == 2)) {
            count = 4;
          }
          GameScreen.introSprites = new Sprite[count];
          for (int i = 0; i <= count - 1; i++)
          {
            GameScreen.introSprites[i] = new Sprite();
            if (i <= 2) {
              GameScreen.introSprites[i].setSheet(this.introSheet);
            } else {
              GameScreen.introSprites[i].setSheet(this.mainSheet);
            }
          }
        }
        break;
      // Mode 2 resets hoverState before the effect sprites load. loadEffectSprites does nothing
      // while its sheet is still loaded.
      case 15: 
        if (this.game.mode == 2) {
          this.hoverState = 0;
        }
        loadEffectSprites();
        break;
      case 20: 
        // The tutorial and modes 1 and 2 start sprites 0 to 2 on animations 6, 7 and 4; other
        // intros use 0, 1 and 2. For each story level, sprite 3 gets one animation and sprite 5
        // another, and sprite 4 gets 24. Level 0 sets only sprite 3 and has no sprite 5.
        if (((this.game.mode == 0) && (this.game.levelIndex == 0)) || (this.game.mode == 1) || (this.game.mode == 2))
        {
          GameScreen.introSprites[2].setAnimation(4);
          GameScreen.introSprites[0].setAnimation(6);
          GameScreen.introSprites[1].setAnimation(7);
          if (this.game.mode == 1) {
            GameScreen.introSprites[3].setAnimation(179);
          } else if (this.game.mode == 2) {
            GameScreen.introSprites[3].setAnimation(180);
          }
        }
        else
        {
          GameScreen.introSprites[2].setAnimation(2);
          GameScreen.introSprites[0].setAnimation(0);
          GameScreen.introSprites[1].setAnimation(1);
        }
        if (this.game.mode == 0) {
          if (this.game.levelIndex == 1)
          {
            GameScreen.introSprites[3].setAnimation(10);
            GameScreen.introSprites[4].setAnimation(24);
            GameScreen.introSprites[5].setAnimation(160);
          }
          else if (this.game.levelIndex == 8)
          {
            GameScreen.introSprites[3].setAnimation(11);
            GameScreen.introSprites[4].setAnimation(24);
            GameScreen.introSprites[5].setAnimation(161);
          }
          else if (this.game.levelIndex == 14)
          {
            GameScreen.introSprites[3].setAnimation(15);
            GameScreen.introSprites[4].setAnimation(24);
            GameScreen.introSprites[5].setAnimation(164);
          }
          else if (this.game.levelIndex == 0)
          {
            GameScreen.introSprites[3].setAnimation(165);
          }
          else if (this.game.levelIndex == 18)
          {
            GameScreen.introSprites[5].setAnimation(169);
            GameScreen.introSprites[4].setAnimation(24);
            GameScreen.introSprites[3].setAnimation(14);
          }
          else if (this.game.levelIndex == 5)
          {
            GameScreen.introSprites[3].setAnimation(181);
            GameScreen.introSprites[4].setAnimation(24);
            GameScreen.introSprites[5].setAnimation(19);
          }
          else if (this.game.levelIndex == 12)
          {
            GameScreen.introSprites[3].setAnimation(208);
            GameScreen.introSprites[4].setAnimation(24);
            GameScreen.introSprites[5].setAnimation(13);
          }
        }
        break;
      }
    }
    // Label 208 is drawn on every call, including the call that switches screens.
    drawWrappedText(graphics, this.game.getLabel(208), this.game.getViewWidth() >> 1, this.game.getViewWidth() - 20, 2, this.game.getViewHeight() >> 1, 17, 0, 0);
  }
  
  public void paintOptionsScreen(Graphics graphics)
  {
    int i = 88;
    int j = 52;
    paintBackgroundFill(graphics);
    drawLabelRow(graphics, this.game.getLabel(26), i, j, 65);
    // A single row, item 28, with the music state appended by drawMenuItems.
    drawMenuItems(graphics, 28, 28, 65, this.scrollIndex);
  }
  
  public void paintLevelEnd(Graphics graphics)
  {
    graphics.setColor(3655137);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
    if (this.game.mode == 0)
    {
      // Mode 0 shows title 169 and wrapped label 168, up to fourteen lines.
      drawTextLine(graphics, this.game.getLabel(169), this.game.getViewWidth() >> 1, 25, 65, 0);
      drawWrappedText(graphics, this.game.getLabel(168), this.game.getViewWidth() >> 1, (this.game.getViewWidth() >> 1) - 20, 13, 60, 17, 0, 0);
    }
    else if (this.game.mode == 1)
    {
      GameScreen.effectSprites[5].setScrollOffset(this.game.scrollOffset);
      GameScreen.effectSprites[5].setX(90);
      GameScreen.effectSprites[5].setY(41);
      GameScreen.effectSprites[5].paint(graphics);
      // For system-font languages the font index is 100, which drawTextLine turns into black text.
      // Their two text blocks sit at view - 40 and view - 130 instead of view - 50 and view - 100.
      int i = 0;
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
        i = 100;
      }
      if ((!this.game.languageCode.equals("el")) && (!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("zh-hans")) && (!this.game.languageCode.equals("zh-hant")))
      {
        // Outcomes 0, 1 and 2 pick titles 175, 173 (in font 1) and 171, and second texts 176, 174
        // and 172; label 170 is shown for all three.
        if (this.game.puzzleOutcome == 0)
        {
          drawTextLine(graphics, this.game.getLabel(175), this.game.getViewWidth() >> 1, 20, 65, 0);
          drawWrappedText(graphics, this.game.getLabel(170), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 50, 17, 0, i);
          drawWrappedText(graphics, this.game.getLabel(176), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 100, 17, 0, i);
        }
        else if (this.game.puzzleOutcome == 1)
        {
          drawTextLine(graphics, this.game.getLabel(173), this.game.getViewWidth() >> 1, 20, 65, 1);
          drawWrappedText(graphics, this.game.getLabel(170), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 50, 17, 0, i);
          drawWrappedText(graphics, this.game.getLabel(174), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 100, 17, 0, i);
        }
        else if (this.game.puzzleOutcome == 2)
        {
          drawTextLine(graphics, this.game.getLabel(171), this.game.getViewWidth() >> 1, 20, 65, 0);
          drawWrappedText(graphics, this.game.getLabel(170), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 50, 17, 0, i);
          drawWrappedText(graphics, this.game.getLabel(172), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 100, 17, 0, i);
        }
      }
      else if (this.game.puzzleOutcome == 0)
      {
        drawTextLine(graphics, this.game.getLabel(175), this.game.getViewWidth() >> 1, 20, 65, 0);
        drawWrappedText(graphics, this.game.getLabel(170), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 40, 17, 0, i);
        drawWrappedText(graphics, this.game.getLabel(176), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 130, 17, 0, i);
      }
      else if (this.game.puzzleOutcome == 1)
      {
        drawTextLine(graphics, this.game.getLabel(173), this.game.getViewWidth() >> 1, 20, 65, 1);
        drawWrappedText(graphics, this.game.getLabel(170), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 40, 17, 0, i);
        drawWrappedText(graphics, this.game.getLabel(174), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 130, 17, 0, i);
      }
      else if (this.game.puzzleOutcome == 2)
      {
        drawTextLine(graphics, this.game.getLabel(171), this.game.getViewWidth() >> 1, 20, 65, 0);
        drawWrappedText(graphics, this.game.getLabel(170), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 40, 17, 0, i);
        drawWrappedText(graphics, this.game.getLabel(172), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 13, this.game.getViewHeight() - 130, 17, 0, i);
      }
    }
  }
  
  public void paintMessage(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    // Label 225 wrapped over the plain background, six lines at most.
    drawWrappedText(graphics, this.game.getLabel(225), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 5, this.game.getViewHeight() >> 2, 17, 0, 0);
  }
  
  public void paintFramedAbout(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    graphics.setColor(255);
    graphics.fillRect(0, 32, this.game.getViewWidth(), this.game.getViewHeight() - 50);
    drawLabelRow(graphics, this.game.getLabel(33), 88, 52, 65);
    // The same text as paintAbout, drawn over a blue panel and 2 pixels further right.
    drawWrappedText(graphics, this.game.getLabel(35), (this.game.getViewWidth() >> 1) + 2, this.game.getViewWidth() - 45 - 35, 7, 50, 17, 0, 1);
  }
  
  public void paintAbout(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    drawLabelRow(graphics, this.game.getLabel(33), 88, 52, 65);
    drawWrappedText(graphics, this.game.getLabel(35), this.game.getViewWidth() >> 1, this.game.getViewWidth() - 45 - 35, 7, 50, 17, 0, 1);
  }
  
  public void paintHelpTopics(Graphics graphics)
  {
    int i = 88;
    int j = 52;
    paintBackgroundFill(graphics);
    drawLabelRow(graphics, this.game.getLabel(31), i, j, 65);
    drawMenuItems(graphics, 32, 33, 65, this.scrollIndex);
  }
  
  public void paintExitConfirm(Graphics graphics)
  {
    int i = 88;
    int j = 52;
    paintBackgroundFill(graphics);
    // Title label 42 and the wrapped question, label 43.
    drawLabelRow(graphics, this.game.getLabel(42), i, j, 65);
    drawWrappedText(graphics, this.game.getLabel(43), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 5, this.game.getViewHeight() >> 2, 17, 0, 0);
  }
  
  public void paintInputHint(Graphics graphics)
  {
    // The hint row is 42 pixels above the bottom. On screen 31 it moves to mid-height + 20 for
    // system fonts and mid-height + 35 for bitmap fonts.
    int y = this.game.getViewHeight() - 42;
    if (this.SCREEN == 31) {
      if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
        y = (this.game.getViewHeight() >> 1) + 10 + 10;
      } else {
        y = (this.game.getViewHeight() >> 1) + 10 + 25;
      }
    }
    // The hint starts only while no letter has been typed, when the left soft key or confirm is
    // held.
    if (((isLeftSoftKeyHeld()) || (isConfirmHeld())) && (!this.inputSeen)) {
      this.showMessage = true;
    }
    if (this.showMessage)
    {
      this.messageTimer += 1;
      // messageTimer counts before the test, so the hint is drawn while the timer is 1 to 49 and
      // cleared when it reaches 50. drawEditBuffer waits for messageTimer to be 0 before showing
      // its own label 165.
      if (this.messageTimer < this.messageDuration)
      {
        if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant"))) {
          drawWrappedText(graphics, this.game.getLabel(160), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 5, y, 17, 0, 0);
        } else {
          drawWrappedText(graphics, this.game.getLabel(160), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 5, y, 17, 0, 0);
        }
      }
      else
      {
        this.messageTimer = 0;
        this.showMessage = false;
      }
    }
  }
  
  public void paintHint(Graphics graphics)
  {
    // Label 177 is drawn while hintTimer is 1 to 29; the 30th call resets the timer and clears
    // showHint.
    this.hintTimer += 1;
    if (this.hintTimer < 30) {
      drawTextLine(graphics, this.game.getLabel(177), 88, 122, 65, 0);
    } else {
      this.hintTimer = 0;
      this.showHint = false;
    }
  }
  
  /**
   * Loads the effect sheet and its single sprite only while effectSpriteSheet is null; the end of the
   * level intro clears it, so it is loaded again next time.
   */
  public void loadEffectSprites()
  {
    if (this.effectSpriteSheet == null)
    {
      this.effectSpriteFrames = null;
      this.effectSpriteFrames = DataStore.loadFrames(20481);
      this.effectSpriteSheet = DataStore.loadBadge(20480);
      this.effectSpriteSheet.setFrames(this.effectSpriteFrames);
      int count = 1;
      GameScreen.extraSprites = new Sprite[count];
      for (int i = 0; i < count; i++)
      {
        GameScreen.extraSprites[i] = new Sprite();
        GameScreen.extraSprites[i].setSheet(this.effectSpriteSheet);
        GameScreen.extraSprites[i].setAnimation(0);
      }
    }
  }
  
  public void paintContinueSlotSelect(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    // When SCREEN is 29 or 30, rows 0 to 2 come from nameSlots.
    drawMenuItems(graphics, 0, 2, 65, this.scrollIndex);
    if (this.showHint) {
      paintHint(graphics);
    }
  }
  
  public void paintNewSlotSelect(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    drawMenuItems(graphics, 0, 2, 65, this.scrollIndex);
  }
  
  public void paintNameEntry(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    int i = 88;
    int j = 52;
    // Title 139 at the fixed title height, label 109 at y 42, then the edit row and the input
    // hint.
    drawLabelRow(graphics, this.game.getLabel(139), i, j, 65);
    drawTextLine(graphics, this.game.getLabel(109), i, j - 10, 65, 0);
    drawEditBuffer(graphics);
    paintInputHint(graphics);
  }
  
  public void paintOverwriteConfirm(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    drawWrappedText(graphics, this.game.getLabel(149), 88, this.game.getViewWidth() >> 1, 5, this.game.getViewHeight() >> 2, 17, 0, 0);
  }
  
  public void paintGroupUnlocked(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    drawLabelRow(graphics, this.game.getLabel(151), this.game.getViewWidth() >> 1, 17, 65);
    // Group names are labels 143 to 147, so highestGroup 2 shows label 145.
    drawTextLine(graphics, this.game.getLabel(143 + this.highestGroup), this.game.getViewWidth() >> 1, this.game.getViewHeight() - 70, 65, 0);
    drawWrappedText(graphics, this.game.getLabel(150), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 7, this.game.getViewHeight() - 100 - 40, 17, 0, 0);
  }
  
  public void paintPuzzleUnlocked(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    drawLabelRow(graphics, this.game.getLabel(162), 88, 17, 65);
    // Label 161 wrapped to half the view width minus 20, eight lines at most.
    drawWrappedText(graphics, this.game.getLabel(161), this.game.getViewWidth() >> 1, (this.game.getViewWidth() >> 1) - 20, 7, this.game.getViewHeight() >> 2, 17, 0, 0);
  }
  
  public void paintQuitConfirm(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    drawWrappedText(graphics, this.game.getLabel(164), this.game.getViewWidth() >> 1, this.game.getViewWidth() >> 1, 5, this.game.getViewHeight() >> 2, 17, 0, 0);
  }
  
  /**
   * Game loading screen. Frames 5 to 40 each do one loading step, and after frame 51 screen 9
   * starts with the dialog of its mode flagged. The steps build on each other: 10 fills the
   * array made in 5, and 15 uses both sheets.
   */
  public void loadGame(Graphics graphics)
  {
    graphics.setColor(3655137);
    graphics.fillRect(0, 0, this.game.getViewWidth(), this.game.getViewHeight());
    // frameCounter is tested before it is incremented, so the switch sees values 1 to 51 and the
    // 52nd call starts screen 9.
    if (this.frameCounter++ > 50)
    {
      this.SCREEN = 9;
      // The mode's dialog flag makes drawWrappedText and drawTextLine use the dialog line limit
      // and colour on screen 9.
      if (this.game.mode == 1) {
        this.game.puzzleDialogShown = 1;
      }
      if (this.game.mode == 0) {
        this.game.dialogShown = 1;
      }
      this.game.resetQueue();
      DataStore.release(null);
      initScreen();
    }
    else
    {
      // resources are loaded one step per frame while the loading text is shown
      switch (this.frameCounter)
      {
      // Step 5 also allocates game.sprites with 100 slots in row 0; row 1 is added in step 10.
      // Both happen only while mainSheet is still null.
      case 5: 
        if (this.mainSheet == null)
        {
          this.mainSheetFrames = DataStore.loadFrames(3073);
          this.mainSheet = DataStore.loadBadge(3072);
          this.mainSheet.setFrames(this.mainSheetFrames);
          this.game.sprites = new Sprite[2][];
          this.game.sprites[0] = new Sprite[100];
        }
        break;
      case 10: 
        if (this.blockSpriteSheet == null)
        {
          this.blockSpriteFrames = DataStore.loadFrames(11265);
          this.blockSpriteSheet = DataStore.loadBadge(11264);
          this.blockSpriteSheet.setFrames(this.blockSpriteFrames);
          // 201 sprite slots for the block sheet; step 15 fills every empty one.
          this.game.sprites[1] = new Sprite[201];
        }
        // Slot 0 gets animation 24 on the main sheet, the same animation the intros give sprite 4.
        if (this.game.sprites[0][0] == null)
        {
          this.game.sprites[0][0] = new Sprite();
          this.game.sprites[0][0].setSheet(this.mainSheet);
          this.game.sprites[0][0].setAnimation(24);
        }
        break;
      case 15: 
      {
        // Modes 0 and 1 load a level and mode 2 generates one; cellCodes must be ready before the
        // grid loop below reads it.
        if ((this.game.mode != 0) && (this.game.mode != 1))
        {
          if (this.game.mode == 2) {
            this.game.generateLevel();
          }
        }
        else {
          this.game.loadLevel();
        }
        int offset = 0;
        for (int i = 0; i < 201; i++) {
          if (this.game.sprites[1][i] == null)
          {
            this.game.sprites[1][i] = new Sprite();
            this.game.sprites[1][i].setSheet(this.blockSpriteSheet);
          }
        }
        // one sprite per grid cell, 11 rows of 7, starting at slot 10
        for (int row = 10; row >= 0; row--) {
          for (int col = 0; col < 7; col++)
          {
            int column = col;
            int slot = column + offset;
            this.game.sprites[0][(10 + slot)] = new Sprite();
            this.game.sprites[0][(10 + slot)].setSheet(this.mainSheet);
            // Cell code -1 shows animation 8 and codes 0 to 23 the animation of the same number.
            // Higher codes get no animation.
            if (this.game.cellCodes[row][col] <= 23) {
              if (this.game.cellCodes[row][col] == -1) {
                this.game.sprites[0][(10 + slot)].setAnimation(8);
              } else {
                this.game.sprites[0][(10 + slot)].setAnimation(0 + this.game.cellCodes[row][col]);
              }
            }
            // offset grows by 7 after each row, so row 10 fills slots 10 to 16, row 9 fills slots
            // 17 to 23, and row 0 fills slots 80 to 86.
            if ((col % 7 == 6) && (col != 0)) {
              offset += column + 1;
            }
          }
        }
        if (this.game.mode == 0)
        {
          // Mode 0 takes the first shot from pickShotColor, and firstShot keeps a copy.
          this.game.currentShot = this.game.pickShotColor();
          this.game.firstShot = this.game.currentShot;
        }
        else if (this.game.mode == 2)
        {
          // Mode 2 draws a random shot, and a result of 4 becomes 5, so 4 is never the starting
          // shot in this mode.
          this.game.currentShot = this.game.randomRange(0, 7);
          if (this.game.currentShot == 4) {
            this.game.currentShot += 1;
          }
          this.game.firstShot = this.game.currentShot;
        }
        else if (this.game.mode == 1)
        {
          // Mode 1 takes shots from the level's fixed sequence, with shotSequencePos as the position.
          // Past its end the game picks them.
          if (this.game.shotSequencePos < shotSequences[this.game.puzzleIndex].length)
          {
            this.game.currentShot = shotSequences[this.game.puzzleIndex][this.game.shotSequencePos];
            this.game.shotSequencePos += 1;
          }
          else
          {
            this.game.currentShot = this.game.pickShotColor();
          }
        }
        // Slot 90 shows the current shot with animation 27 + shot, so shot 3 uses 30; a new sprite
        // replaces it on each load.
        this.game.sprites[0][90] = new Sprite();
        this.game.sprites[0][90].setSheet(this.mainSheet);
        this.game.sprites[0][90].setAnimation(27 + this.game.currentShot);
        // Slot 5 is created only once, and this code gives it no animation.
        if (this.game.sprites[0][5] == null)
        {
          this.game.sprites[0][5] = new Sprite();
          this.game.sprites[0][5].setSheet(this.mainSheet);
        }
        if (this.game.mode == 0)
        {
          // lineCount rises only if SCREEN is 9 when this step runs. repeatCount counts a next
          // shot that equals the current one.
          if (this.SCREEN == 9) {
            this.game.lineCount += 1;
          }
          this.game.nextShot = this.game.pickShotColor();
          if (this.game.nextShot == this.game.currentShot) {
            this.game.repeatCount += 1;
          }
        }
        else if (this.game.mode == 2)
        {
          // Mode 2 takes the next shot from pickSpawnType.
          this.game.nextShot = this.game.pickSpawnType();
        }
        else if (this.game.mode == 1)
        {
          if (this.game.shotSequencePos < shotSequences[this.game.puzzleIndex].length)
          {
            this.game.nextShot = shotSequences[this.game.puzzleIndex][this.game.shotSequencePos];
            this.game.shotSequencePos += 1;
          }
          else
          {
            // shotSequencePos keeps advancing past the sequence end, so later reads also fall past it.
            this.game.shotSequencePos += 1;
            this.game.nextShot = this.game.pickShotColor();
          }
        }
        if (this.game.mode == 2) {
          this.hoverState = 0;
        }
        loadEffectSprites();
        // The shared sheet and its sprite are created once and kept between loads.
        if (this.sharedSpriteSheet == null)
        {
          Frame[] frameList = DataStore.loadFrames(8193);
          this.sharedSpriteSheet = DataStore.loadBadge(8192);
          this.sharedSpriteSheet.setFrames(frameList);
          GameScreen.sharedSprite = new Sprite();
          GameScreen.sharedSprite.setSheet(this.sharedSpriteSheet);
        }
        // cellX and cellY must already exist, because computeCellPositions only writes into them.
        computeCellPositions();
        break;
      }
      case 20: 
        // Step 20 builds the 77 per-cell box arrays with one Box each, plus one-element tile box
        // arrays.
        this.slotBoxes = new Box[77][];
        this.slotLeftProbes = new Box[77][];
        this.slotMiddleProbes = new Box[77][];
        this.slotRightProbes = new Box[77][];
        for (int i = 0; i < 77; i++)
        {
          this.slotBoxes[i] = new Box[1];
          this.slotLeftProbes[i] = new Box[1];
          this.slotMiddleProbes[i] = new Box[1];
          this.slotRightProbes[i] = new Box[1];
        }
        for (int i = 0; i < 77; i++) {
          for (int j = 0; j < 1; j++)
          {
            this.slotBoxes[i][j] = new Box();
            this.slotLeftProbes[i][j] = new Box();
            this.slotMiddleProbes[i][j] = new Box();
            this.slotRightProbes[i][j] = new Box();
          }
        }
        this.tileBox = new Box[1][];
        this.tileBox[0] = new Box[1];
        this.tileBox[0][0] = new Box();
        this.tileLeftProbe = new Box[1][];
        this.tileLeftProbe[0] = new Box[1];
        this.tileLeftProbe[0][0] = new Box();
        this.tileMiddleProbe = new Box[1][];
        this.tileMiddleProbe[0] = new Box[1];
        this.tileMiddleProbe[0][0] = new Box();
        this.tileRightProbe = new Box[1][];
        this.tileRightProbe[0] = new Box[1];
        this.tileRightProbe[0][0] = new Box();
        break;
      case 25: 
        // The mission type is randomRange(0, 1), and either type draws its layout from
        // randomRange(0, 4).
        this.missionType = this.game.randomRange(0, 1);
        if (this.missionType == 1) {
          this.missionLayout = this.game.randomRange(0, 4);
        } else if (this.missionType == 0) {
          this.missionLayout = this.game.randomRange(0, 4);
        }
        break;
      case 30: 
        // setupLevel runs in step 30, after the grid sprites and boxes exist.
        this.game.setupLevel();
        break;
      case 35: 
        // The panel image is loaded in step 35.
        this.game.panelImage = DataStore.getImage(39936);
        break;
      case 40: 
        // Collects the level's item ids other than -1, in order. With itemCount at 0 beforehand, a
        // row {3, -1, 5} gives itemCount 2 and itemIds {3, 5}. With no items, itemIds is left as
        // it was.
        for (int i = 0; i < levelItems[this.game.levelIndex].length; i++) {
          if (levelItems[this.game.levelIndex][i] != -1) {
            this.game.itemCount += 1;
          }
        }
        if (this.game.itemCount > 0)
        {
          this.game.itemIds = new int[this.game.itemCount];
          int next = 0;
          for (int i = 0; i < levelItems[this.game.levelIndex].length; i++) {
            if (levelItems[this.game.levelIndex][i] != -1)
            {
              this.game.itemIds[next] = levelItems[this.game.levelIndex][i];
              next++;
            }
          }
        }
        break;
      }
      // The loading caption depends on mode: 223 in mode 0, 210 in mode 1 (wrapped for Polish),
      // and 214 otherwise.
      if (this.game.mode == 0) {
        drawTextLine(graphics, this.game.getLabel(223), this.game.getViewWidth() >> 1, this.game.getViewHeight() >> 1, 65, 0);
      } else if (this.game.mode == 1) {
        if (this.game.languageCode.equals("pl")) {
          drawWrappedText(graphics, this.game.getLabel(210), this.game.getViewWidth() >> 1, this.game.getViewWidth() - 20, 2, this.game.getViewHeight() >> 1, 17, 0, 0);
        } else {
          drawTextLine(graphics, this.game.getLabel(210), this.game.getViewWidth() >> 1, this.game.getViewHeight() >> 1, 65, 0);
        }
      } else {
        drawTextLine(graphics, this.game.getLabel(214), this.game.getViewWidth() >> 1, this.game.getViewHeight() >> 1, 65, 0);
      }
    }
  }
  
  public void paintLanguageSelect(Graphics graphics)
  {
    paintMenuFill(graphics);
    // Applies soft-key layout 1 once after pendingRedraw has been set.
    if (this.pendingRedraw) {
      setSoftKeys(1);
    }
    this.pendingRedraw = false;
    int j = 28;
    int i = 88;
    int k = 40;
    // The title overlay is created with background 0. Each title string is shown only for its
    // matching languageCode, and French is split over two lines.
    this.game.backgroundColor = 0;
    this.game.overlay = GameApp.createOverlay(0, this.game.backgroundColor);
    if (this.game.languageCode.equals("en")) {
      this.game.overlay.drawString(graphics, "Select Language", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("bp")) {
      this.game.overlay.drawString(graphics, "Selecionar idioma", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("cz")) {
      this.game.overlay.drawString(graphics, "Vybrat jazyk", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("de")) {
      this.game.overlay.drawString(graphics, "W\u00e4hle Sprache", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("fr"))
    {
      this.game.overlay.drawString(graphics, "S\u00e9lectionner ", i, j - 14, 65);
      this.game.overlay.drawString(graphics, "la langue", i, j, 65);
    }
    if (this.game.languageCode.equals("it")) {
      this.game.overlay.drawString(graphics, "Seleziona Lingua", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("pl")) {
      this.game.overlay.drawString(graphics, "Wyb\u00f3r j\u0119zyka", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("ru")) {
      this.game.overlay.drawString(graphics, "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u044f\u0437\u044b\u043a", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("pt")) {
      this.game.overlay.drawString(graphics, "Selecionar idioma", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("es")) {
      this.game.overlay.drawString(graphics, "Selecciona idioma", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("sn")) {
      this.game.overlay.drawString(graphics, "Selecciona idioma", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("zh-hans")) {
      this.game.overlay.drawString(graphics, "\u9009\u62e9\u8bed\u8a00", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("zh-hant")) {
      this.game.overlay.drawString(graphics, "\u9078\u64c7\u8a9e\u8a00", i, j - 5, 65);
    }
    if (this.game.languageCode.equals("el")) {
      this.game.overlay.drawString(graphics, "\u0395\u03c0\u03b9\u03bb\u03bf\u03b3\u03ae \u0393\u03bb\u03ce\u03c3\u03c3\u03b1\u03c2", i, j - 5, 65);
    }
    // The row names are rebuilt every frame from the game's language codes; a code that is not
    // listed keeps its previous label.
    for (int m = 0; m < this.game.languageCount; m++) {
      if (this.game.languageCodes[m].equals("bp")) {
        this.languageLabels[m] = this.languageNames[0];
      } else if (this.game.languageCodes[m].equals("cz")) {
        this.languageLabels[m] = this.languageNames[1];
      } else if (this.game.languageCodes[m].equals("de")) {
        this.languageLabels[m] = this.languageNames[2];
      } else if (this.game.languageCodes[m].equals("el")) {
        this.languageLabels[m] = this.languageNames[3];
      } else if (this.game.languageCodes[m].equals("en")) {
        this.languageLabels[m] = this.languageNames[4];
      } else if (this.game.languageCodes[m].equals("es")) {
        this.languageLabels[m] = this.languageNames[5];
      } else if (this.game.languageCodes[m].equals("fr")) {
        this.languageLabels[m] = this.languageNames[6];
      } else if (this.game.languageCodes[m].equals("it")) {
        this.languageLabels[m] = this.languageNames[7];
      } else if (this.game.languageCodes[m].equals("pl")) {
        this.languageLabels[m] = this.languageNames[8];
      } else if (this.game.languageCodes[m].equals("pt")) {
        this.languageLabels[m] = this.languageNames[9];
      } else if (this.game.languageCodes[m].equals("ru")) {
        this.languageLabels[m] = this.languageNames[10];
      } else if (this.game.languageCodes[m].equals("sn")) {
        this.languageLabels[m] = this.languageNames[11];
      } else if (this.game.languageCodes[m].equals("zh-hans")) {
        this.languageLabels[m] = this.languageNames[12];
      } else if (this.game.languageCodes[m].equals("zh-hant")) {
        this.languageLabels[m] = this.languageNames[13];
      }
    }
    int selected = this.scrollIndex;
    int limit = 5 + this.scrollIndex;
    // at most five entries are visible, scrolled so the selection stays in view
    int first;
    // With scrollIndex 7, rows 3 to 7 show (7 - 5 + 1 = 3). Below 5 the window starts at 0, and
    // with fewer than six languages every language is shown.
    if (this.scrollIndex < 5) {
      first = 0;
    } else {
      first = this.scrollIndex - 5 + 1;
    }
    int last = first + 5;
    if (this.game.languageCount < 6)
    {
      first = 0;
      last = this.game.languageCount;
    }
    for (int n = first; n < last; n++)
    {
      // The selected row's overlay uses background 16711680 (0xFF0000), and the others use 0. Rows
      // are 25 + lineHeight apart, so with lineHeight 0 the third row has its text at 40 + 10 + 50
      // = 100 and its box at 40 + 50 - 8 = 82.
      if (this.scrollIndex == n)
      {
        this.game.backgroundColor = 16711680;
        this.game.overlay = GameApp.createOverlay(0, this.game.backgroundColor);
      }
      else
      {
        this.game.backgroundColor = 0;
        this.game.overlay = GameApp.createOverlay(0, this.game.backgroundColor);
      }
      this.game.overlay.drawString(graphics, this.languageLabels[n], i, k + 10 + (n - first) * (lineHeight + 25), 65);
      graphics.setColor(255);
      graphics.drawRect(2, k + (n - first) * (lineHeight + 25) - 8, this.game.getViewWidth() - 4, 20);
    }
    // Both scroll arrows are drawn at y 198 wherever the window is.
    drawScrollArrow(graphics, 3, 75, 198);
    drawScrollArrow(graphics, 2, 88, 198);
  }
  
  public void paintNameEdit(Graphics graphics)
  {
    int i = 88;
    int j = 52;
    // The same as paintNameEntry, but on the plain fill and without the title row.
    clearScreen(graphics, -20);
    drawTextLine(graphics, this.game.getLabel(109), i, j - 10, 65, 0);
    drawEditBuffer(graphics);
    paintInputHint(graphics);
  }
  
  public void paintGroupSelect(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    drawLabelRow(graphics, this.game.getLabel(110), 88, -13, 65);
    // Five group rows, labels 143 to 147; on screen 22 drawMenuItems adds the lock icons.
    drawMenuItems(graphics, 143, 147, 65, this.scrollIndex);
  }
  
  public void paintPuzzleList(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    drawLabelRow(graphics, this.game.getLabel(122), 88, 52, 65);
    // Fifteen rows, labels 123 to 137.
    drawMenuItems(graphics, 123, 137, 65, this.scrollIndex);
  }
  
  public void paintPlayMenu(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    drawLabelRow(graphics, this.game.getLabel(7), 88, 22, 65);
    // randomMode shows rows 17 to 19 even when hardMode is set; hardMode alone adds row 16.
    if (this.randomMode) {
      drawMenuItems(graphics, 17, 19, 65, this.scrollIndex);
    } else if (this.hardMode) {
      drawMenuItems(graphics, 16, 19, 65, this.scrollIndex);
    } else {
      drawMenuItems(graphics, 17, 19, 65, this.scrollIndex);
    }
  }
  
  public void paintSlotMenu(Graphics graphics)
  {
    paintBackgroundFill(graphics);
    // Two rows, labels 139 and 140.
    drawMenuItems(graphics, 139, 140, 65, this.scrollIndex);
  }
  
  public void paintStartMenu(Graphics graphics)
  {
    clearScreen(graphics, 0);
    // Rows 1 to 5; on screen 1, drawMenuItems hides the third row when there is no demo.
    drawMenuItems(graphics, 1, 5, 65, this.scrollIndex);
  }
  
  public void resetEditBuffer()
  {
    // editDelay starts at 20, so the first key press does not advance the cursor. lastDigitKey -1
    // matches no key, so that press starts a new letter.
    this.editRow = -1;
    this.cursorIndex = 0;
    this.editBuffer = null;
    this.editBuffer = new StringBuffer("------");
    this.editState = 0;
    this.editDelay = 20;
    this.lastDigitKey = -1;
    this.charRepeat = 0;
    this.cursorIndex = 0;
  }
  
  public void updateNameEntry()
  {
    // Handles one action per call, in the order delete, left, right, digit key, idle. releaseKeys
    // clears the keys after each action, so a held key acts once.
    int keyMask = ((BaseScreen)this.game).getKeyMask();
    // blinkTimer runs from 0 to 31 and wraps. drawEditBuffer shows the cursor character while bit
    // 2 is clear, which gives four calls on and four off.
    if (this.blinkTimer++ > 30) {
      this.blinkTimer = 0;
    }
    if (isDeleteHeld())
    {
      // Delete on an empty '<' steps back first, so repeated deletes erase leftwards: "AB<<<<"
      // with the cursor on position 2 steps to 1 and becomes "A<<<<<". Each deletion appends a
      // '<', so the buffer keeps six characters.
      if (this.editBuffer.charAt(this.cursorIndex) == '<')
      {
        if (this.cursorIndex > 0) {
          this.cursorIndex -= 1;
        }
        // Reaching position 0 this way clears inputSeen, which lets the input hint show again.
        if (this.cursorIndex == 0) {
          this.inputSeen = false;
        }
      }
      this.editBuffer = this.editBuffer.deleteCharAt(this.cursorIndex);
      this.editBuffer.append("<");
      releaseKeys(6);
    }
    else if (isLeftHeld())
    {
      this.editRow = 0;
      if (this.cursorIndex > 0) {
        this.cursorIndex -= 1;
      } else {
        // Left at position 0 wraps to 5, and right at 5 wraps to 0.
        this.cursorIndex = (this.editBuffer.length() - 1);
      }
      releaseKeys(6);
    }
    else if (isRightHeld())
    {
      this.editRow = 0;
      if (this.cursorIndex < this.editBuffer.length() - 1) {
        this.cursorIndex += 1;
      } else {
        this.cursorIndex = 0;
      }
      releaseKeys(7);
    }
    else if ((keyMask >= 262144) && (keyMask <= 33554432))
    {
      // digit keys cycle through their letters like a phone keypad
      this.inputSeen = true;
      // A keyMask from 262144 (bit 18) to 33554432 (bit 25), divided by 65536, leaves bits 2 to 9,
      // so key is the digit 2 to 9 given by the mask's highest bit.
      int key = highestBit(keyMask / 65536);
      int extra = 0;
      if (key != this.lastDigitKey)
      {
        // A different key first moves the cursor on if the previous letter is still pending
        // (editDelay 1 to 19), then starts at the new key's first letter.
        if ((this.editDelay < 20) && (this.editDelay > 0) && (this.cursorIndex < this.editBuffer.length() - 1)) {
          this.cursorIndex += 1;
        }
        this.charRepeat = 0;
        this.editDelay = 0;
      }
      else if ((this.editDelay < 20) || (this.cursorIndex == this.editBuffer.length() - 1))
      {
        // The same key pressed within 20 idle frames, or at the last position, steps to the next
        // letter. It wraps after three letters, or after four for keys 7 and 9.
        this.editDelay = 0;
        this.charRepeat = ((byte)(this.charRepeat + 1));
        if ((key != 7) && (key != 9))
        {
          if (this.charRepeat > 2) {
            this.charRepeat = 0;
          }
        }
        else if (this.charRepeat > 3) {
          this.charRepeat = 0;
        }
      }
      // Keys 8 and 9 start one letter later, past the fourth letter of key 7.
      if (key > 7) {
        extra = 1;
      }
      this.lastDigitKey = ((byte)key);
      key -= 2;
      // The alphabet index is (key - 2) * 3 + charRepeat + extra + 1. Key 2 gives 1 to 3 (A to C),
      // key 7 gives 16 to 19 (P to S), key 8 with extra 1 gives 20 to 22 (T to V), and key 9 gives
      // 23 to 26 (W to Z).
      this.editBuffer.setCharAt(this.cursorIndex, this.alphabet.charAt(key * 3 + this.charRepeat + extra + 1));
      releaseKeys(8);
    }
    else if (this.editDelay < 20)
    {
      // Idle frames count up to 20. On reaching 20 the letter is accepted and the cursor moves on.
      // lastDigitKey becomes 0, which no digit key produces, so the next press starts a new letter.
      this.editDelay = ((byte)(this.editDelay + 1));
      if (this.editDelay == 20)
      {
        if (this.cursorIndex < this.editBuffer.length() - 1) {
          this.cursorIndex += 1;
        }
        this.lastDigitKey = 0;
        this.charRepeat = 0;
      }
    }
  }
  
  /**
   * Empty positions ('<' or '-') are turned into spaces in the buffer itself. The slot and
   * lastEntry change only when at least one real character was typed, so an all-empty entry leaves
   * the slot as it was. emptyCount keeps the number of empty positions.
   */
  public void storeName(int slot)
  {
    this.emptyCount = 0;
    for (int i = 0; i < this.editBuffer.length(); i++) {
      if ((this.editBuffer.charAt(i) == '<') || (this.editBuffer.charAt(i) == '-'))
      {
        this.emptyCount += 1;
        this.editBuffer.setCharAt(i, ' ');
      }
    }
    // "AB<<--" becomes "AB    " with emptyCount 4, which is below 6, so the slot and lastEntry
    // take it. "------" gives emptyCount 6 and leaves them as they were; the buffer is changed
    // either way.
    if (this.emptyCount < this.editBuffer.length())
    {
      this.nameSlots[slot] = this.editBuffer.toString();
      this.lastEntry = this.nameSlots[slot];
    }
  }
  
  // index of the highest set bit, or -1 for zero
  public int highestBit(int value)
  {
    // Narrows the search with shifts of 16, 8, 4 and 2. For 768: it is at least 256, so it shifts
    // to 3 with i = 8, and 3 adds one more, giving 9. A negative value passes no test and returns
    // 0.
    int i = 0;
    if (value >= 65536)
    {
      value >>= 16;
      i += 16;
    }
    if (value >= 256)
    {
      value >>= 8;
      i += 8;
    }
    if (value >= 16)
    {
      value >>= 4;
      i += 4;
    }
    if (value >= 4)
    {
      value >>= 2;
      i += 2;
    }
    if (value >= 2) {
      i++;
    }
    return value == 0 ? -1 : i;
  }
  
  public void drawEditBuffer(Graphics graphics)
  {
    // The edit row is at y 79; system fonts get a 20-pixel box and text 6 pixels lower.
    int y = 79;
    int extraY = 0;
    int boxHeight = 16;
    if ((this.game.languageCode.equals("el")) || (this.game.languageCode.equals("ru")) || (this.game.languageCode.equals("zh-hans")) || (this.game.languageCode.equals("zh-hant")))
    {
      boxHeight = 20;
      extraY = 6;
    }
    for (int pos = 0; pos < this.editBuffer.length(); pos++) {
      if ((!this.game.languageCode.equals("el")) && (!this.game.languageCode.equals("ru")) && (!this.game.languageCode.equals("zh-hans")) && (!this.game.languageCode.equals("zh-hant")))
      {
        // Bitmap fonts place characters 7 apart from x 69, centred, so position 5 is at 104. The
        // cursor character is drawn only while blink bit 2 is clear, which makes it flash.
        if (pos != this.cursorIndex) {
          drawTextLine(graphics, new StringBuffer().append(this.editBuffer.charAt(pos)).toString(), 69 + pos * 7, y, 65, 0);
        }
        if ((this.blinkTimer & 0x4) == 0) {
          drawTextLine(graphics, new StringBuffer().append(this.editBuffer.charAt(this.cursorIndex)).toString(), 69 + this.cursorIndex * 7, y, 65, 0);
        }
      }
      else
      {
        // the system font shows '-' in place of the '<' filler, restored afterwards
        if (pos != this.cursorIndex)
        {
          // System fonts place characters 9 apart, so position 5 is at 114, and they show '<' as
          // '-' by changing the buffer before drawing.
          if (this.editBuffer.charAt(pos) == '<') {
            this.editBuffer.setCharAt(pos, '-');
          }
          drawTextLine(graphics, new StringBuffer().append(this.editBuffer.charAt(pos)).toString(), 69 + pos * 9, y + extraY + 5, 65, 0);
        }
        if ((this.blinkTimer & 0x4) == 0)
        {
          if (this.editBuffer.charAt(this.cursorIndex) == '<') {
            this.editBuffer.setCharAt(this.cursorIndex, '-');
          }
          drawTextLine(graphics, new StringBuffer().append(this.editBuffer.charAt(this.cursorIndex)).toString(), 69 + this.cursorIndex * 9, y + extraY + 5, 65, 0);
        }
        // After each position is drawn, a '-' there becomes '<', including the original '-'
        // fillers, so the buffer settles on '<' for empty places; storeName treats both characters
        // as empty.
        if (this.editBuffer.charAt(pos) == '-') {
          this.editBuffer.setCharAt(pos, '<');
        }
      }
    }
    // Screen 31 draws the frame at x 2; other screens draw it at x 0 and one pixel lower.
    if (this.SCREEN == 31)
    {
      graphics.setColor(255);
      graphics.drawRect(2, y + 3 - 8 - 2, this.game.getViewWidth() - 4, boxHeight);
    }
    else
    {
      graphics.setColor(255);
      graphics.drawRect(0, y + 4 - 8 - 2, this.game.getViewWidth() - 4, boxHeight);
    }
    // Once a letter has been typed and no hint is running, label 165 is wrapped below the row. Its
    // maxLines argument is y + 25 = 104, so in practice every line shows.
    if ((this.inputSeen) && (this.messageTimer == 0)) {
      drawWrappedText(graphics, this.game.getLabel(165), 88, this.game.getViewWidth() - 30, y + 5 + 20, (this.game.getViewHeight() >> 2) + 30 + 20 + 10, 17, 0, 0);
    }
  }
  
  public void computeCellPositions()
  {
    // Cells are 10 pixels apart across and 9 pixels down, and odd rows start at x 28 instead of
    // 23. Row 3, column 2 lands at x = 2 * 9 + 28 + 2 = 48 and y = 3 * 9 + 16 = 43.
    for (int i = 10; i >= 0; i--)
    {
      // odd rows are shifted to the right
      int j = 23;
      if (i % 2 != 0) {
        j = 28;
      }
      for (int k = 0; k < 7; k++)
      {
        this.cellX[i][k] = (k * 9 + j + k * 1);
        this.cellY[i][k] = (i * 9 + 16 + i * 0);
      }
    }
  }
  
  /**
   * Records the soft-key layout as leftSoftKeyCommand and rightSoftKeyCommand, where -1 means none. A pending menu
   * (pendingMenuId above -1) is cleared first. An unlisted layout otherwise keeps the previous
   * values.
   */
  public void setSoftKeys(int layout)
  {
    // The clear runs before the layout is applied, so with a pending menu an unlisted layout
    // leaves both commands at -1 rather than at their old values. pendingMenuId itself is not
    // changed here.
    if (this.pendingMenuId > -1) {
      clearSoftKeys();
    }
    // Distinct results: 13 gives none; 0 gives right 3 only; 6 and 16 give right 1 only; 1, 4, 11
    // and 15 give left 0 only; 2, 5, 7 and 9 give left 0 and right 1; 3, 8 and 10 give left 0 and
    // right 2; 12 and 14 give left 0 and right 3.
    if (layout == 13)
    {
      this.leftSoftKeyCommand = -1;
      this.rightSoftKeyCommand = -1;
    }
    else if (layout == 0)
    {
      this.leftSoftKeyCommand = -1;
      this.rightSoftKeyCommand = 3;
    }
    else if (layout == 1)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = -1;
    }
    else if (layout == 2)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = 1;
    }
    else if (layout == 3)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = 2;
    }
    else if (layout == 4)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = -1;
    }
    else if (layout == 7)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = 1;
    }
    else if (layout == 5)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = 1;
    }
    else if (layout == 6)
    {
      this.leftSoftKeyCommand = -1;
      this.rightSoftKeyCommand = 1;
    }
    else if (layout == 8)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = 2;
    }
    else if (layout == 9)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = 1;
    }
    else if (layout == 10)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = 2;
    }
    else if (layout == 11)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = -1;
    }
    else if (layout == 12)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = 3;
    }
    else if (layout == 14)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = 3;
    }
    else if (layout == 15)
    {
      this.leftSoftKeyCommand = 0;
      this.rightSoftKeyCommand = -1;
    }
    else if (layout == 16)
    {
      this.leftSoftKeyCommand = -1;
      this.rightSoftKeyCommand = 1;
    }
  }
  
  public void clearSoftKeys()
  {
    this.leftSoftKeyCommand = -1;
    this.rightSoftKeyCommand = -1;
  }
  
  /**
   * Clears every held key in the game, so the press that led here is handled once.
   */
  public void releaseKeys(int reason)
  {
    ((BaseScreen)this.game).clearKeys();
  }
  
  public boolean isDeleteHeld()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)10);
  }
  
  public boolean isBackKeyHeld()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)3);
  }
  
  public boolean isKey5Held()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)21);
  }
  
  public boolean isClearHeld()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)23);
  }
  
  public boolean isUpKeyHeld()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)1);
  }
  
  public boolean isDownKeyHeld()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)6);
  }
  
  public boolean isLeftHeld()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)2);
  }
  
  public boolean isRightHeld()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)5);
  }
  
  public boolean isLeftSoftKeyHeld()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)27);
  }
  
  public boolean isRightSoftKeyHeld()
  {
    return ((BaseScreen)this.game).isKeyHeld((byte)29);
  }
  
  public boolean isConfirmHeld()
  {
    // Outside screens 31 and 21, key code 21 also confirms; isKey5Held tests the same code. On
    // those two screens only code 8 confirms.
    if ((this.SCREEN != 31) && (this.SCREEN != 21)) {
      return (((BaseScreen)this.game).isKeyHeld((byte)8)) || (((BaseScreen)this.game).isKeyHeld((byte)21));
    }
    return ((BaseScreen)this.game).isKeyHeld((byte)8);
  }
  
  // action 1 loads the record, action 0 saves it
  public void accessRecord(byte action, int recordId)
  {
    if (action == 1)
    {
      // Loading reads from position 0, field by field, in exactly the order saving writes. A field
      // added on one side must go in at the same place on the other, or every later field is read
      // from the wrong bytes.
      BaseScreen.readBuffer = ((BaseScreen)this.game).openRecord(recordId);
      BaseScreen.readPos = 0;
      if (BaseScreen.readBuffer != null)
      {
        this.game.mode = BaseScreen.readByte();
        this.game.levelIndex = BaseScreen.readInt();
        this.game.puzzleIndex = BaseScreen.readInt();
        this.level1IntroSeen = BaseScreen.readBoolean();
        this.level5IntroSeen = BaseScreen.readBoolean();
        this.level12IntroSeen = BaseScreen.readBoolean();
        this.level18IntroSeen = BaseScreen.readBoolean();
        this.level8IntroSeen = BaseScreen.readBoolean();
        this.level14IntroSeen = BaseScreen.readBoolean();
        this.level0IntroSeen = BaseScreen.readBoolean();
        this.puzzleIntroSeen = BaseScreen.readBoolean();
        this.endlessIntroSeen = BaseScreen.readBoolean();
        this.maxProgress = BaseScreen.readInt();
        this.profileCreated = BaseScreen.readBoolean();
        this.selectedSlot = BaseScreen.readInt();
        this.lastSlot = BaseScreen.readInt();
        // The slot names, levelMap rows and unlockShown are read using the current array sizes, so
        // those sizes must match the ones used when the record was saved.
        for (int i = 0; i < 3; i++) {
          this.nameSlots[i] = BaseScreen.readString();
        }
        this.game.bonusCount = BaseScreen.readInt();
        for (int j = 0; j < this.game.levelMap.length; j++) {
          for (int i = 0; i < this.game.levelMap[j].length; i++) {
            this.game.levelMap[j][i] = BaseScreen.readInt();
          }
        }
        for (int j = 0; j < this.unlockShown.length; j++) {
          this.unlockShown[j] = BaseScreen.readInt();
        }
        this.currentGroup = BaseScreen.readInt();
        this.displayNumber = BaseScreen.readInt();
        this.lastEntry = BaseScreen.readString();
        this.randomMode = BaseScreen.readBoolean();
        return;
      }
      // Without a stored record the game is reset and the intro flags and profileCreated are cleared.
      this.game.resetGame();
      this.game.levelIndex = 0;
      this.game.puzzleIndex = 0;
      this.level1IntroSeen = false;
      this.level5IntroSeen = false;
      this.level12IntroSeen = false;
      this.level18IntroSeen = false;
      this.level8IntroSeen = false;
      this.level14IntroSeen = false;
      this.level0IntroSeen = false;
      this.puzzleIntroSeen = false;
      this.endlessIntroSeen = false;
      this.profileCreated = false;
    }
    else if (action == 0)
    {
      // Saving sets savedOnce, which adds item 71 to the pause menu.
      this.savedOnce = true;
      // Each save builds a fresh 1024-byte buffer, hands it to saveRecord under recordId, and
      // drops it afterwards.
      BaseScreen.writeBuffer = new byte[1024];
      BaseScreen.writePos = 0;
      BaseScreen.writeByte(this.game.mode);
      BaseScreen.writeInt(this.game.levelIndex);
      BaseScreen.writeInt(this.game.puzzleIndex);
      BaseScreen.writeBoolean(this.level1IntroSeen);
      BaseScreen.writeBoolean(this.level5IntroSeen);
      BaseScreen.writeBoolean(this.level12IntroSeen);
      BaseScreen.writeBoolean(this.level18IntroSeen);
      BaseScreen.writeBoolean(this.level8IntroSeen);
      BaseScreen.writeBoolean(this.level14IntroSeen);
      BaseScreen.writeBoolean(this.level0IntroSeen);
      BaseScreen.writeBoolean(this.puzzleIntroSeen);
      BaseScreen.writeBoolean(this.endlessIntroSeen);
      BaseScreen.writeInt(this.maxProgress);
      BaseScreen.writeBoolean(this.profileCreated);
      BaseScreen.writeInt(this.selectedSlot);
      BaseScreen.writeInt(this.lastSlot);
      for (int i = 0; i < 3; i++) {
        BaseScreen.writeString(this.nameSlots[i]);
      }
      BaseScreen.writeInt(this.game.bonusCount);
      for (int j = 0; j < this.game.levelMap.length; j++) {
        for (int i = 0; i < this.game.levelMap[j].length; i++) {
          BaseScreen.writeInt(this.game.levelMap[j][i]);
        }
      }
      for (int j = 0; j < this.unlockShown.length; j++) {
        BaseScreen.writeInt(this.unlockShown[j]);
      }
      BaseScreen.writeInt(this.currentGroup);
      BaseScreen.writeInt(this.displayNumber);
      BaseScreen.writeString(this.lastEntry);
      // The record ends with randomMode; savedOnce, hardMode and hasBonus are not stored.
      BaseScreen.writeBoolean(this.randomMode);
      ((BaseScreen)this.game).saveRecord(recordId, BaseScreen.writeBuffer);
      BaseScreen.writeBuffer = null;
    }
  }
  
  /**
   * Clears progress and the intro flags, zeroes the target, status and value columns of every level, and
   * saves at once into record slotRecordIds[selectedSlot].
   */
  public void resetProgress()
  {
    this.maxProgress = 0;
    this.game.bonusCount = 0;
    this.hardMode = false;
    this.hasBonus = false;
    this.currentGroup = 0;
    this.highestGroup = 0;
    this.game.levelIndex = 0;
    this.level1IntroSeen = false;
    this.level5IntroSeen = false;
    this.level12IntroSeen = false;
    this.level18IntroSeen = false;
    this.level8IntroSeen = false;
    this.level14IntroSeen = false;
    this.level0IntroSeen = false;
    this.puzzleIntroSeen = false;
    this.endlessIntroSeen = false;
    for (int j = 0; j < this.game.levelMap.length; j++)
    {
      this.game.levelMap[j][this.game.targetRow] = 0;
      this.game.levelMap[j][this.game.statusColumn] = 0;
      this.game.levelMap[j][this.game.valueColumn] = 0;
    }
    for (int i = 0; i < this.unlockShown.length; i++) {
      this.unlockShown[i] = 0;
    }
    // nameSlots, lastEntry, displayNumber and randomMode are kept as they are and saved along with
    // the reset progress.
    accessRecord((byte)0, slotRecordIds[this.selectedSlot]);
  }
}
