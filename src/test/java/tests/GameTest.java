package tests;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host, under the host's own MIDlet class
 * loader, presses keys on its canvas and reads the game's state through that loader.
 */
public abstract class GameTest
{
	/**
	 * Key codes as sent to the display. The soft keys and clear match the codes GameCanvas maps.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
			CLEAR = -8;

	// MenuScreen's pages
	static final int MAIN_PAGE = 1, MENU_PAGE = 2, TOP_GENERALS_PAGE = 6, HIGHSCORE_ENTRY_PAGE = 11;

	static
	{
		// the host keeps its file record stores under user.home: one fresh home for each test JVM
		try
		{
			// Runs once per JVM, before any host starts. Tests in the same JVM share this home, so
			// record stores written by one test are seen by the next.
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	ClassLoader loader;

	Object canvas;

	interface Condition
	{
		boolean holds() throws Exception;
	}

	void startMidlet(String... args) throws Exception
	{
		// "--rms file" keeps the record stores in files under user.home, so they survive a restart
		// within a test.
		List<String> all = new ArrayList<String>(Arrays.asList("GameMIDlet", "--propertiesjad", "game.jad", "--rms",
				"file"));
		all.addAll(Arrays.asList(args));
		// After a restart the wait must see a new MIDlet, not the one still registered from
		// before.
		final Object previous = MIDletBridge.getCurrentMIDlet();
		Headless.main(all.toArray(new String[0]));
		waitFor(new Condition()
		{
			public boolean holds()
			{
				return MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != previous
						&& display().getCurrent() != null;
			}
		});
		// The MIDlet's own loader, so reflection reads the host's classes and their statics, not
		// copies loaded by the test's loader.
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		canvas = display().getCurrent();
	}

	@After
	public void stopFrameLoop() throws Exception
	{
		if (canvas != null)
		{
			Field loop = canvas.getClass().getDeclaredField("loop");
			loop.setAccessible(true);
			// A null loop ends run's while, so the frame thread stops after its current frame.
			loop.set(canvas, null);
		}
	}

	/**
	 * Starts the MIDlet and goes from the title page to the main menu.
	 */
	void startToMenu() throws Exception
	{
		startMidlet();
		waitForPage(MAIN_PAGE);
		press(FIRE);
		waitForPage(MENU_PAGE);
	}

	Object battle() throws Exception
	{
		return get("GameCanvas", "gameScreen");
	}

	int battleScreen() throws Exception
	{
		return getInt(battle(), "screen");
	}

	void waitForBattleScreen(final int screen) throws Exception
	{
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getInt("GameCanvas", "screen") == 1 && battleScreen() == screen;
			}
		}, 60000);
	}

	/**
	 * From the main menu with BEGIN BATTLE selected: loading, the briefing, then the battle.
	 */
	void beginBattle() throws Exception
	{
		press(FIRE);
		waitForBattleScreen(2);
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getInt(battle(), "blinkTimer") == 0;
			}
		});
		press(FIRE);
		waitForBattleScreen(3);
	}

	/**
	 * From the start to the player's first shot.
	 */
	void startBattle() throws Exception
	{
		startToMenu();
		beginBattle();
		placeUnits();
		startFiring();
	}

	/**
	 * Places each unit: the first where it is previewed, the others from rows 3, 7, 11 and 15.
	 */
	void placeUnits() throws Exception
	{
		Vector<?> ships = getVector(battle(), "ships");
		for (int i = 0; i < ships.size(); i++)
		{
			if (getBoolean(ships.get(i), "ready"))
			{
				continue;
			}
			if (i > 0)
			{
				// Unit i (i > 0) goes to row 4i - 1, column 3: rows 3, 7, 11 and 15.
				moveCursorTo(4 * i - 1, 3);
			}
			// The unit must already be marked moved before FIRE places it.
			assertTrue(getBoolean(ships.get(i), "moved"));
			press(FIRE);
			assertTrue(getBoolean(ships.get(i), "ready"));
		}
	}

	int[] cursor() throws Exception
	{
		return new int[] { getInt("BattleScreen", "cursorRow"), getInt("BattleScreen", "cursorCol") };
	}

	/**
	 * Moves the cursor with the diagonal keys: UP up-left, RIGHT up-right, DOWN down-right, LEFT
	 * down-left.
	 */
	void moveCursorTo(int row, int col) throws Exception
	{
		// Gives up after 80 steps.
		for (int step = 0; step < 80; step++)
		{
			int[] at = cursor();
			if (at[0] == row && at[1] == col)
			{
				return;
			}
			// x in half tiles
			boolean right = 2 * col + row % 2 > 2 * at[1] + at[0] % 2;
			// The keys move only diagonally, so a cell on the same row is reached by going down
			// and back up, or up from row 22, the last row.
			boolean down = row > at[0] || (row == at[0] && at[0] < 22);
			int key = down ? (right ? DOWN : LEFT) : (right ? RIGHT : UP);
			int other = down ? (right ? LEFT : DOWN) : (right ? UP : RIGHT);
			press(key);
			// At an edge the key does nothing. The other diagonal with the same vertical direction
			// is tried instead.
			if (Arrays.equals(at, cursor()))
			{
				press(other);
			}
		}
		assertTrue("cursor stuck before " + row + "," + col, false);
	}

	/**
	 * Fires at the cursor's cell and waits until the shot has resolved.
	 */
	void fire() throws Exception
	{
		press(FIRE);
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return !getBoolean(battle(), "busy");
			}
		});
	}

	byte[][] cells(Object ship) throws Exception
	{
		return (byte[][]) get(ship, "cells");
	}

	byte[][] board(String name) throws Exception
	{
		return (byte[][]) get("BattleScreen", name);
	}

	/**
	 * After the units are placed: waits for the "YOUR TURN" banner and dismisses it.
	 */
	void startFiring() throws Exception
	{
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getBoolean(battle(), "turnEnding") && !getBoolean(battle(), "showPlaceText");
			}
		});
		press(FIRE);
	}

	void waitForBattleState(final int state) throws Exception
	{
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getInt(battle(), "battleState") == state || battleScreen() != 3;
			}
		}, 60000);
	}

	/**
	 * Fires at every cell of every enemy unit, until the level is won.
	 */
	void winLevel() throws Exception
	{
		while (battleScreen() == 3)
		{
			// Always the first enemy, because a destroyed unit is removed from the vector.
			Object enemy = getVector(battle(), "enemyShips").get(0);
			for (byte[] cell : cells(enemy))
			{
				// Cells already hit are skipped, because firing at them again starts no shot.
				if (cell[2] != 1)
				{
					moveCursorTo(cell[0], cell[1]);
					fire();
					// Waits for the destruction scene to end before the next shot.
					waitForBattleState(1);
				}
			}
		}
	}

	/**
	 * Fires at a cell of the level that holds no enemy and was not fired at.
	 */
	void miss() throws Exception
	{
		byte[][] occupancy = board("occupancy");
		// Searches from the bottom row up. Occupancy 0 is a level cell that takes no hit mark.
		for (int row = 22; row >= 0; row--)
		{
			for (int col = 0; col < occupancy[row].length; col++)
			{
				if (occupancy[row][col] == 0)
				{
					moveCursorTo(row, col);
					fire();
					return;
				}
			}
		}
	}

	/**
	 * Waits for the computer to miss, when it offers 1 to fire and 3 to move a unit.
	 */
	void waitForComputerMiss() throws Exception
	{
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getBoolean(battle(), "pending") || battleScreen() != 3;
			}
		}, 120000);
	}

	DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Presses and releases a key, and returns once the frame that saw it has run.
	 */
	void press(int keyCode) throws Exception
	{
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				// Waits until the previous press has been taken and cleared.
				return getInt(canvas, "keysPressed") == 0 && getInt("GameCanvas", "pressedThisFrame") == 0;
			}
		});
		// Only keyPressed sets a bit, so the release right after it loses nothing.
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				// Waits until the bit shows, either still waiting or copied into pressedThisFrame.
				return getInt(canvas, "keysPressed") != 0 || getInt("GameCanvas", "pressedThisFrame") != 0;
			}
		});
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				// pressedThisFrame is cleared again only at the next frame's copy, so the frame
				// that handled the key has finished. A stopped loop (RESIGN) also ends the wait.
				return getInt(canvas, "keysPressed") == 0 && getInt("GameCanvas", "pressedThisFrame") == 0
						|| get(canvas, "loop") == null;
			}
		});
	}

	void press(int keyCode, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
		{
			press(keyCode);
		}
	}

	static int digit(int d)
	{
		// MIDP's KEY_NUM0 to KEY_NUM9 are the character codes '0' to '9'.
		return '0' + d;
	}

	void waitFor(Condition condition) throws Exception
	{
		waitFor(condition, 20000);
	}

	void waitFor(Condition condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds())
		{
			// A timeout fails the test through an assertion.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}

	void waitForPage(final int page) throws Exception
	{
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return page() == page;
			}
		});
	}

	int page() throws Exception
	{
		return getInt("MenuScreen", "page");
	}

	// reflection through the MIDlet's class loader

	Object get(String className, String field) throws Exception
	{
		Field f = loader.loadClass(className).getDeclaredField(field);
		f.setAccessible(true);
		// Static field, so no instance is needed.
		return f.get(null);
	}

	Object get(Object object, String field) throws Exception
	{
		// Walks up the superclasses, because a field may be declared in a parent such as Sprite.
		// At the top the lookup failure is rethrown.
		for (Class<?> c = object.getClass();; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(object);
			}
			catch (NoSuchFieldException ex)
			{
				if (c.getSuperclass() == null)
				{
					throw ex;
				}
			}
		}
	}

	int getInt(String className, String field) throws Exception
	{
		return ((Number) get(className, field)).intValue();
	}

	int getInt(Object object, String field) throws Exception
	{
		return ((Number) get(object, field)).intValue();
	}

	boolean getBoolean(String className, String field) throws Exception
	{
		return (Boolean) get(className, field);
	}

	boolean getBoolean(Object object, String field) throws Exception
	{
		return (Boolean) get(object, field);
	}

	Vector<?> getVector(Object object, String field) throws Exception
	{
		return (Vector<?>) get(object, field);
	}
}
