/*
 * Opens each main menu screen in turn, and checks that a save adds a row when the menu is entered
 * again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
  /**
   * The selection stays put after going back, so each open with one down steps a row further:
   * sound (2), help (1), about (4), exit (-9).
   */
  private static void open(int downs, int state) throws Exception {
    for (int i = 0; i < downs; i++) {
      Game.press(Game.DOWN);
    }
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == state);
  }

  private static void back(int key) throws Exception {
    Game.press(key);
    Game.waitFor(() -> GameCanvas.lastState == -6);
  }

  @Test
  public void upDownAndSelectOpenEachScreenAndContinueNeedsASave() throws Exception {
    Game.toMainMenu();
    open(1, 2);
    back(Game.SOFT2);
    open(1, 1);
    back(Game.SOFT2);
    open(1, 4);
    back(Game.SOFT2);
    open(1, -9);
    back(Game.SOFT2);
    assertEquals(5, GameTextTable.menuRows.length);
    // a saved game adds Continue at the top when the menu is entered again
    GameCanvas.infoStore.writeRecord(1, new byte[] {9, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0});
    // No down is needed because the selection is still on exit; going back from there rebuilds the
    // rows with row 3 first.
    open(0, -9);
    back(Game.SOFT2);
    assertArrayEquals(new byte[] {3, 0, 4, 7, 5, 6}, GameTextTable.menuRows);
    Game.assertNoErrors();
  }
}
