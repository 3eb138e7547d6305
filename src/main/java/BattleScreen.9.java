import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen {
    protected int currentState;
    protected int auxState;
    private boolean[] flags;
    public static byte mode = 1;
    /**
     * Phase 0 gives kind 1 a fixed horizontal speed, and phase 1 enables dodging past t2.
     */
    private static int phase = 1;

    // 敌人追踪的目标坐标
    private static int baseX = -50;
    private static int baseY = 127;

    /**
     * Side baseX faces. Kind 1 objects take up position on that side.
     */
    private static boolean facingRight = true;

    // ===== 回合与战斗状态 =====
    private int comboCount;
    private boolean[] alive;

    // ===== 静态动画计时 =====
    private static int animTick = 0;
    // ===== 每个精灵待机动画的计数 =====
    private static int[] animSeq = new int[100];

    public static boolean globalFlag;
    public static int globalCounter = 0;
    private int animSub;
    private boolean canBuy;
    public static byte difficulty2;
    /**
     * Ticks of behavior 10 sliding toward decreasing x. After 8 the slide ends.
     */
    private int leftHits;
    private int rightHits;
    private int[] cells;
    /**
     * Counts objects that finish state 3, or state 4 while still having cells.
     */
    private int bulletX;
    private boolean attackFacing;
    /**
     * Snapshot of baseX/baseY used by kind 2 in the (t1, t2) window.
     */
    private int comboSlotB;
    private int comboSlotC;
    /**
     * Set when a state 4 ends with negative cells.
     */
    private boolean[] cellFlags;
    /**
     * Random value stored when an attack position is reached, later compared with fresh rolls.
     */
    private int[] attackRolls;

    // 每个敌人的 AI 计时器，按 enemyAnimTable 中的阈值分段决定行为
    private int[] enemyStun;
    /**
     * Behavior codes: 0 idle, 1-4 move, 5 attack, 6 taunt, 7 and 11 state 6, 8-9 fixed 5 px walks,
     * 10 slide.
     */
    private int[] behaviors;
    private boolean[] awake;
    private Random random;
    /**
     * Per object: t0..t2 bound the behavior windows, and the AI timer resets when it equals t3.
     */
    private int[][] enemyAnimTable;
    private int[] subTimers;


    /**
     * Per-tick update for every object: defeat handling, AI behavior choice from timer windows,
     * state animation, behavior movement, then vertical clamping. It does nothing while
     * currentState is 73 or 48.
     */
    private void updateAndPaintSprites(Graphics g) {
        if (currentState == 73) return;
        if (currentState == 48) return;
        for (int ci = 0; ci < GameData.objectCount; ci++) {
            // In modes 3 and 2 the objects at indices 62 and 60 stop their AI as soon as their
            // cells go negative.
            if (mode == 3 && ci == 62 && cells[ci] < 0) {
                awake[ci] = false;
            }
            else if (mode == 2 && ci == 60 && cells[ci] < 0) {
                awake[ci] = false;
            }
            // A kind 6 object with depleted cells stops its AI only once it has reached state 5.
            if (GameData.kinds[ci] == 6 && cells[ci] < 0 && GameData.states[ci] == 5) {
                awake[ci] = false;
            }
            // Negative cells means the object is defeated. It is marked not alive and forced into
            // state 4, or state 5 for the case below.
            if (GameData.kinds[ci] != 6 && cells[ci] < 0) {
                alive[ci] = false;
                // Only kind 7 can fail this test here. It goes to state 5 unless animSub is 7, and
                // in mode 4 its state is left unchanged.
                if (GameData.kinds[ci] != 6 && (GameData.kinds[ci] != 7 || animSub == 7)) {
                    // Frames are reset only on entering state 4, so the animation is not restarted
                    // every tick.
                    if (GameData.states[ci] != 4) {
                        GameData.frames[ci] = 0;
                    }
                    GameData.states[ci] = 4;
                } else if (mode != 4) {
                    if (GameData.states[ci] != 5) {
                        GameData.frames[ci] = 0;
                    }
                    GameData.states[ci] = 5;
                }
            }
            if(awake[ci]){
                // The AI timer is frozen while in state 4.
                if (GameData.states[ci] != 4) {
                    enemyStun[ci]++;
                }
                if (GameData.kinds[ci] == 2) {
                    // Timer windows from enemyAnimTable: (t0, t1) approaches baseX/baseY, (t1, t2)
                    // holds position near the snapshot, past t2 taunts. The bounds are exclusive,
                    // so on a tick equal to t1 or t2 no branch runs and the previous behavior
                    // carries over.
                    if (enemyStun[ci] > enemyAnimTable[ci][0] && enemyStun[ci] < enemyAnimTable[ci][1]) {
                        // Snapshots the tracked position while in the approach window, and the
                        // second window steers toward this snapshot. The snapshot lives in
                        // instance fields shared by every object, so the last kind 2 object
                        // processed in this window sets it for all of them.
                        comboSlotB = baseX;
                        comboSlotC = baseY;
                        if (GameData.ys[ci] < baseY) {
                            behaviors[ci] = 4;
                        }
                        if (GameData.ys[ci] > baseY) {
                            behaviors[ci] = 3;
                        }
                        // Later assignments override earlier ones. Vertical moves are picked
                        // first, a band of baseY-1..baseY+1 idles, and then horizontal distance
                        // beyond 128 px wins over both.
                        if (GameData.ys[ci] > baseY - 2 && GameData.ys[ci] < baseY + 2) {
                            behaviors[ci] = 0;
                        }
                        if (GameData.xs[ci] < baseX - 128) {
                            behaviors[ci] = 2;
                        }
                        if (GameData.xs[ci] > baseX + 128) {
                            behaviors[ci] = 1;
                        }
                        // The near range is lopsided, reaching 240 px right of baseX but 128 px
                        // left. Inside it horizontal alignment to within 25 px comes first, then
                        // vertical to within 5 px, and only then an attack.
                        if (GameData.xs[ci] < baseX + 240 && GameData.xs[ci] > baseX - 128) {
                            if (GameData.xs[ci] < baseX - 25) {
                                behaviors[ci] = 2;
                            } else if (GameData.xs[ci] > baseX + 25) {
                                behaviors[ci] = 1;
                            } else if (GameData.ys[ci] > baseY + 5) {
                                behaviors[ci] = 3;
                            } else if (GameData.ys[ci] < baseY - 5) {
                                behaviors[ci] = 4;
                            } else {
                                // Facing is changed only when exactly level with baseY. Otherwise
                                // the previous facing is kept.
                                if (GameData.ys[ci] == baseY && GameData.xs[ci] < baseX) {
                                    GameData.facingLeft[ci] = true;
                                }
                                if (GameData.ys[ci] == baseY && GameData.xs[ci] > baseX) {
                                    GameData.facingLeft[ci] = false;
                                }
                                behaviors[ci] = 5;
                                attackRolls[ci] = random.nextInt();
                            }
                        }
                    }
                    if (enemyStun[ci] > enemyAnimTable[ci][1] && enemyStun[ci] < enemyAnimTable[ci][2]) {
                        if (GameData.states[ci] != 4) {
                            if (GameData.ys[ci] < comboSlotC) {
                                behaviors[ci] = 4;
                            }
                            if (GameData.ys[ci] > comboSlotC) {
                                behaviors[ci] = 3;
                            }
                            if (GameData.ys[ci] > comboSlotC - 2 && GameData.ys[ci] < comboSlotC + 2) {
                                behaviors[ci] = 0;
                            }
                            if (GameData.xs[ci] < comboSlotB - 128) {
                                behaviors[ci] = 2;
                            }
                            if (GameData.xs[ci] > comboSlotB + 128) {
                                behaviors[ci] = 1;
                            }
                            if (GameData.xs[ci] < comboSlotB + 128 && GameData.xs[ci] > comboSlotB - 128) {
                                if (GameData.xs[ci] < comboSlotB - 30) {
                                    behaviors[ci] = 2;
                                } else if (GameData.xs[ci] > comboSlotB + 30) {
                                    behaviors[ci] = 1;
                                } else if (GameData.ys[ci] > comboSlotC + 5) {
                                    behaviors[ci] = 3;
                                } else if (GameData.ys[ci] < comboSlotC - 5) {
                                    behaviors[ci] = 4;
                                } else {
                                    behaviors[ci] = 7;
                                }
                            }
                        }
                    } else if (enemyStun[ci] > enemyAnimTable[ci][2]) {
                        behaviors[ci] = 6;
                    }
                    // The reset needs exact equality with t3. The timer grows by one per tick
                    // outside state 4, but behavior 5 can rewind it, so t3 is reached only after
                    // the attack windows finish.
                    if (enemyStun[ci] == enemyAnimTable[ci][3]) {
                        enemyStun[ci] = 0;
                    }
                    if (GameData.states[ci] == 4) {
                        // 100 matches no behavior case below, so an object in state 4 makes no AI
                        // movement. The state 4 animation moves it instead.
                        behaviors[ci] = 100;
                    }
                } else if (GameData.kinds[ci] == 1) {
                    if (enemyStun[ci] > enemyAnimTable[ci][0] && enemyStun[ci] < enemyAnimTable[ci][1]) {
                        if (GameData.ys[ci] < baseY) {
                            behaviors[ci] = 4;
                        }
                        if (GameData.ys[ci] > baseY) {
                            behaviors[ci] = 3;
                        }
                        if (GameData.ys[ci] > baseY - 2 && GameData.ys[ci] < baseY + 2) {
                            behaviors[ci] = 0;
                        }
                        if (GameData.xs[ci] < baseX - 128) {
                            behaviors[ci] = 2;
                        }
                        if (GameData.xs[ci] > baseX + 128) {
                            behaviors[ci] = 1;
                        }
                        if (GameData.xs[ci] < baseX + 128 && GameData.xs[ci] > baseX - 128) {
                            if (GameData.xs[ci] < baseX - 25) {
                                behaviors[ci] = 2;
                            } else if (GameData.xs[ci] > baseX + 25) {
                                behaviors[ci] = 1;
                            } else if (GameData.ys[ci] > baseY + 5) {
                                behaviors[ci] = 3;
                            } else if (GameData.ys[ci] < baseY - 5) {
                                behaviors[ci] = 4;
                            } else {
                                if (GameData.ys[ci] == baseY && GameData.xs[ci] < baseX) {
                                    GameData.facingLeft[ci] = true;
                                }
                                if (GameData.ys[ci] == baseY && GameData.xs[ci] > baseX) {
                                    GameData.facingLeft[ci] = false;
                                }
                                attackRolls[ci] = random.nextInt();
                                // In mode 0 a kind 1 object reaching attack position does not
                                // attack. It clears awake[0] and may set canBuy, and its behavior
                                // keeps whatever value it already had.
                                if (mode == 0) {
                                    awake[0] = false;
                                    if (baseX < GameData.xs[ci] - 10) {
                                        canBuy = true;
                                    }
                                } else
                                    behaviors[ci] = 5;
                            }
                        }
                    }
                    if (enemyStun[ci] > enemyAnimTable[ci][1] && enemyStun[ci] < enemyAnimTable[ci][2]) {
                        if (GameData.states[ci] != 4) {
                            if (facingRight) {
                                // The stored roll is compared with a fresh random int each tick,
                                // so the chance of this branch depends on the roll kept at attack
                                // time. With a roll of Integer.MAX_VALUE it is always taken.
                                if (attackRolls[ci] >= random.nextInt()) {
                                    // With baseX facing right the object is steered into x in
                                    // baseX+26..baseX+52 and y in 107..149. This branch checks
                                    // horizontal first, the other branch checks vertical first.
                                    if (GameData.xs[ci] < baseX + 26) {
                                        behaviors[ci] = 2;
                                    } else {
                                        if (GameData.ys[ci] < 150) {
                                            behaviors[ci] = 4;
                                        } else {
                                            if (GameData.xs[ci] >= baseX + 53) {
                                                behaviors[ci] = 1;
                                            } else {
                                                if (GameData.ys[ci] >= 107)
                                                    behaviors[ci] = 3;
                                            }
                                        }
                                    }
                                } else {
                                    if (GameData.xs[ci] >= baseX + 53) {
                                        behaviors[ci] = 1;
                                    } else {
                                        // Mode 3 uses a vertical band of 92..95 instead of
                                        // 107..149, matching its tighter walkable strip.
                                        if ((GameData.ys[ci] >= 107 && mode != 3) || (GameData.ys[ci] > 95 && mode == 3))
                                            behaviors[ci] = 3;
                                        else {
                                            if (GameData.xs[ci] < baseX + 26)
                                                behaviors[ci] = 2;
                                            else {
                                                if ((GameData.ys[ci] < 150 && mode != 3) || (GameData.ys[ci] < 92 && mode == 3))
                                                    behaviors[ci] = 4;
                                            }
                                        }
                                    }
                                }
                            } else if (attackRolls[ci] >= random.nextInt()) {
                                // Mirror case for baseX facing left: the horizontal band becomes
                                // baseX-53..baseX-27.
                                if (GameData.xs[ci] < baseX - 53) {
                                    behaviors[ci] = 2;
                                } else {
                                    if (GameData.ys[ci] < 150) {
                                        behaviors[ci] = 4;
                                    } else {
                                        if (GameData.xs[ci] >= baseX - 26) {
                                            behaviors[ci] = 1;
                                        } else {
                                            if (GameData.ys[ci] >= 107)
                                                behaviors[ci] = 3;
                                        }
                                    }
                                }
                            } else {
                                if (GameData.xs[ci] >= baseX - 26) {
                                    behaviors[ci] = 1;
                                } else {
                                    if ((GameData.ys[ci] >= 107 && mode != 3) || (GameData.ys[ci] > 95 && mode == 3))
                                        behaviors[ci] = 3;
                                    else {
                                        if (GameData.xs[ci] < baseX - 53)
                                            behaviors[ci] = 2;
                                        else {
                                            if ((GameData.ys[ci] < 150 && mode != 3) || (GameData.ys[ci] < 92 && mode == 3))
                                                behaviors[ci] = 4;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (enemyStun[ci] > enemyAnimTable[ci][2] && phase == 1) {
                        if (flags[2] && facingRight && !GameData.facingLeft[ci] && GameData.xs[ci] > baseX) {
                            behaviors[ci] = 3;
                        }
                        if (flags[3] && facingRight && !GameData.facingLeft[ci] && GameData.xs[ci] > baseX) {
                            behaviors[ci] = 4;
                        }
                        if (flags[2] && !facingRight && GameData.facingLeft[ci] && GameData.xs[ci] < baseX) {
                            behaviors[ci] = 3;
                        }
                        if (flags[3] && !facingRight && GameData.facingLeft[ci] && GameData.xs[ci] < baseX) {
                            behaviors[ci] = 4;
                        }
                    }
                    if (enemyStun[ci] == enemyAnimTable[ci][3]) {
                        enemyStun[ci] = 0;
                    }
                    if (GameData.states[ci] == 4) {
                        // Kind 1's behavior switch has no case 7, so in state 4 this also stops AI
                        // movement. This differs from kind 2, where 7 switches to state 6.
                        behaviors[ci] = 7;
                    }
                }
            }


            if (GameData.kinds[ci] == 2) {
                switch (GameData.states[ci]) {
                    case 3:
                        // When the animation finishes the object returns to idle and bulletX
                        // counts it. With comboCount below 2 it is also marked not alive.
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                            GameData.states[ci] = 0;
                            if (comboCount < 2) {
                                alive[ci] = false;
                            }
                            bulletX++;
                        }
                        break;
                    case 4:
                        if (GameData.states[ci] != 4) {
                            GameData.frames[ci] = 0;
                        }
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            subTimers[ci]++;
                            // Hit-reaction timing: the first five frames advance only on every
                            // third tick, later frames on every tick. While the frame is below 5
                            // the object is pushed 10 px per tick toward attackFacing. Starting
                            // from subTimers 0, frame 5 is reached on tick 15, so the push lasts
                            // 14 ticks, 140 px in all.
                            if (GameData.frames[ci] >= 5 || subTimers[ci] % 3 == 0) {
                                GameData.frames[ci] = GameData.frames[ci] + 1;
                            }
                            if (GameData.frames[ci] < 5) {
                                if (attackFacing) {
                                    GameData.xs[ci] = GameData.xs[ci] + 10;
                                } else {
                                    GameData.xs[ci] = GameData.xs[ci] - 10;
                                }
                            }

                            // Past frame 20 the object returns to idle with its timers cleared.
                            // bulletX counts it only if it still has positive cells and is awake.
                            if (GameData.frames[ci] > 20) {
                                if (cells[ci] > 0 && awake[ci]) {
                                    bulletX++;
                                }
                                alive[ci] = false;
                                GameData.frames[ci] = 0;
                                GameData.states[ci] = 0;
                                enemyStun[ci] = 0;
                                subTimers[ci] = 0;
                                if (cells[ci] < 0) {
                                    cellFlags[ci] = true;
                                }
                            }
                        } else {
                            if (cells[ci] < 0) {
                                cellFlags[ci] = true;
                            }
                            alive[ci] = false;
                            GameData.frames[ci] = 0;
                            GameData.states[ci] = 0;
                            enemyStun[ci] = 0;
                            subTimers[ci] = 0;
                        }
                        break;
                    case 5:
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            // animTick is static and shared by every object in state 5. A frame
                            // advances on each third shared increment, so several objects slow one
                            // another down.
                            animTick++;
                            if (animTick % 3 == 0)
                                GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        // Text is clipped to the 128x160 screen, centered horizontally and drawn
                        // 75 px above the object's y.
                        g.setClip(0, 0, 128, 160);
                        TextRenderer.drawText(g, "哈哈", (128 - Assets.font.stringWidth("哈哈")) / 2, GameData.ys[ci] - 75, 0, -255, 16711680);
                        break;
                    case 6:
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            subTimers[ci]++;
                            if (subTimers[ci] % 2 == 0) {
                                GameData.frames[ci] = GameData.frames[ci] + 1;
                                if (!GameData.facingLeft[ci]) {
                                    GameData.xs[ci] = GameData.xs[ci] - 5;
                                } else {
                                    GameData.xs[ci] = GameData.xs[ci] + 5;
                                }
                            }
                        } else {
                            GameData.frames[ci] = 0;
                            GameData.states[ci] = 0;
                            behaviors[ci] = 0;
                        }
                        g.setClip(0, 0, 128, 160);
                        if (difficulty2 == 0) {
                            TextRenderer.drawText(g, "来吧泰雅", (128 - Assets.font.stringWidth("来吧泰雅")) / 2, GameData.ys[ci] - 75, 0, -255, 16711680);
                        } else {
                            TextRenderer.drawText(g, "来吧诺德", (128 - Assets.font.stringWidth("来吧泰雅")) / 2, GameData.ys[ci] - 75, 0, -255, 16711680);
                        }
                        break;
                }
                // The behavior step runs after the state animation and may overwrite the state
                // just set above.
                switch (behaviors[ci]) {
                    case 0:
                        GameData.states[ci] = 0;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            // The idle animation runs at half rate. animSeq values 1, 2, 3, 4 give
                            // frames 0, 1, 1, 2. animSeq holds 100 entries, so object indices must
                            // stay below 100.
                            animSeq[ci] = animSeq[ci] + 1;
                            GameData.frames[ci] = animSeq[ci] / 2;
                        } else {
                            GameData.frames[ci] = 0;
                            animSeq[ci] = 0;
                        }
                        break;
                    // Behavior 1 decreases x, 2 increases x, 3 decreases y and 4 increases y.
                    // facingLeft is set true for the increasing-x direction.
                    case 1:
                        GameData.facingLeft[ci] = false;
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        // Horizontal speed is 5 px after t1 or while strictly inside 0..128, and
                        // 10 px off screen, so objects enter the view faster.
                        if (enemyStun[ci] > enemyAnimTable[ci][1]) {
                            GameData.xs[ci] = GameData.xs[ci] - 5;
                        } else if (GameData.xs[ci] > 0 && GameData.xs[ci] < 128) {
                            GameData.xs[ci] = GameData.xs[ci] - 5;
                        } else {
                            GameData.xs[ci] = GameData.xs[ci] - 10;
                        }
                        break;
                    case 2:
                        GameData.facingLeft[ci] = true;
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        if (enemyStun[ci] > enemyAnimTable[ci][1]) {
                            GameData.xs[ci] = GameData.xs[ci] + 5;
                        } else if (GameData.xs[ci] > 0 && GameData.xs[ci] < 128) {
                            GameData.xs[ci] = GameData.xs[ci] + 5;
                        } else {
                            GameData.xs[ci] = GameData.xs[ci] + 10;
                        }
                        break;
                    case 3:
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        // Vertical speed doubles from 5 to 10 px once past t1.
                        if (enemyStun[ci] > enemyAnimTable[ci][1]) {
                            GameData.ys[ci] = GameData.ys[ci] - 10;
                        } else {
                            GameData.ys[ci] = GameData.ys[ci] - 5;
                        }
                        break;
                    case 4:
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        if (enemyStun[ci] > enemyAnimTable[ci][1]) {
                            GameData.ys[ci] = GameData.ys[ci] + 10;
                        } else {
                            GameData.ys[ci] = GameData.ys[ci] + 5;
                        }
                        break;
                    case 5:
                        // Frames are reset only when entering attack state 2, so a running attack
                        // is not restarted.
                        if (GameData.states[ci] != 2) {
                            GameData.frames[ci] = 0;
                        }
                        GameData.states[ci] = 2;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                            // While the attack animation plays, the timer is pinned at t0, so the
                            // next increment lands inside (t0, t1) and the approach logic reruns
                            // each tick. When the animation ends the timer jumps to t1, and the
                            // next tick starts the (t1, t2) phase.
                            enemyStun[ci] = enemyAnimTable[ci][0];
                        } else {
                            GameData.frames[ci] = 0;
                            enemyStun[ci] = enemyAnimTable[ci][1];
                        }
                        break;
                    case 6:
                        GameData.states[ci] = 5;
                        break;
                    case 7:
                        GameData.states[ci] = 6;
                        break;
                    case 8:
                        GameData.facingLeft[ci] = false;
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                            GameData.xs[ci] = GameData.xs[ci] + 5;
                        } else {
                            GameData.frames[ci] = 0;
                            GameData.xs[ci] = GameData.xs[ci] + 5;
                        }
                        break;
                    case 9:
                        GameData.facingLeft[ci] = true;
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        GameData.xs[ci] = GameData.xs[ci] - 5;
                        break;
                    // Behavior 10 holds frame 3 of state 2 and slides 5 px per tick. On the eighth
                    // tick it returns to idle without moving, 35 px in all. The counters are per
                    // direction and shared by all objects.
                    case 10:
                        GameData.states[ci] = 2;
                        GameData.frames[ci] = 3;
                        if (GameData.facingLeft[ci]) {
                            rightHits++;
                            if (rightHits >= 8) {
                                rightHits = 0;
                                behaviors[ci] = 0;
                            } else {
                                GameData.xs[ci] = GameData.xs[ci] + 5;
                            }
                        } else {
                            leftHits++;
                            if (leftHits >= 8) {
                                leftHits = 0;
                                behaviors[ci] = 0;
                            } else {
                                GameData.xs[ci] = GameData.xs[ci] - 5;
                            }
                        }
                        break;
                    case 11:
                        GameData.states[ci] = 6;
                        break;
                }
            }
            if (GameData.kinds[ci] == 1) {
                switch (GameData.states[ci]) {
                    case 3:
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                            GameData.states[ci] = 0;
                            if (comboCount < 2) {
                                alive[ci] = false;
                            }
                            bulletX++;
                        }
                        break;
                    case 4:
                        if (GameData.states[ci] != 4) {
                            GameData.frames[ci] = 0;
                        }
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            subTimers[ci]++;
                            if (GameData.frames[ci] >= 5 || subTimers[ci] % 3 == 0) {
                                GameData.frames[ci] = GameData.frames[ci] + 1;
                            }
                            if (GameData.frames[ci] < 5) {
                                if (attackFacing) {
                                    GameData.xs[ci] = GameData.xs[ci] + 10;
                                } else {
                                    GameData.xs[ci] = GameData.xs[ci] - 10;
                                }
                            }
                            if (GameData.frames[ci] > 20) {
                                if (cells[ci] > 0 && awake[ci]) {
                                    bulletX++;
                                }
                                alive[ci] = false;
                                GameData.frames[ci] = 0;
                                GameData.states[ci] = 0;
                                enemyStun[ci] = 0;
                                subTimers[ci] = 0;
                                if (cells[ci] < 0) {
                                    cellFlags[ci] = true;
                                }
                            }
                        } else {
                            if (cells[ci] < 0) {
                                cellFlags[ci] = true;
                            }
                            alive[ci] = false;
                            GameData.frames[ci] = 0;
                            GameData.states[ci] = 0;
                            enemyStun[ci] = 0;
                            subTimers[ci] = 0;
                        }
                        break;
                    case 5:
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            animTick++;
                            if (animTick % 3 == 0)
                                GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        break;
                    case 6:
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                            GameData.states[ci] = 0;
                            behaviors[ci] = 0;
                        }
                        break;

                }
                switch (behaviors[ci]) {
                    case 0:
                        GameData.states[ci] = 0;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            animSeq[ci] = animSeq[ci] + 1;
                            GameData.frames[ci] = animSeq[ci] / 2;
                        } else {
                            GameData.frames[ci] = 0;
                            animSeq[ci] = 0;
                        }
                        break;
                    case 1:
                        GameData.facingLeft[ci] = false;
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        // Kind 1 moves horizontally at a fixed 5 px in phase 0. Otherwise it moves
                        // 3+animSub px on screen (0..128 inclusive) and 10 px off it.
                        if (phase == 0) {
                            GameData.xs[ci] = GameData.xs[ci] - 5;
                        } else if (GameData.xs[ci] >= 0 && GameData.xs[ci] <= 128) {
                            GameData.xs[ci] = GameData.xs[ci] - (3 + animSub);
                        } else {
                            GameData.xs[ci] = GameData.xs[ci] - 10;
                        }
                        break;
                    case 2:
                        GameData.facingLeft[ci] = true;
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        if (phase == 0) {
                            GameData.xs[ci] = GameData.xs[ci] + 5;
                        } else if (GameData.xs[ci] >= 0 && GameData.xs[ci] <= 128) {
                            GameData.xs[ci] = GameData.xs[ci] + (3 + animSub);
                        } else {
                            GameData.xs[ci] = GameData.xs[ci] + 10;
                        }
                        break;
                    case 3:
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        // Kind 1 vertical speed is 1+animSub px per tick.
                        GameData.ys[ci] = GameData.ys[ci] - (1 + animSub);
                        break;
                    case 4:
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        GameData.ys[ci] = GameData.ys[ci] + (1 + animSub);
                        break;
                    case 5:
                        if (GameData.states[ci] != 2) {
                            GameData.frames[ci] = 0;
                        }
                        GameData.states[ci] = 2;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                            enemyStun[ci] = enemyAnimTable[ci][0];
                        } else {
                            enemyStun[ci] = enemyAnimTable[ci][1];
                            GameData.frames[ci] = 0;
                        }
                        break;
                    case 6:
                        GameData.states[ci] = 5;
                        break;
                    case 8:
                        GameData.facingLeft[ci] = false;
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                            GameData.xs[ci] = GameData.xs[ci] + 5;
                        } else {
                            GameData.frames[ci] = 0;
                            GameData.xs[ci] = GameData.xs[ci] + 5;
                        }
                        break;
                    case 9:
                        GameData.facingLeft[ci] = true;
                        GameData.states[ci] = 1;
                        if (GameData.frames[ci] < Arsenal.frameCount(GameData.sprites[ci], GameData.states[ci])) {
                            GameData.frames[ci] = GameData.frames[ci] + 1;
                        } else {
                            GameData.frames[ci] = 0;
                        }
                        GameData.xs[ci] = GameData.xs[ci] - 5;
                        break;
                    case 10:
                        GameData.states[ci] = 2;
                        GameData.frames[ci] = 3;
                        if (GameData.facingLeft[ci]) {
                            rightHits++;
                            if (rightHits >= 8) {
                                rightHits = 0;
                                behaviors[ci] = 0;
                            } else {
                                GameData.xs[ci] = GameData.xs[ci] + 5;
                            }
                        } else {
                            leftHits++;
                            if (leftHits >= 8) {
                                leftHits = 0;
                                behaviors[ci] = 0;
                            } else {
                                GameData.xs[ci] = GameData.xs[ci] - 5;
                            }
                        }
                        break;
                }
            }
            // 将纵坐标限制在可行走区域内
            if (GameData.ys[ci] < 105 && mode != 3) {
                GameData.ys[ci] = 115;
            }
            // Mode 3 keeps y within 92..137. Other modes cap y at 160, and any y below 105 is set
            // to 115.
            if (GameData.ys[ci] < 92 && mode == 3) {
                GameData.ys[ci] = 92;
            }
            if (GameData.ys[ci] > 160 && mode != 3) {
                GameData.ys[ci] = 160;
            }
            if (GameData.ys[ci] > 137 && mode == 3) {
                GameData.ys[ci] = 137;
            }
        }
    }

}
