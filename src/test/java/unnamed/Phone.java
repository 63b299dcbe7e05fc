package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts Main.Midlet in MicroEmulator's headless host, in this JVM, and drives the Canvas it
 * shows with MicroEmulator's key codes; the game's own thread paints the frames.
 */
class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/** The record stores live in files of their own for each JVM, so a restart keeps them. */
	private static final String ID = "test" + System.nanoTime();
	static GameCanvas canvas;
	private static Thread gameThread;

	static void start() throws Exception
	{
		Headless.main(new String[] {"--id", ID, "--rms", "file", "--appclassloader", "system", "Main.Midlet"});
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		long end = System.currentTimeMillis() + 10000;
		while (display.getCurrent() == null && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		canvas = (GameCanvas) display.getCurrent();
		frames(1);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(GameCanvas.class.getName()) && e.getMethodName().equals("run")) {
					gameThread = t;
				}
			}
		}
	}

	/**
	 * Ends the game's thread as the phone does when its VM stops, drops the statics a new VM
	 * would not have, and starts the MIDlet again over the same record stores.
	 */
	static void restart() throws Exception
	{
		while (gameThread.isAlive()) {
			gameThread.interrupt();
			gameThread.join(50);
		}
		// A new VM paints nothing before the boot state is set.
		GameCanvas.state = 0;
		GameCanvas.scores = null;
		GameCanvas.playerNames = null;
		GameCanvas.soundOn = false;
		start();
	}

	/** Waits until the game loop has ended n more frames. */
	static void frames(int n) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		for (long last = GameCanvas.frameEnd; n > 0 && System.currentTimeMillis() < end; Thread.sleep(2)) {
			if (GameCanvas.frameEnd != last) {
				last = GameCanvas.frameEnd;
				n--;
			}
		}
	}

	/** Presses a key and lets it go after two frames. */
	static void press(int key) throws InterruptedException
	{
		canvas.keyPressed(key);
		frames(2);
		canvas.keyReleased(key);
	}

	/** Waits until the MIDlet has ended and MicroEmulator's launcher shows in its place. */
	static void waitExit() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!(MIDletBridge.getCurrentMIDlet() instanceof Launcher && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null)) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}

	static void waitState(int state) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (GameCanvas.state != state && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		assertEquals(state, GameCanvas.state);
	}

	/** From the boot logo in English, with sound off, to the main menu. */
	static void toMainMenu() throws Exception
	{
		waitState(12005);
		press(FIRE);
		soundOffToMainMenu();
	}

	/** From the sound prompt, with sound off, past the splash to the main menu. */
	static void soundOffToMainMenu() throws Exception
	{
		waitState(13005);
		press(SOFT_RIGHT);
		waitState(14005);
		press(FIRE);
		waitState(15005);
	}

	/** From the main menu, through the button at that many steps down. */
	static void open(int steps) throws InterruptedException
	{
		for (int i = 0; i < steps; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Reads a private field of an object of the game, or a static one where owner is null. */
	static Object get(Class type, Object owner, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static Object get(String name) throws Exception
	{
		return get(GameCanvas.class, canvas, name);
	}

	static void set(String name, Object value) throws Exception
	{
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(canvas, value);
	}

	static byte[] record(String store, int index) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return rs.getRecord(rs.getNextRecordID() - rs.getNumRecords() + index);
		} finally {
			rs.closeRecordStore();
		}
	}
}
