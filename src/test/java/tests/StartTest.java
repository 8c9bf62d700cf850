/*
 * Starts the MIDlet and checks the intro. Page 0 fades while the logo sprite changes frame, and
 * the fade ends at 0. The main page follows, and FIRE there opens the menu page with its first
 * font loaded and GameCanvas.running false.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void introFadesToTitleAndFireOpensMenu() throws Exception
	{
		startMidlet();
		final Object menu = get("GameCanvas", "menu");
		assertEquals(0, page());
		assertTrue(getBoolean(menu, "fading"));
		// the logo animates
		final Object logo = get("MenuScreen", "introSprite");
		// The frame is read once and the wait passes on any other value, so a single animation
		// step is enough.
		final int frame = getInt(logo, "frame");
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getInt(logo, "frame") != frame;
			}
		});
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return !getBoolean(menu, "fading");
			}
		});
		assertEquals(0, getInt(menu, "fade"));

		waitForPage(MAIN_PAGE);
		press(FIRE);
		waitForPage(MENU_PAGE);
		assertNotNull(((Object[]) get("MenuScreen", "fonts"))[0]);
		assertFalse(getBoolean("GameCanvas", "running"));
	}
}
