/*
 * Shows short-lived effects that either play a frame strip once or float a coloured "label+value"
 * text upward. start() resets the counters, update() and draw() both branch on stateKinds[state],
 * and state 1 is the only text kind. The static statKind, shared by all labels, picks the text
 * prefix at draw time.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class FloatingLabel extends BaseSprite {
  private final byte rowKeys[] = {19, 25};
  private final byte colKeys[] = {0, 0, 0, 1, 3};
  /**
   * Per state: an index into rowKeys and one into colKeys; state 2 draws from sheet 25, the others
   * from sheet 19, all from column 0.
   */
  private final byte stateCells[][] = {{0, 0}, {0, 0}, {1, 0}, {0, 0},
      {0, 0}};
  private final byte stateKinds[] = {0, 1, 0, 0, 0};
  private final int colors[] = {255, 255, 0xFF00, 0xFF00, 0xFF0000,
      0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000};
  private byte blinkCounter;
  private int value;
  public String label = "";
  private int moveStepY;
  private byte moveTicks;
  private byte colorIndex;
  public static int statKind;

  public FloatingLabel(GameCanvas g) {
    game = g;
    input = GameCanvas.input;
  }

  public void start(byte state, int x, int y, int number,
      byte colorIdx) {
    this.state = state;
    posX = x;
    posY = y;
    value = number;
    colorIndex = colorIdx;
    frameIndex = 0;
    alive = 1;
    blinkCounter = 0;
    moveTicks = 0;
    moveStepY = -10;
  }

  public boolean isActive() {
    return alive != 0;
  }

  public void update() {
    switch (stateKinds[state]) {
      case 0:
        stepFrames();
        break;
      case 1:
        floatUp();
        break;
    }
  }

  /**
   * frameIndex runs one past the strip's length before the effect dies, because drawFrame() shows
   * frameIndex - 1 and skips 0: for a 4-frame strip, indexes 1 to 4 draw frames 0 to 3 and 5 ends
   * it.
   */
  private void stepFrames() {
    frameIndex++;
    if (frameIndex > input.frames[rowKeys[stateCells[state][0]]][colKeys[stateCells[state][1]]].length) {
      frameIndex = 0;
      alive = 0;
    }
  }

  /**
   * The text rises 10 pixels on each of its first 11 ticks, 110 in all, and dies on the twelfth;
   * blinkCounter cycles 0 to 10 to alternate colours.
   */
  private void floatUp() {
    if (blinkCounter < 10) {
      blinkCounter++;
    } else {
      blinkCounter = 0;
    }
    if (moveTicks++ <= 10) {
      posY += moveStepY;
    } else {
      alive = 0;
    }
  }

  public void draw(Graphics g) {
    switch (stateKinds[state]) {
      case 0:
        drawFrame(g);
        break;
      case 1:
        drawLabel(g);
        break;
    }
  }

  private void drawFrame(Graphics g) {
    if (frameIndex != 0) {
      drawSprite(g,
          input.frames[rowKeys[stateCells[state][0]]][colKeys[stateCells[state][1]]][frameIndex - 1],
          posX, posY, rowKeys[stateCells[state][0]]);
    }
  }

  /**
   * Even blink counts use the chosen colour, odd ones white. statKind 3 with value 5 draws
   * "Power+5"; unlisted kinds keep the previous label.
   */
  private void drawLabel(Graphics g) {
    if (blinkCounter % 2 == 0) {
      g.setColor(colors[colorIndex]);
    } else {
      g.setColor(0xFFFFFF);
    }
    switch (statKind) {
      case 2:
        label = "Exp";
        break;
      case 3:
        label = "Power";
        break;
      case 4:
        label = "Life";
        break;
      case 5:
        label = "Score";
        break;
    }
    g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.VIEW_HEIGHT);
    g.drawString(new StringBuffer().append(label).append("+")
        .append(value).toString(), posX - GameCanvas.cameraX,
        posY - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
  }
}
