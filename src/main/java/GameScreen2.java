/*
 * Draws the menus, text pages, HUD, intro scenes and loading screens of a J2ME game inside a
 * 128x160 clip, and keeps the menu, name-entry and save state those screens share. The int SCREEN
 * names the current screen: the draw methods branch on it, and setupScreen is run after each
 * change of SCREEN to set menuIndex and the soft-key icons. Text goes from drawWrappedText and
 * drawMenuItems down to drawTextLine, which cuts glyph cells out of bitmap font sheets using
 * charWidth and mapAccentedChar, or uses the platform Font for el, ru, zh-hans and zh-hant. The
 * splash, intro-loading and level-loading screens count frameCounter and build animations, sprites
 * and board data on fixed counts before switching SCREEN. selectedItem serves both as the menu
 * cursor and as the first visible line of wrapped text, and persistState reads and writes progress
 * as one fixed, ordered list of fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads most game state through the GameScreen it is given and the PackConstants tables
 * (glyphWidths, puzzlePieces, levelItemTypes, saveRecordIds); all of its own fields are public so
 * that state can be read and changed from outside.
 */
public class GameScreen2 implements PackConstants {

    /**
     * Owner of the text table, fonts, images, sprites, board and key state; set once by the
     * constructor and dereferenced by almost every method here.
     */
    public GameScreen game;

    /**
     * Current screen id, starting at 11. setupScreen and most draw methods switch on it, and the
     * splash, loading and intro screens assign a new value themselves when they finish.
     */
    public int SCREEN = 11;
    public Image logoImage;
    /**
     * Both grids are written by initGridPositions for rows 0..10 and columns 0..6, so each array
     * needs at least 11 rows of 7 entries before drawLevelLoading reaches count 15.
     */
    public int[][] cellX;               // pixel X of each grid cell  [row][col]
    public int[][] cellY;               // pixel Y of each grid cell  [row][col]
    public Cell[] backFrames;
    public Image backgroundImage;
    /**
     * Running score kept as a long; drawHud adds to it in steps of 100 on screen 9, and the result
     * and stats screens print it plus their bonus.
     */
    public long score = 0;
    /**
     * Amount the HUD count-up heads for; a value of 0 or less means there is nothing to count.
     */
    public int targetScore;
    /**
     * Amount counted so far; drawHud raises it by 100 per call while it is below a positive
     * targetScore, so it can end up to 99 above the target.
     */
    public int displayedScore;
    public int bonusIntroTimer;
    /**
     * Printed after text 0x4B on the result and stats screens.
     */
    public int killCount;
    public int turnPopCount;
    public int barHeight;
    public int savedBarHeight;
    public int pendingAction = 0;
    public int bonusClock = 77;
    /**
     * Printed as "Nx1000"; drawStatsScreen zeroes it in place when it is 2 or less before adding
     * multiplier * 1000 to the total.
     */
    public int chainCount;
    public int multiplier;
    /**
     * Bonus total raised by the count-up in drawHud on screens other than 9, shown in the score
     * box on screen 18 and added to the stats total.
     */
    public int bonus;
    public int comboCount;
    public int helpMenuItem;
    public int mainMenuItem;
    public int extraCounter;
    /**
     * Per-screen menu bound set by setupScreen; on the puzzle list it is the last unlocked row,
     * and -1 when no puzzle is unlocked.
     */
    public int menuIndex = 0;
    public int lastGroupIndex = 0;
    /**
     * Stage shown in experiment mode's HUD and intro, saved and restored by persistState.
     */
    public int stageNumber = 1;
    public int themeIndex;
    /**
     * False while drawHud is still counting displayedScore up, true once it has caught up or
     * targetScore is not positive.
     */
    public boolean scoreTallied = true;
    public int scrollOffset; // list scroll offset
    /**
     * Static scratch metrics shared by the text routines: drawTextLine sets both to the current
     * font cell, while drawWrappedText reuses glyphWidth per character and glyphHeight as the
     * default renderer's baseline, so each call overwrites what the other left.
     */
    public static int glyphWidth;
    public static int glyphHeight;
    /**
     * Extra row height: drawMenuItems spaces rows by lineHeight + 17 and drawLanguageSelect by
     * lineHeight + 25. setupScreen and drawCredits zero it, and drawWrappedText sets it from
     * glyphHeight, so a menu drawn after wrapped text on the same screen gets taller rows.
     */
    public static int lineHeight;
    /**
     * Menu cursor, also read by drawWrappedText as the first line to show and clamped there;
     * prevIndex and nextIndex compute wrapped moves from it without changing it.
     */
    public int selectedItem = 0;
    /**
     * Anchor used for the wrapped line being drawn; drawWrappedText resets it to 20 (top-left) at
     * the start of each call.
     */
    public int textAlign = 20;
    public int lineX = 10;
    public int lineSpacing = 18;
    public int modeFlag = 0;
    /**
     * Set to 200 while a '~' line is drawn so drawTextLine uses the highlight colour for native
     * fonts; drawTextLine writes 0 back after its native path.
     */
    public int lineHighlight = 0x000000;
    public int lastLineIndex = -1;
    /**
     * Characters per forced line for Chinese text: 8 on the popup screens and 11 elsewhere, set by
     * drawWrappedText.
     */
    public int lineCharLimit = 8;
    /**
     * Play clock advanced by tickTime on screen 9 and printed as hh:mm:ss by drawStatsScreen;
     * tickAccumulator below holds the part of a second counted so far.
     */
    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;
    public int tickAccumulator = 0;
    public String unusedText = "";
    /**
     * Frame count for the splash, intro-loading and level-loading screens. drawIntroLoading and
     * drawLevelLoading do not zero it on entry, so it must be 0 when they start; drawSplash and
     * both intro exits set it back to 0.
     */
    public int frameCounter = 0;
    /**
     * Single sprite of the story scene, created by drawIntroLoading at count 5 for classic level
     * 0, maze puzzle 0 and experiment mode.
     */
    public Sprite mainSprite;
    /**
     * Animations decoded through ResourceDecoder. Each loader builds one only while its field is
     * null, so setting a field to null makes the next loading screen decode it again.
     */
    public Animation mainAnim;
    public Animation effectAnim;
    public Animation backAnim;
    public Animation buttonAnim;
    public Animation cursorAnim;
    public Animation extraAnim;
    /**
     * Position of mainSprite in the story scene, moved each drawn frame by the sprite's own delta.
     */
    public int spriteX;
    public int spriteY;
    /**
     * Step of the current intro or story scene. drawLevelIntro and drawStoryScreen choose text and
     * actors from it, and setupScreen's screen 17 chooses the soft-key menu from it.
     */
    public byte phase = 0;
    /**
     * Text-table id shown in the intro text box; -1 until a phase sets it, and kept between phases
     * that set nothing.
     */
    public int textKey = -1;
    /**
     * Subtracted from 0x8C (or 0x8E) in the intro scenes, giving a wrap width of 60 px (62 px).
     */
    public int wrapInset = 80;
    public Cell[] mainFrames;
    public Cell[] effectFrames;
    public Cell[] cursorFrames;
    /**
     * Set by drawHint when the left soft key or select is pressed; hintTimer counts calls while it
     * shows and hintDuration is the call count after which it hides.
     */
    public boolean hintVisible = false;
    public int hintTimer = 0;
    public int hintDuration = 50;
    /**
     * noticeVisible gates drawNotice on the continue screen; noticeTimer counts its calls up to
     * 30.
     */
    public boolean noticeVisible;
    public int noticeTimer;
    /**
     * Five ints saved and loaded by persistState and zeroed by resetProgress; its length fixes how
     * many ints the save record holds for it.
     */
    public int[] unlockShown = new int[5];
    public byte unusedByte = 0;
    /**
     * Zeroed by both loading screens when the mode is experiment.
     */
    public byte resultState;
    public int unusedInt;
    /**
     * When true, the next drawLanguageSelect sets soft-key menu 1 and clears it, so the icons are
     * set once per entry.
     */
    public boolean pendingRedraw;
    /**
     * Display names indexed 0..0x12 by drawLanguageSelect, one for each language code it
     * recognises.
     */
    public String[] languageNames = {
            "Brazilian Portuguese", "Czech", "German", "Greek", "English",
            "Spanish", "French", "Croatia", "Hungarian", "Italian",
            "Dutch", "Polish", "Portuguese", "Romania", "Russian",
            "Slovak", "Neutral Spanish", "Chinese Simplified", "Chinese Traditional"
    };
    public String[] languageLabels = new String[0x12];
    public int languageScroll;
    /**
     * highestGroup is maxProgress / 5 (set on screen 22) and decides how many group rows are open;
     * currentGroup is the saved group and becomes selectedItem when the group menu opens.
     */
    public int highestGroup = 0;
    public int maxProgress = 0;
    public int currentGroup = 0;
    /**
     * True once a digit key writes a letter; drawHint shows nothing while it is set, and deleting
     * back to position 0 clears it.
     */
    public boolean editing;
    /**
     * Number of '<' or '-' positions found by the last commitName; -1 before any call.
     */
    public int blankCount = -1;
    /**
     * Last committed name; saved and restored by persistState.
     */
    public String savedName = "";
    /**
     * Label of a slot with no name. setupScreen's screen 31 compares slotNames against it with
     * equals, so it matches by value.
     */
    public String emptyLabel = " Empty ";
    /**
     * Names of the three save slots shown on the slot screens, saved and loaded by persistState;
     * commitName replaces one entry, and the '<' blanks in a name stay in it.
     */
    public String[] slotNames = {emptyLabel, emptyLabel, emptyLabel};
    public String[] slotNamesBackup = {emptyLabel, emptyLabel, emptyLabel};
    public int selectedSlot = 0;
    public int lastSlot = 0;
    /**
     * Cycles 0..31 in updateTextInput; drawNameEntry shows the cursor letter while bit 2 of it is
     * clear.
     */
    public int blinkTimer = 0;
    public int cursorPos;
    public int cursorDirection;
    /**
     * '_' followed by A..Z. updateTextInput indexes from 1 upwards, so index 0 is not reached from
     * a digit key.
     */
    public String charset = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Six-character name being edited, created by resetTextInput; '<' and '-' mark blank
     * positions.
     */
    public StringBuffer nameBuffer;
    public byte charMode = 0;
    /**
     * Frames since the last digit press, counted up to 20; 20 means no letter is waiting to be
     * confirmed.
     */
    public byte charIdle = 0;
    /**
     * Digit of the last press; -1 after resetTextInput and 0 after the idle timeout, so the next
     * press is treated as a new key.
     */
    public byte lastKey = -1;
    /**
     * Which letter of the current key is showing: 0..2, or 0..3 for keys 7 and 9.
     */
    public byte charIndex = 0;
    /**
     * Both stay -1 until count 25 of drawLevelLoading sets them.
     */
    public int missionType = -1;
    public int missionLayout = -1;
    public Box[][] cellBoxes;
    public Box[][] cellLeftProbes;
    public Box[][] cellMiddleProbes;
    public Box[][] cellRightProbes;
    /**
     * One Box per board cell in each of the four slot arrays, 77 = 11 rows of 7, plus a single Box
     * in each tile array; all are built at count 20 of drawLevelLoading.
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
     * When non-negative, setSoftIcons clears both icons before applying the requested menu.
     */
    public int pendingMenu = -1;
    public String hintText = "";
    public String emptyText = "";
    /**
     * Icon ids for the two soft keys; -1 is the value clearSoftIcons and menu 13 use for no icon.
     */
    public int leftSoftIcon = -1;
    public int rightSoftIcon = -1;
    /**
     * Per-level intro flags, saved and restored by persistState in a fixed order and cleared by
     * resetProgress and by a load that finds no record.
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
    public boolean savedOnce;
    /**
     * Set when screen 25 opens and saved with the profile; a load without a record clears it.
     */
    public boolean profileCreated;
    public boolean unusedFlag;
    /**
     * Change which rows the profile menu lists; only optionTwo is stored in the save record.
     */
    public boolean optionOne;
    public boolean optionTwo;

    /**
     * Only the GameScreen reference is stored here; text and font sheets come from loadAssets
     * during the splash.
     */
    public GameScreen2(GameScreen gameRef) {
        game = gameRef;
    }

    // Screen routing: run once per screen entry to reset per-screen state
    public void setupScreen() {
        // Screens without a case here keep menuIndex and the soft-key icons from the previous
        // screen.
        switch (SCREEN) {
            case 0:
            case 8:
            case 16: {
                clearSoftIcons();
                break;
            }
            // Start menu: drawStartMenu lists text ids 1..5 and hides one row when there is no
            // demo URL.
            case 1: {
                menuIndex = 5;
                setSoftIcons(1);
                break;
            }
            case 2: {
                menuIndex = 4;
                setSoftIcons(1);
                break;
            }
            // Screen 4 starts on row 0 with left icon 0 and right icon 1.
            case 4: {
                menuIndex = 0;
                setSoftIcons(2);
                break;
            }
            // Menu 16 gives no left icon and right icon 1.
            case 5:
            case 6: {
                setSoftIcons(16);
                break;
            }
            case 7: {
                setSoftIcons(3);
                break;
            }
            case 9: {
                setSoftIcons(13);
                break;
            }
            // With pendingMenu negative, the clear then menu 1 leaves left icon 0 and no right
            // icon.
            case 10: {
                clearSoftIcons();
                setSoftIcons(1);
                break;
            }
            case 11: {
                setSoftIcons(3);
                break;
            }
            case 12: {
                setSoftIcons(1);
                break;
            }
            case 13: {
                setSoftIcons(3);
                break;
            }
            // Screen 14 uses margin 0x23 in drawMenuItems, 20 px higher than the default 0x37.
            case 14: {
                menuIndex = 3;
                setSoftIcons(1);
                break;
            }
            case 15: {
                setSoftIcons(1);
                break;
            }
            case 17: {
                // Before phase 3 (phase 15 in level 0) the soft-key icons use menu 8; from then on it uses
                // menu 14.
                if ((game.level != 0 && phase < 3) || (game.level == 0 && phase < 15)) {
                    setSoftIcons(8);
                } else {
                    setSoftIcons(14);
                }
                break;
            }
            case 18: {
                clearSoftIcons();
                break;
            }
            case 19:
            case 47: {
                setSoftIcons(3);
                break;
            }
            // Rewinding hintTimer lets a hint shown on this screen run for the full hintDuration.
            case 20: {
                hintTimer = 0;
                break;
            }
            case 21: {
                setSoftIcons(2);
                break;
            }
            case 22: {
                selectedItem = currentGroup;
                // One rank per five progress steps: maxProgress 12 gives highestGroup 2.
                highestGroup = maxProgress / 5;
                menuIndex = 5;
                lastGroupIndex = highestGroup;
                setSoftIcons(2);
                break;
            }
            case 23: {
                scrollOffset = 0;
                // Selects the last entry. With an empty list, menuIndex is -1 and soft-key icon menu 6 is
                // used.
                menuIndex = game.unlockedPuzzles - 1;
                if (game.unlockedPuzzles > 0) {
                    setSoftIcons(2);
                } else {
                    setSoftIcons(6);
                }
                break;
            }
            // menuIndex tracks the profile menu's rows: three rows give 2, and optionOne without
            // optionTwo adds row 0x10 for 3; a non-null demoUrl lowers each value by one.
            case 24: {
                selectedItem = 0;
                currentGroup = 0;
                menuIndex = 2;
                if (optionOne) {
                    menuIndex = 3;
                }
                if (optionTwo) {
                    menuIndex = 2;
                }
                if (game.demoUrl != null) {
                    menuIndex = 1;
                    if (optionOne) {
                        menuIndex = 2;
                    }
                    if (optionTwo) {
                        menuIndex = 1;
                    }
                }
                setSoftIcons(2);
                break;
            }
            // The later assignment wins, so menuIndex is 1.
            case 25: {
                profileCreated = true;
                menuIndex = 2;
                menuIndex = 1;
                setSoftIcons(2);
                break;
            }
            case 26: {
                menuIndex = 1;
                setSoftIcons(2);
                break;
            }
            case 29: {
                menuIndex = 2;
                setSoftIcons(2);
                break;
            }
            case 30: {
                menuIndex = 2;
                setSoftIcons(2);
                break;
            }
            // A slot showing emptyLabel gets menu 2 (left 0, right 1); a named slot gets menu 1
            // (left 0 only).
            case 31: {
                if (slotNames[selectedSlot].equals(emptyLabel)) {
                    setSoftIcons(2);
                } else {
                    setSoftIcons(1);
                }
                break;
            }
            case 32: {
                setSoftIcons(3);
                break;
            }
            case 33: {
                setSoftIcons(1);
                break;
            }
            case 34: {
                setSoftIcons(1);
                break;
            }
            case 35: {
                setSoftIcons(3);
                break;
            }
            case 36: {
                setSoftIcons(1);
                break;
            }
            case 37: {
                setSoftIcons(6);
                break;
            }
            case 38: {
                setSoftIcons(6);
                break;
            }
            case 39: {
                setSoftIcons(2);
                break;
            }
            case 40: {
                setSoftIcons(1);
                break;
            }
            case 43: {
                setSoftIcons(6);
                break;
            }
            case 44:
            case 45: {
                setSoftIcons(2);
                break;
            }
            default: {
                break;
            }
        }
        // Zeroing lineHeight restores the 17 px menu row pitch after drawWrappedText has set it
        // from the font baseline.
        lineHeight = 0;
    }

    /**
     * Draws a white triangle 10 px wide and 5 px tall with its box's top-left at (x, y): type 2
     * has its 2 px point on the top row and type 3 on the bottom row; other types draw nothing.
     * The full 128x160 clip is set first so a clip left by glyph drawing cannot cut the arrow.
     */
    public void drawArrow(Graphics g, int arrowType, int x, int y) {
        if (arrowType == 2) {
            g.setClip(0, 0, 128, 160);
            g.setColor(0xFFFFFF);
            g.drawLine(x, y + 4, x + 9, y + 4);
            g.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
            g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            g.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
            g.drawLine(x + 4, y, x + 4 + 1, y);
        } else if (arrowType == 3) {
            g.setClip(0, 0, 128, 160);
            g.setColor(0xFFFFFF);
            g.drawLine(x, y, x + 9, y);
            g.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
            g.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            g.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
            g.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
        }
    }

    /**
     * Draws the level box and, on screens 9 and 18, the score box along the bottom of the screen,
     * and moves the score count-up on by one step per call, so the count only finishes if it is
     * called every frame.
     */
    public void drawHud(Graphics g) {

        if (game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {
            g.setColor(0x7FEACD);
        }

        // Levels are grouped in fives and shown as group-level: level 7 gives 7 / 5 + 1 = 2 and 7
        // % 5 + 1 = 3, so "2-3".
        int levelInGroup = (game.level % 5) + 1;

        // Draw level indicator panel and text for current game mode
        if (game.mode == GameScreen.MODE_CLASSIC) {
            g.setColor(0x000000);
            // A 40x18 box at x 19 whose top is screenHeight - 19; on a 160 px screen it starts at
            // y 141.
            g.fillRect(19, (((game.getScreenHeight() - 30) + 11)), 40, 18);
            g.setColor(0x00FF00);
            g.drawRect(19, (((game.getScreenHeight() - 30) + 11)), 40, 18);

            // Native-font languages skip label 0xA6 and draw the number 7 px lower than the bitmap
            // fonts do.
            if (!game.languageCode.equals("el") && !game.languageCode.equals("ru") && !game.languageCode.equals("zh-hans") && !game.languageCode.equals("zh-hant")) {
                drawTextLine(g, game.getText(0xA6), 28, (game.getScreenHeight() - 27) + 9, 68, 1);
                drawTextLine(g, (((((game.level / 5) + 1) + "") + "-") + levelInGroup), 35, ((game.getScreenHeight() - 18) + 8), 80, 1);
            } else {
                drawTextLine(g, (((((game.level / 5) + 1) + "") + "-") + levelInGroup), 35, ((game.getScreenHeight() - 18) + 15), 80, 1);
            }
        } else if (game.mode == GameScreen.MODE_MAZE) {
            g.setColor(0x000000);
            g.fillRect(19, (((game.getScreenHeight() - 30) + 11)), 40, 18);
            g.setColor(0x00FF00);
            g.drawRect(19, (((game.getScreenHeight() - 30) + 11)), 40, 18);

            if (!game.languageCode.equals("el") && !game.languageCode.equals("ru") && !game.languageCode.equals("zh-hans") && !game.languageCode.equals("zh-hant")) {
                drawTextLine(g, game.getText(0xA6), 28, (game.getScreenHeight() - 27) + 9, 68, 1);
                // Maze mode numbers puzzles from 1, so currentPuzzle 0 shows "1".
                drawTextLine(g, (game.currentPuzzle + 1) + "", 35, ((game.getScreenHeight() - 18) + 8), 80, 1);
            } else {
                drawTextLine(g, (game.currentPuzzle + 1) + "", 35, ((game.getScreenHeight() - 18) + 15), 80, 1);
            }
        } else if (game.mode == GameScreen.MODE_EXPERIMENT) {
            g.setColor(0x000000);
            g.fillRect(19, (((game.getScreenHeight() - 30) + 11)), 40, 18);
            g.setColor(0x00FF00);
            g.drawRect(19, (((game.getScreenHeight() - 30) + 11)), 40, 18);

            if (!game.languageCode.equals("el") && !game.languageCode.equals("ru") && !game.languageCode.equals("zh-hans") && !game.languageCode.equals("zh-hant")) {
                drawTextLine(g, game.getText(0xA6), 28, (game.getScreenHeight() - 27) + 9, 68, 1);
                // Experiment mode shows stageNumber as it is, without grouping.
                drawTextLine(g, (stageNumber) + "", 35, ((game.getScreenHeight() - 18) + 8), 80, 1);
            } else {
                drawTextLine(g, (stageNumber) + "", 35, ((game.getScreenHeight() - 18) + 15), 80, 1);
            }
        }

        // Count the displayed score up towards the target
        if (SCREEN == 9) {
            // Steps are 100 per frame, so the amount added is the gap rounded up to 100. Example:
            // a target of 250 from 0 takes three frames and adds 300. scoreTallied stays false until
            // the count finishes. Screen 9 adds to score; other screens add to bonus.
            if (displayedScore < targetScore && targetScore > 0) {
                // Score goes up with displayedScore so the two stay in step during the count.
                scoreTallied = false;
                displayedScore += 100;
                score += 100;
            } else {
                scoreTallied = true;
            }
        } else {
            // Outside screen 9 the same count feeds bonus instead of score, and scoreTallied
            // follows it the same way.
            if (displayedScore < targetScore && targetScore > 0) {
                scoreTallied = false;
                if (displayedScore < targetScore) {
                    displayedScore += 100;
                    bonus += 100;
                }
            } else {
                scoreTallied = true;
            }
        }

        // Draw score display
        if (SCREEN == 9) {
            // Score box: same size as the level box but at x 70, with the number at x 85 and label
            // 0xA7 at x 75.
            g.setColor(0x000000);
            g.fillRect(70, ((game.getScreenHeight() - 30) + 11), 40, 18);
            g.setColor(0x00FF00);
            g.drawRect(70, ((game.getScreenHeight() - 30) + 11), 40, 18);

            if (!game.languageCode.equals("el") && !game.languageCode.equals("ru") && !game.languageCode.equals("zh-hans") && !game.languageCode.equals("zh-hant")) {
                drawTextLine(g, (score) + "", 85, ((game.getScreenHeight() - 18) + 8), 80, 1);
                drawTextLine(g, game.getText(0xA7), 75, (game.getScreenHeight() - 27) + 9, 68, 1);
            } else {
                drawTextLine(g, (score) + "", 85, ((game.getScreenHeight() - 18) + 15), 80, 1);
                drawTextLine(g, game.getText(0xA7), 75, (game.getScreenHeight() - 27) + 16, 68, 1);
            }
        } else if (SCREEN == 18) {
            // Screen 18 shows bonus in place of score, the sum built by the count-up on screens
            // other than 9.
            g.setColor(0x000000);
            g.fillRect(70, ((game.getScreenHeight() - 30) + 11), 40, 18);
            g.setColor(0x00FF00);
            g.drawRect(70, ((game.getScreenHeight() - 30) + 11), 40, 18);

            if (!game.languageCode.equals("el") && !game.languageCode.equals("ru") && !game.languageCode.equals("zh-hans") && !game.languageCode.equals("zh-hant")) {
                drawTextLine(g, (bonus) + "", 85, ((game.getScreenHeight() - 18) + 8), 80, 1);
                drawTextLine(g, game.getText(0xA7), 75, (game.getScreenHeight() - 27) + 9, 68, 1);
            } else {
                drawTextLine(g, (bonus) + "", 85, ((game.getScreenHeight() - 18) + 15), 80, 1);
                drawTextLine(g, game.getText(0xA7), 75, (game.getScreenHeight() - 27) + 16, 68, 1);
            }
        }

    }

    // The y argument is ignored; titles always sit at the top of the screen
    private void drawLabel(Graphics g, String label, int x, int y, int anchor) {
        // Bitmap titles use font 0 at y 3; native-font titles use font 1 at y 13.
        int top = 15;
        if (!(game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant"))) {
            drawTextLine(g, label, x, top - 12, anchor, 0);
        } else {
            drawTextLine(g, label, x, (top - 5) + 3, anchor, 1);
        }
    }

    /**
     * Draws rows firstId..lastId from the text table. Row k sits at margin + k * (lineHeight +
     * 17), so rows are 17 px apart once setupScreen has zeroed lineHeight. selectedOffset is a row
     * offset from firstId, not a text id. The selected row gets hud frame 7 and the others frame
     * 6.
     */
    private void drawMenuItems(Graphics g, int firstId, int lastId, int anchor, int selectedOffset) {
        // nativeShiftY is a vertical shift used for the native-font languages.
        int nativeShiftY = 0;
        // 0x40 is the centre of the 128 px screen, which suits the centred 0x41 anchor most
        // callers pass.
        int rowTextX = 0x40;
        int margin;
        // On screen 0x16, text moves right whenever the left column shows at least one frame-1
        // icon, which happens while highestGroup is below 4.
        if (this.SCREEN == 0x16 && this.highestGroup < 4) {
            rowTextX = 0x49;
        }
        // Native fonts draw through drawString with a baseline anchor, so their text moves 6 px
        // down.
        if (game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {
            nativeShiftY = 0x06;
        }

        // Row 0 line: 0x23 on screen 14, 0x3C on screen 1, 0x32 on screen 22 and 0x37 elsewhere.
        if (this.SCREEN == 0x0E) {
            margin = 0x23;
        } else if (this.SCREEN == 0x01) {
            margin = 0x3C;
        } else if (this.SCREEN == 0x16) {
            margin = 0x32;
        } else {
            margin = 0x37;
        }
        // Screen 0x0C puts the text at x 20; screen 0x1D keeps the default 64.
        if (this.SCREEN == 0x0C) {
            rowTextX = 0x14;
        }
        if (this.SCREEN == 0x1D) {
            rowTextX = 0x40;
        }

        // Screen 1 (start menu) is drawn by its own loop and returns early.
        if (this.SCREEN == 1) {
            for (int menuIdx = firstId; menuIdx <= lastId; menuIdx++) {
                String item = game.textTable[menuIdx];
                // Without a demo URL the row at offset 2 is hidden: its text is not drawn and
                // every later row moves up one slot. With firstId 1, ids 1, 2, 4 and 5 land on
                // rows 0..3.
                if (game.demoUrl == null) {
                    if (selectedOffset == menuIdx - firstId) {
                        if (menuIdx > firstId + 2) {
                            // The backing frame sits 7 px above the row line and the text 11 px
                            // above it; with margin 60 and lineHeight 0, offset 1 puts the backing
                            // at y 70 and the text at y 66.
                            game.hud.draw(g, 7, game.getScreenWidth() >> 1, margin + ((menuIdx - firstId) - 1) * (lineHeight + 17) - 7, 0);
                        } else {
                            game.hud.draw(g, 7, game.getScreenWidth() >> 1, margin + (menuIdx - firstId) * (lineHeight + 17) - 7, 0);
                        }
                    } else {
                        if (menuIdx > firstId + 2) {
                            game.hud.draw(g, 6, game.getScreenWidth() >> 1, margin + ((menuIdx - firstId) - 1) * (lineHeight + 17) - 7, 0);
                        } else {
                            game.hud.draw(g, 6, game.getScreenWidth() >> 1, margin + (menuIdx - firstId) * (lineHeight + 17) - 7, 0);
                        }
                    }
                } else {

                    if (selectedOffset == menuIdx - firstId) {
                        game.hud.draw(g, 7, game.getScreenWidth() >> 1, margin + (menuIdx - firstId) * (lineHeight + 17) - 7, 0);
                    } else {
                        game.hud.draw(g, 6, game.getScreenWidth() >> 1, margin + (menuIdx - firstId) * (lineHeight + 17) - 7, 0);
                    }
                }

                if (game.demoUrl == null) {
                    if (menuIdx != firstId + 2) {
                        if (menuIdx > firstId + 2) {
                            drawTextLine(g, item, rowTextX, margin + ((menuIdx - firstId) - 1) * (lineHeight + 17) - 11 + nativeShiftY, anchor, 0);
                        } else {
                            drawTextLine(g, item, rowTextX, margin + (menuIdx - firstId) * (lineHeight + 17) - 11 + nativeShiftY, anchor, 0);
                        }
                    }
                } else {
                    drawTextLine(g, item, rowTextX, margin + (menuIdx - firstId) * (lineHeight + 17) - 11 + nativeShiftY, anchor, 0);
                }
            }
            return;
        }
        if (this.SCREEN == 0x17) {
            // Puzzle list (screen 0x17): rows begin at y 53, 17 px apart, and return early when
            // done.
            int listTop = 0x19;
            int startY = 28 + listTop;
            for (int menuIdx = firstId; menuIdx <= lastId; menuIdx++) {
                // A row is drawn only when 50 < itemY < 120; with scrollOffset 0 that shows
                // offsets 0..3 at y 53, 70, 87 and 104 and hides offset 4 at y 121. Each step of
                // scrollOffset moves every row up 17 px.
                int itemY = startY + (menuIdx - firstId - this.scrollOffset) * (lineHeight + 17);
                int visible = 0;
                if (itemY > 0x19 + listTop && itemY < 0x5F + listTop) {
                    visible = 1;
                }
                String item = game.textTable[menuIdx];
                // Rows at or beyond game.unlockedPuzzles are never highlighted.
                if (selectedOffset == menuIdx - firstId && menuIdx - firstId < game.unlockedPuzzles) {

                    // Selections in rows 0..3 draw the backing at the unscrolled y, which equals
                    // the scrolled y only when scrollOffset is 0.
                    if (selectedOffset > 3) {
                        if (visible != 0) {
                            game.hud.draw(g, 7, 0x40, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                        }
                    } else {
                        if (visible != 0) {
                            game.hud.draw(g, 7, 0x40, startY + (menuIdx - firstId) * (lineHeight + 17), 0);
                        }
                    }
                } else {
                    if (selectedOffset > 3) {
                        if (visible != 0) {
                            game.hud.draw(g, 6, 0x40, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                        }
                    } else {
                        if (visible != 0) {
                            game.hud.draw(g, 6, 0x40, startY + (menuIdx - firstId) * (lineHeight + 17), 0);
                        }
                    }
                }
                // Icons at x 22: a completed entry shows frame 4, 3 or 2 for COL_LIST_RATING 0, 1
                // or 2. An incomplete entry shows frame 0, and rows past game.unlockedPuzzles show frame 1.
                if (menuIdx - firstId < game.unlockedPuzzles) {
                    // The list offset is also the puzzle index, so row k reads puzzleTable[k];
                    // rows not yet unlocked skip the table.
                    if (selectedOffset > 3) {
                        if (visible != 0) {
                            if (game.puzzleTable[menuIdx - firstId][game.COL_COMPLETE] == 1) {
                                if (game.puzzleTable[menuIdx - firstId][game.COL_LIST_RATING] == 0) {
                                    game.hud.draw(g, 4, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                                } else if (game.puzzleTable[menuIdx - firstId][game.COL_LIST_RATING] == 1) {
                                    game.hud.draw(g, 3, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                                } else if (game.puzzleTable[menuIdx - firstId][game.COL_LIST_RATING] == 2) {
                                    game.hud.draw(g, 2, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                                }
                            } else {
                                game.hud.draw(g, 0, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                            }
                        }
                    } else {
                        if (visible != 0) {
                            if (game.puzzleTable[menuIdx - firstId][game.COL_COMPLETE] == 1) {
                                if (game.puzzleTable[menuIdx - firstId][game.COL_LIST_RATING] == 0) {
                                    game.hud.draw(g, 4, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                                } else if (game.puzzleTable[menuIdx - firstId][game.COL_LIST_RATING] == 1) {
                                    game.hud.draw(g, 3, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                                } else if (game.puzzleTable[menuIdx - firstId][game.COL_LIST_RATING] == 2) {
                                    game.hud.draw(g, 2, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                                }
                            } else {
                                game.hud.draw(g, 0, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17), 0);
                            }
                        }
                    }

                } else {
                    if (selectedOffset > 3) {
                        if (visible != 0) {
                            game.hud.draw(g, 1, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17) - this.scrollOffset * (lineHeight + 17), 0);
                        }
                    } else {
                        if (visible != 0) {
                            game.hud.draw(g, 1, 0x16, startY + (menuIdx - firstId) * (lineHeight + 17), 0);
                        }
                    }
                }
                if (visible != 0) {
                    // Text sits at rowTextX + 7, 3 px above the row line, shifted by scrollOffset
                    // like the visibility test.
                    drawTextLine(g, item, rowTextX + 7, startY + (menuIdx - firstId - this.scrollOffset) * (lineHeight + 17) - 3 + nativeShiftY, anchor, 0);
                }

                // Both scroll arrows are painted at y 140 on every pass, whatever the scroll
                // position.
                drawArrow(g, 3, 51, 140);
                drawArrow(g, 2, 64, 140);

            }
            return;
        }

        // All other screens: one row per text id, with the backing frame centred on the screen.
        for (int menuIdx = firstId; menuIdx <= lastId; menuIdx++) {

            String item = game.textTable[menuIdx];

            // Slot screens 0x1D and 0x1E show slotNames[menuIdx] instead of the text table, so
            // their firstId and lastId must stay within 0..2.
            if (this.SCREEN == 0x1E || this.SCREEN == 0x1D) {
                item = this.slotNames[menuIdx];
                // The blanks in a stored name are '<', which native fonts show as '-'.
                if (game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {
                    StringBuffer sb = new StringBuffer(item);
                    for (int i = 0; i < sb.length(); i++) {
                        if (sb.charAt(i) == '<') {
                            sb.setCharAt(i, '-');
                        }
                    }
                    item = sb.toString();
                }
            }

            // The sound and aiming-guide items get their on/off word from textTable[0x45] or
            // textTable[0x46].
            if (menuIdx == 0x3E || menuIdx == 0x1C) {
                item = item + " " + game.textTable[0x45 + (game.soundsOn ? 0 : 1)];
            }
            if (menuIdx == 0x1E || menuIdx == 0x3F) {
                item = item + " " + game.textTable[0x45 + (game.aimGuideOn ? 0 : 1)];
            }
            // Frame 7 marks the selected row and frame 6 the others, 7 px above the text baseline
            // line.
            if (selectedOffset == menuIdx - firstId) {
                game.hud.draw(g, 7, game.getScreenWidth() >> 1, margin + (menuIdx - firstId) * (lineHeight + 17) - 7, 0);
            } else {
                game.hud.draw(g, 6, game.getScreenWidth() >> 1, margin + (menuIdx - firstId) * (lineHeight + 17) - 7, 0);
            }
            if (!(game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant"))) {
                drawTextLine(g, item, rowTextX, margin + (menuIdx - firstId) * (lineHeight + 17) - 11 + nativeShiftY, anchor, 0);
            } else {
                drawTextLine(g, item, rowTextX, margin + (menuIdx - firstId) * (lineHeight + 17) - 11 + nativeShiftY, anchor, 0);
            }

            // On screen 0x18 with a demo URL, row id 0x13 gets a frame-1 icon at x 6.
            if (this.SCREEN == 0x18 && game.demoUrl != null && menuIdx == 0x13) {
                game.hud.draw(g, 1, 6, margin + (menuIdx - firstId) * (lineHeight + 17) - 5, 0);
            }

            // Every row above highestGroup, up to row 4, gets a frame-1 icon at x 10. Example:
            // highestGroup 2 marks rows 3 and 4.
            if (this.SCREEN == 0x16) {
                for (int row = 0; row <= 4; row++) {
                    if (row > this.highestGroup) {
                        game.hud.draw(g, 1, 0xA, margin + row * (lineHeight + 17) - 5, 0);
                    }
                }
            }

        }

    }

    /**
     * Word-wraps text to maxWidth pixels and draws up to maxLines + 1 lines, starting from line
     * selectedItem. It also rewrites shared state: selectedItem is clamped as the scroll position,
     * and lastLineIndex, lineHeight, lineSpacing, lineHighlight, textAlign, lineX and the static glyph
     * metrics stay set for later calls.
     */
    public void drawWrappedText(Graphics g, String text, int lineStartX, int maxWidth, int maxLines, int firstLineY, int alignment, int reserved, int fontType) {
        // glyphHeight becomes the default renderer's baseline position, and lineHeight is derived
        // from it below.
        lineHighlight = 0;
        glyphWidth = 0;
        glyphHeight = game.defaultRenderer.getBaselinePosition();
        // Fonts 0 and 1 use 9 px between lines; other font types keep the lineSpacing left by an
        // earlier call.
        if (fontType == 0 || fontType == 1) {
            lineSpacing = 9;
        }
        // Screens 0x11 and 0x12, and the first-play popups on screen 9 (whose flags drawLevelLoading
        // sets), are limited to four lines.
        if (SCREEN == 0x12 || SCREEN == 0x11 || (SCREEN == 9 && game.mode == GameScreen.MODE_CLASSIC && game.classicPopupState == 1) || (SCREEN == 9 && game.mode == GameScreen.MODE_MAZE && game.mazePopupState == 1)) {
            // Forces at most five shown lines on these screens, whatever the caller passed.
            maxLines = 4;
        }
        // Screen 0x0C adds 10 px to lineHeight; as lineHeight is static, that also widens
        // drawMenuItems rows drawn later.
        if (SCREEN != 0x11 && SCREEN != 0x12) {
            if (SCREEN == 0x0C) {
                lineHeight = glyphHeight + 10;
            } else {
                lineHeight = glyphHeight;
            }
        } else {
            lineHeight = glyphHeight;
        }
        // Index of the line being filled; -1 until the first word is placed.
        int lastLine = -1;

        if (game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {

            if (SCREEN == 0x12 || SCREEN == 0x11 || (SCREEN == 9 && game.mode == GameScreen.MODE_CLASSIC && game.classicPopupState == 1) || (SCREEN == 9 && game.mode == GameScreen.MODE_MAZE && game.mazePopupState == 1) || lineHighlight == 200) {
                // Popup screens get shorter forced lines than the 11 characters used elsewhere.
                lineCharLimit = 8;
            } else {
                lineCharLimit = 11;
            }

            // Chinese text has no spaces, so force a break marker every lineCharLimit chars
            if (text.length() > lineCharLimit && SCREEN != 5 && SCREEN != 43) {
                // Example with lineCharLimit 11 and 25 characters: '^' goes in at 11, making 26;
                // then at 23, making 27; the next position 35 is past the end. The text becomes 11
                // chars, '^', 11 chars, '^', 3 chars.
                int breakPos = lineCharLimit;
                StringBuffer sb = new StringBuffer(text);
                do {
                    sb.insert(breakPos, "^");
                    breakPos += lineCharLimit + 1;
                }
                while (breakPos < sb.length());
                text = sb.toString();
            }

        }

        // Native-font languages wrap 35 px wider than the given maxWidth.
        if (game.languageCode.equals("el") || game.languageCode.equals("ru")) {
            maxWidth += 35;
        }
        // Chinese lines are also 8 px further apart: 17 px with fonts 0 and 1.
        if (game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {
            maxWidth += 35;
            lineSpacing += 8;
        }
        char[] chars = text.toCharArray();
        int length = text.length();

        int[] lineEnds;
        if (game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {
            // The size of the line table is estimated from the text. Example: 100 characters with
            // maxWidth 64 gives 700 / 64 + 150 = 160 entries. Text that needs more lines than this
            // does not fit.
            lineEnds = new int[(length * 7 / maxWidth) + 150];
        } else {
            lineEnds = new int[(length * 7 / maxWidth) + 150];
        }

        int[] lineWidths = new int[lineEnds.length - 1];
        lineEnds[0] = -1;
        int wordWidth = 0;

        for (int i = 0; i < length; i++) {
            // Greek and Russian measure with the platform font. Every other language, Chinese
            // included, uses charWidth, which returns its fallback of 5 for codes above 126 that
            // mapAccentedChar does not list.
            if (game.languageCode.equals("ru") || game.languageCode.equals("el")) {
                glyphWidth = game.font.charWidth(chars[i]);
            } else {
                glyphWidth = charWidth(chars[i], fontType);
            }
            // Separators add nothing to the word being measured.
            if (chars[i] != ' ' && chars[i] != '^') {
                wordWidth += glyphWidth;
            }

            // A word ends at a space, at '^' or at the last character. It joins the current line
            // if line width + word width + 8 still fits within maxWidth, and the separator's width is
            // added too. Otherwise it opens a new line. The first word always opens line 0.
            if (i == length - 1 || chars[i] == ' ' || chars[i] == '^') {
                // Example with maxWidth 60: a line already 20 wide and a 30 px word give 58, so
                // the word joins; a 33 px word gives 61 and starts the next line.
                if (lastLine != -1 && lineWidths[lastLine] + wordWidth + 8 <= maxWidth) {
                    // The width added is that of the character that ended the word: the separator,
                    // or the final letter at the end of the text.
                    lineWidths[lastLine] = lineWidths[lastLine] + glyphWidth;
                } else {
                    lastLine++;
                }

                lineWidths[lastLine] = lineWidths[lastLine] + wordWidth;
                // lineEnds holds the separator index, or length at the end, so line k is
                // text.substring(lineEnds[k] + 1, lineEnds[k + 1]) and never includes the
                // separator. "AB CD" split in two gives (0, 2) "AB" and (3, 5) "CD"; joined it
                // gives (0, 5).
                lineEnds[lastLine + 1] = ((i == length - 1) ? (i + 1) : i);
                wordWidth = 0;
                // After '^' lastLine moves on, so the next word fills a fresh line that starts
                // just after the '^' index stored above; the '^' itself is not drawn.
                if (chars[i] == '^') {
                    chars[i] = ' ';
                    lastLine++;
                }

            }

        }

        // lastLineIndex is the index of the last line: one line gives 0, and empty text leaves -1 and
        // draws nothing.
        lastLineIndex = lastLine;
        StringBuffer lineBuffer = new StringBuffer(0);

        // selectedItem is clamped here and kept, so the scroll position survives to the next call.
        if (this.selectedItem < 0) {
            this.selectedItem = 0;
        }
        if (lastLine >= maxLines) {
            if (this.selectedItem >= (lastLine - maxLines)) {
                this.selectedItem = (lastLine - maxLines);
            }
        } else {
            this.selectedItem = 0;
        }
        this.textAlign = 20;
        this.lineX = lineStartX;
        // Up to maxLines + 1 rows are drawn; rows past lastLine are skipped.
        for (int line = this.selectedItem; line <= this.selectedItem + maxLines; line++) {
            // Alignment -1 and 20 draw with anchor 20 (top-left) and 0x11 with 0x41 (baseline,
            // centred); any other value keeps the anchor of the previous row.
            if (alignment == -1) {
                this.textAlign = 20;
            }
            if (alignment == 0x11) {
                this.textAlign = 0x11;
                this.textAlign = 0x41;
            }
            if (alignment == 20) {
                this.textAlign = 20;
            }
            if (line < lastLine + 1 && line > -1) {
                lineBuffer.setLength(0);
                lineBuffer.insert(0, text.substring(lineEnds[line] + 1, lineEnds[line + 1]));

                // Screens 5 and 43 draw with font 1 whatever fontType was passed.
                if (SCREEN == 5 || SCREEN == 43) {
                    fontType = 1;
                }

                if (lineBuffer.length() > 0) {
                    // a leading '~' marks a highlighted line
                    if (lineBuffer.charAt(0) == '~') {
                        // The '~' is removed before drawing and does not count toward the line's
                        // text.
                        lineBuffer = lineBuffer.deleteCharAt(0);
                        // lineHighlight 200 makes drawTextLine use the highlight colour; drawTextLine
                        // clears it after that one line.
                        lineHighlight = 200;
                        // A '~' row uses anchor 0x11 unless alignment 0x11 or 20 replaces it just
                        // below, and font 0 stays in effect for the rest of this call.
                        this.textAlign = 0x11;
                        fontType = 0;
                    } else {
                        lineHighlight = 0x000000;
                    }
                    if (alignment == 0x11) {
                        this.textAlign = 0x11;
                        this.textAlign = 0x41;
                    }
                    if (alignment == 20) {
                        this.textAlign = 20;
                    }

                    // On screen 5 the first '#' of a line is removed unless the language is
                    // Polish, where charWidth gives '#' a width of 6 and it stays.
                    if (SCREEN == 5) {
                        int hashIndex = lineBuffer.toString().indexOf(35);
                        if (hashIndex > -1 && !(game.languageCode.equals("pl"))) {
                            lineBuffer = lineBuffer.deleteCharAt(hashIndex);
                        }
                    }
                }

                // Row y is firstLineY + 3 plus the row's distance from the first shown line times
                // lineSpacing; firstLineY 18 with spacing 9 puts the rows at 21, 30 and 39.
                drawTextLine(g, lineBuffer.toString(), this.lineX, firstLineY + (line - this.selectedItem) * lineSpacing + 3, this.textAlign, fontType);
            }
        }

        // Arrows appear only when more than maxLines + 1 lines exist: the down arrow at x 51 while
        // lines remain below, the up arrow at x 64 once scrolled; y is 135, or 78 on screens 0x11,
        // 0x12 and 9.
        if (lastLine > maxLines) {
            g.setClip(0, 0, 128, 160);
            g.setColor(0xFFFFFF);
            if (this.selectedItem < lastLine - maxLines) {
                int arrowX = 0x33;
                int arrowY = 0x87;
                if (SCREEN == 0x12 || SCREEN == 0x11 || SCREEN == 9) {
                    arrowY = 0x4E;
                }
                drawArrow(g, 3, arrowX, arrowY);
            }
            if (this.selectedItem > 0) {
                int arrowX = 0x40;
                int arrowY = 0x87;
                if (SCREEN == 0x12 || SCREEN == 0x11 || SCREEN == 9) {
                    arrowY = 0x4E;
                }
                drawArrow(g, 2, arrowX, arrowY);
            }
        }

    }

    /**
     * Maps character codes above 0xA0 to their cell number in the font sheet, which drawTextLine
     * and charWidth use in place of the code itself; codes not listed give 0. fontId is not read,
     * so every sheet shares one layout for these cells.
     */
    public int mapAccentedChar(char ch, int fontId) {
        int glyph = 0;

        switch (ch) {
            case 0xA1: {
                glyph = 111;
                break;
            }
            case 0xBF: {
                glyph = 112;
                break;
            }
            case 0xC0: {
                glyph = 97;
                break;
            }
            case 0xC1: {
                glyph = 99;
                break;
            }
            case 0xC2: {
                glyph = 98;
                break;
            }
            case 0xC3: {
                glyph = 119;
                break;
            }
            case 0xC4: {
                glyph = 100;
                break;
            }
            case 0xC7: {
                glyph = 117;
                break;
            }
            case 0xC8: {
                glyph = 101;
                break;
            }
            case 0xC9: {
                glyph = 102;
                break;
            }
            case 0xCA: {
                glyph = 103;
                break;
            }
            case 0xCC: {
                glyph = 107;
                break;
            }
            case 0xCD: {
                glyph = 106;
                break;
            }
            case 0xCF: {
                glyph = 121;
                break;
            }
            case 0xD1: {
                glyph = 116;
                break;
            }
            case 0xD3: {
                glyph = 104;
                break;
            }
            case 0xD4: {
                glyph = 115;
                break;
            }
            case 0xD5: {
                glyph = 120;
                break;
            }
            case 0xD6: {
                glyph = 105;
                break;
            }
            case 0xD9: {
                glyph = 110;
                break;
            }
            case 0xDA: {
                glyph = 108;
                break;
            }
            case 0xDB: {
                glyph = 114;
                break;
            }
            case 0xDC: {
                glyph = 109;
                break;
            }
            case 0xDF: {
                glyph = 113;
                break;
            }
            case 0xE6: {
                glyph = 118;
                break;
            }
            default: {
                break;
            }
        }

        return glyph;
    }

    /**
     * Returns the advance in pixels for ch in font fontId: the glyphWidths entry plus 1 px of
     * spacing. Fonts 0..2 index the table by ch - 32 for ' ', '!', '"', codes 35..96 and
     * 0x7B..0x7E, and by the mapped cell - 32 for codes above 126; other codes, lowercase letters
     * among them, keep index 0, the space entry.
     */
    public int charWidth(char ch, int fontId) {
        int index = 0;

        if (fontId == 0 || fontId == 1 || fontId == 2) {
            if (ch == 32) {
                index = 0;
            } else if (ch == 33) {
                index = 1;
            } else if (ch == 34) {
                index = 2;
            } else {
                // Example: 'A' (65) uses index 33, so its width is glyphWidths[fontId][33] + 1.
                if ((ch >= 35 && ch < 97) || (ch >= 0x7B && ch <= 0x7E)) {
                    index = ch - 32;
                }
            }
            // An unmapped code gives 0 - 32 = -32, which fails the lookup below and falls back to
            // 5.
            if (ch > 126) {
                index = mapAccentedChar(ch, fontId) - 32;
            }
        }

        if (fontId == 0 || fontId == 2) {
            // Polish overrides come before the table: '&' is 5 px in fonts 0 and 2, '#' 6 px in
            // fonts 0..2.
            if (game.languageCode.equals("pl") && ch == 38) {
                return 5;
            }
        }

        if (fontId == 0 || fontId == 2 || fontId == 1) {
            if (game.languageCode.equals("pl") && ch == 35) {
                return 6;
            }
        }
        // Any failed lookup, such as index -32, is caught and the width becomes 5.
        try {
            if (fontId == 0) {
                return ((PackConstants.glyphWidths[fontId][index])) + 1;
            } else if (fontId == 1) {
                return ((PackConstants.glyphWidths[fontId][index])) + 1;
            } else {
                return ((PackConstants.glyphWidths[fontId][index])) + 1;
            }
        } catch (Exception e) {
            return 5;
        }

    }

    /**
     * Sums charWidth over each character; drawTextLine passes its uppercased text so the width
     * matches the glyphs it draws. Empty text measures 0.
     */
    public int measureText(String text, int fontId) {
        int width = 0;
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (fontId == 1) {
                width += charWidth(ch, fontId);
            } else {
                width += charWidth(ch, fontId);
            }
        }

        return width;
    }

    /**
     * Draws one line at (x, y). Native-font languages go through the platform monospace small Font
     * and drawString; other languages draw glyphs from the bitmap sheet game.images[fontId], one
     * clipped cell per character, advancing by charWidth. The bitmap path uppercases the text,
     * places it right of x for anchor 24 and centred for 65, treats every other anchor as left,
     * and ends with the full 128x160 clip set.
     */
    public final void drawTextLine(Graphics g, String text, int x, int y, int anchor, int fontId) {

        if (game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {
            // drawString has no use for anchor 80 here, so it is drawn as 65 (baseline, centred).
            if (anchor == 80) {
                anchor = 65;
            }
            // Menu screens move native text 3 px down to sit on their row backings.
            if (SCREEN == 24 || SCREEN == 14 || SCREEN == 25 || SCREEN == 30 || SCREEN == 29 || SCREEN == 26 || SCREEN == 4 || SCREEN == 12) {
                y += 3;
            }
            game.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // Popups, in-game screens and highlighted lines use 0x7FEACD, menus use black; fontId
            // 100 turns any of them black.
            if (SCREEN == 18 || SCREEN == 17 || (SCREEN == 9 && game.mode == GameScreen.MODE_CLASSIC && game.classicPopupState == 1) || (SCREEN == 9 && game.mode == GameScreen.MODE_MAZE && game.mazePopupState == 1) || lineHighlight == 200) {
                g.setColor(0x7FEACD);
            } else if (SCREEN == 9) {
                g.setColor(0x7FEACD);
            } else {
                g.setColor(0x000000);
            }
            if (fontId == 100) {
                g.setColor(0x000000);
            }
            g.setFont(game.font);
            g.drawString(text, x, y, anchor);
            lineHighlight = 0x000000;
            return;
        }

        // The bitmap sheets are looked up by uppercase codes, so lowercase text is drawn in
        // capitals.
        String upper = text.toUpperCase();
        char[] chars = upper.toCharArray();
        int textWidth = measureText(upper, fontId);
        int offset = 0;
        Image fontImage = game.images[fontId];
        // Cell size of the sheet: fontWidths and fontHeights from loadAssets, or the glyphCell
        // tables on screen 20.
        glyphWidth = game.fontWidths[fontId];
        glyphHeight = game.fontHeights[fontId];

        if (SCREEN == 20) {
            glyphWidth = PackConstants.glyphCellWidths[fontId][0];
            glyphHeight = PackConstants.glyphCellHeights[fontId][0];
            fontImage = game.images[fontId];
        }

        // Example: a 40 px line at x 64 with anchor 65 starts at 44; with anchor 24 it starts at
        // 24.
        int startX = anchor == 24 ? x - textWidth : anchor == 65 ? x - textWidth / 2 : x;

        // glyphs are laid out 13 per row in the font sheet, starting at ' '
        for (int i = 0; i < chars.length; i++) {
            // Example: 'A' (65) is cell 33, which is column 33 % 13 = 7 and row 33 / 13 = 2. The
            // sheet is drawn at x - 7 * glyphWidth and y - 2 * glyphHeight, behind a clip one
            // cell in size.
            g.setClip(startX + offset, y, glyphWidth, glyphHeight);
            int mapped = mapAccentedChar(chars[i], fontId);
            // Codes from 0xA1 up locate their cell through mapAccentedChar instead of the
            // character code.
            if (chars[i] >= '\u00a1') {
                BaseCanvas.drawImage(g, fontImage, (startX + offset) - (((mapped - 32) % 13) * glyphWidth), y - (((mapped - 32) / 13) * glyphHeight), 20);
            } else {
                BaseCanvas.drawImage(g, fontImage, (startX + offset) - (((chars[i] - 32) % 13) * glyphWidth), y - (((chars[i] - 32) / 13) * glyphHeight), 20);
            }
            // The advance uses the proportional width, while the clip and sheet offsets use the
            // fixed cell size.
            offset += charWidth(chars[i], fontId);
        }
        g.setClip(0, 0, 128, 160);
    }

    /**
     * Returns the row above selectedItem, wrapping from 0 to maxIndex; selectedItem itself is not
     * changed. With maxIndex 4, 0 gives 4 and 3 gives 2.
     */
    public final int prevIndex(int maxIndex) {
        int prev = 0;
        if (this.selectedItem > 0) {
            prev = this.selectedItem - 1;
        } else {
            prev = maxIndex;
        }
        return prev;
    }

    /**
     * Returns the row below selectedItem, wrapping from maxIndex (or beyond) to 0; selectedItem is
     * not changed. With maxIndex 4, 4 gives 0 and 1 gives 2.
     */
    public final int nextIndex(int maxIndex) {
        int next = 0;
        if (this.selectedItem < maxIndex) {
            next = this.selectedItem + 1;
        } else {
            next = 0;
        }
        return next;
    }

    /**
     * Advances the play clock only on screen 9, by 6 units per call; at 99 or more a second passes
     * and the remainder is dropped, so a second takes 17 calls (16 × 6 = 96, 17 × 6 = 102).
     */
    public void tickTime() {
        if (SCREEN == 9) {
            tickAccumulator += 6;
            if (tickAccumulator >= 99) {
                tickAccumulator = 0;
                // seconds is post-incremented: from 59 it reaches 60 and is reset to 0 with a
                // minute carried; 60 minutes carry into hours the same way.
                if (seconds++ >= 59) {
                    seconds = 0;
                    minutes++;
                }
                if (minutes >= 60) {
                    hours++;
                    minutes = 0;
                    seconds = 0;
                }
            }
        }
    }

    /**
     * Shows the logo on black for counts 0..90, calling loadAssets each frame so text and fonts
     * load at counts 25 and 35, then drops the logo, zeroes the counter, starts sound 1 and
     * switches to screen 10.
     */
    public void drawSplash(Graphics g) {

        if (frameCounter <= 90) {
            g.setColor(0x000000);
            g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
            // The logo is decoded once, at count 45, and drawn centred (anchor 3) on every later
            // frame.
            if (frameCounter == 45) {
                logoImage = ResourceDecoder.getImage(40961);
            }
            BaseCanvas.drawImage(g, logoImage, (game.getScreenWidth() >> 1), (game.getScreenHeight() >> 1), 3);
            loadAssets(frameCounter);
            frameCounter++;
        } else {
            logoImage = null;
            frameCounter = 0;
            SCREEN = 10;
            game.startSound(1);
            setupScreen();
        }

    }

    /**
     * Loads English text at splash count 25 and, at count 35, the sheets "/gamefont0__en.png" and
     * "/gamefont1__en.png" with their cell sizes, then the default demo; other counts do nothing.
     * A sheet that fails to load is passed over silently, leaving its images and size entries as
     * they were.
     */
    public void loadAssets(int splashFrame) {
        if (splashFrame == 25) {
            game.loadText("en");
        }
        if (splashFrame == 35) {
            for (int fontIndex = 0; fontIndex < 2; fontIndex++) {
                try {
                    StringBuffer path = new StringBuffer("/gamefont");
                    path.append(fontIndex)
                            .append("__")
                            .append("en");
                    path.append(".png");
                    game.images[fontIndex] = Image.createImage(path.toString());
                    game.fontWidths[fontIndex] = PackConstants.glyphCellWidths[0][fontIndex];
                    game.fontHeights[fontIndex] = PackConstants.glyphCellHeights[0][fontIndex];
                } catch (Exception e) {
                }
            }

            game.loadDefaultDemo();
            return;
        }

    }

    /**
     * Lists text ids 0x3D..0x40; drawMenuItems adds the sound and aiming-guide on/off words to
     * 0x3E and 0x3F.
     */
    public void drawPauseMenu(Graphics g) {
        clearBackground(g);
        drawMenuItems(g, 0x40 - 3, 0x40, 0x41, this.selectedItem);
    }

    /**
     * Experiment mode lists kills, multiplier and total, where the total is score + multiplier *
     * 1000, so score 4200 with multiplier 3 shows 7200; text 0xA3 is then wrapped below. Other
     * modes show only that text near the middle of the screen.
     */
    public void drawResultScreen(Graphics g) {

        g.setColor(0x37C5E1);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
        if (game.mode == GameScreen.MODE_EXPERIMENT) {
            int top = 15;
            drawTextLine(g, game.getText(0xCB), (game.getScreenWidth() >> 1), top, 65, 0);
            int multiplierScore = multiplier * 1000;
            drawTextLine(g, game.getText(0x4B) + killCount, 0x14, top + 15, 68, 0);
            drawTextLine(g, game.getText(0x4C) + multiplier + "x1000", 0x14, top + 30, 68, 0);
            drawTextLine(g, game.getText(0x4F) + (score + multiplierScore), 0x14, top + 45, 68, 0);

            // Half-screen wrap width, up to four rows, starting 60 px below the title line.
            drawWrappedText(g, game.getText(0xA3), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 3, top + 60, 17, 0, 0);
        } else {
            drawWrappedText(g, game.getText(0xA3), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 3, ((game.getScreenHeight() >> 1) - 35 + 10), 17, 0, 0);
        }

    }

    /**
     * Shows the end-of-level summary. Classic and experiment list kills, multiplier, time, bonus
     * and total; other modes show the rating sprite and a line built from piecesDealt - 1 and a
     * rating-specific text.
     */
    public void drawStatsScreen(Graphics g) {

        int stringMargin = 30;

        g.setColor(0x37C5E1);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
        if (game.mode != GameScreen.MODE_CLASSIC) {
            drawTextLine(g, game.getText(0xCC), (game.getScreenWidth() >> 1), 10, 65, 0);
        } else {
            drawTextLine(g, game.getText(0x19), (game.getScreenWidth() >> 1), 10, 65, 0);
        }

        // Ratings other than 0, 1 and 2 draw only the title and sprite.
        if (game.mode != GameScreen.MODE_CLASSIC && game.mode != GameScreen.MODE_EXPERIMENT) {
            GameScreen.hudSpriteSet[5].setClock(game.currentTick);
            GameScreen.hudSpriteSet[5].setX(58);
            GameScreen.hudSpriteSet[5].setY(41);
            GameScreen.hudSpriteSet[5].paint(g);

            if (game.puzzleTable[game.currentPuzzle][game.COL_RATING] == 2) {
                drawWrappedText(g, game.getText(0x8D) + (" " + (game.piecesDealt - 1)) + game.getText(0xCD), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 5, ((game.getScreenHeight() >> 1) - 35 + 10), 17, 0, 0);
            } else if (game.puzzleTable[game.currentPuzzle][game.COL_RATING] == 1) {
                drawWrappedText(g, game.getText(0x8D) + (" " + (game.piecesDealt - 1)) + game.getText(0xCE), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 5, ((game.getScreenHeight() >> 1) - 35 + 10), 17, 0, 0);
            } else if (game.puzzleTable[game.currentPuzzle][game.COL_RATING] == 0) {
                drawWrappedText(g, game.getText(0x8D) + (" " + (game.piecesDealt - 1)) + game.getText(0xCF), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 5, ((game.getScreenHeight() >> 1) - 35 + 10), 17, 0, 0);
            }
        } else {

            String hoursText = hours + "";
            String minutesText = minutes + "";
            String secondsText = seconds + "";

            // Single digits get a leading zero: 1 hour 5 minutes 7 seconds reads 01:05:07.
            if (hours < 10) {
                hoursText = "0" + hours;
            }
            if (minutes < 10) {
                minutesText = "0" + minutes;
            }
            if (seconds < 10) {
                secondsText = "0" + seconds;
            }
            // Multipliers of 2 or less are set to 0 in the field itself, so anything that reads
            // multiplier afterwards sees 0 too.
            if (multiplier <= 2) {
                multiplier = 0;
            }

            int elapsedSeconds = hours * 3600 + minutes * 60 + seconds;
            // Example: bonus 500, multiplier 3 and 0:01:05 give 500 + 3000 - 65 = 3435, and the
            // total shown is score + 3435.
            int finalBonus = bonus + multiplier * 1000 - elapsedSeconds;
            drawTextLine(g, game.getText(0x4B) + killCount, 2, stringMargin, 68, 0);

            int shift;
            // Polish wraps the multiplier line into up to three rows and moves the lines below it
            // down 15 px.
            if (game.languageCode.equals("pl")) {
                shift = 15;
                drawWrappedText(g, game.getText(0x4C) + multiplier + "x1000", 2, game.getScreenWidth() - 20, 2, stringMargin + 15, 20, 0, 0);
            } else {
                shift = 0;
                drawTextLine(g, game.getText(0x4C) + multiplier + "x1000", 2, stringMargin + 15, 68, 0);
            }
            drawTextLine(g, game.getText(0x4D) + hoursText + ":" + minutesText + ":" + secondsText, 2, stringMargin + 30 + shift, 68, 0);
            drawTextLine(g, game.getText(0x4E) + bonus, 2, stringMargin + 45 + shift, 68, 0);
            drawTextLine(g, game.getText(0x4F) + (score + finalBonus), 2, stringMargin + 60 + shift, 68, 0);
        }

    }

    /**
     * Centres game.image on black.
     */
    public void drawSoundPrompt(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
        BaseCanvas.drawImage(g, game.image, (game.getScreenWidth() >> 1), (game.getScreenHeight() >> 1), 3);
    }

    /**
     * offset is not read; the fill is the same as clearScreen.
     */
    public void fillBackground(Graphics g, int offset) {
        g.setColor(0x37C5E1);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
    }

    /**
     * Fills the whole screen with the menu background colour 0x37C5E1.
     */
    public void clearScreen(Graphics g) {
        g.setColor(0x37C5E1);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
    }

    /**
     * Same fill as clearScreen; used by the pause menu and the language list.
     */
    public void clearBackground(Graphics g) {
        g.setColor(0x37C5E1);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
    }

    /**
     * Draws the menu background through game.menu, then text 0x55 centred at y 0xAF.
     */
    public void drawTitleScreen(Graphics g) {

        g.setColor(0x37C5E1);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());

        game.menu.draw(g, 0, 0, 0, 0);

        drawTextLine(g, game.getText(0x55), (game.getScreenWidth() >> 1), 0xAF, 65, 0);
    }

    /**
     * Two fixed lines: a title centred at x 64, and game.demoMessage in font 1 centred at x 120.
     */
    public void drawDemoBanner(Graphics g) {
        drawTextLine(g, " Demo Version ", 64, 30, 65, 0);

        drawTextLine(g, " Demo MSG - " + game.demoMessage, 120, 60, 65, 1);
    }

    public void drawBlank(Graphics g) {

    }

    public void drawDemoScreen(Graphics g) {
        clearScreen(g);
        drawDemoBanner(g);
    }

    /**
     * Wraps text 0x6C across the full screen width into up to six rows, from a quarter of the way
     * down.
     */
    public void drawTitleText(Graphics g) {
        fillBackground(g, 0);

        drawWrappedText(g, game.getText(0x6C), 64, game.getScreenWidth(), 5, game.getScreenHeight() >> 2, 17, 0, 0);
    }

    /**
     * Lists ids 72..74, or 71..74 once savedOnce is set; lineHeight is zeroed first so rows stay
     * 17 px apart after wrapped text.
     */
    public void drawCredits(Graphics g) {

        lineHeight = 0;
        fillBackground(g, 0);

        if (savedOnce == false) {
            drawMenuItems(g, 72, 74, 65, this.selectedItem);
        } else {
            drawMenuItems(g, 71, 74, 65, this.selectedItem);
        }

    }

    /**
     * Help page: a panel from y 32, title 32 at the top, and text 0xB2 wrapped to screenWidth - 45
     * in font 1, up to ten rows.
     */
    public void drawHelpPage(Graphics g) {
        clearScreen(g);
        g.setColor(0x011576);
        game.drawPanel(g, 0, 32, game.getScreenWidth(), game.getScreenHeight() - 50, 100);

        drawLabel(g, game.getText(32), 64, 40, 65);
        drawWrappedText(g, game.getText(0xB2), (game.getScreenWidth() >> 1), (game.getScreenWidth() - 45), 9, 0x24, 17, 0, 1);

    }

    /**
     * Wraps text 0xE1 to screenWidth - 60 in font 1, up to 19 rows starting at y 70.
     */
    public void drawOptionsTitle(Graphics g) {
        clearScreen(g);
        drawWrappedText(g, game.getText(0xE1), (game.getScreenWidth() >> 1), game.getScreenWidth() - 60, 18, 70, 17, 0, 1);
    }

    /**
     * Draws the level-0 story scene for the current phase: background scene, text box, actors
     * 0..3, the moving mainSprite on some phases, then the overlay. Phase 11 moves itself to 12 on
     * an actor timer and phase 15 ends the scene, frees the shared sprites and switches to screen
     * 8; this method makes no other phase changes.
     */
    public void drawStoryScreen(Graphics g) {

        game.drawScene(g);

        // Phases 1 and 2 share text 97 and phases 10 and 11 share 105; phase 14 shows 84, and
        // phase 15 or above keeps the last key.
        switch (phase) {
            case 0x0: {
                this.textKey = 96;
                break;
            }
            case 0x1: {
                textKey = 97;
                break;
            }
            case 0x2: {
                this.textKey = 97;
                break;
            }
            case 0x3: {
                this.textKey = 98;
                break;
            }
            case 0x4: {
                this.textKey = 99;
                break;
            }
            case 0x5: {
                this.textKey = 100;
                break;
            }
            case 0x6: {
                this.textKey = 101;
                break;
            }
            case 0x7: {
                this.textKey = 102;
                break;
            }
            case 0x8: {
                this.textKey = 103;
                break;
            }
            case 0x9: {
                this.textKey = 104;
                break;
            }
            case 0xA: {
                this.textKey = 105;
                break;
            }
            case 0xB: {
                this.textKey = 105;
                break;
            }
            case 0xC: {
                this.textKey = 106;
                break;
            }
            case 0xD: {
                this.textKey = 107;
                break;
            }
            case 0xE: {
                this.textKey = 84;
                break;
            }
            default: {
                break;
            }
        }

        // Phases 11 and 15 leave out the text box so the whole scene shows.
        if ((this.phase != 0xB) && (this.phase != 0xF)) {
            g.setColor(0x00FF00);
            g.drawRect(0x14, 0xF, (((game.getScreenWidth() - 34) - 1) + 8), 0x45);
            g.setColor(0x000000);
            g.fillRect(0x15, 0x10, (((game.getScreenWidth() - 36) + 8)), 0x44);
        }

        for (int actor = 0; actor <= 3; ++actor) {
            GameScreen.actors[actor].setFlip(0);
            // Actor 0 is hidden while actor 2 plays sequence 4 before step 12; phase 11 hides
            // actors 0..2, phase 15 hides 0 and 1, and past phase 15 no actor is drawn.
            if ((this.phase > 0xF) || ((actor == 0) && (GameScreen.actors[2].getSequence() == 0x4) && (GameScreen.actors[2].getStepIndex() < 0xC)) || ((this.phase == 0xB) && ((actor == 0) || (actor == 2) || (actor == 1))) || ((this.phase == 0xF) && ((actor == 0) || (actor == 1)))) {
                continue;
            }
            GameScreen.actors[actor].setClock(game.currentTick);
            GameScreen.actors[actor].paint(g);
        }

        // Phase 11 moves on once actor 3's sequence time reaches 0xFDC, and the sprite is reset for
        // phase 12.
        if ((this.phase == 0xB) && (GameScreen.actors[3].getSequenceTime() >= 0xFDC)) {
            ++this.phase;
            mainSprite.setSequence(0xAF);
            this.spriteX = 0x62;
            this.spriteY = 0x6A;
            textKey = 106;
        }

        // Text appears in phases 0..14 except 11; phase 10 wraps at 62 px instead of 60.
        if ((this.phase <= 0xE) && (this.phase != 0xB)) {
            if (this.phase == 0xA) {
                drawWrappedText(g, game.getText(this.textKey), 0x17, 0x8E - this.wrapInset, 5, 0x12, -1, 0, 1);
            } else {
                drawWrappedText(g, game.getText(this.textKey), 0x17, 0x8C - this.wrapInset, 5, 0x12, -1, 0, 1);
            }
        }
        // mainSprite is drawn at the stored position, which then moves by its per-frame delta, so
        // each step shows on the next frame.
        if ((this.phase == 3) || (this.phase == 4) || (this.phase == 0xC) || (this.phase == 9)) {
            mainSprite.setX(this.spriteX);
            mainSprite.setY(this.spriteY);
            mainSprite.setFlip(0);
            mainSprite.setClock(game.currentTick);
            this.spriteX = (this.spriteX + mainSprite.getDeltaX());
            this.spriteY = (this.spriteY + mainSprite.getDeltaY());
            mainSprite.paint(g);
        }

        game.drawOverlay(g);

        // The scene ends when actor 2 is on sequence 5 with its sequence time exactly 100 on a drawn frame.
        // Shared actors and animations are dropped before screen 8 is set up.
        if ((this.phase == 0xF) && (GameScreen.actors[2].getSequence() == 5) && (GameScreen.actors[2].getSequenceTime() == 100)) {
            game.releaseResources();

            cursorAnim = null;
            cursorFrames = null;
            GameScreen.actors = null;
            game.sprites = null;
            extraAnim = null;
            this.frameCounter = 0;
            this.effectAnim = null;

            SCREEN = 8;
            game.stopSound();
            setupScreen();
        }
    }

    /**
     * Level intro: phases 0 and 1 show text, phase 2 waits on an actor's sequence time, and phases 3 and 4
     * show the closing text. Modes 1 and 2 move from phase 3 to phase 4 at once.
     */
    public void drawLevelIntro(Graphics g) {

        // Classic levels other than 0 choose the text for the phase here; level 0 goes to
        // drawStoryScreen further down.
        if ((game.mode == GameScreen.MODE_CLASSIC) && (game.level != 0)) {
            game.drawScene(g);

            switch (this.phase) {
                case 0x0: {
                    if (game.level == 1) {
                        this.textKey = 80;
                    } else if (game.level == 5) {
                        this.textKey = 82;
                    } else if (game.level == 12) {
                        this.textKey = 86;
                    } else if (game.level == 18) {
                        this.textKey = 88;
                    } else if (game.level == 8) {
                        this.textKey = 90;
                    } else if (game.level == 14) {
                        this.textKey = 93;
                    } else if (game.level == 0) {
                        this.textKey = 96;
                    }
                    break;
                }
                // Level 8 has no phase-1 text, so it keeps its phase-0 key 90.
                case 0x1: {
                    if (game.level == 1) {
                        this.textKey = 81;
                    } else if (game.level == 5) {
                        this.textKey = 83;
                    } else if (game.level == 12) {
                        this.textKey = 87;
                    } else if (game.level == 18) {
                        this.textKey = 89;
                    } else if (game.level == 14) {
                        this.textKey = 94;
                    }
                    break;
                }
                case 0x2: {
                    // Each level waits on its own actor and count. Reaching it moves to phase 3
                    // and re-runs setupScreen so the soft-key icons update.
                    if ((game.level == 1 && GameScreen.actors[5].getSequenceTime() >= 0x4B0) || (game.level == 8 && GameScreen.actors[5].getSequenceTime() >= 0x884) || (game.level == 14 && GameScreen.actors[5].getSequenceTime() >= 0x848) || (game.level == 5 && GameScreen.actors[3].getSequenceTime() >= 0xD70) || (game.level == 12 && GameScreen.actors[3].getSequenceTime() >= 0x5DC) || (game.level == 18 && GameScreen.actors[5].getSequenceTime() >= 0xEE0)) {
                        this.textKey = 84;
                        this.phase = 0x3;
                        this.setupScreen();
                    }
                    break;
                }
                case 0x3: {
                    this.textKey = 84;
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // Levels 1, 8, 14 and 18 share six actors; level 0 hands the whole scene to
        // drawStoryScreen.
        if ((game.mode == GameScreen.MODE_CLASSIC) && ((game.level == 1) || (game.level == 8) || (game.level == 14) || (game.level == 0) || (game.level == 18))) {
            int actorCount = 6;
            if (game.level != 0) {
                // During phase 2 the text box and its 12 px frame are left out, showing only the
                // scene and actors 4 and 5.
                if (this.phase != 0x2) {
                    g.setColor(0x00FF00);
                    g.drawRect(0x14, 0xF, (((game.getScreenWidth() - 34) - 1) + 8), 0x45);
                    g.setColor(0x000000);
                    g.fillRect(0x15, 0x10, (((game.getScreenWidth() - 36) + 8)), 0x44);
                    g.setColor(0x00FF00);
                    g.drawRect(0x1A, 0x11, 12, 12);
                }

                for (int actor = 0; actor <= actorCount - 1; ++actor) {
                    // Actor 3 is pinned at (0x1C, 0x13), inside the 12 px frame, and actor 4
                    // follows the launcher position, on every pass.
                    GameScreen.actors[3].setX(0x1C);
                    GameScreen.actors[3].setY(0x13);
                    GameScreen.actors[4].setX(game.launcherX);
                    GameScreen.actors[4].setY(game.launcherY);
                    GameScreen.actors[actor].setFlip(0);
                    if ((this.phase != 0) && (this.phase != 1) && (this.phase != 3) && (this.phase != 4)) {
                        if ((this.phase == 0x2) && ((actor == 4) || (actor == 5))) {
                            GameScreen.actors[actor].setClock(game.currentTick);
                            GameScreen.actors[actor].paint(g);
                        }
                    } else if (this.phase == 4) {
                        if ((actor != 0) && (actor != 3) && (actor != 1)) {
                            GameScreen.actors[actor].setClock(game.currentTick);
                            GameScreen.actors[actor].paint(g);
                        }
                    } else {
                        GameScreen.actors[actor].setClock(game.currentTick);
                        // Level 1 skips actor 2 in order and paints actors 2 and 3 after actor 5,
                        // so they end up on top; actor 3 is painted twice.
                        if ((game.level == 1) && ((this.phase == 0) || (this.phase == 1) || (this.phase == 3) || (this.phase == 4))) {
                            if (actor != 2) {
                                GameScreen.actors[actor].paint(g);
                            }
                            // actors 2 and 3 are painted on top of the last one
                            if (actor == 5) {
                                GameScreen.actors[2].paint(g);
                                GameScreen.actors[3].paint(g);
                            }
                        } else {
                            GameScreen.actors[actor].paint(g);
                        }
                    }
                }

                // Text shows in phases 0 and 1, and in phase 3 only once actor 2 has reached
                // sequence 2.
                if ((this.phase != 0) && (this.phase != 1)) {
                    if ((this.phase == 3) && (GameScreen.actors[2].getSequence() == 2)) {
                        drawWrappedText(g, game.getText(this.textKey), 0x17, 0x8C - this.wrapInset, 5, 0x1E, -1, 0, 1);
                    }
                } else {
                    drawWrappedText(g, game.getText(this.textKey), 0x17, 0x8C - this.wrapInset, 5, 0x1E, -1, 0, 1);
                }
            } else {
                this.drawStoryScreen(g);
            }
        } else if ((game.mode == GameScreen.MODE_CLASSIC) && ((game.level == 5) || (game.level == 12))) {
            if (this.phase != 0x2) {
                g.setColor(0x00FF00);
                g.drawRect(0x14, 0xF, (((game.getScreenWidth() - 34) - 1) + 8), 0x45);
                g.setColor(0x000000);
                g.fillRect(0x15, 0x10, (((game.getScreenWidth() - 36) + 8)), 0x44);
                g.setColor(0x00FF00);
                g.drawRect(0x1A, 0x11, 12, 12);
            }
            for (int actor = 0; actor <= 5; ++actor) {
                GameScreen.actors[5].setX(0x1C);
                GameScreen.actors[5].setY(0x13);
                GameScreen.actors[4].setX(game.launcherX);
                GameScreen.actors[4].setY(game.launcherY);
                GameScreen.actors[actor].setFlip(0);
                if ((this.phase != 0x0) && (this.phase != 0x1) && (this.phase != 0x3) && (this.phase != 0x4)) {
                    if ((this.phase == 0x2) && ((actor == 0x4) || (actor == 0x3))) {
                        GameScreen.actors[actor].setClock(game.currentTick);
                        GameScreen.actors[actor].paint(g);
                    }
                } else if (this.phase == 0x4) {
                    if ((actor != 0x0) && (actor != 0x5) && (actor != 0x1)) {
                        GameScreen.actors[actor].setClock(game.currentTick);
                        GameScreen.actors[actor].paint(g);
                    }
                } else {
                    GameScreen.actors[actor].setClock(game.currentTick);
                    GameScreen.actors[actor].paint(g);
                }
            }

            if ((this.phase != 0x0) && (this.phase != 0x1)) {
                if (this.phase == 0x3) {
                    drawWrappedText(g, game.getText(this.textKey), 0x17, 0x8C - this.wrapInset, 5, 0x1E, -1, 0, 1);
                }
            } else {
                drawWrappedText(g, game.getText(this.textKey), 0x17, 0x8C - this.wrapInset, 5, 0x1E, -1, 0, 1);
            }
        } else if ((game.mode == GameScreen.MODE_MAZE) || (game.mode == GameScreen.MODE_EXPERIMENT)) {
            // Maze uses texts 152..154 and experiment 155..157 for phases 0..2; phase 3 hands over
            // to phase 4 at once.
            switch (this.phase) {
                case 0x0: {
                    if (game.mode == GameScreen.MODE_MAZE) {
                        this.textKey = 152;
                    } else if (game.mode == GameScreen.MODE_EXPERIMENT) {
                        this.textKey = 155;
                    }
                    break;
                }
                case 0x1: {
                    if (game.mode == GameScreen.MODE_MAZE) {
                        this.textKey = 153;
                    } else if (game.mode == GameScreen.MODE_EXPERIMENT) {
                        this.textKey = 156;
                    }
                    break;
                }
                case 0x2: {
                    if (game.mode == GameScreen.MODE_MAZE) {
                        this.textKey = 154;
                    } else if (game.mode == GameScreen.MODE_EXPERIMENT) {
                        this.textKey = 157;
                    }
                    break;
                }
                case 0x3: {
                    this.textKey = 84;
                    this.phase = 0x4;
                    this.setupScreen();
                    break;
                }
                default: {
                    break;
                }
            }

            game.drawScene(g);

            g.setColor(0x00FF00);
            g.drawRect(0x14, 0xF, (((game.getScreenWidth() - 34) - 1) + 8), 0x45);
            g.setColor(0x000000);
            g.fillRect(0x15, 0x10, (((game.getScreenWidth() - 36) + 8)), 0x44);

            // Only actors 2 and 3 are drawn in these modes, in phases 0..4.
            for (int actor = 0; actor <= 3; actor++) {
                if (((game.mode == GameScreen.MODE_MAZE && ((this.phase == 0) || (this.phase == 1) || (this.phase == 2) || (this.phase == 3) || (this.phase == 4)))
                        || (game.mode == GameScreen.MODE_EXPERIMENT && ((this.phase == 0) || (this.phase == 1) || (this.phase == 2) || (this.phase == 3) || (this.phase == 4))))
                        && actor != 0 && actor != 1) {
                    GameScreen.actors[actor].setClock(game.currentTick);
                    GameScreen.actors[actor].paint(g);
                }
            }

            // The text waits until actor 2 reaches sequence 4.
            if (((this.phase == 0) || (this.phase == 1) || (this.phase == 2) || (this.phase == 3) || (this.phase == 4)) && (GameScreen.actors[2].getSequence() == 4)) {
                drawWrappedText(g, game.getText(this.textKey), 0x17, 0x8C - this.wrapInset, 5, 0x12, -1, 0, 1);
            }
        }

        // The overlay is drawn for classic levels other than 0, maze puzzle 0 and experiment mode.
        if ((game.mode == GameScreen.MODE_CLASSIC && game.level != 0) || (game.mode == GameScreen.MODE_MAZE && game.currentPuzzle == 0) || game.mode == GameScreen.MODE_EXPERIMENT) {
            game.drawOverlay(g);
        }

        // The exit tests exact sequence times (10 in mode 0, 100 in modes 1 and 2), so the time
        // must hold that value on a drawn frame.
        if (((((game.mode == GameScreen.MODE_CLASSIC) || (game.mode == GameScreen.MODE_EXPERIMENT)) && (this.phase == 0x4)) || ((game.mode == GameScreen.MODE_MAZE) && (this.phase == 0x4))) && (((game.mode == GameScreen.MODE_CLASSIC) && (GameScreen.actors[2].getSequence() == 3) && (GameScreen.actors[2].getSequenceTime() == 10)) || ((((game.mode == GameScreen.MODE_MAZE) || (game.mode == GameScreen.MODE_EXPERIMENT)) && (GameScreen.actors[2].getSequence() == 5)) && (GameScreen.actors[2].getSequenceTime() == 100)))) {

            // Frees the intro actors, animations and backdrop; loadBackdrop and the loaders test
            // these fields for null, so the next loading screen decodes them again.
            this.cursorAnim = null;
            this.cursorFrames = null;
            GameScreen.actors = null;
            this.backFrames = null;
            this.backAnim = null;
            this.backgroundImage = null;
            GameScreen.backdropSpriteSet = null;

            game.sprites = null;

            this.extraAnim = null;
            this.frameCounter = 0;
            this.effectAnim = null;
            game.releaseResources();

            SCREEN = 8;
            game.stopSound();
            setupScreen();
        }

        // The level label is drawn only in bitmap fonts; the number below is drawn for every
        // language.
        if (!(game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant"))) {
            drawTextLine(g, game.getText(0xA6), 0xD2, 40, 68, 1);
        }

        // Classic shows the level within its group of five: level 7 shows 3.
        int levelNumber = game.level % 5;
        levelNumber++;
        if (game.mode == GameScreen.MODE_CLASSIC) {
            drawTextLine(g, levelNumber + "", 0xDD, 60, 80, 1);
        } else if (game.mode == GameScreen.MODE_MAZE) {
            drawTextLine(g, (game.currentPuzzle + 1) + "", 0xDD, 60, 80, 1);
        } else if (game.mode == GameScreen.MODE_EXPERIMENT) {
            drawTextLine(g, (stageNumber) + "", 0xDD, 60, 80, 1);
        }

    }

    /**
     * Loads the intro scene, one step at counts 5, 10, 15 and 20, then starts sound 10 and
     * switches to screen 17 on the 42nd call. Steps run only for classic levels 0, 1, 5, 8, 12, 14
     * and 18, maze puzzle 0 and experiment mode; others just wait out the count with loading text
     * 0xD0 shown.
     */
    public void drawIntroLoading(Graphics g) {
        g.setColor(0x37C5E1);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
        // The counter is post-incremented, so the switch below sees the new value: step 5 runs on
        // the fifth call when counting from 0.
        if (frameCounter++ > 40) {
            game.startSound(10);
            SCREEN = 17;
            game.resetEventQueue();
            setupScreen();
            ResourceDecoder.reset(null);
        } else {
            if ((game.mode == GameScreen.MODE_CLASSIC) && ((game.level == 1) || (game.level == 8) || (game.level == 14) || (game.level == 0) || (game.level == 18) || (game.level == 5) || (game.level == 12)) || ((game.mode == GameScreen.MODE_MAZE) && (game.currentPuzzle == 0)) || (game.mode == GameScreen.MODE_EXPERIMENT)) {

                switch (this.frameCounter) {
                    case 0x5: {
                        // Built only when mainAnim is null, so an animation kept from an earlier
                        // screen is reused.
                        if (this.mainAnim == null) {
                            this.mainFrames = ResourceDecoder.loadCells(3073);
                            this.mainAnim = ResourceDecoder.loadAnimation(3072);
                            this.mainAnim.setCells(this.mainFrames);
                            if (((game.mode == GameScreen.MODE_CLASSIC) && (game.level == 0)) || ((game.mode == GameScreen.MODE_MAZE) && (game.currentPuzzle == 0)) || (game.mode == GameScreen.MODE_EXPERIMENT)) {

                                if (game.mode == GameScreen.MODE_CLASSIC) {
                                    // Level 0 gives cell 0x74 show time 0x32 and blink period 100,
                                    // using the Cell that withShowTime returns.
                                    this.mainFrames[0x74] = this.mainFrames[0x74].withShowTime(0x32);
                                    this.mainFrames[0x74].setBlinkPeriod(100);
                                }

                                this.mainSprite = new Sprite();
                                this.mainSprite.bindAnimation(this.mainAnim);
                                if (game.mode == GameScreen.MODE_CLASSIC) {
                                    this.mainSprite.setSequence(0xAE);
                                }
                            }
                        }
                        break;
                    }
                    case 0xA: {
                        // actors is rebuilt only together with cursorAnim; both intro exits null
                        // the two together, which keeps them paired for the next load.
                        if (this.cursorAnim == null) {
                            this.cursorFrames = ResourceDecoder.loadCells(9217);
                            this.cursorAnim = ResourceDecoder.loadAnimation(9216);
                            this.cursorAnim.setCells(this.cursorFrames);
                            // Six actors for classic levels, five for level 0, four for maze and
                            // experiment.
                            int actorTotal = 6;
                            if ((game.mode == GameScreen.MODE_CLASSIC) && (game.level == 0)) {
                                actorTotal = 5;
                            } else if ((game.mode == GameScreen.MODE_MAZE) || (game.mode == GameScreen.MODE_EXPERIMENT)) {
                                actorTotal = 4;
                            }
                            GameScreen.actors = new Sprite[actorTotal];

                            for (int actor = 0; actor <= (actorTotal - 1); actor++) {
                                GameScreen.actors[actor] = new Sprite();
                                // Actors 0..2 play the cursor animation and the rest the main
                                // animation, so count 20 must choose sequences from the matching
                                // animation.
                                if (actor <= 2) {
                                    GameScreen.actors[actor].bindAnimation(this.cursorAnim);
                                } else {
                                    GameScreen.actors[actor].bindAnimation(this.mainAnim);
                                }
                            }
                        }
                        break;
                    }
                    case 0xF: {
                        if (game.mode == GameScreen.MODE_EXPERIMENT) {
                            this.resultState = 0;
                        }

                        loadBackdrop();
                        break;
                    }
                    case 0x14: {
                        // Level 0, maze and experiment start actors 0..2 on sequences 6, 7 and 4;
                        // other classic levels use 0, 1 and 2. Actors 3..5 then get sequences for
                        // the level, and level 0 sets only actor 3 since it has five actors.
                        if (((game.mode == GameScreen.MODE_CLASSIC) && (game.level == 0)) || ((game.mode == GameScreen.MODE_MAZE) || (game.mode == GameScreen.MODE_EXPERIMENT))) {

                            GameScreen.actors[2].setSequence(0x4);
                            GameScreen.actors[0].setSequence(0x6);
                            GameScreen.actors[1].setSequence(0x7);
                            if (game.mode == GameScreen.MODE_MAZE) {
                                GameScreen.actors[3].setSequence(0xB3);
                            } else if (game.mode == GameScreen.MODE_EXPERIMENT) {
                                GameScreen.actors[3].setSequence(0xB4);
                            }
                        } else {

                            GameScreen.actors[2].setSequence(2);
                            GameScreen.actors[0].setSequence(0);
                            GameScreen.actors[1].setSequence(1);

                        }

                        if (game.mode == GameScreen.MODE_CLASSIC) {

                            if (game.level == 1) {
                                GameScreen.actors[3].setSequence(0xA);
                                GameScreen.actors[4].setSequence(0x18);
                                GameScreen.actors[5].setSequence(0xA0);
                            } else if (game.level == 8) {
                                GameScreen.actors[3].setSequence(0xB);
                                GameScreen.actors[4].setSequence(0x18);
                                GameScreen.actors[5].setSequence(0xA1);
                            } else if (game.level == 14) {
                                GameScreen.actors[3].setSequence(0xF);
                                GameScreen.actors[4].setSequence(0x18);
                                GameScreen.actors[5].setSequence(0xA4);
                            } else if (game.level == 0) {
                                GameScreen.actors[3].setSequence(165);
                            } else if (game.level == 18) {
                                GameScreen.actors[5].setSequence(0xA9);
                                GameScreen.actors[4].setSequence(0x18);
                                GameScreen.actors[3].setSequence(0xE);
                            } else if (game.level == 5) {
                                GameScreen.actors[3].setSequence(181);
                                GameScreen.actors[4].setSequence(0x18);
                                GameScreen.actors[5].setSequence(0x13);
                            } else if (game.level == 12) {
                                GameScreen.actors[3].setSequence(208);
                                GameScreen.actors[4].setSequence(0x18);
                                GameScreen.actors[5].setSequence(0xD);
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

            }

        }

        // The loading text is drawn every frame, including the one that switches screens.
        drawWrappedText(g, game.getText(0xD0), (game.getScreenWidth() >> 1), (game.getScreenWidth() - 20), 2, (game.getScreenHeight() >> 1), 17, 0, 0);
    }

    /**
     * Title 0x1A and one row, id 28, which drawMenuItems suffixes with the sound on/off word.
     */
    public void drawOptionsMenu(Graphics g) {

        int titleX = 64;
        int titleY = 0x28;
        clearScreen(g);
        drawLabel(g, game.getText(0x1A), titleX, titleY, 65);
        drawMenuItems(g, 28, 28, 65, this.selectedItem);
    }

    /**
     * Classic shows title 0xA9 and text 0xA8. Maze shows the rating sprite and, for finalRating 0,
     * 1 or 2, a title and two wrapped texts; other modes and ratings draw only the background.
     */
    public void drawCompletion(Graphics g) {

        g.setColor(0x37C5E1);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
        if (game.mode == GameScreen.MODE_CLASSIC) {
            drawTextLine(g, game.getText(0xA9), (game.getScreenWidth() >> 1), 25, 65, 0);

            drawWrappedText(g, game.getText(0xA8), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1) - 20, 13, 60, 17, 0, 0);
        } else if (game.mode == GameScreen.MODE_MAZE) {
            GameScreen.hudSpriteSet[5].setClock(game.currentTick);
            GameScreen.hudSpriteSet[5].setX(58);
            GameScreen.hudSpriteSet[5].setY(41);
            GameScreen.hudSpriteSet[5].paint(g);

            // Font type 100 makes native-font text black through drawTextLine.
            int textStyle = 0;
            if (game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {
                textStyle = 100;
            }
            if (game.finalRating == 0) {
                drawTextLine(g, game.getText(0xAF), (game.getScreenWidth() >> 1), 10, 65, 0);
                drawWrappedText(g, game.getText(0xAA), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 13, game.getScreenHeight() - 50, 17, 0, textStyle);
                drawWrappedText(g, game.getText(0xB0), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 13, game.getScreenHeight() - 100, 17, 0, textStyle);
            } else if (game.finalRating == 1) {
                drawTextLine(g, game.getText(0xAD), (game.getScreenWidth() >> 1), 10, 65, 1);
                drawWrappedText(g, game.getText(0xAA), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 13, game.getScreenHeight() - 50, 17, 0, textStyle);
                drawWrappedText(g, game.getText(0xAE), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 13, game.getScreenHeight() - 100, 17, 0, textStyle);
            } else if (game.finalRating == 2) {
                drawTextLine(g, game.getText(0xAB), (game.getScreenWidth() >> 1), 10, 65, 0);
                drawWrappedText(g, game.getText(0xAA), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 13, game.getScreenHeight() - 50, 17, 0, textStyle);
                drawWrappedText(g, game.getText(0xAC), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 13, game.getScreenHeight() - 100, 17, 0, textStyle);
            }
        }

    }

    /**
     * Wraps text 0xE1 at half the screen width into up to six rows, from a quarter of the way
     * down.
     */
    public void drawInfoScreen(Graphics g) {
        clearScreen(g);
        drawWrappedText(g, game.getText(0xE1), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 5, game.getScreenHeight() >> 2, 17, 0, 0);
    }

    /**
     * Help screen: title 33 and text 0x23 in font 1, wrapped to screenWidth - 40, up to seven
     * rows.
     */
    public void drawHelpScreen(Graphics g) {
        clearScreen(g);
        g.setColor(0x011576);
        game.drawPanel(g, 0, 32, game.getScreenWidth(), game.getScreenHeight() - 50, 100);
        drawLabel(g, game.getText(33), 64, 40, 65);
        drawWrappedText(g, game.getText(0x23), (game.getScreenWidth() >> 1), game.getScreenWidth() - 40, 6, 0x24, 17, 0, 1);

    }

    /**
     * Same text as drawHelpScreen on a taller panel from y 50, wrapped nearly full width into up
     * to eleven rows.
     */
    public void drawTutorial(Graphics g) {
        clearScreen(g);
        g.setColor(0x011576);
        game.drawPanel(g, 0, 50, game.getScreenWidth(), 0x87, 100);
        drawLabel(g, game.getText(33), 64, 40, 65);
        drawWrappedText(g, game.getText(0x23), (game.getScreenWidth() >> 1), game.getScreenWidth() - 10, 10, 50, 17, 0, 1);
    }

    /**
     * Title 31 over menu rows 0x20 and 0x21.
     */
    public void drawHelpMenu(Graphics g) {
        int titleX = 0x40;
        int titleY = 0x28;
        clearScreen(g);
        drawLabel(g, game.getText(31), titleX, titleY, 0x41);
        drawMenuItems(g, 0x20, 33, 0x41, this.selectedItem);
    }

    /**
     * Title 42 and question text 0x2B wrapped at half width.
     */
    public void drawExitConfirm(Graphics g) {
        int titleX = 0x40;
        int titleY = 0x28;
        clearScreen(g);
        drawLabel(g, game.getText(42), titleX, titleY, 0x41);

        drawWrappedText(g, game.getText(0x2B), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 5, game.getScreenHeight() >> 2, 17, 0, 0);

    }

    /**
     * Shows hint text 0xA0 for hintDuration calls after the left soft key or select is pressed,
     * unless a name is being edited.
     */
    public void drawHint(Graphics g) {
        int hintY = (game.getScreenHeight() - 62) + 10;
        // On name entry screen 0x1F the hint sits 30 px below the middle; elsewhere 52 px above
        // the bottom.
        if (this.SCREEN == 0x1F) {
            hintY = (game.getScreenHeight() >> 1) + 30;
        }
        if (((this.isLeftSoftKeyPressed()) || (this.isSelectPressed())) && (this.editing == false)) {
            this.hintVisible = true;
        }

        if (this.hintVisible) {
            this.hintTimer++;
            // With hintDuration 50 and the timer starting at 0, calls 1..49 draw the hint and call
            // 50 hides it and rewinds the timer.
            if (this.hintTimer < this.hintDuration) {
                drawWrappedText(g, game.getText(0xA0), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 5, hintY, 17, 0, 0);
            } else {
                this.hintTimer = 0;
                this.hintVisible = false;
            }
        }
    }

    /**
     * Draws text 0xB1 for 29 calls, then clears noticeVisible and rewinds its timer;
     * drawContinueSlotSelect calls it only while noticeVisible is set.
     */
    public void drawNotice(Graphics g) {
        this.noticeTimer++;
        if (this.noticeTimer < 30) {
            drawTextLine(g, game.getText(0xB1), 0x40, 0x82, 65, 0);
        } else {
            this.noticeTimer = 0;
            this.noticeVisible = false;
        }
    }

    /**
     * Builds the backdrop animation and a one-sprite backdropSpriteSet on sequence 0, only while
     * backAnim is null; later calls keep what exists.
     */
    public void loadBackdrop() {

        if (this.backAnim == null) {
            this.backFrames = null;
            this.backFrames = ResourceDecoder.loadCells(20481);
            this.backAnim = ResourceDecoder.loadAnimation(20480);
            this.backAnim.setCells(this.backFrames);
            int spriteCount = 1;
            GameScreen.backdropSpriteSet = new Sprite[spriteCount];
            for (int i = 0; i < spriteCount; i++) {
                GameScreen.backdropSpriteSet[i] = new Sprite();
                GameScreen.backdropSpriteSet[i].bindAnimation(this.backAnim);
                GameScreen.backdropSpriteSet[i].setSequence(0);
            }
            return;
        }
    }

    /**
     * Lists the three save slots by name, with the notice on top while noticeVisible is set.
     */
    public void drawContinueSlotSelect(Graphics g) {
        clearScreen(g);
        drawMenuItems(g, 0, 2, 0x41, this.selectedItem);
        if (this.noticeVisible) {
            drawNotice(g);
        }
    }

    /**
     * Same slot list without the notice.
     */
    public void drawNewSlotSelect(Graphics g) {
        clearScreen(g);
        drawMenuItems(g, 0, 2, 0x41, this.selectedItem);
    }

    /**
     * Slot naming: title 0x8B, prompt 0x6D, then the letter row and the hint.
     */
    public void drawSlotNameEntry(Graphics g) {

        clearScreen(g);

        int titleX = 64;
        int titleY = 40;
        drawLabel(g, game.getText(0x8B), titleX, titleY, 65);
        drawTextLine(g, game.getText(0x6D), titleX, titleY - 10, 65, 0);
        drawNameEntry(g);
        drawHint(g);
    }

    /**
     * Overwrite question 0x95 wrapped at half width.
     */
    public void drawOverwriteConfirm(Graphics g) {
        clearScreen(g);
        drawWrappedText(g, game.getText(0x95), 64, (game.getScreenWidth() >> 1), 5, game.getScreenHeight() >> 2, 17, 0, 0);

    }

    /**
     * Names the unlocked group with text 0x8F + highestGroup, the same ids drawGroupSelect lists,
     * so highestGroup 0..4 matches a group row.
     */
    public void drawGroupUnlocked(Graphics g) {
        clearScreen(g);
        drawLabel(g, game.getText(0x97), (game.getScreenWidth() >> 1), 5, 65);
        drawTextLine(g, game.getText(0x8F + highestGroup), (game.getScreenWidth() >> 1), game.getScreenHeight() - 70, 65, 0);
        drawWrappedText(g, game.getText(0x96), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 7, (game.getScreenHeight() - 100), 17, 0, 0);

    }

    /**
     * Title 0xA2 and text 0xA1 wrapped to half width minus 20.
     */
    public void drawPuzzleUnlocked(Graphics g) {
        clearScreen(g);
        drawLabel(g, game.getText(0xA2), 64, 5, 65);
        drawWrappedText(g, game.getText(0xA1), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1) - 20, 7, game.getScreenHeight() >> 2, 17, 0, 0);
    }

    /**
     * Quit question 0xA4 wrapped at half width.
     */
    public void drawQuitConfirm(Graphics g) {
        clearScreen(g);
        drawWrappedText(g, game.getText(0xA4), (game.getScreenWidth() >> 1), (game.getScreenWidth() >> 1), 5, game.getScreenHeight() >> 2, 17, 0, 0);
    }

    /**
     * Builds a level one step per count (5, 10, 15, 20, 25, 30, 35, 40): animations and sprite
     * banks, board sprites and pieces, cell boxes, mission pick, bonus board, back image and item
     * pool. On the 52nd call it switches to screen 9, arms the first-play popup for classic or
     * maze and runs setupScreen. Each step relies on the earlier ones, for example count 10 writes
     * into the banks made at count 5.
     */
    public void drawLevelLoading(Graphics g) {
        g.setColor(0x37C5E1);
        g.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
        // Post-increment again: the switch below sees the new value, so frameCounter must be 0 on
        // entry.
        if (frameCounter++ > 50) {
            SCREEN = 9;
            if (game.mode == GameScreen.MODE_MAZE) {
                game.mazePopupState = 1;
            }
            if (game.mode == GameScreen.MODE_CLASSIC) {
                game.classicPopupState = 1;
            }
            game.resetEventQueue();

            ResourceDecoder.reset(null);
            setupScreen();
        } else {
            switch (this.frameCounter) {
                case 0x5: {
                    // If mainAnim survives from an earlier screen, spriteBanks is not recreated, and
                    // frame 10 relies on the existing arrays.
                    if (this.mainAnim == null) {
                        this.mainFrames = ResourceDecoder.loadCells(3073);
                        this.mainAnim = ResourceDecoder.loadAnimation(3072);
                        this.mainAnim.setCells(this.mainFrames);
                        game.spriteBanks = new Sprite[2][];
                        game.spriteBanks[0] = new Sprite[0x64];
                    }
                    break;
                }
                case 0xA: {
                    // Bank 1 gets room for 0xC9 = 201 effect sprites, made only together with a
                    // new effectAnim.
                    if (this.effectAnim == null) {
                        this.effectFrames = ResourceDecoder.loadCells(11265);
                        this.effectAnim = ResourceDecoder.loadAnimation(11264);
                        this.effectAnim.setCells(this.effectFrames);
                        game.spriteBanks[1] = new Sprite[0xC9];
                    }
                    // Bank slot 0 is created once and kept on sequence 0x18.
                    if (game.spriteBanks[0][0] == null) {
                        game.spriteBanks[0][0] = new Sprite();
                        game.spriteBanks[0][0].bindAnimation(this.mainAnim);
                        game.spriteBanks[0][0].setSequence(0x18);
                    }
                    break;
                }
                case 0xF: {
                    // Classic and maze fill the board from their level data; experiment uses its
                    // own board.
                    if ((game.mode == GameScreen.MODE_CLASSIC) || (game.mode == GameScreen.MODE_MAZE)) {
                        game.loadLevelBoard();
                    } else if (game.mode == GameScreen.MODE_EXPERIMENT) {
                        game.loadExperimentBoard();
                    }
                    int rowOffset = 0;
                    // Any empty slot of bank 1 gets an effect sprite, so all 201 exist afterwards.
                    for (int i = 0; i < 0xC9; i++) {
                        if (game.spriteBanks[1][i] == null) {
                            game.spriteBanks[1][i] = new Sprite();
                            game.spriteBanks[1][i].bindAnimation(this.effectAnim);
                        }
                    }

                    // Board sprites go into spriteBanks[0] from index 10, one row of 7 per pass, from
                    // row 10 down. Row 10 takes indices 10..16, row 9 takes 17..23, and row 0
                    // takes 80..86, for 77 cells in all.
                    for (int row = 10; row >= 0; row--) {
                        for (int col = 0; col < 7; col++) {
                            int index = col + rowOffset;
                            game.spriteBanks[0][index + 10] = new Sprite();
                            game.spriteBanks[0][index + 10].bindAnimation(this.mainAnim);
                            // Cells of type -1 show sequence 8; types above 23 get no sequence set.
                            if (game.cellTypes[row][col] <= 23) {
                                if (game.cellTypes[row][col] == -1) {
                                    game.spriteBanks[0][index + 10].setSequence(8);
                                } else {
                                    game.spriteBanks[0][index + 10].setSequence(0 + game.cellTypes[row][col]);
                                }
                            }
                            // The check is true only at col 6, so rowOffset grows by 7 per board
                            // row.
                            if (col % 7 == 6 && col != 0) {
                                rowOffset += (col + 1);
                            }
                        }
                    }

                    if (game.mode == GameScreen.MODE_CLASSIC) {
                        game.pieceType = game.pickBoardColor();
                        game.pieceColor = game.pieceType;
                    } else if (game.mode == GameScreen.MODE_EXPERIMENT) {
                        // Type 4 is moved to 5, so the current tile in experiment mode does not
                        // start as type 4.
                        if (0 == 0) {
                            game.pieceType = game.randomRange(0, 7);
                            if (game.pieceType == 4) {
                                game.pieceType++;
                            }
                        }
                        game.pieceColor = game.pieceType;
                    } else if (game.mode == GameScreen.MODE_MAZE) {
                        // Mode 1 takes scripted tiles from puzzlePieces[currentPuzzle] in order, with
                        // piecesDealt as the cursor, and switches to pickBoardColor once the scripted
                        // tiles run out.
                        if (game.piecesDealt < PackConstants.puzzlePieces[game.currentPuzzle].length) {
                            game.pieceType = PackConstants.puzzlePieces[game.currentPuzzle][game.piecesDealt];
                            game.piecesDealt++;
                        } else {
                            game.pieceType = game.pickBoardColor();
                        }
                    }

                    // Slot 90 shows the current tile, using sequence 0x1B + pieceType.
                    game.spriteBanks[0][90] = new Sprite();
                    // The current-tile sprite is replaced on every load so its sequence matches
                    // the new pieceType.
                    game.spriteBanks[0][90].bindAnimation(this.mainAnim);
                    game.spriteBanks[0][90].setSequence(0x1B + game.pieceType);
                    // Slot 5 is created once and keeps whatever sequence it already has.
                    if (game.spriteBanks[0][5] == null) {
                        game.spriteBanks[0][5] = new Sprite();
                        game.spriteBanks[0][5].bindAnimation(this.mainAnim);
                    }
                    if (game.mode == GameScreen.MODE_CLASSIC) {

                        if (SCREEN == 9) {
                            game.dropCounter++;
                        }
                        // Classic picks the next tile from the board colours and counts a repeat
                        // when it equals the current one.
                        game.nextPieceType = game.pickBoardColor();
                        if (game.nextPieceType == game.pieceType) {
                            game.colorRepeats++;
                        }
                    } else if (game.mode == GameScreen.MODE_EXPERIMENT) {
                        game.nextPieceType = game.pickPiece();
                    } else if (game.mode == GameScreen.MODE_MAZE) {
                        // Each scripted tile taken moves piecesDealt on; for the next tile it also
                        // moves on after the script has run out.
                        if (game.piecesDealt < PackConstants.puzzlePieces[game.currentPuzzle].length) {
                            game.nextPieceType = PackConstants.puzzlePieces[game.currentPuzzle][game.piecesDealt];
                            game.piecesDealt++;
                        } else {
                            game.piecesDealt++;
                            game.nextPieceType = game.pickBoardColor();
                        }
                    }

                    if (game.mode == GameScreen.MODE_EXPERIMENT) {
                        resultState = 0;
                    }
                    loadBackdrop();
                    if (this.buttonAnim == null) {
                        Cell[] buttonCells = ResourceDecoder.loadCells(8193);
                        this.buttonAnim = ResourceDecoder.loadAnimation(8192);
                        this.buttonAnim.setCells(buttonCells);
                        GameScreen.popupSprite = new Sprite();
                        GameScreen.popupSprite.bindAnimation(this.buttonAnim);
                    }

                    // Needs cellX and cellY allocated with 11 rows of 7.
                    this.initGridPositions();
                    break;
                }
                case 0x14: {

                    // Four arrays of one Box per board cell, 77 = 11 rows of 7, then one Box each
                    // for the current tile.
                    this.slotBoxes = new Box[77][];
                    this.slotLeftProbes = new Box[77][];
                    this.slotMiddleProbes = new Box[77][];
                    this.slotRightProbes = new Box[77][];
                    for (int i = 0; i < 77; i++) {
                        this.slotBoxes[i] = new Box[1];
                        this.slotLeftProbes[i] = new Box[1];
                        this.slotMiddleProbes[i] = new Box[1];
                        this.slotRightProbes[i] = new Box[1];
                    }

                    for (int i = 0; i < 77; i++) {
                        for (int j = 0; j < 1; j++) {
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
                }
                case 0x19: {

                    // The random draw is replaced by 1, so only missionLayout varies here.
                    this.missionType = game.randomRange(0, 1);
                    this.missionType = 1;

                    if (this.missionType == 1) {
                        this.missionLayout = game.randomRange(0, 4);
                    } else if (this.missionType == 0) {
                        this.missionLayout = game.randomRange(0, 4);
                    }
                    break;
                }
                case 30: {
                    game.loadBonusBoard();
                    break;
                }
                case 35: {
                    game.backImage = ResourceDecoder.getImage(39936);
                    break;
                }
                case 0x28: {
                    // randomPoolSize is added to and not reset here, so it must be 0 on entry for the
                    // pool size to match. Example: a row {3, -1, 7} gives randomPoolSize 2 and pool {3,
                    // 7}.
                    for (int i = 0; i < PackConstants.levelItemTypes[game.level].length; i++) {
                        if (PackConstants.levelItemTypes[game.level][i] != -1) {
                            game.randomPoolSize++;
                        }
                    }

                    if (game.randomPoolSize > 0) {
                        game.randomPool = new int[game.randomPoolSize];

                        int poolIndex = 0;
                        for (int i = 0; i < PackConstants.levelItemTypes[game.level].length; i++) {
                            if (PackConstants.levelItemTypes[game.level][i] != -1) {
                                game.randomPool[poolIndex] = PackConstants.levelItemTypes[game.level][i];
                                poolIndex++;
                            }
                        }
                    }

                    break;
                }
                default: {
                    break;
                }
            }
            // Classic shows 0xDF, maze 0xD2 (wrapped into up to three rows in Polish), and other
            // modes 0xD6.
            if (game.mode == GameScreen.MODE_CLASSIC) {
                drawTextLine(g, game.getText(0xDF), (game.getScreenWidth() >> 1), (game.getScreenHeight() >> 1), 65, 0);
            } else if (game.mode == GameScreen.MODE_MAZE) {
                if (game.languageCode.equals("pl")) {
                    drawWrappedText(g, game.getText(0xD2), (game.getScreenWidth() >> 1), (game.getScreenWidth() - 20), 2, (game.getScreenHeight() >> 1), 17, 0, 0);
                } else {
                    drawTextLine(g, game.getText(0xD2), (game.getScreenWidth() >> 1), (game.getScreenHeight() >> 1), 65, 0);
                }
            } else {
                drawTextLine(g, game.getText(0xD6), (game.getScreenWidth() >> 1), (game.getScreenHeight() >> 1), 65, 0);
            }
        }

    }

    /**
     * Lists the available languages four at a time under a title in the current language, with the
     * selected row in red; rows come from game.labels through languageNames.
     */
    public void drawLanguageSelect(Graphics g) {
        clearBackground(g);
        // The first draw after pendingRedraw sets soft-key icon menu 1, once.
        if (this.pendingRedraw) {
            setSoftIcons(1);
        }

        // Cleared on every draw, so the menu-1 icons above are set only on the first draw after
        // pendingRedraw.
        this.pendingRedraw = false;
        int titleY = 28;
        int centerX = 64;
        int listTop = 50;
        int visible = 4;
        // The renderer is rebuilt whenever the colour changes: black for the title and unselected
        // rows, red 0xFF0000 for the selected one.
        game.fontColor = 0x000000;
        game.languageRenderer = FontRenderer.create(3, game.fontColor);

        // The title follows languageCode; codes not listed get no title.
        if (game.languageCode.equals("en")) {
            game.languageRenderer.drawText(g, "Select Language", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("bp")) {
            game.languageRenderer.drawText(g, "Selecionar idioma", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("cz")) {
            game.languageRenderer.drawText(g, "Vybrat jazyk", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("de")) {
            game.languageRenderer.drawText(g, "W\u00e4hle Sprache", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("fr")) {
            game.languageRenderer.drawText(g, "S\u00e9lectionner ", centerX, titleY - 14, 65);
            game.languageRenderer.drawText(g, "la langue", centerX, titleY + 5, 65);
        }
        if (game.languageCode.equals("it")) {
            game.languageRenderer.drawText(g, "Seleziona Lingua", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("pl")) {
            game.languageRenderer.drawText(g, "Wyb\u00f3r j\u0119zyka", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("ru")) {
            game.languageRenderer.drawText(g, "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u044f\u0437\u044b\u043a", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("pt")) {
            game.languageRenderer.drawText(g, "Selecionar idioma", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("es")) {
            game.languageRenderer.drawText(g, "Selecciona idioma", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("sn")) {
            game.languageRenderer.drawText(g, "Selecciona idioma", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("zh-hans")) {
            game.languageRenderer.drawText(g, "\u9009\u62e9\u8bed\u8a00", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("zh-hant")) {
            game.languageRenderer.drawText(g, "\u9078\u64c7\u8a9e\u8a00", centerX, titleY - 5, 65);
        }
        if (game.languageCode.equals("el")) {
            game.languageRenderer.drawText(g, "\u0395\u03c0\u03b9\u03bb\u03bf\u03b3\u03ae \u0393\u03bb\u03ce\u03c3\u03c3\u03b1\u03c2", centerX, titleY - 5, 65);
        }

        // languageLabels has 18 entries, so langCount must be at most 18. Codes not listed keep
        // the previous label.
        for (int lang = 0; lang < game.langCount; lang++) {
            if (game.labels[lang].equals("bp")) {
                languageLabels[lang] = languageNames[0];
            } else if (game.labels[lang].equals("cz")) {
                languageLabels[lang] = languageNames[1];
            } else if (game.labels[lang].equals("de")) {
                languageLabels[lang] = languageNames[2];
            } else if (game.labels[lang].equals("el")) {
                languageLabels[lang] = languageNames[3];
            } else if (game.labels[lang].equals("en")) {
                languageLabels[lang] = languageNames[4];
            } else if (game.labels[lang].equals("es")) {
                languageLabels[lang] = languageNames[5];
            } else if (game.labels[lang].equals("fr")) {
                languageLabels[lang] = languageNames[6];
            } else if (game.labels[lang].equals("hr")) {
                languageLabels[lang] = languageNames[7];
            } else if (game.labels[lang].equals("hu")) {
                languageLabels[lang] = languageNames[8];
            } else if (game.labels[lang].equals("it")) {
                languageLabels[lang] = languageNames[9];
            } else if (game.labels[lang].equals("nl")) {
                languageLabels[lang] = languageNames[0xA];
            } else if (game.labels[lang].equals("pl")) {
                languageLabels[lang] = languageNames[0xB];
            } else if (game.labels[lang].equals("pt")) {
                languageLabels[lang] = languageNames[0xC];
            } else if (game.labels[lang].equals("ro")) {
                languageLabels[lang] = languageNames[0xD];
            } else if (game.labels[lang].equals("ru")) {
                languageLabels[lang] = languageNames[0xE];
            } else if (game.labels[lang].equals("sk")) {
                languageLabels[lang] = languageNames[0xF];
            } else if (game.labels[lang].equals("sn")) {
                languageLabels[lang] = languageNames[0x10];
            } else if (game.labels[lang].equals("zh-hans")) {
                languageLabels[lang] = languageNames[0x11];
            } else if (game.labels[lang].equals("zh-hant")) {
                languageLabels[lang] = languageNames[0x12];
            }
        }

        // show a window of four entries that follows the selection
        int first;
        // The window follows the selection: selectedItem 5 gives first 2 and last 6, so rows 2..5
        // show with the selection at the bottom.
        if (this.selectedItem < visible) {
            first = 0;
        } else {
            first = this.selectedItem - visible + 1;
        }

        int last = first + visible;

        // With four or fewer languages all are listed from row 0.
        if (game.langCount < 5) {
            first = 0;
            last = game.langCount;
        }
        for (int lang = first; lang < last; lang++) {
            if (this.selectedItem == lang) {
                game.fontColor = 0xFF0000;
                game.languageRenderer = FontRenderer.create(3, game.fontColor);
            } else {
                game.fontColor = 0x000000;
                game.languageRenderer = FontRenderer.create(3, game.fontColor);
            }

            // Row k of the window sits at y 55 + 25k with its backing 5 px above: 55, 80, 105 and
            // 130 when lineHeight is 0.
            game.languageRenderer.drawText(g, languageLabels[lang], centerX, listTop + 5 + (lang - first) * (lineHeight + 25), 65);
            game.hud.draw(g, 6, 64, listTop + (lang - first) * (lineHeight + 25), 0);
        }

        // Both arrows are drawn at y 150 whatever the scroll position.
        drawArrow(g, 3, 51, 150);
        drawArrow(g, 2, 64, 150);

    }

    /**
     * First-run name entry: the same prompt, letter row and hint as drawSlotNameEntry, without the
     * title.
     */
    public void drawFirstNameEntry(Graphics g) {
        int titleX = 0x40;
        int titleY = 0x28;
        fillBackground(g, -20);
        drawTextLine(g, game.getText(0x6D), titleX, titleY - 10, 65, 0);
        drawNameEntry(g);
        drawHint(g);
    }

    /**
     * Lists group ids 0x8F..0x93; drawMenuItems marks rows above highestGroup with frame 1 and
     * moves the text right while any are marked.
     */
    public void drawGroupSelect(Graphics g) {
        clearScreen(g);
        drawLabel(g, game.getText(0x6E), 64, -25, 65);
        drawMenuItems(g, 0x8F, 0x93, 0x41, this.selectedItem);
    }

    /**
     * Fifteen rows, ids 0x7B..0x89, of which four fit in view; drawMenuItems scrolls them and
     * marks each with its state and rating.
     */
    public void drawPuzzleList(Graphics g) {
        clearScreen(g);
        drawLabel(g, game.getText(0x7A), 64, 0x28, 65);
        drawMenuItems(g, 0x7B, 0x89, 0x41, this.selectedItem);
    }

    /**
     * optionTwo shows ids 0x11..0x13, optionOne alone adds 0x10 above them, otherwise 0x11..0x13;
     * setupScreen's screen 24 sets menuIndex to match.
     */
    public void drawProfileMenu(Graphics g) {
        clearScreen(g);
        drawLabel(g, game.getText(7), 64, 10, 65);
        if (optionTwo) {
            drawMenuItems(g, 0x11, 0x13, 0x41, this.selectedItem);
        } else if (optionOne) {
            drawMenuItems(g, 0x10, 0x13, 0x41, this.selectedItem);
        } else {
            drawMenuItems(g, 0x11, 0x13, 0x41, this.selectedItem);
        }
    }

    /**
     * Two rows, ids 0x8B and 0x8C.
     */
    public void drawSlotMenu(Graphics g) {
        clearScreen(g);
        drawMenuItems(g, 0x8B, 0x8C, 0x41, this.selectedItem);
    }

    /**
     * Start menu rows 1..5 on the plain background.
     */
    public void drawStartMenu(Graphics g) {
        fillBackground(g, 0);
        drawMenuItems(g, 1, 5, 0x41, this.selectedItem);
    }

    /**
     * Starts a blank six-character name "------" with the cursor at 0; charIdle 20 and lastKey -1
     * mean no letter is pending, so the first digit press writes at position 0.
     */
    public void resetTextInput() {
        this.cursorDirection = -1;
        this.cursorPos = 0;
        this.nameBuffer = null;
        this.nameBuffer = new StringBuffer("------");
        this.charMode = 0;
        this.charIdle = 20;
        this.lastKey = -1;
        this.charIndex = 0;
        this.cursorPos = 0;
    }

    /**
     * Handles one frame of multi-tap name entry: delete, cursor moves with wrap-around, digit keys
     * 2..9 cycling letters, and an idle count that confirms a letter after 20 frames without a
     * key. Each handled key calls flushKeys, and only one branch runs per call.
     */
    public void updateTextInput() {
        int keyState = game.getFrameKeys();

        // blinkTimer runs 0..31 and wraps, driving the cursor blink in drawNameEntry.
        if (this.blinkTimer++ > 30) {
            this.blinkTimer = 0;
        }

        if (this.isDeletePressed()) {
            // Deleting on a blank steps back first. Example: "AB<<<<" with the cursor at 2 moves
            // to 1, removes 'B' and appends '<', giving "A<<<<<"; the length stays six.
            if (this.nameBuffer.charAt(this.cursorPos) == '<') {
                if (this.cursorPos > 0) {
                    this.cursorPos = (this.cursorPos - 1);
                }

                if (this.cursorPos == 0) {
                    this.editing = false;
                }

            }
            this.nameBuffer = this.nameBuffer.deleteCharAt(this.cursorPos);
            this.nameBuffer.append("<");
            this.flushKeys(6);

        } else if (this.isLeftPressed()) {

            // Left and right wrap around the six positions: left from 0 goes to 5, right from 5 to
            // 0.
            this.cursorDirection = 0;
            if (this.cursorPos > 0) {
                this.cursorPos = (this.cursorPos - 1);
            } else {
                this.cursorPos = (this.nameBuffer.length() - 1);
            }

            this.flushKeys(6);

        } else if (this.isRightPressed()) {

            this.cursorDirection = 0;
            if (this.cursorPos < (this.nameBuffer.length() - 1)) {
                this.cursorPos = (this.cursorPos + 1);
            } else {
                this.cursorPos = 0;
            }

            this.flushKeys(7);

        } else if (keyState >= 262144 && keyState <= 33554432) {
            // number keys: repeated presses of the same key cycle its letters

            this.editing = true;
            // keyState / 65536 keeps bits 2..9 for this range, and highestBitIndex turns that into
            // the digit: 262144 gives key 2, 33554432 gives key 9.
            int key = this.highestBitIndex(keyState / 65536);
            int extraShift = 0;
            // A different key confirms any letter entered less than 20 frames ago by moving right,
            // then starts at that key's first letter.
            if (key != this.lastKey) {
                if ((this.charIdle < 20) && (this.charIdle > 0) && (this.cursorPos < (this.nameBuffer.length() - 1))) {
                    this.cursorPos = (this.cursorPos + 1);
                }

                this.charIndex = 0;
                this.charIdle = 0;
            } else if ((this.charIdle < 20) || (this.cursorPos == (this.nameBuffer.length() - 1))) {
                this.charIdle = 0;
                this.charIndex = ((byte) (this.charIndex + 1));
                if ((key != 7) && (key != 9)) {
                    if (this.charIndex > 2) {
                        this.charIndex = 0;
                    }
                } else if (this.charIndex > 3) {
                    this.charIndex = 0;
                }
            }

            // Keys 8 and 9 start one letter further on because key 7 takes four.
            if (key > 7) {
                extraShift = 1;
            }

            this.lastKey = ((byte) key);
            key -= 2;
            // Index into charset is (key - 2) * 3 + charIndex + extraShift + 1: key 2 gives A, B,
            // C; key 7 gives P..S (16..19); key 8 gives T..V (20..22); key 9 gives W..Z (23..26).
            this.nameBuffer.setCharAt(this.cursorPos, this.charset.charAt(key * 3 + this.charIndex + extraShift + 1));

            this.flushKeys(8);

        } else if ((this.charIdle < 20) && (++this.charIdle == 20)) {
            if (this.cursorPos < (this.nameBuffer.length() - 1)) {
                this.cursorPos = (this.cursorPos + 1);
            }
            this.lastKey = 0;
            this.charIndex = 0;
        }

    }

    /**
     * Turns each '<' or '-' of nameBuffer into a space and stores the result in slotNames[slot]
     * and savedName, unless every position was blank. Example: "AB<<<<" becomes "AB    " with
     * blankCount 4 and is stored; "<<<<<<" gives blankCount 6 and leaves the slot as it was,
     * though nameBuffer is changed in both cases.
     */
    public void commitName(int slot) {
        this.blankCount = 0;
        for (int i = 0; i < this.nameBuffer.length(); i++) {
            if ((this.nameBuffer.charAt(i) == '<') || (this.nameBuffer.charAt(i) == '-')) {
                this.blankCount++;
                this.nameBuffer.setCharAt(i, ' ');
            }
        }

        if (this.blankCount < this.nameBuffer.length()) {
            this.slotNames[slot] = this.nameBuffer.toString();
            this.savedName = this.slotNames[slot];
        }
    }

    /**
     * Returns the index of the highest set bit by halving the search range: 64 passes the 16 test
     * (value 4, bit 4) and the 4 test (value 1, bit 6), so the answer is 6. Zero returns -1, and a
     * negative value passes no test and returns 0.
     */
    public int highestBitIndex(int value) {

        int bit = 0;

        if (value >= 0x10000) {
            value >>= 16;
            bit += 16;
        }
        if (value >= 0x100) {
            value >>= 8;
            bit += 8;
        }
        if (value >= 16) {
            value >>= 4;
            bit += 4;
        }
        if (value >= 4) {
            value >>= 2;
            bit += 2;
        }
        if (value >= 2) {
            ++bit;
        }

        // value is 0 here only when the input was 0.
        return value == 0 ? -1 : bit;
    }

    /**
     * Draws the six name characters 7 px apart from x 45 at y 55, with the cursor letter blinking,
     * a backing frame, and instruction text 0xA5 below.
     */
    public void drawNameEntry(Graphics g) {
        int entryY = 55;
        int blinkMask = 4;
        int langShift = 0;
        if (game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {
            langShift = 8;
        }

        for (int i = 0; i < this.nameBuffer.length(); i++) {
            if (!(game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant"))) {
                if (i != this.cursorPos) {
                    drawTextLine(g, this.nameBuffer.charAt(i) + "", 45 + i * 7, entryY, 65, 0);
                }

                // The cursor letter shows while bit 2 of blinkTimer is clear: 4 frames on, 4
                // frames off.
                if ((this.blinkTimer & blinkMask) == 0) {
                    drawTextLine(g, this.nameBuffer.charAt(this.cursorPos) + "", 45 + this.cursorPos * 7, entryY, 65, 0);
                }
            } else {

                // Native fonts draw each '<' as '-' and shift the row 8 px down.
                if (i != this.cursorPos) {
                    if (this.nameBuffer.charAt(i) == '<') {
                        this.nameBuffer.setCharAt(i, '-');
                    }

                    drawTextLine(g, this.nameBuffer.charAt(i) + "", 45 + i * 7, entryY + langShift, 65, 0);
                }

                if ((this.blinkTimer & blinkMask) == 0) {
                    if (this.nameBuffer.charAt(this.cursorPos) == '<') {
                        this.nameBuffer.setCharAt(this.cursorPos, '-');
                    }

                    drawTextLine(g, this.nameBuffer.charAt(this.cursorPos) + "", 45 + this.cursorPos * 7, entryY + langShift, 65, 0);
                }

                // After drawing, a '-' at position i is set back to '<', so blanks in the buffer
                // stay '<' for these languages.
                if (this.nameBuffer.charAt(i) == '-') {
                    this.nameBuffer.setCharAt(i, '<');
                }

            }

        }

        // The backing sits at y 58 on screen 0x1F and at y 59 elsewhere.
        if (this.SCREEN == 0x1F) {
            game.hud.draw(g, 6, 64, entryY + 3, 0);
        } else {
            game.hud.draw(g, 6, 64, entryY + blinkMask, 0);
        }

        // Native fonts wrap the instructions at 64 px into three rows; bitmap fonts wrap at
        // screenWidth - 30 with a row limit high enough for any name hint.
        if (game.languageCode.equals("el") || game.languageCode.equals("ru") || game.languageCode.equals("zh-hans") || game.languageCode.equals("zh-hant")) {
            drawWrappedText(g, game.getText(0xA5), 64, 64, 2, entryY + 35, 17, 0, 0);
        } else {
            drawWrappedText(g, game.getText(0xA5), 64, (game.getScreenWidth()) - 30, entryY + 15, (game.getScreenHeight() >> 2) + 30, 17, 0, 0);
        }
    }

    /**
     * Computes the pixel origin of each of the 77 board cells: cells are 10 px apart across and 9
     * px down, rows start at x 23, and row 0 is at y 16. Example: row 3, col 2 is at x 2 * 9 + 28
     * + 2 = 48, y 3 * 9 + 16 = 43.
     */
    public void initGridPositions() {
        for (int row = 10; row >= 0; row--) {
            int rowStartX = 23;
            // odd rows are shifted right by half a cell
            if (row % 2 != 0) {
                rowStartX = rowStartX + 5;
            }

            for (int col = 0; col < 7; col++) {
                // The trailing "+ col * 1" and "+ row * 0" add a 1 px gap between columns and none
                // between rows.
                this.cellX[row][col] = col * 9 + rowStartX + col * 1;
                this.cellY[row][col] = row * 9 + 16 + row * 0;
            }
        }
    }

    /**
     * Sets leftSoftIcon and rightSoftIcon for a menu id. Ids not listed here keep the previous icons, unless
     * pendingMenu is non-negative, which clears it first.
     */
    public void setSoftIcons(int menuId) {
        // A pending menu clears both icons first, so ids not listed then end with no icons.
        if (this.pendingMenu > -1) {
            clearSoftIcons();
        }

        // Several ids share a pair: 2, 5, 7 and 9 all give left 0, right 1; 3, 8 and 10 give left
        // 0, right 2; 6 and 16 give no left icon and right 1.
        if (menuId == 13) {
            this.leftSoftIcon = -1;
            this.rightSoftIcon = -1;
        } else if (menuId == 0) {
            this.leftSoftIcon = -1;
            this.rightSoftIcon = 3;
        } else if (menuId == 1) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = -1;
        } else if (menuId == 2) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = 1;
        } else if (menuId == 3) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = 2;
        } else if (menuId == 4) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = -1;
        } else if (menuId == 7) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = 1;
        } else if (menuId == 5) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = 1;
        } else if (menuId == 6) {
            this.leftSoftIcon = -1;
            this.rightSoftIcon = 1;
        } else if (menuId == 8) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = 2;
        } else if (menuId == 9) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = 1;
        } else if (menuId == 10) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = 2;
        } else if (menuId == 11) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = -1;
        } else if (menuId == 12) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = 3;
        } else if (menuId == 14) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = 3;
        } else if (menuId == 15) {
            this.leftSoftIcon = 0;
            this.rightSoftIcon = -1;
        } else if (menuId == 16) {
            this.leftSoftIcon = -1;
            this.rightSoftIcon = 1;
        }
    }

    public void clearSoftIcons() {
        this.leftSoftIcon = -1;
        this.rightSoftIcon = -1;
    }

    /**
     * keyCode is not read; every call just forwards to game.clearInput.
     */
    public void flushKeys(int keyCode) {
        game.clearInput();
    }

    /**
     * Key ids are the byte codes game.isKeyPressed takes; the Canvas game-action constants below
     * are cast to the same byte type.
     */
    public boolean isDeletePressed() {
        return game.isKeyPressed((byte) 10);
    }

    public boolean isBackPressed() {
        return game.isKeyPressed((byte) 3);
    }

    public boolean isKey5Pressed() {
        return game.isKeyPressed((byte) 21);
    }

    public boolean isClearPressed() {
        return game.isKeyPressed((byte) 23);
    }

    public boolean isUpPressed() {
        return game.isKeyPressed((byte) Canvas.UP);
    }

    public boolean isDownPressed() {
        return game.isKeyPressed((byte) Canvas.DOWN);
    }

    public boolean isLeftPressed() {
        return game.isKeyPressed((byte) Canvas.LEFT);
    }

    public boolean isRightPressed() {
        return game.isKeyPressed((byte) Canvas.RIGHT);
    }

    public boolean isLeftSoftKeyPressed() {
        return game.isKeyPressed((byte) 27);
    }

    public boolean isRightSoftKeyPressed() {
        return game.isKeyPressed((byte) 29);
    }

    /**
     * On screens 0x1F and 0x15, key 21 (digit 5) does not count.
     */
    public boolean isSelectPressed() {
        // Elsewhere key 21 counts as select as well as FIRE.
        if ((SCREEN != 0x1F) && (SCREEN != 0x15)) {
            return game.isKeyPressed((byte) Canvas.FIRE) || game.isKeyPressed((byte) 21);
        } else {
            return game.isKeyPressed((byte) Canvas.FIRE);
        }

    }

    /**
     * Action 1 loads the record for slot into the fields and action 0 saves them; other actions do
     * nothing. The record is positional with no version or length field, so the read and write
     * lists must name the same fields in the same order and types, and a record written with a
     * different list is misread.
     */
    public void persistState(byte action, int slot) {

        if (action == 1) {

            // readStream and readPos are shared statics, set here for the reads below.
            BaseCanvas.readStream = game.readSlot(slot);
            BaseCanvas.readPos = 0;
            if (BaseCanvas.readStream != null) {
                // Order, matching the save branch: mode, level, puzzle, nine intro flags,
                // maxProgress, profileCreated, selectedSlot, lastSlot, three names,
                // unlockedPuzzles, puzzleTable row by row, five unlockShown ints, currentGroup,
                // stageNumber, savedName, optionTwo.
                game.mode = BaseCanvas.readByte();
                game.level = BaseCanvas.readInt();
                game.currentPuzzle = BaseCanvas.readInt();
                this.level1IntroSeen = BaseCanvas.readBoolean();
                this.level5IntroSeen = BaseCanvas.readBoolean();
                this.level12IntroSeen = BaseCanvas.readBoolean();
                this.level18IntroSeen = BaseCanvas.readBoolean();
                this.level8IntroSeen = BaseCanvas.readBoolean();
                this.level14IntroSeen = BaseCanvas.readBoolean();
                this.level0IntroSeen = BaseCanvas.readBoolean();
                this.puzzleIntroSeen = BaseCanvas.readBoolean();
                this.endlessIntroSeen = BaseCanvas.readBoolean();
                this.maxProgress = BaseCanvas.readInt();
                this.profileCreated = BaseCanvas.readBoolean();
                this.selectedSlot = BaseCanvas.readInt();
                this.lastSlot = BaseCanvas.readInt();
                for (int i = 0; i < 3; i++) {
                    this.slotNames[i] = BaseCanvas.readString();
                }
                game.unlockedPuzzles = BaseCanvas.readInt();

                // Reads as many cells as puzzleTable has now, so the table's shape must match the
                // one that was saved.
                for (int row = 0; row < game.puzzleTable.length; row++) {
                    for (int col = 0; col < game.puzzleTable[row].length; col++) {
                        game.puzzleTable[row][col] = BaseCanvas.readInt();
                    }
                }

                for (int i = 0; i < this.unlockShown.length; i++) {
                    this.unlockShown[i] = BaseCanvas.readInt();
                }

                this.currentGroup = BaseCanvas.readInt();
                this.stageNumber = BaseCanvas.readInt();
                this.savedName = BaseCanvas.readString();
                this.optionTwo = BaseCanvas.readBoolean();
                return;
            }

            // Without stored data, only the level, row, progress flags and profileCreated are reset;
            // maxProgress, slot names and the other fields keep their values.
            game.resetState();
            // game.resetState runs first, then level, puzzle, intro flags and profileCreated are
            // cleared here.
            game.level = 0;
            game.currentPuzzle = 0;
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

        } else if (action == 0) {

            // savedOnce stays true after a save, and drawCredits then lists one more item.
            savedOnce = true;
            // A fresh 0x400-byte buffer with the write position at 0; the fields follow in the
            // same order the load branch reads them.
            BaseCanvas.writeBuffer = new byte[0x400];
            BaseCanvas.writePos = 0;

            BaseCanvas.writeByte(game.mode);
            BaseCanvas.writeInt(game.level);
            BaseCanvas.writeInt(game.currentPuzzle);

            BaseCanvas.writeBoolean(this.level1IntroSeen);
            BaseCanvas.writeBoolean(this.level5IntroSeen);
            BaseCanvas.writeBoolean(this.level12IntroSeen);
            BaseCanvas.writeBoolean(this.level18IntroSeen);
            BaseCanvas.writeBoolean(this.level8IntroSeen);
            BaseCanvas.writeBoolean(this.level14IntroSeen);
            BaseCanvas.writeBoolean(this.level0IntroSeen);
            BaseCanvas.writeBoolean(this.puzzleIntroSeen);
            BaseCanvas.writeBoolean(this.endlessIntroSeen);
            BaseCanvas.writeInt(this.maxProgress);
            BaseCanvas.writeBoolean(this.profileCreated);
            BaseCanvas.writeInt(this.selectedSlot);
            BaseCanvas.writeInt(this.lastSlot);
            for (int i = 0; i < 3; i++) {
                BaseCanvas.writeString(this.slotNames[i]);
            }
            BaseCanvas.writeInt(game.unlockedPuzzles);

            for (int row = 0; row < game.puzzleTable.length; row++) {
                for (int col = 0; col < game.puzzleTable[row].length; col++) {
                    BaseCanvas.writeInt(game.puzzleTable[row][col]);
                }
            }

            for (int i = 0; i < this.unlockShown.length; i++) {
                BaseCanvas.writeInt(this.unlockShown[i]);
            }

            BaseCanvas.writeInt(this.currentGroup);
            BaseCanvas.writeInt(this.stageNumber);
            BaseCanvas.writeString(this.savedName);
            BaseCanvas.writeBoolean(this.optionTwo);

            // writeBuffer is dropped once writeSlot returns.
            game.writeSlot(slot, BaseCanvas.writeBuffer);
            BaseCanvas.writeBuffer = null;
            return;
        }
    }

    /**
     * Clears progress, the intro flags and three puzzleTable columns (COL_STATUS, COL_COMPLETE,
     * COL_RATING), then saves at once to the record for selectedSlot. Slot names, stageNumber and
     * the other puzzle columns keep their values.
     */
    public void resetProgress() {
        this.maxProgress = 0;
        game.unlockedPuzzles = 0;
        optionOne = false;
        unusedFlag = false;
        this.currentGroup = 0;
        this.highestGroup = 0;

        game.level = 0;

        this.level1IntroSeen = false;
        this.level5IntroSeen = false;
        this.level12IntroSeen = false;
        this.level18IntroSeen = false;
        this.level8IntroSeen = false;
        this.level14IntroSeen = false;
        this.level0IntroSeen = false;
        this.puzzleIntroSeen = false;
        this.endlessIntroSeen = false;

        // Each row's COL_STATUS, COL_COMPLETE and COL_RATING go to 0, so every puzzle reads as not
        // done.
        for (int row = 0; row < game.puzzleTable.length; row++) {
            game.puzzleTable[row][game.COL_STATUS] = 0;
            game.puzzleTable[row][game.COL_COMPLETE] = 0;
            game.puzzleTable[row][game.COL_RATING] = 0;
        }

        for (int i = 0; i < this.unlockShown.length; i++) {
            this.unlockShown[i] = 0;
        }

        // selectedSlot must index saveRecordIds, which maps the slot to its record id.
        this.persistState((byte) 0, PackConstants.saveRecordIds[this.selectedSlot]);
    }
}
