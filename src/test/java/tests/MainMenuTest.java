/*
 * Checks that UP and DOWN wrap the main menu index over entries 0 to 7 and that digit keys move
 * the index.
 */
package tests;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest extends GameTest
{
	@Test
	public void upAndDownWrapOverTheEightEntries() throws Exception
	{
		startToMenu();
		assertEquals(0, getInt("MenuScreen", "index"));
		press(UP);
		assertEquals(7, getInt("MenuScreen", "index"));
		press(DOWN);
		assertEquals(0, getInt("MenuScreen", "index"));
		// Three presses of 8 leave index 3.
		press(digit(8), 3);
		assertEquals(3, getInt("MenuScreen", "index"));
		press(digit(2));
		assertEquals(2, getInt("MenuScreen", "index"));
	}
}
