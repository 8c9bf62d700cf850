package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class DefeatTest extends GameTest
{
	@Test(timeout = 900000)
	public void allUnitsLostGiveTheDefeatResultAndTheComputerUsesItsRailgun() throws Exception
	{
		startBattle();
		miss();
		boolean railgun = false, first = true;
		// Runs until the battle leaves screen 3 for the result.
		while (battleScreen() == 3)
		{
			// the computer's turn, until it misses
			while (!getBoolean(battle(), "pending") && battleScreen() == 3)
			{
				// The computer's turn (mode 0) with battleState 4 counts as a railgun shot.
				railgun |= getInt(battle(), "mode") == 0 && getInt(battle(), "battleState") == 4;
				Thread.sleep(2);
			}
			if (battleScreen() == 3)
			{
				// 3: move a unit where it stands, which ends the turn; the first time the last unit
				// of the list, later the unit the list offers
				press(digit(3));
				// UP from the first entry wraps to the last unit of the list.
				if (first)
				{
					press(UP);
					first = false;
				}
				// The first FIRE picks the unit and the second places it where it stands.
				press(FIRE);
				press(FIRE);
			}
		}
		assertTrue(railgun);
		assertEquals(6, battleScreen());
		assertTrue(((Vector<?>) get(battle(), "messages")).get(0).toString().startsWith("THE BATTLE IS LOST"));

		// no score for the table: the result leads to the menu
		press(FIRE);
		waitForPage(MENU_PAGE);
		assertEquals(0, getInt("GameCanvas", "screen"));
	}
}
