/*
 * Checks all nineteen levels in one game. The first test draws the loading screen for levels 0, 4,
 * 8, 12 and 16 through the private drawLoadingScreen and counts pixels of one sprite colour, which
 * must grow from group to group. The second starts a new game and, frame by frame, keeps the
 * player flashing, holds the scroll key on walking stages, strikes every enemy once the exit is
 * reached, and records peak spawn indexes and whether the platform was ridden, then checks them
 * against the level's data. exitWaitsForTheLastEnemy runs once, on level 0.
 */
package newfire;

import static newfire.Emu.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the nineteen levels from New Game to the ending, walking to each exit with the key a
 * player holds (kept out of harm's way by the flash), then the menu returns with a fresh run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {
    /**
     * MAIN is the state for level play, the same 4 that newGame waits for.
     */
    static final int MAIN = 4;

    /** Each group of four levels loads under one more of the story's five sprites. */
    @Test
    public void a_theLoadingScreenOfEachGroupShowsOneMoreSprite() throws Exception {
        start();
        GameCanvas.input.loadStoryImages();
        Method draw = GameCanvas.class.getDeclaredMethod("drawLoadingScreen", Graphics.class);
        draw.setAccessible(true);
        int[] rgb = new int[176 * 220];
        int last = -1;
        // Each draw goes to a fresh 176x220 image; last starts at -1 so the first group passes
        // with any count, and each later group must have more pixels of 0x5a4628 than the one
        // before.
        for (int l = 0; l <= 16; l += 4) {
            Image screen = Image.createImage(176, 220);
            GameCanvas.level = (byte) l;
            draw.invoke(GroundFire.gameScreen, screen.getGraphics());
            screen.getRGB(rgb, 0, 176, 0, 0, 176, 220);
            int sprite = 0;
            for (int c : rgb) {
                sprite += (c & 0xffffff) == 0x5a4628 ? 1 : 0;
            }
            assertTrue("level " + l, sprite > last);
            last = sprite;
        }
        // level is put back to 0, since the loop left it at 16.
        GameCanvas.level = 0;
    }

    @Test
    public void b_everyLevelLoadsIsCrossedAndEndsThenTheEndingReturnsToTheMenu() {
        newGame();
        Input in = GameCanvas.input;
        boolean checked = false;
        for (int l = 0; l < 19; l++) {
            final int level = l;
            Player2 p = GameCanvas.player;
            assertTrue("level " + l + " has a map", in.mapWidth >= 176 && in.mapHeight >= 204);
            // On maps with scrollDirection 0 UP walks toward the exit, otherwise RIGHT; stages
            // whose type is not 0 are not walked at all.
            int key = Input.scrollDirection == 0 ? GameCanvas.KEY_UP : GameCanvas.KEY_RIGHT;
            boolean walking = Input.stageTypes[l] == 0;
            int enemies = in.enemyTypes.length, spawned = 0, effects = 0, obstacles = 0, items = 0;
            boolean rode = false;
            // Runs one frame per pass until the level changes, state leaves MAIN or phase reaches
            // 3; 700 passes of at least 70 ms, about 49 seconds, is the limit per level.
            for (int t = 0; GameCanvas.level == l && get("state") == MAIN && GameCanvas.phase != 3; t++) {
                assertTrue("level " + l + " finishes", t < 700);
                // Resetting the flash to 90 frames on every pass keeps the player flashing for the
                // whole level.
                p.flashing = true;
                p.flashTimer = 90;
                // The key is pressed again whenever the game has taken it and cleared keyCode, and
                // only in phase 0, so it acts as held during play.
                if (walking && GameCanvas.phase == 0 && Emu.display() != null && GameCanvas.keyCode != key) {
                    press(key);
                }
                if (walking && !GroundFire.gameScreen.exitOpen) {
                    // Until the exit opens, the camera must stay inside the map and keep the
                    // player within the 176x220 view.
                    assertTrue(GameCanvas.cameraX >= 0 && GameCanvas.cameraX + 176 <= in.mapWidth);
                    assertTrue(GameCanvas.cameraY >= 0 && GameCanvas.cameraY + 204 <= in.mapHeight);
                    assertTrue("the camera follows on level " + l + ": " + p.posX + "," + p.posY + " " + GameCanvas.cameraX + "," + GameCanvas.cameraY, p.posX >= GameCanvas.cameraX && p.posX <= GameCanvas.cameraX + 176
                        && p.posY >= GameCanvas.cameraY && p.posY <= GameCanvas.cameraY + 220);
                }
                // The exit counts as reached 130 pixels from the top on upward maps, or within 90
                // pixels of the right edge otherwise.
                boolean atExit = Input.scrollDirection == 0 ? p.posY <= 130 : p.posX >= in.mapWidth - 90;
                if (atExit || !walking) {
                    if (l == 0 && !checked) {
                        checked = true;
                        exitWaitsForTheLastEnemy();
                    }
                    for (SpecialEnemy e : GameCanvas.enemies) {
                        if (e.isOnStage()) {
                            e.strike((byte) -1, false);
                        }
                    }
                }
                // The highest value of each index is kept and compared after the level with the
                // number of entries the level's data lists.
                spawned = Math.max(spawned, GameCanvas.enemySpawnIndex);
                effects = Math.max(effects, get("effectIndex"));
                obstacles = Math.max(obstacles, get("obstacleIndex"));
                items = Math.max(items, get("itemIndex"));
                rode |= Player2.shifting;
                frames(1);
            }
            release(key);
            assertEquals("the enemies of level " + l + " come", enemies, spawned);
            if (walking) {
                byte obstacleList = ((byte[]) field("levelObstacleList"))[l], itemList = ((byte[]) field("levelItemList"))[l];
                assertEquals(in.effectTypes[l] == null ? 0 : in.effectTypes[l].length, effects);
                assertEquals(obstacleList < 0 ? 0 : in.obstacleTypes[obstacleList].length, obstacles);
                assertEquals(itemList < 0 ? 0 : in.itemTypes[itemList].length, items);
            }
            // Only levels 2 and 8 must set Player2.shifting at some frame.
            assertEquals("the platform of level " + l, l == 2 || l == 8, rode);
            if (l == 18) {
                break;
            }
            // After level 18 the loop stops to wait for the ending; every other level waits for
            // the next level's map to reach mapState 3.
            waitFor(() -> get("state") == MAIN && GameCanvas.level == level + 1 && in.mapState == 3, 5000);
        }
        waitFor(() -> GameCanvas.phase == 3, 5000);
        // The ending may run up to 30 seconds before the menu returns, and a score of 0 shows the
        // run was reset.
        waitFor(() -> get("state") == 3, 30000);
        assertEquals(0, Actor.score);
    }

    /** With an enemy killed and the player at the exit, one enemy left alive keeps the level. */
    static void exitWaitsForTheLastEnemy() {
        Player2 p = GameCanvas.player;
        SpecialEnemy e = GameCanvas.enemies[9];
        // Phase 1 holds play while slot 9 is placed 30 pixels left of the player and exitOpen is
        // forced; after 15 frames of play the game must still be on level 0.
        GameCanvas.phase = 1;
        frames(2);
        e.configure((byte) 5, p.posX - 30, p.posY, (byte) 0, (byte) 0, (byte) 0);
        GroundFire.gameScreen.exitOpen = true;
        GameCanvas.phase = 0;
        frames(15);
        assertEquals(0, GameCanvas.level);
    }
}
