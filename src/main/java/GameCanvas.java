/*
 * Runs the whole game shell on one canvas: run() loops on whatever thread executes this Runnable
 * and forces a synchronous repaint about every 62 ms or more, and each paint() handles the key
 * pressed since the last frame for the screen in lastState, drops the images of a screen being
 * left, loads the next screen's images through applyState(), advances per-screen logic in
 * stepState(), and then draws the screen lastState names. Screens are plain int codes held in
 * static fields, so any class changes screen just by writing currentState. The constructor parses
 * the "|"-separated tables of /a.txt and /b.txt into LayoutTables and GameTextTable, and reads
 * billing, link and about settings from the "tt" resource. Volume, registration counts and saved
 * progress each live in their own RecordStore. Battles are delegated to a BattleScreen built the
 * first time screen -7 is entered.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Screen codes, as the code below uses them: -2 logo, -3 sound question, -4 loading bar, -5 title
 * with press-key blink, -6 sliding main menu, -7 the BattleScreen, -9 exit question, -21 exit page
 * offering the link, -13 level intro, -17 trial start, -19 delete-save confirmation, -20 two-item
 * new game menu, 1 help pages, 2 volume, 4 about pages, 76 SMS purchase, 77 visit-link question.
 */
public final class GameCanvas extends Canvas implements Runnable {
 //主游戏画布
 private Main midlet;
 private static RecordStore dataStore; //注册记录库
 private boolean running;
 private boolean paused;
 /**
  * Increases by one per stepState and wraps from 2520 back to 0; applyState also resets it to 0 on
  * every screen change. Blinks read it with frameTick % 8 / 4, which is 0 for four frames out of
  * every eight.
  */
 public static int frameTick; //帧计数
 /**
  * Counts down by one per frame on screen -3; while it is above 0 the screen draws the black wipe
  * and ignores keys.
  */
 public static int transitionTimer;//切换计时器
 /**
  * Requested screen; starts at -2, so the first paint enters the logo. Input handlers write it and
  * applyState copies it into lastState in the same paint, before anything is drawn.
  */
 public static int currentState;//当前状态 目前处于场景的哪个界面
 /**
  * Screen whose resources are loaded and which is drawn and given keys; -1 before the first paint
  * so applyState never skips the first entry.
  */
 public static int lastState;//上一个状态 
 public static ImageBank images; //图像库
 private static BattleScreen gameWorld; //游戏世界
 public static ColoredTextLayout optionList; //文本排版
 public static SoundPlayer sound; //音乐播放器
 public static RecordStore gameStore; //游戏设置记录
 private TextLoader textLoader;//文本读取器
 public static Font font; //字库
 private static Font smallFont; //小字体
 private static int fontHeight; //字库高度
 private static byte lineHeight;//行高
 /**
  * keyReleased appends mapped key codes to keyQueue[0..queueWrite); paint drains them from
  * queueRead only on screen -7, then sets queueWrite back to 0, so releases on every other screen
  * are dropped.
  */
 private int queueRead; //队列读
 private int queueWrite; 
 /**
  * Holds at most 8 releases per frame; later ones are dropped until paint empties the queue.
  */
 private int[] keyQueue; //键盘队列
 /**
  * Mapped code of the latest key press, -1 once paint has handled it. Only one press is kept per
  * frame: a second press before the next paint replaces the first.
  */
 private int pendingKey; 
 /**
  * 1 while the SoundPlayer is playing, 2 after a stop or after a track has loaded, 0 before any
  * load succeeded; updateMusic(1) starts playback only when this is not 1.
  */
 public static byte musicState; //音乐状态 
 /**
  * Volume from 0 to 10 in steps of 2, changed on screen 2 and stored as byte 0 of gameStore record
  * 1.
  */
 private static byte soundLevel; //音量
 private static byte soundSlot;
 /**
  * 1 while the pause screen is up: paint then draws only the message and returns, so no logic
  * advances. hideNotify sets it, and only a key mapped to 10 clears it.
  */
 private static byte pauseFlag; //暂停标识 
 private static long frameStart; //帧开始
 private static long lastTick;
 private static long pauseStart; //暂停开始时间
 private static long pausedTotal; //暂停总时间
 /**
  * Current page of optionList on text screens, or the highlighted option on -13 and 76.
  */
 public int selected; //当前页
 private static Image uiSheet; //UI表
 public static Image iconImage;
 public static Image panelImage; //板块图片
 private static Image sliderImage; //进度条图片
 public static Image loadingFrame;
 public static Image loadingBar;
 public static boolean loaded; //游戏世界是否已加载
 private static boolean soundOn; //是否有声音
 private byte menuIndex;//菜单索引
 private Image titleImage1;
 private Image frameImage;//帧图片
 private static Image pressKeyImage; //按任意键图片
 private Image menuBackground; //菜单背景 
 private Image menuFrame;//菜单框
 private Image menuFrame2;//菜单框2
 private Animation menuAnimA;
 private Animation menuAnimB;
 private Image menuTitle1;
 private Image menuTitle2;
 public Image itemBackground;
 public Image backdrop;
 private Image signImage1;
 private Image signImage2;
 private Image musicImage1;
 private Image musicImage2;
 public static Image iconLarge;
 public static Image iconSmall;
 public static Image tabImage;
 public static Image confirmIcon;
 public static Image backIcon;
 public static Image cursorDot;
 private Image questionImage1;
 public Image questionImage2;
 public Image questionImage3;
 private Image questionImage4;
 /**
  * Contents of gameStore record 1; null until loadSaveData runs, which happens when the logo's
  * sound choice is made.
  */
 private static byte[] saveBuffer; //设置记录缓存
 /**
  * Default 25-byte content for gameStore record 3, written when that record is missing and
  * replaced by the stored bytes when it exists.
  */
 private static byte[] saveAux = {
  -1, -1, -1, -1, -1, -1, -1, -1,
  -1, -1, -1, -1, -1, -1, -1, -1,
  -1, -1, -1, -1, -1, -1, -1, -1,
  -1
 };//保存辅助byte
 private String dialogueText = "";//对话文本
 private String levelText = ""; //关卡文本
 public static RecordStore infoStore = new RecordStore("information"); //信息库
 private Image logoBackground; //logo背景
 private Image[] logoFrames;//logo帧
 private Image logoPart1;//logo部分1
 private Image logoPart2;//logo部分2
 private Image buttonImage;//按钮图片
 private Image showImage;//显示图片
 private Image gImage8;
 private Image gImage9; 
 /**
  * 0 shows the logo, 1 waits for the sound choice, 2 plays the logoTable animation, 3 stops the
  * music and moves to -4, and 4 afterwards. It must not be 1 outside the logo screen, because
  * paint then sends every key to the sound choice.
  */
 private int logoStep; //Logo阶段
 private int logoIndex = 0; //Logo动画帧索引
 /**
  * Centre x of the three animated logo parts, measured from the left edge of logoBackground.
  */
 private int[] logoX = {67, 120, 172}; //Logo横坐标
 /**
  * Vertical offsets copied into logoTable rows; logoTable keeps its own copies, so changing this
  * array later does not change the animation.
  */
 private int[] hitOffsets;
 /**
  * Offsets for logoTable entries whose image code is 5; drawLogoScreen compares against these
  * values to choose which logo piece to draw.
  */
 private int[] logoOffsets;
 /**
  * One row per animation frame. Entries 0, 2 and 4 give the image code of logo parts 0, 1 and 2,
  * and entries 1, 3 and 5 give each part's y offset, as read by drawLogoScreen.
  */
 private int[][] logoTable; //Logo动画表
 private static int tileSize = 40;
 private Player midiPlayer; //Midi播放器
 /**
  * Section currently being filled by the text loaders; marker tokens set it and "#" sets 1000,
  * which matches no section. Being a field, its value carries over from one loader to the next.
  */
 private int parseSection; //解析段落
 /**
  * Row of a two-dimensional LayoutTables array that the current section fills.
  */
 private int parseLevel;//解析关卡号
 private int dialogueSection; //对话章节
 /**
  * Loading step on screen -4, from 0 to 8; steps 3 to 6 each do part of the work, so the loading
  * spreads over several frames.
  */
 private byte dialogueStep; //加载步骤
 private int animFrame1; //音量图动画帧
 private int animFrame2; //音量条动画帧
 private boolean leftBlink; //音量增加提示
 private boolean rightBlink; //音量减少提示
 /**
  * Frames since the left arrow was pressed; the arrow highlight is drawn while this is below 5, so
  * it flashes for five frames.
  */
 public int leftAnimFrames; //左动画帧
 public int rightAnimFrames; //右动画帧
 /**
  * Paints spent on screen -5; the title intro runs over the first 15 and keys are accepted once it
  * reaches 16.
  */
 private int titleFrames; //标题动画帧
 /**
  * On -19, true highlights the upper option, which resets the save; false the lower, which returns
  * to the menu.
  */
 private boolean confirmChoice; //删除记录确认选择
 /**
  * Set once the save has been reset on -19; the menu builders then ignore record 1, even though it
  * still exists.
  */
 public static boolean skipSaved;
 public static boolean heroOption;
 /**
  * 12 bytes: entries 0 to 10 hold BattleScreen fields restored by the continue entry, and entry 11
  * holds savedSlot.
  */
 private static byte[] savedProgress; 
 /**
  * Top of the sliding text panel on screen 76; it starts at 320, below the screen, and moves up 5
  * pixels per frame until 15.
  */
 private int scrollY; //滚动y
 /**
  * Copy of scrollY kept as the y at which optionList text is painted while the panel slides.
  */
 private int scrollTarget; //滚动目标
 /**
  * Stays 0 while the panel of screen 76 slides, then counts up to 50; keys on 76 are ignored while
  * it is 0.
  */
 private int idleFrames; //闲置帧
 /**
  * Frames left in the wait after a send, starting at 80. The key handler starts a new send only
  * when it is exactly 80.
  */
 private int countdown; //倒计时
 private boolean sendPending; //发送中
 private static boolean sendSuccess; //成功发送
 private static int sentCount; //发送计数
 private int sentShown;//展示
 /**
  * Set when the last required message has been sent; the main menu then shows a success banner and
  * uses the next key only to dismiss it.
  */
 private boolean registeredFlag; //注册标记
 public static String smsNotice; //短信提示
 /**
  * Stored with sentCount in the registration record; set to 3 once every required message has been
  * sent.
  */
 private static int paidCount; 
 /**
  * Copy of hasUrl taken on entering -6; every menu and title-row choice reads this copy.
  */
 private static boolean urlShown;
 /**
  * Frames since a menu move on -6; moved is cleared after 10, which ends the slide drawing.
  */
 private int blinkFrames; //菜单切换帧
 private int menuX; //菜单X
 private int menuY; //菜单Y
 /**
  * 0 or 1 on -20, wrapping in both directions.
  */
 public int menuCursor; //新游戏菜单光标
 public static boolean newGame;
 private int menuItemX;// item X
 private int menuItemY;// item Y
 private boolean moved;//移动
 private boolean movedUp;//向上移动
 private boolean movedDown;//向下移动
 public static byte savedSlot; //保存槽
 /**
  * Index into levelTitles, levelIntros and levelDescriptions for screen -13; set to
  * BattleScreen.mode - 1 when continuing a save.
  */
 private static int selectedLevel;
 public Image dialogImage;
 public boolean leftArrowShown;
 public boolean rightArrowShown;
 private boolean hasUrl;
 private String url;
 private String[] extraNotes;
 /**
  * Set from control=true or control=t in the settings; when set, "##1801" is appended to smsCode
  * before sending.
  */
 public static boolean useControl;
 public static String smsPort; //短信发送端口
 public static String smsCode; //短信代码
 public static String smsPrompt; 
 public static int unitPrice; //每条短信的价格
 private static String aboutText; //关于文字
 
 /**
  * Builds the logo table, parses every text table and the settings, then sets up fonts, images,
  * sound and the first screen -2. Nothing is drawn until run() starts repainting.
  */
 public GameCanvas(Main midlet, Display display) {
  hitOffsets = new int[] {16, 14, 5, 1, -3, -2, 2};
  logoOffsets = new int[] {18, 15, -2, 0};
  // Each row copies the current int values of hitOffsets and logoOffsets, so both arrays have to
  // be filled before this table is built.
  logoTable = new int[][] {
   {2, hitOffsets[6], 0, hitOffsets[6], 1, hitOffsets[6], 500},
   {2, hitOffsets[2], 0, hitOffsets[2], 1, hitOffsets[2], tileSize},
   {2, hitOffsets[1], 0, hitOffsets[1], 1, hitOffsets[1], tileSize},
   {2, hitOffsets[0], 0, hitOffsets[0], 1, hitOffsets[0], tileSize, 2},
   {-1, logoOffsets[0], -1, logoOffsets[0], -1, logoOffsets[0], tileSize},
   {-1, logoOffsets[0], 5, logoOffsets[0], -1, logoOffsets[0], tileSize},
   {-1, logoOffsets[0], 5, logoOffsets[1], -1, logoOffsets[0], tileSize},
   {-1, logoOffsets[0], 5, logoOffsets[2], -1, logoOffsets[0], tileSize},
   {-1, logoOffsets[0], 5, logoOffsets[3], -1, logoOffsets[0], tileSize},
   {-1, logoOffsets[0], 5, logoOffsets[0], -1, logoOffsets[0], tileSize},
   {-1, logoOffsets[0], 5, logoOffsets[1], 5, logoOffsets[0], tileSize, 1},
   {-1, logoOffsets[0], 5, logoOffsets[2], 5, logoOffsets[1], tileSize},
   {5, logoOffsets[0], 5, logoOffsets[3], 5, logoOffsets[2], tileSize},
   {5, logoOffsets[1], 5, logoOffsets[0], 5, logoOffsets[3], tileSize},
   {5, logoOffsets[2], 5, logoOffsets[1], 5, logoOffsets[0], tileSize},
   {5, logoOffsets[3], 5, logoOffsets[2], 5, logoOffsets[1], tileSize},
   {5, logoOffsets[0], 5, logoOffsets[3], 5, logoOffsets[2], tileSize},
   {5, logoOffsets[1], 5, logoOffsets[0], 5, logoOffsets[3], tileSize},
   {5, logoOffsets[2], 2, hitOffsets[0], 5, logoOffsets[0], tileSize},
   {5, logoOffsets[3], 2, hitOffsets[1], 5, logoOffsets[1], tileSize},
   {5, logoOffsets[0], 2, hitOffsets[2], 5, logoOffsets[2], tileSize},
   {5, logoOffsets[1], 2, hitOffsets[3], 5, logoOffsets[3], tileSize},
   {5, logoOffsets[2], 2, hitOffsets[4], 5, logoOffsets[0], tileSize},
   {5, logoOffsets[3], 2, hitOffsets[5], 5, logoOffsets[1], tileSize},
   {3, hitOffsets[0], 2, hitOffsets[6], 5, logoOffsets[2], tileSize},
   {3, hitOffsets[1], 2, hitOffsets[6], 5, logoOffsets[3], tileSize},
   {3, hitOffsets[2], 2, hitOffsets[6], 5, logoOffsets[0], tileSize},
   {3, hitOffsets[3], 2, hitOffsets[6], 5, logoOffsets[1], tileSize},
   {3, hitOffsets[4], 2, hitOffsets[6], 5, logoOffsets[2], tileSize},
   {3, hitOffsets[5], 2, hitOffsets[6], 5, logoOffsets[3], tileSize},
   {4, hitOffsets[0], 2, hitOffsets[6], 3, hitOffsets[6], tileSize},
   {4, hitOffsets[1], 2, hitOffsets[6], 3, hitOffsets[6], tileSize},
   {4, hitOffsets[2], 2, hitOffsets[6], 3, hitOffsets[6], tileSize},
   {4, hitOffsets[6], 2, hitOffsets[6], 3, hitOffsets[6], 1000}
  };
  parseSection = 0;
  parseLevel = 0;
  dialogueSection = 0;
  dialogueStep = 0;
  animFrame1 = 0;
  animFrame2 = 0;
  leftBlink = false;
  rightBlink = false;
  leftAnimFrames = 0;
  rightAnimFrames = 0;
  titleFrames = 0;
  confirmChoice = false;
  // 320 puts the panel of screen 76 just below the 320-pixel screen, so it slides in from the
  // bottom.
  scrollY = 320;
  scrollTarget = 0;
  idleFrames = 0;
  sentShown = 0;
  registeredFlag = false;
  blinkFrames = 0;
  menuX = 135;
  menuY = 50;
  menuCursor = 0;
  menuItemX = 117;
  menuItemY = 30;
  moved = false;
  movedUp = false;
  movedDown = false;
  leftArrowShown = false;
  rightArrowShown = false;
  
  // The loaders run in this order and share parseSection and levelText. An exception from any of
  // them, for example a non-numeric token or a table overflow, skips every later one. Since
  // loadServerConfig is last, such a failure leaves smsPort, smsCode, url and aboutText null and
  // hasUrl false.
  try {
   this.loadDialogueText();
   this.loadSpriteTables();
   this.loadStage1Tiles();
   this.loadEnemyXTable();
   this.loadPlayerStats();
   this.loadEnemyYTable();
   this.loadStage2Tables();
   this.loadIntroDialogues();
   this.loadIntroDialogue2();
   this.loadMap1();
   this.loadStageCount();
   this.loadServerConfig();
  } catch (Exception e) {
	//加载异常
	e.printStackTrace();
  }//加载好各种游戏数据
  
  this.midlet = midlet;
  lastState = -1;
  // -2 differs from lastState (-1), so the first paint runs the logo case of applyState.
  currentState = -2;
  queueWrite = 0;
  keyQueue = new int[8];
  font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  smallFont = font;
  fontHeight = font.getHeight();
  // At least 20 pixels: a font 16 high gives 20, one 22 high gives 24.
  lineHeight = (byte)Math.max(20, fontHeight + 2);
  images = new ImageBank();
  loaded = false;
  optionList = new ColoredTextLayout();
  optionList.setFont(font);
  musicState = 0;
  soundSlot = 1;
  // Loads track 0 into slot 1. On success musicState becomes 2, meaning loaded but stopped, so the
  // first updateMusic(1) starts it.
  if ((sound = new SoundPlayer()).load(soundSlot, 0)) {
   musicState = 2;
  }//开启声音
  menuIndex = 0;
  this.setFullScreenMode(true); //全屏模式开启
  // Loaded here and never released, because the loading screen -4 draws it before any other screen
  // has loaded images.
  sliderImage = images.get("JD");
  running = true;
  paused = false;
 }
 
 /**
  * Loads what currentState's screen needs, once per change, and then records it in lastState.
  * paint calls it after dropping the images of the screen being left and before stepState and
  * drawing.
  */
 private void applyState() {
  // This runs before the unchanged-state return, so once the world is loaded,
  // gameWorld.enterState() is called on every paint spent on -7, not only on entry.
  if (currentState == -7 && loaded) {
   gameWorld.enterState();
  }
  if (currentState == lastState) {
   return;
  }
  // Every screen starts its frameTick blinks from 0.
  frameTick = 0;
  switch (currentState) {
   case -21:
   case -9:
    iconLarge = images.get("tubiao");
    iconSmall = images.get("tubiao_1");
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    menuTitle1 = images.get("Menuname1");
    menuTitle2 = images.get("Menuname2");//图标
    itemBackground = images.get("itemBG");
    break;
   case -20:
    newGame = false;
    uiSheet = images.get("ui12");
    menuY = 32;
    menuBackground = images.get("MenuBG");
    menuFrame = images.get("Menu2kuang");
    menuFrame2 = images.get("Menu2kuang2");
    menuTitle1 = images.get("Menuname1");
    menuTitle2 = images.get("Menuname2");
    break;
   case -19:
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    dialogImage = images.get("ui0");
    skipSaved = false;
    // The delete-save text is laid out 170 wide and 220 high in red (0xFF0000).
    optionList.setSize(170, 220);
    optionList.setText(GameTextTable.deleteRecordTexts[0]);
    optionList.setColor(16711680);
    selected = 0;
    break;
   case -17:
    BattleScreen.storyStep = 0;
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    itemBackground = images.get("itemBG");
    break;
   case -13:
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    itemBackground = images.get("itemBG");
    questionImage1 = images.get("Q1");
    questionImage2 = images.get("Q2");
    questionImage3 = images.get("Q3");
    questionImage4 = images.get("Q4");
    optionList.setFont(font);
    optionList.setSize(200, 50);
    // selectedLevel must index levelDescriptions; the picture drawn on this screen is chosen only
    // for levels 0 to 3.
    optionList.setText(GameTextTable.levelDescriptions[selectedLevel]);
    optionList.setColor(16777215);
    selected = 0;
    // Switches to track 6 while the intro is shown; leaving -13 loads track 0 again.
    if (sound.load(soundSlot, 6)) {
     musicState = 2;
    }
    break;
   case -7:
    iconLarge = images.get("tubiao");
    iconSmall = images.get("tubiao_1");
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    // The world is built once and loaded then stays true, so later visits to -7 (from help or
    // volume) reuse it. Any older instance is released before a new one is made.
    if (!loaded) {
     if (gameWorld != null) {
      gameWorld.releaseResources();
      gameWorld = null;
     }
     gameWorld = new BattleScreen(this);
     gameWorld.initialize();
     gameWorld.enterState();
     loaded = true;
    }
    break;
   case -6:
    // The menu layout freezes hasUrl at entry; later changes to hasUrl take effect only on the
    // next entry.
    urlShown = hasUrl;
    if (panelImage == null) {
     panelImage = images.get("ui13");
    }
    // A null menuBackground means the menu images are not loaded. Arriving from the title keeps
    // what loading step 3 loaded; leaving -6 clears it, so coming back rebuilds everything,
    // including menuRows.
    if (menuBackground == null) {
     dataStore = new RecordStore();
     GameCanvas.loadRegistration(1);
     menuBackground = images.get("MenuBG");
     menuTitle1 = images.get("Menuname1");
     menuTitle2 = images.get("Menuname2");
     menuAnimA = new Animation("/Menukuang1.ani");
     menuAnimB = new Animation("/Menukuang2.ani");
     uiSheet = images.get("ui12");
     savedProgress = new byte[12];
     // menuRows lists, top to bottom, the strip row drawn for each menu entry. Row 3 is the
     // continue entry and appears only when progress record 1 exists and has not been reset; row 8
     // appears only with a link. That gives 7, 6, 6 or 5 entries.
     if (infoStore.readRecord(1) != null && !skipSaved) {
      savedProgress = infoStore.readRecord(1);
      savedSlot = savedProgress[11];
      if (hasUrl) {
       GameTextTable.menuRows=new byte[]{3, 0, 4, 8, 7, 5, 6};
      } else {
       GameTextTable.menuRows=new byte[]{3, 0, 4, 7, 5, 6};
      }
     } else {
      if (hasUrl) {
       GameTextTable.menuRows=new byte[]{0, 4, 8, 7, 5, 6};
      } else {
       GameTextTable.menuRows=new byte[]{0, 4, 7, 5, 6};
      }
     }
    }
    break;
   case -5:
    soundSlot = 1;
    if (sound.load(soundSlot, 0)) {
     musicState = 2;
    }
    break;
   case -4:
    dialogueStep = 0;
    break;
   case -3:
    // Coming back from -10 keeps the running wipe instead of restarting it.
    if (lastState != -10) {
     transitionTimer = 0;
     soundOn = true;
    }
    break;
   case -2:
    // The MIDI is only prefetched here; it starts when the player picks sound on during logo step
    // 1.
    startMidi();
    logoStep = -1;
    logoBackground = GraphicsUtil.loadImage(logoBackground, "/logo/bg.png");
    logoFrames=new Image[6];
    for (int idx = 0; idx < 6; idx++) {
     logoFrames[idx] = GraphicsUtil.loadImage(logoFrames[idx], "/logo/logo" + idx + ".png");
    }
    logoPart1 = GraphicsUtil.loadImage(logoPart1, "/logo/logo51.png");
    logoPart2 = GraphicsUtil.loadImage(logoPart2, "/logo/logo52.png");
    buttonImage = GraphicsUtil.loadImage(buttonImage, "/logo/button.png");
    showImage = GraphicsUtil.loadImage(showImage, "/logo/show.png");
    gImage9 = GraphicsUtil.loadImage(gImage9, "/logo/G_9.png");
    gImage8 = GraphicsUtil.loadImage(gImage8, "/logo/G_8.png");
    // Step 0 is set only after every logo image has loaded, so stepState cannot advance the logo
    // earlier.
    logoStep = 0;
    break;
   case 1:
    iconLarge = images.get("tubiao");
    iconSmall = images.get("tubiao_1");
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    menuTitle1 = images.get("Menuname1");
    menuTitle2 = images.get("Menuname2");
    itemBackground = images.get("itemBG");
    optionList.setSize(170, 220);
    optionList.setText(GameTextTable.helpInfo);
    optionList.setColor(16777215);
    selected = 0;
    leftArrowShown = false;
    rightArrowShown = false;
    break;
   case 2:
    iconLarge = images.get("tubiao");
    iconSmall = images.get("tubiao_1");
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    itemBackground = images.get("itemBG");
    signImage1 = images.get("S1");
    signImage2 = images.get("S2");
    musicImage1 = images.get("music1");
    musicImage2 = images.get("music2");
    menuTitle1 = images.get("Menuname1");
    menuTitle2 = images.get("Menuname2");
    break;
   case 4:
    iconLarge = images.get("tubiao");
    iconSmall = images.get("tubiao_1");
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    menuTitle1 = images.get("Menuname1");
    menuTitle2 = images.get("Menuname2");
    itemBackground = images.get("itemBG");
    optionList.setSize(170, 220);
    optionList.setText(aboutText);
    optionList.setColor(16777215);
    selected = 0;
    leftArrowShown = false;
    rightArrowShown = false;
    break;
   case 76:
    // With nameValues[3] = 4 and unitPrice = 1 the notice reads "send 4 messages, price 1 per
    // message". nameValues[3] is the number of messages still required in total.
    smsNotice = "您需要发送" + LayoutTables.nameValues[3] + "条短信，" + "资费" + unitPrice + "元/条。";
    panelImage = images.get("ui13");
    if (menuBackground == null) {
     menuBackground = images.get("MenuBG");
    }
    iconLarge = images.get("tubiao");
    iconSmall = images.get("tubiao_1");
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    optionList.setSize(170, 220);
    // After a partial purchase, for example need 4 and sent 1, the text adds that 3 more are
    // needed; with 0 or all sent it shows the plain offer.
    if (sentCount > 0 && sentCount != LayoutTables.nameValues[3]) {
     optionList.setText(LayoutTables.messages[3] + "%n%" + smsNotice + "%n%" + "你还需要发送" + (LayoutTables.nameValues[3] - sentCount) + "条" + "%n%" + smsPrompt);
    } else {
    optionList.setText(LayoutTables.messages[3] + "%n%" + smsNotice + "%n%" + smsPrompt);
    }
    optionList.setColor(16777215);
    selected = 0;
    // Restarts the slide-in panel, the send wait and the key lock for each visit.
    scrollY = 320;
    sendSuccess = false;
    countdown = 80;
    sendPending = false;
    sentShown = 0;
    idleFrames = 0;
    break;
   case 77:
    itemBackground = images.get("itemBG");
    confirmIcon = images.get("tubiao3");
    backIcon = images.get("tubiao4");
    menuTitle2 = images.get("Menuname2");
    optionList.setSize(170, 220);
    optionList.setText("是否访问网络并退出游戏？");
    optionList.setColor(16777215);
    selected = 0;
    break;
  }
  lastState = currentState;
 }
 
 /**
  * Advances one frame of logic for lastState: counters, loading steps, logo timing, music and the
  * wait after an SMS send. paint calls it after applyState, so a screen entered this paint already
  * gets its first step.
  */
 private void stepState() {
  if (frameTick < 2520) {
   frameTick += 1;
  } else {
   frameTick = 0;
  }
  switch (lastState) {
   case -20:
    // Called every frame; it acts only when the music is not already playing, which also restarts
    // it after a stop.
    updateMusic((byte)1);
    return;
   case -17:
    updateMusic((byte)1);
    return;
   case -13:
    updateMusic((byte)1);
    return;
   case -9:
    return;
   case -7:
    // The world runs its own logic at the same rate as the canvas.
    gameWorld.updateState();
    return;
   case -6:
    updateMusic((byte)1);
    // After an up or down press, moved stays true for 10 frames so drawSlideMenu shows the slide;
    // keyReleased can end it sooner.
    if (moved) {
     blinkFrames++;
     if (blinkFrames == 10) {
      blinkFrames = 0;
      moved = false;
     }
    }
    return;
   case -5:
    updateMusic((byte)1);
    return;
   case -4:
    // Once step 8 has run, the next frame requests the title screen; the change is applied on the
    // following paint, because applyState has already run this paint.
    if (dialogueStep > 7) {
     currentState = -5;
    }
    if (dialogueStep > 7) {
     return;
    }
    dialogueStep += 1;
    switch (dialogueStep) {
     default:
      break;
     case 3:
      // Reads /a.txt a second time, only for its SMS sections. This runs after the constructor, so
      // unitPrice from loadServerConfig is already set for the doubling below.
      dialogueText = new TextLoader().read("/a.txt");
      String[] tokens = Animation.split(dialogueText, "|");
      int index = 0;
      for (int t = 0; t < tokens.length; t++) {
       // Marker tokens pick the section and restart the index; "#" parks parsing at 1000 until the
       // next marker.
       if (tokens[t].equals("SMS_type_count")) {
        parseSection = 1;
        index = 0;
       } else if (tokens[t].equals("SMS_type_number")) {
        parseSection = 2;
        index = 0;
       } else if (tokens[t].equals("SMS_content")) {
        parseSection = 3;
        index = 0;
       } else if (tokens[t].equals("SMS_phonenumber")) {
        parseSection = 4;
        index = 0;
       } else if (tokens[t].equals("Buyinformation_word")) {
        parseSection = 5;
        index = 0;
       } else if (tokens[t].endsWith("SMS_successget")) {
        parseSection = 6;
        index = 0;
       } else if (tokens[t].equals("#")) {
        parseSection = 1000;
       } else {
        switch (parseSection) {
         case 1:
          // The count sizes all five SMS tables. Screens 76 and the send logic read entry 3, so
          // the count must be at least 4.
          LayoutTables.nameValues = new int[LayoutTables.nameCount = Integer.parseInt(tokens[t].trim())];
          LayoutTables.names = new String[LayoutTables.nameCount];
          LayoutTables.descriptions = new String[LayoutTables.nameCount];
          LayoutTables.messages = new String[LayoutTables.nameCount];
          LayoutTables.titles = new String[LayoutTables.nameCount];
          break;
         case 2:
          LayoutTables.nameValues[index] = Integer.parseInt(tokens[t].trim());
          // With a unit price of 1 each count is doubled by a left shift: a listed count of 2
          // becomes 4 messages.
          if (unitPrice == 1) {
           LayoutTables.nameValues[index] = LayoutTables.nameValues[index] << 1;
          }
          index++;
          break;
         case 3:
          LayoutTables.names[index] = tokens[t].trim();
          index++;
          break;
         case 4:
          LayoutTables.descriptions[index] = tokens[t].trim();
          index++;
          break;
         case 5:
          LayoutTables.messages[index] = tokens[t].trim();
          index++;
          break;
         case 6:
          LayoutTables.titles[index] = tokens[t].trim();
          index++;
          break;
         default:
          break;
        }
       }
      }
      menuBackground = images.get("MenuBG");
      menuTitle1 = images.get("Menuname1");
      break;
     case 4:
      menuTitle2 = images.get("Menuname2");
      menuAnimA = new Animation("/Menukuang1.ani");
      break;
     case 5:
      menuAnimB = new Animation("/Menukuang2.ani");
      uiSheet = images.get("ui12");
      // The registration store must exist before loadRegistration and before any saveRegistration
      // on screen 76.
      dataStore = new RecordStore();
      GameCanvas.loadRegistration(1);
      panelImage = images.get("ui13");
      menuY = 50;
      savedProgress = new byte[12];
      // Same menu layout rule as on entry to -6; it has to be built here because arriving from the
      // title skips that branch, as menuBackground is already loaded.
      if (infoStore.readRecord(1) != null && !skipSaved) {
       savedProgress = infoStore.readRecord(1);
       savedSlot = savedProgress[11];
       if (hasUrl) {
        GameTextTable.menuRows=new byte[]{3, 0, 4, 8, 7, 5, 6};
       } else {
        GameTextTable.menuRows=new byte[]{3, 0, 4, 7, 5, 6};
       }
      } else if (hasUrl) {
       GameTextTable.menuRows=new byte[]{0, 4, 8, 7, 5, 6};
      } else {
       GameTextTable.menuRows=new byte[]{0, 4, 7, 5, 6};
      }
      break;
     case 6:
      pressKeyImage = images.get("pressanykey");
      titleImage1 = images.get("Title1");
      frameImage = images.get("FM4");
      break;
    }
    return;
   case -3:
    if (transitionTimer > 0) {
     transitionTimer--;
    }
    return;
   case -2:
    switch (logoStep) {
     case 0:
      logoStep += 1;
      break;
     case 1:
      break;
     case 2:
      logoIndex++;
      if (logoIndex >= logoTable.length) {
       // Sleeps 2.5 s on the thread running paint, so the last logo frame stays on screen and
       // nothing else runs meanwhile.
       try {
        Thread.sleep(2500L);
       } catch (InterruptedException ex) {
       }
       logoStep += 1;
      }
      break;
     case 3:
      // Ends the logo music and moves to loading; logoStep goes to 4, so the logo input branch of
      // paint is never taken again.
      stopMidi();
      currentState = -4;
      logoStep += 1;
      break;
    }
    return;
   case 1:
    updateMusic((byte)1);
    return;
   case 2:
    // Leaving the volume screen with a level above 0 needs soundOn, otherwise updateMusic would do
    // nothing.
    if (soundLevel > 0) {
     soundOn = true;
    }
    updateMusic((byte)1);
    return;
   case 4:
    updateMusic((byte)1);
    return;
   case 76:
    updateMusic((byte)1);
    // While a send is pending, each frame decrements countdown from 80. A send that failed is
    // reported at once; otherwise the result is shown when countdown reaches 0, that is after 80
    // frames, at least 5 seconds.
    if (sendPending) {
     sentShown = sentCount;
     if (countdown > 0) {
      countdown--;
      // Shows how many messages are still needed and re-arms the send, because the pending send
      // was not confirmed.
      if (sentCount < LayoutTables.nameValues[3] && !sendSuccess) {
       optionList.setText("购买失败！你还需要发送" + (LayoutTables.nameValues[3] - sentCount) + "条");
       optionList.setColor(16777215);
       selected = 0;
       sendPending = false;
       countdown = 80;
      }
      break;
     }
     if (sendSuccess) {
      // All required messages sent: set the banner flag, record paidCount 3, and return to the
      // main menu.
      if (sentCount == LayoutTables.nameValues[3]) {
       registeredFlag = true;
       paidCount = 3;
       currentState = -6;
      } else {
       // Partial progress, for example 2 of 4 sent, asks for message 3 and re-arms the send.
       optionList.setText(LayoutTables.messages[3] + "%n%" + smsNotice + "%n%" + "您已发送" + sentCount + "条，" + "点击发送第" + (sentCount + 1) + "条。" + "%n%" + smsPrompt);
       optionList.setColor(16777215);
       selected = 0;
       sendPending = false;
       countdown = 80;
      }
      // The counts are saved after each completed wait so a restart keeps the progress.
      saveRegistration(1);
      break;
     }
     // Reached when the wait ended and the last send was not confirmed.
     optionList.setText("购买失败！你还需要发送" + (LayoutTables.nameValues[3] - sentCount) + "条");
     optionList.setColor(16777215);
     selected = 0;
     sendPending = false;
     countdown = 80;
     saveRegistration(1);
    }
    break;
   default:
    break;
  }
 }
 
 /**
  * Called for every repaint. Nothing runs between frames except keyPressed and keyReleased, so all
  * input, screen switching, logic and drawing happen here in that order. Drawing assumes a 240x320
  * area at the top-left.
  */
 protected final void paint(Graphics gc) {
  // While paused only the message is drawn, white text anchored TOP|HCENTER on black; input
  // handling, applyState and stepState are all skipped.
  switch (pauseFlag) {
   default:
    break;
   case 1:
    gc.setColor(0);
    gc.fillRect(0, 0, 240, 320);
    gc.setColor(16777215);
    gc.drawString("请按左软键继续", 120, 150, 17);
    return;
  }
  // The release queue is read from its start every frame.
  queueRead = 0;
  // During logo step 1 only keys 10 and 11 are accepted, to turn sound on or off. Any other key
  // stays in pendingKey, and this branch skips the queue reset at the end of the default branch.
  switch (logoStep) {
   case 1:
    switch (pendingKey) {
     case 10:
      logoStep += 1;
      // Only the sound-on choice starts the prefetched MIDI; both choices read the saved volume
      // with soundOn already decided.
      playMidi();
      pendingKey = -1;
      soundOn = true;
      loadSaveData();
      break;
     case 11:
      logoStep += 1;
      pendingKey = -1;
      soundOn = false;
      loadSaveData();
      break;
    }
    break;
   default:
    // Keys go to the screen that was drawn last, not to a screen requested this frame.
    switch (lastState) {
     case -21:
      if (pendingKey >= 0) {
       this.handleExitCommand(pendingKey);
      }
      break;
     case -20:
      if (pendingKey >= 0) {
       switch (pendingKey) {
        // Up from 0 wraps to 1, and down from 1 wraps to 0, as the menu has only two items.
        case 2:
         menuCursor--;
         if (menuCursor < 0) {
          menuCursor = 1;
         }
         break;
        case 5:
        case 10:
         switch (menuCursor) {
          case 0:
           newGame = true;
           currentState = -17;
           break;
          case 1:
           newGame = false;
           // A new game with saved progress first asks whether to reset it.
           if (infoStore.readRecord(1) != null && !skipSaved) {
            currentState = -19;
            break;
           }
           // Without saved progress the game starts at stage 0, mode 1, after reloading the five
           // map-1 placement tables from /b.txt.
           BattleScreen.stage = 0;
           BattleScreen.mode = 1;
           loadMap1Counters();
           loadMap1Cabinets();
           loadMap1Balls();
           loadMap1Desks();
           loadMap1Pillars();
           currentState = -7;
           break;
         }
         break;
        case 8:
         menuCursor++;
         if (menuCursor > 1) {
          menuCursor = 0;
         }
         break;
        case 11:
         newGame = false;
         currentState = -6;
         break;
       }
      }
      break;
     case -19:
      if (pendingKey >= 0) {
       switch (pendingKey) {
        case 2:
         // Keys 2 and 8 both toggle, because there are only two choices.
         confirmChoice = !confirmChoice;
         break;
        case 8:
         confirmChoice = !confirmChoice;
         break;
        case 5:
        case 10:
         // Resetting writes a fresh progress record, resets lives, score and the battle record,
         // then starts like a new game.
         if (confirmChoice) {
          skipSaved = true;
          GameCanvas.saveProgress();
          BattleScreen.stage = 0;
          BattleScreen.mode = 1;
          BattleScreen.lives = 3;
          LayoutTables.score = 0;
          BattleScreen.recordStore = new RecordStore();
          BattleScreen.loadRecord(1);
          loadMap1Counters();
          loadMap1Cabinets();
          loadMap1Balls();
          loadMap1Desks();
          loadMap1Pillars();
          currentState = -7;
         } else {
          currentState = -6;
         }
         break;
        case 11:
         currentState = -20;
         confirmChoice = false;
         break;
       }
      }
      break;
     case -17:
      if (pendingKey >= 0) {
       switch (pendingKey) {
        case 5:
        case 10:
         // The trial starts the world at stage 9 in mode 0.
         BattleScreen.stage = 9;
         BattleScreen.mode = 0;
         currentState = -7;
         break;
        case 11:
         currentState = -20;
         break;
       }
      }
      break;
     case -13:
      if (pendingKey >= 0) {
       switch (pendingKey) {
        case 2:
         if (selected > 0) {
          selected--;
         }
         break;
        case 5:
        case 10:
         // Levels are numbered from 0 here and from 1 in mode: selectedLevel 2 starts mode 3.
         BattleScreen.mode = (byte)(selectedLevel + 1);
         currentState = -7;
         break;
        case 8:
         // Paging stops at the last page instead of wrapping.
         if (selected < optionList.getPageCount() - 1) {
          selected++;
         }
         break;
        case 11:
         currentState = -6;
         break;
       }
      }
      break;
     case -9:
      if (pendingKey >= 0) {
       switch (pendingKey) {
        case 10:
         currentState = -21;
         break;
        case 11:
         currentState = -6;
         break;
       }
      }
      break;
     case -7:
      if (pendingKey >= 0) {
       // Pressed keys and queued releases both go to the world; releases are passed in the order
       // they happened.
       gameWorld.handleKey(pendingKey);
      }
      while (queueRead < queueWrite) {
       int releasedKey = keyQueue[queueRead++];
       gameWorld.handleKeyRelease(releasedKey);
      }
      break;
     case -6:
      if (pendingKey < 0) {
       break;
      }
      // The first key after a finished registration only dismisses the banner.
      if (registeredFlag) {
       registeredFlag = false;
       break;
      }
      switch (pendingKey) {
       case 2:
        moved = true;
        movedUp = true;
        menuIndex--;
        if (menuIndex < 0) {
         menuIndex = (byte)(GameTextTable.menuRows.length - 1);
        }
        break;
       case 5:
       case 10:
        // This test is true exactly when menuRows holds the continue row: 6 entries without a link
        // or 7 with one. Entry 0 is then continue and every other choice moves one place down
        // compared to the list without it.
        if ((GameTextTable.menuRows.length == 6 && !urlShown) || (GameTextTable.menuRows.length == 7 && urlShown)) {
         switch (menuIndex) {
          case 0:
           // Restores the battle state from the bytes read when the menu was built, then shows the
           // level intro for the restored mode.
           BattleScreen.stage = savedProgress[0];
           BattleScreen.mode = savedProgress[1];
           BattleScreen.keyState = savedProgress[2];
           BattleScreen.heroType = savedProgress[3];
           BattleScreen.upgradeLevels[0] = savedProgress[4];
           BattleScreen.upgradeLevels[1] = savedProgress[5];
           BattleScreen.heroLevel = savedProgress[6];
           BattleScreen.upgradeLevels[3] = savedProgress[7];
           BattleScreen.upgradeLevels[4] = savedProgress[8];
           if (savedProgress[9] > 0) {
            BattleScreen.bonusUnlocked = true;
           } else {
            BattleScreen.bonusUnlocked = false;
           }
           BattleScreen.highestMode = savedProgress[10];
           selectedLevel = BattleScreen.mode - 1;
           currentState = -13;
           break;
          case 1:
           currentState = -20;
           break;
          case 2:
           currentState = 2;
           break;
          case 3:
           if (urlShown) {
            currentState = 77;
           } else {
            currentState = 1;
           }
           break;
          case 4:
           if (urlShown) {
            currentState = 1;
           } else {
            currentState = 4;
           }
           break;
          case 5:
           if (urlShown) {
            currentState = 4;
           } else {
            currentState = -9;
           }
           break;
          case 6:
           currentState = -9;
           break;
         }
         break;
        }
        // Without saved progress entry 0 is the new game menu and each later choice sits one place
        // higher than in the list with a save.
        switch (menuIndex) {
         case 0:
          currentState = -20;
          break;
         case 1:
          currentState = 2;
          break;
         case 2:
          if (urlShown) {
           currentState = 77;
          } else {
           currentState = 1;
          }
          break;
         case 3:
          if (urlShown) {
           currentState = 1;
          } else {
           currentState = 4;
          }
          break;
         case 4:
          if (urlShown) {
           currentState = 4;
          } else {
           currentState = -9;
          }
          break;
         case 5:
          currentState = -9;
          break;
        }
        break;
       case 8:
        moved = true;
        movedDown = true;
        menuIndex++;
        // menuIndex is a byte; wrapping keeps it between 0 and menuRows.length - 1.
        if (menuIndex > GameTextTable.menuRows.length - 1) {
         menuIndex = 0;
        }
        break;
      }
      break;
     case -5:
      if (pendingKey >= 0) {
       // Keys are ignored until the 16-frame title intro has finished.
       if (titleFrames >= 16) {
        currentState = -6;
       }
      }
      break;
     case -3:
      if (pendingKey >= 0) {
       // Keys are ignored while the wipe is still running.
       if (transitionTimer == 0) {
        switch (pendingKey) {
         case 4:
          if (!soundOn) {
           soundOn = true;
          }
          break;
         case 5:
         case 10:
          currentState = -4;
          break;
         case 6:
          if (soundOn) {
           soundOn = false;
          }
          break;
        }
       }
      }
      break;
     case 1:
      if (pendingKey >= 0) {
       switch (pendingKey) {
        case 2:
         leftAnimFrames = 0;
         rightArrowShown = false;
         leftArrowShown = true;
         // Pages wrap: with 3 pages, moving left from page 0 shows page 2. A single page never
         // changes.
         if (optionList.getPageCount() > 1) {
          selected--;
          if (selected < 0) {
           selected = optionList.getPageCount() - 1;
          }
         }
         break;
        case 8:
         rightAnimFrames = 0;
         leftArrowShown = false;
         rightArrowShown = true;
         if (optionList.getPageCount() > 1) {
          selected++;
          if (selected > optionList.getPageCount() - 1) {
           selected = 0;
          }
         }
         break;
        case 11:
         // Help opened from inside the game returns to the world with nextState 66; opened from
         // the menu it returns to -6.
         if (!loaded) {
          currentState = -6;
          break;
         }
         currentState = -7;
         gameWorld.nextState = 66;
         break;
       }
      }
      break;
     case 2:
      if (pendingKey >= 0) {
       switch (pendingKey) {
        case 2:
         leftAnimFrames = 0;
         rightArrowShown = false;
         leftArrowShown = true;
         leftBlink = true;
         rightBlink = false;
         // Key 2 raises the volume by 2 up to 10: from 8 it goes to 10, and from 10 it stays 10.
         soundLevel += 2;
         if (soundLevel >= 10) {
          soundLevel = 10;
         }
         // The volume is applied at once so the change can be heard.
         sound.setVolume(soundLevel); //改变音量
         break;
        case 8:
         rightAnimFrames = 0;
         rightArrowShown = true;
         leftArrowShown = false;
         leftBlink = false;
         rightBlink = true;
         soundLevel -= 2;
         // Key 8 lowers the volume by 2 down to 0.
         if (soundLevel <= 0) {
          soundLevel = 0;
         }
         sound.setVolume(soundLevel);
         break;
        case 10:
        case 11:
         // A volume of 0 turns sound off and stops any playing track. Leaving with a positive
         // volume turns it on, and stepState also sets soundOn each frame while the level is above
         // 0.
         if (soundLevel > 0) {
          soundOn = true;
         } else {
          soundOn = false;
          if (musicState == 1) {
           musicState = 2;
           sound.stop();
          }
         }
         // Needs saveBuffer from loadSaveData, which has run by now, because the logo's sound
         // choice loads it.
         saveBuffer[0] = soundLevel;
         gameStore.writeRecord(1, saveBuffer);  //音量记录在设置库中
         if (!loaded) {
          currentState = -6;
          break;
         }
         currentState = -7;
         gameWorld.nextState = 66;
         break;
       }
      }
      break;
     case 4:
      if (pendingKey >= 0) {
       switch (pendingKey) {
        case 2:
         leftAnimFrames = 0;
         rightArrowShown = false;
         leftArrowShown = true;
         if (optionList.getPageCount() > 1) {
          selected--;
          if (selected < 0) {
           selected = optionList.getPageCount() - 1;
          }
         }
         break;
        case 8:
         rightAnimFrames = 0;
         leftArrowShown = false;
         rightArrowShown = true;
         if (optionList.getPageCount() > 1) {
          selected++;
          if (selected > optionList.getPageCount() - 1) {
           selected = 0;
          }
         }
         break;
        case 11:
         currentState = -6;
         break;
       }
      }
      break;
     case 76:
      if (pendingKey < 0) {
       break;
      }
      // Keys are locked while the panel slides in.
      if (idleFrames <= 0) {
       break;
      }
      switch (pendingKey) {
       case 2:
        // Paging on this screen stops at both ends instead of wrapping.
        selected--;
        if (selected < 0) {
         selected = 0;
         break;
        }
        leftAnimFrames = 0;
        rightArrowShown = false;
        leftArrowShown = true;
        break;
       case 8:
        selected++;
        if (selected > optionList.getPageCount() - 1) {
         selected = (byte)(optionList.getPageCount() - 1);
         break;
        }
        rightAnimFrames = 0;
        rightArrowShown = true;
        leftArrowShown = false;
        break;
       case 10:
        // Sending is offered only on the last page, after the whole notice has been shown.
        if (selected == optionList.getPageCount() - 1) {
         selected = (byte)(optionList.getPageCount() - 1);
         if (!sendPending) {
          sendPending = true;
          // A send starts only when messages are still needed and no wait is running, which is
          // what countdown == 80 shows.
          if (sentCount < LayoutTables.nameValues[3] && countdown == 80) {
           if (useControl) {
            sendSuccess = Verifier.check(smsCode + "##1801", smsPort);
           } else {
            sendSuccess = Verifier.check(smsCode, smsPort);
           }
           // Only a confirmed send counts, and the count is saved at once.
           if (sendSuccess) {
            sentCount++;
            saveRegistration(1);
           }
          }
         }
        }
        break;
       case 11:
        // The back key is ignored while a send is pending.
        if (!sendPending) {
         currentState = -6;
        }
        break;
      }
      break;
     case 77:
      if (pendingKey >= 0) {
       handleUrlCommand(pendingKey);
      }
      break;
     default:
      break;
    }
    // Whatever the screen, unhandled releases and the handled press are discarded here.
    queueWrite = 0;
    pendingKey = -1;
    break;
  }
  // The screen being left drops its image references so they can be collected before the next
  // screen loads its own. Shared images, such as menuTitle2, are loaded again by the next screen's
  // applyState.
  if (currentState != lastState) {
   switch (lastState) {
    case -20:
     menuBackground = null;
     menuFrame = null;
     menuFrame2 = null;
     menuTitle1 = null;
     menuTitle2 = null;
     uiSheet = null;
     break;
    case -19:
     confirmIcon = null;
     backIcon = null;
     dialogImage = null;
     break;
    case -17:
     itemBackground = null;
     uiSheet = null;
     iconLarge = null;
     iconSmall = null;
     confirmIcon = null;
     backIcon = null;
     break;
    case -13:
     questionImage1 = null;
     questionImage2 = null;
     questionImage3 = null;
     questionImage4 = null;
     itemBackground = null;
     confirmIcon = null;
     backIcon = null;
     // Leaving the level intro loads track 0 again in place of the intro's track 6.
     if (sound.load(soundSlot, 0)) {
      musicState = 2;
     }
     break;
    case -9:
     itemBackground = null;
     menuTitle1 = null;
     menuTitle2 = null;
     iconLarge = null;
     iconSmall = null;
     confirmIcon = null;
     backIcon = null;
     break;
    case -6:
     menuBackground = null;
     menuAnimA = null;
     menuAnimB = null;
     menuTitle1 = null;
     menuTitle2 = null;
     uiSheet = null;
     itemBackground = null;
     panelImage = null;
     break;
    case -5:
     frameImage = null;
     titleImage1 = null;
     pressKeyImage = null;
     break;
    case -3:
     // Leaving the sound question loads the volume settings with the answer just given.
     loadSaveData();
     break;
    case -2:
     logoBackground = null;
     logoFrames = null;
     logoPart1 = null;
     logoPart2 = null;
     buttonImage = null;
     showImage = null;
     gImage9 = null;
     gImage8 = null;
     break;
    case 1:
     itemBackground = null;
     menuTitle1 = null;
     menuTitle2 = null;
     break;
    case 2:
     itemBackground = null;
     menuTitle1 = null;
     menuTitle2 = null;
     signImage1 = null;
     signImage2 = null;
     musicImage1 = null;
     musicImage2 = null;
     break;
    case 4:
     itemBackground = null;
     menuTitle1 = null;
     menuTitle2 = null;
     iconLarge = null;
     iconSmall = null;
     confirmIcon = null;
     backIcon = null;
     break;
    case 76:
     panelImage = null;
     menuBackground = null;
     iconLarge = null;
     iconSmall = null;
     confirmIcon = null;
     backIcon = null;
     break;
    case 77:
     confirmIcon = null;
     backIcon = null;
     menuTitle2 = null;
     itemBackground = null;
     break;
   }
  }
  // Load first, then step, so the first frame of a new screen already has its images and one step
  // of logic.
  applyState();
  stepState();
  gc.setColor(0);
  // Blacks out any part of the display beyond the 240x320 area the screens draw on.
  gc.fillRect(240, 0, getWidth() - 240, getHeight());
  gc.fillRect(0, 320, getWidth(), getHeight() - 320);
  gc.setFont(font);
  switch (lastState) {
   case -21:
    drawExitLinkScreen(gc);
    return;
   case -20:
    drawNewGameMenu(gc);
    return;
   case -19:
    gc.setClip(0, 0, 240, 320);
    drawItemBackground(gc);
    gc.setClip(0, 0, 240, 320);
    optionList.paintLines(gc, 33, 48, 17, selected, true);
    // Red panel behind the chosen answer: y 123 for the upper option, drawn at 130, and y 183 for
    // the lower option at 190.
    if (confirmChoice) {
     TextRenderer.drawPanel(gc, dialogImage, 10, 123, 220, 30);
    } else {
     TextRenderer.drawPanel(gc, dialogImage, 10, 183, 220, 30);
    }
    // Centred by width: text 100 pixels wide starts at (240 - 100) / 2 = 70.
    TextRenderer.drawText(gc, GameTextTable.deleteRecordTexts[1], (240 - font.stringWidth(GameTextTable.deleteRecordTexts[1])) / 2, 130, 0, 0, 16777215);
    TextRenderer.drawText(gc, GameTextTable.deleteRecordTexts[2], (240 - font.stringWidth(GameTextTable.deleteRecordTexts[2])) / 2, 190, 0, 0, 16777215);
    drawIcon(gc, 15, 285, 1);
    drawIcon(gc, 195, 290, 2);
    return;
   case -17:
    drawItemBackground(gc);
    TextRenderer.drawText(gc, "欢迎进入新游戏试炼场", 120, 160, 17, 16711680, 0);
    drawIcon(gc, 15, 285, 1);
    drawIcon(gc, 195, 290, 2);
    return;
   case -13:
    gc.setClip(0, 0, 240, 320);
    gc.setColor(0);
    gc.fillRect(0, 0, 240, 320);
    drawItemBackground(gc);
    TextRenderer.drawPanel(gc, itemBackground, 58, 107, 123, 105);
    // Only levels 0 to 3 have a picture; other levels draw the panel empty.
    switch (selectedLevel) {
     case 0:
      gc.drawImage(questionImage1, 60, 109, 0);
      break;
     case 1:
      gc.drawImage(questionImage2, 60, 109, 0);
      break;
     case 2:
      gc.drawImage(questionImage3, 60, 109, 0);
      break;
     case 3:
      gc.drawImage(questionImage4, 60, 109, 0);
      break;
     default:
      break;
    }
    TextRenderer.drawText(gc, GameTextTable.levelTitles[selectedLevel], 120, 10, 17, 5645056, 16777215);
    TextRenderer.drawText(gc, GameTextTable.levelIntros[selectedLevel], 120, 50, 17, 5645056, 16777215);
    optionList.paintLines(gc, 20, 215, 17, selected, true);
    drawIcon(gc, 15, 285, 1);
    drawIcon(gc, 195, 290, 2);
    return;
   case -9:
    drawExitScreen(gc);
    return;
   case -7:
    gameWorld.paintGame(gc);
    return;
   case -6:
    drawSlideMenu(gc);
    return;
   case -5:
    gc.setClip(0, 0, 240, 320);
    gc.setColor(16777215);
    gc.fillRect(0, 0, 240, 320);
    gc.drawImage(this.titleImage1, 0, 0, 0);
    // The intro shows successive parts of the wide frameImage through narrowing and widening
    // clips, two frames per part. For example, frames 7 and 8 draw it shifted left by 125 pixels
    // behind a 190-pixel clip.
    titleFrames++;
    if (titleFrames < 3) {
     gc.setClip(0, 0, 240, 320);
     gc.setColor(16777215);
     gc.fillRect(0, 0, 240, 320);
    }
    if (titleFrames > 2 && titleFrames < 5) {
     gc.setColor(0);
     gc.fillRect(0, 0, 240, 320);
     gc.setClip(80, 0, 80, 320);
     gc.drawImage(frameImage, 80, 0, 0);
    }
    if (titleFrames > 4 && titleFrames < 7) {
     gc.setColor(0);
     gc.fillRect(0, 0, 240, 320);
     gc.setClip(85, 0, 70, 320);
     gc.drawImage(frameImage, 5, 0, 0);
    }
    if (titleFrames > 6 && titleFrames < 9) {
     gc.setColor(0);
     gc.fillRect(0, 0, 240, 320);
     gc.setClip(25, 0, 190, 320);
     gc.drawImage(frameImage, -125, 0, 0);
    }
    if (titleFrames > 8 && titleFrames < 11) {
     gc.setColor(16777215);
     gc.fillRect(0, 0, 240, 320);
     gc.setClip(25, 0, 190, 320);
     gc.drawImage(frameImage, -315, 0, 0);
    }
    if (titleFrames > 10 && titleFrames < 13) {
     gc.setColor(16777215);
     gc.fillRect(0, 0, 240, 320);
     gc.setClip(25, 0, 190, 320);
     gc.drawImage(frameImage, -315, 0, 0);
    }
    if (titleFrames > 12 && titleFrames < 15) {
     gc.setColor(16777215);
     gc.fillRect(0, 0, 240, 320);
     gc.setClip(25, 0, 190, 320);
     gc.drawImage(frameImage, -505, 0, 0);
    }
    // After the intro, the press-key image blinks: shown for frames 0 to 3 of every 8.
    if (frameTick % 8 / 4 == 0 && titleFrames >= 16) {
     gc.setClip(0, 0, 240, 320);
     gc.drawImage(pressKeyImage, 120, 312, 33);
    }
    return;
   case -4:
    gc.setColor(0);
    gc.fillRect(0, 0, 240, 320);
    // Fill width grows 30 pixels per step: step 3 fills (3 - 1) * 30 = 60 columns, and from step 7
    // on the full 210.
    drawProgressBar(gc, 210, dialogueStep < 7 ? 0 + (dialogueStep - 1) * 30 : 210, 15, 160);
    return;
   case -3:
    gc.setFont(font);
    // The wipe draws black bars that move 30 pixels per frame as the timer counts down.
    if (transitionTimer > 0) {
     int step = transitionTimer;
     gc.setClip(0, 0, 240, 320);
     gc.setColor(0);
     if (step > 0) {
      gc.fillRect((11 - step) * 30 + 11, 0, 7, 320);
      gc.fillRect((10 - step) * 30 + 7, 0, 15, 320);
      gc.fillRect((9 - step) * 30 + 3, 0, 22, 320);
      gc.fillRect((9 - step) * 30 - 240, 0, 240, 320);
     } else if (step < 0) {
      gc.fillRect((step + 8) * 30, 0, 3, 320);
      gc.fillRect((step + 9) * 30 - 3, 0, 11, 320);
      gc.fillRect((step + 10) * 30 - 7, 0, 18, 320);
      gc.fillRect((step + 11) * 30 - 11, 0, 251, 320);
     } else {
      gc.fillRect(0, 0, 240, 320);
     }
    } else {
     gc.setColor(0);
     gc.fillRect(0, 0, 240, 320);
     gc.setColor(16777215);
     gc.drawString("是否打开声音？", 120, 152, 33);
     // The chosen answer is drawn in white and the other in grey (0x444444).
     if (soundOn) {
      gc.drawString("是", 60, 168, 17);
      gc.setColor(4473924);
      gc.drawString("否", 180, 168, 17);
     } else {
      gc.drawString("否", 180, 168, 17);
      gc.setColor(4473924);
      gc.drawString("是", 60, 168, 17);
     }
    }
    return;
   case -2:
    drawLogoScreen(gc);
    return;
   case 1:
    drawItemBackground(gc);
    // menuTitle2 is a strip of 30-pixel rows, and the title shown is the row the menu used for
    // this entry; the clip shows only that row. Help is row 7, found at the position it has in
    // each of the four menuRows layouts.
    gc.setClip((240 - menuTitle2.getWidth()) / 2, 0, 240, 30);
    if ((GameTextTable.menuRows.length == 6 && !urlShown) || (urlShown && GameTextTable.menuRows.length == 7)) {
     if (urlShown) {
      gc.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[4] * 30, 0);
     } else {
      gc.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[3] * 30, 0);
     }
    } else if (urlShown) {
     gc.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[3] * 30, 0);
    } else {
     gc.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[2] * 30, 0);
    }
    gc.setClip(0, 0, 240, 320);
    optionList.paintLines(gc, 33, 48, 17, selected, true);
    if (optionList.getPageCount() > 1) {
     // Page counter such as "2 / 3", centred at x 120.
     TextRenderer.drawText(gc, new StringBuffer(String.valueOf(selected + 1)).append(" / ").append(optionList.getPageCount()).toString(), 120, 294 + (14 - smallFont.getHeight()) / 2 - 30, 17, 16777215, 0);
    }
    // Icon 3 is the arrow pair; icons 4 and 7 overlay its upper or lower half for five frames
    // after a press.
    drawIcon(gc, 210, 123, 3);
    if (leftArrowShown && leftAnimFrames < 5) {
     leftAnimFrames++;
     drawIcon(gc, 210, 123, 4);
    }//左箭头
    if (rightArrowShown && rightAnimFrames < 5) {
     rightAnimFrames++;
     drawIcon(gc, 210, 123, 7);
    }//右箭头
    drawIcon(gc, 195, 290, 2);
    return;
   case 2:
    drawItemBackground(gc);
    // The volume screen's title is row 4, at index 2 with saved progress and index 1 without.
    gc.setClip((240 - menuTitle2.getWidth()) / 2, 0, 94, 30);
    if ((GameTextTable.menuRows.length == 6 && !urlShown) || (urlShown && GameTextTable.menuRows.length == 7)) {
     gc.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 5 - GameTextTable.menuRows[2] * 30, 0);
    } else {
     gc.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 5 - GameTextTable.menuRows[1] * 30, 0);
    }
    gc.setClip(0, 0, 240, 320);
    gc.drawImage(signImage1, (240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, 0);
    gc.drawImage(musicImage1, (240 - musicImage1.getWidth()) / 2, 240, 0);
    animFrame1++;
    animFrame2++;
    // The level picture blinks: animFrame1 values 1 to 4 draw and 5 to 9 do not, and at 10 it
    // restarts, so it is shown 4 frames in 10. Each level from 2 to 10 uncovers a different clip
    // of signImage2.
    if (animFrame1 < 5) {
     if (soundLevel == 2) {
      gc.setClip((240 - signImage1.getWidth()) / 2 + 80, (320 - signImage1.getHeight()) / 2 + 50, signImage1.getWidth(), signImage1.getHeight());
      gc.drawImage(signImage2, (240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, 0);
     }
     if (soundLevel == 4) {
      gc.setClip((240 - signImage1.getWidth()) / 2 + 20, (320 - signImage1.getHeight()) / 2 + 85, signImage1.getWidth(), signImage1.getHeight());
      gc.drawImage(signImage2, (240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, 0);
     }
     if (soundLevel == 6) {
      gc.setClip((240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2 + 22, 20, signImage1.getHeight());
      gc.drawImage(signImage2, (240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, 0);
      gc.setClip((240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2 + 26, signImage1.getWidth()-50, signImage1.getHeight());
      gc.drawImage(signImage2, (240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, 0);
      gc.setClip((240 - signImage1.getWidth()) / 2 + 80, (320 - signImage1.getHeight()) / 2 + 50, signImage1.getWidth(), signImage1.getHeight());
      gc.drawImage(signImage2, (240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, 0);
     }
     if (soundLevel == 8) {
      gc.setClip((240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, signImage1.getWidth()-60, signImage1.getHeight());
      gc.drawImage(signImage2, (240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, 0);
      gc.setClip((240 - signImage1.getWidth()) / 2 + 80, (320 - signImage1.getHeight()) / 2 + 50, signImage1.getWidth(), signImage1.getHeight());
      gc.drawImage(signImage2, (240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, 0);
     }
     if (soundLevel == 10) {
      gc.setClip((240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, signImage1.getWidth(), signImage1.getHeight());
      gc.drawImage(signImage2, (240 - signImage1.getWidth()) / 2, (320 - signImage1.getHeight()) / 2, 0);
     }
    } else if (animFrame1 == 10) {
     animFrame1 = 0;
    }
    // The music bar is shown for frames 1 to 9 of every 15; its side segments light only after a
    // press and only if the volume can still move that way.
    if (animFrame2 < 10) {
     gc.setClip((240 - musicImage1.getWidth()) / 2 + 25, 240, 60, 26);
     gc.drawImage(musicImage2, (240 - musicImage1.getWidth()) / 2, 240, 0);
     if (rightBlink && soundLevel != 0) {
      gc.setClip((240 - musicImage1.getWidth()) / 2 + 85, 240, 23, 26);
      gc.drawImage(musicImage2, (240 - musicImage1.getWidth()) / 2, 240, 0);
     }
     if (leftBlink && soundLevel != 10) {
      gc.setClip((240 - musicImage1.getWidth()) / 2, 240, 25, 26);
      gc.drawImage(musicImage2, (240 - musicImage1.getWidth()) / 2, 240, 0);
     }
    } else if (animFrame2 == 15) {
     animFrame2 = 0;
    }//逐点刷出
    drawIcon(gc, 210, 123, 3);
    // The arrow hint is not drawn when the volume is already at the end it points to.
    if (leftArrowShown && soundLevel != 10) {
     if (leftAnimFrames < 5) {
      leftAnimFrames++;
      drawIcon(gc, 210, 123, 4);
     }
    }//左箭头
    if (rightArrowShown && soundLevel != 0) {
     if (rightAnimFrames < 5) {
      rightAnimFrames++;
      drawIcon(gc, 210, 123, 7);
     }
    }//右箭头
    drawIcon(gc, 15, 285, 1);
    drawIcon(gc, 195, 290, 2);
    return;
   case 4:
    drawAboutScreen(gc);
    return;
   case 76:
    drawSendingScreen(gc);
    return;
   case 77:
    drawVisitPrompt(gc);
    break;
   default:
    break;
  }
 }

 /**
  * During pause only key 10 is accepted, and it only resumes; every other press is dropped and
  * none is stored.
  */
 public final void keyPressed(int keyCode) {
  if (pauseFlag == 1) {
   if (KeyMapper.map(keyCode) == 10) {
    pauseFlag = 0;
    return;
   } else {
    return;
   }
  }
  pendingKey = KeyMapper.map(keyCode);
 }

 /**
  * Any release ends the menu slide. The mapped code is queued for the world only if there is room
  * among the 8 slots.
  */
 public final void keyReleased(int keyCode) {
  moved = false;
  movedUp = false;
  movedDown = false;
  if (queueWrite < keyQueue.length) {
   keyQueue[queueWrite++] = KeyMapper.map(keyCode);
  }
 }

 /**
  * Each icon id draws one image through its own clip window. For example, 7 clips to the lower 37
  * rows of a 24x74 area and so shows the lower half of iconSmall, and 9 shifts cursorDot 10 pixels
  * left to show its second cell. Ids are not exclusive branches, but each id matches only one.
  */
 public static void drawIcon(Graphics graphics, int x, int y, int icon) {
if (icon == 3) {
    graphics.setClip(x, y, 24, 74);
    graphics.drawImage(iconLarge, x, y, 0);
   }
if (icon == 4) {
    graphics.setClip(x, y, 24, 37);
    graphics.drawImage(iconSmall, x, y, 0);
   }
if (icon == 7) {
    graphics.setClip(x, y + 37, 24, 37);
    graphics.drawImage(iconSmall, x, y, 0);
   }
if (icon == 1) {
    graphics.setClip(x, y, 32, 30);
    graphics.drawImage(confirmIcon, x, y, 0);
   }
if (icon == 2) {
    graphics.setClip(x, y, 29, 24);
    graphics.drawImage(backIcon, x, y, 0);
   }
if (icon == 5) {
    graphics.setClip(x, y, 40, 25);
    graphics.drawImage(tabImage, x, y, 0);
   }
if (icon == 6) {
    graphics.setClip(x, y, 40, 25);
    graphics.drawImage(tabImage, x - 40, y, 0);
   }
if (icon == 8) {
    graphics.setClip(x, y, 9, 13);
    graphics.drawImage(cursorDot, x, y, 0);
   }
if (icon == 9) {
    graphics.setClip(x, y, 9, 13);
    graphics.drawImage(cursorDot, x - 10, y, 0);
   }
if (icon == 10) {
    graphics.setClip(x, y, iconImage.getWidth() / 2, iconImage.getHeight());
    graphics.drawImage(iconImage, x, y, 0);
   }
if (icon == 11) {
    graphics.setClip(x, y, iconImage.getWidth() / 2, iconImage.getHeight());
    graphics.drawImage(iconImage, x - iconImage.getWidth() / 2, y, 0);
   }
 }

 //画出底部UI条的左半或右半
 private static void drawEdgeBar(Graphics gc, int offset, int x, int height, byte side)
 {
  // uiSheet holds two halves side by side. Side 2 shows the left half at x, and side 1 shows the
  // right half at the left screen edge by drawing the sheet halfWidth pixels left of 0. Anchor 36
  // is BOTTOM|LEFT, so height is the bar's bottom edge.
  int halfWidth = uiSheet.getWidth() / 2;
  if (side == 2)
  {
   gc.setClip(x, height - uiSheet.getHeight(), halfWidth, uiSheet.getHeight());
   gc.drawImage(uiSheet, x, height, 36);
   return;
  }
  if (side == 1) {
   gc.setClip(0, height - uiSheet.getHeight(), halfWidth, uiSheet.getHeight());
   gc.drawImage(uiSheet, 0 - halfWidth, height, 36);
  }
 }

 /**
  * Prepares the logo MIDI from the jar so that start() later plays at once; it plays once. Media
  * and I/O errors leave midiPlayer as it is, and the stream is closed in every case.
  */
 private void startMidi() {
  InputStream resource = getClass().getResourceAsStream("/logo/sound.mid"); //资源库文件
  try {
   midiPlayer = Manager.createPlayer(resource, "audio/midi");
   if (midiPlayer != null) {
    midiPlayer.setLoopCount(1);//循环
    midiPlayer.realize();
    midiPlayer.prefetch();
   }
   return;
  } catch (MediaException mediaexception) {

  } catch (IOException ioexception) {

  } finally {
   try {
    resource.close();
   } catch (IOException ioexception) {

   }
  }
 }

 /**
  * Does nothing when no player was created; any start error is ignored.
  */
 private void playMidi() {
  try {
   if (midiPlayer == null) {
    return;
   }
   midiPlayer.start();
   return;
  } catch (Exception exception) {

  }
 }

 /**
  * Stops and closes the logo player; all errors are ignored.
  */
 private void stopMidi() {
  try {
   if (midiPlayer != null) {
    midiPlayer.stop();
   }
   midiPlayer.close();
  } catch (Exception exception) {

  }
 }

 /**
  * state 0 stops and rewinds, state 2 stops in place, and state 1 starts the current track if it
  * is not already playing. Nothing happens while soundOn is false, not even a stop.
  */
 public static void updateMusic(final byte state) {
  if (!soundOn) {
   return;
  }
  if (state == 0) {
   if (musicState == 1) {
    musicState = 2;
    sound.stop();
    sound.setMediaTime(0L);
    return;
   }
  } else if (state == 2) {
   if (musicState == 1) {
    musicState = 2;
    sound.stop();
    return;
   }
  } else if (state == 1 && musicState != 1) {
   // The volume is applied each time playback starts, so a change made while stopped takes effect.
   sound.setVolume(soundLevel);
   if (sound.currentTrack > 5 && sound.currentTrack != 12 && sound.currentTrack == 11 && sound.currentTrack == 13) {
    if (sound.currentTrack != 12) {
     sound.play(1);
    }
   } else {
    sound.play(-1);
   }
   // Marked as playing so the calls made every frame do not restart it.
   musicState = 1;
  }
 }

 private void drawLogo(Graphics gc) {
  // The show image sits a third of the way down: an image 90 high gets top (320 - 90) / 3 = 76.
  // The shifts below are evaluated after the subtraction, as Java gives >> lower precedence, so
  // they centre horizontally.
  int top = (320 - showImage.getHeight()) / 3;
  gc.drawImage(showImage, 240 - showImage.getWidth() >> 1, top, 0);
  int x = 240 - logoFrames[2].getWidth() >> 1; //水平居中
  int y = top + 10 + showImage.getHeight();
  gc.drawImage(logoFrames[2], x, y, 0);
 }

 /**
  * Draws cell number frame from a grid image whose cells are width x height: column frame %
  * columns and row frame / columns. With an 80-wide image and 40-wide cells, frame 1 shifts the
  * image 40 pixels left. The clip is reset to the full screen afterwards.
  */
 private static void drawTileRow(Graphics gc, Image image, int x, int y, int width, int height, int frame) {
  int columns = image.getWidth() / width;
  gc.setClip(x, y, width, height);
  gc.drawImage(image, x - frame % columns * width, y - frame / columns * height, 0);
  gc.setClip(0, 0, 240, 320);
 }

 /**
  * Step 0 shows the logo alone, step 1 adds the sound prompt and the two soft-key buttons, and
  * step 2 plays one logoTable row per frame on logoBackground.
  */
 private void drawLogoScreen(Graphics gc) {
  gc.setColor(0);
  gc.fillRect(0, 0, 240, 320);
  switch (logoStep) {
   case 0:
    drawLogo(gc);
    return;
   case 1:
    drawLogo(gc);
    gc.drawImage(gImage9, 240 - gImage9.getWidth() >> 1, 320 - gImage9.getHeight() - 20, 0);
    drawTileRow(gc, buttonImage, 0, 303, 40, 17, 0);
    drawTileRow(gc, buttonImage, 200, 303, 40, 17, 1);
    return;
   case 2:
    // The background is centred; the parts are placed relative to its top-left corner.
    int left = 240 - logoBackground.getWidth() >> 1;
    int top = 320 - logoBackground.getHeight() >> 1;
    gc.drawImage(logoBackground, left, top, 0);
    for (int part = 0; part < 3; part++) {
     // Code -1 hides a part this frame. Codes 3 and 4 draw their image at the left or right slot
     // whatever the part. Any other code uses the part's own slot in logoX.
     if (logoTable[logoIndex][part << 1] != -1) {
      int x = logoX[part];
      // For example, row {2, 16, 0, 16, 1, 16} draws logoFrames 2, 0 and 1 centred at x 67, 120
      // and 172 and y top + 116, since anchor 3 is HCENTER|VCENTER.
      if (logoTable[logoIndex][part << 1] == 3) {
       x = logoX[0];
      } else {
       if (logoTable[logoIndex][part << 1] == 4) {
        x = logoX[2];
       }
      }
      // Code 5 chooses its piece by the offset value: 18 draws logoPart1 at top + 73, 15 draws
      // logoFrames[5] centred at top + 100, -2 draws logoPart2 at top + 72, and 0 draws nothing.
      // Parts 1 and 2 of the two piece images are moved 1 pixel left.
      if (logoTable[logoIndex][part << 1] == 5) {
       int[] shift = new int[3];
       shift[1] = -1;
       shift[2] = -1;
       if (logoTable[logoIndex][(part << 1) + 1] == logoOffsets[0]) {
        gc.drawImage(logoPart1, x + shift[part] + left, top + 73, 17);
       } else {
        if (logoTable[logoIndex][(part << 1) + 1] == logoOffsets[1]) {
         gc.drawImage(logoFrames[logoTable[logoIndex][part << 1]], x + left, top + 100, 3);
        } else {
         if (logoTable[logoIndex][(part << 1) + 1] == logoOffsets[2])
          gc.drawImage(logoPart2, x + shift[part] + left, top + 72, 17);
        }
       }
      } else {
       gc.drawImage(logoFrames[logoTable[logoIndex][part << 1]], x + left, logoTable[logoIndex][(part << 1) + 1] + 100 + top, 3);
      }
     }
    }
    return;
  }
 }

 /**
  * Writes a fresh-game progress record: stage 0, mode 1, entry 10 set to 1, entry 11 the current
  * savedSlot, and everything else 0. savedProgress must already exist, which the menu builders
  * ensure.
  */
 public static void saveProgress() {
  savedProgress[0] = 0;
  savedProgress[1] = 1;//关卡
  savedProgress[2] = 0;
  savedProgress[3] = 0;
  savedProgress[4] = 0;
  savedProgress[5] = 0;
  savedProgress[6] = 0;
  savedProgress[7] = 0;
  savedProgress[8] = 0;
  savedProgress[9] = 0;
  savedProgress[10] = 1;
  savedProgress[11] = savedSlot;
  infoStore.writeRecord(1, savedProgress);
 }

 /**
  * Fills stage1Layouts from /b.txt: markers guanka1_1 to guanka1_10 choose rows 0 to 9, and the
  * numbers after a marker fill that row from index 0. For example, after "guanka1_4" the token
  * "12" becomes stage1Layouts[3][0]. A row longer than its array throws.
  */
 private void loadStage1Tiles()//加载第一关地图
 {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("guanka1_1")) {
    parseSection = 3;
    index = 0;
    parseLevel = 0;
   } else if (tokens[t].equals("guanka1_2")) {
    parseSection = 4;
    index = 0;
    parseLevel = 1;
   } else if (tokens[t].equals("guanka1_3")) {
    parseSection = 5;
    index = 0;
    parseLevel = 2;
   } else if (tokens[t].equals("guanka1_4")) {
    parseSection = 6;
    index = 0;
    parseLevel = 3;
   } else if (tokens[t].equals("guanka1_5")) {
    parseSection = 7;
    index = 0;
    parseLevel = 4;
   } else if (tokens[t].equals("guanka1_6")) {
    parseSection = 8;
    index = 0;
    parseLevel = 5;
   } else if (tokens[t].equals("guanka1_7")) {
    parseSection = 9;
    index = 0;
    parseLevel = 6;
   } else if (tokens[t].equals("guanka1_8")) {
    parseSection = 10;
    index = 0;
    parseLevel = 7;
   } else if (tokens[t].equals("guanka1_9")) {
    parseSection = 11;
    index = 0;
    parseLevel = 8;
   } else if (tokens[t].equals("guanka1_10")) {
    parseSection = 12;
    index = 0;
    parseLevel = 9;
   } else {
    if (tokens[t].equals("#")) {
     parseSection = 1000;
    } else {
     // The loop only tests whether parseSection lies in 3 to 12; each token is stored once at
     // most.
     for (int section = 3; section < 13; section++) {
      if (parseSection == section) {
       LayoutTables.stage1Layouts[parseLevel][index] = Integer.parseInt(tokens[t].trim());
       index++;
      }
     }
    }
   }
  }
 }

 /**
  * Same scheme as loadStage1Tiles for stage1EnemyX, with markers enemy_x_1 to enemy_x_10 mapped to
  * sections 13 to 22 and rows 0 to 9.
  */
 private void loadEnemyXTable()//加载敌人x坐标
 {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("enemy_x_1")) {
    parseSection = 13;
    index = 0;
    parseLevel = 0;
   } else if (tokens[t].equals("enemy_x_2")) {
    parseSection = 14;
    index = 0;
    parseLevel = 1;
   } else if (tokens[t].equals("enemy_x_3")) {
    parseSection = 15;
    index = 0;
    parseLevel = 2;
   } else if (tokens[t].equals("enemy_x_4")) {
    parseSection = 16;
    index = 0;
    parseLevel = 3;
   } else if (tokens[t].equals("enemy_x_5")) {
    parseSection = 17;
    index = 0;
    parseLevel = 4;
   } else if (tokens[t].equals("enemy_x_6")) {
    parseSection = 18;
    index = 0;
    parseLevel = 5;
   } else if (tokens[t].equals("enemy_x_7")) {
    parseSection = 19;
    index = 0;
    parseLevel = 6;
   } else if (tokens[t].equals("enemy_x_8")) {
    parseSection = 20;
    index = 0;
    parseLevel = 7;
   } else if (tokens[t].equals("enemy_x_9")) {
    parseSection = 21;
    index = 0;
    parseLevel = 8;
   } else if (tokens[t].equals("enemy_x_10")) {
    parseSection = 22;
    index = 0;
    parseLevel = 9;
   } else {
    if (tokens[t].equals("#")) {
     parseSection = 1000;
    } else {
     for (int section = 13; section < 23; section++) {
      if (parseSection == section) {
       LayoutTables.stage1EnemyX[parseLevel][index] = Integer.parseInt(tokens[t].trim());
       index++;
      }
     }
    }
   }
  }
 }

 /**
  * Same scheme for stage1EnemyY, with markers enemy_y_1 to enemy_y_10 mapped to sections 23 to 32
  * and rows 0 to 9.
  */
 private void loadEnemyYTable() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("enemy_y_1")) {
    parseSection = 23;
    index = 0;
    parseLevel = 0;
   } else if (tokens[t].equals("enemy_y_2")) {
    parseSection = 24;
    index = 0;
    parseLevel = 1;
   } else if (tokens[t].equals("enemy_y_3")) {
    parseSection = 25;
    index = 0;
    parseLevel = 2;
   } else if (tokens[t].equals("enemy_y_4")) {
    parseSection = 26;
    index = 0;
    parseLevel = 3;
   } else if (tokens[t].equals("enemy_y_5")) {
    parseSection = 27;
    index = 0;
    parseLevel = 4;
   } else if (tokens[t].equals("enemy_y_6")) {
    parseSection = 28;
    index = 0;
    parseLevel = 5;
   } else if (tokens[t].equals("enemy_y_7")) {
    parseSection = 29;
    index = 0;
    parseLevel = 6;
   } else if (tokens[t].equals("enemy_y_8")) {
    parseSection = 30;
    index = 0;
    parseLevel = 7;
   } else if (tokens[t].equals("enemy_y_9")) {
    parseSection = 31;
    index = 0;
    parseLevel = 8;
   } else if (tokens[t].equals("enemy_y_10")) {
    parseSection = 32;
    index = 0;
    parseLevel = 9;
   } else {
    if (tokens[t].equals("#")) {
     parseSection = 1000;
    } else {
     for (int section = 23; section < 33; section++) {
      if (parseSection == section) {
       LayoutTables.stage1EnemyY[parseLevel][index] = Integer.parseInt(tokens[t].trim());
       index++;
      }
     }
    }
   }
  }
 }

 /**
  * Fills treePositions with the numbers after "img2tree", up to the next "#". parseSection carries
  * over from the previous loader, so numbers before this marker can also be stored if that loader
  * left it at 111.
  */
 public final void loadTreeTable() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("img2tree")) {
    parseSection = 111;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else if (parseSection == 111) {
    LayoutTables.treePositions[index] = Integer.parseInt(tokens[t].trim());
    index++;
   }
  }

 }

 /**
  * Fills grassPositions with the numbers after "img2grass", up to the next "#".
  */
 public final void loadGrassTable() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("img2grass")) {
    parseSection = 116;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else if (parseSection == 116) {
    LayoutTables.grassPositions[index] = Integer.parseInt(tokens[t].trim());
    index++;
   }
  }
 }

 /**
  * Fills counterPositions from the "map1guitai" section. It is called before each fresh start of
  * the world from the -20 and -19 choices.
  */
 public final void loadMap1Counters() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("map1guitai")) {
    parseSection = 1;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else if (parseSection == 1) {
    LayoutTables.counterPositions[index] = Integer.parseInt(tokens[t].trim());
    index++;
   }
  }
 }

 /**
  * Fills cabinetPositions from the "map1guizi" section.
  */
 public final void loadMap1Cabinets() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("map1guizi")) {
    parseSection = 1;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else if (parseSection == 1) {
    LayoutTables.cabinetPositions[index] = Integer.parseInt(tokens[t].trim());
    index++;
   }
  }
 }

 /**
  * Fills balloonPositions from the "map1qiqiu" section.
  */
 public final void loadMap1Balls() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("map1qiqiu")) {
    parseSection = 1;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else if (parseSection == 1) {
    LayoutTables.balloonPositions[index] = Integer.parseInt(tokens[t].trim());
    index++;
   }
  }
 }

 /**
  * Fills deskPositions from the "map1zhuozi" section.
  */
 public final void loadMap1Desks() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("map1zhuozi")) {
    parseSection = 1;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else if (parseSection == 1) {
    LayoutTables.deskPositions[index] = Integer.parseInt(tokens[t].trim());
    index++;
   }
  }
 }

 /**
  * Fills pillarPositions from the "map1zhuzi" section.
  */
 public final void loadMap1Pillars() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("map1zhuzi")) {
    parseSection = 1;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else if (parseSection == 1) {
    LayoutTables.pillarPositions[index] = Integer.parseInt(tokens[t].trim());
    index++;
   }
  }
 }

 /**
  * Reads the four "..2_1" sections of /b.txt: numbers into firstGoExtra and firstEffectExtra, and
  * raw text into dialogueExtra.
  */
 private void loadIntroDialogue2()//加载第二个片头
 {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("firstgo2_1")) {
    parseSection = 110;
    index = 0;
   } else if (tokens[t].equals("duihua2_1")) {
    parseSection = 111;
    index = 0;
   } else if (tokens[t].equals("firsttexiao2_1")) {
    parseSection = 112;
    index = 0;
   } else if (tokens[t].equals("opendialogue2_1")) {
    parseSection = 113;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else {
    if (parseSection == 110) {
     LayoutTables.firstGoExtra[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 111) {
     // Dialogue tokens are kept untrimmed, spaces included, unlike the numbers.
     LayoutTables.dialogueExtra[index] = tokens[t];
     index++;
    }
    if (parseSection == 112) {
     LayoutTables.firstEffectExtra[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 113) {
     // The number is parsed only for its format and then discarded; a non-number still throws.
     Integer.parseInt(tokens[t].trim());
    }
   }
  }
 }

 /**
  * Reads eight scenes, each with four marker kinds: "firstgoN" numbers, "duihuaN" raw dialogue
  * text, "firsttexiaoN" numbers, and "opendialogueN" values that are only parsed. Scene 1 uses
  * sections 48 to 51, and each following scene the next four numbers, up to 79.
  */
 private void loadIntroDialogues() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("firstgo")) {
    parseSection = 48;
    index = 0;
   } else if (tokens[t].equals("duihua1")) {
    parseSection = 49;
    index = 0;
   } else if (tokens[t].equals("firsttexiao")) {
    parseSection = 50;
    index = 0;
   } else if (tokens[t].equals("opendialogue1")) {
    parseSection = 51;
    index = 0;
   } else if (tokens[t].equals("firstgo2")) {
    parseSection = 52;
    index = 0;
   } else if (tokens[t].equals("duihua2")) {
    parseSection = 53;
    index = 0;
   } else if (tokens[t].equals("firsttexiao2")) {
    parseSection = 54;
    index = 0;
   } else if (tokens[t].equals("opendialogue2")) {
    parseSection = 55;
    index = 0;
   } else if (tokens[t].equals("firstgo3")) {
    parseSection = 56;
    index = 0;
   } else if (tokens[t].equals("duihua3")) {
    parseSection = 57;
    index = 0;
   } else if (tokens[t].equals("firsttexiao3")) {
    parseSection = 58;
    index = 0;
   } else if (tokens[t].equals("opendialogue3")) {
    parseSection = 59;
    index = 0;
   } else if (tokens[t].equals("firstgo4")) {
    parseSection = 60;
    index = 0;
   } else if (tokens[t].equals("duihua4")) {
    parseSection = 61;
    index = 0;
   } else if (tokens[t].equals("firsttexiao4")) {
    parseSection = 62;
    index = 0;
   } else if (tokens[t].equals("opendialogue4")) {
    parseSection = 63;
    index = 0;
   } else if (tokens[t].equals("firstgo5")) {
    parseSection = 64;
    index = 0;
   } else if (tokens[t].equals("duihua5")) {
    parseSection = 65;
    index = 0;
   } else if (tokens[t].equals("firsttexiao5")) {
    parseSection = 66;
    index = 0;
   } else if (tokens[t].equals("opendialogue5")) {
    parseSection = 67;
    index = 0;
   } else if (tokens[t].equals("firstgo6")) {
    parseSection = 68;
    index = 0;
   } else if (tokens[t].equals("duihua6")) {
    parseSection = 69;
    index = 0;
   } else if (tokens[t].equals("firsttexiao6")) {
    parseSection = 70;
    index = 0;
   } else if (tokens[t].equals("opendialogue6")) {
    parseSection = 71;
    index = 0;
   } else if (tokens[t].equals("firstgo7")) {
    parseSection = 72;
    index = 0;
   } else if (tokens[t].equals("duihua7")) {
    parseSection = 73;
    index = 0;
   } else if (tokens[t].equals("firsttexiao7")) {
    parseSection = 74;
    index = 0;
   } else if (tokens[t].equals("opendialogue7")) {
    parseSection = 75;
    index = 0;
   } else if (tokens[t].equals("firstgo8")) {
    parseSection = 76;
    index = 0;
   } else if (tokens[t].equals("duihua8")) {
    parseSection = 77;
    index = 0;
   } else if (tokens[t].equals("firsttexiao8")) {
    parseSection = 78;
    index = 0;
   } else if (tokens[t].equals("opendialogue8")) {
    parseSection = 79;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else {
    if (parseSection == 48) {
     LayoutTables.firstGo1[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 49) {
     LayoutTables.sceneDialogue1[index] = tokens[t];
     index++;
    }
    if (parseSection == 50) {
     LayoutTables.firstEffect1[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 51) {
     Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 52) {
     LayoutTables.firstGo2[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 53) {
     LayoutTables.sceneDialogue2[index] = tokens[t];
     index++;
    }
    if (parseSection == 54) {
     LayoutTables.firstEffect2[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 55) {
     Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 56) {
     LayoutTables.firstGo3[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 57) {
     LayoutTables.sceneDialogue3[index] = tokens[t];
     index++;
    }
    if (parseSection == 58) {
     LayoutTables.firstEffect3[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 59) {
     Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 60) {
     LayoutTables.firstGo4[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 61) {
     LayoutTables.sceneDialogue4[index] = tokens[t];
     index++;
    }
    if (parseSection == 62) {
     LayoutTables.firstEffect4[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 63) {
     Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 64) {
     LayoutTables.firstGo5[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 65) {
     LayoutTables.sceneDialogue5[index] = tokens[t];
     index++;
    }
    if (parseSection == 66) {
     LayoutTables.firstEffect5[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 67) {
     Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 68) {
     LayoutTables.firstGo6[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 69) {
     LayoutTables.sceneDialogue6[index] = tokens[t];
     index++;
    }
    if (parseSection == 70) {
     LayoutTables.firstEffect6[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 71) {
     Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 72) {
     LayoutTables.firstGo7[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 73) {
     LayoutTables.sceneDialogue7[index] = tokens[t];
     index++;
    }
    if (parseSection == 74) {
     LayoutTables.firstEffect7[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 75) {
     Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 76) {
     LayoutTables.firstGo8[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 77) {
     LayoutTables.sceneDialogue8[index] = tokens[t];
     index++;
    }
    if (parseSection == 78) {
     LayoutTables.firstEffect8[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 79) {
     Integer.parseInt(tokens[t].trim());
    }
   }
  }

 }

 /**
  * Reads upgrade, hero and single-value settings from /b.txt. The upgradeTables rows are filled in
  * this order: addSpeed row 0, forwardopen row 1, updengji row 2, powerSpeed row 3, addlife row 4.
  */
 private void loadPlayerStats()//加载人物状态
 {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("changehuali"))
   {
    parseSection = 34;
    index = 0;
   } else if (tokens[t].equals("addSpeed")) {
    parseSection = 35;
    index = 0;
   } else if (tokens[t].equals("updengji")) {
    parseSection = 36;
    index = 0;
   } else if (tokens[t].equals("forwardopen")) {
    parseSection = 37;
    index = 0;
   } else if (tokens[t].equals("powerSpeed")) {
    parseSection = 38;
    index = 0;
   } else if (tokens[t].equals("addlife")) {
    parseSection = 39;
    index = 0;
   } else if (tokens[t].equals("hero_walk")) {
    parseSection = 40;
    index = 0;
   } else if (tokens[t].equals("hero_run")) {
    parseSection = 41;
    index = 0;
   } else if (tokens[t].equals("hero_forward")) {
    parseSection = 42;
    index = 0;
   } else if (tokens[t].equals("hero_power")) {
    parseSection = 43;
    index = 0;
   } else if (tokens[t].equals("hero_Nlife")) {
    parseSection = 44;
    index = 0;
   } else if (tokens[t].equals("nowsocre")) {
    parseSection = 45;
    index = 0;
   } else if (tokens[t].equals("zhengdongtime")) {
    parseSection = 46;
    index = 0;
   } else if (tokens[t].equals("Screenmove1")) {
    parseSection = 47;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else {
    if (parseSection == 34) {
     LayoutTables.fancyChanges[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 35) {
     LayoutTables.upgradeTables[0][index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 36) {
     LayoutTables.upgradeTables[2][index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 37) {
     LayoutTables.upgradeTables[1][index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 38) {
     LayoutTables.upgradeTables[3][index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 39) {
     LayoutTables.upgradeTables[4][index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 40) {
     // hero_walk values are parsed only for their format and then discarded.
     Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 41) {
     LayoutTables.heroRunValues[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 42) {
     LayoutTables.heroForwardValues[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 43) {
     LayoutTables.heroPowerValues[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 44) {
     LayoutTables.heroLifeValues[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 45) {
     // Single values: when a section lists several numbers, the last one wins.
     LayoutTables.score = Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 46) {
     LayoutTables.shakeTime = Integer.parseInt(tokens[t].trim());
    }
    if (parseSection == 47) {
     LayoutTables.screenMove = Integer.parseInt(tokens[t].trim());
    }
   }
  }
 }

 /**
  * Fills three tables for stage 2: guanka2_N goes to stage2Layouts, enemy2_x_N to stage2EnemyX,
  * and enemy2_y_N to stage2EnemyY. N from 1 to 10 selects row N - 1, and the sections are numbered
  * 80 to 89, 90 to 99 and 100 to 109.
  */
 private void loadStage2Tables()//加载第二关表
 {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("guanka2_1")) {
    parseLevel = 0;
    parseSection = 80;
    index = 0;
   } else if (tokens[t].equals("guanka2_2")) {
    parseLevel = 1;
    parseSection = 81;
    index = 0;
   } else if (tokens[t].equals("guanka2_3")) {
    parseLevel = 2;
    parseSection = 82;
    index = 0;
   } else if (tokens[t].equals("guanka2_4")) {
    parseLevel = 3;
    parseSection = 83;
    index = 0;
   } else if (tokens[t].equals("guanka2_5")) {
    parseLevel = 4;
    parseSection = 84;
    index = 0;
   } else if (tokens[t].equals("guanka2_6")) {
    parseLevel = 5;
    parseSection = 85;
    index = 0;
   } else if (tokens[t].equals("guanka2_7")) {
    parseLevel = 6;
    parseSection = 86;
    index = 0;
   } else if (tokens[t].equals("guanka2_8")) {
    parseLevel = 7;
    parseSection = 87;
    index = 0;
   } else if (tokens[t].equals("guanka2_9")) {
    parseLevel = 8;
    parseSection = 88;
    index = 0;
   } else if (tokens[t].equals("guanka2_10")) {
    parseLevel = 9;
    parseSection = 89;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_1")) {
    parseLevel = 0;
    parseSection = 90;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_2")) {
    parseLevel = 1;
    parseSection = 91;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_3")) {
    parseLevel = 2;
    parseSection = 92;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_4")) {
    parseLevel = 3;
    parseSection = 93;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_5")) {
    parseLevel = 4;
    parseSection = 94;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_6")) {
    parseLevel = 5;
    parseSection = 95;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_7")) {
    parseLevel = 6;
    parseSection = 96;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_8")) {
    parseLevel = 7;
    parseSection = 97;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_9")) {
    parseLevel = 8;
    parseSection = 98;
    index = 0;
   } else if (tokens[t].equals("enemy2_x_10")) {
    parseLevel = 9;
    parseSection = 99;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_1")) {
    parseLevel = 0;
    parseSection = 100;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_2")) {
    parseLevel = 1;
    parseSection = 101;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_3")) {
    parseLevel = 2;
    parseSection = 102;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_4")) {
    parseLevel = 3;
    parseSection = 103;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_5")) {
    parseLevel = 4;
    parseSection = 104;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_6")) {
    parseLevel = 5;
    parseSection = 105;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_7")) {
    parseLevel = 6;
    parseSection = 106;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_8")) {
    parseLevel = 7;
    parseSection = 107;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_9")) {
    parseLevel = 8;
    parseSection = 108;
    index = 0;
   } else if (tokens[t].equals("enemy2_y_10")) {
    parseLevel = 9;
    parseSection = 109;
    index = 0;
   } else {
    if (tokens[t].equals("#")) {
     parseSection = 1000;
    } else {
     for (int section = 80; section < 90; section++) {
      if (parseSection == section) {
       LayoutTables.stage2Layouts[parseLevel][index] = Integer.parseInt(tokens[t].trim());
       index++;
      }
     }

     for (int section = 90; section < 100; section++) {
      if (parseSection == section) {
       LayoutTables.stage2EnemyX[parseLevel][index] = Integer.parseInt(tokens[t].trim());
       index++;
      }
     }

     for (int section = 100; section < 110; section++) {
      if (parseSection == section) {
       LayoutTables.stage2EnemyY[parseLevel][index] = Integer.parseInt(tokens[t].trim());
       index++;
      }
     }

    }
   }
  }
 }

 /**
  * Loads map 3's enemies into LayoutTables, replacing the enemy arrays of any earlier map. The
  * count must come before the type and position lists, because it allocates all seven arrays.
  */
 public final void loadMap3()//加载地图3
 {
     TextLoader loader = new TextLoader();
     levelText = loader.read("/b.txt");
     String[] tokens = Animation.split(levelText, "|");
     int index = 0;
     for (int t = 0; t < tokens.length; t++) {
         if (tokens[t].equals("map3enemynumber")) {
             parseSection = 1;
         }
         else if (tokens[t].equals("map3enemytype")) {
             parseSection = 2;
         }
         else if (tokens[t].equals("map3enemy_X")) {
             parseSection = 3;
             index = 0;
         }
         else if (tokens[t].equals("map3enemy_Y")) {
             parseSection = 4;
             index = 0;
         }
         else if (tokens[t].equals("map3length")) {
             parseSection = 5;
             index = 0;
         }
         else if (tokens[t].equals("#")) {
             parseSection = 1000;
         }
         else {
             if (parseSection == 1) {
                 LayoutTables.enemyCount = Integer.parseInt(tokens[t].trim());
                 LayoutTables.enemyAnims = new Animation[LayoutTables.enemyCount];
                  LayoutTables.enemyFrames = new int[LayoutTables.enemyCount];
                  LayoutTables.enemyActions = new int[LayoutTables.enemyCount];
                  LayoutTables.enemyFacingRight = new boolean[LayoutTables.enemyCount];
                  LayoutTables.enemyTypes = new int[LayoutTables.enemyCount];
                  LayoutTables.enemyX = new int[LayoutTables.enemyCount];
                  LayoutTables.enemyY = new int[LayoutTables.enemyCount];
             }
             if (parseSection == 2) {
                 LayoutTables.enemyTypes[index] = Integer.parseInt(tokens[t].trim());
                 index++;
             }
             if (parseSection == 3) {
                 LayoutTables.enemyX[index] = Integer.parseInt(tokens[t].trim());
                 index++;
             }
             if (parseSection == 4) {
                 LayoutTables.enemyY[index] = Integer.parseInt(tokens[t].trim());
                 index++;
             }
             if (parseSection == 5) {
                 // The last number of the length section wins.
                 LayoutTables.mapLength = Integer.parseInt(tokens[t].trim());
             }
         }
     }

 }

 /**
  * Same as loadMap3 for the map4... markers.
  */
 public final void loadMap4()//加载地图4
 {
     TextLoader loader = new TextLoader();
     levelText = loader.read("/b.txt");
     String[] tokens = Animation.split(levelText, "|");
     int index = 0;
     for (int t = 0; t < tokens.length; t++) {
         if (tokens[t].equals("map4enemynumber")) {
             parseSection = 1;
         }
         else if (tokens[t].equals("map4enemytype")) {
             parseSection = 2;
         }
         else if (tokens[t].equals("map4enemy_X")) {
             parseSection = 3;
             index = 0;
         }
         else if (tokens[t].equals("map4enemy_Y")) {
             parseSection = 4;
             index = 0;
         }
         else if (tokens[t].equals("map4length")) {
             parseSection = 5;
             index = 0;
         }
         else if (tokens[t].equals("#")) {
             parseSection = 1000;
         }
         else {
             if (parseSection == 1) {
                 LayoutTables.enemyCount = Integer.parseInt(tokens[t].trim());
                 LayoutTables.enemyAnims = new Animation[LayoutTables.enemyCount];
                  LayoutTables.enemyFrames = new int[LayoutTables.enemyCount];
                  LayoutTables.enemyActions = new int[LayoutTables.enemyCount];
                  LayoutTables.enemyFacingRight = new boolean[LayoutTables.enemyCount];
                  LayoutTables.enemyTypes = new int[LayoutTables.enemyCount];
                  LayoutTables.enemyX = new int[LayoutTables.enemyCount];
                  LayoutTables.enemyY = new int[LayoutTables.enemyCount];
             }
             if (parseSection == 2) {
                 LayoutTables.enemyTypes[index] = Integer.parseInt(tokens[t].trim());
                 index++;
             }
             if (parseSection == 3) {
                 LayoutTables.enemyX[index] = Integer.parseInt(tokens[t].trim());
                 index++;
             }
             if (parseSection == 4) {
                 LayoutTables.enemyY[index] = Integer.parseInt(tokens[t].trim());
                 index++;
             }
             if (parseSection == 5) {
                 LayoutTables.mapLength = Integer.parseInt(tokens[t].trim());
             }
         }
     }

 }

 /**
  * Same as loadMap3 for the map2... markers.
  */
 public final void loadMap2()//加载地图2
 {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("map2enemynumber")) {
    parseSection = 1;
   } else if (tokens[t].equals("map2enemytype")) {
    parseSection = 2;
   } else if (tokens[t].equals("map2enemy_X")) {
    parseSection = 3;
    index = 0;
   } else if (tokens[t].equals("map2enemy_Y")) {
    parseSection = 4;
    index = 0;
   } else if (tokens[t].equals("map2length")) {
    parseSection = 5;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else {
    if (parseSection == 1) {
     LayoutTables.enemyCount = Integer.parseInt(tokens[t].trim());
     LayoutTables.enemyAnims = new Animation[LayoutTables.enemyCount];
     LayoutTables.enemyFrames = new int[LayoutTables.enemyCount];
     LayoutTables.enemyActions = new int[LayoutTables.enemyCount];
     LayoutTables.enemyFacingRight = new boolean[LayoutTables.enemyCount];
     LayoutTables.enemyTypes = new int[LayoutTables.enemyCount];
     LayoutTables.enemyX = new int[LayoutTables.enemyCount];
     LayoutTables.enemyY = new int[LayoutTables.enemyCount];
    }
    if (parseSection == 2) {
     LayoutTables.enemyTypes[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 3) {
     LayoutTables.enemyX[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 4) {
     LayoutTables.enemyY[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 5) {
     LayoutTables.mapLength = Integer.parseInt(tokens[t].trim());
    }
   }
  }

 }

 /**
  * The "guanka" values are only parsed for their format; nothing is stored.
  */
 private void loadStageCount()
 {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("guanka")) {
    parseSection = 1;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else if (parseSection == 1) {
    Integer.parseInt(tokens[t].trim());
   }
  }
 }

 /**
  * Same as loadMap3 for the map1... markers; the constructor calls it so that map 1's enemies are
  * ready at start.
  */
 public final void loadMap1()
 {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("map1enemynumber")) {
    parseSection = 1;
   } else if (tokens[t].equals("map1enemytype")) {
    parseSection = 2;
   } else if (tokens[t].equals("map1enemy_X")) {
    parseSection = 3;
    index = 0;
   } else if (tokens[t].equals("map1enemy_Y")) {
    parseSection = 4;
    index = 0;
   } else if (tokens[t].equals("map1length")) {
    parseSection = 5;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else {
    if (parseSection == 1) {
     LayoutTables.enemyCount = Integer.parseInt(tokens[t].trim());
     LayoutTables.enemyAnims = new Animation[LayoutTables.enemyCount];
     LayoutTables.enemyFrames = new int[LayoutTables.enemyCount];
     LayoutTables.enemyActions = new int[LayoutTables.enemyCount];
     LayoutTables.enemyFacingRight = new boolean[LayoutTables.enemyCount];
     LayoutTables.enemyTypes = new int[LayoutTables.enemyCount];
     LayoutTables.enemyX = new int[LayoutTables.enemyCount];
     LayoutTables.enemyY = new int[LayoutTables.enemyCount];
    }
    if (parseSection == 2) {
     LayoutTables.enemyTypes[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 3) {
     LayoutTables.enemyX[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 4) {
     LayoutTables.enemyY[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 5) {
     LayoutTables.mapLength = Integer.parseInt(tokens[t].trim());
    }
   }
  }

 }

 /**
  * Fills the sprite start positions and the five enemy life and five enemy attack tables from
  * /b.txt. It uses sections 1, 2 and 33 to 42, which overlap numbers used by other loaders; only
  * its own markers select them.
  */
 private void loadSpriteTables() {
  TextLoader loader = new TextLoader();
  levelText = loader.read("/b.txt");
  String[] tokens = Animation.split(levelText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("beginsprites_x")) {
    parseSection = 1;
    index = 0;
   } else if (tokens[t].equals("beginsprites_y")) {
    parseSection = 2;
    index = 0;
   } else if (tokens[t].equals("Enemy_life_type")) {
    parseSection = 33;
    index = 0;
   } else if (tokens[t].equals("Enemy_life_type2")) {
    parseSection = 34;
    index = 0;
   } else if (tokens[t].equals("Enemy_life_type3")) {
    parseSection = 35;
    index = 0;
   } else if (tokens[t].equals("Enemy_life_type4")) {
    parseSection = 36;
    index = 0;
   } else if (tokens[t].equals("Enemy_life_type5")) {
    parseSection = 37;
    index = 0;
   } else if (tokens[t].equals("Enemy_attack")) {
    parseSection = 38;
    index = 0;
   } else if (tokens[t].equals("Enemy_attack2")) {
    parseSection = 39;
    index = 0;
   } else if (tokens[t].equals("Enemy_attack3")) {
    parseSection = 40;
    index = 0;
   } else if (tokens[t].equals("Enemy_attack4")) {
    parseSection = 41;
    index = 0;
   } else if (tokens[t].equals("Enemy_attack5")) {
    parseSection = 42;
    index = 0;
   } else if (tokens[t].equals("#")) {
    parseSection = 1000;
   } else {
    if (parseSection == 1) {
     LayoutTables.beginSpritesX[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 2) {
     LayoutTables.beginSpritesY[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 33) {
     LayoutTables.enemyLife1[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 34) {
     LayoutTables.enemyLife2[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 35) {
     LayoutTables.enemyLife3[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 36) {
     LayoutTables.enemyLife4[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 37) {
     LayoutTables.enemyLife5[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 38) {
     LayoutTables.enemyAttack1[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 39) {
     LayoutTables.enemyAttack2[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 40) {
     LayoutTables.enemyAttack3[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 41) {
     LayoutTables.enemyAttack4[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
    if (parseSection == 42) {
     LayoutTables.enemyAttack5[index] = Integer.parseInt(tokens[t].trim());
     index++;
    }
   }
  }
 }

 /**
  * Fills the GameTextTable texts from /a.txt. The escaped markers and the English ones pick
  * dialogueSection from 0 to 19; "#" parks it at 100. Every text is trimmed.
  */
 private void loadDialogueText() {
  textLoader = new TextLoader();
  dialogueText = textLoader.read("/a.txt");
  String[] tokens = Animation.split(dialogueText, "|");
  int index = 0;
  for (int t = 0; t < tokens.length; t++) {
   if (tokens[t].equals("dialogue1")) {
    dialogueSection = 0;
    index = 0;
   } else if (tokens[t].equals("dialogue2")) {
    dialogueSection = 1;
    index = 0;
   } else if (tokens[t].equals("\u9152\u5E97\u8001\u677F\u5973\u513F\u51FA\u73B0")) {
    dialogueSection = 2;
    index = 0;
   } else if (tokens[t].equals("\u7F57\u7F57\u9996\u9886\u5012\u5730\u4E86")) {
    dialogueSection = 3;
    index = 0;
   } else if (tokens[t].equals("\u7F57\u7F57\u60CA\u53F9")) {
    dialogueSection = 4;
    index = 0;
   } else if (tokens[t].equals("\u6218\u8B66\u51FA\u73B0")) {
    dialogueSection = 5;
    index = 0;
   } else if (tokens[t].equals("\u4EBA\u7269\u9009\u62E9\u5B8C")) {
    dialogueSection = 6;
    index = 0;
   } else if (tokens[t].equals("\u9762\u5177\u7537\u51FA\u73B0")) {
    dialogueSection = 7;
    index = 0;
   } else if (tokens[t].equals("\u9762\u5177\u7537\u5907\u6218")) {
    dialogueSection = 8;
    index = 0;
   } else if (tokens[t].equals("\u7B2C\u4E8C\u5173\u5361\u9884\u5907")) {
    dialogueSection = 9;
    index = 0;
   } else if (tokens[t].equals("\u7A7A\u51FA\u73B0")) {
    dialogueSection = 10;
    index = 0;
   } else if (tokens[t].equals("\u7A7A\u88AB\u51FB\u8D25")) {
    dialogueSection = 11;
    index = 0;
   } else if (tokens[t].equals("\u961F\u53CB\u51FA\u73B0")) {
    dialogueSection = 12;
    index = 0;
   } else if (tokens[t].equals("\u548C\u9762\u5177\u7537\u51B3\u6597\u540E")) {
    dialogueSection = 13;
    index = 0;
   } else if (tokens[t].equals("Heroinformation")) {
    dialogueSection = 14;
    index = 0;
   } else if (tokens[t].equals("STR_ABOUT")) {
    dialogueSection = 15;
    index = 0;
   } else if (tokens[t].equals("HELP_INFO")) {
    dialogueSection = 16;
    index = 0;
   } else if (tokens[t].equals("\u5173\u5361\u63CF\u8FF0")) {
    dialogueSection = 17;
    index = 0;
   } else if (tokens[t].equals("\u9762\u5177\u7537\u8D70\u52A8")) {
    dialogueSection = 18;
    index = 0;
   } else if (tokens[t].equals("\u5220\u9664\u8BB0\u5F55\u754C\u9762\u6587\u5B57")) {
    dialogueSection = 19;
    index = 0;
   } else {
    if (tokens[t].equals("#")) {
     dialogueSection = 100;
    } else {
     switch (dialogueSection) {
      case 0:
       GameTextTable.dialogue1Lines[index] = tokens[t].trim();
       index++;
       break;

      case 1:
       GameTextTable.dialogue2Lines[index] = tokens[t].trim();
       index++;
       break;

      case 2:
       GameTextTable.innDaughterLines[index] = tokens[t].trim();
       index++;
       break;

      case 3:
       // Sections 3, 4 and 16 hold one string each, and the last token wins.
       GameTextTable.luoluoDownLine = tokens[t].trim();
       break;

      case 4:
       GameTextTable.luoluoSighLine = tokens[t].trim();
       break;

      case 5:
       GameTextTable.policeLines[index] = tokens[t].trim();
       index++;
       break;

      case 6:
       GameTextTable.roleChosenLines[index] = tokens[t].trim();
       index++;
       break;

      case 7:
       GameTextTable.maskedManLines[index] = tokens[t].trim();
       index++;
       break;

      case 8:
       GameTextTable.maskedManReadyLines[index] = tokens[t].trim();
       index++;
       break;

      case 9:
       GameTextTable.stage2ReadyLines[index] = tokens[t].trim();
       index++;
       break;

      case 10:
       GameTextTable.kongAppearLines[index] = tokens[t].trim();
       index++;
       break;

      case 11:
       GameTextTable.kongDefeatedLines[index] = tokens[t].trim();
       index++;
       break;

      case 12:
       GameTextTable.teammateLines[index] = tokens[t].trim();
       index++;
       break;

      case 13:
       GameTextTable.afterDuelLines[index] = tokens[t].trim();
       index++;
       break;

      case 14:
       GameTextTable.heroInfo[index] = tokens[t].trim();
       index++;
       break;

      case 15:
       // The text after STR_ABOUT is not kept; screen 4 shows aboutText from the "tt" settings
       // instead.
       tokens[t].trim();
       break;

      case 16:
       GameTextTable.helpInfo = tokens[t].trim();
       break;

      case 17:
       GameTextTable.levelDescriptions[index] = tokens[t].trim();
       index++;
       break;

      case 18:
       GameTextTable.maskedManWalkLines[index] = tokens[t].trim();
       index++;
       break;

      case 19:
       GameTextTable.deleteRecordTexts[index] = tokens[t].trim();
       index++;
       break;
     }
    }
   }
  }

 }

 /**
  * Reads the settings store "GameName" with the sound answer already known. Record 1 byte 0 is the
  * volume: a missing record is created with 6 (sound on) or 0 (off); a stored 0 with sound on
  * becomes 6, and sound off always stores 0. Records 2 (20 zero bytes) and 3 (saveAux) are created
  * when missing. Finally the volume is applied.
  */
 private void loadSaveData() {
  gameStore = new RecordStore("GameName");
  saveBuffer = gameStore.readRecord(1);
  if (saveBuffer == null) {
   saveBuffer = new byte[2];
   if (soundOn) {
    soundLevel = 6;
   } else {
    soundLevel = 0;
   }
   saveBuffer[0] = soundLevel;
   gameStore.writeRecord(1, saveBuffer);
  } else {
   if (soundOn) {
    soundLevel = saveBuffer[0];
    if (soundLevel == 0) {
     soundLevel = 6;
    }
   } else {
    soundLevel = 0;
    saveBuffer[0] = soundLevel;
    gameStore.writeRecord(1, saveBuffer);
   }
  }
  // Record 2 is created as 20 zero bytes if absent; its content is not read here.
  if (gameStore.readRecord(2) == null) {
   gameStore.writeRecord(2, new byte[20]);
  }
  byte[] auxRecord = gameStore.readRecord(3);
  if (auxRecord == null) {
   gameStore.writeRecord(3, saveAux);
  } else {
   saveAux = auxRecord;
  }
  sound.setVolume(soundLevel);
 }

 /**
  * Draws the loading bar from sliderImage: a 6-pixel cap at x 15, a cap at x 225 taken from image
  * columns 43 to 48, and 204 one-pixel columns that all repeat image column 6. The fill then draws
  * progress one-pixel columns from x 18, taken from image rows 9 to 13.
  */
 private static void drawProgressBar(Graphics gc, int x, int progress, int left, int y) {
  gc.setClip(15, 160, 6, 10);
  gc.drawImage(sliderImage, 15, 160, 0);
  gc.setClip(225, 160, 6, 10);
  gc.drawImage(sliderImage, 182, 160, 0);
  for (int i = 0; i < 204; i++) {
   gc.setClip(6 + (16 - 1) + i, 160, 1, 10);
   gc.drawImage(sliderImage, 21 + i - 6, 160, 0);
  }

  for (int i = 0; i < progress; i++) {
   gc.setClip(21 - 3 + i, 160 + 2, 1, 5);
   gc.drawImage(sliderImage, 18 + i, 153, 0);
  }
 }

 /**
  * Writes sentCount and then paidCount as two 4-byte ints, 8 bytes in all, to record 1 of "zhuce".
  * A write error leaves the bytes written so far.
  */
 private static void saveRegistration(int slot) {
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  DataOutputStream dos = new DataOutputStream(baos);
  try {
   dos.writeInt(sentCount);
   dos.writeInt(paidCount);
  } catch(Exception ex){}
  dataStore.writeStoreRecord("zhuce", 1, baos.toByteArray());
 }

 /**
  * Reads the two ints back. It returns false when the record is missing or shorter than 8 bytes;
  * in that case sentCount may already have been replaced by the first int.
  */
 private static boolean loadRegistration(int slot) {
  try {
   byte[] data = dataStore.readStoreRecord("zhuce", 1);
   if (data == null) return false;
   DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
   sentCount = dis.readInt();
   paidCount = dis.readInt(); return true;
  } catch(Exception ex) {} return false;
 }

 /**
  * Two item frames 35 pixels apart, from menuItemY, and the highlight frame on the cursor's item.
  * The item under the cursor is drawn from menuTitle2 and the other from menuTitle1; row 1 of each
  * strip is the upper item and row 2 the lower one.
  */
 private void drawNewGameMenu(Graphics graphics) {
  graphics.setClip(0, 0, 240, 320);
  graphics.drawImage(menuBackground, 0, 0, 0);
  for (int index = 0; index < 2; index++) {
   graphics.setClip(menuItemX, menuItemY + 35 * index, 121, 35);
   graphics.drawImage(menuFrame2, menuItemX, menuItemY + 35 * index, 0);
  }
  for (int index = 0; index < 2; index++) {
   if (index == menuCursor) {
    graphics.setClip(menuItemX, menuItemY + 35 * menuCursor, 121, 32);
    graphics.drawImage(menuFrame, menuItemX, menuItemY + 35 * menuCursor, 0);
   }
  }
  if (menuCursor == 1) {
   graphics.setClip(menuX - 5, menuY + 2, menuTitle1.getWidth(), 30);
   graphics.drawImage(menuTitle1, menuX - 5, menuY + 2 - 30, 0);
   graphics.setClip(menuX - 5, menuY + 35, menuTitle2.getWidth(), 30);
   graphics.drawImage(menuTitle2, menuX - 5, menuY + 35 - 30 * 2, 0);
  }
  if (menuCursor == 0) {
   graphics.setClip(menuX - 5, menuY + 35, menuTitle1.getWidth(), 30);
   graphics.drawImage(menuTitle1, menuX - 5, menuY + 35 - 30 * 2, 0);
   graphics.setClip(menuX - 5, menuY + 2, menuTitle2.getWidth(), 30);
   graphics.drawImage(menuTitle2, menuX - 5, menuY + 2 - 30, 0);
  }
  drawEdgeBar(graphics, 0, 216, 320, (byte)1);
  drawEdgeBar(graphics, 0, 190, 320, (byte)2);
 }

 /**
  * 10 asks the platform to open url and then shuts down; 11 just shuts down. In both cases running
  * becomes false, so run() also ends its loop.
  */
 private void handleExitCommand(int command) {
  switch (command) {
   case 10:
    try {
     ((MIDlet)this.midlet).platformRequest(this.url);
    } catch (Exception ex) {
     ex.toString();
    }
    this.running = false;
    this.midlet.destroyApp(true);
    break;
   case 11:
    this.running = false;
    this.midlet.destroyApp(true);
    break;
  }
 }

 /**
  * On losing the display, stop the loop's repaints. If sound is on, show the pause screen and stop
  * the music. A loaded world adds the span from pauseStart to the latest frame start to
  * pausedTotal, and in world state 41 it clears all held keys and picks the next state: 66 outside
  * mode 0, otherwise resumeState.
  */
 protected final void hideNotify() {
  this.paused = true;
  if (pauseFlag != 1 && soundOn) {
   pauseFlag = 1;
   GameCanvas.updateMusic((byte)2);
  }
  if (loaded) {
   pausedTotal += (lastTick - pauseStart);
   if (gameWorld.currentState == 41) {
    for (int idx = 0; idx < gameWorld.keyStates.length; idx++) {
     gameWorld.keyStates[idx] = -1;
    }
    if (BattleScreen.mode != 0) {
     gameWorld.nextState = 66;
    } else {
     gameWorld.nextState = gameWorld.resumeState;
    }
   }
  }
 }

 /**
  * Restarts the loop's repaints. The pause screen stays until key 10, and pauseStart is set to the
  * last frame time.
  */
 protected final void showNotify() {
  this.paused = false;
  if (loaded) {
   pauseStart = lastTick;
  }
 }

 /**
  * Each frame calls repaint and serviceRepaints, so paint has finished before timing continues. It
  * then yields until 52 ms have passed since the frame started and sleeps 10 ms more, giving at
  * least 62 ms per frame. While paused the loop keeps spinning without painting.
  */
 public final void run() {
  while (this.running) {
   if (!this.paused) {
    GameCanvas.frameStart = System.currentTimeMillis();
    GameCanvas.lastTick = frameStart;
    this.repaint();
    this.serviceRepaints();
    while (System.currentTimeMillis() - GameCanvas.frameStart < 52L) {
     Thread.yield();
    }
    try {
     Thread.sleep(10L);
    } catch (Exception ex) {}
   }
  }
  this.midlet.destroyApp(true);
 }

 /**
  * 10 opens url and shuts down; 11 returns to the main menu.
  */
 private void handleUrlCommand(int command) {
  switch (command) {
   case 10:
    try {
     ((MIDlet)this.midlet).platformRequest(this.url);
    } catch (Exception ex) {
     ex.toString();
    }
    this.running = false;
    this.midlet.destroyApp(true);
    break;
   case 11:
    currentState = -6;
    break;
  }
 }

 /**
  * Draws the main menu. With no recent move, the current entry's row of menuTitle2 is shown at
  * menuY. Just after a move it draws the current entry offset 14 pixels and its neighbour from
  * menuTitle1 on the other side, wrapping at both ends of menuRows. menuY is adjusted per row
  * number so that each row lines up.
  */
 private void drawSlideMenu(Graphics g) {
  g.setClip(0, 0, 240, 320);
  g.drawImage(menuBackground, 0, 0, 0);
  if (!moved) {
   Animation.draw(menuAnimB, g, 180, 63, 0, 0, false);
  } else {
   Animation.draw(menuAnimA, g, 180, 63, 0, 1, false);
  }
  // Rows 7, 5 and 6 sit 2 pixels higher and row 0 2 pixels lower than the usual 50.
  if (GameTextTable.menuRows[menuIndex] == 7 || GameTextTable.menuRows[menuIndex] == 5 || GameTextTable.menuRows[menuIndex] == 6) {
   menuY = 48;
  } else if (GameTextTable.menuRows[menuIndex] == 0) {
   menuY = 52;
  } else {
   menuY = 50;
  }
  if (!moved) {
   g.setClip(menuX, menuY, menuTitle2.getWidth(), 30);
   g.drawImage(menuTitle2, menuX, menuY - GameTextTable.menuRows[menuIndex] * 30, 0);
  } else if (moved && movedDown) {
   if (GameTextTable.menuRows[menuIndex] == 4 || GameTextTable.menuRows[menuIndex] == 5) {
    menuY = 47;
   } else if (GameTextTable.menuRows[menuIndex] == 7 || GameTextTable.menuRows[menuIndex] == 6) {
    menuY = 45;
   } else {
    menuY = 50;
   }
   // Moving down, the new entry appears 14 pixels above its resting place and the previous entry
   // 14 below it; from entry 0, the previous one is the last entry.
   g.setClip(menuX, menuY - 14, menuTitle2.getWidth(), 30);
   g.drawImage(menuTitle2, menuX, menuY - GameTextTable.menuRows[menuIndex] * 30 - 14, 0);
   if (menuIndex == 0) {
    g.setClip(menuX, menuY + 10, menuTitle1.getWidth(), 30);
    g.drawImage(menuTitle1, menuX, menuY - GameTextTable.menuRows[GameTextTable.menuRows.length - 1] * 30 + 10, 0);
   } else {
    if (GameTextTable.menuRows[menuIndex - 1] == 4 || GameTextTable.menuRows[menuIndex - 1] == 5) {
     menuY = 47;
    } else if (GameTextTable.menuRows[menuIndex - 1] == 7 || GameTextTable.menuRows[menuIndex - 1] == 6) {
     menuY = 45;
    } else if (GameTextTable.menuRows[menuIndex - 1] == 0) {
     menuY = 52;
    } else {
     menuY = 50;
    }
    g.setClip(menuX, menuY + 14, menuTitle1.getWidth(), 30);
    g.drawImage(menuTitle1, menuX, menuY - GameTextTable.menuRows[menuIndex - 1] * 30 + 14, 0);
   }
  } else if (moved && movedUp) {
   // Moving up from the last entry, the entry above is entry 0, because menuIndex wrapped.
   if (menuIndex == GameTextTable.menuRows.length - 1) {
    g.setClip(menuX, menuY - 12, menuTitle1.getWidth(), 30);
    g.drawImage(menuTitle1, menuX, menuY - GameTextTable.menuRows[0] * 30 - 12, 0);
   } else {
    if (GameTextTable.menuRows[menuIndex + 1] == 4 || GameTextTable.menuRows[menuIndex + 1] == 5) {
     menuY = 47;
    } else if (GameTextTable.menuRows[menuIndex + 1] == 7 || GameTextTable.menuRows[menuIndex + 1] == 6) {
     menuY = 45;
    } else if (GameTextTable.menuRows[menuIndex + 1] == 0) {
     menuY = 52;
    } else {
     menuY = 50;
    }
    g.setClip(menuX, menuY - 14, menuTitle1.getWidth(), 30);
    g.drawImage(menuTitle1, menuX, menuY - GameTextTable.menuRows[menuIndex + 1] * 30 - 14, 0);
   }
   if (GameTextTable.menuRows[menuIndex] == 4 || GameTextTable.menuRows[menuIndex] == 5) {
    menuY = 49;
   } else if (GameTextTable.menuRows[menuIndex] == 7 || GameTextTable.menuRows[menuIndex] == 6) {
    menuY = 47;
   } else if (GameTextTable.menuRows[menuIndex] == 0) {
    menuY = 54;
   } else {
    menuY = 50;
   }
   g.setClip(menuX, menuY + 10, menuTitle2.getWidth(), 30);
   g.drawImage(menuTitle2, menuX, menuY - GameTextTable.menuRows[menuIndex] * 30 + 10, 0);
  }
  // The registration banner is drawn in red on a panel 20 pixels wider than the text on each side,
  // centred on the 240-pixel width.
  if (registeredFlag) {
   g.setClip(0, 0, 240, 320);
   g.setColor(255, 0, 0);
   g.setFont(font);
   int textWidth = font.stringWidth("\u6ce8\u518c\u6210\u529f\uff01\u8c22\u8c22\u60a8\u7684\u652f\u6301\uff01");
   TextRenderer.drawPanel(g, panelImage, (240 - textWidth) / 2 - 20, 140, textWidth + 40, 60);
   g.drawString("\u6ce8\u518c\u6210\u529f\uff01\u8c22\u8c22\u60a8\u7684\u652f\u6301\uff01", (240 - textWidth) / 2, 160, 0);
  }
  drawEdgeBar(g, 0, 216, 320, (byte)1);
 }

 /**
  * While no send is pending, the text panel slides up 5 pixels per frame, from 320 to 15 in 61
  * frames; after that the page counter, the arrows and, on the last page, the confirm icon appear.
  * During a send it shows countdown / 10 (8 at the start) and the number of messages sent.
  */
 private void drawSendingScreen(Graphics gc) {
  gc.setClip(0, 0, 240, 320);
  gc.drawImage(menuBackground, 0, 0, 0);
  if (!sendPending) {
   TextRenderer.drawPanel(gc, panelImage, 0, scrollY - 15, 240, 320);
   gc.setClip(0, 0, 240, 320);
   gc.setFont(font);
   if (scrollY > 15) {
    scrollY -= 5;
    scrollTarget = scrollY;
   } else if (idleFrames < 50) {
    idleFrames++;
   }
   gc.setClip(0, scrollY, 240, 320);
   optionList.paintLines(gc, 33, scrollTarget, 17, selected, true);
   if (idleFrames <= 0) return;
   if (optionList.getPageCount() > 1) {
    TextRenderer.drawText(gc, new StringBuffer(String.valueOf(selected + 1)).append(" / ").append(optionList.getPageCount()).toString(), 120, 295, 17, 16777215, 0);
    drawIcon(gc, 210, 123, 3);
    if (leftArrowShown && leftAnimFrames < 5) {
     leftAnimFrames++;
     drawIcon(gc, 210, 123, 4);
    }
    if (rightArrowShown && rightAnimFrames < 5) {
     rightAnimFrames++;
     drawIcon(gc, 210, 123, 7);
    }
   }
   if (selected == optionList.getPageCount() - 1) {
    drawIcon(gc, 15, 285, 1);
   }
   drawIcon(gc, 195, 290, 2);
  } else {
   gc.setClip(0, 0, 240, 320);
   gc.setFont(font);
   TextRenderer.drawText(gc, new StringBuffer("\u5012\u8ba1\u65f6\uff1a").append(countdown / 10).toString(), 120, 100, 17, 255, 16777215);
   TextRenderer.drawText(gc, new StringBuffer("\u5f53\u524d\u7b2c").append(sentShown).append("\u6761").toString(), 120, 130, 17, 255, 16777215);
   TextRenderer.drawText(gc, "\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u540e", 120, 160, 17, 16711680, 16777215);
   TextRenderer.drawText(gc, "\u8bf7\u4e0d\u8981\u9000\u51fa\u6e38\u620f", 120, 190, 17, 16711680, 16777215);
  }
 }

 private void drawAboutScreen(Graphics g) {
  drawItemBackground(g);
  g.setClip((240 - menuTitle2.getWidth()) / 2, 0, 94, 30);
  // The about title is row 5, found at its position in each of the four menuRows layouts.
  if (GameTextTable.menuRows.length == 6 && !urlShown || GameTextTable.menuRows.length == 7 && urlShown) {
   if (urlShown) {
    g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[5] * 30, 0);
   } else {
    g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[4] * 30, 0);
   }
  } else if (urlShown) {
   g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[4] * 30, 0);
  } else {
   g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[3] * 30, 0);
  }
  g.setClip(0, 0, 240, 320);
  optionList.paintLines(g, 33, 48, 17, selected, true);
  if (optionList.getPageCount() > 1) {
   TextRenderer.drawText(g, new StringBuffer(String.valueOf(selected + 1)).append(" / ").append(optionList.getPageCount()).toString(), 120, 294 + (14 - smallFont.getHeight()) / 2 - 30, 17, 16777215, 0);
   drawIcon(g, 210, 123, 3);
   if (leftArrowShown && leftAnimFrames < 5) {
    leftAnimFrames++;
    drawIcon(g, 210, 123, 4);
   }
   if (rightArrowShown && rightAnimFrames < 5) {
    rightAnimFrames++;
    drawIcon(g, 210, 123, 7);
   }
  }
  drawIcon(g, 195, 290, 2);
 }

 /**
  * Loads itemBG on demand, because several screens drop it when they are left.
  */
 public final void drawItemBackground(Graphics g) {
  if (itemBackground == null) {
   itemBackground = images.get("itemBG");
  }
  g.setClip(0, 0, 240, 320);
  g.drawImage(itemBackground, 0, 0, 0);
 }

 /**
  * Draws backdrop over the whole 240x320 area.
  */
 public final void drawOverlay(Graphics graphics) {
  graphics.setClip(0, 0, 240, 320);
  graphics.drawImage(backdrop, 0, 0, 0);
 }

 /**
  * The exit title is row 6, found at its position in each layout; the question comes from
  * promptTexts[1].
  */
 private void drawExitScreen(Graphics g) {
  drawItemBackground(g);
  g.setClip((240 - menuTitle2.getWidth()) / 2, 0, 94, 30);
  if (GameTextTable.menuRows.length == 6 && !urlShown || GameTextTable.menuRows.length == 7 && urlShown) {
   if (urlShown) {
    g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[6] * 30, 0);
   } else {
    g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[5] * 30, 0);
   }
  } else if (urlShown) {
   g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[5] * 30, 0);
  } else {
   g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[4] * 30, 0);
  }
  g.setClip(0, 0, 240, 320);
  TextRenderer.drawText(g, GameTextTable.promptTexts[1], 120, 160, 17, 16711680, 0);
  drawIcon(g, 15, 285, 1);
  drawIcon(g, 195, 290, 2);
 }

 /**
  * Three prompt lines are stacked around y 160, spaced by the font height.
  */
 private void drawExitLinkScreen(Graphics g) {
  drawItemBackground(g);
  g.setClip((240 - menuTitle2.getWidth()) / 2, 0, 94, 30);
  if (GameTextTable.menuRows.length == 6 && !urlShown || GameTextTable.menuRows.length == 7 && urlShown) {
   if (urlShown) {
    g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[6] * 30, 0);
   } else {
    g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[5] * 30, 0);
   }
  } else if (urlShown) {
   g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[5] * 30, 0);
  } else {
   g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, 0 - GameTextTable.menuRows[4] * 30, 0);
  }
  g.setClip(0, 0, 240, 320);
  TextRenderer.drawText(g, GameTextTable.promptTexts[4], 120, 160 - smallFont.getHeight() - 5, 17, 16711680, 0);
  TextRenderer.drawText(g, GameTextTable.promptTexts[5], 120, 160, 17, 16711680, 0);
  TextRenderer.drawText(g, GameTextTable.promptTexts[6], 120, 165 + smallFont.getHeight(), 17, 16711680, 0);
  drawIcon(g, 15, 285, 1);
  drawIcon(g, 195, 290, 2);
 }

 private void drawVisitPrompt(Graphics g) {
  g.setClip(0, 0, 240, 320);
  g.setColor(0);
  g.fillRect(0, 0, 240, 320);
  drawItemBackground(g);
  g.setClip((240 - menuTitle2.getWidth()) / 2, 0, 240, 30);
  // Shows title row 8, the 30-pixel row at offset 240 in menuTitle2.
  g.drawImage(menuTitle2, (240 - menuTitle2.getWidth()) / 2, -240, 0);
  g.setClip(0, 0, 240, 320);
  optionList.paintLines(g, 33, 160, 17, selected, true);
  drawIcon(g, 15, 285, 1);
  drawIcon(g, 195, 290, 2);
 }

 //读取计费配置：每项以"&&"分隔，各项按所选短信中心下标取值
 private void loadServerConfig() {
  TextLoader configLoader = new TextLoader();
  String config = configLoader.read("tt");
  // Each setting is found as "@key=" followed by a value that ends with "\r\n"; without that line
  // ending, substring throws. The gamename value is read and then discarded.
  int pos = config.indexOf("@gamename=", 0);
  int eq = config.indexOf("=", pos);
  int nl = config.indexOf("\r\n", eq);
  config.substring(eq + 1, nl);
  // The @s= value lists SMS ports separated by "&&". For example, "a&&b&&c" is cut at positions 1
  // and 4 into "a" and "b", and the rest "c" is added after the loop.
  pos = config.indexOf("=", config.indexOf("@s=", nl));
  nl = config.indexOf("\r\n", pos);
  String tmpStr = config.substring(pos + 1, nl);
  Vector list = new Vector();
  int start = 0;
  int idx = 0;
  while ((idx = tmpStr.indexOf("&&", idx)) != -1) {
   list.addElement(tmpStr.substring(start, idx));
   start = idx + 2;
   idx = start;
  }
  list.addElement(tmpStr.substring(start, tmpStr.length()));
  String[] smsPorts = new String[list.size()];
  for (int i = 0; i < smsPorts.length; i++) {
   smsPorts[i] = (String)list.elementAt(i);
  }
  list.removeAllElements();
  pos = config.indexOf("=", config.indexOf("@c=", 0));
  nl = config.indexOf("\r\n", pos);
  tmpStr = config.substring(pos + 1, nl);
  list = new Vector();
  start = 0;
  idx = 0;
  while ((idx = tmpStr.indexOf("&&", idx)) != -1) {
   list.addElement(tmpStr.substring(start, idx));
   start = idx + 2;
   idx = start;
  }
  list.addElement(tmpStr.substring(start, tmpStr.length()));
  String[] smsCodes = new String[list.size()];
  for (int i = 0; i < smsCodes.length; i++) {
   smsCodes[i] = (String)list.elementAt(i);
  }
  list.removeAllElements();
  pos = config.indexOf("=", config.indexOf("@pp=", 0));
  nl = config.indexOf("\r\n", pos);
  tmpStr = config.substring(pos + 1, nl);
  list = new Vector();
  start = 0;
  idx = 0;
  while ((idx = tmpStr.indexOf("&&", idx)) != -1) {
   list.addElement(tmpStr.substring(start, idx));
   start = idx + 2;
   idx = start;
  }
  list.addElement(tmpStr.substring(start, tmpStr.length()));
  // Prompts and prices are sized by the number of codes: with fewer entries the rest stay null or
  // 0, and with more the array overflows.
  String[] prompts = new String[smsCodes.length];
  int count = list.size();
  for (int i = 0; i < count; i++) {
   prompts[i] = (String)list.elementAt(i);
  }
  list.removeAllElements();
  pos = config.indexOf("=", config.indexOf("@onePrice=", 0));
  nl = config.indexOf("\r\n", pos);
  tmpStr = config.substring(pos + 1, nl);
  list = new Vector();
  start = 0;
  idx = 0;
  while ((idx = tmpStr.indexOf("&&", idx)) != -1) {
   list.addElement(tmpStr.substring(start, idx));
   start = idx + 2;
   idx = start;
  }
  list.addElement(tmpStr.substring(start, tmpStr.length()));
  int[] prices = new int[smsCodes.length];
  count = list.size();
  for (int i = 0; i < count; i++) {
   prices[i] = Integer.parseInt((String)list.elementAt(i));
  }
  list.removeAllElements();
  pos = config.indexOf("=", config.indexOf("@noID=", 0));
  nl = config.indexOf("\r\n", pos);
  // @noID= gives, for each code in turn, "none" or a comma list of ids. For example, "1,3&&none"
  // gives excEcos[0] = {1, 3} and leaves excEcos[1] null; an empty value leaves excEcos null.
  int[][] excEcos = null;
  tmpStr = config.substring(pos + 1, nl);
  if (tmpStr != null && !tmpStr.equals("")) {
   list = new Vector();
   start = 0;
   idx = 0;
   while ((idx = tmpStr.indexOf("&&", idx)) != -1) {
    list.addElement(tmpStr.substring(start, idx));
    start = idx + 2;
    idx = start;
   }
   list.addElement(tmpStr.substring(start, tmpStr.length()));
   count = list.size();
   excEcos = new int[smsCodes.length][];
   for (int i = 0; i < count; i++) {
    String excludedItem = (String)list.elementAt(i);
    if (!excludedItem.equals("none")) {
     Vector list1 = new Vector();
     int start1 = 0;
     int idx1 = 0;
     while ((idx1 = excludedItem.indexOf(",", idx1)) != -1) {
      list1.addElement(excludedItem.substring(start1, idx1));
      start1 = idx1 + 1;
      idx1 = start1;
     }
     list1.addElement(excludedItem.substring(start1, excludedItem.length()));
     int idCount = list1.size();
     excEcos[i] = new int[idCount];
     for (int j = 0; j < idCount; j++) {
      String exEcoId = (String)list1.elementAt(j);
      excEcos[i][j] = Integer.parseInt(exEcoId);
     }
     list1.removeAllElements();
    }
   }
   list.removeAllElements();
  }
  // The index chosen here selects the port, code, prompt and price together, so all four lists
  // must be in the same order.
  int selectedIndex = SmsCenterSelector.selectSmscIndex(excEcos);
  smsPort = smsPorts[selectedIndex];
  smsCode = smsCodes[selectedIndex];
  smsPrompt = prompts[selectedIndex];
  unitPrice = prices[selectedIndex];
  pos = config.indexOf("=", config.indexOf("@logo=", 0));
  nl = config.indexOf("\r\n", pos);
  String logoStr = config.substring(pos + 1, nl);
  // The link counts as present only if @url= has a non-empty value.
  hasUrl = true;
  pos = config.indexOf("=", config.indexOf("@url=", 0));
  nl = config.indexOf("\r\n", pos);
  url = config.substring(pos + 1, nl);
  if (url == null || url.equals("")) {
   hasUrl = false;
  }
  list = new Vector();
  if (logoStr != null && !logoStr.equals("")) {
   start = 0;
   idx = 0;
   while ((idx = logoStr.indexOf("&&", idx)) != -1) {
    list.addElement(logoStr.substring(start, idx));
    start = idx + 2;
    idx = start;
   }
   list.addElement(logoStr.substring(start, logoStr.length()));
  }
  extraNotes = new String[list.size()];
  list.copyInto(extraNotes);
  list.removeAllElements();
  // Looked up without "@". The value starts 8 characters after the match, right after "control=",
  // and runs to "\r\n" or to the end of the text; only "true" or "t" turns it on.
  pos = config.indexOf("control=", 0);
  nl = config.indexOf("\r\n", pos + 1);
  if (nl == -1) {
   nl = config.length();
  }
  String ctrlFlag;
  if (pos != -1 && ((ctrlFlag = config.substring(pos + 8, nl)).equals("true") || ctrlFlag.equals("t"))) {
   useControl = true;
  } else {
   useControl = false;
  }
  // The about screen shows this value as its text.
  pos = config.indexOf("=", config.indexOf("@about=", 0));
  nl = config.indexOf("\r\n", pos);
  aboutText = config.substring(pos + 1, nl);
 }

 static {
  // Starting values for the shared flags and counters; loadRegistration later replaces the two
  // send counts with the stored ones.
  GameCanvas.skipSaved = false;
  GameCanvas.sentCount = 0;
  GameCanvas.paidCount = 0;
  GameCanvas.urlShown = false;
  GameCanvas.newGame = false;
  GameCanvas.savedSlot = 0;
  GameCanvas.selectedLevel = 0;
 }

}
