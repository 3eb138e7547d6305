/** Static text tables: the lines /a.txt fills by index, and the fixed texts of the menus and the world. */
public final class GameTextTable {

  // filled by GameCanvas.loadDialogueText from /a.txt
  public static String[] dialogue1Lines      = new String[20];
  public static String[] dialogue2Lines      = new String[20];
  public static String[] innDaughterLines    = new String[20];
  public static String luoluoDownLine;
  public static String luoluoSighLine;
  public static String[] policeLines         = new String[20];
  public static String[] roleChosenLines     = new String[20];
  public static String[] maskedManLines      = new String[20];
  public static String[] maskedManReadyLines = new String[20];
  public static String[] stage2ReadyLines    = new String[20];
  public static String[] kongAppearLines     = new String[20];
  public static String[] kongDefeatedLines   = new String[20];
  public static String[] teammateLines       = new String[20];
  public static String[] afterDuelLines      = new String[20];
  public static String[] heroInfo            = new String[20];
  public static String helpInfo = "";
  public static String[] levelDescriptions   = new String[20];
  public static String[] maskedManWalkLines  = new String[20];
  public static String[] deleteRecordTexts   = new String[20];

  /** Rows of Menuname1/Menuname2 shown by the main menu, set by GameCanvas. */
  public static byte[] menuRows;

  public static String[] levelTitles = { "第一关", "第二关", "第三关", "第四关" };
  public static String[] levelIntros = { "酒店", "街道", "仓库", "天台" };
  /** [1] exit question; [4] to [6] the visit-site question. */
  public static String[] promptTexts = { "", "确定退出游戏吗？", "", "", "访问网站会退出游戏，", "并可能产生流量费用。", "是否访问？" };

  // pause menu (state 66): continue, shop, status, help, back to the main menu
  public static String[] menuItems = { "继续游戏", "商店", "状态", "帮助", "返回菜单" };

  // shop (state 67): names and descriptions of the four items
  public static String[] shopItemNames = { "加速", "升级", "蓄力", "加命" };
  public static String[] introTexts0 = { "提高移动速度。" };
  public static String[] introTexts1 = { "提高等级，增加生命上限。" };
  public static String[] introTexts2 = { "加快异能蓄力。" };
  public static String[] introTexts3 = { "增加一条命。" };

  // status screen (state 68): rows of Attribute.png, and the skills with their levels
  public static int[] attributeFrames = { 0, 1, 2, 3 };
  public static String[] skillNames = { "等级", "速度", "蓄力" };

  // tutorial story text, one set per step that shows text
  public static String[] storyLines = { "欢迎来到试炼场！", "先学习移动：[6]右，[2]上，[8]下，[4]左。" };
  public static String[] storyLinesStep4 = { "连按两次方向键可以奔跑。" };
  public static String[] storyLinesStep7 = { "按[5]攻击，连续按可以连击。" };
  public static String[] storyLinesStep9 = { "按住[1]蓄积能量。" };
  public static String[] storyLinesStep11 = { "能量满后按[3]释放异能。" };
  public static String[] storyLinesStep13 = { "用[5]打倒眼前的敌人。" };
  public static String[] storyLinesStep15 = { "试炼完成！" };
}
