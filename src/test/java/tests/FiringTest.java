package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FiringTest extends GameTest
{
	@Test
	public void hitsMissesAndADestroyedUnit() throws Exception
	{
		startBattle();
		Object enemy = getVector(battle(), "enemyShips").get(0);
		int enemies = getVector(battle(), "enemyShips").size();
		int strength = getInt(battle(), "enemyStrength");
		// The live array, so reads after each shot see its marks.
		byte[][] occupancy = board("occupancy");

		// a hit: the hit blast, the cell marked, the strength bar one shorter, the turn kept
		byte[] cell = cells(enemy)[0];
		moveCursorTo(cell[0], cell[1]);
		press(FIRE);
		// The blast's kind is read right after the press, before fire() waits for the shot to
		// resolve.
		assertEquals(0, getInt(get(battle(), "blast"), "kind"));
		fire();
		// On occupancy 1 marks a hit and 3 a miss.
		assertEquals(1, occupancy[cell[0]][cell[1]]);
		assertEquals(strength - 1, getInt(battle(), "enemyStrength"));
		assertEquals(1, getInt(battle(), "mode"));

		// the same cell again does nothing
		press(FIRE);
		// busy stays false, which shows no shot was started.
		assertFalse(getBoolean(battle(), "busy"));
		assertEquals(strength - 1, getInt(battle(), "enemyStrength"));

		// the unit's last cell starts its scene, which ends with the unit gone
		byte[][] unit = cells(enemy);
		// Starts at 1 because cell 0 has been hit already.
		for (int i = 1; i < unit.length; i++)
		{
			moveCursorTo(unit[i][0], unit[i][1]);
			fire();
		}
		// battleState 5 is the destruction scene. It returns to 1 once the unit is removed.
		assertEquals(5, getInt(battle(), "battleState"));
		waitForBattleState(1);
		assertEquals(enemies - 1, getVector(battle(), "enemyShips").size());
		assertEquals(1, getInt(battle(), "mode"));

		// a miss: the miss blast, the cell marked, the turn handed to the computer
		miss();
		int[] at = cursor();
		assertEquals(3, occupancy[at[0]][at[1]]);
		assertEquals(0, getInt(battle(), "mode"));
		assertTrue(getBoolean(battle(), "turnEnding"));
	}
}
