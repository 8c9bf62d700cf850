package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MoveUnitTest extends GameTest
{
	@Test
	public void aUnitPickedFromTheListIsPlacedAgainAndTheTurnEnds() throws Exception
	{
		startBattle();
		miss();
		waitForComputerMiss();
		press(digit(3));
		assertEquals(3, getInt(battle(), "battleState"));

		press(DOWN);
		assertEquals(1, getInt(battle(), "selectedIndex"));
		Object unit = getVector(battle(), "ships").get(1);
		byte[][] before = cells(unit);
		press(FIRE);
		assertEquals(2, getInt(battle(), "battleState"));

		moveCursorTo(before[0][0] + 2, before[0][1]);
		press(digit(0));
		press(FIRE);
		assertEquals(0, getInt(battle(), "mode"));
		byte[][] after = cells(unit);
		assertNotEquals(before[0][0], after[0][0]);
		byte[][] grid = board("grid");
		for (byte[] cell : after)
		{
			assertEquals(cell[2] == 1 ? 1 : 2, grid[cell[0]][cell[1]]);
		}
	}
}
