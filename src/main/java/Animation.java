import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite animation read from a .ani file: a line "image /name.png" names the sheet, each line
 * "action" starts the next action, and each frame line holds 14 numbers: the region of the sheet
 * (sx sy w h), the draw offset from the anchor point (ox oy), the body box (bx by bw bh) and the
 * attack box (ax ay aw ah); a box of width 0 is no box. Text after '#' is a comment.
 */
public final class Animation {
  private static Hashtable loaded = new Hashtable();
  private Image sheet;
  /** frames[action][frame] = the 14 numbers of the frame. */
  private int[][][] frames = new int[0][][];

  public Animation(String path) {
    Animation known = (Animation)loaded.get(path);
    if (known != null) {
      sheet = known.sheet;
      frames = known.frames;
      return;
    }
    Vector actions = new Vector();
    Vector current = null;
    String[] lines = split(new TextLoader().read(path), "\n");
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      if (line.indexOf('#') >= 0) {
        line = line.substring(0, line.indexOf('#')).trim();
      }
      if (line.startsWith("image")) {
        sheet = GraphicsUtil.loadImage(null, line.substring(5).trim());
      } else if (line.equals("action")) {
        current = new Vector();
        actions.addElement(current);
      } else if (line.length() > 0 && current != null) {
        String[] numbers = split(line, " ");
        int[] frame = new int[14];
        int n = 0;
        for (int k = 0; k < numbers.length && n < 14; k++) {
          if (numbers[k].length() > 0) {
            frame[n++] = Integer.parseInt(numbers[k]);
          }
        }
        current.addElement(frame);
      }
    }
    frames = new int[actions.size()][][];
    for (int a = 0; a < frames.length; a++) {
      Vector list = (Vector)actions.elementAt(a);
      frames[a] = new int[list.size()][];
      list.copyInto(frames[a]);
    }
    loaded.put(path, this);
  }

  /** The tokens of text between the separators, trimmed; empty tokens are kept. */
  public static String[] split(String text, String separator) {
    Vector tokens = new Vector();
    if (text != null) {
      int start = 0;
      int end;
      while ((end = text.indexOf(separator, start)) != -1) {
        tokens.addElement(text.substring(start, end).trim());
        start = end + separator.length();
      }
      tokens.addElement(text.substring(start).trim());
    }
    String[] result = new String[tokens.size()];
    tokens.copyInto(result);
    return result;
  }

  /** The frame, clamped to the action's frames, or null when there is none. */
  private static int[] frameAt(Animation anim, int action, int frame) {
    if (anim == null || action < 0 || action >= anim.frames.length || anim.frames[action].length == 0) {
      return null;
    }
    int[][] list = anim.frames[action];
    return list[Math.max(0, Math.min(frame, list.length - 1))];
  }

  /** Draws a frame with its anchor at (x, y); mirrored draws it flipped left to right. */
  public static void draw(Animation anim, Graphics g, int x, int y, int action, int frame, boolean mirrored) {
    int[] f = frameAt(anim, action, frame);
    if (f == null || anim.sheet == null) {
      return;
    }
    if (mirrored) {
      g.drawRegion(anim.sheet, f[0], f[1], f[2], f[3], Sprite.TRANS_MIRROR, x - f[4] - f[2], y + f[5], Graphics.LEFT | Graphics.TOP);
    } else {
      g.drawRegion(anim.sheet, f[0], f[1], f[2], f[3], Sprite.TRANS_NONE, x + f[4], y + f[5], Graphics.LEFT | Graphics.TOP);
    }
  }

  /** Number of frames of the action; 0 for none. */
  public static int frameCount(Animation anim, int action) {
    if (anim == null || action < 0 || action >= anim.frames.length) {
      return 0;
    }
    return anim.frames[action].length;
  }

  public static Rect bodyBoxAt(Animation anim, int action, int frame) {
    int[] f = frameAt(anim, action, frame);
    return f == null ? new Rect(0, 0, 0, 0) : new Rect(f[6], f[7], f[8], f[9]);
  }

  public static Rect attackBoxAt(Animation anim, int action, int frame) {
    int[] f = frameAt(anim, action, frame);
    return f == null ? new Rect(0, 0, 0, 0) : new Rect(f[10], f[11], f[12], f[13]);
  }
}
