import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Battle state for the hero and the enemies. Most progress fields are static, so they are shared
 * by every instance and survive a new BattleScreen.
 */
public final class BattleScreen {

	/**
	 * Every constructor call overwrites this shared reference, so all instances use the Assets
	 * passed in last.
	 */
	private static Assets canvas;
	public static Clock hud;

	protected int currentState;
	protected int cameraX;

	protected int level;
	private int initialState;

	private boolean[] flags;
	private int[] levelThresholds;

	private Animation spriteSheet;
	private int itemIndex2;
	private int animFrame2;

	public static byte stage = 0;
	public static byte mode = 1;
	public byte[] dataBuffer;

	private Animation renderer;
	private static int phase = 1;
	private static int actionFrame = 0;
	private static int baseX = -50;
	private static int baseY = 127;
	private static int speedLevel = 5;
	private static boolean facingRight = true;

	private int blinkTimer;
	private boolean blinking;
	private int comboCount;
	private boolean[] alive;
	private Image bgImage;
	private Image backgroundImage;
	private Image bannerImage;
	private int comboCount2;
	private int combo;
	private int attackTicks;

	private Animation effectSprite;
	private int pendingHits;
	private int colIndex;

	private Animation defaultSprite;
	private static int maxDistance = 400;

	private static int frameTick = 0;
	private static int idleTicks = 0;
	private static int[] animTimers = new int[100];
	private static int enemyTicks = 0;

	private Rect bodyBox;
	private Rect attackBox;
	private Rect enemyAttackBox;

	private boolean exitRequested;
	private byte phase2;

	private int[] bonusValues;
	private static boolean debugMode = false;
	private boolean grounded;
	private int holdTicks;
	private boolean invulnerable;
	private int invulnTicks;
	private boolean buyPending;
	private int elapsedTicks;
	private int deathTimer;
	private int respawnTimer;

	// --- Save system ---
	private static byte[] saveData = new byte[12];

	private boolean dirLeft;
	private boolean dirRight;
	private int menuIndex;
	private int tabIndex;
	private int animFrame;
	private int animTimer;

	private int countdown;
	private boolean buyPending2;
	public static boolean finished;
	public static int coins2 = 0;
	public static int countB = 0;
	public static int bonusCount2 = 0;

	private boolean itemGranted;
	private int lastCount;
	private int focusIndex;
	private int labelY;
	private int labelWidth;
	private boolean loadedA;

	private boolean loadedB;
	private int[] infoValues;


	private Image attributeImage;
	private int buyIndex;

	private int[] displayValues;

	private int confirmIndex;

	private boolean attacking;
	private int exchangeY;
	private int elapsedTime;

	public static byte difficulty = 0;

	private int coins;

	private int msgIndex;
	private boolean gainActive;
	private int gainDelay;

	private int animTicks;
	private int[][] costTable;
	private static int defaultSpeed = 5;

	public static byte[] playerData;

	// --- UI text labels ---
	private String messageOne;
	private String messageTwo;
	private String messageThree;
	private boolean lastBought;
	private boolean busy;
	private int itemIndex;
	private int gainTimer;
	private int hitStun;
	private int frameIndex;
	public static byte keyState;

	public static int bonusTimer2;
	private int totalPrice;
	private boolean canBuy;
	private boolean canSell;
	private boolean canEquip;
	private int menuPage;
	private int menuPageCount;
	private int exitCounter;
	private int animTick;
	private boolean clearPending;
	private boolean animDone;

	private Animation bossAnim;
	private boolean bossActive;
	private Animation[] spriteList;
	private int[] minValues;
	private int[] maxValues;
	private int[] attackPowers;
	private int[] barValues;

	private boolean[] alive2;
	private int[] indexValues;
	private int spriteCount;

	private boolean[] slotUnlocked;

	private int bossHp;
	private boolean bossVisible;
	private int bossTimer;
	private boolean bossDefeated;
	public static byte difficulty2;
	public static byte difficulty3;
	private int groundY;
	public static int bonusCount3 = 3;
	private boolean hitActive;
	private boolean dying;
	private int attackCharge;
	private int delay;
	private boolean bonusReady;
	private boolean canExit;
	private int bonusTimer;
	private int bonusCount;
	private int comboTimer;
	private int comboMax;
	private boolean comboActive;
	private int leftHits;
	private int rightHits;
	private int chargeTicks;
	private int[] cells;
	private int[] enemyBaseY;
	private int bulletX;
	private int comboTimer2;
	private boolean bulletFired;

	private Rect dpadUp;
	private Rect dpadDown;
	private int comboIndex;
	private boolean attackFacing;

	private boolean fadeOut;

	private int attackPower;
	private int comboSlotA;
	private int comboSlotB;
	private int comboSlotC;
	private int comboSlotD;
	private boolean[] cellFlags;
	private int[] thresholds;
	private int[] enemyStun;
	private int[] behaviors;
	private boolean[] awake;
	private Random random;
	private int[][] enemyAnimTable;
	private int[] subTimers;
	private boolean active;

	static {
		playerData = new byte[5];
		keyState = 0;
		bonusTimer2 = 0;
		difficulty2 = 1;
		difficulty3 = 0;
	}

	// Packs the progress values into the save array and writes it to slot 1
	private static void saveProgress() {
		// Layout of the 12 bytes: 0 stage, 1 mode, 2 keyState, 3 difficulty2, 4-5
		// playerData[0..1], 6 difficulty, 7-8 playerData[3..4], 10 highest mode, 11 settings. Byte
		// 9 is never written here, and the load in setupPhase reads the same indices.
		saveData[0] = stage;
		saveData[1] = mode;
		saveData[2] = keyState;
		saveData[3] = difficulty2;
		saveData[4] = playerData[0];
		saveData[5] = playerData[1];
		// playerData[2] is not stored separately. On load it is rebuilt from difficulty (byte 6).
		saveData[6] = difficulty;
		saveData[7] = playerData[3];
		saveData[8] = playerData[4];
		// difficulty3 only ever rises, so byte 10 keeps the highest mode reached across saves.
		if (mode > difficulty3) {
			difficulty3 = mode;
		}
		saveData[10] = BattleScreen.difficulty3;
		saveData[11] = Assets.settingsByte;
		Assets.store.save(1, saveData);
	}

	public BattleScreen(Assets canvas) {
		random = new Random();
		flags = new boolean[4];
		// Values rise by 265 for the first step and by 300 for every step after it, up to ten
		// levels.
		levelThresholds = new int[]{295, 560, 860, 1160, 1460, 1760, 2060, 2360, 2660, 2960};
		itemIndex2 = 0;
		animFrame2 = 0;
		blinkTimer = 0;
		blinking = false;
		comboCount = 1;
		alive = new boolean[5];
		comboCount2 = 0;
		attackTicks = 0;
		combo = 0;
		pendingHits = 0;
		colIndex = 0;
		exitRequested = false;
		phase2 = 0;
		bonusValues = new int[4];
		bonusValues[0] = 0;
		bonusValues[1] = 2;
		bonusValues[2] = 3;
		bonusValues[3] = 4;
		grounded = false;
		holdTicks = 0;
		invulnerable = false;
		invulnTicks = 0;
		buyPending = false;
		elapsedTicks = 0;
		deathTimer = 0;
		respawnTimer = 0;
		dirLeft = false;
		dirRight = false;
		menuIndex = 0;
		tabIndex = 0;
		animFrame = 0;
		animTimer = 0;
		itemGranted = false;
		focusIndex = 0;
		labelY = 170;
		labelWidth = 0;
		loadedA = true;
		loadedB = true;
		infoValues = new int[6];
		buyIndex = 0;
		displayValues = new int[3];
		confirmIndex = 0;
		attacking = false;
		exchangeY = 290;
		elapsedTime = 0;
		coins = 0;
		msgIndex = 0;
		gainActive = false;
		gainDelay = 20;
		animTicks = 0;
		costTable = new int[5][10];
		messageOne = "\u5151\u6362\u5931\u8d25";
		messageTwo = "\u5151\u6362\u6210\u529f\uff01";
		messageThree = "\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u9ad8!";
		lastBought = false;
		busy = false;
		itemIndex = 0;
		gainTimer = 0;
		hitStun = 0;
		frameIndex = 1;
		totalPrice = 0;
		canBuy = false;
		canSell = false;
		canEquip = false;
		menuPage = 0;
		menuPageCount = 0;
		exitCounter = 0;
		animTick = 0;
		clearPending = false;
		animDone = false;
		spriteList = new Animation[100];
		minValues = new int[100];
		maxValues = new int[100];
		attackPowers = new int[100];
		barValues = new int[100];
		alive2 = new boolean[100];
		indexValues = new int[100];
		spriteCount = 0;
		// All nine slots start unlocked.
		slotUnlocked = new boolean[]{true, true, true, true, true, true, true, true, true};
		bossVisible = false;
		bossTimer = 0;
		bossDefeated = false;
		groundY = 105;
		hitActive = false;
		dying = false;
		attackCharge = 0;
		delay = 0;
		bonusReady = false;
		canExit = false;
		bonusTimer = 0;
		bonusCount = 0;
		comboTimer = 0;
		comboMax = 0;
		comboActive = false;
		leftHits = 0;
		rightHits = 0;
		chargeTicks = 0;
		cells = new int[100];
		// Sized to match cells. Both arrays are reallocated to GameData.enemyCount in phase 8.
		enemyBaseY = new int[cells.length];
		bulletX = 0;
		comboTimer2 = 0;
		bulletFired = false;
		comboIndex = 0;
		attackFacing = false;
		fadeOut = false;
		attackPower = 2;
		comboSlotA = 0;
		comboSlotB = 0;
		comboSlotC = 0;
		comboSlotD = 0;
		cellFlags = new boolean[80];
		thresholds = new int[80];
		// Kept the same length as cellFlags so one index addresses both.
		enemyStun = new int[cellFlags.length];
		behaviors = new int[80];
		awake = new boolean[80];
		random = new Random();
		// There are 70 rows of four ascending values each. Rows repeat in a five-row cycle, except
		// rows 25, 60, 65 and 67.
		enemyAnimTable = new int[70][];
		enemyAnimTable[0] = new int[]{0, 60, 80, 90};
		enemyAnimTable[1] = new int[]{10, 30, 60, 70};
		enemyAnimTable[2] = new int[]{20, 40, 70, 80};
		enemyAnimTable[3] = new int[]{20, 50, 80, 90};
		enemyAnimTable[4] = new int[]{0, 20, 30, 40};
		enemyAnimTable[5] = new int[]{0, 20, 50, 60};
		enemyAnimTable[6] = new int[]{10, 30, 60, 70};
		enemyAnimTable[7] = new int[]{20, 40, 70, 80};
		enemyAnimTable[8] = new int[]{20, 50, 80, 90};
		enemyAnimTable[9] = new int[]{0, 20, 30, 40};
		enemyAnimTable[10] = new int[]{0, 20, 50, 60};
		enemyAnimTable[11] = new int[]{10, 30, 60, 70};
		enemyAnimTable[12] = new int[]{20, 40, 70, 80};
		enemyAnimTable[13] = new int[]{20, 50, 80, 90};
		enemyAnimTable[14] = new int[]{0, 20, 30, 40};
		enemyAnimTable[15] = new int[]{0, 20, 50, 60};
		enemyAnimTable[16] = new int[]{10, 30, 60, 70};
		enemyAnimTable[17] = new int[]{20, 40, 70, 80};
		enemyAnimTable[18] = new int[]{20, 50, 80, 90};
		enemyAnimTable[19] = new int[]{0, 20, 30, 40};
		enemyAnimTable[20] = new int[]{0, 20, 50, 60};
		enemyAnimTable[21] = new int[]{10, 30, 60, 70};
		enemyAnimTable[22] = new int[]{20, 40, 70, 80};
		enemyAnimTable[23] = new int[]{20, 50, 80, 90};
		enemyAnimTable[24] = new int[]{0, 20, 30, 40};
		enemyAnimTable[25] = new int[]{0, 20, 30, 60};
		enemyAnimTable[26] = new int[]{10, 30, 60, 70};
		enemyAnimTable[27] = new int[]{20, 40, 70, 80};
		enemyAnimTable[28] = new int[]{20, 50, 80, 90};
		enemyAnimTable[29] = new int[]{0, 20, 30, 40};
		enemyAnimTable[30] = new int[]{0, 20, 50, 60};
		enemyAnimTable[31] = new int[]{10, 30, 60, 70};
		enemyAnimTable[32] = new int[]{20, 40, 70, 80};
		enemyAnimTable[33] = new int[]{20, 50, 80, 90};
		enemyAnimTable[34] = new int[]{0, 20, 30, 40};
		enemyAnimTable[35] = new int[]{0, 20, 50, 60};
		enemyAnimTable[36] = new int[]{10, 30, 60, 70};
		enemyAnimTable[37] = new int[]{20, 40, 70, 80};
		enemyAnimTable[38] = new int[]{20, 50, 80, 90};
		enemyAnimTable[39] = new int[]{0, 20, 30, 40};
		enemyAnimTable[40] = new int[]{0, 20, 50, 60};
		enemyAnimTable[41] = new int[]{10, 30, 60, 70};
		enemyAnimTable[42] = new int[]{20, 40, 70, 80};
		enemyAnimTable[43] = new int[]{20, 50, 80, 90};
		enemyAnimTable[44] = new int[]{0, 20, 30, 40};
		enemyAnimTable[45] = new int[]{0, 20, 50, 60};
		enemyAnimTable[46] = new int[]{10, 30, 60, 70};
		enemyAnimTable[47] = new int[]{20, 40, 70, 80};
		enemyAnimTable[48] = new int[]{20, 50, 80, 90};
		enemyAnimTable[49] = new int[]{0, 20, 30, 40};
		enemyAnimTable[50] = new int[]{0, 20, 50, 60};
		enemyAnimTable[51] = new int[]{10, 30, 60, 70};
		enemyAnimTable[52] = new int[]{20, 40, 70, 80};
		enemyAnimTable[53] = new int[]{20, 50, 80, 90};
		enemyAnimTable[54] = new int[]{0, 20, 30, 40};
		enemyAnimTable[55] = new int[]{0, 20, 50, 60};
		enemyAnimTable[56] = new int[]{10, 30, 60, 70};
		enemyAnimTable[57] = new int[]{20, 40, 70, 80};
		enemyAnimTable[58] = new int[]{20, 50, 80, 90};
		enemyAnimTable[59] = new int[]{0, 20, 30, 40};
		enemyAnimTable[60] = new int[]{0, 20, 60, 70};
		enemyAnimTable[61] = new int[]{10, 30, 60, 70};
		enemyAnimTable[62] = new int[]{20, 40, 70, 80};
		enemyAnimTable[63] = new int[]{20, 50, 80, 90};
		enemyAnimTable[64] = new int[]{0, 20, 30, 40};
		enemyAnimTable[65] = new int[]{0, 40, 80, 90};
		enemyAnimTable[66] = new int[]{10, 30, 60, 70};
		enemyAnimTable[67] = new int[]{0, 40, 70, 80};
		enemyAnimTable[68] = new int[]{20, 50, 80, 90};
		enemyAnimTable[69] = new int[]{0, 20, 30, 40};
		subTimers = new int[80];
		active = false;
		BattleScreen.canvas = canvas;
		exitRequested = false;
	}

	// Runs one step of the battle setup, chosen by phase2
	private void setupPhase() {
		// Only values 5 to 14 do anything. Any other phase2 value leaves every field unchanged.
		switch (phase2) {
			case 5:
				exitCounter = 0;
				// A missing slot 1 keeps the static defaults and leaves firstLaunch alone.
				if (Assets.store.load(1) != null) {
					Assets.firstLaunch = false;
					saveData = Assets.store.load(1);
					BattleScreen.stage = saveData[0];
					BattleScreen.mode = saveData[1];
					BattleScreen.keyState = saveData[2];
					BattleScreen.difficulty2 = saveData[3];
					BattleScreen.playerData[0] = saveData[4];
					BattleScreen.playerData[1] = saveData[5];
					BattleScreen.difficulty = saveData[6];
					BattleScreen.playerData[2] = BattleScreen.difficulty;
					BattleScreen.playerData[3] = saveData[7];
					BattleScreen.playerData[4] = saveData[8];
					// Bytes 9 and 11 are not read back here.
					BattleScreen.difficulty3 = saveData[10];
				}
				// This always replaces the loaded difficulty2 with 1 or 0.
				if (Assets.heroOption == true) {
					BattleScreen.difficulty2 = 1;
				} else {
					BattleScreen.difficulty2 = 0;
				}

				hud = new Clock();
				Effects.start(1);


				// This must come before the mode check below, so that jumping to stage 9 also
				// forces difficulty2 to 1.
				if (Assets.jumpToLastStage) {
					BattleScreen.mode = 0;
					BattleScreen.stage = 9;
				}


				// For example, difficulty 2 gives groundY 180.
				groundY = 160 + difficulty * 10;
				baseX = -50;
				baseY = 127;
				phase = 0;
				for (int i = 0; i < cellFlags.length; i++) {
					cellFlags[i] = false;
				}
				if (BattleScreen.mode == 0) {
					BattleScreen.difficulty2 = 1;
				}
				break;
			case 6:

				// Mode 0 always takes the hero2 set, whatever difficulty2 holds.
				if (difficulty2 == 0 && mode != 0) {
					renderer = new Animation("/hero1.ani");
				} else if (difficulty2 == 1 || mode == 0) {
					renderer = new Animation("/hero2.ani");
				} else if (difficulty2 == 2) {
					renderer = new Animation("/hero3.ani");
				}
				if (difficulty2 == 0) {
					// When mode is 0, phase 7 replaces this with hero2J8, so that set always wins
					// in mode 0.
					effectSprite = new Animation("/hero1J7.ani");
				}


				break;
			case 7:
				if (BattleScreen.difficulty2 == 1) {
					effectSprite = new Animation("/hero2J8.ani");
				}
				if (BattleScreen.difficulty2 == 2) {
					effectSprite = new Animation("/hero3J9.ani");
				}
				// This check comes last so mode 0 overrides the difficulty2 choices above it.
				if (BattleScreen.mode == 0) {
					effectSprite = new Animation("/hero2J8.ani");
				}
				defaultSprite = new Animation("/enemy1.ani");
				facingRight = true;
				break;
			case 8:
				// Enemy setup runs only when stage is 9 or above, and stage is clamped to 9. Below
				// that, this phase changes nothing.
				if (stage >= 9) {
					stage = 9;
				} else {
					break;
				}

				canvas.reset();


				exchangeY = 290;
				alive = new boolean[GameData.enemyCount];
				enemyBaseY = new int[GameData.enemyCount];
				cells = new int[GameData.enemyCount];
				for (int s = 0; s < GameData.enemyCount; s++) {
					// An enemy type other than 1 or 2 keeps whatever sprite GameData already
					// holds, and its cell stays 0.
					if (GameData.enemyTypes[s] == 1) {
						GameData.enemySprites[s] = defaultSprite;
						cells[s] = GameData.typeValues[0];
						// enemyBaseY keeps the starting value, while cells may change during play.
						enemyBaseY[s] = cells[s];
					} else if (GameData.enemyTypes[s] == 2) {
						GameData.enemySprites[s] = new Animation("/enemy2.ani");
						cells[s] = GameData.typeValues[1];
						enemyBaseY[s] = cells[s];
					}
					alive[s] = false;
				}


				// These arrays have one slot more than the enemy count, because index 0 is the
				// hero and enemy s sits at index s + 1.
				spriteList = new Animation[GameData.enemyCount + 1];
				attackPowers = new int[GameData.enemyCount + 1];
				barValues = new int[GameData.enemyCount + 1];
				alive2 = new boolean[GameData.enemyCount + 1];
				minValues = new int[GameData.enemyCount + 1];
				maxValues = new int[GameData.enemyCount + 1];
				indexValues = new int[GameData.enemyCount + 1];
				spriteList[0] = this.renderer;  // slot 0 holds the hero, the enemies follow
				indexValues[0] = 0;
				// These copy the static hero values at this moment. Later changes to baseX, baseY,
				// phase, actionFrame or facingRight do not reach these slots.
				minValues[0] = baseX;
				maxValues[0] = baseY;
				attackPowers[0] = phase;
				barValues[0] = actionFrame;
				alive2[0] = facingRight;

				// This needs at least two entries in GameData.enemyX. It sets the second enemy's x
				// before the copy below, so slot 2 starts at 178.
				GameData.enemyX[1] = 178;
				for (int t = 1; t <= GameData.enemyCount; t++) {
					spriteList[t] = GameData.enemySprites[t - 1];
					indexValues[t] = t;
					minValues[t] = GameData.enemyX[t - 1];
					maxValues[t] = GameData.enemyY[t - 1];
				}

				break;
			case 9:
			case 10:
			case 11:
			case 12:
				break;
			case 13:
				spriteSheet = new Animation("/GO.ani");
				break;

			case 14:
				// The last setup phase only raises the exit request. Phases 9 to 12 do nothing.
				exitRequested = true;
				break;


		}
	}

}
