/*
 * Follows start-up from the logo through loading and title to the main menu. It checks the texts
 * and settings that loading fills in, and the menu rows of a game with no save.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
  @Test
  public void logoSoundChoiceLoadingAndTitleLeadToTheMainMenu() throws Exception {
    GameCanvas canvas = Game.start();
    Game.waitFor(() -> GameCanvas.lastState == -2);
    // loading parsed a.txt, b.txt and tt
    assertEquals(70, LayoutTables.enemyCount);
    assertEquals("是", GameTextTable.deleteRecordTexts[1]);
    assertEquals("第四关：天台。", GameTextTable.levelDescriptions[3]);
    assertEquals("GAME04", GameCanvas.smsCode);
    assertEquals("10660000", GameCanvas.smsPort);
    assertEquals(2, GameCanvas.unitPrice);
    assertFalse(GameCanvas.useControl);
    Game.waitFor(() -> (Integer) Game.get(canvas, "logoStep") == 1);
    // The left soft key answers the logo's sound choice with sound on, which leads to state -4 and
    // then -5.
    Game.press(Game.SOFT1);
    Game.waitFor(() -> GameCanvas.lastState == -4);
    Game.waitFor(() -> GameCanvas.lastState == -5);
    assertEquals(4, LayoutTables.nameCount);
    assertEquals("注册正式版。", LayoutTables.messages[3]);
    // Fire is pressed only after 16 title frames, the same wait toMainMenu uses.
    Game.waitFor(() -> (Integer) Game.get(canvas, "titleFrames") >= 16);
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameCanvas.lastState == -6);
    // no save: new game, sound, help, about, exit
    assertArrayEquals(new byte[] {0, 4, 7, 5, 6}, GameTextTable.menuRows);
    Game.assertNoErrors();
  }
}
