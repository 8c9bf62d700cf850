import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cell layout of a level.
 */
final class DataLoader
{
	/**
	 * Fills grid, gridIndex and occupancy with the layout of data set 1 to 4, read from
	 * /level<set>.txt: row by row, 'o' for a cell of the level and '.' where it has none, which
	 * become 0 and -1. Other characters, such as the spaces that show the stagger, are skipped.
	 */
	public final void load(byte set, byte[][] grid, byte[][] gridIndex, byte[][] occupancy) throws IOException
	{
		InputStream in = getClass().getResourceAsStream("/level" + set + ".txt");
		for (int row = 0; row < grid.length; row++)
		{
			for (int col = 0; col < grid[row].length; col++)
			{
				int c;
				// Skips to the next 'o' or '.'; once the stream ends (-1), every remaining cell
				// becomes -1.
				do
				{
					c = in.read();
				}
				while (c != 'o' && c != '.' && c != -1);

				grid[row][col] = gridIndex[row][col] = occupancy[row][col] = (byte) (c == 'o' ? 0 : -1);
			}
		}
		in.close();
	}
}
