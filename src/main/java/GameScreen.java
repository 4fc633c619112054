import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends BaseCanvas implements PackConstants {

    private KeyMap soundBank;
    
    
    public byte pendingAction = -1;
    public FontRenderer defaultRenderer;
    public FontRenderer languageRenderer;
    public int fontColor;
    /**
     * This is 0x7C2408, which is RGB (124, 36, 8).
     */
    public int backgroundColor = 8135688;
    public Cell[] sprites;
    public Image[] images = new Image[2];
    public GameScreen2 game;
    public Image image;
    public Image backImage;
    public int level;
    public int currentPuzzle = 0;
    public int[][] cellTypes;
    public int[][] savedBoard;
    public int[][] bonusBoard;
    public int[][] mapLayer3;
    public int[][] cellAnchor;
    public int[][] matchCounts;
    public int[][] movingTypes;
    public int[][] moveTargets;
    public int[][] moveClaims;
    public int[][] cellStates;
    public int[][] cellCounters;
    public int[][] boardCopy;
    public Animation hud;
    public Animation menu;
    public Sprite[][] spriteBanks;
    public static Sprite popupSprite;
    public static Sprite[] actors;
    public static Sprite[] hudSpriteSet;
    public static Sprite[] menuSpriteSet;
    public static Sprite[] backdropSpriteSet;
    private Cell[] softKeyIcons;
    private Random random;
    public byte mode = MODE_CLASSIC;
    public Font font;
    public String debugKeysProperty = "0";
    public int currentTick = 0;
    public int textIndex = 0;
    public Graphics graphics;
    /**
     * -100 matches no screen handled in paintScreen, so this value stays until the first paint.
     */
    public int lastScreen = -100;
    public byte transitionState;
    public byte returnScreen;
    public boolean soundsOn;
    public boolean aimGuideOn;
    public byte chargeState = 0;
    public byte clockTicks;
    public boolean timeUp;
    public boolean forcedNext;
    public boolean bonusActive;
    public boolean isFlipped;
    public boolean bonusTriggered;
    public byte prevInput = -1;
    public byte quietBoardCount;
    public int randomIndex = -1;
    public int colorRange = 4;
    public byte pushPending;
    public int dropCounter;
    public long frameTicks = 0L;
    public byte mazePopupState;
    public byte classicPopupState;
    public int savedFadeLevel;
    public boolean blocked;
    public byte flashTimer;
    public int fadeLevel = 0;
    public int baseY = 116;
    public int launcherX = 4;
    public int launcherY = 117;
    public int aimMarkerX = 23;
    /**
     * This is computed from aimMarkerX at construction: 23 + 3 = 26. It only works because aimMarkerX is
     * declared above it, and it does not follow later changes to aimMarkerX.
     */
    public int aimLineX = this.aimMarkerX + 3;
    public int lastLauncherFrame = 0;
    public byte launcherStep = 0;
    public int lastInputKey = -1;
    public int launchColumn = -1;
    public int sweepBackOffset = 3;
    public int aimLineHeight = 104;
    public int hold = -1;
    public byte flagC = 0;
    public int frameTimer;
    public int pieceType = -1;
    public int pieceColor = -1;
    public int pieceX = 0;
    public int pieceY = 0;
    public byte phase = 0;
    public byte pieceColumn = -1;
    public int launchX;
    public int pieceRow = 1;
    public int nextPieceX = -1;
    public int nextPieceY = 5;
    public int nextPieceType = -1;
    public int savedHintColor = -1;
    public int aimX = -1;
    public int aimY = -1;
    public int savedBonus = -1;
    public int[] pickQueue = new int[17];
    public int queueSize = 0;
    public int colorRepeats = 0;
    public int piecesDealt;
    public int chosenIndex = -1;
    public byte probeResult = -1;
    public static int globalTimer;
    public int landingX;
    public int landingY;
    public int tilesCleared = 0;
    public int fadeProgress;
    public boolean bonusStageDone;
    public boolean bonusStageEarned;
    public boolean allowInput = true;
    public boolean specialTurnChosen;
    public byte randomPoolSize;
    public boolean active = true;
    public int[] randomPool;
    public byte dropTimer;
    public byte shiftTimer;
    public boolean finished;
    public int rowStartSlot = 0;
    public int maxAlpha = 100;
    public int pushCounter = 0;
    public byte rowsPushed = 0;
    public static int tilesPerStage = 100;
    public static int pushInterval = 8;
    public boolean goalReached;
    public byte fadeState;
    /**
     * These are column indexes into each row of puzzleTable, from 0 to 4.
     */
    public int COL_STATUS = 0;
    public int COL_UNLOCK_LEVEL = 1;
    public int COL_COMPLETE = 2;
    public int COL_RATING = 3;
    public int COL_LIST_RATING = 4;
    /**
     * Sixteen rows of five columns. Column 1 holds each row's id, and the other columns start at
     * 0.
     */
    public int[][] puzzleTable = new int[][] {
        new int[5],
        {0, 2, 0, 0, 0},
        {0, 3, 0, 0, 0},
        {0, 6, 0, 0, 0},
        {0, 7, 0, 0, 0},
        {0, 8, 0, 0, 0},
        {0, 11, 0, 0, 0},
        {0, 12, 0, 0, 0},
        {0, 13, 0, 0, 0},
        {0, 15, 0, 0, 0},
        {0, 16, 0, 0, 0},
        {0, 18, 0, 0, 0},
        {0, 20, 0, 0, 0},
        {0, 21, 0, 0, 0},
        {0, 22, 0, 0, 0},
        {0, 23, 0, 0, 0}
    };
    public int bombDetonated = 0;
    public boolean mapChanged;
    public int finalRating = 0;
    public boolean moveCharged;
    public byte chainCounted;
    /**
     * 11 x 7 = 77, which matches the length of the per-cell arrays below.
     */
    public int[][] cellRef = new int[11][7];
    public int[] clearMarkHandled = new int[77];
    public int[] cellCooldowns = new int[77];
    public int[] objectType = new int[77];
    public byte objectState = 0;
    public int[] floodMarked = new int[77];
    public byte animState;
    public boolean hintShown;
    public boolean scoreShown;
    public boolean levelDone;
    public boolean menuOpen;
    public int[] clearMarks = new int[77];
    public byte itemState;
    public byte itemPhase;
    public int[] activeTypes = new int[23];
    public int[] presentTypes = new int[23];
    public int unlockedPuzzles = 0;
    public int[] itemX;
    public int[][] itemGrid;
    public int queueHead = 0;
    public int queueTail = 0;
    public byte dialogState;
    public boolean dialogOpen;
    public static String textFileName = null;
    public static String hintText = null;
    public static String creditsText = null;
    public static String storyText = null;
    public String[] labels = null;
    public String playerName = null;
    public String saveName = null;
    public String errorMessage = null;
    public boolean demoMode = false;
    public String demoMessage = null;
    public String demoUrl = null;
    public int langCount = 0;
    public DataInputStream langStream;
    public DataInputStream configInput;
    /**
     * This fixed table holds 230 strings, so text indexes run from 0 to 229.
     */
    public String[] textTable = new String[230];
    public int textCount = 0;
    public String languageCode = "";
    public int[] fontWidths = new int[2];
    public int[] fontHeights = new int[2];

    /* Game modes */
    public static final int MODE_CLASSIC = 0;
    public static final int MODE_MAZE = 1;
    public static final int MODE_EXPERIMENT = 2;
    public byte quietCellCount;
    public boolean waiting;
    public boolean cooldown;
    public boolean capActive;
    public byte subState = 0;
    public int savedPieceType = -1;
    public int savedNextPieceType = -1;
    public int savedRowsPushed = -1;
    public int savedChainCount = -1;
    public boolean effectActive;
    public boolean alertActive;
    public boolean bonusShown;
    public byte pendingRow;
    public byte pendingCol;
    public byte followUpQueued;
    public boolean popupEnded;
	public boolean roundLost;
    public boolean claimed;
   public boolean hasRemoved;

 public byte tileCount, blankCount;

 public int[] freeSlots;
 // 0..63
 public int[][] eventQueue;

    public boolean shotActive;
    public int shotIndex = -1;
    public boolean comboMessageShown;
    public boolean chainMessageShown;
    public byte specialPieceTurn = -1;
    public int piecesSinceSpecial;
    public boolean bonusBlocked;
	public boolean scoreCounting;

    public GameScreen(MIDlet dlet) {
        super(dlet);
    }

    
    public void handleAppEvent(int event) {
        if (event == 0) {
            this.setTickInterval(20);
            this.setPaintInterval(20);
            try {
                // If the property lookup throws, debugKeysProperty keeps its default "0".
                this.debugKeysProperty = super.midlet.getAppProperty("c");
            } catch (Exception ignored) {
                ;
            }

            this.initEventQueue();
            this.defaultRenderer = new FontRenderer();
            // game must exist before its logo image is assigned and before setupScreen runs below.
            this.game = new GameScreen2(this);
            this.font = Font.getFont(32, 0, 8);
            this.game.logoImage = ResourceDecoder.getImage(40961);
            this.softKeyIcons = ResourceDecoder.loadCells(3074);
            Cell[] cells = ResourceDecoder.loadCells(23553);
            this.menu = ResourceDecoder.loadAnimation(23552);
            // The menu animation takes the cells loaded just above, before cells is reused for the
            // HUD.
            this.menu.setCells(cells);
            menuSpriteSet = new Sprite[2];

            int index;
            for(index = 0; index < 2; ++index) {
                menuSpriteSet[index] = new Sprite();
                menuSpriteSet[index].bindAnimation(this.menu);
            }

            cells = ResourceDecoder.loadCells(12289);
            this.hud = ResourceDecoder.loadAnimation(12288);
            this.hud.setCells(cells);
            hudSpriteSet = new Sprite[10];

            for(index = 0; index < 10; ++index) {
                hudSpriteSet[index] = new Sprite();
                hudSpriteSet[index].bindAnimation(this.hud);
            }

            this.image = ResourceDecoder.getImage(41984);
            // setupScreen runs only after the images it may draw have been loaded.
            this.game.setupScreen();
            this.game.persistState((byte)1, 0);
            this.random = new Random();
            this.initSounds();
            this.loadLanguages();
        } else if (event == 1) {
            // Only screens 9 and 18, the two this class paints itself, are interrupted. The
            // current screen is kept in returnScreen and the pause menu (14) is shown instead.
            if (this.game.SCREEN == 9 || this.game.SCREEN == 18) {
                GameScreen2.lineHeight = 0;
                this.returnScreen = (byte)this.game.SCREEN;
                this.game.SCREEN = 14;
                // With transitionState 1, the current fadeLevel is saved so it can be restored on
                // return.
                if (this.transitionState == 1) {
                    this.savedFadeLevel = this.fadeLevel;
                }

                this.game.setupScreen();
            }
        } else if (event != 2 && event != 5) {
            if (event == 3) {
                // The selected slot becomes lastSlot before both saves, so persistState sees the
                // new slot.
                this.game.lastSlot = this.game.selectedSlot;
                System.out.println(" LEVEL " + this.level);
                this.game.persistState((byte)0, 0);
                this.game.persistState((byte)0, PackConstants.saveRecordIds[this.game.selectedSlot]);
            }
        }

        // The superclass always runs last, after this class has changed its own state for every
        // event.
        super.handleAppEvent(event);
    }

    public void initSounds() {
        // Eleven sound slots (0 to 10) are defined. Only slot 10 is defined with -1 in the third
        // argument.
        this.soundBank = new KeyMapImpl(this, 11);
        this.soundBank.define(0, 51206, 1, 0);
        this.soundBank.define(1, 51209, 1, 0);
        this.soundBank.define(2, 51203, 1, 0);
        this.soundBank.define(3, 51204, 1, 0);
        this.soundBank.define(4, 51205, 1, 0);
        this.soundBank.define(5, 51201, 1, 0);
        this.soundBank.define(6, 51200, 1, 0);
        this.soundBank.define(7, 51207, 1, 0);
        this.soundBank.define(8, 51202, 1, 0);
        this.soundBank.define(9, 51208, 1, 0);
        this.soundBank.define(10, 51210, -1, 0);
    }

    
    public void startSound(int id) {
        // A sound that is already active is ignored, so a playing sound is not triggered again. The
        // sound switch (soundsOn) is applied before the trigger.
        if (!this.soundBank.isPlaying(id)) {
            this.soundBank.setEnabled(this.soundsOn);
            this.soundBank.playSlot(0, id);
        }
    }

    
    public void stopSound() {
        this.soundBank.stopChannel(0);
    }

    
    public void updateFrame() {
        // The tick is sampled before input is handled, so input code sees this frame's tick
        // value.
        this.currentTick = this.getTick();
        this.handleInput();
        this.requestRepaint();
    }

    
    public int getScreenWidth() {
        return this.canvasWidth();
    }

    
    public int getScreenHeight() {
        return this.canvasHeight();
    }

    /**
     * The index is remembered even if the lookup throws. Indexes outside 0 to 229 throw, and slots
     * never filled return null.
     */
    public String getText(int index) {
        this.textIndex = index;
        return this.textTable[index];
    }

    
    public void paintScreen(Graphics g) {
        this.graphics = g;
        // This records the screen being painted now, before any drawing happens.
        this.lastScreen = this.game.SCREEN;
        switch(this.game.SCREEN) {
            case 0:
                this.game.drawSplash(g);
                break;
            case 1:
                this.game.drawStartMenu(g);
                break;
            case 4:
                this.game.drawOptionsMenu(g);
                break;
            case 5:
                this.game.drawHelpScreen(g);
                break;
            case 6:
                this.game.drawTutorial(g);
                break;
            case 7:
                this.game.drawExitConfirm(g);
                break;
            case 8:
                this.game.drawLevelLoading(g);
                break;
            case 9:
                this.drawLevelScreen(g);
                break;
            case 10:
                this.game.drawTitleScreen(g);
                break;
            case 11:
                this.game.drawSoundPrompt(g);
                break;
            case 12:
                this.game.drawStatsScreen(g);
                break;
            case 13:
                this.game.drawResultScreen(g);
                break;
            case 14:
                this.game.drawPauseMenu(g);
                break;
            case 15:
                this.game.drawCredits(g);
                break;
            case 16:
                this.game.drawIntroLoading(g);
                break;
            case 17:
                this.game.drawLevelIntro(g);
                break;
            case 18:
                this.drawBonusScreen(g);
                break;
            case 19:
                this.game.drawTitleText(g);
                break;
            case 20:
            // Screens 20, 39 and 46 share the language selection view.
            case 39:
            case 46:
                this.game.drawLanguageSelect(g);
                break;
            case 21:
                this.game.drawFirstNameEntry(g);
                break;
            case 22:
                this.game.drawGroupSelect(g);
                break;
            case 23:
                this.game.drawPuzzleList(g);
                break;
            case 24:
                this.game.drawProfileMenu(g);
                break;
            case 25:
                this.game.drawSlotMenu(g);
                break;
            case 26:
                this.game.drawHelpMenu(g);
                break;
            case 29:
                this.game.drawNewSlotSelect(g);
                break;
            case 30:
                this.game.drawContinueSlotSelect(g);
                break;
            case 31:
                this.game.drawSlotNameEntry(g);
                break;
            case 32:
                this.game.drawOverwriteConfirm(g);
                break;
            case 33:
                this.game.drawGroupUnlocked(g);
                break;
            case 34:
                this.game.drawPuzzleUnlocked(g);
                break;
            case 35:
                this.game.drawQuitConfirm(g);
                break;
            case 36:
                this.game.drawDemoScreen(g);
                break;
            case 37:
            case 38:
            // These screens, and any screen not listed, paint nothing here. Only the overlays
            // below may draw on them.
            case 41:
            case 42:
            default:
                break;
            case 40:
                this.game.drawCompletion(g);
                break;
            case 43:
                this.game.drawHelpPage(g);
                break;
            case 44:
            case 45:
                this.game.drawOptionsTitle(g);
                break;
            case 47:
                this.game.drawInfoScreen(g);
        }

        // While a demo message is set, drawBlank is drawn over whatever the screen painted.
        if (this.demoMessage != null) {
            this.game.drawBlank(g);
        }

        int frame;
        int pressedFrame;
        int lineOffset;
        // On screen 17 the cursor animation replaces the left HUD icon. In modes 1 and 2 it is
        // drawn only when actors[2] is in state 4, so actors must be loaded there. In mode 0
        // actors is never read, because the mode test comes first.
        if (this.game.leftSoftIcon != -1) {
            if (this.game.SCREEN != 17) {
                // Outside screen 17, the left icon is drawn at x 2 and the right icon at x 100,
                // both at y 132.
                this.softKeyIcons[this.game.leftSoftIcon].draw(g, 2, 132, 0);
            } else if (this.mode == MODE_CLASSIC && this.level != 0 && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 3)
                    || this.mode == MODE_CLASSIC && this.level == 0 && this.game.phase <= 14 && this.game.phase != 11
                    || this.mode == MODE_MAZE && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 2 || this.game.phase == 3 || this.game.phase == 4) && actors[2].getSequence() == 4
                    || this.mode == MODE_EXPERIMENT && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 2 || this.game.phase == 3 || this.game.phase == 4) && actors[2].getSequence() == 4) {
                frame = 1;
                // Level 0 of mode 0, and modes 1 and 2, use cursor frames 4 to 6. Other levels use
                // frames 1 to 3.
                if (this.level == 0 && this.mode == MODE_CLASSIC || this.mode == MODE_EXPERIMENT || this.mode == MODE_MAZE) {
                    frame = 4;
                }

                lineOffset = 0;
                if (this.languageCode.equals("el") || this.languageCode.equals("ru") || this.languageCode.equals("zh-hans") || this.languageCode.equals("zh-hant")) {
                    lineOffset = 0;
                }

                this.game.cursorAnim.draw(g, frame, 0, lineOffset, 0);
            }
        }

        if (this.game.rightSoftIcon != -1) {
            if (this.game.SCREEN != 17) {
                this.softKeyIcons[this.game.rightSoftIcon].draw(g, 100, 132, 0);
            } else if (this.mode == MODE_CLASSIC && this.level != 0 && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 3)
                    || this.mode == MODE_CLASSIC && this.level == 0 && this.game.phase <= 14 && this.game.phase != 11
                    || this.mode == MODE_MAZE && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 2 || this.game.phase == 3 || this.game.phase == 4) && actors[2].getSequence() == 4
                    || this.mode == MODE_EXPERIMENT && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 2 || this.game.phase == 3 || this.game.phase == 4) && actors[2].getSequence() == 4) {
                frame = 2;
                pressedFrame = 3;
                if (this.level == 0 && this.mode == MODE_CLASSIC || this.mode == MODE_EXPERIMENT || this.mode == MODE_MAZE) {
                    frame = 5;
                    pressedFrame = 6;
                }

                lineOffset = 0;
                if (this.languageCode.equals("el") || this.languageCode.equals("ru") || this.languageCode.equals("zh-hans") || this.languageCode.equals("zh-hant")) {
                    lineOffset = 0;
                }

                // The right-hand cursor switches to its pressed frame on the last phase of each
                // range: phase 3 in normal levels, 14 or 11 on level 0, and 4 in modes 1 and 2.
                if (this.mode == MODE_CLASSIC && this.level != 0 && this.game.phase != 3
                        || this.mode == MODE_CLASSIC && this.level == 0 && this.game.phase != 14 && this.game.phase != 11
                        || (this.mode == MODE_MAZE || this.mode == MODE_EXPERIMENT) && this.game.phase != 4) {
                    this.game.cursorAnim.draw(g, frame, 0, lineOffset, 0);
                } else {
                    this.game.cursorAnim.draw(g, pressedFrame, 0, lineOffset, 0);
                }
            }
        }

    }

    
    /**
     * This drops the level-specific data so it can be collected. The input and active flags are
     * reset to their defaults for the next screen.
     */
    public void releaseResources() {
        
        if (this.cellTypes != null) {
            this.cellTypes = null;
        }

        if (this.game.mainFrames != null) {
            this.game.mainFrames = null;
        }

        if (this.game.mainAnim != null) {
            this.game.mainAnim = null;
        }

        if (this.game.mainSprite != null) {
            this.game.mainSprite = null;
        }

        this.spriteBanks = null;
        this.game.backAnim = null;
        this.mapLayer3 = null;
        popupSprite = null;
        if (this.game.effectFrames != null) {
            this.game.effectFrames = null;
        }

        if (this.game.effectAnim != null) {
            this.game.effectAnim = null;
        }

        this.game.backFrames = null;
        this.game.buttonAnim = null;
        this.game.backgroundImage = null;
        backdropSpriteSet = null;
        this.game.tileBox = null;
        this.game.tileLeftProbe = null;
        this.game.tileMiddleProbe = null;
        this.game.tileRightProbe = null;
        this.game.slotBoxes = null;
        this.game.slotLeftProbes = null;
        this.game.slotMiddleProbes = null;
        this.game.slotRightProbes = null;
        this.game.cellBoxes = null;
        this.game.cellLeftProbes = null;
        this.game.cellRightProbes = null;
        this.game.cellMiddleProbes = null;
        this.resetEventQueue();
        this.allowInput = true;
        this.active = true;
        this.spriteBanks = null;
        // Garbage collection runs last, after every reference above has been cleared.
        this.collectGarbage();
    }


    public void setupCell(int row, int col, int slot) {
        game.cellBoxes[row][col] = new Box();
        game.cellLeftProbes[row][col] = new Box();
        game.cellMiddleProbes[row][col] = new Box();
        game.cellRightProbes[row][col] = new Box();

        game.slotBoxes[slot][0] = new Box();
        game.slotLeftProbes[slot][0] = new Box();
        game.slotMiddleProbes[slot][0] = new Box();
        game.slotRightProbes[slot][0] = new Box();

        // Sprite 10 + slot fills the four slot boxes. They are then moved by the cell's screen
        // origin, and their sizes are set to 9x9 for the main box and 3x3 for the other three.
        spriteBanks[0][10 + slot].fillBox(game.slotBoxes[slot], 12);
        spriteBanks[0][10 + slot].fillBox(game.slotLeftProbes[slot], 13);
        spriteBanks[0][10 + slot].fillBox(game.slotMiddleProbes[slot], 14);
        spriteBanks[0][10 + slot].fillBox(game.slotRightProbes[slot], 15);

        // From here cellBoxes..cellRightProbes hold the same Box objects as slotBoxes..slotRightProbes[slot][0]. The cell
        // offset added below therefore also shows through the slot arrays.
        game.cellBoxes[row][col] = game.slotBoxes[slot][0];
        game.cellBoxes[row][col].x += game.cellX[row][col];
        game.cellBoxes[row][col].y += game.cellY[row][col];
        game.cellBoxes[row][col].width = 9;
        game.cellBoxes[row][col].height = 9;

        game.cellLeftProbes[row][col] = game.slotLeftProbes[slot][0];
        game.cellLeftProbes[row][col].x += game.cellX[row][col];
        game.cellLeftProbes[row][col].y += game.cellY[row][col];
        game.cellLeftProbes[row][col].width = 3;
        game.cellLeftProbes[row][col].height = 3;

        game.cellMiddleProbes[row][col] = game.slotMiddleProbes[slot][0];
        game.cellMiddleProbes[row][col].x += game.cellX[row][col];
        game.cellMiddleProbes[row][col].y += game.cellY[row][col];
        game.cellMiddleProbes[row][col].width = 3;
        game.cellMiddleProbes[row][col].height = 3;

        game.cellRightProbes[row][col] = game.slotRightProbes[slot][0];
        game.cellRightProbes[row][col].x += game.cellX[row][col];
        game.cellRightProbes[row][col].y += game.cellY[row][col];
        game.cellRightProbes[row][col].width = 3;
        game.cellRightProbes[row][col].height = 3;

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
                        int last = spriteBanks[0][10 + spriteSource].getSequence();
                        cellTypes[row][col] = cellTypes[row + 1][col];
                        setState(row, col, 0);
                        setState(row + 1, col, 0);
                        game.cellX[row][col] = game.cellX[row + 1][col];
                        spriteBanks[0][10 + spriteDest].setX(game.cellX[row][col]);
                        spriteBanks[0][10 + spriteDest].setY(game.cellY[row][col]);
                        spriteBanks[0][10 + spriteDest].setTime(0);
                        spriteBanks[0][10 + spriteDest].setSequence(last);
                        setupCell(row, col, spriteDest);
                        if (cellTypes[row][col] == -1) setState(row, col, -1);
                    }
                    if (row == 10) {
                        // The new bottom row always holds type 9 and sequence 9. Its x origin is 23
                        // or 28 depending on rowsPushed parity, with a step of 10 per column. For
                        // example, rowX = 28 and column 3 gives 58.
                        spriteBanks[0][10 + col].setSequence(9);
                        int rowX;
                        if (rowsPushed % 2 != 0) rowX = 23;
                        else rowX = 28;
                        game.cellX[row][col] = (rowX + col * 9 + 1 * col);
                        spriteBanks[0][10 + col].setX(game.cellX[row][col]);
                        spriteBanks[0][10 + col].setY(game.cellY[row][col]);
                        spriteBanks[0][10 + col].setTime(0);
                        cellTypes[row][col] = 9;
                        setState(row, col, 0);
                        setupCell(row, col, col);
                    }

                    boardCopy[row][col] = cellTypes[row][col];
                }
                else if (mode == MODE_EXPERIMENT) {
                    // rows move up by two; the two bottom rows get new colors
                    if (row != 10 && row != 9) {
                        int sourceSlot = (10 - (row + 2)) * 7 + col;
                        int cellSlot = (10 - row) * 7 + col;
                        int sourceFrame = spriteBanks[0][10 + sourceSlot].getSequence();
                        cellTypes[row][col] = cellTypes[(row + 2)][col];
                        cellRef[row][col] = cellTypes[row][col];
                        setState(row + 2, col, 0);
                        // Cells of type 4 start with counter 0 and all others with 1.
                        if (cellTypes[row][col] != 4)
                            cellCounters[row][col] = 1;
                        else cellCounters[row][col] = 0;
                        game.cellX[row][col] = game.cellX[(row + 2)][col];
                        spriteBanks[0][10 + cellSlot].setX(game.cellX[row][col]);
                        spriteBanks[0][10 + cellSlot].setY(game.cellY[row][col]);
                        spriteBanks[0][10 + cellSlot].setTime(0);
                        spriteBanks[0][10 + cellSlot].setSequence(sourceFrame);
                        cellStates[row][col] = cellStates[(row + 2)][col];
                        if (cellTypes[row][col] == -1) setState(row, col, -1);
                        clearMarks[cellSlot] = 0;
                        clearMarkHandled[cellSlot] = 0;
                        setupCell(row, col, cellSlot);
                    }
                    if (row == 10 || row == 9) {
                        // Row 10 maps to sprite col and row 9 to sprite 7 + col, matching the
                        // bottom-up order used above.
                        int sprite = col + (11 - row - 1) * 7;
                        if (colorRange <= 3) {
                            // With colorRange 3 or less, one random pick at column 0 is shared by
                            // the whole row. Above 3, every cell gets its own pick.
                            if (col == 0)
                                randomIndex = randomRange(0, rowTileSets[colorRange].length - 1);
                            if (row == 10)
                                spriteBanks[0][10 + sprite].setSequence(rowTileSets[colorRange][randomIndex]);
                            else
                                spriteBanks[0][10 + sprite].setSequence(rowTileSets[(colorRange)][randomIndex]);
                        } else randomIndex = randomRange(0, rowTileSets[colorRange].length - 1);
                        spriteBanks[0][10 + sprite].setSequence(rowTileSets[colorRange][randomIndex]);


                        if (rowsPushed % 2 != 0) ;

                        spriteBanks[0][10 + sprite].setX(game.cellX[row][col]);
                        spriteBanks[0][10 + sprite].setY(game.cellY[row][col]);
                        spriteBanks[0][10 + sprite].setTime(0);

                        cellTypes[row][col] = (rowTileSets[colorRange][randomIndex]);
                        cellRef[row][col] = cellTypes[row][col];
                        setState(row, col, 0);
                        cellCounters[row][col] = 1;
                        if (cellTypes[row][col] != 4)
                            cellCounters[row][col] = 1;
                        else cellCounters[row][col] = 0;
                        setupCell(row, col, sprite);

                        clearMarks[sprite] = 0;
                        clearMarkHandled[sprite] = 0;
                        moveClaims[row][col] = -1;
                    }
                    // Caps colorRange at 13 for later passes through rowTileSets.
                    if (colorRange > 13) {
                        colorRange = 13;
                    }
                    boardCopy[row][col] = cellTypes[row][col];
                }
            }
        }
    }


    public void drawLevelScreen(Graphics g) {

        this.drawScene(g);
        drawLauncher(g);
        paintCells(g);
        updateAndPaint(g);
        processEvents();
        drawOverlay(g);

        if (mode != MODE_MAZE) {
            if (frameTimer >= 25) {
                if (nextPieceType != -1)
                    game.mainAnim.draw(g, nextPieceType, nextPieceX, nextPieceY, 0);
            }
        } else {
            if (frameTimer >= 25) {
                if (nextPieceType != -1) {
                    game.mainAnim.draw(g, nextPieceType, nextPieceX, nextPieceY, 0);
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

        // A push is flagged once, and only on screen 9: in classic mode at pushCounter 9, in
        // experiment mode when pushCounter equals pushInterval.
        if (game.SCREEN == 9)
            if (mode == MODE_CLASSIC) {
                if (pushCounter == 9)
                    if (pushPending == 0) pushPending = 1;
            } else if (mode == MODE_EXPERIMENT) {
                if (pushCounter == pushInterval)
                    if (pushPending == 0) pushPending = 1;
            }

        game.drawHud(g);
        game.tickTime();

        if (mode == MODE_MAZE) {
            if (mazePopupState == 1) {
                g.setColor(0x00ff00);
                g.drawRect(20, 15, getScreenWidth() - 34 - 1, 80 - 1);
                g.setColor(0x000000);
                g.fillRect(21, 16, getScreenWidth() - 36, 80 - 2);
                hud.draw(g, 11, 0, 10, 0);
                if (languageCode.equals("ru")) {
                    game.drawWrappedText(g, getText(218), 23, 40, 2, 18, -1, 0, 1);
                } else {
                    game.drawWrappedText(g, getText(218), 23, 140, 2, 18, -1, 0, 1);
                }
                hud.draw(g, 2, 33, 45, 0);
                hud.draw(g, 3, 33, 55, 0);
                hud.draw(g, 4, 33, 65, 0);
                game.drawWrappedText(g, " - " + puzzleRatingLimits[currentPuzzle][0] + getText(219), 33, 150 - game.wrapInset, 5, 39, -1, 0, 1);
                game.drawWrappedText(g, " - " + puzzleRatingLimits[currentPuzzle][1] + getText(219), 33, 150 - game.wrapInset, 5, 49, -1, 0, 1);
                game.drawWrappedText(g, " - " + puzzleRatingLimits[currentPuzzle][1] + getText(220), 33, 150 - game.wrapInset, 5, 59, -1, 0, 1);
            }
        }

        if (mode == MODE_CLASSIC)
            if (classicPopupState == 1) {
                g.setColor(0x00ff00);
                g.drawRect(20, 38, getScreenWidth() - 34 - 1, 57 - 1);
                g.setColor(0x000000);
                g.fillRect(21, 39, getScreenWidth() - 36, 57 - 2);
                hud.draw(g, 11, 0, 10, 0);
                game.drawWrappedText(g, String.valueOf(getText(221)) + stepCounts[level] + getText(222), 23, 140 - game.wrapInset, 5, 36, -1, 0, 1);
            }

        if (mode == MODE_EXPERIMENT)
            if (fadeState == 2 || fadeState == 3)
                this.updateFade();


        // The fade-in climbs 25 per frame. The board swap runs at exactly 225, so fadeLevel must
        // start at a multiple of 25 or that step is skipped. At 250 the screen switches to 18.
        if (transitionState == 1) {
            g.setColor(0x000000);
            this.drawPanel(g, 0, 0, getScreenWidth(), getScreenHeight(), fadeLevel);
            if (fadeLevel >= 250) {
                fadeLevel = 250;
                rowsPushed = 0;
                game.SCREEN = 18;
                returnScreen = (byte) game.SCREEN;
            } else {
                fadeLevel += 25;
                if (fadeLevel == 225) {
                    // Saves the current bar, pieces, pushed rows and chain before pickBoardColor replaces
                    // them. The pick queue is cleared to -1 first.
                    game.savedBarHeight = game.barHeight;
                    savedPieceType = pieceType;
                    savedNextPieceType = nextPieceType;
                    savedRowsPushed = rowsPushed;
                    savedChainCount = game.chainCount;
                    pieceType = -1;
                    for (int pickIndex = 0; pickIndex < pickQueue.length; pickIndex++)
                        pickQueue[pickIndex] = -1;

                    this.nextPieceType = pickBoardColor();
                    this.pieceType = pickBoardColor();
                    pieceColor = pieceType;

                    pieceX = 0;
                    pieceY = 0;
                    spriteBanks[0][90].setSequence(27 + pieceType);
                    rowsPushed = 0;
                    int saveRow, saveCol, loadRow, loadCol;
                    frameTimer = 0;
                    // The live board is kept in savedBoard, and the board is then rebuilt from
                    // bonusBoard.
                    for (saveRow = 10; saveRow >= 0; saveRow--) for (saveCol = 0; saveCol < 7; saveCol++) {
                        savedBoard[saveRow][saveCol] = cellTypes[saveRow][saveCol];
                        cellTypes[saveRow][saveCol] = -1;
                    }
                    for (loadRow = 0; loadRow < 11; loadRow++) for (loadCol = 0; loadCol < 7; loadCol++) {
                        cellTypes[loadRow][loadCol] = bonusBoard[loadRow][loadCol];
                        int cellSlot = (10 - loadRow) * 7 + loadCol;
                        // Empty cells (-1) show sequence 8 and state -1.
                        if (cellTypes[loadRow][loadCol] != -1) {
                            spriteBanks[0][10 + cellSlot].setSequence(0 + cellTypes[loadRow][loadCol]);
                            setState(loadRow, loadCol, 0);
                        } else {
                            spriteBanks[0][10 + cellSlot].setSequence(8);
                            setState(loadRow, loadCol, -1);
                        }
                        int x;
                        // Here the row offset depends on row parity, odd rows at 28 and even rows
                        // at 23. y = 16 + 9 * row, so row 3, column 2 sits at (48, 43).
                        if (loadRow % 2 != 0) x = 28;
                        else x = 23;
                        game.cellX[loadRow][loadCol] = (x + loadCol * 9 + 1 * loadCol);
                        game.cellY[loadRow][loadCol] = (16 + loadRow * 9 + 0 * loadRow);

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
            this.drawPanel(g, 0, 0, getScreenWidth(), getScreenHeight(), fadeLevel);
        }


        // While pushInterval is above 2, every 3000 frames lower it by one, with a minimum of 2.
        // Starting from 8 it reaches 2 after 18000 frames. pushInterval is static and shared by all
        // instances. resetState puts it back to 8.
        if (mode == MODE_EXPERIMENT) {
            if (pushInterval > 2) this.frameTicks++;
            if (frameTicks % 3000 == 0) {
                if (pushInterval > 2) {
                    this.frameTicks = 0;
                    pushInterval -= 1;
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
     * Fires on every 13th call, because clockTicks counts 0 to 12. Each firing takes one from
     * game.bonusClock. After resetState sets it to 77, the 78th firing (call 1014) is the first to
     * reach the time-up check.
     */
    public void tickStageClock() {
        if (clockTicks >= 12) {

            clockTicks = 0;
            if (game.bonusClock > 0) {
                game.bonusClock--;
            } else {
                game.bonusClock = 0;
                if (advanceDropTimer()) return;
                // Time is up only if advanceDropTimer returns false, launcherStep is 0 or 1, and
                // time is not up already.
                if (!(launcherStep == 0 || launcherStep == 1) || timeUp) return;

                timeUp = true;
                spriteBanks[1][0].setSequence(2);
                enqueueEvent(7, 30, 0, 0, 0, 0, 0);
                followUpQueued = 0;
            }
        } else clockTicks++;
    }


    /**
     * aimGuideOn is always on except in classic mode past level 9. Even there it stays on for screen
     * 18 with missionType 0 or 1.
     */
    public void updateAimGuide() {
        if (mode == MODE_CLASSIC) {
            if (level <= 9) aimGuideOn = true;
            else aimGuideOn = false;
            if (game.SCREEN == 18 && (game.missionType == 0 || game.missionType == 1)) {
                aimGuideOn = true;
            }
        } else if (mode == MODE_MAZE) {
            aimGuideOn = true;
        } else if (mode == MODE_EXPERIMENT) {
            aimGuideOn = true;
        }
    }


    public void resetState() {
        dropTimer = 0;
        bonusActive = false;
        classicPopupState = 0;
        game.resultState = 0;
        fadeProgress = 0;
        fadeState = 0;
        mazePopupState = 0;
        flashTimer = 25;
        blocked = false;
        effectActive = false;
        alertActive = false;
        timeUp = false;
        forcedNext = false;
        // Depends on mode, level and game.SCREEN, none of which this method resets.
        updateAimGuide();
        transitionState = 0;
        bonusStageDone = false;
        game.extraCounter = 0;
        bonusStageEarned = false;
        tilesCleared = 0;
        game.stageNumber = 1;
        popupEnded = false;
        followUpQueued = 0;
        pushInterval = 8;
        globalTimer = 0;
        piecesDealt = 0;
        shiftTimer = 0;
        dropCounter = 0;
        phase = 0;
        specialTurnChosen = false;
        game.bonusClock = 77;
        colorRepeats = 0;
        game.phase = 0;
        game.hours = 0;
        game.minutes = 0;
        game.tickAccumulator = 0;
        game.seconds = 0;
        game.displayedScore = 0;
        cooldown = false;
        game.score = 0L;
        game.targetScore = 0;
        game.barHeight = 0;
        game.turnPopCount = 0;
        game.chainCount = 0;
        game.multiplier = 0;
        game.bonus = 0;
        game.bonusIntroTimer = 0;
        game.killCount = 0;
        pendingRow = 0;
        pendingCol = 0;
        sweepBackOffset = 3;
        queueSize = 0;
        bombDetonated = 0;
        rowsPushed = 0;
        quietCellCount = 0;
        bonusShown = false;
        capActive = false;
        pushCounter = 0;
        pushPending = 0;
        resetEventQueue();
        // clearMarkHandled and floodMarked must be at least as long as clearMarks.
        for (int k = 0; k < clearMarks.length; ++k) {
            clearMarks[k] = 0;
            clearMarkHandled[k] = 0;
            floodMarked[k] = 0;
        }
        chainCounted = 0;
        game.frameCounter = 0;
        chargeState = 0;
        waiting = false;
        frameTimer = 0;
        pieceType = -1;
        pieceX = 0;
        pieceY = 0;
        launcherStep = 0;
        subState = 0;

        // aimLineX is always aimMarkerX + 3 (26 here), so the two are reset together.
        aimMarkerX = 23;
        aimLineX = aimMarkerX + 3;

        // -1 marks an empty pick-queue slot. In experiment mode cellCooldowns must have at least
        // 17 entries, one per queue slot.
        for (int i = 0; i < pickQueue.length; i++) {
            pickQueue[i] = -1;
            if (mode == MODE_EXPERIMENT) {
                cellCooldowns[i] = 0;
            }
        }
        colorRange = 0;
        rowsPushed = 0;
    }


// Fades the screen out, switches to the next theme, then fades back in.
public  void updateFade() 
{
	// The dimming rectangle is drawn every call, before the progress changes, so each frame shows
	// the previous step's darkness.
	graphics.setColor(0);
	drawPanel(graphics, 0, 0, getScreenWidth(), getScreenHeight(), fadeProgress);
	if (fadeState == 2)
	{
		// Fading out moves 10 per call up to 250. Example: starting at 0, the theme swap runs on
		// the 24th call and the stage count rises on the 26th.
		if (fadeProgress < 250)
		{
			fadeProgress += 10;
			// The theme is swapped only when the step lands exactly on 240, while the screen is
			// almost dark. That needs fadeProgress to start at a multiple of 10.
			if (fadeProgress == 240)
			{
				game.backgroundImage = null;
				game.backAnim = null;
				game.backFrames  = null;
				
				// Theme indices cycle 0 to 4, then wrap to 0.
				if(game.themeIndex<4)
		    	{
		    		game.themeIndex++;
		    	}
				else
					game.themeIndex = 0;
				
				game.loadBackdrop();
				
			}
		}
		else {
			// Snaps to exactly 250 before fading back in, then counts the stage once.
			fadeProgress = 250;
			fadeState        = 3;
			game.stageNumber++;
		}
	}
	else if (fadeState == 3)
	{
		if (fadeProgress > 0)
		{
			fadeProgress -= 10;
		}
		else {
			// State 4 marks the end of the fade; nothing here moves it on.
			fadeState = 4;
			fadeProgress  =  0;
		}
	}
}



// Picks the next piece; special pieces (12, 15, 14) get likelier with colour range and stage count.
public int pickPiece()
{
	int result = -1;
	// Colour range sets which special pieces can appear: up to 7 gives none, 8 to 10 adds 12, 11
	// to 12 adds 15, and 13 or more adds 14. Within each band the stage count (up to 5, 6 to 10,
	// 11 to 15, 16 to 20, above 20) sets the roll width and cut-offs.
	if (colorRange <= 7)
	{
		result = randomRange(0, 7);
		// 4 is remapped to 5, so an ordinary draw never yields 4.
		if (result  == 4)
		{
			result++;
		}
	}
	else if (colorRange>= 8 && colorRange < 11)
	{
		if (game.stageNumber <= 5)
		{
			if (randomRange(0, 20) <= 18)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else {
				result = 12;
			}
		}
		else if (game.stageNumber>5 && game.stageNumber <= 10)
		{
			if (randomRange(0, 25) <= 22)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else {
				result = 12;
			}
		}
		else if (game.stageNumber> 10 && game.stageNumber <= 15)
		{
			if (randomRange(0, 35) <= 33)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else {
				result = 12;
			}
		}
		else if (game.stageNumber > 15 && game.stageNumber <= 20)
		{
			if (randomRange(0, 45) <= 44)
			{
				result = randomRange(0, 7);
				if (result  == 4)
				{
					result++;
				}
			}
			else {
				result = 12;
			}
		}
		else if (randomRange(0, 50) <= 48)
		{
			result = randomRange(0, 7);
			if (result  ==  4)
			{
				result++;
			}
		}
		else
		{
			result = 12;
		}
	}
	else if (colorRange >= 11 && colorRange < 13)
	{
		if (game.stageNumber <= 5)
		{
			int bombRoll = randomRange(0, 20);
			if (bombRoll <= 16)
			{
				result = randomRange(0, 7);
				if (result  == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 16 && bombRoll <= 18)
			{
				result = 12;
			}
			else if (bombRoll > 18 && bombRoll <= 20)
			{
				result = 15;
			}
		}
		else if (game.stageNumber > 5 && game.stageNumber <= 10)
		{
			int bombRoll = randomRange(0, 24);
			if (bombRoll <= 20)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 20 && bombRoll <= 22)
			{
				result = 12;
			}
			else if (bombRoll > 22 && bombRoll <= 24)
			{
				result = 15;
			}
		}
		else if (game.stageNumber > 10 && game.stageNumber <= 15)
		{
			int bombRoll = randomRange(0, 30);
			if (bombRoll <= 28)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 28 && bombRoll <= 29)
			{
				result = 12;
			}
			else if (bombRoll > 29 && bombRoll <= 30)
			{
				result = 15;
			}
		}
		else if (game.stageNumber > 15 && game.stageNumber <= 20)
		{
			int bombRoll = randomRange(0, 35);
			if (bombRoll <= 33)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 33 && bombRoll <= 34)
			{
				result = 12;
			}
			else if (bombRoll > 34 && bombRoll <= 35)
			{
				result = 15;
			}
		}
		else
		{
			int bombRoll = randomRange(0, 40);
			if (bombRoll <= 38)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 38 && bombRoll <= 39)
			{
				result = 12;
			}
			else if (bombRoll > 39 && bombRoll <= 40)
			{
				result = 15;
			}
		}
	}
	else if (colorRange >= 13)
	{
		if (game.stageNumber <= 5)
		{
			int bombRoll = randomRange(0, 20);
			if (bombRoll <= 17)
			{
				result = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 17 && bombRoll <= 18)
			{
				result = 12;
			}
			else if (bombRoll > 18 && bombRoll <= 19)
			{
				result = 15;
			}
			else if (bombRoll > 19 && bombRoll <= 20)
			{
				result = 14;
			}
		}
		else if (game.stageNumber > 5 && game.stageNumber <= 10)
		{
			int bombRoll = randomRange(0, 25);
			if (bombRoll <= 22)
			{
				result  = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 22 && bombRoll <= 23)
			{
				result = 12;
			}
			else if (bombRoll > 23 && bombRoll <= 24)
			{
				result = 15;
			}
			else if (bombRoll > 24 && bombRoll <= 25)
			{
				result = 14;
			}
		}
		else if (game.stageNumber > 10 && game.stageNumber <= 15)
		{
			int bombRoll = randomRange(0, 30);
			if (bombRoll <= 27)
			{
				result  = randomRange(0, 7);
				if (result  == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 27 && bombRoll <= 28)
			{
				result = 12;
			}
			else if (bombRoll > 28 && bombRoll <= 29)
			{
				result = 15;
			}
			else if (bombRoll > 29 && bombRoll <= 30)
			{
				result = 14;
			}
		}
		else if (game.stageNumber > 15 && game.stageNumber <= 20)
		{
			int bombRoll = randomRange(0, 35);
			if (bombRoll <= 32)
			{
				result  = randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll > 32 && bombRoll <= 33)
			{
				result = 12;
			}
			else if (bombRoll > 33 && bombRoll <= 34)
			{
				result = 15;
			}
			else if (bombRoll > 34 && bombRoll <= 35)
			{
				result = 14;
			}
		}
		else
		{
			int bombRoll = randomRange(0, 40);
			if (bombRoll <= 37)
			{
				result  =  randomRange(0, 7);
				if (result == 4)
				{
					result++;
				}
			}
			else if (bombRoll>37 && bombRoll <= 38)
			{
				result = 12;
			}
			else if (bombRoll > 38 && bombRoll <= 39)
			{
				result = 15;
			}
			else if (bombRoll > 39 && bombRoll <= 40)
			{
				result = 14;
			}
		}
	}
	return result;
}


/**
 * Returns true only in phase 4 when the cell below is free for both masks.
 */
public boolean placePiece() {
	boolean didEnter = false;
	int _temp = 0;
	
	if (phase == 4)
	{
		// Row 10 is the lowest row; both masks must fit the cell directly below.
		if (pieceRow< 10 && game.tileLeftProbe[0][0].intersects(game.cellBoxes[pieceRow + 1][launchColumn]) && game.tileRightProbe[0][0].intersects(game.cellBoxes[pieceRow + 1][launchColumn]))
		{
			if (_temp == 0)
			{
				if (pieceType != 15 && pieceType != 12)
				{
					if (launcherStep != 0)
					{
						// Ordinary pieces use sequence 12*11+pieceType while launcherStep is nonzero and
						// 12*9+pieceType otherwise. Pieces 12 and 15 use their own sequence numbers.
						spriteBanks[0][90].setSequence(12 * 11 + pieceType);
					}
					else {
						spriteBanks[0][90].setSequence(12 * 9 + pieceType);
					}
				}
				else if (pieceType == 12)
				{
					spriteBanks[0][90].setSequence(12);
				}
				else {
					spriteBanks[0][90].setSequence(15);
				}
				// Rows are staggered: the column shifts left only on rows whose parity differs
				// from rowsPushed's, and only while launcherStep is nonzero.
				if (rowsPushed % 2 == 0)
				{
					if (pieceRow % 2 != 0 && launcherStep != 0)
					{
						pieceColumn--;
					}
				}
				else if (pieceRow% 2 == 0 && launcherStep != 0)
				{
					pieceColumn--;
				}
			}
			else {
				if (pieceType != 15 && pieceType != 12)
				{
					spriteBanks[0][90].setSequence(12 * 9 + pieceType);
				}
				else if (pieceType == 12)
				{
					spriteBanks[0][90].setSequence(12);
				}
				else {
					spriteBanks[0][90].setSequence(15);
				}
				if (rowsPushed % 2 == 0)
				{
					if (pieceRow% 2 == 0)
					{
						pieceColumn++;
					}
				}
				else if (pieceRow % 2 != 0)
				{
					pieceColumn--;
				}
			}
			didEnter = true;
		}
		else {
			// When blocked, the piece settles. The sequence is set only for launcherStep 1 to 13; other
			// values keep the current sequence.
			phase = 6;
			if (launcherStep > 0 && launcherStep < 13)
			{
				if (pieceType != 15 && pieceType != 12)
				{
					if (_temp == 0)
					{
						spriteBanks[0][90].setSequence(12 * 11 + pieceType);
					}
					else {
						spriteBanks[0][90].setSequence(12 * 9 + pieceType);
					}
				}
				else if (pieceType == 12)
				{
					spriteBanks[0][90].setSequence(12);
				}
				else {
					spriteBanks[0][90].setSequence(15);
				}
			}
			else if (launcherStep == 13)
			{
				if (pieceType != 15 && pieceType != 12)
				{
					spriteBanks[0][90].setSequence(12 * 11 + pieceType);
				}
				else if (pieceType == 12)
				{
					spriteBanks[0][90].setSequence(12);
				}
				else {
					spriteBanks[0][90].setSequence(15);
				}
			}
		}
	}
	else if (phase == 5)
	{
		if (pieceType == 15)
		{
			spriteBanks[0][90].setSequence(157);
			startSound(8);
			phase = 6;
		}
		else if (pieceType == 12)
		{
			spriteBanks[0][90].setSequence(158);
			phase = 6;
		}
		else if (game.SCREEN == 18 && game.missionType == 0)
		{
			// The piece's x and y are copied into landingX and landingY as they stand when this
			// branch runs.
			landingX      = pieceX;
			landingY    =  pieceY;
			spriteBanks[0][90].setSequence(168);
			phase    =  6;
		}
		else {
			phase = 8;
		}
	}
	return didEnter;
}


   // Picks an action code from the parity of rowsPushed/launcherStep and the cells around pieceColumn in the top row.
   public byte nextAction()
   {
      // Stays 0 when no branch matches, so 0 means "no action" to the caller.
      int i = 0;

      // Java's % keeps the sign, so a negative rowsPushed such as -1 gives -1 and takes the odd
      // path. When the parities of rowsPushed and launcherStep differ, the code tests tileLeftProbe/tileRightProbe
      // overlaps. When they match, it tests cellTypes and tileMiddleProbe.
      if (rowsPushed % 2 == 0)
      {
         if (launcherStep % 2 != 0)
         {
            // Every chain below returns the first match, so reordering branches changes the result
            // for boards that satisfy several conditions. Checks on pieceColumn + 1 sit behind pieceColumn
            // < 6 so that index stays at 6 or below. pieceColumn - 1 is mostly guarded by pieceColumn > 0.
            if (game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1])
                  && cellTypes[0][pieceColumn] != 10)
            {
               i = 1;
            }
            // This is a separate if, not part of the chain above. Some later branches can still
            // replace the 1 set above. For example, a type-10 cell at pieceColumn + 1 turns it into
            // 30.
            if (game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1])
                  && cellTypes[0][pieceColumn] == 10)
            {
               i = 28;
            } else if (!game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6
                  && !game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1])
                  || launcherStep == 13 && cellTypes[0][pieceColumn] == -1)
            {
               i = 2;
            } else if (pieceColumn > 0 && !game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6
                  && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]) && cellTypes[0][pieceColumn + 1] != 10
                  && cellTypes[0][pieceColumn + 1] != 13 && cellTypes[0][pieceColumn + 1] != 14)
            {
               i = 3;
            } else if (!game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6
                  && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]) && cellTypes[0][pieceColumn + 1] != 10
                  && (cellTypes[0][pieceColumn + 1] == 13 || cellTypes[0][pieceColumn + 1] == 14))
            {
               i = 46;
            } else if (!game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6
                  && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]) && cellTypes[0][pieceColumn + 1] == 10)
            {
               i = 29;
            } else if (!game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn == 0
                  && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]) && cellTypes[0][pieceColumn + 1] != -1
                  && cellTypes[0][pieceColumn + 1] != 10 && cellTypes[0][pieceColumn + 1] != 13
                  && cellTypes[0][pieceColumn + 1] != 14)
            {
               i = 125;
            } else if (game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6
                  && !game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]))
            {
               i = 4;
               System.out.println("4444444444444444121313 " + pieceColumn);
            } else if (game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6
                  && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]) && cellTypes[0][pieceColumn + 1] == 10
                  && cellTypes[0][pieceColumn] != 10)
            {
               i = 30;
            } else if (launcherStep == 13 && cellTypes[0][pieceColumn] != -1 && cellTypes[0][pieceColumn] != 10)
            {
               i = 23;
            } else if (launcherStep == 13 && cellTypes[0][pieceColumn] != -1 && cellTypes[0][pieceColumn] == 10)
            {
               i = 39;
            }
         } else if (cellTypes[0][pieceColumn] == -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] == -1)
         {
            i = 8;
         } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
               && cellTypes[0][pieceColumn] != 10 && cellTypes[0][pieceColumn] != 13 && cellTypes[0][pieceColumn] != 14
               && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
         {
            i = 5;
         } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn] == 10
               && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
         {
            i = 27;
         } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] == -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
               && cellTypes[0][pieceColumn + 1] != 10 && cellTypes[0][pieceColumn + 1] != 13
               && cellTypes[0][pieceColumn + 1] != 14 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn])
               && cellTypes[0][pieceColumn] != 13 && cellTypes[0][pieceColumn] != 14)
         {
            i = 6;
         } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] == -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
               && cellTypes[0][pieceColumn + 1] != 10 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
         {
            i = 42;
         } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] == -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
               && cellTypes[0][pieceColumn + 1] == 10 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
         {
            i = 31;
         } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] == -1)
         {
            i = 7;
         } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
               && (cellTypes[0][pieceColumn] == 13 || cellTypes[0][pieceColumn] == 14))
         {
            i = 25;
         } else if (pieceColumn == 6 && cellTypes[0][pieceColumn - 1] != -1 && cellTypes[0][pieceColumn] != 10
               && cellTypes[0][pieceColumn] != 13 && cellTypes[0][pieceColumn] != 14 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
         {
            i = 25;
         } else if (cellTypes[0][pieceColumn] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] == -1 && pieceColumn > 0
               && cellTypes[0][pieceColumn - 1] == -1)
         {
            i = 18;
         } else if (pieceColumn == 0 && cellTypes[0][pieceColumn] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] == -1)
         {
            i = 21;
         } else if (pieceColumn == 0 && cellTypes[0][pieceColumn] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
               && cellTypes[0][pieceColumn] != 10)
         {
            i = 22;
         } else if (pieceColumn == 0 && cellTypes[0][pieceColumn] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
               && cellTypes[0][pieceColumn] == 10)
         {
            i = 35;
         } else if (pieceColumn == 6 && (game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn])) && (cellTypes[0][pieceColumn - 1] == -1))
         {
            i = 24;
         } else if (pieceColumn == 6 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && cellTypes[0][pieceColumn] == 10)
         {
            i = 37;
         } else if (pieceColumn == 6 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && (cellTypes[0][pieceColumn] == 13 || cellTypes[0][pieceColumn] == 14))
         {
            i = 45;
         } else if (pieceColumn == 6 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && cellTypes[0][pieceColumn - 1] != -1 && cellTypes[0][pieceColumn - 1] != 13 &&
               cellTypes[0][pieceColumn - 1] != 14 && cellTypes[0][pieceColumn - 1] != 10)
         {
            i = 5;
         } else if (pieceColumn == 6 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && cellTypes[0][pieceColumn - 1] != -1 && cellTypes[0][pieceColumn - 1] != 13 &&
               cellTypes[0][pieceColumn - 1] != 14 && cellTypes[0][pieceColumn - 1] == 10)
         {
            i = 25;
         }
      } else if (launcherStep % 2 == 0)
      {
         // Unlike the other paths, this one mostly pairs tileLeftProbe at pieceColumn - 1 with tileRightProbe at
         // pieceColumn. Only branch 9 and the last few branches use pieceColumn and pieceColumn + 1.
         if (game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]))
         {
            i = 9;
         } else if (pieceColumn > 0 && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1]) && !game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
         {
            i = 20;
         } else if (pieceColumn > 0 && pieceColumn < 6 && !game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1])
               && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
         {
            i = 63;
         } else if (pieceColumn > 0 && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1]) && pieceColumn < 6
               && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && cellTypes[0][pieceColumn] != 10
               && cellTypes[0][pieceColumn - 1] != 10)
         {
            i = 25;
         } else if (pieceColumn > 0 && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1]) && pieceColumn < 6
               && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && cellTypes[0][pieceColumn] != 10 && cellTypes[0][pieceColumn] != 13 &&
               cellTypes[0][pieceColumn] != 14 && cellTypes[0][pieceColumn - 1] == 10)
         {
            i = 62;
         } else if (pieceColumn > 0 && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1]) && pieceColumn < 6
               && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && cellTypes[0][pieceColumn] == 10)
         {
            i = 60;
         } else if (pieceColumn == 0 && pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn])
               && cellTypes[0][pieceColumn] != 10 && cellTypes[0][pieceColumn] != 13 && cellTypes[0][pieceColumn] != 14)
         {
            i = 22;
         } else if (pieceColumn == 0 && pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn])
               && cellTypes[0][pieceColumn] == 10)
         {
            i = 66;
         } else if (pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn > 0
               && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1]) && cellTypes[0][pieceColumn - 1] == 10
               && (cellTypes[0][pieceColumn] == 13 || cellTypes[0][pieceColumn] == 14))
         {
            i = 91;
         } else if (pieceColumn == 0 && pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn])
               && (cellTypes[0][pieceColumn] == 14 || cellTypes[0][pieceColumn] == 13))
         {
            i = 25;
         } else if (!game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6
               && !game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]) || pieceColumn == 6
               && !game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1]) && !game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
         {
            i = 10;
         } else if (!game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6
               && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]) && cellTypes[0][pieceColumn + 1] == 10)
         {
            i = 29;
         } else if (pieceColumn == 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1])
               && cellTypes[0][pieceColumn] == 10 && cellTypes[0][pieceColumn - 1] != 10 && cellTypes[0][pieceColumn - 1] != 13 && cellTypes[0][pieceColumn - 1] != 14)
         {
            i = 68;
         } else if (pieceColumn == 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1])
               && cellTypes[0][pieceColumn] != 10 && cellTypes[0][pieceColumn] != 13 && cellTypes[0][pieceColumn] != 14 && cellTypes[0][pieceColumn - 1] == 10)
         {
            i = 80;
            // Besides choosing the code, this resets row to 0, so the call changes state. Only
            // column-6 branches on this path do so.
            pieceRow = 0;
         } else if (pieceColumn == 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1]) && (
               cellTypes[0][pieceColumn - 1] == 14 || cellTypes[0][pieceColumn - 1] == 13 || cellTypes[0][pieceColumn - 1] == 11) && cellTypes[0][pieceColumn] != -1 &&
               cellTypes[0][pieceColumn] != 10)
         {
            i = 25;
         } else if (pieceColumn == 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1]) && (
               cellTypes[0][pieceColumn - 1] == 13 || cellTypes[0][pieceColumn - 1] == 14) && cellTypes[0][pieceColumn] == 10)
         {
            i = 99;
            pieceRow = 0;
         } else if (pieceColumn == 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1])
               && cellTypes[0][pieceColumn] == 10 && cellTypes[0][pieceColumn - 1] == 10)
         {
            i = 91;
            pieceRow = 0;
         } else if (pieceColumn == 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1])
               && cellTypes[0][pieceColumn] != 10 && cellTypes[0][pieceColumn] != 13 && cellTypes[0][pieceColumn] != 14 && cellTypes[0][pieceColumn - 1] != 10 &&
               cellTypes[0][pieceColumn - 1] != 13 && cellTypes[0][pieceColumn - 1] != 14)
         {
            i = 25;
            pieceRow = 0;
         } else if (pieceColumn == 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && !game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1]))
         {
            i = 87;
            pieceRow = 0;
         } else if (pieceColumn == 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1])
               && cellTypes[0][pieceColumn] != 10 && (cellTypes[0][pieceColumn] == 13 || cellTypes[0][pieceColumn] == 14 || cellTypes[0][pieceColumn] == 11)
               && cellTypes[0][pieceColumn - 1] != 10)
         {
            i = 25;
            pieceRow = 0;
         } else if (pieceColumn == 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn - 1])
               && cellTypes[0][pieceColumn] != 10 && (cellTypes[0][pieceColumn] == 13 || cellTypes[0][pieceColumn] == 14 || cellTypes[0][pieceColumn] == 11)
               && cellTypes[0][pieceColumn - 1] == 10)
         {
            i = 97;
            pieceRow = 0;
         } else if (!game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]))
         {
            i = 11;
         } else if (game.tileLeftProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && pieceColumn < 6
               && !game.tileRightProbe[0][0].intersects(game.cellBoxes[0][pieceColumn + 1]))
         {
            i = 12;
         }
      } else if (cellTypes[0][pieceColumn] == -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] == -1
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 16;
      } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
            && cellTypes[0][pieceColumn] == 10 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 56;
      } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
            && cellTypes[0][pieceColumn] != 10 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 13;
      } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] == -1 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn])
            && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1 && cellTypes[0][pieceColumn + 1] != 10
            && cellTypes[0][pieceColumn] != 10)
      {
         i = 14;
      } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] == -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && cellTypes[0][pieceColumn] == 10)
      {
         i = 52;
      } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] == -1
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 15;
      } else if (cellTypes[0][pieceColumn] != -1 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] == -1 && pieceColumn > 0
            && cellTypes[0][pieceColumn - 1] == -1 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 17;
      } else if (cellTypes[0][pieceColumn] != -1 && pieceColumn < 6 && pieceColumn > 0
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) && (cellTypes[0][pieceColumn] == 13 || cellTypes[0][pieceColumn] == 14)
            && cellTypes[0][pieceColumn + 1] == 10 && cellTypes[0][pieceColumn - 1] == -1)
      {
         i = 105;
      } else if (pieceColumn == 0 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] == -1 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         // Gives the same code as branch 17 above, but for column 0, which has no left neighbour
         // to check.
         i = 17;
      } else if (pieceColumn == 0 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1 && cellTypes[0][pieceColumn] != 10
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 25;
      } else if (pieceColumn > 0 && cellTypes[0][pieceColumn - 1] == -1 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]) &&
            pieceColumn < 6 && cellTypes[0][pieceColumn + 1] == 10 && (cellTypes[0][pieceColumn] != -1 && cellTypes[0][pieceColumn] != 10 || cellTypes[0][pieceColumn] == 11))
      {
         i = 120;
      } else if (pieceColumn == 0 && pieceColumn < 6 && cellTypes[0][pieceColumn + 1] != -1 && cellTypes[0][pieceColumn] == 10
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 110;
      } else if (launcherStep == 13 && pieceColumn > 0 && cellTypes[0][pieceColumn] != -1 && cellTypes[0][pieceColumn] != 10 &&
            cellTypes[0][pieceColumn] != 13 && cellTypes[0][pieceColumn] != 14 && cellTypes[0][pieceColumn - 1] != -1
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 23;
      } else if (launcherStep == 13 && pieceColumn > 0 && cellTypes[0][pieceColumn] != -1 && cellTypes[0][pieceColumn] != 10 &&
            cellTypes[0][pieceColumn] != 13 && cellTypes[0][pieceColumn] != 14 && cellTypes[0][pieceColumn - 1] == -1
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 85;
      } else if (launcherStep == 13 && pieceColumn > 0 && cellTypes[0][pieceColumn] == 10 && cellTypes[0][pieceColumn - 1] != -1
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 71;
      } else if (launcherStep == 13 && pieceColumn > 0 && cellTypes[0][pieceColumn] == 10 && cellTypes[0][pieceColumn - 1] == -1
            && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 73;
      } else if (launcherStep == 13 && pieceColumn > 0 && (cellTypes[0][pieceColumn] == 13 || cellTypes[0][pieceColumn] == 14)
            && cellTypes[0][pieceColumn - 1] != -1 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 25;
      } else if (launcherStep == 13 && pieceColumn > 0 && (cellTypes[0][pieceColumn] == 13 || cellTypes[0][pieceColumn] == 14)
            && cellTypes[0][pieceColumn - 1] == -1 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[0][pieceColumn]))
      {
         i = 95;
      }
      // All codes here lie between 0 and 125, so the byte cast never wraps.
      return (byte) i;
   }


   /**
    * Marks every type-13 cell in rows 0 to 10 through the flat arrays. Cells of other types are
    * left as they are, not cleared.
    */
   public void flagCells()
   {
      // Each (row, column) maps to its own index. Iterating from row 10 down therefore gives the
      // same result as any other order.
      for (int i = 10; i >= 0; i--)
      {
         for (int column = 0; column < 7; column++)
         {
            if (cellTypes[i][column] == 13)
            {
               // Row 10 maps to indexes 0 to 6, and row 0 maps to 70 to 76. For example, i = 8 and
               // column = 3 give (10 - 8) * 7 + 3 = 17.
               int index = (10 - i) * 7 + column;
               clearMarks[index] = 1;
               // Only mode 2 also sets a cooldown of 100 and a counter of 2. In other modes the
               // cooldown and counter keep their values.
               if (mode == MODE_EXPERIMENT)
               {
                  cellCooldowns[index] = 100;
                  cellCounters[i][column] = 2;
               }
            }
         }
      }
   }


	// Marks the neighbours of cell (row, col) as visited; rows are offset, so which diagonals count depends on parity
	public void expand(int row, int col, int cellSlot) {
		// The centre cell itself is visited too. When row is 0, i reaches -1; since -1 % 2 is -1,
		// that row always takes an odd branch, where the row == 0 test skips it before any array
		// access.
		for(int i = row - 1; i <= row + 1; i++) {
			for(int j = col - 1; j <= col + 1; j++) {
				if(i > 10 || j < 0 || j > 6)
					continue;

				// This is an early skip for blocked types. On row 0 or column 0 the branch checks
				// below still skip them, and those checks also skip type 11.
				if(row > 0 && col > 0) {
					if(cellTypes[i][j] == -1 || cellTypes[i][j] == 9 || cellTypes[i][j] == 13 || cellTypes[i][j] == 14 || cellTypes[i][j] == 4)
						continue;
				}

				int k;
				// rowsPushed parity picks which diagonals are dropped. When it is even, even rows
				// lose column col - 1 and odd rows lose col + 1. When it is odd, this is reversed.
				if(rowsPushed % 2 == 0) {
					if(i % 2 == 0) {
						if(i == row + 1 && j == col - 1)
							continue;
						if(i == row - 1 && j == col - 1)
							continue;
						if(row == 0 && i == row - 1)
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
						if(clearMarks[k] == 0) {
							clearMarks[k] = 1;
							if(cellTypes[i][j] == 10)
								showSprite(i, j, k);
						}
						if(mode == MODE_EXPERIMENT)
							cellCounters[i][j] = 0;
					} else {
						if(i == row + 1 && j == col + 1)
							continue;
						if(i == row - 1 && j == col + 1)
							continue;
						if(row == 0 && i == row - 1)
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
						if(clearMarks[k] == 0) {
							clearMarks[k] = 1;
							if(cellTypes[i][j] == 10)
								showSprite(i, j, k);
						}
						if(mode == MODE_EXPERIMENT)
							cellCounters[i][j] = 0;
					}
				} else if(i % 2 == 0) {
					if(i == row + 1 && j == col + 1)
						continue;
					if(i == row - 1 && j == col + 1)
						continue;
					if(row == 0 && i == row - 1)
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
					if(clearMarks[k] == 0) {
						clearMarks[k] = 1;
						if(cellTypes[i][j] == 10)
							showSprite(i, j, k);
					}
					if(mode == MODE_EXPERIMENT)
						cellCounters[i][j] = 0;
				} else {
					if(i == row + 1 && j == col - 1)
						continue;
					if(i == row - 1 && j == col - 1)
						continue;
					if(row == 0 && i == row - 1)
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
					if(clearMarks[k] == 0) {
						clearMarks[k] = 1;
						if(cellTypes[i][j] == 10)
							showSprite(i, j, k);
					}
					if(mode == MODE_EXPERIMENT)
						cellCounters[i][j] = 0;
				}
			}
		}
	}


	// Picks the cell(s) in the row below that the current column touches and scans them
	public void settleBelow(int landingRow) {
		// Branch order matters: the two-cell cases come first, so a hit on both cells marks both.
		// pieceColumn must be 0..6 and landingRow + 1 at most 10. The pieceColumn < 6 and > 0 tests come
		// before the ±1 lookups, so short-circuiting keeps those lookups in range.
		if(game.tileLeftProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn + 1])) {
			// Example: with landingRow 3 and pieceColumn 2, index is (10 - 4) * 7 + 2 = 44 and
			// rightIndex is 45.
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn;
			int rightIndex = (10 - (landingRow + 1)) * 7 + pieceColumn + 1;
			clearMarks[index] = 3;
			clearMarks[rightIndex] = 3;
			scanMatches(landingRow + 1, pieceColumn, index);
			scanMatches(landingRow + 1, pieceColumn + 1, rightIndex);
		} else if(game.tileRightProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && pieceColumn > 0 && game.tileLeftProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn - 1])) {
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn;
			int leftIndex = (10 - (landingRow + 1)) * 7 + pieceColumn - 1;
			clearMarks[index] = 3;
			clearMarks[leftIndex] = 3;
			scanMatches(landingRow + 1, pieceColumn, index);
			scanMatches(landingRow + 1, pieceColumn - 1, leftIndex);
		} else if(game.tileLeftProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && pieceColumn < 6 && !game.tileRightProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn + 1])) {
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn;
			clearMarks[index] = 3;
			scanMatches(landingRow + 1, pieceColumn, index);
		} else if(!game.tileLeftProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && pieceColumn < 6 && game.tileRightProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn + 1])) {
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn + 1;
			clearMarks[index] = 3;
			scanMatches(landingRow + 1, pieceColumn + 1, index);
		} else if(launcherStep == 13 && (game.tileLeftProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) || game.tileRightProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]))) {
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn;
			scanMatches(landingRow + 1, pieceColumn, index);
			clearMarks[index] = 3;
		} else if(game.tileLeftProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && game.tileRightProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn])) {
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn;
			clearMarks[index] = 3;
			scanMatches(landingRow + 1, pieceColumn, index);
		} else if(!game.tileRightProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && pieceColumn > 0 && game.tileLeftProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn - 1])) {
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn - 1;
			clearMarks[index] = 3;
			scanMatches(landingRow + 1, pieceColumn - 1, index);
		} else if(game.tileRightProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && pieceColumn > 0 && !game.tileLeftProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn - 1])) {
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn;
			clearMarks[index] = 3;
			scanMatches(landingRow + 1, pieceColumn, index);
		} else if(game.tileRightProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && pieceColumn == 0) {
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn;
			clearMarks[index] = 3;
			scanMatches(landingRow + 1, pieceColumn, index);
		} else if(game.tileLeftProbe[0][0].intersects(game.cellBoxes[landingRow + 1][pieceColumn]) && pieceColumn == 6) {
			int index = (10 - (landingRow + 1)) * 7 + pieceColumn;
			clearMarks[index] = 3;
			scanMatches(landingRow + 1, pieceColumn, index);
		}
	}


    /**
     * The branches are tried in order and only the first match runs, so pairs of cells covered by
     * both markers are handled before single cells. Markers are tested through tileLeftProbe[0][0],
     * tileRightProbe[0][0] and tileMiddleProbe[0][0] against cellBoxes. pieceColumn must already hold a column from 0 to 6.
     * The first test reads cellBoxes at pieceColumn before any bound check, so the initial -1 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public void processRow(int rowIndex) {
        // Handles the cells of row rowIndex + 1 at or beside the current column, depending on
        // which of the markers cover them; each cell is also kept by its index in clearMarks.
        if (this.game.tileLeftProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]) && this.pieceColumn < 6 && this.game.tileRightProbe[0][0].intersects(this.game.cellBoxes[rowIndex
                + 1][this.pieceColumn + 1])) {
            // && binds tighter than ||, so the SCREEN 18 and missionType 0 test limits only the 0..7
            // range. Types 10, 11, 13 and 14 enter on any screen.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7)) {
                // Flattens row and column into clearMarks with seven entries per row, counting
                // rows down from 10. rowIndex 4 and column 2 give (10 - 5) * 7 + 2 = 37, and row
                // 10 maps to indexes 0 to 6. A row above 10 gives a negative index, so rowIndex
                // must stay at 9 or below.
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                // Type 13 calls flagCells only outside pieceType 12, 14 and 15. With those values
                // it falls through the chain, where only the SCREEN 18 settle can still act on it.
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    // settleBelow gets rowIndex itself and no column. When both cells of this
                    // branch qualify it runs once for each, so twice in one pass.
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    // Under pieceType 12, types 10 and 11 are marked without the clearMarks check,
                    // so a cell already marked is marked again. Other types in range fall through
                    // to expand below.
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                        // Every marking in this method writes matchCounts 3 and clearMarks 1
                        // together. In mode 2 it also restarts the cell's counter at 0.
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                    // A cell whose clearMarks entry is already 1 is skipped here, and type 11 is
                    // never marked on this path, only under pieceType 12.
                    if (this.pieceType != 14) {
                        // On this path marking also needs row above 0. row starts at 1, so it
                        // passes until something lowers it.
                        if (this.pieceRow > 0) {
                            this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                            this.clearMarks[cellIndex] = 1;
                            if (this.mode == MODE_EXPERIMENT) {
                                this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                            }
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 13 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                        // With pieceType 14, type 13 is excluded, so a type 13 cell is never
                        // marked while pieceType is 14.
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                }
                // This runs after the marking step and ignores clearMarks. A type 10 cell
                // therefore shows its sprite on every pass that reaches here unless pieceType is
                // 15.
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }
            // This test stands apart from the block above, so one type 0..7 cell can be settled
            // and then expanded in the same pass. Type 4 is never expanded, and expand runs only
            // under pieceType 12.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }

            // The right-hand cell goes through the same steps as pieceColumn above, but with its own
            // type and index.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] <= 7)) {
                // One column further right than the index above: rowIndex 4 and pieceColumn 2 give (10
                // - 5) * 7 + 3 = 38.
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.pieceColumn + 1);
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn + 1);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 10) {

                        this.matchCounts[rowIndex + 1][this.pieceColumn + 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn + 1] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] != 11) {
                    if (this.pieceType != 14) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn + 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn + 1] = 0;
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] != 13 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] != 11) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn + 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn + 1] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn + 1, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.pieceColumn + 1);
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn + 1, cellIndex);
                }
            }

        } else if (this.game.tileRightProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]) && this.pieceColumn > 0 && this.game.tileLeftProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn - 1])) {
            // Handles pieceColumn and its left neighbour when tileRightProbe covers pieceColumn and tileLeftProbe covers
            // the neighbour. The pieceColumn > 0 test sits before the read of pieceColumn - 1, so that
            // read never goes below 0.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0) {
                    if (this.pieceType != 14) {
                        if (this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                            this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                            this.clearMarks[cellIndex] = 1;
                            if (this.mode == MODE_EXPERIMENT) {
                                this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                            }
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 13 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }

            if (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] <= 7)) {
                // One column to the left: rowIndex 4 and pieceColumn 2 give (10 - 5) * 7 + 1 = 36.
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.pieceColumn - 1);
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn - 1);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 10) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn - 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn - 1] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] != 11) {
                    if (this.pieceType != 14) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn - 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn - 1] = 0;
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] != 13 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] != 11) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn - 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn - 1] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn - 1, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.pieceColumn - 1);
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn - 1, cellIndex);
                }
            }

        } else if (this.game.tileLeftProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]) && this.pieceColumn < 6 && !this.game.tileRightProbe[0][0].intersects(this.game.cellBoxes[rowIndex
                + 1][this.pieceColumn + 1])) {
            // tileLeftProbe covers pieceColumn but tileRightProbe does not cover the right neighbour, so only pieceColumn
            // is handled.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                    if (this.pieceType != 14) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 13 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }

        } else if (!this.game.tileLeftProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]) && this.pieceColumn < 6 && this.game.tileRightProbe[0][0].intersects(this.game.cellBoxes[rowIndex
                + 1][this.pieceColumn + 1])) {
            // tileLeftProbe misses pieceColumn but tileRightProbe covers its right neighbour, so only pieceColumn + 1 is
            // handled. The pieceColumn < 6 test keeps that read within columns 0 to 6.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.pieceColumn + 1);
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn + 1);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 10) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn + 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn + 1] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] != 11) {
                    if (this.pieceType != 14) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn + 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn + 1] = 0;
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] != 13 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] != 11) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn + 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn + 1] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn + 1, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn + 1] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] <=7 && this.cellTypes[rowIndex + 1][this.pieceColumn + 1] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.pieceColumn + 1);
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn + 1, cellIndex);
                }
            }

        } else if (this.launcherStep == 13 && (this.game.tileLeftProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]) || this.game.tileRightProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]))) {
            // With launcherStep 13, a hit by either marker on pieceColumn alone is enough. This also
            // catches column 6, where the earlier pieceColumn < 6 tests fail.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                    if (this.pieceType != 14) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 13 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }

        } else if (this.game.tileLeftProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn])
                && this.game.tileRightProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]) && this.game.tileMiddleProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn])) {
            // Given the branches above, this one is reached only with pieceColumn at 6, launcherStep not
            // 13 and tileLeftProbe not covering column 5. For a smaller pieceColumn, a tileLeftProbe hit on pieceColumn is
            // already taken by the first or third branch.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                    if (this.pieceType != 14) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 13 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }

        } else if (!this.game.tileRightProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]) && this.pieceColumn > 0 && this.game.tileLeftProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn - 1])) {
            // tileRightProbe misses pieceColumn while tileLeftProbe covers its left neighbour, so only pieceColumn - 1 is
            // handled.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.pieceColumn - 1);
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn - 1);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 10) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn - 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn - 1] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] != 11) {
                    if (this.pieceType != 14) {
                        if (this.pieceRow > 0) {
                            this.matchCounts[rowIndex + 1][this.pieceColumn - 1] = 3;
                            this.clearMarks[cellIndex] = 1;
                            if (this.mode == MODE_EXPERIMENT) {
                                this.cellCounters[rowIndex + 1][this.pieceColumn - 1] = 0;
                            }
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] != 13 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] != 11) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn - 1] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn - 1] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn - 1, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn - 1] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn - 1] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + (this.pieceColumn - 1);
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn - 1, cellIndex);
                }
            }

        } else if (this.game.tileRightProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]) && this.pieceColumn > 0 && !this.game.tileLeftProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn - 1])) {
            // tileRightProbe covers pieceColumn but tileLeftProbe misses the left neighbour, so only pieceColumn is
            // handled.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                    if (this.pieceType != 14) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 13) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }

        } else if (this.game.tileRightProbe[0][0].intersects(this.game.cellBoxes[rowIndex + 1][this.pieceColumn]) && this.pieceColumn == 0) {
            // Column 0 has no left neighbour. The earlier tileRightProbe branches need pieceColumn above 0, so
            // a tileRightProbe hit on column 0 lands here.
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 10 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 11
                    || this.cellTypes[rowIndex + 1][this.pieceColumn] == 13 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 14
                    || this.game.SCREEN == 18 && this.game.missionType == 0
                    && (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7)) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType != 12 && this.pieceType != 15 && this.pieceType != 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 13) {
                    this.flagCells();
                } else if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 14) {
                    if (this.pieceType != 14 && this.pieceType != 15 && this.pieceType != 12) {
                        this.refreshCell(rowIndex + 1, this.pieceColumn);
                    }
                } else if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                    this.settleBelow(rowIndex);
                } else if (this.pieceType == 12) {
                    if (this.cellTypes[rowIndex + 1][this.pieceColumn] == 11 || this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                } else if (this.pieceType != 12 && this.pieceType != 15 && this.clearMarks[cellIndex] == 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 11) {
                    if (this.pieceType != 14) {
                        if (this.pieceRow > 0) {
                            this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                            this.clearMarks[cellIndex] = 1;
                            if (this.mode == MODE_EXPERIMENT) {
                                this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                            }
                        }
                    } else if (this.pieceType == 14 && this.cellTypes[rowIndex + 1][this.pieceColumn] != 13) {
                        this.matchCounts[rowIndex + 1][this.pieceColumn] = 3;
                        this.clearMarks[cellIndex] = 1;
                        if (this.mode == MODE_EXPERIMENT) {
                            this.cellCounters[rowIndex + 1][this.pieceColumn] = 0;
                        }
                    }
                }
                if (this.pieceType != 15 && this.cellTypes[rowIndex + 1][this.pieceColumn] == 10) {
                    this.showSprite(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }
            if (this.cellTypes[rowIndex + 1][this.pieceColumn] >= 0 && this.cellTypes[rowIndex + 1][this.pieceColumn] <= 7 && this.cellTypes[rowIndex + 1][this.pieceColumn] !=4) {
                int cellIndex = (10 - (rowIndex + 1)) * 7 + this.pieceColumn;
                if (this.pieceType == 12) {
                    this.expand(rowIndex + 1, this.pieceColumn, cellIndex);
                }
            }

        }
    }


	// Board cells are indexed as (10 - row) * 7 + column.
	public void refreshCell(int row, int col) {
		// Row 10 maps to indices 0..6 and row 0 to 70..76. For example, row 9, column 3 gives 1 *
		// 7 + 3 = 10, and its sprite sits 10 slots further at spriteBanks[0][20].
		int cellSlot = (10 - row) * 7 + col;
		// Nothing happens when the sprite already shows animation 200 + pieceColor. Otherwise the
		// cell takes state 2, and its sprite moves to the cell position and restarts from its first step.
		if (spriteBanks[0][10 + cellSlot].getSequence() != 200 + pieceColor) {
			setState(row, col, 2);

			spriteBanks[0][10 + cellSlot].setX(game.cellX[row][col]);
			spriteBanks[0][10 + cellSlot].setY(game.cellY[row][col]);
			spriteBanks[0][10 + cellSlot].setTime(0);

			spriteBanks[0][10 + cellSlot].setSequence(200 + pieceType);
		}
	}


	/**
	 * Scans rows from 10 down to 0 and stops at the first row where tileLeftProbe, tileMiddleProbe or tileRightProbe touches
	 * column col or a column beside it. Returns the row one below the hit, or -1 when nothing
	 * touches.
	 */
	public int findCollisionRow(int col) {
		int hitRow = -1;
		for (int i = 10; i >= 0; i--) {
			if (game.tileLeftProbe[0][0].intersects(game.cellBoxes[i][col]) || game.tileMiddleProbe[0][0].intersects(game.cellBoxes[i][col])
					|| game.tileRightProbe[0][0].intersects(game.cellBoxes[i][col]) || (col > 0
							&& game.tileLeftProbe[0][0].intersects(game.cellBoxes[i][col - 1]))
					|| (col > 0 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[i][col - 1])) || (col > 0
							&& game.tileRightProbe[0][0].intersects(game.cellBoxes[i][col - 1]))
					|| (col < 6 && game.tileLeftProbe[0][0].intersects(game.cellBoxes[i][col + 1]))
					|| (col < 6 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[i][col + 1])) || (col < 6
							&& game.tileRightProbe[0][0].intersects(game.cellBoxes[i][col + 1]))
					|| (col == 2 && game.tileLeftProbe[0][0].intersects(game.cellBoxes[i][col - 1]))) {
				// A hit on row 0 yields -1, and that value is still passed to processRow.
				hitRow = i - 1;
				processRow(hitRow);
				break;
			}
		}
		return hitRow;
	}


	/**
	 * While any block of kind 1, 2 or 3 exists, the counter is reset and the result is true.
	 * Without such blocks in phase 7, it returns true on nine calls and false on the tenth,
	 * leaving dropTimer at 0. Outside phase 7 it returns false.
	 */
	public boolean advanceDropTimer() {
		boolean flag = false;
		for (int i = 10; i >= 0; i--) {
			for (int j = 0; j < 7; ++j) {
				if (cellStates[i][j] == 1 || cellStates[i][j] == 2 || cellStates[i][j] == 3) {
					dropTimer = 0;
					flag = true;
				}
			}
		}
		if (dropTimer < 10 && phase == 7) {
			flag = true;
			dropTimer++;
		}
		if (dropTimer >= 10) {
			flag = false;
			dropTimer = 0;
		}
		return flag;
	}


	/**
	 * Works like advanceDropTimer but for shiftTimer, with no phase check and a cycle of 4.
	 * Without active blocks it returns true on three calls and false on the fourth.
	 */
	public boolean advanceShiftTimer() {
		boolean flag = false;
		for (int i = 10; i >= 0; i--) {
			for (int j = 0; j < 7; ++j) {
				if (cellStates[i][j] == 1 || cellStates[i][j] == 2 || cellStates[i][j] == 3) {
					shiftTimer = 0;
					flag = true;
				}
			}
		}
		if (shiftTimer < 4) {
			flag = true;
			shiftTimer++;
		}
		if (shiftTimer >= 4) {
			flag = false;
			shiftTimer = 0;
		}
		return flag;
	}


	/**
	 * Marks cell (i, j) and each neighbour of the same type whose clearMarks is 0: the flag is
	 * cleared and the state set to 2. Cells with a nonzero state are left alone, so a repeated
	 * call changes nothing. Rows are offset by rowsPushed. When it is even, odd rows reach
	 * columns j and j + 1 in rows i ± 1, and even rows reach j - 1 and j. Odd parity swaps the
	 * two.
	 */
	public void markNeighbors(int i, int j, int k) {
		if (rowsPushed % 2 == 0) {
			if (i % 2 != 0) {
				if (i > 0 && cellTypes[i][j] == cellTypes[i - 1][j])
					if (clearMarks[(10 - (i - 1)) * 7 + j] == 0) {
						clearMarkHandled[(10 - (i - 1)) * 7 + j] = 0;
						clearMarks[(10 - (i - 1)) * 7 + j] = 2;
					}
				if (i > 0 && j < 6 && cellTypes[i][j] == cellTypes[i - 1][j + 1])
					if (clearMarks[(10 - (i - 1)) * 7 + (j + 1)] == 0) {
						clearMarkHandled[(10 - (i - 1)) * 7 + (j + 1)] = 0;
						clearMarks[(10 - (i - 1)) * 7 + (j + 1)] = 2;
					}
				if (i < 10 && cellTypes[i][j] == cellTypes[i + 1][j])
					if (clearMarks[(10 - (i + 1)) * 7 + j] == 0) {
						clearMarkHandled[(10 - (i + 1)) * 7 + j] = 0;
						clearMarks[(10 - (i + 1)) * 7 + j] = 2;
					}
				if (i < 10 && j < 6 && cellTypes[i][j] == cellTypes[i + 1][j + 1])
					if (clearMarks[(10 - (i + 1)) * 7 + (j + 1)] == 0) {
						clearMarkHandled[(10 - (i + 1)) * 7 + (j + 1)] = 0;
						clearMarks[(10 - (i + 1)) * 7 + (j + 1)] = 2;
					}
				if (j > 0 && cellTypes[i][j] == cellTypes[i][j - 1])
					if (clearMarks[(10 - i) * 7 + (j - 1)] == 0) {
						clearMarkHandled[(10 - i) * 7 + (j - 1)] = 0;
						clearMarks[(10 - i) * 7 + (j - 1)] = 2;
					}
				if (j < 6 && cellTypes[i][j] == cellTypes[i][j + 1])
					if (clearMarks[(10 - i) * 7 + (j + 1)] == 0) {
						clearMarkHandled[(10 - i) * 7 + (j + 1)] = 0;
						clearMarks[(10 - i) * 7 + (j + 1)] = 2;
					}
				if (clearMarks[(10 - i) * 7 + j] == 0) {
					clearMarkHandled[(10 - i) * 7 + j] = 0;
					clearMarks[(10 - i) * 7 + j] = 2;
				}
			}
			if (i % 2 == 0) {
				if (i > 0 && j > 0 && cellTypes[i][j] == cellTypes[i - 1][j - 1])
					if (clearMarks[(10 - (i - 1)) * 7 + (j - 1)] == 0) {
						clearMarkHandled[(10 - (i - 1)) * 7 + (j - 1)] = 0;
						clearMarks[(10 - (i - 1)) * 7 + (j - 1)] = 2;
					}
				if (i > 0 && cellTypes[i][j] == cellTypes[i - 1][j])
					if (clearMarks[(10 - (i - 1)) * 7 + j] == 0) {
						clearMarkHandled[(10 - (i - 1)) * 7 + j] = 0;
						clearMarks[(10 - (i - 1)) * 7 + j] = 2;
					}
				if (i < 10 && j > 0 && cellTypes[i][j] == cellTypes[i + 1][j - 1])
					if (clearMarks[(10 - (i + 1)) * 7 + (j - 1)] == 0) {
						clearMarkHandled[(10 - (i + 1)) * 7 + (j - 1)] = 0;
						clearMarks[(10 - (i + 1)) * 7 + (j - 1)] = 2;
					}
				if (i < 10 && cellTypes[i][j] == cellTypes[i + 1][j])
					if (clearMarks[(10 - (i + 1)) * 7 + j] == 0) {
						clearMarkHandled[(10 - (i + 1)) * 7 + j] = 0;
						clearMarks[(10 - (i + 1)) * 7 + j] = 2;
					}
				// On row 10 the cell at flat index k is marked as well.
				if (i == 10)
					if (clearMarks[k] == 0) {
						clearMarkHandled[k] = 0;
						clearMarks[k] = 2;
					}
				if (j > 0 && cellTypes[i][j] == cellTypes[i][j - 1])
					if (clearMarks[(10 - i) * 7 + (j - 1)] == 0) {
						clearMarkHandled[(10 - i) * 7 + (j - 1)] = 0;
						clearMarks[(10 - i) * 7 + (j - 1)] = 2;
					}
				if (j < 6 && cellTypes[i][j] == cellTypes[i][j + 1])
					if (clearMarks[(10 - i) * 7 + (j + 1)] == 0) {
						clearMarkHandled[(10 - i) * 7 + (j + 1)] = 0;
						clearMarks[(10 - i) * 7 + (j + 1)] = 2;
					}
				if (clearMarks[(10 - i) * 7 + j] == 0) {
					clearMarkHandled[(10 - i) * 7 + j] = 0;
					clearMarks[(10 - i) * 7 + j] = 2;
				}
			}
		} else {
			if (i % 2 == 0) {
				if (i > 0 && cellTypes[i][j] == cellTypes[i - 1][j])
					if (clearMarks[(10 - (i - 1)) * 7 + j] == 0) {
						clearMarkHandled[(10 - (i - 1)) * 7 + j] = 0;
						clearMarks[(10 - (i - 1)) * 7 + j] = 2;
					}
				if (i > 0 && j < 6 && cellTypes[i][j] == cellTypes[i - 1][j + 1])
					if (clearMarks[(10 - (i - 1)) * 7 + (j + 1)] == 0) {
						clearMarkHandled[(10 - (i - 1)) * 7 + (j + 1)] = 0;
						clearMarks[(10 - (i - 1)) * 7 + (j + 1)] = 2;
					}
				if (i < 10 && cellTypes[i][j] == cellTypes[i + 1][j])
					if (clearMarks[(10 - (i + 1)) * 7 + j] == 0) {
						clearMarkHandled[(10 - (i + 1)) * 7 + j] = 0;
						clearMarks[(10 - (i + 1)) * 7 + j] = 2;
					}
				if (i < 10 && j < 6 && cellTypes[i][j] == cellTypes[i + 1][j + 1])
					if (clearMarks[(10 - (i + 1)) * 7 + (j + 1)] == 0) {
						clearMarkHandled[(10 - (i + 1)) * 7 + (j + 1)] = 0;
						clearMarks[(10 - (i + 1)) * 7 + (j + 1)] = 2;
					}
				if (j > 0 && cellTypes[i][j] == cellTypes[i][j - 1])
					if (clearMarks[(10 - i) * 7 + (j - 1)] == 0) {
						clearMarkHandled[(10 - i) * 7 + (j - 1)] = 0;
						clearMarks[(10 - i) * 7 + (j - 1)] = 2;
					}
				if (j < 6 && cellTypes[i][j] == cellTypes[i][j + 1])
					if (clearMarks[(10 - i) * 7 + (j + 1)] == 0) {
						clearMarkHandled[(10 - i) * 7 + (j + 1)] = 0;
						clearMarks[(10 - i) * 7 + (j + 1)] = 2;
					}
				if (clearMarks[(10 - i) * 7 + j] == 0) {
					clearMarkHandled[(10 - i) * 7 + j] = 0;
					clearMarks[(10 - i) * 7 + j] = 2;
				}
			}
			if (i % 2 != 0) {
				if (i > 0 && j > 0 && cellTypes[i][j] == cellTypes[i - 1][j - 1])
					if (clearMarks[(10 - (i - 1)) * 7 + (j - 1)] == 0) {
						clearMarkHandled[(10 - (i - 1)) * 7 + (j - 1)] = 0;
						clearMarks[(10 - (i - 1)) * 7 + (j - 1)] = 2;
					}
				if (i > 0 && cellTypes[i][j] == cellTypes[i - 1][j])
					if (clearMarks[(10 - (i - 1)) * 7 + j] == 0) {
						clearMarkHandled[(10 - (i - 1)) * 7 + j] = 0;
						clearMarks[(10 - (i - 1)) * 7 + j] = 2;
					}
				if (i < 10 && j > 0 && cellTypes[i][j] == cellTypes[i + 1][j - 1])
					if (clearMarks[(10 - (i + 1)) * 7 + (j - 1)] == 0) {
						clearMarkHandled[(10 - (i + 1)) * 7 + (j - 1)] = 0;
						clearMarks[(10 - (i + 1)) * 7 + (j - 1)] = 2;
					}
				if (i < 10 && cellTypes[i][j] == cellTypes[i + 1][j])
					if (clearMarks[(10 - (i + 1)) * 7 + j] == 0) {
						clearMarkHandled[(10 - (i + 1)) * 7 + j] = 0;
						clearMarks[(10 - (i + 1)) * 7 + j] = 2;
					}
				if (i == 10)
					if (clearMarks[k] == 0) {
						clearMarkHandled[k] = 0;
						clearMarks[k] = 2;
					}
				if (j > 0 && cellTypes[i][j] == cellTypes[i][j - 1])
					if (clearMarks[(10 - i) * 7 + (j - 1)] == 0) {
						clearMarkHandled[(10 - i) * 7 + (j - 1)] = 0;
						clearMarks[(10 - i) * 7 + (j - 1)] = 2;
					}
				if (j < 6 && cellTypes[i][j] == cellTypes[i][j + 1])
					if (clearMarks[(10 - i) * 7 + (j + 1)] == 0) {
						clearMarkHandled[(10 - i) * 7 + (j + 1)] = 0;
						clearMarks[(10 - i) * 7 + (j + 1)] = 2;
					}
				if (clearMarks[(10 - i) * 7 + j] == 0) {
					clearMarkHandled[(10 - i) * 7 + j] = 0;
					clearMarks[(10 - i) * 7 + j] = 2;
				}
			}
		}
	}


	public void floodFill(int i, int j, int k) {
		// Looks at the two cells of row i - 1 that touch (i, j) under the same offset rule. If one
		// is empty, or i is 0, marking starts from this cell.
		for (int l = j - 1; l <= j + 1; ++l) {
			if (rowsPushed % 2 == 0) {
				if (i % 2 == 0) {
					if (l != j + 1 && (i > 0 && l >= 0 && cellTypes[i - 1][l] == -1 || i == 0))
						if (floodMarked[k] == 0) {
							floodMarked[k] = 1;
							markNeighbors(i, j, k);
						}
				} else if (l != j - 1 && (i > 0 && cellTypes[i - 1][l] == -1 || i == 0))
					if (floodMarked[k] == 0) {
						floodMarked[k] = 1;
						markNeighbors(i, j, k);
					}
			} else if (i % 2 != 0) {
				if (l != j + 1 && (i > 0 && l >= 0 && cellTypes[i - 1][l] == -1 || i == 0))
					if (floodMarked[k] == 0) {
						floodMarked[k] = 1;
						markNeighbors(i, j, k);
					}
			} else if (l != j - 1 && (i > 0 && cellTypes[i - 1][l] == -1 || i == 0))
				if (floodMarked[k] == 0) {
					floodMarked[k] = 1;
					markNeighbors(i, j, k);
				}
		}
	}


	public void setState(int row, int col, int state) {
		cellStates[row][col] = state;
	}




	/**
	 * Advances and paints every cell, then runs the neighbour and match passes. Rows go from 10
	 * down to 0, so row 0 is painted last.
	 */
	public void paintCells(Graphics g) {
		for(int cellRow=10;cellRow>=0;cellRow--) {
			for(int cellCol=0;cellCol<7;cellCol++) {
				int cellSlot = cellCol+rowStartSlot;

				// True only at column 6. With rowStartSlot starting at 0, row 10 covers indices 0..6,
				// row 9 covers 7..13 and row 0 covers 70..76. Reaching 76 resets rowStartSlot for the
				// next frame. cellSlot is taken before this update, so it always equals
				// (10-row)*7+col, the formula the later passes use directly.
				if(cellCol%7==6 && cellCol!=0) {
					if(cellSlot>=76)
						rowStartSlot = 0;
					else
						rowStartSlot += cellCol+1;
				}

				// Cells whose branch does not reassign these keep empty boxes for this frame.
				game.cellBoxes[cellRow][cellCol]  = new Box();
				game.cellLeftProbes[cellRow][cellCol]  = new Box();
				game.cellMiddleProbes[cellRow][cellCol]  = new Box();
				game.cellRightProbes[cellRow][cellCol]  = new Box();

				switch(cellStates[cellRow][cellCol]) {
					case 0:
						if(cellTypes[cellRow][cellCol]!=-1){
							spriteBanks[0][10+cellSlot].setX(game.cellX[cellRow][cellCol]);
							spriteBanks[0][10+cellSlot].setY(game.cellY[cellRow][cellCol]);
							spriteBanks[0][10+cellSlot].setTime(0);

							spriteBanks[0][10+cellSlot].fillBox(game.slotBoxes[cellSlot],12);
							spriteBanks[0][10+cellSlot].fillBox(game.slotLeftProbes[cellSlot],13);
							spriteBanks[0][10+cellSlot].fillBox(game.slotMiddleProbes[cellSlot],14);
							spriteBanks[0][10+cellSlot].fillBox(game.slotRightProbes[cellSlot],15);

							// After this assignment cellBoxes and slotBoxes share one Box, so adding the
							// cell position also shifts slotBoxes's box. That is why the branches that
							// free a cell zero x and y before dropping both references.
							game.cellBoxes[cellRow][cellCol] = game.slotBoxes[cellSlot][0];
							game.cellBoxes[cellRow][cellCol].x += game.cellX[cellRow][cellCol];
							game.cellBoxes[cellRow][cellCol].y += game.cellY[cellRow][cellCol];

							game.cellLeftProbes[cellRow][cellCol] = game.slotLeftProbes[cellSlot][0];
							game.cellLeftProbes[cellRow][cellCol].x += game.cellX[cellRow][cellCol];
							game.cellLeftProbes[cellRow][cellCol].y += game.cellY[cellRow][cellCol];

							game.cellMiddleProbes[cellRow][cellCol] = game.slotMiddleProbes[cellSlot][0];
							game.cellMiddleProbes[cellRow][cellCol].x += game.cellX[cellRow][cellCol];
							game.cellMiddleProbes[cellRow][cellCol].y += game.cellY[cellRow][cellCol];

							game.cellRightProbes[cellRow][cellCol] = game.slotRightProbes[cellSlot][0];
							game.cellRightProbes[cellRow][cellCol].x += game.cellX[cellRow][cellCol];
							game.cellRightProbes[cellRow][cellCol].y += game.cellY[cellRow][cellCol];

							moveTile(cellRow,cellCol,cellSlot);

							if(cellTypes[cellRow][cellCol]==4)
								floodFill(cellRow,cellCol,cellSlot);

							// Sequence 156 is held until its timer reaches 180; then the cell shows
							// its own type and boardCopy catches up.
							if(spriteBanks[0][10+cellSlot].getSequence()==156) {
								if(spriteBanks[0][10+cellSlot].getSequenceTime()>=180) {
									spriteBanks[0][10+cellSlot].setSequence(cellTypes[cellRow][cellCol]);
									boardCopy[cellRow][cellCol]=cellTypes[cellRow][cellCol];
								}
							}
						}
					break;
					case 1:
						if(spriteBanks[0][10+cellSlot].getSequenceTime()>=160) {
							// Example: a value of (3<<16)|9 gives row 9, column 3 and destination
							// slot nextSlot = (10-9)*7+3 = 10.
							int nextRow = (moveTargets[cellRow][cellCol]&0xFFFF);
							int nextCol = (moveTargets[cellRow][cellCol]>>16) & 0xFFFF;
							int nextSlot = (11-nextRow-1)*7 + nextCol;

							game.cellBoxes[cellRow][cellCol].x = 0;
							game.cellBoxes[cellRow][cellCol].y = 0;
							game.cellLeftProbes[cellRow][cellCol].x = 0;
							game.cellLeftProbes[cellRow][cellCol].y = 0;
							game.cellMiddleProbes[cellRow][cellCol].x = 0;
							game.cellMiddleProbes[cellRow][cellCol].y = 0;
							game.cellRightProbes[cellRow][cellCol].x = 0;
							game.cellRightProbes[cellRow][cellCol].y = 0;

							game.cellBoxes[cellRow][cellCol] = null;
							game.cellLeftProbes[cellRow][cellCol] = null;
							game.cellMiddleProbes[cellRow][cellCol] = null;
							game.cellRightProbes[cellRow][cellCol] = null;


							game.slotBoxes[cellSlot][0] = null;
							game.slotLeftProbes[cellSlot][0] = null;
							game.slotMiddleProbes[cellSlot][0] = null;
							game.slotRightProbes[cellSlot][0] = null;

							game.slotBoxes[cellSlot][0] = new Box();
							game.slotLeftProbes[cellSlot][0] = new Box();
							game.slotMiddleProbes[cellSlot][0] = new Box();
							game.slotRightProbes[cellSlot][0] = new Box();

							moveClaims[nextRow][nextCol] = -1;
							cellTypes[nextRow][nextCol] = movingTypes[cellRow][cellCol];

							if(mode==MODE_EXPERIMENT)
								cellRef[nextRow][nextCol] = cellTypes[nextRow][nextCol];

							matchCounts[nextRow][nextCol] = 0;

							spriteBanks[0][10+cellSlot].setSequence(8);//empty
							spriteBanks[0][10+nextSlot].fillBox(game.slotBoxes[nextSlot],12);
							spriteBanks[0][10+nextSlot].fillBox(game.slotLeftProbes[nextSlot],13);
							spriteBanks[0][10+nextSlot].fillBox(game.slotMiddleProbes[nextSlot],14);
							spriteBanks[0][10+nextSlot].fillBox(game.slotRightProbes[nextSlot],15);

							game.cellBoxes[nextRow][nextCol] = game.slotBoxes[nextSlot][0];
							// The moved boxes and sprite start at the source cell's current
							// position, so these reads must come before cellX/cellY are reset
							// below.
							game.cellBoxes[nextRow][nextCol].x+=game.cellX[cellRow][cellCol];
							game.cellBoxes[nextRow][nextCol].y+=game.cellY[cellRow][cellCol];
							game.cellBoxes[nextRow][nextCol].width = 9;
							game.cellBoxes[nextRow][nextCol].height = 9;

							game.cellLeftProbes[nextRow][nextCol] = game.slotLeftProbes[nextSlot][0];
							game.cellLeftProbes[nextRow][nextCol].x+=game.cellX[cellRow][cellCol];
							game.cellLeftProbes[nextRow][nextCol].y+=game.cellY[cellRow][cellCol];
							game.cellLeftProbes[nextRow][nextCol].width = 3;
							game.cellLeftProbes[nextRow][nextCol].height = 3;

							game.cellMiddleProbes[nextRow][nextCol] = game.slotMiddleProbes[nextSlot][0];
							game.cellMiddleProbes[nextRow][nextCol].x+=game.cellX[cellRow][cellCol];
							game.cellMiddleProbes[nextRow][nextCol].y+=game.cellY[cellRow][cellCol];
							game.cellMiddleProbes[nextRow][nextCol].width = 3;
							game.cellMiddleProbes[nextRow][nextCol].height = 3;

							game.cellRightProbes[nextRow][nextCol] = game.slotRightProbes[nextSlot][0];
							game.cellRightProbes[nextRow][nextCol].x+=game.cellX[cellRow][cellCol];
							game.cellRightProbes[nextRow][nextCol].y+=game.cellY[cellRow][cellCol];
							game.cellRightProbes[nextRow][nextCol].width = 3;
							game.cellRightProbes[nextRow][nextCol].height = 3;

							spriteBanks[0][10+nextSlot].setSequence(0+movingTypes[cellRow][cellCol]);
							spriteBanks[0][10+nextSlot].setX(game.cellX[cellRow][cellCol]);
							spriteBanks[0][10+nextSlot].setY(game.cellY[cellRow][cellCol]);
							spriteBanks[0][10+nextSlot].setTime(0);

							// rows are shifted horizontally, alternating with rowsPushed
							int rowOffset = 23;
							if(rowsPushed%2!=0) {
								rowOffset = 28;
								if(cellRow%2!=0) {
									rowOffset = 23;
								}
							} else {
								if(cellRow%2!=0) {
									rowOffset = 28;
								}
							}

							// Resting grid spot: x = col*10 + rowOffset, y = row*9 + 16. Example:
							// row 1, column 3, even rowsPushed gives x = 30+28 = 58 and y = 25.
							game.cellX[cellRow][cellCol] = cellCol * 9 + rowOffset + cellCol * 1;
							game.cellY[cellRow][cellCol] = cellRow * 9 + 16 + cellRow * 0;

							clearMarks[cellSlot] = 0;

							// From here cellSlot names the destination slot. The update and paint at
							// the end of this iteration therefore drive the moved sprite, while
							// its deltas still add into the source cell's cellX/cellY.
							cellSlot = nextSlot;

							clearMarkHandled[cellSlot] = 0;
							floodMarked[cellSlot] = 0;
							setState(nextRow,nextCol,0);

							// The destination gets counter 2, which the mode 2 match pass below
							// treats like a cooldown of 100.
							if(mode==MODE_EXPERIMENT){
								if(cellTypes[nextRow][nextCol]==-1)
									cellCounters[nextRow][nextCol] = -1;
								else if(cellTypes[nextRow][nextCol]<=7)
									cellCounters[nextRow][nextCol] = 2;
								else
									cellCounters[nextRow][nextCol] = 0;
								cellRef[nextRow][nextCol] = cellTypes[nextRow][nextCol];
							}
							boardCopy[nextRow][nextCol] = cellTypes[nextRow][nextCol];

							setState(cellRow,cellCol,-1);
							movingTypes[cellRow][cellCol] = -1;
							moveTargets[cellRow][cellCol] = -1;
							cellTypes[cellRow][cellCol] = -1;
							matchCounts[cellRow][cellCol] = 0;

							// cellTypes was just set to -1, so the source always ends with cellRef
							// -1 and, in mode 2, counter -1.
							cellRef[cellRow][cellCol] = cellTypes[cellRow][cellCol];
							if(mode==MODE_EXPERIMENT){
								if(cellTypes[cellRow][cellCol]==-1)
									cellCounters[cellRow][cellCol] = -1;
								else if(cellTypes[cellRow][cellCol]<=7)
									cellCounters[cellRow][cellCol] = 1;
								else
									cellCounters[cellRow][cellCol] = 0;
							}
						}
					break;
					case 2:
						// Each type has its own timer threshold: 14 at 240, 16-19 and 21-23 at
						// 260, 4 at 400, 15 at 420, 13 at 460, type 11 at 120 on its bank 1
						// sprite, and other types at 340.
						if(!(cellTypes[cellRow][cellCol]==13 || cellTypes[cellRow][cellCol]==15 || cellTypes[cellRow][cellCol]==14 || cellTypes[cellRow][cellCol]==16 || cellTypes[cellRow][cellCol]==18 || cellTypes[cellRow][cellCol]==17 || cellTypes[cellRow][cellCol]==19 || cellTypes[cellRow][cellCol]==17 || cellTypes[cellRow][cellCol]==22 || cellTypes[cellRow][cellCol]==23|| cellTypes[cellRow][cellCol]==11 || cellTypes[cellRow][cellCol]==4) && spriteBanks[0][10+cellSlot].getSequenceTime()>=340
							||(cellTypes[cellRow][cellCol]==14 && spriteBanks[0][10+cellSlot].getSequenceTime()>=240)
							||(cellTypes[cellRow][cellCol]==13 && spriteBanks[0][10+cellSlot].getSequenceTime()>=460)
							||cellTypes[cellRow][cellCol]==15 && spriteBanks[0][10+cellSlot].getSequenceTime()>=420
							||((cellTypes[cellRow][cellCol]==16 || cellTypes[cellRow][cellCol]==18 || cellTypes[cellRow][cellCol]==17 || cellTypes[cellRow][cellCol]==19 || cellTypes[cellRow][cellCol]==21 || cellTypes[cellRow][cellCol]==22 || cellTypes[cellRow][cellCol]==23) && spriteBanks[0][10+cellSlot].getSequenceTime()>=260)
							|| cellTypes[cellRow][cellCol]==4 && spriteBanks[0][10+cellSlot].getSequenceTime()>=400
							|| cellTypes[cellRow][cellCol]==11 && spriteBanks[1][10+cellSlot].getSequenceTime()>=120) {

							if(cellTypes[cellRow][cellCol]!=14 && cellTypes[cellRow][cellCol]!=13)
								linkTiles(cellRow,cellCol);

							// Types outside 13-19 and 21-23 are consumed: 11 becomes empty and any
							// other type becomes type 4.
							if(!(cellTypes[cellRow][cellCol]==13 || cellTypes[cellRow][cellCol]==15 || cellTypes[cellRow][cellCol]==14 || cellTypes[cellRow][cellCol]==16 || cellTypes[cellRow][cellCol]==18 || cellTypes[cellRow][cellCol]==17 || cellTypes[cellRow][cellCol]==19 || cellTypes[cellRow][cellCol]==21 || cellTypes[cellRow][cellCol]==22 || cellTypes[cellRow][cellCol]==23)) {
								setState(cellRow,cellCol,0);
								if(game.SCREEN==9)
									game.killCount++;

								if(game.SCREEN==9)
									game.targetScore+=100;

								if(cellTypes[cellRow][cellCol]==11){
									cellTypes[cellRow][cellCol] = -1;
									setState(cellRow,cellCol,-1);
									spriteBanks[0][10+cellSlot].setSequence(8);
								}else{
									cellTypes[cellRow][cellCol] = 4;
									spriteBanks[0][10+cellSlot].setSequence(4);
								}
								movingTypes[cellRow][cellCol] = -1;
								matchCounts[cellRow][cellCol] = 1;
								moveClaims[cellRow][cellCol] = -1;

								game.cellBoxes[cellRow][cellCol].x = 0;
								game.cellBoxes[cellRow][cellCol].y = 0;
								game.cellLeftProbes[cellRow][cellCol].x = 0;
								game.cellLeftProbes[cellRow][cellCol].y = 0;
								game.cellMiddleProbes[cellRow][cellCol].x = 0;
								game.cellMiddleProbes[cellRow][cellCol].y = 0;
								game.cellRightProbes[cellRow][cellCol].x = 0;
								game.cellRightProbes[cellRow][cellCol].y = 0;

								game.cellBoxes[cellRow][cellCol] = null;
								game.cellLeftProbes[cellRow][cellCol] = null;
								game.cellMiddleProbes[cellRow][cellCol] = null;
								game.cellRightProbes[cellRow][cellCol] = null;

								game.slotBoxes[cellSlot][0] = null;
								game.slotLeftProbes[cellSlot][0] = null;
								game.slotMiddleProbes[cellSlot][0] = null;
								game.slotRightProbes[cellSlot][0] = null;

								game.slotBoxes[cellSlot][0] = new Box();
								game.slotLeftProbes[cellSlot][0] = new Box();
								game.slotMiddleProbes[cellSlot][0] = new Box();
								game.slotRightProbes[cellSlot][0] = new Box();

								clearMarks[cellSlot] = 0;
								clearMarkHandled[cellSlot] = 0;

								int rowOffset = 23;
								if(rowsPushed%2!=0) {
									rowOffset = 28;
									if(cellRow%2!=0) {
										rowOffset = 23;
									}
								} else {
									if(cellRow%2!=0) {
										rowOffset = 28;
									}
								}
								game.cellX[cellRow][cellCol] = cellCol * 9 + rowOffset + cellCol * 1;
								game.cellY[cellRow][cellCol] = cellRow * 9 + 16 + cellRow * 0;

								spriteBanks[0][10+cellSlot].setX(game.cellX[cellRow][cellCol]);
								spriteBanks[0][10+cellSlot].setY(game.cellY[cellRow][cellCol]);
								spriteBanks[0][10+cellSlot].setTime(0);

								if(mode==MODE_EXPERIMENT){
									cellCooldowns[cellSlot] = 0;

									if(cellTypes[cellRow][cellCol]==-1)
										cellCounters[cellRow][cellCol] = -1;
									else if(cellTypes[cellRow][cellCol]<=7 && cellTypes[cellRow][cellCol]!=4)
										cellCounters[cellRow][cellCol] = 1;
									else
										cellCounters[cellRow][cellCol] = 0;
								}
							}
							else {
								matchCounts[cellRow][cellCol] = 0;
								setState(cellRow,cellCol,0);
								// Reached only by types 13-19 and 21-23. Types 13, 14 and 15
								// revert to pieceType; 16-19 and 21-23 drop by 16 (e.g. 18 becomes
								// 2). A cooldown of 100 set here makes the cell a candidate for
								// resolveMatches in the mode 2 pass below.
								if(!(cellTypes[cellRow][cellCol]==16 || cellTypes[cellRow][cellCol]==18|| cellTypes[cellRow][cellCol]==17 || cellTypes[cellRow][cellCol]==19 || cellTypes[cellRow][cellCol]==21 || cellTypes[cellRow][cellCol]==23 || cellTypes[cellRow][cellCol]==22 || cellTypes[cellRow][cellCol]==4)) {
									if(cellTypes[cellRow][cellCol]==14)
										cellCooldowns[cellSlot] = 100;

									cellTypes[cellRow][cellCol] = pieceType;
									spriteBanks[0][10+cellSlot].setSequence(pieceType);
								} else {
									cellTypes[cellRow][cellCol] = cellTypes[cellRow][cellCol]-16;
									cellRef[cellRow][cellCol] = cellTypes[cellRow][cellCol];
									spriteBanks[0][10+cellSlot].setSequence(cellTypes[cellRow][cellCol]);

									cellCooldowns[cellSlot] = 100;
								}

								if(mode==MODE_EXPERIMENT){
									if(cellTypes[cellRow][cellCol]==-1)
										cellCounters[cellRow][cellCol] = -1;
									else if(cellTypes[cellRow][cellCol]<=7)
										cellCounters[cellRow][cellCol] = 1;
									else
										cellCounters[cellRow][cellCol] = 0;
								}

								clearMarks[cellSlot] = 0;
								clearMarkHandled[cellSlot] = 0;

								int rowOffset = 23;
								if(rowsPushed%2!=0) {
									rowOffset = 28;
									if(cellRow%2!=0) {
										rowOffset = 23;
									}
								} else {
									if(cellRow%2!=0) {
										rowOffset = 28;
									}
								}
								game.cellX[cellRow][cellCol] = cellCol * 9 + rowOffset + cellCol * 1;
								game.cellY[cellRow][cellCol] = cellRow * 9 + 16 + cellRow * 0;

								spriteBanks[0][10+cellSlot].setX(game.cellX[cellRow][cellCol]);
								spriteBanks[0][10+cellSlot].setY(game.cellY[cellRow][cellCol]);
								spriteBanks[0][10+cellSlot].setTime(0);

								setupCell(cellRow,cellCol,cellSlot);
							}
							boardCopy[cellRow][cellCol]=cellTypes[cellRow][cellCol];
						}
					break;
					case 3:
						if(cellTypes[cellRow][cellCol]==10 && spriteBanks[0][10+cellSlot].getSequenceTime()>=200
						|| cellTypes[cellRow][cellCol]!=10 && spriteBanks[0][10+cellSlot].getSequenceTime()>=400) {
							// Phase changes only when a type 10 cell is removed. No target phase
							// is tested by a later check in this chain, so one removal advances
							// phase at most one step. Adding a check on a target value would let
							// phase cascade within a single call.
							if(cellTypes[cellRow][cellCol]==10) {
								if(phase==22) {
									if(probeResult==28) {
										spriteBanks[0][90].setSequence(2+57+pieceType);
										phase = 21;
									} else if(probeResult==50) {
										if(rowsPushed%2==0) {
											spriteBanks[0][90].setSequence(2+57+pieceType);
											phase = 21;
										} else if(rowsPushed%2!=0){
											spriteBanks[0][90].setSequence(2+81+pieceType);
											phase = 54;
										}
									}
								}

								if(phase==30) {
									if(rowsPushed%2==0) {
										spriteBanks[0][90].setSequence(2+81+pieceType);
										phase = 31;
									}
								}

								if(phase==40) {
									if(rowsPushed%2==0) {
										spriteBanks[0][90].setSequence(2+57+pieceType);
										phase = 41;
									}
								}

								if(phase==60) {
									spriteBanks[0][90].setSequence(2+81+pieceType);
									phase = 61;
								}

								if(phase==66) {
									spriteBanks[0][90].setSequence(2+81+pieceType);
									phase = 67;
								}

								if(phase==68) {
									spriteBanks[0][90].setSequence(2+81+pieceType);
									phase = 69;
								}

								if(phase==81) {
									spriteBanks[0][90].setSequence(2+57+pieceType);
									phase = 82;
								}

								if(phase==91) {
									spriteBanks[0][90].setSequence(2+57+pieceType);
									phase = 92;
								}

								if(phase==38) {
									// Phases 20, 36, 38, 56, 72 and 110 also wait for sprite 90's
									// own timer to reach 80 before advancing.
									if(spriteBanks[0][90].getSequenceTime()>=80) {
										pieceRow = 0;
										spriteBanks[0][90].setSequence(2+81+pieceType);
										phase = 39;
									}
								}

								if(phase==97) {
									pieceRow = 0;
									spriteBanks[0][90].setSequence(2+57+pieceType);
									phase = 98;
								}

								if(phase==99) {
									pieceRow = 0;
									spriteBanks[0][90].setSequence(2+81+pieceType);
									phase = 100;
								}

								if(phase==72) {
									if(spriteBanks[0][90].getSequenceTime()>=80) {
										pieceRow = 0;
										spriteBanks[0][90].setSequence(2+81+pieceType);
										phase = 73;
									}
								}

								if(phase==62)
								{
									spriteBanks[0][90].setSequence(2+57+pieceType);
									phase = 64;
								}

								if(phase==56) {
									if(spriteBanks[0][90].getSequenceTime()>=80) {
										pieceRow = 0;
										spriteBanks[0][90].setSequence(2+81+pieceType);
										phase = 57;
									}
								}

								if(phase==110) {
									if(spriteBanks[0][90].getSequenceTime()>=80) {
										spriteBanks[0][90].setSequence(2+81+pieceType);
										phase = 111;
										pieceRow = 0;
									}
								}

								if(phase==20) {
									if(spriteBanks[0][90].getSequenceTime()>=80) {
										spriteBanks[0][90].setSequence(2+81+pieceType);
										phase = 28;
									}
								}

								if(phase==36) {
									if(spriteBanks[0][90].getSequenceTime()>=80) {
										pieceRow = 0;
										spriteBanks[0][90].setSequence(2+57+pieceType);
										phase = 37;
									}
								}
							}

							if(cellTypes[cellRow][cellCol]!=10 && cellTypes[cellRow][cellCol]!=11 && cellTypes[cellRow][cellCol]!=13 && cellTypes[cellRow][cellCol]!=14) {
								if(game.SCREEN==9)
									game.barHeight++;
							}

							if(mode==MODE_EXPERIMENT){
								tilesCleared++;
								if(tilesCleared % tilesPerStage==0)
									fadeState = 5;
								cellRef[cellRow][cellCol] = -1;
							}

							cellTypes[cellRow][cellCol] = -1;
							spriteBanks[0][10+cellSlot].setSequence(8);//empty
							movingTypes[cellRow][cellCol] = -1;
							matchCounts[cellRow][cellCol] = 1;
							moveClaims[cellRow][cellCol] = -1;
							setState(cellRow,cellCol,0);
							// Bank 1 slot 100+cellSlot is the one handed to enqueueEvent below.
							spriteBanks[1][100+cellSlot].setSequence(1);



							enqueueEvent(2,0,game.cellX[cellRow][cellCol],game.cellY[cellRow][cellCol],cellRow,cellCol,100+cellSlot);

							game.cellBoxes[cellRow][cellCol].x = 0;
							game.cellBoxes[cellRow][cellCol].y = 0;
							game.cellLeftProbes[cellRow][cellCol].x = 0;
							game.cellLeftProbes[cellRow][cellCol].y = 0;
							game.cellMiddleProbes[cellRow][cellCol].x = 0;
							game.cellMiddleProbes[cellRow][cellCol].y = 0;
							game.cellRightProbes[cellRow][cellCol].x = 0;
							game.cellRightProbes[cellRow][cellCol].y = 0;

							game.cellBoxes[cellRow][cellCol] = null;
							game.cellLeftProbes[cellRow][cellCol] = null;
							game.cellMiddleProbes[cellRow][cellCol] = null;
							game.cellRightProbes[cellRow][cellCol] = null;

							game.slotBoxes[cellSlot][0] = null;
							game.slotLeftProbes[cellSlot][0] = null;
							game.slotMiddleProbes[cellSlot][0] = null;
							game.slotRightProbes[cellSlot][0] = null;

							game.slotBoxes[cellSlot][0] = new Box();
							game.slotLeftProbes[cellSlot][0] = new Box();
							game.slotMiddleProbes[cellSlot][0] = new Box();
							game.slotRightProbes[cellSlot][0] = new Box();

							clearMarks[cellSlot] = 0;
							clearMarkHandled[cellSlot] = 0;
							floodMarked[cellSlot] = 0;
							setState(cellRow,cellCol,-1);

							int rowOffset = 23;
							if(rowsPushed%2!=0) {
								rowOffset = 28;
								if(cellRow%2!=0) {
									rowOffset = 23;
								}
							} else {
								if(cellRow%2!=0) {
									rowOffset = 28;
								}
							}
							game.cellX[cellRow][cellCol] = cellCol * 9 + rowOffset + cellCol * 1;
							game.cellY[cellRow][cellCol] = cellRow * 9 + 16 + cellRow * 0;

							matchCounts[cellRow][cellCol] = 0;
							spriteBanks[0][10+cellSlot].setX(game.cellX[cellRow][cellCol]);
							spriteBanks[0][10+cellSlot].setY(game.cellY[cellRow][cellCol]);
							spriteBanks[0][10+cellSlot].setTime(0);

							boardCopy[cellRow][cellCol]=cellTypes[cellRow][cellCol];
						}
					break;
				}

				// Types 8-15, other than 13 and 14, animate and move through bank 1 while in state
				// 2; every other cell uses bank 0. Cells in state 3 are painted, but the sprite
				// deltas do not move their position.
				if(cellStates[cellRow][cellCol]==2 && cellTypes[cellRow][cellCol]>7 && cellTypes[cellRow][cellCol]<16 && cellTypes[cellRow][cellCol]!=13 && cellTypes[cellRow][cellCol]!=14){
					spriteBanks[1][10+cellSlot].setClock(currentTick);

					game.cellX[cellRow][cellCol] += spriteBanks[1][10+cellSlot].getDeltaX();
					game.cellY[cellRow][cellCol] += spriteBanks[1][10+cellSlot].getDeltaY();
					spriteBanks[1][10+cellSlot].paint(g);
				} else {
					spriteBanks[0][10+cellSlot].setClock(currentTick);
					if(cellStates[cellRow][cellCol]!=3) {
						game.cellX[cellRow][cellCol] += spriteBanks[0][10+cellSlot].getDeltaX();
						game.cellY[cellRow][cellCol] += spriteBanks[0][10+cellSlot].getDeltaY();
					}
					spriteBanks[0][10+cellSlot].paint(g);
				}
			}
		}

		// Runs as a separate pass, so markNeighbors sees every cell's final type and state for
		// this frame.
		for(int cellRow=10;cellRow>=0;cellRow--) {
			for(int cellCol=0;cellCol<7;cellCol++) {
				int cellSlot = (10-cellRow)*7+cellCol;

				if(cellTypes[cellRow][cellCol]!=-1) {
					if(cellTypes[cellRow][cellCol]==4 && clearMarks[cellSlot]==2) {
						markNeighbors(cellRow,cellCol,cellSlot);
					}
				}
			}
		}
		// advanceShiftTimer is evaluated first, so it is called every frame even after roundLost
		// is set. Match checks run only when it returns false.
		if(!advanceShiftTimer() && !roundLost) {
			for(int cellRow=10;cellRow>=0;cellRow--) {
				for(int cellCol=0;cellCol<7;cellCol++) {
					int cellSlot = (10-cellRow)*7+cellCol;

					if(cellTypes[cellRow][cellCol]!=-1) {
						if(mode!=MODE_EXPERIMENT) {
							checkNeighborMatches(cellRow,cellCol,cellSlot);
						}

						// Mode 2 resolves only cells flagged by cooldown 100 or counter 2, as set
						// by the conversion and move branches above.
						if(mode==MODE_EXPERIMENT && (cellCooldowns[cellSlot]==100 || cellCounters[cellRow][cellCol]==2)) {
							resolveMatches(cellRow,cellCol,cellSlot);
						}
					}
				}
			}
		}

		if(mode==MODE_EXPERIMENT) {
			for(int cellRow=10;cellRow>=0;cellRow--) {
				for(int cellCol=0;cellCol<7;cellCol++) {
					int cellSlot = (10-cellRow)*7+cellCol;

					if(cellRef[cellRow][cellCol]==50) {
						markCluster(cellRow,cellCol,cellSlot);
					}

					// markCluster has already run on this cell above, so cells with counter 1 lose
					// their 50 marker only after being clustered.
					if(cellCounters[cellRow][cellCol]==1 && cellRef[cellRow][cellCol] == 50) {
						if(cellRef[cellRow][cellCol]==50) {
							cellCounters[cellRow][cellCol] = 0;
							cellRef[cellRow][cellCol] = -1;
						}
					}
				}
			}

			for(int cellRow=10;cellRow>=0;cellRow--) {
				for(int cellCol=0;cellCol<7;cellCol++) {
					int cellSlot = (10-cellRow)*7+cellCol;

					if(cellTypes[cellRow][cellCol]!=-1) {
						if(cellCounters[cellRow][cellCol] != 1 && cellRef[cellRow][cellCol]==50) {
							if(cellRef[cellRow][cellCol] == 50) {
								cellCounters[cellRow][cellCol] = 0;
								markCluster(cellRow,cellCol,cellSlot);
							}
							
							// Checked after markCluster, so any counter still at 0 marks the cell
							// with clearMarks 1. Type 4 cells are never marked here.
							if(cellCounters[cellRow][cellCol] == 0 && cellTypes[cellRow][cellCol]!=4) {
								clearMarks[cellSlot] = 1;
							}
						}
					}
				}
			}
		}

		if(game.SCREEN==18 && game.missionType==0) {
			for(int cellRow=10;cellRow>=0;cellRow--) {
				for(int cellCol=0;cellCol<7;cellCol++) {
					int cellSlot = (10-cellRow)*7+cellCol;

					if(clearMarks[cellSlot]==3 && clearMarks[cellSlot]==3) {
						scanMatches(cellRow,cellCol,cellSlot);
					}
				}
			}

			// A separate pass, so every cell in state 3 is scanned before any is set back to 1.
			for(int cellRow=10;cellRow>=0;cellRow--) {
				for(int cellCol=0;cellCol<7;cellCol++) {
					int cellSlot = (10-cellRow)*7+cellCol;

					if(clearMarks[cellSlot]==3 && clearMarks[cellSlot]==3) {
						clearMarks[cellSlot] = 1;
					}
				}
			}
		}

		updateCells();
	}



    /**
     * Claims the entry at index unlockedPuzzles only when its value equals level, its status is still 0 and
     * mode is 0. The status then becomes 1, so a second call for the same entry returns false.
     */
    public boolean tryClaim() {
        if ((puzzleTable[unlockedPuzzles][COL_UNLOCK_LEVEL] != level) || (puzzleTable[unlockedPuzzles][COL_STATUS] != 0) || (mode != MODE_CLASSIC)) {
            return false;
        }

        puzzleTable[unlockedPuzzles][COL_STATUS] = 1;
        claimed = true;
        return true;
    }





    /**
     * Only rows 0 to puzzleTable.length-2 are checked, and the last row is never read. The method returns
     * true once all of those rows have COL_COMPLETE 1, and false for an empty or one-row puzzleTable.
     */
    public boolean allComplete() {
        int j = 0;

        for (int i = 0; i < puzzleTable.length; i++) {
            if (puzzleTable[i][COL_COMPLETE] != 1) {
                return false;
            }
            j += 1;
            if (j == (puzzleTable.length - 1)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Adds 1, 2 or 3 per row for COL_RATING 0, 1 or 2 over every row but the last; other values add
     * nothing. A sum below 24 gives 0, 24 to 44 gives 1, and 45 or more gives 2. For example, 10
     * rows at level 2 and 5 at level 0 sum to 35, so the rating is 1.
     */
    public int computeRating() {
        int score = 0;
        for (int i = 0; i < puzzleTable.length - 1; i++) {
            if (puzzleTable[i][COL_RATING] == 0) {
                score += 1;
            } else if (puzzleTable[i][COL_RATING] == 1) {
                score += 2;
            } else if (puzzleTable[i][COL_RATING] == 2) {
                score += 3;
            }
        }

        if (score >= 24 && score < 45) {
            return 1;
        } else if (score >= 45) {
            return 2;
        } else {
            return 0;
        }
    }


    /**
     * Compares k = piecesDealt - 1 with puzzleRatingLimits[i]. k up to the first bound gives 2, up to the
     * second bound gives 1, and above it gives 0. For example, bounds {3, 6} and piecesDealt 5 give
     * k = 4, so the level is 1.
     */
    public int ratePuzzle(int i) {

        int computedRating = 0;
        int k = piecesDealt - 1;

        if (k <= puzzleRatingLimits[i][0]) {
            computedRating = 2;
        } else if ((k > puzzleRatingLimits[i][0]) && (k <= puzzleRatingLimits[i][1])) {
            computedRating = 1;
        } else if (k > puzzleRatingLimits[i][1]) {
            computedRating = 0;
        }

        // Only a level above COL_RATING is stored in COL_LIST_RATING and persisted. Otherwise
        // COL_LIST_RATING repeats the current level, and COL_RATING itself is not changed here.
        if (computedRating > puzzleTable[i][COL_RATING]) {
            puzzleTable[i][COL_LIST_RATING] = computedRating;
            game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
        } else {
            puzzleTable[i][COL_LIST_RATING] = puzzleTable[i][COL_RATING];
        }

        return computedRating;
    }


    public void scanMatches(int row,int col,int cellSlot){
        for (int r = row - 1; r <= row+1; r++) {
            for (int colIndex = col - 1; colIndex <= col+1; colIndex++) {

                // This test reads only the centre cell, so when the centre is row 11 or one of the
                // listed types, every pass of the loop does nothing.
                if (row!=11 &&
                        cellTypes[row][col] != -1 && cellTypes[row][col] != 9 &&
                        cellTypes[row][col] != 10 && cellTypes[row][col] != 11 &&
                        cellTypes[row][col] != 15 && cellTypes[row][col] != 14 && cellTypes[row][col] != 4
                        && cellTypes[row][col] != 16 && cellTypes[row][col] != 17 && cellTypes[row][col] != 19
                        && cellTypes[row][col] != 18 && cellTypes[row][col] != 21 &&cellTypes[row][col] != 22
                && cellTypes[row][col] != 23) {
                    if (row == r && col == colIndex) {
                    } else {
                        // Of the eight surrounding cells, the two on the col+1 side are dropped
                        // for even rows and the two on the col-1 side for odd rows, which leaves
                        // six offset-row neighbours. For (4,3), the cells (3,4) and (5,4) are
                        // ignored.
                        if (row % 2 == 0 && (r == row - 1 && colIndex == col + 1)
                                || (row % 2 == 0 && (r == row + 1 && colIndex == col + 1))) {
                            continue;
                        } else {
                            if (row % 2 != 0 && (r == row - 1 && colIndex == col - 1)
                                    || (row % 2 != 0 && (r == row + 1 && colIndex == col - 1))) {
                                continue;
                            } else {
                                // The bounds come first so that && stops before cellTypes is read
                                // outside rows 0..10 or columns 0..6. This neighbour list rejects
                                // 13, unlike the centre list, and does not reject 16 to 23.
                                if (r <= 10 && r >= 0 && colIndex >= 0 && colIndex <= 6 &&
                                        cellTypes[r][colIndex] != -1
                                        && cellTypes[r][colIndex] != 9 && cellTypes[r][colIndex] != 10 &&
                                        cellTypes[r][colIndex] != 11 && cellTypes[r][colIndex] != 4 &&
                                        cellTypes[r][colIndex] != 13 && cellTypes[r][colIndex] != 15
                                        && cellTypes[r][colIndex] != 14) {
                                    if (cellTypes[row][col] == cellTypes[r][colIndex] &&
                                            hasConnection(row, col) && hasConnection(r, colIndex)) {
                                        // matchCounts is not reset in this method, so counts from
                                        // earlier calls carry over.
                                        this.matchCounts[row][col]++;
                                    }
                                    // This test sits inside the loop, so once the count reaches 1,
                                    // markMatches runs again for each later neighbour that passes
                                    // the bounds and type test.
                                    if (matchCounts[row][col] >= 1) {
                                       markMatches(row,col,cellSlot);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    public void resolveMatches(int row,int col,int cellSlot){
        // The count restarts from zero so it reflects only this pass.
        this.matchCounts[row][col] = 0;

        for (int m = row - 1; m <= row + 1; m++) {
            for (int n = col - 1; n <= col + 1; n++) {

                if (row != 11 &&
                        cellTypes[row][col] != -1 && cellTypes[row][col] != 9 &&
                        cellTypes[row][col] != 10 && cellTypes[row][col] != 11 &&
                        cellTypes[row][col] != 15 && cellTypes[row][col] != 14 &&
                        cellTypes[row][col] != 4 && cellTypes[row][col] != 16
                        && cellTypes[row][col] != 17 && cellTypes[row][col] != 19
                        && cellTypes[row][col] != 18 && cellTypes[row][col] != 21
                        && cellTypes[row][col] != 22 && cellTypes[row][col] != 23
                && cellTypes[row][col] != 4) {
                    if (row == m && col == n) {
                    }
                    else {
                        if (row % 2 == 0 && (m == row - 1 && n == col + 1)
                                || (row % 2 == 0 && (m == row + 1 && n == col + 1))) {
                            continue;
                        } else {
                            if (row % 2 != 0 && (m == row - 1 && n == col - 1)
                                    || (row % 2 != 0 && (m == row + 1 && n == col - 1))) {
                                continue;
                            }else{
                                if (m <= 10 && m >= 0 && n >= 0 && n <= 6 &&
                                        cellTypes[m][n] != -1
                                        && cellTypes[m][n] != 9 && cellTypes[m][n] != 10 &&
                                        cellTypes[m][n] != 11 && cellTypes[m][n] != 4 &&
                                        cellTypes[m][n] != 13 && cellTypes[m][n] != 15
                                        && cellTypes[m][n] != 14
                                        && cellTypes[m][n] != 4&&
                        cellTypes[m][n] != 4 && cellTypes[m][n] != 16
                        && cellTypes[m][n] != 17 && cellTypes[m][n] != 19
                        && cellTypes[m][n] != 18 && cellTypes[m][n] != 21
                        && cellTypes[m][n] != 22 && cellTypes[m][n] != 23) {
                                    if (cellTypes[row][col] == cellTypes[m][n] &&
                                            hasConnection(row, col) && hasConnection(m, n)) {
                                        // flat index of the neighbouring cell, counted from the bottom row
                                        int neighborSlot = (10 - m)*7 + n;

                                        this.matchCounts[row][col]++;
                                        // countMatches resets and recounts the neighbour's own
                                        // count, so it has to run before the >= 2 test on
                                        // matchCounts[m][n] below.
                                        this.countMatches(m,n,neighborSlot);

                                        // When the neighbour itself has two or more matches, the
                                        // neighbour and the centre both get cellRef 50 and
                                        // cellCounters 1, and the cluster is spread from the
                                        // neighbour.
                                        if(matchCounts[m][n] >= 2) {
                                            cellRef[row][col] = 50;
                                            cellCounters[row][col] = 1;
                                            cellRef[m][n] = 50;
                                            // markCluster does not read its third argument, so the
                                            // flat index passed here has no effect there.
                                            this.markCluster(m, n, neighborSlot);
                                            cellCounters[m][n] = 1;
                                        }
                                    }

                                    // This runs after every neighbour, so the centre's cluster is
                                    // marked as soon as its count reaches 2 and marked again on
                                    // later neighbours.
                                    if(matchCounts[row][col] >= 2 ) {
                                        cellRef[row][col] =50;
                                        this.markCluster(row,col,cellSlot);
                                        cellCounters[row][col] = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Applies the same centre, neighbour and connection rules as resolveMatches but only counts;
     * cellSlot is not read.
     */
    public void countMatches(int row,int col,int cellSlot){
        this.matchCounts[row][col] = 0;

        for (int m = row - 1; m <= row + 1; m++) {
            for (int n = col - 1; n <= col + 1; n++) {

                if (row != 11 &&
                        cellTypes[row][col] != -1 && cellTypes[row][col] != 9 &&
                        cellTypes[row][col] != 10 && cellTypes[row][col] != 11 &&
                        cellTypes[row][col] != 15 && cellTypes[row][col] != 14 &&
                        cellTypes[row][col] != 4 && cellTypes[row][col] != 16
                        && cellTypes[row][col] != 17 && cellTypes[row][col] != 19
                        && cellTypes[row][col] != 18 && cellTypes[row][col] != 21
                        && cellTypes[row][col] != 22 && cellTypes[row][col] != 23
                        && cellTypes[row][col] != 4) {
                    if (row == m && col == n) {
                    }
                    else {
                        if (row % 2 == 0 && (m == row - 1 && n == col + 1)
                                || (row % 2 == 0 && (m == row + 1 && n == col + 1))) {
                            continue;
                        } else {
                            if (row % 2 != 0 && (m == row - 1 && n == col - 1)
                                    || (row % 2 != 0 && (m == row + 1 && n == col - 1))) {
                                continue;
                            }else{
                                if (m <= 10 && m >= 0 && n >= 0 && n <= 6 &&
                                        cellTypes[m][n] != -1
                                        && cellTypes[m][n] != 9 && cellTypes[m][n] != 10 &&
                                        cellTypes[m][n] != 11 && cellTypes[m][n] != 4 &&
                                        cellTypes[m][n] != 13 && cellTypes[m][n] != 15
                                        && cellTypes[m][n] != 14
                                        && cellTypes[m][n] != 4&&
                                        cellTypes[m][n] != 4 && cellTypes[m][n] != 16
                                        && cellTypes[m][n] != 17 && cellTypes[m][n] != 19
                                        && cellTypes[m][n] != 18 && cellTypes[m][n] != 21
                                        && cellTypes[m][n] != 22 && cellTypes[m][n] != 23) {
                                    if (cellTypes[row][col] == cellTypes[m][n] &&
                                            hasConnection(row, col) && hasConnection(m, n)) {

                                        this.matchCounts[row][col]++;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Only a solid cell does anything. It marks itself and its direct same-type neighbours with
     * cellRef 50, one step only, and types above 7 are never marked. cellSlot is not read.
     */
    public void markCluster(int row,int col,int cellSlot){
        if(isSolid(row,col)){

            if(cellRef[row][col] != 50
                    && cellTypes[row][col] <= 7){
                cellRef[row][col] = 50;
            }
            if (col > 0 &&
                    (cellTypes[row][col] == cellTypes[row][col - 1])
                    && (cellTypes[row][col - 1] <= 7)
                    && cellRef[row][col - 1] != 50) {
                cellRef[row][col - 1] = 50;
            }

            if (col < 6 &&
                    (cellTypes[row][col] == cellTypes[row][col + 1])
                    && (cellTypes[row][col + 1] <= 7)
                    && cellRef[row][col + 1] != 50) {
                cellRef[row][col + 1] = 50;
            }

            // Odd rows reach columns col and col+1 in the rows above and below, and even rows
            // reach col-1 and col. This matches the neighbours kept by scanMatches; for example,
            // (3,2) reaches (2,2), (2,3), (4,2) and (4,3).
            if (row % 2 != 0) {
                if (row > 0 &&
                        (cellTypes[row][col] == cellTypes[row - 1][col])
                        && (cellTypes[row - 1][col] <= 7)
                        && cellRef[row - 1][col] != 50) {
                    cellRef[row - 1][col] = 50;
                }
                if (row > 0 && col < 6 &&
                        (cellTypes[row][col] == cellTypes[row - 1][col + 1])
                        && (cellTypes[row - 1][col + 1] <= 7)
                        && cellRef[row - 1][col + 1] != 50) {

                    cellRef[row - 1][col + 1] = 50;
                }
                // row < 10 keeps row + 1 inside rows 0..10.
                if (row < 10 &&
                        (cellTypes[row][col] == cellTypes[row + 1][col])
                        && (cellTypes[row + 1][col] <= 7)
                        && cellRef[row + 1][col] != 50) {

                    cellRef[row + 1][col] = 50;
                }
                if (row < 10 && col < 6 &&
                        (cellTypes[row][col] == cellTypes[row + 1][col + 1])
                        && (cellTypes[row + 1][col + 1] <= 7)
                        && cellRef[row + 1][col + 1] != 50) {

                    cellRef[row + 1][col + 1] = 50;
                }
            }

            if (row % 2 == 0) {
                if (row > 0 && col > 0 &&
                        (cellTypes[row][col] == cellTypes[row - 1][col - 1])
                        && (cellTypes[row - 1][col - 1] <= 7)
                        && cellRef[row - 1][col - 1] != 50) {

                    cellRef[row - 1][col - 1] = 50;
                }
                if (row > 0 &&
                        (cellTypes[row][col] == cellTypes[row - 1][col])
                        && (cellTypes[row - 1][col] <= 7)
                        && cellRef[row - 1][col] != 50) {

                    cellRef[row - 1][col] = 50;
                }
                if (row < 10 && col > 0 &&
                        (cellTypes[row][col] == cellTypes[row + 1][col - 1])
                        && (cellTypes[row + 1][col - 1] <= 7)
                        && cellRef[row + 1][col - 1] != 50) {

                    cellRef[row + 1][col - 1] = 50;
                }
                if (row < 10 &&
                        (cellTypes[row][col] == cellTypes[row + 1][col])
                        && (cellTypes[row + 1][col] <= 7)
                        && cellRef[row + 1][col] != 50) {

                    cellRef[row + 1][col] = 50;
                }
                if (row == 10 && cellRef[row][col] != 50
                        && cellTypes[row][col] <= 7){
                    cellRef[row][col] = 50;
                }
            }
        }


    }


    /**
     * A cell keeps the board non-empty unless its type is 4, 9, 10, 11, 13 or 14, or its
     * cellStates entry is -1. All 77 cells are scanned with no early exit.
     */
    public boolean isBoardEmpty() {
        boolean b = true;

        for (int i = 10; i >= 0; --i) {
            for (int j = 0; j < 7; ++j) {
                if (cellTypes[i][j] != 9 && cellTypes[i][j] != 13 &&
                        cellTypes[i][j] != 10 && cellTypes[i][j] != 11 &&
                        cellTypes[i][j] != 14 && cellTypes[i][j] != 4 &&
                        cellStates[i][j] != -1) {
                    b = false;
                }
            }
        }

        return b;
    }


        /**
         * Unlike scanMatches, the dropped corners here depend on rowsPushed parity as well as row
         * parity. This method needs two matches before calling markMatches, and it has no row 11
         * guard.
         */
        public void checkNeighborMatches(int row,int col,int cellSlot){
            matchCounts[row][col] = 0;

            for (int r = row - 1; r <= row + 1; r++) {
                for (int colIndex = col - 1; colIndex <= col + 1; colIndex++) {



                    if (cellTypes[row][col] != -1 && cellTypes[row][col] != 9
                            && cellTypes[row][col] != 10  && cellTypes[row][col] != 11
                            && cellTypes[row][col] != 15 && cellTypes[row][col] != 14 && cellTypes[row][col] != 4
                            && cellTypes[row][col] != 16 && cellTypes[row][col] != 17 && cellTypes[row][col] != 19
                            && cellTypes[row][col] != 18 && cellTypes[row][col] != 21
                            && cellTypes[row][col] != 22 && cellTypes[row][col] != 23) {
                        if(row == r && col == colIndex){
                        }else {

                                // With an even rowsPushed the dropped corners are those of
                                // scanMatches; an odd rowsPushed mirrors them.
                                if (rowsPushed % 2 == 0) {

                                    if (row % 2 == 0) {
                                        if (r == row - 1 && colIndex == col + 1 || r == row + 1 && colIndex == col + 1) {
                                            continue;
                                        }
                                    }

                                    if (row % 2 != 0) {
                                        if (r == row - 1 && colIndex == col - 1 || r == row + 1 && colIndex == col - 1) {
                                            continue;
                                        }
                                    }

                                } else {

                                    if (row % 2 != 0) {
                                        if (r == row - 1 && colIndex == col + 1 || r == row + 1 && colIndex == col + 1) {
                                            continue;
                                        }
                                    }

                                    if (row % 2 == 0) {
                                        if (r == row - 1 && colIndex == col - 1 || r == row + 1 && colIndex == col - 1) {
                                            continue;
                                        }
                                    }
                                }

                            if (r <= 10 && r >= 0 && colIndex >= 0 && colIndex <= 6
                                    && cellTypes[r][colIndex] != -1 &&
                                    cellTypes[r][colIndex] != 9 && cellTypes[r][colIndex] != 10
                                    && cellTypes[r][colIndex] != 11 && cellTypes[r][colIndex] != 4
                                    && cellTypes[r][colIndex] != 13
                                    && cellTypes[r][colIndex] != 15
                                    && cellTypes[r][colIndex] != 14) {
                                if (cellTypes[r][colIndex] == cellTypes[row][col]) {
                                    if (hasConnection(row, col) && hasConnection(r, colIndex)) {
                                        this.matchCounts[row][col]++;
                                    }
                                }

                                // This test is inside the loop, so markMatches repeats for each
                                // later in-range neighbour once the count reaches 2.
                                if (matchCounts[row][col] >= 2) {
                                    this.markMatches(row, col, cellSlot);
                                }

                            }
                            }
                    }
                }
            }


        }


            /**
             * Each neighbour of type 16 to 19 or 21 to 23 is consumed at most once. Its clearMarks
             * entry becomes 1 and the centre's state becomes 2. A centre whose boardCopy type is
             * in that set is never linked.
             */
            public void linkTiles(int row,int col){
        int neighborSlot = -1;

        for (int r = row - 1; r <= row + 1; r++) {
            for (int colIndex = col - 1; colIndex <= col + 1; colIndex++) {
                if (cellTypes[row][col] != -1 && cellTypes[row][col] != 9 &&
                        (row != r || col != colIndex)) {
                    if (rowsPushed % 2 == 0) {
                        if (row % 2 == 0 && (r == row - 1 && colIndex == col + 1 || r == row + 1 && colIndex == col + 1)) {
                            continue;
                        }
                        if (row % 2 != 0 && (r == row - 1 && colIndex == col - 1 || r == row + 1 && colIndex == col - 1)) {
                            continue;
                        }
                    } else {
                        if (row % 2 != 0 && (r == row - 1 && colIndex == col + 1 || r == row + 1 && colIndex == col + 1)) {
                            continue;
                        }

                        if (row % 2 == 0 && (r == row - 1 && colIndex == col - 1 || r == row + 1 && colIndex == col - 1)) {
                            continue;
                        }
                    }

                    if (r <= 10 && r >= 0 && colIndex >= 0 && colIndex <= 6 &&
                        (cellTypes[r][colIndex] == 16 || cellTypes[r][colIndex] == 18
                                || cellTypes[r][colIndex] == 17 || cellTypes[r][colIndex] == 19
                                || cellTypes[r][colIndex] == 21
                                || cellTypes[r][colIndex] == 23 || cellTypes[r][colIndex] == 22) &&
                        (cellTypes[r][colIndex] == 16 || cellTypes[r][colIndex] == 18
                                || cellTypes[r][colIndex] == 17 || cellTypes[r][colIndex] == 19 ||
                                cellTypes[r][colIndex] == 21 || cellTypes[r][colIndex] == 22
                                || cellTypes[r][colIndex] == 23)) {

                        // flat index of the neighbouring cell, counted from the bottom row
                        neighborSlot = (10 - r)*7 + colIndex;
                        // An entry already at 1 means that neighbour was consumed earlier, so
                        // another centre cannot link it.
                        if (neighborSlot != -1 && clearMarks[neighborSlot] != 1 && (boardCopy[row][col] != 16
                        && boardCopy[row][col] != 18 && boardCopy[row][col] != 17
                        && boardCopy[row][col] != 19 && boardCopy[row][col] != 21
                        && boardCopy[row][col] != 22 && boardCopy[row][col] != 23)) {
                            this.setState(row,col,2);
                            clearMarks[neighborSlot] = 1;
                            // In mode 2 the linked neighbour gets cellRef 50 with cellCounters 0,
                            // unlike the value 1 used by the match code.
                            if (mode == MODE_EXPERIMENT) {
                                cellRef[r][colIndex] = 50;
                                cellCounters[r][colIndex] = 0;
                            }
                            if ((cellTypes[row][col] == 16 || cellTypes[row][col] == 18
                                    || cellTypes[row][col] == 17 || cellTypes[row][col] == 19
                                    || cellTypes[row][col] == 22 ||
                                    cellTypes[row][col] == 21
                                    || cellTypes[row][col] == 23)
                                    && clearMarks[neighborSlot] == 1) {
                                // The sequence offset follows the centre type from 16; for example,
                                // type 18 gives sequence 185. The sprite index is 10 + neighborSlot, so
                                // indexes 0 to 76 use sprites 10 to 86 of spriteBanks[0].
                                spriteBanks[0][10 + neighborSlot].setSequence(183 + (cellTypes[row][col] - 16));
                                if (mode == MODE_EXPERIMENT) {
                                    cellRef[r][colIndex] = 50;
                                    cellCounters[r][colIndex] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
            }


    /**
     * A non-solid cell is never connected, and a solid cell in row 10 always is. Above row 10, a
     * cell is connected when its cellLeftProbes and cellRightProbes pieces collide with the cellBoxes cells of row + 1
     * that sit next to it.
     */
    public boolean hasConnection(int row, int col) {
        boolean b = false;

        if (isSolid(row, col) && row != 10) {
            // An even rowsPushed makes even rows check columns col-1 and col of row + 1, and odd
            // rows check col and col+1. An odd rowsPushed swaps the two.
            if (rowsPushed % 2 == 0) {
                if (row % 2 == 0) {
                    // col != 0 is tested before col - 1 is used, so column 0 never reads index -1.
                    if ((col != 0 && this.game.cellBoxes[row + 1][col - 1] != null &&
                            this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row + 1][col - 1])) &&
                                (this.game.cellBoxes[row+1][col] != null &&
                                        this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row+1][col]))) {
                        b = true;
                    } else {
                        // In column 0 there is no left partner, so the cellRightProbes collision with
                        // cellBoxes[row+1][col] is enough.
                        if (col == 0 && (this.game.cellBoxes[row+1][col] != null &&
                                this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row+1][col]))) {
                            b = true;
                        }
                    }
                } else {
                    if (row % 2 != 0) {
                        // col != 6 is tested before col + 1 is used, so column 6 never reads past
                        // the last column.
                        if ((this.game.cellBoxes[row+1][col] != null &&
                                this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row+1][col])) &&
                                col != 6 &&
                                (this.game.cellBoxes[row+1][col+1] != null &&
                                this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row+1][col+1]))) {
                            b = true;
                        } else {
                            // In column 6 there is no right partner, so the cellLeftProbes collision with
                            // cellBoxes[row+1][col] is enough.
                            if (col == 6 && (this.game.cellBoxes[row+1][col] != null &&
                                    this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row+1][col]))) {
                                b = true;
                            }
                        }
                    }
                }
            } else {
                if (row % 2 != 0) {
                    if ((col != 0 && this.game.cellBoxes[row+1][col-1] != null &&
                            this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row+1][col-1])) &&
                                (this.game.cellBoxes[row+1][col] != null &&
                                        this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row+1][col]))) {
                        b = true;
                    } else {
                        if (col == 0 && (this.game.cellBoxes[row+1][col] != null &&
                                this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row+1][col]))) {
                            b = true;
                        }
                    }
                } else {
                    if (row % 2 == 0) {
                        if ((this.game.cellBoxes[row+1][col] != null &&
                                this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row+1][col]))
                                && col != 6 && (this.game.cellBoxes[row+1][col+1] != null
                                && this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row+1][col+1]))) {
                            b = true;
                        } else {
                            if (col == 6 && (this.game.cellBoxes[row+1][col] != null &&
                                    this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row+1][col]))) {
                                b = true;
                            }
                        }
                    }
                }
            }
        } else if (isSolid(row, col) && row == 10) {
            b = true;
        }

        return b;
    }


   /**
    * index must be the flat index of (row, col). Nothing is marked unless that cell is solid.
    * Marks are 3 on screen 18 missionType 0 and 1 elsewhere.
    */
   public void markMatches(int row, int col, int index) {
      if (isSolid(row, col)) {
         // A cell already at 1 is left as is, so it is not lowered to 3 here. Neighbour marks
         // below are written without this check.
         if (clearMarks[index] != 1) {
            if (this.game.SCREEN == 18 && this.game.missionType == 0) {
               this.clearMarks[index] = 3;
            } else {
               this.clearMarks[index] = 1;
            }
         }

         int target;
         // Neighbour marks rely only on equal type and do not test the neighbour for solidity.
         // Example: row 4, col 3 matching its left neighbour marks index (10 - 4) * 7 + 2 = 44.
         if (col > 0 && this.cellTypes[row][col] == this.cellTypes[row][col - 1]) {
            target = (10 - row) * 7 + (col - 1);
            if (this.game.SCREEN == 18 && this.game.missionType == 0) {
               this.clearMarks[target] = 3;
            } else {
               this.clearMarks[target] = 1;
            }
         }

         if (col < 6 && this.cellTypes[row][col] == this.cellTypes[row][col + 1]) {
            target = (10 - row) * 7 + (col + 1);
            if (this.game.SCREEN == 18 && this.game.missionType == 0) {
               this.clearMarks[target] = 3;
            } else {
               this.clearMarks[target] = 1;
            }
         }

         // The parity of rowsPushed decides which rows are shifted. With rowsPushed even, odd rows
         // reach col and col + 1 above and below, and even rows reach col - 1 and col. With
         // rowsPushed odd the two row patterns swap, so adding one to rowsPushed flips the stagger of
         // the whole board.
         if (this.rowsPushed % 2 == 0) {
            if (row % 2 != 0) {
               if (row > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col]) {
                  target = (10 - (row - 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row > 0 && col < 6 && this.cellTypes[row][col] == this.cellTypes[row - 1][col + 1]) {
                  target = (10 - (row - 1)) * 7 + (col + 1);
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row < 10 && this.cellTypes[row][col] == this.cellTypes[row + 1][col]) {
                  target = (10 - (row + 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row < 10 && col < 6 && this.cellTypes[row][col] == this.cellTypes[row + 1][col + 1]) {
                  target = (10 - (row + 1)) * 7 + (col + 1);
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }
            }

            if (row % 2 == 0) {
               if (row > 0 && col > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col - 1]) {
                  target = (10 - (row - 1)) * 7 + (col - 1);
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col]) {
                  target = (10 - (row - 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row < 10 && col > 0 && this.cellTypes[row][col] == this.cellTypes[row + 1][col - 1]) {
                  target = (10 - (row + 1)) * 7 + (col - 1);
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row < 10 && this.cellTypes[row][col] == this.cellTypes[row + 1][col]) {
                  target = (10 - (row + 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row == 10) {
                  target = index;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }
            }
         } else {
            if (row % 2 == 0) {
               if (row > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col]) {
                  target = (10 - (row - 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row > 0 && col < 6 && this.cellTypes[row][col] == this.cellTypes[row - 1][col + 1]) {
                  target = (10 - (row - 1)) * 7 + (col + 1);
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row < 10 && this.cellTypes[row][col] == this.cellTypes[row + 1][col]) {
                  target = (10 - (row + 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row < 10 && col < 6 && this.cellTypes[row][col] == this.cellTypes[row + 1][col + 1]) {
                  target = (10 - (row + 1)) * 7 + (col + 1);
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }
            }

            if (row % 2 != 0) {
               if (row > 0 && col > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col - 1]) {
                  target = (10 - (row - 1)) * 7 + (col - 1);
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col]) {
                  target = (10 - (row - 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row < 10 && col > 0 && this.cellTypes[row][col] == this.cellTypes[row + 1][col - 1]) {
                  target = (10 - (row + 1)) * 7 + (col - 1);
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row < 10 && this.cellTypes[row][col] == this.cellTypes[row + 1][col]) {
                  target = (10 - (row + 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }

               if (row == 10) {
                  target = index;
                  if (this.game.SCREEN == 18 && this.game.missionType == 0) {
                     this.clearMarks[target] = 3;
                  } else {
                     this.clearMarks[target] = 1;
                  }
               }
            }
         }
      }

   }


   /**
    * Scans all of row 0 with no early exit. The result is the same as stopping at the first tile.
    */
   public boolean hasTopRowTile() {
      boolean found = false;

      for(int x = 0; x < 7; ++x) {
         if (this.cellTypes[0][x] != -1) {
            found = true;
         }
      }

      return found;
   }


   /**
    * Checks row index 2.
    */
   public boolean hasSecondRowTile() {
      boolean found = false;

      for(int x = 0; x < 7; ++x) {
         if (this.cellTypes[2][x] != -1) {
            found = true;
            break;
         }
      }

      return found;
   }


   /**
    * Cell sprites sit at index 10 + flat index in sprite row 0, so slot is expected to be the flat
    * index of (row, col).
    */
   public void showSprite(int row, int col, int slot) {
      this.spriteBanks[0][10 + slot].setX(this.game.cellX[row][col]);
      this.spriteBanks[0][10 + slot].setY(this.game.cellY[row][col]);
      this.spriteBanks[0][10 + slot].setSequence(0);
      this.spriteBanks[0][10 + slot].setSequence(191);
      this.startSound(0);
      this.startSound(0);
      this.setState(row, col, 3);
   }


   public void updateCells() {
      for(int idx = 0; idx < 77; ++idx) {
         // quietCellCount counts state-0 cells across calls while this wait is active and is not
         // cleared at the start of a pass. It is tested after every increment and reset at 77, so
         // the byte never passes 77.
         if (this.game.SCREEN == 9 && this.pushPending == 1 && this.waiting && !this.cooldown) {
            if (this.clearMarks[idx] == 0) {
               ++this.quietCellCount;
            }

            if (this.quietCellCount == 77) {
               ++this.quietBoardCount;
               this.quietCellCount = 0;
               this.waiting = false;
               // Mode 0 refills only on screen 9 while rowsPushed is below 10. Mode 2 refills
               // without that limit.
               if (this.quietBoardCount >= 1 && (this.mode == MODE_CLASSIC && this.game.SCREEN == 9 && this.rowsPushed < 10 || this.mode == MODE_EXPERIMENT)) {
                  // A tile still in row 0 when the count completes ends the round instead of
                  // refilling. roundLost keeps this from firing twice.
                  if (this.hasTopRowTile() && !this.roundLost) {
                     this.stopSound();
                     this.roundLost = true;
                     this.spriteBanks[1][0].setSequence(2);
                     this.enqueueEvent(7, 30, 0, 0, 0, 0, 0);
                     this.followUpQueued = 0;
                     this.game.setupScreen();
                     this.game.flushKeys(25);
                  } else {
                     if (this.mode == MODE_EXPERIMENT) {
                        this.fillGrid();
                     } else {
                        this.fillGrid();
                     }

                     // Mode 0 adds 1, flipping the stagger used by markMatches and moveTile. Mode
                     // 2 adds 2, which keeps the stagger, and does so only when row index 2 is
                     // empty.
                     if (this.mode == MODE_CLASSIC && this.game.SCREEN == 9) {
                        ++this.rowsPushed;
                     } else if (this.mode == MODE_EXPERIMENT && !this.hasSecondRowTile()) {
                        this.rowsPushed += 2;
                     }

                     // Integer division: rowsPushed 5 gives colorRange 2, and rowsPushed 10 gives 5.
                     this.colorRange = this.rowsPushed / 2;
                     this.quietBoardCount = 0;
                     if (this.mode == MODE_EXPERIMENT) {
                        this.pushPending = 0;
                        this.pushCounter = 0;
                     }
                  }
               }
            }
         }

         // Cells in state 0 are skipped on screen 9 and on screen 18 missionType 1. On screen 18
         // missionType 0, state 3 (the mark markMatches uses there) is skipped as well. On any other
         // screen every cell is processed.
         if (this.game.SCREEN == 18 && this.game.missionType == 0 && (this.clearMarks[idx] == 3 || this.clearMarks[idx] == 0) || (this.game.SCREEN == 9 || this.game.SCREEN == 18 && this.game.missionType == 1) && this.clearMarks[idx] == 0) {
            continue;
         }

         // Inverse of the flat index. For example, idx 44 gives row 4, col 2.
         int row = 10 - idx / 7;
         int col = idx % 7;
         // each cell is handled once, until its flag is cleared elsewhere
         if (this.mode != MODE_EXPERIMENT && this.clearMarkHandled[idx] == 0 || this.mode == MODE_EXPERIMENT && this.clearMarkHandled[idx] == 0 && this.cellCounters[row][col] != 1) {
            if (this.game.SCREEN == 18 && this.game.missionType == 1) {
               this.hasRemoved = true;
            }

            if (this.clearMarks[idx] == 2 && this.game.SCREEN == 18 && this.game.missionType != 0) {
               // The penalty is clamped so bonus never goes below zero. For example, 60 minus 100
               // gives 0.
               this.game.bonus -= 100;
               if (this.game.bonus < 0) {
                  this.game.bonus = 0;
               }
            }

            if (this.clearMarks[idx] == 1 && this.game.SCREEN == 18 && this.game.missionType == 0) {
               this.game.bonus += 500;
            }

            // Only state-1 cells outside the types 13, 14, 16 to 19 and 21 to 23 advance
            // turnPopCount. On screens other than 9, such a cell resets it to 0.
            if (this.clearMarks[idx] == 1 && this.cellTypes[row][col] != 16 && this.cellTypes[row][col] != 17 && this.cellTypes[row][col] != 18 && this.cellTypes[row][col] != 19 && this.cellTypes[row][col] != 22 && this.cellTypes[row][col] != 23 && this.cellTypes[row][col] != 21 && this.cellTypes[row][col] != 13 && this.cellTypes[row][col] != 14) {
               if (this.game.SCREEN == 9) {
                  ++this.game.turnPopCount;
               } else {
                  this.game.turnPopCount = 0;
               }
            }

            // Type 10 cells get neither a state change nor sprite placement. roundLost suppresses
            // only the state-3 path.
            if (this.clearMarks[idx] == 1 && this.cellTypes[row][col] != 10) {
               this.spriteBanks[0][10 + idx].setX(this.game.cellX[row][col]);
               this.spriteBanks[0][10 + idx].setY(this.game.cellY[row][col]);
               this.spriteBanks[0][10 + idx].setSequence(0);
               this.setState(row, col, 2);
               this.startSound(0);
            } else if (!this.roundLost && this.cellTypes[row][col] != 10) {
               this.spriteBanks[0][10 + idx].setX(this.game.cellX[row][col]);
               this.spriteBanks[0][10 + idx].setY(this.game.cellY[row][col]);
               this.spriteBanks[0][10 + idx].setSequence(0);
               this.setState(row, col, 3);
            }

            if (this.cellTypes[row][col] == 11) {
               if (this.cellTypes[row][col] != -1) {
                  this.spriteBanks[1][10 + idx].setX(this.game.cellX[row][col]);
                  this.spriteBanks[1][10 + idx].setY(this.game.cellY[row][col]);
                  this.spriteBanks[1][10 + idx].setSequence(0);
                  this.spriteBanks[1][10 + idx].setSequence(0);
               }
            } else if (this.cellTypes[row][col] == 13) {
               // With pieceColor at its initial -1 this is image 191, and type 14 below likewise gets
               // 199.
               this.spriteBanks[0][10 + idx].setSequence(192 + this.pieceColor);
            } else if (this.cellTypes[row][col] == 15) {
               this.spriteBanks[0][10 + idx].setSequence(157);
            } else if (this.cellTypes[row][col] == 14) {
               this.spriteBanks[0][10 + idx].setSequence(200 + this.pieceColor);
            } else if (this.cellTypes[row][col] != 16 && this.cellTypes[row][col] != 17 && this.cellTypes[row][col] != 18 && this.cellTypes[row][col] != 19 && this.cellTypes[row][col] != 23 && this.cellTypes[row][col] != 21 && this.cellTypes[row][col] != 22) {
               if (this.cellTypes[row][col] == 4) {
                  this.spriteBanks[0][10 + idx].setSequence(25);
               } else if (this.cellTypes[row][col] != -1 && this.cellTypes[row][col] != 10) {
                  this.spriteBanks[0][10 + idx].setSequence(168);
               }
            } else {
               // Types 16 to 19 and 21 to 23 map to images by offset from 183, e.g. type 21 gives
               // 188. Type 20 is not in this set and takes image 168 above.
               this.spriteBanks[0][10 + idx].setSequence(183 + (this.cellTypes[row][col] - 16));
               if (this.mode == MODE_EXPERIMENT) {
                  this.cellRef[row][col] = 50;
                  this.cellCounters[row][col] = 0;
               }
            }

            // Set before the checks below so this cell is not handled again on the next call.
            this.clearMarkHandled[idx] = 1;
            // Setting cooldown and clearing waiting stops the refill counting at the top of the
            // loop for the rest of this pass and for later calls, until those flags change.
            if (this.pushPending == 1 && this.cellTypes[row][col] != 13) {
               this.cooldown = true;
               this.waiting = false;
               this.quietBoardCount = 0;
               this.quietCellCount = 0;
            }

            // moveCharged limits this to once.
            if (this.phase == 7 && !this.moveCharged && this.pieceType != 15 && this.pieceType != 12) {
               if (this.game.SCREEN == 9) {
                  --this.game.barHeight;
               }

               this.moveCharged = true;
            }

            // chainCounted set to 1 allows at most one chainCount increment while it stays 1. multiplier
            // keeps the highest chainCount reached.
            if (this.game.SCREEN == 9 && this.mode != MODE_MAZE && this.chainCounted == 0 && this.cellTypes[row][col] != 10 && this.cellTypes[row][col] != 4) {
               ++this.game.chainCount;
               this.game.multiplier = this.maxOf(this.game.multiplier, this.game.chainCount);
               this.chainCounted = 1;
            }
         }
      }
   }


   // The link target is packed as column in the high 16 bits and row in the low bits.
   public void moveTile(int row, int col, int slot) {
      // Row 10 is excluded because every move reads row + 1. Types -1, 9, 4 and 15 never move.
      if (this.cellTypes[row][col] != -1 && this.cellTypes[row][col] != 9 && this.cellTypes[row][col] != 4 && this.cellTypes[row][col] != 15 && row != 10) {
         if (this.rowsPushed % 2 == 0) {
            if (row % 2 == 0) {
               // The first candidate below is tried before the second, so a tile falls back to the
               // other cell only when the first is claimed, missing, of kind 2 or 3, or linkable.
               // Setting moveClaims of the target to 1 claims it, so no later tile in the same pass
               // moves there.
               if (col != 0 && this.moveClaims[row + 1][col - 1] == -1 && this.game.cellBoxes[row + 1][col - 1] != null && this.cellStates[row + 1][col - 1] != 2 && this.cellStates[row + 1][col - 1] != 3 && !this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row + 1][col - 1])) {
                  this.setState(row, col, 1);
                  this.boardCopy[row][col] = -1;
                  this.spriteBanks[0][10 + slot].setSequence(59 + this.cellTypes[row][col]);
                  // The type is read for the image and copied to movingTypes before cellTypes is
                  // cleared to -1. Putting the clear first would store -1 in both.
                  this.movingTypes[row][col] = this.cellTypes[row][col];
                  // Shift binds looser than minus, so this is (col - 1) << 16. Example: row 4, col
                  // 3 moving down-left stores (2 << 16) + 5 = 131077.
                  this.moveTargets[row][col] = (col - 1 << 16) + (row + 1);
                  this.moveClaims[row + 1][col - 1] = 1;
                  this.cellTypes[row][col] = -1;
               } else if (this.moveClaims[row + 1][col] == -1 && this.game.cellBoxes[row + 1][col] != null && this.cellStates[row + 1][col] != 2 && this.cellStates[row + 1][col] != 3 && !this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row + 1][col])) {
                  this.boardCopy[row][col] = -1;
                  this.setState(row, col, 1);
                  this.spriteBanks[0][10 + slot].setSequence(83 + this.cellTypes[row][col]);
                  this.movingTypes[row][col] = this.cellTypes[row][col];
                  this.moveTargets[row][col] = (col << 16) + (row + 1);
                  this.moveClaims[row + 1][col] = 1;
                  this.cellTypes[row][col] = -1;
               }
            } else if (row % 2 != 0) {
               if (this.moveClaims[row + 1][col] == -1 && this.game.cellBoxes[row + 1][col] != null && this.cellStates[row + 1][col] != 2 && this.cellStates[row + 1][col] != 3 && !this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row + 1][col])) {
                  this.boardCopy[row][col] = -1;
                  this.setState(row, col, 1);
                  this.spriteBanks[0][10 + slot].setSequence(59 + this.cellTypes[row][col]);
                  this.movingTypes[row][col] = this.cellTypes[row][col];
                  this.moveTargets[row][col] = (col << 16) + (row + 1);
                  this.moveClaims[row + 1][col] = 1;
                  this.cellTypes[row][col] = -1;
               } else if (this.moveClaims[row + 1][col + 1] == -1 && this.game.cellBoxes[row + 1][col + 1] != null && col != 6 && this.cellStates[row + 1][col + 1] != 2 && this.cellStates[row + 1][col + 1] != 3 && !this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row + 1][col + 1])) {
                  this.boardCopy[row][col] = -1;
                  this.setState(row, col, 1);
                  this.spriteBanks[0][10 + slot].setSequence(83 + this.cellTypes[row][col]);
                  this.movingTypes[row][col] = this.cellTypes[row][col];
                  this.moveTargets[row][col] = (col + 1 << 16) + (row + 1);
                  this.moveClaims[row + 1][col + 1] = 1;
                  this.cellTypes[row][col] = -1;
               }
            }
         } else if (row % 2 != 0) {
            if (col != 0 && this.moveClaims[row + 1][col - 1] == -1 && this.game.cellBoxes[row + 1][col - 1] != null && this.cellStates[row + 1][col - 1] != 2 && this.cellStates[row + 1][col - 1] != 3 && !this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row + 1][col - 1])) {
               this.setState(row, col, 1);
               this.spriteBanks[0][10 + slot].setSequence(59 + this.cellTypes[row][col]);
               this.movingTypes[row][col] = this.cellTypes[row][col];
               this.moveTargets[row][col] = (col - 1 << 16) + (row + 1);
               this.moveClaims[row + 1][col - 1] = 1;
               this.cellTypes[row][col] = -1;
            } else if (this.moveClaims[row + 1][col] == -1 && this.game.cellBoxes[row + 1][col] != null && this.cellStates[row + 1][col] != 2 && this.cellStates[row + 1][col] != 3 && !this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row + 1][col])) {
               this.setState(row, col, 1);
               this.spriteBanks[0][10 + slot].setSequence(83 + this.cellTypes[row][col]);
               this.movingTypes[row][col] = this.cellTypes[row][col];
               this.moveTargets[row][col] = (col << 16) + (row + 1);
               this.moveClaims[row + 1][col] = 1;
               this.cellTypes[row][col] = -1;
            }
         } else if (row % 2 == 0) {
            if (this.moveClaims[row + 1][col] == -1 && this.game.cellBoxes[row + 1][col] != null && this.cellStates[row + 1][col] != 2 && this.cellStates[row + 1][col] != 3 && !this.game.cellLeftProbes[row][col].intersects(this.game.cellBoxes[row + 1][col])) {
               this.setState(row, col, 1);
               this.spriteBanks[0][10 + slot].setSequence(59 + this.cellTypes[row][col]);
               this.movingTypes[row][col] = this.cellTypes[row][col];
               this.moveTargets[row][col] = (col << 16) + (row + 1);
               this.moveClaims[row + 1][col] = 1;
               this.cellTypes[row][col] = -1;
            } else if (this.moveClaims[row + 1][col + 1] == -1 && this.game.cellBoxes[row + 1][col + 1] != null && col != 6 && this.cellStates[row + 1][col + 1] != 2 && this.cellStates[row + 1][col + 1] != 3 && !this.game.cellRightProbes[row][col].intersects(this.game.cellBoxes[row + 1][col + 1])) {
               this.setState(row, col, 1);
               this.spriteBanks[0][10 + slot].setSequence(83 + this.cellTypes[row][col]);
               this.movingTypes[row][col] = this.cellTypes[row][col];
               this.moveTargets[row][col] = (col + 1 << 16) + (row + 1);
               this.moveClaims[row + 1][col + 1] = 1;
               this.cellTypes[row][col] = -1;
            }
         }
      }

   }


   public void paintBackdrop(Graphics graphics) {
   }


   public int randomRange(int min, int max) {
      // nextInt % n lies in -(n - 1) to n - 1, so abs gives 0 to n - 1 and the result runs from
      // min to max inclusive. For example, min 2 and max 5 give n = 4 and results 2 to 5. max must
      // be at least min, because n of 0 divides by zero and throws ArithmeticException.
      return Math.abs(this.random.nextInt() % (max + 1 - min)) + min;
   }


   public int maxOf(int a, int b) {
      return Math.max(a, b);
   }


    public void loadBonusBoard(){
     if (game.missionType == 0) {
         readStream = ResourceDecoder.open(54272+game.missionLayout);
     } else {
         readStream = ResourceDecoder.open(55296+game.missionLayout);
     }

     readPos = 0;

     byte mapCount = readByte();
     bonusBoard = new int[mapCount][];

     // Each map row holds 11 ints but only 7 are read, so the last four stay 0.
     for (int mapId=0;mapId<mapCount;mapId++){
         bonusBoard[mapId] = new int[11];
         for (int tileId=0;tileId<7;tileId++){
             bonusBoard[mapId][tileId] = readInt();
         }
     }
    }


    public void loadExperimentBoard() {
    readStream = ResourceDecoder.open(57344);
    readPos = 0;

    byte rowCount = readByte();

    cellTypes  = new int[rowCount][];
    savedBoard = new int[rowCount][];
    cellAnchor = new int[rowCount][];
    matchCounts  = new int[rowCount][];
    movingTypes  = new int[rowCount][];
    moveTargets  = new int[rowCount][];
    moveClaims  = new int[rowCount][];
    cellStates = new int[rowCount][];
    cellCounters = new int[rowCount][];  
    boardCopy   = new int[rowCount][];

    game.cellX = new int[rowCount][];
    game.cellY = new int[rowCount][];

    game.cellBoxes = new Box[rowCount][]; 
    game.cellLeftProbes = new Box[rowCount][];
    game.cellMiddleProbes = new Box[rowCount][];
    game.cellRightProbes = new Box[rowCount][];

    for (int boardRow = 0; boardRow < rowCount; boardRow++) {
     cellTypes[boardRow]  = new int[11];
     cellAnchor[boardRow] = new int[11];
     matchCounts[boardRow]  = new int[11];
     movingTypes[boardRow]  = new int[11];
     moveTargets[boardRow]  = new int[11];
     moveClaims[boardRow]  = new int[11];
     cellStates[boardRow] = new int[11];
     cellCounters[boardRow] = new int[11]; 
     boardCopy[boardRow]  = new int[11];

     game.cellX[boardRow] = new int[11];
     game.cellY[boardRow] = new int[11];

     game.cellBoxes[boardRow] = new Box[11];
     game.cellLeftProbes[boardRow] = new Box[11];
     game.cellMiddleProbes[boardRow] = new Box[11];
     game.cellRightProbes[boardRow] = new Box[11];

     
     for (int i = 0; i < 7; i++) {
      cellTypes[boardRow][i] = readInt();

      if (cellTypes[boardRow][i] != -1
          && cellTypes[boardRow][i] != 9
          && cellTypes[boardRow][i] != 13
          && cellTypes[boardRow][i] != 10
          && cellTypes[boardRow][i] != 11
          && cellTypes[boardRow][i] != 14
          && cellTypes[boardRow][i] != 4) {
       tileCount++;
      }

      movingTypes[boardRow][i] = -1;
      cellRef[boardRow][i]   = -1;
      moveTargets[boardRow][i] = -1;
      moveClaims[boardRow][i] = -1;

      matchCounts[boardRow][i]  = 0;
      boardCopy[boardRow][i] = cellTypes[boardRow][i];
      
      cellAnchor[boardRow][i] = -1;

      // A type of -1 marks an empty cell, which gets state -1 instead of 0.
      if (cellTypes[boardRow][i] != -1) {
       setState(boardRow, i, 0);
      } else {
       setState(boardRow, i, -1);
      }

      if (cellStates[boardRow][i] == 0) {
       cellCounters[boardRow][i] = 1; 
      } else {
       cellCounters[boardRow][i] = -1;
      }
      for (int k=0;k<activeTypes.length;k++){
          activeTypes[k]=-1;
          presentTypes[k]=-1;
      }
     }
    }
    }


    public void loadLevelBoard() {
    // Mode 0 picks the resource by level; any other mode picks it by currentPuzzle.
    if (mode == MODE_CLASSIC) {
     readStream = ResourceDecoder.open(2048 + level);
    } else {
     readStream = ResourceDecoder.open(56320 + currentPuzzle);
    }
    readPos = 0;
    tileCount = 0;

    byte rowCount = readByte();

    cellTypes  = new int[rowCount][];
    savedBoard = new int[rowCount][];
    cellAnchor = new int[rowCount][];
    matchCounts  = new int[rowCount][];
    movingTypes  = new int[rowCount][];
    moveTargets  = new int[rowCount][];
    moveClaims  = new int[rowCount][];
    cellStates = new int[rowCount][];
    boardCopy   = new int[rowCount][];

    game.cellX = new int[rowCount][];
    game.cellY = new int[rowCount][];

    game.cellBoxes = new Box[rowCount][];
    game.cellLeftProbes = new Box[rowCount][];
    game.cellMiddleProbes = new Box[rowCount][];
    game.cellRightProbes = new Box[rowCount][];

    for (int boardRow = 0; boardRow < rowCount; boardRow++) {
     cellTypes[boardRow]  = new int[11];
     savedBoard[boardRow]  = new int[11];
     cellAnchor[boardRow] = new int[11];
     matchCounts[boardRow]  = new int[11];
     movingTypes[boardRow]  = new int[11];
     moveTargets[boardRow]  = new int[11];
     moveClaims[boardRow]  = new int[11];
     cellStates[boardRow] = new int[11];
     boardCopy[boardRow]  = new int[11];
     game.cellX[boardRow] = new int[11];
     game.cellY[boardRow] = new int[11];
     game.cellBoxes[boardRow] = new Box[11];
     game.cellLeftProbes[boardRow] = new Box[11];
     game.cellMiddleProbes[boardRow] = new Box[11];
     game.cellRightProbes[boardRow] = new Box[11];
     // Only columns 0..6 are read, so entries 7..10 of each 11-wide row stay 0.
     for (int i = 0; i < 7; i++) {
      cellTypes[boardRow][i] = readInt();
      if (cellTypes[boardRow][i] != -1
          && cellTypes[boardRow][i] != 9
          && cellTypes[boardRow][i] != 13
          && cellTypes[boardRow][i] != 10
          && cellTypes[boardRow][i] != 11
          && cellTypes[boardRow][i] != 14) {
       tileCount++;
      }

      movingTypes[boardRow][i] = -1;
      moveTargets[boardRow][i] = -1;
      moveClaims[boardRow][i] = -1;
      matchCounts[boardRow][i]  = 0;
      boardCopy[boardRow][i] = cellTypes[boardRow][i];
      
      cellAnchor[boardRow][i] = -1;
      if (cellTypes[boardRow][i] != -1) {
       setState(boardRow, i, 0);
      } else {
       setState(boardRow, i, -1);
      }
     }
    }
    // 77 is the 11x7 board. If 50 cells are counted, 27 are left.
    blankCount = (byte) (77 - tileCount);
    game.barHeight = blankCount * 1;
    for (int k=0;k<activeTypes.length;k++){
        activeTypes[k]=-1;
        presentTypes[k]=-1;
    }
   }

    
    /**
     * Each distinct ordinary type is swapped for another type from the same set. For example, with
     * types {2,5,7}, presentTypes stays [2,5,7]; if the shuffle gives [7,2,5], every 2 becomes 7 and
     * every 5 becomes 2. Expects unlockedPuzzles to be 0 on entry, and activeTypes to be longer than the
     * largest type and filled with -1.
     */
    public void remapCellTypes() {
    for (int l = 0; l < 11; l++) {
     for (int m = 0; m < 7; m++) {
      if (cellTypes[l][m] != -1 &&
          (cellTypes[l][m] != 9 &&
           cellTypes[l][m] != 10 &&
           cellTypes[l][m] != 11 &&
           cellTypes[l][m] != 13 &&
           cellTypes[l][m] != 16 &&
           cellTypes[l][m] != 17 &&
           cellTypes[l][m] != 18 &&
           cellTypes[l][m] != 19 &&
           cellTypes[l][m] != 22 &&
           cellTypes[l][m] != 21 &&
           cellTypes[l][m] != 23 &&
           cellTypes[l][m] != 13 &&
           cellTypes[l][m] != 14 &&    
           cellTypes[l][m] != 4)) {
       if (activeTypes[cellTypes[l][m]] == -1) {
        activeTypes[cellTypes[l][m]] = 1;
        
       }
      }
     }
    }
    // Packs the marked types to the front. unlockedPuzzles never exceeds l, so each write lands on an entry
    // the scan has already passed.
    for (int l = 0; l < activeTypes.length; l++) {
     if (activeTypes[l] != -1) {
      presentTypes[unlockedPuzzles] = l;
      activeTypes[unlockedPuzzles] = l;
      unlockedPuzzles++;
     }
    }
    // With unlockedPuzzles 0 the shuffle does nothing.
    shuffleTypeOrder(unlockedPuzzles);
    for (int k = 0; k < 11; k++) {
     for (int m = 0; m < 7; m++) {
      if (cellTypes[k][m] != -1 &&
          (cellTypes[k][m] != 9 &&
           cellTypes[k][m] != 10 &&
           cellTypes[k][m] != 11 &&
           cellTypes[k][m] != 13 &&
           cellTypes[k][m] != 16 &&
           cellTypes[k][m] != 17 &&
           cellTypes[k][m] != 18 &&
           cellTypes[k][m] != 19 &&
           cellTypes[k][m] != 22 &&
           cellTypes[k][m] != 21 &&
           cellTypes[k][m] != 23 &&
           cellTypes[k][m] != 13 &&
           cellTypes[k][m] != 14 &&    
           cellTypes[k][m] != 4)) {
       for (int l = 0; l < unlockedPuzzles; l++) {
        if (cellTypes[k][m] == presentTypes[l]) {
         cellTypes[k][m] = activeTypes[l];
         // Without the break, a cell rewritten to a type found later in presentTypes would be matched and
         // rewritten again.
         break;
        }
       }
       // Rows are stored bottom-up after a 10-sprite offset, so k=10,m=0 maps to sprite 10 and
       // k=0,m=6 maps to sprite 86.
       spriteBanks[0][10+((10-k)*7+m)].setSequence(156);

      }
     }
    }
   }

   public void shuffleTypeOrder(int count) {
    Random shuffleRandom = new Random();
    for (int i = 0; i < count; i++) {
     int swapIndex = shuffleRandom.nextInt(count);
     int temp = activeTypes[i];
     activeTypes[i] = activeTypes[swapIndex];
     activeTypes[swapIndex] = temp;
    }
   }


   public void initEventQueue() {
    eventQueue=new int[64][8];
    freeSlots=new int[64];
    queueHead=0;
    queueTail=0;
    for (int i = 0; i < 64; i++) freeSlots[i] = i;
     
   }

   public void enqueueEvent(int eventType, int eventDuration, int c, int d, int z, int t, int x) {
    // queueHead counts slots taken and queueTail counts slots returned, so their difference is the
    // number in use; once all 64 are taken, further events are dropped without notice.
    if (queueHead < queueTail + 64) {
     int idx = freeSlots[queueHead++ % 64];
     int[] item = eventQueue[idx];
     item[0]  = eventType;
     item[1]  = eventDuration;
     item[2]  = c;
     item[3]  = d;
     item[4]  = z;
     item[5]  = t;
     item[6] = x;
     // Slot 7 is cleared so a reused slot never carries the last event's value there.
     item[7] = 0;
    }
   }

   /**
    * id must be a slot that is in use; releasing the same id twice would list it as free twice.
    */
   public void releaseEvent(int id) {
    // A zero in field 0 marks the slot as unused.
    eventQueue[id][0] = 0;
    freeSlots[queueTail++ % 64] = id;
   }

   /**
    * Needs initEventQueue to have run first, because it only refills arrays that already exist.
    */
   public void resetEventQueue(){
       queueHead=0;
       queueTail=0;
       for (int i=0;i<64;i++){
           freeSlots[i]=i;
           eventQueue[i][0]=0;
       }
   }


	public void loadLanguages()
	{
		try
		{
			langStream = new DataInputStream(getClass().getResourceAsStream("/lang"));
			// Layout: a short count, then that many UTF language codes, then UTF key/value pairs
			// until the end of the stream. The "demo" key carries no value.
			short count = langStream.readShort();
			langCount = count;
			labels = new String[count];
			System.out.println(" languageCodes1 " + count);
			for (int i = 0; i < count; i++) {
				labels[i] = langStream.readUTF();
			}
			// The loop is left when readUTF throws at the end of the data. The exception is
			// swallowed and the stream is closed in finally.
			while (true) {
				String key = langStream.readUTF();
				if (key == null) {
					return;
				}
				if ("portalURL".equals(key)) {
					playerName = resolveAppProperty(langStream.readUTF());
					continue;
				}
				if ("disneyURL".equals(key)) {
					saveName = resolveAppProperty(langStream.readUTF());
					continue;
				}
				if ("communityURL".equals(key)) {
					saveName = resolveAppProperty(langStream.readUTF());
					continue;
				}
				if ("rimURL".equals(key)) {
					errorMessage = resolveAppProperty(langStream.readUTF());
					continue;
				}
				if ("demo".equals(key)) {
					demoMode = true;
				}
			}
		}
		catch (Exception ex) {}
		finally
		{
			try
			{
				langStream.close();
			}
			catch (Exception exx) {}
		}
	}


	public void loadDemoMessage(int i) {
	   demoMessage = null;
	   demoUrl = null;
	   try {
	      configInput = new DataInputStream(getClass().getResourceAsStream("/lang"));
	      int z = configInput.readShort();
	      // Every UTF entry starts with its 2-byte length, so skipBytes(readShort()) passes one
	      // entry without decoding it. The loop runs z + 1 times.
	      while (z-- >= 0) {
	         // jump to the next block
	         configInput.skipBytes(configInput.readShort());
	      }
	      // Keys are looked up with the language code in lower case, for example "demoMsg__en".
	      String mId="demoMsg__"+labels[i].toLowerCase();
	      String uId="demoURL__"+labels[i].toLowerCase();
	      String str;
	      do{
	         str=configInput.readUTF();
	         if(mId.equals(str)) {
	            demoMessage = configInput.readUTF();
	            System.out.println(" localizedDemoMessage1" + demoMessage);
	         }
	         else if(uId.equals(str)) {
	            demoUrl = configInput.readUTF();
	            demoUrl = demoUrl.substring(demoUrl.indexOf('|')+1,demoUrl.length());
	            demoUrl = null;
	         }
	      }while(str!=null);
	   } catch (Exception exx) {}
	   finally{
	      try {configInput.close();} catch (Exception ex) {}
	   }
	}


	public void loadText(String lang) {
	   String str = "";
	   this.languageCode = lang;

	   // Entries are single bytes ending at '%', and the file ends at '$'. Each entry fills the
	   // next slot of textTable, so there is room for 230 entries.
	   for (int i = 0; i < 230; i++) {
	      textTable[i] = null;
	   }

	   System.gc();

	   try
	   {
	      DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/text__"+lang+".txt"));
	      char c = (char)input.readUnsignedByte();
	      String decoded = "";
	      for (; c != '$'; c = (char)input.readUnsignedByte()) {
	         while(c != '%'){
	            str += c;
	            c = (char)input.readUnsignedByte();
	            // For wide-script languages, a '#' is added before the closing '%' so that the
	            // last hex code is flushed by the decoder below.
	            if((this.languageCode.equals("el")||this.languageCode.equals("ru")||this.languageCode.equals("zh-hans")||this.languageCode.equals("zh-hant")) && c=='%') {
	               str +='#';
	            }
	         }
	         // Wide-script entries hold '#'-terminated hexadecimal character codes
	         if(this.languageCode.equals("el")||this.languageCode.equals("ru")||this.languageCode.equals("zh-hans")||this.languageCode.equals("zh-hant")) {
	            // Index 0 is skipped, so an entry starts with one separator character. For
	            // example, "#41#42%" becomes "#41#42#" and decodes to "AB".
	            int i = 1;
	            String hexCode ="";
	            while(i<str.length()){
	               if(str.charAt(i)=='#') {
	                  if(hexCode.equals("7e")) {
	                     decoded += "~";
	                  }
	                  else if(hexCode.equals("5e")) {
	                     decoded += "^";
	                  }
	                  else {
	                     decoded += (char)(Integer.parseInt(hexCode, 16));
	                  }
	                  hexCode = "";
	                  i++;
	                  continue;
	               }
	               hexCode+=str.charAt(i);
	               i++;
	            }
	            str = decoded;
	         }
	         this.textTable[this.textCount] = str;
	         this.textCount++;
	         str = "";
	         decoded = "";
	      }
	      input.close();
	      System.gc();
	   }
	   catch (Exception exx) {}

	   // Resets the counter so the next loadText call fills the table from slot 0. This also
	   // happens when reading stopped early on an exception.
	   this.textCount = 0;
	   System.gc();
	}


	public void loadFonts(int langIdx) {
	   // Two font images per language. If one image fails to load, its slot keeps the previous
	   // image and its size entries are left unchanged.
	   for (int i = 0; i < 2; i++) {
	      try {
	         // The size tables are indexed [language][font], matching the image names.
	         images[i] = Image.createImage("/gamefont"+i+"__"+ labels[langIdx] + ".png");
	         fontWidths[i] = PackConstants.glyphCellWidths[langIdx][i];
	         fontHeights[i] = PackConstants.glyphCellHeights[langIdx][i];
	      } catch (Exception e) {}
	   }
	}


	   public void loadDefaultDemo() {
	      demoMessage = null;
	      demoUrl = null;
	      try{
	         configInput = new DataInputStream(getClass().getResourceAsStream("/lang"));
	         int z = configInput.readShort();
	         while (z-- >= 0) {
	            // jump to the next block
	            configInput.skipBytes(configInput.readShort());
	         }
	         // Always uses the "en" entries, whatever the current language is.
	         String dlt = "en";
	         String mId="demoMsg__"+dlt;
	         String uId="demoURL__"+dlt;
	         String str;
	         do{
	            str=configInput.readUTF();
	               if(mId.equals(str)) demoMessage = configInput.readUTF();
	               else if(uId.equals(str)) {
	                  demoUrl = configInput.readUTF();
	                  demoUrl = demoUrl.substring(demoUrl.indexOf('|')+1,demoUrl.length());
	            demoUrl = null;
	               }
	         }while(str!=null);
	      } catch (Exception exx) {}
	      finally {
	         try {
	               configInput.close();
	            } catch (Exception ex) {}
	         }

	   }


  // Resolves "jad:<property>|<prefix>" values through the application descriptor
  private String resolveAppProperty(String code) {
   String tmp = null;
     // Values not starting with "jad:" are returned unchanged.
     if(code.startsWith("jad:")) {

        tmp = code.substring("jad:".length());

        int ix = tmp.lastIndexOf('|');
        // For "jad:Key|p" with a non-blank p, the result is "p&url=" followed by the encoded value
        // of property Key. The result is null if the property is absent.
        if(ix!=-1 && tmp.substring(ix+1).trim().length()!=0) {
           String jad = super.midlet.getAppProperty(tmp.substring(0,ix));
               if(jad==null) return null;
           tmp = tmp.substring(ix+1)+"&url="+urlEncode(jad);
           // If the result is longer than 128 characters, the raw property value is returned
           // instead.
           if(tmp.length()>128) tmp=jad;
        }
        else
           tmp = super.midlet.getAppProperty((ix==-1)? tmp : tmp.substring(0,ix));
     }
     else
        tmp = code;
     return tmp;
  }


   private static String urlEncode(String s) {
      StringBuffer sb=new StringBuffer();
      for(int i=0;i<s.length();i++) {
         char c=s.charAt(i);
         // Spaces become '+'. Letters, digits, '-', '_' and '.' are kept, and every other
         // character becomes '%' followed by its hex code, for example '/' gives "%2f".
         if(c==' ') sb.append("+");
         else if((c>='0'&&c<='9')||
                 (c>='A'&&c<='Z')||
                 (c>='a'&&c<='z'))
                  sb.append(c);
         else if(c=='-'||c=='_'||c=='.') sb.append(c);
         else {
            sb.append("%");
            sb.append(Integer.toString(c,16));
         }
      }
      return sb.toString();
   }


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
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    // mainMenuItem keeps the chosen entry, so Back from screens 4, 7, 26, 44 and
                    // 45 puts the highlight back on it.
                    game.mainMenuItem = game.selectedItem;
                    switch (game.selectedItem) {
                        case 0: {
                            // Without profileCreated the game asks for a name on screen 21 first.
                            // Otherwise it calls persistState in mode 1 for the current slot and
                            // opens screen 25.
                            if (!game.profileCreated) {
                                game.SCREEN = 21;
                                game.resetTextInput();
                            } else {
                                game.SCREEN = 25;
                                game.persistState((byte) 1, saveRecordIds[game.selectedSlot]);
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
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    // image is dropped before a level starts, as it also is when starting
                    // from screen 22 and in mode 2.
                    image = null;

                    game.persistState((byte) 1, saveRecordIds[0]);

                    // Levels are grouped five per currentGroup, so currentGroup 2 with item 3
                    // gives level 13.
                    level = game.currentGroup * 5 + game.selectedItem;

                    resetState();
                    game.frameCounter = 0;
                    mode = MODE_CLASSIC;
                    // Levels 0, 1, 5, 8, 12, 14 and 18 go to screen 16 while their own flag is
                    // false, and to screen 8 once it is set. Case 17 sets these flags. The same
                    // seven-way test appears in cases 12, 22, 24 and 34 and in the debug keys, and
                    // all copies must list the same levels.
                    if ((level == 0 && !game.level0IntroSeen) || (level == 1 && !game.level1IntroSeen) || (level == 5 && !game.level5IntroSeen) || (level == 12 && !game.level12IntroSeen) || (level == 18 && !game.level18IntroSeen) || (level == 8 && !game.level8IntroSeen) || (level == 14 && !game.level14IntroSeen)) {
                        stopSound();
                        game.SCREEN = 16;

                        game.setupScreen();
                    } else {
                        stopSound();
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
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {

                    switch (game.selectedItem) {
                        case 0:
                            // soundsOn toggles in place, and the options screen stays open.
                            soundsOn = !soundsOn;
                            game.flushKeys(57);
                            break;
                        case 1: {
                            // The list scroll offset is cleared before opening list screen 46.
                            game.languageScroll = 0;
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
                if (game.isRightSoftKeyPressed()) {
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
                if (game.isRightSoftKeyPressed()) {
                    game.SCREEN = 26;
                    game.selectedItem = 0;
                    // Back to screen 26 highlights the row stored in helpMenuItem when this screen
                    // was opened.
                    game.selectedItem = game.helpMenuItem;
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
                if (game.isRightSoftKeyPressed()) {
                    game.SCREEN = 26;
                    game.selectedItem = 0;
                    game.selectedItem = game.helpMenuItem;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 7:
                if (game.isLeftSoftKeyPressed()) {
                    requestExit(3);
                    game.flushKeys(555);
                }
                if (game.isRightSoftKeyPressed()) {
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
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    game.selectedItem = 0;
                    game.SCREEN = 1;
                    // menuSpriteSet and menu are dropped when leaving screen 10 for the main menu.
                    menuSpriteSet = null;
                    menu = null;
                    stopSound();
                    game.setupScreen();
                    game.flushKeys(57);
                }
                return;

            // Action sets soundsOn and Back clears it. Both go to screen 0 and drop image.
            case 11: {
                if (game.isLeftSoftKeyPressed()) {
                    soundsOn = true;
                    game.SCREEN = 0;
                    game.setupScreen();
                    game.flushKeys(55);
                    image = null;
                } else if (game.isRightSoftKeyPressed()) {
                    soundsOn = false;
                    game.SCREEN = 0;
                    game.setupScreen();
                    game.flushKeys(56);
                    image = null;
                }
            }
            return;

            case 12:
                if (mode == MODE_MAZE && mode != MODE_MAZE || !game.isLeftSoftKeyPressed() && !game.isKey5Pressed() && !game.isSelectPressed()) {
                    return;
                }
                releaseResources();
                if (mode == MODE_CLASSIC) {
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
                        if ((mode == MODE_CLASSIC) && ((level % 5) == 0)) {
                            releaseResources();
                            game.selectedItem = game.currentGroup;
                            int i = 0;
                            int tmp = game.highestGroup;

                            if (demoUrl != null) {
                                game.highestGroup = 0;
                                game.maxProgress = 4;
                            } else {
                                // highestGroup is maxProgress / 5, so maxProgress 12 gives 2.
                                // unlockShown is read at highestGroup - 1, so maxProgress must be at
                                // least 5 on this path.
                                game.highestGroup = game.maxProgress / 5;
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
                                // highestGroup is put back to its earlier value before the write
                                // below, so the write uses that earlier rank.
                                if (game.unlockShown[game.highestGroup - 1] == 0) {
                                    game.SCREEN = 33;
                                } else {
                                    game.highestGroup = tmp;
                                    game.SCREEN = 22;
                                }
                                game.unlockShown[game.highestGroup - 1] = 1;
                            }
                        } else if ((claimed) && (puzzleTable[unlockedPuzzles - 1][COL_STATUS] == 1)) {
                            puzzleTable[unlockedPuzzles - 1][COL_STATUS] = 2;
                            claimed = false;

                            game.SCREEN = 34;
                            startSound(9);
                        } else if ((level == 0 && !game.level0IntroSeen) || (level == 1 && !game.level1IntroSeen) || (level == 5 && !game.level5IntroSeen) || (level == 12 && !game.level12IntroSeen) || (level == 18 && !game.level18IntroSeen) || (level == 8 && !game.level8IntroSeen) || (level == 14 && !game.level14IntroSeen)) {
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
                } else if (mode == MODE_MAZE) {
                    game.SCREEN = 23;
                    // In mode 1 the list screen 23 is the default. Only when allComplete holds
                    // does computeRating pick the animation of hudSpriteSet[5] (rating 3 gives
                    // animation 3) and lead to screen 40.
                    if (allComplete()) {
                        finalRating = computeRating();
                        hudSpriteSet[5].setSequence(0 + finalRating);
                        game.SCREEN = 40;
                    }
                }
                // Progress is saved in modes 0 and 2 only. With demoUrl set, it is saved only
                // while level is 4 or below.
                if (mode != MODE_MAZE) {
                    if (demoUrl != null) {
                        if (level <= 4) {
                            game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
                        }
                    } else {
                        game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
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
                if (game.isLeftSoftKeyPressed()) {
                    releaseResources();
                    game.SCREEN = 8;
                    resetState();
                    game.setupScreen();
                    game.flushKeys(556);
                }
                if (game.isRightSoftKeyPressed()) {
                    releaseResources();
                    game.SCREEN = 1;
                    game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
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
                if (game.isLeftSoftKeyPressed() || game.isKey5Pressed() || game.isSelectPressed()) {
                    switch (game.selectedItem) {
                        case 0:
                            // Resume goes back to screen 18 when the pause came from there.
                            // Otherwise it goes to screen 9, where the in-play state is reset only
                            // if bonusStageEarned holds, bonusStageDone is false and transitionState is 0.
                            if (returnScreen == 18) {
                                game.SCREEN = 18;
                            } else {
                                game.SCREEN = 9;
                                if (bonusStageEarned && !bonusStageDone && transitionState == 0) {
                                    followUpQueued = 0;
                                    spriteBanks[1][0].setSequence(2);
                                    enqueueEvent(7, 0, 0, 0, 0, 0, 0);

                                    followUpQueued = 0;
                                    clockTicks = 0;
                                    game.bonusClock = 77;

                                    transitionState = 0;
                                    fadeLevel = 0;

                                    if (transitionState == 1) {
                                        fadeLevel = savedFadeLevel;
                                    } else {
                                        fadeLevel = 0;
                                    }

                                    stopSound();
                                }
                            }
                            game.setupScreen();
                            game.flushKeys(57);
                            break;
                        case 1:
                            // soundsOn and aimGuideOn toggle in place, and the pause menu stays
                            // open.
                            soundsOn = !soundsOn;
                            game.flushKeys(57);
                            break;
                        case 2:
                            aimGuideOn = !aimGuideOn;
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
                if (game.isRightSoftKeyPressed()) {
                    // Skipping is allowed only while the dialogue is short of its last step and
                    // actors[2] has reached elapsed 100. The last step is 3 for most levels, 14
                    // for level 0 and 4 in modes 1 and 2. For levels 1, 5, 8, 12, 14 and 18,
                    // skipping is also refused while that level's own actor animation (159, 182,
                    // 209, 170, 163 or 162) is set.
                    if (mode == MODE_CLASSIC && level != 0 && game.phase < 3 && actors[2].getSequence() != 3 && actors[2].getSequenceTime() == 100 && (mode == MODE_CLASSIC && level == 0
                            || mode == MODE_CLASSIC && level == 1 && actors[5].getSequence() != 159 || mode == MODE_CLASSIC && level == 5 && actors[3].getSequence() != 182
                            || mode == MODE_CLASSIC && level == 12 && actors[3].getSequence() != 209 || mode == MODE_CLASSIC && level == 18 && actors[5].getSequence() != 170
                            || mode == MODE_CLASSIC && level == 14 && actors[5].getSequence() != 163 || mode == MODE_CLASSIC && level == 8 && actors[5].getSequence() != 162)
                            || mode == MODE_CLASSIC && level == 0 && game.phase < 14 && actors[2].getSequence() != 5 && actors[2].getSequenceTime() == 100 && game.phase != 11
                            || mode == MODE_MAZE && currentPuzzle == 0 && game.phase < 4 && actors[2].getSequence() != 5 && actors[2].getSequenceTime() == 100
                            || mode == MODE_EXPERIMENT && game.phase < 4 && actors[2].getSequence() != 5 && actors[2].getSequenceTime() == 100) {
                        // Skip straight to the end of the dialogue
                        if (mode == MODE_CLASSIC) {
                            // A skip jumps to the last step (15 for level 0, 4 otherwise) and sets
                            // the level's flag. That flag is then saved, so the later level-start
                            // checks go straight to screen 8.
                            if (level == 0) {
                                game.phase = 15;
                                actors[2].setSequence(5);
                            } else {
                                game.phase = 4;
                                actors[2].setSequence(3);
                            }
                        } else if (mode == MODE_MAZE) {
                            game.phase = 4;
                            actors[2].setSequence(5);
                        } else if (mode == MODE_EXPERIMENT) {
                            game.phase = 4;
                            actors[2].setSequence(5);
                        }
                        if (mode == MODE_CLASSIC) {
                            if (level == 1) {
                                game.level1IntroSeen = true;
                            } else if (level == 5) {
                                game.level5IntroSeen = true;
                            } else if (level == 12) {
                                game.level12IntroSeen = true;
                            } else if (level == 18) {
                                game.level18IntroSeen = true;
                            } else if (level == 8) {
                                game.level8IntroSeen = true;
                            } else if (level == 14) {
                                game.level14IntroSeen = true;
                            } else if (level == 0) {
                                game.level0IntroSeen = true;
                            }
                        } else if (mode == MODE_MAZE && currentPuzzle == 0) {
                            game.puzzleIntroSeen = true;
                        } else if (mode == MODE_EXPERIMENT) {
                            game.endlessIntroSeen = true;
                        }
                        game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
                        game.flushKeys(59);
                    } else if (mode == MODE_CLASSIC && level != 0 && game.phase == 3 && actors[2].getSequenceTime() >= 10
                            || mode == MODE_CLASSIC && level == 0 && game.phase == 14 && actors[2].getSequenceTime() >= 10
                            || mode == MODE_MAZE && game.phase == 4 && actors[2].getSequenceTime() >= 100 || mode == MODE_EXPERIMENT && game.phase == 4 && actors[2].getSequenceTime() >= 100) {
                        game.phase = 0;
                        if (mode == MODE_CLASSIC) {
                            if (level == 0) {
                                actors[2].setSequence(4);
                                actors[0].setSequence(6);
                                actors[1].setSequence(7);
                            } else {
                                actors[2].setSequence(2);
                                actors[0].setSequence(0);
                                actors[1].setSequence(1);
                            }
                        } else if (mode == MODE_MAZE || mode == MODE_EXPERIMENT) {
                            actors[2].setSequence(4);
                            actors[0].setSequence(6);
                            actors[1].setSequence(7);
                        }
                        if (mode == MODE_CLASSIC) {
                            if (level == 1) {
                                actors[3].setSequence(10);
                                actors[5].setSequence(160);
                                actors[4].setSequence(24);
                                game.level1IntroSeen = true;
                            } else if (level == 5) {
                                actors[3].setSequence(181);
                                actors[4].setSequence(24);
                                actors[5].setSequence(19);
                                game.level5IntroSeen = true;
                            } else if (level == 12) {
                                actors[3].setSequence(208);
                                actors[4].setSequence(24);
                                actors[5].setSequence(13);
                                game.level12IntroSeen = true;
                            } else if (level == 18) {
                                actors[5].setSequence(169);
                                actors[4].setSequence(24);
                                actors[3].setSequence(14);
                                game.level18IntroSeen = true;
                            } else if (level == 8) {
                                actors[3].setSequence(11);
                                actors[5].setSequence(161);
                                actors[4].setSequence(24);
                                game.level8IntroSeen = true;
                            } else if (level == 14) {
                                actors[3].setSequence(15);
                                actors[5].setSequence(164);
                                actors[4].setSequence(24);
                                game.level14IntroSeen = true;
                            } else if (level == 0) {
                                actors[3].setSequence(165);
                                game.level0IntroSeen = true;
                            }
                        } else if (mode == MODE_MAZE && currentPuzzle == 0) {
                            actors[3].setSequence(179);
                            game.puzzleIntroSeen = true;
                        } else if (mode == MODE_EXPERIMENT) {
                            actors[3].setSequence(180);
                            game.endlessIntroSeen = true;
                        }
                        game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
                        game.setupScreen();
                        game.flushKeys(59);
                    }
                    // lineHeight and the selection are cleared on every Back press here, even when
                    // neither branch above matched.
                    GameScreen2.lineHeight = 0;
                    game.selectedItem = 0;
                } else if (game.isLeftSoftKeyPressed()) {
                    // Action advances the text only after actors[2] reaches elapsed 100.
                    if (actors[2].getSequenceTime() >= 100) {
                        // On level 0, step 11 holds until actors[3] reaches elapsed 4060.
                        if (mode == MODE_CLASSIC && level == 0 && game.phase == 11 && actors[3].getSequenceTime() < 4060) {
                            return;
                        }
                        // Level 8 has an extra line at step 1. With textKey 91, the text moves to
                        // 92 and actors[3] changes animation while phase stays at 1. The next
                        // press then advances both textKey and phase.
                        if (mode == MODE_CLASSIC && level == 8) {
                            if (game.phase == 1) {
                                if (game.textKey == 91) {
                                    game.textKey++;
                                    actors[3].setSequence(12);
                                } else if (actors[5].getSequence() != 162) {
                                    game.textKey++;
                                    game.phase++;
                                }
                            } else if (actors[5].getSequence() != 162) {
                                game.textKey++;
                                game.phase++;
                            }
                        } else if (mode == MODE_MAZE || mode == MODE_EXPERIMENT || mode == MODE_CLASSIC && level == 0 || mode == MODE_CLASSIC && level == 1 && actors[5].getSequence() != 159
                                || mode == MODE_CLASSIC && level == 5 && actors[3].getSequence() != 182 || mode == MODE_CLASSIC && level == 12 && actors[3].getSequence() != 209
                                || mode == MODE_CLASSIC && level == 18 && actors[5].getSequence() != 170 || mode == MODE_CLASSIC && level == 14 && actors[5].getSequence() != 163
                                || mode == MODE_CLASSIC && level == 8 && actors[5].getSequence() != 162) {
                            game.phase++;
                        }
                        // On level 0, steps 2, 3, 4, 7, 9 and 11 each change the animation of
                        // actors[3]. Steps 3 and 9 also place game.mainSprite at a fixed position.
                        if (mode == MODE_CLASSIC && level == 0) {
                            if (game.phase == 2) {
                                actors[3].setSequence(166);
                            }
                            if (game.phase == 3) {
                                actors[3].setSequence(173);
                                game.mainSprite.setSequence(174);
                                game.spriteX = 3;
                                game.spriteY = 70;
                            }
                            if (game.phase == 4) {
                                actors[3].setSequence(171);
                            }
                            if (game.phase == 7) {
                                actors[3].setSequence(172);
                            }
                            if (game.phase == 9) {
                                actors[3].setSequence(176);
                                game.mainSprite.setSequence(177);
                                game.spriteX = 10;
                                game.spriteY = 3;
                            }
                            if (game.phase == 11) {
                                actors[3].setSequence(167);
                            }
                        }
                        if ((mode == MODE_CLASSIC && level != 0 && game.phase == 2 && (mode == MODE_CLASSIC && level == 1 && actors[5].getSequence() != 159
                                || mode == MODE_CLASSIC && level == 5 && actors[3].getSequence() != 182 || mode == MODE_CLASSIC && level == 12 && actors[3].getSequence() != 209
                                || mode == MODE_CLASSIC && level == 18 && actors[5].getSequence() != 170 || mode == MODE_CLASSIC && level == 8 && actors[5].getSequence() != 162
                                || mode == MODE_CLASSIC && level == 14 && actors[5].getSequence() != 163) || mode == MODE_CLASSIC && level == 0 && game.phase == 15
                                || mode == MODE_MAZE && currentPuzzle == 0 && game.phase == 4 || mode == MODE_EXPERIMENT && game.phase == 4) && mode == MODE_CLASSIC) {
                            if (level == 1) {
                                actors[5].setSequence(159);
                            } else if (level == 5) {
                                actors[3].setSequence(182);
                            } else if (level == 12) {
                                actors[3].setSequence(209);
                            } else if (level == 18) {
                                actors[5].setSequence(170);
                            } else if (level == 8) {
                                actors[5].setSequence(162);
                            } else if (level == 14) {
                                actors[5].setSequence(163);
                            }
                        }
                        // Once the step passes the last line, it is pinned: 15 for level 0, 4 for
                        // other levels, and 3 in modes 1 and 2. The mode's flag is then written
                        // and saved.
                        if ((mode == MODE_CLASSIC && level != 0 && game.phase >= 3) || (mode == MODE_CLASSIC && level == 0 && game.phase > 14) || (mode == MODE_MAZE && currentPuzzle == 0 && game.phase > 3) || (mode == MODE_EXPERIMENT && game.phase > 3)) {
                            if (mode == MODE_CLASSIC) {
                                if (level == 0) {
                                    game.phase = 15;
                                    actors[2].setSequence(5);
                                } else {
                                    game.phase = 4;
                                    actors[2].setSequence(3);
                                }
                            } else if (mode == MODE_MAZE && currentPuzzle == 0) {
                                game.phase = 3;
                                actors[2].setSequence(5);
                            } else if (mode == MODE_EXPERIMENT) {
                                game.phase = 3;
                                actors[2].setSequence(5);
                            }
                            if (mode == MODE_CLASSIC) {
                                if (level == 1) {
                                    game.level1IntroSeen = true;
                                } else if (level == 5) {
                                    game.level5IntroSeen = true;
                                } else if (level == 12) {
                                    game.level12IntroSeen = true;
                                } else if (level == 18) {
                                    game.level18IntroSeen = true;
                                } else if (level == 8) {
                                    game.level8IntroSeen = true;
                                } else if (level == 14) {
                                    game.level14IntroSeen = true;
                                } else if (level == 0) {
                                    game.level0IntroSeen = true;
                                }
                            } else if (mode == MODE_MAZE && currentPuzzle == 0) {
                                game.puzzleIntroSeen = true;
                            } else if (mode == MODE_EXPERIMENT) {
                                game.endlessIntroSeen = true;
                            }
                            game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
                        }
                    }
                    game.selectedItem = 0;
                    GameScreen2.lineHeight = 0;
                    game.setupScreen();
                    game.flushKeys(59);
                }
                // Up returns, so Up and Down are never both applied in one call. The selection
                // stays within 0 to lastLineIndex.
                if (game.isUpPressed()) {
                    if (game.selectedItem > 0) {
                        game.selectedItem--;
                    }
                    game.flushKeys(450);
                    return;
                }
                if (game.isDownPressed()) {
                    if (game.selectedItem < game.lastLineIndex) {
                        game.selectedItem++;
                    }
                    game.flushKeys(460);
                }
                return;

            case 18:
                // On screen 18, Action at bonusIntroTimer 31 moves the timer straight to 100.
                if (game.bonusIntroTimer == 31 && game.isLeftSoftKeyPressed()) {
                    game.bonusIntroTimer = 100;
                }
                if (game.isUpPressed()) {
                    if (game.selectedItem > 0) {
                        game.selectedItem--;
                    }
                    game.flushKeys(450);
                    break;
                }
                if (game.isDownPressed()) {
                    if (game.selectedItem < game.lastLineIndex) {
                        game.selectedItem++;
                    }
                    game.flushKeys(460);
                }
                // Screen 18 breaks instead of returning, so it continues into the in-play handling
                // after the switch.
                break;

            case 20:
                if (game.isUpPressed()) {
                    // languageScroll is the scroll offset for a window of four rows, kept between 0
                    // and langCount - 4. When Up lands beyond row 4, the offset jumps to its
                    // maximum, so 7 entries give offset 3.
                    game.selectedItem = game.prevIndex(langCount - 1);

                    if (langCount > 4) {
                        if (game.selectedItem > 4) {
                            game.languageScroll = langCount - 4;
                        } else if (game.languageScroll > 0) {
                            game.languageScroll = game.languageScroll - 1;
                        }
                    }
                    game.flushKeys(450);
                } else if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(langCount - 1);
                    if (langCount > 4) {
                        // Down scrolls one row at a time once the selection reaches row 4. Landing
                        // on row 0 returns the window to the top.
                        if (game.selectedItem >= 4 && game.languageScroll < langCount - 4) {
                            game.languageScroll = game.languageScroll + 1;
                        } else if (game.selectedItem == 0) {
                            game.languageScroll = 0;
                        }
                    }
                    game.flushKeys(460);
                }
                // Lists of four entries or fewer never scroll.
                if (langCount < 5) {
                    game.languageScroll = 0;
                }
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    game.languageScroll = 0;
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

                    startSound(1);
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
                if ((game.isLeftSoftKeyPressed() || game.isSelectPressed()) && game.editing) {
                    game.editing = false;

                    game.profileCreated = true;
                    game.optionTwo = true;
                    game.SCREEN = 24;
                    game.setupScreen();
                    // This path commits the name with argument 0. The slot name entry on screen 31
                    // commits with selectedSlot.
                    game.commitName(0);
                    game.flushKeys(555);
                }
                game.updateTextInput();
                if (game.isRightSoftKeyPressed()) {
                    game.SCREEN = 1;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 22:
                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(game.lastGroupIndex);
                    game.flushKeys(555);
                }
                if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(game.lastGroupIndex);
                    game.flushKeys(555);
                }
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    game.optionTwo = false;
                    game.profileCreated = true;

                    image = null;
                    game.currentGroup = game.selectedItem;
                    // Choosing a group starts at its first level, so group 3 gives level 15.
                    level = game.currentGroup * 5;
                    resetState();
                    game.frameCounter = 0;
                    mode = MODE_CLASSIC;
                    if ((level == 0 && !game.level0IntroSeen) || (level == 1 && !game.level1IntroSeen) || (level == 5 && !game.level5IntroSeen) || (level == 12 && !game.level12IntroSeen) || (level == 18 && !game.level18IntroSeen) || (level == 8 && !game.level8IntroSeen) || (level == 14 && !game.level14IntroSeen)) {
                        stopSound();
                        game.SCREEN = 16;
                        game.setupScreen();
                    } else {
                        stopSound();
                        game.SCREEN = 8;
                        game.setupScreen();
                    }
                    game.flushKeys(59);
                }
                if (game.isRightSoftKeyPressed()) {
                    game.SCREEN = 24;
                    game.selectedItem = 0;
                    game.setupScreen();
                    game.flushKeys(59);
                }
                return;

            case 23: // load game
                if (game.isUpPressed()) {
                    // With unlockedPuzzles 0 the list is empty, so movement and selection are ignored.
                    if (unlockedPuzzles > 0) {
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
                    if (unlockedPuzzles > 0) {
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
                if (game.isLeftSoftKeyPressed() || game.isKey5Pressed() || game.isSelectPressed()) {
                    if (unlockedPuzzles > 0) {

                        game.scrollOffset = 0;
                        mode = MODE_MAZE;
                        // The chosen row becomes currentPuzzle for mode 1. Row 0 alone goes to
                        // screen 16, and only while puzzleIntroSeen is false.
                        currentPuzzle = game.selectedItem;
                        releaseResources();
                        resetState();
                        if (currentPuzzle == 0 && !game.puzzleIntroSeen) {
                            game.SCREEN = 16;
                        } else {
                            game.SCREEN = 8;
                        }
                        game.setupScreen();
                        game.flushKeys(555);
                    }
                }
                if (game.isRightSoftKeyPressed()) {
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
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {

                    // With optionOne set and optionTwo clear, this menu has four entries: start
                    // level, screen 22, screen 23 and mode 2. Otherwise it has three, and entry 0
                    // starts the level only while unusedFlag is set.
                    if (game.optionOne && !game.optionTwo) {
                        switch (game.selectedItem) {
                            case 0: {
                                game.unusedFlag = false;
                                resetState();
                                game.frameCounter = 0;
                                mode = MODE_CLASSIC;
                                if ((level == 0 && !game.level0IntroSeen) || (level == 1 && !game.level1IntroSeen) || (level == 5 && !game.level5IntroSeen) || (level == 12 && !game.level12IntroSeen) || (level == 18 && !game.level18IntroSeen) || (level == 8 && !game.level8IntroSeen) || (level == 14 && !game.level14IntroSeen)) {
                                    releaseResources();
                                    stopSound();
                                    game.SCREEN = 16;
                                    game.setupScreen();
                                } else {
                                    releaseResources();
                                    stopSound();

                                    game.SCREEN = 8;
                                    game.setupScreen();
                                }
                                break;
                            }
                            case 1:
                                if (game.optionOne) {
                                    game.persistState((byte) 1, saveRecordIds[game.selectedSlot]);
                                    // slotNamesBackup was filled when the slot was picked on screen
                                    // 30 or 32. Copying it back leaves slotNames as they were
                                    // then, whatever the mode-1 call left in them.
                                    game.slotNames[0] = game.slotNamesBackup[0];
                                    game.slotNames[1] = game.slotNamesBackup[1];
                                    game.slotNames[2] = game.slotNamesBackup[2];
                                    game.SCREEN = 22;
                                } else {
                                    game.SCREEN = 22;
                                }
                                break;
                            case 2:
                                game.SCREEN = 23;
                                game.setupScreen();
                                stopSound();
                                break;
                            case 3:
                                stopSound();
                                // Mode 2 goes to screen 16 until endlessIntroSeen is set.
                                mode = MODE_EXPERIMENT;
                                resetState();
                                image = null;

                                game.frameCounter = 0;
                                if (!game.endlessIntroSeen) {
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
                                    mode = MODE_CLASSIC;
                                    if ((level == 0 && !game.level0IntroSeen) || (level == 1 && !game.level1IntroSeen) || (level == 5 && !game.level5IntroSeen) || (level == 12 && !game.level12IntroSeen) || (level == 18 && !game.level18IntroSeen) || (level == 8 && !game.level8IntroSeen) || (level == 14 && !game.level14IntroSeen)) {
                                        releaseResources();
                                        stopSound();
                                        game.SCREEN = 16;

                                        game.setupScreen();
                                    } else {
                                        releaseResources();
                                        stopSound();

                                        game.SCREEN = 8;

                                        game.setupScreen();
                                    }
                                } else {
                                    if (game.optionOne) {
                                        game.optionOne = false;
                                        game.persistState((byte) 1, saveRecordIds[game.selectedSlot]);
                                        game.slotNames[0] = game.slotNamesBackup[0];
                                        game.slotNames[1] = game.slotNamesBackup[1];
                                        game.slotNames[2] = game.slotNamesBackup[2];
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
                                stopSound();
                                break;
                            case 2:
                                stopSound();
                                mode = MODE_EXPERIMENT;
                                resetState();
                                image = null;
                                game.frameCounter = 0;
                                if (!game.endlessIntroSeen) {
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
                if (game.isRightSoftKeyPressed()) {
                    // Back clears optionOne and saves in mode 0 before returning to the main menu.
                    game.optionOne = false;
                    game.SCREEN = 1;
                    game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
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
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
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
                if (game.isRightSoftKeyPressed()) {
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
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    // helpMenuItem keeps the chosen row, so Back from screens 43, 5 and 6 highlights
                    // it again.
                    game.helpMenuItem = game.selectedItem;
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
                if (game.isRightSoftKeyPressed()) {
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
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) { // Slot selection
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
                if (game.isRightSoftKeyPressed()) {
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
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {

                    game.optionOne = true;
                    game.selectedSlot = game.selectedItem;
                    // Continuing needs an occupied slot. An empty one only shows the notice and
                    // stays on this screen.
                    if (!game.slotNames[game.selectedSlot].equals(game.emptyLabel)) { // Load
                        game.savedName = game.slotNames[game.selectedSlot];
                        // The three names are held in slotNamesBackup across the two persistState
                        // calls and copied back afterwards. This keeps slotNames at the values
                        // they had before those calls.
                        game.slotNamesBackup[0] = game.slotNames[0];
                        game.slotNamesBackup[1] = game.slotNames[1];
                        game.slotNamesBackup[2] = game.slotNames[2];
                        game.persistState((byte) 0, 0);
                        game.selectedSlot = game.selectedItem;
                        game.persistState((byte) 1, saveRecordIds[game.selectedSlot]);
                        game.slotNames[0] = game.slotNamesBackup[0];
                        game.slotNames[1] = game.slotNamesBackup[1];
                        game.slotNames[2] = game.slotNamesBackup[2];
                        game.SCREEN = 24;
                        game.setupScreen();
                    } else {
                        game.noticeVisible = true;
                    }
                    game.flushKeys(555);
                }
                if (game.isRightSoftKeyPressed()) {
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
                if ((game.isLeftSoftKeyPressed() || game.isSelectPressed()) && game.editing) { // Confirm name
                    game.editing = false;
                    game.unusedFlag = false;
                    game.SCREEN = 24;
                    game.setupScreen();
                    game.commitName(game.selectedSlot);
                    game.resetProgress();
                    game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
                    game.persistState((byte) 0, 0);
                    game.flushKeys(555);
                }
                // Back from name entry works only while the slot is still empty, so a slot being
                // overwritten from screen 32 cannot back out here.
                if (game.isRightSoftKeyPressed() && game.slotNames[game.selectedSlot].equals(game.emptyLabel)) {
                    game.SCREEN = 29;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                game.updateTextInput();
                return;

            case 32:
                if (game.isLeftSoftKeyPressed()) { // YES
                    game.SCREEN = 31;
                    // selectedSlot is taken before the mode-1 call and put back after it, as are
                    // the three names. The overwrite therefore keeps the slot and names chosen on
                    // screen 29.
                    int tempSlot = game.selectedSlot;
                    game.slotNamesBackup[0] = game.slotNames[0];
                    game.slotNamesBackup[1] = game.slotNames[1];
                    game.slotNamesBackup[2] = game.slotNames[2];
                    game.persistState((byte) 1, saveRecordIds[game.selectedSlot]);
                    game.selectedSlot = tempSlot;
                    game.slotNames[0] = game.slotNamesBackup[0];
                    game.slotNames[1] = game.slotNamesBackup[1];
                    game.slotNames[2] = game.slotNamesBackup[2];
                    game.resetTextInput();
                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isRightSoftKeyPressed()) { // NO
                    game.SCREEN = 29;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 33: // story unlock
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed() || game.isKey5Pressed()) {
                    // The group just unlocked becomes the current one on the group screen.
                    game.currentGroup = game.highestGroup;
                    game.SCREEN = 22;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 34:
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    if ((level == 0 && !game.level0IntroSeen) || (level == 1 && !game.level1IntroSeen) || (level == 5 && !game.level5IntroSeen) || (level == 12 && !game.level12IntroSeen) || (level == 18 && !game.level18IntroSeen) || (level == 8 && !game.level8IntroSeen) || (level == 14 && !game.level14IntroSeen)) {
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
                if (game.isLeftSoftKeyPressed()) {
                    releaseResources();
                    game.SCREEN = 1;
                    // returnScreen 9 makes a later resume from the pause menu go to screen 9
                    // instead of 18.
                    returnScreen = 9;
                    game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
                    game.setupScreen();
                    game.frameCounter = 0;
                    game.selectedItem = 0;
                    game.flushKeys(59);
                }
                if (game.isRightSoftKeyPressed()) {
                    game.SCREEN = 14;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 36:
                if (game.isLeftSoftKeyPressed()) {
                    game.SCREEN = 10;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 39:

                if (game.isUpPressed()) {
                    // Screen 39 scrolls the same way as screen 20. It also needs an entry in
                    // labels for every index the list can select.
                    game.selectedItem = game.prevIndex(langCount - 1);

                    if (langCount > 4) {
                        if (game.selectedItem > 4) {
                            game.languageScroll = langCount - 4;
                        } else if (game.languageScroll > 0) {
                            game.languageScroll = game.languageScroll - 1;
                        }
                    }
                    game.flushKeys(450);
                } else if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(langCount - 1);
                    if (langCount > 4) {
                        if (game.selectedItem >= 4 && game.languageScroll < langCount - 4) {
                            game.languageScroll = game.languageScroll + 1;
                        } else if (game.selectedItem == 0) {
                            game.languageScroll = 0;
                        }
                    }
                    game.flushKeys(460);
                }
                if (langCount < 5) {
                    game.languageScroll = 0;
                }
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    game.languageScroll = 0;
                    // Leaving the list returns to screen 18 if the pause came from there.
                    // Otherwise it returns to screen 9, with the same in-play reset as the pause
                    // menu's resume.
                    if (returnScreen == 18) {
                        game.SCREEN = 18;

                    } else {
                        game.SCREEN = 9;
                        if (bonusStageEarned && !bonusStageDone && transitionState == 0) {
                            followUpQueued = 0;
                            spriteBanks[1][0].setSequence(2);
                            enqueueEvent(7, 0, 0, 0, 0, 0, 0);

                            followUpQueued = 0;
                            clockTicks = 0;
                            game.bonusClock = 77;

                            transitionState = 0;
                            fadeLevel = 0;

                            stopSound();
                        }
                    }
                    loadDemoMessage(game.selectedItem);
                    loadText(labels[game.selectedItem]);
                    loadFonts(game.selectedItem);

                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isRightSoftKeyPressed()) {
                    game.SCREEN = 14;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 40:
                // Only modes 0 and 1 leave screen 40 here. Mode 1 goes back to the list screen 23.
                if (mode == MODE_CLASSIC) {
                    if (game.isLeftSoftKeyPressed() || game.isSelectPressed() || game.isKey5Pressed()) {
                        game.SCREEN = 1;
                        game.setupScreen();
                        game.flushKeys(5);
                    }
                }
                if (mode == MODE_MAZE) {
                    if (game.isLeftSoftKeyPressed() || game.isSelectPressed() || game.isKey5Pressed()) {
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
                if (game.isRightSoftKeyPressed()) {
                    game.selectedItem = 0;
                    game.selectedItem = game.helpMenuItem;
                    game.SCREEN = 26;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 44:
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    try {
                        this.platformRequest(demoUrl);
                    } catch (Exception e) {

                    }
                    // The selection resets whether or not the request throws.
                    game.selectedItem = 0;

                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isRightSoftKeyPressed()) {
                    game.selectedItem = game.mainMenuItem;
                    game.SCREEN = 1;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 45:
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    try {
                        this.platformRequest(playerName);
                    } catch (Exception e) {

                    }
                    game.selectedItem = 0;

                    game.setupScreen();
                    game.flushKeys(555);
                }
                if (game.isRightSoftKeyPressed()) {
                    game.selectedItem = 0;
                    game.selectedItem = game.mainMenuItem;
                    game.SCREEN = 1;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 46:

                if (game.isUpPressed()) {
                    game.selectedItem = game.prevIndex(langCount - 1);

                    if (langCount > 4) {
                        if (game.selectedItem > 4) {
                            game.languageScroll = langCount - 4;
                        } else if (game.languageScroll > 0) {
                            game.languageScroll = game.languageScroll - 1;
                        }
                    }
                    game.flushKeys(450);
                } else if (game.isDownPressed()) {
                    game.selectedItem = game.nextIndex(langCount - 1);
                    if (langCount > 4) {
                        if (game.selectedItem >= 4 && game.languageScroll < langCount - 4) {
                            game.languageScroll = game.languageScroll + 1;
                        } else if (game.selectedItem == 0) {
                            game.languageScroll = 0;
                        }
                    }
                    game.flushKeys(460);
                }
                if (langCount < 5) {
                    game.languageScroll = 0;
                }
                if (game.isLeftSoftKeyPressed() || game.isSelectPressed()) {
                    game.languageScroll = 0;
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
                if (game.isRightSoftKeyPressed()) {
                    game.selectedItem = 1;
                    game.SCREEN = 4;
                    game.setupScreen();
                    game.flushKeys(555);
                }
                return;

            case 47:
                if (game.isLeftSoftKeyPressed()) {
                    try {
                        this.platformRequest(demoUrl);
                    } catch (Exception e) {

                    }
                } else if (game.isRightSoftKeyPressed()) {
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
        if (game.isLeftSoftKeyPressed()) {
            if (mode == MODE_MAZE) {
                if (mazePopupState == 1) {
                    mazePopupState = 2;
                }
            }
            if (mode == MODE_CLASSIC) {
                if (classicPopupState == 1) {
                    classicPopupState = 2;
                }
            }
        }
        // Debug keys for stepping through levels
        if (debugKeysProperty != null && debugKeysProperty.equals("1")) {
            if (game.isClearPressed()) {
                stopSound();
                if (mode == MODE_CLASSIC) {
                    if (level > 0) {
                        level--;
                    } else {
                        level = 24;
                    }
                    resetState();
                    if ((level == 0 && !game.level0IntroSeen) || (level == 1 && !game.level1IntroSeen) || (level == 5 && !game.level5IntroSeen) || (level == 12 && !game.level12IntroSeen) || (level == 18 && !game.level18IntroSeen) || (level == 8 && !game.level8IntroSeen) || (level == 14 && !game.level14IntroSeen)) {
                        releaseResources();
                        game.SCREEN = 16;
                    } else {
                        releaseResources();
                        game.SCREEN = 8;
                    }
                } else if (mode == MODE_MAZE) {
                    if (currentPuzzle > 0) {
                        currentPuzzle--;
                    } else {
                        currentPuzzle = 14;
                    }

                    game.SCREEN = 8;
                    resetState();
                }
                game.setupScreen();
                game.flushKeys(57);
            }
            if (game.isBackPressed()) {
                stopSound();
                if (mode == MODE_CLASSIC) {
                    if (level < 24) {
                        level++;
                    } else {
                        level = 0;
                    }
                    resetState();
                    if ((level == 0 && !game.level0IntroSeen) || (level == 1 && !game.level1IntroSeen) || (level == 5 && !game.level5IntroSeen) || (level == 12 && !game.level12IntroSeen) || (level == 18 && !game.level18IntroSeen) || (level == 8 && !game.level8IntroSeen) || (level == 14 && !game.level14IntroSeen)) {
                        releaseResources();
                        game.SCREEN = 16;
                    } else {
                        releaseResources();
                        game.SCREEN = 8;
                    }
                } else if (mode == MODE_MAZE) {
                    if (currentPuzzle < 14) {
                        currentPuzzle++;
                    } else {
                        currentPuzzle = 0;
                    }
                    releaseResources();

                    game.SCREEN = 8;
                    resetState();
                }
                game.setupScreen();
                game.flushKeys(57);
            }
        }
        if (game.isRightSoftKeyPressed()) {
            // Pausing is refused while goalReached or roundLost is set.
            if (!goalReached && !roundLost) {
                stopSound();
                game.selectedItem = 0;
                game.SCREEN = 14;

                // savedFadeLevel is written only when transitionState is 1, which is the state in
                // which resume reads it back into fadeLevel.
                if (transitionState == 1) {
                    savedFadeLevel = fadeLevel;
                }
                game.setupScreen();
                game.flushKeys(555);
            }
        }

        // In-play input is read only on screen 9 in phase 1, when no blocking flag is set and
        // spriteBanks[1][0] is not on animation 2. It is also read on screen 18 once bonusIntroTimer
        // reaches 141 in phase 1 while time is not up. Setting phase to 2 on release below closes
        // this gate, so one release is acted on once.
        if (
                (game.SCREEN == 9) && ((((phase == 1) && (!goalReached && !blocked && !roundLost && (!forcedNext && !bonusActive && spriteBanks[1][0].getSequence() != 2) && active && allowInput)))) || ((game.SCREEN == 18 && (game.bonusIntroTimer >= 141 && !timeUp && phase == 1 && active && allowInput)))) {
            // Modes 0 and 1 wait until their popup state has reached 2. Mode 2 has no such wait.
            if (mode == MODE_MAZE) {
                if (mazePopupState != 2) {
                    return;
                }
            }

            if (mode == MODE_CLASSIC) {
                if (classicPopupState != 2) {
                    return;
                }

            }
            int keyMask = 0x200000 | keyBit(21);
            if ((getHeldKeys() & keyMask) != 0) {
                // Pressing starts the charge. chargeState keeps animation 26 from being restarted on
                // every call while the key stays down.
                if (chargeState == 0) {
                    spriteBanks[0][0].setSequence(26);
                    chargeState = 1;

                }

                // Holding until elapsed 1740 resets the aim marker and line to their start (x 23 and 26) and
                // restarts animation 26. chargeState stays 1, so the next release still fires.
                if (chargeState == 1 && spriteBanks[0][0].getSequenceTime() >= 1740) {
                    hold = -1;
                    aimMarkerX = 23;
                    aimLineX = aimMarkerX + 3;
                    lastLauncherFrame = 0;
                    spriteBanks[0][0].setSequence(26);
                    flagC = 0;
                }
            }

            // Release means no key is down at all, so holding any other key keeps the charge
            // pending.
            if (getHeldKeys() == 0) {
                if (chargeState == 1) {
                    startSound(4);
                    // launcherStep never drops below 0. The column is half the remaining steps, and
                    // the bar position moves 5 per step from 23. For example, launcherStep 4 gives
                    // column 2 and launchX 43.
                    if (launcherStep > 0) {
                        launcherStep--;
                    }
                    cooldown = false;
                    pieceColumn = (byte) (launcherStep / 2);
                    launchColumn = pieceColumn;
                    launchX = launcherStep * 5 + 23;
                    lastLauncherFrame = 0;
                    spriteBanks[0][0].setSequence(24);
                    chargeState = 0;
                    hold = -1;
                    flagC = 0;
                    // Phase 2 fails the phase == 1 test of the gate above, so later calls skip
                    // this block.
                    phase = 2;
                    // pieceType starts at -1, so unless it was set elsewhere this picks animation
                    // 42. spriteBanks[0] needs at least 91 entries.
                    spriteBanks[0][90].setSequence(43 + pieceType);
                    pieceY = 96;
                    finished = true;
                }
            }
        }
    }


    public void drawBonusScreen(Graphics graphics) {
        drawScene(graphics);
        drawLauncher(graphics);
        paintCells(graphics);
        updateAndPaint(graphics);

        // intro phase: a short wait, then the mission dialog box
        if (game.bonusIntroTimer <= 30) {
            game.bonusIntroTimer++;
        } else if (game.bonusIntroTimer > 30 && game.bonusIntroTimer < 100) {
            graphics.setColor(0x00FF00);
            graphics.drawRect(20, 15, getScreenWidth() - 34 - 1, 69);

            graphics.setColor(0x000000);
            graphics.fillRect(21, 16, getScreenWidth() - 36, 68);

            hud.draw(graphics, 11, 0, 0, 0);

            if (game.missionType == 0) {
                game.drawWrappedText(graphics, getText(158), 23, 140 - game.wrapInset, 5, 18, -1, 0, 1);
            } else if (game.missionType == 1) {
                game.drawWrappedText(graphics, getText(159), 23, 140 - game.wrapInset, 5, 18, -1, 0, 1);
            }
        }

        // countdown texts, then the game starts
        if (game.bonusIntroTimer >= 100) {
            // The first countdown text holds for 11 frames (100..110), the rest for 10 each;
            // runStageClock runs at 141.
            if (game.bonusIntroTimer >= 100 && game.bonusIntroTimer <= 110) {
                game.drawTextLine(graphics, getText(179), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 1);
            } else if (game.bonusIntroTimer > 110 && game.bonusIntroTimer <= 120) {
                game.drawTextLine(graphics, getText(180), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 1);
            } else if (game.bonusIntroTimer > 120 && game.bonusIntroTimer <= 130) {
                game.drawTextLine(graphics, getText(181), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 1);
            } else if (game.bonusIntroTimer > 130 && game.bonusIntroTimer <= 140) {
                game.drawTextLine(graphics, getText(182), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 1);
            } else if (game.bonusIntroTimer == 141) {
                runStageClock();
            }

            // Once reached, the counter is held at 141.
            if (game.bonusIntroTimer <= 140) {
                game.bonusIntroTimer++;
            } else {
                game.bonusIntroTimer = 141;
            }
        }

        processEvents();

        drawOverlay(graphics);

        if (aimGuideOn) {
            drawImage(graphics, image, aimMarkerX, 2, Graphics.TOP | Graphics.LEFT);
        }

        if (frameTimer >= 25 && nextPieceType != -1) {
            game.mainAnim.draw(graphics, nextPieceType, nextPieceX, nextPieceY, 0);
        }

        paintBackdrop(graphics);

        game.drawHud(graphics);

        game.tickTime();

        if (transitionState == 1) {
            // fade in
            if (fadeLevel > 0) {
                fadeLevel -= 25;
                graphics.setColor(0x000000);
                drawPanel(graphics, 0, 0, getScreenWidth(), getScreenHeight(), fadeLevel);
            } else if (game.bonusIntroTimer == 100) {
                fadeLevel = 0;
            }
        } else if (transitionState == 2) {
            // fade out, then back to the intro screen
            if (fadeLevel < 250) {
                fadeLevel += 25;
            } else {
                fadeLevel = 250;
                game.SCREEN = 9;
                returnScreen = (byte) game.SCREEN;
                flashTimer = 0;
                bonusActive = false;
                forcedNext = false;
            }

            graphics.setColor(0x000000);
            drawPanel(graphics, 0, 0, getScreenWidth(), getScreenHeight(), fadeLevel);

            // restore the saved level state while the screen is dark
            if (fadeLevel == 225) {
                game.barHeight = game.savedBarHeight;
                pieceType = savedPieceType;
                nextPieceType = savedNextPieceType;
                rowsPushed = (byte) savedRowsPushed;
                game.chainCount = savedChainCount;
                spriteBanks[0][90].setSequence(pieceType);

                for (int row = 0; row < 11; row++) {
                    for (int col = 0; col < 7; col++) {
                        cellTypes[row][col] = savedBoard[row][col];
                        // Sprite numbering runs bottom-up: row 10 gives 0..6 and row 0 gives
                        // 70..76, so the grid uses spriteBanks[0][10..86], e.g. row 0, col 3 uses
                        // sprite 83.
                        int cellNum = (10 - row) * 7 + col;

                        // alternate rows are shifted; the shift flips with rowsPushed
                        int offsetX = 23;
                        if (rowsPushed % 2 != 0) {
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

                        boardCopy[row][col] = cellTypes[row][col];

                        if (cellTypes[row][col] != -1) {
                            spriteBanks[0][10 + cellNum].setSequence(0 + cellTypes[row][col]);
                            setState(row, col, 0);
                        } else {
                            // blank cell
                            setState(row, col, -1);
                            // Sequence 8 is the blank-cell picture.
                            spriteBanks[0][10 + cellNum].setSequence(8);
                        }
                        setupCell(row, col, cellNum);
                    }
                }

                if (blocked) {
                    shotActive = false;
                    chargeState = 0;
                    spriteBanks[0][0].setSequence(24);
                    finished = false;
                    frameTimer = 25;
                    phase = 0;
                    launcherStep = 0;
                    aimMarkerX = 23;
                    aimLineX = aimMarkerX + 3;
                    phase = 1;
                    pieceX = 4;
                    pieceY = 88;
                    shotIndex = 0;
                }
                return;
            }
        }
    }


    // Runs on every frame once the countdown has ended: the bonus stage's clock (game.bonusClock,
    // which drawDropLine shows on screen 18) runs while the stage is played.
    public void runStageClock() {
        tickStageClock();
    }


    public void drawOverlay(Graphics graphics) {
        game.backAnim.draw(graphics, 1, 0, 0, 0);
        if (game.SCREEN != 17) {
            game.backAnim.draw(graphics, 6, 0, 0, 0);
        }
    }


    public void drawScene(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());

        drawGradient(graphics, 0, 0, getScreenWidth(), getScreenHeight(), 150271, 60159);

        // every background layer except the first
        for (int layer = 0; layer < backdropSpriteSet.length; layer++) {
            // Layer 0 is left out here; it is painted over the rest only on screen 9 with
            // pushPending 1.
            if (layer != 0) {
                backdropSpriteSet[layer].setClock(currentTick);
                backdropSpriteSet[layer].paint(graphics);
            }
        }
        if (game.SCREEN == 17) {
            int barFrame = 2;
        }
        int barFrame = 3;

        if (mode != MODE_EXPERIMENT && mode != MODE_MAZE) {
            drawDropLine(graphics);
        }

        if (game.SCREEN == 9 || game.SCREEN == 17 || game.SCREEN == 18) {
            game.backAnim.draw(graphics, barFrame, 0, 0, 0);
        }

        if (pushPending == 1 && game.SCREEN == 9) {
            // only the first background layer
            for (int layer = 0; layer < backdropSpriteSet.length; layer++) {
                if (layer == 0) {
                    backdropSpriteSet[layer].setClock(currentTick);
                    backdropSpriteSet[layer].paint(graphics);
                }
            }
            return;
        }
    }


    // draws the 7px wide drop line
    public void drawDropLine(Graphics graphics) {
        int lineHeight = game.barHeight;
        if (game.SCREEN == 18) {
            lineHeight = game.bonusClock;
        }
        // Screen 17 is checked last, so its fixed height of 53 wins over screen 18's bonusClock.
        if (game.SCREEN == 17) {
            lineHeight = 53;
        }
        // Seven 1px columns, x 112..118, coloured symmetrically; the top is baseY minus the
        // height, e.g. barHeight 40 draws from y 76 to 116.
        graphics.setColor(0xFFFF00);
        graphics.drawLine(112, baseY - lineHeight, 112, baseY);
        graphics.setColor(0x67E198);
        graphics.drawLine(113, baseY - lineHeight, 113, baseY);
        graphics.setColor(0x009900);
        graphics.drawLine(114, baseY - lineHeight, 114, baseY);
        graphics.setColor(0x009900);
        graphics.drawLine(115, baseY - lineHeight, 115, baseY);
        graphics.setColor(0x009900);
        graphics.drawLine(116, baseY - lineHeight, 116, baseY);
        graphics.setColor(0x67E198);
        graphics.drawLine(117, baseY - lineHeight, 117, baseY);
        graphics.setColor(0xFFFF00);
        graphics.drawLine(118, baseY - lineHeight, 118, baseY);
    }


    // draws the puck launcher
    public void drawLauncher(Graphics graphics) {
        spriteBanks[0][0].setX(launcherX);
        spriteBanks[0][0].setY(launcherY);
        spriteBanks[0][0].setFlip(0);
        spriteBanks[0][0].setClock(currentTick);

        int frame = spriteBanks[0][0].getStepIndex();
        // The marker moves only when the launcher state changes, so each state moves it once
        // however many frames it lasts.
        if (frame != lastLauncherFrame) {
            lastLauncherFrame = frame;
            // States up to 14 move the marker 5px right, except on the first step while launcherStep
            // is still 0; state 15 moves nothing.
            if (frame <= 14) {
                if (launcherStep != 0) {
                    aimMarkerX += 5;
                    aimLineX += 5;
                }
                launcherStep = (byte) frame;
                if (frame != 14) {
                    pieceY++;
                }
            } else if (frame > 15 && frame <= 28) {
                aimMarkerX -= 5;
                aimLineX -= 5;
                pieceY--;
                // State 28 ends the way back: it switches the sprite mode and resets the counters
                // for the next climb.
                if (frame == 28) {
                    spriteBanks[0][0].setFlip(1);
                    launcherStep = 1;
                    lastLauncherFrame = 1;
                    sweepBackOffset = 3;
                    pieceY++;
                } else {
                    // sweepBackOffset grows by 2 per state, so launcherStep counts back down: state 16
                    // gives 13, 17 gives 12, 18 gives 11.
                    launcherStep = (byte) (frame - sweepBackOffset);
                    sweepBackOffset += 2;
                }
            }
        }

        spriteBanks[0][0].paint(graphics);

        if (aimGuideOn) {
            graphics.setColor(0xFF0000);
            drawPanel(graphics, aimLineX, 11, 2, aimLineHeight, 150);
            drawImage(graphics, image, aimMarkerX, 2, Graphics.TOP | Graphics.LEFT);
        }
    }


    // checks if this cell is occupied by a puck
    public boolean isSolid(int row, int col) {
        boolean solid = false;
        // The values -1, 9, 10 and 11 count as empty.
        if (cellTypes[row][col] != -1 && cellTypes[row][col] != 9 && cellTypes[row][col] != 10 && cellTypes[row][col] != 11) {
            solid = true;
        }
        return solid;
    }


    // picks a random colour among the pucks left on the grid, avoiding long repeats
    public int pickBoardColor() {
        int color = 0;
        // isQueued keeps one candidate per base colour, so a colour's chance does not grow with
        // how many of its pucks remain.
        for (int row = 10; row >= 0; row--) {
            for (int col = 0; col < 7; col++) {
                if (!isQueued(cellTypes[row][col]) && cellTypes[row][col] != -1 && cellTypes[row][col] != 9 && cellTypes[row][col] != 10 && cellTypes[row][col] != 13
                        && cellTypes[row][col] != 11 && cellTypes[row][col] != 15 && cellTypes[row][col] != 4) {
                    // Variants 16..19 and 21..23 count as their base colours 0..3 and 5..7.
                    int baseColor = cellTypes[row][col];
                    if (cellTypes[row][col] == 16) {
                        baseColor = 0;
                    }
                    if (cellTypes[row][col] == 18) {
                        baseColor = 2;
                    }
                    if (cellTypes[row][col] == 17) {
                        baseColor = 1;
                    }
                    if (cellTypes[row][col] == 19) {
                        baseColor = 3;
                    }
                    if (cellTypes[row][col] == 22) {
                        baseColor = 6;
                    }
                    if (cellTypes[row][col] == 23) {
                        baseColor = 7;
                    }
                    if (cellTypes[row][col] == 21) {
                        baseColor = 5;
                    }
                    pickQueue[queueSize] = baseColor;
                    queueSize++;
                }
            }
        }
        chosenIndex = -1;
        // With no eligible pucks the result is 0 and chosenIndex stays -1.
        if (queueSize > 0) {
            chosenIndex = randomRange(0, queueSize - 1);
            color = pickQueue[chosenIndex];
            if (color == pieceColor) {
                colorRepeats++;
                // Once colorRepeats passes 2 (or 1 when there are only two candidates), the next
                // candidate is taken instead, wrapping to index 0, and the count restarts at 1.
                if (queueSize > 2 && colorRepeats > 2 || queueSize == 2 && colorRepeats > 1) {
                    colorRepeats = 1;
                    chosenIndex++;
                    if (chosenIndex > queueSize - 1) {
                        chosenIndex = 0;
                    }
                    color = pickQueue[chosenIndex];
                }
            }
        }
        // Clearing every slot to -1 matters because isQueued scans the whole array; stale colours
        // would be skipped on the next call.
        for (int index = 0; index < pickQueue.length; index++) {
            pickQueue[index] = -1;
        }
        queueSize = 0;
        return color;
    }


    // checks if the base colour of this cell value is already among the candidates
    public boolean isQueued(int value) {
        boolean found = false;
        for (int index = 0; index < pickQueue.length; index++) {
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
            if (pickQueue[index] == value) {
                pickQueue[queueSize] = value;
                found = true;
                break;
            }
        }
        return found;
    }


    // Moves the falling piece through its drop states, paints it and settles it into the grid
    public void updateAndPaint(Graphics graphics) {
        // Painting and the first state change wait until frameTimer reaches 25. The field starts
        // at 0 for the first piece and is set to 25 when a piece settles, so later pieces appear
        // at once.
        if (frameTimer >= 25) {
            // State 0 becomes 1 after the spawn animation has run 280 ms.
            if (phase != 7 && spriteBanks[0][90].getSequenceTime() >= 280 && phase == 0) {
                phase = 1;
            }
            if (pieceType > -1 && phase != 7) {
                spriteBanks[0][90].setX(pieceX);
                spriteBanks[0][90].setY(pieceY);
                spriteBanks[0][90].setFlip(0);
                spriteBanks[0][90].setClock(currentTick);
                // setX and setY received the old position before this advance, so the hit boxes
                // below are placed at the advanced one.
                pieceX += spriteBanks[0][90].getDeltaX();
                pieceY += spriteBanks[0][90].getDeltaY();
                // The boxes are copied from the sprite and then shifted by the piece position,
                // which puts them in screen coordinates for the collision tests.
                spriteBanks[0][90].fillBox(game.tileBox[0], 12);
                spriteBanks[0][90].fillBox(game.tileLeftProbe[0], 13);
                spriteBanks[0][90].fillBox(game.tileMiddleProbe[0], 14);
                spriteBanks[0][90].fillBox(game.tileRightProbe[0], 15);
                game.tileBox[0][0].x += pieceX;
                game.tileBox[0][0].y += pieceY;
                game.tileLeftProbe[0][0].x += pieceX;
                game.tileLeftProbe[0][0].y += pieceY;
                game.tileMiddleProbe[0][0].x += pieceX;
                game.tileMiddleProbe[0][0].y += pieceY;
                game.tileRightProbe[0][0].x += pieceX;
                game.tileRightProbe[0][0].y += pieceY;
                spriteBanks[0][90].paint(graphics);
            }
        }
        if (phase == 2 && spriteBanks[0][90].getSequenceTime() >= 200) {
            // The slide moves 5 pixels per frame and can overshoot launchX before stepping back 1.
            // From 0 toward 12 it goes 0, 5, 10, 15, then continues at 14 in state 3.
            if (pieceX < launchX) {
                pieceX += 5;
            } else {
                phase = 3;
                pieceX--;
                finished = true;
            }
        }
        if (phase == 3) {
            // -1 from findCollisionRow sends the piece through nextAction; any other value is taken
            // as the row to land on.
            if (findCollisionRow(pieceColumn) == -1) {
                // The first frame after the slide only moves 4 pixels and skips the probe; state 2
                // sets finished when it hands over.
                if (finished) {
                    pieceY += 4;
                    finished = false;
                } else {
                    // A result not handled by any branch below leaves phase at 3, so the probe
                    // simply repeats on the next frame.
                    byte hit = nextAction();
                    probeResult = hit;
                    // nextAction can end the game itself; returning here skips every later state
                    // change for this frame.
                    if (roundLost) {
                        return;
                    }
                    // Results 0, 2, 8, 10 and 16 mean the piece keeps falling. It drops 9 pixels,
                    // one row pitch, per frame while pieceY is below 105, then is placed on row 10
                    // at 10 * 9 + 16 = 106.
                    if (hit != 2 && hit != 8 && hit != 10 && hit != 16 && hit != 0) {
                        if (pieceType != 12 && pieceType != 15) {
                            if (pieceType != 15 && pieceType != 12) {
                                if (hit != 4 && hit != 12 && hit != 20) {
                                    if (hit != 3 && hit != 11 && hit != 26) {
                                        if (hit == 27) {
                                            spriteBanks[0][90].setSequence(132 + pieceType);
                                            phase = 20;
                                        } else if (hit == 42) {
                                            pieceRow = 0;
                                            spriteBanks[0][90].setSequence(132 + pieceType);
                                            phase = 43;
                                        } else if (hit == 31) {
                                            pieceRow = 0;
                                            spriteBanks[0][90].setSequence(132 + pieceType);
                                            phase = 33;
                                        } else if (hit == 35) {
                                            pieceRow = 0;
                                            spriteBanks[0][90].setSequence(108 + pieceType);
                                            phase = 36;
                                        } else if (hit == 37) {
                                            pieceRow = 0;
                                            spriteBanks[0][90].setSequence(132 + pieceType);
                                            phase = 38;
                                        } else if (hit != 28 && hit != 50) {
                                            if (hit == 50) {
                                                pieceRow = 0;
                                                phase = 22;
                                            } else if (hit == 52) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 52;
                                            } else if (hit == 56) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 56;
                                            } else if (hit == 53) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 56;
                                            } else if (hit == 60) {
                                                pieceRow = 0;
                                                phase = 60;
                                            } else if (hit == 62) {
                                                pieceRow = 0;
                                                phase = 62;
                                            } else if (hit == 63) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(59 + pieceType);
                                                phase = 64;
                                            } else if (hit == 66) {
                                                pieceRow = 0;
                                                phase = 66;
                                            } else if (hit == 68) {
                                                pieceRow = 0;
                                                phase = 68;
                                            } else if (hit == 71) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 72;
                                            } else if (hit == 73) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(59 + pieceType);
                                                phase = 74;
                                            } else if (hit == 105) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 105;
                                            } else if (hit == 80) {
                                                pieceRow = 0;
                                                phase = 81;
                                            } else if (hit == 91) {
                                                pieceRow = 0;
                                                phase = 91;
                                            } else if (hit == 85) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 85;
                                            } else if (hit == 87) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(59 + pieceType);
                                                phase = 87;
                                            } else if (hit == 95) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 95;
                                            } else if (hit == 39) {
                                                pieceRow = 0;
                                                phase = 40;
                                            } else if (hit == 30) {
                                                pieceRow = 0;
                                                phase = 30;
                                            } else if (hit == 29) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(59 + pieceType);
                                                phase = 29;
                                            } else if (hit == 46) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(59 + pieceType);
                                                phase = 47;
                                            } else if (hit == 97) {
                                                pieceRow = 0;
                                                phase = 97;
                                            } else if (hit == 99) {
                                                pieceRow = 0;
                                                phase = 99;
                                            } else if (hit == 110) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 110;
                                            } else if (hit == 120) {
                                                pieceRow = 0;
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 120;
                                            } else if (hit != 6 && hit != 14 && hit != 24) {
                                                if (hit != 7 && hit != 15) {
                                                    if (hit == 125) {
                                                        spriteBanks[0][90].setSequence(59 + pieceType);
                                                        phase = 125;
                                                    } else if (hit != 17 && hit != 18 && hit != 21) {
                                                        // These probe results end the game: popup 7, sound
                                                        // stopped, and a return before any state change. The
                                                        // roundLost test keeps this from running twice.
                                                        if ((hit == 1 || hit == 5 || hit == 13 || hit == 22 || hit == 23
                                                                || hit == 25 || hit == 45) && !roundLost) {
                                                            roundLost = true;
                                                            spriteBanks[1][0].setSequence(2);
                                                            enqueueEvent(7, 30, 0, 0, 0, 0, 0);
                                                            followUpQueued = 0;
                                                            stopSound();
                                                            return;
                                                        }
                                                    } else if (pieceColumn == 0) {
                                                        spriteBanks[0][90].setSequence(108 + pieceType);
                                                        phase = 11;
                                                    } else if (pieceColumn == 6) {
                                                        spriteBanks[0][90].setSequence(132 + pieceType);
                                                        phase = 9;
                                                    } else {
                                                        spriteBanks[0][90].setSequence(132 + pieceType);
                                                        phase = 9;
                                                    }
                                                } else {
                                                    spriteBanks[0][90].setSequence(108 + pieceType);
                                                    phase = 11;
                                                }
                                            } else {
                                                spriteBanks[0][90].setSequence(132 + pieceType);
                                                phase = 9;
                                            }
                                        } else {
                                            pieceRow = 0;
                                            phase = 22;
                                        }
                                    } else {
                                        spriteBanks[0][90].setSequence(59 + pieceType);
                                        phase = 14;
                                    }
                                } else {
                                    spriteBanks[0][90].setSequence(83 + pieceType);
                                    phase = 13;
                                }
                            } else if (!roundLost) {
                                roundLost = true;
                                spriteBanks[1][0].setSequence(2);
                                enqueueEvent(7, 30, 0, 0, 0, 0, 0);
                                followUpQueued = 0;
                                stopSound();
                                return;
                            }
                        } else if (pieceType == 12) {
                            phase = 6;
                            spriteBanks[0][90].setSequence(158);
                        } else if (pieceType == 15) {
                            phase = 5;
                            spriteBanks[0][90].setSequence(157);
                            startSound(8);
                        }
                    } else if (pieceY < 105) {
                        pieceY += 9;
                    } else if (game.SCREEN == 9) {
                        if (launcherStep % 2 == 0) {
                            phase = 5;
                            pieceRow = 10;
                            pieceY = pieceRow * 9 + 16 + pieceRow * 0;
                        } else {
                            phase = 4;
                            pieceRow = 10;
                            pieceY = pieceRow * 9 + 16 + pieceRow * 0 - 2;
                        }
                    } else {
                        phase = 5;
                        pieceRow = 10;
                        pieceY = pieceRow * 9 + 16 + pieceRow * 0;
                    }
                }
            } else {
                if (rowsPushed % 2 != 0) {
                    if (findCollisionRow(pieceColumn) % 2 != 0) {}
                } else if (findCollisionRow(pieceColumn) % 2 != 0) {}
                pieceRow = findCollisionRow(pieceColumn);
                // && binds tighter than ||, so each column guard covers only its own neighbour
                // test. Column 0 skips the left check and column 6 the right one, which keeps the
                // index inside the 7 columns. Touching a top box in the row below picks the raised
                // state 4, 2 pixels higher; otherwise state 5 sits on the row line.
                if (pieceColumn > 0 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[pieceRow + 1][pieceColumn - 1])
                        || game.tileMiddleProbe[0][0].intersects(game.cellBoxes[pieceRow + 1][pieceColumn])
                        || pieceColumn < 6 && game.tileMiddleProbe[0][0].intersects(game.cellBoxes[pieceRow + 1][pieceColumn + 1])) {
                    phase = 4;
                    // Row to pixel: row 3 gives 3 * 9 + 16 = 43, or 41 when raised. The row *
                    // 0 term adds nothing.
                    pieceY = pieceRow * 9 + 16 + pieceRow * 0 - 2;
                } else {
                    phase = 5;
                    pieceY = pieceRow * 9 + 16 + pieceRow * 0;
                }
            }
        }
        // After the raised landing finishes, piece 15 moves on only in mode 2. On SCREEN 18
        // missionType 0 the landing spot is kept in landingX and landingY, so state 6 can return the piece
        // there after animation 168.
        if (phase == 4 && placePiece()) {
            if (pieceType == 15) {
                if (mode == MODE_EXPERIMENT) {
                    phase = 6;
                    if (game.SCREEN == 18 && game.missionType == 0) {
                        landingX = pieceX;
                        landingY = pieceY;
                        spriteBanks[0][90].setSequence(168);
                        phase = 6;
                    }
                }
            } else if (pieceType != 12) {
                phase = 6;
                if (game.SCREEN == 18 && game.missionType == 0) {
                    landingX = pieceX;
                    landingY = pieceY;
                    spriteBanks[0][90].setSequence(168);
                    phase = 6;
                }
            }
        }
        if (phase == 5 && placePiece()) {
            phase = 8;
        }
        // Intermediate states like this wait 80 ms, switch to the 59-based animation and mostly
        // step one column left. A 160 ms settle state then takes over.
        if (phase == 9 && spriteBanks[0][90].getSequenceTime() >= 80) {
            spriteBanks[0][90].setSequence(59 + pieceType);
            pieceColumn--;
            phase = 10;
            pieceRow = 0;
        }
        // These states settle the piece into row 0 once the animation has run 160 ms.
        if ((phase == 111 || phase == 47 || phase == 34 || phase == 37 || phase == 53 || phase == 75
                || phase == 100 || phase == 63 || phase == 56 || phase == 29 || phase == 106
                || phase == 121 || phase == 55 || phase == 44 || phase == 41 || phase == 96)
                && spriteBanks[0][90].getSequenceTime() >= 160) {
            pieceRow = 0;
            cellTypes[pieceRow][pieceColumn] = pieceType;
            game.cellX[pieceRow][pieceColumn] = pieceX;
            // State 75 stores cellY 5 pixels above pieceY. States 47, 29, 56, 100, 63 and 41 store
            // pieceY, and the rest store it 2 pixels higher.
            if (phase != 47 && phase != 29 && phase != 56 && phase != 100 && phase != 63 && phase != 41) {
                if (phase == 75) {
                    game.cellY[pieceRow][pieceColumn] = pieceY - 5;
                } else {
                    game.cellY[pieceRow][pieceColumn] = pieceY - 2;
                }
            } else {
                game.cellY[pieceRow][pieceColumn] = pieceY;
            }
            // slot index of the cell; rows are counted from the bottom
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setState(pieceRow, pieceColumn, 0);
            spriteBanks[0][10 + i].setSequence(pieceType);
            // Unlike state 8, cells settled here get new Box objects rather than positioned
            // slot boxes. globalTimer, boardCopy and the mode 2 bookkeeping are not updated on
            // this path, unlike states 10 to 14.
            game.cellBoxes[pieceRow][pieceColumn] = new Box();
            game.cellLeftProbes[pieceRow][pieceColumn] = new Box();
            game.cellMiddleProbes[pieceRow][pieceColumn] = new Box();
            game.cellRightProbes[pieceRow][pieceColumn] = new Box();
            phase = 7;
        }
        // States 87, 98, 64, 82 and 92 first shift one column left. States 64, 82, 92 and 125
        // force row 0, while 86 and 87 keep the current row.
        if ((phase == 86 || phase == 87 || phase == 98 || phase == 64 || phase == 82 || phase == 92
                || phase == 125) && spriteBanks[0][90].getSequenceTime() >= 160) {
            if (phase == 87 || phase == 98 || phase == 64 || phase == 82 || phase == 92) {
                pieceColumn--;
            }
            if (phase == 64 || phase == 82 || phase == 92 || phase == 125) {
                pieceRow = 0;
            }
            cellTypes[pieceRow][pieceColumn] = pieceType;
            game.cellX[pieceRow][pieceColumn] = pieceX;
            if (phase != 98 && phase != 64 && phase != 82 && phase != 92 && phase != 125) {
                game.cellY[pieceRow][pieceColumn] = pieceY;
            } else {
                game.cellY[pieceRow][pieceColumn] = pieceY;
            }
            // Row 0, column 3 gives (10 - 0) * 7 + 3 = 73, so the cell sprite is
            // spriteBanks[0][83]; row 10, column 0 gives slot 0. Slots 0 to 76 map to layer
            // sprites 10 to 86, clear of the falling piece at 90.
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setState(pieceRow, pieceColumn, 0);
            spriteBanks[0][10 + i].setSequence(pieceType);
            game.cellBoxes[pieceRow][pieceColumn] = new Box();
            game.cellLeftProbes[pieceRow][pieceColumn] = new Box();
            game.cellMiddleProbes[pieceRow][pieceColumn] = new Box();
            game.cellRightProbes[pieceRow][pieceColumn] = new Box();
            phase = 7;
        }
        // With odd rowsPushed, state 43 stays unchanged and is checked again next frame.
        if (phase == 43 && spriteBanks[0][90].getSequenceTime() >= 80) {
            if (rowsPushed % 2 == 0) {
                pieceColumn--;
                spriteBanks[0][90].setSequence(59 + pieceType);
                phase = 44;
                pieceRow = 0;
            } else {
                int i = rowsPushed % 2;
            }
        }
        if (phase == 54 && spriteBanks[0][90].getSequenceTime() >= 80) {
            spriteBanks[0][90].setSequence(59 + pieceType);
            phase = 55;
            pieceRow = 0;
        }
        if (phase == 105 && spriteBanks[0][90].getSequenceTime() >= 80) {
            pieceColumn--;
            spriteBanks[0][90].setSequence(59 + pieceType);
            phase = 106;
            pieceRow = 0;
        }
        if (phase == 120 && spriteBanks[0][90].getSequenceTime() >= 80) {
            pieceColumn--;
            spriteBanks[0][90].setSequence(59 + pieceType);
            phase = 121;
            pieceRow = 0;
        }
        if (phase == 95 && spriteBanks[0][90].getSequenceTime() >= 80) {
            spriteBanks[0][90].setSequence(59 + pieceType);
            phase = 96;
            pieceRow = 0;
            pieceColumn--;
        }
        if (phase == 85 && spriteBanks[0][90].getSequenceTime() >= 80) {
            pieceColumn--;
            spriteBanks[0][90].setSequence(59 + pieceType);
            phase = 86;
            pieceRow = 0;
        }
        if (phase == 33 && spriteBanks[0][90].getSequenceTime() >= 80) {
            pieceRow = 0;
            spriteBanks[0][90].setSequence(59 + pieceType);
            phase = 34;
            pieceColumn--;
        }
        // State 31 shifts one column right and a probe result of 50 one column left. probeResult
        // still holds the result of the probe that started this landing.
        if ((phase == 61 || phase == 67 || phase == 69 || phase == 73 || phase == 57 || phase == 39
                || phase == 28 || phase == 31 || phase == 21) && spriteBanks[0][90].getSequenceTime() >= 160) {
            pieceRow = 0;
            if (phase == 31) {
                pieceColumn++;
            }
            if (probeResult == 50) {
                pieceColumn--;
            }
            cellTypes[pieceRow][pieceColumn] = pieceType;
            game.cellX[pieceRow][pieceColumn] = pieceX;
            if (phase != 73 && phase != 57 && phase != 39 && phase != 28) {
                game.cellY[pieceRow][pieceColumn] = pieceY;
            } else {
                game.cellY[pieceRow][pieceColumn] = pieceY - 2;
            }
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setState(pieceRow, pieceColumn, 0);
            spriteBanks[0][10 + i].setSequence(pieceType);
            game.cellBoxes[pieceRow][pieceColumn] = new Box();
            game.cellLeftProbes[pieceRow][pieceColumn] = new Box();
            game.cellMiddleProbes[pieceRow][pieceColumn] = new Box();
            game.cellRightProbes[pieceRow][pieceColumn] = new Box();
            phase = 7;
        }
        if (phase == 52 && spriteBanks[0][90].getSequenceTime() >= 80) {
            pieceRow = 0;
            spriteBanks[0][90].setSequence(59 + pieceType);
            phase = 53;
            pieceColumn--;
        }
        if (phase == 74 && spriteBanks[0][90].getSequenceTime() >= 80) {
            pieceRow = 0;
            spriteBanks[0][90].setSequence(59 + pieceType);
            phase = 75;
            pieceColumn--;
        }
        if (phase == 10 && spriteBanks[0][90].getSequenceTime() >= 160) {
            // Probe results 6, 14, 17, 18 and 24 land on row 0; any other result reaching state 10
            // lands on row 1.
            if (probeResult != 18 && probeResult != 6 && probeResult != 17 && probeResult != 24 && probeResult != 14) {
                pieceRow = 1;
                spriteBanks[0][90].setSequence(59 + pieceType);
            } else {
                pieceRow = 0;
            }
            cellTypes[pieceRow][pieceColumn] = pieceType;
            game.cellX[pieceRow][pieceColumn] = pieceX;
            game.cellY[pieceRow][pieceColumn] = pieceY - 2;
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setState(pieceRow, pieceColumn, 0);
            spriteBanks[0][10 + i].setSequence(pieceType);
            game.cellBoxes[pieceRow][pieceColumn] = new Box();
            game.cellLeftProbes[pieceRow][pieceColumn] = new Box();
            game.cellMiddleProbes[pieceRow][pieceColumn] = new Box();
            game.cellRightProbes[pieceRow][pieceColumn] = new Box();
            phase = 7;
            if (mode == MODE_MAZE) {
                globalTimer++;
            }
            boardCopy[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
            if (mode == MODE_EXPERIMENT) {
                cellCounters[pieceRow][pieceColumn] = 2;
                cellRef[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
            }
        }
        if (phase == 11 && spriteBanks[0][90].getSequenceTime() >= 80) {
            spriteBanks[0][90].setSequence(83 + pieceType);
            // Result 20 keeps the column; any other result reaching state 11 shifts one column
            // right.
            if (probeResult != 20) {
                pieceColumn++;
            }
            phase = 12;
        }
        // States 12, 13 and 14 form one else-if chain, so at most one of them settles per frame.
        if (phase == 12) {
            if (spriteBanks[0][90].getSequenceTime() >= 160) {
                pieceRow = 0;
                spriteBanks[0][90].setSequence(83 + pieceType);
                cellTypes[pieceRow][pieceColumn] = pieceType;
                boardCopy[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
                game.cellX[pieceRow][pieceColumn] = pieceX;
                game.cellY[pieceRow][pieceColumn] = pieceY - 2;
                int i = (10 - pieceRow) * 7 + pieceColumn;
                setState(pieceRow, pieceColumn, 0);
                spriteBanks[0][10 + i].setSequence(pieceType);
                game.cellBoxes[pieceRow][pieceColumn] = new Box();
                game.cellLeftProbes[pieceRow][pieceColumn] = new Box();
                game.cellMiddleProbes[pieceRow][pieceColumn] = new Box();
                game.cellRightProbes[pieceRow][pieceColumn] = new Box();
                phase = 7;
                if (mode == MODE_MAZE) {
                    globalTimer++;
                }
                if (mode == MODE_EXPERIMENT) {
                    cellCounters[pieceRow][pieceColumn] = 2;
                    cellRef[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
                }
            }
        } else if (phase == 13) {
            if (spriteBanks[0][90].getSequenceTime() >= 160) {
                pieceRow = 0;
                if (probeResult != 20) {
                    pieceColumn++;
                }
                spriteBanks[0][90].setSequence(83 + pieceType);
                cellTypes[pieceRow][pieceColumn] = pieceType;
                boardCopy[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
                game.cellX[pieceRow][pieceColumn] = pieceX;
                game.cellY[pieceRow][pieceColumn] = pieceY;
                int i = (10 - pieceRow) * 7 + pieceColumn;
                setState(pieceRow, pieceColumn, 0);
                spriteBanks[0][10 + i].setSequence(pieceType);
                game.cellBoxes[pieceRow][pieceColumn] = new Box();
                game.cellLeftProbes[pieceRow][pieceColumn] = new Box();
                game.cellMiddleProbes[pieceRow][pieceColumn] = new Box();
                game.cellRightProbes[pieceRow][pieceColumn] = new Box();
                phase = 7;
                if (mode == MODE_MAZE) {
                    globalTimer++;
                }
                if (mode == MODE_EXPERIMENT) {
                    cellCounters[pieceRow][pieceColumn] = 2;
                    cellRef[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
                }
            }
        } else if (phase == 14 && spriteBanks[0][90].getSequenceTime() >= 160) {
            // Result 3 lands on row 0 in place; other results reaching state 14 land on row 1, one
            // column left.
            if (probeResult != 3) {
                pieceRow = 1;
                pieceColumn--;
            } else {
                pieceRow = 0;
            }
            spriteBanks[0][90].setSequence(59 + pieceType);
            cellTypes[pieceRow][pieceColumn] = pieceType;
            boardCopy[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
            game.cellX[pieceRow][pieceColumn] = pieceX;
            game.cellY[pieceRow][pieceColumn] = pieceY;
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setState(pieceRow, pieceColumn, 0);
            spriteBanks[0][10 + i].setSequence(pieceType);
            game.cellBoxes[pieceRow][pieceColumn] = new Box();
            game.cellLeftProbes[pieceRow][pieceColumn] = new Box();
            game.cellMiddleProbes[pieceRow][pieceColumn] = new Box();
            game.cellRightProbes[pieceRow][pieceColumn] = new Box();
            phase = 7;
            if (mode == MODE_MAZE) {
                globalTimer++;
            }
            if (mode == MODE_EXPERIMENT) {
                cellCounters[pieceRow][pieceColumn] = 2;
                cellRef[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
            }
        }
        // Piece 15 finishes after 420 ms of animation 157 and piece 12 after 320 ms of 158. Both
        // reach state 7 without writing to cellTypes.
        if (phase == 6) {
            if (pieceType == 15 && spriteBanks[0][90].getSequence() == 157
                    || pieceType == 12 && spriteBanks[0][90].getSequence() == 158) {
                if (pieceType == 15 && spriteBanks[0][90].getSequenceTime() >= 420) {
                    phase = 7;
                    if (mode == MODE_MAZE) {
                        globalTimer++;
                    }
                }
                if (pieceType == 12 && spriteBanks[0][90].getSequenceTime() >= 320) {
                    phase = 7;
                    if (mode == MODE_MAZE) {
                        globalTimer++;
                    }
                }
            }
            // If the piece still shows its own id as animation, it switches to its special
            // animation; piece 15 also plays sound 8 here.
            if (pieceType == 15 && spriteBanks[0][90].getSequence() == 15 && spriteBanks[0][90].getSequence() != 157
                    || pieceType == 12 && spriteBanks[0][90].getSequence() == 12 && spriteBanks[0][90].getSequence() != 158) {
                if (pieceType == 15) {
                    spriteBanks[0][90].setSequence(157);
                    startSound(8);
                } else {
                    spriteBanks[0][90].setSequence(158);
                }
            }
            if (game.SCREEN == 18 && game.missionType == 0 && pieceType >= 0 && pieceType <= 7) {
                // After 340 ms of animation 168 the piece returns to the position saved on landing
                // and plays animation 178.
                if (spriteBanks[0][90].getSequence() == 168 && spriteBanks[0][90].getSequenceTime() >= 340) {
                    pieceX = landingX;
                    pieceY = landingY;
                    spriteBanks[0][90].setSequence(178);
                }
                if (spriteBanks[0][90].getSequenceTime() == 1280) {
                    phase = 7;
                }
            }
            // Detonation at step 10 of the bomb sequence runs only while bombDetonated is 0; bombDetonated is
            // set back to 0 when the turn is evaluated.
            if (pieceType == 15 && spriteBanks[0][90].getStepIndex() == 10) {
                if (bombDetonated == 0) {
                    detonateBomb();
                }
            } else if (pieceType != 15 && pieceType != 12 && (game.SCREEN == 9 || game.SCREEN == 18 && game.missionType == 1)
                    && spriteBanks[0][90].getSequenceTime() >= 80) {
                spriteBanks[0][90].setTime(0);
                cellTypes[pieceRow][pieceColumn] = pieceType;
                boardCopy[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
                game.cellX[pieceRow][pieceColumn] = pieceX;
                game.cellY[pieceRow][pieceColumn] = pieceY;
                int i = (10 - pieceRow) * 7 + pieceColumn;
                setState(pieceRow, pieceColumn, 0);
                spriteBanks[0][10 + i].setSequence(pieceType);
                game.cellBoxes[pieceRow][pieceColumn] = new Box();
                game.cellLeftProbes[pieceRow][pieceColumn] = new Box();
                game.cellMiddleProbes[pieceRow][pieceColumn] = new Box();
                game.cellRightProbes[pieceRow][pieceColumn] = new Box();
                phase = 7;
                if (mode == MODE_MAZE) {
                    globalTimer++;
                }
                if (mode == MODE_EXPERIMENT) {
                    cellCounters[pieceRow][pieceColumn] = 2;
                    cellRef[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
                }
            }
        }
        // This is the only settle path that gives the cell positioned collision boxes; the other
        // paths store fresh Box objects. The sprite's local boxes are copied into the slot
        // arrays and then shifted by cellX and cellY. For example, a box at local y 0 in a cell
        // with cellY 43 ends up at y 43.
        if (phase == 8) {
            cellTypes[pieceRow][pieceColumn] = pieceType;
            boardCopy[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
            game.cellX[pieceRow][pieceColumn] = pieceX;
            game.cellY[pieceRow][pieceColumn] = pieceY;
            int i = (10 - pieceRow) * 7 + pieceColumn;
            setState(pieceRow, pieceColumn, 0);
            spriteBanks[0][10 + i].setSequence(pieceType);
            game.cellBoxes[pieceRow][pieceColumn] = new Box();
            game.cellLeftProbes[pieceRow][pieceColumn] = new Box();
            game.cellMiddleProbes[pieceRow][pieceColumn] = new Box();
            game.cellRightProbes[pieceRow][pieceColumn] = new Box();
            spriteBanks[0][10 + i].fillBox(game.slotBoxes[i], 12);
            spriteBanks[0][10 + i].fillBox(game.slotLeftProbes[i], 13);
            spriteBanks[0][10 + i].fillBox(game.slotMiddleProbes[i], 14);
            spriteBanks[0][10 + i].fillBox(game.slotRightProbes[i], 15);
            // This stores the same Box object as slotBoxes[i][0], not a copy, so the offsets
            // below also move the slot entry. The same holds for the left, bottom and right boxes.
            game.cellBoxes[pieceRow][pieceColumn] = game.slotBoxes[i][0];
            game.cellBoxes[pieceRow][pieceColumn].x += game.cellX[pieceRow][pieceColumn];
            game.cellBoxes[pieceRow][pieceColumn].y += game.cellY[pieceRow][pieceColumn];
            game.cellLeftProbes[pieceRow][pieceColumn] = game.slotLeftProbes[i][0];
            game.cellLeftProbes[pieceRow][pieceColumn].x += game.cellX[pieceRow][pieceColumn];
            game.cellLeftProbes[pieceRow][pieceColumn].y += game.cellY[pieceRow][pieceColumn];
            game.cellMiddleProbes[pieceRow][pieceColumn] = game.slotMiddleProbes[i][0];
            game.cellMiddleProbes[pieceRow][pieceColumn].x += game.cellX[pieceRow][pieceColumn];
            game.cellMiddleProbes[pieceRow][pieceColumn].y += game.cellY[pieceRow][pieceColumn];
            game.cellRightProbes[pieceRow][pieceColumn] = game.slotRightProbes[i][0];
            game.cellRightProbes[pieceRow][pieceColumn].x += game.cellX[pieceRow][pieceColumn];
            game.cellRightProbes[pieceRow][pieceColumn].y += game.cellY[pieceRow][pieceColumn];
            phase = 7;
            if (mode == MODE_MAZE) {
                globalTimer++;
            }
            if (mode == MODE_EXPERIMENT) {
                cellCounters[pieceRow][pieceColumn] = 2;
                cellRef[pieceRow][pieceColumn] = cellTypes[pieceRow][pieceColumn];
            }
        }
        // frameTimer stops at 31, so it cannot grow without bound while the screen runs.
        if (frameTimer <= 30) {
            frameTimer++;
        }
        // piece settled: evaluate the turn and prepare the next piece
        if (!advanceDropTimer() && phase == 7) {
            pieceRow = 1;
            bonusBlocked = false;
            comboMessageShown = false;
            chainMessageShown = false;
            // In mode 2, marks of 100 are cleared and empty cells get state -1. Cells flagged
            // 2 by this turn's settle become 1 for pieces up to 7, or 0 otherwise. Their timer is
            // then cleared and the value mirrored into cellRef.
            if (mode == MODE_EXPERIMENT) {
                for (int i = 10; i >= 0; i--) {
                    for (int cellCol = 0; cellCol < 7; cellCol++) {
                        int cellSlot = (10 - i) * 7 + cellCol;
                        if (cellCooldowns[cellSlot] == 100) {
                            cellCooldowns[cellSlot] = 0;
                        }
                        if (cellTypes[i][cellCol] == -1) {
                            cellCounters[i][cellCol] = -1;
                        } else if (cellCounters[i][cellCol] == 2) {
                            if (cellTypes[i][cellCol] == -1) {
                                cellCounters[i][cellCol] = -1;
                            } else if (cellTypes[i][cellCol] <= 7) {
                                cellCounters[i][cellCol] = 1;
                            } else {
                                cellCounters[i][cellCol] = 0;
                            }
                            floodMarked[cellSlot] = 0;
                            setState(i, cellCol, 0);
                            cellRef[i][cellCol] = cellTypes[i][cellCol];
                        }
                    }
                }
                // When the round is a multiple of 5, step 5 turns into step 1 instead of advancing
                // the round, and step 1 raises the bonus popup below. For example, round 10 at
                // step 5 goes to step 1, while round 11 at step 5 goes to round 12, step 0.
                if (game.stageNumber % 5 == 0 && fadeState == 5) {
                    fadeState = 1;
                }
                if (fadeState == 5) {
                    game.stageNumber++;
                    fadeState = 0;
                }
                if (fadeState == 1 && !bonusBlocked) {
                    bonusTriggered = true;
                    spriteBanks[1][0].setSequence(2);
                    followUpQueued = 0;
                    enqueueEvent(7, 30, 0, 0, 0, 0, 0);
                }
            }
            if (game.SCREEN == 18 && game.missionType == 1) {
                // hasRemoved withholds the 500 points for one settled piece only and is then
                // cleared.
                if (!hasRemoved) {
                    game.bonus += 500;
                }
                if (hasRemoved) {
                    hasRemoved = false;
                }
            }
            // A chainCounted of 1 carries chainCount into the next turn; otherwise the best chain is
            // recorded before the count is reset. chainCounted itself lasts one turn.
            if (chainCounted != 1) {
                game.multiplier = maxOf(game.multiplier, game.chainCount);
                game.chainCount = 0;
            }
            chainCounted = 0;
            active = true;
            allowInput = true;
            if (game.SCREEN == 9 && mode != MODE_MAZE) {
                // chainCount was zeroed above unless chainCounted was 1, so this message only appears
                // for a kept chain. allowInput lets at most one of the chain and combo
                // messages show per turn, and the chain message is checked first.
                if (game.chainCount >= 3 && allowInput) {
                    chainMessageShown = true;
                    allowInput = false;
                    popupSprite.setSequence(3);
                    enqueueEvent(4, 0, 0, 0, 0, 0, 401);
                }
                if (game.SCREEN == 9) {
                    game.comboCount = game.turnPopCount;
                }
                if (game.comboCount > 5 && active && allowInput) {
                    comboMessageShown = true;
                    allowInput = false;
                    active = false;
                    popupSprite.setSequence(4);
                    enqueueEvent(3, 0, -15, 0, 0, 0, 401);
                }
                game.turnPopCount = 0;
            }
            // The goal popup needs score to equal targetScore exactly. It is skipped on a turn
            // that already showed a chain or combo message, and goalReached makes it fire once.
            if (game.SCREEN == 9 && mode != MODE_EXPERIMENT && isBoardEmpty() && game.scoreTallied && game.targetScore == game.score
                    && !goalReached && !comboMessageShown && !chainMessageShown) {
                goalReached = true;
                spriteBanks[1][0].setSequence(2);
                enqueueEvent(7, 30, 0, 0, 0, 0, 0);
                followUpQueued = 0;
            }
            if (game.SCREEN == 18 && isBoardEmpty() && game.scoreTallied && game.targetScore == game.score
                    && !goalReached && game.missionType == 0) {
                goalReached = true;
                spriteBanks[1][0].setSequence(2);
                enqueueEvent(7, 30, 0, 0, 0, 0, 0);
                followUpQueued = 0;
            }
            // A free move and the special pieces 12 and 15 cost no move. moveCharged is cleared right
            // after, so it covers a single piece.
            if (!moveCharged && pieceType != 15 && pieceType != 12 && game.SCREEN == 9) {
                game.barHeight--;
            }
            moveCharged = false;
            sweepBackOffset = 3;
            bombDetonated = 0;
            // presentTypes is cleared using the length of activeTypes, so it must be at least as
            // long.
            for (int i = 0; i < activeTypes.length; i++) {
                activeTypes[i] = -1;
                presentTypes[i] = -1;
            }
            // pushCounter rises once per piece. In mode 0 it stops at 10, since 9 is the last value
            // allowed to increase. In mode 2 it stops at pushInterval + 1, which is 9 with
            // the initial value, and does not rise while isPushPending.
            if (game.SCREEN == 9 && phase == 7) {
                if (mode == MODE_CLASSIC) {
                    if (pushCounter <= 9) {
                        pushCounter++;
                    }
                } else if (mode == MODE_EXPERIMENT && pushCounter <= pushInterval && !isPushPending()) {
                    pushCounter++;
                }
            }
            if (pushPending == 1 && !waiting && !cooldown) {
                waiting = true;
            }
            if (pieceType == 15 || pieceType == 14) {
                waiting = false;
            }
            finished = false;
            frameTimer = 25;
            pieceX = 0;
            pieceY = 0;
            phase = 0;
            launcherStep = 0;
            // Same values as the field initialisers: aim marker at x 23, aim line at 26.
            aimMarkerX = 23;
            aimLineX = aimMarkerX + 3;
            pieceX = 0;
            pieceY = 0;
            if (mode == MODE_MAZE) {
                if (piecesDealt <= PackConstants.puzzlePieces[currentPuzzle].length) {
                    pieceType = nextPieceType;
                    pieceColor = pieceType;
                } else {
                    pieceType = nextPieceType;
                    pieceColor = pieceType;
                }
                // Once the goal is reached in mode 1, no piece spawns: pieceType -1 skips
                // the painting block and the spawn animation below.
                if (isBoardEmpty()) {
                    pieceType = -1;
                }
            } else {
                // The queued piece becomes current and a new nextPieceType is drawn below, so one
                // piece is queued ahead.
                pieceType = nextPieceType;
                pieceColor = pieceType;
            }
            if (mode == MODE_CLASSIC) {
                // With level above 7 on SCREEN 9, a turn between 2 and
                // specialPieceIntervals[level] is chosen once per cycle. The piece drawn on that
                // turn comes from randomPool, and the cycle restarts when the counter reaches
                // the interval. For an interval of 6 and a chosen turn 4, the fourth piece is
                // special and the counter resets after the sixth.
                if (level > 7 && randomPoolSize > 0 && game.SCREEN == 9) {
                    if (!specialTurnChosen) {
                        specialTurnChosen = true;
                        specialPieceTurn = (byte) randomRange(2, PackConstants.specialPieceIntervals[level]);
                    }
                    piecesSinceSpecial++;
                    if (piecesSinceSpecial == specialPieceTurn) {
                        nextPieceType = randomPool[randomRange(0, randomPool.length - 1)];
                    } else {
                        nextPieceType = pickBoardColor();
                    }
                } else {
                    nextPieceType = pickBoardColor();
                }
                if (game.SCREEN == 9 && piecesSinceSpecial == PackConstants.specialPieceIntervals[level]) {
                    piecesSinceSpecial = 0;
                    specialTurnChosen = false;
                }
            } else if (mode == MODE_EXPERIMENT) {
                nextPieceType = pickPiece();
            } else if (mode == MODE_MAZE) {
                // Preset pieces are dealt in order. After the list runs out, piecesDealt keeps
                // counting while the goal is open, and preset 2 mixes in piece 12.
                if (piecesDealt < PackConstants.puzzlePieces[currentPuzzle].length) {
                    nextPieceType = PackConstants.puzzlePieces[currentPuzzle][piecesDealt];
                    piecesDealt++;
                } else {
                    if (!isBoardEmpty()) {
                        piecesDealt++;
                    }
                    if (currentPuzzle == 2) {
                        if (randomRange(0, 4) <= 2) {
                            nextPieceType = 12;
                        } else {
                            nextPieceType = pickBoardColor();
                        }
                    } else {
                        nextPieceType = pickBoardColor();
                    }
                }
            }
            if (pieceType != -1) {
                // Spawn animations start at 27 plus the piece id.
                spriteBanks[0][90].setSequence(27 + pieceType);
            }
            return;
        }
    }


    // A pending push (pushPending 1) holds pushCounter where it is.
    public boolean isPushPending() {
        return pushPending == 1;
    }


    // The bomb marks the cells around the cell it stopped in, once per turn (bombDetonated is cleared at
    // the end of the turn).
    public void detonateBomb() {
        bombDetonated = 1;
        expand(pieceRow, pieceColumn, (10 - pieceRow) * 7 + pieceColumn);
    }


	// Runs and draws the queued events: slot 0 is the event type, 1 its duration,
	// 2 and 3 its position, 6 a sprite index or the elapsed ticks.
	public void processEvents() {
		// The queue has 64 slots. A slot whose type (event[0]) is 0 is free and skipped.
		for (int i = 0; i < 64; i++) {
			int event[] = eventQueue[i];
			if (event[0] != 0) {
				switch (event[0]) {
					case 2:
						if (spriteBanks[1][event[6]].setClock(currentTick)) {
							spriteBanks[1][event[6]].setX(event[2]);
							spriteBanks[1][event[6]].setY(event[3]);
							spriteBanks[1][event[6]].paint(graphics);
							break;
						}
						releaseEvent(i);
						break;
					case 3:
						{
							int textX = 43;
							// A two-digit countdown is drawn 2 pixels further left than a
							// one-digit one.
							if (game.comboCount > 9) {
								textX = 41;
							}
							if (popupSprite.setClock(currentTick)) {
								popupSprite.setX(event[2]);
								popupSprite.setY(event[3]);
								if (game.SCREEN == 9 || game.SCREEN == 18) {
									popupSprite.paint(graphics);
								}
							} else {
								popupEnded = true;
								active = true;
								allowInput = true;
								releaseEvent(i);
								if (mode != MODE_EXPERIMENT && isBoardEmpty() && game.scoreTallied && game.targetScore == game.score
										&& !goalReached && popupEnded) {
									goalReached = true;
									spriteBanks[1][0].setSequence(2);
									enqueueEvent(7, 30, 0, 0, 0, 0, 0);
									followUpQueued = 0;
								}
								if (mode == MODE_EXPERIMENT && fadeState == 1 && popupEnded) {
									bonusTriggered = true;
									spriteBanks[1][0].setSequence(2);
									followUpQueued = 0;
									enqueueEvent(7, 30, 0, 0, 0, 0, 0);
								}
							}
							if (popupSprite.getStepIndex() >= 0 && popupSprite.getStepIndex() <= 5
									&& (game.SCREEN == 9 || game.SCREEN == 18)) {
								game.drawTextLine(graphics, "" + game.comboCount, textX, 41, 65, 0);
							}
							if (popupSprite.getStepIndex() == 1) {
								startSound(7);
							}
							break;
						}
					case 4:
						if (popupSprite.setClock(currentTick)) {
							popupSprite.setX(event[2]);
							popupSprite.setY(event[3]);
							if (game.SCREEN == 9 || game.SCREEN == 18) {
								popupSprite.paint(graphics);
							}
							if (popupSprite.getStepIndex() >= 2) {
								game.drawTextLine(graphics, "" + game.score, (getScreenWidth() >> 1) + 10, 51, 65, 0);
							}
							if (popupSprite.getStepIndex() == 7) {
								startSound(7);
							}
							break;
						}
						popupEnded = true;
						active = true;
						allowInput = true;
						releaseEvent(i);
						if (mode == MODE_CLASSIC || mode == MODE_MAZE) {
							// Cleared before the test below, so its !scoreCounting term holds
							// here.
							scoreCounting = false;
							if (mode != MODE_EXPERIMENT && isBoardEmpty() && game.scoreTallied && game.targetScore == game.score
									&& !goalReached && !blocked && !scoreCounting) {
								goalReached = true;
								spriteBanks[1][0].setSequence(2);
								enqueueEvent(7, 30, 0, 0, 0, 0, 0);
								followUpQueued = 0;
							} else if (mode == MODE_CLASSIC && PackConstants.levelTargets[level] != -1 && !bonusStageEarned
									&& game.score >= PackConstants.levelTargets[level] && popupEnded) {
								bonusStageEarned = true;
								bonusActive = true;
							}
							if (game.SCREEN == 9 && !goalReached && bonusStageEarned && !bonusStageDone && popupEnded) {
								spriteBanks[1][0].setSequence(2);
								// Unlike the other pushes, this closing animation gets a duration
								// of 0.
								enqueueEvent(7, 0, 0, 0, 0, 0, 0);
								followUpQueued = 0;
							}
						}
						if (mode == MODE_EXPERIMENT) {
							scoreCounting = false;
							if (fadeState == 1 && popupEnded) {
								bonusTriggered = true;
								spriteBanks[1][0].setSequence(2);
								followUpQueued = 0;
								enqueueEvent(7, 30, 0, 0, 0, 0, 0);
							}
						}
						break;
					case 7:
						if (spriteBanks[1][event[6]].setClock(currentTick)) {
							spriteBanks[1][event[6]].setX(event[2]);
							spriteBanks[1][event[6]].setY(event[3]);
							if (game.SCREEN == 9 || game.SCREEN == 18) {
								spriteBanks[1][event[6]].paint(graphics);
							}
						} else {
							spriteBanks[1][0].setSequence(3);
							allowInput = true;
							releaseEvent(i);
						}
						// followUpQueued is set to 1 below, so the follow-up message is pushed once
						// per closing animation. The branches run in priority order: round lost,
						// bonus, level complete, time up, then bonus stage earned.
						if (followUpQueued == 0 && spriteBanks[1][event[6]].getSequence() == 2) {
							if (roundLost) {
								if (game.SCREEN == 9) {
									enqueueEvent(12, 30, 0, 0, 0, 0, 0);
								} else if (game.SCREEN == 18 && game.missionType == 1) {
									enqueueEvent(12, 30, randomRange(0, 2), 0, 0, 0, 0);
								}
							} else if (bonusTriggered) {
								enqueueEvent(11, 30, 0, 0, 0, 0, 0);
							} else if (goalReached) {
								if (game.SCREEN == 9) {
									enqueueEvent(10, 30, 0, 0, 0, 0, 0);
								} else if (game.SCREEN == 18 && game.missionType == 0) {
									enqueueEvent(10, 30, randomRange(0, 5), 0, 0, 0, 0);
								}
							} else if (timeUp) {
								enqueueEvent(9, 30, 0, 0, 0, 0, 0);
							} else if (bonusStageEarned) {
								enqueueEvent(8, 30, 0, 0, 0, 0, 0);
							}
							followUpQueued = 1;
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
									game.drawTextLine(graphics, getText(183), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
									game.drawTextLine(graphics, getText(189), getScreenWidth() >> 1, getScreenHeight() >> 1, 65, 0);
								} else {
									game.drawTextLine(graphics, getText(183), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 100);
									game.drawTextLine(graphics, getText(189), getScreenWidth() >> 1, (getScreenHeight() >> 1) + 15, 65, 100);
								}
							}
							event[6]++;
							break;
						}
						clockTicks = 0;
						game.bonusClock = 77;
						transitionState = 1;
						stopSound();
						releaseEvent(i);
						break;
					case 9:
						if (event[6] <= event[1]) {
							if (game.SCREEN == 18) {
								if (!languageCode.equals("el") && !languageCode.equals("ru")
										&& !languageCode.equals("zh-hans") && !languageCode.equals("zh-hant")) {
									game.drawTextLine(graphics, getText(185), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
									game.drawTextLine(graphics, getText(186) + game.bonus, getScreenWidth() >> 1,
											getScreenHeight() >> 1, 65, 0);
								} else {
									game.drawTextLine(graphics, getText(185), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 100);
									game.drawTextLine(graphics, getText(186) + game.bonus, getScreenWidth() >> 1,
											(getScreenHeight() >> 1) - 15, 65, 100);
								}
							}
							event[6]++;
							break;
						}
						game.flushKeys(55);
						finished = true;
						bonusStageDone = true;
						transitionState = 2;
						releaseEvent(i);
						break;
					case 10:
						if (event[6] <= event[1]) {
							if (game.SCREEN == 9) {
								int font = 0;
								if (languageCode.equals("el") || languageCode.equals("ru")
										|| languageCode.equals("zh-hans") || languageCode.equals("zh-hant")) {
									font = 100;
								}
								if (mode == MODE_MAZE) {
									game.drawTextLine(graphics, getText(194), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, font);
								} else {
									game.drawTextLine(graphics, getText(195), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, font);
								}
								game.drawTextLine(graphics, getText(196), getScreenWidth() >> 1, getScreenHeight() >> 1, 65, font);
							} else if (game.SCREEN == 18) {
								String message = "";
								// event[2] was filled by randomRange(0, 5) when the event was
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
								game.drawTextLine(graphics, "" + message, getScreenWidth() >> 1, (getScreenHeight() >> 1) - 45, 65, 0);
								game.drawTextLine(graphics, getText(186) + game.bonus, getScreenWidth() >> 1,
										(getScreenHeight() >> 1) - 15, 65, 0);
							}
							event[6]++;
							break;
						}
						releaseEvent(i);
						startSound(3);
						// Counts first completions in mode 0, up to at most 15.
						if (mode == MODE_CLASSIC && tryClaim() && unlockedPuzzles < 15) {
							unlockedPuzzles++;
						}
						if (mode == MODE_MAZE) {
							// The row is written before hudSpriteSet[5] reads COL_RATING back from it.
							puzzleTable[currentPuzzle][COL_COMPLETE] = 1;
							puzzleTable[currentPuzzle][COL_RATING] = ratePuzzle(currentPuzzle);
						}
						if (mode == MODE_MAZE) {
							hudSpriteSet[5].setSequence(0 + puzzleTable[currentPuzzle][COL_RATING]);
						}
						if (game.SCREEN == 9) {
							game.SCREEN = 12;
							game.setupScreen();
							goalReached = false;
						} else if (game.SCREEN == 18) {
							game.flushKeys(55);
							finished = true;
							bonusStageDone = true;
							transitionState = 2;
							goalReached = false;
						}
						// Raises maxProgress only in mode 0, and never above 24.
						if (game.maxProgress < level + 1 && mode == MODE_CLASSIC && level < 24 && game.maxProgress < 24) {
							game.maxProgress = level + 1;
						}
						game.savedOnce = true;
						game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
						game.flushKeys(565);
						break;
					case 11:
						if (event[6] <= event[1]) {
							if (game.SCREEN == 9) {
								game.drawTextLine(graphics, getText(226), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
								game.drawTextLine(graphics, getText(188), getScreenWidth() >> 1, getScreenHeight() >> 1, 65, 0);
							}
							event[6]++;
							break;
						}
						fadeState = 2;
						game.flushKeys(55);
						releaseEvent(i);
						bonusTriggered = false;
						break;
					case 12:
						if (event[6] <= event[1]) {
							if (game.SCREEN == 9) {
								if (!languageCode.equals("el") && !languageCode.equals("ru")
										&& !languageCode.equals("zh-hans") && !languageCode.equals("zh-hant")) {
									game.drawTextLine(graphics, getText(189), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
									game.drawTextLine(graphics, getText(190), getScreenWidth() >> 1, getScreenHeight() >> 1, 65, 0);
								} else {
									game.drawTextLine(graphics, getText(189), getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 100);
									game.drawTextLine(graphics, getText(190), getScreenWidth() >> 1, (getScreenHeight() >> 1) + 15, 65, 100);
								}
							} else if (game.SCREEN == 18 && game.missionType == 1) {
								String message = "";
								// event[2] comes from randomRange(0, 2) when the event is
								// pushed.
								if (event[2] == 0) {
									message = getText(191);
								} else if (event[2] == 1) {
									message = getText(192);
								} else if (event[2] == 2) {
									message = getText(193);
								}
								game.drawTextLine(graphics, "" + message, getScreenWidth() >> 1, (getScreenHeight() >> 1) - 15, 65, 0);
								game.drawTextLine(graphics, getText(186) + game.bonus, getScreenWidth() >> 1,
										(getScreenHeight() >> 1) - 15, 65, 0);
							}
							event[6]++;
							break;
						}
						game.flushKeys(55);
						stopSound();
						roundLost = false;
						if (game.SCREEN == 9) {
							startSound(2);
							game.SCREEN = 13;
							game.setupScreen();
							game.persistState((byte) 0, saveRecordIds[game.selectedSlot]);
						} else if (game.SCREEN == 18) {
							finished = true;
							bonusStageDone = true;
							transitionState = 2;
						}
						releaseEvent(i);
						break;
					default:
						break;
				}
			}
		}
	}
}
