import javax.microedition.lcdui.Image;

/**
 * Battle screen state machine. enterState runs one-time setup when the requested state changes,
 * and updateState runs every tick for the current state.
 */
public final class BattleScreen {
    public static byte stage  = 0;
    public static byte mode   = 1;

    private byte phase2;
    private Animation defaultSprite;
    private Image bgImage;
    private Image backgroundImage;
    private Image bannerImage;
    private boolean exitRequested;
    private int[] cells;
    private Animation renderer;
    private int[] enemyBaseY;
    private boolean[] alive;
    private Animation[] spriteList;
    private int[] minValues;
    private int[] maxValues;
    private int[] attackPowers;
    private int[] barValues;
    private boolean[] alive2;
    private int[] indexValues2;
    private boolean[] cellFlags;
    private boolean active;
    private boolean grounded;
    private int holdTicks;
    private boolean hitActive;
    private boolean invulnerable;
    private int invulnTicks;
    private boolean itemGranted;
    private boolean[] flags;
    private int tabIndex;
    private int elapsedTicks;
    /**
     * cameraX is the requested state, currentState the one whose entry setup last ran, and level
     * the one before that. enterState and updateState both switch on cameraX.
     */
    protected int
            currentState,
            cameraX,
            level;
    private int initialState;

    private static Assets assets;

    public static Clock  clock;

    public byte[] keyState;

    private int coins, groundY2;

    private int[] levelThresholds;
    private int x;
    private int y;
    private static int phase = 1;
    private static int actionFrame = 0;
    private static int playerMinValue = -50;
    private static int playerMaxValue = 127;
    private static int speedLevel = 5;
    private static boolean facingRight = true;
    private int comboCount;
    private Image attributeImage;
    private boolean dirRight;
    private int animTimer;
    private int animFrame;
    private int countdown;
    private boolean buyPending2;
    public static boolean finished;
    public static int countA = 0;
    public static int countB = 0;
    public static int bonusCount2 = 0;
    private int lastCount;
    private int labelY;
    private int labelWidth;
    private boolean loadedA;
    private boolean loadedB;
    private int[] infoValues;
    private int[] displayValues;
    public static byte difficulty = 0;
    private int msgIndex;
    private boolean gainActive;
    private int gainDelay;
    private int animTicks;
    private int[][] costTable;
    private static int defaultSpeed = 5;
    public static byte[] playerData;
    private int gainTimer;
    private int hitStun;
    private int frameIndex;
    public static byte statusByte;
    public static int bonusTimer2;
    private boolean animDone;
    private int bossHp;
    private int bossTimer;
    public static byte optionByte;
    private int groundY;
    public static int bonusCount3;
    private boolean dying;
    private int attackCharge;
    private int delay;
    private int comboTimer;
    private int bulletX;
    private boolean bulletFired;
    private int attackPower;

    /**
     * Runs entry setup only when cameraX differs from currentState, so each step below happens
     * once per transition, not every tick. Afterwards level holds the state being left and
     * currentState the one entered.
     */
    public final void enterState() {

        if (this.cameraX == this.currentState) {
            return;
        }

        // clear the queued key directions
        for (int i = 3; i >= 0; i--) {
            this.keyState[i] = -1;
        }
        Assets.keyCode = 0;

        switch (this.cameraX) {
            case     40:
                loadResources();
                break;
            case     41:
                facingRight = true;
                // Entry setup runs only when mode is 0 or 1, stage is 9 and GameData.enemyCount is
                // 0. In every other case the only effect is resetting facingRight.
                if (mode != 1 && mode != 0
                        || stage != 9
                        || GameData.enemyCount != 0) {
                    break;
                }
                for (int i = 0; i < this.cellFlags.length; i++) {
                    this.cellFlags[i]
                            = false;
                }
                assets.prepare();
                this.alive      = new boolean[GameData.enemyCount];
                this.enemyBaseY = new int[GameData.enemyCount];
                this.cells
                        = new int[GameData.enemyCount];
                for (int i = 0; i < GameData.enemyCount; i++) {
                    if (GameData.enemyTypes[i] == 1) {
                        GameData.enemySprites[i]    = this.defaultSprite;
                        this.cells[i]               = GameData.cellValues[0];
                        this.enemyBaseY[i] = this.cells[i];
                    }
                    this.alive[i] = false;
                }
                // These arrays are one longer than the enemy count. Slot 0 holds the player and
                // enemy i goes to slot i + 1. Code that reads them by enemy index must add one.
                this.spriteList = new Animation[GameData.enemyCount + 1];
                this.attackPowers   = new int[GameData.enemyCount + 1];
                this.barValues       = new int[GameData.enemyCount + 1];
                this.alive2   = new boolean[GameData.enemyCount + 1];
                this.minValues  = new int[GameData.enemyCount + 1];
                this.maxValues = new int[GameData.enemyCount + 1];
                this.indexValues2     = new int[GameData.enemyCount + 1];
                this.spriteList[0]         = this.renderer;
                this.indexValues2[0]   = 0;
                // The player's values are copied from the static fields at entry. Later changes to
                // phase, actionFrame or facingRight do not reach these arrays until the state is
                // entered again.
                this.minValues[0]  = playerMinValue;
                this.maxValues[0] = playerMaxValue;
                this.attackPowers[0]     = BattleScreen.phase;
                this.barValues[0]        = BattleScreen.actionFrame;
                this.alive2[0]        = BattleScreen.facingRight;
                for (int i = 0; i < GameData.enemyCount; i++) {
                    this.spriteList[i + 1]
                            = GameData.enemySprites[i];
                    this.indexValues2[i + 1] = i + 1;
                    this.minValues[i + 1]
                            = GameData.enemyMinValues[i];
                    this.maxValues[i + 1]
                            = GameData.enemyMaxValues[i];
                }
                break;
            case     66:
                assets.overlayFlag    = false;
                assets.popupFlag      = false;
                break;
            case     67:
                this.grounded = false;
                this.loadedA  = true;
                this.loadedB  = true;
                new Animation("/hero3.ani");
                assets.uiImage = Assets.images.load("ui0");
                Assets.images.load("ui1");
                this.costTable = GameData.costTable;
                this.coins = GameData.coins;
                Assets.textBox.setFont(Assets.font);
                Assets.textBox.setSize(500, 50);
                Assets.textBox.setColor(16777215);
                this.bossTimer = 0;
                Assets.textBox.setText(Labels.introLines[this.bossTimer]);
                this.labelWidth
                        = Assets.font.stringWidth(
                                Labels.introLines[this.bossTimer]);
                this.labelY = 170;
                assets.textOffset = 0;
                break;
            case     68:
                if (null == Assets.iconImage) {
                    Assets.iconImage
                            = Assets.images.load("tubiao6");
                }
                this.bgImage         = Assets.images.load("select1");
                this.backgroundImage = Assets.images.load("select2");
                this.bannerImage     = Assets.images.load("select3");
                this.attributeImage  = Assets.images.load("Attribute");
                // infoValues needs at least 6 slots, displayValues at least 3 and playerData at
                // least 4. None of them is allocated here.
                this.infoValues[0]      = this.groundY;
                this.infoValues[1]      = this.attackCharge;
                // Example: difficulty 2 with attackPower 10 gives 40 here and 25 below.
                this.infoValues[2]      = BattleScreen.difficulty * this.attackPower + 20;
                this.infoValues[3]      = BattleScreen.difficulty * this.attackPower + 5;
                this.infoValues[4]      = GameData.coins;
                this.infoValues[5]      = BattleScreen.difficulty;
                if (BattleScreen.difficulty > 999) {
                    this.displayValues[0] = 999;
                } else {
                    this.displayValues[0] = BattleScreen.difficulty;
                }
                this.displayValues[1] = BattleScreen.playerData[0];
                this.displayValues[2] = BattleScreen.playerData[3];
                break;
            case     70:
                Assets.textBox.setFont(Assets.font);
                Assets.textBox.setSize(88, 50);
                Assets.textBox.setColor(16777215);
                this.bossTimer = 0;
                // Each story step shows its line set and moves bonusTimer2 to a value the later
                // checks do not test: 4 to 5, 7 to 8, and so on. That keeps one entry from running
                // more than one block. A target equal to a later tested value would let the next
                // block overwrite this one. Values not listed leave the previous text in place.
                if (BattleScreen.bonusTimer2 < 4) {
                    Assets.textBox.setText(Labels.storyLines[this.bossTimer]);
                    // bossHp is the last line index and bossTimer the current line. Three lines
                    // give bossHp 2.
                    this.bossHp
                            = Labels.storyLines.length
                            - 1;
                }
                if (BattleScreen.bonusTimer2 == 4) {
                    Assets.textBox.setText(Labels.storyLinesStep4[this.bossTimer]);
                    this.bossHp
                            = Labels.storyLinesStep4.length
                            - 1;
                    BattleScreen.bonusTimer2 = 5;
                }
                if (BattleScreen.bonusTimer2 == 7) {
                    Assets.textBox.setText(Labels.storyLinesStep7[this.bossTimer]);
                    this.bossHp
                            = Labels.storyLinesStep7.length
                            - 1;
                    BattleScreen.bonusTimer2 = 8;
                }
                if (BattleScreen.bonusTimer2 == 9) {
                    Assets.textBox.setText(Labels.storyLinesStep9[this.bossTimer]);
                    this.bossHp
                            = Labels.storyLinesStep9.length
                            - 1;
                    BattleScreen.bonusTimer2 = 10;
                }
                if (BattleScreen.bonusTimer2 == 11) {
                    Assets.textBox.setText(Labels.storyLinesStep11[this.bossTimer]);
                    this.bossHp
                            = Labels.storyLinesStep11.length
                            - 1;
                    BattleScreen.bonusTimer2 = 12;
                }
                if (BattleScreen.bonusTimer2 == 13) {
                    Assets.textBox.setText(Labels.storyLinesStep13[this.bossTimer]);
                    this.bossHp
                            = Labels.storyLinesStep13.length
                            - 1;
                    BattleScreen.bonusTimer2 = 14;
                }
                if (BattleScreen.bonusTimer2 == 15) {
                    Assets.textBox.setText(Labels.storyLinesStep15[this.bossTimer]);
                    this.bossHp
                            = Labels.storyLinesStep15.length
                            - 1;
                    BattleScreen.bonusTimer2 = 16;
                }
                assets.textOffset = 0;
                break;
            case     71:
                this.lastCount = 0;
                BattleScreen.finished = false;
                Assets.textBox.setSize(108, 110);
                // dirRight selects item 2. Otherwise tabIndex selects item 0 or 1. State 72 clears
                // dirRight and sets tabIndex to 0. State 73 sets dirRight and leaves tabIndex as
                // it was.
                if (this.dirRight) {
                    Assets.feeText = new StringBuffer("您需要发送").append(GameData.smsCounts[2]).append("条短信，").append("资费").append(Assets.price).append("元/条。").toString();
                    Assets.textBox.setText(new StringBuffer(String.valueOf(GameData.itemNames[2])).append("%n%").append(Assets.noticeText).toString());
                    // A counter equal to the required count means the last purchase finished, so
                    // it restarts from zero. Below that, the remaining count is the required count
                    // minus the counter: required 3 with 1 sent shows 2.
                    if (BattleScreen.bonusCount2 == GameData.smsCounts[2]) {
                        BattleScreen.bonusCount2 = 0;
                    }
                    if (BattleScreen.bonusCount2 > 0 && BattleScreen.bonusCount2 != GameData.smsCounts[2]) {
                        Assets.textBox.setText(new StringBuffer(String.valueOf(GameData.itemNames[2])).append(Assets.feeText).append("%n%").append(Assets.noticeText).append("你还需要发送").append(GameData.smsCounts[2] -
                                BattleScreen.bonusCount2).append("条").toString());
                    } else {
                        Assets.textBox.setText(new StringBuffer(String.valueOf(GameData.itemNames[2])).append(Assets.feeText).append("%n%").append(Assets.noticeText).toString());
                    }
                } else {
                    if (this.tabIndex == 0) {
                        Assets.feeText = new StringBuffer("您需要发送").append(GameData.smsCounts[0]).append("条短信，").append("资费").append(Assets.price).append("元/条。").toString();
                        Assets.textBox.setText(new StringBuffer(String.valueOf(GameData.itemNames[0])).append("%n%").append(Assets.noticeText).toString());
                        if (BattleScreen.countB == GameData.smsCounts[0]) {
                            BattleScreen.countB = 0;
                        }
                        if (BattleScreen.countB > 0 && BattleScreen.countB != GameData.smsCounts[0]) {
                            Assets.textBox.setText(new StringBuffer(String.valueOf(GameData.itemNames[0])).append(Assets.feeText).append("%n%").append(Assets.noticeText).append("你还需要发送").append(GameData.smsCounts[0] - BattleScreen.countB).append("条").toString());
                        } else {
                            Assets.textBox.setText(new StringBuffer(String.valueOf(GameData.itemNames[0])).append(Assets.feeText).append("%n%").append(Assets.noticeText).toString());
                        }
                    }
                    if (this.tabIndex == 1) {
                        Assets.feeText = new StringBuffer("您需要发送").append(GameData.smsCounts[1]).append("条短信，").append("资费").append(Assets.price).append("元/条。").toString();
                        if (BattleScreen.countA == GameData.smsCounts[1]) {
                            BattleScreen.countA = 0;
                        }
                        if (BattleScreen.countA > 0 && BattleScreen.countA != GameData.smsCounts[1]) {
                            Assets.textBox.setText(new StringBuffer(String.valueOf(GameData.itemNames[1])).append(Assets.feeText).append("%n%").append(Assets.noticeText).append("你还需要发送").append(GameData.smsCounts[1] - BattleScreen.countA).append("条").toString());
                        } else {
                            Assets.textBox.setText(new StringBuffer(String.valueOf(GameData.itemNames[1])).append(Assets.feeText).append("%n%").append(Assets.noticeText).toString());
                        }
                    }
                }
                Assets.iconImage
                        = Assets.images.load("tubiao6");
                Assets.textBox.setColor(0);
                assets.textOffset = 0;
                this.animTimer = 0;
                this.animFrame = 0;
                // countdown is the number of ticks updateState waits while buyPending2 is set
                // before judging the purchase.
                this.countdown = 80;
                this.buyPending2 = false;
                break;
            case     72:
                Assets.panelImage = Assets.images.load("ui11");
                this.dirRight       = false;
                this.animTimer          = 0;
                this.animFrame             = 0;
                this.tabIndex = 0;
                break;
            case     73:
                this.dirRight = true;
                Assets.panelImage = Assets.images.load("ui11");
                break;
            default:
                break;
        }
        this.level = this.currentState;
        this.currentState  = this.cameraX;
    }

    public final void updateState() {
        switch (this.cameraX) {
            case     40:
                if (mode == 2) {
                    this.bgImage         = null;
                    this.backgroundImage = null;
                    this.bannerImage     = null;
                }
                this.active = false;
                // Loading advances phase2 by one per tick and calls setupPhase with the new value,
                // 18 times in all unless exitRequested is set. Once phase2 passes 17 it jumps to
                // initialState and drops the loading images.
                if (this.phase2 <= 17) {
                    this.phase2++;
                    if (false == this.exitRequested) {
                        setupPhase();
                    }
                } else {
                    this.cameraX = this.initialState;
                    Assets.loadingImage     = null;
                    Assets.loadingBar     = null;
                }
                break;
            case     41:
                if (BattleScreen.phase == 2) {
                    this.elapsedTicks++;
                }
                // coins are capped at 999999
                if (this.coins > 999999
                        || GameData.coins > 999999) {
                    this.coins    = 999999;
                    GameData.coins    = 999999;
                }
                if (this.hitActive && BattleScreen.bonusCount3 > 0) {
                    this.holdTicks++;
                    // After 20 ticks with a hit active and bonusCount3 above zero, the player
                    // stands up again at 160 + difficulty * 10 (difficulty 3 gives 190) and
                    // becomes invulnerable.
                    if (this.holdTicks == 20) {
                        this.hitActive     = false;
                        this.holdTicks = 0;
                        this.dying     = false;
                        this.groundY   = 160
                                + BattleScreen.difficulty * 10;
                        this.invulnerable     = true;
                        this.invulnTicks = 0;
                    }
                }
                if (!this.bulletFired
                        && this.bulletX > 0) {
                    this.gainTimer++;
                    // gainDelay must be at least 1. gainTimer counts up from 1 and is compared
                    // with ==, so a zero or negative delay never fires.
                    if (this.gainTimer == this.gainDelay) {
                        this.gainTimer = 0;
                        this.gainActive    = true;
                        // The coin gain is bulletX times the rate for playerData[0]. Values 11 to
                        // 20 double the rate and anything above 20 triples it. With rate 4:
                        // bulletX 5 gives 20, and bulletX 15 gives 120.
                        if (this.bulletX < 11 && this.bulletX > 0) {
                            this.msgIndex
                                    = this.bulletX * GameData.coinRates[BattleScreen.playerData[0]];
                        } else if (this.bulletX < 21 && this.bulletX > 10) {
                            this.msgIndex
                                    = this.bulletX * (GameData.coinRates[BattleScreen.playerData[0]] << 1);
                        } else {
                            this.msgIndex
                                    = this.bulletX * (GameData.coinRates[BattleScreen.playerData[0]] * 3);
                        }
                        this.bulletX = 0;
                    }
                }
                if (this.gainActive) {
                    // Coins rise 5 per tick toward the saved total plus the gain. They can
                    // overshoot by up to 4: from 0 with a target of 123 they stop at 125. The cap
                    // above applies again on the next tick.
                    if (GameData.coins < this.coins + this.msgIndex) {
                        GameData.coins += 5;
                    } else {
                        this.bulletX     = 0;
                        this.gainActive  = false;
                        this.msgIndex    = 0;
                        this.coins       = GameData.coins;
                        Effects.play(1);
                    }
                }
                if (this.animDone) {
                    this.animDone = false;
                    // frameIndex stops at the last threshold index. animTicks keeps counting every
                    // finished animation.
                    if (this.frameIndex
                            < this.levelThresholds.length - 1) {
                        this.frameIndex++;
                    }
                    this.animTicks++;
                }
                // Sprites are re-sorted in mode 0, in mode 1 only after stage 8, and in modes 2 to
                // 4.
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
                // the limit by one rate step. chargeRates must have an entry for every value
                // playerData[3] can take.
                if (BattleScreen.playerData[3] == 0) {
                    if (BattleScreen.phase == 7
                            && this.attackCharge < 66) {
                        this.attackCharge
                                += GameData.chargeRates[BattleScreen.playerData[3]];
                    }
                } else if (BattleScreen.playerData[3] == 1) {
                    if (BattleScreen.phase == 7
                            && this.attackCharge < 133) {
                        this.attackCharge
                                += GameData.chargeRates[BattleScreen.playerData[3]];
                    }
                } else if (BattleScreen.playerData[3] == 2) {
                    if (BattleScreen.phase == 7
                            && this.attackCharge < 200) {
                        this.attackCharge
                                += GameData.chargeRates[BattleScreen.playerData[3]];
                    }
                } else if (BattleScreen.phase == 7
                        && this.delay < 4) {
                    this.attackCharge
                            += GameData.chargeRates[BattleScreen.playerData[3]];
                }
                this.delay = this.attackCharge / 68;
                if (BattleScreen.phase == 7
                        && mode == 2) {
                    this.hitStun = 2;
                }
                // Phase 3 falls back to idle only when (comboCount + 1) * 5 is below groundY2. At
                // comboCount 2 that needs groundY2 above 15.
                if (BattleScreen.phase == 3
                        && this.comboCount < 5
                        && (this.comboCount + 1) * 5 < this.groundY2) {
                    BattleScreen.phase      = 0;
                    speedLevel  = BattleScreen.defaultSpeed;
                    actionFrame = 0;
                }
                // react to the first queued key direction
                if (this.keyState[0] == -1
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 4
                        && BattleScreen.phase != 7
                        && BattleScreen.phase != 6
                        && BattleScreen.phase != 5
                        && BattleScreen.phase != 8
                        && this.active) {
                    BattleScreen.phase      = 0;
                    speedLevel  = BattleScreen.defaultSpeed;
                    actionFrame = 0;
                } else if (this.keyState[0] == 0
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 8
                        && BattleScreen.phase != 6) {
                    speedLevel = BattleScreen.defaultSpeed;
                    BattleScreen.phase      = 1;
                    this.flags = new boolean[4];
                    this.flags[2] = true;
                    actionFrame++;
                } else if (this.keyState[0] == 2
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 8
                        && BattleScreen.phase != 6) {
                    speedLevel = BattleScreen.defaultSpeed;
                    BattleScreen.phase      = 1;
                    this.flags = new boolean[4];
                    this.flags[3] = true;
                    actionFrame++;
                } else if (this.keyState[0] == 3
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 8
                        && BattleScreen.phase != 6) {
                    speedLevel = BattleScreen.defaultSpeed;
                    BattleScreen.phase      = 1;
                    this.flags = new boolean[4];
                    this.flags[0] = true;
                    actionFrame++;
                } else if (this.keyState[0] == 1
                        && BattleScreen.phase != 0
                        && BattleScreen.phase != 2
                        && BattleScreen.phase != 3
                        && BattleScreen.phase != 8
                        && BattleScreen.phase != 6) {
                    speedLevel = BattleScreen.defaultSpeed;
                    BattleScreen.phase      = 1;
                    this.flags = new boolean[4];
                    this.flags[1] = true;
                    actionFrame++;
                }
                break;
            case     67:
                if (this.coins > 999999
                        || GameData.coins > 999999) {
                    this.coins    = 999999;
                    GameData.coins    = 999999;
                }
                break;
            case     70:
                sortSprites();
                break;
            case     71:
                // While a purchase is pending, countdown runs down from 80. Every failure path
                // shows the remaining count, clears buyPending2 and resets countdown to 80, so a
                // new attempt has to set buyPending2 again.
                if (this.buyPending2) {
                    if (this.countdown > 0) {
                        this.countdown--;
                        if (this.dirRight) {
                            // The early failure check for item 2 runs only on ticks where
                            // countdown is a multiple of smsCounts[2]. A zero count there would
                            // throw ArithmeticException.
                            if (BattleScreen.bonusCount2 < GameData.smsCounts[2]
                                    && !BattleScreen.finished
                                    && this.countdown
                                    % GameData.smsCounts[2] == 0) {
                                Effects.play(1);
                                Assets.textBox.setText(new StringBuffer("购买失败！你还需要发送").append(GameData.smsCounts[2] - BattleScreen.bonusCount2).append("条").toString());
                                Assets.textBox.setColor(16777215);
                                assets.textOffset = 0;
                                this.buyPending2 = false;
                                this.countdown = 80;
                            }
                            this.lastCount = BattleScreen.bonusCount2;
                        }
                        if (this.tabIndex == 0
                                && !this.dirRight) {
                            // For items 0 and 1 the failure check runs on every tick, so a short
                            // count with finished still false fails on the first tick.
                            if (BattleScreen.countB < GameData.smsCounts[0]
                                    && !BattleScreen.finished) {
                                Effects.play(1);
                                Assets.textBox.setText(new StringBuffer("购买失败！你还需要发送").append(GameData.smsCounts[0] - BattleScreen.countB).append("条").toString());
                                Assets.textBox.setColor(16777215);
                                assets.textOffset = 0;
                                this.buyPending2 = false;
                                this.countdown = 80;
                            }
                            this.lastCount = BattleScreen.countB;
                        }
                        if (this.tabIndex == 1
                                && !this.dirRight) {
                            if (BattleScreen.countA < GameData.smsCounts[1]
                                    && !BattleScreen.finished) {
                                Assets.textBox.setText(
                                        new StringBuffer("购买失败！你还需要发送")
                                                .append(GameData.smsCounts[1]
                                                        - BattleScreen.countA)
                                                .append("条")
                                                .toString());
                                this.buyPending2
                                        = false;
                                this.countdown
                                        = 80;
                                Assets.textBox.setColor(16777215);
                                assets.textOffset
                                        = 0;
                            }
                            this.lastCount
                                    = BattleScreen.countA;
                        }
                    } else if (this.countdown <= 0) {
                        // The item is granted only when finished is set and the counter equals the
                        // required count exactly.
                        if (BattleScreen.finished) {
                            if (this.dirRight) {
                                if (BattleScreen.bonusCount2
                                        == GameData.smsCounts[2]) {
                                    this.hitActive = true;
                                    this.comboTimer    = 0;
                                    this.groundY
                                            = 160
                                            + BattleScreen.difficulty * 10;
                                    this.cameraX = 41;
                                    // itemAmounts entries must be decimal integer text, otherwise
                                    // Integer.parseInt throws NumberFormatException. Item 2 raises
                                    // bonusCount3 and returns to state 41. Items 0 and 1 add coins
                                    // and go to state 67.
                                    BattleScreen.bonusCount3
                                            += Integer.parseInt(GameData.itemAmounts[2]);
                                    Effects.play(1);
                                } else {
                                    Effects.play(1);
                                    Assets.textBox.setText(new StringBuffer(
                                                    String.valueOf(GameData.itemNames[2]))
                                                    .append("%n%")
                                                    .append("您需要发送").append(GameData.smsCounts[2])
                                                    .append("条短信，您已发送").append(BattleScreen.bonusCount2)
                                                    .append("条，点击发送第").append(BattleScreen.bonusCount2 + 1)
                                                    .append("条。")
                                                    .append(Assets.noticeText).toString());
                                    // 16777215 is 0xFFFFFF, white. The not-finished branch below
                                    // uses 0, black.
                                    Assets.textBox.setColor(
                                            16777215);
                                    assets.textOffset    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                }
                            } else if (this.tabIndex == 0) {
                                if (BattleScreen.countB
                                        == GameData.smsCounts[0]) {
                                    this.itemGranted
                                            = true;
                                    this.cameraX
                                            = 67;
                                    GameData.coins
                                            += Integer.parseInt(GameData.itemAmounts[0]);
                                    Effects.play(1);
                                } else {
                                    Effects.play(1);
                                    Assets.textBox.setText(
                                            new StringBuffer("购买失败！你还需要发送").append(GameData.smsCounts[0] - BattleScreen.countB).append("条").toString());
                                    Assets.textBox.setText(
                                            new StringBuffer(String.valueOf(GameData.itemNames[0])).append("%n%").append("您需要发送").append(GameData.smsCounts[0]).append("条短信，您已发送").append(BattleScreen.countB).append("条，点击发送第").append(BattleScreen.countB + 1).append("条。").append(Assets.noticeText).toString());
                                    Assets.textBox.setColor(16777215);
                                    assets.textOffset    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                }
                            } else if (this.tabIndex == 1) {
                                if (BattleScreen.countA
                                        == GameData.smsCounts[1]) {
                                    this.itemGranted
                                            = true;
                                    this.cameraX
                                            = 67;
                                    GameData.coins
                                            += Integer.parseInt(GameData.itemAmounts[1]);
                                    Effects.play(1);
                                } else {
                                    Effects.play(1);
                                    Assets.textBox.setText(
                                            new StringBuffer(
                                                    String.valueOf(GameData.itemNames[1]))
                                                    .append("%n%")
                                                    .append("您需要发送")
                                                    .append(GameData.smsCounts[1])
                                                    .append("条短信，您已发送")
                                                    .append(BattleScreen.countA)
                                                    .append("条，点击发送第")
                                                    .append(BattleScreen.countA + 1)
                                                    .append("条。")
                                                    .append(Assets.noticeText)
                                                    .toString());
                                    Assets.textBox.setColor(
                                            16777215);
                                    assets.textOffset    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                }
                            }
                        } else {
                            if (this.dirRight) {
                                Effects.play(1);
                                Assets.textBox.setText(
                                        new StringBuffer("购买失败！你还需要发送").append(GameData.smsCounts[2] - BattleScreen.bonusCount2).append("条").toString());
                                Assets.textBox.setColor(0);
                                assets.textOffset    = 0;
                                this.buyPending2
                                        = false;
                                this.countdown
                                        = 80;
                            } else {
                                if (this.tabIndex == 0) {
                                    Effects.play(1);
                                    Assets.textBox.setText(
                                            new StringBuffer("购买失败！你还需要发送").append(GameData.smsCounts[0] - BattleScreen.countB).append("条").toString());
                                    Assets.textBox.setColor(0);
                                    assets.textOffset    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                }
                                if (this.tabIndex == 1) {
                                    Assets.textBox.setText(
                                            new StringBuffer("购买失败！你还需要发送").append(GameData.smsCounts[1] - BattleScreen.countA).append("条").toString());
                                    Assets.textBox.setColor(0);
                                    assets.textOffset    = 0;
                                    this.buyPending2
                                            = false;
                                    this.countdown
                                            = 80;
                                    Effects.play(1);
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

        // states below 40 are handed over to Assets
        if (this.cameraX < 40) {
            Assets.requestedState = this.cameraX;
            this.cameraX = this.currentState;
        }
    }

}
