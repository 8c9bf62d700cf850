/*
 * Plays all four levels to a win against a local score server. For each level it checks the cell
 * count, that units stand on cells of the level, and the score; at level 3 it also checks how the
 * computer follows up a hit. It then enters a name by multi-tap and checks the local table, the
 * submission to the server, and that the table and the level reached survive a restart.
 */
package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.Vector;

import org.junit.Test;

import scoreserver.ScoreServer;

public class CampaignTest extends GameTest
{
	// cells of levels 1 to 4
	static final int[] CELLS = { 104, 115, 121, 127 };

	/**
	 * The score of a won level grows by 100 times this sum, so units with 3 and 2 left add 500.
	 */
	int healthLeft() throws Exception
	{
		int health = 0;
		for (Object ship : getVector(battle(), "ships"))
		{
			health += getInt(ship, "healthLeft");
		}
		return health;
	}

	/**
	 * grid holds -1 where the level has no cell, so every cell of every unit on both sides must
	 * hold something else.
	 */
	void assertUnitsOnTheLevelsCells() throws Exception
	{
		byte[][] grid = board("grid");
		for (String side : new String[] { "ships", "enemyShips" })
		{
			for (Object ship : getVector(battle(), side))
			{
				for (byte[] cell : cells(ship))
				{
					assertNotEquals(-1, grid[cell[0]][cell[1]]);
				}
			}
		}
	}

	/**
	 * Misses until the computer hits a unit that has cells left, and checks that its next shot
	 * goes to the first of them.
	 */
	void assertTheComputerFollowsUpAHit() throws Exception
	{
		// Each pass misses to hand the turn to the computer, then watches its shots until it
		// misses and pending is set.
		while (true)
		{
			miss();
			byte[][] grid = board("grid");
			// The rows are cloned so that newMark reports only the marks made during this turn.
			byte[][] seen = new byte[23][];
			for (int row = 0; row < 23; row++)
			{
				seen[row] = grid[row].clone();
			}
			int[] expected = null;
			while (!getBoolean(battle(), "pending"))
			{
				int[] mark = newMark(grid, seen);
				// Once a follow-up is expected, the next new mark must land on it. The test then
				// waits for the computer's miss and gives the turn back with 1.
				if (mark != null && expected != null)
				{
					assertArrayEquals(expected, mark);
					waitForComputerMiss();
					press(digit(1));
					return;
				}
				// A hit made while aiRetarget is set makes the first cell of aiTarget that is not
				// yet hit (cell[2] != 1) the expected next shot.
				if (mark != null && grid[mark[0]][mark[1]] == 1 && getBoolean(battle(), "aiRetarget"))
				{
					for (byte[] cell : cells(get(battle(), "aiTarget")))
					{
						if (cell[2] != 1)
						{
							expected = new int[] { cell[0], cell[1] };
							break;
						}
					}
				}
				Thread.sleep(2);
			}
			press(digit(1));
		}
	}

	/**
	 * Scans rows 0 to 22 for the first cell that differs from seen and holds a hit (1) or a miss
	 * (3). It copies that value into seen so the next call finds a later mark, and returns null
	 * when there is none.
	 */
	static int[] newMark(byte[][] grid, byte[][] seen)
	{
		for (int row = 0; row < 23; row++)
		{
			for (int col = 0; col < grid[row].length; col++)
			{
				if (grid[row][col] != seen[row][col] && (grid[row][col] == 1 || grid[row][col] == 3))
				{
					seen[row][col] = grid[row][col];
					return new int[] { row, col };
				}
			}
		}
		return null;
	}

	/**
	 * The \A delimiter makes next() return the whole answer in one piece.
	 */
	static String topList() throws Exception
	{
		InputStream in = new URL("http://localhost:8099/scores").openStream();
		String list = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return list;
	}

	@Test(timeout = 900000)
	public void fourLevelsWonThenTheHighScoreIsEnteredSubmittedAndKept() throws Exception
	{
		ScoreServer.main(new String[] { "8099" });
		startToMenu();
		beginBattle();
		// via the main menu, whose first entry then reads CONTINUE, back into the battle
		press(RIGHT_SOFT);
		press(UP);
		press(FIRE);
		waitForPage(MENU_PAGE);
		press(FIRE);
		waitForBattleScreen(3);
		int score = 0, firstShuffled = 0;
		for (int level = 0; level < 4; level++)
		{
			assertEquals(level, getInt(battle(), "level"));
			// nextIndex minus 1 must equal the level's entry in CELLS, for example 104 on level 0.
			assertEquals(CELLS[level], getInt(battle(), "nextIndex") - 1);
			firstShuffled += (Integer) ((Vector<?>) get("BattleScreen", "shuffledIdsCopy")).get(0);
			placeUnits();
			assertUnitsOnTheLevelsCells();
			startFiring();
			if (level == 3)
			{
				assertTheComputerFollowsUpAHit();
			}
			// Added before winLevel, while the health left is still the health that counts for the
			// win.
			score += 100 * healthLeft();
			winLevel();
			assertEquals(score, getInt(battle(), "score"));
			// After levels 0 to 2 the next level's briefing (screen 2) shows, and FIRE is pressed
			// only once blinkTimer is 0.
			if (level < 3)
			{
				assertEquals(2, battleScreen());
				waitFor(new Condition()
				{
					public boolean holds() throws Exception
					{
						return getInt(battle(), "blinkTimer") == 0;
					}
				});
				press(FIRE);
			}
		}

		// the shuffled cell order, which the enemy's deployment and the computer's shots follow, starts
		// at random
		assertNotEquals(0, firstShuffled);
		// After the fourth win, result screen 6 shows the congratulations message.
		assertEquals(6, battleScreen());
		assertTrue(((Vector<?>) get(battle(), "messages")).get(0).toString().startsWith("CONGRATULATIONS"));
		press(FIRE);
		waitForPage(HIGHSCORE_ENTRY_PAGE);

		// multi-tap: 2 twice is b, 3 adds d, clear deletes it, 4 adds g
		press(digit(2), 2);
		press(digit(3));
		assertEquals("bd", get("MenuScreen", "nameBuffer").toString());
		press(CLEAR);
		press(digit(4));
		press(LEFT_SOFT);
		waitForPage(TOP_GENERALS_PAGE);
		// The local table's first row holds the entered name and the full score.
		Object recordStore = get("MenuScreen", "recordStore");
		assertEquals("bg", ((String[]) get(recordStore, "names"))[0]);
		assertEquals(score, ((int[]) get(recordStore, "scores"))[0]);

		// OK submits the score to the score server
		press(LEFT_SOFT);
		waitForPage(12);
		press(LEFT_SOFT);
		waitForPage(MENU_PAGE);
		// The server answers with the name and the score, each followed by ~~, as its only entry.
		final String entry = "bg~~" + score + "~~";
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return topList().equals(entry);
			}
		});
		// after a finished battle the first entry reads BEGIN BATTLE again
		assertEquals("BEGIN BATTLE", ((String[]) get("MenuScreen", "menuEntries"))[0]);

		// the table survives a restart
		press(UP);
		// FIRE on the last entry, then LEFT_SOFT, ends the MIDlet, which saves the record store
		// before the restart.
		press(FIRE);
		press(LEFT_SOFT);
		startToMenu();
		assertEquals("bg", ((String[]) get(get("MenuScreen", "recordStore"), "names"))[0]);
		assertEquals(3, getInt("MenuScreen", "savedLevel"));
	}
}
