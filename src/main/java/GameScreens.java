/*
 * Runs the game's screens: SCREEN holds the current screen number, applyScreenState sets soft key
 * commands and per-screen defaults after it changes, and a draw method per screen renders it each
 * frame from shared GameMain state. The splash and loading screens count frameCounter, load
 * sheets, sprites and the board on fixed frames, then switch SCREEN, and the tutorial draws end by
 * freeing their resources and moving to screen 8. Text goes through drawText (bitmap fonts for
 * Latin-script languages, the platform Font for Greek, Russian and Chinese) and drawWrappedText,
 * which leave values in shared fields such as cursor, lineSpacing and lineHighlight. saveOrLoad
 * writes or reads one record in a fixed field order.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves one GameMain, passed to the constructor; the methods read and write that
 * game's fields and the static sprite arrays on GameMain, so their state is shared with the rest
 * of the game rather than owned here.
 */
public class GameScreens implements GameConstants
{
	GameMain game;
	/**
	 * Current screen number, compared by applyScreenState and by most draw and input helpers. It
	 * starts at 11, and drawSplash sets it to 1 once frameCounter passes 90. Code that assigns it
	 * calls applyScreenState next so the soft keys and defaults match the new screen.
	 */
	public int SCREEN = 11;
	public Image logoImage;
	/**
	 * Pixel positions of the 11 x 7 board cells, indexed [row][column]; initTables writes rows
	 * 0..10 and columns 0..6, so both arrays must be at least that size before it runs.
	 */
	public int[][] cellX;
	public int[][] cellY;
	/**
	 * sceneryFrames and sceneryImage are set by loadStageSprites together with scenerySheet and
	 * are dropped again when a tutorial ends.
	 */
	public SpriteData[] extraFrames;
	public SpriteData[] sceneryFrames;
	public Image sceneryImage;
	SpriteSheet arrowSheet;
	/**
	 * Effect sheet loaded on frame 40 of drawLevelLoading.
	 */
	SpriteSheet effectSheet;
	/**
	 * Running total score. On screen 9 drawHud adds 100 to it on each frame while scoreCounter is
	 * below scoreTarget; drawResultStats and drawEndStats show it plus a bonus without changing
	 * it.
	 */
	long totalScore = 0L;
	/**
	 * Target and progress of drawHud's count-up. The count moves in whole steps of 100, so a
	 * target of 250 stops at 300 and adds 300 to the score being counted.
	 */
	int scoreTarget;
	int scoreCounter;
	int spareCount1;
	/**
	 * Number shown after text 75 on the result and end statistics.
	 */
	int clearedCount;
	int spareCount2;
	int spareCount3;
	int spareCount4 = 0;
	int spareLimit = 77;
	int spareCount5;
	/**
	 * Multiplier shown as the value followed by "x1000"; each unit is worth 1000 in the totals.
	 * drawEndStats sets it to 0 when it is 2 or less, and that change stays in the field for later
	 * frames.
	 */
	int multiplier;
	/**
	 * Bonus counted up by drawHud on screens other than 9, shown on screen 18 and listed by
	 * drawEndStats.
	 */
	int bonusScore;
	int spareCount6;
	int spareCount7;
	/**
	 * Menu row to preselect, set per screen by applyScreenState.
	 */
	int defaultSelection = 0;
	/**
	 * Set to highestGroup when screen 22 is entered.
	 */
	int lastGroupIndex = 0;
	/**
	 * Level number shown in the HUD and tutorial label in mode 2; saved and loaded with the
	 * profile.
	 */
	public int partyLevel = 1;
	/**
	 * True once drawHud's score count-up has reached its target or has no positive target.
	 */
	boolean scoreCountDone = true;
	/**
	 * Rows the stage list (screen 23) is scrolled by; drawMenuItems moves each row up by
	 * listScroll row heights, and applyScreenState resets it to 0 on entering that screen.
	 */
	int listScroll;
	/**
	 * Static scratch values: drawText sets them to the current font's cell size, and
	 * drawWrappedText reuses charWidth for each measured character and charHeight for the system
	 * font's baseline, so they only hold meaning during those calls.
	 */
	static int charWidth;
	static int charHeight;
	/**
	 * Extra pixels between menu rows, which sit lineSpacing + 30 apart (stage-list rows
	 * lineSpacing + 25, language rows lineSpacing + 30). drawWrappedText overwrites it with the
	 * font baseline, so a menu drawn after wrapped text on the same screen spreads its rows;
	 * applyScreenState and drawConfirm set it back to 0.
	 */
	public static int lineSpacing;
	/**
	 * Shared selection index: menu screens use it as the highlighted row and wrapped text uses it
	 * as the first visible line, which drawWrappedText clamps. previousIndex and nextIndex compute
	 * its wrapped neighbours.
	 */
	public int cursor = 0;
	/**
	 * Per-row values drawWrappedText sets before drawing each row: anchor, x and the vertical
	 * step. lineHeight is 18 for font 0 and 10 to 13 for font 2, plus 8 for Chinese; font 1 keeps
	 * whatever the previous call left.
	 */
	int textAnchor = 20;
	int textX = 10;
	int lineHeight = 18;
	int spareCount8 = 0;
	int lineHighlight = 0;
	int lastLineIndex = -1;
	/**
	 * Characters per forced line in Chinese text: 11 on ordinary screens, 8 on the play and intro
	 * screens or while a highlighted line is active.
	 */
	int wrapChars = 8;
	/**
	 * Play time counted by tickClock on screen 9. ticks gains 6 per call and rolls into seconds at
	 * 99, so a second passes every 17 calls: 16 calls reach 96 and the 17th reaches 102.
	 */
	int hours = 0;
	int minutes = 0;
	int seconds = 0;
	int ticks = 0;
	/**
	 * Frame count for the timed screens: drawSplash, drawIntroLoading and drawLevelLoading load
	 * resources on particular values and change SCREEN once it passes their limit. drawSplash and
	 * the tutorial endings set it back to 0; the loading screens leave it at its final value when
	 * they switch.
	 */
	public int frameCounter = 0;
	SpriteSheet fallingSheet;
	Sprite[] fallingSprites;
	/**
	 * Tutorial pointer on mainSheet, created by drawIntroLoading for mode 0 level 0, mode 1 stage
	 * 0 and mode 2, and drawn by drawFullTutorial.
	 */
	Sprite guideSprite;
	/**
	 * blinkSpot is which of three positions characterSprites[1] uses, and blinkTimer counts frames
	 * until drawBlinker picks again.
	 */
	int blinkSpot = 0;
	int blinkTimer = 0;
	int spareCount9 = 0;
	int spareCount10 = 0;
	int spareCount11 = 0;
	boolean mascotActive;
	/**
	 * Next slot, 0..4, in GameMain.floatingSprites for a rising backdrop effect; each spawn uses
	 * the slot and moves on, wrapping after 4.
	 */
	int floatIndex;
	/**
	 * Sheets loaded on demand by the loading screens. A null sheet makes its loader run again on
	 * the next loading pass, and the tutorial endings null several of them to free memory.
	 */
	SpriteSheet mainSheet;
	SpriteSheet blockSheet;
	SpriteSheet scenerySheet;
	SpriteSheet frameSheet;
	SpriteSheet overlaySheet;
	SpriteSheet actorSheet;
	SpriteSheet spareSheet;
	/**
	 * Guide sprite position; drawFullTutorial adds the sprite's own offsets to it on every frame
	 * the guide is drawn, so it drifts along the animation's path instead of being reset.
	 */
	public int guideX;
	public int guideY;
	/**
	 * Tutorial progress: 0..15 for the level 0 tutorial, 0..4 elsewhere. Step 11 (level 0), step 2
	 * (mode 0) and step 3 (modes 1 and 2) advance inside the draw methods themselves.
	 */
	public byte tutorialStep = 0;
	/**
	 * Text id the tutorial shows, chosen from tutorialStep and the level or mode; -1 until a step
	 * sets it.
	 */
	int tutorialTextId = -1;
	/**
	 * Subtracted from 140 to give the tutorial text width: 140 - 73 = 67 pixels.
	 */
	int wrapInset = 73;
	/**
	 * Frame arrays kept beside their sheets; drawIntroLoading replaces frame 146 of mainFrames for
	 * the level 0 tutorial.
	 */
	SpriteData[] mainFrames;
	SpriteData[] blockFrames;
	SpriteData[] actorFrames;
	boolean hintVisible = false;
	int hintTimer = 0;
	int hintDuration = 20;
	/**
	 * popupVisible gates drawHelpPopup on the continue screen and popupTimer counts its frames;
	 * the popup hides itself after 29 shown frames.
	 */
	boolean popupVisible;
	int popupTimer;
	/**
	 * Frame counter shared by the backdrop and loading effects: the backdrop spawns on multiples
	 * of 35 and wraps after 201, the loading screens spawn on multiples of 20 and wrap after 121.
	 * Because it is shared, the first spawn after a screen change depends on where the previous
	 * screen left it.
	 */
	int spawnTimer = 0;
	/**
	 * Next falling sprite slot, 0..9, for the loading-screen effects.
	 */
	byte fallingIndex;
	/**
	 * Three swimmer rows of five ints each, indexed by the column fields below: direction,
	 * spareColumn, speed, x and y.
	 */
	int[][] swimmers;
	int swimmerCount;
	/**
	 * x limits of the swim lane: a forward swimmer is turned or wrapped once past 310, a reverse
	 * one once below -70.
	 */
	int swimLeftBound;
	int swimRightBound;
	/**
	 * Column indices into each swimmers row.
	 */
	int directionColumn;
	int spareColumn;
	int speedColumn;
	int xColumn;
	int yColumn;
	/**
	 * Values of a row's direction column.
	 */
	int forwardDirection;
	int reverseDirection;
	/**
	 * Five ints saved with the profile and cleared by resetProgress.
	 */
	int[] unlockShown;
	/**
	 * Unlock animation frame seen on the previous call, so drawGroupUnlocked can play its sound
	 * only on the change to frame 1.
	 */
	public byte lastUnlockFrame;
	/**
	 * Scenery group 0..4 used in mode 2; loadStageSprites and the ambient and swimmer methods use
	 * it where mode 0 uses level / 5 and mode 1 uses stage / 3.
	 */
	public byte sceneryVariant;
	public int spareValue;
	String[] languageNames;
	boolean languageChanged;
	/**
	 * Display names looked up by drawLanguageList, in code order bp, cz, de, el, en, es, fr, hr,
	 * hu, it, nl, pl, pt, ro, ru, sk, sn, zh-hans, zh-hant.
	 */
	String[] languageLabels;
	/**
	 * Display name for each entry of game.languageCodes; it has 18 slots, so game.languageCount
	 * must not exceed 18.
	 */
	String[] languageEntries;
	int spareCount12;
	/**
	 * Highest unlocked group, maxProgress / 5, used to pick award frames and the group texts from
	 * 143 on.
	 */
	int highestGroup;
	/**
	 * Progress points saved with the profile; every five points add one group, and drawGroupSelect
	 * needs it below 25.
	 */
	int maxProgress;
	/**
	 * Group cursor restored when screen 22 is entered and saved with the profile.
	 */
	int currentGroup;
	/**
	 * x and y of each group label on screen 22, one pair per group 0..4.
	 */
	int[][] groupPositions;
	/**
	 * Group whose highlight sprite and text drawGroupSelect and applyScreenState use.
	 */
	public int selectedGroup;
	/**
	 * True once a keypad letter has been typed; it keeps drawHintBox from arming the hint, and a
	 * delete that reaches position 0 clears it.
	 */
	boolean typing;
	/**
	 * Blank positions counted by storeName in the last stored name.
	 */
	int blankCount;
	/**
	 * Name of the active profile; set by storeName and saved with the record.
	 */
	String playerName;
	/**
	 * Six '<' marks an empty name; an unused slot's name equals this string, which
	 * applyScreenState checks on screen 31.
	 */
	String emptyName;
	/**
	 * Names of the three profile slots, drawn by drawMenuItems on screens 29 and 30 and saved in
	 * every record.
	 */
	String[] slotNames;
	String[] spareNames;
	/**
	 * Index of the current profile slot; resetProgress saves to
	 * GameConstants.SAVE_RECORD_IDS[slot].
	 */
	public int slot;
	public int lastSlot;
	/**
	 * Counts 0..31 in updateNameInput; drawNameLetters shows the cursor letter while bit 2 is
	 * clear, so it is visible for four ticks and hidden for four.
	 */
	public int blinkTick;
	/**
	 * Index 0..5 of the letter being edited in nameBuffer.
	 */
	public int namePos;
	/**
	 * Set to -1 by resetNameInput and to 0 whenever left or right moves the cursor.
	 */
	public int nameState;
	/**
	 * Keypad letters: index 0 is '_', then A..Z at 1..26, so key k (2..9) starts at (k - 2) * 3 +
	 * 1, one further from key 8 on because key 7 has four letters.
	 */
	public String alphabet;
	/**
	 * Six-character name being edited; '<' marks an empty position.
	 */
	public StringBuffer nameBuffer;
	public byte nameFlag;
	/**
	 * keyTimer counts idle calls after a keypad press (20 means no letter pending), lastKey is the
	 * last key number and keyPressCount which of that key's letters is shown.
	 */
	byte keyTimer;
	byte lastKey;
	byte keyPressCount;
	/**
	 * Chosen on frame 25 of drawLevelLoading: a type and a layout, each from game.random.
	 */
	int missionType;
	int missionLayout;
	Cell[][] spareCells1;
	Cell[][] spareCells2;
	Cell[][] spareCells3;
	Cell[][] spareCells4;
	/**
	 * Four arrays of 77 one-cell entries, one per board position, and four single-cell arrays, all
	 * created on frame 20 of drawLevelLoading.
	 */
	Cell[][] slotBoxes;
	Cell[][] slotLeftProbes;
	Cell[][] slotMiddleProbes;
	Cell[][] slotRightProbes;
	Cell[][] tileBox;
	Cell[][] tileLeftProbe;
	Cell[][] tileMiddleProbe;
	Cell[][] tileRightProbe;
	/**
	 * When 0 or more, setSoftkeyCommands clears both commands before applying a set.
	 */
	int activeCursor;
	String spareText1;
	String spareText2;
	/**
	 * Command ids for the left and right soft keys, set by setSoftkeyCommands; -1 means the key
	 * has no command.
	 */
	int leftCommand;
	int rightCommand;
	/**
	 * Whether each tutorial intro has been seen; saved in a fixed order by saveOrLoad and cleared
	 * by resetProgress.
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
	 * Set by every write in saveOrLoad; drawConfirm shows one more item, text 71, once it is true.
	 */
	boolean hasSaved;
	/**
	 * Set when screen 25 is entered, saved with the profile and cleared when no record exists.
	 */
	boolean profileCreated;
	boolean spareFlag;
	/**
	 * gameInProgress and gameFinished choose which profile menu items appear and which row
	 * applyScreenState preselects on screen 24.
	 */
	boolean gameInProgress;
	boolean gameFinished;

	/**
	 * Only sets up plain state; sheets, sprites and fonts are loaded later by the splash and
	 * loading screens.
	 */
	public GameScreens(GameMain game)
	{
		// Each swimmer row starts with direction 0 (forward), speed 1 and x and y at 0;
		// initSwimmers randomises x and y later.
		int[][] rows = new int[3][];
		int[] row0 = new int[5];
		row0[2] = 1;
		rows[0] = row0;
		int[] row1 = new int[5];
		row1[2] = 1;
		rows[1] = row1;
		int[] row2 = new int[5];
		row2[2] = 1;
		rows[2] = row2;
		swimmers = rows;
		swimmerCount = 3;
		swimLeftBound = -70;
		swimRightBound = 310;
		directionColumn = 0;
		spareColumn = 1;
		speedColumn = 2;
		xColumn = 3;
		yColumn = 4;
		forwardDirection = 0;
		reverseDirection = 1;
		unlockShown = new int[5];
		lastUnlockFrame = 0;
		languageNames = new String[] {"English", "German", "French", "Spanish", "Italian", "Portugese", "Czech", "Polish", "Greek", "Russian", "Spanish", "Portugese", "Chinese(Simp)", "Chinese(Trad)"};
		languageLabels = new String[] {"Brazilian Portuguese", "Czech", "German", "Greek", "English", "Spanish", "French", "Croatia", "Hungarian", "Italian", "Dutch", "Polish", "Portuguese", "Romania", "Russian", "Slovak", "Neutral Spanish", "Chinese Simplified", "Chinese Traditional"};
		languageEntries = new String[18];
		highestGroup = 0;
		maxProgress = 0;
		currentGroup = 0;
		groupPositions = new int[][] {{29, 92}, {87, 106}, {146, 92}, {52, 180}, {126, 180}};
		blankCount = -1;
		playerName = "";
		emptyName = "<<<<<<";
		// All three slots and the spare list start as empty names.
		slotNames = new String[] {emptyName, emptyName, emptyName};
		spareNames = new String[] {emptyName, emptyName, emptyName};
		slot = 0;
		lastSlot = 0;
		blinkTick = 0;
		alphabet = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		nameFlag = 0;
		keyTimer = 0;
		lastKey = -1;
		keyPressCount = 0;
		missionType = -1;
		missionLayout = -1;
		activeCursor = -1;
		spareText1 = "";
		spareText2 = "";
		leftCommand = -1;
		rightCommand = -1;
		this.game = game;
	}

	/**
	 * Call after every change of SCREEN: it sets the soft key commands for the new screen and, for
	 * menu screens, defaultSelection and other starting values. A screen without a case keeps the
	 * previous soft key commands.
	 */
	public void applyScreenState()
	{
		switch (SCREEN)
		{
		case 0:
		case 8:
		case 16:
			clearSoftkeyCommands();
			break;
		// The start menu puts the selector back on slot 0 and restarts its animation 7.
		case 1:
			defaultSelection = 6;
			setSoftkeyCommands(1);
			game.selectorIndex = 0;
			GameMain.selectorSprites[game.selectorIndex].setAnimation(7);
			break;
		case 2:
			defaultSelection = 4;
			setSoftkeyCommands(1);
			break;
		case 4:
			defaultSelection = 0;
			setSoftkeyCommands(2);
			break;
		case 5:
		case 6:
			setSoftkeyCommands(16);
			break;
		case 7:
			setSoftkeyCommands(3);
			break;
		case 9:
			setSoftkeyCommands(13);
			break;
		case 10:
			clearSoftkeyCommands();
			break;
		case 11:
			setSoftkeyCommands(3);
			break;
		// Screen 12 restarts both character sprites and all five menu icons on fixed animations.
		case 12:
			mascotActive = false;
			GameMain.characterSprites[0].setAnimation(18);
			GameMain.characterSprites[1].setAnimation(17);
			GameMain.menuIconSprites[0].setAnimation(16);
			GameMain.menuIconSprites[1].setAnimation(16);
			GameMain.menuIconSprites[2].setAnimation(16);
			GameMain.menuIconSprites[3].setAnimation(16);
			GameMain.menuIconSprites[4].setAnimation(16);
			setSoftkeyCommands(1);
			break;
		case 13:
			setSoftkeyCommands(3);
			break;
		case 14:
			defaultSelection = 3;
			setSoftkeyCommands(1);
			break;
		case 15:
			setSoftkeyCommands(1);
			break;
		case 17:
			// The tutorial screen uses softkey set 8 below step 3 (below 15 on level 0) and set 14
			// after. drawTutorialOverlay calls this again when it moves the step, so the softkeys change
			// at that point.
			if (game.level != 0 && tutorialStep < 3 || game.level == 0 && tutorialStep < 15)
			{
				setSoftkeyCommands(8);
				break;
			}
			setSoftkeyCommands(14);
			break;
		case 18:
			clearSoftkeyCommands();
			break;
		case 19:
		case 47:
			setSoftkeyCommands(3);
			break;
		// Screen 20 only restarts the hint timer and keeps the previous soft keys.
		case 20:
			hintTimer = 0;
			break;
		case 21:
			setSoftkeyCommands(2);
			break;
		case 22:
			// cursor starts on the saved currentGroup, and the highlight for selectedGroup
			// restarts on the animation matching its index.
			cursor = currentGroup;
			GameMain.highlightSprites[selectedGroup].setAnimation(0 + selectedGroup);
			// Five progress points per level group: 12 points gives group 2.
			highestGroup = maxProgress / 5;
			defaultSelection = 5;
			lastGroupIndex = highestGroup;
			setSoftkeyCommands(2);
			break;
		// With no stages played only the right soft key is active (set 6) and defaultSelection
		// becomes -1.
		case 23:
			listScroll = 0;
			defaultSelection = game.stageCount - 1;
			if (game.stageCount > 0)
			{
				setSoftkeyCommands(2);
				break;
			}
			setSoftkeyCommands(6);
			break;
		// Without game.extraEntry the preselected row is 2, or 3 while a game is in progress; with
		// it 1, or 2 in progress. gameFinished is tested after gameInProgress, so a finished game
		// gives 2 or 1.
		case 24:
			cursor = 0;
			currentGroup = 0;
			defaultSelection = 2;
			if (gameInProgress)
			{
				defaultSelection = 3;
			}
			if (gameFinished)
			{
				defaultSelection = 2;
			}
			if (game.extraEntry != null)
			{
				defaultSelection = 1;
				if (gameInProgress)
				{
					defaultSelection = 2;
				}
				if (gameFinished)
				{
					defaultSelection = 1;
				}
			}
			setSoftkeyCommands(2);
			break;
		// Entering this screen marks the profile as created; defaultSelection ends at 1.
		case 25:
			profileCreated = true;
			defaultSelection = 2;
			defaultSelection = 1;
			setSoftkeyCommands(2);
			break;
		case 26:
			defaultSelection = 1;
			setSoftkeyCommands(2);
			break;
		case 29:
			defaultSelection = 2;
			setSoftkeyCommands(2);
			break;
		case 30:
			defaultSelection = 2;
			setSoftkeyCommands(2);
			break;
		// An empty slot gets both soft keys (set 2), a named slot only the left one (set 1).
		case 31:
			if (slotNames[slot].equals(emptyName))
			{
				setSoftkeyCommands(2);
				break;
			}
			setSoftkeyCommands(1);
			break;
		case 32:
			setSoftkeyCommands(3);
			break;
		case 33:
			GameMain.unlockSprites[0].setAnimation(5);
			setSoftkeyCommands(1);
			break;
		case 34:
			setSoftkeyCommands(1);
			break;
		case 35:
			setSoftkeyCommands(3);
			break;
		case 36:
			setSoftkeyCommands(1);
			break;
		case 37:
			setSoftkeyCommands(6);
			break;
		case 38:
			setSoftkeyCommands(6);
			break;
		case 39:
			setSoftkeyCommands(2);
			break;
		case 40:
			GameMain.characterSprites[0].setAnimation(18);
			GameMain.characterSprites[1].setAnimation(17);
			setSoftkeyCommands(1);
			break;
		case 43:
			setSoftkeyCommands(6);
			break;
		case 44:
		case 45:
			setSoftkeyCommands(2);
			break;
		default:
			break;
		}
		// Reset after every screen change so menu rows use the plain 30-pixel or 25-pixel step
		// until drawWrappedText sets it again.
		lineSpacing = 0;
	}

	/**
	 * Draws one arrow at x, y: direction 3 uses frame 0 and direction 2 frame 1, and any other
	 * direction draws nothing. drawWrappedText uses 3 when more lines lie below and 2 when lines
	 * lie above.
	 */
	public void drawScrollArrows(Graphics graphics, int direction, int x, int y)
	{
		if (direction == 2)
		{
			arrowSheet.drawFrame(graphics, 1, x, y, 0);
			return;
		}
		if (direction == 3)
		{
			arrowSheet.drawFrame(graphics, 0, x, y, 0);
		}
	}

	/**
	 * Draws the level or stage label and number, runs the score count-up and, on screens 9 and 18,
	 * shows the score being counted. It must run once per frame for the count to advance, since
	 * each call adds one step of 100.
	 */
	public void drawHud(Graphics graphics)
	{
		// offset moves the score 11 pixels lower for Greek, Russian and Chinese, which drawText
		// renders with the platform font.
		int offset = 0;
		if (game.language.equals("el") || game.language.equals("ru") || game.language.equals("zh-hans") || game.language.equals("zh-hant"))
		{
			graphics.setColor(8383181);
			offset = 11;
		}
		// Mode 0 shows the level within its group of five: level 7 is shown as 3.
		int levelNumber = game.level % 5 + 1;
		if (game.gameMode == 0)
		{
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, game.getText(166), 156, 29, 68, 2);
			}
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, new StringBuffer().append(levelNumber).toString(), 162, 52, 80, 2);
			}
			else
			{
				drawText(graphics, new StringBuffer().append(levelNumber).toString(), 166, 54, 80, 2);
			}
		}
		else if (game.gameMode == 1)
		{
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, game.getText(166), 156, 29, 68, 2);
			}
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, new StringBuffer().append(game.stage + 1).toString(), 162, 52, 80, 2);
			}
			else
			{
				drawText(graphics, new StringBuffer().append(game.stage + 1).toString(), 166, 54, 80, 2);
			}
		}
		else if (game.gameMode == 2)
		{
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, game.getText(166), 156, 29, 68, 2);
			}
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, new StringBuffer().append(partyLevel).toString(), 162, 52, 80, 2);
			}
			else
			{
				drawText(graphics, new StringBuffer().append(partyLevel).toString(), 166, 54, 80, 2);
			}
		}
		// The score counts up by 100 per frame until scoreCounter reaches scoreTarget. On screen 9
		// it adds to totalScore, elsewhere to bonusScore. scoreCountDone tells callers when
		// counting has stopped. A target of 0 or less counts as done at once.
		if (SCREEN == 9)
		{
			if (scoreCounter < scoreTarget && scoreTarget > 0)
			{
				scoreCountDone = false;
				scoreCounter += 100;
				totalScore += 100L;
			}
			else
			{
				scoreCountDone = true;
			}
		}
		else if (scoreCounter < scoreTarget && scoreTarget > 0)
		{
			scoreCountDone = false;
			if (scoreCounter < scoreTarget)
			{
				scoreCounter += 100;
				bonusScore += 100;
			}
		}
		else
		{
			scoreCountDone = true;
		}
		// Screen 9 shows totalScore and screen 18 bonusScore, both under text 167; platform-font
		// languages draw the number with anchor 20 at y 204.
		if (SCREEN == 9)
		{
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, game.getText(167), 50, 207, 68, 2);
			}
			else
			{
				drawText(graphics, game.getText(167), 50, 216, 68, 2);
			}
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, new StringBuffer().append(totalScore).toString(), 85, 210 + offset - 3, 80, 2);
				return;
			}
			drawText(graphics, new StringBuffer().append(totalScore).toString(), 85, 204, 20, 2);
			return;
		}
		if (SCREEN == 18)
		{
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, game.getText(167), 50, 207, 68, 2);
			}
			else
			{
				drawText(graphics, game.getText(167), 50, 216, 68, 2);
			}
			if (game.language.equals("el") || game.language.equals("ru") || game.language.equals("zh-hans") || game.language.equals("zh-hant"))
			{
				drawText(graphics, new StringBuffer().append(bonusScore).toString(), 85, 204, 20, 2);
				return;
			}
			drawText(graphics, new StringBuffer().append(bonusScore).toString(), 85, 210 + offset - 3, 80, 2);
		}
	}

	/**
	 * Draws the animated title band, barSprites[1], at y 20 plus its offset, then the title text
	 * at x with the given anchor, at y 14 for bitmap fonts or 26 for the platform font.
	 */
	private void drawLabelWithIcon(Graphics graphics, String s, int x, int y, int anchor)
	{
		GameMain.barSprites[1].update(game.frameTime);
		GameMain.barSprites[1].setX(x + GameMain.barSprites[1].getOffsetX());
		GameMain.barSprites[1].setY(20 + GameMain.barSprites[1].getOffsetY());
		GameMain.barSprites[1].paint(graphics);
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			drawText(graphics, s, x, 14, anchor, 1);
			return;
		}
		drawText(graphics, s, x, 26, anchor, 1);
	}

	/**
	 * Draws texts first..last of game.texts as menu rows; selected is the highlighted row counted
	 * from first. Screen 23 is the scrollable stage list, screen 1 draws only the selected item's
	 * text, and other screens get a plain list with a highlight bar.
	 */
	private void drawMenuItems(Graphics graphics, int first, int last, int anchor, int selected)
	{
		// top is the first row's y: 50 on screen 14, 85 elsewhere, each 10 lower for platform-font
		// languages.
		int itemX = 88;
		int top;
		if (SCREEN == 14)
		{
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				top = 50;
			}
			else
			{
				top = 60;
			}
		}
		else if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			top = 85;
		}
		else
		{
			top = 95;
		}
		if (SCREEN == 12)
		{
			itemX = 20;
		}
		if (SCREEN == 29)
		{
			itemX = 88;
		}
		if (SCREEN != 1)
		{
			if (SCREEN == 23)
			{
				// Stage rows sit 25 + lineSpacing apart from y 60, and a row is drawn only when
				// its scrolled y lies strictly between 49 and 170. With listScroll 0 and
				// lineSpacing 0 that is rows 0..4 at y 60, 85, 110, 135 and 160; row 5 at 185 is
				// hidden.
				for (int index = first; index <= last; index++)
				{
					int rowY = 60 + (index - first - listScroll) * (lineSpacing + 25);
					boolean visible = false;
					if (rowY > 49 && rowY < 170)
					{
						visible = true;
					}
					String s = game.texts[index];
					// The selected row, if it is a played stage, gets frame 44 and every other row
					// frame 13; once selected passes 4 the frames are moved up by listScroll rows.
					if (selected == index - first && index - first < game.stageCount)
					{
						if (selected > 4)
						{
							if (visible)
							{
								game.uiSheet.drawFrame(graphics, 44, 95, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
							}
						}
						else if (visible)
						{
							game.uiSheet.drawFrame(graphics, 44, 95, 60 + (index - first) * (lineSpacing + 25), 0);
						}
					}
					else if (selected > 4)
					{
						if (visible)
						{
							game.uiSheet.drawFrame(graphics, 13, 95, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
						}
					}
					else if (visible)
					{
						game.uiSheet.drawFrame(graphics, 13, 95, 60 + (index - first) * (lineSpacing + 25), 0);
					}
					// Status icon at x 22: a stage with stateColumn 1 shows grade 0, 1 or 2 as
					// frame 42, 41 or 40, a played stage in any other state frame 38, and rows
					// past stageCount frame 39.
					if (index - first < game.stageCount)
					{
						if (selected > 4)
						{
							if (visible)
							{
								if (game.stageResults[index - first][game.stateColumn] == 1)
								{
									if (game.stageResults[index - first][game.gradeColumn] == 0)
									{
										game.uiSheet.drawFrame(graphics, 42, 22, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
									}
									else if (game.stageResults[index - first][game.gradeColumn] == 1)
									{
										game.uiSheet.drawFrame(graphics, 41, 22, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
									}
									else if (game.stageResults[index - first][game.gradeColumn] == 2)
									{
										game.uiSheet.drawFrame(graphics, 40, 22, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
									}
								}
								else
								{
									game.uiSheet.drawFrame(graphics, 38, 22, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
								}
							}
						}
						else if (visible)
						{
							if (game.stageResults[index - first][game.stateColumn] == 1)
							{
								if (game.stageResults[index - first][game.gradeColumn] == 0)
								{
									game.uiSheet.drawFrame(graphics, 42, 22, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
								}
								else if (game.stageResults[index - first][game.gradeColumn] == 1)
								{
									game.uiSheet.drawFrame(graphics, 41, 22, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
								}
								else if (game.stageResults[index - first][game.gradeColumn] == 2)
								{
									game.uiSheet.drawFrame(graphics, 40, 22, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
								}
							}
							else
							{
								game.uiSheet.drawFrame(graphics, 38, 22, 60 + (index - first) * (lineSpacing + 25), 0);
							}
						}
					}
					else if (selected > 4)
					{
						if (visible)
						{
							game.uiSheet.drawFrame(graphics, 39, 22, 60 + (index - first) * (lineSpacing + 25) - listScroll * (lineSpacing + 25), 0);
						}
					}
					else if (visible)
					{
						game.uiSheet.drawFrame(graphics, 39, 22, 60 + (index - first) * (lineSpacing + 25), 0);
					}
					if (visible)
					{
						// French and Brazilian Portuguese labels start 15 and 20 pixels further
						// right than the others.
						if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
						{
							if (game.language.equals("fr"))
							{
								drawText(graphics, s, itemX + 15 - 40 + 15, 60 + (index - first - listScroll) * (lineSpacing + 25) - 8 + 2, anchor, 0);
							}
							else if (game.language.equals("bp"))
							{
								drawText(graphics, s, itemX + 15 - 40 + 20, 60 + (index - first - listScroll) * (lineSpacing + 25) - 8 + 2, anchor, 0);
							}
							else
							{
								drawText(graphics, s, itemX + 15 - 40, 60 + (index - first - listScroll) * (lineSpacing + 25) - 8 + 2, anchor, 0);
							}
						}
						else
						{
							drawText(graphics, s, itemX + 7 - 40, 60 + (index - first - listScroll) * (lineSpacing + 25) - 3 + 6, anchor, 0);
						}
					}
					// Both arrows are drawn, inside the row loop, while listScroll is 0..4 and at
					// least one stage has been played.
					if (listScroll <= 4 && game.stageCount > 0)
					{
						drawScrollArrows(graphics, 3, 75, 200);
					}
					if (listScroll >= 0 && game.stageCount > 0)
					{
						drawScrollArrows(graphics, 2, 88, 200);
					}
				}
				return;
			}
			for (int index = first; index <= last; index++)
			{
				String s = game.texts[index];
				// On screens 29 and 30 row i shows slotNames[i], so first and last must stay
				// within 0..2; platform-font languages show the empty '<' marks as '-'.
				if (SCREEN == 30 || SCREEN == 29)
				{
					s = slotNames[index];
					if (game.language.equals("el") || game.language.equals("ru") || game.language.equals("zh-hans") || game.language.equals("zh-hant"))
					{
						StringBuffer buffer = new StringBuffer(s);
						for (int n = 0; n < buffer.length(); n++)
						{
							if (buffer.charAt(n) == '<')
							{
								buffer.setCharAt(n, '-');
							}
						}
						s = buffer.toString();
					}
				}
				// Items 28 and 62 get the sound state and 30 and 63 the vibration state appended:
				// text 69 when the setting is on, 70 when off.
				if (index == 62 || index == 28)
				{
					s = new StringBuffer(String.valueOf(s)).append(" ").append(game.texts[69 + (game.soundEnabled ? 0 : 1)]).toString();
				}
				if (index == 30 || index == 63)
				{
					s = new StringBuffer(String.valueOf(s)).append(" ").append(game.texts[69 + (game.vibrationEnabled ? 0 : 1)]).toString();
				}
				if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
				{
					drawText(graphics, s, itemX, top + (index - first) * (lineSpacing + 30) - 21 + 9, anchor, 0);
				}
				else
				{
					drawText(graphics, s, itemX, top + (index - first) * (lineSpacing + 30) - 11 + 5, anchor, 0);
				}
				// The highlighted row gets the animated bar sprite at x 0; other rows get the
				// static frame 12.
				if (selected == index - first)
				{
					GameMain.barSprites[0].update(game.frameTime);
					GameMain.barSprites[0].setX(0);
					GameMain.barSprites[0].setY(top + (index - first) * (lineSpacing + 30));
					GameMain.barSprites[0].paint(graphics);
				}
				else
				{
					game.uiSheet.drawFrame(graphics, 12, 0, top + (index - first) * (lineSpacing + 30), 0);
				}
				// On screen 24 item 19 gets an extra marker, frame 39, when game.extraEntry is
				// set; its y uses a 27-pixel step instead of 30, so it drifts from its row as the
				// row index grows.
				if (SCREEN == 24 && game.extraEntry != null && index == 19)
				{
					game.uiSheet.drawFrame(graphics, 39, 25, top + (index - first) * (lineSpacing + 27), 0);
				}
			}
			return;
		}
		// Screen 1 shows only the selected item's text near y 163 (173 for platform fonts), and
		// only while game.selectorIndex is 0; item 66 gets the sound state appended through
		// getText.
		int labelY;
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			labelY = 163;
		}
		else
		{
			labelY = 173;
		}
		int index = first + selected;
		String s = game.texts[index];
		if (index == 66)
		{
			s = new StringBuffer(String.valueOf(s)).append(" ").append(game.getText(69 + (game.soundEnabled ? 0 : 1))).toString();
		}
		if (game.selectorIndex == 0)
		{
			drawText(graphics, s, itemX, labelY - 2, anchor, 0);
		}
	}

	/**
	 * Word-wraps s into lines no wider than width. It shows rows cursor..cursor+maxLines and draws
	 * scroll arrows when more text exists. A '^' forces a line break, and a leading '~' highlights
	 * a line. The shared cursor field is clamped here, so callers scroll by changing cursor. The
	 * call also leaves new values in lineSpacing, lineHeight, lastLineIndex, lineHighlight, charWidth and
	 * charHeight.
	 */
	public void drawWrappedText(Graphics graphics, String s, int x, int width, int maxLines, int y, int alignMode, int extra, int fontId)
	{
		// Per-call reset: no highlighted line yet, and charHeight taken from the system font's
		// baseline for the lineSpacing set below.
		lineHighlight = 0;
		charWidth = 0;
		charHeight = game.systemFont.getBaselinePosition();
		// Platform-font languages get maxLines forced to 4 on the play and intro screens, which
		// draws up to five rows.
		if ((game.language.equals("el") || game.language.equals("ru") || game.language.equals("zh-hans") || game.language.equals("zh-hant")) && (SCREEN == 18 || SCREEN == 17 || SCREEN == 9 && game.gameMode == 0 && game.arcadeIntroShown == 1 || SCREEN == 9 && game.gameMode == 1 && game.puzzleIntroShown == 1))
		{
			maxLines = 4;
		}
		// Font 2 line step by language: 10 for English, 11 for German, Czech and most others, 12
		// for Russian, 13 for Greek.
		if (fontId == 2)
		{
			if (!game.language.equals("en") && !game.language.equals("de") && !game.language.equals("cz"))
			{
				if (game.language.equals("el"))
				{
					lineHeight = 13;
				}
				else if (game.language.equals("ru"))
				{
					lineHeight = 12;
				}
				else
				{
					lineHeight = 11;
				}
			}
			else if (game.language.equals("cz"))
			{
				lineHeight = 11;
			}
			else if (game.language.equals("de"))
			{
				lineHeight = 11;
			}
			else
			{
				lineHeight = 10;
			}
		}
		if (fontId == 0)
		{
			lineHeight = 18;
		}
		// lineSpacing here only changes later menu drawing; screen 12 adds 10 to it.
		if (SCREEN != 17 && SCREEN != 18)
		{
			if (SCREEN == 12)
			{
				lineSpacing = charHeight + 10;
			}
			else
			{
				lineSpacing = charHeight;
			}
		}
		else
		{
			lineSpacing = charHeight;
		}
		int line = -1;
		if (game.language.equals("zh-hans") || game.language.equals("zh-hant"))
		{
			if (SCREEN != 18 && SCREEN != 17 && (SCREEN != 9 || game.gameMode != 0 || game.arcadeIntroShown != 1) && (SCREEN != 9 || game.gameMode != 1 || game.puzzleIntroShown != 1) && lineHighlight != 200)
			{
				wrapChars = 11;
			}
			else
			{
				wrapChars = 8;
			}
			// Chinese text has no spaces, so forced breaks are inserted every wrapChars characters
			if (s.length() > wrapChars && SCREEN != 5 && SCREEN != 43)
			{
				int pos = wrapChars;
				StringBuffer buffer = new StringBuffer(s);
				do
				{
					buffer.insert(pos, "^");
					pos += wrapChars;
				}
				while (pos <= s.length());
				s = buffer.toString();
			}
		}
		// Width grows by 35 for Greek, Russian and Chinese, and by another 45 for Greek on screen
		// 21, where the line step also becomes 12.
		if (game.language.equals("el") || game.language.equals("ru"))
		{
			width += 35;
		}
		if (game.language.equals("el") && SCREEN == 21)
		{
			width += 45;
			lineHeight = 12;
		}
		if (game.language.equals("zh-hans") || game.language.equals("zh-hant"))
		{
			width += 35;
			lineHeight += 8;
		}
		char[] chars = s.toCharArray();
		int length = s.length();
		int[] breaks;
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			breaks = new int[length * 7 / width + 200];
		}
		else
		{
			breaks = new int[length * 7 / width + 150];
		}
		int[] lineWidths = new int[breaks.length - 1];
		breaks[0] = -1;
		int wordWidth = 0;
		for (int n = 0; n < length; n++)
		{
			if (!game.language.equals("ru") && !game.language.equals("el"))
			{
				charWidth = measureChar(chars[n], fontId);
			}
			else
			{
				charWidth = game.nativeFont.charWidth(chars[n]);
			}
			if (chars[n] != ' ' && chars[n] != '^')
			{
				wordWidth += charWidth;
			}
			if (n == length - 1 || chars[n] == ' ' || chars[n] == '^')
			{
				if (line != -1 && lineWidths[line] + wordWidth + 8 <= width)
				{
					lineWidths[line] += charWidth;
				}
				else
				{
					line++;
				}
				lineWidths[line] += wordWidth;
				// The last character is kept by ending its line one past it; other lines end at
				// their delimiter, which the substring below leaves out.
				breaks[line + 1] = n == length - 1 ? n + 1 : n;
				wordWidth = 0;
				// A '^' closes the line and bumps line again, so the next word opens a fresh line;
				// the mark itself is never drawn because the substring bounds skip it.
				if (chars[n] == '^')
				{
					chars[n] = ' ';
					line++;
				}
			}
		}
		// lastLineIndex is zero-based: text of three lines leaves 2.
		lastLineIndex = line;
		StringBuffer buffer = new StringBuffer(0);
		if (cursor < 0)
		{
			cursor = 0;
		}
		if (line >= maxLines)
		{
			if (cursor >= line - maxLines)
			{
				cursor = line - maxLines;
			}
		}
		else
		{
			cursor = 0;
		}
		textAnchor = 20;
		textX = x;
		// Rows cursor..cursor + maxLines are drawn, up to maxLines + 1 of them, each lineHeight
		// below the previous from y + 3.
		for (int row = cursor; row <= cursor + maxLines; row++)
		{
			if (alignMode == -1)
			{
				textAnchor = 20;
			}
			// alignMode 17 draws with anchor 65, which drawText centres on x for bitmap fonts; -1
			// and 20 give anchor 20.
			if (alignMode == 17)
			{
				textAnchor = 17;
				textAnchor = 65;
			}
			if (alignMode == 20)
			{
				textAnchor = 20;
			}
			if (row < line + 1 && row >= 0)
			{
				buffer.setLength(0);
				buffer.insert(0, s.substring(breaks[row] + 1, breaks[row + 1]));
				if (SCREEN == 5 || SCREEN == 43)
				{
					fontId = 2;
				}
				if (buffer.length() > 0)
				{
					// a leading '~' marks a highlighted line
					if (buffer.charAt(0) == '~')
					{
						buffer = buffer.deleteCharAt(0);
						// lineHighlight 200 makes drawText use the highlight colour. drawText clears lineHighlight
						// after each platform-font draw, and each row sets it again here. A
						// highlighted row is centred and switches to font 0, which stays for the
						// rest of the rows.
						lineHighlight = 200;
						textAnchor = 17;
						fontId = 0;
					}
					else
					{
						lineHighlight = 0;
					}
					// A set alignMode overrides the highlight's anchor: with 17 or 20 a '~' line
					// keeps the caller's alignment and only changes font and colour.
					if (alignMode == 17)
					{
						textAnchor = 17;
						textAnchor = 65;
					}
					if (alignMode == 20)
					{
						textAnchor = 20;
					}
				}
				drawText(graphics, buffer.toString(), textX, y + (row - cursor) * lineHeight + 3, textAnchor, fontId);
			}
		}
		// Arrows appear only with more than maxLines + 1 lines, that is when not every line fits;
		// they sit at y 130 on screens 17 and 18 and at 200 elsewhere.
		if (line > maxLines)
		{
			graphics.setClip(0, 0, 176, 220);
			graphics.setColor(16777215);
			if (cursor < line - maxLines)
			{
				int arrowY = 200;
				if (SCREEN == 18 || SCREEN == 17)
				{
					arrowY = 130;
				}
				drawScrollArrows(graphics, 3, 75, arrowY);
			}
			if (cursor > 0)
			{
				int arrowY = 200;
				if (SCREEN == 18 || SCREEN == 17)
				{
					arrowY = 130;
				}
				drawScrollArrows(graphics, 2, 88, arrowY);
			}
		}
	}

	/**
	 * Maps the listed Latin-1 characters to their glyph slots in the bitmap font; any other
	 * character gives 0.
	 */
	int glyphIndex(char c, int font)
	{
		int glyph = 0;
		switch (c)
		{
		case '\u00a1':
			glyph = 111;
			break;
		case '\u00bf':
			glyph = 112;
			break;
		case '\u00c0':
			glyph = 97;
			break;
		case '\u00c1':
			glyph = 99;
			break;
		case '\u00c2':
			glyph = 98;
			break;
		case '\u00c3':
			glyph = 119;
			break;
		case '\u00c4':
			glyph = 100;
			break;
		case '\u00c7':
			glyph = 117;
			break;
		case '\u00c8':
			glyph = 101;
			break;
		case '\u00c9':
			glyph = 102;
			break;
		case '\u00ca':
			glyph = 103;
			break;
		case '\u00cc':
			glyph = 107;
			break;
		case '\u00cd':
			glyph = 106;
			break;
		case '\u00cf':
			glyph = 121;
			break;
		case '\u00d1':
			glyph = 116;
			break;
		case '\u00d3':
			glyph = 104;
			break;
		case '\u00d4':
			glyph = 115;
			break;
		case '\u00d5':
			glyph = 120;
			break;
		case '\u00d6':
			glyph = 105;
			break;
		case '\u00d9':
			glyph = 110;
			break;
		case '\u00da':
			glyph = 108;
			break;
		case '\u00db':
			glyph = 114;
			break;
		case '\u00dc':
			glyph = 109;
			break;
		case '\u00df':
			glyph = 113;
			break;
		case '\u00e6':
			glyph = 118;
			break;
		default:
			break;
		}
		return glyph;
	}

	/**
	 * Returns a character's advance in pixels for bitmap font 0, 1 or 2, read from GLYPH_WIDTHS by
	 * glyph slot (character code minus 32); fonts 1 and 2 come out one pixel narrower than the
	 * table.
	 */
	int measureChar(char c, int font)
	{
		int glyph = 0;
		if (font == 0 || font == 1 || font == 2)
		{
			// Lower-case a..z match no branch and keep slot 0, the space width; drawText
			// upper-cases its text first, but drawWrappedText measures the raw characters.
			if (c == ' ')
			{
				glyph = 0;
			}
			else if (c == '!')
			{
				glyph = 1;
			}
			else if (c == '"')
			{
				glyph = 2;
			}
			else if (c >= '#' && c < 'a' || c >= '{' && c <= '~')
			{
				glyph = c - 32;
			}
			if (c > '~')
			{
				glyph = glyphIndex(c, font) - 32;
			}
		}
		// Fixed widths for fonts 0 and 2: '&' in Polish is 5, '#' and '"' in Polish 6, and '$' in
		// Czech 7.
		if (font != 0 && font != 2 || !game.language.equals("pl") || c != '&')
		{
			if (font != 0 && font != 2 || !game.language.equals("pl") || c != '#' && c != '"')
			{
				if (font != 0 && font != 2 || !game.language.equals("cz") || c != '$')
				{
					try
					{
						if (font == 0)
						{
							return GameConstants.GLYPH_WIDTHS[font][glyph];
						}
						if (font == 1)
						{
							return GameConstants.GLYPH_WIDTHS[font][glyph] - 1;
						}
						return GameConstants.GLYPH_WIDTHS[font][glyph] - 1;
					}
					catch (Exception e)
					{
						return 5;
					}
				}
				return 7;
			}
			return 6;
		}
		return 5;
	}

	/**
	 * Total advance of s, the width drawText uses to right-align or centre it.
	 */
	int measureText(String s, int font)
	{
		int total = 0;
		char[] chars = s.toCharArray();
		for (int n = 0; n < chars.length; n++)
		{
			char c = chars[n];
			if (font == 1)
			{
				total += measureChar(c, font);
			}
			else
			{
				total += measureChar(c, font);
			}
		}
		return total;
	}

	/**
	 * Draws one line of text. Latin-script languages use the bitmap font image for fonts 0..2 and
	 * upper-case the text; Greek, Russian and Chinese use the platform font, where font only
	 * matters when it is 100.
	 */
	public final void drawText(Graphics graphics, String s, int x, int y, int anchor, int font)
	{
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			String upper = s.toUpperCase();
			char[] chars = upper.toCharArray();
			int textWidth = measureText(upper, font);
			int offset = 0;
			Image image = game.fontImages[font];
			charWidth = game.fontCellWidths[font];
			charHeight = game.fontCellHeights[font];
			// On screen 20 the cell size comes from the first entry of GLYPH_CELL_WIDTHS and
			// GLYPH_CELL_HEIGHTS for this font instead of the game's values.
			if (SCREEN == 20)
			{
				charWidth = GameConstants.GLYPH_CELL_WIDTHS[font][0];
				charHeight = GameConstants.GLYPH_CELL_HEIGHTS[font][0];
				image = game.fontImages[font];
			}
			// Anchor 24 right-aligns and 65 centres by the measured width; any other anchor,
			// including 17 and 80, starts at x.
			int startX = anchor == 24 ? x - textWidth : anchor == 65 ? x - textWidth / 2 : x;
			for (int n = 0; n < chars.length; n++)
			{
				// Each glyph is clipped to one cell and the whole font image is drawn shifted so
				// that the glyph's cell lands in the clip: 'A' (65) is slot 33, column 33 % 13 = 7
				// and row 2, so the image moves 7 cells left and 2 up.
				graphics.setClip(startX + offset, y, charWidth, charHeight);
				int glyph = glyphIndex(chars[n], font);
				// the font image is a grid of 13 glyphs per row
				if (chars[n] >= '\u00a1')
				{
					graphics.drawImage(image, startX + offset - (glyph - 32) % 13 * charWidth, y - (glyph - 32) / 13 * charHeight, 20);
				}
				else
				{
					graphics.drawImage(image, startX + offset - (chars[n] - 32) % 13 * charWidth, y - (chars[n] - 32) / 13 * charHeight, 20);
				}
				// The pen advances by the measured width, which can be less than the cell width,
				// so glyphs sit closer than their cells.
				offset += measureChar(chars[n], font);
			}
			graphics.setClip(0, 0, 176, 220);
			return;
		}
		// 80 is TOP | BASELINE, a combination Graphics.drawString rejects, so it becomes 65,
		// HCENTER | BASELINE.
		if (anchor == 80)
		{
			anchor = 65;
		}
		// Listed menu and profile screens move platform text 3 pixels down.
		if (SCREEN == 24 || SCREEN == 14 || SCREEN == 25 || SCREEN == 30 || SCREEN == 29 || SCREEN == 26 || SCREEN == 4 || SCREEN == 12)
		{
			y += 3;
		}
		// The font is fetched on every call: face 32 (proportional), style 0 (plain), size 8
		// (small).
		game.nativeFont = Font.getFont(32, 0, 8);
		// Uses the same screen tests as drawWrappedText: the play and intro screens and
		// highlighted lines (lineHighlight 200) get the alternate colour.
		if (SCREEN != 18 && SCREEN != 17 && (SCREEN != 9 || game.gameMode != 0 || game.arcadeIntroShown != 1) && (SCREEN != 9 || game.gameMode != 1 || game.puzzleIntroShown != 1) && lineHighlight != 200)
		{
			if (SCREEN == 9)
			{
				graphics.setColor(8383181);
			}
			else
			{
				graphics.setColor(0);
			}
		}
		else
		{
			graphics.setColor(8383181);
		}
		// Font id 100 forces colour 0; drawCompletion passes it for these languages.
		if (font == 100)
		{
			graphics.setColor(0);
		}
		graphics.setFont(game.nativeFont);
		graphics.drawString(s, x, y, anchor);
		lineHighlight = 0;
	}

	/**
	 * Returns the index above cursor, wrapping from 0 to last; nextIndex wraps from last to 0.
	 * With last 4, cursor 0 gives 4 going up and cursor 4 gives 0 going down. Neither changes
	 * cursor.
	 */
	public final int previousIndex(int last)
	{
		if (cursor > 0)
		{
			return cursor - 1;
		}
		return last;
	}

	public final int nextIndex(int last)
	{
		if (cursor < last)
		{
			return cursor + 1;
		}
		return 0;
	}

	/**
	 * Same wrapping as previousIndex and nextIndex for an explicit current index instead of
	 * cursor.
	 */
	public final int previousWrapped(int last, int current)
	{
		if (current > 0)
		{
			return current - 1;
		}
		return last;
	}

	public final int nextWrapped(int last, int current)
	{
		if (current < last)
		{
			return current + 1;
		}
		return 0;
	}

	/**
	 * Advances the play clock only on screen 9, once per call. seconds is tested before its
	 * increment, so 59 becomes 0 with a minute added, and 60 minutes add an hour.
	 */
	public void tickClock()
	{
		if (SCREEN == 9)
		{
			ticks += 6;
			if (ticks >= 99)
			{
				ticks = 0;
				if (seconds++ >= 59)
				{
					seconds = 0;
					minutes++;
				}
				if (minutes >= 60)
				{
					hours++;
					minutes = 0;
					seconds = 0;
				}
			}
		}
	}

	/**
	 * Splash sequence while frameCounter is 0..90: a black screen with the logo from frame 45, the
	 * falling sprites created at frame 10 and loadAssets loading language and fonts at 25 and 35.
	 * The next call moves to screen 1.
	 */
	public void drawSplash(Graphics graphics)
	{
		if (frameCounter <= 90)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
			if (frameCounter == 45)
			{
				logoImage = ResourceLoader.getImage(40960);
			}
			if (logoImage != null)
			{
				graphics.drawImage(logoImage, game.getScreenWidth() >> 1, game.getScreenHeight() >> 1, 3);
			}
			// The ten falling sprites made here are reused by drawIntroLoading and drawLevelLoading,
			// which step through them with fallingIndex 0..9.
			if (frameCounter == 10 && fallingSheet == null)
			{
				SpriteData[] frames = ResourceLoader.loadFrames(15361);
				fallingSheet = ResourceLoader.loadSheet(15360);
				fallingSheet.setFrames(frames);
				fallingSprites = new Sprite[10];
				for (int n = 0; n < 10; n++)
				{
					fallingSprites[0 + n] = new Sprite();
					fallingSprites[0 + n].setSheet(fallingSheet);
				}
			}
			loadAssets(frameCounter);
			frameCounter++;
			return;
		}
		// Leaving the splash frees the logo and resets frameCounter for the next timed screen.
		logoImage = null;
		frameCounter = 0;
		SCREEN = 1;
		applyScreenState();
	}

	/**
	 * Loads the English texts at frame 25 and the three English bitmap fonts at 35. A font image
	 * that fails to load is skipped and keeps its previous image and cell size; applyFonts runs
	 * after all three.
	 */
	public void loadAssets(int frame)
	{
		if (frame == 25)
		{
			game.loadLanguage("en");
		}
		if (frame == 35)
		{
			for (int n = 0; n < 3; n++)
			{
				try
				{
					// Path is /gamefont followed by the font number, "__en" and ".png".
					game.fontImages[n] = Image.createImage(new StringBuffer("/gamefont").append(n).append("__").append("en").append(".png").toString());
					game.fontCellWidths[n] = GameConstants.GLYPH_CELL_WIDTHS[0][n];
					game.fontCellHeights[n] = GameConstants.GLYPH_CELL_HEIGHTS[0][n];
				}
				catch (Exception e)
				{
				}
			}
			game.applyFonts();
		}
	}

	/**
	 * Pause menu: texts 61..64 over the plain background, highlighted row from cursor.
	 */
	public void drawPauseMenu(Graphics graphics)
	{
		drawBackground(graphics);
		drawMenuItems(graphics, 61, 64, 65, cursor);
	}

	/**
	 * Mode 2 lists cleared count, multiplier and total with bonus; other modes show only text 163,
	 * wrapped for German.
	 */
	public void drawResultStats(Graphics graphics)
	{
		game.backgroundSheet.drawFrame(graphics, 0, 0, 0, 0);
		if (game.gameMode == 2)
		{
			drawText(graphics, game.getText(203), game.getScreenWidth() >> 1, 20, 65, 0);
			// Party-mode total = totalScore + multiplier*1000; a multiplier of 3 adds 3000.
			int bonus = multiplier * 1000;
			// Each line is a text label followed by its value, left-aligned at x 10 with anchor
			// 68.
			drawText(graphics, new StringBuffer(String.valueOf(game.getText(75))).append(clearedCount).toString(), 10, 50, 68, 0);
			drawText(graphics, new StringBuffer(String.valueOf(game.getText(76))).append(multiplier).append("x1000").toString(), 10, 75, 68, 0);
			drawText(graphics, new StringBuffer(String.valueOf(game.getText(79))).append(totalScore + bonus).toString(), 10, 100, 68, 0);
			drawText(graphics, game.getText(163), game.getScreenWidth() >> 1, 135, 65, 0);
			return;
		}
		if (!game.language.equals("de"))
		{
			drawText(graphics, game.getText(163), game.getScreenWidth() >> 1, (game.getScreenHeight() >> 1) - 20, 65, 0);
			return;
		}
		drawWrappedText(graphics, game.getText(163), game.getScreenWidth() >> 1, game.getScreenWidth() - 40, 5, (game.getScreenHeight() >> 1) - 20, 17, 0, 0);
	}

	/**
	 * Moves characterSprites[1] between three spots. A new delay from game.random(30, 45) is drawn
	 * on every call, and when blinkTimer passes it the sprite restarts animation 17 at spot 1, 2
	 * or 0; spot s sits at (40 + 70s, 75 + 30s), so spot 1 is (110, 105).
	 */
	public void drawBlinker(Graphics graphics)
	{
		blinkTimer++;
		int delay = game.random(30, 45);
		if (blinkTimer > delay)
		{
			blinkTimer = 0;
			if (game.random(0, 3) == 0)
			{
				GameMain.characterSprites[1].setAnimation(17);
				blinkSpot = 1;
			}
			else if (game.random(0, 1) == 0)
			{
				GameMain.characterSprites[1].setAnimation(17);
				blinkSpot = 2;
			}
			else
			{
				GameMain.characterSprites[1].setAnimation(17);
				blinkSpot = 0;
			}
		}
		// The sprite is updated twice per call and painted only while the second update returns
		// true.
		GameMain.characterSprites[1].update(game.frameTime);
		GameMain.characterSprites[1].setX(40 + blinkSpot * 70);
		GameMain.characterSprites[1].setY(75 + blinkSpot * 30);
		if (GameMain.characterSprites[1].update(game.frameTime))
		{
			GameMain.characterSprites[1].paint(graphics);
		}
	}

	/**
	 * End-of-game statistics. Mode 1 shows the stage result (resultColumn 2, 1 or 0 picks text
	 * 205, 206 or 207) with sequenceIndex - 1; modes 0 and 2 list cleared count, multiplier, time,
	 * bonus and total with bonus.
	 */
	public void drawEndStats(Graphics graphics)
	{
		game.backgroundSheet.drawFrame(graphics, 0, 0, 0, 0);
		if (game.gameMode != 0)
		{
			drawText(graphics, game.getText(204), game.getScreenWidth() >> 1, 20, 65, 1);
		}
		else
		{
			drawText(graphics, game.getText(25), game.getScreenWidth() >> 1, 20, 65, 1);
		}
		GameMain.characterSprites[0].update(game.frameTime);
		GameMain.characterSprites[0].setX(0);
		GameMain.characterSprites[0].setY(0);
		GameMain.characterSprites[0].paint(graphics);
		drawBlinker(graphics);
		if (game.gameMode != 0 && game.gameMode != 2)
		{
			GameMain.floatingSprites[5].update(game.frameTime);
			GameMain.floatingSprites[5].setX(58);
			GameMain.floatingSprites[5].setY(41);
			GameMain.floatingSprites[5].paint(graphics);
			// The current stage's resultColumn value picks the closing text.
			if (game.stageResults[game.stage][game.resultColumn] == 2)
			{
				drawWrappedText(graphics, new StringBuffer(String.valueOf(game.getText(141))).append(" ").append(game.sequenceIndex - 1).append(game.getText(205)).toString(), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 5, (game.getScreenHeight() >> 1) - 35 + 40 - 20, 17, 0, 0);
				return;
			}
			if (game.stageResults[game.stage][game.resultColumn] == 1)
			{
				drawWrappedText(graphics, new StringBuffer(String.valueOf(game.getText(141))).append(" ").append(game.sequenceIndex - 1).append(game.getText(206)).toString(), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 5, (game.getScreenHeight() >> 1) - 35 + 40 - 20, 17, 0, 0);
				return;
			}
			if (game.stageResults[game.stage][game.resultColumn] == 0)
			{
				drawWrappedText(graphics, new StringBuffer(String.valueOf(game.getText(141))).append(" ").append(game.sequenceIndex - 1).append(game.getText(207)).toString(), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 5, (game.getScreenHeight() >> 1) - 35 + 40 - 20, 17, 0, 0);
			}
			return;
		}
		// Time parts get a leading zero below 10; platform-font languages start minutes from the
		// total minutes, minutes + hours * 60, before that padding.
		String hourText = new StringBuffer().append(hours).toString();
		String minuteText;
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			minuteText = new StringBuffer().append(minutes).toString();
		}
		else
		{
			minuteText = new StringBuffer().append(minutes + hours * 60).toString();
		}
		String secondText = new StringBuffer().append(seconds).toString();
		if (hours < 10)
		{
			hourText = new StringBuffer("0").append(hours).toString();
		}
		if (minutes < 10)
		{
			minuteText = new StringBuffer("0").append(minutes).toString();
		}
		if (seconds < 10)
		{
			secondText = new StringBuffer("0").append(seconds).toString();
		}
		// A multiplier of 2 or less counts as none.
		if (multiplier <= 2)
		{
			multiplier = 0;
		}
		int elapsed = hours * 3600 + minutes * 60 + seconds;
		// bonus = bonusScore + multiplier*1000 - elapsed seconds. bonusScore 5000, multiplier 3
		// and 1:05 (65 s) give 7935, which is shown added to totalScore.
		int bonus = bonusScore + multiplier * 1000 - elapsed;
		int offset = 0;
		if (game.language.equals("el") || game.language.equals("ru") || game.language.equals("zh-hans") || game.language.equals("zh-hant"))
		{
			offset = 10;
		}
		drawText(graphics, new StringBuffer(String.valueOf(game.getText(75))).append(clearedCount).toString(), 10, 68 + offset - 3, 68, 0);
		drawText(graphics, new StringBuffer(String.valueOf(game.getText(76))).append(multiplier).append("x1000").toString(), 10, 93 + offset - 3, 68, 0);
		drawText(graphics, new StringBuffer(String.valueOf(game.getText(77))).append(hourText).append(":").append(minuteText).append(":").append(secondText).toString(), 10, 118 + offset - 3, 68, 0);
		drawText(graphics, new StringBuffer(String.valueOf(game.getText(78))).append(bonusScore).toString(), 10, 143 + offset - 3, 68, 0);
		drawText(graphics, new StringBuffer(String.valueOf(game.getText(79))).append(totalScore + bonus).toString(), 10, 168 + offset - 3, 68, 0);
	}

	public void drawLogo(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, game.getScreenWidth(), game.getScreenHeight());
		graphics.drawImage(game.splashImage, game.getScreenWidth() >> 1, game.getScreenHeight() >> 1, 3);
	}

	/**
	 * Menu backdrop: background frames 0 and 1, frame 1 at offsetY or at -15 on screen 21 for
	 * platform fonts, plus rising effects. Every 35 ticks an effect of type 6 starts 10 pixels
	 * below the screen at a random x in floating sprite slot floatIndex; spawnTimer runs 0..201,
	 * so spawns fall on 0, 35, ..., 175 and then 0 again.
	 */
	public void drawBackdrop(Graphics graphics, int offsetY)
	{
		game.backgroundSheet.drawFrame(graphics, 0, 0, 0, 0);
		if (SCREEN == 21 && (game.language.equals("el") || game.language.equals("ru") || game.language.equals("zh-hans") || game.language.equals("zh-hant")))
		{
			game.backgroundSheet.drawFrame(graphics, 1, 0, -15, 0);
		}
		else
		{
			game.backgroundSheet.drawFrame(graphics, 1, 0, offsetY, 0);
		}
		if (spawnTimer % 35 == 0)
		{
			int spawnX = game.random(10, 176);
			int animation = game.random(0, 4);
			game.spawnEffect(6, 0, spawnX, game.getScreenHeight() + 10, 0, 0, 0 + floatIndex);
			GameMain.floatingSprites[0 + floatIndex].setAnimation(0 + animation);
			floatIndex++;
			if (floatIndex >= 5)
			{
				floatIndex = 0;
			}
		}
		if (spawnTimer >= 201)
		{
			spawnTimer = 0;
		}
		else
		{
			spawnTimer++;
		}
		// Effects move and draw inside game.updateEffects on every call.
		game.updateEffects();
	}

	/**
	 * Same spawning as drawBackdrop over background frame 0 only, with x drawn up to 200.
	 */
	public void drawBackdropSprites(Graphics graphics)
	{
		game.backgroundSheet.drawFrame(graphics, 0, 0, 0, 0);
		if (spawnTimer % 35 == 0)
		{
			int spawnX = game.random(10, 200);
			int animation = game.random(0, 4);
			game.spawnEffect(6, 0, spawnX, game.getScreenHeight() + 10, 0, 0, 0 + floatIndex);
			GameMain.floatingSprites[0 + floatIndex].setAnimation(0 + animation);
			floatIndex++;
			if (floatIndex >= 5)
			{
				floatIndex = 0;
			}
		}
		if (spawnTimer >= 201)
		{
			spawnTimer = 0;
		}
		else
		{
			spawnTimer++;
		}
		game.updateEffects();
	}

	public void drawBackground(Graphics graphics)
	{
		game.backgroundSheet.drawFrame(graphics, 0, 0, 0, 0);
	}

	public void drawTitleScreen(Graphics graphics)
	{
		game.backgroundSheet.drawFrame(graphics, 0, 0, 0, 0);
		game.backgroundSheet.drawFrame(graphics, 1, 0, 0, 0);
		drawText(graphics, game.getText(85), game.getScreenWidth() >> 1, 240, 65, 0);
	}

	public void drawDemoBanner(Graphics graphics)
	{
		drawText(graphics, " Demo Version ", 88, 30, 65, 0);
		drawText(graphics, new StringBuffer(" Demo MSG - ").append(game.demoText).toString(), 120, 60, 65, 2);
	}

	public void drawEmpty(Graphics graphics)
	{
	}

	public void drawDemoScreen(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawDemoBanner(graphics);
	}

	public void drawSubtitle(Graphics graphics)
	{
		drawBackdrop(graphics, 0);
		drawWrappedText(graphics, game.getText(108), 88, game.getScreenWidth(), 5, game.getScreenHeight() >> 2, 17, 0, 0);
	}

	/**
	 * Shows texts 71..74 once a save has happened, otherwise 72..74; cursor counts from the first
	 * text shown, so the same cursor points at different items in the two cases.
	 */
	public void drawConfirm(Graphics graphics)
	{
		lineSpacing = 0;
		drawBackdrop(graphics, 0);
		if (!hasSaved)
		{
			drawMenuItems(graphics, 72, 74, 65, cursor);
			return;
		}
		drawMenuItems(graphics, 71, 74, 65, cursor);
	}

	/**
	 * Help page: panel, title 32 and text 178 in font 2 with maxLines 9, or 8 for platform-font
	 * languages.
	 */
	public void drawHelpPage(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		// The panel is filled through SaveCanvas, so game must be a SaveCanvas instance.
		graphics.setColor(71030);
		((SaveCanvas) game).fillPanel(graphics, 7, 50, game.getScreenWidth() - 14, 135, 100);
		drawLabelWithIcon(graphics, game.getText(32), 88, 55, 65);
		if (game.language.equals("en"))
		{
			drawWrappedText(graphics, game.getText(178), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 9, 65, 17, 0, 2);
			return;
		}
		if (game.language.equals("cz"))
		{
			drawWrappedText(graphics, game.getText(178), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 9, 65, 17, 0, 2);
			return;
		}
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			drawWrappedText(graphics, game.getText(178), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 9, 65, 17, 0, 2);
			return;
		}
		drawWrappedText(graphics, game.getText(178), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 8, 65, 17, 0, 2);
	}

	/**
	 * Text 225 in font 2 with maxLines 18 over the backdrop.
	 */
	public void drawCreditsLine(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawWrappedText(graphics, game.getText(225), game.getScreenWidth() >> 1, game.getScreenWidth() - 60, 18, 70, 17, 0, 2);
	}

	/**
	 * Level 0 tutorial, steps 0..15: chooses the step's text, draws tutorial sprites 0..3 and the
	 * guide, and ends the tutorial when step 15's closing animation reaches its end mark.
	 */
	public void drawFullTutorial(Graphics graphics)
	{
		game.drawBoardBackground(graphics);
		// Steps 1 and 2 share text 97 and steps 10 and 11 share 105; step 15 keeps the previous
		// text id.
		switch (tutorialStep)
		{
		case 0:
			tutorialTextId = 96;
			break;
		case 1:
			tutorialTextId = 97;
			break;
		case 2:
			tutorialTextId = 97;
			break;
		case 3:
			tutorialTextId = 98;
			break;
		case 4:
			tutorialTextId = 99;
			break;
		case 5:
			tutorialTextId = 100;
			break;
		case 6:
			tutorialTextId = 101;
			break;
		case 7:
			tutorialTextId = 102;
			break;
		case 8:
			tutorialTextId = 103;
			break;
		case 9:
			tutorialTextId = 104;
			break;
		case 10:
			tutorialTextId = 105;
			break;
		case 11:
			tutorialTextId = 105;
			break;
		case 12:
			tutorialTextId = 106;
			break;
		case 13:
			tutorialTextId = 107;
			break;
		case 14:
			tutorialTextId = 84;
			break;
		default:
			break;
		}
		for (int n = 0; n <= 3; n++)
		{
			GameMain.tutorialSprites[n].setTransform(0);
			// Sprite 0 waits until sprite 2's animation 4 reaches frame 12; step 11 hides sprites
			// 0..2 and step 15 hides 0 and 1; nothing is drawn past step 15.
			if (tutorialStep <= 15 && (n != 0 || GameMain.tutorialSprites[2].getAnimation() != 4 || GameMain.tutorialSprites[2].getFrame() >= 12) && (tutorialStep != 11 || n != 0 && n != 2 && n != 1) && (tutorialStep != 15 || n != 0 && n != 1))
			{
				GameMain.tutorialSprites[n].update(game.frameTime);
				GameMain.tutorialSprites[n].paint(graphics);
			}
		}
		// Step 11 advances by itself once sprite 3's getElapsed reaches 5940, starting guide
		// animation 175 at (130, 135).
		if (tutorialStep == 11 && GameMain.tutorialSprites[3].getElapsed() >= 5940)
		{
			tutorialStep++;
			guideSprite.setAnimation(175);
			guideX = 130;
			guideY = 135;
			tutorialTextId = 106;
		}
		// Text is drawn only while sprite 2 is on animation 4 at frame 12, and never on step 11.
		if (tutorialStep <= 14 && GameMain.tutorialSprites[2].getAnimation() == 4 && GameMain.tutorialSprites[2].getFrame() == 12 && tutorialStep != 11)
		{
			drawWrappedText(graphics, game.getText(tutorialTextId), 39, 140 - wrapInset, 6, 31, -1, 0, 2);
		}
		// The guide is drawn on steps 3, 4, 9 and 12; each drawn frame adds its animation offsets
		// to guideX and guideY.
		if (tutorialStep == 3 || tutorialStep == 4 || tutorialStep == 12 || tutorialStep == 9)
		{
			guideSprite.setX(guideX);
			guideSprite.setY(guideY);
			guideSprite.setTransform(0);
			guideSprite.update(game.frameTime);
			guideX += guideSprite.getOffsetX();
			guideY += guideSprite.getOffsetY();
			guideSprite.paint(graphics);
		}
		game.drawBoardOverlay(graphics);
		// Ending needs getElapsed to equal 1040 exactly. The cleanup drops the tutorial sheets and
		// sprites, resets the game, the effect indices and frameCounter, and moves to screen 8.
		if (tutorialStep == 15 && GameMain.tutorialSprites[2].getAnimation() == 5 && GameMain.tutorialSprites[2].getElapsed() == 1040)
		{
			game.endTutorial();
			actorSheet = null;
			actorFrames = null;
			GameMain.tutorialSprites = null;
			game.tutorialResource = null;
			spareSheet = null;
			frameCounter = 0;
			blockSheet = null;
			SCREEN = 8;
			game.resetGame();
			fallingIndex = 0;
			spawnTimer = 0;
			floatIndex = 0;
			applyScreenState();
		}
	}

	/**
	 * Tutorial overlay. Mode 0 levels 1, 5, 8, 12, 14 and 18 use steps 0..4 with per-level texts,
	 * level 0 hands over to drawFullTutorial, and modes 1 and 2 use texts 152..157; afterwards it
	 * draws the board overlay, checks for the tutorial's end and draws the level label.
	 */
	public void drawTutorialOverlay(Graphics graphics)
	{
		if (game.gameMode == 0 && game.level != 0)
		{
			game.drawBoardBackground(graphics);
			switch (tutorialStep)
			{
			// Steps 0 and 1 pick the level's text; level 8 has a text for step 0 only.
			case 0:
				if (game.level == 1)
				{
					tutorialTextId = 80;
					break;
				}
				if (game.level == 5)
				{
					tutorialTextId = 82;
					break;
				}
				if (game.level == 12)
				{
					tutorialTextId = 86;
					break;
				}
				if (game.level == 18)
				{
					tutorialTextId = 88;
					break;
				}
				if (game.level == 8)
				{
					tutorialTextId = 90;
					break;
				}
				if (game.level == 14)
				{
					tutorialTextId = 93;
					break;
				}
				if (game.level == 0)
				{
					tutorialTextId = 96;
				}
				break;
			case 1:
				if (game.level == 1)
				{
					tutorialTextId = 81;
					break;
				}
				if (game.level == 5)
				{
					tutorialTextId = 83;
					break;
				}
				if (game.level == 12)
				{
					tutorialTextId = 87;
					break;
				}
				if (game.level == 18)
				{
					tutorialTextId = 89;
					break;
				}
				if (game.level == 14)
				{
					tutorialTextId = 94;
				}
				break;
			case 2:
				// Step 2 waits for a level-specific sprite to pass a set elapsed value (sprite 5
				// on levels 1, 8, 14 and 18, sprite 3 on 5 and 12), then moves to step 3 and
				// re-applies the screen state.
				if (game.level == 1 && GameMain.tutorialSprites[5].getElapsed() >= 1760 || game.level == 8 && GameMain.tutorialSprites[5].getElapsed() >= 3000 || game.level == 14 && GameMain.tutorialSprites[5].getElapsed() >= 2870 || game.level == 5 && GameMain.tutorialSprites[3].getElapsed() >= 4600 || game.level == 12 && GameMain.tutorialSprites[3].getElapsed() >= 2070 || game.level == 18 && GameMain.tutorialSprites[5].getElapsed() >= 5160)
				{
					tutorialTextId = 84;
					tutorialStep = 3;
					applyScreenState();
				}
				break;
			case 3:
				tutorialTextId = 84;
				break;
			default:
				break;
			}
		}
		if (game.gameMode == 0 && (game.level == 1 || game.level == 8 || game.level == 14 || game.level == 0 || game.level == 18))
		{
			if (game.level != 0)
			{
				// Sprite 3 is fixed at (49, 38) and sprite 4 follows the board cursor. Step 2
				// draws only sprites 4 and 5; steps 0, 1, 3 and 4 hold sprites 0 and 3 back until
				// sprite 2's animation 2 reaches frame 12, and step 4 also hides sprite 1.
				for (int n = 0; n <= 5; n++)
				{
					GameMain.tutorialSprites[3].setX(49);
					GameMain.tutorialSprites[3].setY(38);
					GameMain.tutorialSprites[4].setX(game.cursorX);
					GameMain.tutorialSprites[4].setY(game.cursorY);
					GameMain.tutorialSprites[n].setTransform(0);
					if (tutorialStep != 0 && tutorialStep != 1 && tutorialStep != 3 && tutorialStep != 4)
					{
						if (tutorialStep == 2 && (n == 4 || n == 5))
						{
							GameMain.tutorialSprites[n].update(game.frameTime);
							GameMain.tutorialSprites[n].paint(graphics);
						}
					}
					else if (n != 0 && n != 3 || GameMain.tutorialSprites[2].getAnimation() != 2 || GameMain.tutorialSprites[2].getFrame() >= 12)
					{
						if (tutorialStep == 4)
						{
							if (n != 0 && n != 3 && n != 1)
							{
								GameMain.tutorialSprites[n].update(game.frameTime);
								GameMain.tutorialSprites[n].paint(graphics);
							}
						}
						else
						{
							GameMain.tutorialSprites[n].update(game.frameTime);
							// Level 1 paints sprite 2 after sprite 5 so it lies on top, then
							// sprite 3 again once sprite 2 is off animation 2 or at frame 12 or
							// later.
							if (game.level == 1 && (tutorialStep == 0 || tutorialStep == 1 || tutorialStep == 3 || tutorialStep == 4))
							{
								if (n != 2)
								{
									GameMain.tutorialSprites[n].paint(graphics);
								}
								if (n == 5)
								{
									GameMain.tutorialSprites[2].paint(graphics);
									if (GameMain.tutorialSprites[2].getAnimation() != 2 || GameMain.tutorialSprites[2].getFrame() >= 12)
									{
										GameMain.tutorialSprites[3].paint(graphics);
									}
								}
							}
							else
							{
								GameMain.tutorialSprites[n].paint(graphics);
							}
						}
					}
				}
				// Text appears on step 3 while sprite 2 plays animation 2, and on steps 0 and 1
				// only at that animation's frame 12; steps 2 and 4 show none.
				if (tutorialStep != 0 && tutorialStep != 1)
				{
					if (tutorialStep == 3 && GameMain.tutorialSprites[2].getAnimation() == 2)
					{
						if (game.language.equals("cz"))
						{
							drawWrappedText(graphics, game.getText(tutorialTextId), 36, 140 - wrapInset, 4, 61, -1, 0, 2);
						}
						else
						{
							drawWrappedText(graphics, game.getText(tutorialTextId), 36, 140 - wrapInset, 4, 61, -1, 0, 2);
						}
					}
				}
				else if (GameMain.tutorialSprites[2].getAnimation() == 2 && GameMain.tutorialSprites[2].getFrame() == 12)
				{
					if (game.language.equals("cz"))
					{
						drawWrappedText(graphics, game.getText(tutorialTextId), 36, 140 - wrapInset, 4, 61, -1, 0, 2);
					}
					else
					{
						drawWrappedText(graphics, game.getText(tutorialTextId), 36, 140 - wrapInset, 4, 61, -1, 0, 2);
					}
				}
			}
			else
			{
				drawFullTutorial(graphics);
			}
		}
		else if (game.gameMode == 0 && (game.level == 5 || game.level == 12))
		{
			// Levels 5 and 12 follow the same steps with sprite 5 fixed at (49, 38) and sprites 3
			// and 4 shown on step 2; the hold-back here checks only sprite 2's frame, not its
			// animation.
			for (int n = 0; n <= 5; n++)
			{
				GameMain.tutorialSprites[5].setX(49);
				GameMain.tutorialSprites[5].setY(38);
				GameMain.tutorialSprites[4].setX(game.cursorX);
				GameMain.tutorialSprites[4].setY(game.cursorY);
				GameMain.tutorialSprites[n].setTransform(0);
				if (tutorialStep != 0 && tutorialStep != 1 && tutorialStep != 3 && tutorialStep != 4)
				{
					if (tutorialStep == 2 && (n == 4 || n == 3))
					{
						GameMain.tutorialSprites[n].update(game.frameTime);
						GameMain.tutorialSprites[n].paint(graphics);
					}
				}
				else if (n != 0 && n != 5 || GameMain.tutorialSprites[2].getFrame() >= 12)
				{
					if (tutorialStep == 4)
					{
						if (n != 0 && n != 5 && n != 1)
						{
							GameMain.tutorialSprites[n].update(game.frameTime);
							GameMain.tutorialSprites[n].paint(graphics);
						}
					}
					else
					{
						GameMain.tutorialSprites[n].update(game.frameTime);
						GameMain.tutorialSprites[n].paint(graphics);
					}
				}
			}
			if (tutorialStep != 0 && tutorialStep != 1)
			{
				if (tutorialStep == 3)
				{
					if (game.language.equals("cz"))
					{
						drawWrappedText(graphics, game.getText(tutorialTextId), 36, 140 - wrapInset, 4, 61, -1, 0, 2);
					}
					else
					{
						drawWrappedText(graphics, game.getText(tutorialTextId), 36, 140 - wrapInset, 4, 61, -1, 0, 2);
					}
				}
			}
			else if (GameMain.tutorialSprites[2].getFrame() == 12)
			{
				if (game.language.equals("cz"))
				{
					drawWrappedText(graphics, game.getText(tutorialTextId), 36, 140 - wrapInset, 4, 61, -1, 0, 2);
				}
				else
				{
					drawWrappedText(graphics, game.getText(tutorialTextId), 36, 140 - wrapInset, 4, 61, -1, 0, 2);
				}
			}
		}
		else if (game.gameMode == 1 || game.gameMode == 2)
		{
			// Texts for steps 0..2 are 152..154 in mode 1 and 155..157 in mode 2; step 3 moves
			// straight to step 4 with text 84 and re-applies the screen state.
			switch (tutorialStep)
			{
			case 0:
				if (game.gameMode == 1)
				{
					tutorialTextId = 152;
					break;
				}
				if (game.gameMode == 2)
				{
					tutorialTextId = 155;
				}
				break;
			case 1:
				if (game.gameMode == 1)
				{
					tutorialTextId = 153;
					break;
				}
				if (game.gameMode == 2)
				{
					tutorialTextId = 156;
				}
				break;
			case 2:
				if (game.gameMode == 1)
				{
					tutorialTextId = 154;
					break;
				}
				if (game.gameMode == 2)
				{
					tutorialTextId = 157;
				}
				break;
			case 3:
				tutorialTextId = 84;
				tutorialStep = 4;
				applyScreenState();
				break;
			default:
				break;
			}
			game.drawBoardBackground(graphics);
			for (int n = 0; n <= 3; n++)
			{
				// Only sprites 2 and 3 are drawn here; the array holds four sprites in these
				// modes.
				if ((game.gameMode == 1 && (tutorialStep == 0 || tutorialStep == 1 || tutorialStep == 2 || tutorialStep == 3 || tutorialStep == 4) || game.gameMode == 2 && (tutorialStep == 0 || tutorialStep == 1 || tutorialStep == 2 || tutorialStep == 3 || tutorialStep == 4)) && (n != 0 || GameMain.tutorialSprites[2].getAnimation() != 2 || GameMain.tutorialSprites[2].getFrame() >= 12) && n != 0 && n != 1)
				{
					GameMain.tutorialSprites[n].update(game.frameTime);
					GameMain.tutorialSprites[n].paint(graphics);
				}
			}
			// Text is drawn only on frame 12 of sprite 2's animation 4.
			if ((tutorialStep == 0 || tutorialStep == 1 || tutorialStep == 2 || tutorialStep == 3 || tutorialStep == 4) && GameMain.tutorialSprites[2].getAnimation() == 4 && GameMain.tutorialSprites[2].getFrame() == 12)
			{
				if (game.language.equals("cz"))
				{
					drawWrappedText(graphics, game.getText(tutorialTextId), 39, 140 - wrapInset, 4, 31, -1, 0, 2);
				}
				else
				{
					drawWrappedText(graphics, game.getText(tutorialTextId), 39, 140 - wrapInset, 4, 31, -1, 0, 2);
				}
			}
		}
		// The board overlay is drawn for mode 0 levels other than 0, mode 1 stage 0 and mode 2;
		// drawFullTutorial draws its own.
		if (game.gameMode == 0 && game.level != 0 || game.gameMode == 1 && game.stage == 0 || game.gameMode == 2)
		{
			game.drawBoardOverlay(graphics);
		}
		// The tutorial ends at step 4: mode 0 waits for animation 3 at exactly 1140, puzzle and
		// party for animation 5 at exactly 1040. Scenery and tutorial resources are dropped, so
		// loadStageSprites and drawIntroLoading load them again next time.
		if (((game.gameMode == 0 || game.gameMode == 2) && tutorialStep == 4 || game.gameMode == 1 && tutorialStep == 4) && (game.gameMode == 0 && GameMain.tutorialSprites[2].getAnimation() == 3 && GameMain.tutorialSprites[2].getElapsed() == 1140 || (game.gameMode == 1 || game.gameMode == 2) && GameMain.tutorialSprites[2].getAnimation() == 5 && GameMain.tutorialSprites[2].getElapsed() == 1040))
		{
			actorSheet = null;
			actorFrames = null;
			GameMain.tutorialSprites = null;
			sceneryFrames = null;
			scenerySheet = null;
			sceneryImage = null;
			GameMain.stageFrameSprite = null;
			GameMain.scenerySprites = null;
			game.tutorialResource = null;
			spareSheet = null;
			frameCounter = 0;
			blockSheet = null;
			game.endTutorial();
			SCREEN = 8;
			game.resetGame();
			fallingIndex = 0;
			spawnTimer = 0;
			floatIndex = 0;
			applyScreenState();
		}
		// Level label and number at x 210 and 221; the number is level % 5 + 1, stage + 1 or
		// partyLevel as in drawHud.
		int offset = 0;
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			drawText(graphics, game.getText(166), 210, 40, 68, 2);
		}
		else
		{
			offset = 11;
		}
		int levelNumber = game.level % 5 + 1;
		if (game.gameMode == 0)
		{
			drawText(graphics, new StringBuffer().append(levelNumber).toString(), 221, 60 + offset, 80, 2);
			return;
		}
		if (game.gameMode == 1)
		{
			drawText(graphics, new StringBuffer().append(game.stage + 1).toString(), 221, 60 + offset, 80, 2);
			return;
		}
		if (game.gameMode == 2)
		{
			drawText(graphics, new StringBuffer().append(partyLevel).toString(), 221, 60 + offset, 80, 2);
		}
	}

	/**
	 * Loading screen before screen 17: after frame 30 falling sprites drop every 20 ticks,
	 * tutorial cases (mode 0 levels 0, 1, 5, 8, 12, 14, 18, mode 1 stage 0 and mode 2) load their
	 * sheets and sprites on frames 5 to 20, and after frame 150 it plays sound 10 and switches to
	 * screen 17.
	 */
	public void drawIntroLoading(Graphics graphics)
	{
		game.backgroundSheet.drawFrame(graphics, 0, 0, 0, 0);
		if (frameCounter > 30)
		{
			if (spawnTimer % 20 == 0)
			{
				int spawnX = game.random(10, 200);
				int speed = game.random(2, 5);
				int animation = game.random(0, 4);
				// Effect type 5 falls from y -10 at a speed from game.random(2, 5) using falling
				// sprite slot fallingIndex, which cycles 0..9.
				game.spawnEffect(5, speed, spawnX, -10, 0, 0, 0 + fallingIndex);
				fallingSprites[0 + fallingIndex].setAnimation(0 + animation);
				fallingIndex++;
				if (fallingIndex > 9)
				{
					fallingIndex = 0;
				}
			}
			game.updateEffects();
			if (spawnTimer >= 121)
			{
				spawnTimer = 0;
			}
			else
			{
				spawnTimer++;
			}
		}
		// The comparison uses the old value and the switch below sees the incremented one; the
		// move to screen 17 happens on the call where frameCounter was 151.
		if (frameCounter++ > 150)
		{
			game.playSound(10);
			SCREEN = 17;
			game.clearEffects();
			applyScreenState();
			// Resources are released once the last load step has long passed.
			ResourceLoader.release(null);
		}
		else if (game.gameMode == 0 && (game.level == 1 || game.level == 8 || game.level == 14 || game.level == 0 || game.level == 18 || game.level == 5 || game.level == 12) || game.gameMode == 1 && game.stage == 0 || game.gameMode == 2)
		{
			// resources are loaded on separate frames to spread the work
			switch (frameCounter)
			{
			case 5:
				// mainSheet must be loaded before frame 10, which gives it to tutorial
				// sprites 3 and above.
				if (mainSheet == null)
				{
					mainFrames = ResourceLoader.loadFrames(3073);
					mainSheet = ResourceLoader.loadSheet(3072);
					mainSheet.setFrames(mainFrames);
					if (game.gameMode == 0 && game.level == 0 || game.gameMode == 1 && game.stage == 0 || game.gameMode == 2)
					{
						if (game.gameMode == 0)
						{
							// For mode 0, frame 146 of the main sheet is replaced by a copy with
							// delay 50 and given loop delay 100 before guideSprite uses the sheet.
							mainFrames[146] = mainFrames[146].withDelay(50);
							mainFrames[146].setLoopDelay(100);
						}
						guideSprite = new Sprite();
						guideSprite.setSheet(mainSheet);
						if (game.gameMode == 0)
						{
							guideSprite.setAnimation(174);
						}
					}
				}
				break;
			case 10:
				if (actorSheet == null)
				{
					actorFrames = ResourceLoader.loadFrames(9217);
					actorSheet = ResourceLoader.loadSheet(9216);
					actorSheet.setFrames(actorFrames);
					// Six sprites normally, five for level 0, four for puzzle and party mode.
					// Sprites 0..2 use the actor sheet and the rest use mainSheet. Later
					// code touches sprites 4 and 5 only on the six-sprite levels.
					int spriteCount = 6;
					if (game.gameMode == 0 && game.level == 0)
					{
						spriteCount = 5;
					}
					else if (game.gameMode == 1 || game.gameMode == 2)
					{
						spriteCount = 4;
					}
					GameMain.tutorialSprites = new Sprite[spriteCount];
					for (int n = 0; n <= spriteCount - 1; n++)
					{
						GameMain.tutorialSprites[n] = new Sprite();
						if (n <= 2)
						{
							GameMain.tutorialSprites[n].setSheet(actorSheet);
						}
						else
						{
							GameMain.tutorialSprites[n].setSheet(mainSheet);
						}
					}
				}
				break;
			// Mode 2 always loads scenery group 0 here.
			case 15:
				if (game.gameMode == 2)
				{
					sceneryVariant = 0;
				}
				loadStageSprites();
				break;
			case 20:
				// Level 0 and modes 1 and 2 give sprites 2, 0 and 1 animations 4, 6 and 7; the
				// other levels 2, 0 and 1. Sprite 3 gets 179 in mode 1 and 180 in mode 2.
				if (game.gameMode == 0 && game.level == 0 || game.gameMode == 1 || game.gameMode == 2)
				{
					GameMain.tutorialSprites[2].setAnimation(4);
					GameMain.tutorialSprites[0].setAnimation(6);
					GameMain.tutorialSprites[1].setAnimation(7);
					if (game.gameMode == 1)
					{
						GameMain.tutorialSprites[3].setAnimation(179);
					}
					else if (game.gameMode == 2)
					{
						GameMain.tutorialSprites[3].setAnimation(180);
					}
				}
				else
				{
					GameMain.tutorialSprites[2].setAnimation(2);
					GameMain.tutorialSprites[0].setAnimation(0);
					GameMain.tutorialSprites[1].setAnimation(1);
				}
				// Per-level animations for sprites 3..5; level 0 sets only sprite 3 because its
				// array holds five sprites and drawFullTutorial draws only 0..3.
				if (game.gameMode == 0)
				{
					if (game.level == 1)
					{
						GameMain.tutorialSprites[3].setAnimation(10);
						GameMain.tutorialSprites[4].setAnimation(24);
						GameMain.tutorialSprites[5].setAnimation(160);
						break;
					}
					if (game.level == 8)
					{
						GameMain.tutorialSprites[3].setAnimation(11);
						GameMain.tutorialSprites[4].setAnimation(24);
						GameMain.tutorialSprites[5].setAnimation(161);
						break;
					}
					if (game.level == 14)
					{
						GameMain.tutorialSprites[3].setAnimation(15);
						GameMain.tutorialSprites[4].setAnimation(24);
						GameMain.tutorialSprites[5].setAnimation(164);
						break;
					}
					if (game.level == 0)
					{
						GameMain.tutorialSprites[3].setAnimation(165);
						break;
					}
					if (game.level == 18)
					{
						GameMain.tutorialSprites[5].setAnimation(169);
						GameMain.tutorialSprites[4].setAnimation(24);
						GameMain.tutorialSprites[3].setAnimation(14);
						break;
					}
					if (game.level == 5)
					{
						GameMain.tutorialSprites[3].setAnimation(181);
						GameMain.tutorialSprites[4].setAnimation(24);
						GameMain.tutorialSprites[5].setAnimation(19);
						break;
					}
					if (game.level == 12)
					{
						GameMain.tutorialSprites[3].setAnimation(208);
						GameMain.tutorialSprites[4].setAnimation(24);
						GameMain.tutorialSprites[5].setAnimation(13);
					}
				}
				break;
			default:
				break;
			}
		}
		// The loading text, 208, is wrapped for Russian and Greek with maxLines 3.
		if (!game.language.equals("ru") && !game.language.equals("el"))
		{
			drawText(graphics, game.getText(208), game.getScreenWidth() >> 1, (game.getScreenHeight() >> 1) + 60, 65, 0);
			return;
		}
		drawWrappedText(graphics, game.getText(208), game.getScreenWidth() >> 1, (game.getScreenWidth() >> 1) - 20, 3, (game.getScreenHeight() >> 1) + 60, 17, 0, 0);
	}

	/**
	 * Options screen with one item, text 28, which drawMenuItems extends with the sound state.
	 */
	public void drawOptionsMenu(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawLabelWithIcon(graphics, game.getText(26), 88, 55, 65);
		drawMenuItems(graphics, 28, 28, 65, cursor);
	}

	/**
	 * Completion screen. Mode 0 shows texts 169 and 168; mode 1 picks heading and closing text by
	 * game.resultType (0: 175 and 176, 1: 173 and 174, 2: 171 and 172) around the shared text 170.
	 * Both end with the character sprites.
	 */
	public void drawCompletion(Graphics graphics)
	{
		game.backgroundSheet.drawFrame(graphics, 0, 0, 0, 0);
		if (game.gameMode == 0)
		{
			drawText(graphics, game.getText(169), game.getScreenWidth() >> 1, 25, 65, 1);
			drawWrappedText(graphics, game.getText(168), game.getScreenWidth() >> 1, (game.getScreenWidth() >> 1) - 20, 13, 60, 17, 0, 0);
		}
		else if (game.gameMode == 1)
		{
			GameMain.floatingSprites[5].update(game.frameTime);
			GameMain.floatingSprites[5].setX(58);
			GameMain.floatingSprites[5].setY(41);
			GameMain.floatingSprites[5].paint(graphics);
			// Font id 100 makes drawText use colour 0 for these lines in platform-font languages.
			int fontId = 0;
			if (game.language.equals("el") || game.language.equals("ru") || game.language.equals("zh-hans") || game.language.equals("zh-hant"))
			{
				fontId = 100;
			}
			if (game.resultType == 0)
			{
				drawText(graphics, game.getText(175), game.getScreenWidth() >> 1, 10, 65, 1);
				drawWrappedText(graphics, game.getText(170), game.getScreenWidth() >> 1, (game.getScreenWidth() >> 1) + 40, 13, 90, 17, 0, fontId);
				drawWrappedText(graphics, game.getText(176), game.getScreenWidth() >> 1, (game.getScreenWidth() >> 1) + 20, 13, 140, 17, 0, fontId);
			}
			else if (game.resultType == 1)
			{
				drawText(graphics, game.getText(173), game.getScreenWidth() >> 1, 10, 65, 1);
				drawWrappedText(graphics, game.getText(170), game.getScreenWidth() >> 1, (game.getScreenWidth() >> 1) + 40, 13, 90, 17, 0, fontId);
				drawWrappedText(graphics, game.getText(174), game.getScreenWidth() >> 1, (game.getScreenWidth() >> 1) + 20, 13, 140, 17, 0, fontId);
			}
			else if (game.resultType == 2)
			{
				drawText(graphics, game.getText(171), game.getScreenWidth() >> 1, 10, 65, 1);
				drawWrappedText(graphics, game.getText(170), game.getScreenWidth() >> 1, (game.getScreenWidth() >> 1) + 40, 13, 90, 17, 0, fontId);
				drawWrappedText(graphics, game.getText(172), game.getScreenWidth() >> 1, (game.getScreenWidth() >> 1) + 20, 13, 140, 17, 0, fontId);
			}
		}
		GameMain.characterSprites[0].update(game.frameTime);
		GameMain.characterSprites[0].setX(0);
		GameMain.characterSprites[0].setY(0);
		GameMain.characterSprites[0].paint(graphics);
		drawBlinker(graphics);
	}

	public void drawCredits(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawWrappedText(graphics, game.getText(225), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 5, game.getScreenHeight() >> 2, 17, 0, 0);
	}

	/**
	 * About page: title 33 and text 35 in font 2 with maxLines 9, or 8 for platform-font
	 * languages.
	 */
	public void drawAboutScreen(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		graphics.setColor(71030);
		((SaveCanvas) game).fillPanel(graphics, 7, 50, game.getScreenWidth() - 14, 135, 100);
		drawLabelWithIcon(graphics, game.getText(33), 88, 55, 65);
		if (game.language.equals("en"))
		{
			drawWrappedText(graphics, game.getText(35), game.getScreenWidth() >> 1, game.getScreenWidth() - 20, 9, 65, 17, 0, 2);
			return;
		}
		if (game.language.equals("cz"))
		{
			drawWrappedText(graphics, game.getText(35), game.getScreenWidth() >> 1, game.getScreenWidth() - 20, 9, 65, 17, 0, 2);
			return;
		}
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			drawWrappedText(graphics, game.getText(35), game.getScreenWidth() >> 1, game.getScreenWidth() - 20, 9, 65, 17, 0, 2);
			return;
		}
		drawWrappedText(graphics, game.getText(35), game.getScreenWidth() >> 1, game.getScreenWidth() - 20, 8, 65, 17, 0, 2);
	}

	/**
	 * Same text 35 as the about page, 60 pixels narrower and starting at y 50.
	 */
	public void drawHelpScreen(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		graphics.setColor(71030);
		((SaveCanvas) game).fillPanel(graphics, 7, 50, game.getScreenWidth() - 14, 135, 100);
		drawLabelWithIcon(graphics, game.getText(33), 88, 55, 65);
		drawWrappedText(graphics, game.getText(35), game.getScreenWidth() >> 1, game.getScreenWidth() - 60, 9, 50, 17, 0, 2);
	}

	/**
	 * Help menu with items 32 and 33 under title 31.
	 */
	public void drawHelpMenu(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawLabelWithIcon(graphics, game.getText(31), 88, 55, 65);
		drawMenuItems(graphics, 32, 33, 65, cursor);
	}

	/**
	 * Exit confirmation: title 42 and message 43.
	 */
	public void drawExitConfirm(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawLabelWithIcon(graphics, game.getText(42), 88, 55, 65);
		drawWrappedText(graphics, game.getText(43), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 5, game.getScreenHeight() >> 2, 17, 0, 0);
	}

	/**
	 * Shows text 160 for hintDuration (20) frames after the left soft key or select is pressed, except
	 * while letters are being typed.
	 */
	public void drawHintBox(Graphics graphics)
	{
		// On screen 31 the hint sits under the name, otherwise 62 pixels above the bottom;
		// platform-font languages draw it 30 pixels lower.
		int top = game.getScreenHeight() - 62;
		if (SCREEN == 31)
		{
			top = (game.getScreenHeight() >> 1) + 20 + 40;
		}
		if ((isLeftSoftKeyHeld() || isSelectHeld()) && !typing)
		{
			hintVisible = true;
		}
		// Holding the key keeps re-arming the hint: it shows for 19 frames, disappears for one as
		// the timer resets, then returns.
		if (hintVisible)
		{
			hintTimer++;
			if (hintTimer < hintDuration)
			{
				if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
				{
					drawWrappedText(graphics, game.getText(160), game.getScreenWidth() >> 1, game.getScreenWidth() - 70, 5, top + 8 - 50, 17, 0, 0);
					return;
				}
				drawWrappedText(graphics, game.getText(160), game.getScreenWidth() >> 1, game.getScreenWidth() - 70, 5, top + 8 - 20, 17, 0, 0);
				return;
			}
			hintTimer = 0;
			hintVisible = false;
		}
	}

	/**
	 * Shows text 177 for 29 calls, then clears popupVisible so drawContinueSlotSelect stops
	 * calling it.
	 */
	public void drawHelpPopup(Graphics graphics)
	{
		popupTimer++;
		if (popupTimer < 30)
		{
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				drawText(graphics, game.getText(177), 88, 160, 65, 0);
				return;
			}
			drawText(graphics, game.getText(177), 88, 170, 65, 0);
			return;
		}
		popupTimer = 0;
		popupVisible = false;
	}

	/**
	 * Loads the scenery for the current group once; later calls do nothing while scenerySheet is
	 * set. The group is level / 5 in mode 0, stage / 3 in mode 1 and sceneryVariant in mode 2.
	 * Groups 0, 2 and 3 get one scenery sprite plus ambient sprites, group 1 two sprites plus
	 * swimmers, group 4 two sprites only; if no group matches, scenerySheet stays null and the
	 * next call runs the block again.
	 */
	public void loadStageSprites()
	{
		if (scenerySheet == null)
		{
			sceneryFrames = null;
			if (game.gameMode == 0 && game.level / 5 == 0 || game.gameMode == 1 && (game.stage == 0 || game.stage == 1 || game.stage == 2) || game.gameMode == 2 && sceneryVariant == 0)
			{
				sceneryImage = ResourceLoader.getImage(19458);
				sceneryFrames = ResourceLoader.loadFrames(19457);
				scenerySheet = ResourceLoader.loadSheet(19456);
				scenerySheet.setFrames(sceneryFrames);
				GameMain.scenerySprites = new Sprite[1];
				for (int n = 0; n <= 0; n++)
				{
					GameMain.scenerySprites[0] = new Sprite();
					GameMain.scenerySprites[0].setSheet(scenerySheet);
					GameMain.scenerySprites[0].setAnimation(0);
				}
				initAmbientSprites();
			}
			else if (game.gameMode == 0 && game.level / 5 == 1 || game.gameMode == 1 && (game.stage == 3 || game.stage == 4 || game.stage == 5) || game.gameMode == 2 && sceneryVariant == 1)
			{
				sceneryImage = ResourceLoader.getImage(16387);
				sceneryFrames = ResourceLoader.loadFrames(16385);
				scenerySheet = ResourceLoader.loadSheet(16384);
				scenerySheet.setFrames(sceneryFrames);
				GameMain.scenerySprites = new Sprite[2];
				for (int n = 0; n < 2; n++)
				{
					GameMain.scenerySprites[n] = new Sprite();
					GameMain.scenerySprites[n].setSheet(scenerySheet);
				}
				GameMain.scenerySprites[0].setAnimation(5);
				GameMain.scenerySprites[1].setX(40);
				GameMain.scenerySprites[1].setY(170);
				GameMain.scenerySprites[1].setAnimation(0);
				initSwimmers();
			}
			else if (game.gameMode == 0 && game.level / 5 == 2 || game.gameMode == 1 && (game.stage == 6 || game.stage == 7 || game.stage == 8) || game.gameMode == 2 && sceneryVariant == 2)
			{
				sceneryImage = ResourceLoader.getImage(17411);
				sceneryFrames = ResourceLoader.loadFrames(17409);
				scenerySheet = ResourceLoader.loadSheet(17408);
				scenerySheet.setFrames(sceneryFrames);
				GameMain.scenerySprites = new Sprite[1];
				for (int n = 0; n <= 0; n++)
				{
					GameMain.scenerySprites[0] = new Sprite();
					GameMain.scenerySprites[0].setSheet(scenerySheet);
					GameMain.scenerySprites[0].setAnimation(0);
				}
				initAmbientSprites();
			}
			else if (game.gameMode == 0 && game.level / 5 == 4 || game.gameMode == 1 && (game.stage == 12 || game.stage == 13 || game.stage == 14) || game.gameMode == 2 && sceneryVariant == 4)
			{
				sceneryImage = ResourceLoader.getImage(18435);
				sceneryFrames = ResourceLoader.loadFrames(18433);
				scenerySheet = ResourceLoader.loadSheet(18432);
				scenerySheet.setFrames(sceneryFrames);
				GameMain.scenerySprites = new Sprite[2];
				for (int n = 0; n < 2; n++)
				{
					GameMain.scenerySprites[n] = new Sprite();
					GameMain.scenerySprites[n].setSheet(scenerySheet);
				}
				GameMain.scenerySprites[0].setAnimation(0);
				GameMain.scenerySprites[1].setAnimation(1);
			}
			else if (game.gameMode == 0 && game.level / 5 == 3 || game.gameMode == 1 && (game.stage == 9 || game.stage == 10 || game.stage == 11) || game.gameMode == 2 && sceneryVariant == 3)
			{
				sceneryImage = ResourceLoader.getImage(20483);
				sceneryFrames = ResourceLoader.loadFrames(20481);
				scenerySheet = ResourceLoader.loadSheet(20480);
				scenerySheet.setFrames(sceneryFrames);
				GameMain.scenerySprites = new Sprite[1];
				for (int n = 0; n <= 0; n++)
				{
					GameMain.scenerySprites[0] = new Sprite();
					GameMain.scenerySprites[0].setSheet(scenerySheet);
					GameMain.scenerySprites[0].setAnimation(0);
				}
				initAmbientSprites();
			}
			// The stage frame sprite uses animation 1 in modes 1 and 2 and 0 in mode 0.
			SpriteData[] frames = ResourceLoader.loadFrames(21505);
			frameSheet = ResourceLoader.loadSheet(21504);
			frameSheet.setFrames(frames);
			GameMain.stageFrameSprite = new Sprite();
			GameMain.stageFrameSprite.setSheet(frameSheet);
			if (game.gameMode == 2 || game.gameMode == 1)
			{
				GameMain.stageFrameSprite.setAnimation(1);
				return;
			}
			GameMain.stageFrameSprite.setAnimation(0);
		}
	}

	/**
	 * Creates the three swimmer sprites and randomises each row's start. The row update sits
	 * inside a loop over the row's five columns, so it runs five times per row: x gets five
	 * additions from game.random(10, 40), y keeps the last random(1, 5) * 50, and a reverse row's
	 * speed is negated five times, leaving it negated, with x set to 310.
	 */
	public void initSwimmers()
	{
		GameMain.swimmerSprites = new Sprite[swimmerCount];
		for (int n = 0; n < swimmerCount; n++)
		{
			GameMain.swimmerSprites[n] = new Sprite();
			GameMain.swimmerSprites[n].setSheet(scenerySheet);
		}
		for (int row = 0; row < swimmers.length; row++)
		{
			for (int col = 0; col < swimmers[row].length; col++)
			{
				swimmers[row][xColumn] += game.random(10, 40);
				swimmers[row][yColumn] = game.random(1, 5);
				swimmers[row][yColumn] *= 50;
				if (swimmers[row][directionColumn] == reverseDirection)
				{
					swimmers[row][speedColumn] *= -1;
					swimmers[row][xColumn] = swimRightBound;
				}
			}
		}
		// These starting positions are replaced on the first moveSwimmers call, which places each
		// sprite from its row.
		GameMain.swimmerSprites[0].setX(5);
		GameMain.swimmerSprites[0].setY(50);
		GameMain.swimmerSprites[0].setAnimation(2);
		GameMain.swimmerSprites[1].setX(5);
		GameMain.swimmerSprites[1].setY(100);
		GameMain.swimmerSprites[1].setAnimation(3);
		GameMain.swimmerSprites[2].setX(5);
		GameMain.swimmerSprites[2].setY(150);
		GameMain.swimmerSprites[2].setAnimation(4);
	}

	/**
	 * Runs only for scenery group 1. A swimmer past its far bound either turns, flipping direction
	 * and speed, or wraps to the other bound, chosen by game.random(0, 1), and gets a new lane y
	 * of random(1, 5) * 50. At speed 1 a swimmer crosses the 380 pixels from -70 to 310 in 380
	 * frames.
	 */
	public void moveSwimmers(Graphics graphics)
	{
		if (game.gameMode == 0 && game.level / 5 == 1 || game.gameMode == 1 && (game.stage == 3 || game.stage == 4 || game.stage == 5) || game.gameMode == 2 && sceneryVariant == 1)
		{
			for (int n = 0; n < swimmerCount; n++)
			{
				if (swimmers[n][directionColumn] == forwardDirection && swimmers[n][xColumn] > swimRightBound)
				{
					if (game.random(0, 1) == 0)
					{
						swimmers[n][directionColumn] = reverseDirection;
						swimmers[n][speedColumn] *= -1;
					}
					else
					{
						swimmers[n][directionColumn] = forwardDirection;
						swimmers[n][xColumn] = swimLeftBound;
					}
					swimmers[n][yColumn] = game.random(1, 5);
					swimmers[n][yColumn] *= 50;
				}
				if (swimmers[n][directionColumn] == reverseDirection && swimmers[n][xColumn] < swimLeftBound)
				{
					if (game.random(0, 1) == 0)
					{
						swimmers[n][directionColumn] = forwardDirection;
						GameMain.swimmerSprites[n].setTransform(0);
						swimmers[n][speedColumn] *= -1;
					}
					else
					{
						swimmers[n][directionColumn] = reverseDirection;
						swimmers[n][xColumn] = swimRightBound;
					}
					swimmers[n][yColumn] = game.random(1, 5);
					swimmers[n][yColumn] *= 50;
				}
				swimmers[n][xColumn] += swimmers[n][speedColumn];
				GameMain.swimmerSprites[n].setX(swimmers[n][xColumn]);
				GameMain.swimmerSprites[n].setY(swimmers[n][yColumn]);
				// Reverse swimmers get transform 2 every frame; transform 0 is restored only when
				// one turns back forward.
				if (swimmers[n][directionColumn] == reverseDirection)
				{
					GameMain.swimmerSprites[n].setTransform(2);
				}
				GameMain.swimmerSprites[n].update(game.frameTime);
				GameMain.swimmerSprites[n].paint(graphics);
			}
		}
	}

	/**
	 * The eight ambient sprites start parked at y -500, off screen, until animateAmbientSprites starts
	 * one. Groups 0 and 2 also get looping sprites at fixed positions.
	 */
	public void initAmbientSprites()
	{
		SpriteData[] frames = ResourceLoader.loadFrames(24577);
		game.ambientSheet = ResourceLoader.loadSheet(24576);
		game.ambientSheet.setFrames(frames);
		GameMain.ambientSprites = new Sprite[8];
		for (int n = 0; n < 8; n++)
		{
			GameMain.ambientSprites[n] = new Sprite();
			GameMain.ambientSprites[n].setSheet(game.ambientSheet);
			GameMain.ambientSprites[n].setY(-500);
		}
		GameMain.ambientSprites[0].setAnimation(2);
		GameMain.ambientSprites[1].setAnimation(3);
		GameMain.ambientSprites[2].setAnimation(4);
		GameMain.ambientSprites[3].setAnimation(5);
		GameMain.ambientSprites[4].setAnimation(6);
		GameMain.ambientSprites[5].setAnimation(7);
		GameMain.ambientSprites[6].setAnimation(8);
		GameMain.ambientSprites[7].setAnimation(9);
		if (game.gameMode == 0 && game.level / 5 == 0 || game.gameMode == 1 && (game.stage == 0 || game.stage == 1 || game.stage == 2) || game.gameMode == 2 && sceneryVariant == 0)
		{
			GameMain.ambientLoopSprites = new Sprite[2];
			for (int n = 0; n < 2; n++)
			{
				GameMain.ambientLoopSprites[n] = new Sprite();
				GameMain.ambientLoopSprites[n].setSheet(game.ambientSheet);
			}
			GameMain.ambientLoopSprites[0].setX(98);
			GameMain.ambientLoopSprites[0].setY(140);
			GameMain.ambientLoopSprites[1].setX(67);
			GameMain.ambientLoopSprites[1].setY(108);
			GameMain.ambientLoopSprites[0].setAnimation(0);
			GameMain.ambientLoopSprites[1].setAnimation(0);
		}
		if (game.gameMode == 0 && game.level / 5 == 2 || game.gameMode == 1 && (game.stage == 6 || game.stage == 7 || game.stage == 8) || game.gameMode == 2 && sceneryVariant == 2)
		{
			GameMain.ambientLoopSprites = new Sprite[1];
			for (int n = 0; n <= 0; n++)
			{
				GameMain.ambientLoopSprites[0] = new Sprite();
				GameMain.ambientLoopSprites[0].setSheet(game.ambientSheet);
			}
			GameMain.ambientLoopSprites[0].setX(36);
			GameMain.ambientLoopSprites[0].setY(190);
			GameMain.ambientLoopSprites[0].setAnimation(0);
		}
	}

	/**
	 * Draws the scenery group's ambient sprites and restarts them at random. Group 0 uses both
	 * loop sprites and ambient sprites 0..2, group 2 the single loop sprite and ambient 3 and 4,
	 * group 3 ambient 5..7; groups 1 and 4 draw nothing here.
	 */
	public void animateAmbientSprites(Graphics graphics)
	{
		if (game.gameMode == 0 && game.level / 5 == 0 || game.gameMode == 1 && (game.stage == 0 || game.stage == 1 || game.stage == 2) || game.gameMode == 2 && sceneryVariant == 0)
		{
			for (int n = 0; n < 2; n++)
			{
				if (GameMain.ambientLoopSprites[n].update(game.frameTime))
				{
					GameMain.ambientLoopSprites[n].paint(graphics);
				}
			}
			for (int n = 0; n < 3; n++)
			{
				GameMain.ambientSprites[n].update(game.frameTime);
				GameMain.ambientSprites[n].paint(graphics);
			}
			// A sprite whose update returns false restarts only when game.random hits one value,
			// and for the ambient sprites a second draw too, so the gap before each restart
			// varies; ambient sprites also get a new y.
			if (!GameMain.ambientLoopSprites[0].update(game.frameTime) && game.random(0, 60) == 30)
			{
				GameMain.ambientLoopSprites[0].setAnimation(0);
			}
			if (!GameMain.ambientLoopSprites[1].update(game.frameTime) && game.random(0, 60) == 30)
			{
				GameMain.ambientLoopSprites[1].setAnimation(0);
			}
			if (!GameMain.ambientSprites[0].update(game.frameTime) && game.random(0, 60) == 30 && game.random(0, 5) == 3)
			{
				GameMain.ambientSprites[0].setY(-50 + game.random(30, 100));
				GameMain.ambientSprites[0].setAnimation(2);
			}
			if (!GameMain.ambientSprites[1].update(game.frameTime) && game.random(10, 150) == 50 && game.random(0, 5) == 0)
			{
				GameMain.ambientSprites[1].setY(0 + game.random(80, 160));
				GameMain.ambientSprites[1].setAnimation(3);
			}
			if (!GameMain.ambientSprites[2].update(game.frameTime) && game.random(10, 140) == 40 && game.random(0, 5) == 3)
			{
				GameMain.ambientSprites[2].setY(50 + game.random(30, 50));
				GameMain.ambientSprites[2].setAnimation(4);
				return;
			}
			return;
		}
		if (game.gameMode == 0 && game.level / 5 == 2 || game.gameMode == 1 && (game.stage == 6 || game.stage == 7 || game.stage == 8) || game.gameMode == 2 && sceneryVariant == 2)
		{
			for (int n = 0; n <= 0; n++)
			{
				GameMain.ambientLoopSprites[0].update(game.frameTime);
				GameMain.ambientLoopSprites[0].paint(graphics);
			}
			for (int n = 3; n < 5; n++)
			{
				GameMain.ambientSprites[n].update(game.frameTime);
				GameMain.ambientSprites[n].paint(graphics);
			}
			if (!GameMain.ambientSprites[3].update(game.frameTime) && game.random(10, 80) == 70 && game.random(0, 5) == 3)
			{
				GameMain.ambientSprites[3].setY(0 + game.random(0, 5));
				GameMain.ambientSprites[3].setAnimation(5);
			}
			if (!GameMain.ambientSprites[4].update(game.frameTime) && game.random(10, 100) == 40 && game.random(0, 5) == 3)
			{
				GameMain.ambientSprites[4].setY(0 + game.random(10, 15));
				GameMain.ambientSprites[4].setAnimation(6);
				return;
			}
			return;
		}
		if (game.gameMode == 0 && game.level / 5 == 3 || game.gameMode == 1 && (game.stage == 9 || game.stage == 10 || game.stage == 11) || game.gameMode == 2 && sceneryVariant == 3)
		{
			// Group 3 sprites are updated twice per pass and painted only while the second update
			// returns true.
			for (int n = 5; n < 8; n++)
			{
				GameMain.ambientSprites[n].update(game.frameTime);
				if (GameMain.ambientSprites[n].update(game.frameTime))
				{
					GameMain.ambientSprites[n].paint(graphics);
				}
			}
			if (!GameMain.ambientSprites[5].update(game.frameTime) && game.random(0, 100) == 50 && game.random(0, 5) == 3)
			{
				GameMain.ambientSprites[5].setY(0 + game.random(0, 5));
				GameMain.ambientSprites[5].setAnimation(7);
			}
			if (!GameMain.ambientSprites[6].update(game.frameTime) && game.random(10, 150) == 140 && game.random(0, 5) == 3)
			{
				GameMain.ambientSprites[6].setY(0 - game.random(10, 15));
				GameMain.ambientSprites[6].setAnimation(8);
			}
			if (!GameMain.ambientSprites[7].update(game.frameTime) && game.random(10, 150) == 140 && game.random(0, 5) == 3)
			{
				GameMain.ambientSprites[7].setY(-70);
				GameMain.ambientSprites[7].setAnimation(9);
			}
		}
	}

	/**
	 * Slot list for continuing: three rows from the slot names on screens 29 and 30, plus the help
	 * popup while popupVisible is set.
	 */
	public void drawContinueSlotSelect(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawMenuItems(graphics, 0, 2, 65, cursor);
		if (popupVisible)
		{
			drawHelpPopup(graphics);
		}
	}

	public void drawNewSlotSelect(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawMenuItems(graphics, 0, 2, 65, cursor);
	}

	/**
	 * Name entry for a slot: title 139, prompt 109, the letters and the timed hint;
	 * updateNameInput edits the letters.
	 */
	public void drawSlotNameEntry(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawLabelWithIcon(graphics, game.getText(139), 88, 55, 65);
		drawText(graphics, game.getText(109), 88, 45, 65, 0);
		drawNameLetters(graphics);
		drawHintBox(graphics);
	}

	public void drawOverwriteConfirm(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawWrappedText(graphics, game.getText(149), 88, game.getScreenWidth() >> 1, 5, game.getScreenHeight() >> 2, 17, 0, 0);
	}

	/**
	 * Group-unlocked screen: award frame 31 + highestGroup under the unlock animation, with sound
	 * 6 when the animation reaches frame 1.
	 */
	public void drawGroupUnlocked(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawLabelWithIcon(graphics, game.getText(151), game.getScreenWidth() >> 1, 20, 65);
		game.awardSheet.drawFrame(graphics, 31 + highestGroup, 88, 77, 0);
		int frame = GameMain.unlockSprites[0].getFrame();
		GameMain.unlockSprites[0].update(game.frameTime);
		GameMain.unlockSprites[0].setX(88);
		GameMain.unlockSprites[0].setY(77);
		// Comparing with the previous frame plays the sound once per arrival at frame 1, not on
		// every frame it stays there.
		if (lastUnlockFrame != frame && frame == 1)
		{
			game.playSound(6);
		}
		lastUnlockFrame = (byte) frame;
		GameMain.unlockSprites[0].paint(graphics);
		// The group name and message appear only after the unlock animation has finished.
		if (!GameMain.unlockSprites[0].update(game.frameTime))
		{
			drawText(graphics, game.getText(143 + highestGroup), game.getScreenWidth() >> 1, game.getScreenHeight() - 100, 65, 2);
			drawWrappedText(graphics, game.getText(150), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 7, game.getScreenHeight() - 80, 17, 0, 0);
		}
	}

	public void drawPuzzleUnlocked(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawLabelWithIcon(graphics, game.getText(162), 88, 20, 65);
		drawWrappedText(graphics, game.getText(161), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 5, game.getScreenHeight() >> 2, 17, 0, 0);
	}

	public void drawQuitConfirm(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawWrappedText(graphics, game.getText(164), game.getScreenWidth() >> 1, game.getScreenWidth() >> 1, 5, game.getScreenHeight() >> 2, 17, 0, 0);
	}

	/**
	 * Loading screen before play: falling sprites after frame 50, resources and the board built on
	 * frames 5 to 40, then screen 9 after frame 140. Each step runs on one frame value only, so
	 * the screen must be drawn once per frame from frameCounter 0 for all of them to happen.
	 */
	public void drawLevelLoading(Graphics graphics)
	{
		game.backgroundSheet.drawFrame(graphics, 0, 0, 0, 0);
		if (frameCounter > 50)
		{
			if (spawnTimer % 20 == 0)
			{
				// Falling items start on a 20-pixel grid, x = random(1, 11) * 20.
				int spawnX = game.random(1, 11) * 20;
				int speed = game.random(2, 5);
				int animation = game.random(0, 4);
				game.spawnEffect(5, speed, spawnX, -10, 0, 0, 0 + fallingIndex);
				fallingSprites[0 + fallingIndex].setAnimation(0 + animation);
				fallingIndex++;
				if (fallingIndex > 9)
				{
					fallingIndex = 0;
				}
			}
			game.updateEffects();
			if (spawnTimer >= 121)
			{
				spawnTimer = 0;
			}
			else
			{
				spawnTimer++;
			}
		}
		// As in drawIntroLoading, the comparison uses the old value and the switch below sees the
		// incremented one.
		if (frameCounter++ > 140)
		{
			SCREEN = 9;
			if (game.gameMode == 1)
			{
				// drawWrappedText and drawText test these flags on screen 9 to use the play-screen
				// row count and colour.
				game.puzzleIntroShown = 1;
			}
			if (game.gameMode == 0)
			{
				game.arcadeIntroShown = 1;
			}
			game.clearEffects();
			ResourceLoader.release(null);
			applyScreenState();
			return;
		}
		// resources are loaded on separate frames to spread the work
		switch (frameCounter)
		{
		case 5:
			if (mainSheet == null)
			{
				mainFrames = ResourceLoader.loadFrames(3073);
				mainSheet = ResourceLoader.loadSheet(3072);
				mainSheet.setFrames(mainFrames);
				// boardSprites[0] holds 100 main-sheet sprites: slot 0 (animation 24), slot 5, the
				// board cells at 10..86 and slot 90 for the current piece.
				game.boardSprites = new Sprite[2][];
				game.boardSprites[0] = new Sprite[100];
			}
			break;
		case 10:
			if (blockSheet == null)
			{
				blockFrames = ResourceLoader.loadFrames(11265);
				blockSheet = ResourceLoader.loadSheet(11264);
				blockSheet.setFrames(blockFrames);
				// boardSprites[1] holds 201 block-sheet sprites, all created on frame 15.
				game.boardSprites[1] = new Sprite[201];
			}
			if (game.boardSprites[0][0] == null)
			{
				game.boardSprites[0][0] = new Sprite();
				game.boardSprites[0][0].setSheet(mainSheet);
				game.boardSprites[0][0].setAnimation(24);
			}
			break;
		case 15:
		{
			if (game.gameMode != 0 && game.gameMode != 1)
			{
				if (game.gameMode == 2)
				{
					game.initPartyBoard();
				}
			}
			else
			{
				game.initBoard();
			}
			// Cells are built from row 10 up to row 0 and rowOffset grows by 7 after each row, so
			// row 10 uses slots 10..16 and row 0 slots 80..86. A cell of -1 gets animation 8,
			// values up to 23 use their own number, and larger values get no animation.
			int rowOffset = 0;
			for (int n = 0; n < 201; n++)
			{
				if (game.boardSprites[1][n] == null)
				{
					game.boardSprites[1][n] = new Sprite();
					game.boardSprites[1][n].setSheet(blockSheet);
				}
			}
			for (int row = 10; row >= 0; row--)
			{
				for (int col = 0; col < 7; col++)
				{
					int column = col;
					int cellIndex = column + rowOffset;
					game.boardSprites[0][10 + cellIndex] = new Sprite();
					game.boardSprites[0][10 + cellIndex].setSheet(mainSheet);
					if (game.board[row][col] <= 23)
					{
						if (game.board[row][col] == -1)
						{
							game.boardSprites[0][10 + cellIndex].setAnimation(8);
						}
						else
						{
							game.boardSprites[0][10 + cellIndex].setAnimation(0 + game.board[row][col]);
						}
					}
					if (col % 7 == 6 && col != 0)
					{
						rowOffset += column + 1;
					}
				}
			}
			// Mode 2 takes game.random(0, 7) and bumps 4 to 5, so its first piece is never 4; mode
			// 1 follows PIECE_SEQUENCES[stage] through sequenceIndex and falls back to random
			// pieces once the list is used up.
			if (game.gameMode == 0)
			{
				game.currentPiece = game.randomPiece();
				game.initialPiece = game.currentPiece;
			}
			else if (game.gameMode == 2)
			{
				game.currentPiece = game.random(0, 7);
				if (game.currentPiece == 4)
				{
					game.currentPiece++;
				}
				game.initialPiece = game.currentPiece;
			}
			else if (game.gameMode == 1)
			{
				if (game.sequenceIndex < GameConstants.PIECE_SEQUENCES[game.stage].length)
				{
					game.currentPiece = GameConstants.PIECE_SEQUENCES[game.stage][game.sequenceIndex];
					game.sequenceIndex++;
				}
				else
				{
					game.currentPiece = game.randomPiece();
				}
			}
			// The current piece's preview uses animation 27 + piece.
			game.boardSprites[0][90] = new Sprite();
			game.boardSprites[0][90].setSheet(mainSheet);
			game.boardSprites[0][90].setAnimation(27 + game.currentPiece);
			if (game.boardSprites[0][5] == null)
			{
				game.boardSprites[0][5] = new Sprite();
				game.boardSprites[0][5].setSheet(mainSheet);
			}
			// Next piece: mode 0 counts a repeat of the current piece in repeatCount, and mode 1
			// advances sequenceIndex even when the list is used up.
			if (game.gameMode == 0)
			{
				if (SCREEN == 9)
				{
					game.roundsPlayed++;
				}
				game.nextPiece = game.randomPiece();
				if (game.nextPiece == game.currentPiece)
				{
					game.repeatCount++;
				}
			}
			else if (game.gameMode == 2)
			{
				game.nextPiece = game.partyPiece();
			}
			else if (game.gameMode == 1)
			{
				if (game.sequenceIndex < GameConstants.PIECE_SEQUENCES[game.stage].length)
				{
					game.nextPiece = GameConstants.PIECE_SEQUENCES[game.stage][game.sequenceIndex];
					game.sequenceIndex++;
				}
				else
				{
					game.sequenceIndex++;
					game.nextPiece = game.randomPiece();
				}
			}
			if (game.gameMode == 2)
			{
				sceneryVariant = 0;
			}
			loadStageSprites();
			if (overlaySheet == null)
			{
				SpriteData[] frames = ResourceLoader.loadFrames(8193);
				overlaySheet = ResourceLoader.loadSheet(8192);
				overlaySheet.setFrames(frames);
				GameMain.overlaySprite = new Sprite();
				GameMain.overlaySprite.setSheet(overlaySheet);
			}
			// Fills cellX and cellY with the board layout.
			initTables();
			break;
		}
		case 20:
			// 77 = 11 rows x 7 columns: one box per board position in each of the four arrays.
			slotBoxes = new Cell[77][];
			slotLeftProbes = new Cell[77][];
			slotMiddleProbes = new Cell[77][];
			slotRightProbes = new Cell[77][];
			for (int n = 0; n < 77; n++)
			{
				slotBoxes[n] = new Cell[1];
				slotLeftProbes[n] = new Cell[1];
				slotMiddleProbes[n] = new Cell[1];
				slotRightProbes[n] = new Cell[1];
			}
			for (int n = 0; n < 77; n++)
			{
				for (int m = 0; m <= 0; m++)
				{
					slotBoxes[n][m] = new Cell();
					slotLeftProbes[n][m] = new Cell();
					slotMiddleProbes[n][m] = new Cell();
					slotRightProbes[n][m] = new Cell();
				}
			}
			tileBox = new Cell[1][];
			tileBox[0] = new Cell[1];
			tileBox[0][0] = new Cell();
			tileLeftProbe = new Cell[1][];
			tileLeftProbe[0] = new Cell[1];
			tileLeftProbe[0][0] = new Cell();
			tileMiddleProbe = new Cell[1][];
			tileMiddleProbe[0] = new Cell[1];
			tileMiddleProbe[0][0] = new Cell();
			tileRightProbe = new Cell[1][];
			tileRightProbe[0] = new Cell[1];
			tileRightProbe[0][0] = new Cell();
			break;
		case 25:
			// missionType and missionLayout each come from one game.random draw.
			missionType = game.random(0, 1);
			if (missionType == 1)
			{
				missionLayout = game.random(0, 4);
				break;
			}
			if (missionType == 0)
			{
				missionLayout = game.random(0, 4);
			}
			break;
		case 30:
			game.initLevel();
			break;
		case 35:
			game.helpImage = ResourceLoader.getImage(39936);
			game.prepareHelp();
			break;
		case 40:
		{
			// Counts the level's items, entries other than -1, into itemCount, which is added to
			// rather than reset here, then copies them in table order into a new game.items array.
			for (int n = 0; n < GameConstants.LEVEL_ITEMS[game.level].length; n++)
			{
				if (GameConstants.LEVEL_ITEMS[game.level][n] != -1)
				{
					game.itemCount++;
				}
			}
			if (game.itemCount > 0)
			{
				game.items = new int[game.itemCount];
				int count = 0;
				for (int n = 0; n < GameConstants.LEVEL_ITEMS[game.level].length; n++)
				{
					if (GameConstants.LEVEL_ITEMS[game.level][n] != -1)
					{
						game.items[count] = GameConstants.LEVEL_ITEMS[game.level][n];
						count++;
					}
				}
			}
			SpriteData[] frames = ResourceLoader.loadFrames(5121);
			effectSheet = ResourceLoader.loadSheet(5120);
			effectSheet.setFrames(frames);
			break;
		}
		default:
			break;
		}
		// Loading text: 223 in mode 0, 210 in mode 1 (wrapped for Polish), 214 otherwise.
		if (game.gameMode == 0)
		{
			drawText(graphics, game.getText(223), game.getScreenWidth() >> 1, (game.getScreenHeight() >> 1) + 60, 65, 1);
			return;
		}
		if (game.gameMode == 1)
		{
			if (!game.language.equals("pl"))
			{
				drawText(graphics, game.getText(210), game.getScreenWidth() >> 1, (game.getScreenHeight() >> 1) + 60, 65, 1);
				return;
			}
			drawWrappedText(graphics, game.getText(210), game.getScreenWidth() >> 1, game.getScreenWidth() - 20, 2, (game.getScreenHeight() >> 1) + 60, 17, 0, 1);
			return;
		}
		drawText(graphics, game.getText(214), game.getScreenWidth() >> 1, (game.getScreenHeight() >> 1) + 60, 65, 1);
	}

	/**
	 * Language menu: a title in the current language, then a five-row window of the available
	 * languages drawn with a bitmap font of colour 16711680 for the cursor row and 0 for the
	 * others.
	 */
	public void drawLanguageList(Graphics graphics)
	{
		drawBackground(graphics);
		// languageChanged is cleared on every draw.
		languageChanged = false;
		game.textColor = 0;
		game.textFont = BitmapFont.getFont(3, game.textColor);
		if (game.language.equals("en"))
		{
			game.textFont.drawString(graphics, "Select Language", 88, 23, 65);
		}
		if (game.language.equals("bp"))
		{
			game.textFont.drawString(graphics, "Selecionar idioma", 88, 23, 65);
		}
		if (game.language.equals("cz"))
		{
			game.textFont.drawString(graphics, "Vybrat jazyk", 88, 23, 65);
		}
		if (game.language.equals("de"))
		{
			game.textFont.drawString(graphics, "W\u00e4hle Sprache", 88, 23, 65);
		}
		if (game.language.equals("fr"))
		{
			game.textFont.drawString(graphics, "S\u00e9lectionner ", 88, 14, 65);
			game.textFont.drawString(graphics, "la langue", 88, 33, 65);
		}
		if (game.language.equals("it"))
		{
			game.textFont.drawString(graphics, "Seleziona Lingua", 88, 23, 65);
		}
		if (game.language.equals("pl"))
		{
			game.textFont.drawString(graphics, "Wyb\u00f3r j\u0119zyka", 88, 23, 65);
		}
		if (game.language.equals("ru"))
		{
			game.textFont.drawString(graphics, "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u044f\u0437\u044b\u043a", 88, 23, 65);
		}
		if (game.language.equals("pt"))
		{
			game.textFont.drawString(graphics, "Seleccionar idioma", 88, 23, 65);
		}
		if (game.language.equals("es"))
		{
			game.textFont.drawString(graphics, "Selecciona idioma", 88, 23, 65);
		}
		if (game.language.equals("sn"))
		{
			game.textFont.drawString(graphics, "Selecciona idioma", 88, 23, 65);
		}
		if (game.language.equals("zh-hans"))
		{
			game.textFont.drawString(graphics, "\u9009\u62e9\u8bed\u8a00", 88, 23, 65);
		}
		if (game.language.equals("zh-hant"))
		{
			game.textFont.drawString(graphics, "\u9078\u64c7\u8a9e\u8a00", 88, 23, 65);
		}
		if (game.language.equals("el"))
		{
			game.textFont.drawString(graphics, "\u0395\u03c0\u03b9\u03bb\u03bf\u03b3\u03ae \u0393\u03bb\u03ce\u03c3\u03c3\u03b1\u03c2", 88, 23, 65);
		}
		// Maps each code in game.languageCodes to its display name; a code not listed keeps that
		// entry's previous value.
		for (int n = 0; n < game.languageCount; n++)
		{
			if (game.languageCodes[n].equals("bp"))
			{
				languageEntries[n] = languageLabels[0];
			}
			else if (game.languageCodes[n].equals("cz"))
			{
				languageEntries[n] = languageLabels[1];
			}
			else if (game.languageCodes[n].equals("de"))
			{
				languageEntries[n] = languageLabels[2];
			}
			else if (game.languageCodes[n].equals("el"))
			{
				languageEntries[n] = languageLabels[3];
			}
			else if (game.languageCodes[n].equals("en"))
			{
				languageEntries[n] = languageLabels[4];
			}
			else if (game.languageCodes[n].equals("es"))
			{
				languageEntries[n] = languageLabels[5];
			}
			else if (game.languageCodes[n].equals("fr"))
			{
				languageEntries[n] = languageLabels[6];
			}
			else if (game.languageCodes[n].equals("hr"))
			{
				languageEntries[n] = languageLabels[7];
			}
			else if (game.languageCodes[n].equals("hu"))
			{
				languageEntries[n] = languageLabels[8];
			}
			else if (game.languageCodes[n].equals("it"))
			{
				languageEntries[n] = languageLabels[9];
			}
			else if (game.languageCodes[n].equals("nl"))
			{
				languageEntries[n] = languageLabels[10];
			}
			else if (game.languageCodes[n].equals("pl"))
			{
				languageEntries[n] = languageLabels[11];
			}
			else if (game.languageCodes[n].equals("pt"))
			{
				languageEntries[n] = languageLabels[12];
			}
			else if (game.languageCodes[n].equals("ro"))
			{
				languageEntries[n] = languageLabels[13];
			}
			else if (game.languageCodes[n].equals("ru"))
			{
				languageEntries[n] = languageLabels[14];
			}
			else if (game.languageCodes[n].equals("sk"))
			{
				languageEntries[n] = languageLabels[15];
			}
			else if (game.languageCodes[n].equals("sn"))
			{
				languageEntries[n] = languageLabels[16];
			}
			else if (game.languageCodes[n].equals("zh-hans"))
			{
				languageEntries[n] = languageLabels[17];
			}
			else if (game.languageCodes[n].equals("zh-hant"))
			{
				languageEntries[n] = languageLabels[18];
			}
		}
		// Five-row window: with cursor 7 the rows shown are 3..7. Lists of fewer than seven
		// languages are shown whole.
		int first;
		if (cursor < 5)
		{
			first = 0;
		}
		else
		{
			first = cursor - 5 + 1;
		}
		int end = first + 5;
		if (game.languageCount < 7)
		{
			first = 0;
			end = game.languageCount;
		}
		for (int n = first; n < end; n++)
		{
			try
			{
				if (cursor == n)
				{
					game.textColor = 16711680;
					game.textFont = BitmapFont.getFont(3, game.textColor);
				}
				else
				{
					game.textColor = 0;
					game.textFont = BitmapFont.getFont(3, game.textColor);
				}
				game.textFont.drawString(graphics, languageEntries[n], 88, 54 + (n - first) * (lineSpacing + 30), 65);
				game.uiSheet.drawFrame(graphics, 13, 88, 50 + (n - first) * (lineSpacing + 30), 0);
			}
			catch (Exception e)
			{
				// A failed row is reported to the console and skipped, and the remaining rows are
				// still drawn.
				System.out.println(new StringBuffer("here ").append(e).toString());
			}
		}
		// Both arrows are drawn at y 220 whether or not the list can scroll.
		drawScrollArrows(graphics, 3, 75, 220);
		drawScrollArrows(graphics, 2, 88, 220);
	}

	/**
	 * Name entry for the first profile: prompt 109 with the letters and the hint over the
	 * backdrop.
	 */
	public void drawFirstNameEntry(Graphics graphics)
	{
		int textY;
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			textY = 117;
		}
		else
		{
			textY = 97;
		}
		drawBackdrop(graphics, 0);
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			drawText(graphics, game.getText(109), 88, textY + 35, 65, 0);
		}
		else
		{
			drawText(graphics, game.getText(109), 88, textY + 30, 65, 0);
		}
		drawNameLetters(graphics);
		drawHintBox(graphics);
	}

	/**
	 * Draws groups 0..highestGroup at groupPositions, which has five entries. highestGroup must
	 * therefore stay within 0..4, meaning maxProgress below 25.
	 */
	public void drawGroupSelect(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		int offset = 0;
		// Greek and Russian lower the award art by 15 pixels.
		if (game.language.equals("el") || game.language.equals("ru"))
		{
			offset = 15;
		}
		drawLabelWithIcon(graphics, game.getText(110), 88, 20, 65);
		game.awardSheet.drawFrame(graphics, 0, 0, offset, 0);
		game.awardSheet.drawFrame(graphics, 26 + highestGroup, 0, offset, 0);
		GameMain.highlightSprites[selectedGroup].update(game.frameTime);
		GameMain.highlightSprites[selectedGroup].setX(0);
		GameMain.highlightSprites[selectedGroup].setY(-1 + offset);
		GameMain.highlightSprites[selectedGroup].paint(graphics);
		// French, German, Italian, Portuguese, Brazilian Portuguese, Neutral Spanish, Czech,
		// Polish and Spanish labels are wrapped with maxLines 2 and a width of the label's x plus
		// 85; Chinese labels sit 10 pixels lower.
		for (int n = 0; n <= highestGroup; n++)
		{
			if (game.language.equals("fr"))
			{
				drawWrappedText(graphics, game.getText(143 + n), groupPositions[n][0], groupPositions[n][0] + 85, 2, groupPositions[n][1], 17, 0, 2);
			}
			else if (game.language.equals("de"))
			{
				drawWrappedText(graphics, game.getText(143 + n), groupPositions[n][0], groupPositions[n][0] + 85, 2, groupPositions[n][1], 17, 0, 2);
			}
			else if (!game.language.equals("it") && !game.language.equals("pt") && !game.language.equals("bp") && !game.language.equals("sn") && !game.language.equals("cz") && !game.language.equals("pl") && !game.language.equals("es"))
			{
				if (!game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
				{
					if (!game.language.equals("el") && !game.language.equals("ru"))
					{
						drawText(graphics, game.getText(143 + n), groupPositions[n][0], groupPositions[n][1], 65, 2);
					}
				}
				else
				{
					drawText(graphics, game.getText(143 + n), groupPositions[n][0], groupPositions[n][1] + 10, 65, 2);
				}
			}
			else
			{
				drawWrappedText(graphics, game.getText(143 + n), groupPositions[n][0], groupPositions[n][0] + 85, 2, groupPositions[n][1], 17, 0, 2);
			}
		}
		// Greek and Russian draw no per-group label in the loop; they show only the selected
		// group's text here.
		if (game.language.equals("el") || game.language.equals("ru"))
		{
			drawWrappedText(graphics, game.getText(143 + selectedGroup), 88, 88, 4, 50, 17, 0, 2);
		}
	}

	/**
	 * Confirmation screen: heading 116 and items 117..121.
	 */
	public void drawConfirmScreen(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawText(graphics, game.getText(116), 88, 55, 65, 1);
		drawMenuItems(graphics, 117, 121, 65, cursor);
	}

	/**
	 * Puzzle list: title 122 and items 123..137.
	 */
	public void drawPuzzleList(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawLabelWithIcon(graphics, game.getText(122), 88, 55, 65);
		drawMenuItems(graphics, 123, 137, 65, cursor);
	}

	/**
	 * A game in progress that is not finished adds text 16 above items 17..19, so the same cursor
	 * means a different item with and without it.
	 */
	public void drawProfileMenu(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawLabelWithIcon(graphics, game.getText(7), 88, 55, 65);
		if (gameFinished)
		{
			drawMenuItems(graphics, 17, 19, 65, cursor);
			return;
		}
		if (gameInProgress)
		{
			drawMenuItems(graphics, 16, 19, 65, cursor);
			return;
		}
		drawMenuItems(graphics, 17, 19, 65, cursor);
	}

	public void drawSlotMenu(Graphics graphics)
	{
		drawBackdropSprites(graphics);
		drawMenuItems(graphics, 139, 140, 65, cursor);
	}

	/**
	 * Start menu: the selected item's text, the selector sprite at (0, 150) and both soft key
	 * sprites, each placed at its position plus the sprite's own offset.
	 */
	public void drawStartMenu(Graphics graphics)
	{
		drawBackdrop(graphics, 0);
		drawMenuItems(graphics, 1, 6, 65, cursor);
		GameMain.selectorSprites[game.selectorIndex].update(game.frameTime);
		GameMain.selectorSprites[game.selectorIndex].setX(0 + GameMain.selectorSprites[game.selectorIndex].getOffsetX());
		GameMain.selectorSprites[game.selectorIndex].setY(150 + GameMain.selectorSprites[game.selectorIndex].getOffsetY());
		GameMain.selectorSprites[game.selectorIndex].paint(graphics);
		GameMain.leftSoftkeySprites[game.leftSoftkeyIndex].update(game.frameTime);
		GameMain.leftSoftkeySprites[game.leftSoftkeyIndex].setX(2 + GameMain.leftSoftkeySprites[game.leftSoftkeyIndex].getOffsetX());
		GameMain.leftSoftkeySprites[game.leftSoftkeyIndex].setY(160 + GameMain.leftSoftkeySprites[game.leftSoftkeyIndex].getOffsetY());
		GameMain.leftSoftkeySprites[game.leftSoftkeyIndex].paint(graphics);
		GameMain.rightSoftkeySprites[game.rightSoftkeyIndex].update(game.frameTime);
		GameMain.rightSoftkeySprites[game.rightSoftkeyIndex].setX(168 + GameMain.rightSoftkeySprites[game.rightSoftkeyIndex].getOffsetX());
		GameMain.rightSoftkeySprites[game.rightSoftkeyIndex].setY(157 + GameMain.rightSoftkeySprites[game.rightSoftkeyIndex].getOffsetY());
		GameMain.rightSoftkeySprites[game.rightSoftkeyIndex].paint(graphics);
	}

	/**
	 * Prepares an empty six-letter name with the cursor on the first letter; keyTimer 20 means no
	 * keypad letter is pending, so the first key press does not move the cursor.
	 */
	public void resetNameInput()
	{
		nameState = -1;
		namePos = 0;
		nameBuffer = null;
		nameBuffer = new StringBuffer("<<<<<<");
		nameFlag = 0;
		keyTimer = 20;
		lastKey = -1;
		keyPressCount = 0;
		namePos = 0;
	}

	/**
	 * Handles one call of name entry, taking at most one action in priority order: delete, left,
	 * right, a keypad key, and otherwise the timer that commits a pending letter.
	 */
	public void updateNameInput()
	{
		int keys = ((SaveCanvas) game).pressedKeys();
		// blinkTick runs 0..31, wrapping from 31 to 0.
		if (blinkTick++ > 30)
		{
			blinkTick = 0;
		}
		// Delete on an empty position first steps left, then removes the letter at the cursor and
		// pads with '<' so the name stays six characters. With "AB<<<<" and the cursor on position
		// 2 it steps to 1 and leaves "A<<<<<".
		if (isDeleteHeld())
		{
			if (nameBuffer.charAt(namePos) == '<')
			{
				if (namePos > 0)
				{
					namePos--;
				}
				if (namePos == 0)
				{
					typing = false;
				}
			}
			nameBuffer = nameBuffer.deleteCharAt(namePos);
			nameBuffer.append("<");
			playClick(6);
			return;
		}
		// Left and right wrap between positions 0 and 5.
		if (isLeftHeld())
		{
			nameState = 0;
			if (namePos > 0)
			{
				namePos--;
			}
			else
			{
				namePos = nameBuffer.length() - 1;
			}
			playClick(6);
			return;
		}
		if (isRightHeld())
		{
			nameState = 0;
			if (namePos < nameBuffer.length() - 1)
			{
				namePos++;
			}
			else
			{
				namePos = 0;
			}
			playClick(7);
			return;
		}
		// number keys cycle through their letters, phone keypad style
		if (keys >= 262144 && keys <= 33554432)
		{
			// The accepted range covers bits 18..25 of the key mask; dividing by 65536 and taking
			// the highest bit turns them into key numbers 2..9, and a mask with several bits set
			// counts as its highest key.
			typing = true;
			int key = highestBit(keys / 65536);
			int shift = 0;
			// A different key commits the pending letter by moving on one position if a letter was
			// typed within the last 19 calls; the same key within 20 calls, or at the last
			// position, cycles to its next letter: three per key, four for keys 7 and 9.
			if (key != lastKey)
			{
				if (keyTimer < 20 && keyTimer > 0 && namePos < nameBuffer.length() - 1)
				{
					namePos++;
				}
				keyPressCount = 0;
				keyTimer = 0;
			}
			else if (keyTimer < 20 || namePos == nameBuffer.length() - 1)
			{
				keyTimer = 0;
				keyPressCount++;
				if (key != 7 && key != 9)
				{
					if (keyPressCount > 2)
					{
						keyPressCount = 0;
					}
				}
				else if (keyPressCount > 3)
				{
					keyPressCount = 0;
				}
			}
			if (key > 7)
			{
				shift = 1;
			}
			lastKey = (byte) key;
			key -= 2;
			// Index = (key - 2) * 3 + presses + shift + 1: key 2 gives A, B, C; key 8 gives T, U,
			// V because shift skips key 7's fourth letter; key 9 gives W..Z.
			nameBuffer.setCharAt(namePos, alphabet.charAt(key * 3 + keyPressCount + shift + 1));
			playClick(8);
			return;
		}
		// With no key, keyTimer counts to 20; on reaching it the letter is committed, the cursor
		// moves right and lastKey becomes 0 so the next press starts a new letter.
		if (keyTimer < 20 && ++keyTimer == 20)
		{
			if (namePos < nameBuffer.length() - 1)
			{
				namePos++;
			}
			lastKey = 0;
			keyPressCount = 0;
		}
	}

	/**
	 * Turns empty marks ('<' or '-') into spaces in nameBuffer itself and stores the name in the
	 * slot and as playerName unless every position was blank. "BOB<<<" becomes "BOB   " with
	 * blankCount 3; "<<<<<<" stores nothing.
	 */
	public void storeName(int slotIndex)
	{
		blankCount = 0;
		for (int n = 0; n < nameBuffer.length(); n++)
		{
			if (nameBuffer.charAt(n) == '<' || nameBuffer.charAt(n) == '-')
			{
				blankCount++;
				nameBuffer.setCharAt(n, ' ');
			}
		}
		if (blankCount < nameBuffer.length())
		{
			slotNames[slotIndex] = nameBuffer.toString();
			playerName = slotNames[slotIndex];
		}
	}

	/**
	 * Index of the highest set bit, found by halving the search range: 512 gives 9 (8 from the 256
	 * step, one more for the remaining 2). 0 returns -1; 1 and negative values return 0.
	 */
	public int highestBit(int value)
	{
		int bit = 0;
		if (value >= 65536)
		{
			value >>= 16;
			bit += 16;
		}
		if (value >= 256)
		{
			value >>= 8;
			bit += 8;
		}
		if (value >= 16)
		{
			value >>= 4;
			bit += 4;
		}
		if (value >= 4)
		{
			value >>= 2;
			bit += 2;
		}
		if (value >= 2)
		{
			bit++;
		}
		if (value == 0)
		{
			return -1;
		}
		return bit;
	}

	/**
	 * Draws the six letters 14 pixels apart from x 52 (54 for platform fonts), blinking the one at
	 * namePos. For platform-font languages '<' is drawn as '-' by editing nameBuffer in place and
	 * switching it back; the letter at namePos can stay '-' after the loop, which storeName also
	 * counts as blank.
	 */
	public void drawNameLetters(Graphics graphics)
	{
		int top;
		if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
		{
			top = 135;
		}
		else
		{
			top = 135;
		}
		if (SCREEN == 31)
		{
			top = 50;
		}
		int offset = 0;
		if (game.language.equals("el") || game.language.equals("ru") || game.language.equals("zh-hans") || game.language.equals("zh-hant"))
		{
			offset = 12;
		}
		for (int n = 0; n < nameBuffer.length(); n++)
		{
			if (!game.language.equals("el") && !game.language.equals("ru") && !game.language.equals("zh-hans") && !game.language.equals("zh-hant"))
			{
				if (n != namePos)
				{
					drawText(graphics, new StringBuffer().append(nameBuffer.charAt(n)).toString(), 52 + n * 14, top + offset - 2 + 35, 65, 0);
				}
				// The cursor letter is redrawn inside the loop, once per letter, while bit 2 of
				// blinkTick is clear.
				if ((blinkTick & 4) == 0)
				{
					drawText(graphics, new StringBuffer().append(nameBuffer.charAt(namePos)).toString(), 52 + namePos * 14, top + offset - 2 + 35, 65, 0);
				}
			}
			else
			{
				if (n != namePos)
				{
					if (nameBuffer.charAt(n) == '<')
					{
						nameBuffer.setCharAt(n, '-');
					}
					drawText(graphics, new StringBuffer().append(nameBuffer.charAt(n)).toString(), 54 + n * 14, top + offset - 4 + 35, 65, 0);
				}
				if ((blinkTick & 4) == 0)
				{
					if (nameBuffer.charAt(namePos) == '<')
					{
						nameBuffer.setCharAt(namePos, '-');
					}
					drawText(graphics, new StringBuffer().append(nameBuffer.charAt(namePos)).toString(), 54 + namePos * 14, top + offset - 4 + 35, 65, 0);
				}
				if (nameBuffer.charAt(n) == '-')
				{
					nameBuffer.setCharAt(n, '<');
				}
			}
		}
		if (SCREEN == 31)
		{
			game.uiSheet.drawFrame(graphics, 13, 88, top + 3 + 35, 0);
		}
		else
		{
			game.uiSheet.drawFrame(graphics, 13, 88, top + 4 + 35, 0);
		}
		// Text 165 is wrapped below the letters with maxLines 2.
		drawWrappedText(graphics, game.getText(165), 88, 88, 2, top + 35 + 5 + 7, 17, 0, 0);
	}

	/**
	 * Odd rows start 8 pixels further right, giving a staggered layout; columns are 16 pixels
	 * apart and rows 14. Row 3, column 2: x = 28 + 39 + 4 = 71, y = 42 + 30 = 72.
	 */
	public void initTables()
	{
		for (int row = 10; row >= 0; row--)
		{
			int startX = 31;
			if (row % 2 != 0)
			{
				startX = 39;
			}
			for (int col = 0; col < 7; col++)
			{
				cellX[row][col] = col * 14 + startX + col * 2;
				cellY[row][col] = row * 14 + 30 + row * 0;
			}
		}
	}

	/**
	 * Maps a soft key set to command ids: 13 none; 0 right 3; 1, 4, 11 and 15 left 0; 2, 5, 7 and
	 * 9 left 0 and right 1; 3, 8 and 10 left 0 and right 2; 6 and 16 right 1; 12 and 14 left 0 and
	 * right 3. Any other set leaves the previous commands, unless activeCursor cleared them first.
	 */
	void setSoftkeyCommands(int mode)
	{
		if (activeCursor >= 0)
		{
			clearSoftkeyCommands();
		}
		if (mode == 13)
		{
			leftCommand = -1;
			rightCommand = -1;
			return;
		}
		if (mode == 0)
		{
			leftCommand = -1;
			rightCommand = 3;
			return;
		}
		if (mode == 1)
		{
			leftCommand = 0;
			rightCommand = -1;
			return;
		}
		if (mode == 2)
		{
			leftCommand = 0;
			rightCommand = 1;
			return;
		}
		if (mode == 3)
		{
			leftCommand = 0;
			rightCommand = 2;
			return;
		}
		if (mode == 4)
		{
			leftCommand = 0;
			rightCommand = -1;
			return;
		}
		if (mode == 7)
		{
			leftCommand = 0;
			rightCommand = 1;
			return;
		}
		if (mode == 5)
		{
			leftCommand = 0;
			rightCommand = 1;
			return;
		}
		if (mode == 6)
		{
			leftCommand = -1;
			rightCommand = 1;
			return;
		}
		if (mode == 8)
		{
			leftCommand = 0;
			rightCommand = 2;
			return;
		}
		if (mode == 9)
		{
			leftCommand = 0;
			rightCommand = 1;
			return;
		}
		if (mode == 10)
		{
			leftCommand = 0;
			rightCommand = 2;
			return;
		}
		if (mode == 11)
		{
			leftCommand = 0;
			rightCommand = -1;
			return;
		}
		if (mode == 12)
		{
			leftCommand = 0;
			rightCommand = 3;
			return;
		}
		if (mode == 14)
		{
			leftCommand = 0;
			rightCommand = 3;
			return;
		}
		if (mode == 15)
		{
			leftCommand = 0;
			rightCommand = -1;
			return;
		}
		if (mode == 16)
		{
			leftCommand = -1;
			rightCommand = 1;
		}
	}

	void clearSoftkeyCommands()
	{
		leftCommand = -1;
		rightCommand = -1;
	}

	/**
	 * Plays the key click through SaveCanvas; the sound is the same for every value of i.
	 */
	public void playClick(int i)
	{
		((SaveCanvas) game).playKeyClick();
	}

	/**
	 * These key tests cast game to SaveCanvas and ask isKeyDown about one key code each, so game
	 * must be a SaveCanvas instance.
	 */
	public boolean isDeleteHeld()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 10);
	}

	public boolean isKey5Held()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 21);
	}

	public boolean isClearHeld()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 23);
	}

	public boolean isKey8Held()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 24);
	}

	public boolean isUpHeld()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 1);
	}

	public boolean isDownHeld()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 6);
	}

	public boolean isLeftHeld()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 2);
	}

	public boolean isRightHeld()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 5);
	}

	public boolean isLeftSoftKeyHeld()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 27);
	}

	public boolean isRightSoftKeyHeld()
	{
		return ((SaveCanvas) game).isKeyDown((byte) 29);
	}

	/**
	 * On screens 31 and 21 only code 8 counts; elsewhere code 21, the one isKey5Held reads, counts
	 * as select too.
	 */
	public boolean isSelectHeld()
	{
		if (SCREEN != 31 && SCREEN != 21)
		{
			if (!((SaveCanvas) game).isKeyDown((byte) 8) && !((SaveCanvas) game).isKeyDown((byte) 21))
			{
				return false;
			}
			return true;
		}
		return ((SaveCanvas) game).isKeyDown((byte) 8);
	}

	/**
	 * Reads (mode 1) or writes (mode 0) one save record. The order of fields in the two branches
	 * is the record format. Every read must sit at the same position, with the same type, as its
	 * write. That includes the order of the intro flags; if one field is out of
	 * step, every later field is read from the wrong bytes.
	 */
	public void saveOrLoad(byte mode, int record)
	{
		if (mode == 1)
		{
			// readPos starts at 0 and each read advances it; a null buffer means no record exists.
			SaveCanvas.readBuffer = ((SaveCanvas) game).loadRecord(record);
			SaveCanvas.readPos = 0;
			if (SaveCanvas.readBuffer != null)
			{
				game.gameMode = SaveCanvas.readByte();
				game.level = SaveCanvas.readInt();
				game.stage = SaveCanvas.readInt();
				level1IntroSeen = SaveCanvas.readBoolean();
				level5IntroSeen = SaveCanvas.readBoolean();
				level12IntroSeen = SaveCanvas.readBoolean();
				level18IntroSeen = SaveCanvas.readBoolean();
				level8IntroSeen = SaveCanvas.readBoolean();
				level14IntroSeen = SaveCanvas.readBoolean();
				level0IntroSeen = SaveCanvas.readBoolean();
				puzzleIntroSeen = SaveCanvas.readBoolean();
				endlessIntroSeen = SaveCanvas.readBoolean();
				maxProgress = SaveCanvas.readInt();
				profileCreated = SaveCanvas.readBoolean();
				slot = SaveCanvas.readInt();
				lastSlot = SaveCanvas.readInt();
				for (int n = 0; n < 3; n++)
				{
					slotNames[n] = SaveCanvas.readString();
				}
				game.stageCount = SaveCanvas.readInt();
				// Stage results are read into the current stageResults array row by row, so its
				// size must match its size at save time.
				for (int row = 0; row < game.stageResults.length; row++)
				{
					for (int col = 0; col < game.stageResults[row].length; col++)
					{
						game.stageResults[row][col] = SaveCanvas.readInt();
					}
				}
				for (int n = 0; n < unlockShown.length; n++)
				{
					unlockShown[n] = SaveCanvas.readInt();
				}
				currentGroup = SaveCanvas.readInt();
				partyLevel = SaveCanvas.readInt();
				playerName = SaveCanvas.readString();
				gameFinished = SaveCanvas.readBoolean();
				return;
			}
			// No record: intro flags, level and stage go back to their defaults. Slot names,
			// stage results and unlock values keep whatever is in memory.
			game.resetSettings();
			game.level = 0;
			game.stage = 0;
			level1IntroSeen = false;
			level5IntroSeen = false;
			level12IntroSeen = false;
			level18IntroSeen = false;
			level8IntroSeen = false;
			level14IntroSeen = false;
			level0IntroSeen = false;
			puzzleIntroSeen = false;
			endlessIntroSeen = false;
			profileCreated = false;
			return;
		}
		if (mode == 0)
		{
			hasSaved = true;
			// The record is built in a fresh 1024-byte buffer, so every field written must fit in
			// it; hasSaved was set above for any record written.
			SaveCanvas.writeBuffer = new byte[1024];
			SaveCanvas.writePos = 0;
			SaveCanvas.writeByte(game.gameMode);
			SaveCanvas.writeInt(game.level);
			SaveCanvas.writeInt(game.stage);
			SaveCanvas.writeBoolean(level1IntroSeen);
			SaveCanvas.writeBoolean(level5IntroSeen);
			SaveCanvas.writeBoolean(level12IntroSeen);
			SaveCanvas.writeBoolean(level18IntroSeen);
			SaveCanvas.writeBoolean(level8IntroSeen);
			SaveCanvas.writeBoolean(level14IntroSeen);
			SaveCanvas.writeBoolean(level0IntroSeen);
			SaveCanvas.writeBoolean(puzzleIntroSeen);
			SaveCanvas.writeBoolean(endlessIntroSeen);
			SaveCanvas.writeInt(maxProgress);
			SaveCanvas.writeBoolean(profileCreated);
			SaveCanvas.writeInt(slot);
			SaveCanvas.writeInt(lastSlot);
			for (int n = 0; n < 3; n++)
			{
				SaveCanvas.writeString(slotNames[n]);
			}
			SaveCanvas.writeInt(game.stageCount);
			for (int row = 0; row < game.stageResults.length; row++)
			{
				for (int col = 0; col < game.stageResults[row].length; col++)
				{
					SaveCanvas.writeInt(game.stageResults[row][col]);
				}
			}
			for (int n = 0; n < unlockShown.length; n++)
			{
				SaveCanvas.writeInt(unlockShown[n]);
			}
			SaveCanvas.writeInt(currentGroup);
			SaveCanvas.writeInt(partyLevel);
			SaveCanvas.writeString(playerName);
			SaveCanvas.writeBoolean(gameFinished);
			((SaveCanvas) game).saveRecord(record, SaveCanvas.writeBuffer);
			// The buffer is dropped once the record is saved.
			SaveCanvas.writeBuffer = null;
		}
	}

	/**
	 * Clears progress for the current slot and saves it at once to that slot's record. Slot names,
	 * playerName and partyLevel are kept, and stageResults keeps every column other than 0,
	 * stateColumn and resultColumn.
	 */
	public void resetProgress()
	{
		maxProgress = 0;
		game.stageCount = 0;
		gameInProgress = false;
		spareFlag = false;
		currentGroup = 0;
		highestGroup = 0;
		game.level = 0;
		level1IntroSeen = false;
		level5IntroSeen = false;
		level12IntroSeen = false;
		level18IntroSeen = false;
		level8IntroSeen = false;
		level14IntroSeen = false;
		level0IntroSeen = false;
		puzzleIntroSeen = false;
		endlessIntroSeen = false;
		for (int n = 0; n < game.stageResults.length; n++)
		{
			game.stageResults[n][0] = 0;
			game.stageResults[n][game.stateColumn] = 0;
			game.stageResults[n][game.resultColumn] = 0;
		}
		for (int n = 0; n < unlockShown.length; n++)
		{
			unlockShown[n] = 0;
		}
		saveOrLoad((byte) 0, GameConstants.SAVE_RECORD_IDS[slot]);
	}
}
