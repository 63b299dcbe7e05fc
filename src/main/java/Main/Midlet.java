package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet the phone starts: it shows the one GameCanvas and starts its game thread.
 */
public class Midlet extends MIDlet
{
	private GameCanvas canvas;

	protected void startApp()
	{
		GameCanvas.midlet = this;
		// After a pause the same game goes on, so its thread starts only once.
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
