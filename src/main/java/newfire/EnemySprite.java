/*
 * Drives five enemy states from state-indexed tables of damage, size and animation column. start()
 * places the sprite and sizes it, update() culls it against the camera and then runs the state's
 * step, and draw() shows the current frame id from sheet 9. State 0 shares its animation position
 * through static fields, and state 4 follows a PATHS route after activate(), dragging the camera
 * and the player along.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class EnemySprite extends BaseSprite {
  private static final byte TYPE_ZERO = 0, TYPE_TWO = 2, TYPE_ONE = 1;
  /**
   * Per state: a spriteRows index, a spriteCols index and a die mode. spriteRows has one entry, so
   * the first index stays 0 and every state draws from sheet 9.
   */
  private static final byte[][] roles = {{0, 0, 0}, {0, 1, 0}, {0, 2, 0},
      {0, 3, 0}, {0, 4, 2}};
  private static final byte spriteRows[] = {9};
  private static final byte spriteCols[] = {0, 1, 2, 3, 4};
  private static final byte damages[] = {-35, -50, -35, -35, 0};
  private static final byte widths[] = {10, 20, 10, 10, 64};
  private static final byte heights[] = {70, 70, 20, 20, 50};
  private static final byte dropKinds[] = {-1, -1, -1, -1, -1};
  private final byte kindCount = 5;
  public boolean pathing;
  public int speed = 3;
  public int segmentType;
  public int pathId;
  /**
   * Routes are flat triples {segmentType, x, y}: type 1 moves up to y, 2 right to x, 3 down to y,
   * 4 left to x, and only the coordinate on the moving axis is read. Route 0, {2, 1746, 190}, is
   * one rightward segment that ends once posX reaches 1746.
   */
  public static final int PATHS[][] = {
      {2, 1746, 190}, {1, 96, 366}, {1, 160, 586, 4, 96, 586, 1, 96, 447, 2,
          160, 447, 1, 160, 366, 4, 128, 366, 1, 128, 231, 2, 160, 231,
          1, 160, 193},
      {1, 32, 586, 2, 96, 586, 1, 96, 447, 4, 32, 447, 1, 32, 366, 2, 64,
          366, 1, 64, 231, 4, 32, 231, 1, 32, 193},
      {1, 32, 488, 2, 96, 488, 1, 96, 289, 4, 32, 289, 1, 32, 229},
      {1, 160, 642, 4, 96, 642, 1, 96, 450, 2, 160, 450, 1, 160, 229},
      {4, 42, 356}, {2, 154, 194}, {1, 96, 838}, {1, 64, 573},
      {1, 160, 573},};
  /**
   * Static, so shared by every instance: updateFrame() writes them and start() reads them back for
   * state 0.
   */
  private static byte savedFrameA, savedFrameB;
  public byte segment = 0;

  public EnemySprite(GameCanvas g) {
    game = g;
    input = GameCanvas.input;
  }

  /**
   * State 0 resumes the shared animation frame saved for the current burstPhase, so consecutive
   * state-0 sprites stay in step; other states keep whatever frameIndex they held.
   */
  public void start(byte state, int posX, int posY, int pathId) {
    this.state = state;
    this.posX = posX;
    this.posY = posY;
    this.pathId = pathId;
    alive = 1;
    if (this.state == 0) {
      // resume the animation where the previous sprite of this phase stopped
      if (GameCanvas.burstPhase == 0) {
        frameIndex = savedFrameA;
      } else if (GameCanvas.burstPhase == 1) {
        frameIndex = savedFrameB;
      } else {
        frameIndex = 0;
      }
    }
    width = widthOf();
    height = heightOf();
  }

  public byte damage() {
    return damages[state];
  }

  /**
   * Only die mode 1 clears alive here; a label spawns at the sprite's position only when dropKinds
   * holds a kind other than -1.
   */
  public void die() {
    switch (roles[state][2]) {
      case 1:
        alive = 0;
        break;
    }
    if (dropKinds[state] != -1) {
      game.spawnLabel(dropKinds[state], posX, posY, 0, (byte) -1);
    }
  }

  public int widthOf() {
    return widths[state];
  }

  public int heightOf() {
    return heights[state];
  }

  /**
   * With scrollDirection 0 the sprite dies once below the screen; otherwise state 0 dies below the
   * view plus its own height, and every other state once it is left of the camera.
   */
  public void checkOffscreen() {
    if (Input.scrollDirection == 0) {
      if (posY > GameCanvas.cameraY + GameCanvas.SCREEN_HEIGHT) {
        alive = 0;
      }
    } else if (state == 0) {
      if (posY > GameCanvas.cameraY + GameCanvas.VIEW_HEIGHT + height) {
        alive = 0;
      }
    } else if (posX < GameCanvas.cameraX) {
      alive = 0;
    }
  }

  public boolean isAlive() {
    return alive != 0;
  }

  /**
   * Width tracks the frame id being shown: in state 2 ids 15/18, 16/19 and 17/20 give 0, 34 and
   * 64, widening the hit box as it plays, while state 3 runs 9/12, 10/13 and 11/14 from 64 down to
   * 0. Any other id keeps the previous width.
   */
  public void setWidthForFrame() {
    switch (state) {
      case 2:
        switch (input.frames[spriteRows[roles[state][0]]][spriteCols[roles[state][1]]][frameIndex]) {
          case 15:
          case 18:
            width = 0;
            break;
          case 16:
          case 19:
            width = 34;
            break;
          case 17:
          case 20:
            width = 64;
            break;
        }
        break;
      case 3:
        switch (input.frames[spriteRows[roles[state][0]]][spriteCols[roles[state][1]]][frameIndex]) {
          case 9:
          case 12:
            width = 64;
            break;
          case 10:
          case 13:
            width = 34;
            break;
          case 11:
          case 14:
            width = 0;
            break;
        }
        break;
    }
  }

  /**
   * savedFrameB updates only while fireTimer exceeds 15. On frame id 2 the sprite drops 10 pixels
   * instead of advancing, so it holds that frame while falling.
   */
  private void updateFrame() {
    switch (GameCanvas.burstPhase) {
      case 0:
        savedFrameA = frameIndex;
        break;
      case 1:
        if (GameCanvas.fireTimer > 15) {
          savedFrameB = frameIndex;
        }
        break;
    }
    if (input.frames[spriteRows[roles[state][0]]][spriteCols[roles[state][1]]][frameIndex] == 2) {
      posY += 10;
    } else {
      frameIndex++;
    }
  }

  private void fallAndAdvance() {
    posX -= 5;
    advanceFrame(input.frames[spriteRows[roles[state][0]]][spriteCols[roles[state][1]]].length);
  }

  public void activate() {
    pathing = true;
  }

  /**
   * Strict tests with 5 pixels of slack above and below: width 10 at posX 100 accepts x from 96 to
   * 104.
   */
  public boolean hits(int x, int y) {
    if (x > posX - (width >> 1) && x < posX + (width >> 1)
        && y > posY - height - 5 && y < posY + 5) {
      return true;
    }
    return false;
  }

  /**
   * Each tick either moves 3 pixels toward the current segment's target or, once it is reached,
   * advances the segment, clears keyCode and drops Player2.shifting. Up and left negate speed so
   * the shared += goes backwards.
   */
  private void followPath() {
    if (pathing) {
      if (segment < PATHS[pathId].length / 3) {
        speed = 3;
        segmentType = PATHS[pathId][segment * 3];
        Player2.shifting = true;
        switch (segmentType) {
          case 1:// up
            if (posY > PATHS[pathId][segment * 3 + 2]) {
              speed = -speed;
              posY += speed;
            } else {
              segment++;
              GameCanvas.keyCode = 0;
              Player2.shifting = false;
            }
            // The camera follows when the sprite nears a view edge: within 160 pixels at the top,
            // 100 at either side, 120 at the bottom.
            if (posY - GameCanvas.cameraY < 160) {
              GameCanvas.cameraY += speed;
            }
            break;
          case 2:// right
            if (posX < PATHS[pathId][segment * 3 + 1]) {
              posX += speed;
            } else {
              GameCanvas.keyCode = 0;
              segment++;
              Player2.shifting = false;
            }
            if (GameCanvas.SCREEN_WIDTH + GameCanvas.cameraX - posX < 100) {
              GameCanvas.cameraX += speed;
            }
            break;
          case 3:
            if (posY < PATHS[pathId][segment * 3 + 2]) {
              posY += speed;
            } else {
              GameCanvas.keyCode = 0;
              segment++;
              Player2.shifting = false;
            }
            if (GameCanvas.VIEW_HEIGHT + GameCanvas.cameraY - posY < 120) {
              GameCanvas.cameraY += speed;
            }
            break;
          case 4:// left
            if (posX > PATHS[pathId][segment * 3 + 1]) {
              speed = -speed;
              posX += speed;
            } else {
              GameCanvas.keyCode = 0;
              segment++;
              Player2.shifting = false;
            }
            if (posX - GameCanvas.cameraX < 100) {
              GameCanvas.cameraX += speed;
            }
            break;
        }
        // The player gets the same shift, and the four checks pull the player's offset point back
        // inside the sprite's box, allowing one step of speed, so the player moves with it.
        GameCanvas.player.shiftX = speed;
        GameCanvas.player.shiftY = speed;
        if (GameCanvas.player.posY + GameCanvas.player.offsetY - speed >= posY) {
          GameCanvas.player.posY = posY - GameCanvas.player.offsetY + speed;
        }
        if (GameCanvas.player.posX + GameCanvas.player.offsetX - speed <= posX
            - width / 2) {
          GameCanvas.player.posX = posX - width / 2 - GameCanvas.player.offsetX
              + speed;
        }
        if (GameCanvas.player.posY + GameCanvas.player.offsetY - speed <= posY
            - height) {
          GameCanvas.player.posY = posY - height - GameCanvas.player.offsetY + speed;
        }
        if (GameCanvas.player.posX + GameCanvas.player.offsetX - speed >= posX
            + width / 2) {
          GameCanvas.player.posX = posX + width / 2 - GameCanvas.player.offsetX + speed;
        }
        // Keeps cameraX within 0 to mapWidth - SCREEN_WIDTH and cameraY within 0 to mapHeight -
        // VIEW_HEIGHT.
        if (GameCanvas.cameraX <= 0) {
          GameCanvas.cameraX = 0;
        } else if (GameCanvas.cameraX + GameCanvas.SCREEN_WIDTH >= input.mapWidth) {
          GameCanvas.cameraX = input.mapWidth - GameCanvas.SCREEN_WIDTH;
        }
        if (GameCanvas.cameraY <= 0) {
          GameCanvas.cameraY = 0;
        } else if (GameCanvas.cameraY + GameCanvas.VIEW_HEIGHT >= input.mapHeight) {
          GameCanvas.cameraY = input.mapHeight - GameCanvas.VIEW_HEIGHT;
        }
      } else {
        pathing = false;
        Player2.shifting = false;
      }
    }
  }

  public void update() {
    // Culling runs first, so a sprite marked dead still takes this tick's step.
    checkOffscreen();
    switch (state) {
      case 0:
        updateFrame();
        break;
      case 1:
        fallAndAdvance();
        break;
      case 2:
      case 3:
        setWidthForFrame();
        advanceFrame(input.frames[spriteRows[roles[state][0]]][spriteCols[roles[state][1]]].length);
        break;
      case 4:
        frameIndex = 0;
        followPath();
        break;
      default:
        advanceFrame(input.frames[spriteRows[roles[state][0]]][spriteCols[roles[state][1]]].length);
        break;
    }
  }

  public void draw(Graphics g) {
    drawSprite(
        g,
        input.frames[spriteRows[roles[state][0]]][spriteCols[roles[state][1]]][frameIndex],
        posX, posY, spriteRows[roles[state][0]]);
  }
}
