/*
 * Walks GroundFire's front end in one game, with the tests run in name order so each starts where
 * the last stopped: the first reaches the menu, the middle ones enter an item and leave it, and
 * the last quits. open moves the cursor down with key 8 until selectedIndex matches, selects with
 * 5 and waits for subState to leave HOME; back presses the right soft key and waits for HOME
 * again. same compares a rectangle of two screen copies pixel by pixel, which tells whether the
 * display changed between them.
 */
package newfire;

import static newfire.Emu.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The front end from GroundFire's start: logo, sound prompt, intro, the main menu and its items. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
    /**
     * MENU is the state the menu runs under and HOME the subState of its own item list; each item
     * opens under a subState of its own.
     */
    static final int MENU = 3, HOME = 0;

    static void open(int item) {
        // Key 8 steps down and wraps past the last item, so any index from 0 to 4 is reached from
        // any start.
        while (get("selectedIndex") != item) {
            key(Canvas.KEY_NUM8);
        }
        key(Canvas.KEY_NUM5);
        waitFor(() -> get("subState") != HOME, 5000);
    }

    static void back() {
        key(GameCanvas.KEY_RIGHT_SOFT);
        waitFor(() -> get("subState") == HOME, 5000);
    }

    @Test
    public void a_startShowsLogoSoundPromptIntroAndMenu() throws Exception {
        start();
        waitFor(() -> get("state") == 6, 5000);
        // Music starts off; the left soft key at the sound prompt turns it on and moves to state
        // 1, and a second press goes on to the menu.
        assertFalse(get("musicOn") == 1);
        key(GameCanvas.KEY_LEFT_SOFT);
        assertEquals(1, get("musicOn"));
        assertEquals(1, get("state"));
        key(GameCanvas.KEY_LEFT_SOFT);
        waitFor(() -> get("state") == MENU, 2000);
        assertEquals(HOME, get("subState"));
        // the phone pauses the game and resumes it: startApp runs again
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        // the cursor wraps both ways
        key(Canvas.KEY_NUM2);
        // From item 0, key 2 wraps up to the last item, 4; then 8 wraps to 0 and DOWN moves to 1,
        // so 8 and DOWN both step down.
        assertEquals(4, get("selectedIndex"));
        keys(Canvas.KEY_NUM8, GameCanvas.KEY_DOWN);
        assertEquals(1, get("selectedIndex"));
        key(GameCanvas.KEY_UP);
        assertEquals(0, get("selectedIndex"));
    }

    @Test
    public void b_soundTogglesMusic() {
        open(1);
        assertEquals(4, get("subState"));
        // The screen with music on is kept so the On or Off text at (100, 25), 60 by 20 pixels,
        // can be compared after the toggle, once two frames have let the game repaint.
        java.awt.image.BufferedImage on = screen();
        key(Canvas.KEY_NUM5);
        assertEquals(0, get("musicOn"));
        frames(2);
        assertFalse("the screen says On or Off", same(on, screen(), 100, 25, 60, 20));
        key(Canvas.KEY_NUM5);
        assertEquals(1, get("musicOn"));
        back();
    }

    /**
     * Returns false at the first differing pixel; the rectangle must lie inside both images, since
     * getRGB throws for a point outside.
     */
    static boolean same(java.awt.image.BufferedImage a, java.awt.image.BufferedImage b, int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if (a.getRGB(i, j) != b.getRGB(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void c_helpShowsTheControls() {
        open(2);
        assertEquals(3, get("subState"));
        back();
    }

    @Test
    public void d_aboutShowsTwoPagesWithTheVersion() {
        open(3);
        assertEquals(2, get("subState"));
        assertEquals("Version : 1.0.0", GameCanvas.creditLines[1]);
        java.awt.image.BufferedImage first = screen();
        key(GameCanvas.KEY_DOWN);
        assertEquals(1, get("helpPage"));
        frames(2);
        // Rows 20 to 199 across the full width must differ once the page turns, which shows the
        // second page was drawn.
        assertFalse(same(first, screen(), 0, 20, 176, 180));
        key(GameCanvas.KEY_UP);
        assertEquals(0, get("helpPage"));
        back();
    }

    @Test
    public void e_musicFollowsTheDisplay() {
        // The music player is read by reflection from the canvas; hideNotify and showNotify are
        // the MIDP calls made when the canvas leaves and returns to the screen.
        Player music = (Player) field("music");
        assertEquals(Player.STARTED, music.getState());
        GroundFire.gameScreen.hideNotify();
        assertNotEquals(Player.STARTED, music.getState());
        GroundFire.gameScreen.showNotify();
        assertEquals(Player.STARTED, music.getState());
    }

    @Test
    public void f_exitAsksThenEnds() {
        open(4);
        // Exit first shows a question under subState 5 that back leaves; opening it again and
        // pressing the left soft key ends the MIDlet.
        assertEquals(5, get("subState"));
        back();
        open(4);
        key(GameCanvas.KEY_LEFT_SOFT);
        waitFor(() -> !running(), 3000);
        // musicOn is still read from the canvas held in GroundFire.gameScreen after the MIDlet has
        // quit.
        assertEquals(0, get("musicOn"));
    }
}
