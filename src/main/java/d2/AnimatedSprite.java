package d2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One animation of a SpriteSheet at a position in view coordinates, playing one of its sequences.
 */
public final class AnimatedSprite
{
	/**
	 * The loop mode that plays the sequence once and holds its last frame. Any other mode loops.
	 */
	public static final int HOLD_LAST = 2;

	private final SpriteSheet sheet;

	private int animation;

	private int sequence;

	private int frame;

	private int loopMode = 0;

	private boolean mirrored;

	private int x;

	private int y;

	public AnimatedSprite(SpriteSheet _sheet, int _animation, boolean _mirrored)
	{
		sheet = _sheet;
		setAnimation(_animation, true, true, _mirrored);
	}

	/**
	 * restartSequence goes back to the first sequence, restartFrame to the first frame; mirrored
	 * draws the animation flipped left to right.
	 */
	public void setAnimation(int _animation, boolean restartSequence, boolean restartFrame, boolean _mirrored)
	{
		animation = _animation;
		if (restartSequence)
			sequence = 0;
		if (restartFrame)
			frame = 0;
		mirrored = _mirrored;
	}

	public int getAnimation()
	{
		return animation;
	}

	/**
	 * Another sequence starts at its first frame; the sequence already running goes on.
	 */
	public void setSequence(int _sequence)
	{
		if (_sequence != sequence)
		{
			sequence = _sequence;
			frame = 0;
		}
	}

	public void setFrame(int _frame)
	{
		frame = _frame;
	}

	public int getFrame()
	{
		return frame;
	}

	public int getFrameCount()
	{
		return sheet.parts[animation][sequence].length;
	}

	public void setLoopMode(int mode)
	{
		loopMode = mode;
	}

	/**
	 * Steps to the next frame. Past the last one the sequence starts again, unless the loop mode
	 * holds the last frame and loop is false.
	 */
	public void update(boolean loop)
	{
		if (++frame >= getFrameCount())
			frame = (loop || loopMode != HOLD_LAST) ? 0 : getFrameCount() - 1;
	}

	public void setPosition(int _x, int _y)
	{
		x = _x;
		y = _y;
	}

	/**
	 * Copies the current frame's rects, as x, y, width, height in view coordinates, into buffer
	 * from offset, and gives how many it copied.
	 */
	public int getCollisionRects(int[] buffer, int offset)
	{
		short[] rect = sheet.rects[animation][sequence][frame];
		for (int i = 0; i < rect.length; i += 4)
		{
			buffer[offset + i] = x + (mirrored ? -rect[i] - rect[i + 2] : rect[i]);
			buffer[offset + i + 1] = y + rect[i + 1];
			buffer[offset + i + 2] = rect[i + 2];
			buffer[offset + i + 3] = rect[i + 3];
		}
		return rect.length / 4;
	}

	public void paint(Graphics g)
	{
		short[] part = sheet.parts[animation][sequence][frame];
		for (int i = 0; i < part.length; i += 3)
		{
			Image image = sheet.images[part[i]];
			int left = mirrored ? x - part[i + 1] - image.getWidth() : x + part[i + 1];
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
					mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y + part[i + 2],
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
