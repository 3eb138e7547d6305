/*
 * Checks that confirming exit from the main menu destroys the MIDlet and stops the canvas loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
  @Test
  public void exitConfirmedDestroysTheMidlet() throws Exception {
    Game.toMainMenu();
    Game.press(Game.UP);
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == -9);
    Game.press(Game.SOFT1);
    Game.waitFor(() -> GameCanvas.lastState == -21);
    // Tap is used because press would wait for a key this screen never takes.
    Game.tap(Game.SOFT2);
    Game.waitFor(() -> (Boolean) Game.get(Game.midlet, "destroyed"));
    assertFalse((Boolean) Game.get(Game.canvas, "running"));
    Game.assertNoErrors();
  }
}
