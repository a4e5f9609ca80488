/*
 * Hands the MIDlet to GameCore.start; pausing and destroying do nothing.
 */
import javax.microedition.midlet.MIDlet;

public final class Program extends MIDlet {
  protected void startApp() {
    GameCore.start(this);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
