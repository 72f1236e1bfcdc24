/*
 * Checks bullets on level 0 of one shared game: the tests run in name order, the first starts the
 * game with newGame and the later ones reuse its player and enemy slot 9. Each test places a
 * bullet's source or the bullet itself by hand, then waits for the game loop, or calls move
 * directly, and checks the counters and flags it changes.
 */
package newfire;

import static newfire.Emu.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Bullets on level 0: the player's fire kills, the enemies' fire hurts, a bullet out of view is freed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FactionTest {
    @Test
    public void a_thePlayersFireKillsAnEnemyAhead() {
        newGame();
        Player2 p = GameCanvas.player;
        SpecialEnemy e = GameCanvas.enemies[9];
        int score = Actor.score;
        // Puts the enemy 60 pixels right of the player on the same row, in the path of the
        // player's fire, then waits for it to leave the stage.
        e.configure((byte) 5, p.posX + 60, p.posY, (byte) 3, (byte) 0, (byte) 0);
        waitFor(() -> !e.isOnStage(), 3000);
        assertEquals(15, GameCanvas.hitCountA);
        assertEquals(score + 10, Actor.score);
        assertTrue(GroundFire.gameScreen.exitOpen);
        boolean label = false;
        for (FloatingLabel l : GameCanvas.floatingLabels) {
            label |= l.isActive();
        }
        assertTrue("the kill label", label);
    }

    @Test
    public void b_enemyFireLowersThePlayersHealth() {
        Player2 p = GameCanvas.player;
        SpecialEnemy e = GameCanvas.enemies[9];
        // Puts the enemy 90 pixels above the player so its fire comes down on him; it is struck at
        // the end, as LevelsTest does with every enemy left on stage, so the next test starts
        // without it.
        e.configure((byte) 5, p.posX, p.posY - 90, (byte) 3, (byte) 0, (byte) 0);
        waitFor(() -> p.health < 600, 5000);
        // Health starts at 600, so this holds only if every hit took a multiple of 20.
        assertEquals(0, p.health % 20);
        e.strike((byte) -1, false);
    }

    @Test
    public void c_aBulletLeavingTheViewIsFreed() {
        // Phase 1 is the phase GameFlowTest's pause key enters; it is held while the bullet is
        // placed and moved by hand, and set back to 0 at the end.
        GameCanvas.phase = 1;
        frames(2);
        Faction b = GameCanvas.bullets[19];
        // Places the bullet 200 pixels right of the camera's left edge, past the 176-pixel view,
        // so one move takes it out of view while its timer of 20 has not run out.
        b.configure(false, (byte) 0, GameCanvas.cameraX + 200, 100, 20);
        assertTrue(b.isFlying());
        b.move();
        assertFalse(b.isFlying());
        assertTrue("freed by the view, not by its timer", b.timer > 0);
        GameCanvas.phase = 0;
    }
}
