/*
 * Opens help, then about, and checks for each that its two pages wrap in both directions before
 * the right soft key returns to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest {
  private static void pages(GameCanvas canvas) throws Exception {
    assertEquals(2, GameCanvas.optionList.getPageCount());
    assertEquals(0, canvas.selected);
    Game.press(Game.DOWN);
    assertEquals(1, canvas.selected);
    Game.press(Game.DOWN);
    // Down past the last of the two pages wraps to the first, and up from the first wraps to the
    // last.
    assertEquals(0, canvas.selected);
    Game.press(Game.UP);
    assertEquals(1, canvas.selected);
    Game.press(Game.SOFT2);
    Game.waitFor(() -> GameCanvas.lastState == -6);
  }

  @Test
  public void helpAndAboutPageUpAndDownAndWrap() throws Exception {
    GameCanvas canvas = Game.toMainMenu();
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == 1);
    pages(canvas);
    // The main menu keeps the help row selected after returning, so one down reaches about.
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == 4);
    assertTrue(((String) Game.get(GameCanvas.class, "aboutText")).startsWith("格斗动作游戏"));
    pages(canvas);
    Game.assertNoErrors();
  }
}
