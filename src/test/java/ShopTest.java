/*
 * Buys the first shop item with a score of 1000 and checks its level, the price taken and the
 * exchanged flag. It then tries again with 50 and checks that nothing changes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest {
  /**
   * The pause menu is opened only from the fight state. Each down moves one entry from continue,
   * so one down selects shop, the second of menuItems.
   */
  private static void toShop(BattleScreen world, int downs) throws Exception {
    if (world.currentState == 41) {
      Game.press(Game.SOFT1);
      Game.waitFor(() -> world.currentState == 66);
    }
    for (int i = 0; i < downs; i++) {
      Game.press(Game.DOWN);
    }
    Game.press(Game.FIRE);
    Game.waitFor(() -> world.currentState == 67);
  }

  @Test
  public void aPurchaseWithEnoughCoinsRaisesTheItemAndOneWithoutIsRefused() throws Exception {
    Game.toMainMenu();
    BattleScreen world = Game.toFight();
    LayoutTables.score = 1000;
    toShop(world, 1);
    Game.press(Game.FIRE);
    assertEquals(1, BattleScreen.upgradeLevels[0]);
    assertEquals(1000 - LayoutTables.upgradeTables[0][0], LayoutTables.score);
    assertTrue((Boolean) Game.get(world, "exchanged"));
    // The right soft key is pressed after the purchase result is no longer shown.
    Game.waitFor(() -> !(Boolean) Game.get(world, "resultShown"));
    Game.press(Game.SOFT2);
    Game.waitFor(() -> world.currentState == 66);
    LayoutTables.score = 50;
    // Back in the pause menu the selection is still on the shop, so no down is needed.
    toShop(world, 0);
    Game.press(Game.FIRE);
    assertEquals(1, BattleScreen.upgradeLevels[0]);
    // The test expects 50 to fall short of the price, so level, score and exchanged all stay as
    // before.
    assertEquals(50, LayoutTables.score);
    assertFalse((Boolean) Game.get(world, "exchanged"));
    Game.assertNoErrors();
  }
}
