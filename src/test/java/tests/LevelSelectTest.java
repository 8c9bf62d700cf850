/*
 * Checks that winning level 0 stores level 1 as savedLevel. It also checks that NEW BATTLE then
 * resets the score and offers level select over levels 0 and 1 alone, and that after RESIGN and a
 * restart BEGIN BATTLE opens level select at the level reached.
 */
package tests;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest extends GameTest
{
	@Test
	public void newBattleOffersTheUnlockedLevelsAndTheLevelReachedIsStored() throws Exception
	{
		startBattle();
		winLevel();
		assertEquals(2, battleScreen());
		assertEquals(1, getInt(battle(), "level"));
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getInt(battle(), "blinkTimer") == 0;
			}
		});
		press(FIRE);
		assertEquals(1, getInt("MenuScreen", "savedLevel"));

		// NEW BATTLE reloads and opens level select, which wraps over levels 1 and 2 alone
		press(RIGHT_SOFT);
		// DOWN selects NEW BATTLE, which opens level select as battle screen 1.
		press(DOWN);
		press(FIRE);
		waitForBattleScreen(1);
		assertEquals(0, getInt(battle(), "score"));
		assertEquals(1, getInt(battle(), "level"));
		// With two levels unlocked, DOWN from 1 wraps to 0 and UP returns to 1.
		press(DOWN);
		assertEquals(0, getInt(battle(), "level"));
		press(UP);
		assertEquals(1, getInt(battle(), "level"));
		press(DOWN);
		press(FIRE);
		waitForBattleScreen(2);
		assertEquals(0, getInt(battle(), "level"));

		// RESIGN stores the level reached: after a restart BEGIN BATTLE opens level select
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				return getInt(battle(), "blinkTimer") == 0;
			}
		});
		press(FIRE);
		press(RIGHT_SOFT);
		press(UP);
		press(FIRE);
		waitForPage(MENU_PAGE);
		// UP selects the last entry, and FIRE opens page 9, where LEFT_SOFT ends the MIDlet.
		press(UP);
		press(FIRE);
		waitForPage(9);
		press(LEFT_SOFT);

		startToMenu();
		assertEquals(1, getInt("MenuScreen", "savedLevel"));
		press(FIRE);
		waitForBattleScreen(1);
		assertEquals(1, getInt(battle(), "level"));
	}
}
