/*
 * Runs the game on one canvas and one thread. Every 50 ms the thread copies the keys gathered by
 * keyPressed, lets the current screen update, then paints it and sleeps out the rest of the tick.
 * Screens work through shared statics: the key bits, the tick count, setScreen and execute to
 * change screens or sound, and saveGame, which writes progress to a record store that loadGame
 * reads at start.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCore extends Canvas implements Runnable {
  private static final int TICK_MILLIS = 50;
  private static final String STORE = "saved";
  // Game actions UP, DOWN, LEFT, RIGHT, FIRE take the key bits 12-16.
  private static final int[] ACTIONS = { UP, DOWN, LEFT, RIGHT, FIRE };
  private static GameCore core = null;
  static Screen screen = null;
  static boolean soundOn = true;
  private static int ticks = 0, keys = 0, pressed = 0;
  private static final byte[] savedBytes = new byte[3];
  private static final int[] savedInts = new int[3];

  public static void start(MIDlet midlet) {
    // startApp can run again after a pause; this check stops a second canvas and thread from being
    // made.
    if (core != null) return;
    core = new GameCore();
    core.setFullScreenMode(true);
    Display.width = core.getWidth();
    Display.height = core.getHeight();
    loadGame();
    screen = new MainMenu();
    javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(core);
    new Thread(core).start();
  }

  public void run() {
    while (true) {
      long next = System.currentTimeMillis() + TICK_MILLIS;
      // keyPressed holds the same lock, so each press lands whole in this tick's copy or the next,
      // and is seen by one update only.
      synchronized (this) {
        keys = pressed;
        pressed = 0;
      }
      screen.update();
      keys = 0;
      ticks++;
      repaint();
      // serviceRepaints waits for paint, so this tick's paint finishes before the next update
      // starts.
      serviceRepaints();
      try {
        // Sleeps at least 1 ms even when the tick overran.
        Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  protected synchronized void keyPressed(int keyCode) {
    // Keys 0 to 9 take bits 0 to 9, star takes 10, pound 11, and codes -7 and -6 take bits 17 and
    // 18; the 8 key sets 256.
    if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) pressed |= 1 << (keyCode - KEY_NUM0);
    else if (keyCode == KEY_STAR) pressed |= 1 << 10;
    else if (keyCode == KEY_POUND) pressed |= 1 << 11;
    else if (keyCode == -7) pressed |= 1 << 17;
    else if (keyCode == -6) pressed |= 1 << 18;
    else {
      int action = getGameAction(keyCode);
      // A key with no matching game action sets no bit; DOWN, at index 1, sets bit 13, which is
      // 8192.
      for (int i = 0; i < ACTIONS.length; i++) if (ACTIONS[i] == action) pressed |= 1 << (12 + i);
    }
  }

  protected void paint(Graphics graphics) {
    screen.paint(graphics);
  }

  protected void showNotify() {
    screen.showNotify();
  }

  protected void hideNotify() {
    screen.hideNotify();
  }

  public static int getTicks() {
    return ticks;
  }

  public static boolean isKeyPressed(int mask) {
    return (keys & mask) != 0;
  }

  public static void clearKeys() {
    keys = 0;
  }

  public static void fillScreen(Graphics graphics, int argb) {
    graphics.setColor(argb);
    graphics.fillRect(0, 0, Display.width, Display.height);
  }

  // 0 the help screen, 6 the game.
  public static void setScreen(int id) {
    // Any id other than 6 gives the menu in state 1.
    if (id == 6) {
      screen = new GameScreen();
      return;
    }
    MainMenu menu = new MainMenu();
    menu.setState(1);
    menu.enterState();
    screen = menu;
  }

  // 1 switches the sound, 3 returns to the menu.
  public static void execute(int command) {
    if (command == 3) {
      screen = new MainMenu();
      return;
    }
    // Any command but 3 flips the sound; the tone plays only when sound turns on, and a failing
    // tone still leaves it flipped.
    soundOn = !soundOn;
    if (soundOn) {
      try {
        Manager.playTone(72, 150, 80);
      } catch (MediaException e) {
      }
    }
  }

  public static int getSavedByte(int i) {
    return savedBytes[i];
  }

  public static int getSavedInt(int i) {
    return savedInts[i];
  }

  private static void loadGame() {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, false);
      // Record 1 holds 3 bytes and then 3 ints, 15 bytes in all, in the order saveGame writes
      // them.
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      in.readFully(savedBytes);
      for (int i = 0; i < savedInts.length; i++) savedInts[i] = in.readInt();
      store.closeRecordStore();
    } catch (Exception e) {
      // No saved game: all stay 0.
    }
  }

  static void saveGame(int level, int ammo, int lives, int score) {
    // Byte 1 keeps the highest level saved and byte 2 the latest; saving level 1 after level 3
    // leaves 3 and 1.
    savedBytes[1] = (byte) Math.max(savedBytes[1], level);
    savedBytes[2] = (byte) level;
    savedInts[0] = ammo;
    savedInts[1] = lives;
    savedInts[2] = score;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.write(savedBytes);
      for (int i = 0; i < savedInts.length; i++) out.writeInt(savedInts[i]);
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      // In a new store, addRecord creates record 1, which later saves overwrite.
      if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
      else store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    } catch (Exception e) {
      // The progress is kept until the game closes.
    }
  }
}
