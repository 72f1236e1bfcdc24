package newfire;

import javax.microedition.lcdui.Graphics;

public class BaseSprite {
  public final byte kind = 1, group = 0, layer = 0;
  public int posX, posY, width, height;
  public byte frameIndex = 0;
  public byte state;
  public byte alive;
  public GameCanvas game;
  public Input input;

  /**
   * box is a rectangle {x, y, w, h}. The sprite box is centred on posX and extends height pixels
   * upward from posY. The span covering both boxes on each axis is compared with the summed sizes;
   * the boxes overlap only when the span is smaller on both axes, so touching edges do not count.
   */
  public boolean collidesWith(int[] box, int offX, int offY) {
    int left, right, top, bottom;
    if (box[0] < (posX - offX - (width >> 1))) {
      left = box[0];
      right = (posX - offX - (width >> 1)) + width;
    } else {
      left = (posX - offX - (width >> 1));
      right = box[0] + box[2];
    }
    if (box[1] < (posY - offY - height)) {
      top = box[1];
      bottom = (posY - offY);
    } else {
      top = (posY - offY - height);
      bottom = box[1] + box[3];
    }
    if (right - left < box[2] + width
        && bottom - top < box[3] + height) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Margins depend on game.lastEnemyType: 0 or 14 allow 190 pixels sideways and 20 vertically, 1
   * allows 40 and 80; any other value accepts every position.
   */
  public boolean isInsideBounds(int x, int y) {
    if (game.lastEnemyType == 0 || game.lastEnemyType == 14) {
      if (x - width / 2 < -190 || x + width / 2 > GameCanvas.SCREEN_WIDTH + 190
          || y - height < -20 || y > GameCanvas.SCREEN_HEIGHT + 20) {
        return false;
      }
    } else if (game.lastEnemyType == 1) {
      if (x - width / 2 < -40 || x + width / 2 > GameCanvas.SCREEN_WIDTH + 40
          || y - height < -80 || y > GameCanvas.SCREEN_HEIGHT + 80) {
        return false;
      }
    }
    return true;
  }

  public boolean isNearView(int x, int y) {
    if (x - width / 2 < -30 || x + width / 2 > GameCanvas.SCREEN_WIDTH + 30 || y - height < -30
        || y > GameCanvas.SCREEN_HEIGHT + 30) {
      return false;
    }
    return true;
  }

  public void drawSprite(Graphics g, int frame, int x, int y, int sheet) {
    input.drawSprite(g, frame, x, y, sheet);
  }

  /**
   * Wraps to 0 when frameIndex reaches length, so length must be at least 1 to keep the index in
   * range.
   */
  public void advanceFrame(int length) {
    frameIndex++;
    if (frameIndex >= length) {
      frameIndex = 0;
    }
  }
}
