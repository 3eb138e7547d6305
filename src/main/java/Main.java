import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet the phone starts: it shows the game canvas and runs its loop. */
public class Main extends MIDlet {
  private GameCanvas canvas;
  private boolean destroyed;

  protected void startApp() {
    if (canvas == null) {
      canvas = new GameCanvas(this, Display.getDisplay(this));
      Display.getDisplay(this).setCurrent(canvas);
      new Thread(canvas).start();
    } else {
      Display.getDisplay(this).setCurrent(canvas);
    }
  }

  protected void pauseApp() {
  }

  public synchronized void destroyApp(boolean unconditional) {
    if (destroyed) {
      return;
    }
    destroyed = true;
    notifyDestroyed();
  }
}
