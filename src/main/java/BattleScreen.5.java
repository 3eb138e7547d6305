import javax.microedition.lcdui.Graphics;

public final class BattleScreen {

    public static Clock hud;

    public static byte stage = 0;

    public static byte mode = 1;//0教程模式
    protected int currentState;
    protected int cameraX;
    protected int subState;
    private int posX;
    private static int phase = 1;
    private static int actionFrame = 0;
    private static int baseX = -50;
    private static int baseY = 127;
    private static int speedLevel = 5;
    private static boolean facingRight = true;
    private boolean buyPending;

    public static boolean finished;
    public static int coins2 = 0;
    public static int countB = 0;
    public static int bonusCount2 = 0;
    private static int defaultSpeed = 5;
    public static int bonusTimer2;
    private int totalPrice;
    private boolean canBuy;
    private boolean canSell;
    private Animation[] spriteList;
    private int[] minValues;
    private int[] maxValues;
    private int[] attackPowers;
    private int[] barValues;
    private boolean[] alive2;
    private int[] indexValues;
    private int attackCharge;
    private boolean bonusReady;
    private int[] cells;
    private int bulletX;
    private int comboTimer2;
    private boolean bulletFired;

    private boolean[] cellFlags;
    private boolean[] awake;
    private boolean active;

    /**
     * Paints one frame. Mode 0 plays the scripted tutorial, with bonusTimer2 as the step number.
     * Any other mode that has a case here hands off to paintGame.
     */
    private void paintStage(Graphics g) {
        // The whole 128x160 screen is cleared to black every frame, so every layer below must be
        // redrawn each call.
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        g.setClip(0, 0, 128, 160);
        switch (mode) {
            case 0:
                // Walk-in before step 8: baseX moves 2 per frame until it reaches 50. From the
                // starting -50 that takes 50 frames, then the camera locks at 70.
                if (bonusTimer2 < 8 && !active) {
                    if (baseX < 50) {
                        actionFrame++;
                        phase = 1;
                        facingRight = true;
                        baseX += 2;
                    }
                    if (baseX >= 50) {
                        phase = 0;
                        cameraX = 70;
                    }
                }
                g.setClip(0, 0, 128, 160);
                updateAndDrawBoard(g);
                drawFlash(g);
                updateAndDraw(g);

                // 按状态筛选需要绘制的精灵
                for (int spriteIndex = 0; spriteIndex < spriteList.length; spriteIndex++) {
                    // Net effect: a sprite is drawn only when its indexValues entry is at most 1.
                    // An entry of 1 is also hidden from step 15 on while Enemy.states[0] is 0. Any
                    // entry above 1 makes the whole test true at the indexValues > 1 term.
                    if (!((bonusTimer2 >= 15 && Enemy.states[0] == 0 && indexValues[spriteIndex] > 0) || indexValues[spriteIndex] > 1 || indexValues[spriteIndex] == 2 && cells[1] < 0 && cellFlags[1] || indexValues[spriteIndex] == 3 && cells[2] < 0 && cellFlags[2] || indexValues[spriteIndex] == 4 && cells[3] < 0 && cellFlags[3] || indexValues[spriteIndex] == 5 && cells[4] < 0 && cellFlags[4] || indexValues[spriteIndex] == 6 && cells[5] < 0 && cellFlags[5] || indexValues[spriteIndex] == 7 && cells[6] < 0 && cellFlags[6] || indexValues[spriteIndex] == 8 && cells[7] < 0 && cellFlags[7] || indexValues[spriteIndex] == 9 && cells[8] < 0 && cellFlags[8] || indexValues[spriteIndex] == 10 && cells[9] < 0 && cellFlags[9] || indexValues[spriteIndex] == 11 && cells[10] < 0 && cellFlags[10] || indexValues[spriteIndex] == 12 && cells[11] < 0 && cellFlags[11] || indexValues[spriteIndex] == 13 && cells[12] < 0 && cellFlags[12] || indexValues[spriteIndex] == 14 && cells[13] < 0 && cellFlags[13] || indexValues[spriteIndex] == 15 && cells[14] < 0 && cellFlags[14] || indexValues[spriteIndex] == 16 && cells[15] < 0 && cellFlags[15] || indexValues[spriteIndex] == 17 && cells[16] < 0 && cellFlags[16] || indexValues[spriteIndex] == 18 && cells[17] < 0 && cellFlags[17] || indexValues[spriteIndex] == 19 && cells[18] < 0 && cellFlags[18] || indexValues[spriteIndex] == 20 && cells[19] < 0 && cellFlags[19] || indexValues[spriteIndex] == 21 && cells[20] < 0 && cellFlags[20] || indexValues[spriteIndex] == 22 && cells[21] < 0 && cellFlags[21] || indexValues[spriteIndex] == 23 && cells[22] < 0 && cellFlags[22] || indexValues[spriteIndex] == 24 && cells[23] < 0 && cellFlags[23] || indexValues[spriteIndex] == 25 && cells[24] < 0 && cellFlags[24] || indexValues[spriteIndex] == 26 && cells[25] < 0 && cellFlags[25] || indexValues[spriteIndex] == 27 && cells[26] < 0 && cellFlags[26] || indexValues[spriteIndex] == 28 && cells[27] < 0 && cellFlags[27] || indexValues[spriteIndex] == 29 && cells[28] < 0 && cellFlags[28] || indexValues[spriteIndex] == 30 && cells[29] < 0 && cellFlags[29] || indexValues[spriteIndex] == 31 && cells[30] < 0 && cellFlags[30] || indexValues[spriteIndex] == 32 && cells[31] < 0 && cellFlags[31] || indexValues[spriteIndex] == 33 && cells[32] < 0 && cellFlags[32] || indexValues[spriteIndex] == 34 && cells[33] < 0 && cellFlags[33] || indexValues[spriteIndex] == 35 && cells[34] < 0 && cellFlags[34] || indexValues[spriteIndex] == 36 && cells[35] < 0 && cellFlags[35] || indexValues[spriteIndex] == 37 && cells[36] < 0 && cellFlags[36] || indexValues[spriteIndex] == 38 && cells[37] < 0 && cellFlags[37] || indexValues[spriteIndex] == 39 && cells[38] < 0 && cellFlags[38] || indexValues[spriteIndex] == 40 && cells[39] < 0 && cellFlags[39] || indexValues[spriteIndex] == 41 && cells[40] < 0 && cellFlags[40] || indexValues[spriteIndex] == 42 && cells[41] < 0 && cellFlags[41] || indexValues[spriteIndex] == 43 && cells[42] < 0 && cellFlags[42] || indexValues[spriteIndex] == 44 && cells[43] < 0 && cellFlags[43] || indexValues[spriteIndex] == 45 && cells[44] < 0 && cellFlags[44] || indexValues[spriteIndex] == 46 && cells[45] < 0 && cellFlags[45] || indexValues[spriteIndex] == 47 && cells[46] < 0 && cellFlags[46] || indexValues[spriteIndex] == 48 && cells[47] < 0 && cellFlags[47] || indexValues[spriteIndex] == 49 && cells[48] < 0 && cellFlags[48] || indexValues[spriteIndex] == 50 && cells[49] < 0 && cellFlags[49] || indexValues[spriteIndex] == 51 && cells[50] < 0 && cellFlags[50] || indexValues[spriteIndex] == 52 && cells[51] < 0 && cellFlags[51] || indexValues[spriteIndex] == 53 && cells[52] < 0 && cellFlags[52] || indexValues[spriteIndex] == 54 && cells[53] < 0 && cellFlags[53] || indexValues[spriteIndex] == 55 && cells[54] < 0 && cellFlags[54] || indexValues[spriteIndex] == 56 && cells[55] < 0 && cellFlags[55] || indexValues[spriteIndex] == 57 && cells[56] < 0 && cellFlags[56] || indexValues[spriteIndex] == 58 && cells[57] < 0 && cellFlags[57] || indexValues[spriteIndex] == 59 && cells[58] < 0 && cellFlags[58] || indexValues[spriteIndex] == 60 && cells[59] < 0 && cellFlags[59] || indexValues[spriteIndex] == 61 && cells[60] < 0 && cellFlags[60] || indexValues[spriteIndex] == 62 && cells[61] < 0 && cellFlags[61] || indexValues[spriteIndex] == 63 && cells[62] < 0 && cellFlags[62] || indexValues[spriteIndex] == 64 && cells[63] < 0 && cellFlags[63] || indexValues[spriteIndex] == 65 && cells[64] < 0 && cellFlags[64] || indexValues[spriteIndex] == 66 && cells[65] < 0 && cellFlags[65] || indexValues[spriteIndex] == 67 && cells[66] < 0 && cellFlags[66] || indexValues[spriteIndex] == 68 && cells[67] < 0 && cellFlags[67] || indexValues[spriteIndex] == 69 && cells[68] < 0 && cellFlags[68] || indexValues[spriteIndex] == 70 && cells[69] < 0 && cellFlags[69])) {
                        Animation.draw(spriteList[spriteIndex], g, minValues[spriteIndex], maxValues[spriteIndex], this.attackPowers[spriteIndex], this.barValues[spriteIndex], this.alive2[spriteIndex]);
                    }
                }

                drawBoardCells(g);
                updateCombat();
                drawStageEffect(g);
                updateAndPaintSprites(g);
                g.setClip(0, 0, 128, 160);
                // The steps below are separate ifs, not else-ifs. A step that advances bonusTimer2
                // is picked up by the next matching block in the same frame, so reordering these
                // blocks changes which keys are injected on transition frames.
                if (active) {
                    // Set on every active frame so the injected key presses below keep firing.
                    buyPending = true;
                    // Step 0: press 6 each frame until baseX passes 112. totalPrice then acts as a
                    // frame counter, and after 21 more frames (count above 20) it advances and
                    // resets to 0.
                    if (bonusTimer2 == 0) {
                        // 16777215 is 0xFFFFFF, white; the bar covers rows 124 to 159.
                        g.setColor(16777215);
                        g.fillRect(0, 124, 128, 36);
                        if (buyPending) {
                            onKeyPressed(6);
                        }

                        TextUtil.drawText(g, "[6]", 64, 140, 17, 0, 16777215);
                        // frameCount % 8 / 4 is 0 for four frames out of every eight, so the red
                        // overlay blinks on a four-frame period.
                        if (MainCanvas.frameCount % 8 / 4 == 0 && baseX > 32 && baseX < 112) {
                            TextUtil.drawText(g, "[6]", 64, 140, 17, 16711680, 16777215);
                        }
                        if (baseX > 112) {
                            phase = 0;
                            totalPrice++;
                            if (totalPrice > 20) {
                                onKeyPressed(2);
                                bonusTimer2 = 1;
                                totalPrice = 0;
                            }
                        }
                    }
                    // Step 1: press 2 until baseY is 92 or less, then wait 21 frames before step
                    // 2.
                    if (bonusTimer2 == 1) {
                        g.setColor(16777215);
                        g.fillRect(0, 124, 128, 36);
                        if (buyPending) {
                            onKeyPressed(2);
                        }
                        TextUtil.drawText(g, "[2]", 64, 140, 17, 0, 16777215);
                        if (MainCanvas.frameCount % 8 / 4 == 0 && baseY < 127 && baseY > 92) {
                            TextUtil.drawText(g, "[2]", 64, 140, 17, 16711680, 16777215);
                        }
                        if (baseY <= 92) {
                            phase = 0;
                            totalPrice++;
                            if (totalPrice > 20) {
                                bonusTimer2 = 2;
                                totalPrice = 0;
                                onKeyPressed(8);
                            }
                        }
                    }
                    // Step 2: press 8 until baseY is at least 117. It then faces left, presses 4
                    // once and jumps straight to step 4 with no frame wait.
                    if (bonusTimer2 == 2) {
                        g.setColor(16777215);
                        g.fillRect(0, 124, 128, 36);
                        if (buyPending) {
                            onKeyPressed(8);
                        }
                        TextUtil.drawText(g, "[8]", 64, 140, 17, 0, 16777215);
                        if (MainCanvas.frameCount % 8 / 4 == 0 && baseY <= 127 && baseY > 92) {
                            TextUtil.drawText(g, "[8]", 64, 140, 17, 16711680, 16777215);
                        }

                        if (baseY >= 117) {
                            facingRight = false;
                            onKeyPressed(4);
                            bonusTimer2 = 4;
                            phase = 0;
                        }
                    }
                    // Step 3: press 4 until baseX is below 10. It then stops injecting and
                    // releases key 4 before step 4.
                    if (bonusTimer2 == 3) {
                        if (buyPending) {
                            onKeyPressed(4);
                        }
                        if (MainCanvas.frameCount % 8 / 4 == 0) {
                            TextUtil.drawText(g, "按‘4’向左走动", 64, 80, 17, 5645056, 16777215);
                        }
                        if (baseX < 10) {
                            bonusTimer2 = 4;
                            buyPending = false;
                            releaseSlot(4);
                        }
                    }
                }

                if (bonusTimer2 == 4) {
                    phase = 0;
                    cameraX = 70;
                }

                // The step 5 to 16 blocks sit outside the active check. Most of them stand down
                // while currentState is 70.
                if (bonusTimer2 == 5 && currentState != 70) {
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    // Key 4 is sent twice per frame, and not at all once speedLevel is 10.
                    if (buyPending && speedLevel != 10) {
                        onKeyPressed(4);
                        onKeyPressed(4);
                    }
                    TextUtil.drawText(g, "[4]", 64, 140, 17, 0, 16777215);
                    if (MainCanvas.frameCount % 8 / 4 == 0 && baseX > 16 && baseX < 117) {
                        TextUtil.drawText(g, "[4]", 64, 140, 17, 16711680, 16777215);
                    }
                    // Reaching the left edge turns the player right, then 21 frames pass before
                    // step 6.
                    if (baseX < 16) {
                        facingRight = true;
                        phase = 0;
                        totalPrice++;
                        if (totalPrice > 20) {
                            bonusTimer2 = 6;
                            totalPrice = 0;
                        }
                    }
                }

                // Unlike step 5, this step presses 6 twice every frame without checking buyPending
                // or speedLevel.
                if (bonusTimer2 == 6) {
                    onKeyPressed(6);
                    onKeyPressed(6);
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    TextUtil.drawText(g, "[6]", 64, 140, 17, 0, 16777215);
                    if (MainCanvas.frameCount % 8 / 4 == 0 && baseX > 16 && baseX < 112) {
                        TextUtil.drawText(g, "[6]", 64, 140, 17, 16711680, 16777215);
                    }
                    if (baseX > 112) {
                        phase = 0;
                        facingRight = false;
                        totalPrice++;
                        // Enemy 0 is enabled only once this step's 21-frame wait is over.
                        if (totalPrice > 20) {
                            bonusTimer2 = 7;
                            Enemy.enabled[0] = true;
                            totalPrice = 0;
                        }
                        buyPending = false;
                    }
                }

                if (bonusTimer2 == 7) {
                    // Restores the speed the earlier steps may have changed.
                    speedLevel = defaultSpeed;
                    cameraX = 70;
                }

                // Enemy 0 is pinned each frame at x 260 on the player's row while this step runs.
                if (bonusTimer2 == 8 && cameraX != 70) {
                    Enemy.posX[0] = 260;
                    Enemy.posY[0] = baseY;
                    // Beyond x 106 the player is walked left automatically. Inside that, key 4 is
                    // released and the prompt is shown.
                    if (baseX > 106) {
                        if (speedLevel != 10) {
                            onKeyPressed(4);
                        }
                    } else {
                        releaseSlot(4);
                        g.setColor(16777215);
                        g.fillRect(0, 124, 128, 36);
                        TextUtil.drawText(g, "[4]", 64, 140, 17, 0, 16777215);
                        if (MainCanvas.frameCount % 8 / 4 == 0 && (!canSell)) {
                            TextUtil.drawText(g, "[4]", 64, 140, 17, 16711680, 16777215);
                        }
                        // Phase 2 arms canSell, which stays set and keeps the [4]/[5] prompt
                        // showing.
                        if (phase == 2) {
                            canSell = true;
                            onKeyPressed(5);
                        }
                        if (canSell) {
                            g.setColor(16777215);
                            g.fillRect(0, 124, 128, 36);
                            TextUtil.drawText(g, "[4]", 64, 140, 17, 0, 16777215);
                            TextUtil.drawText(g, "[5]", 64, 180, 17, 0, 16777215);
                            if (MainCanvas.frameCount % 8 / 4 == 0 && baseX > 16 && baseX < 112) {
                                TextUtil.drawText(g, "[5]", 64, 180, 17, 16711680, 16777215);
                            }
                        }
                    }
                    // Step 8 ends only when the player is idle (phase 0) and left of x 26.
                    if (phase == 0 && baseX < 26) {
                        facingRight = true;
                        bonusTimer2 = 9;
                    }
                }

                if (bonusTimer2 == 9) {
                    cameraX = 70;
                }

                if (bonusTimer2 == 10 && currentState != 70) {
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    TextUtil.drawText(g, "[1]", 64, 140, 17, 0, 16777215);
                    // Key 1 is held until attackCharge reaches 66, then released before step 11.
                    if (this.attackCharge < 66) {
                        onKeyPressed(1);
                        if (MainCanvas.frameCount % 8 / 4 == 0) {
                            TextUtil.drawText(g, "[1]", 64, 140, 17, 16711680, 16777215);
                        }
                    } else {
                        releaseSlot(1);
                        bonusTimer2 = 11;
                    }
                }

                if (bonusTimer2 == 11 && currentState != 70) {
                    cameraX = 70;
                }

                if (bonusTimer2 == 12 && currentState != 70) {
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    // Key 3 is pressed and released within the same frame.
                    onKeyPressed(3);
                    TextUtil.drawText(g, "[3]", 64, 140, 17, 0, 16777215);
                    if (MainCanvas.frameCount % 8 / 4 == 0) {
                        TextUtil.drawText(g, "[3]", 64, 140, 17, 16711680, 16777215);
                    }
                    releaseSlot(3);
                }

                if (bonusTimer2 == 13 && !bonusReady && currentState != 70) {
                    cameraX = 70;
                }

                if (bonusTimer2 == 14 && currentState != 70) {
                    if (canBuy) {
                        onKeyPressed(5);
                    }
                    // Enemy 0 is kept awake only for this step, and put back to sleep when its
                    // state reaches 4.
                    awake[0] = true;
                    g.setColor(16777215);
                    g.fillRect(0, 124, 128, 36);
                    TextUtil.drawText(g, "[5]", 64, 140, 17, 0, 16777215);
                    if (MainCanvas.frameCount % 8 / 4 == 0 && canBuy) {
                        TextUtil.drawText(g, "[5]", 64, 140, 17, 16711680, 16777215);
                    }
                    if (Enemy.states[0] == 4) {
                        bonusTimer2 = 15;
                        awake[0] = false;
                    }
                }

                if (bonusTimer2 == 15 && currentState != 70) {
                    cameraX = 70;
                }

                if (bonusTimer2 == 16 && currentState != 70) {
                    // Pinned to 500 every frame, so the countdown cannot run down while the exit
                    // prompt shows.
                    Enemy.countdown = 500;
                    TextUtil.drawText(g, "按任意键退出", 64, 80, 17, 5645056, 16777215);
                }

                if (bulletFired) {
                    // The combo text stays up for 10 frames after a hit, then the flag and counter
                    // reset.
                    comboTimer2++;
                    if (comboTimer2 == 10) {
                        bulletFired = false;
                        comboTimer2 = 0;
                    }
                    g.setClip(0, 0, 128, 160);
                    if (bulletX > 0) {
                        g.setColor(16777215);
                        // Centred by measured width. A 40-pixel string starts at x 44. Nothing is
                        // drawn for a count of 0 or below.
                        g.drawString("连击" + bulletX, (128 - MainCanvas.font.stringWidth("连击" + bulletX)) / 2, 80, 0);
                    }
                }
                break;
            case 1:
                paintGame(g);
                break;
        }

        // Drawn after either mode, but only in state 41 from stage 9 on, outside mode 0, while
        // active.
        if (currentState == 41 && stage >= 9 && mode != 0 && active) {
            MainCanvas.drawIcon(g, 15, 125, 1);
        }
    }
}
