package util;

/**
 * What the platform layer needs of the game's canvas.
 */
public interface Callback
{
	int getWidth();

	int getHeight();
}
