package newfire;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point of the game.
 */
public class GroundFire extends MIDlet {
    static GroundFire instance;
	static GameCanvas gameScreen = new GameCanvas();
    public GroundFire() {
        instance = this;
    }

    public void startApp() {
		// startApp runs again when the application resumes; the loop thread is still running then.
		if (!gameScreen.loopThread.isAlive()) {
			gameScreen.loopThread.start();
		}
        Display.getDisplay(this).setCurrent(gameScreen);
        // Credit line index 1 is overwritten on every startApp with the version from the
        // application descriptor.
        GameCanvas.creditLines[1] = "Version : " + 
                getAppProperty("MIDlet-Version");
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
        instance = null;
    }
    
}
