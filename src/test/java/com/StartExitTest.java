/*
 * Drives the MIDlet from launch to its main menu, then out through menu entry 8; name order makes
 * test1 run first and test2 last, as the MIDlet of this JVM is gone afterwards.
 */
package com;

import static com.Phone.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import util.Platform;

/**
 * The start, then the exit, which ends the MIDlet of this JVM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartExitTest
{
	@Test
	public void test1StartGoesFromSoundChoiceThroughTitleToMenu()
	{
		start();
		assertEquals(1, MainCanvas.state);
		press(FIRE);
		waitState(2);
		assertTrue(Platform.soundEnabled);
		press(FIRE);
		waitState(3);
		assertNotNull(MainCanvas.reels);
	}

	@Test
	public void test2ExitEndsTheMidlet()
	{
		toMenu();
		choose(8);
		press(FIRE);
		// The exit shows once the bridge no longer reports this MIDlet as the current one.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != MainMidlet.instance);
		assertFalse(canvas.running);
		assertEquals(9, MainCanvas.state);
	}
}
