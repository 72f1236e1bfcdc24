package newfire;

import javax.microedition.lcdui.Graphics;

/**
 * A bullet of GameCanvas's pools: bullets (the player's) and enemyBullets. It flies along its
 * angle at its kind's speed until it hits, leaves the view or its timer runs out.
 */
public class Faction extends BaseSprite {
  /** 0 for the player's normal bullets, 1 while the special weapon 9 fires its own. */
  public static byte bulletType;
  /** Per kind (Actor.bulletKinds rows): pixels a tick and damage. */
  private static final byte[] SPEEDS = {12, 12, 12, 10, 10, 10, 14, 14, 14, 12, 6, 8, 14};
  /**
   * Damage to the player's targets is shifted left by bulletType: kind 9 does 50, or 100 while
   * bulletType is 1. Enemy bullets always do the listed value.
   */
  private static final byte[] DAMAGES = {20, 20, 20, 40, 40, 40, 15, 15, 15, 50, 20, 15, 50};
  public int timer;
  private boolean fromEnemy;
  private byte kind;
  private byte angle;
  private final int[] box = new int[4];

  public Faction(GameCanvas game) {
    this.game = game;
    input = GameCanvas.input;
    width = 6;
    height = 6;
  }

  /** fromEnemy marks an enemy bullet. */
  public void configure(boolean fromEnemy, byte kind, int x, int y, int angle) {
    this.fromEnemy = fromEnemy;
    this.kind = kind;
    this.angle = (byte) angle;
    posX = x;
    posY = y;
    alive = 1;
    // 60 moves at most: kind 0 at 12 px a tick covers 720 px before isFlying turns false.
    timer = 60;
  }

  public boolean isFlying() {
    // A bullet whose timer has run out still has alive set; it just no longer counts as flying.
    return alive != 0 && timer > 0;
  }

  /**
   * Flies one step and hits: the player's bullets hurt the first enemy, hazard or obstacle they
   * touch, the enemies' bullets hurt the player. A hit, or leaving the view, ends the bullet.
   */
  public void move() {
    // The view test comes before the hit tests, so a bullet that has left the view hits nothing.
    timer--;
    posX += input.projectX(SPEEDS[kind], angle);
    posY += input.projectY(SPEEDS[kind], angle);
    if (!isNearView(posX - GameCanvas.cameraX, posY - GameCanvas.cameraY)) {
      alive = 0;
      return;
    }
    box[0] = posX - width / 2;
    box[1] = posY - height;
    box[2] = width;
    box[3] = height;
    // Enemy bullets look only for the player and pass through hazards and obstacles; a miss keeps
    // them flying.
    if (fromEnemy) {
      Player2 p = GameCanvas.findPlayerAt(box);
      if (p != null) {
        p.hurt(-DAMAGES[kind], true);
        alive = 0;
      }
      return;
    }
    Actor enemy = game.findEnemyAt(box);
    EnemySprite hazard;
    ShotSprite obstacle;
    // One hit per bullet, tried in order: enemy, then hazard, then obstacle.
    if (enemy != null) {
      enemy.hurt(-(DAMAGES[kind] << bulletType), true);
    } else if ((hazard = game.findEffectAt(box)) != null) {
      hazard.die();
    } else if ((obstacle = game.findObstacleAt(box)) != null) {
      obstacle.explode();
    } else {
      return;
    }
    alive = 0;
  }

  public void drawBullet(Graphics g) {
    // Column 2 for enemy bullets, bulletType for the player's; timer & 1 swaps the two steps every
    // tick.
    drawSprite(g, input.frames[10][fromEnemy ? 2 : bulletType][timer & 1], posX, posY, 10);
  }
}
