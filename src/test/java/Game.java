import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Starts the MIDlet in MicroEmulator, headless, once per test JVM, and drives it by keys. */
final class Game {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
  static MIDlet midlet;
  static GameCanvas canvas;

  /** Exceptions and load errors the game printed, MIDI's missing sound device aside. */
  static final java.util.List<String> errors = new java.util.Vector<String>();

  private static PrintStream watch(final PrintStream out) {
    return new PrintStream(new java.io.OutputStream() {
      private final StringBuilder line = new StringBuilder();

      public void write(int b) {
        out.write(b);
        if (b != '\n') {
          line.append((char) b);
          return;
        }
        String l = line.toString().trim();
        line.setLength(0);
        if ((l.matches("^[\\w.$]+(Exception|Error)\\b.*") && !l.contains("MidiUnavailable")) || l.endsWith(" error")) {
          errors.add(l);
        }
      }
    }, true);
  }

  static void assertNoErrors() {
    org.junit.Assert.assertEquals("[]", errors.toString());
  }

  static GameCanvas start() throws Exception {
    System.setOut(watch(System.out));
    System.setErr(watch(System.err));
    org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
        "--appclassloader", "system", "Main"});
    midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
    waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
    canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    return canvas;
  }

  /** Starts the game and goes through the logo (sound on), loading and title to the main menu. */
  static GameCanvas toMainMenu() throws Exception {
    start();
    waitFor(() -> (Integer) get(canvas, "logoStep") == 1);
    press(SOFT1);
    waitFor(() -> GameCanvas.lastState == -5 && (Integer) get(canvas, "titleFrames") >= 16);
    press(FIRE);
    waitFor(() -> GameCanvas.lastState == -6);
    return canvas;
  }

  /** From the main menu without a save: new-game menu, second item, into the fight. */
  static BattleScreen toFight() throws Exception {
    press(FIRE);
    waitFor(() -> GameCanvas.lastState == -20);
    press(DOWN);
    press(FIRE);
    waitFor(() -> world() != null && world().currentState == 41 && (Boolean) get(world(), "active"));
    return world();
  }

  /** Presses and releases a key, each time waiting until the game has taken it. */
  static void press(int keyCode) throws Exception {
    canvas.keyPressed(keyCode);
    waitFor(() -> (Integer) get(canvas, "pendingKey") == -1);
    canvas.keyReleased(keyCode);
    waitFor(() -> (Integer) get(canvas, "queueWrite") == 0);
  }

  /** Presses and releases a key without waiting: for screens that take no key in paint. */
  static void tap(int keyCode) {
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
  }

  static BattleScreen world() {
    return (BattleScreen) get(GameCanvas.class, "gameWorld");
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out; canvas state " + GameCanvas.lastState);
      }
      Thread.sleep(10);
    }
  }

  /** A field of an object, or a static field when target is a Class. */
  static Object get(Object target, String name) {
    try {
      Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
      Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(target instanceof Class ? null : target);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static void set(Object target, String name, Object value) {
    try {
      Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
      Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      f.set(target instanceof Class ? null : target, value);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
