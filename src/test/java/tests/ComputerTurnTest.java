package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ComputerTurnTest extends GameTest
{
	@Test
	public void theComputerFiresUntilItMissesThenOneFiresAndThreeMoves() throws Exception
	{
		startBattle();
		miss();
		waitForComputerMiss();

		// its shots land on the player's board, on cells of the level: hits on the units, one miss
		byte[][] grid = board("grid");
		int hits = 0, misses = 0;
		for (int row = 0; row < 23; row++)
		{
			for (int col = 0; col < grid[row].length; col++)
			{
				// On the player's board 1 marks a hit and 3 a miss.
				hits += grid[row][col] == 1 ? 1 : 0;
				misses += grid[row][col] == 3 ? 1 : 0;
			}
		}
		// The computer's turn stops at its first miss, so exactly one miss is on the board.
		assertEquals(1, misses);
		// Each hit lowers playerStrength by one.
		assertEquals(getInt(battle(), "playerFullStrength") - getInt(battle(), "playerStrength"), hits);
		Vector<?> ships = getVector(battle(), "ships");
		for (Object ship : ships)
		{
			for (byte[] cell : cells(ship))
			{
				// A unit's cell reads 1 once it is hit (cell[2] == 1) and 2 until then.
				assertEquals(cell[2] == 1 ? 1 : 2, grid[cell[0]][cell[1]]);
			}
		}

		// 1: the player fires next
		press(digit(1));
		assertEquals(1, getInt(battle(), "mode"));
		// Mode 1 is the player's turn; battleState 1 is the player aiming.
		assertEquals(1, getInt(battle(), "battleState"));
		assertFalse(getBoolean(battle(), "pending"));

		// after its next miss, 3 opens the unit list
		miss();
		waitForComputerMiss();
		press(digit(3));
		assertEquals(1, getInt(battle(), "mode"));
		// battleState 3 is the unit list, ready for a pick.
		assertEquals(3, getInt(battle(), "battleState"));
		assertTrue(getBoolean(battle(), "canSelect"));
	}
}
