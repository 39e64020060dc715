/*
 * Drives each main menu job from the menu and back through the emulated phone: the wheel and its
 * three reels, sound settings, help and about, the ranking, the recommended and more games pages,
 * and pausing when hidden. Every test starts with toMenu.
 */
package com;

import static com.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import util.Platform;

/**
 * The main menu's jobs, each from the main menu and back to it.
 */
public class MenuTest
{
	@Before
	public void atMenu()
	{
		toMenu();
	}

	private static int[] reelAnimations()
	{
		return new int[] {MainCanvas.reels[0].getAnimation(), MainCanvas.reels[1].getAnimation(),
				MainCanvas.reels[2].getAnimation()};
	}

	@Test
	public void upAndDownTurnTheWheelAndTheReelsFollow()
	{
		choose(0);
		// Item i shows animation 20 + i in the middle, with its neighbours on each side, wrapping
		// over the nine items: item 0 shows 28, 20, 21.
		assertArrayEquals(new int[] {28, 20, 21}, reelAnimations());
		choose(1);
		assertArrayEquals(new int[] {20, 21, 22}, reelAnimations());
		choose(0);
		// UP from item 0 wraps to the last item, 8.
		press(UP);
		waitFor(() -> canvas.menuReady);
		assertEquals(8, MainCanvas.menuIndex);
		assertArrayEquals(new int[] {27, 28, 20}, reelAnimations());
		press(DOWN);
		waitFor(() -> canvas.menuReady);
		assertArrayEquals(new int[] {28, 20, 21}, reelAnimations());
		// the reels stand centred in the rects of the wheel's frame
		assertEquals(Platform.viewWidth / 2 - 50, MainCanvas.reelRects[1][0]);
		assertEquals(Platform.viewHeight / 2 - 15, MainCanvas.reelRects[1][1]);
	}

	@Test
	public void soundSettingsTurnSoundOffAndOn()
	{
		choose(5);
		press(FIRE);
		waitState(23);
		// The second option turns sound off; FIRE on the first turns it on again.
		press(DOWN);
		press(FIRE);
		waitState(3);
		assertFalse(Platform.soundEnabled);
		choose(5);
		press(FIRE);
		waitState(23);
		press(FIRE);
		waitState(3);
		assertTrue(Platform.soundEnabled);
	}

	@Test
	public void helpScrollsAndAboutFits()
	{
		choose(6);
		press(FIRE);
		waitState(6);
		// Help is longer than the screen, so DOWN scrolls it; about fits, so its offset stays 0.
		assertTrue(MainCanvas.textLines.length > MainCanvas.visibleLines);
		press(DOWN);
		assertEquals(1, MainCanvas.scrollOffset);
		press(UP);
		assertEquals(0, MainCanvas.scrollOffset);
		press(SOFT2);
		waitState(3);
		// Back returns to the item that was left.
		assertEquals(6, MainCanvas.menuIndex);

		choose(7);
		press(FIRE);
		waitState(8);
		assertEquals(MainCanvas.wrapText(Labels.aboutText, Platform.viewWidth - 48).length, MainCanvas.textLines.length);
		press(DOWN);
		assertEquals(0, MainCanvas.scrollOffset);
		press(SOFT2);
		waitState(3);
	}

	@Test
	public void rankingShowsTheSevenScoresRightAligned()
	{
		// 70000 has one digit more than the other scores, so its row's blank cells differ from the
		// next row's.
		MainCanvas.rankValues = new int[] {70000, 6000, 5000, 4000, 3000, 2000, 1000};
		choose(4);
		press(FIRE);
		waitState(22);
		// the blank digit cells are 8 pixels of grey; the first row stands at y 45
		assertEquals(0x404040, pixel(51, 46));
		assertEquals(0x404040, pixel(149, 46));
		assertEquals(0, pixel(149, 46 + 25));
		assertEquals(0x404040, pixel(157, 46 + 25));
		press(SOFT2);
		waitState(3);
		assertEquals(4, MainCanvas.menuIndex);
	}

	@Test
	public void recommendedAndMoreGamesHandTheirAddressesToThePhone()
	{
		choose(3);
		press(FIRE);
		waitState(30);
		assertNotNull(canvas.pageImages[4]);
		press(RIGHT);
		assertEquals(1, MainCanvas.pageIndex);
		assertEquals(Labels.otherGameText[1][0].substring(0, 4), MainCanvas.textLines[0].substring(0, 4));
		press(LEFT);
		press(LEFT);
		// A LEFT on page 0 leaves it at 0.
		assertEquals(0, MainCanvas.pageIndex);
		press(SOFT1);
		// SOFT1 hands the page's address to the phone, which Phone records through its message
		// listener.
		waitRequest("resId=MA2009021800003");
		press(SOFT2);
		waitState(3);

		choose(1);
		press(FIRE);
		waitRequest("aid=g_cp_adver");
		// The address is handed over without leaving the menu.
		assertEquals(3, MainCanvas.state);
	}

	@Test
	public void hidingTheCanvasPausesAndBackResumes()
	{
		int[] menu = paint();
		canvas.hideNotify();
		assertTrue(MainCanvas.gamePaused);
		// While paused, the canvas paints something other than the menu.
		assertFalse(java.util.Arrays.equals(menu, paint()));
		canvas.showNotify();
		press(FIRE);
		// FIRE does not end the pause; SOFT2 does.
		assertTrue(MainCanvas.gamePaused);
		press(SOFT2);
		assertFalse(MainCanvas.gamePaused);
		assertEquals(3, MainCanvas.state);
	}
}
