package com.motionstudio;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the motionstudio sprite, which can't be had: it draws the current frame of one
 * animation of its AnimData at its position, and steps through that animation's frames.
 */
public class Sprite
{
	protected AnimData animData;

	protected int animation;

	protected int frame;

	private int x, y, transform;

	public Sprite()
	{
	}

	public Sprite(AnimData animData)
	{
		this.animData = animData;
	}

	public void setAnimation(int animation)
	{
		this.animation = animation;
		frame = 0;
	}

	public void setCurrentFrame(int frame)
	{
		this.frame = frame;
	}

	public void setFlip(boolean horizontal, boolean vertical)
	{
		transform = (horizontal ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0)
				^ (vertical ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 : 0);
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Steps to the next frame. After the last frame the animation starts over, and true tells
	 * that it has played to its end.
	 */
	public boolean nextFrame()
	{
		if (++frame < animData.frames[animation].length)
		{
			return false;
		}
		frame = 0;
		return true;
	}

	// Every caller passes false for the flag; this stand-in does not use it.
	public void draw(Graphics g, int offsetX, int offsetY, boolean flag)
	{
		short[] region = animData.frames[animation][frame];
		g.drawRegion(animData.sheet, region[0], region[1], region[2], region[3], transform, x + offsetX, y + offsetY,
				Graphics.LEFT | Graphics.TOP);
	}
}
