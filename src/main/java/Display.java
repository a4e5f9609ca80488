import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display {
  public static int width, height;
  public static Font font;
  private static byte[][] entries;

  // A pack holds an int count, then each entry as an int length and its bytes.
  public static void openPack(String name) {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(readFile(name)));
    try {
      // The count sizes the table; a pack that ends early throws and is reported by its name.
      entries = new byte[in.readInt()][];
      for (int i = 0; i < entries.length; i++) {
        entries[i] = new byte[in.readInt()];
        in.readFully(entries[i]);
      }
    } catch (IOException e) {
      throw new RuntimeException(name);
    }
  }

  public static Image getImage(int i) {
    // Each call decodes the image again, and only between openPack and closePack.
    return Image.createImage(entries[i], 0, entries[i].length);
  }

  public static byte[] getEntry(int i) {
    return entries[i];
  }

  public static void closePack() {
    entries = null;
  }

  public static String toText(byte[] bytes) {
    try {
      return new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Falls back to the platform's default encoding when UTF-8 is not supported.
      return new String(bytes);
    }
  }

  public static byte[] readFile(String name) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      InputStream in = Display.class.getResourceAsStream(name);
      for (int b = in.read(); b >= 0; b = in.read()) out.write(b);
      in.close();
    } catch (IOException e) {
      throw new RuntimeException(name);
    }
    return out.toByteArray();
  }

  public static void setFont(int size) {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
  }

  // The text is centred in the box x, y, w, h (on x, y when w and h are 0) over a shadow; maxWidth and anchor are not used.
  public static void drawText(Graphics graphics, String text, int color, int shadowColor, int x, int y, int w, int h, int maxWidth, int anchor) {
    x += w >> 1;
    // Centres the font height in h; with h 0 and a font height of 16, the text starts 8 pixels
    // above y.
    y += (h - font.getHeight()) >> 1;
    graphics.setFont(font);
    graphics.setColor(shadowColor);
    // The shadow is drawn first, one pixel right and down, so the text covers all of it but its
    // lower right edge.
    graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
    graphics.setColor(color);
    graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
  }
}
