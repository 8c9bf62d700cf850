import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start the host calls: shows the game's canvas and sets its frame loop going.
 */
public final class GameMIDlet extends MIDlet
{
	private GameCanvas canvas;

	protected void startApp()
	{
		// startApp can run again after pauseApp; only the first call builds the canvas and starts
		// its loop.
		if (canvas == null)
		{
			canvas = new GameCanvas(this);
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
}
