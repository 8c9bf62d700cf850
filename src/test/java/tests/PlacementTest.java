/*
 * Starts a battle and goes through placement. It moves the cursor with the arrow and digit keys,
 * turns the first unit with 0 and confirms it with FIRE. It then checks that a second unit is
 * refused on the first one's cells, places the rest and checks the grid, the battle state and the
 * switch to targeting.
 */
package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PlacementTest extends GameTest
{
	@Test
	public void unitsArePlacedWithCursorRotationAndFireThenTheEnemyDeploys() throws Exception
	{
		startToMenu();
		beginBattle();
		Vector<?> ships = getVector(battle(), "ships");
		Object first = ships.get(0);
		assertArrayEquals(new int[] { 1, 0 }, cursor());
		assertTrue(getBoolean(first, "moved"));

		// diagonal moves, with the arrows and with the digits
		press(DOWN);
		// Traced from 1,0: DOWN gives 2,1, digit 6 gives 1,1, LEFT gives 2,1 again and digit 2
		// brings the cursor back to 1,0.
		assertArrayEquals(new int[] { 2, 1 }, cursor());
		press(digit(6));
		assertArrayEquals(new int[] { 1, 1 }, cursor());
		press(LEFT);
		assertArrayEquals(new int[] { 2, 1 }, cursor());
		press(digit(2));
		assertArrayEquals(new int[] { 1, 0 }, cursor());

		// 0 turns the unit to the next orientation that fits
		int orientation = getInt(first, "orientation");
		press(digit(0));
		assertNotEquals(orientation, getInt(first, "orientation"));

		press(FIRE);
		assertTrue(getBoolean(first, "ready"));
		// A selectedShip of 1 after FIRE shows that the first unit was confirmed and the next one
		// is selected.
		assertEquals(1, getInt(battle(), "selectedShip"));

		// the next unit does not fit on the first one's cells: FIRE does not confirm it there
		byte[] taken = cells(first)[0];
		press(DOWN);
		moveCursorTo(taken[0], taken[1]);
		assertFalse(getBoolean("BattleScreen", "canPlace"));
		assertFalse(getBoolean(ships.get(1), "moved"));
		press(FIRE);
		// selectedShip still at 1 after FIRE proves that the refused unit was not confirmed.
		assertEquals(1, getInt(battle(), "selectedShip"));

		placeUnits();
		byte[][] grid = board("grid");
		for (Object ship : ships)
		{
			for (byte[] cell : cells(ship))
			{
				// Every cell of every unit, the first one and those placed by placeUnits, must
				// hold 2 in grid.
				assertEquals(2, grid[cell[0]][cell[1]]);
			}
		}
		assertEquals(1, getInt(battle(), "battleState"));
		assertTrue(getBoolean(battle(), "enemyDeployed"));
		startFiring();
		assertTrue(getBoolean(battle(), "targetingPhase"));
	}
}
