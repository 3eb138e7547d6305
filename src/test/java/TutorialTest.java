/*
 * Walks from the main menu into the tutorial fight and plays it to the end, pressing fire at each
 * story pause, with a limit of 150 seconds. It then checks that the menu comes back with the
 * cursor at 1 and the new-game flag cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest {
  @Test
  public void tutorialRunsItsStepsOnTheKeysItAsksFor() throws Exception {
    GameCanvas canvas = Game.toMainMenu();
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == -20);
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == -17);
    Game.press(Game.FIRE);
    Game.waitFor(() -> Game.world() != null && Game.world().currentState == 70);
    assertEquals(0, BattleScreen.mode);
    assertEquals(9, BattleScreen.stage);
    // each story text asks for [5] to go on; the steps between play by themselves
    long end = System.currentTimeMillis() + 150000;
    // The loop ends only at step 16 in state 41, and if time runs out the assert reports the step
    // that was reached.
    while (!(BattleScreen.storyStep == 16 && Game.world().currentState == 41)) {
      assertTrue("tutorial stuck at step " + BattleScreen.storyStep, System.currentTimeMillis() < end);
      if (Game.world().currentState == 70) {
        Game.press(Game.FIRE);
      }
      Thread.sleep(50);
    }
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == -20);
    assertEquals(1, canvas.menuCursor);
    assertFalse(GameCanvas.newGame);
    Game.assertNoErrors();
  }
}
