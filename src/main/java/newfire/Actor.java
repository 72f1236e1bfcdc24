package newfire;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the player (Player2) and the enemies (SpecialEnemy): health, pose, the weapon slots and
 * their fire sequences, the move step and the per-character tables. characterId picks the row of
 * every per-character table: 0 is the player, 1 to 4 the bosses, 5 to 13 the enemies, 14 and 15
 * the two rides.
 */
public class Actor extends FrameAnimator {
  /**
   * Full health per characterId: hurt caps healing at this value and strike scales it. The
   * player's is 600, a ride's 400.
   */
  public static final int[] baseHealth = {600, 1200, 1400, 1600, 1800, 60, 80, 100, 80, 120,
      100, 140, 120, 160, 400, 400};
  public static final byte[] widths = {24, 64, 64, 64, 64, 24, 24, 24, 24, 24, 24, 24, 24, 24,
      40, 40};
  public static final byte[] heights = {40, 64, 64, 64, 64, 32, 32, 32, 32, 32, 32, 32, 32, 32,
      48, 48};
  /** Vertical offset of the player's box when enemy bullets look for it. */
  public static final byte[] hitOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
  /** Sprite sheet (Input.frames index) of each character. */
  public static final byte[] spriteSheets = {0, 12, 13, 14, 15, 3, 4, 5, 6, 7, 8, 3, 4, 5, 16, 16};
  /** [characterId][pose][facing]: column of the character's sheet, -1 for none. */
  public static final byte[][][] animations = new byte[16][][];
  public static final byte[] muzzleDistances = {12};
  public static final int[] speeds = {5, 7};
  /**
   * One row per weapon: {-, kind at weapon level 0, ammo, kind at level 1, -, kind at level 2}.
   * 0 to 8 are the three branches, 9 and 22 the specials, 10 to 21 the bosses' guns.
   */
  public static final byte[][] weaponTable = new byte[23][];
  /** One row per bullet kind: {bullets per volley, fire sequence}. */
  public static final byte[][] bulletKinds = {{1, 0}, {2, 0}, {3, 0}, {1, 1}, {2, 1}, {3, 1},
      {2, 2}, {3, 2}, {4, 2}, {4, 0}, {4, 3}, {4, 4}, {4, 0}};
  /** Ticks to wait before each shot; the last entry only waits. */
  public static final byte[][] fireSeqs = {{2, 2}, {4, 6}, {1, 1, 1, 8}, {6, 8, 14}, {3, 3, 3, 20}};
  /** [ride][mode]: {characterId, -, weapon, -, -, muzzle distance, -, -, angle, shield}. */
  public static final byte[][][] rideTable = {{{14, 0, 2, 0, 0, 10, 0, 0, 10, 1},
      {15, 0, 5, 0, 0, 10, 0, 0, 10, 0}}};
  public static final int[] rideBonus = {100};
  /** Per SpecialEnemy state: the FloatingLabel shown on its death. */
  public static final byte[] deathLabels = {2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0,
      0};
  public static final byte[] animIdTable = {0, 1, 2, 3, 4, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13,
      1, 7, 10, 13};

  static {
    // Bullet kind of each weapon. Columns 1, 3 and 5 all get the same kind, so as built here the
    // weapon level changes neither kind nor fire sequence. Only weapon 22 carries ammo, 40.
    byte[] kinds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 12};
    for (int w = 0; w < kinds.length; w++) {
      byte k = kinds[w];
      weaponTable[w] = new byte[] {0, k, (byte) (w == 22 ? 40 : 0), k, 0, k};
    }
    // Every facing of pose p uses column p, so each character's sheet needs at least four columns.
    for (int c = 0; c < animations.length; c++) {
      animations[c] = new byte[4][8];
      for (int p = 0; p < 4; p++) {
        for (int d = 0; d < 8; d++) {
          // the rides have no walking frames for the diagonals
          animations[c][p][d] = (byte) (c >= 14 && p == 1 && d % 2 == 1 ? -1 : p);
        }
      }
    }
  }

  public static byte weapon;
  public static byte weaponLevel;
  public static boolean stunned;
  public static int score;
  public static int lives;
  public static boolean frozen, stopped;
  public static int[] autoPilot;
  public static byte[][] sharedFrames;
  public static boolean specialActive, specialReady;

  public byte characterId;
  public int health;
  public byte shield, startShield;
  public int moveSpeed;
  public byte tilt;
  public int pivotX, pivotY;
  public byte muzzleX, muzzleY;
  public byte[] weapons = new byte[4];
  public byte[] slotFlags, slotTicks, slotSteps;
  /** 0 stands, 1 walks, 2 fires, 3 off stage. */
  public byte pose;
  public byte facing;
  public byte animId;
  public byte aiType;
  public boolean engaged, flashing, active, autoAim, cutInActive, defeated;
  public int flashTimer;
  public int[] savedState;
  public int hitCounter;
  private final int[] box = new int[4];
  private final int[] shotX = new int[1], shotY = new int[1];
  private final byte[] shotAngle = new byte[1];

  public boolean isOnStage() {
    return pose != 3;
  }

  public boolean isReady() {
    return engaged;
  }

  /** An enemy that the view has left behind leaves the stage. */
  public void refresh() {
    // Only a SpecialEnemy may reach the cast; calling this on the player while on stage throws
    // ClassCastException.
    if (isOnStage()) {
      ((SpecialEnemy) this).leaveBehindView();
    }
  }

  public void drawActor(Graphics g) {
    // The column comes from pose and facing, the step from frameIndex modulo the column's length,
    // so frameIndex may keep counting past the end.
    byte[] f = input.frames[spriteSheets[characterId]][animations[characterId][pose][facing]];
    input.drawSprite(g, f[frameIndex % f.length], posX, posY, spriteSheets[characterId]);
  }

  public void loadSprite(int id) {
    int sheet = spriteSheets[id];
    // A sheet that is already loaded is kept, and loadGameImages loads only the sheets still
    // missing.
    if (input.spriteImages[sheet] == null) {
      input.spriteImages[sheet] = Input.createImage(Input.readResource("sprite/" + sheet));
    }
  }

  /** A fifth of the speed is the step length that the waypoint offsets move by each tick. */
  public void setStepLength(int speed) {
    // Integer division: speeds 5 and 7 both give 1, and the step length only grows at a speed of
    // 10.
    stepLength = speed / 5;
  }

  /** Points for a kill, or the Score item. */
  public void addScore(int n) {
    score += n;
  }

  public void setState(byte s) {
    // Only a change of pose restarts the animation; setting the same pose every tick keeps it
    // running.
    if (pose != s) {
      pose = s;
      frameIndex = 0;
    }
  }

  /** Direction 0 to 7 (0 left, 2 up, 4 right, 6 down) from this actor towards x, y. */
  public int directionTo(int x, int y) {
    int dx = x - posX, dy = y - posY;
    int ax = Math.abs(dx), ay = Math.abs(dy);
    // Horizontal when |dy| is under 2/5 of |dx|, vertical when |dx| is under 2/5 of |dy|, else
    // diagonal: dx 10 with dy 3 is horizontal, with dy 4 diagonal. Odd values run clockwise from 1
    // up-left to 7 down-left, and a target on this very point gives 5.
    if (ay * 5 < ax * 2) {
      return dx < 0 ? 0 : 4;
    }
    if (ax * 5 < ay * 2) {
      return dy < 0 ? 2 : 6;
    }
    return dx < 0 ? (dy < 0 ? 1 : 7) : (dy < 0 ? 3 : 5);
  }

  /**
   * The walking step: moveSpeed along the walk direction, taken back when it would leave the
   * ground the player may stand on, the view or the zone of an auto-scrolling stage, or run into
   * a scripted obstacle.
   */
  public void walk() {
    if (pose != 1) {
      return;
    }
    int oldX = posX, oldY = posY;
    // direction * 5 turns the eight directions into the 40-step angle of projectX: 2 becomes 10
    // (up), 6 becomes 30 (down).
    posX += input.projectX(moveSpeed, direction * 5);
    posY += input.projectY(moveSpeed, direction * 5);
    Player2 p = GameCanvas.player;
    // All checks use the foot point, posX + pivotX, posY + pivotY, not the drawn position.
    int fx = posX + pivotX, fy = posY + pivotY;
    boolean fits;
    if (Input.stageTypes[GameCanvas.level] == 1) {
      fits = Input.backgroundType == -1 ? p.inSafeZone(fx, fy) : p.inTargetZone(fx, fy);
    } else {
      // The box stands on the foot point and is centred on it, as sprites are drawn.
      box[0] = fx - width / 2;
      box[1] = fy - height;
      box[2] = width;
      box[3] = height;
      // The floor tile is looked up 10 px above the foot point, and a platform under the foot
      // counts as ground over a pit. While savedState is set, obstacles do not block.
      fits = p.inPlayfield(fx, fy)
          && (game.findPlatformAt(fx, fy) != null || input.isFloor(fx >> 5, (fy - 10) >> 5))
          && (savedState != null || game.findObstacleAt(box) == null);
    }
    if (!fits) {
      // A blocked step is undone whole; there is no sliding along the edge.
      posX = oldX;
      posY = oldY;
    }
  }

  /** The autopilot walks the player up. */
  public void autoMove() {
    setState((byte) 1);
    setDirection((byte) 2);
    walk();
  }

  /** The enemies' fire loop: every weapon slot runs its fire sequence and shoots at each step. */
  public void fireWeapons() {
    for (byte slot = 0; slot < weapons.length; slot++) {
      // The sequence follows the slot's weapon at the current level: column (weaponLevel << 1) + 1
      // is 1, 3 or 5, so weaponLevel must stay 0 to 2. slotTicks and slotSteps must hold at least
      // weapons.length entries.
      byte[] seq = fireSeqs[bulletKinds[weaponTable[weapons[slot]][(weaponLevel << 1) + 1]][1]];
      // Past the last step the sequence restarts in the same call, which then counts its first
      // tick.
      if (slotSteps[slot] >= seq.length) {
        slotTicks[slot] = slotSteps[slot] = 0;
      }
      // Each step takes seq[step] + 1 calls: {2, 2} fires on the 3rd call, waits out the 6th and
      // fires again on the 9th.
      if (slotTicks[slot] < seq[slotSteps[slot]]) {
        slotTicks[slot]++;
      } else {
        if (slotSteps[slot] < seq.length - 1) {
          // Only slots below the kind's bullets per volley shoot; fireWeapon drops the rest.
          fireWeapon(characterId, slot, weaponTable[weapons[slot]][1], 1);
        }
        slotTicks[slot] = 0;
        slotSteps[slot]++;
      }
    }
  }

  /**
   * One shot of the given kind from weapon slot `slot`: the slots of a volley fire side by side.
   * side 0 is the player, who aims with angle; side 1 an enemy, who aims with its direction.
   */
  public void fireWeapon(int character, int slot, int kind, int side) {
    int n = bulletKinds[kind][0];
    if (slot >= n) {
      return;
    }
    int aim = side == 0 ? angle : direction * 5;
    // Spreads the volley 8 px apart, centred on the muzzle: n 3 gives -8, 0, 8 and n 4 gives -12,
    // -4, 4, 12, measured across the aim, since aim + 10 is a quarter turn.
    int across = (slot * 2 - n + 1) * 4;
    shotX[0] = posX + muzzleX + input.projectX(across, aim + 10);
    // The muzzle sits half the character's height above its feet, plus muzzleY.
    shotY[0] = posY - heights[character] / 2 + muzzleY + input.projectY(across, aim + 10);
    shotAngle[0] = (byte) aim;
    if (side == 0) {
      // while the special of branch B runs, checkSpecialEnd puts the bullets back at its end
      if (weapon == 9 && game.upgradeWait) {
        // bulletType 1 doubles the damage the player's bullets do to enemies and switches their
        // frame column.
        Faction.bulletType = 1;
      }
      game.spawnBullets(false, (byte) kind, shotX, shotY, shotAngle, 1);
    } else {
      game.spawnEnemyBullets(true, (byte) kind, shotX, shotY, shotAngle, 1);
    }
  }

  /**
   * Adds amount to health (negative hurts), up to the character's full health. An enemy at zero
   * dies through SpecialEnemy.die; the player below zero is hit through Player2.takeHit.
   */
  public void hurt(int amount, boolean countHit) {
    Player2 p = GameCanvas.player;
    // The player ignores damage while stunned or flashing, but healing still lands. An actor off
    // stage takes neither.
    if (!isOnStage() || (this == p && amount < 0 && (stunned || flashing))) {
      return;
    }
    health += amount;
    if (health > baseHealth[characterId]) {
      health = baseHealth[characterId];
    }
    // hitCounter counts damage only, and only when countHit is set.
    if (countHit && amount < 0) {
      hitCounter++;
    }
    if (this != p) {
      // An enemy dies at zero, but the player only below zero, so a player left at exactly 0 takes
      // no hit.
      if (health <= 0) {
        ((SpecialEnemy) this).die();
      }
    } else if (health < 0) {
      p.takeHit();
      // The shield drops by one only when takeHit has left the player stunned.
      if (stunned) {
        shield--;
      }
    }
  }

  /** Adds the character's full health, times the given factor: -1 finishes it. */
  public void strike(byte times, boolean countHit) {
    // times -1 removes full health: an enemy with 60 health ends at 0 or less and dies. The player
    // at exactly full health ends at 0 and takes no hit.
    hurt(times * baseHealth[characterId], countHit);
  }
}
