/*
 * Drives the real game in a headless emulator by sending key codes and reading private state by
 * reflection. Each press waits 25 ticks, so every assertion sees the state after the key was
 * handled. The tests run in name order on one shared menu and one shared store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// One game in one JVM: each test goes on from where the one before left the menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgramTest {
  /**
   * Only -6 and -7 map straight to key bits; the other codes go through getGameAction.
   */
  private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;

  @BeforeClass
  public static void start() {
    Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "Program" });
    // Returns once the game thread has finished its first tick.
    waitTicks(1);
  }

  private static void waitTicks(int count) {
    long end = System.currentTimeMillis() + 20000;
    int target = GameCore.getTicks() + count;
    while (GameCore.getTicks() < target) {
      // Fails after 20 s without enough ticks instead of hanging.
      assertTrue("the game loop stopped", System.currentTimeMillis() < end);
      Thread.yield();
    }
  }

  private static void press(int keyCode) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    // 25 ticks is about 1.25 s at 50 ms a tick, which leaves time for the key to reach an update.
    waitTicks(25);
  }

  private static Object field(Class type, Object owner, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  private static int menu(String name) throws Exception {
    // Reads a private numeric field of the current screen, which must be a MainMenu.
    return ((Number) field(MainMenu.class, GameCore.screen, name)).intValue();
  }

  private static void assertGame(int level, int ammo, int lives, int score) {
    assertTrue(GameCore.screen instanceof GameScreen);
    assertEquals(level, GameScreen.levelIndex);
    assertEquals(ammo, GameScreen.ammo);
    assertEquals(lives, GameScreen.lives);
    assertEquals(score, GameScreen.score);
  }

  @Test
  public void test1MainMenuOpensMovesWithWrapAndGoesBack() throws Exception {
    assertEquals(0, menu("currentStack"));
    press(Canvas.KEY_STAR);
    assertEquals(1, menu("currentStack"));
    assertEquals(0, menu("currentIndex"));
    press(UP);
    // From index 0, UP wraps to 2, and the 8 key then wraps back to 0.
    assertEquals(2, menu("currentIndex"));
    press(Canvas.KEY_NUM8);
    assertEquals(0, menu("currentIndex"));
    press(DOWN);
    assertEquals(1, menu("currentIndex"));
    press(BACK);
    assertEquals(0, menu("currentStack"));
  }

  @Test
  public void test2StartNewGameAndBack() throws Exception {
    // The 1 key and then the 5 key start a new game with 5 ammo.
    press(Canvas.KEY_NUM1);
    press(Canvas.KEY_NUM5);
    assertGame(0, 5, 0, 0);
    press(BACK);
    assertTrue(GameCore.screen instanceof MainMenu);
    assertEquals(1, menu("currentStack"));
    assertEquals(0, menu("currentIndex"));
  }

  @Test
  public void test3SoundSwitches() throws Exception {
    // From index 0 this moves to item 1, where each FIRE flips the sound.
    press(DOWN);
    boolean before = GameCore.soundOn;
    press(FIRE);
    assertEquals(!before, GameCore.soundOn);
    press(FIRE);
    assertEquals(before, GameCore.soundOn);
  }

  @Test
  public void test4HelpScrollsAndGoesBack() throws Exception {
    press(DOWN);
    press(SELECT);
    assertEquals(1, menu("state"));
    Dialog dialog = (Dialog) field(MainMenu.class, GameCore.screen, "dialog");
    press(DOWN);
    // Scrolling to 1 works only if the help text has more lines than the dialog shows.
    assertEquals(1, dialog.top);
    press(UP);
    assertEquals(0, dialog.top);
    press(BACK);
    assertEquals(1, menu("currentStack"));
    assertEquals(2, menu("currentIndex"));
  }

  @Test
  public void test5ContinueAfterClearedLevelAndRestart() throws Exception {
    press(DOWN);
    press(FIRE);
    // Set before FIRE raises the level, so the save holds score 7.
    GameScreen.score = 7;
    press(FIRE);
    assertGame(1, 5, 0, 7);
    press(BACK);
    // Clears the saved copy and the game values, then reloads from the store, so the next
    // assertion passes only if the record holds level 1 and score 7.
    Arrays.fill((byte[]) field(GameCore.class, null, "savedBytes"), (byte) 0);
    Arrays.fill((int[]) field(GameCore.class, null, "savedInts"), 0);
    Method loadGame = GameCore.class.getDeclaredMethod("loadGame");
    loadGame.setAccessible(true);
    loadGame.invoke(null);
    GameScreen.levelIndex = 0;
    GameScreen.score = 0;
    press(FIRE);
    assertGame(1, 5, 0, 7);
    press(BACK);
  }

  @Test
  public void test6LevelSelectionWrapsAndStarts() throws Exception {
    press(DOWN);
    press(DOWN);
    press(FIRE);
    assertEquals(2, menu("currentStack"));
    press(RIGHT);
    press(Canvas.KEY_NUM6);
    assertEquals(0, menu("selected"));
    press(LEFT);
    assertEquals(1, menu("selected"));
    GameScreen.ammo = 0;
    press(FIRE);
    // Level 1 still starts with 5 ammo even though GameScreen.ammo was zeroed first.
    assertGame(1, 5, 0, 0);
    press(BACK);
    press(BACK);
    assertEquals(1, menu("currentStack"));
    assertEquals(2, menu("currentIndex"));
  }
}
