package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectUtils, a device API that the host lacks: a DirectGraphics
 * that draws on a MIDP Graphics.
 */
public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor)
			{
				int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
				for (int i = 0; i < nPoints; i++)
				{
					left = Math.min(left, xPoints[i] + xOffset);
					right = Math.max(right, xPoints[i] + xOffset);
					top = Math.min(top, yPoints[i] + yOffset);
					bottom = Math.max(bottom, yPoints[i] + yOffset);
				}
				int width = right - left, height = bottom - top;
				if ((argbColor >>> 24) == 0 || width <= 0 || height <= 0)
				{
					return;
				}

				// each pixel whose centre lies inside the polygon (even-odd rule) takes the colour
				int[] pixels = new int[width * height];
				for (int y = 0; y < height; y++)
				{
					double py = top + y + 0.5;
					for (int x = 0; x < width; x++)
					{
						double px = left + x + 0.5;
						boolean inside = false;
						for (int i = 0, j = nPoints - 1; i < nPoints; j = i++)
						{
							double xi = xPoints[i] + xOffset, yi = yPoints[i] + yOffset;
							double xj = xPoints[j] + xOffset, yj = yPoints[j] + yOffset;
							if ((yi > py) != (yj > py) && px < xi + (py - yi) * (xj - xi) / (yj - yi))
							{
								inside = !inside;
							}
						}
						if (inside)
						{
							pixels[y * width + x] = argbColor;
						}
					}
				}
				g.drawRGB(pixels, 0, width, left, top, width, height, true);
			}
		};
	}
}
