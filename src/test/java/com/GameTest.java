/*
 * Drives the game from the main menu through the emulated phone, and calls finish, numberOffset
 * and drawNumber directly for the ranking, points and digit layout. Before each test the menu is
 * shown and the ranking is set to a fresh copy of RANKING. After each test, leaveGame ends any
 * game still running in state 5, so every test starts from state 3.
 */
package com;

import static com.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import util.Platform;

/**
 * The game's jobs from the main menu, and the rules they rest on.
 */
public class GameTest
{
	private static final int[] RANKING = {7000, 6000, 5000, 4000, 3000, 2000, 1000};

	@Before
	public void atMenu()
	{
		toMenu();
		// finish shifts MainCanvas.rankValues in place, so without a copy RANKING itself would
		// change for later tests.
		MainCanvas.rankValues = RANKING.clone();
	}

	/** Ends a game left running, so the next test starts from the menu. */
	@After
	public void leaveGame()
	{
		if (MainCanvas.state == 5)
		{
			// With no lives left, the next update calls finish(false).
			canvas.intro.lives = 0;
			waitState(3);
		}
	}

	/** Item 0, then New game or Continue, and the game once loaded. */
	private static IntroScene play(int choice)
	{
		choose(0);
		press(FIRE);
		waitState(21);
		if (choice == 1)
			press(DOWN);
		press(FIRE);
		// The story scroll, state 25, may come before the game; SOFT2 leaves it.
		if (MainCanvas.state == 25)
			press(SOFT2);
		waitState(5);
		return canvas.intro;
	}

	@Test
	public void newGameMovesFiresHitsAndLosesLives()
	{
		Platform.deleteRecord("cj_gameData");
		IntroScene scene = play(0);
		// These are the start values of a new IntroScene.
		assertEquals(1, scene.level);
		assertEquals(3, scene.lives);
		int x = scene.fighterX;
		// Each frame of the hold moves the fighter 4 pixels, up to viewWidth - 6.
		hold(RIGHT, 300);
		assertTrue(scene.fighterX > x);
		// The triangle's base is at fighterY + 6, so 4 pixels below the centre is inside it.
		assertEquals(0xFFFFFF, pixel(scene.fighterX, scene.fighterY + 4));

		// The shot starts 14 above the fighter and rises 8 a frame while the level 1 alien falls
		// 2, so they meet within a few frames and score 500 * 1.
		scene.aliens.addElement(new int[] {scene.fighterX, scene.fighterY - 60});
		press(FIRE);
		waitFor(() -> scene.score >= 500);

		// Only 2 pixels apart, the two overlap (both gaps are under 12), so the next update takes
		// a life.
		scene.aliens.addElement(new int[] {scene.fighterX, scene.fighterY - 2});
		waitFor(() -> scene.lives == 2);
	}

	@Test
	public void clearingALevelShowsTheDialogSavesAndGoesOn()
	{
		IntroScene scene = play(0);
		// Once the aliens already falling are gone, the level ends and {level + 1, score, lives} =
		// {2, 0, 3} is saved.
		scene.toSpawn = 0;
		waitFor(() -> IntroScene.activeDialog != null);
		assertArrayEquals(new int[] {2, 0, 3}, Platform.readRecord("cj_gameData"));
		// no pause while the dialog is open
		canvas.hideNotify();
		assertFalse(MainCanvas.gamePaused);
		canvas.showNotify();
		press(FIRE);
		assertNull(IntroScene.activeDialog);
		assertEquals(2, scene.level);
		// FIRE closes the dialog and starts level 2 with 5 + 5 * 2 = 15 aliens.
		assertEquals(15, scene.toSpawn);
	}

	@Test
	public void gameOverRanksTheScoreAddsPointsAndReturnsToMenu()
	{
		IntroScene scene = play(0);
		int points = MainCanvas.points[5];
		// The last life is lost at level 3, so cleared = 2 and finish adds points[0], which the
		// assertion expects to be 15.
		scene.level = 3;
		scene.score = 6500;
		scene.lives = 1;
		scene.aliens.addElement(new int[] {scene.fighterX, scene.fighterY - 2});
		waitState(20);
		waitState(3);
		assertEquals(0, MainCanvas.menuIndex);
		// 6500 beats 6000 at index 1; 6000 to 2000 move down one place and 1000 drops out.
		int[] ranking = {7000, 6500, 6000, 5000, 4000, 3000, 2000};
		assertArrayEquals(ranking, MainCanvas.rankValues);
		// what the next start reads
		assertArrayEquals(ranking, Platform.readRecord("cj_rank"));
		// level 2 cleared
		assertEquals(points + 15, MainCanvas.points[5]);
		assertFalse(Platform.recordExists("cj_gameData"));
	}

	@Test
	public void continueResumesTheSavedGameOrStartsANewOne()
	{
		Platform.writeRecord("cj_gameData", new int[] {3, 12345, 2});
		IntroScene scene = play(1);
		assertEquals(3, scene.level);
		assertEquals(12345, scene.score);
		assertEquals(2, scene.lives);
		// Continue takes the saved level 3, so 5 + 5 * 3 = 20 aliens.
		assertEquals(20, scene.toSpawn);
		scene.lives = 0;
		// finish deletes the saved game, so the next Continue finds none.
		waitState(3);

		// no saved game: the story scroll and a new game
		choose(0);
		press(FIRE);
		waitState(21);
		press(DOWN);
		press(FIRE);
		waitState(25);
		press(SOFT2);
		waitState(5);
		assertEquals(1, canvas.intro.level);
		assertEquals(0, canvas.intro.score);
	}

	@Test
	public void theScoreGoesIntoTheRankingAndTheLowestDropsOut()
	{
		// Each row holds a score, then the ranking expected. A tie is not greater, so 6000 goes
		// after the 6000 already there, and 1000 leaves the ranking unchanged.
		int[][] cases = {
			{6000, 7000, 6000, 6000, 5000, 4000, 3000, 2000},
			{9000, 9000, 7000, 6000, 5000, 4000, 3000, 2000},
			{1000, 7000, 6000, 5000, 4000, 3000, 2000, 1000},
		};
		for (int[] c : cases)
		{
			MainCanvas.rankValues = RANKING.clone();
			IntroScene scene = new IntroScene();
			scene.score = c[0];
			scene.finish(false);
			assertArrayEquals("score " + c[0], java.util.Arrays.copyOfRange(c, 1, 8), MainCanvas.rankValues);
		}
	}

	@Test
	public void clearingAllFiveLevelsEarnsTheLevelsAndTheBonusOfTheScoresBand()
	{
		// Each pair is {score, bonus}. 200000 is not above 200000, so it gets 10, while 50000 and
		// 100000 reach their bands.
		int[][] bands = {{49999, 0}, {50000, 5}, {100000, 10}, {200000, 10}, {200001, 15}};
		for (int[] band : bands)
		{
			int points = MainCanvas.points[5];
			IntroScene scene = new IntroScene();
			scene.level = 5;
			scene.score = band[0];
			scene.finish(true);
			assertEquals("score " + band[0], band[1], MainCanvas.points[4]);
			// cleared = 5 adds points[0] to points[3], which the test expects to sum to 60, and
			// then the bonus.
			assertEquals("score " + band[0], points + 60 + band[1], MainCanvas.points[5]);
		}
		// level 1 is the trial
		int points = MainCanvas.points[5];
		// A new scene is at level 1, so cleared = 0 and the loop from 2 adds nothing.
		new IntroScene().finish(false);
		assertEquals(points, MainCanvas.points[5]);
	}

	@Test
	public void numbersOfDifferentLengthsEndOnTheSameRightEdge()
	{
		int cell = MainCanvas.scoreImage.getWidth() / 10;
		// 7 has one digit, so five empty cells come before it; 123456 fills all six.
		assertEquals(5 * cell, IntroScene.numberOffset(7));
		assertEquals(0, IntroScene.numberOffset(123456));

		// a strip whose cell d is the colour d + 1
		int[] strip = new int[10 * 2];
		// Pixel i has the colour i / 2 + 1, so the 2-pixel cell d has the colour d + 1.
		for (int i = 0; i < strip.length; i++)
			strip[i] = 0xFF000000 | (i / 2 + 1);
		Image digits = Image.createRGBImage(strip, 20, 1, false);
		Image screen = Image.createImage(20, 1);
		// From x 0 + 6, the digits 9, 0 and 7 draw the colours 10, 1 and 8 two pixels each; the
		// rest of the new image stays white.
		IntroScene.drawNumber(digits, 907, 6, 0, 0, screen.getGraphics());
		int[] row = new int[20];
		screen.getRGB(row, 0, 20, 0, 0, 20, 1);
		int[] drawn = new int[20];
		for (int i = 0; i < 20; i++)
			drawn[i] = row[i] & 0xFFFFFF;
		int w = 0xFFFFFF;
		assertArrayEquals(new int[] {w, w, w, w, w, w, 10, 10, 1, 1, 8, 8, w, w, w, w, w, w, w, w}, drawn);
	}
}
