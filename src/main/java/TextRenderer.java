import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Outlined text and panels skinned from an image. */
public final class TextRenderer {
  /** Draws s in color over a one-pixel outline in outlineColor. */
  public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
    g.setColor(outlineColor & 0xFFFFFF);
    g.drawString(s, x - 1, y, anchor);
    g.drawString(s, x + 1, y, anchor);
    g.drawString(s, x, y - 1, anchor);
    g.drawString(s, x, y + 1, anchor);
    g.setColor(color & 0xFFFFFF);
    g.drawString(s, x, y, anchor);
  }

  /** Draws a w x h panel at (x, y): the image's corners, its edges and centre repeated between
   *  them (nine parts of a third each); without an image a plain framed box. */
  public static void drawPanel(Graphics g, Image skin, int x, int y, int w, int h) {
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    if (w > 0 && h > 0) {
      if (skin == null) {
        g.setColor(0x000040);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
      } else {
        int pw = Math.max(1, skin.getWidth() / 3), ph = Math.max(1, skin.getHeight() / 3);
        for (int py = 0; py < h; py += ph) {
          int row = py == 0 ? 0 : (py + ph >= h ? 2 : 1);
          int top = row == 2 ? y + h - ph : y + py;
          for (int px = 0; px < w; px += pw) {
            int col = px == 0 ? 0 : (px + pw >= w ? 2 : 1);
            int left = col == 2 ? x + w - pw : x + px;
            g.setClip(cx, cy, cw, ch);
            g.clipRect(x, y, w, h);
            g.clipRect(Math.max(left, x + px), Math.max(top, y + py), pw, ph);
            g.drawImage(skin, left - col * pw, top - row * ph, Graphics.LEFT | Graphics.TOP);
          }
        }
      }
    }
    g.setClip(cx, cy, cw, ch);
  }
}
