/*
 * Checks the points pages reached from menu entry 2: paging between them, typing a QQ number on
 * the keypad, and uploading it to the local PointsServer, whose totals the tests read back. Every
 * test starts at page 0 of state 29 and backs out to the menu afterwards, so the tests do not
 * depend on their order.
 */
package com;

import static com.Phone.*;
import static org.junit.Assert.*;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.PointsServer;

/**
 * The QQ points pages, with the points server's stand-in on the descriptor's port.
 */
public class UploadTest
{
	@BeforeClass
	public static void startServer() throws Exception
	{
		start();
		// The server listens on the port of the descriptor's upload address, so the game's
		// requests reach it.
		PointsServer.start(new URL(MainMidlet.instance.getAppProperty("Score-Upload-URL")).getPort());
	}

	/** From the main menu to the points page. */
	@Before
	public void atPointsPage()
	{
		toMenu();
		choose(2);
		press(FIRE);
		waitState(29);
		assertEquals(0, MainCanvas.pageState);
	}

	/** Back, until the main menu. */
	@After
	public void toMenuAgain()
	{
		while (MainCanvas.state == 29)
			press(SOFT2);
	}

	private static void clearNumber()
	{
		// Holding LEFT deletes one digit per frame, so 1500 ms empties whatever an earlier test
		// typed.
		hold(LEFT, 1500);
		assertEquals("", MainCanvas.qqNumber.toString());
	}

	@Test
	public void pointsPageLeadsToArenaAndUploadPages()
	{
		press(RIGHT);
		assertEquals(2, MainCanvas.pageState);
		press(LEFT);
		assertEquals(0, MainCanvas.pageState);
		press(SOFT1);
		assertEquals(1, MainCanvas.pageState);
		press(SOFT2);
		assertEquals(0, MainCanvas.pageState);
		press(SOFT2);
		waitState(3);
		assertEquals(2, MainCanvas.menuIndex);
	}

	@Test
	public void uploadSendsTheTypedNumberAndThePoints()
	{
		MainCanvas.points[5] = 30;
		press(SOFT1);
		clearNumber();
		type("rtyfgh");
		// left deletes a digit each frame it is down
		press(LEFT);
		String kept = MainCanvas.qqNumber.toString();
		assertTrue(kept, kept.length() < 6 && "123456".startsWith(kept));
		type("vbnm");
		assertEquals(kept + "7890", MainCanvas.qqNumber.toString());
		// The number stops at 13 digits, and kept is at most 5 long: with kept "123", the 7 digits
		// "1237890" take six of these 1s, so at least one 1 always follows "7890".
		type("rrrrrrrrrr");
		String number = MainCanvas.qqNumber.toString();
		assertEquals(13, number.length());
		assertTrue(number.startsWith(kept + "78901"));
		press(SOFT1);
		waitState(19);
		waitFor(() -> MainCanvas.uploader.status == 2);
		assertEquals(Long.valueOf(30), PointsServer.totals.get(number));
		waitFor(() -> MainCanvas.points[5] == 0);
		press(FIRE);
		waitState(29);
		assertEquals(2, MainCanvas.pageState);
		assertNull(MainCanvas.uploader);
	}

	@Test
	public void anEmptyNumberIsSentAsZeroAndRefused()
	{
		press(SOFT1);
		clearNumber();
		press(SOFT1);
		waitState(19);
		// The cleared number goes out as "0", which the server's check refuses because it starts
		// with 0, so the status ends at 1.
		assertEquals("0", MainCanvas.qqNumber.toString());
		waitFor(() -> MainCanvas.uploader.status == 1);
		assertFalse(PointsServer.totals.containsKey("0"));
		press(SOFT2);
		waitState(29);
		assertEquals(2, MainCanvas.pageState);
	}

	@Test
	public void arenaPageHandsItsAddressToThePhone()
	{
		press(RIGHT);
		press(SOFT1);
		waitRequest("aid=g_arenaIndex");
		press(RIGHT);
		assertEquals(3, MainCanvas.pageState);
		press(LEFT);
		assertEquals(2, MainCanvas.pageState);
		press(SOFT2);
		waitState(3);
	}
}
