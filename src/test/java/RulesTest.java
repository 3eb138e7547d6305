/*
 * Unit checks of helpers that need no running game: key mapping, splitting, .ani frames and boxes,
 * SMS-centre group choice, box overlap and parent paths.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {
  @Test
  public void keyMapperTurnsDeviceCodesIntoGameKeys() {
    // Arrows and soft keys have negative codes, and digits have the character codes 48 to 57,
    // giving 0 to 9. '*' is 42 and '#' is 35, while -8 and 65 map to -1.
    int[][] pairs = {{-1, 2}, {-2, 8}, {-3, 4}, {-4, 6}, {-5, 5}, {-6, 10}, {-7, 11},
        {48, 0}, {49, 1}, {51, 3}, {57, 9}, {42, 12}, {35, 13}, {-8, -1}, {65, -1}};
    for (int[] pair : pairs) {
      assertEquals("key " + pair[0], pair[1], KeyMapper.map(pair[0]));
    }
  }

  @Test
  public void splitTrimsTokensAndKeepsEmptyOnes() {
    // Splitting " a||\nb c |" on "|" gives " a", "", "\nb c ", "", and trimming makes them "a",
    // "", "b c", "". The last empty token comes from the text ending in the separator.
    assertArrayEquals(new String[] {"a", "", "b c", ""}, Animation.split(" a||\nb c |", "|"));
    // Null text gives an empty array, not one empty token.
    assertArrayEquals(new String[0], Animation.split(null, "|"));
  }

  @Test
  public void aniFramesAndBoxesClampToTheActionAndNullGivesNothing() {
    Animation hero = new Animation("/hero1.ani");
    // countActions stops where frameCount first returns 0, which happens past the last action, so
    // hero1.ani has nine actions.
    assertEquals(9, countActions(hero));
    assertEquals(27, Animation.frameCount(hero, 3));
    assertEquals(30, Animation.attackBoxAt(hero, 3, 2).width);
    assertEquals(0, Animation.attackBoxAt(hero, 3, 3).width);
    // a frame past the last is the last; an unknown action has no box
    assertEquals(25, Animation.bodyBoxAt(hero, 0, 5).width);
    // Action 9 is one past the last (0 to 8), so frameAt gives null and the box is all zeros.
    assertEquals(0, Animation.bodyBoxAt(hero, 9, 0).width);
    assertEquals(0, Animation.frameCount(null, 0));
    assertEquals(0, Animation.attackBoxAt(null, 0, 0).height);
  }

  /**
   * Counts from action 0 up to the first action with no frames; an empty action in the middle
   * would end the count there.
   */
  private static int countActions(Animation anim) {
    int n = 0;
    while (Animation.frameCount(anim, n) > 0) {
      n++;
    }
    return n;
  }

  @Test
  public void smsCenterGroupFollowsTheDeviceSmscAndTheExclusions() {
    int[][] groups = {{1, 2}, {5}, {99}};
    System.clearProperty("wireless.messaging.sms.smsc");
    // Both with no SMSC property and with null groups, the choice is group 0.
    assertEquals(0, SmsCenterSelector.selectSmscIndex(groups));
    assertEquals(0, SmsCenterSelector.selectSmscIndex(null));
    // Beijing is region 1: group 0 excludes it, group 1 does not
    System.setProperty("wireless.messaging.sms.smsc", "+8613800100500");
    assertEquals(1, SmsCenterSelector.selectSmscIndex(groups));
    // a region every group covers falls back to 0
    System.setProperty("wireless.messaging.sms.smsc", "+8613800210500");
    // Here both groups hold 2, so 0 is returned. In the next line the null group is taken as
    // excluding nothing, so group 1 is chosen.
    assertEquals(0, SmsCenterSelector.selectSmscIndex(new int[][] {{2}, {2, 99}}));
    assertEquals(1, SmsCenterSelector.selectSmscIndex(new int[][] {{2}, null}));
    // a Unicom number takes the first group that holds 99
    System.setProperty("wireless.messaging.sms.smsc", "+8613010200500");
    assertEquals(2, SmsCenterSelector.selectSmscIndex(groups));
    // a number in no region gives 0
    System.setProperty("wireless.messaging.sms.smsc", "+8613899999999");
    assertEquals(0, SmsCenterSelector.selectSmscIndex(groups));
    System.clearProperty("wireless.messaging.sms.smsc");
  }

  @Test
  public void boxesOverlapOnlyWhenTheyShareInnerPoints() {
    // Each box is x, y, width, height. Boxes that only touch at an edge, like x = 10 in the third
    // case or (10, 10) in the fourth, do not overlap.
    assertTrue(GraphicsUtil.overlaps(0, 0, 10, 10, 5, 5, 10, 10));
    assertTrue(GraphicsUtil.overlaps(10, 10, 10, 10, 1, 1, 10, 10));
    assertFalse(GraphicsUtil.overlaps(0, 0, 10, 10, 10, 0, 10, 10));
    assertFalse(GraphicsUtil.overlaps(10, 10, 10, 10, 0, 0, 10, 10));
    // parentPath drops the last slash and what follows it, giving "" for a file at the root.
    assertEquals("/logo", GraphicsUtil.parentPath("/logo/bg.png"));
    assertEquals("", GraphicsUtil.parentPath("/bg.png"));
  }
}
