/*
 * Mutes the sound on the SOUND page and opens page 9 with four DOWN presses, then leaves it with
 * the right soft key. It reopens page 9 and confirms with the left soft key, then checks that the
 * loop is gone and the MIDlet's context ends. A fresh start must read soundOn as false.
 */
package tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ResignTest extends GameTest
{
	@Test
	public void noGoesBackAndYesStoresTheSoundSettingAndQuits() throws Exception
	{
		startToMenu();
		// mute on the SOUND page
		press(DOWN, 3);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(RIGHT_SOFT);

		press(DOWN, 4);
		press(FIRE);
		waitForPage(9);
		press(RIGHT_SOFT);
		waitForPage(MENU_PAGE);
		press(FIRE);
		waitForPage(9);
		// The MIDlet is taken before the left soft key, because the wait below looks up this
		// MIDlet's context once it has quit.
		final Object midlet = MIDletBridge.getCurrentMIDlet();
		press(LEFT_SOFT);
		assertNull(get(canvas, "loop"));
		waitFor(new Condition()
		{
			public boolean holds()
			{
				return MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet) == null;
			}
		});

		startToMenu();
		assertFalse(getBoolean(get("MenuScreen", "sound"), "soundOn"));
	}
}
