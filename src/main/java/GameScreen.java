import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends BaseCanvas implements PackConstants {

    private KeyMap keys;
    
    
    public byte pendingAction = -1;
    public FontRenderer leftPanel;
    public FontRenderer rightPanel;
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
    public int selectedRow = 0;
    public int[][] cellTypes;
    public int[][] boardStart;
    public int[][] mapLayer2;
    public int[][] mapLayer3;
    public int[][] cellAnchor;
    public int[][] cellFlags;
    public int[][] cellState;
    public int[][] cellLinkA;
    public int[][] cellLinkB;
    public int[][] blockKinds;
    public int[][] cellCounters;
    public int[][] boardCopy;
    public Animation hud;
    public Animation menu;
    public Sprite[][] sprites2;
    public static Sprite mainButton;
    public static Sprite[] actors;
    public static Sprite[] animSetA;
    public static Sprite[] animSetB;
    public static Sprite[] animSetC;
    private Cell[] hudIcons;
    private Random random;
    public byte mode = 0;
    public Font font;
    public String appPropertyValue = "0";
    public int scrollOffset = 0;
    public int textIndex = 0;
    public Graphics graphics;
    /**
     * -100 matches no screen handled in paintScreen, so this value stays until the first paint.
     */
    public int lastScreen = -100;
    public byte transitionState;
    public byte returnScreen;
    public boolean keysLocked;
    public boolean flashing;
    public byte difficulty = 0;
    public byte idleTicks;
    public boolean isBossActive;
    public boolean forcedNext;
    public boolean bonusActive;
    public boolean isFlipped;
    public boolean bonusTriggered;
    public byte prevInput = -1;
    public byte cursorPos;
    public int randomIndex = -1;
    public int colorRange = 4;
    public byte gameOverFlag;
    public int dropCounter;
    public long frameTicks = 0L;
    public byte hitCount;
    public byte infoPopupOpen;
    public int checkpoint;
    public boolean blocked;
    public byte flashTimer;
    public int fadeLevel = 0;
    public int baseY = 116;
    public int margin = 4;
    public int panelBottom = 117;
    public int baseY2 = 23;
    /**
     * This is computed from baseY2 at construction: 23 + 3 = 26. It only works because baseY2 is
     * declared above it, and it does not follow later changes to baseY2.
     */
    public int markerRight = this.baseY2 + 3;
    public int counter = 0;
    public byte dropState = 0;
    public int lastInputKey = -1;
    public int column2 = -1;
    public int lives = 3;
    public int markerY = 104;
    public int hold = -1;
    public byte flagC = 0;
    public int frameTimer;
    public int baseFrame = -1;
    public int cursorY = -1;
    public int comboCount = 0;
    public int bonusCount2 = 0;
    public byte phase = 0;
    public byte column3 = -1;
    public int barX;
    public int row = 1;
    public int hintX = -1;
    public int hintSize = 5;
    public int hiScoreIndex = -1;
    public int savedHintColor = -1;
    public int aimX = -1;
    public int aimY = -1;
    public int savedBonus = -1;
    public int[] pickQueue = new int[17];
    public int queueSize = 0;
    public int bonusCount = 0;
    public int hintCount;
    public int chosenIndex = -1;
    public byte lastMusic = -1;
    public static int globalTimer;
    public int deltaX;
    public int deltaY;
    public int moveCount = 0;
    public int fadeProgress;
    public boolean isLoading;
    public boolean hasAccess;
    public boolean allowInput = true;
    public boolean isPaused;
    public byte alertType;
    public boolean active = true;
    public int[] randomPool;
    public byte clearState;
    public byte cursorState;
    public boolean finished;
    public int column = 0;
    public int maxAlpha = 100;
    public int idleCount = 0;
    public byte cellType = 0;
    public static int maxHealth = 100;
    public static int maxIdle = 8;
    public boolean busy;
    public byte fadeState;
    /**
     * These are column indexes into each row of grid, from 0 to 4.
     */
    public int COL_STATUS = 0;
    public int COL_VALUE = 1;
    public int COL_COMPLETE = 2;
    public int COL_LEVEL = 3;
    public int COL_NEXT_LEVEL = 4;
    /**
     * Sixteen rows of five columns. Column 1 holds each row's id, and the other columns start at
     * 0.
     */
    public int[][] grid = new int[][] {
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
    public int count2 = 0;
    public boolean mapChanged;
    public int mapIndex = 0;
    public boolean bonusGiven;
    public byte bubbleState;
    /**
     * 11 x 7 = 77, which matches the length of the per-cell arrays below.
     */
    public int[][] cellRef = new int[11][7];
    public int[] cellFlags2 = new int[77];
    public int[] cellCooldowns = new int[77];
    public int[] objectType = new int[77];
    public byte objectState = 0;
    public int[] cellTimers = new int[77];
    public byte animState;
    public boolean hintShown;
    public boolean scoreShown;
    public boolean levelDone;
    public boolean menuOpen;
    public int[] cellState2 = new int[77];
    public byte itemState;
    public byte itemPhase;
    public int[] activeTypes = new int[23];
    public int[] itemY = new int[23];
    public int count = 0;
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
    public int dialogIndex = 0;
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

    public GameScreen(MIDlet dlet) {
        super(dlet);
    }

    
    public void handleAction(int event) {
        if (event == 0) {
            this.setTickInterval(20);
            this.setPaintInterval(20);
            try {
                // If the property lookup throws, appPropertyValue keeps its default "0".
                this.appPropertyValue = super.midlet.getAppProperty("c");
            } catch (Exception ignored) {
                ;
            }

            this.initEventQueue();
            this.leftPanel = new FontRenderer();
            // game must exist before its logo image is assigned and before setupScreen runs below.
            this.game = new GameScreen2(this);
            this.font = Font.getFont(32, 0, 8);
            this.game.logoImage = ResourceDecoder.getImage(40961);
            this.hudIcons = ResourceDecoder.loadCells(3074);
            Cell[] cells = ResourceDecoder.loadCells(23553);
            this.menu = ResourceDecoder.loadAnimation(23552);
            // The menu animation takes the cells loaded just above, before cells is reused for the
            // HUD.
            this.menu.setCells(cells);
            animSetB = new Sprite[2];

            int index;
            for(index = 0; index < 2; ++index) {
                animSetB[index] = new Sprite();
                animSetB[index].setAnimation(this.hud);
            }

            cells = ResourceDecoder.loadCells(12289);
            this.hud = ResourceDecoder.loadAnimation(12288);
            this.hud.setCells(cells);
            animSetA = new Sprite[10];

            for(index = 0; index < 10; ++index) {
                animSetA[index] = new Sprite();
                animSetA[index].setAnimation(this.hud);
            }

            this.image = ResourceDecoder.getImage(41984);
            // setupScreen runs only after the images it may draw have been loaded.
            this.game.setupScreen();
            this.game.persistState((byte)1, 0);
            this.random = new Random();
            this.initKeys();
            this.loadLanguages();
        } else if (event == 1) {
            // Only screens 9 and 18, the two this class paints itself, are interrupted. The
            // current screen is kept in returnScreen and the main menu (14) is shown instead.
            if (this.game.SCREEN == 9 || this.game.SCREEN == 18) {
                GameScreen2.lineHeight = 0;
                this.returnScreen = (byte)this.game.SCREEN;
                this.game.SCREEN = 14;
                // With transitionState 1, the current fadeLevel is saved so it can be restored on
                // return.
                if (this.transitionState == 1) {
                    this.checkpoint = this.fadeLevel;
                }

                this.game.setupScreen();
            }
        } else if (event != 2 && event != 5) {
            if (event == 3) {
                // The selected slot becomes slotCount before both saves, so persistState sees the
                // new slot.
                this.game.slotCount = this.game.selectedSlot;
                System.out.println(" LEVEL " + this.level);
                this.game.persistState((byte)0, 0);
                this.game.persistState((byte)0, PackConstants.versions[this.game.selectedSlot]);
            }
        }

        // The superclass always runs last, after this class has changed its own state for every
        // event.
        super.handleAction(event);
    }

    public void initKeys() {
        // Eleven key slots (0 to 10) are defined. Only slot 10 is defined with -1 in the third
        // argument.
        this.keys = new KeyMapImpl(this, 11);
        this.keys.define(0, 51206, 1, 0);
        this.keys.define(1, 51209, 1, 0);
        this.keys.define(2, 51203, 1, 0);
        this.keys.define(3, 51204, 1, 0);
        this.keys.define(4, 51205, 1, 0);
        this.keys.define(5, 51201, 1, 0);
        this.keys.define(6, 51200, 1, 0);
        this.keys.define(7, 51207, 1, 0);
        this.keys.define(8, 51202, 1, 0);
        this.keys.define(9, 51208, 1, 0);
        this.keys.define(10, 51210, -1, 0);
    }

    
    public void handleKey(int id) {
        // A key that is already active is ignored, so holding a key does not trigger it again. The
        // lock flag is applied before the trigger.
        if (!this.keys.isActive(id)) {
            this.keys.setEnabled(this.keysLocked);
            this.keys.trigger(0, id);
        }
    }

    
    public void releaseKeys() {
        this.keys.release(0);
    }

    
    public void updateFrame() {
        // The tick is sampled before input is handled, so input code sees this frame's scroll
        // value.
        this.scrollOffset = this.getTick();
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
                this.game.drawFooter(g);
                break;
            case 4:
                this.game.drawSetupMenu(g);
                break;
            case 5:
                this.game.drawHelpScreen(g);
                break;
            case 6:
                this.game.drawTutorial(g);
                break;
            case 7:
                this.game.drawGameOver(g);
                break;
            case 8:
                this.game.drawLoadScreen(g);
                break;
            case 9:
                this.paint2(g);
                break;
            case 10:
                this.game.drawIntro(g);
                break;
            case 11:
                this.game.drawLogo(g);
                break;
            case 12:
                this.game.drawStatsScreen(g);
                break;
            case 13:
                this.game.drawResultScreen(g);
                break;
            case 14:
                this.game.drawMainMenu(g);
                break;
            case 15:
                this.game.drawCredits(g);
                break;
            case 16:
                this.game.drawLoadingScreen(g);
                break;
            case 17:
                this.game.drawGameMenu(g);
                break;
            case 18:
                this.renderFrame(g);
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
                this.game.drawEndMenu(g);
                break;
            case 22:
                this.game.drawCreditsPage(g);
                break;
            case 23:
                this.game.drawCode(g);
                break;
            case 24:
                this.game.drawPrompt(g);
                break;
            case 25:
                this.game.drawNameBox(g);
                break;
            case 26:
                this.game.drawSimpleMenu(g);
                break;
            case 29:
                this.game.drawPlainScreen(g);
                break;
            case 30:
                this.game.drawSelectLevel(g);
                break;
            case 31:
                this.game.drawScores(g);
                break;
            case 32:
                this.game.drawSave(g);
                break;
            case 33:
                this.game.drawProgress(g);
                break;
            case 34:
                this.game.drawConfirm(g);
                break;
            case 35:
                this.game.drawAbout(g);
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
                this.game.drawSettings(g);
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
        if (this.game.focusX != -1) {
            if (this.game.SCREEN != 17) {
                // Outside screen 17, the left icon is drawn at x 2 and the right icon at x 100,
                // both at y 132.
                this.hudIcons[this.game.focusX].draw(g, 2, 132, 0);
            } else if (this.mode == 0 && this.level != 0 && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 3)
                    || this.mode == 0 && this.level == 0 && this.game.phase <= 14 && this.game.phase != 11
                    || this.mode == 1 && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 2 || this.game.phase == 3 || this.game.phase == 4) && actors[2].getState() == 4
                    || this.mode == 2 && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 2 || this.game.phase == 3 || this.game.phase == 4) && actors[2].getState() == 4) {
                frame = 1;
                // Level 0 of mode 0, and modes 1 and 2, use cursor frames 4 to 6. Other levels use
                // frames 1 to 3.
                if (this.level == 0 && this.mode == 0 || this.mode == 2 || this.mode == 1) {
                    frame = 4;
                }

                lineOffset = 0;
                if (this.languageCode.equals("el") || this.languageCode.equals("ru") || this.languageCode.equals("zh-hans") || this.languageCode.equals("zh-hant")) {
                    lineOffset = 0;
                }

                this.game.cursorAnim.drawFrame(g, frame, 0, lineOffset, 0);
            }
        }

        if (this.game.focusY != -1) {
            if (this.game.SCREEN != 17) {
                this.hudIcons[this.game.focusY].draw(g, 100, 132, 0);
            } else if (this.mode == 0 && this.level != 0 && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 3)
                    || this.mode == 0 && this.level == 0 && this.game.phase <= 14 && this.game.phase != 11
                    || this.mode == 1 && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 2 || this.game.phase == 3 || this.game.phase == 4) && actors[2].getState() == 4
                    || this.mode == 2 && (this.game.phase == 0 || this.game.phase == 1 || this.game.phase == 2 || this.game.phase == 3 || this.game.phase == 4) && actors[2].getState() == 4) {
                frame = 2;
                pressedFrame = 3;
                if (this.level == 0 && this.mode == 0 || this.mode == 2 || this.mode == 1) {
                    frame = 5;
                    pressedFrame = 6;
                }

                lineOffset = 0;
                if (this.languageCode.equals("el") || this.languageCode.equals("ru") || this.languageCode.equals("zh-hans") || this.languageCode.equals("zh-hant")) {
                    lineOffset = 0;
                }

                // The right-hand cursor switches to its pressed frame on the last phase of each
                // range: phase 3 in normal levels, 14 or 11 on level 0, and 4 in modes 1 and 2.
                if (this.mode == 0 && this.level != 0 && this.game.phase != 3
                        || this.mode == 0 && this.level == 0 && this.game.phase != 14 && this.game.phase != 11
                        || (this.mode == 1 || this.mode == 2) && this.game.phase != 4) {
                    this.game.cursorAnim.drawFrame(g, frame, 0, lineOffset, 0);
                } else {
                    this.game.cursorAnim.drawFrame(g, pressedFrame, 0, lineOffset, 0);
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

        this.sprites2 = null;
        this.game.backAnim = null;
        this.mapLayer3 = null;
        mainButton = null;
        if (this.game.effectFrames != null) {
            this.game.effectFrames = null;
        }

        if (this.game.effectAnim != null) {
            this.game.effectAnim = null;
        }

        this.game.spriteSet = null;
        this.game.toolAnim = null;
        this.game.backgroundImage = null;
        animSetC = null;
        this.game.gridI = null;
        this.game.gridJ = null;
        this.game.gridK = null;
        this.game.gridL = null;
        this.game.gridE = null;
        this.game.gridF = null;
        this.game.gridG = null;
        this.game.gridH = null;
        this.game.gridA = null;
        this.game.gridB = null;
        this.game.gridD = null;
        this.game.gridC = null;
        this.resetEventQueue();
        this.allowInput = true;
        this.active = true;
        this.sprites2 = null;
        // Garbage collection runs last, after every reference above has been cleared.
        this.collectGarbage();
    }

}
