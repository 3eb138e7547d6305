/*
 * Checks two parts apart from any game flow: a record store keyed by numeric id, and a layout that
 * splits tagged text into pages for a fixed size. The emulator is started once before both tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageAndLayoutTest {
  @BeforeClass
  public static void emulator() throws Exception {
    Game.start();
  }

  @Test
  public void recordsAreKeptByIdAndTheIdsBelowAreMadeEmpty() {
    RecordStore store = new RecordStore("test");
    assertNull(store.readRecord(1));
    // Writing id 3 into an empty store must leave ids 1 and 2 reading null, and id 4 past the end
    // stays null too.
    store.writeRecord(3, new byte[] {7});
    assertNull(store.readRecord(2));
    assertArrayEquals(new byte[] {7}, store.readRecord(3));
    store.writeRecord(3, new byte[] {8, 9});
    // A second RecordStore that reads by store name sees the overwrite, so records are found by
    // name and not only through the instance that wrote them.
    assertArrayEquals(new byte[] {8, 9}, new RecordStore().readStoreRecord("test", 3));
    assertNull(store.readRecord(4));
  }

  @Test
  public void textLayoutBreaksPagesOnTagsAndOnLength() {
    ColoredTextLayout layout = new ColoredTextLayout();
    layout.setSize(170, 60);
    layout.setText("one%p%two");
    assertEquals(2, layout.getPageCount());
    layout.setText("%c0%red%c% text");
    assertEquals(1, layout.getPageCount());
    StringBuilder lines = new StringBuilder();
    for (int i = 0; i < 20; i++) {
      lines.append("line%n%");
    }
    layout.setText(lines.toString());
    // Twenty forced line breaks at a height of 60 must spill past two pages.
    assertTrue(layout.getPageCount() > 2);
    // an empty text, or one of tags alone, is one empty page
    layout.setText("");
    assertEquals(1, layout.getPageCount());
    layout.setText("%c0%");
    // Painting a text of tags alone onto a tiny image must finish without throwing.
    layout.paint(Image.createImage(10, 10).getGraphics(), 0, 0, 0);
  }
}
