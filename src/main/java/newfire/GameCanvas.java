/*
 * Runs the whole game on one MIDP canvas. run loops on its own thread, and each frame of about 70
 * ms calls handleKeys, then updateFrame, then repaint with serviceRepaints, so input, logic and
 * drawing happen in that order. Three nested state variables route both input and drawing: state
 * picks logo, sound prompt, intro, front menu, loading or play; subState picks the front-menu
 * screen; phase with menuState picks the in-game screen or pause page. Actors live in fixed static
 * pools that are built once per run and reused, and each spawn method claims the first free slot
 * or returns false when the pool is full. Level scripts held by Input are consumed by cursors that
 * move on as the camera reaches each entry, and every play frame builds a depth-sorted draw list
 * before drawing the world, HUD and overlays.
 */
package newfire;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Cursor shared by the front menu (ITEM_* values 0 to 4) and the pause menu (entries of
	 * Input.menuItems[1]). It is set back to 0 on entering STATE_PLAY and on several screen
	 * changes, so a stale value from one menu does not carry into the other.
	 */
	private int selectedIndex;

	/**
	 * Every text call draws with this font, and wrapText measures with it, so wrapped widths match
	 * what is drawn.
	 */
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Negative values are the device key codes for the soft keys and navigation keys that keyCode
	 * is compared against; the numeric keypad is matched through the Canvas.KEY_NUM* constants
	 * next to them.
	 */
	public static final int
		KEY_LEFT_SOFT = -6, KEY_RIGHT_SOFT = -7, KEY_FIRE = -5, KEY_EXTRA_A = -10, KEY_EXTRA_B = -11, KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4;

	static String[] labels;
	/**
	 * Top-level screen. Setting it to -1 makes run leave its loop and end the application; no
	 * STATE_* constant uses 5.
	 */
	private static byte state;
	public static final byte
		STATE_LOGO = 0,
		STATE_SPLASH = 1,
		STATE_LOADING = 2,
		STATE_MENU = 3,
		STATE_PLAY = 4,
		STATE_SOUND_PROMPT = 6;
	/**
	 * Front-end screen shown while state is STATE_MENU. SUB_LEVEL draws nothing, because
	 * handleMenuKeys moves on to STATE_LOADING on the next frame.
	 */
	private byte subState;
	public static final byte
		SUB_HOME = 0,
		SUB_LEVEL = 1,
		SUB_ABOUT = 2,
		SUB_HELP = 3,
		SUB_SOUND = 4, SUB_EXIT = 5,
		SUB_STORY = 6;
	/**
	 * In-game screen while state is STATE_PLAY. handlePlayKeys, updatePlay and drawPlay all switch
	 * on it.
	 */
	public static byte phase;
	public static final byte
		PHASE_PLAY = 0,
		PHASE_PAUSE = 1,
		PHASE_NEXT_LEVEL = 2,
		PHASE_ENDING = 3,
		PHASE_GAME_OVER = 4, PHASE_QUIT = 6;
	/**
	 * Pause-menu page: 0 is the item list with its slide animation, 1 means the closing slide has
	 * finished and play resumes, 2 is the sound page, 3 is help and 4 starts a quit.
	 */
	private byte menuState;
	private final byte
		ITEM_NEW_GAME = 0, ITEM_SOUND = 1,
		ITEM_HELP = 2, ITEM_ABOUT = 3, ITEM_EXIT = 4;

	/**
	 * The play area is VIEW_HEIGHT tall; the 16 px between it and SCREEN_HEIGHT form the HUD strip
	 * that drawHud clips to.
	 */
	public static final int SCREEN_WIDTH = 176, VIEW_HEIGHT = 204;
	/**
	 * World coordinates of the view's top-left corner. Screen positions are world positions minus
	 * these, as every visibility check and draw call in this class does.
	 */
	public static int cameraX, cameraY;

	public static final int SCREEN_HEIGHT = 220;
	/**
	 * The single MIDI player, made in the constructor and reused for every on/off toggle.
	 */
	private Player music;
	/**
	 * The player's sound choice. hideNotify and showNotify test it so that music comes back only
	 * if it was on.
	 */
	private boolean musicOn;

	/**
	 * Image slots are filled by setState, setPhase and the Input loaders as screens change.
	 * backgroundImages[1] in particular is set to null on level reset and on the ending to free
	 * memory.
	 */
	public static Image[] titleImages = new Image[2];

	public static Image[] backgroundImages = new Image[6];

	public static Image[] hudImages = new Image[3];

	public static Image[] textImages = new Image[2];
	public static Image endImage;

	public static byte level;

	/**
	 * Shared resource loader and drawing helper used by nearly every draw method here.
	 */
	public static Input input = new Input();

	/**
	 * Holds only the most recent key. keyReleased clears it whichever key goes up, and most
	 * handlers clear it after acting, so a held key usually acts on one frame.
	 */
	public static int keyCode;

	public static Player2 player;

	/**
	 * Fixed-size actor pools. Their lengths cap how many of each kind can exist at once, and the
	 * spawn methods return false when no slot is free.
	 */
	public static SpecialEnemy[] enemies = new SpecialEnemy[10];
	public static Faction[] bullets = new Faction[20], enemyBullets = new Faction[25];
	public static EnemySprite[] effects = new EnemySprite[16];

	public static FloatingLabel[] floatingLabels = new FloatingLabel[10];
	public static TimedEffect[] items = new TimedEffect[10];
	public static ShotSprite[] obstacles = new ShotSprite[7];
	/**
	 * Thread whose body is run, the frame loop of this canvas.
	 */
	Thread loopThread = new Thread(this);

	private int cursorBlink;

	private int titleBlink;
	int introScroll = 0;
	int introStep = 0, introStage = 0, introFrame = 0, fadeStep = 0;
	boolean fadeActive = false;
	/**
	 * Animation frame of the flash sprite; updateFlash cycles it 0 to 3 before any drawFlash call
	 * uses it.
	 */
	static int flashFrame = -1;
	/**
	 * Backing buffer that wrapText fills and returns; resetTextBuffers swaps in a fresh one.
	 */
	static String[] subStrings = new String[50];
	static boolean pageDone;
	static int unusedIndex = -1;

	static final int MAX_LINES = 50;
	/**
	 * Typewriter state for drawScrollingText: lineCount lines per page, the page shown, the line
	 * being typed, how many of its characters show, and totalLines, which is -1 until the text is
	 * wrapped.
	 */
	static int lineCount, pageIndex, lineIndex = 0, totalLines = -1, charIndex = 0;
	static final int SCROLL_NONE = 0;
	static final int SCROLL_SLOW = 1;
	static final int SCROLL_FAST = 2;

	/**
	 * Null means the current text has not been wrapped yet; drawScrollingText wraps once and
	 * reuses the result on later frames.
	 */
	static String[] wrappedLines;
	static int[] unusedList = null;

	static int subStringCount;
	private byte textTick;

	/**
	 * Screen positions of the five story sprites. drawStory lifts each Y by 500 to take a sprite
	 * out of view, and the story skip in handleMenuKeys adds the 500 back for the loading screens.
	 */
	int[] introXs = new int[]
	{
		109, 93, 72, 55, 53
	};
	int[] introYs = new int[]
	{
		38, 65, 48, 26, 46
	};
	int introTick = 0;
	/**
	 * True means the next updateLoading call must start a load; it is set true again once that
	 * load has finished.
	 */
	static boolean loadPending = true;
	/**
	 * Slide-in banner for the aim mode: bannerX is how far it has slid in from the right edge and
	 * bannerTick counts frames held fully in.
	 */
	public boolean bannerVisible;
	public byte bannerX;
	public byte bannerTick;
	/**
	 * drawBlink colours: the first bar takes entries 0 to 2 and the second entries 3 to 5, both
	 * stepped by titleBlink.
	 */
	private int[] indicatorColors =
	{
		0xff0000, 0xffff00, 0x0000ff, 0x0000ff, 0xff0000, 0xffff00
	};
	/**
	 * Starts at SCREEN_HEIGHT; the boss-stage exit lowers it 5 px a frame, stopping once it is no
	 * longer above 47.
	 */
	private int stopY = SCREEN_HEIGHT;
	/**
	 * Weapon branch chosen with the # key, cycling 0, 1, 2 and back to 0.
	 */
	private int branchIndex = 0;
	/**
	 * Weapon id offered per branch: choiceA is 0 to 2, choiceB 3 to 5 and choiceC 6 to 8, the tier
	 * set by that branch's hit count.
	 */
	int choiceA, choiceB, choiceC;
	/**
	 * Pause-menu slide state: menuOffsetA and menuOffsetB open the menu, while barOffsetA,
	 * barWidthA and barWidthB close it. resetPauseMenu restores the start values every play frame.
	 */
	private int menuOffsetB = 0, menuOffsetA, barWidthA = 50, barOffsetA = 0, barWidthB = 50;
	/**
	 * 0 means the pause menu is sliding open, 1 open, 2 sliding shut.
	 */
	private byte sliderState;
	private boolean storyDone, unusedFlag;
	/**
	 * Y of the first line of scrolling text. It drops 2 px a frame and goes back to 180 once the
	 * text has scrolled through.
	 */
	private int creditsY = 180;
	int hudIconFrame = 0;
	int colorIndex = 0;
	int[] barColors =
	{
		0x87e718, 0xee1313
	};
	/**
	 * hitCountA, hitCountB and hitCountC count hits for the three weapon branches; 150 and 300 are
	 * the tier thresholds and the HUD shows count / 10 as bar length. hitTotal fills the top HUD
	 * bar up to 45.
	 */
	static int hitTotal = 0, hitCountA = 0, hitCountB = 0, hitCountC = 0;
	int helpPage;
	static String[] creditLines =
	{
		"Robot Planet", "Version\uff1a2008.9.5", "Example Games product", "Example Games Co.",
		"Producer\uff1a", "Alex Reed", "Script\uff1a", "Sam Carter", "Programmer\uff1a", "Jordan Lee",
		"Artist\uff1a", "Alex Reed", "Test\uff1a", "Taylor Moss"
	};
	String[] helpLines =
	{
		"Left Soft Key: Open Menu", "Right Soft Key: Close Menu", "2,4,6,8,PAD : Move", "5 : Unique Skill", "0 : Change shooting mode", "# :  Change the weapon"
	};
	/**
	 * Per-frame draw list of rows {pool index, kind, depth}. Kinds are 0 player, 1 enemy, 2
	 * obstacle, 4 item and 5 effect. At most 1 + 10 + 7 + 10 + 16 = 44 rows are added, under the
	 * 60 allocated.
	 */
	int[][] drawList = new int[60][3];
	int drawTotal;
	int drawCount;
	public int lastEnemyType = 0;
	public int unusedValue;
	/**
	 * Tier 0 to 2 reached in each weapon branch, indexed by branch.
	 */
	public int[] upgradeCounts = new int[3];
	/**
	 * Branch whose tier applyUpgrades and checkLevelUp read.
	 */
	public int upgradeBranch;
	/**
	 * While true, updateWorld skips applyUpgrades, so a weapon picked by key is not replaced by
	 * the tier weapon.
	 */
	public boolean waitingForUpgrade = false;
	/**
	 * levelUpTimer counts frames of the "Level Up" label that drawLevelUp shows while showLevelUp
	 * is set.
	 */
	int levelUpTimer = 0;
	boolean showLevelUp = false;
	public int unusedCounter = 0;
	/**
	 * Number of enemies on stage, recounted in updateWorld each frame before new spawns.
	 */
	private int aliveEnemyCount;
	/**
	 * Repeat length in pixels of the tiled background on scrolling stages; scrollOffset advances
	 * by 4 a frame and wraps at this value.
	 */
	public static int scrollPeriod;
	private int scrollOffset = 4;
	private final byte scrollStep = 4;

	/**
	 * Draws a small downward-pointing triangle: four rows 7, 5, 3 and 1 px wide, each centred
	 * under the one above.
	 */
	static void drawSpark(Graphics g, int x, int y, int color)
	{
		g.setColor(color);
		g.drawLine(x, y, x + 6, y);
		g.drawLine(x + 1, y + 1, x + 5, y + 1);
		g.drawLine(x + 2, y + 2, x + 4, y + 2);
		g.drawLine(x + 3, y + 3, x + 3, y + 3);
	}

	/**
	 * Resets the camera, enters STATE_LOGO (which loads the logo image), then prepares the music
	 * player for later use.
	 */
	public GameCanvas()
	{
		super();
		// Full-screen mode gives the canvas the whole 176 x 220 display that the layout constants
		// assume.
		setFullScreenMode(true);
		cameraY = 0;
		cameraX = 0;
		lastCameraY = 0;
		lastCameraX = 0;
		setState(STATE_LOGO);
		createMusic();
	}

	/**
	 * Typewriter text: each call shows one more character of the current line. When a line is
	 * complete it moves to the next line of the same page, or sets pageDone at the page's last
	 * line. Rows already typed on the page are drawn whole above it. Each string is drawn twice,
	 * first black 1 px down-right as a shadow, then in color. Anchor 20 is TOP | LEFT.
	 */
	private static final void drawScrollingText(Graphics g, String str, int x, int y, int lines, int maxWidth, int lineGap, int scrollType, int color)
	{
		lineCount = lines;
		if (wrappedLines == null)
		{
			// Wraps only on the first call after resetTextBuffers; totalLines is read from
			// subStringCount, so the buffers must be reset before each new text or counts from
			// older text add up.
			wrappedLines = wrapText(str, GameCanvas.font, maxWidth);
			totalLines = subStringCount;
		}
		// SCROLL_SLOW completes the line being typed at once.
		if (scrollType == SCROLL_SLOW)
		{
			charIndex = wrappedLines[lineIndex].length();
		} else if (scrollType == SCROLL_FAST)
		{
			lineIndex = lineCount - 1 + pageIndex * lineCount;
			if (lineIndex >= totalLines)
			{
				lineIndex = totalLines - 1;
				charIndex = wrappedLines[lineIndex].length();
			} else
			{
				charIndex = wrappedLines[lineIndex].length();
			}
		}
		// The current line is fully shown, so move on or report the page as finished.
		if (charIndex >= wrappedLines[lineIndex].length())
		{
			// The last line index of this page is lineCount - 1 + pageIndex * lineCount; only
			// below it may typing continue.
			if (lineIndex < lineCount - 1 + pageIndex * lineCount)
			{
				lineIndex++;
				charIndex = 0;
			} else
			{
				GameCanvas.pageDone = true;
			}
			// Past the end of the text: stay on the last line, show it whole and mark the page
			// done.
			if (lineIndex >= totalLines)
			{
				lineIndex = totalLines - 1;
				charIndex = wrappedLines[lineIndex].length();
				GameCanvas.pageDone = true;
			}
		} else
		{
			charIndex++;
		}
		String text = wrappedLines[lineIndex].substring(0, charIndex);
		int row = lineIndex % lineCount;
		for (int r = 0; r < row; r++)
		{
			g.setColor(0);
			g.drawString(wrappedLines[r + pageIndex * lineCount], x + 1, y + r * (font.getHeight() + lineGap) + 1, 20);
			g.setColor(color);
			g.drawString(wrappedLines[r + pageIndex * lineCount], x, y + r * (font.getHeight() + lineGap), 20);
		}
		g.setColor(0);
		g.drawString(text, x + 1, y + row * (font.getHeight() + lineGap) + 1, 20);
		g.setColor(color);
		g.drawString(text, x, y + row * (font.getHeight() + lineGap), 20);
	}

	/**
	 * Splits str into lines no wider than maxWidth pixels, breaking at "\n" or at the widest prefix
	 * that fits. Results go into the shared subStrings buffer, which holds 50 lines, and
	 * subStringCount is advanced, so the buffer must be reset before each new text. Any exception
	 * ends wrapping silently, leaving the lines produced so far.
	 */
	public static String[] wrapText(String str, Font font, int maxWidth)
	{
		try
		{
			String rest = str;
			// Starting guess for the width search. The first line starts at one character.
			int lastCut = 1;
			// Each pass cuts one line off the front of rest until nothing is left.
			while (!rest.equals(""))
			{
				int cutPos = rest.indexOf("\n");
				// A newline is used as the break only if the text before it fits the width. A
				// newline at index 0 is not tested here, so it yields an empty line and is then
				// stripped below.
				if (cutPos > 0 && font.stringWidth(rest.substring(0, cutPos - 1)) >= maxWidth)
				{
					cutPos = -1;
				}
				// No usable newline, so search for the longest prefix that fits.
				if (cutPos == -1)
				{
					// The search starts at the previous line's length (lastCut), so for similar
					// lines it needs only a few steps.
					if (lastCut > rest.length())
					{
						// The remainder is shorter than the last cut, so it becomes the whole line
						// without measuring.
						cutPos = rest.length();
					} else
					{
						cutPos = lastCut;
						// walk toward the longest prefix that still fits the width
						int step = font.stringWidth(rest.substring(0, cutPos)) > maxWidth ? -1 : 1;
						// The loop stops where the prefix fits and one more character would not,
						// stepping by one in the chosen direction. Example: lastCut 10, where 10
						// characters fit and 11 do not, stops on the first test.
						if (cutPos < rest.length())
						{
							do
							{
								if (font.stringWidth(rest.substring(0, cutPos)) <= maxWidth
									&& font.stringWidth(rest.substring(0, cutPos + 1)) > maxWidth)
								{
									break;
								}
								cutPos += step;
							} while (cutPos != rest.length());
						}
					}
				}
				lastCut = cutPos;
				// The count grows before the store, so subStrings[subStringCount - 1] is the line
				// just made.
				subStringCount++;
				subStrings[subStringCount - 1] = rest.substring(0, cutPos);
				// Nothing left after this line, so the loop ends.
				if (cutPos == rest.length())
				{
					rest = "";
					continue;
				}
				rest = rest.substring(cutPos);

				// The text broke at a newline, so drop it; otherwise the next line would begin
				// with it.
				if (rest.substring(0, 1).equals("\n"))
				{
					rest = rest.substring(1);
				}
			}
		} catch (Exception e)
		{
			System.out.println("wrapText: " + e);
		}
		// Returns the shared buffer itself. Only the first subStringCount entries belong to this
		// text.
		System.out.println("sub_string.length=" + subStrings.length);
		return subStrings;
	}

	/**
	 * Puts the typewriter back at the start and gives it an empty 50-line buffer. The pause-menu
	 * help calls this before showing its text.
	 */
	static void resetTextBuffers()
	{
		wrappedLines = null;
		lineCount = 0;
		pageIndex = 0;
		lineIndex = 0;
		totalLines = -1;
		charIndex = 0;
		pageDone = false;
		subStringCount = 0;
		subStrings = new String[MAX_LINES];
		System.gc();
	}

	/**
	 * Allocates every actor pool and the player for a new run. setupLevel calls it only while
	 * objectsCreated is false, and prepareRun clears that flag after clearActors has set the pools
	 * to null.
	 */
	private void createObjects()
	{
		player = new Player2(this);
		for (int i = 0; i < bullets.length; i++)
		{
			bullets[i] = new Faction(this);
		}
		for (int i = 0; i < enemyBullets.length; i++)
		{
			enemyBullets[i] = new Faction(this);
		}
		for (int j = 0; j < enemies.length; j++)
		{
			enemies[j] = new SpecialEnemy(this);
		}
		for (int j = 0; j < effects.length; j++)
		{
			effects[j] = new EnemySprite(this);
		}
		for (int j = 0; j < floatingLabels.length; j++)
		{
			floatingLabels[j] = new FloatingLabel(this);
		}
		for (int j = 0; j < items.length; j++)
		{
			items[j] = new TimedEffect(this);
		}
		for (int j = 0; j < obstacles.length; j++)
		{
			obstacles[j] = new ShotSprite(this);
		}
		// Spawn-slot intervals go to 0, so a mode-1 slot spawns on every tick until something else
		// sets an interval.
		for (int i = 0; i < spawnTable.length; i++)
		{
			spawnTable[i][SLOT_INTERVAL] = 0;
		}
	}

	public void keyPressed(int key)
	{
		// Stores the code for the next frame's handleKeys; nothing acts on it here.
		keyCode = key;
	}

	public void keyReleased(int key)
	{
		// Any key release clears keyCode. Handlers also call this with a dummy argument just to
		// consume the current key.
		keyCode = 0;
	}

	/**
	 * Input dispatch per top-level state. STATE_MENU handles front-end key input, and STATE_PLAY
	 * handles in-game and pause-menu keys.
	 */
	public void handleKeys()
	{
		switch (state)
		{
			case STATE_MENU:
				handleMenuKeys();
				break;

			case STATE_PLAY:
				handlePlayKeys();
				break;

			// Sound prompt: the right soft key goes on without music; the left soft key, fire or 5
			// turn music on first.
			case STATE_SOUND_PROMPT:
				switch (keyCode)
				{
					case KEY_RIGHT_SOFT:
						setState(STATE_SPLASH);
						break;
					case KEY_LEFT_SOFT:
					case KEY_FIRE:
					case Canvas.KEY_NUM5:
						musicOn = true;
						setMusicPlaying(true);
						setState(STATE_SPLASH);
						break;
				}
				// Consumes the key so it is not read again on the following frame.
				keyReleased(0);
				break;
		}
	}

	/**
	 * Loads the images the new state needs before switching, so the first paint in that state
	 * finds them loaded. STATE_PLAY also resets the menu cursor.
	 */
	public void setState(byte s)
	{
		switch (s)
		{
			// Only the logo image is loaded here; a failed load is ignored and leaves the slot as
			// it was.
			case STATE_LOGO:
				try
				{
					backgroundImages[0] = Input.createImage(Input.readResource("menu/L0"));
				} catch (Exception ex)
				{
				}
				break;
			case STATE_SPLASH:
				input.loadMenuImages();
				break;
			case STATE_LOADING:
				input.loadStoryImages();
				break;
			case STATE_MENU:
				input.loadMenuImages();
				break;
			case STATE_PLAY:
				input.loadGameImages();
				selectedIndex = 0;
				break;
		}
		// state is set last, so the loop's next paint in the new state finds its images loaded.
		state = s;
	}

	/**
	 * Entering PHASE_ENDING frees the level background and loads the ending image in its place
	 * before collecting garbage.
	 */
	private void setPhase(byte p)
	{
		switch (p)
		{
			case PHASE_ENDING:
				// Drops the level background before loading the ending image, so both are not held
				// at once.
				backgroundImages[1] = null;
				try
				{
					endImage = Input.createImage(Input.readResource("end"));
				} catch (Exception ex)
				{
				}
				System.gc();
				break;
		}
		phase = p;
	}

	/**
	 * The level loading screen and the story both reload the story images after releasing the
	 * current set.
	 */
	private void setSubState(byte ss)
	{
		switch (ss)
		{
			case SUB_LEVEL:
				input.releaseImages();
				input.loadStoryImages();
				break;
			case SUB_STORY:
				input.releaseImages();
				input.loadStoryImages();
				break;
		}
		subState = ss;
	}

	public void hideNotify()
	{
		// The canvas is hidden: music stops and live play is paused; showNotify resumes the music
		// only, so the game stays on the pause menu.
		if (musicOn)
		{
			setMusicPlaying(false);
		}
		if (state == STATE_PLAY && phase == PHASE_PLAY)
		{
			setPhase(PHASE_PAUSE);
		}
	}

	public void showNotify()
	{
		if (musicOn)
		{
			setMusicPlaying(true);
		}
	}

	public void run()
	{
		try
		{
			// Runs until state becomes -1, which the exit prompt sets.
			while (state != -1)
			{
				long time = System.currentTimeMillis();
				handleKeys();
				updateFrame();
				repaint();
				serviceRepaints();
				Thread.yield();
				// Sleeps out the rest of a 70 ms frame. Example: a frame that took 25 ms sleeps 45
				// ms; a frame over budget still sleeps 1 ms so other threads get to run.
				if ((time = System.currentTimeMillis() - time) < 70)
				{
					Thread.sleep(70 - time);
				} else
				{
					Thread.sleep(1);
				}
			}
			// The loop has ended, so the application is shut down through the shared GroundFire
			// instance.
			GroundFire.instance.destroyApp(true);
		} catch (Exception ex)
		{
			System.out.println("run error:" + ex);
		}
	}

	public void paint(Graphics g)
	{
		try
		{
			g.setFont(font);
			// Chooses the screen by top-level state. Any exception is logged, so one bad frame
			// does not stop the loop.
			switch (state)
			{
				case STATE_LOGO:
				case STATE_SPLASH:
					drawTitle(g);
					break;
				case STATE_LOADING:
					drawLoadingScreen(g);
					break;
				case STATE_MENU:
					drawMenu(g);
					break;
				case STATE_PLAY:
					drawPlay(g);
					break;
				case STATE_SOUND_PROMPT:
					drawSoundPrompt(g);
					break;
			}
		}

		catch (Exception ex)
		{
			System.out.println("err paint : " + ex + ",,,state: " + state);
		}
		g.setColor(0, 255, 0);
	}

	/**
	 * Front-end intro and home menu. Two panels slide together, a line grows from the centre, two
	 * lines spread up and down, and then the menu shows. Once the fade after a selection ends, the
	 * selected screen is entered.
	 */
	public void drawIntro(Graphics g)
	{
		// introFrame cycles 0 to 20, so the modulo tests below pace each step against the frame
		// count.
		introFrame = (introFrame < 20) ? ++introFrame : 0;
		// The panels move 11 px every other frame until they meet: 16 steps reach 176, about 32
		// frames.
		if (introFrame % 2 == 0 && introScroll < SCREEN_WIDTH)
		{
			introScroll += 11;
		}

		g.setColor(0x0000000);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.drawImage(backgroundImages[0], 0, 0, 20);
		g.drawImage(backgroundImages[1], introScroll - SCREEN_WIDTH, 0, 20);
		g.drawImage(backgroundImages[2], SCREEN_WIDTH - introScroll, 0, 20);
		g.setColor(0x378663);
		if (introScroll == SCREEN_WIDTH && introStage == 0)
		{
			if (introFrame % 3 == 0 && introStep < 5)
			{
				introStep++;
			}
			g.fillRect(80 - introStep * 16, 149, 16 * (2 * introStep + 1), 1);
		}
		if (introStep == 5)
		{
			if (introFrame % 2 == 0 && introStage < 7)
			{
				introStage++;
			}
			// The two lines move 7 px from y 149 per step, ending 49 px above and below it at
			// introStage 7.
			g.fillRect(0, 149 + introStage * 7, SCREEN_WIDTH, 1);
			g.fillRect(0, 149 - introStage * 7, SCREEN_WIDTH, 1);
		}
		if (introStage == 7)
		{
			// Menu key handling in handleMenuKeys runs only once state is STATE_MENU.
			state = STATE_MENU;
			// Menu frame image, then the full item strip from backgroundImages[3].
			g.drawImage(backgroundImages[4], 0, 100, 20);
			input.drawRegion(g, 0, 0, 41, 85, 62, 104, backgroundImages[3]);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			// The highlighted item shows for frames 0 to 14 of each 21-frame cycle, so it blinks.
			// Items are 18 px apart from y 104.
			if (introFrame < 15)
			{
				input.drawRegion(g, 0, 85 + selectedIndex * 18, 41, 15, 62, 104 + 18 * selectedIndex, backgroundImages[3]);
			}
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			if (fadeActive)
			{
				// fadeStep counts up to 23 and stays there until the selection is dispatched
				// below.
				fadeStep = (fadeStep < 23) ? ++fadeStep : fadeStep;
				g.setColor(0);
				// For the first 16 steps each 16 px column is covered from its right edge by a
				// black bar fadeStep px wide, so the columns fill together; from 16 to 23 the
				// screen is all black.
				if (fadeStep < 16)
				{
					for (int i = 0; i < 12; i++)
					{
						g.fillRect(i * 16 + 16 - fadeStep, 0, fadeStep, SCREEN_HEIGHT);
					}
				} else
				{
					g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				}
			}
			// At the end of the fade the selected item's screen is entered and the fade state is
			// cleared for the next time.
			if (fadeStep == 23)
			{
				switch (selectedIndex)
				{
					case ITEM_NEW_GAME:
						level = 0;
						// A new game shows the story first unless it has already been
						// seen.
						if (!storyDone)
						{
							setSubState(SUB_STORY);
						} else
						{
							setSubState(SUB_LEVEL);
						}
						break;
					case ITEM_SOUND:
						setSubState(SUB_SOUND);
						break;
					case ITEM_HELP:
						setSubState(SUB_HELP);
						break;
					case ITEM_ABOUT:
						setSubState(SUB_ABOUT);
						break;
					case ITEM_EXIT:
						setSubState(SUB_EXIT);
						break;
				}
				spawnTicks = 0;
				fadeActive = false;
				fadeStep = 0;
			}
		}
	}

	private void drawTitle(Graphics g)
	{
		// The logo state shows its still image; the splash state runs the animated intro.
		switch (state)
		{
			case STATE_LOGO:
				g.drawImage(backgroundImages[0], 0, 0, 20);
				break;
			case STATE_SPLASH:
				drawIntro(g);
				break;
		}
	}

	private void drawLoading(Graphics g)
	{
		// textTick cycles 0 to 20 and the text is skipped at 0, 10 and 20, so "Loading..." blinks.
		textTick = (textTick < 20) ? ++textTick : 0;
		if (textTick % 10 != 0)
		{
			input.drawText(g, "Loading...", 88, 195, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Story screen: the background and five sprites, with the story text scrolling over them.
	 * Sprite i is lifted out of view once introTick reaches 13 * i + 2.
	 */
	private void drawStory(Graphics g)
	{
		g.setColor(0x0000000);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.drawImage(backgroundImages[1], 0, 0, 20);
		input.drawRegion(g, 0, 122, 40, 43, introXs[0], introYs[0], backgroundImages[2]);
		input.drawRegion(g, 0, 0, 56, 37, introXs[1], introYs[1], backgroundImages[2]);
		input.drawRegion(g, 0, 37, 45, 53, introXs[2], introYs[2], backgroundImages[2]);
		input.drawRegion(g, 0, 90, 54, 32, introXs[3], introYs[3], backgroundImages[2]);
		input.drawRegion(g, 0, 164, 28, 51, introXs[4], introYs[4], backgroundImages[2]);

		drawScrollCredits(g, Input.introText);
		// introTick / 13 reaches 5 only after all five sprites are lifted; introTick is then held
		// at 65 so no index past 4 is used.
		if (introTick / 13 != 5)
		{
			if ((introTick++) % 13 == 1)
			{
				introYs[introTick / 13] -= 500;
			}

		} else
		{
			introTick = 65;
		}
	}

	/**
	 * Loading screen. On levels 0, 4, 8, 12 and 16 it shows the story sprites revealed so far, and
	 * the newest one blinks each frame in its other frame from the sprite sheet. Other levels show
	 * only the blinking text.
	 */
	private void drawLoadingScreen(Graphics g)
	{
		g.setColor(0x0000000);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		switch (level)
		{
			case 0:
				g.drawImage(backgroundImages[1], 0, 0, 20);
				// introTick rises once per updateLoading frame, so an even value draws the sprite
				// and an odd one hides it.
				if (introTick % 2 == 0)
				{
					input.drawRegion(g, 40, 122, 40, 43, introXs[0], introYs[0], backgroundImages[2]);
				}
				drawLoading(g);
				break;
			case 4:
				g.drawImage(backgroundImages[1], 0, 0, 20);
				input.drawRegion(g, 0, 122, 40, 43, introXs[0], introYs[0], backgroundImages[2]);
				if (introTick % 2 == 0)
				{
					input.drawRegion(g, 55, 0, 55, 37, introXs[1], introYs[1], backgroundImages[2]);
				}
				drawLoading(g);
				break;
			case 8:
				g.drawImage(backgroundImages[1], 0, 0, 20);
				input.drawRegion(g, 0, 122, 40, 43, introXs[0], introYs[0], backgroundImages[2]);
				input.drawRegion(g, 0, 0, 56, 37, introXs[1], introYs[1], backgroundImages[2]);
				if (introTick % 2 == 0)
				{
					input.drawRegion(g, 45, 36, 45, 53, introXs[2], introYs[2] - 1, backgroundImages[2]);
				}
				drawLoading(g);
				break;
			case 12:
				g.drawImage(backgroundImages[1], 0, 0, 20);
				input.drawRegion(g, 0, 122, 40, 43, introXs[0], introYs[0], backgroundImages[2]);
				input.drawRegion(g, 0, 0, 56, 37, introXs[1], introYs[1], backgroundImages[2]);
				input.drawRegion(g, 0, 35, 45, 53, introXs[2], introYs[2], backgroundImages[2]);
				if (introTick % 2 == 0)
				{
					input.drawRegion(g, 54, 90, 54, 32, introXs[3], introYs[3], backgroundImages[2]);
				}
				drawLoading(g);
				break;
			case 16:
				g.drawImage(backgroundImages[1], 0, 0, 20);
				input.drawRegion(g, 0, 122, 40, 43, introXs[0], introYs[0], backgroundImages[2]);
				input.drawRegion(g, 0, 0, 56, 37, introXs[1], introYs[1], backgroundImages[2]);
				input.drawRegion(g, 0, 37, 45, 53, introXs[2], introYs[2], backgroundImages[2]);
				input.drawRegion(g, 0, 90, 54, 32, introXs[3], introYs[3], backgroundImages[2]);
				if (introTick % 2 == 0)
				{
					input.drawRegion(g, 28, 164, 28, 51, introXs[4], introYs[4], backgroundImages[2]);
				}
				drawLoading(g);
				break;
			default:
				drawLoading(g);
				break;
		}
	}

	private void updateLoading()
	{
		// Drives the sprite blink on the loading screen.
		introTick++;
		if (loadPending)
		{
			loadPending = false;
			// Starts the load once; its result is polled through Input.loadingDone on later
			// frames.
			input.startLoading(1);
		}

		if (Input.loadingDone)
		{
			// setupLevel places the camera and player, prepareView then builds tiles for that
			// camera, and only then does play start with its images loaded.
			setupLevel();
			introTick = 0;
			prepareView();
			setState(STATE_PLAY);
			// Re-arms the load for the next level.
			loadPending = true;
		}
	}

	public void drawBanner(Graphics g)
	{
		// The banner slides in 3 px a frame to 50 px, holds for 11 frames, then slides out 3 px a
		// frame and hides once bannerX goes below 0. bannerTick is not reset here, so the banner
		// only slides in again once something else sets it back to 0.
		if (bannerVisible)
		{
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0xffffff);
			// autoAim picks the left or right 50 px half of hudImages[2].
			if (player.autoAim)
			{
				input.drawRegion(g, 0, 0, 50, 14, SCREEN_WIDTH - bannerX, VIEW_HEIGHT - 18, hudImages[2]);
			} else
			{
				input.drawRegion(g, 50, 0, 50, 14, SCREEN_WIDTH - bannerX, VIEW_HEIGHT - 18, hudImages[2]);
			}
			if (bannerTick == 0)
			{
				if (bannerX >= 50)
				{
					bannerX = 50;
				} else
				{
					bannerX += 3;
				}
			} else if (bannerTick > 10)
			{
				bannerX -= 3;
			}
			if (bannerX == 50)
			{
				bannerTick++;
			} else if (bannerX < 0)
			{
				bannerVisible = !bannerVisible;
			}
		}
	}

	public void drawBlink(Graphics g)
	{
		// Only on non-scrolling stages with no enemies on stage: two indicator bars flash in
		// cycling colours.
		if (Input.stageTypes[level] != 1 && aliveEnemyCount == 0)
		{
			g.setClip(0, 0, SCREEN_WIDTH, VIEW_HEIGHT);
			// titleBlink cycles 0 to 2 here; the same field times the logo screen, which is over
			// by then.
			titleBlink = (titleBlink < 2) ? ++titleBlink : 0;
			for (int barIdx = 0; barIdx < 2; barIdx++)
			{
				if (barIdx == 0)
				{
					g.setColor(indicatorColors[titleBlink]);
				} else
				{
					g.setColor(indicatorColors[titleBlink + 3]);
				}
				input.drawIndicator(g, 88, barIdx * 7 + 2);
			}
		}
	}

	public boolean isBossLevel()
	{
		// Boss levels; updateWorld skips the enemy refresh on the same five levels.
		return level == 3 || level == 7 || level == 11 || level == 15 || level == 18;
	}

	public void createMusic()
	{
		try
		{
			// Reads the MIDI file from the jar and realizes and prefetches it up front, so later
			// start calls do not wait for loading. A failure leaves music null or only partly
			// prepared.
			music = Manager.createPlayer(getClass().getResourceAsStream("/sound/game.mid"), "audio/midi");
			music.realize();
			music.prefetch();
		} catch (MediaException e)
		{
		} catch (IOException e)
		{
			System.out.println("createMusic:   " + e);
		}
	}

	public void setMusicPlaying(boolean on)
	{
		try
		{
			// music is null if creation failed, in which case toggling does nothing.
			if (music != null)
			{
				if (on)
				{
					// A loop count of -1 repeats the music without end.
					music.setLoopCount(-1);
					music.start();
				} else
				{
					music.stop();
				}
			}
		} catch (Exception e)
		{
			System.out.println("musicSet err: " + e + ",on:" + on);
		}
	}

	public void updateFrame()
	{
		switch (state)
		{
			case STATE_LOGO:
				// The logo shows until titleBlink passes 10, the 12th frame, about 840 ms at 70 ms
				// a frame.
				if ((titleBlink++) > 10)
				{
					setState(STATE_SOUND_PROMPT);
				}
				break;
			case STATE_SPLASH:
				// The left soft key skips the intro straight to the menu stage by setting the
				// counters drawIntro tests.
				if (keyCode == KEY_LEFT_SOFT)
				{
					keyCode = 0;
					introScroll = SCREEN_WIDTH;
					introStage = 7;
				}
				break;
			case STATE_LOADING:
				// On the first level of each group of four, weapon progress is reset. It runs
				// every loading frame, which only repeats the same reset.
				if (level == 0 || level == 4 || level == 8 || level == 12 || level == 16)
				{
					branchIndex = 0;
					Player2.weaponLevel = 0;
					upgradeBranch = 0;
					upgradeCounts[0] = 0;
					upgradeCounts[1] = 0;
					upgradeCounts[2] = 0;
				}
				updateLoading();
				break;
			case STATE_MENU:
				updateMenu();
				break;
			case STATE_PLAY:
				updatePlay();
				break;
		}
	}

	public void cycleIndexDown(int minIndex, int maxIndex)
	{
		// Moves the cursor down one, wrapping from minIndex to maxIndex. Example:
		// cycleIndexDown(0, 4) at 0 gives 4.
		selectedIndex = (selectedIndex != minIndex) ? --selectedIndex : maxIndex;
	}

	public void cycleIndexUp(int maxIndex, int minIndex)
	{
		// Moves the cursor up one, wrapping from maxIndex to minIndex. Example: cycleIndexUp(4, 0)
		// at 4 gives 0.
		selectedIndex = (selectedIndex != maxIndex) ? ++selectedIndex : minIndex;
	}

	private void drawSoundPrompt(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// Anchors: 17 is HCENTER | TOP, 36 is LEFT | BOTTOM for the left soft-key label, 40 is
		// RIGHT | BOTTOM for the right one.
		input.drawText(g, Input.texts[0], SCREEN_WIDTH / 2, 30, 17);
		input.drawText(g, Input.texts[1], 3, SCREEN_HEIGHT - 3, 36);
		input.drawText(g, Input.texts[2], SCREEN_WIDTH - 3, SCREEN_HEIGHT - 3, 40);
	}

	public void drawMenu(Graphics g)
	{
		// The home screen reuses drawIntro, which after the intro is the menu; about and help
		// share drawHelp, which tells them apart by subState.
		switch (subState)
		{
			case SUB_HOME:
				drawIntro(g);
				break;
			case SUB_ABOUT:
			case SUB_HELP:
				drawHelp(g);
				break;
			case SUB_SOUND:
				drawSoundMenu(g);
				break;
			case SUB_EXIT:
				drawExitPrompt(g);
				break;
			case SUB_STORY:
				drawStory(g);
				break;
		}
	}

	public void updateMenu()
	{
		switch (subState)
		{
			case SUB_HOME:
				return;
			case SUB_LEVEL:
				return;
			case SUB_ABOUT:
				return;
			case SUB_HELP:
				return;
			case SUB_EXIT:
				return;
		}
	}

	/**
	 * Front-menu input, run once per frame; the keyReleased(0) at the end consumes the key so each
	 * press acts once.
	 */
	private void handleMenuKeys()
	{
		switch (subState)
		{
			case SUB_HOME:
				switch (keyCode)
				{
					case KEY_LEFT_SOFT:
					case KEY_FIRE:
					case Canvas.KEY_NUM5:
						// Selection only starts the fade; drawIntro enters the chosen screen once
						// the fade ends.
						fadeActive = true;
						break;
					case KEY_DOWN:
					case Canvas.KEY_NUM8:
						cycleIndexUp(4, 0);
						break;
					case KEY_UP:
					case Canvas.KEY_NUM2:
						cycleIndexDown(0, 4);
						break;
				}
				break;
			case SUB_LEVEL:
				// SUB_LEVEL moves on to loading on the next key-handling frame whether or not a
				// key is down.
				setState(STATE_LOADING);
				break;
			case SUB_ABOUT:
				// Down and up switch between the two pages; the right soft key goes back home on
				// page 0 for next time.
				if (keyCode == KEY_DOWN)
				{
					helpPage = 1;
					keyReleased(KEY_DOWN);
				} else if (keyCode == KEY_UP)
				{
					helpPage = 0;
					keyReleased(KEY_UP);
				} else if (keyCode == KEY_RIGHT_SOFT)
				{
					helpPage = 0;
					setSubState(SUB_HOME);
					keyReleased(KEY_RIGHT_SOFT);
				}
				break;
			case SUB_HELP:
				if (keyCode == KEY_DOWN)
				{
					helpPage = 1;
					keyReleased(KEY_DOWN);
				} else if (keyCode == KEY_UP)
				{
					helpPage = 0;
					keyReleased(KEY_UP);
				} else if (keyCode == KEY_RIGHT_SOFT)
				{
					helpPage = 0;
					setSubState(SUB_HOME);
					keyReleased(KEY_RIGHT_SOFT);
				}
				break;
			case SUB_SOUND:
				switch (keyCode)
				{
					case KEY_RIGHT_SOFT:
						setSubState(SUB_HOME);
						break;
					case KEY_LEFT_SOFT:
					case KEY_FIRE:
					case Canvas.KEY_NUM5:
						// Toggles the sound choice and starts or stops the music to match.
						musicOn = !musicOn;
						if (musicOn)
						{
							setMusicPlaying(true);
						} else
						{
							setMusicPlaying(false);
						}
						break;
				}
				break;
			case SUB_EXIT:
				switch (keyCode)
				{
					case KEY_RIGHT_SOFT:
						setSubState(SUB_HOME);
						break;
					case KEY_LEFT_SOFT:
					case KEY_FIRE:
					case Canvas.KEY_NUM5:
						// -1 ends the main loop and closes the application
						state = -1;
						if (musicOn)
						{
							musicOn = false;
							setMusicPlaying(false);
						}
						break;
				}
				break;
			case SUB_STORY:
				// Any key skips the story. The sprites lifted so far (sprite i at tick 13 * i + 2)
				// get their +500 back, so the loading screens draw them in place; index 5 was
				// never lifted. The text starts from the top again next time.
				if (keyCode != 0 || storyDone)
				{
					// Marking the story done makes the next new game go straight to the level;
					// creditsY goes back so the text restarts next time.
					storyDone = true;
					creditsY = 180;
					for (int i = 0; i <= introTick / 13; i++)
					{
						if (i != 5 && introTick >= 13 * i + 2)
						{
							introYs[i] += 500;
						}
					}
					setSubState(SUB_LEVEL);
				}
				keyReleased(0);
				break;
		}
		keyReleased(0);
	}

	/**
	 * In-game input. PHASE_PLAY is live play, PHASE_PAUSE is the pause menu, and the later phases
	 * are end screens that reset the run before returning to the front menu.
	 */
	private void handlePlayKeys()
	{
		switch (phase)
		{
			case PHASE_PLAY:
				// Player keys count only while the player is on stage. Under Actor.autoPilot keys
				// go to keyInput, otherwise to handleKey.
				if (player.isOnStage())
				{
					if (Actor.autoPilot != null)
					{
						player.keyInput(keyCode);
					} else
					{
						player.handleKey(keyCode);
					}
				}
				// The right soft key pauses; the pause menu then slides open in updatePlay.
				if (keyCode == KEY_RIGHT_SOFT)
				{
					setPhase(PHASE_PAUSE);
					keyReleased(0);
				}
				// The # key cycles the weapon branch and picks that branch's tier from its hit
				// count.
				if (keyCode == Canvas.KEY_POUND)
				{
					// Branch B's icon steps in fours up to 12 while the others cycle 0 to 2, so
					// the icon animation restarts from its first frame.
					hudIconFrame = 0;
					// Tiers: under 150 hits is tier 0, 150 to 299 tier 1, 300 or more tier 2.
					// Example: hitCountB 200 gives choiceB 4.
					if (hitCountA < 150)
					{
						choiceA = 0;
					} else if (hitCountA >= 150 && hitCountA < 300)
					{
						choiceA = 1;
					} else
					{
						choiceA = 2;
					}
					if (hitCountB < 150)
					{
						choiceB = 3;
					} else if (hitCountB >= 150 && hitCountB < 300)
					{
						choiceB = 4;
					} else
					{
						choiceB = 5;
					}
					if (hitCountC < 150)
					{
						choiceC = 6;
					} else if (hitCountC >= 150 && hitCountC < 300)
					{
						choiceC = 7;
					} else
					{
						choiceC = 8;
					}
					// Branches go 0, 1, 2 and back to 0; each press moves one step.
					if (branchIndex < 2)
					{
						branchIndex++;
					} else
					{
						branchIndex = 0;
					}
					if (branchIndex == 0)
					{
						upgradeBranch = 0;
						player.setWeapon((byte) choiceA);
					} else if (branchIndex == 1)
					{
						upgradeBranch = 1;
						player.setWeapon((byte) choiceB);
					} else if (branchIndex == 2)
					{
						upgradeBranch = 2;
						player.setWeapon((byte) choiceC);
					}
					// Keeps applyUpgrades from overriding the chosen weapon until
					// checkLevelUp clears this flag.
					waitingForUpgrade = true;
					// Cleared here because the other keys in this phase are left to the player's
					// handlers.
					keyCode = 0;
				}
				break;
			case PHASE_PAUSE:
				switch (menuState)
				{
					case 0:
						switch (keyCode)
						{
							case KEY_RIGHT_SOFT:
								// Resume starts the closing animation (sliderState 2);
								// updatePlay returns to play when it ends.
								if (selectedIndex == 0) sliderState = 2;
								break;
							case KEY_FIRE:
							case KEY_LEFT_SOFT:
							case Canvas.KEY_NUM5:
								// Item 1 opens the sound page, item 2 help with a fresh
								// typewriter, item 3 quit, which updatePlay carries out.
								switch (selectedIndex)
								{
									case 1:
										menuState = 2;
										break;
									case 2:
										menuState = 3;
										resetTextBuffers();
										break;
									case 3:
										menuState = 4;
										break;
								}
								// The sub-page starts with the cursor at the top; on the sound
								// page the cursor is not shown.
								selectedIndex = 0;
								break;
							case KEY_DOWN:
								cycleIndexUp(Input.menuItems[1].length - 1, 0);
								break;
							case KEY_UP:
								cycleIndexDown(0, Input.menuItems[1].length - 1);
								break;
						}
						break;
					case 2:
						switch (keyCode)
						{
							case KEY_RIGHT_SOFT:
								menuState = 0;
								break;
							case KEY_FIRE:
							case KEY_LEFT_SOFT:
							case Canvas.KEY_NUM5:
								musicOn = !musicOn;
								if (musicOn)
								{
									setMusicPlaying(true);
								} else
								{
									setMusicPlaying(false);
								}
								break;
						}
						break;
					case 3:
						if (keyCode == KEY_DOWN)
						{
							// Page turns stop at totalLines / lineCount. Example: six help lines
							// at five a page give 6 / 5 = 1, so pages 0 and 1. Clearing pageDone
							// lets the new page type out.
							if (pageIndex < totalLines / lineCount)
							{
								pageIndex++;
								GameCanvas.pageDone = false;
							}
							keyReleased(KEY_DOWN);
						} else if (keyCode == KEY_UP)
						{
							if (pageIndex > 0)
							{
								pageIndex--;
								GameCanvas.pageDone = false;
							}
							keyReleased(KEY_UP);
						} else if (keyCode == KEY_RIGHT_SOFT)
						{
							menuState = 0;
							selectedIndex = 0;
						}
						break;
				}
				// Consumes the key for every pause page.
				keyReleased(0);
				break;
			case PHASE_ENDING:
				hitCountA = 0;
				hitCountB = 0;
				hitCountC = 0;
				hitTotal = 0;
				spawnTicks = 0;
				// The ending waits until drawScrollCredits has run the ending text through and set
				// storyDone.
				if (storyDone)
				{
					selectedIndex = 0;
					// Resets the run and returns to the home menu. The player is not in the pools
					// clearActors empties, so prepareRun and resetLevelState can still use it.
					// storyDone stays true so the next new game skips the story.
					prepareRun();
					resetLevelState();
					clearActors();
					storyDone = true;
					setState(STATE_MENU);
					setSubState(SUB_HOME);
				}
				break;
			case PHASE_GAME_OVER:
				hitCountA = 0;
				hitCountB = 0;
				hitCountC = 0;
				hitTotal = 0;
				upgradeBranch = 0;
				for (int i = 0; i < upgradeCounts.length; i++)
				{
					upgradeCounts[i] = 0;
				}
				spawnTicks = 0;
				// Game over: weapon progress is wiped and the left soft key returns to the home
				// menu with a fresh run.
				if (keyCode == KEY_LEFT_SOFT)
				{
					resetLevelState();
					clearActors();
					prepareRun();
					setState(STATE_MENU);
					setSubState(SUB_HOME);
				}
				keyReleased(0);
				break;
			case PHASE_QUIT:
				hitCountA = 0;
				hitCountB = 0;
				hitCountC = 0;
				hitTotal = 0;
				// Quit from the pause menu: a full reset and the return to the home menu happen at
				// once, without waiting for a key.
				Player2.specialActive = false;
				Player2.specialReady = false;
				clearActors();
				resetLevelState();
				prepareRun();
				input.resetMap();
				setState(STATE_MENU);
				setSubState(SUB_HOME);
				break;
			default:
				break;
		}
	}

	private void drawPlay(Graphics g)
	{
		switch (phase)
		{
			case PHASE_PLAY:
				drawGame(g);
				break;
			case PHASE_PAUSE:
				// The pause pages draw over the frozen game view.
				drawGame(g);
				switch (menuState)
				{
					case 0:
						switch (sliderState)
						{
							case 0:
								// Opening: two slices of the menu image move apart by menuOffsetA
								// while menuOffsetB widens.
								input.drawSlice(g, textImages[0], 0, 110, 88, 54, SCREEN_WIDTH, menuOffsetB, Graphics.HCENTER
									| Graphics.TOP);
								input.drawSlice(g, textImages[0], 0, 110 + menuOffsetA, 88, 54, SCREEN_WIDTH, menuOffsetB,
									Graphics.HCENTER | Graphics.TOP);
								break;

							case 1:
								input.drawRegion(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0, 54, textImages[0]);
								// cursorBlink cycles 0 to 3 and the cursor is white on 3 only, so
								// it flickers against the grey.
								cursorBlink = (cursorBlink < 3) ? ++cursorBlink : 0;
								if (cursorBlink == 3)
								{
									g.setColor(0xffffff);
								} else
								{
									g.setColor(0xd0c0c0);
								}
								input.drawCursor(g, 50, 70 + selectedIndex * 20);
								// Items 20 px apart from y 70, each with a black shadow 1 px
								// down-right.
								for (int i = 0; i < Input.menuItems[1].length; i++)
								{
									g.setColor(0);
									g.drawString(Input.menuItems[1][i], 89, 71 + i * 20, Graphics.HCENTER | Graphics.TOP);
									g.setColor(0xffff00);
									g.drawString(Input.menuItems[1][i], 88, 70 + i * 20, Graphics.HCENTER | Graphics.TOP);
								}
								break;
							case 2:
								// Closing: slices shrink by barWidthA and barWidthB as updatePlay
								// lowers them 5 px a frame.
								input.drawSlice(g, textImages[0], 0, 54 + barOffsetA, 88, 54, SCREEN_WIDTH, barWidthA, Graphics.HCENTER
									| Graphics.TOP);
								input.drawSlice(g, textImages[0], 0, 54 + 50, 88, 54, SCREEN_WIDTH, barWidthB, Graphics.HCENTER
									| Graphics.TOP);
								break;
						}
						break;
					case 2:
						g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						g.setColor(0);
						g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						input.drawText(g, Input.texts[3], 54, 30, 20);
						input.drawText(g, Input.texts[4], 3, SCREEN_HEIGHT - 3, 36);
						input.drawText(g, Input.texts[5], SCREEN_WIDTH - 3, SCREEN_HEIGHT - 3, 40);
						if (musicOn)
						{
							input.drawText(g, Input.texts[6], 108, 30, 20);
						} else
						{
							input.drawText(g, Input.texts[7], 108, 30, 20);
						}
						break;
					case 3:
						drawHelp(g);
						break;
				}
				break;
			case PHASE_ENDING:
				// Ending image with the ending text scrolling over it and a heading at the top.
				g.drawImage(endImage, 0, 0, 20);
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				drawScrollCredits(g, Input.endingText);
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(0xffffff);
				g.drawString(Input.texts[12], SCREEN_WIDTH / 2, 2, Graphics.HCENTER | Graphics.TOP);
				break;
			case PHASE_GAME_OVER:
				// Game-over page: heading centred near the top and a left soft-key label.
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(0);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(0xffffff);
				input.drawText(g, Input.texts[10], SCREEN_WIDTH / 2, 20, 17);
				input.drawText(g, Input.texts[11], 3, SCREEN_HEIGHT - 3, 36);
				break;
		}
	}

	private final void drawScrollCredits(Graphics g, String[] arr)
	{
		int step = 18;
		g.setFont(font);
		g.setClip(0, 138, SCREEN_WIDTH, 70);
		for (int i = 0; i < arr.length; i++)
		{
			// Lines far outside the band are skipped; the clip hides the rest.
			if (i * step + creditsY < 240 && i * step + creditsY > -20)
			{
				g.setColor(0);
				g.drawString(arr[i], 12, i * step + creditsY + 1, 20);
				g.setColor(0xffffff);
				g.drawString(arr[i], 11, i * step + creditsY, 20);
			}
		}
		if ((arr.length - 1) * step + creditsY > 95)
		{
			creditsY -= 2;
		} else
		{
			creditsY = 180;
			storyDone = true;
		}
	}

	public void drawHud(Graphics g)
	{
		// Width of the missing part of the 52 px health bar. Example: 300 of 600 health gives 52 -
		// 26 = 26 px blacked out, from x 30 to 56.
		int hpGap = 52 - player.health * 52 / Actor.baseHealth[player.characterId];
		g.setClip(0, VIEW_HEIGHT, SCREEN_WIDTH, 16);
		g.setColor(0x0000000);
		g.fillRect(60, 207, 29, 10);
		// The weapon icon follows the branch: branches A and C cycle three frames, branch B steps
		// through frameData in fours.
		if (Actor.weapon == 0 || Actor.weapon == 1 || Actor.weapon == 2 || Actor.weapon == 22)
		{
			g.setClip(59, 207, 27, 10);
			hudIconFrame = (hudIconFrame < 2) ? ++hudIconFrame : 0;
			input.drawRegion(g, 36, 6 * hudIconFrame, 38, 6, 50, 208, input.spriteImages[1]);
		} else if (Actor.weapon == 3 || Actor.weapon == 4 || Actor.weapon == 5 || Actor.weapon == 9)
		{
			g.setClip(59, 207, 27, 10);
			hudIconFrame = hudIconFrame < 12 ? hudIconFrame += 4 : 0;
			input.drawRegion(g, input.frameData[1][hudIconFrame + 60], input.frameData[1][hudIconFrame + 61], input.frameData[1][hudIconFrame + 62], input.frameData[1][hudIconFrame + 63], 70, 208, input.spriteImages[1]);
		} else if (Actor.weapon == 6 || Actor.weapon == 7 || Actor.weapon == 8)
		{
			g.setClip(59, 207, 27, 10);
			hudIconFrame = (hudIconFrame < 2) ? ++hudIconFrame : 0;
			if (hudIconFrame == 0)
			{
				input.drawRegion(g, 55, 66, 34, 14, 52, 204, input.spriteImages[1]);
			} else if (hudIconFrame == 1)
			{
				input.drawRegion(g, 54, 51, 34, 14, 52, 204, input.spriteImages[1]);
			} else if (hudIconFrame == 2)
			{
				input.drawRegion(g, 55, 66, 34, 14, 52, 204, input.spriteImages[1]);
			}
		}
		// HUD frame is drawn over the icon area, then the bars are masked with black.
		input.drawRegion(g, 0, 0, SCREEN_WIDTH, 16, 0, VIEW_HEIGHT, hudImages[0]);

		g.setColor(0x000000);
		g.fillRect(56 - hpGap, 207, hpGap, 9);
		// The top bar shows hitTotal up to 45 px; at 45 or more it is full and flashes between the
		// two barColors.
		if (hitTotal < 45)
		{
			g.fillRect(90 + hitTotal, 207, 45 - hitTotal, 4);
		} else if (hitTotal >= 45)
		{
			colorIndex = (colorIndex < 1) ? ++colorIndex : 0;
			g.setColor(barColors[colorIndex]);
			g.fillRect(90, 207, 45, 4);
		}
		g.setColor(0x494950);
		// The lower bar masks everything past count / 10 of the current branch. Example: hitCountA
		// 200 leaves 20 px showing.
		switch (Actor.weapon)
		{
			case 0:
			case 1:
			case 2:
			case 22:
				g.fillRect(90 + hitCountA / 10, 211, 45 - hitCountA / 10, 4);
				break;
			case 3:
			case 4:
			case 5:
			case 9:
				g.fillRect(90 + hitCountB / 10, 211, 45 - hitCountB / 10, 4);
				break;
			case 6:
			case 7:
			case 8:
				g.fillRect(90 + hitCountC / 10, 211, 45 - hitCountC / 10, 4);
				break;
		}
		input.drawNumber(g, "" + Actor.score, 168, 209, 1);

		// Enemy health bars and the level-up label draw after the HUD so they sit on top.
		drawEnemyHealthBars(g);
		if (showLevelUp)
		{
			drawLevelUp(g);
		}
	}

	private void drawHelp(Graphics g)
	{
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(0x083003);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(0x0b6200);
		for (int i = 0; i < 2; i++)
		{
			g.fillRect(0, i * 6 + 26, SCREEN_WIDTH, 5);
		}
		g.setColor(0x093b03);
		g.fillRect(127, 56 + 134, 7, 18);
		g.setColor(0x084b00);
		g.fillRect(143, 46 + 134, 7, 28);
		g.setColor(0x0b6200);
		g.fillRect(159, 36 + 134, 7, 38);
		g.setColor(0xffffff);
		// About has two pages of credit lines, 0 to 8 and 9 onward, 20 px apart.
		if (subState == SUB_ABOUT)
		{
			g.drawString(Input.texts[15], SCREEN_WIDTH / 2, 6, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xffffff);
			if (helpPage == 0)
			{
				for (int i = 0; i < 9; i++)
				{
					g.drawString(creditLines[i], SCREEN_WIDTH / 2, 20 + i * 20, Graphics.HCENTER | Graphics.TOP);
				}
			} else
			{
				for (int i = 9; i < creditLines.length; i++)
				{
					g.drawString(creditLines[i], SCREEN_WIDTH / 2, 20 + (i - 9) * 20, Graphics.HCENTER | Graphics.TOP);
				}
			}
		} else
		{
			g.drawString(Input.texts[9], SCREEN_WIDTH / 2, 6, Graphics.HCENTER | Graphics.TOP);
			if (state == STATE_PLAY)
			{
				// The pause menu's help pages its lines through the typewriter text, five a page,
				// each page shown whole (SCROLL_FAST), so a page turned at any moment has its own lines.
				StringBuffer text = new StringBuffer();
				for (int i = 0; i < helpLines.length; i++)
				{
					text.append(helpLines[i]).append('\n');
				}
				// Five lines a page, 8 px extra line gap, wrapped to 160 px, starting at (8, 24).
				drawScrollingText(g, text.toString(), 8, 24, 5, 160, 8, SCROLL_FAST, 0xffffff);
			} else
			for (int i = 0; i < helpLines.length; i++)
			{
				g.drawString(helpLines[i], SCREEN_WIDTH / 2, 20 + i * 20, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	private void drawSoundMenu(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		input.drawText(g, Input.texts[3], 54, 30, 20);
		input.drawText(g, Input.texts[4], 3, SCREEN_HEIGHT - 3, 36);
		input.drawText(g, Input.texts[5], SCREEN_WIDTH - 3, SCREEN_HEIGHT - 3, 40);
		if (musicOn)
		{
			input.drawText(g, Input.texts[6], 108, 30, 20);
		} else
		{
			input.drawText(g, Input.texts[7], 108, 30, 20);
		}
	}

	private void drawExitPrompt(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		input.drawText(g, Input.texts[8], 39, 30, 20);
		input.drawText(g, Input.texts[1], 3, SCREEN_HEIGHT - 3, 36);
		input.drawText(g, Input.texts[2], SCREEN_WIDTH - 3, SCREEN_HEIGHT - 3, 40);
	}

	public void addDrawEntry(int index, int kind, int depth)
	{
		// No bounds check; buildDrawList adds at most 44 rows, under the 60 allocated.
		drawList[drawCount][0] = index;
		drawList[drawCount][1] = kind;
		drawList[drawCount][2] = depth;
		drawCount++;
	}

	/**
	 * Collects every visible object with a depth key and sorts the list ascending, so objects
	 * lower on screen are drawn later and overlap those above them.
	 */
	public void buildDrawList()
	{
		try
		{
			drawCount = 0;
			// Depth is posY for all kinds except effects, which use posY - height - 15 so they
			// sort ahead of objects at the same posY.
			if (player.isOnStage() && player.isNearView(player.posX - cameraX, player.posY - cameraY))
			{
				addDrawEntry(0, 0, player.posY);
			}
			for (int i = 0; i < enemies.length; i++)
			{
				// Enemies with kind under 5 use isInsideBounds for visibility, other kinds use
				// isNearView.
				if (enemies[i].kind < 5)
				{
					if (enemies[i].isOnStage() && enemies[i].isInsideBounds(enemies[i].posX - cameraX, enemies[i].posY - cameraY))
					{
						addDrawEntry(i, 1, enemies[i].posY);
					}
				} else if (enemies[i].isOnStage() && enemies[i].isNearView(enemies[i].posX - cameraX, enemies[i].posY - cameraY))
				{
					addDrawEntry(i, 1, enemies[i].posY);
				}
			}
			for (int i = 0; i < obstacles.length; i++)
			{
				if (obstacles[i].isAlive() && obstacles[i].isNearView(obstacles[i].posX - cameraX, obstacles[i].posY - cameraY))
				{
					addDrawEntry(i, 2, obstacles[i].posY);
				}
			}
			for (int i = 0; i < items.length; i++)
			{
				if (!items[i].isDone() && items[i].isNearView(items[i].posX - cameraX, items[i].posY - cameraY))
				{
					addDrawEntry(i, 4, items[i].posY);
				}
			}
			for (int i = 0; i < effects.length; i++)
			{
				if (effects[i].state != 0)
				{
					if (effects[i].isAlive() && effects[i].isNearView(effects[i].posX - cameraX, effects[i].posY - cameraY))
					{
						addDrawEntry(i, 5, effects[i].posY - effects[i].height - 15);
					}
				} else if (effects[i].isAlive() && effects[i].isNearView(effects[i].posX - cameraX, effects[i].posY - cameraY + 50))
				{
					addDrawEntry(i, 5, effects[i].posY - effects[i].height - 15);
				}
			}
			drawTotal = drawCount;
			// Exchange sort on column 2: each pair out of order swaps all three columns, so a row
			// stays whole. The XOR swap needs two different rows, which one < two ensures.
			int one, two, column;
			// sort entries by their depth key (column 2)
			for (one = 0; one < drawTotal - 1; one++)
			{
				for (two = one + 1; two < drawTotal; two++)
				{
					if (drawList[one][2] > drawList[two][2])
					{
						column = 0;
						while (column < drawList[one].length)
						{
							drawList[one][column] ^= drawList[two][column];
							drawList[two][column] ^= drawList[one][column];
							drawList[one][column] ^= drawList[two][column];
							column++;
						}
					}
				}
			}
		} catch (Exception ex)
		{
			System.out.println("TaxisUpdate err: " + ex + "," + "tolength :" + drawTotal);
		}
	}

	/**
	 * Draws enemy bullets and all on-stage enemies without the draw list. drawBackground uses it
	 * on levels 15 and 18 to put enemies between the background and the floor strip, since
	 * drawWorld skips enemies on those levels.
	 */
	public void drawActors(Graphics g)
	{
		for (int i = 0; i < enemyBullets.length; i++)
		{
			if (enemyBullets[i].isFlying())
			{
				enemyBullets[i].drawBullet(g);
			}
		}
		for (int i = 0; i < enemies.length; i++)
		{
			if (enemies[i].isOnStage())
			{
				enemies[i].drawActor(g);
			}
		}
	}

	/**
	 * Draws the sorted list, then bullets, enemy bullets, floating labels and the flash, so those
	 * always sit above sorted objects. Each entry is checked again before drawing.
	 */
	private void drawWorld(Graphics g)
	{
		try
		{
			for (int i = 0; i < drawTotal; i++)
			{
				switch (drawList[i][1])
				{
					case 0:
						if (player.isOnStage())
						{
							if (Actor.autoPilot == null)
							{
								// Out of auto-pilot the player is hidden while frozen or while
								// blink is non-zero, which makes damage flicker.
								if (!Actor.frozen && player.blink == 0)
								{
									player.drawActor(g);
								}
							} else
							{
								player.drawActor(g);
							}
						}
						break;
					case 1:
					{
						if (level != 15 && level != 18)
						{
							boolean enemyInView;
							// Enemy kind 14 is tested like the small kinds with isInsideBounds.
							if (enemies[drawList[i][0]].kind < 5)
							{
								enemyInView = enemies[drawList[i][0]].isInsideBounds(enemies[drawList[i][0]].posX - cameraX, enemies[drawList[i][0]].posY
									- cameraY);
							} else if (enemies[drawList[i][0]].kind == 14)
							{
								enemyInView = enemies[drawList[i][0]].isInsideBounds(enemies[drawList[i][0]].posX - cameraX, enemies[drawList[i][0]].posY
									- cameraY);
							} else
							{
								enemyInView = enemies[drawList[i][0]].isNearView(enemies[drawList[i][0]].posX - cameraX, enemies[drawList[i][0]].posY
									- cameraY);
							}
							if (enemies[drawList[i][0]].isOnStage() && enemyInView)
							{
								enemies[drawList[i][0]].drawActor(g);
							}
						}
						break;
					}
					case 2:
						if (obstacles[drawList[i][0]].isAlive() && obstacles[drawList[i][0]].isNearView(obstacles[drawList[i][0]].posX - cameraX,
							obstacles[drawList[i][0]].posY - cameraY))
						{
							obstacles[drawList[i][0]].draw(g);
						}
						break;
					case 4:
						if (!items[drawList[i][0]].isDone())
						{
							items[drawList[i][0]].paint(g);
						}
						break;
					case 5:
						if (effects[drawList[i][0]].state != 0)
						{
							if (effects[drawList[i][0]].isAlive() && effects[drawList[i][0]].isNearView(
								effects[drawList[i][0]].posX - cameraX, effects[drawList[i][0]].posY - cameraY))
							{
								effects[drawList[i][0]].draw(g);
							}
						} else
						{
							if (effects[drawList[i][0]].isAlive() && effects[drawList[i][0]].isNearView(
								effects[drawList[i][0]].posX - cameraX, effects[drawList[i][0]].posY - cameraY + 50))
							{
								effects[drawList[i][0]].draw(g);
							}
						}
						break;
				}
			}
			for (int i = 0; i < bullets.length; i++)
			{
				if (bullets[i].isFlying())
				{
					bullets[i].drawBullet(g);
				}
			}
			for (int i = 0; i < enemyBullets.length; i++)
			{
				if (enemyBullets[i].isFlying())
				{
					enemyBullets[i].drawBullet(g);
				}
			}
			for (int i = 0; i < floatingLabels.length; i++)
			{
				if (floatingLabels[i].isActive())
				{
					floatingLabels[i].draw(g);
				}
			}

			if (flashRequested)
			{
				drawFlash(g);
			}

		} catch (Exception ex)
		{
			System.out.println("draw actor  " + ex);
		}
	}

	/**
	 * Per-frame logic for the in-game phases; drawPlay draws the matching screen.
	 */
	private void updatePlay()
	{
		switch (phase)
		{
			case PHASE_PLAY:
				if (flashRequested)
				{
					updateFlash();
				}
				updateWorld();
				// Restores the pause-menu slide values every play frame, so a pause always opens
				// from the closed state.
				resetPauseMenu();
				checkGameOver();
				break;
			case PHASE_PAUSE:
				switch (menuState)
				{
					case 0:
						if (sliderState == 0)
						{
							// Opens 5 px a frame; menuOffsetB passes 50 after 11 frames, and the
							// menu then counts as open.
							menuOffsetB += 5;
							menuOffsetA -= 5;
							if (menuOffsetB > 50)
							{
								sliderState = 1;
							}
						}
						if (sliderState == 2)
						{
							// Closing shrinks barWidthA from 50 by 5 a frame, so after 10 frames
							// menuState 1 resumes play on the next frame.
							barOffsetA += 5;
							barWidthA -= 5;
							barWidthB -= 5;
						}
						if (barWidthA <= 0)
						{
							menuState = 1;
						}
						break;
					case 1:
						setPhase(PHASE_PLAY);
						menuState = 0;
						break;
					case 4:
						// Quit: weapon progress and specials are cleared here, and handlePlayKeys
						// finishes the reset in PHASE_QUIT on the next frame.
						setPhase(PHASE_QUIT);
						menuState = 0;
						spawnTicks = 0;
						hitCountA = 0;
						hitCountB = 0;
						hitCountC = 0;
						hitTotal = 0;
						Player2.specialActive = false;
						Player2.specialReady = false;
						waitingForUpgrade = true;
						upgradeBranch = 0;
						for (int i = 0; i < upgradeCounts.length; i++)
						{
							upgradeCounts[i] = 0;
						}
						player.setWeapon((byte) 0);
						break;
				}
				break;

			case PHASE_NEXT_LEVEL:
				Player2.specialActive = false;
				Player2.specialReady = false;
				advanceLevel();
				break;
		}
	}

	private void resetPauseMenu()
	{
		// Also counts frames spent in live play.
		Input.playFrames++;
		menuOffsetB = 0;
		menuOffsetA = 0;
		sliderState = 0;
		barOffsetA = 0;
		barWidthA = 50;
		barWidthB = 50;
	}

	/**
	 * Promotes the current branch one tier when its hits / 10 reach 15 (150 hits) or 30 (300
	 * hits). It clears waitingForUpgrade so applyUpgrades sets the new weapon, and starts the
	 * label. Tier 2 has no further step.
	 */
	public void checkLevelUp()
	{
		switch (upgradeBranch)
		{
			case 0:
				switch (upgradeCounts[0])
				{
					case 0:
						if (hitCountA / 10 >= 15)
						{
							upgradeBranch = 0;
							upgradeCounts[0] = 1;
							waitingForUpgrade = false;
							showLevelUp = true;
						}
						break;
					case 1:
						if (hitCountA / 10 >= 30)
						{
							upgradeBranch = 0;
							upgradeCounts[0] = 2;
							waitingForUpgrade = false;
							showLevelUp = true;
						}
						break;
				}
				break;
			case 1:
				switch (upgradeCounts[1])
				{
					case 0:
						if (hitCountB / 10 >= 15)
						{
							upgradeBranch = 1;
							upgradeCounts[1] = 1;
							waitingForUpgrade = false;
							showLevelUp = true;
						}
						break;
					case 1:
						if (hitCountB / 10 >= 30)
						{
							upgradeBranch = 1;
							upgradeCounts[1] = 2;
							waitingForUpgrade = false;
							showLevelUp = true;
						}
						break;
				}
				break;
			case 2:
				switch (upgradeCounts[2])
				{
					case 0:
						if (hitCountC / 10 >= 15)
						{
							upgradeBranch = 2;
							upgradeCounts[2] = 1;
							waitingForUpgrade = false;
							showLevelUp = true;
						}
						break;
					case 1:
						if (hitCountC / 10 >= 30)
						{
							upgradeBranch = 2;
							upgradeCounts[2] = 2;
							waitingForUpgrade = false;
							showLevelUp = true;
						}
						break;
				}
				break;
		}
	}

	/**
	 * Sets the weapon for the current branch and tier as branch * 3 + tier, giving ids 0 to 8. It
	 * also ends the level-up label once drawLevelUp has counted more than 30 frames. updateWorld
	 * calls it every frame unless waitingForUpgrade is set.
	 */
	public void applyUpgrades()
	{
		switch (upgradeBranch)
		{
			case 0:
				switch (upgradeCounts[0])
				{
					case 0:
						player.setWeapon((byte) 0);
						break;
					case 1:
						player.setWeapon((byte) 1);
						break;
					case 2:
						player.setWeapon((byte) 2);
						break;
				}
				break;
			case 1:
				switch (upgradeCounts[1])
				{
					case 0:
						player.setWeapon((byte) 3);
						break;
					case 1:
						player.setWeapon((byte) 4);
						break;
					case 2:
						player.setWeapon((byte) 5);
						break;
				}
				break;
			case 2:
				switch (upgradeCounts[2])
				{
					case 0:
						player.setWeapon((byte) 6);
						break;
					case 1:
						player.setWeapon((byte) 7);
						break;
					case 2:
						player.setWeapon((byte) 8);
						break;
				}
				break;
		}
		if (levelUpTimer > 30)
		{
			levelUpTimer = 0;
			showLevelUp = false;
		}
	}

	private void drawLevelUp(Graphics g)
	{
		// The timer rises only while the label is drawn; applyUpgrades reads it to end the label.
		levelUpTimer++;
		if (levelUpTimer % 2 == 0)
		{
			g.setColor(0xff);
		} else
		{
			g.setColor(0xffffff);
		}
		g.setClip(0, 0, SCREEN_WIDTH, VIEW_HEIGHT);
		// Alternates blue and white and rises 2 px a frame above the player's head.
		g.drawString("Level Up", player.posX - cameraX - (player.width / 2) - 8, player.posY - cameraY - player.height - levelUpTimer
			* 2, 20);
	}

	public void checkSpecialEnd()
	{
		// For branch 1 with upgradeWait set, after 10 frames the player's saved bullet type,
		// direction and state are put back and the branch tier is set from Player2.weaponLevel.
		if (upgradeBranch == 1 && upgradeWait)
		{
			upgradeWaitTick++;
			if (upgradeWaitTick == 10)
			{
				upgradeBranch = 1;
				upgradeCounts[1] = Player2.weaponLevel;
				waitingForUpgrade = false;
				upgradeWaitTick = 0;
				Faction.bulletType = player.savedBulletType;
				player.direction = player.savedFrame;
				player.state = player.savedSpriteState;
				upgradeWait = false;
			}
		}
		// Weapon 22 with no ammo falls back to branch 0 at Player2.weaponLevel.
		if (Actor.weapon == 22 && player.ammo == 0)
		{
			upgradeBranch = 0;
			upgradeCounts[0] = Player2.weaponLevel;
			applyUpgrades();
		}
	}

	/**
	 * One game tick: weapon upgrades, scripted spawns on non-scrolling stages, then effects, the
	 * player, enemies, bullets, labels and items, then new enemies and spawn slots, then scrolling
	 * or camera movement. An exception is logged and the rest of the tick is lost.
	 */
	public void updateWorld()
	{
		try
		{
			if (!waitingForUpgrade)
			{
				applyUpgrades();
			}
			checkLevelUp();
			// Obstacles, scripted effects and items, and the blink tick here apply only to
			// non-scrolling stages; scrolling stages tick the blink after scrollWorld.
			if (Input.stageTypes[level] != 1)
			{
				for (int i = 0; i < obstacles.length; i++)
				{
					if (obstacles[i].isAlive())
					{
						obstacles[i].advance();
					}
				}
				if (Actor.autoPilot == null && !Actor.frozen)
				{
					player.tickBlink();
				}
				spawnObstacles();
				if (level == 1 || level == 9)
				{
					spawnLevelEvents();
				}
				spawnScriptedEffects();
				spawnScriptedItems();
			}
			for (int i = 0; i < effects.length; i++)
			{
				if (effects[i].isAlive())
				{
					effects[i].update();
				}
			}
			if (player.isOnStage())
			{
				player.update();
			}
			if (level != 3 && level != 7 && level != 11 && level != 15 && level != 18)
			{
				for (int j = 0; j < enemies.length; j++)
				{
					enemies[j].refresh();
				}
			}

			// Counted before spawnEnemies runs, so enemies spawned this tick count from the next
			// one.
			aliveEnemyCount = 0;
			for (int j = 0; j < enemies.length; j++)
			{
				if (enemies[j].isOnStage())
				{
					enemies[j].tick();
					aliveEnemyCount++;
				}
			}
			for (int i = 0; i < bullets.length; i++)
			{
				if (bullets[i].isFlying())
				{
					bullets[i].move();
				}
			}

			for (int i = 0; i < enemyBullets.length; i++)
			{
				if (enemyBullets[i].isFlying())
				{
					enemyBullets[i].move();
				}
			}

			for (int i = 0; i < floatingLabels.length; i++)
			{
				if (floatingLabels[i].isActive())
				{
					floatingLabels[i].update();
				}
			}
			for (int i = 0; i < items.length; i++)
			{
				if (!items[i].isDone())
				{
					items[i].updateFrame();
				}
			}

			spawnEnemies();
			for (byte i = 0; i < spawnTable.length; i++)
			{
				updateSpawnSlot(i);
			}
			if (Input.stageTypes[level] == 1)
			{
				scrollWorld();
				if (Actor.autoPilot == null && !Actor.frozen && !flashRequested)
				{
					player.tickBlink();
				}
			} else
			{
				// While Player2.shifting is set the camera is left alone; only the right-edge
				// clamp still applies.
				if (!Player2.shifting)
				{
					Player2.shiftY = 0;
					Player2.shiftX = 0;
					handleCameraKeys();
					moveCamera();
				}
				clampCamera();
			}
			if (level == 0)
			{
				updateTutorial();
			}
			return;
		} catch (Exception ex)
		{
			System.out.println("GameUpdate  error " + ex);
		}
	}

	/**
	 * Each find method returns the first live object that collides with box, or null. The extra
	 * arguments shift the hit test for that kind.
	 */
	public SpecialEnemy findEnemyAt(int[] box)
	{
		for (int i = 0; i < enemies.length; i++)
		{
			if (enemies[i].isOnStage() && enemies[i].collidesWith(box, 0, 0))
			{
				return enemies[i];
			}
		}
		return null;
	}

	public ShotSprite findObstacleAt(int[] box)
	{
		for (int i = 0; i < obstacles.length; i++)
		{
			if (obstacles[i].isAlive() && obstacles[i].collidesWith(box, 0, 10))
			{
				return obstacles[i];
			}
		}
		return null;
	}

	public static Player2 findPlayerAt(int[] box)
	{
		if (player.isOnStage() && player.collidesWith(box, 0, Actor.hitOffsets[player.characterId]))
		{
			return player;
		}
		return null;
	}

	public EnemySprite findEffectAt(int[] box)
	{
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i].isAlive())
			{
				// The hit offset depends on effect state; states 2 and 3 mirror the x shift.
				// Example: width 40 gives +12 in state 2 and -12 in state 3.
				switch (effects[i].state)
				{
					case 0:
						if (effects[i].collidesWith(box, 0, -70))
						{
							return effects[i];
						}
						break;
					case 1:
						if (effects[i].collidesWith(box, 0, 0))
						{
							return effects[i];
						}
						break;
					case 2:
						if (effects[i].collidesWith(box, (64 - effects[i].width) / 2, -10))
						{
							return effects[i];
						}
						break;
					case 3:
						if (effects[i].collidesWith(box, (-64 + effects[i].width) / 2, -10))
						{
							return effects[i];
						}
						break;
				}
			}
		}
		return null;
	}

	/**
	 * Only effects in state 4 count, tested at a single point.
	 */
	public EnemySprite findPlatformAt(int x, int y)
	{
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i].state == 4 && effects[i].hits(x, y))
			{
				return effects[i];
			}
		}
		return null;
	}

	public TimedEffect findItemAt(int[] box)
	{
		for (int i = 0; i < items.length; i++)
		{
			if (!items[i].isDone() && items[i].collidesWith(box, 0, 0))
			{
				return items[i];
			}
		}
		return null;
	}

	public void clampCamera()
	{
		// Keeps the view within the map's right edge only; moveCamera clamps all four sides.
		if (cameraX + SCREEN_WIDTH > input.mapWidth)
		{
			cameraX = input.mapWidth - SCREEN_WIDTH;
		}
	}

	private void drawBackground(Graphics g)
	{
		int i, j;

		// Types -3 and -2 tile a vertical scroll: columns of the image and its mirror at x 85,
		// repeated every scrollPeriod px down to y 131, then six 32 px floor tiles. Example:
		// scrollPeriod 64 gives 131 / 64 + 2 = 4 rows starting above the view. Type -1 tiles
		// horizontally with a fixed image on top.
		switch (Input.backgroundType)
		{
			case -3:
			case -2:
				for (i = 0; i < 131 / scrollPeriod + 2; i++)
				{
					input.drawRegion(g, 0, 0, 96, 64, -5, (i - 1) * scrollPeriod + scrollOffset, backgroundImages[0]);
					Input.drawRegionMirrored(g, 0, 0, 96, 64, 85, (i - 1) * scrollPeriod + scrollOffset, backgroundImages[0]);
				}
				if (level == 15 || level == 18)
				{
					drawActors(g);
				}
				for (j = 0; j < 6; j++)
				{
					input.drawRegion(g, 0, 0, 32, 77, j * 32, 131, titleImages[1]);
				}
				break;
			case -1:
				for (j = 0; j < SCREEN_WIDTH / scrollPeriod + 3; j++)
				{
					g.drawImage(backgroundImages[0], (j - 1) * scrollPeriod - scrollOffset, 0, 20);
				}
				g.drawImage(titleImages[0], 45, 95, 20);
				break;
		}
	}

	/**
	 * Auto-scroll for scrolling stages. The view moves 4 px a frame and the player moves with it,
	 * so the player keeps its screen position.
	 */
	public void scrollWorld()
	{
		scrollOffset += 4;
		// The background phase wraps at one tile so drawBackground's offsets stay within a period.
		if (scrollOffset >= scrollPeriod)
		{
			scrollOffset = 0;
		}
		if (Input.scrollDirection == 0)
		{
			// Vertical scroll goes up and continues while cameraY is at least 0, so it ends at -4.
			if (cameraY >= 0)
			{
				cameraY -= 4;
				player.posY -= 4;
			}
			for (int i = 0; i < enemyBullets.length; i++)
			{
				enemyBullets[i].posY++;
			}
			for (int i = 0; i < floatingLabels.length; i++)
			{
				floatingLabels[i].posY -= 4;
			}
			return;
		}
		for (int i = 0; i < bullets.length; i++)
		{
			bullets[i].posX += 4;
		}
		for (int i = 0; i < floatingLabels.length; i++)
		{
			floatingLabels[i].posX += 4;
		}
		cameraX += 4;
		player.posX += 4;
	}

	public void drawGame(Graphics g)
	{
		// The draw list is built before drawing, from this frame's positions.
		buildDrawList();

		try
		{
			// Scrolling stages draw the tiled background; other stages draw the tile map's back
			// layer and map.
			if (Input.stageTypes[level] == 1)
			{
				drawBackground(g);
				drawWorld(g);
			} else
			{
				input.drawBackLayer(g);
				input.drawMap(g);
				drawWorld(g);
			}
			drawWorld(g);
			drawHud(g);
			drawBanner(g);
			if (level == 0)
			{
				drawTutorial(g);
			}
		} catch (Exception ex)
		{
			System.out.println("Gamedraw err; " + ex);
		}
	}

	/**
	 * A held direction stores the player's position as the camera reference and records the
	 * direction in lastMoveDir and moveDir. With no key lastMoveDir goes to 0 while moveDir keeps
	 * the last direction for easing. Directions: 1 up, 2 down, 3 left, 4 right.
	 */
	public void handleCameraKeys()
	{
		switch (keyCode)
		{
			case KEY_RIGHT:
			case Canvas.KEY_NUM6:
				saveCamera(4, 0, true);
				lastMoveDir = 4;
				moveDir = 4;
				break;
			case KEY_LEFT:
			case Canvas.KEY_NUM4:
				saveCamera(-4, 0, true);
				lastMoveDir = 3;
				moveDir = 3;
				break;
			case KEY_DOWN:
			case Canvas.KEY_NUM8:
				saveCamera(0, 4, true);
				lastMoveDir = 2;
				moveDir = 2;
				break;
			case KEY_UP:
			case Canvas.KEY_NUM2:
				saveCamera(0, -4, true);
				lastMoveDir = 1;
				moveDir = 1;
				break;
			case 0:
				saveCamera(0, 0, false);
				lastMoveDir = 0;
				break;
		}
	}

	/**
	 * lastMoveDir is the direction held this frame (0 for none); moveDir is the direction the
	 * camera is still easing in.
	 */
	int lastMoveDir, moveDir;
	int lastCameraX = 10, lastCameraY = 10;
	int cameraStepX = 16, cameraStepY = 16;

	/**
	 * Stores the player's current position as the reference moveCamera measures its margins from.
	 */
	private void saveCamera(int dx, int dy, boolean ok)
	{
		lastCameraX = player.posX;
		lastCameraY = player.posY;
	}

	/**
	 * Keeps the player a margin from the view edge. While a direction is held, the camera jumps to
	 * restore the margin. Example: moving up in a vertical stage with the player at y 500 and the
	 * camera at 380, the gap 120 is under 160, so the camera goes to 340. After release it eases 2
	 * px a frame until the margin is met, then stops easing. The result is clamped to the map.
	 */
	private void moveCamera()
	{
		int newY = cameraY, newX = cameraX, step = 2;
		switch (lastMoveDir)
		{
			case 0:
				// no key held: keep easing in the last direction until the player is far enough from the edge
				switch (moveDir)
				{
					case 1:
						if (Input.scrollDirection == 0)
						{
							if (lastCameraY - cameraY < 160)
							{
								newY = cameraY - step;
							} else
							{
								moveDir = 0;
							}
						} else
						{
							if (lastCameraY - cameraY < 100)
							{
								newY = cameraY - step;
							} else
							{
								moveDir = 0;
							}
						}
						break;
					case 2:
						if (Input.scrollDirection == 1)
						{
							if (Math.abs(lastCameraY - (cameraY + VIEW_HEIGHT)) < 100)
							{
								newY = cameraY + step;
							} else
							{
								moveDir = 0;
							}
						}
						break;
					case 3:
						if (Input.scrollDirection == 0)
						{
							if (lastCameraX - cameraX < 90)
							{
								newX = cameraX - step;
							} else
							{
								moveDir = 0;
							}
						}
						break;
					case 4:
						if (Input.scrollDirection == 0)
						{
							if (Math.abs(lastCameraX - (cameraX + SCREEN_WIDTH)) < 90)
							{
								newX = cameraX + step;
							} else
							{
								moveDir = 0;
							}
						} else
						{
							if (Math.abs(lastCameraX - (cameraX + SCREEN_WIDTH)) < 120)
							{
								newX = cameraX + step;
							} else
							{
								moveDir = 0;
							}
						}
						break;
				}
				break;
			// The held margin is 160 px in vertical stages and 120 px in horizontal ones.
			case 1:
				if (Input.scrollDirection == 0)
				{
					if (lastCameraY - cameraY < 160)
					{
						newY = lastCameraY - 160;
						newX = cameraX;
					}
				} else
				{
					if (lastCameraY - cameraY < 120)
					{
						newY = lastCameraY - 120;
						newX = cameraX;
					}
				}
				break;
			case 2:
				if (Input.scrollDirection == 1 && Math.abs(lastCameraY - (cameraY + VIEW_HEIGHT)) < 40)
				{
					newY = lastCameraY - 152;
					newX = cameraX;
				}
				break;
			case 3:
				if (Input.scrollDirection == 0 && lastCameraX - cameraX < 70)
				{
					newX = lastCameraX - 70;
					newY = cameraY;
				}
				break;
			case 4:
				if (Input.scrollDirection == 0)
				{
					if (Math.abs(lastCameraX - (cameraX + SCREEN_WIDTH)) < 70)
					{
						newX = lastCameraX - 106;
						newY = cameraY;
					}
				} else
				{
					if (Math.abs(lastCameraX - (cameraX + SCREEN_WIDTH)) < 120)
					{
						newX = lastCameraX - 56;
						newY = cameraY;
					}
				}
				break;
		}
		// The clamp keeps the whole view inside the map, width against SCREEN_WIDTH and height
		// against VIEW_HEIGHT.
		if (newX < 0)
		{
			newX = 0;
		} else if (newX + SCREEN_WIDTH > input.mapWidth)
		{
			newX = input.mapWidth - SCREEN_WIDTH;
		}
		if (newY < 0)
		{
			newY = 0;
		} else if (newY + VIEW_HEIGHT > input.mapHeight)
		{
			newY = input.mapHeight - VIEW_HEIGHT;
		}
		cameraY = newY;
		cameraX = newX;
	}

	/**
	 * Starts the first finished item; false if all ten are in use.
	 */
	public boolean spawnItem(byte kind, int x, int y)
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].isDone())
			{
				items[i].start(kind, x, y);
				return true;
			}
		}
		return false;
	}

	/**
	 * Fires up to count bullets from the first free slots. Each shot uses the next entry of x, y and
	 * angles; a position outside the player's view leaves its slot unstarted but still uses an
	 * entry.
	 */
	public boolean spawnBullets(boolean fromEnemy, byte kind, int[] x, int[] y, byte[] angles, int count)
	{
		int shot = 0;
		for (int i = 0; i < bullets.length; i++)
		{
			if (!bullets[i].isFlying())
			{
				if (player.isNearView(x[shot] - cameraX, y[shot] - cameraY))
				{
					bullets[i].configure(fromEnemy, kind, x[shot], y[shot], angles[shot]);
				}
				// The entry is used even when the shot is out of view and its slot stays
				// unstarted, so x, y and angles need at least count entries. A false return means
				// the pool ran out after some shots may already have started.
				shot++;
				if (shot >= count)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Like spawnBullets but with no view check, so every free slot gets a shot until count is
	 * reached or the pool runs out.
	 */
	public boolean spawnEnemyBullets(boolean fromEnemy, byte kind, int[] x, int[] y, byte[] angles, int count)
	{
		int shot = 0;
		for (int i = 0; i < enemyBullets.length; i++)
		{
			if (!enemyBullets[i].isFlying())
			{
				enemyBullets[i].configure(fromEnemy, kind, x[shot], y[shot], angles[shot]);
				shot++;
				if (shot >= count)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * First free effect slot; false if all sixteen are alive.
	 */
	public boolean spawnEffect(int type, int x, int y, int path)
	{
		for (int i = 0; i < effects.length; i++)
		{
			if (!effects[i].isAlive())
			{
				effects[i].start((byte) type, x, y, path);
				return true;
			}
		}
		return false;
	}

	/**
	 * First inactive label; false if all ten are active.
	 */
	public boolean spawnLabel(byte state, int x, int y, int value, byte color)
	{
		for (byte i = 0; i < floatingLabels.length; i++)
		{
			if (!floatingLabels[i].isActive())
			{
				floatingLabels[i].start(state, x, y, value, color);
				return true;
			}
		}
		return false;
	}

	/**
	 * First dead obstacle; false if all seven are alive.
	 */
	public boolean spawnObstacle(byte kind, int x, int y)
	{
		for (int i = 0; i < obstacles.length; i++)
		{
			if (!obstacles[i].isAlive())
			{
				obstacles[i].spawn(x, y, kind);
				return true;
			}
		}
		return false;
	}

	/**
	 * Spawns the level's next scripted obstacle once it is near the view: within 15 px past the right
	 * edge in horizontal stages, or no more than 10 px above the top in vertical ones.
	 * obstacleIndex moves one entry per frame at most.
	 */
	private void spawnObstacles()
	{
		// The level picks its obstacle list through levelObstacleList; -1 means the level has
		// none.
		if ((levelObstacleList[level] != -1) && obstacleIndex < input.obstacleTypes[levelObstacleList[level]].length)
		{
			if (Input.scrollDirection == 1)
			{
				if (input.obstacleXs[levelObstacleList[level]][obstacleIndex] <= cameraX + SCREEN_WIDTH + 15)
				{
					spawnObstacle(input.obstacleTypes[levelObstacleList[level]][obstacleIndex], input.obstacleXs[levelObstacleList[level]][obstacleIndex], input.obstacleYs[levelObstacleList[level]][obstacleIndex]);
					obstacleIndex++;
				}
			} else if (input.obstacleYs[levelObstacleList[level]][obstacleIndex] >= cameraY - 10)
			{
				spawnObstacle(input.obstacleTypes[levelObstacleList[level]][obstacleIndex], input.obstacleXs[levelObstacleList[level]][obstacleIndex], input.obstacleYs[levelObstacleList[level]][obstacleIndex]);
				obstacleIndex++;
			}
		}
	}

	/**
	 * Scripted fire on levels 1 and 9, chosen by how far the camera has gone, measured 200 px past
	 * cameraX. On level 9 burstPhase records the stretch.
	 */
	public void spawnLevelEvents()
	{
		if (level == 1)
		{
			// Level 1: X of the view's point 200 px in, between 300 and 750, fires bursts; past
			// 751 it fires spirals. Example: cameraX 150 gives 350, so bursts.
			if (cameraX + 200 > 300 && cameraX + 200 < 750)
			{
				fireBurst(0, 2, 4, 51);
			} else if (cameraX + 200 > 751)
			{
				fireSpiral(0, 4, 51);
			}
		} else if (level == 9)
		{
			if (cameraX + 200 > 624 && cameraX + 200 < 976)
			{
				fireSpiral(1, 4, 61);
			} else if (cameraX + 200 >= 976 && cameraX + 200 < 1168)
			{
				fireBurst(1, 2, 3, 61);
				// burstPhase records the later stretches, so a spiral started after them reads an
				// unmatched phase and fires nothing.
				burstPhase = 2;
			} else if (cameraX + 200 >= 1168)
			{
				fireBurst(1, 3, 3, 61);
				burstPhase = 3;
			}
		}
	}

	/**
	 * fireIndex, fireTimer and burstPhase are shared by fireBurst and fireSpiral, and
	 * resetLevelState and resetActors clear them between levels.
	 */
	private static byte fireIndex;
	public static byte fireTimer;
	public static byte burstPhase;

	/**
	 * Every 11th call spawns an effect at the next X from burstTable[table][row], cycling through
	 * group entries, at the given y.
	 */
	public void fireBurst(int table, int row, int group, int y)
	{
		// before the shot, as a spiral may have left fireIndex at the end of this group
		if (fireIndex == group)
		{
			fireIndex = 0;
		}
		// fireTimer reaches 11 on the 11th call and goes back to 0 after each shot.
		fireTimer++;
		if (fireTimer > 10)
		{
			// Shots cycle through group X values. Example: group 4 on table 0 row 2 gives 304,
			// 337, 368, 401 and then 304 again.
			spawnEffect(0, burstTable[table][row][fireIndex], y, -1);
			fireIndex++;
			fireTimer = 0;
		}
	}

	/**
	 * Alternates two volleys of count shots each, one every 16 frames: phase 0 uses y - 20 as Y,
	 * phase 1 uses y.
	 */
	public void fireSpiral(int table, int count, int y)
	{
		switch (burstPhase)
		{
			case 0:
				fireTimer++;
				// fireTimer is not reset after a shot, only at the end of a volley, so after a
				// 16-frame wait the count shots go out on consecutive frames.
				if (fireTimer > 15)
				{
					spawnEffect(0, burstTable[table][burstPhase][fireIndex], y - 20, -1);
					fireIndex++;
					if (fireIndex == count)
					{
						// After the volley the other row and Y are used for the next one.
						burstPhase = 1;
						fireIndex = 0;
						fireTimer = 0;
					}
				}
				break;
			case 1:
				fireTimer++;
				if (fireTimer > 15)
				{
					spawnEffect(0, burstTable[table][burstPhase][fireIndex], y, -1);
					fireIndex++;
					if (fireIndex == count)
					{
						burstPhase = 0;
						fireIndex = 0;
						fireTimer = 0;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Indexed [table][row][shot]: table 0 is used on level 1, table 1 on level 9. fireSpiral reads
	 * rows 0 and 1 through burstPhase; fireBurst reads rows 2 and 3.
	 */
	private static final int[][][] burstTable =
	{
		{
			{
				751, 816, 881, 946
			},
			{
				783, 848, 913, 978
			},
			{
				304, 337, 368, 401
			}
		},
		{
			{
				624, 688, 752, 816
			},
			{
				656, 720, 784, 848
			},
			{
				977, 1009, 1041
			},
			{
				1169, 1201, 1233
			}
		}
	};
	/**
	 * Cursor into the level's obstacle list; resetLevelState sets it back to 0.
	 */
	private byte obstacleIndex = 0;
	/**
	 * Indexed by level 0 to 18: which scripted obstacle list to use, or -1 for none.
	 */
	private byte[] levelObstacleList =
	{
		0, -1, -1, -1, 1, -1, -1, -1, -1, 2, -1, -1, 3, 4, 5, -1, 6, -1, -1
	};
	/**
	 * Cursors into the level's effect and item lists; resetLevelState sets both back to 0.
	 */
	private byte effectIndex = 0, itemIndex = 0;
	/**
	 * Indexed by level 0 to 18: which scripted item list to use, or -1 for none.
	 */
	private byte[] levelItemList =
	{
		-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, -1
	};

	/**
	 * Spawns the next scripted effect once it is near the view: in horizontal stages within 120 px
	 * past the right edge and right of the left edge, in vertical stages within the play area's
	 * height. At most one spawns per frame.
	 */
	private void spawnScriptedEffects()
	{
		if (input.effectTypes[level] != null && effectIndex < input.effectTypes[level].length)
		{
			if (Input.scrollDirection == 1)
			{
				if (input.effectXs[level][effectIndex] <= cameraX + SCREEN_WIDTH + 120
					&& input.effectXs[level][effectIndex] > cameraX)
				{
					spawnEffect(input.effectTypes[level][effectIndex], input.effectXs[level][effectIndex],
						input.effectYs[level][effectIndex], input.effectPaths[level][effectIndex]);
					effectIndex++;
				}
			} else if (input.effectYs[level][effectIndex] <= cameraY + VIEW_HEIGHT && input.effectYs[level][effectIndex] > cameraY)
			{
				spawnEffect(input.effectTypes[level][effectIndex], input.effectXs[level][effectIndex],
					input.effectYs[level][effectIndex], input.effectPaths[level][effectIndex]);
				effectIndex++;
			}
		}
	}

	public void spawnScriptedItems()
	{
		// An item spawns once its Y is between 20 px above the view top and SCREEN_HEIGHT below
		// it, one per frame.
		if ((levelItemList[level] != -1) && itemIndex < input.itemTypes[levelItemList[level]].length
			&& input.itemYs[levelItemList[level]][itemIndex] <= cameraY + SCREEN_HEIGHT
			&& input.itemYs[levelItemList[level]][itemIndex] > cameraY - 20)
		{
			spawnItem(input.itemTypes[levelItemList[level]][itemIndex], input.itemXs[levelItemList[level]][itemIndex],
				input.itemYs[levelItemList[level]][itemIndex]);
			itemIndex++;
		}
	}

	private int[] healthBarColors =
	{
		0xffff33, 0xffcc00, 0xffcc00, 0xff9900
	};

	/**
	 * Each on-stage enemy with state 5 or less draws a four-row bar at the top of the view, each
	 * row a colour from healthBarColors. The width is health * 172 / baseHealth: 172 px at full
	 * health and 86 at half. Every enemy draws in the same place.
	 */
	public void drawEnemyHealthBars(Graphics g)
	{
		for (int loop = 0; loop < enemies.length; loop++)
		{
			if (enemies[loop].isOnStage() && enemies[loop].state <= 5)
			{
				for (int i = 0; i < 4; i++)
				{
					// VIEW_HEIGHT * 4 / 102 is 816 / 102 = 8, so the clip is the top 8 px.
					g.setClip(0, 0, SCREEN_WIDTH, VIEW_HEIGHT * 4 / 102);
					g.setColor(healthBarColors[i]);
					g.fillRect(2, 2 + i, (enemies[loop].health * 86 * 2) / Actor.baseHealth[enemies[loop].characterId], 1);
				}
			}
		}
	}

	/**
	 * tutorialBlink cycles 0 to 12 to colour the tutorial lines; tutorialVisible turns off once
	 * the camera passes x 50 on level 0.
	 */
	static byte tutorialBlink;
	static boolean tutorialVisible = true;

	private int spriteOffsetY, spriteOffsetX;
	public int lastDirection = 2;
	/**
	 * World position of the flash sprite, set by updateFlash next to the player.
	 */
	static int flashX, flashY;
	int flashAnim = 0;

	/**
	 * flashRequested turns the flash on for flashCounter frames, up to 90.
	 */
	public boolean flashRequested = false;
	public int flashCounter = 0;
	public int upgradeWaitTick = 0;
	public boolean upgradeWait = false;
	/**
	 * Frame counter shared by the game-over delay and the stage exit; resetLevelState zeroes it.
	 */
	private int endTimer = 0;
	/**
	 * The stage exit works only once this is true; setupLevel clears it for each level.
	 */
	public boolean exitOpen = false;
	/**
	 * Camera Y limits for auto-pilot movement: index 0 is for level 4, index 1 for level 12.
	 */
	private final int[] scrollLimits =
	{
		530, 25
	};
	private int scrollLimitIndex = -1;
	/**
	 * False until createObjects has built the pools for this run.
	 */
	private boolean objectsCreated;
	/**
	 * Cursor into the level's enemy list; resetLevelState sets it back to 0.
	 */
	public static byte enemySpawnIndex = 0;
	// per slot: spawn mode, enemy index, timer, interval, active flag, direction
	byte[][] spawnTable = new byte[6][6];
	/**
	 * Column indexes into each spawnTable row.
	 */
	final byte SLOT_MODE = 0;
	final byte SLOT_INDEX = 1;
	final byte SLOT_TIMER = 2;
	final byte SLOT_INTERVAL = 3;
	final byte SLOT_ACTIVE = 4;
	final byte SLOT_DIRECTION = 5;
	/**
	 * spawnTicks counts the run of mode-1 spawning toward spawnDuration; all mode-1 slots share
	 * it.
	 */
	int spawnTicks;
	int spawnDuration = 0;

	/**
	 * Runs the flash sprite for 90 frames at the player's position, cycling flashFrame through 0
	 * to 3.
	 */
	public void updateFlash()
	{
		// 90 frames is about 6.3 s at 70 ms a frame.
		flashCounter++;
		flashX = player.posX - 18;
		flashY = player.posY - 40;
		flashFrame = flashFrame < 3 ? ++flashFrame : 0;
		flashAnim = 4;
		player.cutInActive = false;
		if (flashCounter == 90)
		{
			flashRequested = false;
			flashCounter = 0;
		}
	}

	public void drawFlash(Graphics g)
	{
		// Frame flashFrame of animation 4 in sprite set 2.
		input.drawSprite(g, input.frames[2][flashAnim][flashFrame], flashX + spriteOffsetX, flashY + spriteOffsetY, 2);
	}

	public void checkGameOver()
	{
		// Off stage with negative health: game over comes on the 22nd such frame, since endTimer
		// is tested before it rises.
		if (!player.isOnStage() && player.health < 0)
		{
			if (endTimer++ > 20)
			{
				setPhase(PHASE_GAME_OVER);
			}
			return;
		}
		// Still alive, so check whether the stage is finished.
		checkStageExit();
	}

	public void resetPlayerStats()
	{
		player.health = 600;
		hitCountC = 0;
		hitCountB = 0;
		hitCountA = 0;
		hitTotal = 0;
		choiceA = 0;
		choiceB = 3;
		choiceC = 6;
		waitingForUpgrade = false;
		upgradeWait = false;
	}

	private void checkStageExit()
	{
		boolean atExit;
		// Vertical stages end at player Y 130 or less, horizontal ones within 90 px of the map's
		// right end, and boss levels anywhere. In all cases the exit must be open and no enemies
		// left.
		if (Input.scrollDirection == 0)
		{
			atExit = player.posY <= 130;
		} else
		{
			atExit = player.posX >= input.mapWidth - 90;
		}
		if (isBossLevel())
		{
			atExit = true;
		}
		if (atExit && exitOpen && aliveEnemyCount == 0)
		{
			endTimer++;
			// Boss exit: enemy bullets are stopped each frame, stopY drops 5 px a frame from frame
			// 10 to 20, and after frame 20 the next level starts. Player stats are reset on every
			// such frame.
			if (isBossLevel())
			{
				for (int i = 0; i < enemyBullets.length; i++)
				{
					enemyBullets[i].timer = 0;
				}
				if (endTimer >= 10 && endTimer <= 20)
				{
					if (stopY > 47)
					{
						stopY -= 5;
					}
				} else if (endTimer > 10)
				{
					keyReleased(0);
					setPhase(PHASE_NEXT_LEVEL);
				}
				resetPlayerStats();
			} else if (endTimer >= 10)
			{
				keyReleased(0);
				setPhase(PHASE_NEXT_LEVEL);
			}
		}
		// On levels 4 and 12 auto-pilot moves the player while the camera is above that level's
		// limit in scrollLimits.
		if (Actor.autoPilot != null)
		{
			switch (level)
			{
				case 4:
					scrollLimitIndex = 0;
					break;
				case 12:
					scrollLimitIndex = 1;
					break;
				default:
					scrollLimitIndex = -1;
					break;
			}
			if (cameraY < scrollLimits[scrollLimitIndex])
			{
				player.autoMove();
			}
		}
	}

	private void advanceLevel()
	{
		// Level 18 is the last: the ending runs, and clearing storyDone makes PHASE_ENDING wait
		// for the ending text.
		if (level == 18)
		{
			storyDone = false;
			resetLevelState();
			setPhase(PHASE_ENDING);
			return;
		}
		// Actors are cleared and the map reset before level rises, so loading starts clean for the
		// next level.
		resetActors();
		resetLevelState();
		input.resetMap();
		level++;
		setState(STATE_LOADING);
	}

	/**
	 * Resets the spawn cursors, camera, phase, cursor and exit state for a new level. It also
	 * frees backgroundImages[1] and asks for garbage collection before the next images load.
	 */
	private void resetLevelState()
	{
		enemySpawnIndex = 0;
		itemIndex = 0;
		effectIndex = 0;
		fireIndex = 0;
		obstacleIndex = 0;
		player.hitCounter = 0;
		player.blink = 0;
		cameraY = 0;
		cameraX = 0;
		phase = PHASE_PLAY;
		selectedIndex = 0;
		endTimer = 0;
		stopY = SCREEN_HEIGHT;
		player.cutInActive = false;
		input.mapState = 0;
		backgroundImages[1] = null;
		System.gc();
	}

	private void resetActors()
	{
		burstPhase = 0;
		// Effects get new objects; other pools are only flagged dead through alive or timer.
		for (int i = 0; i < effects.length; i++)
		{
			effects[i] = new EnemySprite(this);
		}
		for (int i = 0; i < items.length; i++)
		{
			items[i].alive = 0;
		}
		for (int i = 0; i < obstacles.length; i++)
		{
			obstacles[i].alive = 0;
		}
		for (int i = 0; i < bullets.length; i++)
		{
			bullets[i].timer = 0;
		}
		for (int i = 0; i < enemyBullets.length; i++)
		{
			enemyBullets[i].alive = 0;
		}
	}

	/**
	 * Resets lives and score and clears objectsCreated, so the next setupLevel builds fresh pools
	 * in place of those clearActors set to null.
	 */
	private void prepareRun()
	{
		objectsCreated = false;
		player.defeated = false;
		Actor.lives = 3;
		Actor.score = 0;
		input.mapState = 0;
	}

	/**
	 * Drops every pooled actor so the memory can be freed; createObjects must run before the next
	 * play.
	 */
	private void clearActors()
	{
		for (int i = 0; i < enemies.length; i++)
		{
			enemies[i] = null;
		}
		for (int i = 0; i < bullets.length; i++)
		{
			bullets[i] = null;
		}
		for (int i = 0; i < enemyBullets.length; i++)
		{
			enemyBullets[i] = null;
		}
		for (int i = 0; i < effects.length; i++)
		{
			effects[i] = null;
		}
		for (int i = 0; i < floatingLabels.length; i++)
		{
			floatingLabels[i] = null;
		}
		for (int i = 0; i < items.length; i++)
		{
			items[i] = null;
		}
		for (int i = 0; i < obstacles.length; i++)
		{
			obstacles[i] = null;
		}
		System.gc();
	}

	public void prepareView()
	{
		if (Input.stageTypes[level] != 1)
		{
			// Tile range in 32 px tiles from the camera. Example: camera (0, 0) in a vertical
			// stage covers columns 0 to 5 and rows 0 to 6; horizontal stages take one column less,
			// and one row less except on level 8.
			input.viewX = cameraX;
			input.viewY = cameraY;
			if (Input.scrollDirection == 0)
			{
				input.prepareTiles(cameraX / 32, cameraY / 32, (cameraX + SCREEN_WIDTH) / 32, (cameraY + VIEW_HEIGHT) / 32);
			} else if (level == 8)
			{
				input.prepareTiles(cameraX / 32, cameraY / 32, (cameraX + SCREEN_WIDTH) / 32 - 1, (cameraY + VIEW_HEIGHT) / 32);
			} else
			{
				input.prepareTiles(cameraX / 32, cameraY / 32, (cameraX + SCREEN_WIDTH) / 32 - 1, (cameraY + VIEW_HEIGHT) / 32 - 1);
			}
		}
		System.out.println("level==  " + level);
	}

	/**
	 * Places the camera and player for the current level, building the actor pools first if
	 * needed. Vertical map stages start at the bottom of the map, horizontal ones at (16, 30), and
	 * scrolling stages at (0, 0) with auto-aim on. input.mapState is set to 3 at the end.
	 */
	public void setupLevel()
	{
		tutorialVisible = true;
		exitOpen = false;
		if (!objectsCreated)
		{
			createObjects();
			objectsCreated = true;
		}
		if (Input.stageTypes[level] != 1)
		{
			if (Input.scrollDirection == 0)
			{
				// lastCameraY takes the same value, so moveCamera's margins start from the start
				// position.
				lastCameraY = cameraY = input.mapHeight - SCREEN_HEIGHT;
				cameraX = 0;
				lastCameraX = 0;
				if (level == 11)
				{
					cameraX = 39;
					lastCameraX = 39;
					player.spawn(128, cameraY + SCREEN_HEIGHT - 60, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
				} else if (level == 10)
				{
					player.spawn(40, cameraY + SCREEN_HEIGHT - 40, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
				} else
				{
					player.spawn(80, cameraY + SCREEN_HEIGHT - 40, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
				}
			} else
			{
				cameraY = 30;
				lastCameraY = 30;
				cameraX = 16;
				lastCameraX = 16;
				if (level == 3)
				{
					player.spawn(60, 140, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
				} else if (level == 7)
				{
					cameraY = 30;
					lastCameraY = 30;
					player.spawn(60, 180, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
				} else if (level == 8)
				{
					cameraY = 45;
					lastCameraY = 45;
					player.spawn(60, 160, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
				} else
				{
					player.spawn(60, 180, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
				}
			}
		} else if (Input.scrollDirection == 0)
		{
			cameraY = 0;
			lastCameraY = 0;
			cameraX = 0;
			lastCameraX = 0;
			player.spawn(88, 190, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
			player.autoAim = true;
		} else
		{
			cameraY = 0;
			lastCameraY = 0;
			cameraX = 0;
			lastCameraX = 0;
			player.spawn(88, 160, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
			player.autoAim = true;
		}
		input.mapState = 3;
	}

	/**
	 * Hands scripted enemies to spawn slots in list order while they are within reach of the view:
	 * 10 px past the right edge (100 on level 3), or no more than 10 px above the top in vertical
	 * stages. It returns at the first one still out of reach, or while all spawn slots are busy.
	 */
	public void spawnEnemies()
	{
		try
		{
			// Enemies past the end of the list are never spawned again until resetLevelState puts
			// the cursor back to 0.
			if (enemySpawnIndex < input.enemyTypes.length)
			{
				if (Input.scrollDirection == 1)
				{
					if (level == 3)
					{
						// Level 3 lets enemies spawn up to 100 px past the right edge, where other
						// horizontal stages allow 10.
						do
						{
							if (input.enemyXs[enemySpawnIndex] > cameraX + SCREEN_WIDTH + 100)
							{
								return;
							}
							if (assignSpawnSlot(enemySpawnIndex))
							{
								enemySpawnIndex++;
							} else
							{
								return;
							}
						} while (enemySpawnIndex < input.enemyTypes.length);
						return;
					}
					do
					{
						if (input.enemyXs[enemySpawnIndex] > cameraX + SCREEN_WIDTH + 10)
						{
							return;
						}
						if (assignSpawnSlot(enemySpawnIndex))
						{
							enemySpawnIndex++;
						} else
						{
							return;
						}
					} while (enemySpawnIndex < input.enemyTypes.length);
					return;
				}
				if (Input.scrollDirection == 0)
				{
					do
					{
						// The vertical camera moves up, so an enemy is in reach once its Y is no
						// more than 10 px above the view top.
						if (input.enemyYs[enemySpawnIndex] < cameraY - 10)
						{
							return;
						}
						if (assignSpawnSlot(enemySpawnIndex))
						{
							enemySpawnIndex++;
						} else
						{
							return;
						}
					} while (enemySpawnIndex < input.enemyTypes.length);
				}
			}
		} catch (Exception ex)
		{
			System.out.println("gameControl err: " + ex + ",enemy_count : " + enemySpawnIndex);
		}
	}

	/**
	 * Claims the first inactive slot (SLOT_ACTIVE 0) and returns false when all 6 are busy.
	 */
	public boolean assignSpawnSlot(byte enemyIndex)
	{
		for (byte slot = 0; slot < spawnTable.length; slot++)
		{
			if (spawnTable[slot][SLOT_ACTIVE] == 0)
			{
				fillSpawnSlot(slot, enemyIndex);
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when all of enemy slots 0 to 4 are on stage and report ready.
	 */
	public boolean allEnemiesReady()
	{
		int count = 0;
		for (int i = 0; i < 5; i++)
		{
			if (enemies[i].isOnStage() && enemies[i].isReady())
			{
				count++;
			}
		}
		if (count >= 5)
		{
			return true;
		}
		return false;
	}

	/**
	 * Mode 0 spawns once, when an enemy is free, and frees the slot. Mode 1 spawns every
	 * interval + 1 ticks and frees the slot once spawnTicks reaches spawnDuration or the enemy's Y
	 * reaches the bottom of the view.
	 */
	public void updateSpawnSlot(byte slot)
	{
		if (spawnTable[slot][SLOT_ACTIVE] != 0)
		{
			switch (spawnTable[slot][SLOT_MODE])
			{
				case 0:
					if (findFreeEnemy() != -1)
					{
						spawnFromSlot(slot);
						spawnTable[slot][SLOT_ACTIVE] = 0;
					}
					break;
				case 1:
					// The timer is compared before it rises, so interval 0 spawns every tick and
					// interval 3 every 4th tick.
					if (spawnTable[slot][SLOT_TIMER]++ >= spawnTable[slot][SLOT_INTERVAL])
					{
						spawnFromSlot(slot);
						spawnTable[slot][SLOT_TIMER] = 0;
					}
					// The slot stays active while spawnTicks is under spawnDuration and the
					// enemy's scripted Y is above the bottom of the view; otherwise it frees the
					// slot and zeroes the shared spawnTicks.
					if (spawnTicks++ < spawnDuration && input.enemyYs[spawnTable[slot][SLOT_INDEX]] < cameraY + VIEW_HEIGHT)
					{
						break;
					}
					spawnTable[slot][SLOT_ACTIVE] = 0;
					spawnTicks = 0;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Loads the slot from the level's enemy script and marks it active.
	 */
	public void fillSpawnSlot(byte slot, byte enemyIndex)
	{
		spawnTable[slot][SLOT_INDEX] = enemyIndex;
		spawnTable[slot][SLOT_MODE] = input.enemyModes[enemyIndex];
		spawnTable[slot][SLOT_ACTIVE] = 1;
		spawnTable[slot][SLOT_DIRECTION] = input.enemyDirections[enemyIndex];
	}

	public void spawnFromSlot(byte slot)
	{
		int x = 0;
		int y = 0;
		// Nothing spawns while all ten enemies are on stage; a mode-0 slot stays active and
		// retries next tick.
		byte freeEnemy = findFreeEnemy();
		if (freeEnemy != -1)
		{
			byte enemyIndex = spawnTable[slot][SLOT_INDEX];
			// Mode 0 uses the scripted position as given.
			if (spawnTable[slot][SLOT_MODE] == 0)
			{
				x = input.enemyXs[enemyIndex];
				y = input.enemyYs[enemyIndex];
			} else
			{
				// enter from the screen edge given by the slot direction
				switch (spawnTable[slot][SLOT_DIRECTION])
				{
					// Directions 0, 2, 4 and 6 put the enemy on the right, bottom, left or top
					// edge of the view, keeping the scripted value on the other axis. Any other
					// value leaves (0, 0).
					case 0:
						x = cameraX + SCREEN_WIDTH;
						y = input.enemyYs[enemyIndex];
						break;
					case 2:
						x = input.enemyXs[enemyIndex];
						y = cameraY + VIEW_HEIGHT;
						break;
					case 4:
						x = cameraX;
						y = input.enemyYs[enemyIndex];
						break;
					case 6:
						x = input.enemyXs[enemyIndex];
						y = cameraY;
						break;
					default:
						break;
				}
			}
			// The chosen enemy is set up from the slot's script entry; its type is kept in
			// lastEnemyType.
			enemies[freeEnemy].configure(input.enemyTypes[enemyIndex], x, y, input.enemySequences[enemyIndex], input.enemyDirections[enemyIndex], input.enemyBehaviors[enemyIndex]);
			lastEnemyType = input.enemyTypes[enemyIndex];
		}
	}

	/**
	 * Index of the first enemy not on stage, or -1 when all are in use.
	 */
	public byte findFreeEnemy()
	{
		for (byte i = 0; i < enemies.length; i++)
		{
			if (!enemies[i].isOnStage())
			{
				return i;
			}
		}
		return -1;
	}

	private void updateTutorial()
	{
		// tutorialBlink cycles 0 to 12; once the camera passes x 50 the tutorial hides and does
		// not come back until setupLevel.
		if (tutorialVisible)
		{
			tutorialBlink++;
			if (tutorialBlink > 12)
			{
				tutorialBlink = 0;
			}

			if (cameraX > 50)
			{
				tutorialVisible = false;
			}
		}
	}

	void drawTutorial(Graphics g)
	{
		if (tutorialVisible)
		{
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			// Five labels, each with a line to the point it names. Positions come from
			// Input.labelPositions and Input.pointerPositions as x, y pairs. Anchor 33 is HCENTER
			// | BOTTOM.
			for (int i = 0; i < 5; i++)
			{
				g.setColor(0x000000);
				g.drawString("" + Input.texts[16 + i], Input.labelPositions[i * 2] - 10 + 16, Input.labelPositions[i * 2 + 1] + 12, 33);
				g.setColor(0xffffff);
				g.drawString("" + Input.texts[16 + i], Input.labelPositions[i * 2] + 1 - 10 + 16, Input.labelPositions[i * 2 + 1] + 1 + 12, 33);
				g.drawLine(Input.labelPositions[i * 2], Input.labelPositions[i * 2 + 1] + 12, Input.pointerPositions[i * 2], Input.pointerPositions[i * 2 + 1] + 12);
			}
			for (int i = 0; i < 3; i++)
			{
				g.setColor(0x0000000);
				g.drawString("" + Input.texts[21 + i], SCREEN_WIDTH / 2, 33 + i * 20, Graphics.HCENTER | Graphics.TOP);

				g.setColor(Input.blinkColors[tutorialBlink % 4]);
				g.drawString("" + Input.texts[21 + i], SCREEN_WIDTH / 2 + 1, 33 + i * 20 + 1, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
}
