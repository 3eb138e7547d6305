import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class draws the battle and menu screens for a 128 x 160 display. cameraX selects which
 * screen paintGame draws.
 */
public final class BattleScreen {

    private static Assets canvas;
    public static Hud hud;
    protected int currentState;
    protected int cameraX;
    protected int level;
    private Animation spriteSheet;
    private int itemIndex2;
    private int animFrame2;
    public static byte stage = 0;   //  游戏关卡计数
    public static byte mode = 1;   //  游戏的模式判断
    private Animation renderer;
    /**
     * These are the player's starting values. loadAssets copies them into slot 0 of the
     * per-combatant arrays.
     */
    private static int initialPower = 1;
    private static int initialBar = 0;
    private static int initialMin = -50;
    private static int initialMax = 127;
    private static boolean initialAlive = true;
    private boolean[] alive;
    private Image bgImage;
    private Image backgroundImage;
    private Image bannerImage;
    private Animation effectSprite;
    private Animation defaultSprite;
    private byte phase2;
    private int[] bonusValues;
    private static boolean debugMode = false;
    private int deathTimer;
    private boolean dirLeft;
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
    public static byte difficulty = 0;
    private int coins;
    private int[][] costTable;
    public static byte[] playerData;
    private String messageOne;
    private String messageTwo;
    private String messageThree;
    private boolean lastBought;
    private boolean busy;
    private int itemIndex;
    public static int bonusTimer2;
    private Animation bossAnim;
    private Animation[] spriteList;
    private int[] minValues;
    private int[] maxValues;
    private int[] attackPowers;
    private int[] barValues;
    private boolean[] alive2;
    private int[] indexValues;
    private int bossHp;
    private int bossTimer;
    public static byte difficulty3;
    private int groundY;
    public static int bonusCount3;
    private int attackCharge;
    private int delay;
    private int[] cells;
    private int[] enemyBaseY;
    private boolean active;

    public final void paintGame(Graphics graphics) {
        // Each case draws one screen. Some of them also advance their own animation counters while
        // drawing.
        switch (cameraX) {
            case 40:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(Assets.loadingFrame, (128 - Assets.loadingFrame.getWidth()) / 2, (160 - Assets.loadingFrame.getHeight()) / 2, 0);
                // The bar is revealed by clipping, not by scaling. The visible width is phase2 *
                // barWidth / 17, so phase2 of 17 shows the whole bar. With a 102-pixel bar and
                // phase2 of 5 it shows 510 / 17 = 30 pixels. Multiplying before dividing keeps
                // small steps from truncating to zero.
                graphics.setClip((128 - Assets.loadingBar.getWidth()) / 2, (160 - Assets.loadingBar.getHeight()) / 2 + 14, phase2 * Assets.loadingBar.getWidth() / 17, 3);
                graphics.drawImage(Assets.loadingBar, (128 - Assets.loadingBar.getWidth()) / 2, (160 - Assets.loadingBar.getHeight()) / 2 + 14, 0);
                return;
            case 41:
                if (cameraX == 41) {
                    paintStage(graphics);
                }
                return;
            default:
                return;
            case 66:
                Assets.drawBackground(graphics);
                // The menu shows a window of length - 1 rows. dirLeft shifts it by one entry, so
                // either items 0..n-2 or 1..n-1 appear. deathTimer is the highlighted row within
                // that window.
                for (int row = 0; row < Texts.menuItems.length - 1; row++) {
                    graphics.setColor(0);
                    graphics.fillRoundRect(9, row * 30, 110, 25, 20, 20);
                    graphics.setColor(16777215);
                    graphics.drawRoundRect(9, row * 30, 110, 25, 20, 20);
                    graphics.setColor(16777215);
                    graphics.drawRoundRect(10, (row * 30) + 1, 108, 23, 20, 20);
                }
                // The three passes run in order: plain boxes, the highlighted box over them, then
                // all text on top. Merging the passes would let a later box cover earlier text.
                for (int row = 0; row < Texts.menuItems.length - 1; row++) {
                    if (deathTimer == row) {
                        graphics.setColor(-5662143);
                        graphics.fillRoundRect(9, row * 30, 110, 25, 20, 20);
                        graphics.setColor(16777215);
                        graphics.drawRoundRect(9, row * 30, 110, 25, 20, 20);
                        graphics.setColor(16777215);
                        graphics.drawRoundRect(10, (row * 30) + 1, 108, 23, 20, 20);
                    }
                }
                for (int row = 0; row < Texts.menuItems.length - 1; row++) {
                    graphics.setClip(0, 0, 128, 160);
                    if (!dirLeft) {
                        DrawUtil.drawOutlinedString(graphics, Texts.menuItems[row], (128 - Assets.font.stringWidth(Texts.menuItems[row])) / 2, ((row * 30) + 5), 0, 16777215, 0);
                    } else {
                        DrawUtil.drawOutlinedString(graphics, Texts.menuItems[row + 1], (128 - Assets.font.stringWidth(Texts.menuItems[row + 1])) / 2, ((row * 30) + 5), 0, 16777215, 0);
                    }
                }
                graphics.setClip(0, 0, 128, 160);
                Assets.drawIcon(graphics, 98, 43, 3);
                // The pressed arrow is drawn only while upFlash is below 5. Each frame adds one,
                // so it shows for at most 5 frames until upFlash is lowered again.
                if (canvas.upPressed && canvas.upFlash < 5) {
                    canvas.upFlash++;
                    Assets.drawIcon(graphics, 98, 43, 4);
                }
                if (canvas.downPressed && canvas.downFlash < 5) {
                    canvas.downFlash++;
                    Assets.drawIcon(graphics, 98, 43, 7);
                }
                Assets.drawIcon(graphics, 15, 125, 1);
                Assets.drawIcon(graphics, 83, 130, 2);
                return;
            case 67:
                Assets.drawShopBackground(graphics);
                graphics.setFont(Assets.font);
                graphics.setClip(0, 0, 128, 160);
                DrawUtil.drawOutlinedString(graphics, "按5键确定·兑换", 64, 30, 17, 5645056, 16777215);
                DrawUtil.drawFrame(graphics, canvas.panelImage, 14, 50, 100, 25);
                graphics.setClip(0, 0, 128, 160);
                for (int i = 0; i < 5; i++) {
                    // Only the slot that bonusValues maps the focused entry to is drawn. Its price
                    // comes from costTable[i][playerData[i]], so playerData[i] must stay a valid
                    // column of that row.
                    if (i == bonusValues[focusIndex]) {
                        // Both label rows share this x. It centres the label together with the
                        // price, so the number sits after the label with a 10-pixel gap.
                        int textX = (128 - Assets.font.stringWidth(new StringBuffer("当前华丽值").append(costTable[i][playerData[i]]).toString())) / 2;
                        DrawUtil.drawOutlinedString(graphics, "所需华丽值", textX, 77, 0, 5645056, 16777215);
                        // The comparison is strict, so coins exactly equal to the price get the
                        // second colour.
                        if (coins > costTable[i][playerData[i]]) {
                            DrawUtil.drawOutlinedString(graphics, new StringBuffer().append(costTable[i][playerData[i]]).toString(), textX + 10 + Assets.font.stringWidth("当前华丽值"), 77, 0, 8575232, 24576);
                        } else {
                            DrawUtil.drawOutlinedString(graphics, new StringBuffer().append(costTable[i][playerData[i]]).toString(), textX + 10 + Assets.font.stringWidth("当前华丽值"), 77, 0, 0, 16777215);
                        }
                        DrawUtil.drawOutlinedString(graphics, "当前华丽值", textX, 95, 0, 5645056, 16777215);
                        DrawUtil.drawOutlinedString(graphics, new StringBuffer().append(coins).toString(), textX + 10 + Assets.font.stringWidth("当前华丽值"), 95, 0, 8575232, 24576);
                        // scroll the item description from right to left inside its box
                        graphics.setClip(19, 50, 90, 20);
                        // The description scrolls 3 pixels left per frame inside the 90-pixel box.
                        // It restarts at the right edge once it has moved labelWidth - 19 pixels
                        // past the left. A 100-pixel text wraps when labelY reaches -81.
                        labelY -= 3;
                        if (labelY <= -(labelWidth - 19)) {
                            labelY = 90;
                        }
                        Assets.textBox.draw(graphics, labelY, 50, canvas.pageIndex);
                    }
                }
                int titleLeft = (128 - Assets.font.stringWidth(Texts.shopItemNames[focusIndex])) / 2;
                int titleRight = (128 - Assets.font.stringWidth(Texts.shopItemNames[focusIndex])) / 2 + Assets.font.stringWidth(Texts.shopItemNames[focusIndex]);
                graphics.setClip(0, 0, 128, 160);
                DrawUtil.drawOutlinedString(graphics, Texts.shopItemNames[focusIndex], titleLeft, 5, 0, 0, 16776960);
                graphics.setClip(0, 0, 128, 128);
                // busy and debugMode share the itemIndex counter. For steps 1 to 14 the frame
                // widens by 100 * itemIndex / 15, so step 6 gives 40 pixels. From step 15 the
                // frame is full and the message shows. At 30 the counter resets and the flag
                // clears, so the message lasts 15 frames.
                if (busy) {
                    itemIndex++;
                    if (itemIndex == 30) {
                        itemIndex = 0;
                        busy = false;
                    }
                    if (itemIndex < 16 && itemIndex > 0) {
                        DrawUtil.drawFrame(graphics, canvas.panelImage, 14, 50, (100 * itemIndex) / 15, 25);
                    }
                    if (itemIndex >= 15) {
                        DrawUtil.drawFrame(graphics, canvas.panelImage, 14, 50, 100, 25);
                    }
                    // lastBought picks between messageTwo and messageOne for the result shown.
                    if (lastBought && itemIndex >= 15) {
                        DrawUtil.drawOutlinedString(graphics, messageTwo, 64, 55, 17, 16711680, 16777215);
                    } else if (!lastBought && itemIndex >= 15) {
                        DrawUtil.drawOutlinedString(graphics, messageOne, 64, 55, 17, 16711680, 16777215);
                    }
                }
                if (debugMode) {
                    itemIndex++;
                    if (itemIndex == 30) {
                        itemIndex = 0;
                        debugMode = false;
                    }
                    if (itemIndex < 16 && itemIndex > 0) {
                        DrawUtil.drawFrame(graphics, canvas.panelImage, 14, 50, (100 * itemIndex) / 15, 25);
                    }
                    if (itemIndex >= 15) {
                        DrawUtil.drawFrame(graphics, canvas.panelImage, 14, 50, 100, 25);
                    }
                    if (debugMode && itemIndex >= 15) {
                        DrawUtil.drawOutlinedString(graphics, messageThree, 64, 55, 17, 16711680, 16777215);
                    }
                }
                // On odd frames the arrow moves 2 pixels outward when loadedA is set. Otherwise it
                // stays still.
                if (loadedA && Assets.frameCount % 2 != 0) {
                    Assets.drawIcon(graphics, titleLeft - 35, 0, 5);
                } else {
                    Assets.drawIcon(graphics, titleLeft - 37, 0, 5);
                }
                if (loadedB && Assets.frameCount % 2 != 0) {
                    Assets.drawIcon(graphics, titleRight + 12, 0, 6);
                } else {
                    Assets.drawIcon(graphics, titleRight + 10, 0, 6);
                }
                // This overlay is drawn last so it covers the shop contents.
                if (itemGranted) {
                    graphics.setClip(0, 0, 128, 160);
                    graphics.setColor(255, 0, 0);
                    graphics.setFont(Assets.font);
                    int textWidth = Assets.font.stringWidth("购买成功！");
                    DrawUtil.drawFrame(graphics, Assets.dialogFrame, (128 - textWidth) / 2 - 20, 60, textWidth + 40, 60);
                    graphics.drawString("购买成功!", (128 - textWidth) / 2, 65, 0);
                    graphics.drawString("谢谢支持!", (128 - textWidth) / 2, 85, 0);
                }
                Assets.drawIcon(graphics, 98, 130, 2);
                return;
            case 68:
                drawStatusScreen(graphics);
                return;
            case 70:
                paintStage(graphics);
                graphics.setClip(0, 0, 128, 160);
                if (canvas.pageIndex < Assets.textBox.pageCount()) {
                    Assets.textBox.draw(graphics, 24, 100, canvas.pageIndex);
                } else if (bossTimer < bossHp) {
                    bossTimer++;
                    Assets.textBox.setFont(Assets.font);
                    Assets.textBox.setSize(88, 50);
                    Assets.textBox.setColor(16777215);
                    if (bonusTimer2 < 4) {
                        // bossTimer is raised before it is used as an index, so indices 1..bossHp
                        // are read. Every dialogue array chosen here must hold more than bossHp
                        // entries. A bonusTimer2 value that matches none of these branches leaves
                        // the previous text in the box.
                        Assets.textBox.setText(Texts.dialogIntro[bossTimer]);
                    }
                    if (bonusTimer2 == 5) {
                        Assets.textBox.setText(Texts.dialog5[bossTimer]);
                    }
                    if (bonusTimer2 == 10) {
                        Assets.textBox.setText(Texts.dialog10[bossTimer]);
                    }
                    if (bonusTimer2 == 12) {
                        Assets.textBox.setText(Texts.dialog12[bossTimer]);
                    }
                    if (bonusTimer2 == 14) {
                        Assets.textBox.setText(Texts.dialog14[bossTimer]);
                    }
                    if (bonusTimer2 == 16) {
                        Assets.textBox.setText(Texts.dialog16[bossTimer]);
                    }
                    if (bonusTimer2 == 8) {
                        Assets.textBox.setText(Texts.dialog8[bossTimer]);
                    }
                    // A new text has been loaded, so paging restarts at its first page. The stage
                    // resumes only after the last text's pages have all been shown.
                    canvas.pageIndex = 0;
                } else {
                    active = true;
                    cameraX = 41;
                }
                return;
            case 71:
                graphics.setClip(0, 0, 128, 160);
                // The frame is centred on (64, 80) with half-width animFrame and half-height
                // animTimer. Starting from 0, eight steps of 8 and 10 bring it to 64 and 80
                // together, giving the full 128 x 160 screen.
                DrawUtil.drawFrame(graphics, Assets.dialogFrame, 64 - animFrame, 80 - animTimer, 2 * animFrame, 2 * animTimer);
                if (!buyPending2) {
                    // grow the dialog frame before drawing its content
                    if (animFrame < 64) {
                        animFrame += 8;
                        animTimer += 10;
                    } else if (animTimer < 80) {
                        animTimer += 10;
                    } else {
                        // Content is drawn only once the frame has reached full size.
                        Assets.textBox.draw(graphics, (128 - Assets.textBox.width) / 2, 10, canvas.pageIndex);
                        if (Assets.textBox.pageCount() > 1) {
                            Assets.drawIcon(graphics, 98, 43, 3);
                            if (canvas.upPressed && canvas.upFlash < 5) {
                                canvas.upFlash++;
                                Assets.drawIcon(graphics, 98, 43, 4);
                            }
                            if (canvas.downPressed && canvas.downFlash < 5) {
                                canvas.downFlash++;
                                Assets.drawIcon(graphics, 98, 43, 7);
                            }
                            graphics.setClip(0, 0, 128, 160);
                            // pageIndex is zero-based, so one is added to show "1 / n" on the
                            // first page.
                            DrawUtil.drawOutlinedString(graphics, new StringBuffer(String.valueOf(canvas.pageIndex + 1)).append(" / ").append(Assets.textBox.pageCount()).toString(), 64, 140, 17, 16777215, 0);
                        }
                        graphics.setClip(0, 0, 128, 160);
                        Assets.drawIcon(graphics, 39, 140, 10);
                        Assets.drawIcon(graphics, 84, 140, 11);
                        graphics.setClip(0, 0, 128, 160);
                        // Each 10-frame cycle is split into two 5-frame halves with different
                        // colours, which makes the soft-key labels blink. The confirm label
                        // appears only on the last page.
                        if (Assets.frameCount % 10 >= 5) {
                            if (canvas.pageIndex == Assets.textBox.pageCount() - 1) {
                                DrawUtil.drawOutlinedString(graphics, "确定", 5, 140, 0, 0, 16777215);
                            }
                            DrawUtil.drawOutlinedString(graphics, "取消", 128 - Assets.font.stringWidth("确定") - 5, 140, 0, 0, 16777215);
                        }
                        if (Assets.frameCount % 10 < 5) {
                            if (canvas.pageIndex == Assets.textBox.pageCount() - 1) {
                                DrawUtil.drawOutlinedString(graphics, "确定", 5, 140, 0, 16711680, 16777215);
                            }
                            DrawUtil.drawOutlinedString(graphics, "取消", 128 - Assets.font.stringWidth("确定") - 5, 140, 0, 16711680, 16777215);
                        }
                    }
                } else {
                    graphics.setClip(0, 0, 128, 160);
                    graphics.setFont(Assets.font);
                    // countdown is shown divided by 10 with truncation, so 95 is shown as 9.
                    DrawUtil.drawOutlinedString(graphics, new StringBuffer("倒计时：").append(countdown / 10).toString(), 64, 20, 17, 255, 16777215);
                    DrawUtil.drawOutlinedString(graphics, new StringBuffer("当前第").append(lastCount).append("条").toString(), 64, 50, 17, 255, 16777215);
                    DrawUtil.drawOutlinedString(graphics, "发送中，请稍后", 64, 80, 17, 16711680, 16777215);
                    DrawUtil.drawOutlinedString(graphics, "请不要退出游戏", 64, 110, 17, 16711680, 16777215);
                }
                return;
            case 72:
                graphics.setClip(0, 0, 128, 160);
                DrawUtil.drawFrame(graphics, Assets.dialogFrame, 64 - animFrame, 80 - animTimer, 2 * animFrame, 2 * animTimer);
                // The method returns early on every growing frame, so the choices appear only once
                // the frame is full.
                if (animFrame < 64) {
                    animFrame += 8;
                    animTimer += 10;
                    return;
                } else if (animTimer < 80) {
                    animTimer += 10;
                    return;
                } else {
                    graphics.setClip(0, 0, 128, 160);
                    graphics.setFont(Assets.font);
                    DrawUtil.drawOutlinedString(graphics, "需要兑换礼包吗？", 64, 5, 17, 16711680, 16777215);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("普通礼包", 25, 20, 0);
                    graphics.drawString("(含6000华丽值)", 25, 40, 0);
                    graphics.drawString("超值礼包", 25, 80, 0);
                    graphics.drawString("(含60000华丽值)", 25, 100, 0);
                    if (Assets.frameCount % 10 < 5) {
                        // tabIndex 0 or 1 puts the cursor at y 20 or 78, beside the two options
                        // drawn at 20 and 80. The 2-pixel shift every 5 frames makes it jiggle.
                        Assets.drawIcon(graphics, 5, 20 + (tabIndex * 58), 9);
                    } else {
                        Assets.drawIcon(graphics, 7, 20 + (tabIndex * 58), 9);
                    }
                    graphics.setClip(0, 0, 128, 160);
                    Assets.drawIcon(graphics, 98, 43, 3);
                    if (canvas.upPressed && canvas.upFlash < 5) {
                        canvas.upFlash++;
                        Assets.drawIcon(graphics, 98, 43, 4);
                    }
                    if (canvas.downPressed && canvas.downFlash < 5) {
                        canvas.downFlash++;
                        Assets.drawIcon(graphics, 98, 43, 7);
                    }
                    if (Assets.frameCount % 10 >= 5) {
                        DrawUtil.drawOutlinedString(graphics, "确定", 0, 140, 0, 0, 16777215);
                        DrawUtil.drawOutlinedString(graphics, "取消", 128 - Assets.font.stringWidth("确定"), 140, 0, 0, 16777215);
                    }
                    if (Assets.frameCount % 10 < 5) {
                        DrawUtil.drawOutlinedString(graphics, "确定", 0, 140, 0, 16711680, 16777215);
                        DrawUtil.drawOutlinedString(graphics, "取消", 128 - Assets.font.stringWidth("确定"), 140, 0, 16711680, 16777215);
                    }
                    return;
                }
            case 73:
                graphics.setClip(0, 0, 128, 160);
                paintStage(graphics);
                DrawUtil.drawFrame(graphics, Assets.dialogFrame, 0, 30, 128, 100);
                DrawUtil.drawOutlinedString(graphics, "英雄继续战斗吗？", 64, 40, 17, 16711680, 16777215);
                graphics.setColor(16711680);
                graphics.drawString("原地满状态复活", 20, 70, 0);
                graphics.drawString("退出游戏", 20, 100, 0);
                if (Assets.frameCount % 10 < 5) {
                    // menuIndex 0 or 1 places the cursor at y 72 or 102, level with the two
                    // choices.
                    Assets.drawIcon(graphics, 0, 72 + (menuIndex * 30), 9);
                    return;
                } else {
                    Assets.drawIcon(graphics, 2, 72 + (menuIndex * 30), 9);
                    return;
                }
            case 75:
                String str = "是否返回主菜单？";
                graphics.setFont(Assets.font);
                int promptX = (128 - Assets.font.stringWidth(str)) / 2;
                graphics.setClip(0, 0, 128, 160);
                Assets.drawBackground(graphics);
                DrawUtil.drawOutlinedString(graphics, str, promptX, 80, 0, 16711680, 0);
                Assets.drawIcon(graphics, 15, 125, 1);
                Assets.drawIcon(graphics, 83, 130, 2);
        }
    }

    public final void releaseResources() {
        spriteList = null;
        bossAnim = null;
        // This clears a static array shared through Level, not just this screen's own references.
        Level.enemyAnimations = null;
        spriteSheet = null;
        renderer = null;
        bgImage = null;
        backgroundImage = null;
        bannerImage = null;
        effectSprite = null;
        defaultSprite = null;
        bgImage = null;
        backgroundImage = null;
        bannerImage = null;
    }

    private void loadAssets() {
        Assets.loadingFrame = Assets.imageLoader.load("loadingkuang");
        Assets.loadingBar = Assets.imageLoader.load("loadingtiao");
        // Starting at 0 makes the loading bar begin empty.
        phase2 = 0;
        // Only mode 1 with stage 9 builds the per-enemy arrays. Any other combination leaves the
        // previous arrays in place. Level.enemyAnimations must already hold at least enemyCount
        // slots.
        if (mode == 1 && stage == 9) {
            canvas.initStage();
            alive = new boolean[Level.enemyCount];
            enemyBaseY = new int[Level.enemyCount];
            cells = new int[Level.enemyCount];
            for (int enemyIndex = 0; enemyIndex < Level.enemyCount; enemyIndex++) {
                if (Level.enemyTypes[enemyIndex] == 1) {
                    // Every type 1 enemy shares the single defaultSprite object, while each type 2
                    // enemy loads its own animation. Enemies of other types keep whatever
                    // animation and values they already had.
                    Level.enemyAnimations[enemyIndex] = defaultSprite;
                    cells[enemyIndex] = Level.typeValues[0];
                    // The base y starts equal to the current cell value of each enemy.
                    enemyBaseY[enemyIndex] = cells[enemyIndex];
                }
                if (Level.enemyTypes[enemyIndex] == 2) {
                    Level.enemyAnimations[enemyIndex] = new Animation("/enemy2.ani");
                    cells[enemyIndex] = Level.typeValues[1];
                    enemyBaseY[enemyIndex] = cells[enemyIndex];
                }
                alive[enemyIndex] = false;
            }
            // These arrays hold one extra slot because index 0 is the player and enemy k sits at k
            // + 1.
            spriteList = new Animation[Level.enemyCount + 1];
            attackPowers = new int[Level.enemyCount + 1];
            barValues = new int[Level.enemyCount + 1];
            alive2 = new boolean[Level.enemyCount + 1];
            minValues = new int[Level.enemyCount + 1];
            maxValues = new int[Level.enemyCount + 1];
            indexValues = new int[Level.enemyCount + 1];
            // slot 0 holds the player, the enemies follow
            spriteList[0] = renderer;
            indexValues[0] = 0;
            minValues[0] = initialMin;
            maxValues[0] = initialMax;
            attackPowers[0] = initialPower;
            barValues[0] = initialBar;
            alive2[0] = initialAlive;
            // Only the sprite, index and range are copied for enemies. Their attack power and bar
            // value stay 0 and their alive2 flag stays false, as Java initialises new arrays.
            for (int enemyIndex = 0; enemyIndex < Level.enemyCount; enemyIndex++) {
                spriteList[enemyIndex + 1] = Level.enemyAnimations[enemyIndex];
                indexValues[enemyIndex + 1] = enemyIndex + 1;
                minValues[enemyIndex + 1] = Level.enemyMinValues[enemyIndex];
                maxValues[enemyIndex + 1] = Level.enemyMaxValues[enemyIndex];
            }
        }
        // The tick counter is reset whichever branch ran.
        Assets.tickCount = 0;
    }

    private void drawHud(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(255, 0, 0);
        // Maximum life grows by 10 per difficulty step, so difficulty 2 shows 180.
        graphics.drawString(new StringBuffer("生命").append(groundY).append("/").append(160 + (difficulty * 10)).toString(), 5, 0, 0);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer("分数").append(Level.score).toString(), 5, 40, 0);
        if (delay < 4) {
            // The bar shows progress within the current 68-point segment. A charge of 150 draws
            // 14, and exact multiples such as 136 draw an empty bar.
            drawEnergy(graphics, 68, (attackCharge % 68) == 0 ? 0 : attackCharge % 68);
            return;
        }
        // After the delay, a charge of four full segments (272) or more pins the bar at full
        // width.
        if (attackCharge >= 68 * 4) {
            drawEnergy(graphics, 68, 68);
        } else {
            drawEnergy(graphics, 68, (attackCharge % 68) == 0 ? 0 : attackCharge % 68);
        }
    }
}
