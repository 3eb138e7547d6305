import javax.microedition.lcdui.Image;

/** Loads the image /name.png from the jar; a missing one is reported and gives null. */
public final class ImageBank {
  public Image get(String name) {
    return GraphicsUtil.loadImage(null, "/" + name + ".png");
  }
}
