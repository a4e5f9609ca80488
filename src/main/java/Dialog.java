/*
 * Splits text into lines that fit a fixed box, lets keys scroll those lines a row at a time, and
 * paints only the rows that fit whole. setText sets the line height from the current font and
 * resets the scroll.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Dialog {
  public int font = 0, textColor, highlightColor;
  private final int width, height, shadowColor, backgroundColor;
  private Vector lines = new Vector();
  private int lineHeight = 1;
  int top = 0;

  public Dialog(int type, int width, int height, int textColor, int shadowColor, int backgroundColor, int flags) {
    this.width = width;
    this.height = height;
    this.textColor = highlightColor = textColor;
    this.shadowColor = shadowColor;
    this.backgroundColor = backgroundColor;
  }

  // Breaks the text at its newlines, and at the last space that keeps a line within the width.
  public void setText(String text) {
    Display.setFont(font);
    lineHeight = Display.font.getHeight();
    lines = new Vector();
    top = 0;
    int start = 0, space = -1;
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == '\n') {
        lines.addElement(text.substring(start, i));
        start = i + 1;
      } else if (space > start && Display.font.stringWidth(text.substring(start, i + 1)) > width) {
        lines.addElement(text.substring(start, space));
        start = space + 1;
      }
      if (i < text.length() && text.charAt(i) == ' ') space = i;
    }
  }

  public void update() {
    // 4100 is bits 12 and 2 (UP or the 2 key) and 8448 is bits 13 and 8 (DOWN or the 8 key); with
    // height 100 and line height 20, five rows show, so eight lines let top reach 3.
    if (GameCore.isKeyPressed(4100) && top > 0) top--;
    else if (GameCore.isKeyPressed(8448) && top + height / lineHeight < lines.size()) top++;
  }

  public void paint(Graphics graphics, int x, int y) {
    Display.setFont(font);
    graphics.setColor(backgroundColor);
    graphics.fillRect(x, y, width, height);
    // The text's first line always takes highlightColor, which the constructor sets equal to
    // textColor.
    for (int i = top; i < lines.size() && i < top + height / lineHeight; i++) {
      Display.drawText(graphics, (String) lines.elementAt(i), i == 0 ? highlightColor : textColor, shadowColor, x, y + (i - top) * lineHeight, width, lineHeight, 0, 0);
    }
  }
}
