package com.mobile2win.j2me.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for the mobile2win sound player, which can't be had. It plays the game's sound files
 * on the host's MMAPI while soundOn is on; a file the host cannot play stays silent.
 */
public class SoundPlayer
{
	public boolean soundOn = true;

	// 0 to 100
	public int volume = 50;

	private final Player[] players;

	public SoundPlayer(String[] files, String[] mimeTypes)
	{
		players = new Player[files.length];
		for (int i = 0; i < files.length; i++)
		{
			try
			{
				players[i] = Manager.createPlayer(getClass().getResourceAsStream(files[i]), mimeTypes[i]);
				players[i].prefetch();
			}
			catch (Exception ex)
			{
				players[i] = null;
			}
		}
		refresh();
	}

	/**
	 * Starts sound index unless it is playing already; loops -1 repeats it until it is stopped.
	 */
	public void play(int index, int loops)
	{
		Player player = players[index];
		if (soundOn && player != null && player.getState() != Player.STARTED)
		{
			try
			{
				player.setLoopCount(loops);
				player.start();
			}
			catch (Exception ex)
			{
				System.out.println("sound " + index + " " + ex);
			}
		}
	}

	/**
	 * Plays an effect once, from its start.
	 */
	public void playEffect(int index)
	{
		rewind(players[index]);
		play(index, 1);
	}

	/**
	 * Stops what is playing and plays one track once.
	 */
	public void playTrack(int index)
	{
		stop();
		play(index, 1);
	}

	/**
	 * Applies volume to every sound.
	 */
	public void refresh()
	{
		for (int i = 0; i < players.length; i++)
		{
			if (players[i] != null)
			{
				VolumeControl control = (VolumeControl) players[i].getControl("VolumeControl");
				if (control != null)
				{
					control.setLevel(volume);
				}
			}
		}
	}

	public void stop()
	{
		for (int i = 0; i < players.length; i++)
		{
			rewind(players[i]);
		}
	}

	private void rewind(Player player)
	{
		if (player != null)
		{
			try
			{
				player.stop();
				player.setMediaTime(0);
			}
			catch (MediaException ex)
			{
				System.out.println("sound " + ex);
			}
		}
	}
}
