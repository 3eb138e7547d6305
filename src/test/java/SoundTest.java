/*
 * Changes the volume on the sound screen, then checks that leaving saves it to record 1 of the
 * GameName store and that loadSaveData reads it back.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class SoundTest {
  @Test
  public void volumeGoesUpAndDownAndIsReadBackFromGameName() throws Exception {
    GameCanvas canvas = Game.toMainMenu();
    // The level starts at 6, and the level left after the ups and the down must be saved as the
    // first byte of the GameName record.
    assertEquals((byte) 6, Game.get(GameCanvas.class, "soundLevel"));
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == 2);
    Game.press(Game.UP);
    Game.press(Game.UP);
    Game.press(Game.UP);
    assertEquals((byte) 10, Game.get(GameCanvas.class, "soundLevel"));
    Game.press(Game.DOWN);
    Game.press(Game.SOFT1);
    Game.waitFor(() -> GameCanvas.lastState == -6);
    assertEquals(8, new RecordStore("GameName").readRecord(1)[0]);
    // the next start reads the level back
    Game.set(GameCanvas.class, "soundLevel", (byte) 0);
    Method load = GameCanvas.class.getDeclaredMethod("loadSaveData");
    load.setAccessible(true);
    load.invoke(canvas);
    assertEquals((byte) 8, Game.get(GameCanvas.class, "soundLevel"));
    Game.assertNoErrors();
  }
}
