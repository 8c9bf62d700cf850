import javax.microedition.lcdui.Graphics;

import com.motionstudio.AnimData;
import com.motionstudio.Sprite;

/**
 * The scene of a destroyed enemy unit. Kind 0 (long units) and kind 2 (the others) play their
 * animation once and then move on to kind 1 and 3, whose animation loops until BattleScreen ends
 * the scene.
 */
final class ActorSprite extends Sprite
{
	// in ships.anu the scenes follow the ten unit animations
	private static final int FIRST_ANIMATION = 10;

	byte kind;

	ActorSprite(AnimData animData, int x, int y, byte kind)
	{
		super(animData);
		setPhase(kind);
		moveTo(x, y);
	}

	final void setPhase(byte phase)
	{
		kind = phase;
		// Kinds 0 to 3 select animations 10 to 13.
		setAnimation(FIRST_ANIMATION + phase);
	}

	final void update()
	{
		// Only the one-shot kinds 0 and 2 advance, to 1 and 3; kinds 1 and 3 keep their animation
		// whatever nextFrame() returns.
		if (nextFrame() && (kind == 0 || kind == 2))
		{
			setPhase((byte) (kind + 1));
		}
	}

	final void moveTo(int x, int y)
	{
		setPosition(x, y);
	}

	final void paint(Graphics g)
	{
		draw(g, 0, 0, false);
	}
}
