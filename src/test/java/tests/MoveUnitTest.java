package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MoveUnitTest extends GameTest
{
	@Test
	public void aUnitPickedFromTheListIsPlacedAgainAndTheTurnEnds() throws Exception
	{
		startToMenu();
		beginBattle();
		// the two-cell unit where it is previewed, at 1,0 and 2,0; the next one turned to hold 4,0
		press(FIRE);
		press(DOWN);
		moveCursorTo(4, 0);
		// 0 turns the second unit so that it holds 4,0 before FIRE confirms it.
		press(digit(0));
		press(FIRE);
		// A placed unit's cell reads 2 on the grid.
		assertEquals(2, board("grid")[4][0]);
		placeUnits();
		startFiring();
		miss();
		waitForComputerMiss();
		// After one miss on each side, 3 enters battleState 3, where a placed unit can be picked
		// again.
		press(digit(3));
		assertEquals(3, getInt(battle(), "battleState"));

		press(DOWN);
		assertEquals(1, getInt(battle(), "selectedIndex"));
		// DOWN and UP leave the first unit selected, so that unit is the one moved.
		press(UP);
		Object unit = getVector(battle(), "ships").get(0);
		byte[][] before = cells(unit);
		press(FIRE);
		assertEquals(2, getInt(battle(), "battleState"));

		// straight down from 3,0 its second cell would lie on the other unit's 4,0
		moveCursorTo(3, 0);
		assertFalse(getBoolean(unit, "moved"));
		assertFalse(getBoolean("BattleScreen", "canPlace"));

		// Eight cells along the first coordinate from its old first cell, clear of the other unit.
		moveCursorTo(before[0][0] + 8, before[0][1]);
		press(digit(0));
		press(FIRE);
		// Mode 0 shows the turn has ended after the move.
		assertEquals(0, getInt(battle(), "mode"));
		byte[][] after = cells(unit);
		assertNotEquals(before[0][0], after[0][0]);
		byte[][] grid = board("grid");
		for (byte[] cell : after)
		{
			// A cell whose third byte is 1 reads 1 on the grid; every other cell reads 2.
			assertEquals(cell[2] == 1 ? 1 : 2, grid[cell[0]][cell[1]]);
		}
	}
}
