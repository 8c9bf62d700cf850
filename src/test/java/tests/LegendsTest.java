/*
 * Checks the LEGENDS page in two settings. With no server, the fetch never completes and BACK
 * returns to the menu and clears the request. With the score server up, OK fetches the list sorted
 * by score, with EMPTY filling the unused rows, and BACK leaves ScoreThread's connection null.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

import scoreserver.ScoreServer;

public class LegendsTest extends GameTest
{
	/**
	 * Five DOWN presses from entry 0 reach LEGENDS, page 7, and LEFT_SOFT (OK) sets
	 * scoreRequested.
	 */
	void openLegendsAndPressOk() throws Exception
	{
		press(DOWN, 5);
		press(FIRE);
		waitForPage(7);
		press(LEFT_SOFT);
		assertTrue(getBoolean("MenuScreen", "scoreRequested"));
	}

	/**
	 * Sends the same name and score query that the game's submitting thread sends.
	 */
	static void submit(String name, int score) throws Exception
	{
		InputStream in = new URL("http://localhost:8099/scores?name=" + name + "&score=" + score).openStream();
		in.close();
	}

	@Test
	public void okFetchesTheTopListAndBackClosesTheConnection() throws Exception
	{
		startToMenu();

		// no server: the page keeps waiting, BACK goes to the menu
		openLegendsAndPressOk();
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getBoolean("MenuScreen", "scoreThreadStarted");
			}
		});
		// Gives the failing fetch time to end, and scoresReady must still be false.
		Thread.sleep(500);
		assertFalse(getBoolean("MenuScreen", "scoresReady"));
		press(RIGHT_SOFT);
		waitForPage(MENU_PAGE);
		assertFalse(getBoolean("MenuScreen", "scoreRequested"));

		ScoreServer.main(new String[] { "8099" });
		submit("alpha", 300);
		submit("beta", 900);
		// Five UP presses take the menu index back to 0, so that the helper's five DOWN presses
		// reach LEGENDS again.
		press(UP, 5);
		openLegendsAndPressOk();
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getBoolean("MenuScreen", "scoresReady");
			}
		});
		String[] names = (String[]) get("MenuScreen", "names");
		String[] scores = (String[]) get("MenuScreen", "scores");
		// beta, with the higher score, comes first.
		assertEquals("beta", names[0]);
		assertEquals("900", scores[0]);
		assertEquals("alpha", names[1]);
		assertEquals("300", scores[1]);
		assertEquals("EMPTY", names[2]);

		press(RIGHT_SOFT);
		waitForPage(MENU_PAGE);
		assertEquals(null, get("ScoreThread", "connection"));
	}
}
