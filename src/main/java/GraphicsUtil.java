import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Small graphics helpers: image loading, a path helper, rect overlap testing
 *  and image-region drawing. */
public final class GraphicsUtil {
  /** Returns the part of `path` before its last "/", or "" when there is no
   *  "/" or it is the first character. */
  static String parentPath(String path) {
    int i = path.length() - 1;
    int j = path.length();
    String segment = path.substring(i, j);
    while (!segment.equals("/")) {
      if (--i >= 0) {
        j--;
        segment = path.substring(i, j);
      } else {
        break;
      }
    }
    String parent = "";
    if (i > 0) {
      parent = path.substring(0, i);
    }
    return parent;
  }

  /** Returns `current` if already loaded, otherwise loads and returns the bundled image. */
  public static Image loadImage(Image current, String resourcePath) {
    if (current != null) {
      return current;
    }
    try {
      current = Image.createImage(resourcePath);
    } catch (Exception ex) {
      System.out.println(new StringBuffer("createImage ").append(resourcePath).append(" error").toString());
    }
    return current;
  }

  /** Strict overlap test of the rect with a box of size (boxWidth, boxHeight) at (boxX, boxY). */
  public static boolean overlaps(int rectX, int rectY, int rectWidth, int rectHeight,
                                 int boxX, int boxY, int boxWidth, int boxHeight) {
    if (boxX > rectX - boxWidth &&
        boxX < rectX + rectWidth &&
        boxY > rectY - boxHeight &&
        boxY < rectY + rectHeight) {
      return true;
    }
    return false;
  }

  /** Draws a source region of an image at the given destination through the MIDP-2 API. */
  public static void drawImageRegion(Graphics g,
                               Image image,
                               int x_src,
                               int y_src,
                               int width,
                               int height,
                               int transform,
                               int x_dest,
                               int y_dest,
                               int anchor) {
    g.drawRegion(image,x_src, y_src,width,height, transform, x_dest, y_dest, anchor);
  }
}
