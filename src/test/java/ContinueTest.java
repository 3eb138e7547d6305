/*
 * Runs a fight until the lives run out and continues it, then quits from the pause menu. It checks
 * that the save holds the stage, and that continuing from the main menu starts a new world at that
 * stage.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
  @Test
  public void livesRunOutThenReviveQuitAndContinueResumeTheLevel() throws Exception {
    Game.toMainMenu();
    BattleScreen world = Game.toFight();
    // With lives at 0 the fight reaches state 73. Fire from there must return to fight state 41
    // with lives set to the number in LayoutTables.titles[2].
    BattleScreen.lives = 0;
    Game.waitFor(() -> world.currentState == 73);
    Game.press(Game.FIRE);
    Game.waitFor(() -> world.currentState == 41);
    assertEquals(Integer.parseInt(LayoutTables.titles[2]), BattleScreen.lives);
    // pause menu, last entry, confirm: back to the main menu with the progress saved
    Game.press(Game.SOFT1);
    Game.waitFor(() -> world.currentState == 66);
    Game.press(Game.UP);
    Game.press(Game.FIRE);
    Game.waitFor(() -> world.currentState == 75);
    Game.press(Game.SOFT1);
    Game.waitFor(() -> GameCanvas.lastState == -6);
    // The first two bytes of record 1 match the stage 9 and mode 1 checked after continuing, and
    // the save puts row 3 first in the menu.
    byte[] saved = GameCanvas.infoStore.readRecord(1);
    assertEquals(9, saved[0]);
    assertEquals(1, saved[1]);
    assertEquals(3, GameTextTable.menuRows[0]);
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == -13);
    Game.press(Game.FIRE);
    // Continuing must build a new BattleScreen rather than reuse the old one.
    Game.waitFor(() -> Game.world() != world && Game.world().currentState == 41);
    assertEquals(1, BattleScreen.mode);
    assertEquals(9, BattleScreen.stage);
    Game.assertNoErrors();
  }
}
