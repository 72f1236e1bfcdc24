package newfire;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game in MicroEmulator 2.0.4, headless, inside the test JVM.
 *
 * The MIDlet is loaded by the test's own class loader (--usesystemclassloader), so tests read
 * and write the game's static fields directly. getAppProperty answers from GroundFire.jad, which
 * Maven fills from the same pom properties as the jar manifest. The game's statics cannot be
 * reset, so there is one game per JVM: Surefire forks a fresh JVM for each test class.
 */
public final class Emu {
    /** One game frame (GameCanvas sleeps to 70 ms per frame). */
    public static final int FRAME_MS = 70;
    public static final int WIDTH = 176, HEIGHT = 220;

    private static boolean started;

    /** Starts GroundFire (once per JVM) and waits until its first screen is current. */
    public static synchronized void start() {
        // A failed start is not retried: a second call returns at once, as the game's statics
        // allow one game per JVM.
        if (started) return;
        // Set before the launch, so that a start that throws still counts as the one start of this
        // JVM.
        started = true;
        try {
            // toURI before File turns an escaped resource URL, such as one with spaces, back into
            // a usable path.
            String jad = new File(Emu.class.getResource("/GroundFire.jad").toURI()).getPath();
            // Headless adds "--rms memory": record stores live in memory only.
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, GroundFire.class.getName()});
        } catch (Exception e) {
            throw new IllegalStateException("emulator did not start", e);
        }
        // If the MIDlet fails, MicroEmulator's launcher MIDlet is current instead, so a wrong type
        // means the game never started.
        if (!(midlet() instanceof GroundFire)) {
            throw new IllegalStateException("GroundFire did not start (see the emulator's log), current: " + midlet());
        }
        waitFor(() -> current() != null, 5000);
    }

    /** The running MIDlet; after the game quits (notifyDestroyed) MicroEmulator shows its launcher MIDlet instead. */
    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** True while GroundFire runs; false once it has called notifyDestroyed. */
    public static boolean running() {
        return midlet() instanceof GroundFire;
    }

    static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Null until MicroEmulator has a MIDlet running; the key methods below need start() to
        // have run first.
        return access == null ? null : access.getDisplayAccess();
    }

    /** The Displayable on screen (the game's Canvas), or null. */
    public static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    /** Canvas key codes: Canvas.KEY_NUM0..9 ('0'..'9'), or the game's negative codes (GameCanvas.KEY_*). */
    public static void press(int code) {
        display().keyPressed(code);
        sync();
    }

    public static void release(int code) {
        display().keyReleased(code);
        sync();
    }

    /** Waits until the emulator's event thread (which delivers keys and paints) has handled all events queued so far. */
    public static void sync() {
        onEventThread(() -> { });
    }

    /** Runs the task on the emulator's event thread, after the events queued so far, and waits for it. */
    static void onEventThread(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the task behind the events already waiting, so the latch opening
        // proves those were handled.
        display().getDisplay().callSerially(() -> {
            // Counted down in finally, so a task that throws still releases the waiting test
            // thread.
            try { task.run(); } finally { done.countDown(); }
        });
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("emulator event thread stuck");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses a key and holds it until the game loop has taken it (it clears keyCode), then releases it. */
    public static void key(int code) {
        press(code);
        // Releasing at once could drop a press that falls between two frames; waiting for the loop
        // to clear keyCode makes every key land.
        waitFor(() -> GameCanvas.keyCode != code, 3000);
        release(code);
    }

    /** Presses the keys one after another, with a frame's pause after each. */
    public static void keys(int... codes) {
        for (int code : codes) {
            key(code);
            sleep(FRAME_MS);
        }
    }

    /** Waits until the condition holds (polled every 10 ms); fails the test after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // A condition that already holds returns at once, with no sleep.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            sleep(10);
        }
    }

    /** Waits n game frames. */
    public static void frames(int n) {
        // The long cast keeps the product exact for any n, e.g. 30 frames = 2100 ms.
        sleep((long) n * FRAME_MS);
    }

    /** A copy of the last painted screen, 176x220 (black until the first paint), taken between two paints. */
    public static BufferedImage screen() {
        BufferedImage copy = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        // Copied on the event thread, so no paint is half done while the image is read.
        onEventThread(() -> {
            J2SEMutableImage shown = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
            if (shown != null) {
                // With no image yet shown, the copy stays all zeros, that is black.
                copy.getGraphics().drawImage(shown.getImage(), 0, 0, null);
            }
        });
        return copy;
    }

    /** The screen pixel at (x, y) as 0xRRGGBB. */
    public static int pixel(int x, int y) {
        // getRGB includes the alpha byte; masking it makes opaque black compare as 0.
        return screen().getRGB(x, y) & 0xFFFFFF;
    }

    /** A field of the running GameCanvas (static or not, private too), read by reflection. */
    public static Object field(String name) {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            // For a static field the object argument is ignored, so statics and instance fields
            // read the same way.
            return f.get(GroundFire.gameScreen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int get(String name) {
        Object v = field(name);
        // Booleans become 1 or 0 so waitFor can compare everything as int; any other non-number
        // type throws ClassCastException.
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /** From the start: music off at the sound prompt, New Game in the menu, the story skipped; waits for level 0. */
    public static void newGame() {
        start();
        waitFor(() -> get("state") == 6, 5000);
        // At the sound prompt (state 6) the right soft key turns music off, so no player starts.
        key(GameCanvas.KEY_RIGHT_SOFT);
        waitFor(() -> get("state") == 3, 5000);
        // In the menu (state 3) the left soft key picks New Game; subState 6 is the story.
        key(GameCanvas.KEY_LEFT_SOFT);
        waitFor(() -> get("subState") == 6, 5000);
        key(Canvas.KEY_NUM5);
        waitFor(() -> get("state") == 4 && GameCanvas.player.isOnStage(), 10000);
    }

    /** Saves the screen as a PNG under target/ (for looking at a failure). */
    public static void shot(String name) {
        try {
            javax.imageio.ImageIO.write(screen(), "png", new File("target/" + name + ".png"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Restores the interrupt flag before throwing, so callers further up still see it.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
