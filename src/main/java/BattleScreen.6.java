import javax.microedition.lcdui.Graphics;

// Per-frame board scrolling and drawing, plus the screen flash and clear animation
// routines. Fields declared here are also used by the rest of the class.
public final class BattleScreen {
    protected int currentState;
    protected int level;
    private int[] levelThresholds;
    private Animation spriteSheet;
    private int animFrame2;
    public static byte stage = 0;
    public static byte mode = 1;
    private static int baseX = -50;
    private static int speedLevel = 5;
    private static int maxDistance = 400;
    private int elapsedTime;
    private int exchangeY;
    private int animTicks;
    private int hitStun;
    private int frameIndex;
    private int animTick;
    private boolean clearPending;
    private boolean animDone;
    public static byte difficulty2;
    private int delay;
    private boolean bonusReady;
    private int bonusTimer;
    private int[] cells;
    private int comboSlotA;
    private int comboSlotB;
    private int comboSlotD;
    private boolean active;

    private void updateAndDrawBoard(Graphics graphics) {
        this.exchangeY = baseX;
        // A row of ten cells that are all negative marks the row as cleared
        if (this.animTicks == 0) {
            int count = 0;
            for (int index = 0; index < 10; ++index) {
                if (this.cells[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.animTicks == 1) {
            int count = 0;
            for (int index = 10; index < 20; ++index) {
                if (this.cells[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.animTicks == 2) {
            int count = 0;
            for (int index = 20; index < 30; ++index) {
                if (this.cells[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.animTicks == 3) {
            int count = 0;
            for (int index = 30; index < 40; ++index) {
                if (this.cells[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.animTicks == 4) {
            int count = 0;
            for (int index = 40; index < 50; ++index) {
                if (this.cells[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        if (this.animTicks == 5) {
            int count = 0;
            for (int index = 50; index < 60; ++index) {
                if (this.cells[index] < 0) {
                    ++count;
                }
            }
            if (count == 10) {
                this.clearPending = true;
            }
        }
        // Row six has its own rule. In modes 1 and 4 only cell 60 is tested, and a zero there also
        // counts. In other modes nine negative cells are enough, but cell 60 must be one of them.
        if (this.animTicks == 6) {
            if (mode == 1 || mode == 4) {
                if (this.cells[60] <= 0) {
                    this.clearPending = true;
                }
            } else {
                int count = 0;
                for (int index = 60; index < 70; ++index) {
                    if (this.cells[index] < 0) {
                        ++count;
                    }
                }
                if (count >= 9) {
                    if (this.cells[60] < 0) {
                        this.clearPending = true;
                    }
                }
            }
        }
        // Scroll forward while below the current threshold
        if (this.elapsedTime <= this.levelThresholds[this.frameIndex] && this.active) {
            // This is the forward scroll limit. In mode 1, stageIndex 2 gives 210 + 2*220 = 650.
            // In other modes it stays 0, so the scroll below needs elapsedTime under 0.
            int count = 0;
            if (mode == 1) {
                count = 210 + GameData.stageIndex * 220;
            }
            if (baseX > 74 && this.elapsedTime < count) {
                if (this.exchangeY > 74) {
                    this.exchangeY -= speedLevel;
                    baseX -= speedLevel;
                    // Objects and combo slots shift by the same step that elapsedTime grows by, so
                    // their screen positions stay in line with the scroll.
                    for (int index = 0; index < GameData.objectCount; ++index) {
                        GameData.objectX[index] -= speedLevel;
                    }
                    this.comboSlotA -= speedLevel;
                    this.comboSlotB -= speedLevel;
                    this.comboSlotD -= speedLevel;
                    this.elapsedTime += speedLevel;
                    // maxDistance is only tracked outside mode 0.
                    if (mode != 0) {
                        maxDistance -= speedLevel;
                    }
                } else {
                    baseX = 74;
                    for (int index = 0; index < GameData.objectCount; ++index) {
                        GameData.objectX[index] -= speedLevel;
                    }
                    this.comboSlotA -= speedLevel;
                    this.comboSlotB -= speedLevel;
                    this.comboSlotD -= speedLevel;
                    this.elapsedTime += speedLevel;
                    if (mode != 0) {
                        maxDistance -= speedLevel;
                    }
                }
            }
        }
        // Scroll back while past the previous threshold
        if (this.elapsedTime > this.levelThresholds[this.frameIndex - 1] && this.active && baseX < 53 && this.elapsedTime > 0) {
            // baseX is pinned to 53 while scrolling back, except in state 45.
            if (this.currentState != 45 && this.active) {
                baseX = 53;
            }
            for (int index = 0; index < GameData.objectCount; ++index) {
                GameData.objectX[index] += speedLevel;
            }
            this.comboSlotA += speedLevel;
            this.comboSlotB += speedLevel;
            this.comboSlotD += speedLevel;
            if (this.elapsedTime > 0) {
                this.elapsedTime -= speedLevel;
            }
            // Clamp at zero. For example, elapsedTime 3 with speedLevel 5 ends at 0, not -2.
            if (this.elapsedTime < 0) {
                this.elapsedTime = 0;
            }
            if (mode != 0) {
                maxDistance += speedLevel;
            }
        }
        if (mode == 1 || mode == 0) {
            graphics.setClip(0, 0, 128, 160);
            // The stage background is drawn only in modes 0 and 1, from stage 9 upward, and never
            // on stage 13. setColor ignores the top byte, so the negative colour values act as
            // plain RGB.
            if (stage >= 9 && stage != 13) {
                graphics.setColor(-13033456);
                graphics.fillRect(0, 0, 128, 160);
                graphics.setColor(-13037568);
                graphics.fillRect(20, 0 + this.hitStun, 2, 90);
                graphics.setColor(-13037568);
                graphics.fillRect(108, 0 + this.hitStun, 2, 90);
                graphics.setColor(-13037568);
                graphics.fillRect(0, 90 + this.hitStun, 128, 5);
                graphics.setColor(-14151680);
                graphics.fillRect(0, 100 + this.hitStun, 128, 2);
                graphics.setColor(-14151680);
                graphics.fillRect(0, 110 + this.hitStun, 128, 2);
                graphics.fillRect(0, 120 + this.hitStun, 128, 2);
                graphics.fillRect(0, 130 + this.hitStun, 128, 2);
                graphics.fillRect(0, 140 + this.hitStun, 128, 2);
                graphics.fillRect(0, 150 + this.hitStun, 128, 2);
                for (int index = 0; index < 20; ++index) {
                    graphics.setColor(-255);
                    // Markers sit 128 pixels apart and scroll left as elapsedTime grows. With
                    // elapsedTime 100, marker 1 lands at 61 + 128 - 100 = 89.
                    graphics.fillRect(61 + (index << 7) - this.elapsedTime, 50 + this.hitStun, 5, 5);
                }
            }
        }
        // The hitStun offset lasts one frame unless it is set again before the next draw.
        this.hitStun = 0;
    }

    private void drawFlash(Graphics graphics) {
        if (mode == 1 && stage == 13) {
            // bonusTimer advances once per call, so the colour flips every frame. It flashes only
            // while bonusReady holds and delay is not negative.
            if (this.bonusReady && this.delay >= 0) {
                ++this.bonusTimer;
                if (difficulty2 == 1) {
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
        } else if (this.bonusReady && this.delay >= 0) {
            ++this.bonusTimer;
            if (this.bonusTimer % 2 == 0) {
                if (difficulty2 == 1 || difficulty2 == 0) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(-10957669);
                }
                graphics.fillRect(0, 0, 128, 160);
            } else {
                if (difficulty2 == 0 || difficulty2 == 2) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(-3602147);
                }
                graphics.fillRect(0, 0, 128, 160);
            }
        }
    }

    private void drawAnimation(Graphics graphics) {
        // The clip is wider than the 128x160 board, so the animation is not cut to the board area.
        graphics.setClip(0, 0, 240, 320);
        if (this.clearPending) {
            Animation.drawFrame(this.spriteSheet, graphics, 96, 80, 0, this.animFrame2, false);
            // Frames loop back to 0 after the last one. The animation ends after 10 ticks, however
            // many frames the sheet has.
            if (this.animFrame2 < Animation.getLastFrame(this.spriteSheet, 0)) {
                ++this.animFrame2;
            } else {
                this.animFrame2 = 0;
            }
            ++this.animTick;
            if (this.animTick == 10) {
                this.clearPending = false;
                // animDone reports that the clear animation has finished. animTick is reset so the
                // next clear starts counting from zero.
                this.animDone = true;
                this.animTick = 0;
            }
        }
    }
}
