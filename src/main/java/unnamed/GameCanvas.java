/*
 * Runs a pair-matching game on a 240x320 full-screen MIDP canvas, along with its boot screens,
 * menus, settings, help pages and a saved high-score table. A game thread started by start calls
 * repaint and serviceRepaints in a loop, so each frame enters paint and then renderState, which
 * acts on the numeric state. A state ending in 000 loads what its screen needs and moves on to the
 * matching 005 state, which reads keys, draws and chooses the next state. The key callbacks fill
 * shared bit masks that the states drain through takeKeys or pollKeys. Game data sits mostly in
 * static fields shared by all screens, and the language choice and rankings persist in two record
 * stores.
 */
package unnamed;

import Main.Midlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable
{

	// <editor-fold defaultstate="collapsed" desc="Mode Label">
	private static int selectedIndex = 0;
	/**
	 * Text drawn between the two arrows on the mode screen. It is rebuilt when the selection
	 * changes or when it is null, and labelWidth, its measured width, places the arrows on either
	 * side of it.
	 */
	private String label;
	private int labelWidth;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Random">
	private static int mode;
	private static Random random = new Random();
	/**
	 * Holds the last value drawn by randomInt, which retries until the value is in range.
	 */
	private static int 
		randomValue;
	
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Support Classes">
	public static GameFont font = new GameFont(0);
	/**
	 * Menu rebuilt by the tech info and about screens. Both then share the 23005 state to draw it.
	 */
	public static Menu menu;
	/**
	 * languageIds maps a choice position to the id read by getLanguageCode. A languageIndex of -1
	 * means no language has been chosen or stored yet.
	 */
	public static int languageIds[], languageIndex;
	public static StringTable strings;
	public static ButtonBar buttons = new ButtonBar();
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Thread & Class Definitions">
	private volatile boolean running;
	/**
	 * Minimum frame time in ms that run pads out with Thread.sleep.
	 */
	private static final int FRAME_TIME = 50;
	/**
	 * Minimum gap in ms that limitFrameRate keeps between the starts of successive calls.
	 */
	private static final int FRAME_GAP = 90;
	public static Midlet midlet;

	/**
	 * now is refreshed at the top of each loop pass and read by every timer in the states.
	 * stateStartTime marks when the current timed screen began or was last reset.
	 */
	public static long
		now,
		stateStartTime,
		frameEnd;
	private static
		int frameDuration;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Sound Definitions">
	public static SoundPlayer sound;
	/**
	 * Set by the sound prompt and toggled in settings. The splash screen reads it to decide
	 * whether to start music.
	 */
	public static boolean soundOn;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Objects">
	private	static final int
		MAX_TEXT_INDEX = 12;

	
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Texts">
	private static byte textCount = MAX_TEXT_INDEX;
	/**
	 * Ticker strings for the mode screen. Only slots 0 and 1 are filled, and they are indexed by
	 * the highlighted button.
	 */
	private static String texts[] = new String[textCount];

	// </editor-fold>

	//<editor-fold defaultstate="visible" desc="Images and Sprites">
	public static int chickType;
	/**
	 * Shared screen images, each null until loaded. The draw helpers paint a red square in place
	 * of a null image, so a failed load stays visible and does not crash.
	 */
	private static Image
		backgroundImage	= null,
		titleImage		= null,
		iconBackground  = null,
		okIcon = null,
		noIcon = null,
		backIcon = null,
		controlsImage	= null,
		chickImage		= null;


	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Data">
	public static int maxNameLength = 6;
	/**
	 * Player name built by typeChar during name entry. It is capped at maxNameLength characters
	 * for new keys.
	 */
	public static String name;
	/**
	 * Digit of the last multi-tap press, or -1 when the next press must append a new character.
	 */
	public static int lastKey;
	/**
	 * Position within keyChars[lastKey] of the character currently shown last in name.
	 */
	public static int repeatCount;
	/**
	 * Multi-tap table: row n lists the characters that repeated presses of digit key n cycle
	 * through, in order.
	 */
	public static char keyChars[][] = {
		{'.', ',', '?', '!', '*', '+', '-'}, //KEY 0
		{' ', '1'}, //1
		{'A', 'B', 'C', '2'}, //2
		{'D', 'E', 'F', '3'}, //3
		{'G', 'H', 'I', '4'}, //4
		{'J', 'K', 'L', '5'}, //5
		{'M', 'N', 'O', '6', '\u00d1'}, //6
		{'P', 'Q', 'R', 'S', '7'}, //7
		{'T', 'U', 'V', '8'}, //8
		{'W', 'X', 'Y', 'Z', '9'}, //9
	};
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Flags">
	public static boolean needsRedraw, saveRequested;
	// </editor-fold>


	// <editor-fold defaultstate="collapsed" desc="Texts">
	public static String currentText;
	/**
	 * Width of currentText, used to size the rounded title panels that sit behind it.
	 */
	public static int currentTextWidth;
	/**
	 * X position of the scrolling ticker on the mode screen. It restarts at 240 whenever the
	 * highlighted button changes.
	 */
	private static int scrollX;
	/**
	 * Pixel height of the splash text, measured once so the box can be placed 10 px above the
	 * bottom edge.
	 */
	public int textHeight = 0;
	// </editor-fold>

	//<editor-fold defaultstate="visible" desc="Game Data">
	public static int state;

	// <editor-fold defaultstate="collapsed" desc="HUD">
	public static String timeLabel;
	/**
	 * Widths of the HUD label and of sample strings "000" and "0:00", measured once while loading
	 * so the HUD panels keep a fixed size.
	 */
	public static int
		timeLabelWidth,
		counterWidth,
		timerWidth;
	// </editor-fold>

	private static int substate;

	/**
	 * Indexed board[x][y]. Each cell holds a Piece or null, and a fresh game fills all 36 cells
	 * with 18 pairs.
	 */
	private static Piece board[][] = new Piece[6][6];
	/**
	 * Pixel position of cell (0,0). Each cell is 40 px wide and tall. timeLeft is the countdown in
	 * seconds for timed modes.
	 */
	private static int
		boardX = 20,
		boardY = 65,
		timeLeft;
	/**
	 * Time of the last countdown tick. A tick fires once more than 1000 ms have passed since it.
	 */
	private static long lastTickTime;
	/**
	 * Seconds played, advanced only in timed modes. It is the ranking score for those modes.
	 */
	private static int elapsedSeconds;
	/**
	 * Count of second picks. It is the ranking score for the untimed mode.
	 */
	private static int moves;
	/**
	 * Starts at 18 and drops on each matched pair. The cursor is hidden once it reaches 0.
	 */
	private static int pairsLeft;
	/**
	 * Set by drawBoard; true only when no cell held a piece at the start of that draw.
	 */
	private static boolean boardEmpty;
	/**
	 * Cursor cell as {x, y}, matching board[x][y].
	 */
	private static int cursor[] = new int[2];
	/**
	 * Pair index of the first and second face-up pick, or -1 while that pick is not made.
	 */
	private static int
		firstIndex = -1,
		secondIndex = -1;
	/**
	 * Time of the second pick. The pair resolves 2000 ms later unless fire comes first.
	 */
	private static long secondPickTime;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Key Defs">
	public long lastFrameTime = 0;
	/**
	 * One bit per physical key, so several keys can be held in one int. The ACTION_ masks join a
	 * direction key with its digit key (up with 2, fire with 5 and so on), and ACTION_OK also
	 * accepts the left soft key.
	 */
	private static final int 
		KEY_NUM0 = 512,
	    KEY_NUM1=1,
		KEY_NUM2=2,
		KEY_NUM3=4,
		KEY_NUM4=8,
		KEY_NUM5=16,
		KEY_NUM6=32,
		KEY_NUM7=64,
		KEY_NUM8=128,
		KEY_NUM9=256,

		KEY_LEFT=1024,
		KEY_RIGHT=2048,
		KEY_UP=4096,
		KEY_DOWN=8192,
		KEY_FIRE=16384,
		KEY_SOFT_LEFT=32768,
		KEY_SOFT_RIGHT=65536,

		ACTION_UP = KEY_UP | KEY_NUM2,
		ACTION_DOWN = KEY_DOWN | KEY_NUM8,
		ACTION_LEFT = KEY_LEFT | KEY_NUM4,
		ACTION_RIGHT = KEY_RIGHT | KEY_NUM6,
		ACTION_FIRE = KEY_FIRE | KEY_NUM5,
		ACTION_OK = KEY_SOFT_LEFT | ACTION_FIRE,
		KEY_ZERO=0x00000000;

	/**
	 * Bits pressed since the last takeKeys. takeKeys keeps only the bits also present in keyMask.
	 */
	public static int pressedKeys = KEY_ZERO;
	public static int keyMask = KEY_ZERO;
	/**
	 * heldKeys is the key set from the latest press. previousHeldKeys remembers the set that was
	 * held before it, so releaseKeys can restore it. lastHoldTime is refreshed by updateKeys and
	 * pollKeys.
	 */
	public static int heldKeys = KEY_ZERO;
	public static int previousHeldKeys = KEY_ZERO;
	public static long lastHoldTime = 0;
	private static final int
		NO_KEYS = 0x00000000;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Score">
	public static int[][] scores;
	/**
	 * scores[category][slot] and playerNames[category][slot] are 4 categories of 5 slots, kept
	 * best first. A lower score is better and 0 marks an empty slot.
	 */
	public static String[][ ] playerNames;
	/**
	 * Heading of the ranking list. Category 0 uses a text entry, and categories 1 to 3 reuse the
	 * timed-mode labels.
	 */
	public static String listTitle;
	private int listCategory;
	/**
	 * Y of the first ranking entry. It starts at 110, never rises above 110, and drops in steps of
	 * 10 while entries remain below y 290.
	 */
	private int listScroll;
	/**
	 * Y just below the last drawn entry. handleListInput reads the value left from the previous
	 * frame.
	 */
	private int listBottom;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Animation">
	public static int wobbleOffset = 0, wobbleLimit = 3;
	/**
	 * Direction in which wobble moves wobbleOffset next.
	 */
	private static boolean wobbleUp = true;

	//</editor-fold>

	public GameCanvas()
	{
		// Full-screen mode gives the game the whole 240x320 area that every layout constant
		// assumes.
		setFullScreenMode(true);
	}

	public final void start() {
		// The flag is set before the thread starts, so the loop in run does not exit at once.
		running = true;
		new Thread(this).start();
	}

	/**
	 * initLanguages must run before anything calls getLanguageCode. languageIndex is set to -1
	 * before resetGame because syncSettings(false) replaces it with the stored value when a record
	 * exists.
	 */
	private void initialize()
	{
		languageIndex = -1;
		initLanguages();
		sound = new SoundPlayer();
		resetGame();
		state = 10000;
	}

	private void stopRunning() {
		// The loop in run stops at its next check of running.
		running = false;
	}

	//<editor-fold defaultstate="collapsed" desc="Paint">
	public final void paint(Graphics graphics) {
		// All drawing and state changes happen here, on the thread inside serviceRepaints, so key
		// input is read once per frame.
		renderState(graphics);
	}
//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Game Loop">
	public final void run()
	{
		// Setup runs on the game thread itself, so the first frame waits until languages, sound
		// and stored settings are ready.
		initialize();
		while (running) {
			now = System.currentTimeMillis();
			// serviceRepaints blocks until paint has run, so renderState finishes before
			// sound.update and the frame timing.
			repaint();
			serviceRepaints();
			sound.update();
			limitFrameRate();

			frameEnd = System.currentTimeMillis();
        	// limitFrameRate has reset now to its own start time, so this mostly measures the
        	// sleep it did. If that was under FRAME_TIME, the rest is slept here.
        	frameDuration = (int) (frameEnd - now);
			if (frameDuration < FRAME_TIME) {
				try {
					Thread.sleep(FRAME_TIME - frameDuration);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the game loop instead of being ignored.
					stopRunning();
				}
			}
		}
	}

	// </editor-fold>
	private static int twice(int a) {
		// twice and half are shifts. half rounds toward negative infinity, so half(-5) is -3 and
		// half(5) is 2.
		return a << 1;
	}

	private static int half(int a) {
		return a >> 1;
	}

	/**
	 * Sleeps until FRAME_GAP ms after the previous call's start, then records this call's start
	 * time (taken before the sleep). Example: if the previous call began at 1000 and this one at
	 * 1040, it sleeps 50 ms and stores 1040. The first call never sleeps because lastFrameTime is
	 * still 0.
	 */
	private void limitFrameRate() {
		try {
			now = System.currentTimeMillis();
			if ((lastFrameTime > 0) && (now < lastFrameTime + FRAME_GAP)) {
				Thread.sleep(FRAME_GAP - (now - lastFrameTime));
			}
			lastFrameTime = now;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Languages">
	private static void initLanguages(){
		// Two languages are offered: position 0 maps to id 0 and position 1 to id 7.
		languageIds = new int[2];
		languageIds[0] = 0;
		languageIds[1] = 7;
	}

	/**
	 * Looks up languageIds[languageIndex], so languageIndex must be 0 or 1 when called. Example:
	 * index 1 gives id 7 and so "RU". An id outside 0 to 7 returns an empty string.
	 */
	private static String getLanguageCode(){
		String lang = "";
		//Choose string table according to active language
		switch(languageIds[languageIndex]){
			case 0:
				lang += "EN"; break;
			case 1:
				lang += "DE"; break;
			case 2:
				lang += "ES"; break;
			case 3:
				lang += "FR"; break;
			case 4:
				lang += "IT"; break;
			case 5:
				lang += "PT"; break;
			case 6:
				lang += "PO"; break;
			case 7:
				lang += "RU"; break;
		}
		return lang;
	}
	//</editor-fold>

	private static void resetGame() {
		// Goes back to boot and loads the stored language, if any, into languageIndex.
		state = 10000;
		needsRedraw = true;
		syncSettings(false);
	}

	private static String getText(int index) {
		// Needs strings to be loaded, which first happens on the boot logo screen.
		return strings.get(index);
	}

	//<editor-fold defaultstate="collapsed" desc="Text">
	private void loadText(int index){
		// The width is cached with the text so each frame can size its title panel without
		// measuring again.
		currentText = getText(index);
		currentTextWidth = GameFont.stringWidth(currentText);
	}
	//</editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Init & Clear">
	private static void loadImages()
	{
		// Loads only the missing images, so screens can call this each time they start. It also
		// rebuilds the button bar that unloadImages discards.
		if (buttons == null) {
			buttons = new ButtonBar();
		}
		if (backgroundImage == null) {
			backgroundImage = loadImage("/mainBack.png");
		}
		if (titleImage == null) {
			titleImage = loadImage("/gameTitle.png");
		}
		if (iconBackground == null) {
			iconBackground = loadImage("/fondo_iconos.png");
		}
		if (okIcon == null) {
			okIcon = loadImage("/Icon_OK.png");
		}
		if (noIcon == null) {
			noIcon = loadImage("/Icon_NO.png");
		}
		if (backIcon == null) {
			backIcon = loadImage("/Icon_BACK.png");
		}
	}

	private static void unloadImages()
	{
		// Frees the menu art before a game but keeps the icon images, so the soft-key buttons
		// still draw during play.
		backgroundImage = null;
		titleImage = null;
		GameFont.setAlign(0);

		if (buttons != null) {
			buttons.clear();
			buttons = null;
		}
		SoundPlayer.closeAll();
		sound.stop();
	}
	// </editor-fold>

	private static void drawFrame(Graphics g) {
		// The chick is centred across 240 px with its bottom on the screen's bottom edge at y 320.
		drawAnchored(g, backgroundImage, 0, 0, 0);
		drawCenteredX(g, chickImage, 0, 320 - chickImage.getHeight(), 240);
	}

	private static void loadGameImages() {
		// Picks one of three gameplay backgrounds and one of six chick images at random.
		backgroundImage = loadImage("/gameplayBack_" + randomInt(1, 3) + ".png");
		chickType = randomInt(0, 5);
		chickImage = loadImage("/Chick_shadow_" + chickType + ".png");
	}

	private static void unloadGameImages()
	{
		backgroundImage = null;
		chickImage = null;
		// clearBoard also drops Piece's shared images, so they are loaded again for the next game.
		clearBoard();
	}

	private static boolean isTimed()
	{
		// Mode 0 is untimed, and modes 1 to 3 count down.
		return mode != 0;
	}

	private void renderState(Graphics graphics)
	{
    // States come in pairs: xx000 runs once to set up, then xx005 runs every frame until a key
    // moves on. Keys are taken once per frame into keys and reused by every check in that frame.
    switch (state) {
		// <editor-fold defaultstate="collapsed" desc="STATE_BOOT">
      case 10000:
				// The boot state only stamps the time that the logo screen counts its 2000 ms
				// from.
				stateStartTime = now;
        state = 11000;
        break;
      // </editor-fold>

      // <editor-fold defaultstate="collapsed" desc="STATE_BOOT_LOGO">
      case 11000:
				// Drawn once, while needsRedraw is still true from resetGame. If the logo fails to
				// load, drawCenteredIn paints a red square instead.
				if (needsRedraw) {
					try {
						backgroundImage = Image.createImage("/kitmaker.png");
					} catch (Exception e) { }
					graphics.setColor(0xffffff);
					graphics.fillRect(0, 0, 240, 320);
					drawCenteredIn(graphics, backgroundImage, 0, 0, 240, 320);
					needsRedraw = false;
					// With no stored language, the string table of position 0 is loaded so the
					// language screen has texts. languageIndex then goes back to -1 so the branch
					// below still sends the player to language selection.
					if ((languageIndex == -1) && (languageIds.length > 1)) {
						languageIndex = 0;
						strings = new StringTable("/" + getLanguageCode() + "_main.txt");
						languageIndex = -1;
					} else {
						if (languageIndex == -1) {
							languageIndex = 0;
            }
						strings = new StringTable("/" + getLanguageCode() + "_main.txt");
					}
				}
				// After 2000 ms, the screen goes to language selection when no language is set,
				// and otherwise straight to the sound prompt.
				if (now - stateStartTime > 2000) {
					backgroundImage = null;
					if (languageIndex == -1) {
						state = 12000;
					} else {
						state = 13000;
					}
				}
				break;
			// </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="STATE_LANGUAGE">
      case 12000:
				// Button set 0 is the language list.
				loadImages();
				buttons.load(0);
				needsRedraw = true;
				state = 12005;
        break;
    case 12005:
				// The menu screens redraw every frame because needsRedraw is set again right after
				// the keys are read.
				int keys = takeKeys();
				needsRedraw = true;
				if(hasKey(keys, ACTION_UP)){
					buttons.move(0);
					needsRedraw = true;
				}
				if(hasKey(keys, ACTION_DOWN)){
					buttons.move(1);
					needsRedraw = true;
				}
				if(needsRedraw){
					drawAnchored(graphics, backgroundImage, 0, 0, 0);
					drawCenteredIn(graphics, titleImage, 0, 0, 240, 110);
					buttons.draw(graphics, 30, 110, 0, 10, 0, 0);
					drawOkButton(graphics);
					needsRedraw = false;
				}
				// Saving the choice makes the next boot skip this screen, since
				// syncSettings(false) will load a value other than -1.
				if(hasKey(keys, ACTION_OK)){
					languageIndex = buttons.selected;
					syncSettings(true);
					languageIndex = buttons.selected;
					strings = new StringTable("/" + getLanguageCode() + "_main.txt");
					buttons.reset();
					state = 13000;
				}
				break;
    // </editor-fold>

			// <editor-fold defaultstate="collapsed" desc="STATE_SOUND">
			case 13000:
				loadImages();
				// currentText is set once here and reused by every frame of the prompt.
				currentText = getText(42);
        needsRedraw = true;
				state = 13005;
        break;
			case 13005:
				keys = takeKeys();
					if (needsRedraw) {
						drawAnchored(graphics, backgroundImage, 0, 0, 0);
						font.drawText(graphics, currentText, 120, 160, 1, 230, 0);
					    drawOkButton(graphics);
						drawCancelButton(graphics);
						needsRedraw = false;
					}

					// OK enables sound and plays a cue, while the right soft key (handled below)
					// disables it. Both lead to the splash screen.
					if (hasKey(keys, ACTION_OK)) {
						soundOn = true;
						state = 14000;
						sound.play((byte) 0);
					}
					if (hasKey(keys, KEY_SOFT_RIGHT)) {
						soundOn = false;
						state = 14000;
          }
        break;
				// </editor-fold>

				// <editor-fold defaultstate="collapsed" desc="STATE_SPLASH">
			case 14000:
				try {
					// A load failure leaves backgroundImage null, and the draw helpers show a red
					// square for it.
					backgroundImage = Image.createImage("/splash.png");
				} catch (Exception e) { }
				if (soundOn) {
					sound.play((byte) 0, true);
				}
				// Measured once so each frame can place the text box 10 px above the bottom edge.
				textHeight = font.measureText(getText(55), 230, 0);
				needsRedraw = true;
        state = 14005;
        break;
      case 14005:
        keys = takeKeys();
				needsRedraw = true;
				drawAnchored(graphics, backgroundImage, 0, 0, 0);
				font.drawTextBox(graphics, getText(55), 120, 320 - textHeight - 10, 1, 230, 0);
				// Only fire or key 5 leaves the splash; the soft keys do nothing here.
				if (hasKey(keys, ACTION_FIRE)) {
					backgroundImage = null;
					state = 15000;
        }
        break;
      // </editor-fold>

			// <editor-fold defaultstate="collapsed" desc="STATE_MAIN_MENU">
			case 15000:
				loadImages();
				// Button set 1 is the main menu.
				buttons.load(1);
				sound.play((byte) 0, true);
				needsRedraw = true;
				state = 15005;
				break;
			case 15005:
				needsRedraw = true;
				keys = takeKeys();
				if (hasKey(keys, ACTION_UP)) {
					buttons.move(0);
					needsRedraw = true;
				}
				if(hasKey(keys, ACTION_DOWN)){
					buttons.move(1);
					needsRedraw = true;
				}
				if(needsRedraw){
					drawAnchored(graphics, backgroundImage, 0, 0, 0);
					drawCenteredIn(graphics, titleImage, 0, 0, 240, 110);
					buttons.draw(graphics, 30, 110, 0, 10, 0, 0);
					drawOkButton(graphics);
					drawCancelButton(graphics);
					needsRedraw = false;
				}
				// Each button id leads to its own screen: 10 to mode selection, 11 to settings, 12
				// to the ranking, 13 to the info menu and 15 to the exit prompt.
				if (hasKey(keys, ACTION_OK) && buttons.isPressed(10)) {
					state = 42000;
				}
				if (hasKey(keys, ACTION_OK) && buttons.isPressed(11)) {
					state = 18000;
				}
				if (hasKey(keys, ACTION_OK) && buttons.isPressed(12)) {
					state = 43000;
				}
					// Button 14 asks the platform to open a web address, ignores any failure, then
					// closes sound and exits.
					if (hasKey(keys, ACTION_OK) && buttons.isPressed(14)) {
						try {
							midlet.platformRequest("http://games.example/");
						} catch (Exception e) {
							// ignore
						}
						SoundPlayer.closeAll();
						midlet.exit();
				 }
				if (hasKey(keys, ACTION_OK) && buttons.isPressed(13)) {
					state = 20000;
        }
				if(hasKey(keys, ACTION_OK) && buttons.isPressed(15)){
					state = 16000;
				}
				// The right soft key on the main menu opens the exit prompt.
				if (hasKey(keys, KEY_SOFT_RIGHT)) {
					state = 16000;
        }
        break;
			// </editor-fold>

			//<editor-fold defaultstate="collapsed" desc="EXIT CONFIRM">
			case 16000:
				// saveRequested is set here so the settings write happens on the next frame, once
				// the prompt is already drawn.
				currentText = getText(43);
				needsRedraw = true;
                saveRequested = true;
				state = 16005;
				break;
			case 16005:
				keys = takeKeys();
                if(needsRedraw) {
                    GameFont.select(0);
				drawAnchored(graphics, backgroundImage, 0, 0, 0);
				drawCenteredIn(graphics, titleImage, 0, 0, 240, 110);
					font.drawText(graphics, currentText, 120, 160, 1, 230, 0);

					drawOkButton(graphics);
					drawBackButton(graphics);
					needsRedraw = false;
                } else if(saveRequested){
                    // Runs on the first frame after the prompt was drawn, and only once because
                    // saveRequested is then cleared.
                    syncSettings(true);
                    saveRequested = false;
                }

				// The break leaves the switch before any later check can run after exit was
				// requested.
				if (hasKey(keys, ACTION_OK)) {
					SoundPlayer.closeAll();
					midlet.exit();
					break;
				}
				if (hasKey(keys, KEY_SOFT_RIGHT)) {
					state = 15000;
				}
			break;
			//</editor-fold>

			//<editor-fold defaultstate="collapsed" desc="LANGUAGE FROM SETTINGS">
			case 17000:
				// Language selection opened from settings. Unlike the boot path, it returns to
				// settings.
				buttons.load(0);
				needsRedraw = true;
				state = 17005;
				break;
			case 17005:
				keys = takeKeys();
				needsRedraw = true;
				if (hasKey(keys, ACTION_UP)) {
					buttons.move(0);
					needsRedraw = true;
				}
				if(hasKey(keys, ACTION_DOWN)){
					buttons.move(1);
					needsRedraw = true;
				}
				if(needsRedraw){
					drawAnchored(graphics, backgroundImage, 0, 0, 0);
					drawCenteredIn(graphics, titleImage, 0, 0, 240, 110);
					buttons.draw(graphics, 30, 110, 0, 10, 0, 0);
					drawOkButton(graphics);
					drawBackButton(graphics);
					needsRedraw = false;
				}
				if(hasKey(keys, KEY_SOFT_RIGHT)){
					state = 18000;
				}
				// The new table is loaded before buttons.reset, and the choice is saved so it
				// applies at the next boot too.
				if(hasKey(keys, ACTION_OK)){
					languageIndex = buttons.selected;
					strings = new StringTable("/" + getLanguageCode() + "_main.txt");
					buttons.reset();
					syncSettings(true);
					state = 18000;
				}
			break;
			//</editor-fold>

      // <editor-fold defaultstate="collapsed" desc="STATE_SETTINGS">
      case 18000:
				// Button set 3 is the settings list.
				buttons.load(3);
				needsRedraw = true;
				state = 18005;
        break;
      case 18005:
				needsRedraw = true;
        keys = takeKeys();
				if (hasKey(keys, ACTION_UP)) {
					buttons.move(0);
					needsRedraw = true;
				}
				if(hasKey(keys, ACTION_DOWN)){
					buttons.move(1);
					needsRedraw = true;
				}
				if(needsRedraw){
					drawAnchored(graphics, backgroundImage, 0, 0, 0);
					drawCenteredIn(graphics, titleImage, 0, 0, 240, 110);
					buttons.draw(graphics, 30, 110, 0, 10, 0, 0);
					drawOkButton(graphics);
					drawBackButton(graphics);
					needsRedraw = false;
				}
				// Button 25 toggles sound. Turning it off closes all players, and turning it on
				// restarts music. The button bar is reset so the list shows the new state.
				if(hasKey(keys, ACTION_OK) && buttons.isPressed(25)){
					if(soundOn){
                        soundOn = false;
						SoundPlayer.closeAll();
					} else {
                        soundOn = true;
						sound.play((byte) 0, true);
					}
					buttons.reset();
					needsRedraw = true;
				}
				if (hasKey(keys, KEY_SOFT_RIGHT)) {
					state = 15000;
        }
				if(hasKey(keys, ACTION_OK) && buttons.isPressed(27)){
					state = 17000;
				}
				if(hasKey(keys, ACTION_OK) && buttons.isPressed(28)){
					state = 46000;
				}
        break;
      // </editor-fold>

      // <editor-fold defaultstate="collapsed" desc="STATE_INFO_MENU">
      case 20000:
				// Button set 4 is the info list. Its checks are chained with else, so at most one
				// branch runs per frame.
				buttons.load(4);
				needsRedraw = true;
				 state = 20005;
        break;
      case 20005:
				needsRedraw = true;
				keys = takeKeys();
				if (hasKey(keys, ACTION_UP)) {
					buttons.move(0);
					needsRedraw = true;
				} else if (hasKey(keys, ACTION_DOWN)) {
					buttons.move(1);
					needsRedraw = true;
				}
				if(needsRedraw){
					drawAnchored(graphics, backgroundImage, 0, 0, 0);
					drawCenteredIn(graphics, titleImage, 0, 0, 240, 110);
					buttons.draw(graphics, 30, 110, 0, 10, 0, 0);
					drawOkButton(graphics);
					drawBackButton(graphics);
					needsRedraw = false;
        }

				// Button ids lead to screens: 34 to help, 33 to about, 32 to tech info and 31 to
				// controls.
				if (hasKey(keys, ACTION_OK) && buttons.isPressed(34)) {
					state = 21000;
				} else if (hasKey(keys, ACTION_OK) && buttons.isPressed(33)) {
					state = 24000;
				} else if (hasKey(keys, ACTION_OK) && buttons.isPressed(32)) {
					state = 23000;
				} else if (hasKey(keys, ACTION_OK) && buttons.isPressed(31)) {
					state = 22000;
				} else if (hasKey(keys, KEY_SOFT_RIGHT)) {
					state = 15000;
        }
        break;
      // </editor-fold>

      // <editor-fold defaultstate="collapsed" desc="STATE_HELP">
      case 21000:
				// The help text is fetched once and drawn in one call that wraps it to 240 px.
				currentText = getText(30);
				state = 21005;
				needsRedraw = true;
        break;
      case 21005:
					keys = takeKeys();
					if (needsRedraw) {
						GameFont.select(0);
						drawAnchored(graphics, backgroundImage, 0, 0, 0);
						drawCenteredIn(graphics, titleImage, 0, 0, 240, 95);
					font.drawText(graphics, currentText, 120, 95, 1, 240, 0);
						drawBackButton(graphics);
						needsRedraw = false;
          }
					if (hasKey(keys, KEY_SOFT_RIGHT)) {
						state = 20000;
        }
        break;
      // </editor-fold>

      // <editor-fold defaultstate="collapsed" desc="STATE_CONTROLS">
      case 22000:
				// The controls diagram is loaded only for this screen and released when leaving
				// it.
				controlsImage = loadImage("/controls.png");
				loadText(18);
				needsRedraw = true;
				state = 22005;
        break;
      case 22005:
				keys = takeKeys();
				if (needsRedraw) {
					GameFont.select(0);
					drawAnchored(graphics, backgroundImage, 0, 0, 0);
					drawCenteredIn(graphics, titleImage, 0, 0, 240, 95);
					// The panel spans the title text plus 5 px on each side and sits behind it.
					drawRoundPanel(graphics, 0xA914B4, 0x730E7B, 120 - half(currentTextWidth) - 5, 95, currentTextWidth + 10, GameFont.lineHeight(), true);
					font.drawText(graphics, currentText, 120, 95, 1);
					drawAnchored(graphics, controlsImage, 120 - half(controlsImage.getWidth()), 140, 0);
					GameFont.select(0);
					font.drawText(graphics, getText(51), 80, 140, 0);
					font.drawText(graphics, getText(49), 90, 163, 0);
					font.drawText(graphics, getText(48), 95, 186, 0);
					font.drawText(graphics, getText(52), 85, 209, 0);
					font.drawText(graphics, getText(50), 75, 232, 0);
					drawBackButton(graphics);
						needsRedraw = false;
          }
					if (hasKey(keys, KEY_SOFT_RIGHT)) {
						controlsImage = null;
						state = 20000;
        }
        break;
      // </editor-fold>

			// <editor-fold defaultstate="collapsed" desc="TECH INFO">
      case 23000:
				loadText(20);
				// One menu entry is placed below y 140 and sized from the layout row height.
				menu = new Menu(font, 5, 140, 240 - Layout.rowHeights[2] - 10, 150, 2, 0, false, false);
				menu.add(getText(46), false);
				state = 23005;
        break;
      case 23005:
				// pollKeys returns held keys, so holding a direction keeps moving the menu
				// selection every frame.
				keys = pollKeys();
				needsRedraw = true;
				// needsRedraw is forced true each frame, so wobble keeps advancing and the screen
				// is fully redrawn.
				if (needsRedraw) {
					GameFont.select(0);
					drawAnchored(graphics, backgroundImage, 0, 0, 0);
					drawCenteredIn(graphics, titleImage, 0, 0, 240, 95);
					drawRoundPanel(graphics, 0xA914B4, 0x730E7B, 120 - half(currentTextWidth) - 5, 95, currentTextWidth + 10, GameFont.lineHeight(), true);
					font.drawText(graphics, currentText, 120, 95, 1);
					GameFont.select(0);
					menu.draw(graphics);
					wobble();
					drawBackButton(graphics);
					needsRedraw = false;
          }
					if(hasKey(keys, ACTION_DOWN)){
						menu.select(0);
						needsRedraw = true;
					} else if (hasKey(keys, ACTION_UP)){
						menu.select(1);
						needsRedraw = true;
					} else {
						// With no direction pressed, releaseKeys clears the hold bookkeeping, so
						// an earlier hold does not keep scrolling.
						releaseKeys(keys);
					}
					if (hasKey(keys, KEY_SOFT_RIGHT)) {
						state = 20000;
        }
        break;
      // </editor-fold>

			// <editor-fold defaultstate="collapsed" desc="ABOUT">
      case 24000:
				loadText(19);
				menu = new Menu(font, 5, 140, 240 - Layout.rowHeights[2] - 10, 150, 2, 0, false, false);
				menu.add(getText(47), false);
				// About reuses the tech info frame state. Only the title and the menu text differ.
				state = 23005;
        break;
      // </editor-fold>

			// <editor-fold defaultstate="collapsed" desc="STATE_GAME">
      case 30000:
				// Loading is spread over several frames, each redrawn with a growing row of dots,
				// so the screen keeps updating while images and the board are prepared.
				switch (substate) {
					case 0:
						// Frees the menu art and empties all 36 cells so fillBoard starts from a
						// clear board.
						unloadImages();
						resetBoard();
						GameFont.select(0);
						timeLabel = getText(35);
						timeLabelWidth = GameFont.stringWidth(timeLabel);
						// Sample strings give fixed widths for the move counter and timer, so the
						// panels do not change size as the digits change.
						counterWidth = GameFont.stringWidth("000");
						timerWidth = GameFont.stringWidth("0:00");
						substate++;
            break;
					case 1:
						GameFont.select(0);
						// Gameplay background and chick are chosen and loaded in this step, before
						// any board drawing.
						loadGameImages();
						drawFrame(graphics);
						font.drawText(graphics, getText(8) + ".", 10, 320 - GameFont.lineHeight() - 10, 0);
						substate++;
            break;
					case 2:
						drawFrame(graphics);
						font.drawText(graphics, getText(8) + "..", 10, 320 - GameFont.lineHeight() - 10, 0);
						// Each fillBoard call places one piece for every pair index 0 to 17, so
						// two calls fill all 36 cells with 18 pairs.
						fillBoard();
						substate++;
						// Sound 2 is played and then sound 1.
						sound.play((byte) 2);
						sound.play((byte) 1);
            break;
					case 3:
					   drawFrame(graphics);
						font.drawText(graphics, getText(8) + "...", 10, 320 - GameFont.lineHeight() - 10, 0);
						fillBoard();
						substate++;
            break;
					case 4:
						drawFrame(graphics);
						moves = 0;
						elapsedSeconds = 0;
						lastTickTime = now;
						// Counters are reset only here, after loading, so loading time is not
						// counted.
						pairsLeft = 18;
						font.drawText(graphics, getText(8) + ".", 10, 320 - GameFont.lineHeight() - 10, 0);
						cursor = new int[2];
						state = 30005;

						// Clears any remembered hold so a key held through loading does not carry
						// into play.
						releaseKeys(NO_KEYS);

            substate++;
            break;
          default:
            substate = 0;
            break;
				}
        break;
			case 30005:
				keys = takeKeys();
				drawFrame(graphics);
				GameFont.select(0);
				// The move counter panel holds the label and the counter width, both measured
				// while loading.
				drawRoundPanel(graphics, 0xA914B4, 0x730E7B, 0, 5, timeLabelWidth + counterWidth + 10, GameFont.lineHeight(), true);
				font.drawText(graphics, timeLabel, 5, 5, 0);
				GameFont.select(0);
				font.drawText(graphics, "" + moves, 5 + timeLabelWidth + counterWidth, 5, 2);
				if(isTimed()){
					drawRoundPanel(graphics, 0xA914B4, 0x730E7B, 200 - half(timerWidth) - 5, 5, timerWidth + 10, GameFont.lineHeight(), true);
					// Example: timeLeft 125 gives minutes 2 and seconds 5, shown as 2:05.
					int minutes = timeLeft / 60;
					int seconds = timeLeft % 60;
					font.drawText(graphics, minutes + ":" + (seconds > 9 ? "" + seconds : "0" + seconds), 200, 5, 1);
					// At most one second is counted per frame, with lastTickTime moved to the
					// current time. Time lost while a frame runs late is not made up.
					if(now - lastTickTime > 1000){
						lastTickTime = now;
						timeLeft--;
						elapsedSeconds++;
						// Time runs out only once timeLeft drops below 0, so the display shows
						// 0:00 for a full second first. It is then clamped back to 0.
						if(timeLeft < 0){
							state = 40005;
							timeLeft = 0;
						}
					}
				}
				// The board is drawn before the cursor so the cursor frame sits on top of the
				// pieces.
				drawBoard(graphics);
				if (pairsLeft > 0) {
					drawCursor(graphics);
				}
				drawBackButton(graphics);
				moveCursor(keys);
				// The open pair is resolved before pickTile, so a fire press both flips back the
				// old pair and picks the new tile in the same frame.
				if ((firstIndex != -1) && (secondIndex != -1) && ((now - secondPickTime > 2000) || hasKey(keys, ACTION_FIRE))) {
					setMatchedVisible(firstIndex == secondIndex);
        }
				if (hasKey(keys, ACTION_FIRE)) {
					pickTile();
        }
				// Leaving mid-game stops sound and frees game images, and records no score.
				if(hasKey(keys, KEY_SOFT_RIGHT)){
					SoundPlayer.closeAll();
					sound.stop();
					unloadGameImages();
					state = 15000;
				}
				// boardEmpty was set by drawBoard earlier in this frame, so the win screen follows
				// once no piece was left to draw.
				if(boardEmpty){
					state = 47000;
					break;
				}
				break;
			// </editor-fold>

			// <editor-fold defaultstate="collapsed" desc="MATCH GAME OVER">
			case 40005:
				// Time-out screen: the timer is held at 0:00 and the board remains visible behind
				// the message.
				keys = takeKeys();
				drawFrame(graphics);
				GameFont.select(0);
				if(isTimed()){
					drawRoundPanel(graphics, 0xA914B4, 0x730E7B, 200 - half(timerWidth) - 5, 5, timerWidth + 10, GameFont.lineHeight(), true);
					font.drawText(graphics, "0:00", 200, 5, 1);
				}
				drawBoard(graphics);
				GameFont.select(0);
				font.drawText(graphics, getText(54), 120, 160 - GameFont.lineHeight(), 1, 220, 0);
				// One more piece is turned face up each frame until none is left face down.
				revealNextTile();
				drawOkButton(graphics);
				// Only the left soft key leaves, and no score is recorded for a timed-out game.
				if (hasKey(keys, KEY_SOFT_LEFT)) {
					unloadGameImages();
					state = 15000;
				}
				break;
			// </editor-fold>

			// <editor-fold defaultstate="collapsed" desc="MODE SELECTION">
      case 42000:
				// Resets the option to the first timed mode and clears the label, so the first
				// frame builds it again.
				selectedIndex = 0;
				label = null;
				buttons.load(2);
				texts[0] = getText(31);
				texts[1] = getText(32);
				needsRedraw = true;
				state = 42005;
        break;
      case 42005:
				needsRedraw = true;
				keys = takeKeys();
				// scroll is set when the timed-mode choice changes, which rebuilds the label
				// below.
				boolean scroll = false;
				if (hasKey(keys, ACTION_UP)) {
					buttons.move(0);
					needsRedraw = true;
					scrollX = 240;
				}
				if(hasKey(keys, ACTION_DOWN)){
					buttons.move(1);
					needsRedraw = true;
					scrollX = 240;
				}
				// Left and right change the timed-mode choice only while button 21 is highlighted,
				// wrapping within 0 to 2.
				if(hasKey(keys, ACTION_LEFT) && buttons.isPressed(21)){
					selectedIndex--;
					if(selectedIndex < 0) {
						selectedIndex = 2;
					}
					needsRedraw = true;
					scroll = true;
				}
				if(hasKey(keys, ACTION_RIGHT) && buttons.isPressed(21)){
					selectedIndex++;
					if(selectedIndex > 2) {
						selectedIndex = 0;
					}
					needsRedraw = true;
					scroll = true;
				}
				// Labels show the minute count before a text: 1 uses text 33, and 2 and 5 use text
				// 34.
				if(scroll || label == null) {
					switch(selectedIndex) {
						case 0: label = "1 " + getText(33); break;
						case 1: label = "2 " + getText(34); break;
						case 2: label = "5 " + getText(34); break;
					}
					labelWidth = GameFont.stringWidth(label);
				}
				if(needsRedraw){
					drawAnchored(graphics, backgroundImage, 0, 0, 0);
					drawCenteredIn(graphics, titleImage, 0, 0, 240, 110);
					buttons.draw(graphics, 30, 110, 0, 10, 0, 0);

					drawOkButton(graphics);
					drawBackButton(graphics);
					needsRedraw = false;
				}
				// The label and its arrows are drawn only while the timed-mode button is
				// highlighted. The left arrow is flipped by transform 2.
				if(buttons.isPressed(21)){
					if(label != null) {
						font.drawText(graphics, label, 120, 195, 1);
						// Each arrow sits 10 px plus wobbleOffset outside the label edge and is
						// vertically centred on the text's ascent.
						drawSprite(graphics, ButtonBar.arrow, 120 - half(labelWidth) - ButtonBar.arrow.getWidth() - 10 - wobbleOffset, 195 + GameFont.ascent() - half(ButtonBar.arrow.getHeight()), 2, 0);
						drawSprite(graphics, ButtonBar.arrow, 120 + half(labelWidth) + 10 + wobbleOffset, 195 + GameFont.ascent() - half(ButtonBar.arrow.getHeight()), 0, 0);
          }
				}
				GameFont.select(0);
				// The ticker strip at y 250 spans the full width and is one line tall plus 4 px.
				drawPanel(graphics, 0xA914B4, 0x730E7B, 0, 250, 240, GameFont.lineHeight() + 4, false);
				font.drawText(graphics, texts[buttons.selected], scrollX, 250, 0);
				// The ticker moves 3 px left each frame and restarts at 240 once its whole width
				// has left the screen.
				scrollX -= 3;
				if(scrollX < -GameFont.stringWidth(texts[buttons.selected])){
					scrollX = 240;
				}
				// Timed modes set both the countdown length and the ranking category: 60, 120 or
				// 300 seconds for modes 1, 2 and 3. substate 0 starts the loading steps.
				if(hasKey(keys, ACTION_OK) && buttons.isPressed(21)){
					switch(selectedIndex){
						case 0: timeLeft = 60; mode = 1; break;
						case 1: timeLeft = 120; mode = 2; break;
						case 2: timeLeft = 300; mode = 3; break;
					}
					state = 30000;
					substate = 0;
				}
				// Button 20 starts the untimed game, which is ranking category 0.
				if (hasKey(keys, ACTION_OK) && buttons.isPressed(20)) {
					mode = 0;
					state = 30000;
					substate = 0;
        }
				if (hasKey(keys, KEY_SOFT_RIGHT)) {
					state = 15000;
        }
        break;
      // </editor-fold>

      // <editor-fold defaultstate="collapsed" desc="STATE_RANKING">
      case 43000:
				GameFont.setStyle(0);
				currentText = getText(11);
				currentTextWidth = GameFont.stringWidth(currentText);
				// The ranking is read from storage only on the first visit. Later visits reuse the
				// arrays in memory.
				if(playerNames == null){
					syncRanking(false);
				}
				setCategory(0);
				state = 43005;
        break;
      case 43005:
		keys = pollKeys();
        GameFont.select(0);
        drawAnchored(graphics, backgroundImage, 0, 0, 0);
		drawRoundPanel(graphics, 0xA914B4, 0x730E7B, 120 - half(currentTextWidth) - 5, 10, currentTextWidth + 10, GameFont.lineHeight(), true);
		font.drawText(graphics, currentText, 120, 10, 1);
				wobble();

				// Padding grows with abs(wobbleOffset) from 0 to 3 spaces, so the arrows around
				// the heading move in and out.
				String space = "";
				if(abs(wobbleOffset) == 0) space = "";
				if(abs(wobbleOffset) == 1) space = " ";
				if(abs(wobbleOffset) == 2) space = "  ";
				if(abs(wobbleOffset) == 3) space = "   ";
				font.drawText(graphics, "<" + space + listTitle + space + ">", 120, 50, 1);

				// Reads last frame's listBottom to tell whether entries still lie below the
				// visible area.
				handleListInput(keys);

				// Each entry takes a name line, a score line and 10 px of spacing, starting 5 px
				// below listScroll.
				listBottom = listScroll + 5;
				// An up arrow appears only when the list has been scrolled down from its top
				// position.
				if(listScroll < 110) {
					drawSprite(graphics, ButtonBar.scrollArrow, 120 - half(ButtonBar.scrollArrow.getWidth()), 110 - ButtonBar.scrollArrow.getHeight() - wobbleOffset, 0, 0);
				}

				// Entries are clipped to x 10 to 230 and y 110 to 290, so scrolled rows are cut at
				// the panel's edges.
				graphics.setClip(10, 110, 240 - twice(10), 180);
				for(int i = 0; i < playerNames[listCategory].length; i++) {
					// Drawing stops once an entry would start below y 290, which also leaves
					// listBottom past 290 for the down arrow.
					if(listBottom > 290) break;
					GameFont.select(0);
					font.drawText(graphics, playerNames[listCategory][i], 120, listBottom, 1, 1);
					listBottom += GameFont.lineHeight();
					GameFont.select(0);
					if(scores[listCategory][i] > 0) {
						if(listCategory == 0) {
							font.drawText(graphics, "" + scores[listCategory][i], 120, listBottom, 1);
						} else {
							// Timed categories hold seconds. Example: 75 gives m 1 and s 15, shown
							// as 1:15. Empty slots with score 0 show no score line.
							int m = scores[listCategory][i] / 60;
							int s = m > 0 ? (scores[listCategory][i] % 60) : scores[listCategory][i];
							font.drawText(graphics, "" + m + ":" + (s < 10 ? "0" + s : "" + s ), 120, listBottom, 1);
						}
					}
					listBottom += GameFont.lineHeight() + 10;
				}
				graphics.setClip(0, 0, 240, 320);
				// A down arrow appears while more entries lie beyond the clip.
				if(listBottom > 290) {
					drawSprite(graphics, ButtonBar.scrollArrow, 120 - half(ButtonBar.scrollArrow.getWidth()), 290 + wobbleOffset, 3, 0);
				}
				drawBackButton(graphics);

				if(hasKey(keys, KEY_SOFT_RIGHT)){
          backgroundImage = null;
					listTitle = null;
					GameFont.setAlign(0);
          state = 15000;
        }
        break;
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="STATE_RANKING_ADDED">
			case 45000:
				// The back slot shows an undo icon during name entry. It is released on leaving,
				// and loadImages loads the normal back icon again.
				backIcon = loadImage("/icon_UNDO.png");
				name = "";
				lastKey = -1;
				repeatCount = 0;
				stateStartTime = now;
				sound.play((byte) 2, false);
				state = 45005;
        break;
      case 45005:
				keys = takeKeys();
				wobble();
				drawFrame(graphics);
				GameFont.select(0);
				font.drawText(graphics, getText(56), 120, 10, 1);
				font.drawText(graphics, getText(28), 120, 200, 1, 220, 0);
				// While no multi-tap letter is pending and room remains, a dash is added when bit
				// 3 of the clock is set, so it blinks.
				String shown = name;
				if(lastKey == -1){
					if(name.length() < maxNameLength){
						if(((now >> 3) & 1) > 0) {
						shown += "-";
						}
					}
				}
				font.drawText(graphics, shown, 120, 235, 1);
				int key;
				// keyToIndex matches only a mask with a single digit bit. If no digit was typed
				// and 1500 ms pass, the pending letter is accepted.
				if((key = keyToIndex(keys)) != -1){
					typeChar(key);
				} else {
					if(now - stateStartTime > 1500 && lastKey != -1){
						repeatCount = 0;
						lastKey = -1;
					}
				}
				// OK saves only a non-empty name. It stores the mode's score, writes the whole
				// ranking back and returns to the main menu.
				if(!name.equals("") && hasKey(keys, KEY_SOFT_LEFT)){
					sound.stop();
					state = 15000;
					backgroundImage = null;
					chickImage = null;
					backIcon = null;
					addScore(mode, isTimed() ? elapsedSeconds : moves, name);
					syncRanking(true);
				} else if((hasKey(keys, KEY_SOFT_RIGHT) && name.length() > 0)){
					name = name.substring(0, name.length() - 1);
					lastKey = -1;
					repeatCount = 0;
					stateStartTime = now;
				}
				drawOkButton(graphics);
				if(name.length() > 0){
					drawBackButton(graphics);
				}
				break;
			// </editor-fold>

				//<editor-fold defaultstate="collapsed" desc="ERASE RANKING">
			case 46000:
				// Text 44 asks whether the ranking should be erased.
				currentText = getText(44);
				needsRedraw = true;
				state = 46005;
        break;
      case 46005:
				keys = takeKeys();
				if(needsRedraw){
					drawAnchored(graphics, backgroundImage, 0, 0, 0);
					drawCenteredIn(graphics, titleImage, 0, 0, 240, 105);
					GameFont.select(0);
					font.drawText(graphics, currentText, 120, 105, 1, 220, 0);
					drawOkButton(graphics);
					drawCancelButton(graphics);
					needsRedraw = false;
				}
				// Confirming replaces the arrays with empty defaults and writes all 20 empty
				// records to storage.
				if(hasKey(keys, ACTION_OK)){
           initRanking();
           syncRanking(true);
           state = 18000;
	    }
				if(hasKey(keys, KEY_SOFT_RIGHT)){
           state = 18000;
           }
				break;
				//</editor-fold>

				//<editor-fold defaultstate="collapsed" desc="STATE_BOARD_CLEARED">
			case 47000:
				// The board and piece images are released at once, and the chick image is replaced
				// by the normal version of the same chickType.
				clearBoard();
				GameFont.setAlign(0);
				chickImage = loadImage("/Chick_normal_" + chickType + ".png");
				GameFont.select(0);
				state = 47005;
				stateStartTime = now;
				break;
			case 47005:
				sound.play((byte) 2, false);
				keys = takeKeys();
				drawFrame(graphics);
				GameFont.select(0);
				// The message shows for 5000 ms. The last argument switches from 1 to -1 after
				// 3000 ms.
				if(now - stateStartTime < 5000L) {
					font.drawText(graphics,  getText(53), 120, 160 - GameFont.lineHeight(), 1, 220, 0, now - stateStartTime < 3000L ? 1 : -1);
				}
				drawOkButton(graphics);
				if (hasKey(keys, ACTION_OK)) {
					// Only a score that would enter the top five of its category leads to name
					// entry. Otherwise the game returns to the main menu.
					if(findRank(mode, isTimed() ? elapsedSeconds : moves) != -1){
						state = 45000;
					} else {
						sound.stop();
						state = 15000;
						backgroundImage = null;
						chickImage = null;
					}
				}
			break;
			//</editor-fold>
    }

    // Every state leaves the full-screen clip and a reset font behind, so the next frame starts
    // from the same drawing setup.
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0xff, 0x0a, 0x0a);
    graphics.drawLine(0, 320, 240, 320);
    GameFont.reset();
  }

 // <editor-fold defaultstate="collapsed" desc="Draw Button & Bar">
 
 
 	private static void drawOkButton(Graphics graphics) {
		// The OK button is drawn in the bottom-left corner, with its icon centred on the backing
		// and its bottom at y 317.
		if(okIcon == null) return;
		graphics.drawImage(iconBackground, 0, 320 - iconBackground.getHeight(), Graphics.LEFT|Graphics.TOP);
		graphics.drawImage(okIcon, half(iconBackground.getWidth()), 317, Graphics.HCENTER|Graphics.BOTTOM);
	}

	private static void drawBackButton(Graphics graphics) {
		if(backIcon == null) return;
		// Back and cancel share the bottom-right slot, so a screen draws only one of them.
		graphics.drawImage(iconBackground, 240, 320 - iconBackground.getHeight(), Graphics.RIGHT|Graphics.TOP);
		graphics.drawImage(backIcon, 240 - half(iconBackground.getWidth()), 317, Graphics.HCENTER|Graphics.BOTTOM);
	}

	private static void drawCancelButton(Graphics graphics) {
		if(noIcon == null) return;
		graphics.drawImage(iconBackground, 240, 320 - iconBackground.getHeight(), Graphics.RIGHT|Graphics.TOP);
		graphics.drawImage(noIcon, 240 - half(iconBackground.getWidth()), 317, Graphics.HCENTER|Graphics.BOTTOM);
	}
 // </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Board Elements >> Piece Management">
	private static void drawBoard(Graphics graphics){
		// The first pass draws every piece and sets boardEmpty from the pieces present at the
		// start. The second pass draws the fade effects and drops pieces marked removed, so the
		// board reads as empty only on the frame after the last piece goes.
		boardEmpty = true;
		for(int i = 0; i < board.length; i++){
			for(int j = 0; j < board[i].length; j++){
				if(board[i][j] == null) continue;
				board[i][j].draw(graphics);
				boardEmpty = false;
			}
		}
		for(int i = 0; i < board.length; i++){
			for(int j = 0; j < board[i].length; j++){
				if(board[i][j] == null) continue;
				board[i][j].drawFade(graphics);
				if(board[i][j].removed){
					// The tile image slot is shared by both pieces of a pair, and is cleared when
					// a removed piece is dropped.
					Piece.tileImages[board[i][j].index] = null;
					board[i][j] = null;
				}
				boardEmpty = false;
			}
		}
	}

	private static void drawCursor(Graphics g){
		// The frame is a 40 px box starting 20 px left of and above the cell's stored position,
		// with a second ring 2 px inside it.
		int x = boardX + cursor[0] * 40 - 20;
		int y = boardY + cursor[1] * 40 - 20;
		g.setColor(0xff00d2);
		g.drawRoundRect(x, y, 40, 40, 5, 5);
		g.drawRoundRect(x + 2, y + 2, 36, 36, 5, 5);
	}

	private void moveCursor(final int keys){
		// One direction is applied per call in the order up, down, left, right. Each axis wraps,
		// using board.length for both because the board is square.
		if(hasKey(keys, ACTION_UP)){
			cursor[1]--;
			if(cursor[1] < 0){
				cursor[1] = board.length - 1;
			}
		} else
		if(hasKey(keys, ACTION_DOWN)){
			cursor[1]++;
			if(cursor[1] == board.length){
				cursor[1] = 0;
			}
		} else if(hasKey(keys, ACTION_LEFT)){
			cursor[0]--;
			if(cursor[0] < 0){
				cursor[0] = board.length - 1;
			}
		} else if(hasKey(keys, ACTION_RIGHT)){
			cursor[0]++;
			if(cursor[0] == board.length){
				cursor[0] = 0;
			}
		}
	}

	private static void pickTile(){
		// An empty cell or a piece that cannot flip is ignored. A second pick sets the resolve
		// timer and counts a move.
		if(board[cursor[0]][cursor[1]] == null) {
			return;
		}
		if(firstIndex == -1 && board[cursor[0]][cursor[1]].canFlip()){
			board[cursor[0]][cursor[1]].flip();
			firstIndex = board[cursor[0]][cursor[1]].index;
		} else if(secondIndex == -1 && board[cursor[0]][cursor[1]].canFlip()){
			board[cursor[0]][cursor[1]].flip();
			secondIndex = board[cursor[0]][cursor[1]].index;
			secondPickTime = now;
			moves++;
			// A match plays the match sound and returns before the flip sound. Both the first pick
			// and an unmatched second pick play sound 1.
			if(firstIndex == secondIndex) {
				sound.play((byte) 2, false);
				pairsLeft--;
				return;
			}
		} else {
		    return;
		}
		sound.play((byte) 1, false);
	}

	private static void fillBoard(){
		// The shared tile image array is created once per game with one slot for each of the 18
		// pairs.
		if(Piece.tileImages == null) {
			Piece.tileImages = new Image[18];
		}
		for(int i = 0; i < 18; i++){
			int x, y;
			// Random cells are drawn until an empty one turns up. The second call can still find
			// one because 18 cells remain free.
			do {
				x = randomInt(0, 5);
				y = randomInt(0, 5);
			} while(board[x][y] != null);
			// The piece's pixel position is the cell's top-left corner in board space. Its index
			// is the pair id that pickTile compares.
			board[x][y] = new Piece(i, boardX + x * 40, boardY + y * 40);
		}
	}

	private static void clearBoard(){
		// Drops the images that Piece keeps in static fields, then empties every cell.
		Piece.faceImage = null;
		Piece.backImage = null;
		Piece.tileImages = null;
		for(int x = 0; x < 6; x++){
			for(int y = 0; y < 6; y++){
				board[y][x] = null;
			}
		}
	}

	/**
	 * Empties the cells but keeps the images stored in Piece.
	 */
	private static void resetBoard(){
		int x = 0, y = 0;
		for(y = 0; y < 6; y++){
			for(x = 0; x < 6; x++){
				board[x][y] = null;
			}
		}
	}

	/**
	 * Example: picks with pair ids 4 and 4 call show() on every piece in state 2, while ids 4 and
	 * 9 call hide(). Both picks are then cleared so a new pair can begin.
	 */
	private static void setMatchedVisible(final boolean matched){
		for(int x = 0; x < 6; x++){
			for(int y = 0; y < 6; y++){
				if(board[y][x] != null && board[y][x].state == 2){
					if(matched) {
						board[y][x].show();
					} else {
						board[y][x].hide();
					}
				}
			}
		}
		firstIndex = -1;
		secondIndex = -1;
	}

	/**
	 * Scans the cells in a fixed order and shows the first piece whose state is not 1, at most one
	 * per call. Pieces in state 1 that are marked removed are dropped along the way.
	 */
	private static void revealNextTile(){
		for(int x = 0; x < 6; x++){
			for(int y = 0; y < 6; y++){
				if(board[y][x] != null) {
					if(board[y][x].state == 1) {
						if(board[y][x].removed) {
							board[y][x] = null;
							continue;
						}
					} else {
						board[y][x].show();
						return;
					}
				}
			}
		}
	}
	// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Util Methods">
  private static int randomInt(final int min, final int max) {
		// nextInt() % (max + 1) lies between -max and max, and draws below min are retried.
		// Example: randomInt(1, 3) rejects -3 to 0 and returns 1, 2 or 3. min must not exceed max,
		// or the loop never ends.
		do{
			randomValue = random.nextInt() % (max + 1);
		} while (randomValue < min);
		return randomValue;
	}

	/**
	 * Example: pressing up while nothing is held sets heldKeys to up and stamps lastHoldTime.
	 * Pressing right while up is still held saves the up set in previousHeldKeys, so releasing
	 * right can bring up back.
	 */
	private static void updateKeys() {
		if(((heldKeys == NO_KEYS) || (((pressedKeys & ACTION_LEFT) <= 0) && ((pressedKeys & ACTION_UP) <= 0) && ((pressedKeys & ACTION_RIGHT) <= 0) && ((pressedKeys & ACTION_DOWN) <= 0)))) {
			previousHeldKeys &= NO_KEYS;
		} else {
			previousHeldKeys = heldKeys;
		}
		heldKeys &= NO_KEYS;
		heldKeys |= pressedKeys;
    
		if(previousHeldKeys == NO_KEYS) {
			lastHoldTime = now;
		}
	}
	
	/**
	 * If nothing was saved, the hold is simply cleared. A released direction that is part of the
	 * hold restores the saved set. In every case the saved set is emptied afterwards.
	 */
	private static void releaseKeys(final int mask) {
		if(previousHeldKeys == NO_KEYS) {
			heldKeys &= NO_KEYS;
			return;
		}
		if(((mask & ACTION_LEFT) > 0) || ((mask & ACTION_UP) > 0) || ((mask & ACTION_RIGHT) > 0) || ((mask & ACTION_DOWN) > 0)) {
			if((mask & heldKeys) <= 0) {
				previousHeldKeys &= NO_KEYS;
				return;
			}
			heldKeys = previousHeldKeys;
		}
		previousHeldKeys &= NO_KEYS;
	}

	/**
	 * Used so that positive and negative key codes map to the same key.
	 */
	private static int abs(final int i){
		if(i < 0) return -i;
		return i;
	}

	// Maps a key code to its key bit, or to the inverted bit when not shifted.
	private static int getKeyBit(final int code, final boolean shifted) {
		// Codes are compared by absolute value, so -6 and 6 both mean the left soft key. Codes not
		// listed return 0, which changes no mask.
		if(abs(code) == abs(-6)) {
			if(shifted) return KEY_SOFT_LEFT;
			return 0xFF7FFF;
		}
		if(abs(code) == abs(-7)) {
			if(shifted) return KEY_SOFT_RIGHT;
			return 0xFEFFFF;
		}
		switch(abs(code)) {
			case 1: if(shifted) return KEY_UP; return 0xFFEFFF;
			case 2: if(shifted) return KEY_DOWN; return 0xFFDFFF;
			case 3: if(shifted) return KEY_LEFT; return 0xFFFBFF;
			case 4: if(shifted) return KEY_RIGHT; return 0xFFF7FF;
			case 5: if(shifted) return KEY_FIRE; return 0xFFBFFF;
			case Canvas.KEY_NUM0: if(shifted) return KEY_NUM0; return 0xFFFDFF;
			case Canvas.KEY_NUM1: if(shifted) return KEY_NUM1; return 0xFFFFFE;
			case Canvas.KEY_NUM2: if(shifted) return KEY_NUM2; return 0xFFFFFD;
			case Canvas.KEY_NUM3: if(shifted) return KEY_NUM3; return 0xFFFFFB;
			case Canvas.KEY_NUM4: if(shifted) return KEY_NUM4; return 0xFFFFF7;
			case Canvas.KEY_NUM5: if(shifted) return KEY_NUM5; return 0xFFFFEF;
			case Canvas.KEY_NUM6: if(shifted) return KEY_NUM6; return 0xFFFFDF;
			case Canvas.KEY_NUM7: if(shifted) return KEY_NUM7; return 0xFFFFBF;
			case Canvas.KEY_NUM8: if(shifted) return KEY_NUM8; return 0xFFFF7F;
			case Canvas.KEY_NUM9: if(shifted) return KEY_NUM9; return 0xFFFEFF;
		}
		return 0;
	}

	/**
	 * Returns the digit 0 to 9 only when exactly one digit bit is set. Any other mask, including a
	 * digit combined with another key, gives -1.
	 */
	private static int keyToIndex(final int mask){
		switch(mask){
			case KEY_NUM1: return 1;
			case KEY_NUM2: return 2;
			case KEY_NUM3: return 3;
			case KEY_NUM4: return 4;
			case KEY_NUM5: return 5;
			case KEY_NUM6: return 6;
			case KEY_NUM7: return 7;
			case KEY_NUM8: return 8;
			case KEY_NUM9: return 9;
			case KEY_NUM0: return 0;
		}
		return -1;
	}

	/**
	 * Returns the pending presses and keeps only the bits also present in keyMask. Each press is
	 * therefore seen by the first state that takes it.
	 */
	private static int takeKeys() {
		final int mask = pressedKeys;
		pressedKeys &= keyMask;
		return mask;
	}

	/**
	 * Also consumes the presses, but returns the held set instead, so a held key is reported on
	 * every frame until it is released.
	 */
	private static int pollKeys() {
		final int p = takeKeys();
		if(((heldKeys == NO_KEYS) || ((now - lastHoldTime) <= 400)) && (heldKeys == p)) {
			lastHoldTime = now;
		}
		return heldKeys;
	}

	/**
	 * All key bits lie below the sign bit, so any overlap gives a positive result.
	 */
	private static boolean hasKey(int mask, int value) {
		if((mask & value) > 0) return true;
		return false;
	}

	public final void keyPressed(int keyCode) {
		// Only the shifted form is used, so each key adds its single bit. Codes that getKeyBit does
		// not list add nothing.
		pressedKeys |= getKeyBit(keyCode, true);
		// Records the new press as the held set for pollKeys and the hold-to-repeat handling.
		updateKeys();
	}

	/**
	 * ANDing keyMask with the released key's single bit leaves at most that bit in it. The bit is
	 * then passed on so a hold can end or be restored.
	 */
	public final void keyReleased(int keyCode) {
		keyMask &= getKeyBit(keyCode, true);
		releaseKeys(getKeyBit(keyCode, true));
	}
 // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Name Input">
 	private static void typeChar(final int index){
		// At the length cap, only cycling the current key is allowed. A new key is ignored.
		if(name.length() >= maxNameLength && lastKey != index) {
			return;
	}
		// A repeat within 1500 ms replaces the last character with the next one in the row,
		// wrapping at the row's end. Example: pressing 2 three times gives A, B, then C. A
		// different key, or a pause, appends the row's first character.
		if(lastKey == index && (now - stateStartTime <= 1500 || lastKey == -1)){
			stateStartTime = now;
			lastKey = index;
			repeatCount++;
			if(repeatCount >= keyChars[index].length){
				repeatCount = 0;
			}
			name = name.substring(0, name.length() - 1);
			name += keyChars[index][repeatCount];
		} else {
			stateStartTime = now;
			lastKey = index;
			repeatCount = 0;
			name += keyChars[index][repeatCount];
		}
	}
  // </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Persistence Methods">
	private static boolean syncSettings(boolean write){
		// Keeps one two-byte record whose first byte is languageIndex. Writing updates the first
		// record, or adds one when the store is empty. Reading loads the value, or stores -1 when
		// the read fails.
		RecordStore rs = null;
		RecordEnumeration re = null;
		try{
			byte[] array = new byte[2];
			rs = RecordStore.openRecordStore("babesConfig", true);
			re = rs.enumerateRecords(null, null, false);
			if(write){
				// The index is stored as a signed byte, so -1 is read back as -1 and the language
				// screen appears again.
				array[0] = (byte) languageIndex;
				array[1] = 0;
				if(re.hasNextElement()){
					rs.setRecord(re.nextRecordId(), array, 0, array.length);
				} else {
					rs.addRecord(array, 0, array.length);
				}
				return true;
			} else {
				try{
					// The first record returned by the enumeration is the one read.
					array = rs.getRecord(re.nextRecordId());
					languageIndex = array[0];
					return true;
				} catch(Exception e){
					// A failed read resets to no language, closes the store, then writes a fresh
					// record so the next read succeeds. It returns false to say no value was
					// loaded.
					languageIndex = -1;
					re.reset();
					if(re != null){
						re.destroy();
						re = null;
					}
					if(rs != null){
						try{
							rs.closeRecordStore();
						} catch(RecordStoreException rse){

						}
						rs = null;
					}
					syncSettings(true);
					return false;
				}
			}
		} catch(RecordStoreException rse){

		} finally {
			if(re != null){
				re.destroy();
			}
			if(rs != null){
				try{
					rs.closeRecordStore();
				}catch(RecordStoreException rse){

				}
			}
			System.gc();
			}
			return false;
		}

	private boolean syncRanking(final boolean write) {
		RecordStore rs = null;
		RecordEnumeration re = null;
		try{
			// Empty default arrays are created first, so a read can fill them and the failure path
			// can write them.
			if(playerNames == null) {
			initRanking();
			}
			rs = RecordStore.openRecordStore("babesRanking", true);
			re = rs.enumerateRecords(null, null, false);
			byte[] rank, name, data;
			if(write){
				// All existing records are deleted before the 20 slots are added again, so the
				// store never holds more than one set.
				re.reset();
				int numItems = re.numRecords();
				for(int i = 0; i < numItems; i++){
					rs.deleteRecord(re.nextRecordId());
				}
				for(int i = 0; i < 4; i++){
					for(int k = 0; k < 5; k++){
						int n = scores[i][k];
						// Each score is stored as two big-endian bytes after the name. Example:
						// 300 is stored as 1 and 44 and read back as (1 << 8) + 44 = 300. Only the
						// low 16 bits are kept.
						rank = new byte[]{(byte) ((n & 0xFF00) >> 8), (byte) (n & 0xFF)};
						name = playerNames[i][k].getBytes();
						data = new byte[name.length + rank.length];
						int l = 0;
						for(l = 0; l < name.length; l++){
							data[l] = name[l];
						}
						data[l] = rank[0];
						data[l + 1] = rank[1];
						rs.addRecord(data, 0, data.length);
					}
				}
				return true;
			} else {
				// The write adds the 20 records category by category, so slot k of category i is
				// the record added i * 5 + k after the first of the last 20. The enumeration's
				// order is left to the platform and is not used.
				for(int i = 3; i >= 0; i--){
					for(int k = 4; k >= 0; k--){
						try {
							data = rs.getRecord(rs.getNextRecordID() - 20 + i * 5 + k);
							// Everything but the last two bytes is the name, decoded in the same
							// default encoding that getBytes wrote it in.
							name = new byte[data.length - 2];
							rank = new byte[2];
							int l = 0;
							for(l = 0; l < name.length; l++){
								name[l] = data[l];
							}
							rank[0] = data[l];
							rank[1] = data[l + 1];
							playerNames[i][k] = new String(name);
							scores[i][k] = (rank[0] & 0xFF) << 8;
							scores[i][k] += rank[1] & 0xFF;
						} catch(Exception e) {
							// On any read failure, the arrays are written back as they stand,
							// which may already include the slots read before the failure.
							syncRanking(true);
							re.reset();
							if(re != null){
								re.destroy();
								re = null;
							}
							if(rs != null){
								try{
									rs.closeRecordStore();
								} catch(RecordStoreException rse){

								}
								rs = null;
							}
							return false;
						}
					}
				}
				return true;
			}
		} catch(RecordStoreException rse){

		} finally {
			if(re != null){
				re.destroy();
			}
			if(rs != null){
				try{
					rs.closeRecordStore();
				}catch(RecordStoreException rse){

				}
				rs = null;
			}
			System.gc();
		}
		return false;
	}

	/**
	 * Every slot gets score 0 and name "---", which findRank treats as empty.
	 */
	private void initRanking(){
		scores = new int[4][5];
		playerNames = new String[4][5];
		for(int i = 0; i < playerNames[0].length; i++) {
			playerNames[0][i] = "---";
		}
		for(int i = 0; i < playerNames[1].length; i++) {
			playerNames[1][i] = "---";
		}
		for(int i = 0; i < playerNames[1].length; i++) {
			playerNames[2][i] = "---";
		}
		for(int i = 0; i < playerNames[1].length; i++) {
			playerNames[3][i] = "---";
		}
		setCategory(0);
	}

	/**
	 * Switching category also scrolls the list back to the top at y 110.
	 */
	private void setCategory(int category){
		listCategory = category;
		switch(listCategory) {
			case 0: listTitle = getText(24); break;
			case 1: listTitle = "1 " + getText(33); break;
			case 2: listTitle = "2 " + getText(34); break;
			case 3: listTitle = "5 " + getText(34); break;
		}
		listScroll = 110;
	}

	/**
	 * Up and down scroll by 10 px within the limits described at listScroll. Left and right change
	 * the category, wrapping through 0 to 3. With no vertical key, the hold is released so the
	 * list stops scrolling.
	 */
	private void handleListInput(final int keys) {
		if(hasKey(keys, ACTION_UP)) {
			if(listScroll < 110) {
				listScroll += 10;
			}
		} else if(hasKey(keys, ACTION_DOWN)) {
			if(listBottom > 290) {
				listScroll -= 10;
			}
		} else {
			releaseKeys(keys);
		}
		if(hasKey(keys, ACTION_LEFT)){
			listCategory--;
			if(listCategory < 0) {
				listCategory = 3;
			}
			setCategory(listCategory);
		} else
		if(hasKey(keys, ACTION_RIGHT)){
			listCategory++;
			if(listCategory >= 4) {
				listCategory = 0;
			}
			setCategory(listCategory);
		}
	}

	/**
	 * Returns the first slot whose score is worse (higher) or empty, or -1 if all five are better
	 * or equal. Example: {10, 14, 0, 0, 0} with score 12 gives 1. Ties rank below the existing
	 * entry.
	 */
	private int findRank(final int category, final int score)
	{
		if(scores == null) {
			syncRanking(false);
			}
		for(int i = 0; i < scores[category].length; i++){
			if(score < scores[category][i] || scores[category][i] == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Entries from the found slot down are shifted one place and the last one drops off. Example:
	 * {10, 14, 20, 0, 0} with 12 becomes {10, 12, 14, 20, 0}.
	 */
	private boolean addScore(final int category, final int score, final String playerName){
		final int index = findRank(category, score);
		if(index == -1) {
			return false;
		}
		for(int i = 4; i > index; i--){
			scores[category][i] = scores[category][i - 1];
			playerNames[category][i] = playerNames[category][i - 1];
		}
		scores[category][index] = score;
		playerNames[category][index] = playerName;
		return true;
	}
 // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Image Methods">
	public static void drawAnchored(Graphics graphics, Image image, int x, int y, int anchor)
  {
    // Draws the whole image with no transform. A null image shows the red marker at (x, y)
    // instead.
    if (image == null) {
			drawMissingImage(graphics, x, y);
      return;
    }
    drawSprite(graphics, image, x, y, 0, anchor);
  }

	public static void drawSprite(Graphics graphics, Image image, int x, int y, int transform, int anchor)
  {
    if (image == null) {
			drawMissingImage(graphics, x, y);
      return;
    }
    // The transform argument can flip the image, which the screens use to point a single arrow
    // image in different directions.
    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
  }

	public static void drawSpriteRegion(Graphics graphics, Image image, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int transform, int anchor)
  {
    if (image == null) {
			drawMissingImage(graphics, x_dest, y_dest);
      return;
    }
    // Copies only the given source rectangle of the image to the destination point.
    graphics.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
  }

	private static void drawCenteredX(Graphics g, Image image, int x, int y, int boxWidth)
  {
    if (image == null) {
			drawMissingImage(g, x, y);
      return;
    }
    // Centres the image across boxWidth starting at x, keeping its top at y.
    drawAnchored(g, image, x + (half(boxWidth) - half(image.getWidth())), y, 0);
  }

	private static void drawCenteredIn(Graphics graphics, Image image, int x, int y, int width, int height)
  {
    if (image == null) {
			drawMissingImage(graphics,x,y);
      return;
    }
    // Centres the image in the box on both axes. Example: a 200 px wide image in a 240 px box
    // starts at 120 - 100 = 20.
    drawAnchored(graphics, image, x + (half(width) - half(image.getWidth())), y + (half(height) - half(image.getHeight())), 0);
  }

	private static void drawMissingImage(Graphics graphics, int x, int y) {
    // The 20x20 red square marks where a missing image would have been drawn.
    graphics.setColor(0xff0000);
    graphics.fillRect(x, y, 20, 20);
  }
  
	private static void drawPanel(Graphics graphics, int edgeColor, int innerColor, int x, int y, int width, int height, boolean drawShadow)
  {
    // The shadow is drawn first, 2 px down and right, then the edge colour and finally the inner
    // colour inset by 1 px, so a 1 px border is left.
    if (drawShadow) {
      graphics.setColor(0x6E7B8B);
			graphics.fillRect(x + 2, y + 2, width, height);
    }
    graphics.setColor(edgeColor);
    graphics.fillRect(x, y, width, height);
    graphics.setColor(innerColor);
    graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
  }

	static void drawRoundPanel(Graphics graphics, int edgeColor, int innerColor, int x, int y, int width, int height, boolean drawShadow)
	{
		// The edge colour is drawn 1 px larger than the box on every side and the inner colour is
		// inset by 1 px. This leaves a 2 px rounded border over an optional shadow offset by 2 px.
		if (drawShadow) {
			graphics.setColor(0x383838);
			graphics.fillRoundRect(x + 2, y + 2, width, height, 15, 15);
		}
		graphics.setColor(edgeColor);
		graphics.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 15, 15);
		graphics.setColor(innerColor);
		graphics.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 15, 15);
	}

	public static void wobble(){
		// Moves wobbleOffset one step per call between -wobbleLimit and wobbleLimit. The call that
		// reverses direction does not move it. Example with limit 3: 2, 3, 3, 2, ..., -3, -3, -2.
		if(wobbleUp){
			if(wobbleOffset < wobbleLimit){
				wobbleOffset++;
			} else {
				wobbleUp = false;
			}
		} else {
			if(wobbleOffset > -wobbleLimit){
				--wobbleOffset;
			} else {
				wobbleUp = true;
			}
		}
	}

	public static Image loadImage(String fileName){
		// Returns null when the resource cannot be read, and the draw helpers then show the red
		// marker.
		Image image = null;
		try{
			image = Image.createImage(fileName);
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
		return image;
	}
	// </editor-fold>
}
