import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    private static Assets canvas;
    protected int        currentState, cameraX, level;
    private int          initialState;
    /**
     * Always replaced with a new four-element array, never changed in place. Slots 0 and 1 follow
     * keys 4 and 6, slots 2 and 3 follow keys 2 and 8.
     */
    private boolean[]    flags;
    public static byte   stage = 0,  mode = 1;
    /**
     * Last four move codes, newest in slot 0. A value of -1 marks an empty slot.
     */
    public byte[]        dataBuffer;
    private static int   phase = 1, actionFrame = 0;
    private static int   baseX = -50, baseY = 127, speedLevel = 5;
    private static boolean facingRight = true;
    private int          blinkTimer;
    private boolean      blinking;
    private int          comboCount;
    private boolean[]    alive;
    private Image        bgImage;
    private Image        backgroundImage;
    private Image        bannerImage;
    private int          comboCount2, combo;
    private static int   enemyTicks = 0;
    private boolean      buyPending;
    private int          elapsedTicks;
    private int          menuIndex;
    public static boolean finished;
    private int          labelY, labelWidth;
    private int[]        infoValues;
    private Image        attributeImage;
    private int          buyIndex;
    private int[]        displayValues;
    private int          confirmIndex;
    private boolean      attacking;
    private int          elapsedTime;
    public static byte   difficulty = 0;
    private static int   defaultSpeed = 5;
    public static int    bonusTimer2;
    private int          bossTimer;
    public static byte   difficulty2;
    private int          groundY;
    public static int    bonusCount3;
    private boolean      hitActive;
    private int          attackCharge;
    private int          delay;
    private boolean      bonusReady;
    private boolean      canExit;
    private int          comboTimer;
    private boolean      active;

    /**
     * Only story indices 0 to 3 set up text; any other value leaves everything unchanged.
     * bossTimer is reset to 0 first because it selects the intro line.
     */
    private void showStageInfo(int storyIndex) {
        switch (storyIndex) {
            case 0 :
                Assets.textBox.setFont(Assets.font);
                Assets.textBox.setSize(500, 50);
                // 16777215 is 0xFFFFFF, white.
                Assets.textBox.setColor(16777215);
                this.bossTimer = 0;
                Assets.textBox.setText(Labels.introTexts0[this.bossTimer]);
                // Measured with the same font the text box uses, so the width matches what is
                // drawn.
                this.labelWidth = Assets.font.stringWidth(Labels.introTexts0[this.bossTimer]);
                this.labelY = 170;
                canvas.textOffset = 0;
                break;
            case 1 :
                Assets.textBox.setFont(Assets.font);
                Assets.textBox.setSize(500, 50);
                Assets.textBox.setColor(16777215);
                this.bossTimer = 0;
                Assets.textBox.setText(Labels.introTexts1[this.bossTimer]);
                this.labelWidth = Assets.font.stringWidth(Labels.introTexts1[this.bossTimer]);
                this.labelY = 170;
                canvas.textOffset = 0;
                break;
            case 2 :
                Assets.textBox.setFont(Assets.font);
                Assets.textBox.setSize(500, 50);
                Assets.textBox.setColor(16777215);
                this.bossTimer = 0;
                Assets.textBox.setText(Labels.introTexts2[this.bossTimer]);
                this.labelWidth = Assets.font.stringWidth(Labels.introTexts2[this.bossTimer]);
                this.labelY = 170;
                canvas.textOffset = 0;
                break;
            case 3 :
                Assets.textBox.setFont(Assets.font);
                Assets.textBox.setSize(500, 50);
                Assets.textBox.setColor(16777215);
                this.bossTimer = 0;
                Assets.textBox.setText(Labels.introTexts3[this.bossTimer]);
                this.labelWidth = Assets.font.stringWidth(Labels.introTexts3[this.bossTimer]);
                this.labelY = 170;
                canvas.textOffset = 0;
        }
    }

    // Drops older entries that repeat the newest move and fills the tail with -1.
    private void compactMoves() {
        // Scans from the oldest slot down so that entries shifted left come only from slots
        // already checked. Example: [2,1,2,0] becomes [2,1,0,-1]. Needs dataBuffer to hold at
        // least four entries.
        for (int i = 3; i > 0; --i) {
            if (this.dataBuffer[i] == this.dataBuffer[0]) {
                for (int j = i; j < 3; ++j) {
                    this.dataBuffer[j] = this.dataBuffer[j + 1];
                }

                this.dataBuffer[3] = -1;
            }
        }

    }

    private void onKeyPressed(int key) {
        // Once canExit is set, or while phase is 8, every key is ignored, including 11, 12 and 13.
        if (!this.canExit && BattleScreen.phase != 8) {
            if (!this.active || BattleScreen.phase == 6) {
                return;
            }

            // Keys count only while cameraX equals currentState.
            if (this.cameraX != this.currentState) {
                return;
            }

            if (Assets.inputLock != 0) {
                return;
            }

            switch (key) {
                case 1 :
                    // Phase 5 blocks keys 1, 3 and 5. Phase 3 blocks the direction keys 2, 4, 6
                    // and 8.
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
                        // In mode 0 a bonusTimer2 of 0 to 3 lets exactly one direction key
                        // through: 1 allows key 2, 3 allows key 4, 0 allows key 6 and 2 allows key
                        // 8.
                        if (BattleScreen.bonusTimer2 != 0 && BattleScreen.bonusTimer2 != 2 && BattleScreen.bonusTimer2 != 3) {
                            if (BattleScreen.bonusTimer2 < 4) {
                                // Forcing combo to -10 makes the next step see combo -9, so -45 >
                                // comboCount2 holds whenever comboCount2 is at least -45. Since
                                // combo is not 1, the phase and speed stay as they were.
                                this.combo = -10;
                            }
                        } else {
                            return;
                        }
                    }

                    ++BattleScreen.actionFrame;
                    this.comboCount = 0;
                    ++this.combo;
                    // With comboCount2 at 0, the first press gives combo 1 and 5 > 0, so the run
                    // starts at speed 10. Once comboCount2 reaches combo*5, the next press either
                    // keeps running, if the speed is already above 5, or drops back to walking and
                    // clears both counters.
                    if (this.combo * 5 > this.comboCount2) {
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
                        this.comboCount2 = 0;
                    }

                    // Reads the old flags and the speed just set above, so it must stay after the
                    // combo step. A running horizontal move keeps its side flag next to the new
                    // one.
                    if ((this.flags[0] && BattleScreen.speedLevel == 10) || (this.flags[1] && BattleScreen.speedLevel == 10)) {
                        if (BattleScreen.facingRight) {
                            this.flags = new boolean[]{false, true, true, false};
                        } else {
                            this.flags = new boolean[]{true, false, true, false};
                        }
                    } else {
                        this.flags = new boolean[]{false, false, true, false};
                    }

                    // Moves the history one slot older, dropping slot 3, before the newest move
                    // code goes into slot 0. Codes: key 2 is 0, key 6 is 1, key 8 is 2 and key 4
                    // is 3.
                    for (int i = 3; i > 0; --i) {
                        this.dataBuffer[i] = this.dataBuffer[i - 1];
                    }

                    this.dataBuffer[0] = 0;
                    this.compactMoves();
                    break;
                case 3 :
                    if (BattleScreen.phase == 5) {
                        return;
                    }

                    BattleScreen.actionFrame = 0;
                    // Example: with delay 0 and attackCharge 60 the test passes and 9 is left.
                    // Setting canExit then blocks all further keys through the first guard.
                    if (this.delay * 68 + this.attackCharge > 51 && !this.bonusReady) {
                        this.attackCharge -= 51;
                        this.canExit = true;
                        return;
                    }
                    break;
                case 4 :
                    if (BattleScreen.phase == 3) {
                        return;
                    }

                    if (BattleScreen.mode == 0) {
                        if (BattleScreen.bonusTimer2 != 0 && BattleScreen.bonusTimer2 != 1 && BattleScreen.bonusTimer2 != 2) {
                            if (BattleScreen.bonusTimer2 < 4) {
                                this.combo = -10;
                            }
                        } else {
                            return;
                        }
                    }

                    ++BattleScreen.actionFrame;
                    this.comboCount = 0;
                    ++this.combo;
                    if (this.combo * 5 > this.comboCount2) {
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
                        this.comboCount2 = 0;
                    }

                    BattleScreen.facingRight = false;
                    this.flags = new boolean[]{true, false, false, false};
                    for (int i = 3; i > 0; --i) {
                        this.dataBuffer[i] = this.dataBuffer[i - 1];
                    }

                    this.dataBuffer[0] = 3;
                    this.compactMoves();
                    break;
                case 5 :
                    if (BattleScreen.phase == 5) {
                        return;
                    }

                    if (BattleScreen.phase == 0) {
                        BattleScreen.enemyTicks = 0;
                    }

                    // Each pass advances one step of the sequence. Example: comboCount 2 and
                    // blinkTimer 25 give 30 > 25, so actionFrame becomes 8 and comboCount 3. When
                    // the count reaches blinkTimer, the sequence ends and phase returns to 0.
                    if (BattleScreen.enemyTicks == 0) {
                        BattleScreen.phase = 3;
                        if (this.comboCount == 1) {
                            BattleScreen.actionFrame = 0;
                        }

                        this.blinking = true;
                        if (!this.attacking) {
                            this.comboCount = 0;
                            BattleScreen.actionFrame = 0;
                        }

                        if ((this.comboCount + 1) * 10 > this.blinkTimer) {
                            BattleScreen.actionFrame = this.comboCount << 2;
                            ++this.comboCount;
                        } else {
                            this.attacking = false;
                            this.blinkTimer = 0;
                            this.comboCount = 0;
                            BattleScreen.phase = 0;
                        }

                        // Wraps the step count so actionFrame stays within 0 to 20.
                        if (this.comboCount == 6) {
                            this.comboCount = 0;
                        }
                    }

                    // Runs after the block above, so phase 6 wins over phase 3. Phase 6 then
                    // blocks all input through the check at the top.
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
                        if (BattleScreen.bonusTimer2 > 0 && BattleScreen.bonusTimer2 < 4) {
                            return;
                        }

                        if (BattleScreen.bonusTimer2 < 4) {
                            this.combo = -10;
                        }
                    }

                    ++BattleScreen.actionFrame;
                    this.comboCount = 0;
                    ++this.combo;
                    if (this.combo * 5 > this.comboCount2) {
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
                        this.comboCount2 = 0;
                    }

                    BattleScreen.facingRight = true;
                    this.flags = new boolean[]{false, true, false, false};
                    for (int i = 3; i > 0; --i) {
                        this.dataBuffer[i] = this.dataBuffer[i - 1];
                    }

                    this.dataBuffer[0] = 1;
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
                        if (BattleScreen.bonusTimer2 == 0 || BattleScreen.bonusTimer2 == 1 || BattleScreen.bonusTimer2 == 3) {
                            return;
                        }

                        if (BattleScreen.bonusTimer2 < 4) {
                            this.combo = -10;
                        }
                    }

                    ++BattleScreen.actionFrame;
                    this.comboCount = 0;
                    ++this.combo;
                    if (this.combo * 5 > this.comboCount2) {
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
                        this.comboCount2 = 0;
                    }

                    if ((this.flags[0] && BattleScreen.speedLevel == 10) || (this.flags[1] && BattleScreen.speedLevel == 10)) {
                        if (BattleScreen.facingRight) {
                            this.flags = new boolean[]{false, true, false, true};
                        } else {
                            this.flags = new boolean[]{true, false, false, true};
                        }
                    } else {
                        this.flags = new boolean[]{false, false, false, true};
                    }

                    for (int i = 3; i > 0; --i) {
                        this.dataBuffer[i] = this.dataBuffer[i - 1];
                    }

                    this.dataBuffer[0] = 2;
                    this.compactMoves();
                    break;
                case 10 :
                    // In mode 0, until bonusTimer2 reaches 14, this key only marks a pending
                    // purchase.
                    if (BattleScreen.mode == 0 && BattleScreen.bonusTimer2 < 14) {
                        this.buyPending = true;
                        return;
                    }

                    // Clears the whole buffer, not just the four slots that moves use.
                    for (int i = 0; i < this.dataBuffer.length; ++i) {
                        this.dataBuffer[i] = -1;
                    }

                    if (BattleScreen.stage >= 9) {
                        this.cameraX = 66;
                        return;
                    }
                break;
                case 11 :
                    if (BattleScreen.mode == 0) {
                        // Stage and mode are set before saveProgress so the save sees the
                        // restarted values.
                        BattleScreen.stage = 0;
                        BattleScreen.mode = 1;
                        BattleScreen.saveProgress();
                        this.active = false;
                        this.elapsedTime = 0;
                        BattleScreen.stage = 0;
                        BattleScreen.mode = 1;
                        BattleScreen.baseX = -50;
                        BattleScreen.baseY = 127;
                        BattleScreen.phase = 0;
                        this.cameraX = 40;
                        this.initialState = 41;
                    }
                    return;
                case 12 :
                    this.cameraX = 67;
                    return;
                case 13 :
                    this.cameraX = 68;
                    return;
            }

        }
    }

    private void onMenuKey(int key) {
        switch (key) {
            case 2 :
                // The menu has two entries, and menuIndex wraps between 0 and 1 in both
                // directions.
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
                    case 0 :
                        this.hitActive = true;
                        this.comboTimer = 0;
                        // Example: difficulty 2 gives groundY 180.
                        this.groundY = 160 + BattleScreen.difficulty * 10;
                        this.cameraX = 41;
                        // parseInt throws NumberFormatException unless the field is a plain
                        // integer string.
                        BattleScreen.bonusCount3 += Integer.parseInt(GameData.itemFields[2]);
                        Effects.play(1);
                        break;
                    case 1 :
                        Assets.menuShown = false;
                        Assets.nextScreen = -6;
                        Assets.menuShown = false;
                        this.reset();
                        // alive must hold at least memberCount entries.
                        for (int i = 0; i < GameData.memberCount; ++i) {
                            this.alive[i] = false;
                        }

                        this.reset();
                        this.active = false;
                        BattleScreen.saveProgress();
                        Effects.play(1);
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

    private void drawStatusScreen(Graphics g) {
        Assets.drawBackground(g);
        // The screen is 128 by 160. The clip is restored to it after every narrower clip.
        g.setClip(0, 0, 128, 160);
        this.buyIndex = BattleScreen.difficulty2;
        // difficulty2 values 0 and 1 get their own image and title. Every other value shares the
        // third.
        if (this.buyIndex == 0) {
            g.drawImage(this.bgImage, 1, 33, 0);
            g.setClip(0, 0, 128, 160);
            // Centres the title: a text width of 24 gives x = 52.
            TextRenderer.drawText(g, "\u6cf0\u96c5", (128 - Assets.font.stringWidth("\u6cf0\u96c5")) / 2, 5, 0, -10730882, 16777215);
        } else if (this.buyIndex == 1) {
            g.drawImage(this.backgroundImage, 6, 30, 0);
            g.setClip(0, 0, 128, 160);
            TextRenderer.drawText(g, "\u8bfa\u5fb7", (128 - Assets.font.stringWidth("\u8bfa\u5fb7")) / 2, 5, 0, -9443643, 16777215);
        } else {
            g.drawImage(this.bannerImage, 1, 25, 0);
            g.setClip(0, 0, 128, 160);
            TextRenderer.drawText(g, "\u7a7a", (128 - Assets.font.stringWidth("\u7a7a")) / 2, 5, 0, 16777215, -9443643);
        }

        for (int i = 0; i < 4; ++i) {
            // Shows one 20-pixel frame of the attribute strip through a 37 by 20 window. Example:
            // row 1 with frame 2 clips at y 48 and draws the image at y 8, so image rows 40 to 59
            // appear.
            g.setClip(62, 51 + i * 17 - 20, 37, 20);
            g.drawImage(this.attributeImage, 62, 51 + i * 17 - Labels.attributeFrames[i] * 20 - 20, 0);
            g.setClip(0, 0, 128, 160);
            // infoValues needs at least five entries; index 4 is drawn below the loop.
            this.drawLabel(g, 62 + this.attributeImage.getWidth() + 5, 51 + i * 20 - 20, new StringBuffer().append(this.infoValues[i]).toString());
        }

        g.setClip(0, 0, 128, 160);
        TextRenderer.drawText(g, "\u534e\u4e3d\u503c", 22, 125, 0, 16777215, 0);
        this.drawLabel(g, 32 + this.attributeImage.getWidth() + 5, 127, new StringBuffer().append(this.infoValues[4]).toString());
        g.setClip(0, 0, 128, 160);
        TextRenderer.drawText(g, "\u5f53\u524d\u6280\u80fd", 5, 64, 0, 16777215, 0);

        for (int i = 0; i < Labels.skillNames.length; ++i) {
            // Only the skill at confirmIndex is drawn. displayValues must be at least as long as
            // skillNames.
            if (i == this.confirmIndex) {
                TextRenderer.drawText(g, Labels.skillNames[i], 5, 86, 0, 16777215, 0);
                g.setClip(0, 0, 128, 160);
                // Levels are stored from zero, so a stored 0 shows as LV 1.
                String levelText = new StringBuffer("LV  ").append(this.displayValues[i] + 1).toString();
                g.setColor(0);
                g.setFont(Assets.font);
                g.setClip(0, 0, 128, 160);
                TextRenderer.drawText(g, levelText, 5, 107, 0, -255, 0);
            }
        }

        g.setFont(Assets.font);
        g.setClip(0, 0, 128, 160);
        // Anchor 17 is HCENTER | TOP, so the number is centred on x = 64.
        TextRenderer.drawText(g, new StringBuffer().append(this.confirmIndex + 1).toString(), 64, 140, 17, 16711680, 16777215);
        Assets.drawIcon(g, 25, 145, 10);
        Assets.drawIcon(g, 89, 145, 11);
        Assets.drawIcon(g, 83, 130, 2);
    }
}
