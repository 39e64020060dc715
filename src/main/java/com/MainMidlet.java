/*
 * Starts the game: the constructor records the one instance so that quit can reach it statically,
 * startApp shows the canvas, and quit ends the MIDlet through that instance.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet
{
	public static MainMidlet instance = null;

	public static Image splash = null;

	MainCanvas canvas = null;

	public MainMidlet()
	{
		instance = this;
	}

	protected void startApp()
	{
		// startApp runs again after a pause, and the canvas made on the first call is kept.
		if (canvas == null)
			canvas = new MainCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
