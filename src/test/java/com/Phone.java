package com;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, as the start command does
 * in its window, and presses keys with the codes the emulator sends.
 */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	static final int WIDTH = 320, HEIGHT = 240;

	/** The addresses the MIDlet handed to the phone with platformRequest. */
	static final List<String> requests = new Vector<>();

	static MainCanvas canvas;

	static MainCanvas start()
	{
		if (canvas == null)
		{
			Message.addListener((level, title, text, error) -> requests.add(text));
			Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "" + WIDTH, "" + HEIGHT,
					"--appclassloader", "system", "--propertiesjad", "game.jad", "com.MainMidlet"});
			waitFor(() -> MainMidlet.instance != null && MainMidlet.instance.canvas != null && MainCanvas.state == 1);
			canvas = MainMidlet.instance.canvas;
		}
		return canvas;
	}

	/** Starts the MIDlet if needed and goes on to the main menu, with sound off. */
	static MainCanvas toMenu()
	{
		start();
		if (MainCanvas.state == 1)
		{
			press(DOWN);
			press(FIRE);
			waitState(2);
			press(FIRE);
		}
		waitState(3);
		return canvas;
	}

	/** Turns the wheel to a main menu item. */
	static void choose(int item)
	{
		while (MainCanvas.menuIndex != item)
		{
			waitFor(() -> canvas.menuReady);
			press(item > MainCanvas.menuIndex ? DOWN : UP);
		}
		waitFor(() -> canvas.menuReady);
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** A key held for about two frames, then released for two. */
	static void press(int keyCode)
	{
		hold(keyCode, 160);
	}

	static void hold(int keyCode, long ms)
	{
		canvas.keyPressed(keyCode);
		sleep(ms);
		canvas.keyReleased(keyCode);
		sleep(160);
	}

	static void type(String keys)
	{
		for (int i = 0; i < keys.length(); i++)
			press(keys.charAt(i));
	}

	static void waitFor(BooleanSupplier condition)
	{
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out in state " + MainCanvas.state);
			sleep(10);
		}
	}

	static void waitState(int state)
	{
		waitFor(() -> MainCanvas.state == state);
	}

	static void waitRequest(String part)
	{
		waitFor(() -> requests.stream().anyMatch(text -> text.contains(part)));
	}

	/** Paints the canvas into an image on the emulator's event thread, between its own paints. */
	static int[] paint()
	{
		Image image = Image.createImage(WIDTH, HEIGHT);
		AtomicBoolean done = new AtomicBoolean();
		Display.getDisplay(MainMidlet.instance).callSerially(() -> {
			canvas.paint(image.getGraphics());
			done.set(true);
		});
		waitFor(done::get);
		int[] rgb = new int[WIDTH * HEIGHT];
		image.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		return rgb;
	}

	/** The colour of one pixel of the screen painted. */
	static int pixel(int x, int y)
	{
		return paint()[y * WIDTH + x] & 0xFFFFFF;
	}
}
