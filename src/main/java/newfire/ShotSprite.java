/*
 * Animates five shot or blast types, each drawing column 0 of its own sheet from rowKeys, with
 * sizes from the state-indexed tables. spawn() resets the sprite, advance() plays type 0 once and
 * loops the others with off-screen culling, and explode() ends only non-zero types, spawning a
 * label where they stood.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class ShotSprite extends BaseSprite {
  public static final byte typeCells[][] = {{0, 0}, {1, 1}, {2, 2},
      {3, 3}, {4, 4}};
  public static final byte colKeys[] = {0, 0, 0, 0, 0};
  public static final byte rowKeys[] = {11, 22, 21, 23, 24};
  public static final byte widths[] = {64, 127, 64, 64, 64};
  public static final byte heights[] = {48, 86, 64, 64, 64};
  public static final byte spawnKinds[] = {0, 0, 0, 0, 0};
  public byte lastY;
  public int timeLeft = 1000;
  public byte widthOf() {
    return widths[state];
  }

  public byte heightOf() {
    return heights[state];
  }

  public ShotSprite(GameCanvas g) {
    game = g;
    input = GameCanvas.input;
  }

  public void spawn(int x, int y, byte state) {
    this.state = state;
    posX = x;
    posY = y;
    frameIndex = 0;
    alive = 1;
    width = widthOf();
    height = heightOf();
    timeLeft = 1000;
  }

  public void explode() {
    if (state != 0) {
      alive = 0;
      game.spawnLabel(spawnKinds[state], posX, posY, 0, (byte) -1);
    }
  }

  /**
   * Horizontal scrolling culls shots left of the camera; otherwise a shot dies once its top passes
   * below the screen.
   */
  public void checkBounds() {
    if (Input.scrollDirection == 1) {
      if (posX < GameCanvas.cameraX) {
        alive = 0;
      }
    } else if (posY - height > GameCanvas.cameraY + GameCanvas.SCREEN_HEIGHT) {
      alive = 0;
    }
  }

  public boolean isAlive() {
    return alive != 0;
  }

  /**
   * Unlike BaseSprite, y is tested against the top margin and y - height against the bottom
   * margin.
   */
  public boolean isNearView(int x, int y) {
    if (x - width / 2 < -30 || x + width / 2 > GameCanvas.SCREEN_WIDTH + 30 || y < -30
        || y - height > GameCanvas.SCREEN_HEIGHT + 30) {
      return false;
    }
    return true;
  }

  /**
   * Type 0 stops on its last frame and dies on the next call, so it is shown once.
   */
  public void advance() {
    if (state == 0) {
      if (frameIndex < input.frames[rowKeys[typeCells[state][0]]][colKeys[typeCells[state][1]]].length - 1) {
        frameIndex++;
      } else {
        alive = 0;
      }
    } else {
      checkBounds();
      advanceFrame(input.frames[rowKeys[typeCells[state][0]]][colKeys[typeCells[state][1]]].length);
    }
  }

  public void draw(Graphics g) {
    drawSprite(g, input.frames[rowKeys[typeCells[state][0]]][colKeys[typeCells[state][1]]][frameIndex],
        posX, posY, rowKeys[typeCells[state][0]]);
  }
}
