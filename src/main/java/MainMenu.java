/*
 * Runs the main menu as stacks of cards: a blinking title card, the option cards, and a card that
 * picks a level number. `update()` drives a small state machine. In `STATE_INIT`, key presses move
 * the cursor through the current stack, and a confirm key either switches to the stack that card
 * opens or runs the card's action. `STATE_CARD_SCROLL` fans a stack out and moves the arrows into
 * place, while `STATE_MENU_SCROLL` collapses it before another stack is shown. State changes are
 * queued in `nextState` and applied at the start of the next `update()`, which then calls
 * `enterState()`.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Screen {
  private static final byte TYPE_TITLE = 0, TYPE_START_NEW_GAME = 1, TYPE_LOAD_SAVED_GAME = 2, TYPE_TOGGLE_SOUND = 3, TYPE_OPEN_LEVEL_SELECTION = 7, TYPE_LEVEL_SELECTION = 8;
  private static final byte STATE_INIT = 0, STATE_HELP = 1, STATE_CARD_SCROLL = 3, STATE_MENU_SCROLL = 4;
  private static final int centerX = (Display.width >> 1), centerY = (Display.height >> 1); // Title card.
  private static final int stackX = (Display.width >> 1), stackBottom = Display.height + 9; // Card stacks.
  private byte state = 0, nextState = 0;
  private Dialog dialog = null;
  // Card that opens each stack; the first stack is not opened by any card.
  private byte[] openingCards = { -1, TYPE_TITLE, TYPE_OPEN_LEVEL_SELECTION };
  /**
   * Indexed like `openingCards`: `stacks[k]` is the stack that `openingCards[k]` opens.
   */
  private byte[][] stacks = new byte[openingCards.length][];
  private BitmapFont arrows, cardSprites, cardFrameSprites, cursorSprites, menuSprites;
  private Image logoImage, footerImage;
  private String[] labels;
  private Image buffer = null;
  private Graphics bufferGraphics = null;
  /**
   * Static, so a new `MainMenu` reopens on the stack and card last shown; the constructor checks
   * `currentStack` to choose its first state.
   */
  private static byte currentStack = 0, currentIndex = 0;
  /**
   * Destination stack and card, applied only after `STATE_MENU_SCROLL` has collapsed the current
   * stack.
   */
  private byte pendingStack = 0, pendingIndex = 0;
  /**
   * Vertical gap between stacked cards: 0 means fully collapsed and `tileWidth` means fully
   * spread.
   */
  private int slideOffset = 0;
  /**
   * `scrollY` is the arrows' y position, eased toward `targetY` by `animateScroll()`.
   */
  private int scrollY = stackBottom, targetY = stackBottom;
  private boolean keyHeld = false;
  /**
   * Zero-based level chosen on the level card, shown as `selected + 1`, and kept between 0 and
   * saved byte 1 inclusive.
   */
  private int selected = 0;
  
  private void initStacks() {
    stacks[0] = new byte[] { TYPE_TITLE };
    // The load and level-selection cards appear only when saved byte 1 is positive; card type 5
    // has no constant, and `applyAction` maps it to screen 0.
    stacks[1] = GameCore.getSavedByte(1) > 0 ? new byte[] { TYPE_LOAD_SAVED_GAME, TYPE_START_NEW_GAME, TYPE_OPEN_LEVEL_SELECTION, TYPE_TOGGLE_SOUND, 5 } : new byte[] { TYPE_START_NEW_GAME, TYPE_TOGGLE_SOUND, 5 };
    stacks[2] = new byte[] { TYPE_LEVEL_SELECTION };
  }
  
  /**
   * Runs the effect of a confirmed card that opens no stack; types 4, 6 and unknown types do
   * nothing.
   */
  private void applyAction(int cardType) {
    switch (cardType) {
      case TYPE_START_NEW_GAME :
        GameScreen.levelIndex = 0;
        GameScreen.ammo = 5;
        GameScreen.lives = 0;
        GameScreen.score = 0;
        GameCore.setScreen(6);
        return;
      case TYPE_LOAD_SAVED_GAME :
        GameScreen.levelIndex = (byte) GameCore.getSavedByte(2);
        GameScreen.ammo = GameCore.getSavedInt(0);
        GameScreen.lives = GameCore.getSavedInt(1);
        GameScreen.score = GameCore.getSavedInt(2);
        GameCore.setScreen(6);
        return;
      case TYPE_TOGGLE_SOUND :
        GameCore.execute(1);
        return;
      case 4 :
        return;
      case 5 :
        GameCore.setScreen(0);
        return;
      case 6 :
        return;
      case TYPE_LEVEL_SELECTION :
        // The level chosen with the left/right-style keys in `update()` becomes the starting
        // level, with fresh ammo, lives and score.
        GameScreen.levelIndex = (byte) selected;
        GameScreen.ammo = 5;
        GameScreen.lives = 0;
        GameScreen.score = 0;
        GameCore.setScreen(6);
        return;
      default :
        return;
    }
  }
  
  private static final int tileWidth = 24, cardDrawingX = 0;
  
  private void paintTitleCard(Graphics graphics, int x, int y) {
    // Blinking title card.
    if (GameCore.getTicks() % 10 < 7) cardSprites.draw(graphics, 0, x, y + (tileWidth * 5 / 2), 0, 0, 0, (Graphics.VCENTER | Graphics.HCENTER));
  }
  
  private void paintCard(Graphics graphics, int cardType, int x, int y) {
    cardFrameSprites.draw(graphics, 0, x, y, 0, 0, 0, (Graphics.VCENTER | Graphics.HCENTER));
    cardSprites.draw(graphics, cardType, x, y, 0, 0, 0, (Graphics.VCENTER | Graphics.HCENTER));
    if (cardType == TYPE_LEVEL_SELECTION) {
      Display.setFont(8);
      // Draws the one-based level number over the level-selection card.
      Display.drawText(graphics, Integer.toString(selected + 1), -14301, -5490415, x, y, 0, 0, 170, 0);
    }
  }
  
  private static final int arrowSlideAmount = 3;
  
  private void paintArrows(Graphics graphics, int cardCenterX, int topCardY) {
    int arrowsCommonInset = cardFrameSprites.getFrameWidth(0) >> 1;
    // Oscillating horizontal offset: the sine of a tick-driven angle is scaled by
    // `arrowSlideAmount` and shifted down 6 bits. It is added on the left and subtracted on the
    // right, so the two arrows move in opposite directions.
    int arrowX = MathUtil.sin(GameCore.getTicks() * 30 << 6) * arrowSlideAmount >> 6;
    arrows.draw(graphics, 0, cardCenterX - arrowsCommonInset - arrows.getFrameWidth(0) + arrowX, topCardY, 0, 0, 0, (Graphics.VCENTER | Graphics.LEFT));
    arrows.draw(graphics, 0, cardCenterX + arrowsCommonInset + arrows.getFrameWidth(0) - arrowX, topCardY, 0, 0, 2, (Graphics.VCENTER | Graphics.RIGHT));
  }
  
  private void loadResources() {
    Display.openPack("/menu.pak");
    menuSprites = new BitmapFont();
    menuSprites.addFrame(Display.getImage(4));
    menuSprites.addFrame(Display.getImage(0));
    menuSprites.addFrame(Display.getImage(3));
    arrows = new BitmapFont();
    arrows.addFrame(Display.getImage(14));
    cardSprites = new BitmapFont();
    for (byte i = 0; i < 9; i++) cardSprites.addFrame(Display.getImage(5 + i));
    cardFrameSprites = new BitmapFont();
    cardFrameSprites.addFrame(Display.getImage(15));
    cursorSprites = new BitmapFont();
    cursorSprites.addFrame(Display.getImage(1));
    // The background is composed once into an off-screen buffer, and `paint()` copies it each
    // frame instead of redrawing the logo and footer.
    buffer = Image.createImage(Display.width, Display.height);
    bufferGraphics = buffer.getGraphics();
    logoImage = Display.getImage(2);
    footerImage = Display.getImage(16);
    // Shift binds looser than minus, so this is `(bufferWidth - logoWidth) >> 1`, which centres
    // the logo; the footer below is centred horizontally and aligned to the bottom edge.
    bufferGraphics.drawImage(logoImage, buffer.getWidth() - logoImage.getWidth() >> 1, buffer.getHeight() - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
    bufferGraphics.drawImage(footerImage, buffer.getWidth() - footerImage.getWidth() >> 1, buffer.getHeight() - footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    labels = new String[] { Display.toText(Display.getEntry(18)), Display.toText(Display.getEntry(17)) };
    Display.closePack();
  }
  
  public MainMenu() {
    loadResources();
    initStacks();
    // A non-zero `currentStack` means the menu is being reopened, so the stack is spread out again
    // instead of showing the title.
    state = currentStack == 0 ? STATE_INIT : STATE_CARD_SCROLL;
    nextState = state;
    enterState();
  }
  
  public final void setState(int newState) {
    // Both fields end up equal, so `update()` will not call `enterState()` for this change.
    state = nextState = (byte) newState;
  }
  
  public final void enterState() {
    dialog = null;
    switch (state) {
      case STATE_INIT :
        break;
      case STATE_HELP :
        dialog = new Dialog(0, Display.width - 20, Display.height - 50, -67139, -16777216, -16728077, 0);
        dialog.font = 8;
        dialog.setText(labels[0]);
        dialog.setText(labels[0] + "\n\n" + Display.toText(Display.readFile("/help")));
        dialog.highlightColor = -57290;
        dialog.textColor = -67139;
        break;
      case STATE_CARD_SCROLL :
        // Lines the arrows up with the card at `currentIndex`, since card i is painted at
        // `stackBottom - tileWidth * (length - i)`; for a 5-card stack, index 0 gives `stackBottom
        // - 120` and index 4 gives `stackBottom - 24`.
        targetY = currentStack == 0 ? stackBottom : stackBottom - ((stacks[currentStack].length - currentIndex) * tileWidth);
        // The arrows start at the bottom and rise once the cards have spread.
        scrollY = stackBottom;
        slideOffset = 0;
        break;
      case STATE_MENU_SCROLL :
        targetY = stackBottom;
        break;
    }
  }
  
  private static final int SCROLLING_SPEED = 21;
  
  private void animateScroll() {
    if (scrollY > targetY) {
      // Eased step: `clamp(distance * 21, 384, 3200) >> 6`, which is 6 to 50 pixels per update. At
      // a distance of 24 this is `504 >> 6` = 7, and at 120 it is `2520 >> 6` = 39.
      scrollY -= (Math.min(Math.max((scrollY - targetY) * SCROLLING_SPEED, 384), 3200) >> 6);
      // Stops at the target instead of overshooting it.
      if (scrollY < targetY) scrollY = targetY;
    } else if (scrollY < targetY) {
      scrollY += (Math.min(Math.max((targetY - scrollY) * SCROLLING_SPEED, 384), 3200) >> 6);
      if (scrollY > targetY) scrollY = targetY;
    }
  }
  
  public final void update() {
    // Deferred transition: the state set during the previous update takes effect here, before its
    // handling runs.
    if (state != nextState) {
      state = nextState;
      enterState();
    }
    switch (state) {
      case STATE_INIT :
        // Back key, ignored on the title stack because nothing opens that stack.
        if (currentStack != 0 && GameCore.isKeyPressed(131072)) {
          if (keyHeld) {
            keyHeld = false;
            GameCore.clearKeys();
          }
          // Find the card that opened the current stack.
          boolean targetFound = false;
          // Searches all stacks for the first card equal to the opener of the current stack and
          // records where it is; if none is found, the previous pending values stay.
          for (byte si = 0; si < stacks.length; si++) {
            if (stacks[si] != null) {
              for (byte ci = 0; ci < stacks[si].length; ci++) {
                if (stacks[si][ci] == openingCards[currentStack]) {
                  targetFound = true;
                  pendingStack = si;
                  pendingIndex = ci;
                  break;
                }
              }
              if (targetFound) break;
            }
          }
          nextState = STATE_MENU_SCROLL;
        } else if (GameCore.isKeyPressed(327712) || (currentStack == 0 && GameCore.isKeyPressed(-1))) {
          boolean targetFound = false;
          for (byte si = 0; si < openingCards.length; si++) {
            // A card opens stack k when it equals `openingCards[k]`.
            if (stacks[currentStack][currentIndex] == openingCards[si]) {
              if (stacks[si] != null) {
                targetFound = true;
                pendingStack = si;
                pendingIndex = 0;
                break;
              }
            }
          }
          if (targetFound) {
            // Another stack is reached by collapsing the current one first in `STATE_MENU_SCROLL`.
            if (pendingStack != 0) {
              nextState = STATE_MENU_SCROLL;
            } else {
              currentIndex = pendingIndex;
              currentStack = pendingStack;
              nextState = STATE_CARD_SCROLL;
            }
          } else applyAction(stacks[currentStack][currentIndex]);
          // Reset after every confirm, so the level card always starts at level 1.
          selected = 0;
        } else if (GameCore.isKeyPressed(4100)) {
          --currentIndex;
          // Wraps upward; in a 5-card stack, moving up from index 0 lands on index 4.
          if (currentIndex < 0) currentIndex = (byte) (stacks[currentStack].length - 1);
          targetY = stackBottom - ((stacks[currentStack].length - currentIndex) * tileWidth);
        } else if (GameCore.isKeyPressed(8448)) {
          currentIndex++;
          if (currentIndex >= stacks[currentStack].length) currentIndex = 0;
          targetY = stackBottom - ((stacks[currentStack].length - currentIndex) * tileWidth);
        } else if (GameCore.isKeyPressed(16400)) {
          // Wraps between 0 and saved byte 1 in both directions.
          selected = selected > 0 ? selected - 1 : GameCore.getSavedByte(1);
        } else if (GameCore.isKeyPressed(32832)) {
          selected = selected < GameCore.getSavedByte(1) ? selected + 1 : 0;
        }
        animateScroll();
        break;
      case STATE_HELP :
        dialog.update();
        if (GameCore.isKeyPressed(131072)) GameCore.execute(3);
        break;
      case STATE_CARD_SCROLL :
        // Cards spread fully first, then the arrows scroll, and only then does input resume in
        // `STATE_INIT`.
        if (slideOffset == tileWidth) {
          if (scrollY != targetY) animateScroll();
          else nextState = STATE_INIT;
        } else {
          // Same easing as `animateScroll()` with bounds 192 and 1280, giving 3 to 20 pixels per
          // update; from 0 the first step is `(24 * 21) >> 6` = 7.
          slideOffset += (Math.min(Math.max((tileWidth - slideOffset) * SCROLLING_SPEED, 192), 1280) >> 6);
          if (slideOffset > tileWidth) slideOffset = tileWidth;
        }
        break;
      case STATE_MENU_SCROLL :
        // The switch happens only once the cards are collapsed and the arrows rest at
        // `stackBottom`. Stack 0 returns straight to `STATE_INIT` because the title card is never
        // spread.
        if ((slideOffset == 0) && (scrollY == targetY)) {
          currentIndex = pendingIndex;
          currentStack = pendingStack;
          nextState = currentStack != 0 ? STATE_CARD_SCROLL : STATE_INIT;
        } else {
          // Collapses at a fixed 20 pixels per update.
          slideOffset -= 20;
          if (slideOffset < 0) slideOffset = 0;
        }
        animateScroll();
        break;
    }
  }
  
  public final void paint(Graphics graphics) {
    switch (state) {
      case STATE_INIT :
      case STATE_CARD_SCROLL :
      case STATE_MENU_SCROLL :
        graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (currentStack != 0) {
          // Painted from the last card to the first, so index 0, the highest card, ends up on top
          // of the others.
          for (int i = stacks[currentStack].length - 1; i >= 0; i--) paintCard(graphics, stacks[currentStack][i], stackX, stackBottom - (slideOffset * (stacks[currentStack].length - i)));
          paintArrows(graphics, stackX, scrollY);
        } else paintTitleCard(graphics, centerX, centerY);
        break;
      case STATE_HELP :
        paintMenu(graphics);
        break;
    }
  }
  
  private static final int menuLabelHeight = 40;
  
  private final void paintMenu(Graphics graphics) {
    GameCore.fillScreen(graphics, -16728077);
    Display.setFont(16);
    // Only reached from `STATE_HELP` in `paint()`, so frame 0 is the one drawn.
    menuSprites.draw(graphics, state == STATE_HELP ? 0 : 1, 0, 0, Display.width, menuLabelHeight, 0, (Graphics.VCENTER | Graphics.HCENTER));
    menuSprites.draw(graphics, 2, 10, 0, Display.width - 20, menuLabelHeight, 0, (Graphics.VCENTER | Graphics.LEFT));
    menuSprites.draw(graphics, 2, 10, 0, Display.width - 20, menuLabelHeight, 0, (Graphics.VCENTER | Graphics.RIGHT));
    dialog.paint(graphics, 10, menuLabelHeight);
    cursorSprites.draw(graphics, 0, cardDrawingX, 5 + (MathUtil.sin(GameCore.getTicks() * 30 << 6) * arrowSlideAmount >> 6) /* same motion as the arrows */, Display.width, Display.height - 10, 0, (Graphics.BOTTOM | Graphics.RIGHT));
  }
  
  /**
   * No work is done on visibility changes; loaded images and the buffer stay in memory.
   */
  public final void hideNotify() {
  }
  
  public final void showNotify() {
  }
}
