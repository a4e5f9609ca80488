import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
  private final Vector frames = new Vector();

  /**
   * Frame numbers follow the order frames are added, starting at 0.
   */
  public void addFrame(Image image) {
    frames.addElement(image);
  }

  public int getFrameWidth(int frame) {
    return ((Image) frames.elementAt(frame)).getWidth();
  }

  // With w and h 0 the frame is anchored at (x, y), else inside the box x, y, w, h.
  public void draw(Graphics graphics, int frame, int x, int y, int w, int h, int transform, int anchor) {
    Image image = (Image) frames.elementAt(frame);
    // HCENTER moves x to the middle of the box and RIGHT to its right edge, so drawRegion's anchor
    // lands the frame inside it; w 40 adds 20 to x.
    if ((anchor & Graphics.HCENTER) != 0) x += w >> 1;
    else if ((anchor & Graphics.RIGHT) != 0) x += w;
    if ((anchor & Graphics.VCENTER) != 0) y += h >> 1;
    else if ((anchor & Graphics.BOTTOM) != 0) y += h;
    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
  }
}
