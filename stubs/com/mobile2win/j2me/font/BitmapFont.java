package com.mobile2win.j2me.font;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the mobile2win bitmap font, which can't be had. Each character of the font's code
 * list is drawn as its region of the font image; any other character, such as a space, advances
 * by the font's character width.
 */
public class BitmapFont
{
	private final Image image;

	private final byte[] charCodes, charWidths, charHeights;

	private final int[] charStartX, charStartY;

	private final int charWidth, charHeight, spacing;

	/**
	 * charHeight is the line height the vertical anchors use, spacing the gap left after each
	 * glyph. The first index and the screen size are not used by this stand-in.
	 */
	public BitmapFont(String imageFilename, byte charWidth, byte charHeight, byte[] charCodes, byte[] charWidths,
			byte[] charHeights, int[] charStartX, int[] charStartY, byte charStartIndex, byte spacing, int width,
			int height)
	{
		try
		{
			image = Image.createImage(imageFilename);
		}
		catch (IOException ex)
		{
			throw new RuntimeException(imageFilename + " " + ex);
		}
		this.charWidth = charWidth;
		this.charHeight = charHeight;
		this.charCodes = charCodes;
		this.charWidths = charWidths;
		this.charHeights = charHeights;
		this.charStartX = charStartX;
		this.charStartY = charStartY;
		this.spacing = spacing;
	}

	// Every caller passes true for the flag; this stand-in does not use it.
	public void drawString(Graphics g, String text, int x, int y, int anchor, boolean flag)
	{
		int width = 0;
		for (int i = 0; i < text.length(); i++)
		{
			int n = indexOf(text.charAt(i));
			width += n < 0 ? charWidth : charWidths[n] + spacing;
		}

		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= width / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= charHeight / 2;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= charHeight;
		}

		for (int i = 0; i < text.length(); i++)
		{
			int n = indexOf(text.charAt(i));
			if (n < 0)
			{
				x += charWidth;
				continue;
			}
			g.drawRegion(image, charStartX[n], charStartY[n], charWidths[n], charHeights[n], 0, x, y,
					Graphics.LEFT | Graphics.TOP);
			x += charWidths[n] + spacing;
		}
	}

	private int indexOf(char c)
	{
		for (int n = 0; n < charCodes.length; n++)
		{
			if (charCodes[n] == (byte) c)
			{
				return n;
			}
		}
		return -1;
	}
}
