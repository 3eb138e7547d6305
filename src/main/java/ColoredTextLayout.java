/*
 * Holds one text, turns its %cN% and %c% color tags into color runs, splits the rest into lines
 * and pages, and draws either one page or the rows inside the clip. setText runs parseTags and
 * then layout. setFont and setSize rerun layout through reflow once text is set. paintLines reads
 * the resulting lineSpans, pageLineStarts and run arrays. Lines break at any character, not at
 * spaces, and %n% and %p% stay in the text but outside every line span. position and pageIndex are
 * shared: parseTags and layout use them as cursors, and paintLines reuses them to remember the
 * last page drawn.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Word-wrapping text layout with inline color tags (%cN%, %c%), manual line
 *  breaks (%n%) and page breaks (%p%), drawn page by page or by clip. */
public final class ColoredTextLayout {
  /**
   * Holds the text with color tags already removed; every offset in lineSpans and runStarts
   * indexes this buffer.
   */
  private StringBuffer text;
  private String segment;
  private char currentChar;
  /**
   * Length after parseTags removed the color tags; layout scans only this many characters.
   */
  private int textLength;
  /**
   * Lines may use width minus 4 pixels, leaving 2 on each side for left and right alignment.
   */
  public int width;
  private int height;
  private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private int linesPerPage;
  private int maxLineWidth;
  /**
   * Counts pages closed by layout; it stays 0 for empty text, which getPageCount reports as 1.
   */
  private int pageCount;
  /** Index of the first line of each page. */
  private int[] pageLineStarts;
  /** Line spans as pairs [start0, end0, start1, end1, ...] into the text. */
  private int[] lineSpans;
  private int lineWidth;
  private int tagLength;       // length of the tag part scanned by parseNumber()
  private int tagNumber;       // number parsed by parseNumber(), -1 if none
  private int position;
  /**
   * Lines already closed on the page being built.
   */
  private int pageLines;
  /**
   * Lines on all closed pages; after layout it is the total row count that clip drawing is clamped
   * to.
   */
  private int lineCount;
  /**
   * Index of the last slot written in lineSpans.
   */
  private int spanIndex;
  /**
   * Write cursor into pageLineStarts during layout; paintLines then stores the rowStart it last
   * drew.
   */
  private int pageIndex;
  /**
   * Color for runs marked -1.
   */
  private int defaultColor;
  private int currentColor;
  /**
   * Only indexes 0 and 1 exist, so %c2% and higher stay in the text.
   */
  private int[] tagColors;     // colors selected by %cN%
  /**
   * Runs in use; slot 0 is always the default run from offset 0, since appends start at index 1.
   */
  private int colorRunCount;
  private int colorRunIndex;
  private int[] runColors;     // color of each run (-1 = default)
  private int[] runStarts;     // start offset of each run
  private int drawX;
  private int spanStart;
  private int spanEnd;
  private int segmentLength;

  /**
   * Field initializers run first, so font exists before setSize calls reflow; width and height
   * start at 0, so setSize never returns early here, and with no text yet reflow only computes the
   * limits.
   */
  public ColoredTextLayout() {
    setSize(24, 22);
    defaultColor = 0xFFFFFF;
    tagColors = new int[2];
    tagColors[0] = 0xFF0000;
    tagColors[1] = 0xFF0000;
    resetColors();
  }

  /**
   * Every row takes the font height plus a 2 px gap, except the last, hence the +2 on height.
   * Example: height 22 and font height 12 give (22+2)/(12+2) = 1 line per page.
   */
  private void reflow() {
    maxLineWidth = width - 4;
    linesPerPage = (height + 2) / (font.getHeight() + 2);
    if (text != null) {
      layout();
    }
  }

  /**
   * Closes the current line and opens the next. With skipFirst 1, at a %n% tag at offset p, the
   * line ends at p-1 and the next starts at p+3, past the tag; with 0 the line ends at position
   * and the next starts at position+1. Reaching linesPerPage also closes the page.
   */
  private void addLineBreak(int skipFirst) {
    pageLines++;
    lineWidth = 0;
    spanIndex = spanIndex + 1;
    lineSpans[spanIndex] = position - skipFirst;
    spanIndex = spanIndex + 1;
    lineSpans[spanIndex] = position + 1 + (skipFirst << 1);
    if (pageLines == linesPerPage) {
      pageCount++;
      lineCount += pageLines;
      pageIndex = pageIndex + 1;
      pageLineStarts[pageIndex] = lineCount;
      pageLines = 0;
    }
  }

  /**
   * Tags must be stripped before textLength is taken.
   */
  public final void setText(String s) {
    text = new StringBuffer(s);
    parseTags();
    textLength = text.length();
    layout();
    // -2 matches no page number, so the next paint of any page takes the rowStart != pageIndex
    // branch.
    pageIndex = -2;
    position = 0;
  }

  /**
   * Takes effect on the next paint; no relayout, since colors do not change widths.
   */
  public final void setColor(int color) {
    defaultColor = color;
  }

  private void resetColors() {
    colorRunCount = 1;
    runColors = new int[5];
    runStarts = new int[5];
    for (int idx = runColors.length - 1; idx >= 0; idx--) {
      if (idx == 0) {
        runColors[idx] = -1;
        runStarts[idx] = 0;
      } else {
        runColors[idx] = -1;
        runStarts[idx] = -1;
      }
    }
    colorRunIndex = 0;
  }

  /** Turns %cN% tags into color runs starting at the tag offset and strips
   *  the tag from the text; %c% switches back to the default color. */
  private void parseTags() {
    // After a delete the next character has slid to position, so those branches continue without
    // advancing.
    resetColors();
    position = 0;
    while (position < text.length()) {
      if (text.charAt(position) == '%') {
        if (position < text.length() - 3 && text.charAt(position + 1) == 'k') {
          tagLength = 2;
          parseNumber();
        } else if (position < text.length() - 2 && text.charAt(position + 1) == 'c') {
          if (text.charAt(position + 2) == '%') {
            // The run starts at the tag offset, which after the delete is the first character back
            // in the default color.
            pushColorRange(-1, position);
            text.delete(position, position + 3);
            continue;
          }
          tagLength = 2;
          parseNumber();
          // Example: "%c1%" at offset 5 leaves tagLength 3, needs the '%' at 8, and deletes
          // offsets 5 to 8. A tag with no number, an out-of-range number or no closing '%' stays
          // as plain characters.
          if (tagNumber >= 0 && tagNumber < tagColors.length && position + tagLength < text.length()
                  && text.charAt(position + tagLength) == '%') {
            pushColorRange(tagColors[tagNumber], position);
            text.delete(position, position + tagLength + 1);
            continue;
          }
        }
      }
      position++;
    }
  }

  /**
   * A color equal to the last run's adds no run. When full, both arrays grow by 5 with new slots
   * set to -1; starts stay non-decreasing because tags are found left to right.
   */
  private void pushColorRange(int color, int tagOffset) {
    if (colorRunCount > 0 && runColors[colorRunCount - 1] == color) {
      return;
    }
    if (colorRunCount == runColors.length) {
      int[] oldColors = runColors;
      runColors = new int[oldColors.length + 5];
      for (int idx = runColors.length - 1; idx >= 0; idx--) {
        if (idx >= oldColors.length) {
          runColors[idx] = -1;
        } else {
          runColors[idx] = oldColors[idx];
        }
      }
      int[] oldStarts = runStarts;
      runStarts = new int[oldStarts.length + 5];
      for (int idx = runStarts.length - 1; idx >= 0; idx--) {
        if (idx >= oldStarts.length) {
          runStarts[idx] = -1;
        } else {
          runStarts[idx] = oldStarts[idx];
        }
      }
    }
    runColors[colorRunCount] = color;
    runStarts[colorRunCount] = tagOffset;
    colorRunCount++;
  }

  /**
   * Measures each character with font.charWidth, writing [start, end] pairs with inclusive end
   * into lineSpans and each page's first line into pageLineStarts, so page p stops at
   * pageLineStarts[p+1].
   */
  private void layout() {
    boolean overflow;
    pageLineStarts = new int[textLength + 2];
    lineSpans = new int[(textLength + 1) << 1];
    position = 0;
    tagLength = 0;
    tagNumber = 0;
    lineWidth = 0;
    pageLines = 0;
    lineCount = 0;
    pageIndex = 0;
    spanIndex = 0;
    pageLineStarts[pageIndex] = 0;
    lineSpans[spanIndex] = 0;
    pageCount = 0;
    overflow = false;   // set when a %n% or %p% tag was consumed
    while (position < textLength) {
      currentChar = text.charAt(position);
      // A tag needs three characters left; an unmatched %n or %p is measured as ordinary text.
      if (currentChar == '%' && position < textLength - 2) {
        char code;
        if ((code = text.charAt(position + 1)) == 'n') {                // %n% manual line break
          if (text.charAt(position + 2) == '%') {
            // A %n% that ends the text stops the scan instead of opening an empty line.
            if (position == textLength - 3) {
              break;
            }
            addLineBreak(1);
            position += 3;
            overflow = true;
          }
        } else if (code == 'p'
                && text.charAt(position + 2) == '%') {                 // %p% page break
          if (position == textLength - 3) {
            break;
          }
          // Unlike addLineBreak, the page closes whatever pageLines is, and pageLines already
          // includes the line just ended.
          pageLines++;
          lineWidth = 0;
          spanIndex = spanIndex + 1;
          lineSpans[spanIndex] = position - 1;
          position += 3;
          spanIndex = spanIndex + 1;
          lineSpans[spanIndex] = position;
          pageCount++;
          lineCount += pageLines;
          pageIndex = pageIndex + 1;
          pageLineStarts[pageIndex] = lineCount;
          pageLines = 0;
          overflow = true;
        }
      }
      // overflow skips measuring once, since position already points past the tag.
      if (!overflow) {
        lineWidth += font.charWidth(currentChar);
        // Example: maxLineWidth 20 and 6 px characters from offset 0 give 18 after three
        // characters. The fourth makes 24, so position steps back and the line is 0 to 2;
        // position++ returns to offset 3, measured again on the next line. At exactly 20 the
        // character stays and closes the line.
        if (lineWidth > maxLineWidth) {
          position--;
          addLineBreak(0);
        } else if (lineWidth == maxLineWidth) {
          addLineBreak(0);
        }
        position++;
      } else {
        overflow = false;
      }
    }
    // Closes the last page; +1 counts the open line, ending at the last character scanned.
    if (pageLines != 0 || lineWidth != 0) {
      pageCount++;
      lineCount += (pageLines + 1);
      spanIndex = spanIndex + 1;
      lineSpans[spanIndex] = position - 1;
      pageIndex = pageIndex + 1;
      pageLineStarts[pageIndex] = lineCount;
    }
  }

  /**
   * Accumulates the decimal digits at position + tagLength into tagNumber, moving tagLength past
   * them; with no digit tagNumber is -1 and tagLength is unchanged.
   */
  private void parseNumber() {
    if (position + tagLength < text.length() && Character.isDigit(text.charAt(position + tagLength))) {
      tagNumber = 0;
      while (position + tagLength < text.length() && Character.isDigit(text.charAt(position + tagLength))) {
        tagNumber = tagNumber * 10 + Character.digit(text.charAt(position + tagLength), 10);
        tagLength++;
      }
    } else {
      tagNumber = -1;
    }
  }

  /**
   * Compares references, so any other Font object triggers reflow.
   */
  public final void setFont(Font newFont) {
    if (font == newFont) {
      return;
    }
    font = newFont;
    reflow();
  }

  public final void setSize(int newWidth, int newHeight) {
    if (width == newWidth && height == newHeight) {
      return;
    }
    width = newWidth;
    height = newHeight;
    reflow();
  }

  /** Number of pages, at least 1. */
  public final int getPageCount() {
    return Math.max(1, pageCount);
  }

  /**
   * firstRow is a page index, not a line index.
   */
  public final void paint(Graphics g, int x, int y, int firstRow) {
    paintLines(g, x, y, Graphics.LEFT | Graphics.TOP, firstRow, true);
  }

  /** Draws the given page, or with a negative page the lines inside the clip. */
  public final boolean paintLines(Graphics g, int x, int y, int align, int rowStart,
                                  boolean first) {
    int lineStart;
    int lineEnd;
    int startY;
    g.setFont(font);
    // rowStart should be below getPageCount(). startY halves the pixels left after whole rows:
    // height 22 and font height 12 give 24 % 14 = 10, so 5.
    if (rowStart >= 0) {
      lineStart = pageLineStarts[rowStart];
      lineEnd = pageLineStarts[rowStart + 1];
      startY = (height + 2) % (font.getHeight() + 2) >> 1;
    } else {
      // Row i sits at y + i*(font height + 2). Example with font height 12, y 0 and clip 30 to 59:
      // lineStart is 32/14 = 2, lineEnd is (60+13)/14 = 5, so rows 2 to 4 are drawn.
      lineStart = Math.max(0, (g.getClipY() - y + 2) / (font.getHeight() + 2));
      if (lineStart > lineCount) {
        return true;
      }
      lineEnd = Math.min(lineCount, (g.getClipY() + g.getClipHeight() - y
              + font.getHeight() + 1) / (font.getHeight() + 2));
      if (lineEnd < 0) {
        return true;
      }
      startY = 0;
    }
    if (rowStart != pageIndex) {
      position = lineSpans[lineStart << 1] + 1;
      pageIndex = rowStart;
    }
    // Finds the last run starting at or before the first drawn line; run 0 starts at offset 0, so
    // the walk ends at index 0 at the latest.
    colorRunIndex = colorRunCount - 1;
    while (colorRunIndex >= 0 && runStarts[colorRunIndex] > lineSpans[lineStart << 1]) {
      colorRunIndex--;
    }
    if (runColors[colorRunIndex] != -1) {
      currentColor = runColors[colorRunIndex];
    } else {
      currentColor = defaultColor;
    }
    g.setColor(currentColor);
    for (int idx = lineStart; idx < lineEnd; idx++) {
      spanStart = lineSpans[(idx << 1)];
      spanEnd = lineSpans[(idx << 1) + 1];
      // An empty span, as left by consecutive %n% tags or a line closed exactly at the text end,
      // has start above end; it is skipped but still takes a row.
      if (spanStart <= spanEnd) {
        // For HCENTER, width 24 and a measured width of 10 give (24 - 4 - 10) >> 1 = 5, as - binds
        // tighter than >>.
        if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
          drawX = width - 2 - font.stringWidth(text.toString().substring(spanStart, spanEnd));
        } else if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
          drawX = width - 4 - font.stringWidth(text.toString().substring(spanStart, spanEnd)) >> 1;
        } else {
          drawX = 2;
        }
        // Moves at most one run ahead when the next run starts at or before this line.
        if (colorRunIndex + 1 < colorRunCount && runStarts[colorRunIndex + 1] - 1 < spanStart) {
          colorRunIndex++;
        }
        if (colorRunIndex + 1 < colorRunCount && runStarts[colorRunIndex + 1] <= spanEnd) {
          segmentLength = runStarts[colorRunIndex + 1] - spanStart;
        } else {
          segmentLength = spanEnd - spanStart + 1;
        }
        while (true) {
          // setColor runs only on a change.
          if (runColors[colorRunIndex] != -1) {
            if (currentColor != runColors[colorRunIndex]) {
              currentColor = runColors[colorRunIndex];
              g.setColor(currentColor);
            }
          } else if (currentColor != defaultColor) {
            currentColor = defaultColor;
            g.setColor(currentColor);
          }
          segment = text.toString().substring(spanStart, spanStart + segmentLength);
          // Page rows are offset from the page's first line plus startY; clip rows use their
          // absolute line index.
          if (rowStart >= 0) {
            if (GameCanvas.lastState == -19) {
              TextRenderer.drawText(g, segment, x + drawX, y + startY + (idx - lineStart) * (font.getHeight() + 2),
                      Graphics.LEFT | Graphics.TOP, 0, 0xFF0000);
            } else {
              g.drawString(segment, x + drawX, y + startY + (idx - lineStart) * (font.getHeight() + 2),
                      Graphics.LEFT | Graphics.TOP);
            }
          } else {
            if (GameCanvas.lastState == -19) {
              TextRenderer.drawText(g, segment, x + drawX, y + idx * (font.getHeight() + 2),
                      Graphics.LEFT | Graphics.TOP, 0xFF0000, 0);
            } else {
              g.drawString(segment, x + drawX, y + idx * (font.getHeight() + 2),
                      Graphics.LEFT | Graphics.TOP);
            }
          }
          // Continues while the next segment starts before spanEnd, moving drawX by the drawn
          // width and choosing run and length as above.
          if (spanEnd - spanStart - segmentLength > 0) {
            drawX += font.stringWidth(segment);
            spanStart += segmentLength;
            if (colorRunIndex + 1 < colorRunCount && runStarts[colorRunIndex + 1] - 1 < spanStart) {
              colorRunIndex++;
            }
            if (colorRunIndex + 1 < colorRunCount && runStarts[colorRunIndex + 1] <= spanEnd) {
              segmentLength = runStarts[colorRunIndex + 1] - spanStart;
            } else {
              segmentLength = spanEnd - spanStart + 1;
            }
          } else {
            break;
          }
        }
      }
    }
    return true;
  }
}
