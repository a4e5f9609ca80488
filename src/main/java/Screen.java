import javax.microedition.lcdui.Graphics;

/**
 * Callbacks that GameCore's loop and canvas forward to the current screen.
 */
public interface Screen {
  void update();

  void paint(Graphics graphics);

  void showNotify();

  void hideNotify();
}
