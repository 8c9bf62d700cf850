/*
 * Pressing 9 at 9,2 should mark four target cells and use up the railgun, and FIRE then shoots at
 * them. After the shot each marked cell must be 1 or 3 in occupancy. On the next turn a second 9
 * leaves battleState at 1.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RailgunTest extends GameTest
{
	@Test
	public void nineMarksCellsAroundTheCursorAndFiresThemOncePerBattle() throws Exception
	{
		startBattle();
		moveCursorTo(9, 2);
		press(digit(9));
		assertEquals(4, getInt(battle(), "battleState"));
		assertEquals(0, getInt(battle(), "airStrikeReady"));
		byte[][] targets = (byte[][]) get(battle(), "airStrikeTargets");
		byte[][] marked = new byte[4][];
		int count = 0;
		for (int i = 0; i < 4; i++)
		{
			// The copy keeps the marked cells for the check after the shot. A first byte of -1
			// counts as an unused slot.
			marked[i] = targets[i].clone();
			count += targets[i][0] != -1 ? 1 : 0;
		}
		assertEquals(4, count);

		press(FIRE);
		waitFor(new Condition()
		{
			public boolean holds() throws Exception
			{
				// The wait ends on mode 0 or on battleState 5, and it allows a longer limit than
				// the other waits.
				return getInt(battle(), "mode") == 0 || getInt(battle(), "battleState") == 5;
			}
		}, 60000);
		waitForBattleState(1);
		byte[][] occupancy = board("occupancy");
		for (byte[] cell : marked)
		{
			int mark = occupancy[cell[0]][cell[1]];
			assertTrue(mark == 1 || mark == 3);
		}

		// the next turn has no railgun
		waitForComputerMiss();
		press(digit(1));
		press(digit(9));
		assertEquals(1, getInt(battle(), "battleState"));
	}
}
