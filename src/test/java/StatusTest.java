/*
 * Drives a fight through the pause and status screens, checks that the first status value equals
 * the hero's life field and that the icon image is loaded, then backs out and expects no errors.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StatusTest {
  @Test
  public void pauseMenuOpensTheStatusScreenAndBackReturnsToThePauseMenu() throws Exception {
    Game.toMainMenu();
    BattleScreen world = Game.toFight();
    Game.press(Game.SOFT1);
    // Each waitFor blocks until the world state changes, so the following presses act on the new
    // screen instead of racing the switch.
    Game.waitFor(() -> world.currentState == 66);
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    Game.waitFor(() -> world.currentState == 68);
    int[] info = (int[]) Game.get(world, "statusValues");
    assertEquals(Game.get(world, "heroLife"), info[0]);
    assertNotNull(GameCanvas.iconImage);
    Game.press(Game.RIGHT);
    Game.press(Game.SOFT2);
    Game.waitFor(() -> world.currentState == 66);
    Game.assertNoErrors();
  }
}
