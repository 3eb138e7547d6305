import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Hiding the canvas must set pauseFlag and queue state 66. While the flag is set, fire leaves it
 * unchanged; the left soft key clears it, and the world then reaches 66.
 */
public class PauseTest {
  @Test
  public void hidingPausesTheFightAndTheLeftSoftKeyResumes() throws Exception {
    GameCanvas canvas = Game.toMainMenu();
    BattleScreen world = Game.toFight();
    canvas.hideNotify();
    assertEquals((byte) 1, Game.get(GameCanvas.class, "pauseFlag"));
    assertEquals(66, world.nextState);
    canvas.showNotify();
    Game.tap(Game.FIRE);
    assertEquals((byte) 1, Game.get(GameCanvas.class, "pauseFlag"));
    Game.tap(Game.SOFT1);
    assertEquals((byte) 0, Game.get(GameCanvas.class, "pauseFlag"));
    Game.waitFor(() -> world.currentState == 66);
    Game.assertNoErrors();
  }
}
