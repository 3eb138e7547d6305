/*
 * Writes a save, picks the second new-game item over it, and checks that answering yes resets
 * record 1 and the lives.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DeleteRecordTest {
  @Test
  public void startingANewGameOverASaveAsksAndYesResetsTheSave() throws Exception {
    GameCanvas canvas = Game.toMainMenu();
    GameCanvas.infoStore.writeRecord(1, new byte[] {9, 2, 3, 1, 2, 1, 4, 1, 1, 0, 2, 0});
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == -20);
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == -19);
    // Up selects yes, so confirmChoice must be true before fire confirms.
    Game.press(Game.UP);
    assertTrue((Boolean) Game.get(canvas, "confirmChoice"));
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == -7);
    assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}, GameCanvas.infoStore.readRecord(1));
    // After the reset skipSaved is expected to be set and the lives back at 3.
    assertTrue(GameCanvas.skipSaved);
    assertEquals(3, BattleScreen.lives);
    Game.assertNoErrors();
  }
}
