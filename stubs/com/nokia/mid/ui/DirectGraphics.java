package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, a device API that the host lacks: only the
 * member the game calls.
 */
public interface DirectGraphics
{
	/**
	 * Fills the polygon of nPoints corners with an ARGB colour; its alpha is honoured, so alpha 0
	 * draws nothing.
	 */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
