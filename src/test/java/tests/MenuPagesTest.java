/*
 * Checks that three entries of the menu open their text page, show the expected text, scroll on
 * their own and go back to the menu on the right soft key. The entries at rows 1, 2 and 6 lead to
 * pages 3, 4 and 8, and all three tests share openEntry and assertScrollsAndGoesBack.
 */
package tests;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class MenuPagesTest extends GameTest
{
	/**
	 * index counts the DOWN presses made from the first menu row before FIRE, so entry 6 is six
	 * rows down.
	 */
	void openEntry(int index) throws Exception
	{
		startToMenu();
		press(DOWN, index);
		press(FIRE);
	}

	void assertScrollsAndGoesBack(int page) throws Exception
	{
		waitForPage(page);
		// scrollY is read once. The condition then waits for a smaller value, so the page has to
		// scroll with no key pressed.
		final int scrollY = getInt("MenuScreen", "scrollY");
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getInt("MenuScreen", "scrollY") < scrollY;
			}
		});
		press(RIGHT_SOFT);
		waitForPage(MENU_PAGE);
	}

	@Test
	public void briefingShowsItsTextAndGoesBack() throws Exception
	{
		openEntry(1);
		assertTrue(((Vector<?>) get("MenuScreen", "textLines")).get(0).toString().startsWith("The objective"));
		assertScrollsAndGoesBack(3);
	}

	@Test
	public void academyShowsTheKeysAndGoesBack() throws Exception
	{
		openEntry(2);
		assertTrue(((Vector<?>) get("MenuScreen", "textLines")).get(0).toString().startsWith("2/Up"));
		assertScrollsAndGoesBack(4);
	}

	@Test
	public void creditsShowTheirTextAndGoBack() throws Exception
	{
		openEntry(6);
		Vector<?> lines = (Vector<?>) get("MenuScreen", "textLines");
		assertTrue(lines.lastElement().toString().endsWith("examplegames.example"));
		assertScrollsAndGoesBack(8);
	}
}
