/*
 * Runs a battle screen as a state machine of integer states. enterState does one-time entry work
 * when nextState differs from currentState, and updateState advances the logic for nextState each
 * tick. paintGame draws, and through paintStage or paintBattle it also moves the player, runs the
 * enemy AI and resolves combat, while handleKey and handleKeyRelease route input by currentState.
 * State 40 loads in numbered steps through setupPhase and then switches to initialState, normally
 * the fight state 41; states 66 to 75 are the menu, upgrade shop, status page, story dialogue,
 * purchase dialogs, continue prompt and return prompt. The player lives in static fields and the
 * enemies in LayoutTables arrays, both copied into parallel sprite arrays that sortSprites orders
 * by y. initialize must run before enterState, because it creates keyStates and requests state 40.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

	/**
	 * Every constructor call overwrites this shared reference, so all instances use the GameCanvas
	 * passed in last.
	 */
	private static GameCanvas canvas;
	/**
	 * Created anew in setupPhase step 5. saveRecord and loadRecord read and write the "world"
	 * store through it, so both depend on step 5 having run first.
	 */
	public static RecordStore recordStore;

	/**
	 * The state whose entry work enterState has already done. handleKey, updateAndDraw and
	 * updateCombat test this value, while updateState and paintGame switch on nextState instead.
	 */
	protected int currentState;
	/**
	 * The requested state. enterState runs entry work whenever it differs from currentState. A
	 * value below 40 is not a local state: updateState copies it to GameCanvas.currentState and
	 * puts currentState back here.
	 */
	protected int nextState;

	/**
	 * Set by enterState to the state being left. The shop returns to it only when it is 41; the
	 * status page returns to it on key 11 whatever it holds.
	 */
	protected int resumeState;
	/**
	 * Target of the loading state: once loadStep passes 17, updateState moves nextState here. Both
	 * initialize and the tutorial skip key set it to 41.
	 */
	private int initialState;

	/**
	 * Replaced by a new array on each direction key and in updateState instead of being cleared in
	 * place. updateAndDraw counts walkTicks while any flag is set, and phases 1 and 2 move the
	 * player by these flags.
	 */
	private boolean[] walkDirections;
	/**
	 * Ascending scrollX limits indexed by frameIndex. Forward scrolling goes on while scrollX is
	 * at most levelThresholds[frameIndex]; backward scrolling only while scrollX exceeds
	 * levelThresholds[frameIndex - 1]. Each finished clear animation raises frameIndex, opening
	 * the next stretch.
	 */
	private int[] levelThresholds;

	private Animation goAnim;
	private int itemIndex2;
	/**
	 * Frame of goAnim, shared by drawAnimation and the wave indicator in paintBattle, so when both
	 * draw in one frame the counter advances twice.
	 */
	private int goFrame;

	/**
	 * Static, so it persists across BattleScreen instances. saveProgress stores it in byte 0, and
	 * setupPhase step 8 sets it to 9 before the map loads.
	 */
	public static byte stage = 0;
	/**
	 * Mode 0 runs the scripted tutorial in paintStage and mode 1 hands painting to paintBattle.
	 * Other values only change branches inside the shared update methods. saveProgress stores it
	 * in byte 1.
	 */
	public static byte mode = 1;
	/**
	 * Queue of up to four direction codes, newest at index 0 and -1 for an empty slot. Key 2
	 * queues 0, key 6 queues 1, key 8 queues 2 and key 4 queues 3; updateState only reacts to
	 * index 0, and handleKeyRelease uses the same mapping to remove a code.
	 */
	public byte[] keyStates;

	/**
	 * Loaded in setupPhase step 6 and placed in sprite slot 0 when the enemy arrays are built.
	 */
	private Animation heroAnim;
	/**
	 * Player action number. It selects the branch in updateAndDraw and is also passed as the
	 * animation action when the player is drawn, so every value used must exist as an action in
	 * heroAnim.
	 */
	private static int phase = 1;
	/**
	 * Frame within the current player action. Keys and phase changes reset it to 0 whenever a new
	 * action starts.
	 */
	private static int actionFrame = 0;
	/**
	 * Player x. Reset to -50 so the player starts off-screen and walks in at 2 pixels per frame
	 * until it reaches 50.
	 */
	private static int baseX = -50;
	private static int baseY = 127;
	/**
	 * Pixels per movement step: defaultSpeed (5) while walking and 10 while dashing. Several key
	 * handlers test for 10 to tell whether a dash is running.
	 */
	private static int speedLevel = 5;
	private static boolean facingRight = true;

	/**
	 * Counts frames while blinking is set and wraps to 0 at 60. Key 5 and updateState compare it
	 * with comboCount to decide whether the next hit still joins the attack chain.
	 */
	private int blinkTimer;
	private boolean blinking;
	/**
	 * Position in the attack chain. Phase 3 plays four frames per hit, up to frame 4 * comboCount,
	 * and a value of 5 or more runs the finisher in updateAndDraw instead.
	 */
	private int comboCount;
	/**
	 * One flag per enemy, reallocated to LayoutTables.enemyCount while loading. A landed hit sets
	 * it, and it is cleared when that enemy finishes its hit or fall animation.
	 */
	private boolean[] wasHit;
	private Image bgImage;
	private Image backgroundImage;
	private Image bannerImage;
	/**
	 * Frames during which any walk flag is set. A direction key compares combo * 5 with it to tell
	 * a quick repeated press, which dashes, from a slow one, which walks.
	 */
	private int walkTicks;
	/**
	 * Direction presses counted against walkTicks. It goes back to 0 whenever a dash starts or a
	 * press falls back to walking.
	 */
	private int combo;
	/**
	 * Divider for the hurt action, which advances one frame every second tick.
	 */
	private int attackTicks;

	private Animation specialAnim;
	private int pendingHits;
	/**
	 * Frame of specialAnim. drawStageEffect advances it once per call, and updateCombat reads the
	 * special hit box at this frame.
	 */
	private int specialFrame;
	private int recoveryTicks;
	/**
	 * Added to the step size of type 1 enemies in behaviors 1 to 4, and compared with 7 when a
	 * defeated type 7 enemy picks its end action.
	 */
	private int animSub;

	/**
	 * Loaded once in setupPhase step 7 and shared by every type 1 enemy, so all of them read the
	 * same Animation object.
	 */
	private Animation enemy1Anim;
	/**
	 * Adjusted by speedLevel in step with scrollX outside mode 0: lowered while scrolling forward
	 * and raised while scrolling back.
	 */
	private static int maxDistance = 400;

	/**
	 * Static divider shared by every enemy in action 5, which advances a frame whenever the
	 * counter hits a multiple of 3. With several such enemies the counter rises more than once per
	 * frame.
	 */
	private static int frameTick = 0;
	/**
	 * Counter behind the idle animation: in phase 0 actionFrame is idleTicks / 2.
	 */
	private static int idleTicks = 0;
	/**
	 * Per-enemy counters for the half-rate idle animation of behavior 0, indexed by enemy slot.
	 */
	private static int[] animTimers = new int[100];
	/**
	 * Ticks of the current player attack. Key 5 starts a new hit only while it is 0, and phase 3
	 * resets it when the swing or chain has played out.
	 */
	private static int enemyTicks = 0;

	/**
	 * Player body box for the current frame; together with attackBox and enemyAttackBox it is
	 * recomputed on every updateCombat call.
	 */
	private Rect bodyBox;
	private Rect attackBox;
	private Rect enemyAttackBox;

	/**
	 * Once true, updateState keeps counting loadStep but stops calling setupPhase. Only step 14
	 * sets it and only the constructor clears it.
	 */
	private boolean exitRequested;
	/**
	 * Loading progress from 0 to 18. The loading entry resets it to 0, updateState raises it once
	 * per tick, and paintGame sizes the loading bar from it.
	 */
	private byte loadStep;

	/**
	 * Maps shop entry focusIndex (0 to 3) to its costTable row: 0, 2, 3 and 4. The purchase code
	 * in handleKey uses the same rows.
	 */
	private int[] shopRows;
	/**
	 * Static flag for the highest-level notice in the shop. It shares the noticeTicks counter with
	 * resultShown.
	 */
	private static boolean maxedNoticeShown = false;
	private boolean grounded;
	/**
	 * Frames counted since hitActive was set while lives remain; at 20 the player is restored.
	 */
	private int holdTicks;
	/**
	 * Set after a knockback or a revive. While it is set enemy attacks cannot hit; updateCombat
	 * clears it once invulnTicks passes 50.
	 */
	private boolean invulnerable;
	private int invulnTicks;
	/**
	 * Tutorial key gate. paintStage forces it true on every active frame, so the keys it injects
	 * fire each frame; in mode 0 before step 14, key 10 only sets it.
	 */
	private boolean buyPending;
	/**
	 * Frames spent dashing. Dash speed grows with it, and a press that starts a new dash resets
	 * it.
	 */
	private int elapsedTicks;
	/**
	 * Highlighted row among the four visible menu rows. respawnTimer is the entry, 0 to 4, that
	 * key 5 acts on.
	 */
	private int pauseRow;
	private int respawnTimer;

	// --- Save system ---
	private static byte[] saveData = new byte[12];

	/**
	 * Shifts the menu window by one entry when the last entry is selected, so the rows show items
	 * 1 to n-1 instead of 0 to n-2.
	 */
	private boolean dirLeft;
	/**
	 * True when the purchase dialog is for the continue item (nameValues[2] and bonusCount2),
	 * false for the two packs chosen by tabIndex. The continue prompt's entry sets it and the pack
	 * chooser's entry clears it.
	 */
	private boolean dirRight;
	/**
	 * Choice in the continue prompt: 0 revives and 1 quits. Keys 2 and 8 wrap it between the two.
	 */
	private int menuIndex;
	/**
	 * Pack chosen in state 72, 0 or 1. It selects which nameValues, messages, titles and counter
	 * (countB or coins2) the purchase dialog uses.
	 */
	private int tabIndex;
	/**
	 * Half-width of the growing dialog panel in states 71 and 72, raised by 8 per frame up to 64.
	 */
	private int animFrame;
	/**
	 * Half-height of that panel, raised by 10 per frame up to 80. Keys in states 71 and 72 are
	 * ignored until it reaches 80.
	 */
	private int animTimer;

	/**
	 * Ticks left in a running purchase, starting at 80 and shown as countdown / 10. handleKey
	 * attempts a send only while it is exactly 80.
	 */
	private int countdown;
	/**
	 * True while a purchase runs. It switches the dialog to the countdown view and blocks key 11.
	 */
	private boolean buyPending2;
	/**
	 * Result of the last Verifier.check call. updateState reads it to decide between granting the
	 * item and reporting failure.
	 */
	public static boolean finished;
	public static boolean bonusUnlocked;
	/**
	 * Completed sends for pack 1; countB counts pack 0 and bonusCount2 the continue item.
	 * saveRecord stores all three, and the dialog entry resets a counter to 0 once it equals its
	 * required count.
	 */
	public static int coins2 = 0;
	public static int countB = 0;
	public static int bonusCount2 = 0;

	/**
	 * Set when a pack is granted. paintGame then draws the success panel in the shop, and the next
	 * shop key only clears it.
	 */
	private boolean itemGranted;
	/**
	 * Counter value shown as the current send number in the countdown view.
	 */
	private int lastCount;
	/**
	 * Selected shop entry, 0 to 3. Keys 4 and 6 wrap it and call showItemInfo for the new entry.
	 */
	private int focusIndex;
	/**
	 * Horizontal position of the scrolling item description, passed as the first coordinate of
	 * optionList.paint. It starts at 170 and moves 3 pixels left per frame.
	 */
	private int labelY;
	/**
	 * Pixel width of the current description, used to tell when it has scrolled fully out of the
	 * box.
	 */
	private int labelWidth;
	/**
	 * Which title arrow in the shop wiggles: key 4 leaves only loadedA set and key 6 leaves only
	 * loadedB set.
	 */
	private boolean loadedA;

	private boolean loadedB;
	/**
	 * Six values shown on the status page, filled on entry to state 68: life, charge, two values
	 * derived from heroLevel, score and heroLevel.
	 */
	private int[] statusValues;


	private Image attributeImage;
	/**
	 * drawStatusScreen overwrites it with heroType on every frame, so the page always shows the
	 * current hero.
	 */
	private int buyIndex;

	/**
	 * Three levels shown on the status page; the page displays each as level + 1.
	 */
	private int[] skillLevels;

	/**
	 * Skill shown on the status page. Keys 2 and 8 wrap it over GameTextTable.skillNames.
	 */
	private int confirmIndex;

	/**
	 * Set when a player hit lands. When it is false, key 5 restarts the chain at its first hit.
	 */
	private boolean attacking;
	/**
	 * Copy of baseX taken at the start of updateAndDrawBoard and moved with it during forward
	 * scrolling.
	 */
	private int exchangeY;
	/**
	 * World scroll offset in pixels, kept at 0 or above. Enemies and background markers are
	 * shifted left by it.
	 */
	private int scrollX;

	public static byte heroLevel = 0;

	/**
	 * Spendable amount in the shop and the base for the climbing score; kept in step with
	 * LayoutTables.score.
	 */
	private int coins;

	/**
	 * Score gain computed from finished hits; LayoutTables.score climbs toward coins + scoreGain
	 * by 5 per tick while gainActive is set.
	 */
	private int scoreGain;
	private boolean gainActive;
	/**
	 * Ticks between the hit counter disappearing and the gain being computed; gainTimer counts up
	 * to it.
	 */
	private int gainDelay;

	/**
	 * Index of the current enemy group of ten. updateState raises it each time the clear animation
	 * finishes.
	 */
	private int wave;
	/**
	 * Price rows indexed [row][level]. It is a 5 by 10 table of zeros until the shop entry points
	 * it at LayoutTables.upgradeTables, after which both names refer to one array.
	 */
	private int[][] costTable;
	/**
	 * Walking speed restored whenever a dash, lunge or attack ends.
	 */
	private static int defaultSpeed = 5;

	/**
	 * Five upgrade levels. Index 2 is rebuilt from heroLevel on load; the other four are saved in
	 * bytes 4, 5, 7 and 8.
	 */
	public static byte[] upgradeLevels;

	// --- UI text labels ---
	private String exchangeFailedText;
	private String exchangeDoneText;
	private String maxLevelText;
	/**
	 * Result of the last priced shop purchase: true shows exchangeDoneText and false
	 * exchangeFailedText.
	 */
	private boolean exchanged;
	private boolean resultShown;
	/**
	 * Frame counter for the shop notices; it runs from 1 to 29 and resets at 30.
	 */
	private int noticeTicks;
	/**
	 * Counts ticks after a hit until gainDelay, when comboHits is turned into scoreGain.
	 */
	private int gainTimer;
	/**
	 * Vertical offset of the background stripes. Hits and charging set it to 2, and each board
	 * draw resets it.
	 */
	private int shakeY;
	/**
	 * Index into levelThresholds for the forward scroll limit. It starts at 1 because the backward
	 * limit reads index frameIndex - 1.
	 */
	private int frameIndex;
	/**
	 * Static step marker that only moves in order: phase 3 moves 0 to 1, phase 2 moves 1 to 2,
	 * phase 7 moves 2 to 3 once attackCharge exceeds 68, and phase 8 moves 3 to 4. paintBattle
	 * sets it to 5 on every frame.
	 */
	public static byte keyState;

	/**
	 * Tutorial step in mode 0. paintStage advances it as each task is met, and entering the
	 * dialogue state moves a dialogue step to the next value so each dialogue plays once.
	 */
	public static int storyStep;
	/**
	 * Frames waited after a tutorial task is met; after more than 20 the next step starts.
	 */
	private int stepTicks;
	/**
	 * Tutorial only. The type 1 enemy AI sets it in mode 0 once the player stands more than 10
	 * pixels left of the enemy, and step 14 then injects key 5.
	 */
	private boolean canBuy;
	/**
	 * Tutorial step 8: set once the player is dashing, after which the step injects key 5.
	 */
	private boolean canSell;
	private boolean canEquip;
	private int menuPage;
	private int menuPageCount;
	/**
	 * Frames since the mission-complete text appeared. At 20 the screen hands control back to
	 * GameCanvas.
	 */
	private int exitCounter;
	/**
	 * Frames the clear animation has played; at 10 it stops and animDone is raised.
	 */
	private int animTick;
	/**
	 * Raised when every enemy of the current wave is down. drawAnimation plays goAnim while it is
	 * set.
	 */
	private boolean clearPending;
	/**
	 * Tells updateState to raise frameIndex and wave once the clear animation ends.
	 */
	private boolean animDone;

	private Animation bossAnim;
	private boolean bossActive;
	/**
	 * Parallel draw list with one entry per sprite. Entry 0 starts as the player and the rest as
	 * the enemies; sortSprites reorders all seven arrays together by y.
	 */
	private Animation[] spriteList;
	private int[] spriteX;
	private int[] spriteY;
	private int[] spriteActions;
	private int[] spriteFrames;

	private boolean[] spriteFacingRight;
	/**
	 * Identity of each sorted entry: 0 is the player and k > 0 is LayoutTables slot k - 1. The
	 * draw filters test this value, not the array index.
	 */
	private int[] spriteIds;
	private int spriteCount;

	/**
	 * One flag per wave value. It is cleared when that wave's enemy is woken; while it is true the
	 * draw filter hides ids past the previous wave's range.
	 */
	private boolean[] slotUnlocked;

	/**
	 * Index of the last line of the current dialogue array; lineIndex walks from 0 up to it.
	 */
	private int lastLine;
	private boolean bossVisible;
	private int lineIndex;
	private boolean bossDefeated;
	/**
	 * Chosen hero, 0, 1 or 2. It picks the animation set, the status image and some flash colours;
	 * mode 0 always uses 1.
	 */
	public static byte heroType;
	/**
	 * Highest mode reached; saveProgress only ever raises it. Values above 3 change how losing a
	 * life and the death sequence end.
	 */
	public static byte highestMode;
	/**
	 * Current life. The maximum is 160 + heroLevel * 10, and every revive restores that value.
	 */
	private int heroLife;
	/**
	 * Static lives, saved and loaded by saveRecord and loadRecord. At 0 or below updateCombat
	 * opens the continue prompt.
	 */
	public static int lives = 3;
	/**
	 * Revive pending: set when the death sequence ends or a continue is granted. updateState
	 * restores the player 20 ticks later while lives remain.
	 */
	private boolean hitActive;
	/**
	 * Death sequence running. updateAndDraw holds the fallen pose and counts comboTimer while it
	 * is set.
	 */
	private boolean dying;
	/**
	 * Charge gained in phase 7 and spent 51 at a time by key 3. energy is derived from it as
	 * attackCharge / 68.
	 */
	private int attackCharge;
	private int energy;
	/**
	 * True while the special effect plays. drawStageEffect draws specialAnim twice, drawFlash
	 * flashes the screen, and updateCombat applies special hits.
	 */
	private boolean bonusReady;
	/**
	 * Set by key 3 when the charge suffices. drawStageEffect turns it into phase 8 on the next
	 * draw and clears it.
	 */
	private boolean specialPending;
	/**
	 * Counts flash frames; its parity picks the flash colour.
	 */
	private int bonusTimer;
	/**
	 * Number of completed specialAnim plays; at 2 the effect ends.
	 */
	private int bonusCount;
	/**
	 * Frames in the death sequence. Granting a continue also clears it.
	 */
	private int comboTimer;
	/**
	 * Repeats of the finisher's middle frames; after more than 5 the finisher moves on.
	 */
	private int comboMax;
	private boolean comboActive;
	/**
	 * Step counters for behavior 10, one per facing side, shared by every enemy. Each must reach 8
	 * before the behavior ends.
	 */
	private int leftHits;
	private int rightHits;
	/**
	 * Frames of enemy contact so far. The first six only play the hurt action; the seventh knocks
	 * the player back.
	 */
	private int chargeTicks;
	/**
	 * Current life of each enemy. A negative value means defeated, and together with cellFlags it
	 * hides the sprite.
	 */
	private int[] enemyHp;
	/**
	 * Starting life of each enemy, used as the divisor of the life bar.
	 */
	private int[] enemyMaxHp;
	/**
	 * Enemies whose hit or fall animation has finished since the last gain. updateState turns the
	 * total into score.
	 */
	private int comboHits;
	/**
	 * Frames the hit counter and life bar have been visible; at 10 comboShown clears.
	 */
	private int comboShownTicks;
	private boolean comboShown;

	private Rect specialBox;
	private Rect enemyBodyBox;
	/**
	 * Enemy whose life bar is shown, set by the last player or special hit.
	 */
	private int barEnemy;
	/**
	 * Player facing at the last hit. A falling enemy slides 10 pixels per frame this way while its
	 * frame is below 5.
	 */
	private boolean attackFacing;

	/**
	 * Direction of the next knockback, copied from the attacking enemy's facing.
	 */
	private boolean knockbackRight;

	/**
	 * Damage per heroLevel step. A player hit deals 20 + heroLevel * attackPower, and enemy damage
	 * is reduced by 5 + heroLevel * attackPower percent.
	 */
	private int attackPower;
	/**
	 * Scroll-linked positions. A, B and D move with the world when it scrolls, and B and C also
	 * hold the player position that type 2 enemies head for in their hold window.
	 */
	private int comboSlotA;
	private int comboSlotB;
	private int comboSlotC;
	private int comboSlotD;
	/**
	 * Per-enemy flag set when a defeated enemy finishes its fall, or preset for the slots stage 9
	 * skips at the start. With negative enemyHp it hides the sprite.
	 */
	private boolean[] cellFlags;
	/**
	 * Random value drawn when an enemy reaches striking range. Type 1 enemies compare it with a
	 * fresh random value each tick to choose between two approach orders.
	 */
	private int[] thresholds;
	/**
	 * Per-enemy tick counters, read against that enemy's row of enemyTimerWindows.
	 */
	private int[] enemyTimers;
	/**
	 * Movement command for each enemy: 0 idle, 1 and 2 along x, 3 and 4 along y, 5 attack, and
	 * higher values other actions. The AI writes it, and the second switch in
	 * updateAndPaintSprites carries it out.
	 */
	private int[] behaviors;
	/**
	 * Per-enemy flag that turns on the AI timers and, outside mode 0, lets player hits land.
	 */
	private boolean[] awake;
	private Random random;
	/**
	 * Four ascending tick bounds [t0, t1, t2, t3] per enemy slot; a timer equal to t3 resets to 0.
	 * Slots from 70 up have no row.
	 */
	private int[][] enemyTimerWindows;
	/**
	 * Per-enemy frame dividers for the fall and shout actions.
	 */
	private int[] subTimers;
	/**
	 * Set once the player has walked in or the intro dialogue ends. Until then onKeyPressed
	 * ignores keys and the board does not scroll.
	 */
	private boolean active;

	static {
		// Five entries, one per upgrade, matching the bytes saveProgress writes.
		upgradeLevels = new byte[5];
		keyState = 0;
		storyStep = 0;
		heroType = 1;
		highestMode = 0;
	}

	// Packs the progress values into the save array and writes it to slot 1
	private static void saveProgress() {
		// Layout of the 12 bytes: 0 stage, 1 mode, 2 keyState, 3 heroType, 4-5
		// upgradeLevels[0..1], 6 heroLevel, 7-8 upgradeLevels[3..4], 10 highest mode, 11 settings. Byte
		// 9 is never written here, and the load in setupPhase reads the same indices.
		saveData[0] = stage;
		saveData[1] = mode;
		saveData[2] = keyState;
		saveData[3] = heroType;
		saveData[4] = upgradeLevels[0];
		saveData[5] = upgradeLevels[1];
		// upgradeLevels[2] is not stored separately. On load it is rebuilt from heroLevel (byte 6).
		saveData[6] = heroLevel;
		saveData[7] = upgradeLevels[3];
		saveData[8] = upgradeLevels[4];
		// highestMode only ever rises, so byte 10 keeps the highest mode reached across saves.
		if (mode > highestMode) {
			highestMode = mode;
		}
		saveData[10] = BattleScreen.highestMode;
		// Byte 11 takes GameCanvas.savedSlot as it is; the loader in setupPhase does not read it
		// back.
		saveData[11] = GameCanvas.savedSlot;
		// Progress goes to GameCanvas.infoStore, not to recordStore, so this save does not depend
		// on setupPhase step 5.
		GameCanvas.infoStore.writeRecord(1, saveData);
	}

	// Writes the purchase counters, the lives and the coins to the world's record store
	private static void saveRecord(int slot) {
		// Builds the record in memory: five ints, 20 bytes, in the order coins2, countB,
		// bonusCount2, lives and score, which loadRecord reads back in the same order.
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
		try {
			dos.writeInt(coins2);
			dos.writeInt(countB);
			dos.writeInt(bonusCount2);
			dos.writeInt(lives);
			dos.writeInt(LayoutTables.score);
		} catch (Exception ex) {
		}
		// slot picks the record in the "world" store; every call in this class passes 1.
		recordStore.writeStoreRecord("world", slot, baos.toByteArray());
	}

	// Reads back what saveRecord wrote; a missing record keeps the current values
	public static boolean loadRecord(int slot) {
		try {
			// A null result means nothing was saved for this slot yet, and every field keeps its
			// value.
			byte[] data = recordStore.readStoreRecord("world", slot);
			if (data == null) {
				return false;
			}
			// A record shorter than 20 bytes throws part-way through; the fields already read keep
			// their new values and the method returns false.
			java.io.DataInputStream dis = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
			coins2 = dis.readInt();
			countB = dis.readInt();
			bonusCount2 = dis.readInt();
			lives = dis.readInt();
			LayoutTables.score = dis.readInt();
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Sets defaults and allocates fixed-size arrays only; the enemy-sized arrays are replaced
	 * during loading, and keyStates stays unset until initialize runs.
	 */
	public BattleScreen(GameCanvas canvas) {
		random = new Random();
		walkDirections = new boolean[4];
		// The first gap is 265 and the later ones 300, so each cleared wave opens roughly 300 more
		// pixels of scrolling.
		levelThresholds = new int[]{295, 560, 860, 1160, 1460, 1760, 2060, 2360, 2660, 2960};
		itemIndex2 = 0;
		goFrame = 0;
		blinkTimer = 0;
		blinking = false;
		comboCount = 1;
		wasHit = new boolean[5];
		walkTicks = 0;
		attackTicks = 0;
		combo = 0;
		pendingHits = 0;
		specialFrame = 0;
		exitRequested = false;
		loadStep = 0;
		shopRows = new int[4];
		shopRows[0] = 0;
		shopRows[1] = 2;
		shopRows[2] = 3;
		shopRows[3] = 4;
		grounded = false;
		holdTicks = 0;
		invulnerable = false;
		invulnTicks = 0;
		buyPending = false;
		elapsedTicks = 0;
		pauseRow = 0;
		respawnTimer = 0;
		dirLeft = false;
		dirRight = false;
		menuIndex = 0;
		tabIndex = 0;
		animFrame = 0;
		animTimer = 0;
		itemGranted = false;
		focusIndex = 0;
		// 170 lies right of the 90-pixel description box that starts at x 19, so the text scrolls
		// in from outside it.
		labelY = 170;
		labelWidth = 0;
		loadedA = true;
		loadedB = true;
		statusValues = new int[6];
		buyIndex = 0;
		skillLevels = new int[3];
		confirmIndex = 0;
		attacking = false;
		exchangeY = 290;
		scrollX = 0;
		coins = 0;
		scoreGain = 0;
		gainActive = false;
		// Ticks between the hit counter vanishing and the score gain being computed.
		gainDelay = 20;
		wave = 0;
		// Zero prices until the shop entry replaces this reference.
		costTable = new int[5][10];
		exchangeFailedText = "\u5151\u6362\u5931\u8d25";
		exchangeDoneText = "\u5151\u6362\u6210\u529f\uff01";
		maxLevelText = "\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u9ad8!";
		exchanged = false;
		resultShown = false;
		noticeTicks = 0;
		gainTimer = 0;
		shakeY = 0;
		frameIndex = 1;
		stepTicks = 0;
		canBuy = false;
		canSell = false;
		canEquip = false;
		menuPage = 0;
		menuPageCount = 0;
		exitCounter = 0;
		animTick = 0;
		clearPending = false;
		animDone = false;
		// Sized 100 until loading resizes every sprite array to enemyCount + 1.
		spriteList = new Animation[100];
		spriteX = new int[100];
		spriteY = new int[100];
		spriteActions = new int[100];
		spriteFrames = new int[100];
		spriteFacingRight = new boolean[100];
		spriteIds = new int[100];
		spriteCount = 0;
		// Nine entries cover wave values 0 to 8; paintBattle indexes this array by wave.
		slotUnlocked = new boolean[]{true, true, true, true, true, true, true, true, true};
		bossVisible = false;
		lineIndex = 0;
		bossDefeated = false;
		// setupPhase step 5 replaces it with 160 + heroLevel * 10.
		heroLife = 105;
		hitActive = false;
		dying = false;
		attackCharge = 0;
		energy = 0;
		bonusReady = false;
		specialPending = false;
		bonusTimer = 0;
		bonusCount = 0;
		comboTimer = 0;
		comboMax = 0;
		comboActive = false;
		leftHits = 0;
		rightHits = 0;
		chargeTicks = 0;
		enemyHp = new int[100];
		// Sized to match enemyHp. Both arrays are reallocated to LayoutTables.enemyCount in phase 8.
		enemyMaxHp = new int[enemyHp.length];
		comboHits = 0;
		comboShownTicks = 0;
		comboShown = false;
		barEnemy = 0;
		attackFacing = false;
		knockbackRight = false;
		// With heroLevel 3 a player hit deals 20 + 3 * 2 = 26.
		attackPower = 2;
		comboSlotA = 0;
		comboSlotB = 0;
		comboSlotC = 0;
		comboSlotD = 0;
		// The 80-entry enemy arrays bound the slots the AI can address.
		cellFlags = new boolean[80];
		thresholds = new int[80];
		enemyTimers = new int[cellFlags.length];
		behaviors = new int[80];
		awake = new boolean[80];
		random = new Random();
		// Row i belongs to enemy slot i. Row 0 for a type 2 enemy: approach on ticks 1 to 59, hold
		// on 61 to 79, taunt from 81, and the timer wraps to 0 at 90; ticks 60 and 80 change
		// nothing.
		enemyTimerWindows = new int[70][];
		enemyTimerWindows[0] = new int[]{0, 60, 80, 90};
		enemyTimerWindows[1] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[2] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[3] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[4] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[5] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[6] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[7] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[8] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[9] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[10] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[11] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[12] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[13] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[14] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[15] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[16] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[17] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[18] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[19] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[20] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[21] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[22] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[23] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[24] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[25] = new int[]{0, 20, 30, 60};
		enemyTimerWindows[26] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[27] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[28] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[29] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[30] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[31] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[32] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[33] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[34] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[35] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[36] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[37] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[38] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[39] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[40] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[41] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[42] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[43] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[44] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[45] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[46] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[47] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[48] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[49] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[50] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[51] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[52] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[53] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[54] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[55] = new int[]{0, 20, 50, 60};
		enemyTimerWindows[56] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[57] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[58] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[59] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[60] = new int[]{0, 20, 60, 70};
		enemyTimerWindows[61] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[62] = new int[]{20, 40, 70, 80};
		enemyTimerWindows[63] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[64] = new int[]{0, 20, 30, 40};
		enemyTimerWindows[65] = new int[]{0, 40, 80, 90};
		enemyTimerWindows[66] = new int[]{10, 30, 60, 70};
		enemyTimerWindows[67] = new int[]{0, 40, 70, 80};
		enemyTimerWindows[68] = new int[]{20, 50, 80, 90};
		enemyTimerWindows[69] = new int[]{0, 20, 30, 40};
		subTimers = new int[80];
		active = false;
		BattleScreen.canvas = canvas;
		exitRequested = false;
	}

	// Runs one step of the battle setup, chosen by loadStep
	private void setupPhase() {
		// Only values 5 to 14 do anything. Any other loadStep value leaves every field unchanged.
		switch (loadStep) {
			// Step 5 loads progress: record 1 of infoStore supplies stage, mode, hero and
			// upgrades, then the world record supplies the counters, lives and score.
			case 5:
				exitCounter = 0;
				// A missing slot 1 keeps the static defaults and leaves skipSaved alone.
				if (GameCanvas.infoStore.readRecord(1) != null) {
					GameCanvas.skipSaved = false;
					saveData = GameCanvas.infoStore.readRecord(1);
					BattleScreen.stage = saveData[0];
					BattleScreen.mode = saveData[1];
					BattleScreen.keyState = saveData[2];
					BattleScreen.heroType = saveData[3];
					BattleScreen.upgradeLevels[0] = saveData[4];
					BattleScreen.upgradeLevels[1] = saveData[5];
					BattleScreen.heroLevel = saveData[6];
					BattleScreen.upgradeLevels[2] = BattleScreen.heroLevel;
					BattleScreen.upgradeLevels[3] = saveData[7];
					BattleScreen.upgradeLevels[4] = saveData[8];
					BattleScreen.highestMode = saveData[10];
				}
				// This always replaces the loaded heroType with 1 or 0.
				if (GameCanvas.heroOption) {
					BattleScreen.heroType = 1;
				} else {
					BattleScreen.heroType = 0;
				}

				// A new RecordStore is made each time step 5 runs. loadRecord then overwrites
				// coins2, countB, bonusCount2, lives and score when slot 1 exists.
				recordStore = new RecordStore();
				loadRecord(1);


				// This must come before the mode check below, so that jumping to stage 9 also
				// forces heroType to 1.
				if (GameCanvas.newGame) {
					BattleScreen.mode = 0;
					BattleScreen.stage = 9;
				}


				// For example, heroLevel 2 gives heroLife 180.
				heroLife = 160 + heroLevel * 10;
				// Starts the player off-screen to the left, so paintStage or paintBattle walks it
				// in.
				baseX = -50;
				baseY = 127;
				phase = 0;
				// Clears the fallen-enemy flags left from any earlier fight.
				for (int i = 0; i < cellFlags.length; i++) {
					cellFlags[i] = false;
				}
				if (BattleScreen.mode == 0) {
					BattleScreen.heroType = 1;
				}
				break;
			case 6:

				// Mode 0 always takes the hero2 set, whatever heroType holds.
				if (heroType == 0 && mode != 0) {
					// heroType 0 outside mode 0 uses hero1. A heroType other than 0, 1 or 2
					// outside mode 0 leaves heroAnim as it was.
					heroAnim = new Animation("/hero1.ani");
				} else if (heroType == 1 || mode == 0) {
					heroAnim = new Animation("/hero2.ani");
				} else if (heroType == 2) {
					heroAnim = new Animation("/hero3.ani");
				}
				// Only heroType 0 gets its special animation in this step; types 1 and 2 get
				// theirs in step 7.
				if (heroType == 0) {
					specialAnim = new Animation("/hero1J7.ani");
				}


				break;
			case 7:
				if (BattleScreen.heroType == 1) {
					specialAnim = new Animation("/hero2J8.ani");
				}
				if (BattleScreen.heroType == 2) {
					specialAnim = new Animation("/hero3J9.ani");
				}
				// This check comes last so mode 0 overrides the heroType choices above it.
				if (BattleScreen.mode == 0) {
					specialAnim = new Animation("/hero2J8.ani");
				}
				// Step 8 gives this animation to every type 1 enemy, so this step has to run
				// first.
				enemy1Anim = new Animation("/enemy1.ani");
				facingRight = true;
				break;
			case 8:
				// Stage 9 is the only stage the world holds, so every stage is clamped to it: a new
				// game (stage 0) starts its fight there too.
				stage = 9;

				// The arrays below are sized from LayoutTables.enemyCount as it stands after this
				// call.
				canvas.loadMap1();


				exchangeY = 290;
				// Reallocating drops every per-enemy value from an earlier fight.
				wasHit = new boolean[LayoutTables.enemyCount];
				enemyMaxHp = new int[LayoutTables.enemyCount];
				enemyHp = new int[LayoutTables.enemyCount];
				for (int s = 0; s < LayoutTables.enemyCount; s++) {
					// An enemy type other than 1 or 2 keeps whatever sprite LayoutTables already
					// holds, and its enemyHp stays 0.
					if (LayoutTables.enemyTypes[s] == 1) {
						LayoutTables.enemyAnims[s] = enemy1Anim;
						enemyHp[s] = LayoutTables.enemyLife1[0];
						// enemyMaxHp keeps the starting value, while enemyHp may change during play.
						enemyMaxHp[s] = enemyHp[s];
					} else if (LayoutTables.enemyTypes[s] == 2) {
						LayoutTables.enemyAnims[s] = new Animation("/enemy2.ani");
						enemyHp[s] = LayoutTables.enemyLife1[1];
						enemyMaxHp[s] = enemyHp[s];
					}
					wasHit[s] = false;
				}


				// One extra slot holds the player.
				spriteList = new Animation[LayoutTables.enemyCount + 1];
				spriteActions = new int[LayoutTables.enemyCount + 1];
				spriteFrames = new int[LayoutTables.enemyCount + 1];
				spriteFacingRight = new boolean[LayoutTables.enemyCount + 1];
				spriteX = new int[LayoutTables.enemyCount + 1];
				spriteY = new int[LayoutTables.enemyCount + 1];
				spriteIds = new int[LayoutTables.enemyCount + 1];
				spriteList[0] = this.heroAnim;  // slot 0 holds the hero, the enemies follow
				spriteIds[0] = 0;
				spriteX[0] = baseX;
				spriteY[0] = baseY;
				spriteActions[0] = phase;
				spriteFrames[0] = actionFrame;
				spriteFacingRight[0] = facingRight;

				// This needs at least two entries in LayoutTables.enemyX. It sets the second enemy's x
				// before the copy below, so slot 2 starts at 178.
				LayoutTables.enemyX[1] = 178;
				// Enemy slot t - 1 goes to sprite slot t with spriteIds[t] = t, so the draw
				// filters can still find it after sorting.
				for (int t = 1; t <= LayoutTables.enemyCount; t++) {
					spriteList[t] = LayoutTables.enemyAnims[t - 1];
					spriteIds[t] = t;
					spriteX[t] = LayoutTables.enemyX[t - 1];
					spriteY[t] = LayoutTables.enemyY[t - 1];
				}

				break;
			// Steps 9 to 12 do nothing; the bar simply advances through them, one tick each.
			case 9:
			case 10:
			case 11:
			case 12:
				break;
			case 13:
				// Played at (96, 80), both by drawAnimation after a clear and as the wave
				// indicator.
				goAnim = new Animation("/GO.ani");
				break;

			case 14:
				// Later steps skip setupPhase from here on while the bar keeps filling up to
				// loadStep 18.
				exitRequested = true;
				break;


		}
	}

    /**
     * Runs entry setup only when nextState differs from currentState, so each step below happens
     * once per transition, not every tick. Afterwards resumeState holds the state being left and
     * currentState the one entered.
     */
    public final void enterState() {

        if (this.nextState == this.currentState) {
            return;
        }

        // clear the queued key directions
        for (int i = 3; i >= 0; i--) {
            this.keyStates[i] = -1;
        }
        // Restarts the shared frame counter so blinking text and arrows begin their cycle on
        // entry.
        GameCanvas.frameTick = 0;

        switch (this.nextState) {
            case     40:
                // Resets the loading bar and, for mode 1 on stage 9, builds the enemy arrays; the
                // setupPhase steps then run from updateState.
                loadAssets();
                break;
            case     41:
                facingRight = true;
                // Entry setup runs only when mode is 0 or 1, stage is 9 and LayoutTables.enemyCount is
                // 0. In every other case the only effect is resetting facingRight.
                if (mode != 1 && mode != 0
                        || stage != 9
                        || LayoutTables.enemyCount != 0) {
                    break;
                }
                // The same rebuild as setupPhase step 8 and loadAssets, except that only type 1
                // enemies get an animation and a life here.
                for (int i = 0; i < this.cellFlags.length; i++) {
                    this.cellFlags[i]
                            = false;
                }
                canvas.loadMap1();
                this.wasHit      = new boolean[LayoutTables.enemyCount];
                this.enemyMaxHp = new int[LayoutTables.enemyCount];
                this.enemyHp
                        = new int[LayoutTables.enemyCount];
                for (int i = 0; i < LayoutTables.enemyCount; i++) {
                    if (LayoutTables.enemyTypes[i] == 1) {
                        LayoutTables.enemyAnims[i]    = this.enemy1Anim;
                        this.enemyHp[i]               = LayoutTables.enemyLife1[0];
                        this.enemyMaxHp[i] = this.enemyHp[i];
                    }
                    this.wasHit[i] = false;
                }
                // Sprite slot 0 is the player and slot i + 1 is enemy i, as in the other two
                // builders.
                this.spriteList = new Animation[LayoutTables.enemyCount + 1];
                this.spriteActions   = new int[LayoutTables.enemyCount + 1];
                this.spriteFrames       = new int[LayoutTables.enemyCount + 1];
                this.spriteFacingRight   = new boolean[LayoutTables.enemyCount + 1];
                this.spriteX  = new int[LayoutTables.enemyCount + 1];
                this.spriteY = new int[LayoutTables.enemyCount + 1];
                this.spriteIds     = new int[LayoutTables.enemyCount + 1];
                this.spriteList[0]         = this.heroAnim;
                this.spriteIds[0]   = 0;
                this.spriteX[0]  = baseX;
                this.spriteY[0] = baseY;
                this.spriteActions[0]     = BattleScreen.phase;
                this.spriteFrames[0]        = BattleScreen.actionFrame;
                this.spriteFacingRight[0]        = BattleScreen.facingRight;
                for (int i = 0; i < LayoutTables.enemyCount; i++) {
                    this.spriteList[i + 1]
                            = LayoutTables.enemyAnims[i];
                    this.spriteIds[i + 1] = i + 1;
                    this.spriteX[i + 1]
                            = LayoutTables.enemyX[i];
                    this.spriteY[i + 1]
                            = LayoutTables.enemyY[i];
                }
                break;
            case     66:
                // Entering the menu hides both pressed-arrow highlights.
                canvas.leftArrowShown    = false;
                canvas.rightArrowShown      = false;
                break;
            case     67:
                this.grounded = false;
                this.loadedA  = true;
                this.loadedB  = true;
                new Animation("/hero3.ani");
                // The shop images come from the shared GameCanvas image table by key.
                canvas.dialogImage = GameCanvas.images.get("ui0");
                canvas.backdrop = GameCanvas.images.get("ui1");
                GameCanvas.tabImage = GameCanvas.images.get("tab");
                this.costTable = LayoutTables.upgradeTables;
                // coins starts from the score, so purchases spend what the fight has earned.
                this.coins = LayoutTables.score;
                // A 500-pixel-wide box keeps a whole description on one line for the scrolling
                // label.
                GameCanvas.optionList.setFont(GameCanvas.font);
                GameCanvas.optionList.setSize(500, 50);
                GameCanvas.optionList.setColor(16777215);
                this.lineIndex = 0;
                // Shows the description for entry 0 whatever focusIndex holds; keys 4 and 6 then
                // call showItemInfo for the chosen entry.
                GameCanvas.optionList.setText(GameTextTable.introTexts0[this.lineIndex]);
                this.labelWidth
                        = GameCanvas.font.stringWidth(
                                GameTextTable.introTexts0[this.lineIndex]);
                this.labelY = 170;
                canvas.selected = 0;
                break;
            case     68:
                // The icon image is fetched only when nothing has loaded it yet.
                if (GameCanvas.iconImage == null) {
                    GameCanvas.iconImage
                            = GameCanvas.images.get("tubiao6");
                }
                // The three hero images; drawStatusScreen picks one by heroType, and key 11 on
                // this page releases all four.
                this.bgImage         = GameCanvas.images.get("select1");
                this.backgroundImage = GameCanvas.images.get("select2");
                this.bannerImage     = GameCanvas.images.get("select3");
                this.attributeImage  = GameCanvas.images.get("Attribute");
                // statusValues needs at least 6 slots, skillLevels at least 3 and upgradeLevels at
                // least 4. None of them is allocated here.
                this.statusValues[0]      = this.heroLife;
                this.statusValues[1]      = this.attackCharge;
                // Example: heroLevel 2 with attackPower 10 gives 40 here and 25 below.
                this.statusValues[2]      = BattleScreen.heroLevel * this.attackPower + 20;
                this.statusValues[3]      = BattleScreen.heroLevel * this.attackPower + 5;
                this.statusValues[4]      = LayoutTables.score;
                this.statusValues[5]      = BattleScreen.heroLevel;
                if (BattleScreen.heroLevel > 999) {
                    this.skillLevels[0] = 999;
                } else {
                    this.skillLevels[0] = BattleScreen.heroLevel;
                }
                this.skillLevels[1] = BattleScreen.upgradeLevels[0];
                this.skillLevels[2] = BattleScreen.upgradeLevels[3];
                break;
            case     70:
                // Dialogue is laid out in an 88 by 50 box. paintGame shows page canvas.selected,
                // and key 5 advances it.
                GameCanvas.optionList.setFont(GameCanvas.font);
                GameCanvas.optionList.setSize(88, 50);
                GameCanvas.optionList.setColor(16777215);
                this.lineIndex = 0;
                // Each story step shows its line set and moves storyStep to a value the later
                // checks do not test: 4 to 5, 7 to 8, and so on. That keeps one entry from running
                // more than one block. A target equal to a later tested value would let the next
                // block overwrite this one. Values not listed leave the previous text in place.
                if (BattleScreen.storyStep < 4) {
                    GameCanvas.optionList.setText(GameTextTable.storyLines[this.lineIndex]);
                    // lastLine is the last line index and lineIndex the current line. Three lines
                    // give lastLine 2.
                    this.lastLine
                            = GameTextTable.storyLines.length
                            - 1;
                }
                if (BattleScreen.storyStep == 4) {
                    GameCanvas.optionList.setText(GameTextTable.storyLinesStep4[this.lineIndex]);
                    this.lastLine
                            = GameTextTable.storyLinesStep4.length
                            - 1;
                    BattleScreen.storyStep = 5;
                }
                if (BattleScreen.storyStep == 7) {
                    GameCanvas.optionList.setText(GameTextTable.storyLinesStep7[this.lineIndex]);
                    this.lastLine
                            = GameTextTable.storyLinesStep7.length
                            - 1;
                    BattleScreen.storyStep = 8;
                }
                if (BattleScreen.storyStep == 9) {
                    GameCanvas.optionList.setText(GameTextTable.storyLinesStep9[this.lineIndex]);
                    this.lastLine
                            = GameTextTable.storyLinesStep9.length
                            - 1;
                    BattleScreen.storyStep = 10;
                }
                if (BattleScreen.storyStep == 11) {
                    GameCanvas.optionList.setText(GameTextTable.storyLinesStep11[this.lineIndex]);
                    this.lastLine
                            = GameTextTable.storyLinesStep11.length
                            - 1;
                    BattleScreen.storyStep = 12;
                }
                if (BattleScreen.storyStep == 13) {
                    GameCanvas.optionList.setText(GameTextTable.storyLinesStep13[this.lineIndex]);
                    this.lastLine
                            = GameTextTable.storyLinesStep13.length
                            - 1;
                    BattleScreen.storyStep = 14;
                }
                if (BattleScreen.storyStep == 15) {
                    GameCanvas.optionList.setText(GameTextTable.storyLinesStep15[this.lineIndex]);
                    this.lastLine
                            = GameTextTable.storyLinesStep15.length
                            - 1;
                    BattleScreen.storyStep = 16;
                }
                // Each dialogue starts on its first page.
                canvas.selected = 0;
                break;
            case     71:
                // Clears the shown counter and the last check result before a new purchase.
                this.lastCount = 0;
                BattleScreen.finished = false;
                // The purchase text box is 108 by 110.
                GameCanvas.optionList.setSize(108, 110);
                // dirRight picks the continue item, index 2; otherwise tabIndex picks pack 0 or 1.
                // Each branch builds a notice from the required send count and
                // GameCanvas.unitPrice, then shows the item message, the notice and the prompt,
                // adding how many sends remain when some were done earlier.
                if (this.dirRight) {
                    GameCanvas.smsNotice = new StringBuffer("您需要发送").append(LayoutTables.nameValues[2]).append("条短信，").append("资费").append(GameCanvas.unitPrice).append("元/条。").toString();
                    GameCanvas.optionList.setText(new StringBuffer(String.valueOf(LayoutTables.messages[2])).append("%n%").append(GameCanvas.smsPrompt).toString());
                    // A counter equal to its required count marks a finished set, so it restarts
                    // from 0. Example: nameValues[2] of 3 with bonusCount2 of 1 keeps the counter
                    // and the text says 2 remain.
                    if (BattleScreen.bonusCount2 == LayoutTables.nameValues[2]) {
                        BattleScreen.bonusCount2 = 0;
                    }
                    if (BattleScreen.bonusCount2 > 0 && BattleScreen.bonusCount2 != LayoutTables.nameValues[2]) {
                        GameCanvas.optionList.setText(new StringBuffer(String.valueOf(LayoutTables.messages[2])).append(GameCanvas.smsNotice).append("%n%").append(GameCanvas.smsPrompt).append("你还需要发送").append(LayoutTables.nameValues[2] -
                                BattleScreen.bonusCount2).append("条").toString());
                    } else {
                        GameCanvas.optionList.setText(new StringBuffer(String.valueOf(LayoutTables.messages[2])).append(GameCanvas.smsNotice).append("%n%").append(GameCanvas.smsPrompt).toString());
                    }
                } else {
                    if (this.tabIndex == 0) {
                        GameCanvas.smsNotice = new StringBuffer("您需要发送").append(LayoutTables.nameValues[0]).append("条短信，").append("资费").append(GameCanvas.unitPrice).append("元/条。").toString();
                        GameCanvas.optionList.setText(new StringBuffer(String.valueOf(LayoutTables.messages[0])).append("%n%").append(GameCanvas.smsPrompt).toString());
                        if (BattleScreen.countB == LayoutTables.nameValues[0]) {
                            BattleScreen.countB = 0;
                        }
                        if (BattleScreen.countB > 0 && BattleScreen.countB != LayoutTables.nameValues[0]) {
                            GameCanvas.optionList.setText(new StringBuffer(String.valueOf(LayoutTables.messages[0])).append(GameCanvas.smsNotice).append("%n%").append(GameCanvas.smsPrompt).append("你还需要发送").append(LayoutTables.nameValues[0] - BattleScreen.countB).append("条").toString());
                        } else {
                            GameCanvas.optionList.setText(new StringBuffer(String.valueOf(LayoutTables.messages[0])).append(GameCanvas.smsNotice).append("%n%").append(GameCanvas.smsPrompt).toString());
                        }
                    }
                    if (this.tabIndex == 1) {
                        GameCanvas.smsNotice = new StringBuffer("您需要发送").append(LayoutTables.nameValues[1]).append("条短信，").append("资费").append(GameCanvas.unitPrice).append("元/条。").toString();
                        if (BattleScreen.coins2 == LayoutTables.nameValues[1]) {
                            BattleScreen.coins2 = 0;
                        }
                        if (BattleScreen.coins2 > 0 && BattleScreen.coins2 != LayoutTables.nameValues[1]) {
                            GameCanvas.optionList.setText(new StringBuffer(String.valueOf(LayoutTables.messages[1])).append(GameCanvas.smsNotice).append("%n%").append(GameCanvas.smsPrompt).append("你还需要发送").append(LayoutTables.nameValues[1] - BattleScreen.coins2).append("条").toString());
                        } else {
                            GameCanvas.optionList.setText(new StringBuffer(String.valueOf(LayoutTables.messages[1])).append(GameCanvas.smsNotice).append("%n%").append(GameCanvas.smsPrompt).toString());
                        }
                    }
                }
                GameCanvas.iconImage
                        = GameCanvas.images.get("tubiao6");
                GameCanvas.optionList.setColor(0);
                canvas.selected = 0;
                this.animTimer = 0;
                this.animFrame = 0;
                // 80 is the value handleKey requires before a send attempt, so each entry into the
                // dialog allows a fresh attempt.
                this.countdown = 80;
                this.buyPending2 = false;
                break;
            case     72:
                // Pack chooser: clearing dirRight routes the later dialog to the packs, and the
                // panel grows from zero size again.
                GameCanvas.panelImage = GameCanvas.images.get("ui11");
                GameCanvas.cursorDot = GameCanvas.images.get("cursor");
                this.dirRight       = false;
                this.animTimer          = 0;
                this.animFrame             = 0;
                this.tabIndex = 0;
                break;
            case     73:
                // Continue purchase: setting dirRight routes the later dialog to the continue
                // item.
                this.dirRight = true;
                GameCanvas.panelImage = GameCanvas.images.get("ui11");
                GameCanvas.cursorDot = GameCanvas.images.get("cursor");
                break;
            default:
                break;
        }
        this.resumeState = this.currentState;
        this.currentState  = this.nextState;
    }

    public final void updateState() {
        switch (this.nextState) {
            case     40:
                // Mode 2 drops the status images while loading.
                if (mode == 2) {
                    this.bgImage         = null;
                    this.backgroundImage = null;
                    this.bannerImage     = null;
                }
                // Keys and scrolling stay off during loading.
                this.active = false;
                // Loading advances loadStep by one per tick and calls setupPhase with the new value,
                // 18 times in all unless exitRequested is set. Once loadStep passes 17 it jumps to
                // initialState and drops the loading images.
                if (this.loadStep <= 17) {
                    this.loadStep++;
                    if (!this.exitRequested) {
                        setupPhase();
                    }
                } else {
                    this.nextState = this.initialState;
                    // The loading images serve only state 40 and are released as it ends.
                    GameCanvas.loadingFrame     = null;
                    GameCanvas.loadingBar     = null;
                }
                break;
            case     41:
                // Counts dash frames for the speed ramp in updateAndDraw.
                if (BattleScreen.phase == 2) {
                    this.elapsedTicks++;
                }
                // coins are capped at 999999
                if (this.coins > 999999
                        || LayoutTables.score > 999999) {
                    this.coins    = 999999;
                    LayoutTables.score    = 999999;
                }
                if (this.hitActive && BattleScreen.lives > 0) {
                    this.holdTicks++;
                    // After 20 ticks with a hit active and lives above zero, the player
                    // stands up again at 160 + heroLevel * 10 (heroLevel 3 gives 190) and
                    // becomes invulnerable.
                    if (this.holdTicks == 20) {
                        this.hitActive     = false;
                        this.holdTicks = 0;
                        this.dying     = false;
                        this.heroLife   = 160
                                + BattleScreen.heroLevel * 10;
                        this.invulnerable     = true;
                        this.invulnTicks = 0;
                    }
                }
                // Once the hit counter is no longer shown, wait gainDelay ticks, then turn
                // comboHits into scoreGain.
                if (!this.comboShown
                        && this.comboHits > 0) {
                    this.gainTimer++;
                    if (this.gainTimer == this.gainDelay) {
                        this.gainTimer = 0;
                        this.gainActive    = true;
                        // The coin gain is comboHits times the rate for upgradeLevels[0]. Values 11 to
                        // 20 double the rate and anything above 20 triples it. With rate 4:
                        // comboHits 5 gives 20, and comboHits 15 gives 120.
                        if (this.comboHits < 11 && this.comboHits > 0) {
                            this.scoreGain
                                    = this.comboHits * LayoutTables.fancyChanges[BattleScreen.upgradeLevels[0]];
                        } else if (this.comboHits < 21 && this.comboHits > 10) {
                            this.scoreGain
                                    = this.comboHits * (LayoutTables.fancyChanges[BattleScreen.upgradeLevels[0]] << 1);
                        } else {
                            this.scoreGain
                                    = this.comboHits * (LayoutTables.fancyChanges[BattleScreen.upgradeLevels[0]] * 3);
                        }
                        this.comboHits = 0;
                    }
                }
                // Score climbs 5 per tick toward coins + scoreGain. With coins 100 and a gain of
                // 20 it reads 105, 110, 115 and 120; on the fifth tick the gain is committed,
                // coins synced and the record saved. A gain that is not a multiple of 5 ends up to
                // 4 above the target.
                if (this.gainActive) {
                    if (LayoutTables.score < this.coins + this.scoreGain) {
                        LayoutTables.score += 5;
                    } else {
                        this.comboHits     = 0;
                        this.gainActive  = false;
                        this.scoreGain    = 0;
                        this.coins       = LayoutTables.score;
                        saveRecord(1);
                    }
                }
                if (this.animDone) {
                    this.animDone = false;
                    // frameIndex stops at the last threshold index. wave keeps counting every
                    // finished animation.
                    if (this.frameIndex
                            < this.levelThresholds.length - 1) {
                        this.frameIndex++;
                    }
                    this.wave++;
                }
                // Sorting runs each tick in mode 0, in mode 1 from stage 9, and in modes 2 to 4,
                // so entries with larger y draw later.
                if (mode == 0) {
                    sortSprites();
                }
                if (stage > 8
                        && mode == 1) {
                    sortSprites();
                }
                if (mode == 2
                        || mode == 3
                        || mode == 4) {
                    sortSprites();
                }
                // Charge is added while below 66, 133 or 200 for levels 0, 1 and 2. It can pass
                // the limit by one rate step. heroPowerValues must have an entry for every value
                // upgradeLevels[3] can take.
                if (BattleScreen.upgradeLevels[3] == 0) {
                    if (BattleScreen.phase == 7
                            && this.attackCharge < 66) {
                        this.attackCharge
                                += LayoutTables.heroPowerValues[BattleScreen.upgradeLevels[3]];
                    }
                } else if (BattleScreen.upgradeLevels[3] == 1) {
                    if (BattleScreen.phase == 7
                            && this.attackCharge < 133) {
                        this.attackCharge
                                += LayoutTables.heroPowerValues[BattleScreen.upgradeLevels[3]];
                    }
                } else if (BattleScreen.upgradeLevels[3] == 2) {
                    if (BattleScreen.phase == 7
                            && this.attackCharge < 200) {
                        this.attackCharge
                                += LayoutTables.heroPowerValues[BattleScreen.upgradeLevels[3]];
                    }
                } else if (BattleScreen.phase == 7
                        && this.energy < 4) {
                    // Above level 2 charge keeps being added while energy is below 4, which holds
                    // until attackCharge reaches 272.
                    this.attackCharge
                            += LayoutTables.heroPowerValues[BattleScreen.upgradeLevels[3]];
                }
                // One energy per 68 charge: attackCharge 150 gives energy 2.
                this.energy = this.attackCharge / 68;
                if (BattleScreen.phase == 7
                        && mode == 2) {
                    // Charging in mode 2 shakes the background for one frame.
                    this.shakeY = 2;
                }
                // Phase 3 falls back to idle only when (comboCount + 1) * 5 is below blinkTimer. At
                // comboCount 2 that needs blinkTimer above 15.
                if (BattleScreen.phase == 3
                        && this.comboCount < 5
                        && (this.comboCount + 1) * 5 < this.blinkTimer) {
                    BattleScreen.phase      = 0;
                    speedLevel  = BattleScreen.defaultSpeed;
                    actionFrame = 0;
                }
                // react to the first queued key direction
                if (this.keyStates[0] == -1
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 4
                        && BattleScreen.phase != 7
                        && BattleScreen.phase != 6
                        && BattleScreen.phase != 5
                        && BattleScreen.phase != 8
                        && this.active) {
                    // With the queue empty, a walking player (phase 1) returns to idle, but only
                    // once active is set.
                    BattleScreen.phase      = 0;
                    speedLevel  = BattleScreen.defaultSpeed;
                    actionFrame = 0;
                } else if (this.keyStates[0] == 0
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 8
                        && BattleScreen.phase != 6) {
                    // While a direction is queued, its flag is set and actionFrame advances each
                    // tick, but only in phases 1, 4, 5 and 7; idle, dash, attack, lunge and
                    // special keep their phase. Code 0 sets the up flag, 2 down, 3 left and 1
                    // right.
                    speedLevel = BattleScreen.defaultSpeed;
                    BattleScreen.phase      = 1;
                    this.walkDirections = new boolean[4];
                    this.walkDirections[2] = true;
                    actionFrame++;
                } else if (this.keyStates[0] == 2
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 8
                        && BattleScreen.phase != 6) {
                    speedLevel = BattleScreen.defaultSpeed;
                    BattleScreen.phase      = 1;
                    this.walkDirections = new boolean[4];
                    this.walkDirections[3] = true;
                    actionFrame++;
                } else if (this.keyStates[0] == 3
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 8
                        && BattleScreen.phase != 6) {
                    speedLevel = BattleScreen.defaultSpeed;
                    BattleScreen.phase      = 1;
                    this.walkDirections = new boolean[4];
                    this.walkDirections[0] = true;
                    actionFrame++;
                } else if (this.keyStates[0] == 1
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 8
                        && BattleScreen.phase != 6) {
                    speedLevel = BattleScreen.defaultSpeed;
                    BattleScreen.phase      = 1;
                    this.walkDirections = new boolean[4];
                    this.walkDirections[1] = true;
                    actionFrame++;
                }
                break;
            case     67:
                // The shop applies the same 999999 cap to coins and score.
                if (this.coins > 999999
                        || LayoutTables.score > 999999) {
                    this.coins    = 999999;
                    LayoutTables.score    = 999999;
                }
                break;
            case     70:
                // The dialogue state keeps sorting so the fight scene behind it draws in order.
                sortSprites();
                break;
            case     71:
                // Runs only while a purchase is in progress. countdown falls from 80, and the
                // outcome is settled either early when a check has failed or when it reaches 0.
                if (this.buyPending2) {
                    if (this.countdown > 0) {
                        this.countdown--;
                        if (this.dirRight) {
                            // For the continue item an unfinished attempt is reported failed only
                            // on ticks where countdown is a multiple of nameValues[2]; the packs
                            // below report it on the first tick.
                            if (BattleScreen.bonusCount2 < LayoutTables.nameValues[2]
                                    && !BattleScreen.finished
                                    && this.countdown
                                    % LayoutTables.nameValues[2] == 0) {
                                saveRecord(1);
                                GameCanvas.optionList.setText(new StringBuffer("购买失败！你还需要发送").append(LayoutTables.nameValues[2] - BattleScreen.bonusCount2).append("条").toString());
                                GameCanvas.optionList.setColor(16777215);
                                canvas.selected = 0;
                                this.buyPending2 = false;
                                this.countdown = 80;
                            }
                            // lastCount mirrors the counter for the countdown view.
                            this.lastCount = BattleScreen.bonusCount2;
                        }
                        if (this.tabIndex == 0
                                && !this.dirRight) {
                            if (BattleScreen.countB < LayoutTables.nameValues[0]
                                    && !BattleScreen.finished) {
                                saveRecord(1);
                                GameCanvas.optionList.setText(new StringBuffer("购买失败！你还需要发送").append(LayoutTables.nameValues[0] - BattleScreen.countB).append("条").toString());
                                GameCanvas.optionList.setColor(16777215);
                                canvas.selected = 0;
                                this.buyPending2 = false;
                                this.countdown = 80;
                            }
                            this.lastCount = BattleScreen.countB;
                        }
                        if (this.tabIndex == 1
                                && !this.dirRight) {
                            if (BattleScreen.coins2 < LayoutTables.nameValues[1]
                                    && !BattleScreen.finished) {
                                GameCanvas.optionList.setText(
                                        new StringBuffer("购买失败！你还需要发送")
                                                .append(LayoutTables.nameValues[1]
                                                        - BattleScreen.coins2)
                                                .append("条")
                                                .toString());
                                this.buyPending2
                                        = false;
                                this.countdown
                                        = 80;
                                GameCanvas.optionList.setColor(16777215);
                                canvas.selected
                                        = 0;
                            }
                            this.lastCount
                                    = BattleScreen.coins2;
                        }
                    } else if (this.countdown <= 0) {
                        // At countdown 0: with a successful check and the counter at its required
                        // total, the item is granted; with success but more sends needed, the
                        // dialog asks for the next send; without success it reports failure and
                        // how many sends remain.
                        if (BattleScreen.finished) {
                            if (this.dirRight) {
                                if (BattleScreen.bonusCount2
                                        == LayoutTables.nameValues[2]) {
                                    // Granting the continue revives the same way as choice 0 in
                                    // onMenuKey: hitActive, full life, more lives and back to the
                                    // fight.
                                    this.hitActive = true;
                                    this.comboTimer    = 0;
                                    this.heroLife
                                            = 160
                                            + BattleScreen.heroLevel * 10;
                                    this.nextState = 41;
                                    // itemAmounts entries must be decimal integer text, otherwise
                                    // Integer.parseInt throws NumberFormatException. Item 2 raises
                                    // lives and returns to state 41. Items 0 and 1 add coins
                                    // and go to state 67.
                                    BattleScreen.lives
                                            += Integer.parseInt(LayoutTables.titles[2]);
                                    saveRecord(1);
                                } else {
                                    saveRecord(1);
                                    GameCanvas.optionList.setText(new StringBuffer(
                                                    String.valueOf(LayoutTables.messages[2]))
                                                    .append("%n%")
                                                    .append("您需要发送").append(LayoutTables.nameValues[2])
                                                    .append("条短信，您已发送").append(BattleScreen.bonusCount2)
                                                    .append("条，点击发送第").append(BattleScreen.bonusCount2 + 1)
                                                    .append("条。")
                                                    .append(GameCanvas.smsPrompt).toString());
                                    GameCanvas.optionList.setColor(
                                            16777215);
                                    canvas.selected    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                }
                            } else if (this.tabIndex == 0) {
                                if (BattleScreen.countB
                                        == LayoutTables.nameValues[0]) {
                                    // A pack adds titles[0] or titles[1] to the score and returns
                                    // to the shop, where itemGranted shows the success panel.
                                    this.itemGranted
                                            = true;
                                    this.nextState
                                            = 67;
                                    LayoutTables.score
                                            += Integer.parseInt(LayoutTables.titles[0]);
                                    saveRecord(1);
                                } else {
                                    saveRecord(1);
                                    GameCanvas.optionList.setText(
                                            new StringBuffer("购买失败！你还需要发送").append(LayoutTables.nameValues[0] - BattleScreen.countB).append("条").toString());
                                    GameCanvas.optionList.setText(
                                            new StringBuffer(String.valueOf(LayoutTables.messages[0])).append("%n%").append("您需要发送").append(LayoutTables.nameValues[0]).append("条短信，您已发送").append(BattleScreen.countB).append("条，点击发送第").append(BattleScreen.countB + 1).append("条。").append(GameCanvas.smsPrompt).toString());
                                    GameCanvas.optionList.setColor(16777215);
                                    canvas.selected    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                }
                            } else if (this.tabIndex == 1) {
                                if (BattleScreen.coins2
                                        == LayoutTables.nameValues[1]) {
                                    this.itemGranted
                                            = true;
                                    this.nextState
                                            = 67;
                                    LayoutTables.score
                                            += Integer.parseInt(LayoutTables.titles[1]);
                                    saveRecord(1);
                                } else {
                                    saveRecord(1);
                                    GameCanvas.optionList.setText(
                                            new StringBuffer(
                                                    String.valueOf(LayoutTables.messages[1]))
                                                    .append("%n%")
                                                    .append("您需要发送")
                                                    .append(LayoutTables.nameValues[1])
                                                    .append("条短信，您已发送")
                                                    .append(BattleScreen.coins2)
                                                    .append("条，点击发送第")
                                                    .append(BattleScreen.coins2 + 1)
                                                    .append("条。")
                                                    .append(GameCanvas.smsPrompt)
                                                    .toString());
                                    GameCanvas.optionList.setColor(
                                            16777215);
                                    canvas.selected    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                }
                            }
                        } else {
                            if (this.dirRight) {
                                saveRecord(1);
                                GameCanvas.optionList.setText(
                                        new StringBuffer("购买失败！你还需要发送").append(LayoutTables.nameValues[2] - BattleScreen.bonusCount2).append("条").toString());
                                GameCanvas.optionList.setColor(0);
                                canvas.selected    = 0;
                                this.buyPending2
                                        = false;
                                this.countdown
                                        = 80;
                            } else {
                                if (this.tabIndex == 0) {
                                    saveRecord(1);
                                    GameCanvas.optionList.setText(
                                            new StringBuffer("购买失败！你还需要发送").append(LayoutTables.nameValues[0] - BattleScreen.countB).append("条").toString());
                                    GameCanvas.optionList.setColor(0);
                                    canvas.selected    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                }
                                if (this.tabIndex == 1) {
                                    GameCanvas.optionList.setText(
                                            new StringBuffer("购买失败！你还需要发送").append(LayoutTables.nameValues[1] - BattleScreen.coins2).append("条").toString());
                                    GameCanvas.optionList.setColor(0);
                                    canvas.selected    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                    saveRecord(1);
                                }
                            }
                        }
                    }
                }
                break;
            case     73:
                sortSprites();
                break;
            default:
                break;
        }

        // states below 40 are handed over to GameCanvas
        if (this.nextState < 40) {
            GameCanvas.currentState = this.nextState;
            // Restoring nextState keeps enterState from treating the handed-off value as a new
            // local state.
            this.nextState = this.currentState;
        }
    }

    public final void paintGame(Graphics graphics) {
        // Switches on nextState, so a requested state's screen is painted even before enterState
        // has done its entry work.
        switch (nextState) {
            case 40:
                // Clears the 128 by 160 screen, then centres the frame image.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(GameCanvas.loadingFrame, (128 - GameCanvas.loadingFrame.getWidth()) / 2, (160 - GameCanvas.loadingFrame.getHeight()) / 2, 0);
                // The bar is revealed by clipping, not by scaling. The visible width is loadStep *
                // barWidth / 17, so loadStep of 17 shows the whole bar. With a 102-pixel bar and
                // loadStep of 5 it shows 510 / 17 = 30 pixels. Multiplying before dividing keeps
                // small steps from truncating to zero.
                graphics.setClip((128 - GameCanvas.loadingBar.getWidth()) / 2, (160 - GameCanvas.loadingBar.getHeight()) / 2 + 14, loadStep * GameCanvas.loadingBar.getWidth() / 17, 3);
                graphics.drawImage(GameCanvas.loadingBar, (128 - GameCanvas.loadingBar.getWidth()) / 2, (160 - GameCanvas.loadingBar.getHeight()) / 2 + 14, 0);
                return;
            case 41:
                if (nextState == 41) {
                    // The fight screen paints and also updates the player, enemies and combat.
                    paintStage(graphics);
                }
                return;
            default:
                return;
            case 66:
                // Menu of GameTextTable.menuItems drawn as rounded rows 30 pixels apart: first all
                // rows plain, then the highlighted row over them, then the labels.
                canvas.drawItemBackground(graphics);
                // The menu shows a window of length - 1 rows. dirLeft shifts it by one entry, so
                // either items 0..n-2 or 1..n-1 appear. pauseRow is the highlighted row within
                // that window.
                for (int row = 0; row < GameTextTable.menuItems.length - 1; row++) {
                    graphics.setColor(0);
                    graphics.fillRoundRect(9, row * 30, 110, 25, 20, 20);
                    graphics.setColor(16777215);
                    graphics.drawRoundRect(9, row * 30, 110, 25, 20, 20);
                    graphics.setColor(16777215);
                    graphics.drawRoundRect(10, (row * 30) + 1, 108, 23, 20, 20);
                }
                for (int row = 0; row < GameTextTable.menuItems.length - 1; row++) {
                    if (pauseRow == row) {
                        graphics.setColor(-5662143);
                        graphics.fillRoundRect(9, row * 30, 110, 25, 20, 20);
                        graphics.setColor(16777215);
                        graphics.drawRoundRect(9, row * 30, 110, 25, 20, 20);
                        graphics.setColor(16777215);
                        graphics.drawRoundRect(10, (row * 30) + 1, 108, 23, 20, 20);
                    }
                }
                for (int row = 0; row < GameTextTable.menuItems.length - 1; row++) {
                    graphics.setClip(0, 0, 128, 160);
                    if (!dirLeft) {
                        TextRenderer.drawText(graphics, GameTextTable.menuItems[row], (128 - GameCanvas.font.stringWidth(GameTextTable.menuItems[row])) / 2, ((row * 30) + 5), 0, 16777215, 0);
                    } else {
                        TextRenderer.drawText(graphics, GameTextTable.menuItems[row + 1], (128 - GameCanvas.font.stringWidth(GameTextTable.menuItems[row + 1])) / 2, ((row * 30) + 5), 0, 16777215, 0);
                    }
                }
                graphics.setClip(0, 0, 128, 160);
                // The arrow icon is drawn every frame, and the pressed variants are laid over it
                // below.
                GameCanvas.drawIcon(graphics, 98, 43, 3);
                // The pressed arrow is drawn only while its frame counter is below 5. Each frame adds one,
                // so it shows for at most 5 frames until the counter is reset again.
                if (canvas.leftArrowShown && canvas.leftAnimFrames < 5) {
                    canvas.leftAnimFrames++;
                    GameCanvas.drawIcon(graphics, 98, 43, 4);
                }
                if (canvas.rightArrowShown && canvas.rightAnimFrames < 5) {
                    canvas.rightAnimFrames++;
                    GameCanvas.drawIcon(graphics, 98, 43, 7);
                }
                GameCanvas.drawIcon(graphics, 15, 125, 1);
                GameCanvas.drawIcon(graphics, 83, 130, 2);
                return;
            case 67:
                canvas.drawOverlay(graphics);
                graphics.setFont(GameCanvas.font);
                graphics.setClip(0, 0, 128, 160);
                // Shop screen: a hint line, a panel for the description, then price and coin lines
                // for the focused entry.
                TextRenderer.drawText(graphics, "按5键确定·兑换", 64, 30, 17, 5645056, 16777215);
                TextRenderer.drawPanel(graphics, canvas.dialogImage, 14, 50, 100, 25);
                graphics.setClip(0, 0, 128, 160);
                for (int i = 0; i < 5; i++) {
                    // Only the slot that shopRows maps the focused entry to is drawn. Its price
                    // comes from costTable[i][upgradeLevels[i]], so upgradeLevels[i] must stay a valid
                    // column of that row.
                    if (i == shopRows[focusIndex]) {
                        // textX centres a label built from the current price.
                        int textX = (128 - GameCanvas.font.stringWidth(new StringBuffer("当前华丽值").append(costTable[i][upgradeLevels[i]]).toString())) / 2;
                        TextRenderer.drawText(graphics, "所需华丽值", textX, 77, 0, 5645056, 16777215);
                        // The price takes the first colour pair only when coins exceed it;
                        // otherwise the second pair is used.
                        if (coins > costTable[i][upgradeLevels[i]]) {
                            TextRenderer.drawText(graphics, new StringBuffer().append(costTable[i][upgradeLevels[i]]).toString(), textX + 10 + GameCanvas.font.stringWidth("当前华丽值"), 77, 0, 8575232, 24576);
                        } else {
                            TextRenderer.drawText(graphics, new StringBuffer().append(costTable[i][upgradeLevels[i]]).toString(), textX + 10 + GameCanvas.font.stringWidth("当前华丽值"), 77, 0, 0, 16777215);
                        }
                        TextRenderer.drawText(graphics, "当前华丽值", textX, 95, 0, 5645056, 16777215);
                        TextRenderer.drawText(graphics, new StringBuffer().append(coins).toString(), textX + 10 + GameCanvas.font.stringWidth("当前华丽值"), 95, 0, 8575232, 24576);
                        // scroll the item description from right to left inside its box
                        graphics.setClip(19, 50, 90, 20);
                        // The label moves 3 pixels left per frame. Once labelY is at or below
                        // -(labelWidth - 19) it restarts at 90; with labelWidth 200 that happens
                        // at -181.
                        labelY -= 3;
                        if (labelY <= -(labelWidth - 19)) {
                            labelY = 90;
                        }
                        GameCanvas.optionList.paint(graphics, labelY, 50, canvas.selected);
                    }
                }
                // titleLeft and titleRight are the edges of the centred entry name; the arrow
                // icons sit just outside them.
                int titleLeft = (128 - GameCanvas.font.stringWidth(GameTextTable.shopItemNames[focusIndex])) / 2;
                int titleRight = (128 - GameCanvas.font.stringWidth(GameTextTable.shopItemNames[focusIndex])) / 2 + GameCanvas.font.stringWidth(GameTextTable.shopItemNames[focusIndex]);
                graphics.setClip(0, 0, 128, 160);
                TextRenderer.drawText(graphics, GameTextTable.shopItemNames[focusIndex], titleLeft, 5, 0, 0, 16776960);
                // Notices are clipped to the top 128 rows.
                graphics.setClip(0, 0, 128, 128);
                // resultShown and maxedNoticeShown share the noticeTicks counter. For steps 1 to 14 the frame
                // widens by 100 * noticeTicks / 15, so step 6 gives 40 pixels. From step 15 the
                // frame is full and the message shows. At 30 the counter resets and the flag
                // clears, so the message lasts 15 frames.
                if (resultShown) {
                    noticeTicks++;
                    if (noticeTicks == 30) {
                        noticeTicks = 0;
                        resultShown = false;
                    }
                    if (noticeTicks < 16 && noticeTicks > 0) {
                        TextRenderer.drawPanel(graphics, canvas.dialogImage, 14, 50, (100 * noticeTicks) / 15, 25);
                    }
                    if (noticeTicks >= 15) {
                        TextRenderer.drawPanel(graphics, canvas.dialogImage, 14, 50, 100, 25);
                    }
                    // exchanged picks between exchangeDoneText and exchangeFailedText for the result shown.
                    if (exchanged && noticeTicks >= 15) {
                        TextRenderer.drawText(graphics, exchangeDoneText, 64, 55, 17, 16711680, 16777215);
                    } else if (!exchanged && noticeTicks >= 15) {
                        TextRenderer.drawText(graphics, exchangeFailedText, 64, 55, 17, 16711680, 16777215);
                    }
                }
                if (maxedNoticeShown) {
                    noticeTicks++;
                    if (noticeTicks == 30) {
                        noticeTicks = 0;
                        maxedNoticeShown = false;
                    }
                    if (noticeTicks < 16 && noticeTicks > 0) {
                        TextRenderer.drawPanel(graphics, canvas.dialogImage, 14, 50, (100 * noticeTicks) / 15, 25);
                    }
                    if (noticeTicks >= 15) {
                        TextRenderer.drawPanel(graphics, canvas.dialogImage, 14, 50, 100, 25);
                    }
                    if (maxedNoticeShown && noticeTicks >= 15) {
                        TextRenderer.drawText(graphics, maxLevelText, 64, 55, 17, 16711680, 16777215);
                    }
                }
                // The arrow on the side last pressed alternates by 2 pixels between odd and even
                // frames, so it appears to wiggle.
                if (loadedA && GameCanvas.frameTick % 2 != 0) {
                    GameCanvas.drawIcon(graphics, titleLeft - 35, 0, 5);
                } else {
                    GameCanvas.drawIcon(graphics, titleLeft - 37, 0, 5);
                }
                if (loadedB && GameCanvas.frameTick % 2 != 0) {
                    GameCanvas.drawIcon(graphics, titleRight + 12, 0, 6);
                } else {
                    GameCanvas.drawIcon(graphics, titleRight + 10, 0, 6);
                }
                // Drawn over everything after a pack is granted, until the next key.
                if (itemGranted) {
                    graphics.setClip(0, 0, 128, 160);
                    graphics.setColor(255, 0, 0);
                    graphics.setFont(GameCanvas.font);
                    int textWidth = GameCanvas.font.stringWidth("购买成功！");
                    TextRenderer.drawPanel(graphics, GameCanvas.panelImage, (128 - textWidth) / 2 - 20, 60, textWidth + 40, 60);
                    graphics.drawString("购买成功!", (128 - textWidth) / 2, 65, 0);
                    graphics.drawString("谢谢支持!", (128 - textWidth) / 2, 85, 0);
                }
                GameCanvas.drawIcon(graphics, 98, 130, 2);
                return;
            case 68:
                drawStatusScreen(graphics);
                return;
            case 70:
                // Dialogue over the fight scene. While pages remain the current page is drawn;
                // past the last page the next line of the same array is loaded; after the last
                // line the fight resumes with active set.
                paintStage(graphics);
                graphics.setClip(0, 0, 128, 160);
                if (canvas.selected < GameCanvas.optionList.getPageCount()) {
                    GameCanvas.optionList.paint(graphics, 24, 100, canvas.selected);
                } else if (lineIndex < lastLine) {
                    lineIndex++;
                    GameCanvas.optionList.setFont(GameCanvas.font);
                    GameCanvas.optionList.setSize(88, 50);
                    GameCanvas.optionList.setColor(16777215);
                    if (storyStep < 4) {
                        // lineIndex is raised before it is used as an index, so indices 1..lastLine
                        // are read. Every dialogue array chosen here must hold more than lastLine
                        // entries. A storyStep value that matches none of these branches leaves
                        // the previous text in the box.
                        GameCanvas.optionList.setText(GameTextTable.storyLines[lineIndex]);
                    }
                    if (storyStep == 5) {
                        GameCanvas.optionList.setText(GameTextTable.storyLinesStep4[lineIndex]);
                    }
                    if (storyStep == 10) {
                        GameCanvas.optionList.setText(GameTextTable.storyLinesStep9[lineIndex]);
                    }
                    if (storyStep == 12) {
                        GameCanvas.optionList.setText(GameTextTable.storyLinesStep11[lineIndex]);
                    }
                    if (storyStep == 14) {
                        GameCanvas.optionList.setText(GameTextTable.storyLinesStep13[lineIndex]);
                    }
                    if (storyStep == 16) {
                        GameCanvas.optionList.setText(GameTextTable.storyLinesStep15[lineIndex]);
                    }
                    if (storyStep == 8) {
                        GameCanvas.optionList.setText(GameTextTable.storyLinesStep7[lineIndex]);
                    }
                    canvas.selected = 0;
                } else {
                    active = true;
                    nextState = 41;
                }
                return;
            case 71:
                graphics.setClip(0, 0, 128, 160);
                // The panel is centred on (64, 80) at 2 * animFrame by 2 * animTimer, so it grows
                // out of the screen centre.
                TextRenderer.drawPanel(graphics, GameCanvas.panelImage, 64 - animFrame, 80 - animTimer, 2 * animFrame, 2 * animTimer);
                if (!buyPending2) {
                    // grow the dialog frame before drawing its content
                    if (animFrame < 64) {
                        // Both grow together and reach 64 and 80 after eight frames, filling the
                        // 128 by 160 screen before the text appears.
                        animFrame += 8;
                        animTimer += 10;
                    } else if (animTimer < 80) {
                        animTimer += 10;
                    } else {
                        GameCanvas.optionList.paint(graphics, (128 - GameCanvas.optionList.width) / 2, 10, canvas.selected);
                        if (GameCanvas.optionList.getPageCount() > 1) {
                            GameCanvas.drawIcon(graphics, 98, 43, 3);
                            if (canvas.leftArrowShown && canvas.leftAnimFrames < 5) {
                                canvas.leftAnimFrames++;
                                GameCanvas.drawIcon(graphics, 98, 43, 4);
                            }
                            if (canvas.rightArrowShown && canvas.rightAnimFrames < 5) {
                                canvas.rightAnimFrames++;
                                GameCanvas.drawIcon(graphics, 98, 43, 7);
                            }
                            graphics.setClip(0, 0, 128, 160);
                            TextRenderer.drawText(graphics, new StringBuffer(String.valueOf(canvas.selected + 1)).append(" / ").append(GameCanvas.optionList.getPageCount()).toString(), 64, 140, 17, 16777215, 0);
                        }
                        graphics.setClip(0, 0, 128, 160);
                        GameCanvas.drawIcon(graphics, 39, 140, 10);
                        GameCanvas.drawIcon(graphics, 84, 140, 11);
                        graphics.setClip(0, 0, 128, 160);
                        // The two soft labels swap colour pairs every five frames; the confirm
                        // label appears only on the last page.
                        if (GameCanvas.frameTick % 10 >= 5) {
                            if (canvas.selected == GameCanvas.optionList.getPageCount() - 1) {
                                TextRenderer.drawText(graphics, "确定", 5, 140, 0, 0, 16777215);
                            }
                            TextRenderer.drawText(graphics, "取消", 128 - GameCanvas.font.stringWidth("确定") - 5, 140, 0, 0, 16777215);
                        }
                        if (GameCanvas.frameTick % 10 < 5) {
                            if (canvas.selected == GameCanvas.optionList.getPageCount() - 1) {
                                TextRenderer.drawText(graphics, "确定", 5, 140, 0, 16711680, 16777215);
                            }
                            TextRenderer.drawText(graphics, "取消", 128 - GameCanvas.font.stringWidth("确定") - 5, 140, 0, 16711680, 16777215);
                        }
                    }
                } else {
                    // Countdown view while sending: countdown 80 shows 8 and reaches 0 after 80
                    // ticks.
                    graphics.setClip(0, 0, 128, 160);
                    graphics.setFont(GameCanvas.font);
                    TextRenderer.drawText(graphics, new StringBuffer("倒计时：").append(countdown / 10).toString(), 64, 20, 17, 255, 16777215);
                    TextRenderer.drawText(graphics, new StringBuffer("当前第").append(lastCount).append("条").toString(), 64, 50, 17, 255, 16777215);
                    TextRenderer.drawText(graphics, "发送中，请稍后", 64, 80, 17, 16711680, 16777215);
                    TextRenderer.drawText(graphics, "请不要退出游戏", 64, 110, 17, 16711680, 16777215);
                }
                return;
            case 72:
                graphics.setClip(0, 0, 128, 160);
                TextRenderer.drawPanel(graphics, GameCanvas.panelImage, 64 - animFrame, 80 - animTimer, 2 * animFrame, 2 * animTimer);
                if (animFrame < 64) {
                    animFrame += 8;
                    animTimer += 10;
                    return;
                } else if (animTimer < 80) {
                    animTimer += 10;
                    return;
                } else {
                    graphics.setClip(0, 0, 128, 160);
                    graphics.setFont(GameCanvas.font);
                    TextRenderer.drawText(graphics, "需要兑换礼包吗？", 64, 5, 17, 16711680, 16777215);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("普通礼包", 25, 20, 0);
                    graphics.drawString("(含6000华丽值)", 25, 40, 0);
                    graphics.drawString("超值礼包", 25, 80, 0);
                    graphics.drawString("(含60000华丽值)", 25, 100, 0);
                    if (GameCanvas.frameTick % 10 < 5) {
                        // The cursor sits at y 20 for pack 0 and y 78 for pack 1, shifting 2
                        // pixels every five frames.
                        GameCanvas.drawIcon(graphics, 5, 20 + (tabIndex * 58), 9);
                    } else {
                        GameCanvas.drawIcon(graphics, 7, 20 + (tabIndex * 58), 9);
                    }
                    graphics.setClip(0, 0, 128, 160);
                    GameCanvas.drawIcon(graphics, 98, 43, 3);
                    if (canvas.leftArrowShown && canvas.leftAnimFrames < 5) {
                        canvas.leftAnimFrames++;
                        GameCanvas.drawIcon(graphics, 98, 43, 4);
                    }
                    if (canvas.rightArrowShown && canvas.rightAnimFrames < 5) {
                        canvas.rightAnimFrames++;
                        GameCanvas.drawIcon(graphics, 98, 43, 7);
                    }
                    if (GameCanvas.frameTick % 10 >= 5) {
                        TextRenderer.drawText(graphics, "确定", 0, 140, 0, 0, 16777215);
                        TextRenderer.drawText(graphics, "取消", 128 - GameCanvas.font.stringWidth("确定"), 140, 0, 0, 16777215);
                    }
                    if (GameCanvas.frameTick % 10 < 5) {
                        TextRenderer.drawText(graphics, "确定", 0, 140, 0, 16711680, 16777215);
                        TextRenderer.drawText(graphics, "取消", 128 - GameCanvas.font.stringWidth("确定"), 140, 0, 16711680, 16777215);
                    }
                    return;
                }
            case 73:
                // Continue prompt over the fight scene; the cursor is at y 72 for revive and y 102
                // for quit.
                graphics.setClip(0, 0, 128, 160);
                paintStage(graphics);
                TextRenderer.drawPanel(graphics, GameCanvas.panelImage, 0, 30, 128, 100);
                TextRenderer.drawText(graphics, "英雄继续战斗吗？", 64, 40, 17, 16711680, 16777215);
                graphics.setColor(16711680);
                graphics.drawString("原地满状态复活", 20, 70, 0);
                graphics.drawString("退出游戏", 20, 100, 0);
                if (GameCanvas.frameTick % 10 < 5) {
                    GameCanvas.drawIcon(graphics, 0, 72 + (menuIndex * 30), 9);
                    return;
                } else {
                    GameCanvas.drawIcon(graphics, 2, 72 + (menuIndex * 30), 9);
                    return;
                }
            case 75:
                // handleKey in state 75 acts on keys 10 and 11 for this prompt.
                String str = "是否返回主菜单？";
                graphics.setFont(GameCanvas.font);
                int promptX = (128 - GameCanvas.font.stringWidth(str)) / 2;
                graphics.setClip(0, 0, 128, 160);
                canvas.drawItemBackground(graphics);
                TextRenderer.drawText(graphics, str, promptX, 80, 0, 16711680, 0);
                GameCanvas.drawIcon(graphics, 15, 125, 1);
                GameCanvas.drawIcon(graphics, 83, 130, 2);
        }
    }

    /**
     * Drops animation and image references so the fight's assets can be collected; callers do this
     * before handing control to another GameCanvas state.
     */
    public final void releaseResources() {
        spriteList = null;
        bossAnim = null;
        // This clears a static array shared through LayoutTables, not just this screen's own references.
        LayoutTables.enemyAnims = null;
        goAnim = null;
        heroAnim = null;
        bgImage = null;
        backgroundImage = null;
        bannerImage = null;
        specialAnim = null;
        enemy1Anim = null;
        bgImage = null;
        backgroundImage = null;
        bannerImage = null;
    }

    /**
     * Entry work for the loading state. The frame and bar images fetched here are released when
     * loading ends.
     */
    private void loadAssets() {
        GameCanvas.loadingFrame = GameCanvas.images.get("loadingkuang");
        GameCanvas.loadingBar = GameCanvas.images.get("loadingtiao");
        // Restarts the loading sequence and the bar from empty.
        loadStep = 0;
        // Only mode 1 with stage 9 builds the per-enemy arrays. Any other combination leaves the
        // previous arrays in place. LayoutTables.enemyAnims must already hold at least enemyCount
        // slots.
        if (mode == 1 && stage == 9) {
            canvas.loadMap1();
            wasHit = new boolean[LayoutTables.enemyCount];
            enemyMaxHp = new int[LayoutTables.enemyCount];
            enemyHp = new int[LayoutTables.enemyCount];
            for (int enemyIndex = 0; enemyIndex < LayoutTables.enemyCount; enemyIndex++) {
                if (LayoutTables.enemyTypes[enemyIndex] == 1) {
                    // Every type 1 enemy shares the single enemy1Anim object, while each type 2
                    // enemy loads its own animation. Enemies of other types keep whatever
                    // animation and values they already had.
                    LayoutTables.enemyAnims[enemyIndex] = enemy1Anim;
                    enemyHp[enemyIndex] = LayoutTables.enemyLife1[0];
                    // The maximum starts equal to the current enemyHp of each enemy.
                    enemyMaxHp[enemyIndex] = enemyHp[enemyIndex];
                }
                if (LayoutTables.enemyTypes[enemyIndex] == 2) {
                    LayoutTables.enemyAnims[enemyIndex] = new Animation("/enemy2.ani");
                    enemyHp[enemyIndex] = LayoutTables.enemyLife1[1];
                    enemyMaxHp[enemyIndex] = enemyHp[enemyIndex];
                }
                wasHit[enemyIndex] = false;
            }
            spriteList = new Animation[LayoutTables.enemyCount + 1];
            spriteActions = new int[LayoutTables.enemyCount + 1];
            spriteFrames = new int[LayoutTables.enemyCount + 1];
            spriteFacingRight = new boolean[LayoutTables.enemyCount + 1];
            spriteX = new int[LayoutTables.enemyCount + 1];
            spriteY = new int[LayoutTables.enemyCount + 1];
            spriteIds = new int[LayoutTables.enemyCount + 1];
            // slot 0 holds the player, the enemies follow
            spriteList[0] = heroAnim;
            spriteIds[0] = 0;
            spriteX[0] = baseX;
            spriteY[0] = baseY;
            spriteActions[0] = phase;
            spriteFrames[0] = actionFrame;
            spriteFacingRight[0] = facingRight;
            // Only the sprite, index and range are copied for enemies. Their attack power and bar
            // value stay 0 and their spriteFacingRight flag stays false, as Java initialises new arrays.
            for (int enemyIndex = 0; enemyIndex < LayoutTables.enemyCount; enemyIndex++) {
                spriteList[enemyIndex + 1] = LayoutTables.enemyAnims[enemyIndex];
                spriteIds[enemyIndex + 1] = enemyIndex + 1;
                spriteX[enemyIndex + 1] = LayoutTables.enemyX[enemyIndex];
                spriteY[enemyIndex + 1] = LayoutTables.enemyY[enemyIndex];
            }
        }
        GameCanvas.frameTick = 0;
    }

    /**
     * Draws life as current over maximum, the score, and the charge meter, which shows progress
     * within the current 68-point segment.
     */
    private void drawHud(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(255, 0, 0);
        // Maximum life grows by 10 per heroLevel step, so heroLevel 2 shows 180.
        graphics.drawString(new StringBuffer("生命").append(heroLife).append("/").append(160 + (heroLevel * 10)).toString(), 5, 0, 0);
        graphics.setColor(16777215);
        // Score goes at y 40, below the charge line at y 20.
        graphics.drawString(new StringBuffer("分数").append(LayoutTables.score).toString(), 5, 40, 0);
        if (energy < 4) {
            // The ternary yields attackCharge % 68 in both cases: attackCharge 150 shows 14/68.
            drawEnergy(graphics, 68, (attackCharge % 68) == 0 ? 0 : attackCharge % 68);
            return;
        }
        // From energy 4 on, a charge of four full segments (272) or more pins the bar at full
        // width.
        if (attackCharge >= 68 * 4) {
            drawEnergy(graphics, 68, 68);
        } else {
            drawEnergy(graphics, 68, (attackCharge % 68) == 0 ? 0 : attackCharge % 68);
        }
    }

    /**
     * Only shop items 0 to 3 set up text; any other value leaves everything unchanged.
     * lineIndex is reset to 0 first because it selects the intro line.
     */
    private void showItemInfo(int item) {
        switch (item) {
            case 0 :
                // The four cases differ only in the introTexts array. Each lays the text out in a
                // 500-wide box so it stays on one scrolling line.
                GameCanvas.optionList.setFont(GameCanvas.font);
                GameCanvas.optionList.setSize(500, 50);
                GameCanvas.optionList.setColor(16777215);
                this.lineIndex = 0;
                GameCanvas.optionList.setText(GameTextTable.introTexts0[this.lineIndex]);
                this.labelWidth = GameCanvas.font.stringWidth(GameTextTable.introTexts0[this.lineIndex]);
                // Restarts the scroll to the right of the box.
                this.labelY = 170;
                canvas.selected = 0;
                break;
            case 1 :
                GameCanvas.optionList.setFont(GameCanvas.font);
                GameCanvas.optionList.setSize(500, 50);
                GameCanvas.optionList.setColor(16777215);
                this.lineIndex = 0;
                GameCanvas.optionList.setText(GameTextTable.introTexts1[this.lineIndex]);
                this.labelWidth = GameCanvas.font.stringWidth(GameTextTable.introTexts1[this.lineIndex]);
                this.labelY = 170;
                canvas.selected = 0;
                break;
            case 2 :
                GameCanvas.optionList.setFont(GameCanvas.font);
                GameCanvas.optionList.setSize(500, 50);
                GameCanvas.optionList.setColor(16777215);
                this.lineIndex = 0;
                GameCanvas.optionList.setText(GameTextTable.introTexts2[this.lineIndex]);
                this.labelWidth = GameCanvas.font.stringWidth(GameTextTable.introTexts2[this.lineIndex]);
                this.labelY = 170;
                canvas.selected = 0;
                break;
            case 3 :
                GameCanvas.optionList.setFont(GameCanvas.font);
                GameCanvas.optionList.setSize(500, 50);
                GameCanvas.optionList.setColor(16777215);
                this.lineIndex = 0;
                GameCanvas.optionList.setText(GameTextTable.introTexts3[this.lineIndex]);
                this.labelWidth = GameCanvas.font.stringWidth(GameTextTable.introTexts3[this.lineIndex]);
                this.labelY = 170;
                canvas.selected = 0;
        }
    }

    // Drops older entries that repeat the newest move and fills the tail with -1.
    private void compactMoves() {
        // Scans from the oldest slot down so that entries shifted left come only from slots
        // already checked. Example: [2,1,2,0] becomes [2,1,0,-1]. Needs keyStates to hold at
        // least four entries.
        for (int i = 3; i > 0; --i) {
            if (this.keyStates[i] == this.keyStates[0]) {
                for (int j = i; j < 3; ++j) {
                    // Shifts the later entries one slot toward the front, over the duplicate.
                    this.keyStates[j] = this.keyStates[j + 1];
                }

                this.keyStates[3] = -1;
            }
        }

    }

    /**
     * Applies one key to the player: 1 charges, 2, 4, 6 and 8 move, 3 fires the special, 5
     * attacks, 10 opens the menu, 11 leaves the tutorial, and 12 and 13 open the shop and the
     * status page. The tutorial calls it directly with its own keys.
     */
    private void onKeyPressed(int key) {
        // Once specialPending is set, or while phase is 8, every key is ignored, including 11, 12 and 13.
        if (!this.specialPending && BattleScreen.phase != 8) {
            // Keys are ignored before the player has walked in and during a lunge.
            if (!this.active || BattleScreen.phase == 6) {
                return;
            }

            // Keys count only while nextState equals currentState.
            if (this.nextState != this.currentState) {
                return;
            }

            if (GameCanvas.transitionTimer != 0) {
                return;
            }

            switch (key) {
                case 1 :
                    // Key 1 starts charging unless the player is being knocked back;
                    // handleKeyRelease ends it.
                    if (BattleScreen.phase == 5) {
                        return;
                    }

                    BattleScreen.phase = 7;
                    return;
                case 2 :
                    if (BattleScreen.phase == 3) {
                        return;
                    }

                    if (BattleScreen.mode == 0) {
                        // In mode 0 a storyStep of 0 to 3 lets exactly one direction key
                        // through: 1 allows key 2, 3 allows key 4, 0 allows key 6 and 2 allows key
                        // 8.
                        if (BattleScreen.storyStep != 0 && BattleScreen.storyStep != 2 && BattleScreen.storyStep != 3) {
                            if (BattleScreen.storyStep < 4) {
                                // Forcing combo to -10 makes the next step see combo -9, so -45 >
                                // walkTicks holds whenever walkTicks is at least -45. Since
                                // combo is not 1, the phase and speed stay as they were.
                                this.combo = -10;
                            }
                        } else {
                            return;
                        }
                    }

                    // Each direction press advances the walk frame and restarts the attack chain.
                    ++BattleScreen.actionFrame;
                    this.comboCount = 0;
                    ++this.combo;
                    // With walkTicks at 0, the first press gives combo 1 and 5 > 0, so the run
                    // starts at speed 10. Once walkTicks reaches combo*5, the next press either
                    // keeps running, if the speed is already above 5, or drops back to walking and
                    // clears both counters.
                    if (this.combo * 5 > this.walkTicks) {
                        if (this.combo == 1) {
                            BattleScreen.phase = 2;
                            BattleScreen.speedLevel = 10;
                            this.combo = 0;
                        }
                    } else if (BattleScreen.speedLevel > 5) {
                        this.elapsedTicks = 0;
                        BattleScreen.speedLevel = 10;
                        BattleScreen.phase = 2;
                    } else {
                        BattleScreen.phase = 1;
                        BattleScreen.speedLevel = BattleScreen.defaultSpeed;
                        this.combo = 0;
                        this.walkTicks = 0;
                    }

                    // Reads the old walkDirections and the speed just set above, so it must stay after the
                    // combo step. A running horizontal move keeps its side flag next to the new
                    // one.
                    if ((this.walkDirections[0] && BattleScreen.speedLevel == 10) || (this.walkDirections[1] && BattleScreen.speedLevel == 10)) {
                        if (BattleScreen.facingRight) {
                            this.walkDirections = new boolean[]{false, true, true, false};
                        } else {
                            this.walkDirections = new boolean[]{true, false, true, false};
                        }
                    } else {
                        this.walkDirections = new boolean[]{false, false, true, false};
                    }

                    // Pushes the new code at the front and drops the oldest; compactMoves then
                    // removes an older copy of the same code.
                    for (int i = 3; i > 0; --i) {
                        this.keyStates[i] = this.keyStates[i - 1];
                    }

                    this.keyStates[0] = 0;
                    this.compactMoves();
                    break;
                case 3 :
                    if (BattleScreen.phase == 5) {
                        return;
                    }

                    // Key 3 restarts the frame even when the special cannot be afforded.
                    BattleScreen.actionFrame = 0;
                    // Example: with energy 0 and attackCharge 60 the test passes and 9 is left.
                    // Setting specialPending then blocks all further keys through the first guard.
                    if (this.energy * 68 + this.attackCharge > 51 && !this.bonusReady) {
                        this.attackCharge -= 51;
                        this.specialPending = true;
                        return;
                    }
                    break;
                case 4 :
                    if (BattleScreen.phase == 3) {
                        return;
                    }

                    if (BattleScreen.mode == 0) {
                        if (BattleScreen.storyStep != 0 && BattleScreen.storyStep != 1 && BattleScreen.storyStep != 2) {
                            if (BattleScreen.storyStep < 4) {
                                this.combo = -10;
                            }
                        } else {
                            return;
                        }
                    }

                    ++BattleScreen.actionFrame;
                    this.comboCount = 0;
                    ++this.combo;
                    // Unlike keys 2 and 8, a press outside the quick window here always falls back
                    // to walking, since there is no branch that keeps a dash going.
                    if (this.combo * 5 > this.walkTicks) {
                        if (this.combo == 1) {
                            // Starting a horizontal dash clears elapsedTicks so the speed ramps
                            // from 5 again; keys 2 and 8 clear it only when continuing a dash.
                            this.elapsedTicks = 0;
                            BattleScreen.phase = 2;
                            BattleScreen.speedLevel = 10;
                            this.combo = 0;
                        }
                    } else {
                        BattleScreen.phase = 1;
                        BattleScreen.speedLevel = BattleScreen.defaultSpeed;
                        this.combo = 0;
                        this.walkTicks = 0;
                    }

                    // Turns the player left and replaces every flag with left alone.
                    BattleScreen.facingRight = false;
                    this.walkDirections = new boolean[]{true, false, false, false};
                    for (int i = 3; i > 0; --i) {
                        this.keyStates[i] = this.keyStates[i - 1];
                    }

                    this.keyStates[0] = 3;
                    this.compactMoves();
                    break;
                case 5 :
                    if (BattleScreen.phase == 5) {
                        return;
                    }

                    // From idle the attack counter is cleared so a new attack can start at once.
                    if (BattleScreen.phase == 0) {
                        BattleScreen.enemyTicks = 0;
                    }

                    // A new hit is accepted only when no swing is in progress.
                    if (BattleScreen.enemyTicks == 0) {
                        BattleScreen.phase = 3;
                        if (this.comboCount == 1) {
                            BattleScreen.actionFrame = 0;
                        }

                        this.blinking = true;
                        // With no hit landed since the last press, the chain starts over at its
                        // first hit.
                        if (!this.attacking) {
                            this.comboCount = 0;
                            BattleScreen.actionFrame = 0;
                        }

                        // The next hit joins the chain when pressed within (comboCount + 1) * 10
                        // blink frames. With comboCount 2 and blinkTimer 25, 30 > 25, so
                        // actionFrame becomes 8 and comboCount 3. Otherwise the chain ends and the
                        // player idles.
                        if ((this.comboCount + 1) * 10 > this.blinkTimer) {
                            BattleScreen.actionFrame = this.comboCount << 2;
                            ++this.comboCount;
                        } else {
                            this.attacking = false;
                            this.blinkTimer = 0;
                            this.comboCount = 0;
                            BattleScreen.phase = 0;
                        }

                        // After the sixth hit the chain count wraps to 0.
                        if (this.comboCount == 6) {
                            this.comboCount = 0;
                        }
                    }

                    // Key 5 during a dash turns it into a lunge at walking speed.
                    if (BattleScreen.speedLevel == 10) {
                        BattleScreen.phase = 6;
                        BattleScreen.speedLevel = BattleScreen.defaultSpeed;
                        BattleScreen.actionFrame = 0;
                        return;
                    }
                    break;
                case 6 :
                    if (BattleScreen.phase == 3) {
                        return;
                    }

                    if (BattleScreen.mode == 0) {
                        if (BattleScreen.storyStep > 0 && BattleScreen.storyStep < 4) {
                            return;
                        }

                        if (BattleScreen.storyStep < 4) {
                            this.combo = -10;
                        }
                    }

                    ++BattleScreen.actionFrame;
                    this.comboCount = 0;
                    ++this.combo;
                    if (this.combo * 5 > this.walkTicks) {
                        if (this.combo == 1) {
                            this.elapsedTicks = 0;
                            BattleScreen.phase = 2;
                            BattleScreen.speedLevel = 10;
                            this.combo = 0;
                        }
                    } else {
                        BattleScreen.phase = 1;
                        BattleScreen.speedLevel = BattleScreen.defaultSpeed;
                        this.combo = 0;
                        this.walkTicks = 0;
                    }

                    // Turns the player right and replaces every flag with right alone.
                    BattleScreen.facingRight = true;
                    this.walkDirections = new boolean[]{false, true, false, false};
                    for (int i = 3; i > 0; --i) {
                        this.keyStates[i] = this.keyStates[i - 1];
                    }

                    this.keyStates[0] = 1;
                    this.compactMoves();
                    break;
                case 7 :
                case 9 :
                default :
                    break;
                case 8 :
                    if (BattleScreen.phase == 3) {
                        return;
                    }

                    if (BattleScreen.mode == 0) {
                        if (BattleScreen.storyStep == 0 || BattleScreen.storyStep == 1 || BattleScreen.storyStep == 3) {
                            return;
                        }

                        if (BattleScreen.storyStep < 4) {
                            this.combo = -10;
                        }
                    }

                    ++BattleScreen.actionFrame;
                    this.comboCount = 0;
                    ++this.combo;
                    if (this.combo * 5 > this.walkTicks) {
                        if (this.combo == 1) {
                            BattleScreen.phase = 2;
                            BattleScreen.speedLevel = 10;
                            this.combo = 0;
                        }
                    } else if (BattleScreen.speedLevel > 5) {
                        this.elapsedTicks = 0;
                        BattleScreen.speedLevel = 10;
                        BattleScreen.phase = 2;
                    } else {
                        BattleScreen.phase = 1;
                        BattleScreen.speedLevel = BattleScreen.defaultSpeed;
                        this.combo = 0;
                        this.walkTicks = 0;
                    }

                    if ((this.walkDirections[0] && BattleScreen.speedLevel == 10) || (this.walkDirections[1] && BattleScreen.speedLevel == 10)) {
                        if (BattleScreen.facingRight) {
                            this.walkDirections = new boolean[]{false, true, false, true};
                        } else {
                            this.walkDirections = new boolean[]{true, false, false, true};
                        }
                    } else {
                        this.walkDirections = new boolean[]{false, false, false, true};
                    }

                    for (int i = 3; i > 0; --i) {
                        this.keyStates[i] = this.keyStates[i - 1];
                    }

                    this.keyStates[0] = 2;
                    this.compactMoves();
                    break;
                case 10 :
                    // In mode 0, until storyStep reaches 14, this key only marks a pending
                    // purchase.
                    if (BattleScreen.mode == 0 && BattleScreen.storyStep < 14) {
                        this.buyPending = true;
                        return;
                    }

                    // The menu opens with an empty direction queue.
                    for (int i = 0; i < this.keyStates.length; ++i) {
                        this.keyStates[i] = -1;
                    }

                    // The menu opens only from stage 9 on; below that the key only clears the
                    // queue.
                    if (BattleScreen.stage >= 9) {
                        this.nextState = 66;
                        return;
                    }
                break;
                case 11 :
                    // Skipping the tutorial saves stage 0 and mode 1, then reloads through state
                    // 40 with position and phase reset.
                    if (BattleScreen.mode == 0) {
                        BattleScreen.stage = 0;
                        BattleScreen.mode = 1;
                        BattleScreen.saveProgress();
                        this.active = false;
                        this.scrollX = 0;
                        BattleScreen.stage = 0;
                        BattleScreen.mode = 1;
                        BattleScreen.baseX = -50;
                        BattleScreen.baseY = 127;
                        BattleScreen.phase = 0;
                        this.nextState = 40;
                        this.initialState = 41;
                    }
                    return;
                case 12 :
                    // Keys 12 and 13 open the shop and the status page straight from the fight.
                    this.nextState = 67;
                    return;
                case 13 :
                    this.nextState = 68;
                    return;
            }

        }
    }

    /**
     * Keys for the continue prompt: 2 and 8 move the choice with wrap-around, and 5 or 10 confirms
     * it.
     */
    private void onMenuKey(int key) {
        switch (key) {
            case 2 :
                // Without wrap-around, key 2 falls through to the break below.
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = 1;
                    return;
                }
            case 3 :
            case 4 :
            case 6 :
            case 7 :
            case 9 :
            default :
                break;
            case 5 :
            case 10 :
                switch (this.menuIndex) {
                    // Revive: hitActive makes updateState restore the player 20 ticks later, lives
                    // rise by titles[2] and the fight resumes.
                    case 0 :
                        this.hitActive = true;
                        this.comboTimer = 0;
                        // Example: heroLevel 2 gives heroLife 180.
                        this.heroLife = 160 + BattleScreen.heroLevel * 10;
                        this.nextState = 41;
                        BattleScreen.lives += Integer.parseInt(LayoutTables.titles[2]);
                        saveRecord(1);
                        break;
                    case 1 :
                        // Quit: control goes to GameCanvas state -6 after the assets are released,
                        // and both progress and the world record are saved.
                        GameCanvas.loaded = false;
                        GameCanvas.currentState = -6;
                        GameCanvas.loaded = false;
                        this.releaseResources();
                        // wasHit must hold at least LayoutTables.enemyCount entries.
                        for (int i = 0; i < LayoutTables.enemyCount; ++i) {
                            this.wasHit[i] = false;
                        }

                        this.releaseResources();
                        this.active = false;
                        BattleScreen.saveProgress();
                        saveRecord(1);
                }

                return;
            case 8 :
                ++this.menuIndex;
                if (this.menuIndex > 1) {
                    this.menuIndex = 0;
                    return;
                }
        }

    }

    /**
     * Draws the status page: hero image and name by heroType, four attribute rows with values, the
     * score, and the selected skill with its level.
     */
    private void drawStatusScreen(Graphics g) {
        canvas.drawItemBackground(g);
        g.setClip(0, 0, 128, 160);
        this.buyIndex = BattleScreen.heroType;
        // heroType values 0 and 1 get their own image and title. Every other value shares the
        // third.
        if (this.buyIndex == 0) {
            g.drawImage(this.bgImage, 1, 33, 0);
            g.setClip(0, 0, 128, 160);
            TextRenderer.drawText(g, "\u6cf0\u96c5", (128 - GameCanvas.font.stringWidth("\u6cf0\u96c5")) / 2, 5, 0, -10730882, 16777215);
        } else if (this.buyIndex == 1) {
            g.drawImage(this.backgroundImage, 6, 30, 0);
            g.setClip(0, 0, 128, 160);
            TextRenderer.drawText(g, "\u8bfa\u5fb7", (128 - GameCanvas.font.stringWidth("\u8bfa\u5fb7")) / 2, 5, 0, -9443643, 16777215);
        } else {
            g.drawImage(this.bannerImage, 1, 25, 0);
            g.setClip(0, 0, 128, 160);
            TextRenderer.drawText(g, "\u7a7a", (128 - GameCanvas.font.stringWidth("\u7a7a")) / 2, 5, 0, 16777215, -9443643);
        }

        for (int i = 0; i < 4; ++i) {
            // Shows one 20-pixel frame of the attribute strip through a 37 by 20 window. Example:
            // row 1 with frame 2 clips at y 51 and draws the image at y 11, so image rows 40 to 59
            // appear.
            g.setClip(62, 51 + i * 20 - 20, 37, 20);
            g.drawImage(this.attributeImage, 62, 51 + i * 20 - GameTextTable.attributeFrames[i] * 20 - 20, 0);
            g.setClip(0, 0, 128, 160);
            // statusValues needs at least five entries; index 4 is drawn below the loop.
            this.drawLabel(g, 62 + this.attributeImage.getWidth() + 5, 51 + i * 20 - 20, new StringBuffer().append(this.statusValues[i]).toString());
        }

        g.setClip(0, 0, 128, 160);
        // Score row at the bottom; statusValues[4] holds the score taken when the page opened.
        TextRenderer.drawText(g, "\u534e\u4e3d\u503c", 22, 125, 0, 16777215, 0);
        this.drawLabel(g, 32 + this.attributeImage.getWidth() + 5, 127, new StringBuffer().append(this.statusValues[4]).toString());
        g.setClip(0, 0, 128, 160);
        TextRenderer.drawText(g, "\u5f53\u524d\u6280\u80fd", 5, 64, 0, 16777215, 0);

        for (int i = 0; i < GameTextTable.skillNames.length; ++i) {
            // Only the skill at confirmIndex is drawn. skillLevels must be at least as long as
            // skillNames.
            if (i == this.confirmIndex) {
                TextRenderer.drawText(g, GameTextTable.skillNames[i], 5, 86, 0, 16777215, 0);
                g.setClip(0, 0, 128, 160);
                // Levels are stored from 0 and shown from 1.
                String levelText = new StringBuffer("LV  ").append(this.skillLevels[i] + 1).toString();
                g.setColor(0);
                g.setFont(GameCanvas.font);
                g.setClip(0, 0, 128, 160);
                TextRenderer.drawText(g, levelText, 5, 107, 0, -255, 0);
            }
        }

        g.setFont(GameCanvas.font);
        g.setClip(0, 0, 128, 160);
        // Number of the selected skill.
        TextRenderer.drawText(g, new StringBuffer().append(this.confirmIndex + 1).toString(), 64, 140, 17, 16711680, 16777215);
        GameCanvas.drawIcon(g, 25, 145, 10);
        GameCanvas.drawIcon(g, 89, 145, 11);
        GameCanvas.drawIcon(g, 83, 130, 2);
    }

    /**
     * Paints one frame. Mode 0 plays the scripted tutorial, with storyStep as the step number.
     * Any other mode that has a case here hands off to paintBattle.
     */
    private void paintStage(Graphics g) {
        // Clears the whole screen before any layer draws.
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        g.setClip(0, 0, 128, 160);
        switch (mode) {
            case 0:
                // Intro walk-in: until the player is active it walks right 2 pixels per frame; at
                // x 50 it stops and the intro dialogue opens. Starting from -50 that takes 50
                // frames.
                if (storyStep < 8 && !active) {
                    if (baseX < 50) {
                        actionFrame++;
                        phase = 1;
                        facingRight = true;
                        baseX += 2;
                    }
                    if (baseX >= 50) {
                        phase = 0;
                        nextState = 70;
                    }
                }
                g.setClip(0, 0, 128, 160);
                // Order matters: the board scrolls and draws the background, the flash lies over
                // it, and the player moves before the sprites are drawn; combat and enemy AI run
                // after drawing.
                updateAndDrawBoard(g);
                drawFlash(g);
                updateAndDraw(g);

                // 按状态筛选需要绘制的精灵
                for (int spriteIndex = 0; spriteIndex < spriteList.length; spriteIndex++) {
                    // Net effect: a sprite is drawn only when its spriteIds entry is at most 1.
                    // An entry of 1 is also hidden from step 15 on while LayoutTables.enemyActions[0] is 0. Any
                    // entry above 1 makes the whole test true at the spriteIds > 1 term.
                    if (!((storyStep >= 15 && LayoutTables.enemyActions[0] == 0 && spriteIds[spriteIndex] > 0) || spriteIds[spriteIndex] > 1 || spriteIds[spriteIndex] == 2 && enemyHp[1] < 0 && cellFlags[1] || spriteIds[spriteIndex] == 3 && enemyHp[2] < 0 && cellFlags[2] || spriteIds[spriteIndex] == 4 && enemyHp[3] < 0 && cellFlags[3] || spriteIds[spriteIndex] == 5 && enemyHp[4] < 0 && cellFlags[4] || spriteIds[spriteIndex] == 6 && enemyHp[5] < 0 && cellFlags[5] || spriteIds[spriteIndex] == 7 && enemyHp[6] < 0 && cellFlags[6] || spriteIds[spriteIndex] == 8 && enemyHp[7] < 0 && cellFlags[7] || spriteIds[spriteIndex] == 9 && enemyHp[8] < 0 && cellFlags[8] || spriteIds[spriteIndex] == 10 && enemyHp[9] < 0 && cellFlags[9] || spriteIds[spriteIndex] == 11 && enemyHp[10] < 0 && cellFlags[10] || spriteIds[spriteIndex] == 12 && enemyHp[11] < 0 && cellFlags[11] || spriteIds[spriteIndex] == 13 && enemyHp[12] < 0 && cellFlags[12] || spriteIds[spriteIndex] == 14 && enemyHp[13] < 0 && cellFlags[13] || spriteIds[spriteIndex] == 15 && enemyHp[14] < 0 && cellFlags[14] || spriteIds[spriteIndex] == 16 && enemyHp[15] < 0 && cellFlags[15] || spriteIds[spriteIndex] == 17 && enemyHp[16] < 0 && cellFlags[16] || spriteIds[spriteIndex] == 18 && enemyHp[17] < 0 && cellFlags[17] || spriteIds[spriteIndex] == 19 && enemyHp[18] < 0 && cellFlags[18] || spriteIds[spriteIndex] == 20 && enemyHp[19] < 0 && cellFlags[19] || spriteIds[spriteIndex] == 21 && enemyHp[20] < 0 && cellFlags[20] || spriteIds[spriteIndex] == 22 && enemyHp[21] < 0 && cellFlags[21] || spriteIds[spriteIndex] == 23 && enemyHp[22] < 0 && cellFlags[22] || spriteIds[spriteIndex] == 24 && enemyHp[23] < 0 && cellFlags[23] || spriteIds[spriteIndex] == 25 && enemyHp[24] < 0 && cellFlags[24] || spriteIds[spriteIndex] == 26 && enemyHp[25] < 0 && cellFlags[25] || spriteIds[spriteIndex] == 27 && enemyHp[26] < 0 && cellFlags[26] || spriteIds[spriteIndex] == 28 && enemyHp[27] < 0 && cellFlags[27] || spriteIds[spriteIndex] == 29 && enemyHp[28] < 0 && cellFlags[28] || spriteIds[spriteIndex] == 30 && enemyHp[29] < 0 && cellFlags[29] || spriteIds[spriteIndex] == 31 && enemyHp[30] < 0 && cellFlags[30] || spriteIds[spriteIndex] == 32 && enemyHp[31] < 0 && cellFlags[31] || spriteIds[spriteIndex] == 33 && enemyHp[32] < 0 && cellFlags[32] || spriteIds[spriteIndex] == 34 && enemyHp[33] < 0 && cellFlags[33] || spriteIds[spriteIndex] == 35 && enemyHp[34] < 0 && cellFlags[34] || spriteIds[spriteIndex] == 36 && enemyHp[35] < 0 && cellFlags[35] || spriteIds[spriteIndex] == 37 && enemyHp[36] < 0 && cellFlags[36] || spriteIds[spriteIndex] == 38 && enemyHp[37] < 0 && cellFlags[37] || spriteIds[spriteIndex] == 39 && enemyHp[38] < 0 && cellFlags[38] || spriteIds[spriteIndex] == 40 && enemyHp[39] < 0 && cellFlags[39] || spriteIds[spriteIndex] == 41 && enemyHp[40] < 0 && cellFlags[40] || spriteIds[spriteIndex] == 42 && enemyHp[41] < 0 && cellFlags[41] || spriteIds[spriteIndex] == 43 && enemyHp[42] < 0 && cellFlags[42] || spriteIds[spriteIndex] == 44 && enemyHp[43] < 0 && cellFlags[43] || spriteIds[spriteIndex] == 45 && enemyHp[44] < 0 && cellFlags[44] || spriteIds[spriteIndex] == 46 && enemyHp[45] < 0 && cellFlags[45] || spriteIds[spriteIndex] == 47 && enemyHp[46] < 0 && cellFlags[46] || spriteIds[spriteIndex] == 48 && enemyHp[47] < 0 && cellFlags[47] || spriteIds[spriteIndex] == 49 && enemyHp[48] < 0 && cellFlags[48] || spriteIds[spriteIndex] == 50 && enemyHp[49] < 0 && cellFlags[49] || spriteIds[spriteIndex] == 51 && enemyHp[50] < 0 && cellFlags[50] || spriteIds[spriteIndex] == 52 && enemyHp[51] < 0 && cellFlags[51] || spriteIds[spriteIndex] == 53 && enemyHp[52] < 0 && cellFlags[52] || spriteIds[spriteIndex] == 54 && enemyHp[53] < 0 && cellFlags[53] || spriteIds[spriteIndex] == 55 && enemyHp[54] < 0 && cellFlags[54] || spriteIds[spriteIndex] == 56 && enemyHp[55] < 0 && cellFlags[55] || spriteIds[spriteIndex] == 57 && enemyHp[56] < 0 && cellFlags[56] || spriteIds[spriteIndex] == 58 && enemyHp[57] < 0 && cellFlags[57] || spriteIds[spriteIndex] == 59 && enemyHp[58] < 0 && cellFlags[58] || spriteIds[spriteIndex] == 60 && enemyHp[59] < 0 && cellFlags[59] || spriteIds[spriteIndex] == 61 && enemyHp[60] < 0 && cellFlags[60] || spriteIds[spriteIndex] == 62 && enemyHp[61] < 0 && cellFlags[61] || spriteIds[spriteIndex] == 63 && enemyHp[62] < 0 && cellFlags[62] || spriteIds[spriteIndex] == 64 && enemyHp[63] < 0 && cellFlags[63] || spriteIds[spriteIndex] == 65 && enemyHp[64] < 0 && cellFlags[64] || spriteIds[spriteIndex] == 66 && enemyHp[65] < 0 && cellFlags[65] || spriteIds[spriteIndex] == 67 && enemyHp[66] < 0 && cellFlags[66] || spriteIds[spriteIndex] == 68 && enemyHp[67] < 0 && cellFlags[67] || spriteIds[spriteIndex] == 69 && enemyHp[68] < 0 && cellFlags[68] || spriteIds[spriteIndex] == 70 && enemyHp[69] < 0 && cellFlags[69])) {
                        Animation.draw(spriteList[spriteIndex], g, spriteX[spriteIndex], spriteY[spriteIndex], this.spriteActions[spriteIndex], this.spriteFrames[spriteIndex], this.spriteFacingRight[spriteIndex]);
                    }
                }

                // HUD over the sprites, then combat on this frame's positions.
                drawHud(g);
                updateCombat();
                drawStageEffect(g);
                updateAndPaintSprites(g);
                g.setClip(0, 0, 128, 160);
                // The steps below are separate ifs, not else-ifs. A step that advances storyStep
                // is picked up by the next matching block in the same frame, so reordering these
                // blocks changes which keys are injected on transition frames.
                if (active) {
                    buyPending = true;
                    // Step 0: press 6 each frame until baseX passes 112. stepTicks then acts as a
                    // frame counter, and after 21 more frames (count above 20) it advances and
                    // resets to 0.
                    if (storyStep == 0) {
                        g.setColor(16777215);
                        g.fillRect(0, 124, 128, 36);
                        if (buyPending) {
                            onKeyPressed(6);
                        }

                        TextRenderer.drawText(g, "[6]", 64, 140, 17, 0, 16777215);
                        // frameTick % 8 / 4 is 0 for four frames out of every eight, so the red
                        // overlay blinks on a four-frame period.
                        if (GameCanvas.frameTick % 8 / 4 == 0 && baseX > 32 && baseX < 112) {
                            TextRenderer.drawText(g, "[6]", 64, 140, 17, 16711680, 16777215);
                        }
                        if (baseX > 112) {
                            // Past the right edge the player idles and the 21-frame wait begins.
                            phase = 0;
                            stepTicks++;
                            if (stepTicks > 20) {
                                // Key 2 is pressed once more as the step advances, so step 1
                                // starts already moving up.
                                onKeyPressed(2);
                                storyStep = 1;
                                stepTicks = 0;
                            }
                        }
                    }
                    // Step 1: walk up with key 2 until baseY is 92 or less, then wait 21 frames,
                    // press key 8 and go to step 2.
                    if (storyStep == 1) {
                        g.setColor(16777215);
                        g.fillRect(0, 124, 128, 36);
                        if (buyPending) {
                            onKeyPressed(2);
                        }
                        TextRenderer.drawText(g, "[2]", 64, 140, 17, 0, 16777215);
                        if (GameCanvas.frameTick % 8 / 4 == 0 && baseY < 127 && baseY > 92) {
                            TextRenderer.drawText(g, "[2]", 64, 140, 17, 16711680, 16777215);
                        }
                        if (baseY <= 92) {
                            phase = 0;
                            stepTicks++;
                            if (stepTicks > 20) {
                                storyStep = 2;
                                stepTicks = 0;
                                onKeyPressed(8);
                            }
                        }
                    }
                    // Step 2: walk down with key 8 until baseY reaches 117, then press key 4 and
                    // jump to step 4, which opens the next dialogue.
                    if (storyStep == 2) {
                        g.setColor(16777215);
                        g.fillRect(0, 124, 128, 36);
                        if (buyPending) {
                            onKeyPressed(8);
                        }
                        TextRenderer.drawText(g, "[8]", 64, 140, 17, 0, 16777215);
                        if (GameCanvas.frameTick % 8 / 4 == 0 && baseY <= 127 && baseY > 92) {
                            TextRenderer.drawText(g, "[8]", 64, 140, 17, 16711680, 16777215);
                        }

                        if (baseY >= 117) {
                            facingRight = false;
                            onKeyPressed(4);
                            storyStep = 4;
                            phase = 0;
                        }
                    }
                    // Step 3 walks left to x 10; the steps above jump from 2 straight to 4.
                    if (storyStep == 3) {
                        if (buyPending) {
                            onKeyPressed(4);
                        }
                        if (GameCanvas.frameTick % 8 / 4 == 0) {
                            TextRenderer.drawText(g, "按‘4’向左走动", 64, 80, 17, 5645056, 16777215);
                        }
                        if (baseX < 10) {
                            storyStep = 4;
                            buyPending = false;
                            handleKeyRelease(4);
                        }
                    }
                }

                // Step 4 opens dialogue, and entering state 70 moves storyStep to 5.
                if (storyStep == 4) {
                    phase = 0;
                    nextState = 70;
                }

                // Step 5: two presses of key 4 per frame start a leftward dash, repeated until the
                // speed is 10. Below x 16 the player turns right, and after 21 frames step 6
                // starts.
                if (storyStep == 5 && currentState != 70) {
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    if (buyPending && speedLevel != 10) {
                        onKeyPressed(4);
                        onKeyPressed(4);
                    }
                    TextRenderer.drawText(g, "[4]", 64, 140, 17, 0, 16777215);
                    if (GameCanvas.frameTick % 8 / 4 == 0 && baseX > 16 && baseX < 117) {
                        TextRenderer.drawText(g, "[4]", 64, 140, 17, 16711680, 16777215);
                    }
                    if (baseX < 16) {
                        facingRight = true;
                        phase = 0;
                        stepTicks++;
                        if (stepTicks > 20) {
                            storyStep = 6;
                            stepTicks = 0;
                        }
                    }
                }

                // Step 6: key 6 twice per frame dashes right past x 112; the player then turns
                // left, and after 21 frames step 7 starts with enemy 0 turned right.
                if (storyStep == 6) {
                    onKeyPressed(6);
                    onKeyPressed(6);
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    TextRenderer.drawText(g, "[6]", 64, 140, 17, 0, 16777215);
                    if (GameCanvas.frameTick % 8 / 4 == 0 && baseX > 16 && baseX < 112) {
                        TextRenderer.drawText(g, "[6]", 64, 140, 17, 16711680, 16777215);
                    }
                    if (baseX > 112) {
                        phase = 0;
                        facingRight = false;
                        stepTicks++;
                        if (stepTicks > 20) {
                            storyStep = 7;
                            LayoutTables.enemyFacingRight[0] = true;
                            stepTicks = 0;
                        }
                        buyPending = false;
                    }
                }

                // Step 7 restores walking speed and opens dialogue, which moves storyStep to 8.
                if (storyStep == 7) {
                    speedLevel = defaultSpeed;
                    nextState = 70;
                }

                // Step 8 holds enemy 0 at x 260 on the player's row. Right of x 106 key 4 starts a
                // dash; further left the key is released, and once dashing key 5 turns it into a
                // lunge. Idling left of x 26 moves to step 9.
                if (storyStep == 8 && nextState != 70) {
                    LayoutTables.enemyX[0] = 260;
                    LayoutTables.enemyY[0] = baseY;
                    if (baseX > 106) {
                        if (speedLevel != 10) {
                            onKeyPressed(4);
                        }
                    } else {
                        handleKeyRelease(4);
                        g.setColor(16777215);
                        g.fillRect(0, 124, 128, 36);
                        TextRenderer.drawText(g, "[4]", 64, 140, 17, 0, 16777215);
                        if (GameCanvas.frameTick % 8 / 4 == 0 && (!canSell)) {
                            TextRenderer.drawText(g, "[4]", 64, 140, 17, 16711680, 16777215);
                        }
                        if (phase == 2) {
                            canSell = true;
                            onKeyPressed(5);
                        }
                        if (canSell) {
                            g.setColor(16777215);
                            g.fillRect(0, 124, 128, 36);
                            TextRenderer.drawText(g, "[4]", 64, 140, 17, 0, 16777215);
                            TextRenderer.drawText(g, "[5]", 64, 180, 17, 0, 16777215);
                            if (GameCanvas.frameTick % 8 / 4 == 0 && baseX > 16 && baseX < 112) {
                                TextRenderer.drawText(g, "[5]", 64, 180, 17, 16711680, 16777215);
                            }
                        }
                    }
                    if (phase == 0 && baseX < 26) {
                        facingRight = true;
                        storyStep = 9;
                    }
                }

                // Steps 9, 11 and 15 only open dialogue, which moves each to the next step.
                if (storyStep == 9) {
                    nextState = 70;
                }

                // Step 10 holds key 1 to charge until attackCharge reaches 66, the level 0 limit,
                // then releases it.
                if (storyStep == 10 && currentState != 70) {
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    TextRenderer.drawText(g, "[1]", 64, 140, 17, 0, 16777215);
                    if (this.attackCharge < 66) {
                        onKeyPressed(1);
                        if (GameCanvas.frameTick % 8 / 4 == 0) {
                            TextRenderer.drawText(g, "[1]", 64, 140, 17, 16711680, 16777215);
                        }
                    } else {
                        handleKeyRelease(1);
                        storyStep = 11;
                    }
                }

                if (storyStep == 11 && currentState != 70) {
                    nextState = 70;
                }

                // Step 12 presses and releases key 3 each frame. The special's phase 8 ends by
                // setting storyStep to 13 in updateAndDraw.
                if (storyStep == 12 && currentState != 70) {
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    onKeyPressed(3);
                    TextRenderer.drawText(g, "[3]", 64, 140, 17, 0, 16777215);
                    if (GameCanvas.frameTick % 8 / 4 == 0) {
                        TextRenderer.drawText(g, "[3]", 64, 140, 17, 16711680, 16777215);
                    }
                    handleKeyRelease(3);
                }

                // Step 13 waits until the special effect has finished before opening dialogue.
                if (storyStep == 13 && !bonusReady && currentState != 70) {
                    nextState = 70;
                }

                // Step 14 wakes enemy 0 and injects key 5 once the enemy AI has set canBuy. When
                // enemy 0 reaches action 4, step 15 starts and its AI stops.
                if (storyStep == 14 && currentState != 70) {
                    if (canBuy) {
                        onKeyPressed(5);
                    }
                    awake[0] = true;
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    TextRenderer.drawText(g, "[5]", 64, 140, 17, 0, 16777215);
                    if (GameCanvas.frameTick % 8 / 4 == 0 && canBuy) {
                        TextRenderer.drawText(g, "[5]", 64, 140, 17, 16711680, 16777215);
                    }
                    if (LayoutTables.enemyActions[0] == 4) {
                        storyStep = 15;
                        awake[0] = false;
                    }
                }

                if (storyStep == 15 && currentState != 70) {
                    nextState = 70;
                }

                // Step 16 shows the exit hint; handleKey leaves the tutorial on any key at this
                // step.
                if (storyStep == 16 && currentState != 70) {
                    LayoutTables.countdown = 500;
                    TextRenderer.drawText(g, "按任意键退出", 64, 80, 17, 5645056, 16777215);
                }

                // The hit counter stays up for ten frames after a hit.
                if (comboShown) {
                    comboShownTicks++;
                    if (comboShownTicks == 10) {
                        comboShown = false;
                        comboShownTicks = 0;
                    }
                    g.setClip(0, 0, 128, 160);
                    if (comboHits > 0) {
                        g.setColor(16777215);
                        g.drawString("连击" + comboHits, (128 - GameCanvas.font.stringWidth("连击" + comboHits)) / 2, 80, 0);
                    }
                }
                break;
            case 1:
                paintBattle(g);
                break;
        }

        // Menu hint icon during an active fight outside the tutorial.
        if (currentState == 41 && stage >= 9 && mode != 0 && active) {
            GameCanvas.drawIcon(g, 15, 125, 1);
        }
    }

    /**
     * Scrolls the world to keep the player near the middle of the screen, detects cleared waves
     * and draws the stage 9 background.
     */
    private void updateAndDrawBoard(Graphics graphics) {
        // exchangeY tracks baseX for the scroll test below.
        this.exchangeY = baseX;
        // A row of ten enemies whose enemyHp are all negative marks the row as cleared
        if (this.wave == 0) {
            // Rows of ten: wave w checks enemyHp[10 * w] to enemyHp[10 * w + 9], so enemyHp needs
            // at least 10 * (w + 1) entries.
            int count = 0;
            for (int index = 0; index < 10; ++index) {
                if (this.enemyHp[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.wave == 1) {
            int count = 0;
            for (int index = 10; index < 20; ++index) {
                if (this.enemyHp[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.wave == 2) {
            int count = 0;
            for (int index = 20; index < 30; ++index) {
                if (this.enemyHp[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.wave == 3) {
            int count = 0;
            for (int index = 30; index < 40; ++index) {
                if (this.enemyHp[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.wave == 4) {
            int count = 0;
            for (int index = 40; index < 50; ++index) {
                if (this.enemyHp[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.wave == 5) {
            int count = 0;
            for (int index = 50; index < 60; ++index) {
                if (this.enemyHp[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        // Row six has its own rule. In modes 1 and 4 only enemyHp[60] is tested, and a zero there also
        // counts. In other modes nine negative enemyHp values are enough, but enemyHp[60] must be one of them.
        if (this.wave == 6) {
            if (mode == 1 || mode == 4) {
                if (this.enemyHp[60] <= 0) {
                    this.clearPending = true;
                }
            } else {
                int count = 0;
                for (int index = 60; index < 70; ++index) {
                    if (this.enemyHp[index] < 0) {
                        ++count;
                    }
                }
                if (count >= 9) {
                    if (this.enemyHp[60] < 0) {
                        this.clearPending = true;
                    }
                }
            }
        }
        // Scroll forward while below the current threshold
        if (this.scrollX <= this.levelThresholds[this.frameIndex] && this.active) {
            // This is the forward scroll limit. In mode 1, screenMove 2 gives 210 + 2*220 = 650.
            // In other modes it stays 0, so the scroll below needs scrollX under 0.
            int count = 0;
            if (mode == 1) {
                count = 210 + LayoutTables.screenMove * 220;
            }
            // Forward scroll starts once the player passes x 74. It moves the player back by
            // speedLevel and shifts every enemy left by the same amount: baseX 80 at speed 5
            // becomes 75 and scrollX grows by 5.
            if (baseX > 74 && this.scrollX < count) {
                if (this.exchangeY > 74) {
                    this.exchangeY -= speedLevel;
                    baseX -= speedLevel;
                    // Objects and combo slots shift by the same step that scrollX grows by, so
                    // their screen positions stay in line with the scroll.
                    for (int index = 0; index < LayoutTables.enemyCount; ++index) {
                        LayoutTables.enemyX[index] -= speedLevel;
                    }
                    this.comboSlotA -= speedLevel;
                    this.comboSlotB -= speedLevel;
                    this.comboSlotD -= speedLevel;
                    this.scrollX += speedLevel;
                    if (mode != 0) {
                        maxDistance -= speedLevel;
                    }
                } else {
                    baseX = 74;
                    for (int index = 0; index < LayoutTables.enemyCount; ++index) {
                        LayoutTables.enemyX[index] -= speedLevel;
                    }
                    this.comboSlotA -= speedLevel;
                    this.comboSlotB -= speedLevel;
                    this.comboSlotD -= speedLevel;
                    this.scrollX += speedLevel;
                    if (mode != 0) {
                        maxDistance -= speedLevel;
                    }
                }
            }
        }
        // Scroll back while past the previous threshold
        if (this.scrollX > this.levelThresholds[this.frameIndex - 1] && this.active && baseX < 53 && this.scrollX > 0) {
            // The back scroll pins the player at x 53 and moves the enemies right, undoing
            // scrollX.
            if (this.currentState != 45 && this.active) {
                baseX = 53;
            }
            for (int index = 0; index < LayoutTables.enemyCount; ++index) {
                LayoutTables.enemyX[index] += speedLevel;
            }
            this.comboSlotA += speedLevel;
            this.comboSlotB += speedLevel;
            this.comboSlotD += speedLevel;
            if (this.scrollX > 0) {
                this.scrollX -= speedLevel;
            }
            // Clamp at zero. For example, scrollX 3 with speedLevel 5 ends at 0, not -2.
            if (this.scrollX < 0) {
                this.scrollX = 0;
            }
            if (mode != 0) {
                maxDistance += speedLevel;
            }
        }
        if (mode == 1 || mode == 0) {
            graphics.setClip(0, 0, 128, 160);
            // Stage 9 and up, except 13, draws a plain background with pillars, a ledge and floor
            // lines, all offset by shakeY.
            if (stage >= 9 && stage != 13) {
                graphics.setColor(-13033456);
                graphics.fillRect(0, 0, 128, 160);
                graphics.setColor(-13037568);
                graphics.fillRect(20, 0 + this.shakeY, 2, 90);
                graphics.setColor(-13037568);
                graphics.fillRect(108, 0 + this.shakeY, 2, 90);
                graphics.setColor(-13037568);
                graphics.fillRect(0, 90 + this.shakeY, 128, 5);
                graphics.setColor(-14151680);
                graphics.fillRect(0, 100 + this.shakeY, 128, 2);
                graphics.setColor(-14151680);
                graphics.fillRect(0, 110 + this.shakeY, 128, 2);
                graphics.fillRect(0, 120 + this.shakeY, 128, 2);
                graphics.fillRect(0, 130 + this.shakeY, 128, 2);
                graphics.fillRect(0, 140 + this.shakeY, 128, 2);
                graphics.fillRect(0, 150 + this.shakeY, 128, 2);
                // Twenty markers cover 20 * 128 pixels of world.
                for (int index = 0; index < 20; ++index) {
                    graphics.setColor(-255);
                    // Markers sit 128 pixels apart and scroll left as scrollX grows. With
                    // scrollX 100, marker 1 lands at 61 + 128 - 100 = 89.
                    graphics.fillRect(61 + (index << 7) - this.scrollX, 50 + this.shakeY, 5, 5);
                }
            }
        }
        // The shakeY offset lasts one frame unless it is set again before the next draw.
        this.shakeY = 0;
    }

    /**
     * Flashes the screen while the special effect plays, swapping each frame between a dark and a
     * light fill. The colours depend on heroType, and stage 13 in mode 1 has its own pair.
     */
    private void drawFlash(Graphics graphics) {
        if (mode == 1 && stage == 13) {
            // bonusTimer advances once per call, so the colour flips every frame. It flashes only
            // while bonusReady holds and energy is not negative.
            if (this.bonusReady && this.energy >= 0) {
                ++this.bonusTimer;
                if (heroType == 1) {
                    if (this.bonusTimer % 2 == 0) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 128, 160);
                    } else {
                        graphics.setColor(-3602147);
                        graphics.fillRect(0, 0, 128, 160);
                    }
                } else if (this.bonusTimer % 2 == 0) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 160);
                } else {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 128, 160);
                }
            }
        } else if (this.bonusReady && this.energy >= 0) {
            ++this.bonusTimer;
            if (this.bonusTimer % 2 == 0) {
                if (heroType == 1 || heroType == 0) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(-10957669);
                }
                graphics.fillRect(0, 0, 128, 160);
            } else {
                if (heroType == 0 || heroType == 2) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(-3602147);
                }
                graphics.fillRect(0, 0, 128, 160);
            }
        }
    }

    /**
     * Plays goAnim for 10 frames after a wave is cleared, then raises animDone for updateState.
     */
    private void drawAnimation(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (this.clearPending) {
            Animation.draw(this.goAnim, graphics, 96, 80, 0, this.goFrame, false);
            if (this.goFrame < Animation.frameCount(this.goAnim, 0)) {
                ++this.goFrame;
            } else {
                this.goFrame = 0;
            }
            ++this.animTick;
            if (this.animTick == 10) {
                this.clearPending = false;
                this.animDone = true;
                this.animTick = 0;
            }
        }
    }

    // ------------------------------------------------------------------
    // 渲染
    // ------------------------------------------------------------------

    private void paintBattle(Graphics g) {
        // Fight for mode 1; only stage 9 has content: walk-in, one enemy woken per wave, board,
        // player, enemy AI, combat, the filtered draw list, HUD, life bar, clear animation and the
        // mission-complete exit. keyState is forced to 5 on every frame here.
        keyState = 5;
        if (stage == 9) {
            // Walk-in on wave 0 only: the player moves 2 pixels right per frame until x 50.
            if (!this.active && this.currentState == 41 && this.wave == 0) {
                actionFrame++;
                baseX += 2;
                phase = 1;
                // When the player arrives, every slot except the one woken per wave is preset with
                // enemyHp -20, its flag set and action 4.
                if (baseX >= 50) {
                    this.active = true;
                    phase = 0;

                    // Covers slots 0..60. The skipped indices 1, 10, 20, 35, 40, 50 and 60 are the
                    // slots woken below, one per value of wave.
                    for (int i = 0; i < 61; ++i) {
                        if (i != 1 && i != 10 && i != 20 && i != 20 && i != 35 && i != 40 && i != 50
                                && i != 60) {
                            this.cellFlags[i] = true;
                            this.enemyHp[i] = -20;
                            LayoutTables.enemyActions[i] = 4;
                        }
                    }

                    // Wave 0 starts with slot 1 awake.
                    this.awake[1] = true;
                }
            }

            // Each wave wakes its slot only once, since awake guards it. It also clears that
            // wave's slotUnlocked entry, which the draw filter below reads.
            if (this.wave == 1 && !this.awake[10]) {
                this.awake[10] = true;
                this.slotUnlocked[this.wave] = false;
            }

            // Waves 2 to 5 also wait until scrollX passes a threshold (960, 1420, 1680, 2040).
            // Waves 1 and 6 fire as soon as wave reaches them.
            if (this.wave == 2 && this.scrollX > 960 && !this.awake[20]) {
                this.slotUnlocked[this.wave] = false;
                this.awake[20] = true;
            }

            if (this.wave == 3
                    && this.scrollX > 1420 && !this.awake[35]) {
                this.slotUnlocked[this.wave] = false;
                this.awake[35] = true;
            }

            if (this.wave == 4 && this.scrollX > 1680 && !this.awake[40]) {
                this.slotUnlocked[this.wave] = false;
                this.awake[40] = true;
            }

            if (this.wave == 5 && this.scrollX > 2040 && !this.awake[50]) {
                this.slotUnlocked[this.wave] = false;
                this.awake[50] = true;
            }

            if (this.wave == 6 && !this.awake[60]) {
                this.slotUnlocked[this.wave] = false;
                this.awake[60] = true;
            }

            // Enemy AI runs before combat here, the reverse of the tutorial order.
            this.updateAndDrawBoard(g);
            this.drawFlash(g);
            this.updateAndDraw(g);
            this.updateAndPaintSprites(g);
            this.updateCombat();
            g.setClip(0, 0, 128, 160);

            // Draw filter for the sorted list. Index 0 is the player; index k > 0 is LayoutTables slot
            // k-1. Non-player entries are drawn only when x is in 0..128. Each wave
            // caps which indices are shown, and indices past the previous cap show only once
            // slotUnlocked for that wave is false. Index k is hidden when enemyHp[k-1] < 0 and
            // cellFlags[k-1] is set; for example, index 5 checks enemyHp[4].
            for (int i = 0; i < this.spriteList.length; ++i) {
                if ((this.spriteIds[i] == 0 || this.spriteX[i] >= 0 && this.spriteX[i] <= 128)
                        && (this.currentState != 74 || this.spriteIds[i] <= 0)
                        && (stage != 10 || (this.spriteIds[i] <= 0 || this.spriteIds[i] >= 40
                        || this.spriteIds[i] == 42 || this.spriteIds[i] == 43
                        || !(this.spriteIds[i] != 44 & this.spriteIds[i] != 48)) && this.spriteIds[i] <= 50)
                        && (stage >= 9 || mode == 0 || this.spriteIds[i] <= 0)
                        && (this.wave != 0 || (this.spriteIds[i] <= 10 || !this.slotUnlocked[this.wave])
                        && (mode != 2 && mode != 3 && mode != 4 || this.spriteIds[i] <= 10)
                        && (mode != 3 || stage >= 17 || this.spriteIds[i] <= 0))
                        && (this.wave != 1 || (this.spriteIds[i] <= 10 || !this.slotUnlocked[this.wave])
                        && this.spriteIds[i] <= 20)
                        && (this.wave != 2 || (this.spriteIds[i] <= 20 || !this.slotUnlocked[this.wave])
                        && this.spriteIds[i] <= 30)
                        && (this.wave != 3 || (this.spriteIds[i] <= 30 || !this.slotUnlocked[this.wave])
                        && this.spriteIds[i] <= 40)
                        && (this.wave != 4 || (this.spriteIds[i] <= 40 || !this.slotUnlocked[this.wave])
                        && this.spriteIds[i] <= 50)
                        && (this.wave != 5 || (this.spriteIds[i] <= 50 || !this.slotUnlocked[this.wave])
                        && this.spriteIds[i] <= 60
                        && (this.spriteIds[i] >= 51 || this.spriteIds[i] <= 0))
                        && (this.wave != 6 || (mode == 1
                        ? this.spriteIds[i] >= 61 || this.spriteIds[i] <= 0 || !this.slotUnlocked[this.wave]
                        : mode == 2 ? this.spriteIds[i] >= 61 || this.spriteIds[i] <= 0
                        : mode != 3 || (this.spriteIds[i] >= 61 || this.spriteIds[i] <= 0)
                        && (this.spriteIds[i] <= 60 || !this.slotUnlocked[this.wave])))
                        && (this.wave != 7 || (mode == 3 ? this.spriteIds[i] <= 0 || this.spriteIds[i] == 63
                        : mode == 2 ? this.spriteIds[i] <= 0 || this.spriteIds[i] == 61 : this.spriteIds[i] <= 0))
                        && (this.spriteIds[i] != 1 || this.enemyHp[0] >= 0 || !this.cellFlags[0])
                        && (this.spriteIds[i] != 2 || this.enemyHp[1] >= 0 || !this.cellFlags[1])
                        && (this.spriteIds[i] != 3 || this.enemyHp[2] >= 0 || !this.cellFlags[2])
                        && (this.spriteIds[i] != 4 || this.enemyHp[3] >= 0 || !this.cellFlags[3])
                        && (this.spriteIds[i] != 5 || this.enemyHp[4] >= 0 || !this.cellFlags[4])
                        && (this.spriteIds[i] != 6 || this.enemyHp[5] >= 0 || !this.cellFlags[5])
                        && (this.spriteIds[i] != 7 || this.enemyHp[6] >= 0 || !this.cellFlags[6])
                        && (this.spriteIds[i] != 8 || this.enemyHp[7] >= 0 || !this.cellFlags[7])
                        && (this.spriteIds[i] != 9 || this.enemyHp[8] >= 0 || !this.cellFlags[8])
                        && (this.spriteIds[i] != 10 || this.enemyHp[9] >= 0 || !this.cellFlags[9])
                        && (this.spriteIds[i] != 11 || this.enemyHp[10] >= 0 || !this.cellFlags[10])
                        && (this.spriteIds[i] != 12 || this.enemyHp[11] >= 0 || !this.cellFlags[11])
                        && (this.spriteIds[i] != 13 || this.enemyHp[12] >= 0 || !this.cellFlags[12])
                        && (this.spriteIds[i] != 14 || this.enemyHp[13] >= 0 || !this.cellFlags[13])
                        && (this.spriteIds[i] != 15 || this.enemyHp[14] >= 0 || !this.cellFlags[14])
                        && (this.spriteIds[i] != 16 || this.enemyHp[15] >= 0 || !this.cellFlags[15])
                        && (this.spriteIds[i] != 17 || this.enemyHp[16] >= 0 || !this.cellFlags[16])
                        && (this.spriteIds[i] != 18 || this.enemyHp[17] >= 0 || !this.cellFlags[17])
                        && (this.spriteIds[i] != 19 || this.enemyHp[18] >= 0 || !this.cellFlags[18])
                        && (this.spriteIds[i] != 20 || this.enemyHp[19] >= 0 || !this.cellFlags[19])
                        && (this.spriteIds[i] != 21 || this.enemyHp[20] >= 0 || !this.cellFlags[20])
                        && (this.spriteIds[i] != 22 || this.enemyHp[21] >= 0 || !this.cellFlags[21])
                        && (this.spriteIds[i] != 23 || this.enemyHp[22] >= 0 || !this.cellFlags[22])
                        && (this.spriteIds[i] != 24 || this.enemyHp[23] >= 0 || !this.cellFlags[23])
                        && (this.spriteIds[i] != 25 || this.enemyHp[24] >= 0 || !this.cellFlags[24])
                        && (this.spriteIds[i] != 26 || this.enemyHp[25] >= 0 || !this.cellFlags[25])
                        && (this.spriteIds[i] != 27 || this.enemyHp[26] >= 0 || !this.cellFlags[26])
                        && (this.spriteIds[i] != 28 || this.enemyHp[27] >= 0 || !this.cellFlags[27])
                        && (this.spriteIds[i] != 29 || this.enemyHp[28] >= 0 || !this.cellFlags[28])
                        && (this.spriteIds[i] != 30 || this.enemyHp[29] >= 0 || !this.cellFlags[29])
                        && (this.spriteIds[i] != 31 || this.enemyHp[30] >= 0 || !this.cellFlags[30])
                        && (this.spriteIds[i] != 32 || this.enemyHp[31] >= 0 || !this.cellFlags[31])
                        && (this.spriteIds[i] != 33 || this.enemyHp[32] >= 0 || !this.cellFlags[32])
                        && (this.spriteIds[i] != 34 || this.enemyHp[33] >= 0 || !this.cellFlags[33])
                        && (this.spriteIds[i] != 35 || this.enemyHp[34] >= 0 || !this.cellFlags[34])
                        && (this.spriteIds[i] != 36 || this.enemyHp[35] >= 0 || !this.cellFlags[35])
                        && (this.spriteIds[i] != 37 || this.enemyHp[36] >= 0 || !this.cellFlags[36])
                        && (this.spriteIds[i] != 38 || this.enemyHp[37] >= 0 || !this.cellFlags[37])
                        && (this.spriteIds[i] != 39 || this.enemyHp[38] >= 0 || !this.cellFlags[38])
                        && (this.spriteIds[i] != 40 || this.enemyHp[39] >= 0 || !this.cellFlags[39])
                        && (this.spriteIds[i] != 41 || this.enemyHp[40] >= 0 || !this.cellFlags[40])
                        && (this.spriteIds[i] != 42 || this.enemyHp[41] >= 0 || !this.cellFlags[41])
                        && (this.spriteIds[i] != 43 || this.enemyHp[42] >= 0 || !this.cellFlags[42])
                        && (this.spriteIds[i] != 44 || this.enemyHp[43] >= 0 || !this.cellFlags[43])
                        && (this.spriteIds[i] != 45 || this.enemyHp[44] >= 0 || !this.cellFlags[44])
                        && (this.spriteIds[i] != 46 || this.enemyHp[45] >= 0 || !this.cellFlags[45])
                        && (this.spriteIds[i] != 47 || this.enemyHp[46] >= 0 || !this.cellFlags[46])
                        && (this.spriteIds[i] != 48 || this.enemyHp[47] >= 0 || !this.cellFlags[47])
                        && (this.spriteIds[i] != 49 || this.enemyHp[48] >= 0 || !this.cellFlags[48])
                        && (this.spriteIds[i] != 50 || this.enemyHp[49] >= 0 || !this.cellFlags[49])
                        && (this.spriteIds[i] != 51 || this.enemyHp[50] >= 0 || !this.cellFlags[50])
                        && (this.spriteIds[i] != 52 || this.enemyHp[51] >= 0 || !this.cellFlags[51])
                        && (this.spriteIds[i] != 53 || this.enemyHp[52] >= 0 || !this.cellFlags[52])
                        && (this.spriteIds[i] != 54 || this.enemyHp[53] >= 0 || !this.cellFlags[53])
                        && (this.spriteIds[i] != 55 || this.enemyHp[54] >= 0 || !this.cellFlags[54])
                        && (this.spriteIds[i] != 56 || this.enemyHp[55] >= 0 || !this.cellFlags[55])
                        && (this.spriteIds[i] != 57 || this.enemyHp[56] >= 0 || !this.cellFlags[56])
                        && (this.spriteIds[i] != 58 || this.enemyHp[57] >= 0 || !this.cellFlags[57])
                        && (this.spriteIds[i] != 59 || this.enemyHp[58] >= 0 || !this.cellFlags[58])
                        && (this.spriteIds[i] != 60 || this.enemyHp[59] >= 0 || !this.cellFlags[59])) {
                    // Index 61 (enemyHp[60]) is handled here rather than in the filter. In modes 2
                    // and 4 a spent slot is still drawn but awake[60] is cleared. In other
                    // modes it is skipped.
                    if (this.spriteIds[i] == 61) {
                        if (mode != 2 && mode != 4) {
                            if (this.enemyHp[60] < 0 && this.cellFlags[60]) {
                                continue;
                            }
                        } else if (this.enemyHp[60] < 0 && this.cellFlags[60]) {
                            this.awake[60] = false;
                        }
                    }

                    if (this.spriteIds[i] != 62 || this.enemyHp[61] >= 0 || !this.cellFlags[61]) {
                        // Index 63 (enemyHp[62]) is the reverse: mode 3 keeps drawing it and clears
                        // awake[62], while other modes skip it.
                        if (this.spriteIds[i] == 63) {
                            if (mode == 3) {
                                if (this.enemyHp[62] < 0 && this.cellFlags[62]) {
                                    this.awake[62] = false;
                                }
                            } else if (this.enemyHp[62] < 0 && this.cellFlags[62]) {
                                continue;
                            }
                        }

                        if ((this.spriteIds[i] != 64 || this.enemyHp[63] >= 0 || !this.cellFlags[63])
                                && (this.spriteIds[i] != 65 || this.enemyHp[64] >= 0 || !this.cellFlags[64])
                                && (this.spriteIds[i] != 66 || this.enemyHp[65] >= 0 || !this.cellFlags[65])
                                && (this.spriteIds[i] != 67 || this.enemyHp[66] >= 0 || !this.cellFlags[66])
                                && (this.spriteIds[i] != 68 || this.enemyHp[67] >= 0 || !this.cellFlags[67])
                                && (this.spriteIds[i] != 69 || this.enemyHp[68] >= 0 || !this.cellFlags[68])
                                && (this.spriteIds[i] != 70 || this.enemyHp[69] >= 0 || !this.cellFlags[69])) {
                            Animation.draw(this.spriteList[i], g, this.spriteX[i], this.spriteY[i],
                                    this.spriteActions[i], this.spriteFrames[i], this.spriteFacingRight[i]);
                        }
                    }
                }
            }

            // The special effect draws only once the fight is active.
            if (this.active) {
                this.drawStageEffect(g);
            }

            this.drawHud(g);
            // The enemy bar shows for 10 frames after comboShown is set. The counter resets on
            // the 10th, and the bar is still drawn that frame.
            if (this.comboShown) {
                this.comboShownTicks++;
                if (this.comboShownTicks == 10) {
                    this.comboShown = false;
                    this.comboShownTicks = 0;
                }

                g.setClip(0, 0, 128, 160);
                if (this.comboHits > 0) {
                    g.setColor(16777215);
                    g.drawString("连击" + this.comboHits, (128 - GameCanvas.font.stringWidth("连击" + this.comboHits)) / 2, 80, 0);
                }

                // Life bar of barEnemy, 108 pixels at full life: hp 50 of 100 gives 54.
                // enemyMaxHp[barEnemy] must be nonzero for the division.
                int maxHp = this.enemyMaxHp[this.barEnemy];
                int hp = this.enemyHp[this.barEnemy];
                int barX = 10;
                int barY = 155;
                // Bar colour by starting life: up to 200, 201 to 400, and above 400, which also
                // gets a name label.
                if (maxHp <= 200) {
                    g.setColor(255, 0, 0);
                    g.fillRoundRect(barX, barY - 2, hp * 108 / maxHp, 5, 10, 10);
                    g.setColor(16777215);
                    g.drawRoundRect(barX, barY - 2, maxHp * 108 / maxHp, 5, 10, 10);
                }

                if (maxHp > 200 && maxHp <= 400) {
                    g.setColor(16776960);
                    g.fillRoundRect(barX, barY - 2, hp * 108 / maxHp, 5, 10, 10);
                    g.setColor(16777215);
                    g.drawRoundRect(barX, barY - 2, maxHp * 108 / maxHp, 5, 10, 10);
                }

                if (maxHp > 400) {
                    g.setColor(15631086);
                    g.fillRoundRect(barX, barY - 2, hp * 108 / maxHp, 5, 10, 10);
                    g.setColor(16777215);
                    g.drawRoundRect(barX, barY - 2, maxHp * 108 / maxHp, 5, 10, 10);
                    TextRenderer.drawText(g, "小混混", (128 - GameCanvas.font.stringWidth("小混混")) / 2, barY - 22, 0, -255, 16711680);
                }
            }

            this.drawAnimation(g);
            // && binds tighter than ||, so active applies only to the wave 0 term. The
            // indicator at (96,80) plays while the current wave's slot is not yet awake.
            if (this.active && this.wave == 0 && !this.awake[1]
                    || this.wave == 1 && !this.awake[10]
                    || this.wave == 2 && !this.awake[20]
                    || this.wave == 3 && !this.awake[35]
                    || this.wave == 4 && !this.awake[40]
                    || this.wave == 5 && !this.awake[50]
                    || this.wave == 6 && !this.awake[60]) {
                Animation.draw(this.goAnim, g, 96, 80, 0, this.goFrame, false);
                // The frame counts up to the value of Animation.frameCount and then wraps to 0.
                if (this.goFrame < Animation.frameCount(this.goAnim, 0)) {
                    ++this.goFrame;
                } else {
                    this.goFrame = 0;
                }
            }

            // enemyHp[60] at 0 or below ends the mission; the text bobs 4 pixels every five
            // frames.
            if (this.enemyHp[60] <= 0) {
                g.setClip(0, 0, 128, 160);
                if (GameCanvas.frameTick % 10 < 5) {
                    g.setFont(GameCanvas.font);
                    TextRenderer.drawText(g, "任务完成", (128 - GameCanvas.font.stringWidth("任务完成")) / 2, 68, 0, 16711680, 16777215);
                } else {
                    TextRenderer.drawText(g, "任务完成", (128 - GameCanvas.font.stringWidth("任务完成")) / 2, 72, 0, 16711680, 16777215);
                }

                // Stops the clear animation and input while the exit countdown runs.
                this.clearPending = false;
                this.active = false;
                if (this.exitCounter < 20) {
                    ++this.exitCounter;
                }

                if (this.exitCounter == 20) {
                    // After 20 frames control goes to GameCanvas state -6 with assets released and
                    // progress saved.
                    GameCanvas.loaded = false;
                    baseX = -50;
                    this.active = false;
                    facingRight = true;
                    GameCanvas.currentState = -6;
                    GameCanvas.loaded = false;
                    this.releaseResources();
                    this.active = false;
                    saveProgress();
                    return;
                }
            }

        }
    }

    /**
     * Sorts the draw list by y (spriteY) so lower sprites draw later and overlap higher ones.
     * All seven parallel arrays are swapped together so each entry stays intact. bossAnim,
     * spriteCount and bossActive serve as swap temporaries, so their previous values are
     * overwritten.
     */
    private void sortSprites() {
        int i;
        int j;
        // bubble sort by y so that lower sprites are drawn later
        for (i = 0; i < LayoutTables.enemyCount; ++i) {
            // j + 1 reaches LayoutTables.enemyCount, so every parallel array needs at least LayoutTables.enemyCount +
            // 1 entries: the player plus each enemy.
            for (j = 0; j < LayoutTables.enemyCount - i; ++j) {
                // The strict comparison keeps entries with equal y in their current order.
                if (this.spriteY[j] > this.spriteY[j + 1]) {
                    this.bossAnim = this.spriteList[j];
                    this.spriteList[j] = this.spriteList[j + 1];
                    this.spriteList[j + 1] = this.bossAnim;
                    this.spriteCount = this.spriteY[j];
                    this.spriteY[j] = this.spriteY[j + 1];
                    this.spriteY[j + 1] = this.spriteCount;
                    this.spriteCount = this.spriteX[j];
                    this.spriteX[j] = this.spriteX[j + 1];
                    this.spriteX[j + 1] = this.spriteCount;
                    this.spriteCount = this.spriteActions[j];
                    this.spriteActions[j] = this.spriteActions[j + 1];
                    this.spriteActions[j + 1] = this.spriteCount;
                    this.spriteCount = this.spriteFrames[j];
                    this.spriteFrames[j] = this.spriteFrames[j + 1];
                    this.spriteFrames[j + 1] = this.spriteCount;
                    this.spriteCount = this.spriteIds[j];
                    this.spriteIds[j] = this.spriteIds[j + 1];
                    this.spriteIds[j + 1] = this.spriteCount;
                    this.bossActive = this.spriteFacingRight[j];
                    this.spriteFacingRight[j] = this.spriteFacingRight[j + 1];
                    this.spriteFacingRight[j + 1] = this.bossActive;
                }
            }
        }

        // After sorting, each entry is refilled from its source by index, so the order persists
        // but positions are current. Index k takes LayoutTables slot k-1, index 0 takes the player
        // statics, and negative indices are left unchanged.
        for (i = 0; i < LayoutTables.enemyCount + 1; ++i) {
            // Each entry scans every enemy slot for the one whose number matches its id.
            if (this.spriteIds[i] > 0) {
                for (j = 0; j < LayoutTables.enemyCount; ++j) {
                    if (this.spriteIds[i] == j + 1) {
                        this.spriteX[i] = LayoutTables.enemyX[j];
                        this.spriteY[i] = LayoutTables.enemyY[j];
                        this.spriteActions[i] = LayoutTables.enemyActions[j];
                        this.spriteFrames[i] = LayoutTables.enemyFrames[j];
                        this.spriteFacingRight[i] = LayoutTables.enemyFacingRight[j];
                    }
                }
            }

            if (this.spriteIds[i] == 0) {
                this.spriteX[i] = baseX;
                this.spriteY[i] = baseY;
                this.spriteActions[i] = phase;
                this.spriteFrames[i] = actionFrame;
                this.spriteFacingRight[i] = facingRight;
            }
        }
    }

    /**
     * Every caller gives a power total of 68. The energy label starts 10 px after the end of the
     * power label.
     */
    private void drawEnergy(Graphics g, int total, int power) {
        g.setColor(16777215);
        g.drawString("异能" + power + "/" + total, 5, 20, 0);
        g.setColor(-255);
        // The energy count is drawn right of the power text, in a second colour.
        g.drawString("能量" + this.energy, 5 + GameCanvas.font.stringWidth("异能" + power + "/" + total) + 10, 20, 0);
    }

    private static void drawLabel(Graphics g, int x, int y, String text) {
        g.setColor(0);
        g.setFont(GameCanvas.font);
        g.setClip(0, 0, 128, 160);
        // drawText takes its own colours, so the setColor(0) above does not choose the text
        // colour.
        TextRenderer.drawText(g, text, x, y, 0, -255, 0);
    }

    /**
     * Applies frame effects: a pending hit freeze, turning specialPending into phase 8, and
     * drawing the special animation.
     */
    private void drawStageEffect(Graphics g) {

        g.setClip(0, 0, 128, 160);

        // While pendingHits is positive, every frame resets enemy frames and forces actions. Stage
        // 13 gives all enemies action 5. Other stages give only awake ones action 4. The player is
        // set to phase 0, facing right.
        if (this.pendingHits > 0) {
            // Resetting enemyTimers keeps the enemy AI at the start of its windows while the
            // freeze lasts.
            for (int i = 0; i < LayoutTables.enemyCount; ++i) {
                this.enemyTimers[i] = 0;
                if (stage == 13) {
                    LayoutTables.enemyActions[i] = 5;
                } else if (this.awake[i]) {
                    LayoutTables.enemyActions[i] = 4;
                }
            }

            phase = 0;
            facingRight = true;
        }

        // The special from key 3 becomes phase 8 here, so it starts on the next player update.
        if (this.specialPending) {
            this.specialPending = false;
            actionFrame = 0;
            phase = 8;
        }

        // exclamation animation, played twice
        if (this.bonusReady && this.energy >= 0) {
            // Drawn at the player's position. The return below skips the completion check until
            // the last frame: with N frames one play takes N + 1 calls, and the effect ends after
            // the second play.
            Animation.draw(this.specialAnim, g, baseX, baseY, 0, this.specialFrame, false);
            if (this.specialFrame < Animation.frameCount(this.specialAnim, 0)) {
                ++this.specialFrame;
                return;
            }
            this.specialFrame = 0;
            this.bonusCount++;
            if (this.bonusCount == 2) {
                this.bonusReady = false;
                this.bonusCount = 0;
            }
        }
    }

    /**
     * Update player animation/movement each frame.
     */
    private void updateAndDraw(Graphics g) {
        // The continue prompt freezes the player.
        if (this.currentState == 73) {
            return;
        }
        // Player death sequence.
        if (this.dying) {
            // The death pose (phase 5, frame 4) is held every call. Below highestMode 4 it ends
            // after 11 calls; otherwise dying stays set and comboTimer keeps growing.
            BattleScreen.phase = 5;
            BattleScreen.actionFrame = 4;
            this.comboTimer++;
            if (BattleScreen.highestMode < 4 && this.comboTimer > 10) {
                this.hitActive = true;
                this.dying = false;
                this.comboTimer = 0;
            }
        }
        // Clamp the player position outside mode 0.
        if (BattleScreen.mode != 0) {
            if (BattleScreen.baseX > 120) {
                // During a lunge the edge pushes back 20 pixels instead of clamping.
                if (BattleScreen.phase == 6) {
                    BattleScreen.baseX -= 20;
                } else {
                    BattleScreen.baseX = 120;
                }
            }
            if (BattleScreen.baseX < 15 && this.active) {
                if (BattleScreen.phase == 6) {
                    BattleScreen.baseX += 20;
                } else {
                    BattleScreen.baseX = 15;
                }
            }
            // A dash near either edge is pushed 10 pixels back inward.
            if (BattleScreen.baseX < 25 && BattleScreen.phase == 2) {
                BattleScreen.baseX += 10;
            }
            if (BattleScreen.baseX > 109 && BattleScreen.phase == 2) {
                BattleScreen.baseX -= 10;
            }
            // Keep the player within the vertical band (105..160).
            if (BattleScreen.baseY < 105 && BattleScreen.mode != 3) {
                BattleScreen.baseY += BattleScreen.speedLevel;
            }
            if (BattleScreen.baseY >= 160) {
                BattleScreen.baseY -= BattleScreen.speedLevel;
            }
            // Lower bound for mode 3.
            if (BattleScreen.mode == 3) {
                if (BattleScreen.baseY >= 137) {
                    BattleScreen.baseY -= BattleScreen.speedLevel;
                }
            }
        }
        // Clamp the player position in mode 0.
        if (BattleScreen.mode == 0) {
            // In the tutorial x beyond 122 snaps to 117.
            if (BattleScreen.baseX > 122) {
                BattleScreen.baseX = 117;
            }
            if (BattleScreen.baseX < 10 && this.active) {
                BattleScreen.baseX = 10;
            }
        }
        // Draw the player on stages 10 and 12 outside mode 3.
        if ((BattleScreen.stage == 12 && BattleScreen.mode != 3) || (BattleScreen.stage == 10 && BattleScreen.mode != 3)) {
            Animation.draw(this.heroAnim, g, BattleScreen.baseX, BattleScreen.baseY, BattleScreen.phase, BattleScreen.actionFrame, BattleScreen.facingRight);
        }
        // Blink timer.
        if (this.blinking) {
            this.blinkTimer++;
        }
        if (this.blinkTimer >= 60) {
            this.blinkTimer = 0;
            this.blinking = false;
        }
        // Count frames with any direction held.
        if (this.walkDirections[1] || this.walkDirections[0] || this.walkDirections[2] || this.walkDirections[3]) {
            // walkDirections 0..3 are left, right, up and down.
            this.walkTicks++;
        }
        // --- State machine: process current phase/action ---
        switch (BattleScreen.phase) {
            // Phase 0: Idle -- cycle through animation frames.
            case 0: {
                // The idle frame is idleTicks / 2: idleTicks 7 gives frame 3. At the last frame
                // both restart.
                if (BattleScreen.actionFrame < Animation.frameCount(this.heroAnim, BattleScreen.phase)) {
                    BattleScreen.actionFrame = ++BattleScreen.idleTicks / 2;
                } else {
                    BattleScreen.actionFrame = 0;
                    BattleScreen.idleTicks = 0;
                }
                return;
            }
            // Phase 1: Walking -- move player based on walkDirections.
            case 1: {
                // Facing right, the right flag wins over up and down; facing left, the left flag
                // wins. This case does not advance actionFrame, which updateState does; it only
                // wraps it.
                if (BattleScreen.facingRight) {
                    if (this.walkDirections[1]) {
                        // Walk right.
                        if (BattleScreen.baseX < 128 - BattleScreen.speedLevel) {
                            BattleScreen.baseX += BattleScreen.speedLevel;
                        }
                        this.walkDirections[0] = false;
                    } else if (this.walkDirections[2]) {
                        // Walk up.
                        if (BattleScreen.baseY > 105 && BattleScreen.mode != 3) {
                            BattleScreen.baseY -= BattleScreen.speedLevel;
                        }
                        if (BattleScreen.baseY > 92 && BattleScreen.mode == 3) {
                            BattleScreen.baseY -= BattleScreen.speedLevel;
                        }
                        if (BattleScreen.baseY > 92 && BattleScreen.mode == 0) {
                            BattleScreen.baseY -= BattleScreen.speedLevel;
                        }
                    } else if (this.walkDirections[3]) {
                        // Walk down.
                        if (BattleScreen.baseY >= 105 && BattleScreen.baseY < 160 && BattleScreen.mode != 3) {
                            BattleScreen.baseY += BattleScreen.speedLevel;
                        }
                        if (BattleScreen.baseY < 137 && BattleScreen.mode == 3) {
                            BattleScreen.baseY += BattleScreen.speedLevel;
                        }
                        if (BattleScreen.baseY < 137 && BattleScreen.mode == 0) {
                            BattleScreen.baseY += BattleScreen.speedLevel;
                        }
                    }
                } else if (this.walkDirections[0]) {
                    // Walk left.
                    if (BattleScreen.baseX > BattleScreen.speedLevel) {
                        BattleScreen.baseX -= BattleScreen.speedLevel;
                    }
                } else if (this.walkDirections[2]) {
                    if (BattleScreen.baseY > 105 && BattleScreen.mode != 3) {
                        BattleScreen.baseY -= BattleScreen.speedLevel;
                    }
                    if (BattleScreen.baseY > 92 && BattleScreen.mode == 3) {
                        BattleScreen.baseY -= BattleScreen.speedLevel;
                    }
                    if (BattleScreen.baseY > 92 && BattleScreen.mode == 0) {
                        BattleScreen.baseY -= BattleScreen.speedLevel;
                    }
                } else if (this.walkDirections[3]) {
                    if (BattleScreen.baseY < 160 && BattleScreen.mode != 3) {
                        BattleScreen.baseY += BattleScreen.speedLevel;
                    }
                    if (BattleScreen.baseY < 137 && BattleScreen.mode == 3) {
                        BattleScreen.baseY += BattleScreen.speedLevel;
                    }
                    if (BattleScreen.baseY < 137 && BattleScreen.mode == 0) {
                        BattleScreen.baseY += BattleScreen.speedLevel;
                    }
                }
                if (BattleScreen.actionFrame >= Animation.frameCount(this.heroAnim, BattleScreen.phase)) {
                    BattleScreen.actionFrame = 0;
                    return;
                }
                break;
            }
            // Phase 2: Dash -- fast burst movement in facing direction.
            case 2: {
                if (BattleScreen.facingRight) {
                    if (this.walkDirections[1]) {
                        // Dash right; speed grows with elapsed ticks, capped at 10.
                        int spd = 5 + (this.elapsedTicks << 2) / 5;
                        // Example: elapsedTicks 3 gives 5 + 12 / 5 = 7, and from elapsedTicks 7 on
                        // the cap of 10 applies.
                        if (BattleScreen.baseX < 128 - BattleScreen.speedLevel) {
                            BattleScreen.baseX += ((spd > 10) ? 10 : spd);
                        }
                    }
                    if (this.walkDirections[2]) {
                        int spd = 5 + (this.elapsedTicks << 2) / 5;
                        if (BattleScreen.baseY > 105 && BattleScreen.mode != 3) {
                            BattleScreen.baseY -= ((spd > 10) ? 10 : spd);
                        }
                        if (BattleScreen.baseY > 92 && BattleScreen.mode == 3) {
                            BattleScreen.baseY -= ((spd > 10) ? 10 : spd);
                        }
                    }
                    if (this.walkDirections[3]) {
                        int spd = 5 + (this.elapsedTicks << 2) / 5;
                        if (BattleScreen.baseY < 160 && BattleScreen.mode != 3) {
                            BattleScreen.baseY += ((spd > 10) ? 10 : spd);
                        }
                        if (BattleScreen.baseY < 137 && BattleScreen.mode == 3) {
                            BattleScreen.baseY += ((spd > 10) ? 10 : spd);
                        }
                    }
                } else {
                    // Dash left.
                    if (this.walkDirections[0]) {
                        // The left dash moves by speedLevel, not by the ramped speed.
                        if (BattleScreen.baseX > BattleScreen.speedLevel) {
                            BattleScreen.baseX -= BattleScreen.speedLevel;
                        }
                    }
                    if (this.walkDirections[2]) {
                        int spd = 5 + (this.elapsedTicks << 2) / 5;
                        if (BattleScreen.baseY > 105 && BattleScreen.mode != 3) {
                            BattleScreen.baseY -= ((spd > 10) ? 10 : spd);
                        }
                        if (BattleScreen.baseY > 92 && BattleScreen.mode == 3) {
                            BattleScreen.baseY -= ((spd > 10) ? 10 : spd);
                        }
                    }
                    if (this.walkDirections[3]) {
                        int spd = 5 + (this.elapsedTicks << 2) / 5;
                        if (BattleScreen.baseY < 160 && BattleScreen.mode != 3) {
                            BattleScreen.baseY += ((spd > 10) ? 10 : spd);
                        }
                        if (BattleScreen.baseY < 137 && BattleScreen.mode == 3) {
                            BattleScreen.baseY += ((spd > 10) ? 10 : spd);
                        }
                    }
                }
                // Advance the dash animation, looping at the end.
                if (BattleScreen.actionFrame < Animation.frameCount(this.heroAnim, BattleScreen.phase)) {
                    ++BattleScreen.actionFrame;
                } else {
                    BattleScreen.actionFrame = 0;
                }
                // keyState moves from 1 to 2 during a dash.
                if (BattleScreen.keyState != 1) {
                    break;
                }
                BattleScreen.keyState = 2;
                return;
            }
            // Phase 3: Attack -- combo slash sequence with hit detection.
            case 3: {
                // Combo finisher. The loop body runs once per enemy slot, so enemyTicks and
                // actionFrame can advance several times in one call. LayoutTables.enemyCount must be
                // nonzero here, or the modulo throws ArithmeticException.
                if (this.comboCount >= 5) {
                    // Combo finisher: sweep forward, carrying hit enemies along.
                    for (int e = 0; e < this.wasHit.length; ++e) {
                        if (BattleScreen.actionFrame < 26) {
                            ++BattleScreen.enemyTicks;
                            // Advance the frame once every enemy-count ticks.
                            if (BattleScreen.actionFrame > 21) {
                                if (BattleScreen.enemyTicks % LayoutTables.enemyCount == 0) {
                                    ++BattleScreen.actionFrame;
                                }
                            }
                            else if (BattleScreen.enemyTicks % LayoutTables.enemyCount == 0) {
                                ++BattleScreen.actionFrame;
                            }
                            // Repeat frames 18..22 a few times before finishing.
                            if (!this.wasHit[e]) {
                                if (BattleScreen.actionFrame < 18) {
                                    this.comboActive = true;
                                }
                                if (BattleScreen.actionFrame >= 18 && BattleScreen.actionFrame <= 22 && this.comboActive) {
                                    BattleScreen.actionFrame = 20;
                                    ++this.comboMax;
                                    if (this.comboMax > 5) {
                                        this.comboActive = false;
                                        this.comboMax = 0;
                                        BattleScreen.actionFrame = 18;
                                    }
                                }
                                if (BattleScreen.actionFrame >= 25) {
                                    this.comboCount = 0;
                                }
                            }
                            if (this.wasHit[e]) {
                                if (BattleScreen.actionFrame < 18) {
                                    this.comboActive = true;
                                }
                                if (BattleScreen.actionFrame >= 18 && BattleScreen.actionFrame <= 22) {
                                    if (this.comboActive) {
                                        BattleScreen.actionFrame = 20;
                                        ++this.comboMax;
                                        if (this.comboMax > 5) {
                                            this.comboActive = false;
                                            this.comboMax = 0;
                                            BattleScreen.actionFrame = 18;
                                        }
                                    }
                                    // Push the enemy along with the player and play its hit animation.
                                    if (BattleScreen.facingRight) {
                                        BattleScreen.baseX += 5;
                                        if (this.enemyHp[e] > 0 && BattleScreen.baseX < 93) {
                                            LayoutTables.enemyX[e] = BattleScreen.baseX + 10;
                                        }
                                        if (LayoutTables.enemyTypes[e] != 6 && LayoutTables.enemyTypes[e] != 7) {
                                            LayoutTables.enemyActions[e] = 3;
                                        }
                                        else {
                                            LayoutTables.enemyActions[e] = 4;
                                        }
                                    }
                                    else {
                                        BattleScreen.baseX -= 5;
                                        if (this.enemyHp[e] > 0 && BattleScreen.baseX > 35) {
                                            LayoutTables.enemyX[e] = BattleScreen.baseX - 10;
                                        }
                                        if (LayoutTables.enemyTypes[e] != 6 && LayoutTables.enemyTypes[e] != 7) {
                                            LayoutTables.enemyActions[e] = 3;
                                        }
                                        else {
                                            LayoutTables.enemyActions[e] = 4;
                                        }
                                    }
                                }
                                if (BattleScreen.actionFrame >= 23) {
                                    if (BattleScreen.facingRight && BattleScreen.baseX < 93) {
                                        BattleScreen.baseX += 5;
                                    }
                                    else if (!BattleScreen.facingRight && BattleScreen.baseX > 35) {
                                        BattleScreen.baseX -= 5;
                                    }
                                    if (LayoutTables.enemyTypes[e] != 6 && LayoutTables.enemyTypes[e] != 7) {
                                        LayoutTables.enemyFrames[e] = 0;
                                        LayoutTables.enemyActions[e] = 4;
                                    }
                                    else {
                                        LayoutTables.enemyActions[e] = 5;
                                        LayoutTables.enemyFrames[e] = 0;
                                    }
                                }
                            }
                        }
                        else {
                            this.comboCount = 0;
                            BattleScreen.enemyTicks = 0;
                        }
                    }
                }
                else if (this.comboCount == 0) {
                    // Single slash attack.
                    if (BattleScreen.actionFrame < 4) {
                        ++BattleScreen.enemyTicks;
                        final int tempSpeed = 0;
                        if (tempSpeed == 0) {
                            ++BattleScreen.actionFrame;
                            if (this.comboCount > 1) {
                                for (int e = 0; e < this.wasHit.length; ++e) {
                                    if (this.wasHit[e] && LayoutTables.enemyActions[e] != 4) {
                                        if (BattleScreen.facingRight) {
                                            if (this.enemyHp[e] > 0 && BattleScreen.baseX < 93) {
                                                LayoutTables.enemyX[e] = BattleScreen.baseX + 35;
                                            }
                                        }
                                        else if (this.enemyHp[e] > 0 && BattleScreen.baseX > 35) {
                                            LayoutTables.enemyX[e] = BattleScreen.baseX - 35;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else {
                        BattleScreen.enemyTicks = 0;
                        BattleScreen.phase = 0;
                        BattleScreen.actionFrame = 0;
                    }
                }
                else if (BattleScreen.actionFrame < 4 * this.comboCount) {
                    // Multi-hit combo: four frames per hit, pushing hit enemies along.
                    ++BattleScreen.enemyTicks;
                    final int tempSpeed = 0;
                    if (tempSpeed == 0) {
                        // comboCount 3 plays frames up to 12, one per tick.
                        ++BattleScreen.actionFrame;
                        if (this.comboCount > 1) {
                            for (int e = 0; e < this.wasHit.length; ++e) {
                                if (this.wasHit[e] && LayoutTables.enemyActions[e] != 4) {
                                    if (BattleScreen.facingRight) {
                                        if (this.enemyHp[e] > 0 && BattleScreen.baseX < 93) {
                                            LayoutTables.enemyX[e] = BattleScreen.baseX + 35;
                                        }
                                    }
                                    else if (this.enemyHp[e] > 0 && BattleScreen.baseX > 35) {
                                        LayoutTables.enemyX[e] = BattleScreen.baseX - 35;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Once the chain's frames are done the counter resets, letting key 5 start the
                    // next hit; updateState returns the player to idle when the window passes.
                    BattleScreen.enemyTicks = 0;
                }
                // Advance the key-state sequence.
                if (BattleScreen.keyState != 0) {
                    break;
                }
                // keyState moves from 0 to 1 on an attack tick.
                BattleScreen.keyState = 1;
                return;
            }
            // Phase 4: Hurt -- advance the animation every second tick, then return to idle.
            case 4: {
                if (BattleScreen.actionFrame < Animation.frameCount(this.heroAnim, BattleScreen.phase)) {
                    ++this.attackTicks;
                    if (this.attackTicks % 2 == 0) {
                        ++BattleScreen.actionFrame;
                    }
                    break;
                }
                BattleScreen.actionFrame = 0;
                BattleScreen.phase = 0;
                this.attackTicks = 0;
                return;
            }
            // Phase 5: Knockback -- player is pushed away from the enemy.
            case 5: {
                // Knockback moves 25 per frame for the first three frames, up to 75, within
                // 15..225. knockbackRight true pushes right.
                if (BattleScreen.actionFrame < 3) {
                    // Move left or right based on the knockbackRight direction.
                    if (this.knockbackRight && BattleScreen.baseX < 225) {
                        BattleScreen.baseX += 25;
                    }
                    else if (!this.knockbackRight && BattleScreen.baseX > 15) {
                        BattleScreen.baseX -= 25;
                    }
                }
                if (BattleScreen.actionFrame < Animation.frameCount(this.heroAnim, BattleScreen.phase)) {
                    ++BattleScreen.actionFrame;
                    return;
                }
                // At the last frame the player stays in phase 5 until heroLife is above 0.
                if (this.heroLife > 0) {
                    this.chargeTicks = 0;
                    BattleScreen.phase = 0;
                    BattleScreen.actionFrame = 0;
                    return;
                }
                break;
            }
            // Phase 6: Lunge forward.
            case 6: {
                // The lunge moves 20 pixels per frame and stops two frames before the end of the
                // animation; beyond x 205 or below x 35 it keeps animating without moving.
                if (BattleScreen.actionFrame + 2 < Animation.frameCount(this.heroAnim, BattleScreen.phase)) {
                    ++BattleScreen.actionFrame;
                    if (BattleScreen.facingRight) {
                        if (BattleScreen.baseX < 205) {
                            BattleScreen.baseX += 20;
                            break;
                        }
                    }
                    else if (BattleScreen.baseX > 35) {
                        BattleScreen.baseX -= 20;
                        break;
                    }
                }
                else {
                    BattleScreen.actionFrame = 0;
                    BattleScreen.phase = 0;
                    BattleScreen.speedLevel = BattleScreen.defaultSpeed;
                    this.comboCount = 0;
                    return;
                }
                break;
            }
            // Phase 7: loop the animation.
            case 7: {
                if (BattleScreen.actionFrame < Animation.frameCount(this.heroAnim, BattleScreen.phase)) {
                    ++BattleScreen.actionFrame;
                }
                else {
                    BattleScreen.actionFrame = 0;
                }
                // Advance the key state once the charge exceeds 68.
                if (BattleScreen.keyState != 2 || this.attackCharge <= 68) {
                    break;
                }
                BattleScreen.keyState = 3;
                return;
            }
            // Phase 8: Special attack.
            case 8: {
                // In mode 4 on stage 19 in state 45 the effect starts as soon as phase 8 runs.
                if (BattleScreen.mode == 4 && this.currentState == 45 && BattleScreen.stage == 19) {
                    this.bonusReady = true;
                }
                if (BattleScreen.actionFrame < Animation.frameCount(this.heroAnim, BattleScreen.phase)) {
                    ++BattleScreen.actionFrame;
                }
                else {
                    // At the end the effect flag is raised, so drawStageEffect plays the special
                    // animation and updateCombat applies special hits.
                    BattleScreen.actionFrame = 0;
                    BattleScreen.phase = 0;
                    this.bonusReady = true;
                    if (BattleScreen.mode == 0) {
                        BattleScreen.storyStep = 13;
                    }
                }
                if (BattleScreen.keyState == 3) {
                    BattleScreen.keyState = 4;
                    break;
                }
                break;
            }
        }
    }

    // --- Section: Combat and Hit Detection ---
    /**
     * Check player attacks against enemies and enemy attacks against player.
     * Handles effect hits, enemy hits on the player and player hits on enemies.
     */
    private void updateCombat() {
        if (this.currentState == 73) {
            return;
        }
        // Invulnerability frame countdown after taking a hit.
        if (this.invulnerable) {
            // The flag clears on the 51st call after it was set.
            ++this.invulnTicks;
            if (this.invulnTicks > 50) {
                this.invulnerable = false;
            }
        }
        // No lives left -- trigger defeat sequence.
        if (BattleScreen.lives <= 0 && this.currentState != 73) {
            this.spriteActions[0] = 5;
            this.spriteFrames[0] = 4;
            BattleScreen.phase = 5;
            BattleScreen.actionFrame = 4;
            // The continue prompt opens, and both progress and the world record are saved.
            this.nextState = 73;
            this.bonusReady = false;
            this.comboShown = false;
            // Writes slot 50, so LayoutTables.enemyActions must have at least 51 entries.
            LayoutTables.enemyActions[50] = 0;
            saveProgress();
            saveRecord(1);
            return;
        }
        // A box of width 0 means the current frame has none, and each check below tests for that
        // first.
        this.attackBox = Animation.attackBoxAt(this.heroAnim, BattleScreen.phase, BattleScreen.actionFrame);
        this.bodyBox = Animation.bodyBoxAt(this.heroAnim, BattleScreen.phase, BattleScreen.actionFrame);
        this.specialBox = Animation.attackBoxAt(this.specialAnim, 0, this.specialFrame);
        for (int i = 0; i < LayoutTables.enemyCount; ++i) {
            // Only enemies with enemyHp[i] >= 0 are checked, and in mode 4 only while active or on
            // stage 19. Every other enemy goes to the else branch and is forced into its end phase
            // on every call.
            if (this.enemyHp[i] >= 0 && (BattleScreen.mode != 4 || this.active || BattleScreen.stage == 19)) {
                this.enemyBodyBox = Animation.bodyBoxAt(LayoutTables.enemyAnims[i], LayoutTables.enemyActions[i], LayoutTables.enemyFrames[i]);
                this.enemyAttackBox = Animation.attackBoxAt(LayoutTables.enemyAnims[i], LayoutTables.enemyActions[i], LayoutTables.enemyFrames[i]);
                // Special effect hit detection: check if the effect reached this enemy.
                if (this.bonusReady && this.attackCharge > 0 && this.specialBox.width != 0 && GraphicsUtil.overlaps(BattleScreen.baseX - (BattleScreen.facingRight ? 120 : 100), BattleScreen.baseY - 50, this.specialBox.width, this.specialBox.height, LayoutTables.enemyX[i] - 17, LayoutTables.enemyY[i] - 10, this.enemyBodyBox.width, this.enemyBodyBox.height) && this.awake[i] && BattleScreen.stage != 19) {
                    if (LayoutTables.enemyTypes[i] == 6) {
                        LayoutTables.enemyActions[i] = 5;
                    }
                    else {
                        LayoutTables.enemyActions[i] = 4;
                    }
                    // The effect box lies 120 pixels left of the player when facing right, 100
                    // when facing left, and 50 above. Damage is 20 + heroLevel * attackPower, so
                    // heroLevel 4 deals 28.
                    this.barEnemy = i;
                    if (LayoutTables.enemyTypes[i] != 6 && LayoutTables.enemyTypes[i] != 7) {
                        this.enemyHp[i] -= 20 + BattleScreen.heroLevel * this.attackPower;
                    }
                    else {
                        this.enemyHp[i] -= 20 + BattleScreen.heroLevel * this.attackPower;
                    }
                    this.comboShown = true;
                }
                // Enemy attack -> player hit detection: enemy swings, player takes damage.
                if (this.enemyAttackBox.width != 0 && !this.invulnerable && BattleScreen.phase != 8 && GraphicsUtil.overlaps(LayoutTables.enemyX[i] - (LayoutTables.enemyFacingRight[i] ? -15 : 20), LayoutTables.enemyY[i] - 10, this.enemyAttackBox.width, this.enemyAttackBox.height, BattleScreen.baseX - (BattleScreen.facingRight ? 10 : 15), BattleScreen.baseY - 10, this.bodyBox.width, this.bodyBox.height)) {
                    // The enemy's box lies 15 pixels right of it when it faces right and 20 left
                    // otherwise. Taking a hit discards the pending hit count.
                    this.comboHits = 0;
                    // Damage is applied only outside mode 0 and only by an enemy with enemyHp above
                    // 0. The damage table slot depends on type and mode: type 6 uses [5] in mode
                    // 1, type 7 uses [6] in modes 2 and 3, type 1 uses [0] in mode 1, and any
                    // other type uses [1] in mode 1. Every other combination deals no damage.
                    if (BattleScreen.mode != 0 && this.enemyHp[i] > 0) {
                        this.recoveryTicks = 0;
                        if (this.heroLife > 0) {
                            if (LayoutTables.enemyTypes[i] == 6 || LayoutTables.enemyTypes[i] == 7) {
                              if (LayoutTables.enemyTypes[i] == 6) {
                                    if (BattleScreen.mode == 1) {
                                      // Incoming damage is scaled by (100 - (5 + heroLevel *
                                      // attackPower)) / 100, with a minimum of 1. For example,
                                      // an attack of 10 with heroLevel 1 and attackPower 10 gives
                                      // 10 * 85 / 100 = 8. If heroLevel * attackPower exceeds 95
                                      // the product turns negative, and the <= 0 branch takes the
                                      // 1-point minimum.
                                      if (LayoutTables.enemyAttack1[5] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100 <= 0) {
                                            --this.heroLife;
                                      }
                                      else {
                                        this.heroLife -= LayoutTables.enemyAttack1[5] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100;
                                      }
                                    }
                                }
                              if (LayoutTables.enemyTypes[i] == 7 && BattleScreen.mode == 2) {
                                  if (LayoutTables.enemyAttack1[6] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100 <= 0) {
                                        --this.heroLife;
                                    }
                                    else {
                                      this.heroLife -= LayoutTables.enemyAttack1[6] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100;
                                    }
                                }
                              if (LayoutTables.enemyTypes[i] == 7 && BattleScreen.mode == 3) {
                                  if (LayoutTables.enemyAttack1[6] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100 <= 0) {
                                        --this.heroLife;
                                    }
                                    else {
                                      this.heroLife -= LayoutTables.enemyAttack1[6] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100;
                                    }
                                }
                            }
                            else if (LayoutTables.enemyTypes[i] == 1) {
                              if (BattleScreen.mode == 1) {
                                    if (LayoutTables.enemyAttack1[0] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100 <= 0) {
                                        --this.heroLife;
                                    }
                                    else {
                                      this.heroLife -= LayoutTables.enemyAttack1[0] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100;
                                    }
                                }
                              else if (BattleScreen.mode == 1) {
                                    if (LayoutTables.enemyAttack1[0] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100 <= 0) {
                                        --this.heroLife;
                                    }
                                    else {
                                      this.heroLife -= LayoutTables.enemyAttack1[0] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100;
                                    }
                                }
                            }
                            else if (BattleScreen.mode == 1) {
                                if (LayoutTables.enemyAttack1[1] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100 <= 0) {
                                    --this.heroLife;
                                }
                                else {
                                  this.heroLife -= LayoutTables.enemyAttack1[1] * (100 - (5 + BattleScreen.heroLevel * this.attackPower)) / 100;
                                }
                            }
                        }
                        // A life is taken only in state 41 and only when not already dying. The
                        // count drops before the branch below. With highestMode above 3 or mode
                        // above 3, and lives left, the player is knocked back instead of entering
                        // the death sequence. heroLife is not restored here.
                        if (this.heroLife <= 0 && BattleScreen.lives > 0 && !this.dying && this.currentState == 41) {
                            --BattleScreen.lives;
                            if ((BattleScreen.highestMode > 3 && BattleScreen.lives != 0) || (BattleScreen.mode > 3 && BattleScreen.lives != 0)) {
                                this.nextState = 48;
                                BattleScreen.phase = 5;
                                saveRecord(1);
                                return;
                            }
                            saveRecord(1);
                            this.dying = true;
                            return;
                        }
                        else {
                            BattleScreen.phase = 4;
                            // The player turns to face the attacker.
                            BattleScreen.facingRight = !LayoutTables.enemyFacingRight[i];
                            if (this.chargeTicks < 6) {
                                ++this.chargeTicks;
                            }
                            else {
                                this.knockbackRight = LayoutTables.enemyFacingRight[i];
                                BattleScreen.actionFrame = 0;
                                BattleScreen.phase = 5;
                                this.invulnerable = true;
                                this.invulnTicks = 0;
                                // Type 2 attackers switch to their taunt, with their timer moved
                                // to t2.
                                if (LayoutTables.enemyTypes[i] == 2) {
                                    LayoutTables.enemyActions[i] = 5;
                                    this.enemyTimers[i] = this.enemyTimerWindows[i][2];
                                    this.behaviors[i] = 6;
                                }
                            }
                        }
                        // Type 7 always forces the hurt phase and pulls the enemy onto the
                        // player's row.
                        if (LayoutTables.enemyTypes[i] == 7) {
                            BattleScreen.phase = 4;
                        }
                        if (LayoutTables.enemyTypes[i] == 7) {
                            LayoutTables.enemyY[i] = BattleScreen.baseY;
                        }
                        else if (LayoutTables.enemyTypes[i] != 2 && LayoutTables.enemyTypes[i] != 1) {
                            this.enemyTimers[i] = this.enemyTimerWindows[i][1];
                            if (this.behaviors[i] != 11) {
                                this.behaviors[i] = 100;
                            }
                        }
                        this.shakeY = 2;
                        this.comboCount = 0;
                    }
                }
                // Player attack -> enemy hit detection: player swings, enemy takes damage.
                if (this.attackBox.width != 0 && GraphicsUtil.overlaps(BattleScreen.baseX - (BattleScreen.facingRight ? -15 : 45), BattleScreen.baseY - 10, this.attackBox.width, this.attackBox.height, LayoutTables.enemyX[i] - 17, LayoutTables.enemyY[i] - 10, this.enemyBodyBox.width, this.enemyBodyBox.height) && (this.awake[i] || BattleScreen.mode == 0)) {
                    this.attacking = true;
                    this.comboShown = true;
                    this.barEnemy = i;
                    this.attackFacing = BattleScreen.facingRight;
                    // A lunge hit counts at once and sends the enemy into its fall action; an
                    // ordinary hit plays the hit action, 3, for most types. Damage applies only
                    // outside mode 0.
                    if (BattleScreen.phase == 6) {
                        ++this.comboHits;
                        LayoutTables.enemyFrames[i] = 0;
                        if (LayoutTables.enemyTypes[i] == 6 || LayoutTables.enemyTypes[i] == 7) {
                            if (LayoutTables.enemyActions[i] != 5) {
                                LayoutTables.enemyFrames[i] = 0;
                            }
                            LayoutTables.enemyActions[i] = 5;
                        }
                        else {
                            if (LayoutTables.enemyActions[i] != 4) {
                                LayoutTables.enemyFrames[i] = 0;
                            }
                            LayoutTables.enemyActions[i] = 4;
                        }
                        if (BattleScreen.mode != 0) {
                            this.enemyHp[i] -= 20 + BattleScreen.heroLevel * this.attackPower;
                        }
                    }
                    else {
                        if (LayoutTables.enemyTypes[i] != 6 && LayoutTables.enemyTypes[i] != 7) {
                            if (LayoutTables.enemyActions[i] != 3) {
                                LayoutTables.enemyFrames[i] = 0;
                            }
                            LayoutTables.enemyActions[i] = 3;
                        }
                        else {
                            if (LayoutTables.enemyActions[i] != 4) {
                                LayoutTables.enemyFrames[i] = 0;
                            }
                            LayoutTables.enemyActions[i] = 4;
                        }
                        if (BattleScreen.mode != 0) {
                            this.enemyHp[i] -= 20 + BattleScreen.heroLevel * this.attackPower;
                        }
                    }
                    // Once enemyHp is negative the enemy enters its end phase here, and from the
                    // next call on it takes the skipped branch.
                    if (this.enemyHp[i] < 0) {
                        if (LayoutTables.enemyTypes[i] == 6) {
                            if (LayoutTables.enemyActions[i] != 5) {
                                LayoutTables.enemyFrames[i] = 0;
                            }
                            LayoutTables.enemyActions[i] = 5;
                        }
                        else {
                            if (LayoutTables.enemyActions[i] != 4) {
                                LayoutTables.enemyFrames[i] = 0;
                            }
                            LayoutTables.enemyActions[i] = 4;
                        }
                    }
                    // wasHit marks enemies the player has hit; the combo finisher drags those
                    // enemies along.
                    this.wasHit[i] = true;
                    // enemyTimers of -10 delays the enemy's next AI window by ten ticks; behavior
                    // 100 matches no behavior case.
                    this.enemyTimers[i] = -10;
                    this.shakeY = 2;
                    this.behaviors[i] = 100;
                }
            }
            else {
                // Defeated enemies, and in mode 4 every enemy while inactive off stage 19, are
                // held in their end action.
                if (LayoutTables.enemyTypes[i] == 6 || LayoutTables.enemyTypes[i] == 7) {
                    LayoutTables.enemyActions[i] = 5;
                }
                else {
                    LayoutTables.enemyActions[i] = 4;
                }
            }
        }
    }

    /**
     * Runs each enemy's AI and animation. An awake enemy advances its timer and picks a behavior
     * from its window; the action switch then advances the current animation, and the behavior
     * switch moves the enemy. Only types 1 and 2 have AI, and every enemy is clamped to the
     * walkable band.
     */
    private void updateAndPaintSprites(Graphics g) {
        // No enemy updates in the continue prompt or in state 48.
        if (currentState == 73) return;
        if (currentState == 48) return;
        for (int ci = 0; ci < LayoutTables.enemyCount; ci++) {
            // In modes 3 and 2 the objects at indices 62 and 60 stop their AI as soon as their
            // enemyHp go negative.
            if (mode == 3 && ci == 62 && enemyHp[ci] < 0) {
                awake[ci] = false;
            }
            else if (mode == 2 && ci == 60 && enemyHp[ci] < 0) {
                awake[ci] = false;
            }
            // A kind 6 object with depleted enemyHp stops its AI only once it has reached state 5.
            if (LayoutTables.enemyTypes[ci] == 6 && enemyHp[ci] < 0 && LayoutTables.enemyActions[ci] == 5) {
                awake[ci] = false;
            }
            // Negative enemyHp means the object is defeated. It is marked not hit and forced into
            // state 4, or state 5 for the case below.
            if (LayoutTables.enemyTypes[ci] != 6 && enemyHp[ci] < 0) {
                wasHit[ci] = false;
                if (LayoutTables.enemyTypes[ci] != 6 && (LayoutTables.enemyTypes[ci] != 7 || animSub == 7)) {
                    if (LayoutTables.enemyActions[ci] != 4) {
                        LayoutTables.enemyFrames[ci] = 0;
                    }
                    LayoutTables.enemyActions[ci] = 4;
                } else if (mode != 4) {
                    if (LayoutTables.enemyActions[ci] != 5) {
                        LayoutTables.enemyFrames[ci] = 0;
                    }
                    LayoutTables.enemyActions[ci] = 5;
                }
            }
            // The timer stands still while the enemy is falling (action 4).
            if(awake[ci]){
                if (LayoutTables.enemyActions[ci] != 4) {
                    enemyTimers[ci]++;
                }
                if (LayoutTables.enemyTypes[ci] == 2) {
                    // Timer windows from enemyTimerWindows: (t0, t1) approaches baseX/baseY, (t1, t2)
                    // holds position near the snapshot, past t2 taunts. The bounds are exclusive,
                    // so on a tick equal to t1 or t2 no branch runs and the previous behavior
                    // carries over.
                    if (enemyTimers[ci] > enemyTimerWindows[ci][0] && enemyTimers[ci] < enemyTimerWindows[ci][1]) {
                        // Type 2 stores the player position in comboSlotB and comboSlotC for its
                        // hold window. Later assignments override earlier ones, so the in-range
                        // block decides whenever the enemy is within x -128 to +240 of the player.
                        comboSlotB = baseX;
                        comboSlotC = baseY;
                        if (LayoutTables.enemyY[ci] < baseY) {
                            behaviors[ci] = 4;
                        }
                        if (LayoutTables.enemyY[ci] > baseY) {
                            behaviors[ci] = 3;
                        }
                        if (LayoutTables.enemyY[ci] > baseY - 2 && LayoutTables.enemyY[ci] < baseY + 2) {
                            behaviors[ci] = 0;
                        }
                        if (LayoutTables.enemyX[ci] < baseX - 128) {
                            behaviors[ci] = 2;
                        }
                        if (LayoutTables.enemyX[ci] > baseX + 128) {
                            behaviors[ci] = 1;
                        }
                        if (LayoutTables.enemyX[ci] < baseX + 240 && LayoutTables.enemyX[ci] > baseX - 128) {
                            if (LayoutTables.enemyX[ci] < baseX - 25) {
                                behaviors[ci] = 2;
                            } else if (LayoutTables.enemyX[ci] > baseX + 25) {
                                behaviors[ci] = 1;
                            } else if (LayoutTables.enemyY[ci] > baseY + 5) {
                                behaviors[ci] = 3;
                            } else if (LayoutTables.enemyY[ci] < baseY - 5) {
                                behaviors[ci] = 4;
                            } else {
                                if (LayoutTables.enemyY[ci] == baseY && LayoutTables.enemyX[ci] < baseX) {
                                    LayoutTables.enemyFacingRight[ci] = true;
                                }
                                if (LayoutTables.enemyY[ci] == baseY && LayoutTables.enemyX[ci] > baseX) {
                                    LayoutTables.enemyFacingRight[ci] = false;
                                }
                                // In striking range the enemy attacks and draws a fresh random
                                // threshold.
                                behaviors[ci] = 5;
                                thresholds[ci] = random.nextInt();
                            }
                        }
                    }
                    // Hold window: head for the stored position, switching to behavior 7 within 30
                    // pixels across and 5 rows.
                    if (enemyTimers[ci] > enemyTimerWindows[ci][1] && enemyTimers[ci] < enemyTimerWindows[ci][2]) {
                        if (LayoutTables.enemyActions[ci] != 4) {
                            if (LayoutTables.enemyY[ci] < comboSlotC) {
                                behaviors[ci] = 4;
                            }
                            if (LayoutTables.enemyY[ci] > comboSlotC) {
                                behaviors[ci] = 3;
                            }
                            if (LayoutTables.enemyY[ci] > comboSlotC - 2 && LayoutTables.enemyY[ci] < comboSlotC + 2) {
                                behaviors[ci] = 0;
                            }
                            if (LayoutTables.enemyX[ci] < comboSlotB - 128) {
                                behaviors[ci] = 2;
                            }
                            if (LayoutTables.enemyX[ci] > comboSlotB + 128) {
                                behaviors[ci] = 1;
                            }
                            if (LayoutTables.enemyX[ci] < comboSlotB + 128 && LayoutTables.enemyX[ci] > comboSlotB - 128) {
                                if (LayoutTables.enemyX[ci] < comboSlotB - 30) {
                                    behaviors[ci] = 2;
                                } else if (LayoutTables.enemyX[ci] > comboSlotB + 30) {
                                    behaviors[ci] = 1;
                                } else if (LayoutTables.enemyY[ci] > comboSlotC + 5) {
                                    behaviors[ci] = 3;
                                } else if (LayoutTables.enemyY[ci] < comboSlotC - 5) {
                                    behaviors[ci] = 4;
                                } else {
                                    behaviors[ci] = 7;
                                }
                            }
                        }
                    } else if (enemyTimers[ci] > enemyTimerWindows[ci][2]) {
                        // After t2 the enemy taunts.
                        behaviors[ci] = 6;
                    }
                    // At t3 the cycle starts again from the approach window.
                    if (enemyTimers[ci] == enemyTimerWindows[ci][3]) {
                        enemyTimers[ci] = 0;
                    }
                    if (LayoutTables.enemyActions[ci] == 4) {
                        behaviors[ci] = 100;
                    }
                } else if (LayoutTables.enemyTypes[ci] == 1) {
                    // Type 1 approaches by the same rules within ±128; in mode 0, reaching the
                    // player stops enemy 0's AI instead of attacking.
                    if (enemyTimers[ci] > enemyTimerWindows[ci][0] && enemyTimers[ci] < enemyTimerWindows[ci][1]) {
                        if (LayoutTables.enemyY[ci] < baseY) {
                            behaviors[ci] = 4;
                        }
                        if (LayoutTables.enemyY[ci] > baseY) {
                            behaviors[ci] = 3;
                        }
                        if (LayoutTables.enemyY[ci] > baseY - 2 && LayoutTables.enemyY[ci] < baseY + 2) {
                            behaviors[ci] = 0;
                        }
                        if (LayoutTables.enemyX[ci] < baseX - 128) {
                            behaviors[ci] = 2;
                        }
                        if (LayoutTables.enemyX[ci] > baseX + 128) {
                            behaviors[ci] = 1;
                        }
                        if (LayoutTables.enemyX[ci] < baseX + 128 && LayoutTables.enemyX[ci] > baseX - 128) {
                            if (LayoutTables.enemyX[ci] < baseX - 25) {
                                behaviors[ci] = 2;
                            } else if (LayoutTables.enemyX[ci] > baseX + 25) {
                                behaviors[ci] = 1;
                            } else if (LayoutTables.enemyY[ci] > baseY + 5) {
                                behaviors[ci] = 3;
                            } else if (LayoutTables.enemyY[ci] < baseY - 5) {
                                behaviors[ci] = 4;
                            } else {
                                if (LayoutTables.enemyY[ci] == baseY && LayoutTables.enemyX[ci] < baseX) {
                                    LayoutTables.enemyFacingRight[ci] = true;
                                }
                                if (LayoutTables.enemyY[ci] == baseY && LayoutTables.enemyX[ci] > baseX) {
                                    LayoutTables.enemyFacingRight[ci] = false;
                                }
                                thresholds[ci] = random.nextInt();
                                if (mode == 0) {
                                    awake[0] = false;
                                    if (baseX < LayoutTables.enemyX[ci] - 10) {
                                        canBuy = true;
                                    }
                                } else
                                    behaviors[ci] = 5;
                            }
                        }
                    }
                    // Type 1 hold window: comparing thresholds[ci] with a fresh random value picks
                    // one of two preference orders, keeping the enemy 26 to 53 pixels from the
                    // player on the side it faces.
                    if (enemyTimers[ci] > enemyTimerWindows[ci][1] && enemyTimers[ci] < enemyTimerWindows[ci][2]) {
                        if (LayoutTables.enemyActions[ci] != 4) {
                            if (facingRight) {
                                if (thresholds[ci] >= random.nextInt()) {
                                    if (LayoutTables.enemyX[ci] < baseX + 26) {
                                        behaviors[ci] = 2;
                                    } else {
                                        if (LayoutTables.enemyY[ci] < 150) {
                                            behaviors[ci] = 4;
                                        } else {
                                            if (LayoutTables.enemyX[ci] >= baseX + 53) {
                                                behaviors[ci] = 1;
                                            } else {
                                                if (LayoutTables.enemyY[ci] >= 107)
                                                    behaviors[ci] = 3;
                                            }
                                        }
                                    }
                                } else {
                                    if (LayoutTables.enemyX[ci] >= baseX + 53) {
                                        behaviors[ci] = 1;
                                    } else {
                                        if ((LayoutTables.enemyY[ci] >= 107 && mode != 3) || (LayoutTables.enemyY[ci] > 95 && mode == 3))
                                            behaviors[ci] = 3;
                                        else {
                                            if (LayoutTables.enemyX[ci] < baseX + 26)
                                                behaviors[ci] = 2;
                                            else {
                                                if ((LayoutTables.enemyY[ci] < 150 && mode != 3) || (LayoutTables.enemyY[ci] < 92 && mode == 3))
                                                    behaviors[ci] = 4;
                                            }
                                        }
                                    }
                                }
                            } else if (thresholds[ci] >= random.nextInt()) {
                                if (LayoutTables.enemyX[ci] < baseX - 53) {
                                    behaviors[ci] = 2;
                                } else {
                                    if (LayoutTables.enemyY[ci] < 150) {
                                        behaviors[ci] = 4;
                                    } else {
                                        if (LayoutTables.enemyX[ci] >= baseX - 26) {
                                            behaviors[ci] = 1;
                                        } else {
                                            if (LayoutTables.enemyY[ci] >= 107)
                                                behaviors[ci] = 3;
                                        }
                                    }
                                }
                            } else {
                                if (LayoutTables.enemyX[ci] >= baseX - 26) {
                                    behaviors[ci] = 1;
                                } else {
                                    if ((LayoutTables.enemyY[ci] >= 107 && mode != 3) || (LayoutTables.enemyY[ci] > 95 && mode == 3))
                                        behaviors[ci] = 3;
                                    else {
                                        if (LayoutTables.enemyX[ci] < baseX - 53)
                                            behaviors[ci] = 2;
                                        else {
                                            if ((LayoutTables.enemyY[ci] < 150 && mode != 3) || (LayoutTables.enemyY[ci] < 92 && mode == 3))
                                                behaviors[ci] = 4;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (enemyTimers[ci] > enemyTimerWindows[ci][2] && phase == 1) {
                        // After t2, while the player walks and faces an enemy that faces back, the
                        // enemy copies the player's vertical movement.
                        if (walkDirections[2] && facingRight && !LayoutTables.enemyFacingRight[ci] && LayoutTables.enemyX[ci] > baseX) {
                            behaviors[ci] = 3;
                        }
                        if (walkDirections[3] && facingRight && !LayoutTables.enemyFacingRight[ci] && LayoutTables.enemyX[ci] > baseX) {
                            behaviors[ci] = 4;
                        }
                        if (walkDirections[2] && !facingRight && LayoutTables.enemyFacingRight[ci] && LayoutTables.enemyX[ci] < baseX) {
                            behaviors[ci] = 3;
                        }
                        if (walkDirections[3] && !facingRight && LayoutTables.enemyFacingRight[ci] && LayoutTables.enemyX[ci] < baseX) {
                            behaviors[ci] = 4;
                        }
                    }
                    if (enemyTimers[ci] == enemyTimerWindows[ci][3]) {
                        enemyTimers[ci] = 0;
                    }
                    if (LayoutTables.enemyActions[ci] == 4) {
                        behaviors[ci] = 7;
                    }
                }
            }


            if (LayoutTables.enemyTypes[ci] == 2) {
                // Type 2 action switch: advances the running animation and ends the hit (3), fall
                // (4), taunt (5) and shout (6) actions.
                switch (LayoutTables.enemyActions[ci]) {
                    case 3:
                        // When the animation finishes the object returns to idle and comboHits
                        // counts it. With comboCount below 2 it is also marked not hit.
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                            LayoutTables.enemyActions[ci] = 0;
                            if (comboCount < 2) {
                                wasHit[ci] = false;
                            }
                            comboHits++;
                        }
                        break;
                    case 4:
                        if (LayoutTables.enemyActions[ci] != 4) {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            // Falling frames advance every third tick until frame 5, then every
                            // tick.
                            subTimers[ci]++;
                            if (LayoutTables.enemyFrames[ci] >= 5 || subTimers[ci] % 3 == 0) {
                                LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                            }
                            if (LayoutTables.enemyFrames[ci] < 5) {
                                if (attackFacing) {
                                    LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 10;
                                } else {
                                    LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 10;
                                }
                            }

                            // Past frame 20 the object returns to idle with its timers cleared.
                            // comboHits counts it only if it still has positive enemyHp and is awake.
                            if (LayoutTables.enemyFrames[ci] > 20) {
                                if (enemyHp[ci] > 0 && awake[ci]) {
                                    comboHits++;
                                }
                                wasHit[ci] = false;
                                LayoutTables.enemyFrames[ci] = 0;
                                LayoutTables.enemyActions[ci] = 0;
                                enemyTimers[ci] = 0;
                                subTimers[ci] = 0;
                                if (enemyHp[ci] < 0) {
                                    cellFlags[ci] = true;
                                }
                            }
                        } else {
                            if (enemyHp[ci] < 0) {
                                cellFlags[ci] = true;
                            }
                            wasHit[ci] = false;
                            LayoutTables.enemyFrames[ci] = 0;
                            LayoutTables.enemyActions[ci] = 0;
                            enemyTimers[ci] = 0;
                            subTimers[ci] = 0;
                        }
                        break;
                    case 5:
                        // The taunt loops while behavior 6 holds, drawing text 75 pixels above the
                        // enemy.
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            frameTick++;
                            if (frameTick % 3 == 0)
                                LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        g.setClip(0, 0, 128, 160);
                        TextRenderer.drawText(g, "哈哈", (128 - GameCanvas.font.stringWidth("哈哈")) / 2, LayoutTables.enemyY[ci] - 75, 0, -255, 16711680);
                        break;
                    case 6:
                        // The shout advances every second tick and steps 5 pixels in the facing
                        // direction, then returns to idle.
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            subTimers[ci]++;
                            if (subTimers[ci] % 2 == 0) {
                                LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                                if (!LayoutTables.enemyFacingRight[ci]) {
                                    LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 5;
                                } else {
                                    LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                                }
                            }
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                            LayoutTables.enemyActions[ci] = 0;
                            behaviors[ci] = 0;
                        }
                        g.setClip(0, 0, 128, 160);
                        if (heroType == 0) {
                            TextRenderer.drawText(g, "来吧泰雅", (128 - GameCanvas.font.stringWidth("来吧泰雅")) / 2, LayoutTables.enemyY[ci] - 75, 0, -255, 16711680);
                        } else {
                            TextRenderer.drawText(g, "来吧诺德", (128 - GameCanvas.font.stringWidth("来吧泰雅")) / 2, LayoutTables.enemyY[ci] - 75, 0, -255, 16711680);
                        }
                        break;
                }
                // Turns the AI's choice into an action and movement. Moves along y are 10 after t1
                // and 5 before; moves along x are 5, except off-screen before t1, where they are
                // 10.
                switch (behaviors[ci]) {
                    case 0:
                        LayoutTables.enemyActions[ci] = 0;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            // The idle animation runs at half rate. animTimers values 1, 2, 3, 4 give
                            // frames 0, 1, 1, 2. animTimers holds 100 entries, so object indices must
                            // stay below 100.
                            animTimers[ci] = animTimers[ci] + 1;
                            LayoutTables.enemyFrames[ci] = animTimers[ci] / 2;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                            animTimers[ci] = 0;
                        }
                        break;
                    // Behavior 1 decreases x, 2 increases x, 3 decreases y and 4 increases y.
                    // enemyFacingRight is set true for the increasing-x direction.
                    case 1:
                        LayoutTables.enemyFacingRight[ci] = false;
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        if (enemyTimers[ci] > enemyTimerWindows[ci][1]) {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 5;
                        } else if (LayoutTables.enemyX[ci] > 0 && LayoutTables.enemyX[ci] < 128) {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 5;
                        } else {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 10;
                        }
                        break;
                    case 2:
                        LayoutTables.enemyFacingRight[ci] = true;
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        if (enemyTimers[ci] > enemyTimerWindows[ci][1]) {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                        } else if (LayoutTables.enemyX[ci] > 0 && LayoutTables.enemyX[ci] < 128) {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                        } else {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 10;
                        }
                        break;
                    case 3:
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        if (enemyTimers[ci] > enemyTimerWindows[ci][1]) {
                            LayoutTables.enemyY[ci] = LayoutTables.enemyY[ci] - 10;
                        } else {
                            LayoutTables.enemyY[ci] = LayoutTables.enemyY[ci] - 5;
                        }
                        break;
                    case 4:
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        if (enemyTimers[ci] > enemyTimerWindows[ci][1]) {
                            LayoutTables.enemyY[ci] = LayoutTables.enemyY[ci] + 10;
                        } else {
                            LayoutTables.enemyY[ci] = LayoutTables.enemyY[ci] + 5;
                        }
                        break;
                    case 5:
                        // The attack pins the timer to t0 while it plays, so the approach window
                        // starts again; at the end the timer jumps to t1, entering the hold
                        // window.
                        if (LayoutTables.enemyActions[ci] != 2) {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        LayoutTables.enemyActions[ci] = 2;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                            enemyTimers[ci] = enemyTimerWindows[ci][0];
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                            enemyTimers[ci] = enemyTimerWindows[ci][1];
                        }
                        break;
                    case 6:
                        LayoutTables.enemyActions[ci] = 5;
                        break;
                    case 7:
                        LayoutTables.enemyActions[ci] = 6;
                        break;
                    case 8:
                        LayoutTables.enemyFacingRight[ci] = false;
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                        }
                        break;
                    case 9:
                        LayoutTables.enemyFacingRight[ci] = true;
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 5;
                        break;
                    case 10:
                        // Behavior 10 steps 5 pixels per tick on a fixed frame for 8 ticks, then
                        // idles.
                        LayoutTables.enemyActions[ci] = 2;
                        LayoutTables.enemyFrames[ci] = 3;
                        if (LayoutTables.enemyFacingRight[ci]) {
                            rightHits++;
                            if (rightHits >= 8) {
                                rightHits = 0;
                                behaviors[ci] = 0;
                            } else {
                                LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                            }
                        } else {
                            leftHits++;
                            if (leftHits >= 8) {
                                leftHits = 0;
                                behaviors[ci] = 0;
                            } else {
                                LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 5;
                            }
                        }
                        break;
                    case 11:
                        LayoutTables.enemyActions[ci] = 6;
                        break;
                }
            }
            // Type 1 uses the same two switches. x steps are 5 while the player idles, 3 + animSub
            // on screen otherwise and 10 off-screen; y steps are 1 + animSub.
            if (LayoutTables.enemyTypes[ci] == 1) {
                switch (LayoutTables.enemyActions[ci]) {
                    case 3:
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                            LayoutTables.enemyActions[ci] = 0;
                            if (comboCount < 2) {
                                wasHit[ci] = false;
                            }
                            comboHits++;
                        }
                        break;
                    case 4:
                        if (LayoutTables.enemyActions[ci] != 4) {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            subTimers[ci]++;
                            if (LayoutTables.enemyFrames[ci] >= 5 || subTimers[ci] % 3 == 0) {
                                LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                            }
                            if (LayoutTables.enemyFrames[ci] < 5) {
                                if (attackFacing) {
                                    LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 10;
                                } else {
                                    LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 10;
                                }
                            }
                            if (LayoutTables.enemyFrames[ci] > 20) {
                                if (enemyHp[ci] > 0 && awake[ci]) {
                                    comboHits++;
                                }
                                wasHit[ci] = false;
                                LayoutTables.enemyFrames[ci] = 0;
                                LayoutTables.enemyActions[ci] = 0;
                                enemyTimers[ci] = 0;
                                subTimers[ci] = 0;
                                if (enemyHp[ci] < 0) {
                                    cellFlags[ci] = true;
                                }
                            }
                        } else {
                            if (enemyHp[ci] < 0) {
                                cellFlags[ci] = true;
                            }
                            wasHit[ci] = false;
                            LayoutTables.enemyFrames[ci] = 0;
                            LayoutTables.enemyActions[ci] = 0;
                            enemyTimers[ci] = 0;
                            subTimers[ci] = 0;
                        }
                        break;
                    case 5:
                        // The type 1 taunt draws no text.
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            frameTick++;
                            if (frameTick % 3 == 0)
                                LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        break;
                    case 6:
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                            LayoutTables.enemyActions[ci] = 0;
                            behaviors[ci] = 0;
                        }
                        break;

                }
                switch (behaviors[ci]) {
                    case 0:
                        LayoutTables.enemyActions[ci] = 0;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            animTimers[ci] = animTimers[ci] + 1;
                            LayoutTables.enemyFrames[ci] = animTimers[ci] / 2;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                            animTimers[ci] = 0;
                        }
                        break;
                    case 1:
                        LayoutTables.enemyFacingRight[ci] = false;
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        if (phase == 0) {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 5;
                        } else if (LayoutTables.enemyX[ci] >= 0 && LayoutTables.enemyX[ci] <= 128) {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - (3 + animSub);
                        } else {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 10;
                        }
                        break;
                    case 2:
                        LayoutTables.enemyFacingRight[ci] = true;
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        if (phase == 0) {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                        } else if (LayoutTables.enemyX[ci] >= 0 && LayoutTables.enemyX[ci] <= 128) {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + (3 + animSub);
                        } else {
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 10;
                        }
                        break;
                    case 3:
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        LayoutTables.enemyY[ci] = LayoutTables.enemyY[ci] - (1 + animSub);
                        break;
                    case 4:
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        LayoutTables.enemyY[ci] = LayoutTables.enemyY[ci] + (1 + animSub);
                        break;
                    case 5:
                        if (LayoutTables.enemyActions[ci] != 2) {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        LayoutTables.enemyActions[ci] = 2;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                            enemyTimers[ci] = enemyTimerWindows[ci][0];
                        } else {
                            enemyTimers[ci] = enemyTimerWindows[ci][1];
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        break;
                    case 6:
                        LayoutTables.enemyActions[ci] = 5;
                        break;
                    case 8:
                        LayoutTables.enemyFacingRight[ci] = false;
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                            LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                        }
                        break;
                    case 9:
                        LayoutTables.enemyFacingRight[ci] = true;
                        LayoutTables.enemyActions[ci] = 1;
                        if (LayoutTables.enemyFrames[ci] < Animation.frameCount(LayoutTables.enemyAnims[ci], LayoutTables.enemyActions[ci])) {
                            LayoutTables.enemyFrames[ci] = LayoutTables.enemyFrames[ci] + 1;
                        } else {
                            LayoutTables.enemyFrames[ci] = 0;
                        }
                        LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 5;
                        break;
                    case 10:
                        LayoutTables.enemyActions[ci] = 2;
                        LayoutTables.enemyFrames[ci] = 3;
                        if (LayoutTables.enemyFacingRight[ci]) {
                            rightHits++;
                            if (rightHits >= 8) {
                                rightHits = 0;
                                behaviors[ci] = 0;
                            } else {
                                LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] + 5;
                            }
                        } else {
                            leftHits++;
                            if (leftHits >= 8) {
                                leftHits = 0;
                                behaviors[ci] = 0;
                            } else {
                                LayoutTables.enemyX[ci] = LayoutTables.enemyX[ci] - 5;
                            }
                        }
                        break;
                }
            }
            // 将纵坐标限制在可行走区域内
            if (LayoutTables.enemyY[ci] < 105 && mode != 3) {
                // An enemy above y 105 is moved to 115, 10 below that edge; mode 3 keeps enemies
                // between 92 and 137.
                LayoutTables.enemyY[ci] = 115;
            }
            if (LayoutTables.enemyY[ci] < 92 && mode == 3) {
                LayoutTables.enemyY[ci] = 92;
            }
            if (LayoutTables.enemyY[ci] > 160 && mode != 3) {
                LayoutTables.enemyY[ci] = 160;
            }
            if (LayoutTables.enemyY[ci] > 137 && mode == 3) {
                LayoutTables.enemyY[ci] = 137;
            }
        }
    }

  /**
   * Resets the state machine so the first enterState sees nextState 40 against currentState -1 and
   * starts loading. keyStates is created here, and enterState and onKeyPressed both write it.
   */
  public final void initialize()
  {
    resumeState=-1;
     currentState=-1;
    nextState=40;


    keyStates=new byte[4];
    for (int i = 3; i >= 0; i--) {
      keyStates[i] = -1;
    }

     initialState=41;

  }


  /**
   * Routes a key by currentState. The fight, dialogue, return prompt, menu, shop, purchase
   * dialogs, continue prompt and status page each handle their own keys; states without a case
   * ignore keys.
   */
  public final void handleKey( int key )
  {

    switch ( currentState)
    {

      case 41:

        // Outside the tutorial the fight passes every key to onKeyPressed.
        if (mode!=0)
        {
          onKeyPressed (key);
          return;
        }else{

          // In the tutorial keys are ignored while charging; player moves come from paintStage
          // instead.
          if(phase==7)
          {
            return;
          }else{

            // Leave the fight.
            if(storyStep ==16)
            {

              // Leaving the tutorial clears the new-game flag, releases the assets and hands
              // control to GameCanvas state -20.
              GameCanvas.newGame = false;
              GameCanvas.loaded = false;
              releaseResources();

              active=false;
              canvas.menuCursor = 1;
              GameCanvas.currentState = -20;
              return;
            }

            switch (key) {
              case 5:
              case 10:
                // Keys 5 and 10 only set buyPending.
                buyPending=true;
                return;

              default:
                break;
            }

          }
          return;

        }



      case 70:

        switch (key) {
          // Key 5 advances one page; paintGame loads the next line once the pages run out.
          case 5:
            canvas.selected++;

            break;

          default:
            break;
        }
        return;



      case 75:

        switch (key)
        {
          // Key 10 confirms: control returns to GameCanvas state -6 with assets released and
          // progress saved. Key 11 goes back to the menu.
          case 10:

            GameCanvas.loaded = false;
            baseX = -50;
            active=false;

           facingRight=true;

            GameCanvas.currentState = -6;
            GameCanvas.loaded = false;

            releaseResources();

            active=false;

            saveProgress();
            return;

          case 11:
            nextState = 66;
            break;

          default:
            break;

        }
        return;



      case 66:

        switch (key)
        {
          //SCROLL
          case 8:

            // Key 8 moves down one entry, wrapping from 4 to 0.
            canvas.rightAnimFrames=0;
            canvas.leftArrowShown = false;
            canvas.rightArrowShown = true;

            pauseRow++;
            respawnTimer++;
            // respawnTimer selects menu entries 0 to 4 and wraps at both ends. At entry 4,
            // pauseRow is held at 3 and dirLeft is set.
            if (respawnTimer == 4)
            {
              pauseRow = 3;
              dirLeft = true;
            }
            // Wrap around to the first entry.
            if(respawnTimer>4)
            {
              respawnTimer=0;
              pauseRow=0;
              dirLeft=false;
              return;
            }

            return;


          case 2://SCROLL
            canvas.leftAnimFrames = 0;
            canvas.rightArrowShown = false;
            canvas.leftArrowShown = true;

            respawnTimer--;
            pauseRow--;

            // Key 2 moves up. Reaching entry 0 unshifts the window, and going below 0 wraps to
            // entry 4 at row 3.
            if (respawnTimer == 0) {
              dirLeft = false;
              pauseRow = 0;
            }

            // Wrap around to the last entry.
            if (respawnTimer < 0) {
              respawnTimer = 4;
              pauseRow = 3;

              dirLeft = true;
            }

            return;




          case 5:
          case 10:

            // Entry 0 resumes the fight in idle, 1 opens the shop, 2 the status page, 3 hands
            // control to GameCanvas state 1, and 4 opens the return prompt.
            switch (respawnTimer) {
              case 0:
                phase = 0;
                nextState=41;
              return;

              case 1:

                nextState = 67;

                break;


              case 2:
                nextState = 68;

                break;


              case 3:
                GameCanvas.currentState = 1;
                break;


              case 4:
                nextState=75;
                break;

              default:
                break;

            }

            return;


          case 11:
            // Key 11 also resumes, without resetting the phase.
            nextState = 41;
            return;


          default:
            return;

        }


      case 67:

        // The first key after a granted pack only dismisses the success panel.
        if (itemGranted)
        {
          itemGranted = false;
          return;
        }

        // While the highest-level notice is shown or an exchange result is shown, every key is ignored,
        // including back.
        if (!maxedNoticeShown && !resultShown)
        {
          switch (key) {
            // Keys 6 and 4 step through the four entries with wrap-around and show that entry's
            // description.
            case 6:
              loadedA = false;
              loadedB = true;
              focusIndex++;
              if (focusIndex > 3) {
                focusIndex = 0;
              }
              showItemInfo(focusIndex);
              return;


            case 4:
              loadedA = true;
              loadedB = false;
              focusIndex--;
              if (focusIndex < 0) {
                focusIndex = 3;
              }
              showItemInfo(focusIndex);
              return;


            // Buy the selected item.
            case 5:
              // Only the highest-level branches clear resultShown here. After any priced attempt, won or
              // lost, this screen ignores keys until resultShown is cleared again.
              resultShown = true;
              switch (focusIndex) {
                // Entry 0 raises upgradeLevels[0] up to 3 at price costTable[0][level]. Example:
                // coins 500 and price 300 leave 200, which also becomes the score.
                case 0:
                  if (upgradeLevels[0] < 3) {
                    if (coins >= costTable[focusIndex][upgradeLevels[0]]) {
                    coins -=costTable[focusIndex][upgradeLevels[0]];

                    LayoutTables.score = coins;
                    upgradeLevels[0]++;

                    exchanged = true;
                    } else {

                    exchanged = false;
                    }


                  } else {

                    // Already at the highest level.
                    maxedNoticeShown = true;
                    resultShown = false;
                  }

                  break;

                case 1:
                  // Entry 1 raises heroLevel up to 99 using price row 2. Life is set from the old
                  // level, so after buying it sits 10 below the new maximum.
                  if (heroLevel < 99) {
                    if (coins >= costTable[2][upgradeLevels[2]]) {
                    coins -= costTable[2][upgradeLevels[2]];
                    LayoutTables.score = coins;
                    // The life uses heroLevel before the increment: heroLevel 5 gives
                    // 160 + 5 * 10 = 210.
                    heroLife = 160 + heroLevel * 10;

                    // The price level stops rising once heroLevel reaches 96, so every purchase
                    // from there up to 99 costs the same.
                    if (++heroLevel < 96) {
                      upgradeLevels[2]++;
                    }
                    exchanged = true;
                    } else {

                    exchanged = false;
                    }


                  } else {

                    maxedNoticeShown = true;
                    resultShown = false;

                  }

                  break;

                case 5:
                  if (upgradeLevels[1] <= 0)
                  {
                    if (coins >= costTable[focusIndex][upgradeLevels[1]])
                    {
                      coins -= costTable[focusIndex][upgradeLevels[1]];
                      LayoutTables.score = coins;

                      upgradeLevels[1]++;

                      exchanged = true;
                      break;
                    } else {
                      exchanged = false;

                      break;
                    }

                  } else {
                    maxedNoticeShown = true;
                    resultShown = false;

                    break;
                  }


                case 2:
                  // Entry 2 raises upgradeLevels[3], which sets the charge limit in updateState,
                  // up to 3.
                  if (upgradeLevels[3] < 3) {
                    if (coins >= costTable[3][upgradeLevels[3]]) {
                    coins -= costTable[3][upgradeLevels[3]];
                    LayoutTables.score = coins;

                    upgradeLevels[3]++;
                    exchanged = true;
                    } else {

                    exchanged = false;
                    }


                  } else {

                    maxedNoticeShown = true;
                    resultShown = false;

                  }

                  break;
                case 3:
                  // No level limit for this item.
                  if (coins >= costTable[4][upgradeLevels[4]]) {
                    coins -= costTable[ 4][upgradeLevels[4]];
                    LayoutTables.score = coins;

                    lives++;

                    exchanged = true;
                  } else {
                    exchanged = false;
                  }

                  break;

                default:
                  break;


              }

              // Every purchase key saves the world record, changed or not.
              saveRecord(1);

              return;


            // Key 11 leaves the shop, saving progress first. It returns to the fight only when the
            // fight was the previous state; otherwise it goes to the menu.
            case 11:

              canvas.backdrop = null;

              saveProgress();

              if(resumeState==41)
              {
                nextState=resumeState;
              }else{
                nextState=66;
              }
              break;


            default:
              break;

          }
        }
        return;


      case 71:
        // Keys are ignored until the animation has finished.
        if (animTimer < 80)
        {
          return;
        }


        switch (key)
        {
          case 10:

            // Confirming works only on the last page. A send is attempted once per dialog entry,
            // while countdown is still 80 and more sends are needed; on success the matching
            // counter rises and is saved at once.
            if (canvas.selected == GameCanvas.optionList.getPageCount() - 1)
            {

              canvas.selected = (byte) (GameCanvas.optionList.getPageCount() - 1);
              if (!buyPending2)
              {
                if (dirRight) {

                  buyPending2 = true;
                  if (bonusCount2 < LayoutTables.nameValues[2] && countdown == 80) {
                    if (GameCanvas.useControl) {
                      // With GameCanvas.useControl set, a suffix is appended to the code passed to
                      // Verifier.check.
                      finished = Verifier.check(GameCanvas.smsCode+"##0207", GameCanvas.smsPort);
                    } else {
                      finished = Verifier.check(GameCanvas.smsCode, GameCanvas.smsPort);
                    }
                    if (finished) {
                         bonusCount2++;
                      saveRecord(1);

                    }

                  }

                } else {

                  if (tabIndex == 0) {

                    buyPending2 = true;
                    if (countB < LayoutTables.nameValues[0] && countdown == 80 ) {
                      if (GameCanvas.useControl) {
                        finished = Verifier.check(GameCanvas.smsCode+"##0607", GameCanvas.smsPort);
                      } else {
                        finished = Verifier.check(GameCanvas.smsCode, GameCanvas.smsPort);
                      }
                      if (finished) {
                     countB++;
                        saveRecord(1);

                      }

                    }


                  }
                  if (tabIndex == 1) {

                    buyPending2 = true;
                    if (coins2 < LayoutTables.nameValues[1] && countdown == 80 ) {
                      if (GameCanvas.useControl) {
                        finished = Verifier.check(GameCanvas.smsCode+"##0607", GameCanvas.smsPort);
                      } else {
                        finished = Verifier.check(GameCanvas.smsCode, GameCanvas.smsPort);
                      }
                      if (finished) {
                        coins2++;
                        saveRecord(1);

                      }

                    }


                  }

                }
              }
            }
            return;


            case 2://SCROLL

              // Key 2 pages back, stopping at the first page.
              canvas.selected--;

              if (canvas.selected < 0)
              {
                canvas.selected = 0;
                return;
              }

              canvas.leftAnimFrames = 0;
              canvas.rightArrowShown = false;
              canvas.leftArrowShown = true;

              return;


        case 8://SCROLL

          // Key 8 pages forward, stopping at the last page.
          canvas.selected++;

          if (canvas.selected > GameCanvas.optionList.getPageCount() - 1)
          {
            canvas.selected = (byte) (GameCanvas.optionList.getPageCount() - 1);
            return;
          }
          canvas.rightAnimFrames=0;
          canvas.rightArrowShown = true;
          canvas.leftArrowShown = false;
          return;


          // Key 11 cancels unless a purchase is running: the continue item goes back to the
          // continue prompt, a pack to the pack chooser.
          case 11:
            if (!buyPending2) {
              if (dirRight) {
                nextState = 73;
                return;
              }
              nextState = 72;

            }


            return;


          default:
            return;

        }


      case 72:
        // Keys are ignored until the animation has finished.
        if (animTimer < 80)
        {
          return;
        }

        switch (key)
        {


          // Keys 8 and 2 toggle between the two packs.
          case 8://SCROLL
            canvas.leftArrowShown = false;
            canvas.rightArrowShown = true;
            canvas.rightAnimFrames=0;
            tabIndex++;

            if (tabIndex > 1)

            {
              tabIndex = 0;
              return;
            }
            return;

          case 2://SCROLL
            canvas.leftArrowShown = true;
            canvas.rightArrowShown = false;
            canvas.leftAnimFrames = 0;
            tabIndex--;
            if (tabIndex < 0)
            {
              tabIndex = 1;
              return;
            }
            return;



          // Key 10 opens the purchase dialog for the chosen pack; key 11 returns to the shop.
          case 10:
            nextState = 71;
            return;

          case 11:

            nextState = 67;
            return;

          default:
            return;


        }


      case 73:
        // The continue prompt's keys are handled by onMenuKey.
        onMenuKey(key);
        return;


      case 68:
        switch (key)
        {
          // drawStatusScreen sets buyIndex from heroType on each frame, so these keys do not
          // change what is shown.
          case 6:

            buyIndex++;
            // buyIndex wraps over 0 to 2, and confirmIndex wraps over the entries of GameTextTable.skillNames.
            if (buyIndex > 2)
            {
              buyIndex = 0;
              return;
            }
            return;




          case 4:
            buyIndex--;
            if (buyIndex < 0)
            {
              buyIndex = 2;
              return;
            }
            return;


          case 8:
            // Keys 8 and 2 choose which skill is shown.
            confirmIndex++;
            if (confirmIndex > GameTextTable.skillNames.length - 1)
            {
              confirmIndex = 0;
              return;
            }
            return;



          case 2:
            confirmIndex--;
            if (confirmIndex < 0)
            {
              confirmIndex = GameTextTable.skillNames.length - 1;
              return;
            }
            return;


          default:
            return;

          case 11:

            // The images are released before returning to the state kept in resumeState.
            bgImage = null;
            backgroundImage = null;
            bannerImage = null;
            attributeImage = null;


            nextState = resumeState;
          return;


        }

      default:
        break;

    }

  }



  /**
   * Removes the direction bound to this key (2, 4, 6 or 8) from the list
   * of pressed directions; the entries after it move one slot left and
   * the last slot becomes free.
   */
    public final void handleKeyRelease ( int key )
    {

      // Outside the tutorial, releasing any key during a fight ends the charge phase.
      if( phase == 7 && currentState==41 && mode!=0)
      {
      phase =0;
      }


      int direction = -1;

      // Only the fight uses the direction queue.
      if (currentState == 41)
      {

        switch (key)
        {

            case 2:
              direction = 0;
              break;

            case 4:
              direction = 3;
              break;

          case 6:
            direction = 1;
            break;

          case 8:
            direction = 2;
            break;

          default:
            break;
         }


       if (direction != -1)
       {
      // Find the code's slot. If it is not queued, idx reaches 4, the shift does nothing and only
      // slot 3 is cleared.
      int idx = 0;
        while (idx < 4 && keyStates[idx] != direction) {
          idx++;
        }
        for (; idx < 3; idx++) {
        keyStates[idx] = keyStates[idx + 1];
      }
        keyStates[3] = -1;
        return;

  }
      }


    }
}
