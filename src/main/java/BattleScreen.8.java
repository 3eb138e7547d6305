import javax.microedition.lcdui.Graphics;

/**
 * Battle screen: player movement, animation and hit detection against enemies.
 */
public final class BattleScreen {
    protected int currentState;
    protected int cameraX;
    protected int subState;
    private boolean[] flags;
    public static byte stage = 0;
    public static byte mode = 1;
    private Animation renderer;
    /**
     * Player phase, frame, position, speed and facing are static, so every instance shares one
     * player.
     */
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
    private int comboCount2;
    private int attackTicks;
    private Animation effectSprite;
    private int colIndex;
    private static int idleTicks = 0;
    private static int enemyTicks = 0;
    private HitBox bodyBox;
    private HitBox attackBox;
    private HitBox enemyAttackBox;
    private boolean invulnerable;
    private int invulnTicks;
    private int elapsedTicks;
    public static int globalCounter = 0;
    private boolean attacking;
    public static byte difficulty = 0;
    private int recoveryTicks;
    private static int defaultSpeed = 5;
    private int hitStun;
    public static byte keyState;
    public static int bonusTimer2;
    private int[] attackPowers;
    private int[] barValues;
    public static byte difficulty3;
    /**
     * Reduced by enemy hits; at 0 or below a life is lost, and knockback cannot finish recovering.
     */
    private int groundY;
    public static int bonusCount3;
    private boolean hitActive;
    private boolean dying;
    private int attackCharge;
    private boolean bonusReady;
    private int comboTimer;
    private int comboMax;
    private boolean comboActive;
    private int chargeTicks;
    /**
     * Per-enemy points reduced by player hits.
     */
    private int[] cells;
    private int bulletX;
    private boolean bulletFired;
    private HitBox dpadUp;
    private HitBox dpadDown;
    private int comboIndex;
    private boolean attackFacing;
    private boolean fadeOut;
    private int attackPower;
    private int[] enemyStun;
    private int[] behaviors;
    private boolean[] awake;
    private int[][] enemyAnimTable;
    private boolean active;

    /**
     * Update player animation/movement each frame.
     */
    private void updateAndDraw(Graphics g) {
        // Nothing is updated or drawn while currentState is 73.
        if (this.currentState == 73) {
            return;
        }
        // Player death sequence.
        if (this.dying) {
            // The death pose (phase 5, frame 4) is held every call. Below difficulty3 4 it ends
            // after 11 calls; otherwise dying stays set and comboTimer keeps growing.
            BattleScreen.phase = 5;
            BattleScreen.actionFrame = 4;
            this.comboTimer++;
            if (BattleScreen.difficulty3 < 4 && this.comboTimer > 10) {
                this.hitActive = true;
                this.dying = false;
                this.comboTimer = 0;
            }
        }
        // Clamp the player position outside mode 0.
        if (BattleScreen.mode != 0) {
            // During a lunge (phase 6) an overshoot past 120 is undone 20 at a time instead of
            // snapping. For example, 125 becomes 105.
            if (BattleScreen.baseX > 120) {
                if (BattleScreen.phase == 6) {
                    BattleScreen.baseX -= 20;
                } else {
                    BattleScreen.baseX = 120;
                }
            }
            // The left limit applies only when active, so the player can sit off-screen at the
            // starting baseX of -50.
            if (BattleScreen.baseX < 15 && this.active) {
                if (BattleScreen.phase == 6) {
                    BattleScreen.baseX += 20;
                } else {
                    BattleScreen.baseX = 15;
                }
            }
            // During a dash the player is nudged back by 10 toward the 25..109 range.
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
            // Past 122 the player is reset to 117, five inside the limit.
            if (BattleScreen.baseX > 122) {
                BattleScreen.baseX = 117;
            }
            if (BattleScreen.baseX < 10 && this.active) {
                BattleScreen.baseX = 10;
            }
        }
        // Draw the player on stages 10 and 12 outside mode 3.
        if ((BattleScreen.stage == 12 && BattleScreen.mode != 3) || (BattleScreen.stage == 10 && BattleScreen.mode != 3)) {
            // Drawing happens before the phase update, so it shows the frame reached on the
            // previous call.
            Animation.draw(this.renderer, g, BattleScreen.baseX, BattleScreen.baseY, BattleScreen.phase, BattleScreen.actionFrame, BattleScreen.facingRight);
        }
        // Blink timer.
        if (this.blinking) {
            this.blinkTimer++;
        }
        // A blink lasts 60 calls. The check sits outside the blinking test, so a timer left at 60
        // or more is also cleared.
        if (this.blinkTimer >= 60) {
            this.blinkTimer = 0;
            this.blinking = false;
        }
        // Count frames with any direction held.
        if (this.flags[1] || this.flags[0] || this.flags[2] || this.flags[3]) {
            // Per the walk code, flags 0..3 are left, right, up and down.
            this.comboCount2++;
        }
        // --- State machine: process current phase/action ---
        switch (BattleScreen.phase) {
            // Phase 0: Idle -- cycle through animation frames.
            case 0: {
                if (BattleScreen.actionFrame < Animation.frameCount(this.renderer, BattleScreen.phase)) {
                    // Each idle frame is shown for two calls: idleTicks 1, 2, 3, 4 give frames 0,
                    // 1, 1, 2.
                    BattleScreen.actionFrame = ++BattleScreen.idleTicks / 2;
                } else {
                    BattleScreen.actionFrame = 0;
                    BattleScreen.idleTicks = 0;
                }
                return;
            }
            // Phase 1: Walking -- move player based on input flags.
            case 1: {
                // Horizontal input moves the player only in the facing direction. A right walk
                // also clears the left flag.
                if (BattleScreen.facingRight) {
                    if (this.flags[1]) {
                        // Walk right.
                        if (BattleScreen.baseX < 128 - BattleScreen.speedLevel) {
                            BattleScreen.baseX += BattleScreen.speedLevel;
                        }
                        this.flags[0] = false;
                    } else if (this.flags[2]) {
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
                    } else if (this.flags[3]) {
                        // Walk down.
                        if (BattleScreen.baseY >= 105 && BattleScreen.mode != 3) {
                            BattleScreen.baseY += BattleScreen.speedLevel;
                        }
                        if (BattleScreen.baseY < 137 && BattleScreen.mode == 3) {
                            BattleScreen.baseY += BattleScreen.speedLevel;
                        }
                        if (BattleScreen.baseY < 137 && BattleScreen.mode == 0) {
                            BattleScreen.baseY += BattleScreen.speedLevel;
                        }
                    }
                } else if (this.flags[0]) {
                    // Walk left.
                    if (BattleScreen.baseX > BattleScreen.speedLevel) {
                        BattleScreen.baseX -= BattleScreen.speedLevel;
                    }
                } else if (this.flags[2]) {
                    if (BattleScreen.baseY > 105 && BattleScreen.mode != 3) {
                        BattleScreen.baseY -= BattleScreen.speedLevel;
                    }
                    if (BattleScreen.baseY > 92 && BattleScreen.mode == 3) {
                        BattleScreen.baseY -= BattleScreen.speedLevel;
                    }
                    if (BattleScreen.baseY > 92 && BattleScreen.mode == 0) {
                        BattleScreen.baseY -= BattleScreen.speedLevel;
                    }
                } else if (this.flags[3]) {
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
                // Walking does not advance actionFrame here; it only wraps it back to 0 once it
                // reaches the frame count.
                if (BattleScreen.actionFrame >= Animation.frameCount(this.renderer, BattleScreen.phase)) {
                    BattleScreen.actionFrame = 0;
                    return;
                }
                break;
            }
            // Phase 2: Dash -- fast burst movement in facing direction.
            case 2: {
                if (BattleScreen.facingRight) {
                    if (this.flags[1]) {
                        // Dash right; speed grows with elapsed ticks, capped at 10.
                        int spd = 5 + (this.elapsedTicks << 2) / 5;
                        // The bound uses speedLevel while the step can be 10, so baseX can reach
                        // 132. The clamps at the top of the method pull it back on the next call.
                        if (BattleScreen.baseX < 128 - BattleScreen.speedLevel) {
                            BattleScreen.baseX += ((spd > 10) ? 10 : spd);
                        }
                    }
                    if (this.flags[2]) {
                        int spd = 5 + (this.elapsedTicks << 2) / 5;
                        if (BattleScreen.baseY > 105 && BattleScreen.mode != 3) {
                            BattleScreen.baseY -= ((spd > 10) ? 10 : spd);
                        }
                        if (BattleScreen.baseY > 92 && BattleScreen.mode == 3) {
                            BattleScreen.baseY -= ((spd > 10) ? 10 : spd);
                        }
                    }
                    if (this.flags[3]) {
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
                    if (this.flags[0]) {
                        // Dashing left moves by speedLevel, not the growing dash speed.
                        if (BattleScreen.baseX > BattleScreen.speedLevel) {
                            BattleScreen.baseX -= BattleScreen.speedLevel;
                        }
                    }
                    if (this.flags[2]) {
                        int spd = 5 + (this.elapsedTicks << 2) / 5;
                        if (BattleScreen.baseY > 105 && BattleScreen.mode != 3) {
                            BattleScreen.baseY -= ((spd > 10) ? 10 : spd);
                        }
                        if (BattleScreen.baseY > 92 && BattleScreen.mode == 3) {
                            BattleScreen.baseY -= ((spd > 10) ? 10 : spd);
                        }
                    }
                    if (this.flags[3]) {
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
                if (BattleScreen.actionFrame < Animation.frameCount(this.renderer, BattleScreen.phase)) {
                    ++BattleScreen.actionFrame;
                } else {
                    BattleScreen.actionFrame = 0;
                }
                if (BattleScreen.keyState != 1) {
                    break;
                }
                BattleScreen.keyState = 2;
                return;
            }
            // Phase 3: Attack -- combo slash sequence with hit detection.
            case 3: {
                // Combo finisher. The loop body runs once per enemy slot, so enemyTicks and
                // actionFrame can advance several times in one call. GameData.enemyCount must be
                // nonzero here, or the modulo throws ArithmeticException.
                if (this.comboCount >= 5) {
                    // Combo finisher: sweep forward, carrying hit enemies along.
                    for (int e = 0; e < this.alive.length; ++e) {
                        if (BattleScreen.actionFrame < 26) {
                            ++BattleScreen.enemyTicks;
                            // Advance the frame once every enemy-count ticks.
                            if (BattleScreen.actionFrame > 21) {
                                if (BattleScreen.enemyTicks % GameData.enemyCount == 0) {
                                    ++BattleScreen.actionFrame;
                                }
                            }
                            else if (BattleScreen.enemyTicks % GameData.enemyCount == 0) {
                                ++BattleScreen.actionFrame;
                            }
                            // Repeat frames 18..22 a few times before finishing.
                            if (!this.alive[e]) {
                                if (BattleScreen.actionFrame < 18) {
                                    this.comboActive = true;
                                }
                                // While comboActive is set, frames 18..22 jump back to 20. After
                                // six repeats (comboMax above 5) the frame drops to 18 with
                                // comboActive cleared, so the sweep can run on to 26. comboMax is
                                // shared by all enemies in the loop.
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
                                    final boolean facing = BattleScreen.facingRight;
                                    this.comboCount = 0;
                                }
                            }
                            if (this.alive[e]) {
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
                                        // The player moves 5 per enemy handled in this window. A
                                        // hit enemy is kept 10 ahead only while baseX is below 93.
                                        BattleScreen.baseX += 5;
                                        if (this.cells[e] > 0 && BattleScreen.baseX < 93) {
                                            GameData.enemyX[e] = BattleScreen.baseX + 10;
                                        }
                                        // Types 6 and 7 use phase numbers one higher than other
                                        // enemies, here 4 instead of 3 and elsewhere 5 instead of
                                        // 4.
                                        if (GameData.enemyType[e] != 6 && GameData.enemyType[e] != 7) {
                                            GameData.enemyPhase[e] = 3;
                                        }
                                        else {
                                            GameData.enemyPhase[e] = 4;
                                        }
                                    }
                                    else {
                                        BattleScreen.baseX -= 5;
                                        if (this.cells[e] > 0 && BattleScreen.baseX > 35) {
                                            GameData.enemyX[e] = BattleScreen.baseX - 10;
                                        }
                                        if (GameData.enemyType[e] != 6 && GameData.enemyType[e] != 7) {
                                            GameData.enemyPhase[e] = 3;
                                        }
                                        else {
                                            GameData.enemyPhase[e] = 4;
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
                                    if (GameData.enemyType[e] != 6 && GameData.enemyType[e] != 7) {
                                        GameData.enemyFrame[e] = 0;
                                        GameData.enemyPhase[e] = 4;
                                    }
                                    else {
                                        GameData.enemyPhase[e] = 5;
                                        GameData.enemyFrame[e] = 0;
                                    }
                                }
                            }
                        }
                        else {
                            // With comboCount now 0, the next call takes the single-slash branch,
                            // sees actionFrame >= 4 and returns to idle.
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
                                for (int e = 0; e < this.alive.length; ++e) {
                                    if (this.alive[e] && GameData.enemyPhase[e] != 4) {
                                        if (BattleScreen.facingRight) {
                                            if (this.cells[e] > 0 && BattleScreen.baseX < 93) {
                                                GameData.enemyX[e] = BattleScreen.baseX + 35;
                                            }
                                        }
                                        else if (this.cells[e] > 0 && BattleScreen.baseX > 35) {
                                            GameData.enemyX[e] = BattleScreen.baseX - 35;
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
                        ++BattleScreen.actionFrame;
                        if (this.comboCount > 1) {
                            for (int e = 0; e < this.alive.length; ++e) {
                                if (this.alive[e] && GameData.enemyPhase[e] != 4) {
                                    if (BattleScreen.facingRight) {
                                        if (this.cells[e] > 0 && BattleScreen.baseX < 93) {
                                            // Hit enemies are kept 35 ahead of the player while
                                            // baseX stays between 35 and 93.
                                            GameData.enemyX[e] = BattleScreen.baseX + 35;
                                        }
                                    }
                                    else if (this.cells[e] > 0 && BattleScreen.baseX > 35) {
                                        GameData.enemyX[e] = BattleScreen.baseX - 35;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    BattleScreen.enemyTicks = 0;
                }
                // Advance the key-state sequence.
                if (BattleScreen.keyState != 0) {
                    break;
                }
                BattleScreen.keyState = 1;
                return;
            }
            // Phase 4: Hurt -- advance the animation every second tick, then return to idle.
            case 4: {
                // The hurt animation advances every second call, so 4 frames take 8 calls before
                // returning to idle.
                if (BattleScreen.actionFrame < Animation.frameCount(this.renderer, BattleScreen.phase)) {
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
                // 15..225. fadeOut true pushes right.
                if (BattleScreen.actionFrame < 3) {
                    // Move left or right based on the fadeOut direction.
                    if (this.fadeOut && BattleScreen.baseX < 225) {
                        BattleScreen.baseX += 25;
                    }
                    else if (!this.fadeOut && BattleScreen.baseX > 15) {
                        BattleScreen.baseX -= 25;
                    }
                }
                if (BattleScreen.actionFrame < Animation.frameCount(this.renderer, BattleScreen.phase)) {
                    ++BattleScreen.actionFrame;
                    return;
                }
                // At the last frame the player stays in phase 5 until groundY is above 0.
                if (this.groundY > 0) {
                    this.chargeTicks = 0;
                    BattleScreen.phase = 0;
                    BattleScreen.actionFrame = 0;
                    return;
                }
                break;
            }
            // Phase 6: Lunge forward.
            case 6: {
                // The lunge ends two frames before the animation's end. It moves 20 per frame
                // within 35..205, and ending it restores the default speed and clears the combo.
                if (BattleScreen.actionFrame + 2 < Animation.frameCount(this.renderer, BattleScreen.phase)) {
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
                if (BattleScreen.actionFrame < Animation.frameCount(this.renderer, BattleScreen.phase)) {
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
                // In mode 4, state 45 on stage 19, the effect is armed from the first frame rather
                // than at the end.
                if (BattleScreen.mode == 4 && this.currentState == 45 && BattleScreen.stage == 19) {
                    this.bonusReady = true;
                }
                if (BattleScreen.actionFrame < Animation.frameCount(this.renderer, BattleScreen.phase)) {
                    ++BattleScreen.actionFrame;
                }
                else {
                    BattleScreen.actionFrame = 0;
                    BattleScreen.phase = 0;
                    this.bonusReady = true;
                    if (BattleScreen.mode == 0) {
                        BattleScreen.bonusTimer2 = 13;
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
            // Invulnerability lasts 51 calls after invulnTicks is reset.
            ++this.invulnTicks;
            if (this.invulnTicks > 50) {
                this.invulnerable = false;
            }
        }
        // No lives left -- trigger defeat sequence.
        if (BattleScreen.bonusCount3 <= 0 && this.currentState != 73) {
            this.attackPowers[0] = 5;
            this.barValues[0] = 4;
            BattleScreen.phase = 5;
            BattleScreen.actionFrame = 4;
            this.cameraX = 73;
            this.bonusReady = false;
            this.bulletFired = false;
            // Writes slot 50, so GameData.enemyPhase must have at least 51 entries.
            GameData.enemyPhase[50] = 0;
            saveProgress();
            Effects.play(1);
            return;
        }
        // Player boxes are taken for the current phase and frame before the loop, so every enemy
        // is tested against the same pose.
        this.attackBox = Animation.attackBoxAt(this.renderer, BattleScreen.phase, BattleScreen.actionFrame);
        this.bodyBox = Animation.bodyBoxAt(this.renderer, BattleScreen.phase, BattleScreen.actionFrame);
        this.dpadUp = Animation.attackBoxAt(this.effectSprite, 0, this.colIndex);
        for (int i = 0; i < GameData.enemyCount; ++i) {
            // Only enemies with cells[i] >= 0 are checked, and in mode 4 only while active or on
            // stage 19. Every other enemy goes to the else branch and is forced into its end phase
            // on every call.
            if (this.cells[i] >= 0 && (BattleScreen.mode != 4 || this.active || BattleScreen.stage == 19)) {
                this.dpadDown = Animation.bodyBoxAt(GameData.enemySprites[i], GameData.enemyPhase[i], GameData.enemyFrame[i]);
                this.enemyAttackBox = Animation.attackBoxAt(GameData.enemySprites[i], GameData.enemyPhase[i], GameData.enemyFrame[i]);
                // Special effect hit detection: check if the effect reached this enemy.
                if (this.bonusReady && this.attackCharge > 0 && this.dpadUp.width != 0 && Collision.overlaps(BattleScreen.baseX - (BattleScreen.facingRight ? 120 : 100), BattleScreen.baseY - 50, this.dpadUp.width, this.dpadUp.height, GameData.enemyX[i] - 17, GameData.enemyY[i] - 10, this.dpadDown.width, this.dpadDown.height) && this.awake[i] && BattleScreen.stage != 19) {
                    if (GameData.enemyType[i] == 6) {
                        GameData.enemyPhase[i] = 5;
                    }
                    else {
                        GameData.enemyPhase[i] = 4;
                    }
                    this.comboIndex = i;
                    if (GameData.enemyType[i] != 6 && GameData.enemyType[i] != 7) {
                        this.cells[i] -= 20 + BattleScreen.difficulty * this.attackPower;
                    }
                    else {
                        this.cells[i] -= 20 + BattleScreen.difficulty * this.attackPower;
                    }
                    this.bulletFired = true;
                }
                // Enemy attack -> player hit detection: enemy swings, player takes damage.
                if (this.enemyAttackBox.width != 0 && !this.invulnerable && BattleScreen.phase != 8 && Collision.overlaps(GameData.enemyX[i] - (GameData.enemyFacingRight[i] ? -15 : 20), GameData.enemyY[i] - 10, this.enemyAttackBox.width, this.enemyAttackBox.height, BattleScreen.baseX - (BattleScreen.facingRight ? 10 : 15), BattleScreen.baseY - 10, this.bodyBox.width, this.bodyBox.height)) {
                    this.bulletX = 0;
                    // Damage is applied only outside mode 0 and only by an enemy with cells above
                    // 0. The damage table slot depends on type and mode: type 6 uses [5] in mode
                    // 1, type 7 uses [6] in modes 2 and 3, type 1 uses [0] in mode 1, and any
                    // other type uses [1] in mode 1. Every other combination deals no damage.
                    if (BattleScreen.mode != 0 && this.cells[i] > 0) {
                        this.recoveryTicks = 0;
                        if (this.groundY > 0) {
                            if (GameData.enemyType[i] == 6 || GameData.enemyType[i] == 7) {
                              if (GameData.enemyType[i] == 6) {
                                    if (BattleScreen.mode == 1) {
                                      // Incoming damage is scaled by (100 - (5 + difficulty *
                                      // attackPower)) / 100, with a minimum of 1. For example,
                                      // enemyDamage 10 with difficulty 1 and attackPower 10 gives
                                      // 10 * 85 / 100 = 8. If difficulty * attackPower exceeds 95
                                      // the product turns negative, and the <= 0 branch takes the
                                      // 1-point minimum.
                                      if (GameData.enemyDamage[5] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100 <= 0) {
                                            --this.groundY;
                                      }
                                      else {
                                        this.groundY -= GameData.enemyDamage[5] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100;
                                      }
                                    }
                                }
                              if (GameData.enemyType[i] == 7 && BattleScreen.mode == 2) {
                                  if (GameData.enemyDamage[6] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100 <= 0) {
                                        --this.groundY;
                                    }
                                    else {
                                      this.groundY -= GameData.enemyDamage[6] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100;
                                    }
                                }
                              if (GameData.enemyType[i] == 7 && BattleScreen.mode == 3) {
                                  if (GameData.enemyDamage[6] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100 <= 0) {
                                        --this.groundY;
                                    }
                                    else {
                                      this.groundY -= GameData.enemyDamage[6] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100;
                                    }
                                }
                            }
                            else if (GameData.enemyType[i] == 1) {
                              if (BattleScreen.mode == 1) {
                                    if (GameData.enemyDamage[0] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100 <= 0) {
                                        --this.groundY;
                                    }
                                    else {
                                      this.groundY -= GameData.enemyDamage[0] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100;
                                    }
                                }
                              else if (BattleScreen.mode == 1) {
                                    if (GameData.enemyDamage[0] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100 <= 0) {
                                        --this.groundY;
                                    }
                                    else {
                                      this.groundY -= GameData.enemyDamage[0] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100;
                                    }
                                }
                            }
                            else if (BattleScreen.mode == 1) {
                                if (GameData.enemyDamage[1] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100 <= 0) {
                                    --this.groundY;
                                }
                                else {
                                  this.groundY -= GameData.enemyDamage[1] * (100 - (5 + BattleScreen.difficulty * this.attackPower)) / 100;
                                }
                            }
                        }
                        // A life is taken only in state 41 and only when not already dying. The
                        // count drops before the branch below. With difficulty3 above 3 or mode
                        // above 3, and lives left, the player is knocked back instead of entering
                        // the death sequence. groundY is not restored here.
                        if (this.groundY <= 0 && BattleScreen.bonusCount3 > 0 && !this.dying && this.currentState == 41) {
                            --BattleScreen.bonusCount3;
                            if ((BattleScreen.difficulty3 > 3 && BattleScreen.bonusCount3 != 0) || (BattleScreen.mode > 3 && BattleScreen.bonusCount3 != 0)) {
                                this.cameraX = 48;
                                BattleScreen.phase = 5;
                                Effects.play(1);
                                return;
                            }
                            Effects.play(1);
                            this.dying = true;
                            return;
                        }
                        else {
                            BattleScreen.phase = 4;
                            // The player turns to face the attacker.
                            BattleScreen.facingRight = !GameData.enemyFacingRight[i];
                            // The first six hits (chargeTicks 0..5) only play the hurt phase. From
                            // the seventh hit on, the player is knocked back in the enemy's facing
                            // direction and gets invulnerability. chargeTicks is cleared when
                            // knockback recovers in phase 5.
                            if (this.chargeTicks < 6) {
                                ++this.chargeTicks;
                            }
                            else {
                                this.fadeOut = GameData.enemyFacingRight[i];
                                BattleScreen.actionFrame = 0;
                                BattleScreen.phase = 5;
                                this.invulnerable = true;
                                this.invulnTicks = 0;
                                if (GameData.enemyType[i] == 2) {
                                    GameData.enemyPhase[i] = 5;
                                    this.enemyStun[i] = this.enemyAnimTable[i][2];
                                    this.behaviors[i] = 6;
                                }
                            }
                        }
                        // A type 7 hit always leaves the player in phase 4, which replaces a
                        // knockback phase 5 set just above.
                        if (GameData.enemyType[i] == 7) {
                            int state = GameData.enemyPhase[i];
                            BattleScreen.phase = 4;
                        }
                        if (GameData.enemyType[i] == 7) {
                            // A type 7 attacker snaps to the player's row.
                            GameData.enemyY[i] = BattleScreen.baseY;
                        }
                        else if (GameData.enemyType[i] != 2 && GameData.enemyType[i] != 1) {
                            this.enemyStun[i] = this.enemyAnimTable[i][1];
                            if (this.behaviors[i] != 11) {
                                this.behaviors[i] = 100;
                            }
                        }
                        // Any enemy hit that lands cancels the player's combo.
                        this.hitStun = 2;
                        this.comboCount = 0;
                    }
                }
                // Player attack -> enemy hit detection: player swings, enemy takes damage.
                if (this.attackBox.width != 0 && Collision.overlaps(BattleScreen.baseX - (BattleScreen.facingRight ? -15 : 45), BattleScreen.baseY - 10, this.attackBox.width, this.attackBox.height, GameData.enemyX[i] - 17, GameData.enemyY[i] - 10, this.dpadDown.width, this.dpadDown.height) && (this.awake[i] || BattleScreen.mode == 0)) {
                    this.attacking = true;
                    this.bulletFired = true;
                    this.comboIndex = i;
                    this.attackFacing = BattleScreen.facingRight;
                    if (BattleScreen.phase == 6) {
                        ++this.bulletX;
                        GameData.enemyFrame[i] = 0;
                        if (GameData.enemyType[i] == 6 || GameData.enemyType[i] == 7) {
                            if (GameData.enemyPhase[i] != 5) {
                                GameData.enemyFrame[i] = 0;
                            }
                            GameData.enemyPhase[i] = 5;
                        }
                        else {
                            if (GameData.enemyPhase[i] != 4) {
                                GameData.enemyFrame[i] = 0;
                            }
                            GameData.enemyPhase[i] = 4;
                        }
                        if (BattleScreen.mode != 0) {
                            this.cells[i] -= 20 + BattleScreen.difficulty * this.attackPower;
                        }
                    }
                    else {
                        if (GameData.enemyType[i] != 6 && GameData.enemyType[i] != 7) {
                            // The enemy's animation restarts only when its phase changes, so
                            // continued overlap does not replay the hit from frame 0 on every
                            // call.
                            if (GameData.enemyPhase[i] != 3) {
                                GameData.enemyFrame[i] = 0;
                            }
                            GameData.enemyPhase[i] = 3;
                        }
                        else {
                            if (GameData.enemyPhase[i] != 4) {
                                GameData.enemyFrame[i] = 0;
                            }
                            GameData.enemyPhase[i] = 4;
                        }
                        if (BattleScreen.mode != 0) {
                            this.cells[i] -= 20 + BattleScreen.difficulty * this.attackPower;
                        }
                    }
                    // Once cells is negative the enemy enters its end phase here, and from the
                    // next call on it takes the skipped branch.
                    if (this.cells[i] < 0) {
                        if (GameData.enemyType[i] == 6) {
                            if (GameData.enemyPhase[i] != 5) {
                                GameData.enemyFrame[i] = 0;
                            }
                            GameData.enemyPhase[i] = 5;
                        }
                        else {
                            if (GameData.enemyPhase[i] != 4) {
                                GameData.enemyFrame[i] = 0;
                            }
                            GameData.enemyPhase[i] = 4;
                        }
                    }
                    // alive marks enemies the player has hit; the combo finisher drags those
                    // enemies along.
                    this.alive[i] = true;
                    this.enemyStun[i] = -10;
                    this.hitStun = 2;
                    this.behaviors[i] = 100;
                }
            }
            else {
                if (GameData.enemyType[i] == 6 || GameData.enemyType[i] == 7) {
                    GameData.enemyPhase[i] = 5;
                }
                else {
                    GameData.enemyPhase[i] = 4;
                }
            }
        }
    }
}
