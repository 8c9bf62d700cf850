import javax.microedition.lcdui.Graphics;

import com.motionstudio.AnimData;
import com.motionstudio.Sprite;

/**
 * A blast on a grid cell: kind 0 plays the hit animation and kind 1 the miss animation, once,
 * over the cell's tile.
 */
final class GridSprite extends Sprite
{
	byte kind;

	private boolean finished;

	GridSprite(AnimData animData, int row, int col, byte kind)
	{
		super(animData);
		this.kind = kind;
		// the cell's tile as drawTiles places it: every second row is shifted by half a tile
		setPosition(col * BattleScreen.tileWidth + ((row + 1) % 2 == 0 ? 20 : 0), 58 + row * 10);
	}

	final void select()
	{
		// Kind 0 or 1 is also the animation's number.
		setAnimation(kind);
		finished = false;
	}

	final void layout()
	{
		if (!finished)
		{
			// Once nextFrame() reports the end, finished stays true until select() starts the
			// blast again.
			finished = nextFrame();
		}
	}

	final boolean isFinished()
	{
		return finished;
	}

	final void paint(Graphics g)
	{
		draw(g, 0, 0, false);
	}
}
