package com;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import util.Platform;

/**
 * The game: a vertical shooter of five levels. The fighter moves with the arrow keys or 2/4/6/8
 * and fires its laser with fire/5; aliens come down from the top.
 */
public final class IntroScene
{
	/**
	 * The text of the dialog that a cleared level shows, or null.
	 */
	public static String activeDialog = null;

	private static final int LEVELS = 5;

	// fighter and aliens are squares of this size
	private static final int SIZE = 12;

	private static final int FIGHTER_SPEED = 4;

	private static final int SHOT_SPEED = 8;

	private static final int SHOT_LENGTH = 8;

	private static final int SPAWN_FRAMES = 20;

	// numbers are right-aligned on this many digits
	private static final int DIGITS = 6;

	private static final String SAVE = "cj_gameData";

	public int progress = 0;

	int level = 1;

	int score = 0;

	int lives = 3;

	// aliens still to come this level
	int toSpawn;

	// int[] {x, y} of each alien's and each shot's centre
	Vector aliens = null;

	Vector shots = null;

	int fighterX;

	int fighterY;

	boolean gameOver = false;

	private int ticks;

	private final Random random = new Random();

	/**
	 * One step of loading; the level is set up when progress reaches 100.
	 */
	public void load(int step)
	{
		progress = Math.min(100, progress + step);
		if (progress == 100)
			startLevel(level);
	}

	/**
	 * Takes level, score and lives from the saved game, if there is one, before loading starts.
	 */
	public void loadSavedGame()
	{
		if (progress == 0 && Platform.recordExists(SAVE))
		{
			int[] saved = Platform.readRecord(SAVE);
			level = saved[0];
			score = saved[1];
			lives = saved[2];
		}
	}

	private void startLevel(int _level)
	{
		level = _level;
		aliens = new Vector();
		shots = new Vector();
		toSpawn = 5 + 5 * level;
		ticks = 0;
		fighterX = Platform.viewWidth / 2;
		fighterY = Platform.viewHeight - SIZE;
	}

	public void update()
	{
		if (activeDialog != null)
		{
			if (MainCanvas.isJustPressed(32) || MainCanvas.isJustPressed(32784))
			{
				activeDialog = null;
				startLevel(level + 1);
			}
			return;
		}
		int half = SIZE / 2;
		if (MainCanvas.isHeld(16388))
			fighterX = Math.max(half, fighterX - FIGHTER_SPEED);
		if (MainCanvas.isHeld(65544))
			fighterX = Math.min(Platform.viewWidth - half, fighterX + FIGHTER_SPEED);
		if (MainCanvas.isHeld(4097))
			fighterY = Math.max(half, fighterY - FIGHTER_SPEED);
		if (MainCanvas.isHeld(262146))
			fighterY = Math.min(Platform.viewHeight - half, fighterY + FIGHTER_SPEED);
		if (MainCanvas.isJustPressed(32784))
			shots.addElement(new int[] {fighterX, fighterY - half - SHOT_LENGTH});
		if (toSpawn > 0 && ++ticks % SPAWN_FRAMES == 0)
		{
			aliens.addElement(new int[] {half + random.nextInt(Platform.viewWidth - SIZE), -half});
			toSpawn--;
		}
		for (int i = shots.size() - 1; i >= 0; i--)
		{
			int[] shot = (int[]) shots.elementAt(i);
			shot[1] -= SHOT_SPEED;
			if (shot[1] + SHOT_LENGTH < 0)
				shots.removeElementAt(i);
		}
		for (int i = aliens.size() - 1; i >= 0; i--)
		{
			int[] alien = (int[]) aliens.elementAt(i);
			alien[1] += 1 + level;
			if (shootDown(alien))
			{
				aliens.removeElementAt(i);
				score += 500 * level;
			}
			else if (alien[1] + half >= Platform.viewHeight
					|| (Math.abs(alien[0] - fighterX) < SIZE && Math.abs(alien[1] - fighterY) < SIZE))
			{
				aliens.removeElementAt(i);
				lives--;
			}
		}
		if (lives <= 0)
			finish(false);
		else if (toSpawn == 0 && aliens.isEmpty())
		{
			if (level == LEVELS)
				finish(true);
			else
			{
				activeDialog = "第" + level + "关完成";
				Platform.writeRecord(SAVE, new int[] {level + 1, score, lives});
			}
		}
	}

	// removes the shot that hits the alien, if one does
	private boolean shootDown(int[] alien)
	{
		for (int i = shots.size() - 1; i >= 0; i--)
		{
			int[] shot = (int[]) shots.elementAt(i);
			if (Math.abs(shot[0] - alien[0]) <= SIZE / 2 + 1 && shot[1] <= alien[1] + SIZE / 2
					&& shot[1] + SHOT_LENGTH >= alien[1] - SIZE / 2)
			{
				shots.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * The end of the game: the score goes into the ranking, the QQ points of the cleared levels
	 * (none for level 1, the trial) and, with all five cleared, the bonus of the score's band are
	 * added to points[5], and the saved game is cleared.
	 */
	void finish(boolean allCleared)
	{
		int[] rank = MainCanvas.rankValues;
		for (int i = 0; i < rank.length; i++)
		{
			if (score > rank[i])
			{
				System.arraycopy(rank, i, rank, i + 1, rank.length - i - 1);
				rank[i] = score;
				break;
			}
		}
		Platform.writeRecord("cj_rank", rank);

		int[] points = MainCanvas.points;
		int cleared = allCleared ? LEVELS : level - 1;
		for (int i = 2; i <= cleared; i++)
			points[5] += points[i - 2];
		if (allCleared)
		{
			points[4] = (score > 200000) ? 15 : (score >= 100000) ? 10 : (score >= 50000) ? 5 : 0;
			points[5] += points[4];
		}
		Platform.deleteRecord(SAVE);
		gameOver = true;
	}

	public void paint(Graphics g)
	{
		int half = SIZE / 2;
		g.setColor(0x000000);
		g.fillRect(0, 0, Platform.viewWidth, Platform.viewHeight);
		g.setColor(0xFF0000);
		for (int i = 0; i < shots.size(); i++)
		{
			int[] shot = (int[]) shots.elementAt(i);
			g.fillRect(shot[0] - 1, shot[1], 2, SHOT_LENGTH);
		}
		g.setColor(0x00FF00);
		for (int i = 0; i < aliens.size(); i++)
		{
			int[] alien = (int[]) aliens.elementAt(i);
			g.fillRect(alien[0] - half, alien[1] - half, SIZE, SIZE);
		}
		g.setColor(0xFFFFFF);
		g.fillTriangle(fighterX, fighterY - half, fighterX - half, fighterY + half, fighterX + half, fighterY + half);

		Image life = MainCanvas.lifeImage;
		for (int i = 0; i < lives; i++)
			g.drawImage(life, 2 + i * (life.getWidth() + 2), 2, Graphics.TOP | Graphics.LEFT);
		drawNumber(MainCanvas.scoreImage, score, numberOffset(score),
				Platform.viewWidth - 2 - DIGITS * (MainCanvas.scoreImage.getWidth() / 10), 2, g);

		if (activeDialog != null)
		{
			int top = Platform.viewHeight / 2 - 30;
			g.setColor(0x000080);
			g.fillRect(20, top, Platform.viewWidth - 40, 60);
			g.setColor(0xFFFFFF);
			g.drawRect(20, top, Platform.viewWidth - 40, 60);
			g.drawString(activeDialog, Platform.viewWidth / 2, top + 10, Graphics.HCENTER | Graphics.TOP);
			g.drawString(Labels.confirmLabel, Platform.viewWidth / 2, top + 34, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Drops the level.
	 */
	public void dispose()
	{
		aliens = null;
		shots = null;
	}

	/**
	 * Frees what the scene keeps in statics.
	 */
	public static void releaseAll()
	{
		activeDialog = null;
	}

	/**
	 * Clears the points total that was just sent.
	 */
	public static void reset()
	{
		MainCanvas.points[5] = 0;
	}

	/**
	 * The offset that puts value's last digit where the last of DIGITS digits would stand.
	 */
	public static int numberOffset(int value)
	{
		return (DIGITS - Integer.toString(value).length()) * (MainCanvas.scoreImage.getWidth() / 10);
	}

	/**
	 * Draws each digit of value from digits, a strip of ten cells 0 to 9, from x + offset.
	 */
	public static void drawNumber(Image digits, int value, int offset, int x, int y, Graphics g)
	{
		String text = Integer.toString(value);
		int width = digits.getWidth() / 10;
		for (int i = 0; i < text.length(); i++)
		{
			g.drawRegion(digits, (text.charAt(i) - '0') * width, 0, width, digits.getHeight(),
					Sprite.TRANS_NONE, x + offset + i * width, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
