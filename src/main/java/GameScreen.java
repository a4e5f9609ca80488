import javax.microedition.lcdui.Graphics;

// Stand-in for the game itself, which is not in this code: it shows the level and the values it was started with.
public final class GameScreen implements Screen {
  public static byte levelIndex = 0;
  public static int ammo = 0, lives = 0, score = 0;

  public final void update() {
    // 131072 is bit 17 (key -7); 327712 is bits 18, 16 and 5 (key -6, FIRE or key 5).
    if (GameCore.isKeyPressed(131072)) GameCore.execute(3);
    else if (GameCore.isKeyPressed(327712)) {
      // Every step up saves the level and the values at once.
      levelIndex++;
      GameCore.saveGame(levelIndex, ammo, lives, score);
    }
  }

  public final void paint(Graphics graphics) {
    // setColor keeps only the low 24 bits, so this fills the screen black.
    GameCore.fillScreen(graphics, -16777216);
    Display.setFont(16);
    drawLine(graphics, "Level " + (levelIndex + 1), 0);
    drawLine(graphics, "Ammo " + ammo, 1);
    drawLine(graphics, "Lives " + lives, 2);
    drawLine(graphics, "Score " + score, 3);
  }

  private void drawLine(Graphics graphics, String text, int line) {
    // Lines start at y 40 and are 30 apart, centred across the screen width.
    Display.drawText(graphics, text, -1, -16728077, 0, 40 + line * 30, Display.width, 0, 0, 0);
  }

  public final void hideNotify() {
  }

  public final void showNotify() {
  }
}
