import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas both screens run on. Each frame hands the keys pressed since the last
 * frame to one update of the current screen (0 the menu, 1 the battle), then draws that screen
 * once into a 240 by 320 buffer, which paint() shows.
 */
final class GameCanvas extends Canvas implements Runnable
{
	private static final int FRAME_TIME = 40;

	// a battle has been started
	static boolean running;

	/**
	 * Key bits: digit d is 1 << d, UP 0x400, DOWN 0x800, LEFT 0x1000, RIGHT 0x2000, FIRE 0x4000,
	 * left soft key 0x8000, right soft key 0x10000, clear 0x20000.
	 */
	static int pressedThisFrame;

	static int screen;

	static BattleScreen gameScreen;

	static MenuScreen menu;

	/**
	 * Counts the battle's frames. The battle sets it to 0 where play goes back to the menu.
	 */
	static int transitionTimer;

	// the SOUND page's row
	static int soundRow;

	static MIDlet midlet;

	private final Image buffer = Image.createImage(240, 320);

	private int keysPressed;

	private Thread loop;

	GameCanvas(MIDlet midlet)
	{
		GameCanvas.midlet = midlet;
		setFullScreenMode(true);
		menu = new MenuScreen(this);
	}

	final void start()
	{
		loop = new Thread(this);
		loop.start();
	}

	public final void run()
	{
		while (loop != null)
		{
			long frameStart = System.currentTimeMillis();
			synchronized (this)
			{
				// The keys are copied and cleared under the lock that keyPressed uses, so a key
				// pressed during a frame is kept for the next frame.
				pressedThisFrame = keysPressed;
				keysPressed = 0;
			}

			if (screen == 0)
			{
				menu.updatePage();
			}
			else
			{
				// The timer is raised before update, so a battle that sets it to 0 in this update
				// hands over to the menu within the same frame.
				transitionTimer++;
				gameScreen.update();
				if (transitionTimer == 0)
				{
					screen = 0;
				}
			}

			Graphics g = buffer.getGraphics();
			if (screen == 0)
			{
				menu.paintPage(g);
			}
			else
			{
				gameScreen.paint(g);
			}
			// serviceRepaints waits until paint has shown the buffer, so the next frame does not
			// draw into it while it is being shown.
			repaint();
			serviceRepaints();

			try
			{
				// Aims at 40 ms frames and sleeps at least 1 ms even when a frame overran.
				Thread.sleep(Math.max(1, FRAME_TIME - (System.currentTimeMillis() - frameStart)));
			}
			catch (InterruptedException ex)
			{
			}
		}
	}

	protected final void paint(Graphics g)
	{
		g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	protected final void keyPressed(int keyCode)
	{
		// A key that matches none of the checks leaves bit 0 and adds nothing.
		int bit = 0;
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			bit = 1 << (keyCode - KEY_NUM0);
		}
		else if (keyCode == -6)
		{
			bit = 0x8000;
		}
		else if (keyCode == -7)
		{
			bit = 0x10000;
		}
		else if (keyCode == -8)
		{
			bit = 0x20000;
		}
		else
		{
			switch (getGameAction(keyCode))
			{
				case UP:
					bit = 0x400;
					break;
				case DOWN:
					bit = 0x800;
					break;
				case LEFT:
					bit = 0x1000;
					break;
				case RIGHT:
					bit = 0x2000;
					break;
				case FIRE:
					bit = 0x4000;
					break;
			}
		}
		synchronized (this)
		{
			keysPressed |= bit;
		}
	}

	/**
	 * RESIGN: stores the record store and ends the MIDlet.
	 */
	final void quit()
	{
		MenuScreen.recordStore.save();
		// run's loop ends after its current frame.
		loop = null;
		midlet.notifyDestroyed();
	}
}
