/*
 * Starts level one and checks the size of the enemy table, that up moves the hero, and that fire
 * in the end takes life from the first enemy.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
  @Test
  public void levelOneLoadsSeventyEnemiesAndTheHeroMovesAndHits() throws Exception {
    Game.toMainMenu();
    BattleScreen world = Game.toFight();
    assertEquals(1, BattleScreen.mode);
    assertEquals(70, LayoutTables.enemyCount);
    int[] cells = (int[]) Game.get(world, "enemyHp");
    assertEquals(70, cells.length);
    // Cell 1 of enemyHp starts at the level-one life enemyLife1[0]; the loop below watches that
    // cell.
    assertEquals(LayoutTables.enemyLife1[0], cells[1]);
    int y = (Integer) Game.get(BattleScreen.class, "baseY");
    Game.press(Game.UP);
    Game.waitFor(() -> (Integer) Game.get(BattleScreen.class, "baseY") < y);
    // the first enemy comes to the hero; attacks take life from it
    long end = System.currentTimeMillis() + 40000;
    // Fire is pressed until a hit lands, failing after 40 seconds rather than the 20 that waitFor
    // allows.
    while (cells[1] == LayoutTables.enemyLife1[0]) {
      assertTrue("no hit landed", System.currentTimeMillis() < end);
      Game.press(Game.FIRE);
    }
    assertTrue(cells[1] < LayoutTables.enemyLife1[0]);
    Game.assertNoErrors();
  }
}
