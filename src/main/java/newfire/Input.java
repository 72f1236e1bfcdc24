package newfire;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Resources, texts, drawing helpers, sprite data and the nineteen levels. GameCanvas holds the one
 * instance (GameCanvas.input), every sprite reaches it as BaseSprite.level.
 */
public class Input {
  public static String[] texts = {"Enable sound?", "Yes", "No", "Sound:", "Toggle", "Back", "On",
      "Off", "Exit the game?", "Help", "Game Over", "Menu", "The End", "", "", "About", "Health",
      "Weapon", "Power", "Score", "Exit", "2,4,6,8: move, 5: skill", "0: shooting mode",
      "#: change the weapon"};
  /** [1] is the pause menu. */
  public static String[][] menuItems = {null, {"Resume", "Sound", "Help", "Quit"}};
  public static String[] introText = {"The year is 2150.", "Robots have taken the planet.",
      "One pilot is left to fight.", "Nineteen stages lie ahead.", "Good luck!"};
  public static String[] endingText = {"The last machine has fallen.", "The planet is free again.",
      "Thank you for playing!"};
  /** Tutorial labels and the HUD points they show (x, y pairs). */
  public static int[] labelPositions = {22, 150, 64, 120, 104, 150, 146, 120, 110, 40};
  public static int[] pointerPositions = {28, 194, 70, 194, 110, 194, 160, 194, 92, 0};
  public static int[] blinkColors = {0xffffff, 0xffff00, 0xff8000, 0xffff00};

  /**
   * Levels 15 and 18 are of type 1: Actor.walk checks the player's zones there instead of floor
   * and obstacles.
   */
  public static final byte[] stageTypes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
  /** 0 scrolls up, 1 scrolls right. */
  public static byte scrollDirection;
  public static byte backgroundType;
  public static volatile boolean loadingDone;
  public static int playFrames;

  /**
   * spriteImages, frames, frameData, SIZES and COLUMNS each hold one entry per sheet, 26 in all.
   */
  public Image[] spriteImages = new Image[26];
  private Image tile;
  /** [sheet][column][step]: frame values, each indexing four ints of frameData[sheet]. */
  public byte[][][] frames = new byte[26][][];
  /** [sheet][frame * 4 ...]: source rectangle {x, y, w, h} in spriteImages[sheet]. */
  public int[][] frameData = new int[26][];
  /** Item kinds (TimedEffect states) that an enemy drops, -1 for none. */
  public byte[][] itemSlots = {{2, 3, -1, 4, -1, 5, 2, -1, 3, -1, -1, 4},
      {0, 2, 3, 4, 5, -1, 1, -1, 2, -1, 5, -1}};
  private final Random random = new Random();
  /**
   * Cosine and sine of each 9-degree step, scaled by 1024.
   */
  private static final int[] COS = new int[40], SIN = new int[40];

  public int mapWidth, mapHeight, mapState, viewX, viewY;
  private byte[] map;
  private int mapCols, firstCol, firstRow, lastCol, lastRow;

  /** The current level's enemies: kind, position, FrameAnimator sequence, facing, mode, AI. */
  public byte[] enemyTypes = {}, enemySequences, enemyDirections, enemyModes, enemyBehaviors;
  public int[] enemyXs, enemyYs;
  /** [level][]: EnemySprite hazards and platforms (Params: the PATHS row), null for none. */
  public int[][] effectTypes = new int[19][], effectXs = new int[19][], effectYs = new int[19][],
      effectPaths = new int[19][];
  /** [list][]: scripted obstacles (ShotSprite states), listed by GameCanvas.levelObstacleList. */
  public byte[][] obstacleTypes = {{2}, {3}, {2}, {4}, {3}, {2}, {1}};
  public int[][] obstacleXs = {{480}, {96}, {700}, {96}, {60}, {130}, {96}};
  public int[][] obstacleYs = {{150}, {450}, {130}, {450}, {500}, {450}, {400}};
  /** [list][]: scripted items (TimedEffect states), listed by GameCanvas.levelItemList. */
  public byte[][] itemTypes = {{0, 2, 3, 4}, {1, 5, 2, 4}};
  public int[][] itemXs = {{96, 60, 130, 60}, {96, 60, 130, 60}};
  public int[][] itemYs = {{700, 600, 500, 350}, {700, 600, 500, 350}};

  private static final byte[] DIRECTIONS = {1, 1, 0, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  /** Per level: map columns and rows of 32 px tiles, then the first and last pit tile along the
   * scroll axis (0, 0 for none); platforms carry the player over a pit. */
  private static final byte[][] MAPS = {{25, 8, 0, 0}, {45, 8, 0, 0}, {6, 30, 10, 15},
      {10, 8, 0, 0}, {6, 30, 0, 0}, {6, 30, 0, 0}, {6, 30, 0, 0}, {10, 8, 0, 0}, {60, 8, 48, 54},
      {45, 8, 0, 0}, {6, 30, 0, 0}, {10, 8, 0, 0}, {6, 30, 0, 0}, {6, 30, 0, 0}, {6, 30, 0, 0},
      {6, 8, 0, 0}, {6, 30, 0, 0}, {6, 30, 0, 0}, {6, 8, 0, 0}};
  /** Per level: the SpecialEnemy kinds in the order they come; kinds 0 to 4 are the bosses. */
  private static final byte[][] ENEMIES = {{5, 6, 7}, {5, 6, 8, 9, 5}, {6, 7, 8, 10}, {0},
      {8, 9, 10, 11}, {9, 10, 11, 12}, {10, 11, 12, 5}, {1}, {11, 12, 13, 6}, {12, 13, 5, 7, 8},
      {13, 5, 6, 7}, {2}, {14, 15, 16, 5}, {15, 16, 17, 6}, {16, 17, 5, 7}, {3}, {17, 5, 6, 8},
      {5, 6, 7, 8, 9}, {4}};
  /** Per boss kind: x, y and the closed FrameAnimator sequence it patrols through its zones. */
  private static final int[][] BOSSES = {{95, 60, 25}, {80, 100, 26}, {100, 100, 25},
      {90, 100, 26}, {95, 60, 25}};
  /** Per level with hazards or platforms: level, then {state, x, y, path} for each. */
  private static final int[][] EFFECTS = {{0, 1, 600, 150, -1}, {2, 4, 96, 520, 1},
      {5, 2, 60, 500, -1, 3, 130, 300, -1}, {8, 1, 900, 150, -1, 4, 1500, 190, 0},
      {10, 2, 96, 500, -1}, {13, 3, 96, 400, -1}, {17, 2, 60, 600, -1, 3, 130, 350, -1}};
  /** Width and height of the frames of each sprite sheet. */
  private static final byte[][] SIZES = {{24, 40}, {20, 8}, {64, 64}, {24, 32}, {24, 32},
      {24, 32}, {24, 32}, {24, 32}, {24, 32}, {10, 70}, {6, 6}, {64, 48}, {64, 64}, {64, 64},
      {64, 64}, {64, 64}, {40, 48}, {34, 47}, {44, 57}, {32, 32}, {19, 15}, {64, 64}, {127, 86},
      {64, 64}, {64, 64}, {64, 64}};
  /** Columns and steps of each sheet's animations. */
  private static final byte[][] COLUMNS = {{4, 2}, {1, 1}, {5, 4}, {4, 2}, {4, 2}, {4, 2},
      {4, 2}, {4, 2}, {4, 2}, {0, 0}, {3, 2}, {1, 3}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 2},
      {1, 2}, {1, 2}, {1, 4}, {4, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 4}};

  static {
    for (int a = 0; a < 40; a++) {
      double r = Math.toRadians(a * 9);
      // Rounds to nearest: a = 5 (45 degrees) gives 724, and a = 10 (90 degrees) gives cos 0 and
      // sin 1024.
      COS[a] = (int) Math.floor(Math.cos(r) * 1024 + 0.5);
      SIN[a] = (int) Math.floor(Math.sin(r) * 1024 + 0.5);
    }
  }

  {
    for (int e = 0; e < EFFECTS.length; e++) {
      // A row is the level followed by groups of four, so the integer division counts the groups:
      // a row of 9 gives 2. Levels without a row keep null.
      int l = EFFECTS[e][0], n = EFFECTS[e].length / 4;
      effectTypes[l] = new int[n];
      effectXs[l] = new int[n];
      effectYs[l] = new int[n];
      effectPaths[l] = new int[n];
      for (int i = 0; i < n; i++) {
        effectTypes[l][i] = EFFECTS[e][1 + i * 4];
        effectXs[l][i] = EFFECTS[e][2 + i * 4];
        effectYs[l][i] = EFFECTS[e][3 + i * 4];
        effectPaths[l][i] = EFFECTS[e][4 + i * 4];
      }
    }
    for (int s = 0; s < 26; s++) {
      // Each column steps through frames 0 to steps - 1, so every column of a sheet shows the same
      // frames unless overwritten below. Sheet 9 gets none here.
      frames[s] = new byte[COLUMNS[s][0]][COLUMNS[s][1]];
      for (int c = 0; c < COLUMNS[s][0]; c++) {
        for (int i = 0; i < COLUMNS[s][1]; i++) {
          frames[s][c][i] = (byte) i;
        }
      }
      // At least four rects per sheet, all at source 0, 0 with the sheet's frame size.
      frameData[s] = rects(Math.max(COLUMNS[s][1], 4), SIZES[s][0], SIZES[s][1]);
    }
    // hazards: 0 to 2 a falling rock (2 falls), 3 and 4 a runner, 9 to 20 the flames whose width
    // follows the frame, 21 the platform
    frames[9] = new byte[][] {{0, 0, 1, 1, 2}, {3, 4}, {15, 16, 17, 18, 19, 20, 19, 18, 17, 16},
        {9, 10, 11, 12, 13, 14, 13, 12, 11, 10}, {21}};
    // Frame values of sheet 9 reach 21, so it needs 22 rects.
    frameData[9] = rects(22, 10, 70);
    for (int f = 3; f < 22; f++) {
      // Frames 3 and 4 are 20 x 70, 5 to 8 are 1 x 20, 9 to 20 are 64 x 20 and 21 is 64 x 50;
      // frames 0 to 2 keep 10 x 70.
      int w = f < 5 ? 20 : f < 9 ? 1 : 64, h = f < 5 ? 70 : f < 21 ? 20 : 50;
      frameData[9][f * 4 + 2] = w;
      frameData[9][f * 4 + 3] = h;
    }
    // the HUD sheet: frames 15 to 18 are the branch B weapon icons
    frameData[1] = rects(19, 20, 8);
    for (int f = 15; f < 19; f++) {
      // Icons 15 to 18 sit side by side at x 0, 20, 40 and 60; frames 0 to 14 stay at 0, 0.
      frameData[1][f * 4] = (f - 15) * 20;
    }
  }

  private static int[] rects(int n, int w, int h) {
    int[] r = new int[n * 4];
    for (int i = 0; i < n; i++) {
      r[i * 4 + 2] = w;
      r[i * 4 + 3] = h;
    }
    return r;
  }

  public static byte[] readResource(String name) {
    try {
      // A resource that cannot be found or read ends in the catch and gives null.
      InputStream in = Input.class.getResourceAsStream("/" + name);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      // read returns -1 at the end of the stream, which ends the loop.
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
      in.close();
      return out.toByteArray();
    } catch (Exception ex) {
      System.out.println("readResource " + name + ": " + ex);
      return null;
    }
  }

  public static Image createImage(byte[] bytes) {
    return Image.createImage(bytes, 0, bytes.length);
  }

  private static Image load(String name) {
    return createImage(readResource(name));
  }

  public void loadMenuImages() {
    for (int i = 0; i < 5; i++) {
      GameCanvas.backgroundImages[i] = load("menu/M" + i);
    }
  }

  public void loadStoryImages() {
    GameCanvas.backgroundImages[1] = load("story/S1");
    GameCanvas.backgroundImages[2] = load("story/S2");
  }

  public void loadGameImages() {
    GameCanvas.backgroundImages[0] = load("game/sky");
    GameCanvas.titleImages[0] = load("game/sign");
    GameCanvas.titleImages[1] = load("game/ground");
    GameCanvas.hudImages[0] = load("game/hud");
    GameCanvas.hudImages[2] = load("game/mode");
    GameCanvas.textImages[0] = load("game/pause");
    tile = load("game/tile");
    // Sheets already loaded by Actor.loadSprite are kept.
    for (int s = 0; s < spriteImages.length; s++) {
      if (spriteImages[s] == null) {
        spriteImages[s] = load("sprite/" + s);
      }
    }
  }

  public void releaseImages() {
    for (int i = 0; i < 6; i++) {
      GameCanvas.backgroundImages[i] = null;
    }
    GameCanvas.titleImages[0] = GameCanvas.titleImages[1] = null;
    GameCanvas.hudImages[0] = GameCanvas.hudImages[2] = GameCanvas.textImages[0] = tile = null;
    for (int s = 0; s < spriteImages.length; s++) {
      spriteImages[s] = null;
    }
    // System.gc only asks for a collection of the dropped images.
    System.gc();
  }

  public void drawText(Graphics g, String s, int x, int y, int anchor) {
    // Resets the clip, since drawRegion leaves it on its last region.
    g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
    g.setColor(0xffffff);
    g.drawString(s, x, y, anchor);
  }

  /** Anchor 1 right-aligns the number at x. */
  public void drawNumber(Graphics g, String s, int x, int y, int anchor) {
    drawText(g, s, x, y - 4, anchor == 1 ? Graphics.RIGHT | Graphics.TOP : anchor);
  }

  /** Draws the w x h region at sx, sy of img at dx, dy; the clip is left on that region. */
  public void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy, Image img) {
    g.setClip(dx, dy, w, h);
    // The whole image is drawn shifted so that the source region lands at dx, dy; the clip cuts
    // away the rest.
    g.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
  }

  public static void drawRegionMirrored(Graphics g, int sx, int sy, int w, int h, int dx, int dy,
      Image img) {
    // Clipped to the view area, SCREEN_WIDTH x VIEW_HEIGHT, rather than to the region.
    g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.VIEW_HEIGHT);
    g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_MIRROR, dx, dy, Graphics.TOP | Graphics.LEFT);
  }

  public void drawSlice(Graphics g, Image img, int sx, int sy, int x, int y, int w, int h,
      int anchor) {
    // Only HCENTER is honoured; every other anchor draws from the top left.
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= w / 2;
    }
    drawRegion(g, sx, sy, w, h, x, y, img);
  }

  /** A small arrow pointing right at x, y in the current colour. */
  public void drawCursor(Graphics g, int x, int y) {
    g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
    g.fillTriangle(x, y, x, y + 10, x + 6, y + 5);
  }

  public void drawIndicator(Graphics g, int x, int y) {
    GameCanvas.drawSpark(g, x - 3, y, g.getColor());
  }

  /** Draws frame f of a sheet at a world position: its box centred on x, standing on y. */
  public void drawSprite(Graphics g, int f, int x, int y, int sheet) {
    int[] r = frameData[sheet];
    // A 24 x 40 frame at 100, 200 with the camera at 0, 0 is drawn from 88, 160.
    drawRegion(g, r[f * 4], r[f * 4 + 1], r[f * 4 + 2], r[f * 4 + 3],
        x - GameCanvas.cameraX - r[f * 4 + 2] / 2, y - GameCanvas.cameraY - r[f * 4 + 3],
        spriteImages[sheet]);
  }

  public void drawBackLayer(Graphics g) {
    g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.VIEW_HEIGHT);
    g.setColor(0x101820);
    g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.VIEW_HEIGHT);
  }

  /** Draws the floor tiles under the view. */
  public void drawMap(Graphics g) {
    if (mapState == 0) {
      return;
    }
    // Tiles are 32 px, so >> 5 turns pixels into tile indices. The far edge may fall a tile past
    // the map, which prepareTiles clamps.
    prepareTiles(GameCanvas.cameraX >> 5, GameCanvas.cameraY >> 5,
        (GameCanvas.cameraX + GameCanvas.SCREEN_WIDTH) >> 5,
        (GameCanvas.cameraY + GameCanvas.VIEW_HEIGHT) >> 5);
    g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.VIEW_HEIGHT);
    for (int r = firstRow; r <= lastRow; r++) {
      for (int c = firstCol; c <= lastCol; c++) {
        if (isFloor(c, r)) {
          g.drawImage(tile, (c << 5) - GameCanvas.cameraX, (r << 5) - GameCanvas.cameraY,
              Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }

  /** Sets the range of tiles that drawMap draws, kept inside the map. */
  public void prepareTiles(int c0, int r0, int c1, int r1) {
    firstCol = Math.max(c0, 0);
    firstRow = Math.max(r0, 0);
    lastCol = Math.min(c1, mapCols - 1);
    // mapHeight / 32 is the number of tile rows.
    lastRow = Math.min(r1, mapHeight / 32 - 1);
  }

  /** True where the tile is floor that an actor may stand on; outside the map is not. */
  public boolean isFloor(int col, int row) {
    return map != null && col >= 0 && row >= 0 && col < mapCols && row < mapHeight / 32
        && map[row * mapCols + col] != 0;
  }

  /** Distance along an angle of 0 to 39 steps of 9 degrees: 0 left, 10 up, 20 right, 30 down. */
  public int projectX(int dist, int angle) {
    // Negated so that angle 0 points left, 20 right and 10 up (projectY then gives -dist).
    // Negative angles wrap, so -1 is 39. Division truncates toward zero: 5 at angle 5 gives -3.
    return -dist * COS[(angle % 40 + 40) % 40] / 1024;
  }

  public int projectY(int dist, int angle) {
    return -dist * SIN[(angle % 40 + 40) % 40] / 1024;
  }

  /** A random slot below n. */
  public int randomBelow(int n) {
    // n must be positive; Random.nextInt throws for 0 or less.
    return random.nextInt(n);
  }

  public void resetMap() {
    // With map null, isFloor is false everywhere; with mapState 0, drawMap draws nothing until a
    // level is loaded.
    map = null;
    mapState = 0;
    loadingDone = false;
  }

  /** Loads GameCanvas.level on a thread of priority n; loadingDone tells when it is ready. */
  public void startLoading(int n) {
    loadingDone = false;
    Thread t = new Thread() {
      public void run() {
        loadLevel(GameCanvas.level);
        // loadingDone is volatile and set after loadLevel returns, so a thread that reads it as
        // true also sees everything loadLevel wrote.
        loadingDone = true;
      }
    };
    // n must lie between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY.
    t.setPriority(n);
    t.start();
  }

  private void loadLevel(int l) {
    scrollDirection = DIRECTIONS[l];
    backgroundType = (byte) (l == 15 ? -2 : l == 18 ? -3 : 0);
    GameCanvas.scrollPeriod = 64;
    byte[] m = MAPS[l];
    mapCols = m[0];
    mapWidth = m[0] * 32;
    mapHeight = m[1] * 32;
    byte[] tiles = new byte[m[0] * m[1]];
    for (int i = 0; i < tiles.length; i++) {
      int along = scrollDirection == 0 ? i / m[0] : i % m[0];
      // Tiles from the first to the last pit index, both included, along the scroll axis are pit
      // (0). Level 2 scrolls up with pit 10 to 15, so rows 10 to 15, y 320 to 511, have no floor.
      tiles[i] = (byte) (m[3] != 0 && along >= m[2] && along <= m[3] ? 0 : 1);
    }
    byte[] kinds = ENEMIES[l];
    int n = kinds.length;
    byte[] types = new byte[n], seqs = new byte[n], dirs = new byte[n], modes = new byte[n],
        ais = new byte[n];
    int[] xs = new int[n], ys = new int[n];
    for (int i = 0; i < n; i++) {
      // the last one stands guard by the exit, so that every level keeps one to kill
      boolean guard = i == n - 1;
      types[i] = kinds[i];
      // Kinds below 5 are bosses and take their place from BOSSES.
      if (kinds[i] < 5) {
        xs[i] = BOSSES[kinds[i]][0];
        ys[i] = BOSSES[kinds[i]][1];
        seqs[i] = (byte) BOSSES[kinds[i]][2];
        dirs[i] = 6;
      } else if (scrollDirection == 0) {
        xs[i] = 40 + (i % 3) * 56;
        // Spread up the map from 380 px above its bottom: level 2 (960 px high, four enemies)
        // gives y 580, 485 and 390, with the guard at 190. x cycles through 40, 96 and 152.
        ys[i] = guard ? 190 : mapHeight - 380 - i * (mapHeight - 580) / n;
        seqs[i] = 4;
        dirs[i] = 6;
      } else {
        // Spread to the right from x 330: level 1 (1440 px wide, five enemies) gives 330, 518, 706
        // and 894, with the guard at 1300. y alternates between 110 and 170.
        xs[i] = guard ? mapWidth - 140 : 330 + i * (mapWidth - 500) / n;
        ys[i] = 110 + (i % 2) * 60;
        seqs[i] = 3;
        dirs[i] = 0;
      }
      // The guard gets AI 0, every i with i % 3 == 2 gets 2, and the rest alternate 0 and 1, so i
      // 0 to 5 give 0, 1, 2, 1, 0, 2 when none is the guard.
      ais[i] = (byte) (guard ? 0 : i % 3 == 2 ? 2 : i % 2);
    }
    enemyXs = xs;
    enemyYs = ys;
    enemySequences = seqs;
    enemyDirections = dirs;
    // Every enemy's mode stays 0.
    enemyModes = modes;
    enemyBehaviors = ais;
    enemyTypes = types;
    map = tiles;
    mapState = 1;
  }
}
