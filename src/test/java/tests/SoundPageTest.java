/*
 * Opens the SOUND page (page 5). It checks that RIGHT and LEFT change the volume by 10, that
 * reaching 0 turns soundOn off and RIGHT turns it on again. On row 1, FIRE toggles soundOn.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundPageTest extends GameTest
{
	@Test
	public void volumeMovesInStepsOfTenAndTheMuteRowToggles() throws Exception
	{
		startToMenu();
		press(DOWN, 3);
		press(FIRE);
		waitForPage(5);
		Object sound = get("MenuScreen", "sound");
		int volume = getInt(sound, "volume");

		press(RIGHT);
		assertEquals(volume + 10, getInt(sound, "volume"));
		press(LEFT, 2);
		assertEquals(volume - 10, getInt(sound, "volume"));

		// down to 0 stops the sound and mutes it
		press(LEFT, 10);
		// Ten LEFT presses must leave exactly 0 whatever the starting volume, so the volume stops
		// at 0 and does not go below it.
		assertEquals(0, getInt(sound, "volume"));
		assertFalse(getBoolean(sound, "soundOn"));
		press(RIGHT);
		assertTrue(getBoolean(sound, "soundOn"));

		// the mute row: FIRE toggles the mute
		press(DOWN);
		assertEquals(1, getInt("GameCanvas", "soundRow"));
		press(FIRE);
		assertFalse(getBoolean(sound, "soundOn"));
		press(RIGHT);
		// The volume was 10 after the earlier RIGHT and is still 10, so RIGHT on row 1 does not
		// change it.
		assertEquals(10, getInt(sound, "volume"));
		press(FIRE);
		assertTrue(getBoolean(sound, "soundOn"));
		press(UP);
		assertEquals(0, getInt("GameCanvas", "soundRow"));

		press(RIGHT_SOFT);
		waitForPage(MENU_PAGE);
	}
}
