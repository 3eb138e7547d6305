import javax.microedition.lcdui.Graphics;

public final class BattleScreen {
    public static GameMidlet midlet;
    protected int currentState;
    protected int subState;
    private Animation spriteSheet;
    private int animFrame2;
    public static byte stage = 0;
    public static byte mode = 1;
    private static int phase = 1;
    private static int actionFrame = 0;
    private static int baseX = -50;
    private static int baseY = 127;
    private static boolean facingRight = true;
    private Animation exclamationSprite;
    private int exclamationFrame;
    private int exeCounter;
    public static boolean soundEnabled;
    public static int score = 0;
    public static int highScore = 0;
    public static int killCount = 0;
    private int scrollX;
    private int animTicks;
    public static byte[] recordData;
    public static byte keyState;
    private int exitCounter;
    private boolean clearPending;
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
    public static int round;
    private int energy;
    private boolean clearActiveEffect;
    private boolean pendingBossTeleport;
    private int exclamationAnimCount;
    private int[] cells;
    private int[] enemyBaseY;
    private int mergeCount;
    private int enemyFlashTicks;
    private boolean enemyBarFlash;
    private int mergeIndex;
    private boolean[] cellFlags;
    private int[] animFrame;
    private boolean[] enemyAwake;
    private boolean stageEffectActive;

    // ------------------------------------------------------------------
    // 渲染
    // ------------------------------------------------------------------

    private void paintGame(Graphics g) {
        // keyState is forced to 5 on every paint, before the stage check, so it holds even when
        // stage is not 9.
        keyState = 5;
        // All drawing in this method happens only on stage 9; on any other stage it only sets
        // keyState.
        if (stage == 9) {
            // Intro walk-in. Runs only in state 41, on wave 0, before the stage effect starts.
            // baseX moves 2 px per frame from -50, so it takes 50 frames to reach 50.
            if (!this.stageEffectActive && this.currentState == 41 && this.animTicks == 0) {
                actionFrame++;
                baseX += 2;
                phase = 1;
                // When the player arrives, every slot except the one woken per wave is preset with
                // cells -20, its flag set and action 4.
                if (baseX >= 50) {
                    this.stageEffectActive = true;
                    phase = 0;

                    // Covers slots 0..60. The skipped indices 1, 10, 20, 35, 40, 50 and 60 are the
                    // slots woken below, one per value of animTicks.
                    for (int i = 0; i < 61; ++i) {
                        if (i != 1 && i != 10 && i != 20 && i != 20 && i != 35 && i != 40 && i != 50
                                && i != 60) {
                            this.cellFlags[i] = true;
                            this.cells[i] = -20;
                            Enemies.action[i] = 4;
                        }
                    }

                    // Wave 0 wakes slot 1 here instead of in the chain below.
                    this.enemyAwake[1] = true;
                }
            }

            // Each wave wakes its slot only once, since enemyAwake guards it. It also clears that
            // wave's slotUnlocked entry, which the draw filter below reads.
            if (this.animTicks == 1 && !this.enemyAwake[10]) {
                this.enemyAwake[10] = true;
                this.slotUnlocked[this.animTicks] = false;
            }

            // Waves 2 to 5 also wait until scrollX passes a threshold (960, 1420, 1680, 2040).
            // Waves 1 and 6 fire as soon as animTicks reaches them.
            if (this.animTicks == 2 && this.scrollX > 960 && !this.enemyAwake[20]) {
                this.slotUnlocked[this.animTicks] = false;
                this.enemyAwake[20] = true;
            }

            if (this.animTicks == 3
                    && this.scrollX > 1420 && !this.enemyAwake[35]) {
                this.slotUnlocked[this.animTicks] = false;
                this.enemyAwake[35] = true;
            }

            if (this.animTicks == 4 && this.scrollX > 1680 && !this.enemyAwake[40]) {
                this.slotUnlocked[this.animTicks] = false;
                this.enemyAwake[40] = true;
            }

            if (this.animTicks == 5 && this.scrollX > 2040 && !this.enemyAwake[50]) {
                this.slotUnlocked[this.animTicks] = false;
                this.enemyAwake[50] = true;
            }

            if (this.animTicks == 6 && !this.enemyAwake[60]) {
                this.slotUnlocked[this.animTicks] = false;
                this.enemyAwake[60] = true;
            }

            // The board, flash and other layers are drawn before the sorted sprite list, so
            // sprites appear over them.
            this.updateAndDrawBoard(g);
            this.drawFlash(g);
            this.updateAndDraw(g);
            this.updateAndPaintSprites(g);
            this.updateCombat();
            // The clip is reset to the full 128x160 screen, since the calls above may leave a
            // narrower clip.
            g.setClip(0, 0, 128, 160);

            // Draw filter for the sorted list. Index 0 is the player; index k > 0 is Enemies slot
            // k-1. Non-player entries are drawn only when x is in 0..128. Each wave (animTicks)
            // caps which indices are shown, and indices past the previous cap show only once
            // slotUnlocked for that wave is false. Index k is hidden when cells[k-1] < 0 and
            // cellFlags[k-1] is set; for example, index 5 checks cells[4].
            for (int i = 0; i < this.spriteList.length; ++i) {
                if ((this.indexValues[i] == 0 || this.minValues[i] >= 0 && this.minValues[i] <= 128)
                        && (this.currentState != 74 || this.indexValues[i] <= 0)
                        && (stage != 10 || (this.indexValues[i] <= 0 || this.indexValues[i] >= 40
                        || this.indexValues[i] == 42 || this.indexValues[i] == 43
                        || !(this.indexValues[i] != 44 & this.indexValues[i] != 48)) && this.indexValues[i] <= 50)
                        && (stage >= 9 || mode == 0 || this.indexValues[i] <= 0)
                        && (this.animTicks != 0 || (this.indexValues[i] <= 10 || !this.slotUnlocked[this.animTicks])
                        && (mode != 2 && mode != 3 && mode != 4 || this.indexValues[i] <= 10)
                        && (mode != 3 || stage >= 17 || this.indexValues[i] <= 0))
                        && (this.animTicks != 1 || (this.indexValues[i] <= 10 || !this.slotUnlocked[this.animTicks])
                        && this.indexValues[i] <= 20)
                        && (this.animTicks != 2 || (this.indexValues[i] <= 20 || !this.slotUnlocked[this.animTicks])
                        && this.indexValues[i] <= 30)
                        && (this.animTicks != 3 || (this.indexValues[i] <= 30 || !this.slotUnlocked[this.animTicks])
                        && this.indexValues[i] <= 40)
                        && (this.animTicks != 4 || (this.indexValues[i] <= 40 || !this.slotUnlocked[this.animTicks])
                        && this.indexValues[i] <= 50)
                        && (this.animTicks != 5 || (this.indexValues[i] <= 50 || !this.slotUnlocked[this.animTicks])
                        && this.indexValues[i] <= 60
                        && (this.indexValues[i] >= 51 || this.indexValues[i] <= 0))
                        && (this.animTicks != 6 || (mode == 1
                        ? this.indexValues[i] >= 61 || this.indexValues[i] <= 0 || !this.slotUnlocked[this.animTicks]
                        : mode == 2 ? this.indexValues[i] >= 61 || this.indexValues[i] <= 0
                        : mode != 3 || (this.indexValues[i] >= 61 || this.indexValues[i] <= 0)
                        && (this.indexValues[i] <= 60 || !this.slotUnlocked[this.animTicks])))
                        && (this.animTicks != 7 || (mode == 3 ? this.indexValues[i] <= 0 || this.indexValues[i] == 63
                        : mode == 2 ? this.indexValues[i] <= 0 || this.indexValues[i] == 61 : this.indexValues[i] <= 0))
                        && (this.indexValues[i] != 1 || this.cells[0] >= 0 || !this.cellFlags[0])
                        && (this.indexValues[i] != 2 || this.cells[1] >= 0 || !this.cellFlags[1])
                        && (this.indexValues[i] != 3 || this.cells[2] >= 0 || !this.cellFlags[2])
                        && (this.indexValues[i] != 4 || this.cells[3] >= 0 || !this.cellFlags[3])
                        && (this.indexValues[i] != 5 || this.cells[4] >= 0 || !this.cellFlags[4])
                        && (this.indexValues[i] != 6 || this.cells[5] >= 0 || !this.cellFlags[5])
                        && (this.indexValues[i] != 7 || this.cells[6] >= 0 || !this.cellFlags[6])
                        && (this.indexValues[i] != 8 || this.cells[7] >= 0 || !this.cellFlags[7])
                        && (this.indexValues[i] != 9 || this.cells[8] >= 0 || !this.cellFlags[8])
                        && (this.indexValues[i] != 10 || this.cells[9] >= 0 || !this.cellFlags[9])
                        && (this.indexValues[i] != 11 || this.cells[10] >= 0 || !this.cellFlags[10])
                        && (this.indexValues[i] != 12 || this.cells[11] >= 0 || !this.cellFlags[11])
                        && (this.indexValues[i] != 13 || this.cells[12] >= 0 || !this.cellFlags[12])
                        && (this.indexValues[i] != 14 || this.cells[13] >= 0 || !this.cellFlags[13])
                        && (this.indexValues[i] != 15 || this.cells[14] >= 0 || !this.cellFlags[14])
                        && (this.indexValues[i] != 16 || this.cells[15] >= 0 || !this.cellFlags[15])
                        && (this.indexValues[i] != 17 || this.cells[16] >= 0 || !this.cellFlags[16])
                        && (this.indexValues[i] != 18 || this.cells[17] >= 0 || !this.cellFlags[17])
                        && (this.indexValues[i] != 19 || this.cells[18] >= 0 || !this.cellFlags[18])
                        && (this.indexValues[i] != 20 || this.cells[19] >= 0 || !this.cellFlags[19])
                        && (this.indexValues[i] != 21 || this.cells[20] >= 0 || !this.cellFlags[20])
                        && (this.indexValues[i] != 22 || this.cells[21] >= 0 || !this.cellFlags[21])
                        && (this.indexValues[i] != 23 || this.cells[22] >= 0 || !this.cellFlags[22])
                        && (this.indexValues[i] != 24 || this.cells[23] >= 0 || !this.cellFlags[23])
                        && (this.indexValues[i] != 25 || this.cells[24] >= 0 || !this.cellFlags[24])
                        && (this.indexValues[i] != 26 || this.cells[25] >= 0 || !this.cellFlags[25])
                        && (this.indexValues[i] != 27 || this.cells[26] >= 0 || !this.cellFlags[26])
                        && (this.indexValues[i] != 28 || this.cells[27] >= 0 || !this.cellFlags[27])
                        && (this.indexValues[i] != 29 || this.cells[28] >= 0 || !this.cellFlags[28])
                        && (this.indexValues[i] != 30 || this.cells[29] >= 0 || !this.cellFlags[29])
                        && (this.indexValues[i] != 31 || this.cells[30] >= 0 || !this.cellFlags[30])
                        && (this.indexValues[i] != 32 || this.cells[31] >= 0 || !this.cellFlags[31])
                        && (this.indexValues[i] != 33 || this.cells[32] >= 0 || !this.cellFlags[32])
                        && (this.indexValues[i] != 34 || this.cells[33] >= 0 || !this.cellFlags[33])
                        && (this.indexValues[i] != 35 || this.cells[34] >= 0 || !this.cellFlags[34])
                        && (this.indexValues[i] != 36 || this.cells[35] >= 0 || !this.cellFlags[35])
                        && (this.indexValues[i] != 37 || this.cells[36] >= 0 || !this.cellFlags[36])
                        && (this.indexValues[i] != 38 || this.cells[37] >= 0 || !this.cellFlags[37])
                        && (this.indexValues[i] != 39 || this.cells[38] >= 0 || !this.cellFlags[38])
                        && (this.indexValues[i] != 40 || this.cells[39] >= 0 || !this.cellFlags[39])
                        && (this.indexValues[i] != 41 || this.cells[40] >= 0 || !this.cellFlags[40])
                        && (this.indexValues[i] != 42 || this.cells[41] >= 0 || !this.cellFlags[41])
                        && (this.indexValues[i] != 43 || this.cells[42] >= 0 || !this.cellFlags[42])
                        && (this.indexValues[i] != 44 || this.cells[43] >= 0 || !this.cellFlags[43])
                        && (this.indexValues[i] != 45 || this.cells[44] >= 0 || !this.cellFlags[44])
                        && (this.indexValues[i] != 46 || this.cells[45] >= 0 || !this.cellFlags[45])
                        && (this.indexValues[i] != 47 || this.cells[46] >= 0 || !this.cellFlags[46])
                        && (this.indexValues[i] != 48 || this.cells[47] >= 0 || !this.cellFlags[47])
                        && (this.indexValues[i] != 49 || this.cells[48] >= 0 || !this.cellFlags[48])
                        && (this.indexValues[i] != 50 || this.cells[49] >= 0 || !this.cellFlags[49])
                        && (this.indexValues[i] != 51 || this.cells[50] >= 0 || !this.cellFlags[50])
                        && (this.indexValues[i] != 52 || this.cells[51] >= 0 || !this.cellFlags[51])
                        && (this.indexValues[i] != 53 || this.cells[52] >= 0 || !this.cellFlags[52])
                        && (this.indexValues[i] != 54 || this.cells[53] >= 0 || !this.cellFlags[53])
                        && (this.indexValues[i] != 55 || this.cells[54] >= 0 || !this.cellFlags[54])
                        && (this.indexValues[i] != 56 || this.cells[55] >= 0 || !this.cellFlags[55])
                        && (this.indexValues[i] != 57 || this.cells[56] >= 0 || !this.cellFlags[56])
                        && (this.indexValues[i] != 58 || this.cells[57] >= 0 || !this.cellFlags[57])
                        && (this.indexValues[i] != 59 || this.cells[58] >= 0 || !this.cellFlags[58])
                        && (this.indexValues[i] != 60 || this.cells[59] >= 0 || !this.cellFlags[59])) {
                    // Index 61 (cells[60]) is handled here rather than in the filter. In modes 2
                    // and 4 a spent slot is still drawn but enemyAwake[60] is cleared. In other
                    // modes it is skipped.
                    if (this.indexValues[i] == 61) {
                        if (mode != 2 && mode != 4) {
                            if (this.cells[60] < 0 && this.cellFlags[60]) {
                                continue;
                            }
                        } else if (this.cells[60] < 0 && this.cellFlags[60]) {
                            this.enemyAwake[60] = false;
                        }
                    }

                    if (this.indexValues[i] != 62 || this.cells[61] >= 0 || !this.cellFlags[61]) {
                        // Index 63 (cells[62]) is the reverse: mode 3 keeps drawing it and clears
                        // enemyAwake[62], while other modes skip it.
                        if (this.indexValues[i] == 63) {
                            if (mode == 3) {
                                if (this.cells[62] < 0 && this.cellFlags[62]) {
                                    this.enemyAwake[62] = false;
                                }
                            } else if (this.cells[62] < 0 && this.cellFlags[62]) {
                                continue;
                            }
                        }

                        if ((this.indexValues[i] != 64 || this.cells[63] >= 0 || !this.cellFlags[63])
                                && (this.indexValues[i] != 65 || this.cells[64] >= 0 || !this.cellFlags[64])
                                && (this.indexValues[i] != 66 || this.cells[65] >= 0 || !this.cellFlags[65])
                                && (this.indexValues[i] != 67 || this.cells[66] >= 0 || !this.cellFlags[66])
                                && (this.indexValues[i] != 68 || this.cells[67] >= 0 || !this.cellFlags[67])
                                && (this.indexValues[i] != 69 || this.cells[68] >= 0 || !this.cellFlags[68])
                                && (this.indexValues[i] != 70 || this.cells[69] >= 0 || !this.cellFlags[69])) {
                            // The parallel arrays hold x, y, action, frame and flip for the entry,
                            // as filled by sortSprites.
                            Animation.draw(this.spriteList[i], g, this.minValues[i], this.maxValues[i],
                                    this.attackPowers[i], this.barValues[i], this.alive2[i]);
                        }
                    }
                }
            }

            // The stage effect is painted over the sprites.
            if (this.stageEffectActive) {
                this.drawStageEffect(g);
            }

            this.drawSidebar(g);
            // The enemy bar shows for 10 frames after enemyBarFlash is set. The counter resets on
            // the 10th, and the bar is still drawn that frame.
            if (this.enemyBarFlash) {
                this.enemyFlashTicks++;
                if (this.enemyFlashTicks == 10) {
                    this.enemyBarFlash = false;
                    this.enemyFlashTicks = 0;
                }

                g.setClip(0, 0, 128, 160);
                if (this.mergeCount > 0) {
                    g.setColor(16777215);
                    // The combo text is centred: x = (128 - width) / 2.
                    g.drawString("连击" + this.mergeCount, (128 - Assets.font.stringWidth("连击" + this.mergeCount)) / 2, 80, 0);
                }

                // The bar length scales hp to 108 px. For example, hp 50 of 200 gives 50 * 108 /
                // 200 = 27 px, and the outline is always 108 px wide. The colour tier comes from
                // the max value: up to 200 is red, 201..400 is yellow, above 400 is a third colour
                // with the name drawn over it.
                int maxHp = this.enemyBaseY[this.mergeIndex];
                int hp = this.cells[this.mergeIndex];
                int barX = 10;
                int barY = 155;
                int current = hp;
                int max = maxHp;
                Graphics bar = g;
                if (maxHp <= 200) {
                    bar.setColor(255, 0, 0);
                    bar.fillRoundRect(barX, barY - 2, current * 108 / max, 5, 10, 10);
                    bar.setColor(16777215);
                    bar.drawRoundRect(barX, barY - 2, max * 108 / max, 5, 10, 10);
                }

                if (max > 200 && max <= 400) {
                    bar.setColor(16776960);
                    bar.fillRoundRect(barX, barY - 2, current * 108 / max, 5, 10, 10);
                    bar.setColor(16777215);
                    bar.drawRoundRect(barX, barY - 2, max * 108 / max, 5, 10, 10);
                }

                if (max > 400) {
                    bar.setColor(15631086);
                    bar.fillRoundRect(barX, barY - 2, current * 108 / max, 5, 10, 10);
                    bar.setColor(16777215);
                    bar.drawRoundRect(barX, barY - 2, max * 108 / max, 5, 10, 10);
                    // The name label is drawn only for the top tier (max above 400).
                    TextRenderer.drawBordered(bar, "小混混", (128 - Assets.font.stringWidth("小混混")) / 2, barY - 22, 0, -255, 16711680);
                }
            }

            this.drawAnimation(g);
            // && binds tighter than ||, so stageEffectActive applies only to the wave 0 term. The
            // indicator at (96,80) plays while the current wave's slot is not yet awake.
            if (this.stageEffectActive && this.animTicks == 0 && !this.enemyAwake[1]
                    || this.animTicks == 1 && !this.enemyAwake[10]
                    || this.animTicks == 2 && !this.enemyAwake[20]
                    || this.animTicks == 3 && !this.enemyAwake[35]
                    || this.animTicks == 4 && !this.enemyAwake[40]
                    || this.animTicks == 5 && !this.enemyAwake[50]
                    || this.animTicks == 6 && !this.enemyAwake[60]) {
                Animation.draw(this.spriteSheet, g, 96, 80, 0, this.animFrame2, false);
                // The frame counts up to the value of getFrameCount and then wraps to 0.
                if (this.animFrame2 < Animation.getFrameCount(this.spriteSheet, 0)) {
                    ++this.animFrame2;
                } else {
                    this.animFrame2 = 0;
                }
            }

            // The mission ends when slot 60's value drops to 0 or below. The text alternates
            // between y 68 and 72 every 5 ticks.
            if (this.cells[60] <= 0) {
                g.setClip(0, 0, 128, 160);
                if (Assets.tick % 10 < 5) {
                    g.setFont(Assets.font);
                    TextRenderer.drawBordered(g, "任务完成", (128 - Assets.font.stringWidth("任务完成")) / 2, 68, 0, 16711680, 16777215);
                } else {
                    TextRenderer.drawBordered(g, "任务完成", (128 - Assets.font.stringWidth("任务完成")) / 2, 72, 0, 16711680, 16777215);
                }

                this.clearPending = false;
                this.stageEffectActive = false;
                // exitCounter stops at 20. The banner shows for 20 frames before the state is torn
                // down and progress is saved.
                if (this.exitCounter < 20) {
                    ++this.exitCounter;
                }

                if (this.exitCounter == 20) {
                    Assets.missionRunning = false;
                    baseX = -50;
                    this.stageEffectActive = false;
                    facingRight = true;
                    Assets.screenState = -6;
                    Assets.overlayVisible = false;
                    this.resetStage();
                    this.stageEffectActive = false;
                    saveProgress();
                    return;
                }
            }

        }
    }

    /**
     * Sorts the draw list by y (maxValues) so lower sprites draw later and overlap higher ones.
     * All seven parallel arrays are swapped together so each entry stays intact. bossAnim,
     * spriteCount and bossActive serve as swap temporaries, so their previous values are
     * overwritten.
     */
    private void sortSprites() {
        int i;
        int j;
        // bubble sort by y so that lower sprites are drawn later
        for (i = 0; i < Enemies.count; ++i) {
            // j + 1 reaches Enemies.count, so every parallel array needs at least Enemies.count +
            // 1 entries: the player plus each enemy.
            for (j = 0; j < Enemies.count - i; ++j) {
                if (this.maxValues[j] > this.maxValues[j + 1]) {
                    this.bossAnim = this.spriteList[j];
                    this.spriteList[j] = this.spriteList[j + 1];
                    this.spriteList[j + 1] = this.bossAnim;
                    this.spriteCount = this.maxValues[j];
                    this.maxValues[j] = this.maxValues[j + 1];
                    this.maxValues[j + 1] = this.spriteCount;
                    this.spriteCount = this.minValues[j];
                    this.minValues[j] = this.minValues[j + 1];
                    this.minValues[j + 1] = this.spriteCount;
                    this.spriteCount = this.attackPowers[j];
                    this.attackPowers[j] = this.attackPowers[j + 1];
                    this.attackPowers[j + 1] = this.spriteCount;
                    this.spriteCount = this.barValues[j];
                    this.barValues[j] = this.barValues[j + 1];
                    this.barValues[j + 1] = this.spriteCount;
                    this.spriteCount = this.indexValues[j];
                    this.indexValues[j] = this.indexValues[j + 1];
                    this.indexValues[j + 1] = this.spriteCount;
                    this.bossActive = this.alive2[j];
                    this.alive2[j] = this.alive2[j + 1];
                    this.alive2[j + 1] = this.bossActive;
                }
            }
        }

        // After sorting, each entry is refilled from its source by index, so the order persists
        // but positions are current. Index k takes Enemies slot k-1, index 0 takes the player
        // statics, and negative indices are left unchanged.
        for (i = 0; i < Enemies.count + 1; ++i) {
            if (this.indexValues[i] > 0) {
                for (j = 0; j < Enemies.count; ++j) {
                    if (this.indexValues[i] == j + 1) {
                        this.minValues[i] = Enemies.x[j];
                        this.maxValues[i] = Enemies.y[j];
                        this.attackPowers[i] = Enemies.action[j];
                        this.barValues[i] = Enemies.frame[j];
                        this.alive2[i] = Enemies.flip[j];
                    }
                }
            }

            if (this.indexValues[i] == 0) {
                this.minValues[i] = baseX;
                this.maxValues[i] = baseY;
                this.attackPowers[i] = phase;
                this.barValues[i] = actionFrame;
                this.alive2[i] = facingRight;
            }
        }
    }

    /**
     * The power total is fixed at 68. The energy label starts 10 px after the end of the power
     * label.
     */
    private void drawEnergy(Graphics g, int slot, int power) {
        byte total;
        total = 68;
        g.setColor(16777215);
        g.drawString("异能" + power + "/" + total, 5, 20, 0);
        g.setColor(-255);
        g.drawString("能量" + this.energy, 5 + Assets.font.stringWidth("异能" + power + "/" + total) + 10, 20, 0);
    }

    private static void drawLabel(Graphics g, int x, int y, String text) {
        g.setColor(0);
        g.setFont(Assets.font);
        g.setClip(0, 0, 128, 160);
        // drawBordered takes its own colours, so the setColor(0) above does not choose the text
        // colour.
        TextRenderer.drawBordered(g, text, x, y, 0, -255, 0);
    }

    /**
     * Sets the full-screen clip first because the exclamation draw below uses world coordinates
     * without its own clip.
     */
    private void drawStageEffect(Graphics g) {

        g.setClip(0, 0, 128, 160);

        // While exeCounter is positive, every frame resets enemy frames and forces actions. Stage
        // 13 gives all enemies action 5. Other stages give only awake ones action 4. The player is
        // set to phase 0, facing right.
        if (this.exeCounter > 0) {
            for (int i = 0; i < Enemies.count; ++i) {
                this.animFrame[i] = 0;
                if (stage == 13) {
                    Enemies.action[i] = 5;
                } else if (this.enemyAwake[i]) {
                    Enemies.action[i] = 4;
                }
            }

            phase = 0;
            facingRight = true;
        }

        // One-shot: the flag is consumed and the player restarts at phase 8, frame 0.
        if (this.pendingBossTeleport) {
            this.pendingBossTeleport = false;
            actionFrame = 0;
            phase = 8;
        }

        // exclamation animation, played twice
        if (this.clearActiveEffect && this.energy >= 0) {
            Animation.draw(this.exclamationSprite, g, baseX, baseY, 0, this.exclamationFrame, false);
            if (this.exclamationFrame < Animation.getFrameCount(this.exclamationSprite, 0)) {
                ++this.exclamationFrame;
                return;
            }
            this.exclamationFrame = 0;
            this.exclamationAnimCount++;
            if (this.exclamationAnimCount == 2) {
                this.clearActiveEffect = false;
                this.exclamationAnimCount = 0;
            }
        }
    }
}
