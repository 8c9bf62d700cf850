import javax.microedition.lcdui.Graphics;

import com.motionstudio.AnimData;
import com.motionstudio.Sprite;

/**
 * The intro's logo animation, looped over the logo.
 */
final class MenuSprite extends Sprite
{
	MenuSprite(AnimData animData)
	{
		super(animData);
		// where the intro page draws logo.png
		setPosition(18, 138);
	}

	final void update()
	{
		// The result of nextFrame() is ignored, so the intro never ends this animation.
		nextFrame();
	}

	final void paint(Graphics g)
	{
		draw(g, 0, 0, false);
	}
}
