/*
 * Drives one shared game through the Emu helpers (newGame, press, release, frames, waitFor) and
 * checks the static state of GameCanvas, Actor and Input. The tests run in name order, and only
 * the first starts a game. Later tests reuse its player and enemy slot 9, so renaming or
 * reordering them changes what each one starts from. Tests that call actor methods directly stop
 * the world first and restart it at the end; the others let frames run and wait on conditions with
 * a time limit.
 */
package newfire;

import static newfire.Emu.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The player and the enemies on level 0: walking, firing, damage, rides, bosses. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorTest {
    static GameCanvas game() {
        return GroundFire.gameScreen;
    }

    /** Stops the world (the pause menu's phase) so that a test can call the actors itself. */
    static void pause() {
        GameCanvas.phase = 1;
        frames(2);
    }

    static void resume() {
        GameCanvas.phase = 0;
        frames(2);
    }

    /**
     * Counts the bullets of a pool that are alive with time left, so tests compare counts before
     * and after rather than expect an empty pool.
     */
    static int flying(Faction[] pool) {
        int n = 0;
        for (Faction b : pool) {
            n += b.isFlying() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void a_arrowsWalkFasterAfterThreeStepsWithinTheView() {
        newGame();
        Player2 p = GameCanvas.player;
        int x = p.posX;
        press(GameCanvas.KEY_RIGHT);
        // Six frames let the walk reach the faster speed of 7 (Actor.speeds[1]); after release it
        // falls back to 5.
        frames(6);
        assertEquals(1, p.pose);
        assertEquals(4, p.direction);
        assertEquals(7, p.moveSpeed);
        release(GameCanvas.KEY_RIGHT);
        assertTrue(p.posX > x + 20);
        frames(2);
        assertEquals(0, p.pose);
        assertEquals(5, p.moveSpeed);
        press(GameCanvas.KEY_LEFT);
        frames(40);
        release(GameCanvas.KEY_LEFT);
        assertTrue("kept in the view", p.posX - p.width / 2 >= GameCanvas.cameraX);
        assertEquals(0, p.facing);
    }

    @Test
    public void b_aShotLeavesAtEachStepOfTheFireSequenceButTheLast() {
        pause();
        Player2 p = GameCanvas.player;
        // Weapon 0 gives bullet kind 0, one bullet a volley with fire sequence {2, 2}: two calls
        // wait, the third shoots, the next three only wait (the last entry), then the sequence
        // restarts and the ninth call shoots again.
        p.setWeapon((byte) 0);
        p.slotTicks = new byte[4];
        p.slotSteps = new byte[4];
        int before = flying(GameCanvas.bullets), ammo = p.ammo;
        p.fireWeapons();
        p.fireWeapons();
        assertEquals(before, flying(GameCanvas.bullets));
        p.fireWeapons();
        assertEquals(before + 1, flying(GameCanvas.bullets));
        assertEquals(ammo - 4, p.ammo);
        for (int i = 0; i < 5; i++) {
            p.fireWeapons();
        }
        assertEquals("the last step only waits", before + 1, flying(GameCanvas.bullets));
        p.fireWeapons();
        assertEquals(before + 2, flying(GameCanvas.bullets));
        resume();
    }

    @Test
    public void c_damageKillsAnEnemyAndHealingStopsAtFullHealth() {
        pause();
        Player2 p = GameCanvas.player;
        SpecialEnemy e = GameCanvas.enemies[9];
        e.configure((byte) 5, p.posX + 60, p.posY, (byte) 3, (byte) 0, (byte) 0);
        int score = Actor.score, hits = GameCanvas.hitCountA;
        game().exitOpen = false;
        // Two hits of 30 are needed: the first leaves the enemy on stage, the second brings health
        // to zero, where hurt sends an enemy to die.
        e.hurt(-30, true);
        assertTrue(e.isOnStage());
        e.hurt(-30, true);
        assertFalse(e.isOnStage());
        assertTrue(game().exitOpen);
        assertEquals(hits + 15, GameCanvas.hitCountA);
        assertEquals(score + 10, Actor.score);
        // Whether or not this hit lands (a stunned or flashing player ignores it), healing by 1000
        // is clamped to baseHealth[0], 600.
        p.hurt(-100, true);
        p.hurt(1000, true);
        assertEquals(600, p.health);
        resume();
    }

    @Test
    public void d_enemiesTurnToThePlayerFireAndLeaveBehindTheView() {
        Player2 p = GameCanvas.player;
        SpecialEnemy e = GameCanvas.enemies[9];
        e.configure((byte) 6, p.posX + 40, p.posY - 90, (byte) 3, (byte) 0, (byte) 0);
        int before = p.health;
        // The player's health is a second way out, because the enemy may already have fired before
        // the test sees it in pose 2.
        waitFor(() -> e.pose == 2 || p.health < before, 3000);
        assertEquals(e.directionTo(p.posX, p.posY), e.direction);
        waitFor(() -> flying(GameCanvas.enemyBullets) > 0 || p.health < before, 3000);
        pause();
        // Ten pixels left of the view, so refresh finds the enemy left behind and takes it off the
        // stage.
        e.posX = GameCanvas.cameraX - 10;
        e.refresh();
        assertFalse(e.isOnStage());
        resume();
    }

    @Test
    public void e_aRideCarriesItsOwnWeaponShieldsOnceThenPutsThePlayerBack() {
        Player2 p = GameCanvas.player;
        // The player's health before the ride; it is expected back once the ride is lost.
        p.health = 500;
        game().spawnItem((byte) 0, p.posX, p.posY);
        waitFor(() -> p.savedState != null, 2000);
        assertEquals(14, p.characterId);
        assertEquals(2, p.weapons[0]);
        SpecialEnemy e = GameCanvas.enemies[9];
        e.configure((byte) 5, p.posX, p.posY, (byte) 3, (byte) 0, (byte) 0);
        waitFor(() -> !e.isOnStage(), 2000);
        // The ride has 400 health (baseHealth[14]), so 500 of damage takes it below zero, which
        // goes through takeHit and uses the one shield of rideTable[0][0].
        p.hurt(-500, true);
        assertTrue("the shield stuns", Actor.stunned);
        waitFor(() -> !Actor.stunned, 3000);
        assertEquals(400, p.health);
        p.hurt(-500, true);
        assertNull(p.savedState);
        assertEquals(0, p.characterId);
        assertEquals(500, p.health);
        assertTrue(p.isOnStage());
    }

    @Test
    public void f_aBossFiresInItsZonesAndSwitchesTablesUnderThirtyPercent() {
        pause();
        SpecialEnemy boss = GameCanvas.enemies[9];
        // Boss 0 has 1200 health, so 30 percent is 360.
        boss.configure((byte) 0, 95, 100, (byte) 25, (byte) 6, (byte) 0);
        int shots = flying(GameCanvas.enemyBullets);
        for (int i = 0; i < 30; i++) {
            boss.tick();
        }
        assertEquals(0, SpecialEnemy.healthState);
        assertTrue(flying(GameCanvas.enemyBullets) > shots);
        // 359 is the first value under 30 percent of 1200.
        boss.health = 359;
        boss.tick();
        assertEquals(1, SpecialEnemy.healthState);
        // A factor of -1 takes the boss's full health off, finishing it so that slot 9 is free for
        // the next test.
        boss.strike((byte) -1, false);
        resume();
    }

    @Test
    public void g_theWalkStopsAtAPitAndTheAutopilotWalksUp() {
        pause();
        Player2 p = GameCanvas.player;
        // Level 2 scrolls up and has pit rows 10 to 15, y 320 to 511, so floor below the pit
        // starts at y 512.
        GameCanvas.level = 2;
        GameCanvas.input.startLoading(1);
        waitFor(() -> Input.loadingDone, 2000);
        GameCanvas.cameraX = 0;
        GameCanvas.cameraY = 400;
        p.posX = 30;
        p.posY = 522;
        p.setState((byte) 1);
        p.setDirection((byte) 2);
        p.walk();
        assertEquals("the next step is over the pit", 522, p.posY);
        p.autoMove();
        assertEquals(522, p.posY);
        p.setDirection((byte) 6);
        p.walk();
        assertEquals(522 + p.moveSpeed, p.posY);
        // At 600 the player is well below the pit, so the autopilot's step up lands on floor.
        p.posY = 600;
        p.autoMove();
        assertEquals(600 - p.moveSpeed, p.posY);
    }

    @Test
    public void h_seekingEnemiesOfEveryStateTurnAwayOrAttack() {
        pause();
        Player2 p = GameCanvas.player;
        // Places the view so that the player and the enemies placed near it are inside it.
        GameCanvas.cameraX = p.posX - 88;
        GameCanvas.cameraY = p.posY - 110;
        SpecialEnemy e = GameCanvas.enemies[9];
        // the player within reach: an AI 3 enemy turns to the opposite of its facing
        e.configure((byte) 5, p.posX, p.posY - 10, (byte) 3, (byte) 5, (byte) 3);
        e.seekPlayer();
        assertEquals(1, e.direction);
        // under 100 health an AI 2 enemy turns away from the player, here on its right
        e.configure((byte) 5, p.posX - 60, p.posY, (byte) 3, (byte) 0, (byte) 2);
        e.seekPlayer();
        assertEquals(0, e.direction);
        // a kind of state 18 decides at the end of its cycle too
        e.configure((byte) 17, p.posX - 60, p.posY, (byte) 3, (byte) 0, (byte) 2);
        e.actByType();
        assertEquals(2, e.pose);
        assertEquals(4, e.direction);
    }

    @Test(timeout = 10000)
    public void i_moreEnemiesInReachThanSpawnSlotsComeOnTheNextTick() {
        pause();
        Input in = GameCanvas.input;
        in.enemyTypes = new byte[] {5, 5, 5, 5, 5, 5, 5};
        // The four byte tables share one array of zeros, so every entry gets sequence, direction,
        // mode and behaviour 0.
        in.enemySequences = in.enemyDirections = in.enemyModes = in.enemyBehaviors = new byte[7];
        in.enemyXs = new int[7];
        in.enemyYs = new int[7];
        java.util.Arrays.fill(in.enemyXs, GameCanvas.player.posX);
        java.util.Arrays.fill(in.enemyYs, GameCanvas.cameraY + 100);
        // Every enemy off stage, so every enemy object is free to be spawned.
        for (SpecialEnemy e : GameCanvas.enemies) {
            e.setState((byte) 3);
        }
        GameCanvas.enemySpawnIndex = 0;
        // Two rounds of spawning: the seven entries all come out over the two ticks, leaving the
        // spawn index at 7 and seven enemies on stage.
        for (int t = 0; t < 2; t++) {
            game().spawnEnemies();
            for (byte slot = 0; slot < 6; slot++) {
                game().updateSpawnSlot(slot);
            }
        }
        assertEquals(7, GameCanvas.enemySpawnIndex);
        int on = 0;
        for (SpecialEnemy e : GameCanvas.enemies) {
            on += e.isOnStage() ? 1 : 0;
        }
        assertEquals(7, on);
    }
}
