/** Shared static tables and counters used across the game. */
public final class LayoutTables {

  /**
   * Both have ten slots, so any index from 0 to 9 reads a value from each; all start at 0.
   */
  public static int[] beginSpritesX      = new int[10];
  public static int[] beginSpritesY     = new int[10];
  /**
   * Like every static int here, shakeTime, screenMove and mapLength start at 0 until other code
   * writes them.
   */
  public static int shakeTime;
  public static int screenMove;
  /**
   * The seven enemy arrays from here to enemyY all hold 100 slots, so an index valid in one is
   * valid in all; enemyAnims starts as 100 null references, the rest as zeros or false.
   */
  public static Animation[] enemyAnims = new Animation[100];
  public static int[] enemyFrames    = new int[100];
  public static int[] enemyActions    = new int[100];
  public static boolean[] enemyFacingRight = new boolean[100];
  public static int mapLength;
  public static int[] enemyTypes     = new int[100];
  public static int[] enemyX       = new int[100];
  public static int[] enemyY       = new int[100];
  public static int enemyCount;
  /**
   * names, nameValues, descriptions, messages and titles get no array here, so they stay null
   * until other code assigns them; nameCount starts at 0.
   */
  public static String[] names;
  public static int nameCount;
  public static int[] nameValues;
  public static String[] descriptions;
  public static String[] messages;
  public static String[] titles;

  /**
   * Five life tables of 20 ints each, all 0 until filled elsewhere.
   */
  public static int[] enemyLife1 = new int[20];
  public static int[] enemyLife2 = new int[20];
  public static int[] enemyLife3 = new int[20];
  public static int[] enemyLife4 = new int[20];
  public static int[] enemyLife5 = new int[20];

  /** Tier thresholds; index 2 and the tail stay 0. */
  public static int[] tierThresholds = { 365, 385, 0, 875, 905,
                                         1065, 1265, 1305, 1495, 1665,
                                         1685, 1865, 2065, 2265, 2465,
                                         0, 0, 0, 0, 0,
                                         0, 0, 0, 0, 0 };
  public static int[] treePositions     = new int[20];
  public static int[] grassPositions    = new int[20];
  /** Level thresholds; the tail stays 0. */
  public static int[] levelThresholds = { 120, 260, 380, 500, 700,
                                          960, 1200, 1500, 1900, 2350,
                                          2870, 0, 0, 0, 0,
                                          0, 0, 0, 0, 0 };
  /**
   * tierCosts holds 13 ascending values, fewer than the 25 slots of tierThresholds, so a
   * tierThresholds index above 12 is out of range here.
   */
  public static int[] tierCosts      = { 100, 600, 1000, 1900, 2890,
                                         3560, 4560, 5630, 6300, 7000,
                                         8900, 9600, 10000 };

  // nine groups, each: counts, texts and values
  public static int[] firstGo1    = new int[5];
  /**
   * In each of the nine groups the int array declared first has 5 slots, while the String and int
   * arrays after it have 100, so indexes 5 to 99 are valid only for the latter two.
   */
  public static String[] sceneDialogue1  = new String[100];
  public static int[] firstEffect1    = new int[100];
  public static int[] firstGo2    = new int[5];
  public static String[] sceneDialogue2  = new String[100];
  public static int[] firstEffect2    = new int[100];
  public static int[] firstGo3    = new int[5];
  public static String[] sceneDialogue3  = new String[100];
  public static int[] firstEffect3    = new int[100];
  public static int[] firstGo4    = new int[5];
  public static String[] sceneDialogue4  = new String[100];
  public static int[] firstEffect4    = new int[100];
  public static int[] firstGo5    = new int[5];
  public static String[] sceneDialogue5  = new String[100];
  public static int[] firstEffect5    = new int[100];
  public static int[] firstGo6    = new int[5];
  public static String[] sceneDialogue6  = new String[100];
  public static int[] firstEffect6    = new int[100];
  public static int[] firstGo7    = new int[5];
  public static String[] sceneDialogue7  = new String[100];
  public static int[] firstEffect7    = new int[100];
  public static int[] firstGo8    = new int[5];
  public static String[] sceneDialogue8  = new String[100];
  public static int[] firstEffect8    = new int[100];
  public static int[] firstGoExtra    = new int[5];
  public static String[] dialogueExtra  = new String[100];
  public static int[] firstEffectExtra    = new int[100];

  /**
   * The three stage 1 tables share the shape of 10 rows of 5, so a row and column valid in one is
   * valid in all.
   */
  public static int[][] stage1Layouts = new int[10][5];
  public static int[][] stage1EnemyX = new int[10][5];
  public static int[][] stage1EnemyY = new int[10][5];
  /**
   * The ten arrays from enemyAttack1 to heroLifeValues each hold 8 ints.
   */
  public static int[]   enemyAttack1  = new int[8];
  public static int[]   enemyAttack2  = new int[8];
  public static int[]   enemyAttack3  = new int[8];
  public static int[]   enemyAttack4  = new int[8];
  public static int[]   enemyAttack5  = new int[8];
  public static int[]   fancyChanges  = new int[8];
  public static int[]   heroRunValues  = new int[8];
  public static int[]   heroForwardValues  = new int[8];
  public static int[]   heroPowerValues  = new int[8];
  public static int[]   heroLifeValues  = new int[8];

  /**
   * Same 10 by 5 shape as the stage 1 tables.
   */
  public static int[][] stage2Layouts = new int[10][5];
  public static int[][] stage2EnemyX = new int[10][5];
  public static int[][] stage2EnemyY = new int[10][5];
  public static int[]   counterPositions   = new int[3];
  /**
   * upgradeTables has 5 rows of 200 ints; the four position tables after it have 10 slots each.
   */
  public static int[][] upgradeTables     = new int[5][200];
  public static int[] cabinetPositions    = new int[10];
  public static int[] balloonPositions    = new int[10];
  public static int[] deskPositions    = new int[10];
  public static int[] pillarPositions    = new int[10];

  /**
   * score and countdown start at 0; nothing in this class changes them.
   */
  public static int score;
  public static int countdown;

}
