/** Shared static tables and counters used across the game. */
public final class LayoutTables {

  public static int[] tabStops      = new int[10];
  public static int[] tabWidths     = new int[10];
  public static int tabCount;
  public static int tabIndex;
  public static Animation[] animations = new Animation[100];
  public static int[] animationX    = new int[100];
  public static int[] animationY    = new int[100];
  public static boolean[] animationActive = new boolean[100];
  public static int animationCount;
  public static int[] objectIds     = new int[100];
  public static int[] objectX       = new int[100];
  public static int[] objectY       = new int[100];
  public static int objectCount;
  public static String[] names;
  public static int nameCount;
  public static int[] nameValues;
  public static String[] descriptions;
  public static String[] messages;
  public static String[] titles;

  public static int[] statTable0 = new int[20];
  public static int[] statTable1 = new int[20];
  public static int[] statTable2 = new int[20];
  public static int[] statTable3 = new int[20];
  public static int[] statTable4 = new int[20];

  /** Tier thresholds; index 2 and the tail stay 0. */
  public static int[] tierThresholds = { 365, 385, 0, 875, 905,
                                         1065, 1265, 1305, 1495, 1665,
                                         1685, 1865, 2065, 2265, 2465,
                                         0, 0, 0, 0, 0,
                                         0, 0, 0, 0, 0 };
  public static int[] tierValues     = new int[20];
  public static int[] tierBonuses    = new int[20];
  /** Level thresholds; the tail stays 0. */
  public static int[] levelThresholds = { 120, 260, 380, 500, 700,
                                          960, 1200, 1500, 1900, 2350,
                                          2870, 0, 0, 0, 0,
                                          0, 0, 0, 0, 0 };
  public static int[] tierCosts      = { 100, 600, 1000, 1900, 2890,
                                         3560, 4560, 5630, 6300, 7000,
                                         8900, 9600, 10000 };

  // nine groups, each: counts, texts and values
  public static int[] groupCounts0    = new int[5];
  public static String[] groupTexts0  = new String[100];
  public static int[] groupValues0    = new int[100];
  public static int[] groupCounts1    = new int[5];
  public static String[] groupTexts1  = new String[100];
  public static int[] groupValues1    = new int[100];
  public static int[] groupCounts2    = new int[5];
  public static String[] groupTexts2  = new String[100];
  public static int[] groupValues2    = new int[100];
  public static int[] groupCounts3    = new int[5];
  public static String[] groupTexts3  = new String[100];
  public static int[] groupValues3    = new int[100];
  public static int[] groupCounts4    = new int[5];
  public static String[] groupTexts4  = new String[100];
  public static int[] groupValues4    = new int[100];
  public static int[] groupCounts5    = new int[5];
  public static String[] groupTexts5  = new String[100];
  public static int[] groupValues5    = new int[100];
  public static int[] groupCounts6    = new int[5];
  public static String[] groupTexts6  = new String[100];
  public static int[] groupValues6    = new int[100];
  public static int[] groupCounts7    = new int[5];
  public static String[] groupTexts7  = new String[100];
  public static int[] groupValues7    = new int[100];
  public static int[] groupCounts8    = new int[5];
  public static String[] groupTexts8  = new String[100];
  public static int[] groupValues8    = new int[100];

  public static int[][] levelTable0 = new int[10][5];
  public static int[][] levelTable1 = new int[10][5];
  public static int[][] levelTable2 = new int[10][5];
  public static int[]   slotTable0  = new int[8];
  public static int[]   slotTable1  = new int[8];
  public static int[]   slotTable2  = new int[8];
  public static int[]   slotTable3  = new int[8];
  public static int[]   slotTable4  = new int[8];
  public static int[]   slotTable5  = new int[8];
  public static int[]   slotTable6  = new int[8];
  public static int[]   slotTable7  = new int[8];
  public static int[]   slotTable8  = new int[8];
  public static int[]   slotTable9  = new int[8];

  public static int[][] levelTable3 = new int[10][5];
  public static int[][] levelTable4 = new int[10][5];
  public static int[][] levelTable5 = new int[10][5];
  public static int[]   selection   = new int[3];
  public static int[][] records     = new int[5][200];
  public static int[] listTable0    = new int[10];
  public static int[] listTable1    = new int[10];
  public static int[] listTable2    = new int[10];
  public static int[] listTable3    = new int[10];

  public static int counter;
  public static int countdown;

}
