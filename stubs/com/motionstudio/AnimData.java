package com.motionstudio;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the motionstudio animation data, which can't be had. An .anu resource holds
 * big-endian shorts: the number of animations, then for each animation its number of frames,
 * then for each frame the x, y, width and height of its region of the sheet image.
 */
public class AnimData
{
	final Image sheet;

	// [animation][frame] = { x, y, width, height }
	final short[][][] frames;

	// Every caller passes false for the flag; this stand-in does not use it.
	public AnimData(String resource, Image sheet, boolean flag)
	{
		this.sheet = sheet;
		try
		{
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
			frames = new short[in.readShort()][][];
			for (int a = 0; a < frames.length; a++)
			{
				frames[a] = new short[in.readShort()][4];
				for (int f = 0; f < frames[a].length; f++)
				{
					for (int k = 0; k < 4; k++)
					{
						frames[a][f][k] = in.readShort();
					}
				}
			}
			in.close();
		}
		catch (IOException ex)
		{
			throw new RuntimeException(resource + " " + ex);
		}
	}
}
