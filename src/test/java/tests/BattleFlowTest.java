/*
 * Checks, by reading the game's state through reflection, that a new battle starts at level 0 and
 * that leaving it for the main menu and then choosing CONTINUE returns to the very same battle
 * object.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleFlowTest extends GameTest
{
	@Test
	public void beginBattleThenMainMenuAndContinueGoBackIntoTheSameBattle() throws Exception
	{
		startToMenu();
		beginBattle();
		Object battle = battle();
		assertTrue(getBoolean("GameCanvas", "running"));
		assertEquals(0, getInt(battle, "level"));

		// the in-game menu wraps over its three entries
		press(RIGHT_SOFT);
		// RIGHT_SOFT opens the in-game menu, which is battle screen 4. From entry 0, UP wraps to
		// entry 2 and DOWN wraps back to 0.
		waitForBattleScreen(4);
		press(UP);
		assertEquals(2, getInt(battle, "menuIndex"));
		press(DOWN);
		assertEquals(0, getInt(battle, "menuIndex"));
		press(FIRE);
		waitForBattleScreen(3);

		// UP selects entry 2, which leaves for the main menu (GameCanvas.screen 0). The first
		// entry is polled because it may read CONTINUE only some frames later.
		press(RIGHT_SOFT);
		press(UP);
		press(FIRE);
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getInt("GameCanvas", "screen") == 0;
			}
		});
		assertEquals(MENU_PAGE, page());
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return "CONTINUE".equals(((String[]) get("MenuScreen", "menuEntries"))[0]);
			}
		});

		press(FIRE);
		waitForBattleScreen(3);
		assertSame(battle, battle());
	}
}
