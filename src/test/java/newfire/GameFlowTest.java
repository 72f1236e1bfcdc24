/*
 * Plays one game from New Game through level 0 and back to a fresh run, with the tests run in name
 * order so each inherits the weapon, counters and phase the last one left. The tests drive the
 * game by writing its static counters directly (hit counts, hitTotal, health) and pressing keys
 * through Emu, then wait for the game loop to react on a later frame. game returns the running
 * canvas, and weapon waits up to two seconds for Actor.weapon to reach a value, since a key's
 * effect shows only after the loop has taken it.
 */
package newfire;

import static newfire.Emu.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A run from New Game: level 0, weapons, specials, items, the pause menu and game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
    static GameCanvas game() {
        return GroundFire.gameScreen;
    }

    static void weapon(int w) {
        waitFor(() -> Actor.weapon == w, 2000);
    }

    @Test
    public void a_newGameStartsLevelZeroWithTutorialAndHud() {
        newGame();
        assertEquals(0, GameCanvas.level);
        assertTrue(GameCanvas.tutorialVisible);
        assertEquals(600, GameCanvas.player.health);
        frames(3);
        // Three frames let the HUD be painted; the bar at (10, 210) and (50, 210) has the same
        // colour only while health is full.
        assertNotEquals("the HUD is drawn", 0, pixel(150, 206));
        assertEquals("a full health bar", pixel(50, 210), pixel(10, 210));
    }

    @Test
    public void b_branchesLevelUpAndPoundPicksTheWeaponTheirHitCountsEarn() {
        // Branch A's hit count of 150 is enough for the game to raise the weapon to 1 and record
        // one upgrade; pound then steps through the weapons the counts earn: 3, then 8 once
        // hitCountC is 300, and back to 1 when it drops to 0.
        GameCanvas.hitCountA = 150;
        waitFor(() -> Actor.weapon == 1, 2000);
        assertEquals(1, game().upgradeCounts[0]);
        key(Canvas.KEY_POUND);
        weapon(3);
        GameCanvas.hitCountC = 300;
        key(Canvas.KEY_POUND);
        weapon(8);
        GameCanvas.hitCountC = 0;
        key(Canvas.KEY_POUND);
        weapon(1);
    }

    @Test
    public void c_zeroTogglesTheShootingModeBanner() {
        boolean aim = GameCanvas.player.autoAim;
        key(Canvas.KEY_NUM0);
        assertTrue(game().bannerVisible);
        assertEquals(!aim, GameCanvas.player.autoAim);
    }

    @Test
    public void d_specialOfBranchAFiresUntilItsAmmoIsSpent() {
        // A hitTotal of 45 lets key 5 fire branch A's special, weapon 22, which spends hitTotal
        // down to 0; the weapon falls back to 1 once the special's ammo is used up.
        GameCanvas.hitTotal = 45;
        key(Canvas.KEY_NUM5);
        weapon(22);
        assertEquals(0, GameCanvas.hitTotal);
        waitFor(() -> Actor.weapon == 1, 10000);
        assertEquals(0, GameCanvas.player.ammo);
    }

    @Test
    public void e_specialOfBranchBChangesTheBulletsForTenShots() {
        // Pound moves from weapon 1 to 3, so the special fired next is branch B's, weapon 9, which
        // sets bulletType to 1 until the weapon is back at 3 with no upgrade waiting.
        key(Canvas.KEY_POUND);
        weapon(3);
        GameCanvas.hitTotal = 45;
        key(Canvas.KEY_NUM5);
        weapon(9);
        waitFor(() -> Faction.bulletType == 1, 2000);
        waitFor(() -> Actor.weapon == 3 && !game().upgradeWait, 10000);
        assertEquals(0, Faction.bulletType);
    }

    @Test
    public void f_specialOfBranchCFlashesForNinetyFrames() {
        // From weapon 3, pound gives 6, branch C, whose special requests a flash and sets the
        // player flashing until the request clears, within nine seconds.
        key(Canvas.KEY_POUND);
        weapon(6);
        GameCanvas.hitTotal = 45;
        key(Canvas.KEY_NUM5);
        assertTrue(game().flashRequested);
        assertTrue(GameCanvas.player.flashing);
        waitFor(() -> !game().flashRequested, 9000);
        key(Canvas.KEY_POUND);
    }

    @Test
    public void g_itemsRaiseTheirCounts() {
        Player2 p = GameCanvas.player;
        // Health is lowered to 300 so the health item has room to raise it; each item spawns on
        // the player, and the loop waits for statKind to name it before spawning the next.
        p.health = 300;
        int score = Actor.score, hits = GameCanvas.hitCountA, total = GameCanvas.hitTotal;
        for (byte item = 2; item <= 5; item++) {
            game().spawnItem(item, p.posX, p.posY);
            final byte it = item;
            waitFor(() -> FloatingLabel.statKind == it, 2000);
        }
        // Items 2 to 5 together add 30 hits to branch A, 30 to hitTotal, 60 health (300 to 360)
        // and 60 points.
        assertEquals(hits + 30, GameCanvas.hitCountA);
        assertEquals(total + 30, GameCanvas.hitTotal);
        assertEquals(360, p.health);
        assertEquals(score + 60, Actor.score);
        boolean label = false;
        for (FloatingLabel l : GameCanvas.floatingLabels) {
            label |= l.isActive();
        }
        assertTrue(label);
    }

    @Test
    public void h_pauseMenuResumesTogglesSoundAndPagesHelp() {
        // The right soft key pauses with phase 1 and the pause menu slides in until sliderState is
        // 1; a second press resumes with phase 0.
        key(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(1, GameCanvas.phase);
        waitFor(() -> get("sliderState") == 1, 2000);
        key(GameCanvas.KEY_RIGHT_SOFT);
        waitFor(() -> GameCanvas.phase == 0, 2000);
        frames(2);
        // hiding the game opens it too
        game().hideNotify();
        assertEquals(1, GameCanvas.phase);
        waitFor(() -> get("sliderState") == 1, 2000);
        // DOWN and 5 open the second pause item, menuState 2, where 5 toggles music; after back,
        // two more DOWNs and 5 open help, menuState 3.
        keys(GameCanvas.KEY_DOWN, Canvas.KEY_NUM5);
        assertEquals(2, get("menuState"));
        int music = get("musicOn");
        key(Canvas.KEY_NUM5);
        assertNotEquals(music, get("musicOn"));
        key(GameCanvas.KEY_RIGHT_SOFT);
        keys(GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN, Canvas.KEY_NUM5);
        assertEquals(3, get("menuState"));
        // the page turned at once, while the first one is still being typed
        key(GameCanvas.KEY_DOWN);
        assertEquals(1, GameCanvas.pageIndex);
        frames(3);
        java.awt.image.BufferedImage second = screen();
        frames(30);
        // A copy taken three frames after the turn must match the same area thirty frames later,
        // so the second page's lines are complete from the start rather than typed in.
        assertTrue("the second page's own lines, whole", FrontEndTest.same(second, screen(), 0, 20, 176, 150));
        key(GameCanvas.KEY_DOWN);
        assertEquals("no page past the last", 1, GameCanvas.pageIndex);
        key(GameCanvas.KEY_UP);
        assertEquals(0, GameCanvas.pageIndex);
        frames(3);
        assertFalse("the first page", FrontEndTest.same(second, screen(), 0, 20, 176, 150));
        key(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(0, get("menuState"));
        // UP and 5 leave the run for the main menu, state 3, and the score is back at 0.
        keys(GameCanvas.KEY_UP, Canvas.KEY_NUM5);
        waitFor(() -> get("state") == 3, 2000);
        assertEquals(0, Actor.score);
    }

    @Test
    public void i_gameOverReturnsToTheMenuAndANewGameStartsFresh() {
        // The left soft key in the menu starts a new game, which passes through state 2 before
        // play resumes in state 4.
        key(GameCanvas.KEY_LEFT_SOFT);
        waitFor(() -> get("state") == 2, 5000);
        waitFor(() -> get("state") == 4 && GameCanvas.player.isOnStage(), 5000);
        assertEquals(600, GameCanvas.player.health);
        // A hurt of -700 outweighs the 600 health, so the player leaves the stage and phase 4
        // follows; its left soft key returns to the menu, and 5 starts a run at level 0 with full
        // health and no score.
        GameCanvas.player.hurt(-700, true);
        assertFalse(GameCanvas.player.isOnStage());
        waitFor(() -> GameCanvas.phase == 4, 5000);
        key(GameCanvas.KEY_LEFT_SOFT);
        waitFor(() -> get("state") == 3, 2000);
        key(Canvas.KEY_NUM5);
        waitFor(() -> get("state") == 4 && GameCanvas.player.isOnStage(), 10000);
        assertEquals(0, GameCanvas.level);
        assertEquals(600, GameCanvas.player.health);
        assertEquals(0, Actor.score);
    }
}
