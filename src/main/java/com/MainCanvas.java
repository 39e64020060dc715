/*
 * Runs the whole front end of a game on a full-screen canvas. A thread started in the constructor
 * runs update, repaint and serviceRepaints at most once every 70 ms, and update and paint both
 * branch on the static state number. changeState is the only caller of setStateActive, which
 * builds sprites, text and images when a state is entered, so each state's resources exist before
 * its first update or paint; upload completion is the one place that writes state directly. Key
 * events set bits in keysDown, and updateKeys turns them into once-per-frame presses. Each state
 * reads those bits to move a menu index, scroll wrapped text or jump to another state. Most fields
 * are static and shared; the key callbacks synchronize with updateKeys on this canvas.
 */
package com;

import com.nokia.mid.ui.FullCanvas;

import d2.AnimatedSprite;
import d2.SpriteSheet;
import util.Callback;
import util.Platform;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can run the frame loop on its own thread, and passes
 * itself to Platform.setCallback in initGame.
 */
public final class MainCanvas extends FullCanvas implements Runnable, Callback, Labels
{
	public static MainMidlet midlet;

	/**
	 * Minimum gap between frames in run; 70 ms caps the loop near 14 frames per second (1000 /
	 * 70).
	 */
	private static long frameDelayMs = 70L;

	public static Thread gameThread=null;

	/**
	 * Set when a main-menu move increments the index and restarts the menu sprite on sequence 0;
	 * cleared once the reels have shifted at frame 4.
	 */
	public boolean spinUp = false;

	/**
	 * Counterpart for a decrementing move: set with sequence 1 and cleared after the reels shift
	 * at frame 3.
	 */
	public boolean spinDown = false;

	/**
	 * False while the main-menu sprite is still animating. State 3 recomputes it each frame as "on
	 * the last frame", and moveSelection ignores input in state 3 while it is false.
	 */
	public boolean menuReady = true;

	/**
	 * One image per recommendation page, loaded from /0.png to /4.png on entry to state 30 and
	 * dropped when leaving it.
	 */
	public Image[] pageImages = new Image[5];

	public static AnimatedSprite menuSprite=null;

	/**
	 * Three sprites showing the previous, current and next main-menu entries; the middle one plays
	 * animation 20 + menuIndex.
	 */
	public static AnimatedSprite[] reels = null;

	public static ScoreUploader uploader=null;

	/**
	 * Score values; only index 5 is read here, as the score shown and uploaded in states 29 and
	 * 19.
	 */
	public static int[]points = {15,15,15,15,0,0,0};


	/**
	 * Step of the upload in state 19: 0 starts sending, 1 waits for a result, 99 returns to state
	 * 29.
	 */
	public static int sendState;
	/**
	 * Selects the upload flow in state 19; only mode 0 has handling.
	 */
	public static int uploadMode;
	/**
	 * Sub-page of state 29: 0 shows pointsText, 1 is number entry over uploadText, 2 shows
	 * arenaText, 3 draws a fixed list of lines.
	 */
	public static int pageState;

	/**
	 * Current page in state 30, kept between 0 and otherGamePng.length - 1 by the left and right
	 * keys.
	 */
	public static int pageIndex=0;
	/**
	 * Digits typed on sub-page 1 of state 29. Trimmed to 13 characters each frame, and set to "0"
	 * if still empty when confirmed.
	 */
	public static StringBuffer qqNumber=new StringBuffer();

	/**
	 * Only column 0 is read, as the loop mode of each of the three reels.
	 */
	public static byte[][] reelFrames={
		{0,1},
		{0,1},
		{0,1},
		{0,1},
		{0,1},
		{0,1},
		{0,1},
		{0,1},
		{0,1}
	};

	/**
	 * Collision rectangles of the menu sprite as x, y, width, height, copied from rectBuffer; the
	 * reels are centred on the first three.
	 */
	public static int[][] reelRects = new int[4][4];

	/**
	 * Receives up to four rectangles of four ints each from getCollisionRects.
	 */
	public static int[] rectBuffer = new int[16];

	public static int rectCount = 0;

	/**
	 * High-score table drawn in state 22; replaced at start-up by the cj_rank record when it
	 * exists.
	 */
	public static int[] rankValues = {7000, 6000, 5000, 4000, 3000, 2000, 1000};

	public static byte soundId = 1;

	public static String[] textLines = null;

	/**
	 * Current screen. It is -1 before initGame, so the first changeState has no previous state to
	 * deactivate.
	 */
	public static int state = -1;

	/**
	 * Selected item in the active menu. Each screen opened from the main menu sets it back to its
	 * own item on return; for example, leaving state 30 restores 3.
	 */
	public static int menuIndex = 0;

	/**
	 * Which start option was confirmed in state 21; a value of 1 makes state 27 load the saved
	 * game.
	 */
	public static int selectedChoice = 0;

	/**
	 * Item count passed to moveSelection: 9 in the main menu and 2 on the choice screens of states
	 * 1, 21 and 23.
	 */
	public static int menuItemCount = -1;
	
	/**
	 * Scroll text offset in lines.
	 */
	public static int scrollOffset = 0;
	
	/**
	 * Number of scroll text lines that fit on the screen.
	 */
	public static int visibleLines = 0;

	public static SpriteSheet spriteSheet = null;

	public static AnimatedSprite mainSprite = null;

	public static AnimatedSprite overlaySprite = null;

	/**
	 * Frames since start; stateTicks below counts frames since the last changeState.
	 */
	public static int ticks = 0;

	public static int stateTicks = 0;

	/**
	 * Gameplay scene, created on entry to state 27 and updated and painted in state 5.
	 */
	IntroScene intro = null;

	public static Font font;
	/**
	 * Width of one wide glyph in the font, used as a unit for text positions.
	 */
	public static int cjkWidth;
	public static int lineHeight;
	public static Image lifeImage = null;
	public static Image scoreImage = null;

	/**
	 * keysDown holds bits for keys now down, keysPrev the previous frame's bits, keysPressed the
	 * bits that went down this frame, and heldTicks counts frames with any key down.
	 */
	public static int keysDown;
	public static int keysPrev;
	public static int keysPressed;
	public static int heldTicks;

	/**
	 * Set by pauseGame and cleared by resumeGame; keyPressed ignores keys while it is set.
	 */
	public static boolean paused;

	/**
	 * Usually the state passed to the most recent changeState call from update.
	 */
	public int pendingState = -1;
	/**
	 * Set to 25 or 27 when a game is started from state 21; entering state 27 clears a value of
	 * 27.
	 */
	public int queuedState = -1;

	private static long lastFrameTime;
	private static long now = 0;

	/**
	 * While set, update only watches for keys 64 and 128 to resume, paint draws the pause screen,
	 * and run calls Platform.onPause instead of onFrame.
	 */
	public static boolean gamePaused = false;

	/**
	 * Loop condition of run; cleared when state 9 is entered.
	 */
	public boolean running = true;

	/**
	 * Graphics of the paint call in progress; null outside paint.
	 */
	public static Graphics currentGraphics = null;

	/**
	 * True once setScrollText has split the text, so calling it again each frame does not rebuild
	 * the lines.
	 */
	public static boolean scrollActive = false;
	/**
	 * Working values of setScrollText, kept static between calls; only resetScroll puts them back
	 * to their starting values.
	 */
	public static int scrollLength;
	public static int scrollPos;
	public static int lineWidth = 0;
	public static int lineCount = 0;
	public static String[] scrollLines = null;

	/**
	 * True when any bit of key went down this frame, so a mask such as 32784 (16 | 32768) accepts
	 * either of two keys.
	 */
	public static final boolean isJustPressed(int key)
	{
		if ((keysPressed & key) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * True while any bit of key is down, including frames after the first press.
	 */
	public static final boolean isHeld(int key) {
		if ((keysDown & key) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Starts the frame thread, then loads the font metrics, the shared images, the sound and any
	 * stored rank table, and finally enters state 1 through initGame. The sound is loaded but
	 * stays disabled until the player chooses in state 1.
	 */
	public MainCanvas(MainMidlet _midlet)
	{
		midlet = _midlet;
		MainMidlet.splash=null;

		gameThread = new Thread(this);
		gameThread.start();

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		cjkWidth = font.stringWidth("字");
		lineHeight = font.getHeight();

		lifeImage = Platform.loadImage("/life.png", true);
		scoreImage = Platform.loadImage("/gamescore.png", true);

		Platform.loadSound("0.dot", -1);
		Platform.soundEnabled = false;
		
		if(Platform.recordExists("cj_rank"))
			rankValues = Platform.readRecord("cj_rank");
		
		IntroScene.releaseAll();
		initGame();
	}

	/**
	 * Called once per frame from update. XOR with the previous bits keeps only changes, and AND
	 * with keysDown keeps only keys that went down: previous 0b0001 and now 0b0011 give pressed
	 * 0b0010. It is synchronized with the key callbacks so a press cannot land between the two
	 * reads.
	 */
	private final synchronized void updateKeys()
	{
		keysPressed = (keysPrev ^ keysDown) & keysDown;
		keysPrev = keysDown;

		if (keysDown == 0)
		{
			heldTicks = 0;
		}
		else
			heldTicks++;

		// soft keys only stay down for a single frame
		keysDown &= ~32;
		keysDown &= ~64;
	}

	/**
	 * Codes go through Math.abs, so a negative code such as -1 maps like 1. Presses are dropped
	 * while the game is hidden.
	 */
	protected final synchronized void keyPressed(int keyCode) {
		if (paused) {
			return;
		}
		keysDown |= keyToMask(Math.abs(keyCode));
	}

	/**
	 * Releases are not filtered by paused, so keys let go while the canvas is hidden are still
	 * cleared.
	 */
	protected final synchronized void keyReleased(int keyCode) {
		keysDown &= ~keyToMask(Math.abs(keyCode));
	}

	// Maps navigation/soft key codes and the QWERTY letter keys used as digits to key bits.
	private final int keyToMask(int key) {
		// Each code gets one bit. The letter bits pair with navigation bits in the masks used by
		// update: 4097 = 1 | 4096 (code 116), 262146 = 2 | 262144 (code 98), 16388 = 4 | 16384
		// (code 102), 65544 = 8 | 65536 (code 104) and 32784 = 16 | 32768 (code 103). Unknown
		// codes give 0 and set nothing.
		switch (key)
		{
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 4;
		case 4:
			return 8;
		case 5:
			return 16;
		case 6:
			return 32;
		case 7:
			return 64;
		case 11:
			return 128;
		case 98:
			return 262144;
		case 102:
			return 16384;
		case 103:
			return 32768;
		case 104:
			return 65536;
		case 106:
			return 256;
		case 109:
			return 1024;
		case 110:
			return 524288;
		case 114:
			return 2048;
		case 116:
			return 4096;
		case 117:
			return 512;
		case 118:
			return 131072;
		case 121:
			return 8192;
		default:
			return 0;
		}
	}

	/**
	 * Registers this canvas with Platform and enters the sound-choice screen. changeState(1) runs
	 * that state's setup, which loads the sprite sheet that every later screen draws from.
	 */
	private void initGame()
	{
		Platform.setSoundId(soundId);
		Platform.setCallback(this);

		changeState(1);
	}

	/**
	 * Handles one wrap-around step over itemCount items and reports whether the index changed.
	 * 4097 steps back and 262146 steps forward; with itemCount 9, a forward step from 8 gives 0
	 * and a backward step from 0 gives 8. In state 3 input is refused until the menu animation has
	 * finished.
	 */
	public final boolean moveSelection(int itemCount)
	{
		int previous = menuIndex;
		if (!menuReady && (state == 3))
		{
			return false;
		}

		if (isJustPressed(4097))
		{
			if (menuIndex > 0)
				menuIndex--;
			else
				menuIndex = itemCount - 1;
		}
		else if (isJustPressed(262146))
		{
			if (menuIndex < itemCount - 1)
				menuIndex++;
			else
				menuIndex = 0;
		}
		if (previous != menuIndex)
		{
			return true;
		}
		return false;
	}

	/**
	 * Runs one frame of logic: the counters, key edge detection, then the handler for the current
	 * state. Transitions go through changeState so the new state's setup runs before the state is
	 * drawn. While paused, no state logic and no Platform.afterUpdate run.
	 */
	private void update()
	{
		stateTicks++;
		ticks++;
		this.updateKeys();

		if (!gamePaused) {
			switch (state)
			{
			// Sound-choice screen: item 0 turns sound on and starts the looped track, the other
			// item turns it off, and either way state 2 follows.
			case 1:
				if (isJustPressed(32) || isJustPressed(32784))
				{
					if (menuIndex == 0)
					{
						Platform.soundEnabled = true;
						Platform.playSound("0.dot", -1);
					}
					else
					{
						Platform.soundEnabled = false;
						Platform.stopSound();
					}
					this.changeState((pendingState = 2));
				}
				else if (this.moveSelection(menuItemCount))
				{
					mainSprite.setSequence(menuIndex);
				}
				mainSprite.update(false);

				break;
			// About screen. Each press scrolls one line, keeping scrollOffset between 0 and
			// textLines.length - visibleLines.
			case 8:
				if (isJustPressed(64)||isJustPressed(128))
				{
					menuIndex=7;
					this.changeState((pendingState = 3));
				}else if(isJustPressed(4097)){
					if(scrollOffset>0) scrollOffset--;
				}else if(isJustPressed(262146)){
					if(scrollOffset<(textLines.length-visibleLines)) scrollOffset++;
				}
				break;
			// Start screen with two choices; item 0 begins a new game through the scrolling intro
			// of state 25.
			case 21:
				mainSprite.update(false);
				if(isJustPressed(64)||isJustPressed(128))
				{
					menuIndex=0;
					pendingState=3;
					this.changeState(pendingState);
				}else if(isJustPressed(32)||isJustPressed(32784))
				{
					if(menuIndex==0){
						pendingState=25;
						queuedState=25;
						selectedChoice=menuIndex;
					} else {
						// Without a saved game the second choice falls back to the same intro
						// scroll as a new game, and state 27 loads no saved data.
						if(!Platform.recordExists("cj_gameData")){
							pendingState=25;
							selectedChoice=0;
						} else {
							pendingState=27;
							queuedState=pendingState;
							selectedChoice=menuIndex;
						}
					}
					this.changeState(pendingState);
				}else if(this.moveSelection(menuItemCount)){
					mainSprite.setSequence(menuIndex);
				}
				break;
			// Loading screen. Each frame asks the scene to load further; at progress 100 it
			// releases shared scene data and starts play in state 5. The overlay animation
			// advances only on frames where progress is a multiple of 3.
			case 27:
				if (selectedChoice == 1) {
					intro.loadSavedGame();
				}
				intro.load(1);
				if (intro.progress == 100) {
					IntroScene.releaseAll();
					pendingState = 5;
					this.changeState(pendingState);
				} else if (intro.progress % 3 == 0) {
					overlaySprite.update(false);
				}
				break;
			// Main menu with nine items. A move restarts the menu sprite from frame 0 (sequence 0
			// for a forward step, 1 for a backward one) and flags the reels to shift once the
			// sprite reaches a set frame.
			case 3:
				if(this.moveSelection(menuItemCount))
				{
					System.out.println("menuItemIndex = "+menuIndex);
					if(isJustPressed(262146))
					{
						menuSprite.setFrame(0);
						menuSprite.setSequence(0);
						spinUp=true;
						menuReady=true;
					}else if(isJustPressed(4097))
					{
						menuSprite.setFrame(0);
						menuSprite.setSequence(1);
						spinDown=true;
						menuReady=true;
					}
				}
				else if((isJustPressed(32)|| isJustPressed(32784))&& menuReady){

					// Each item opens its own screen, which sets menuIndex back to the same item
					// when it returns here. Items that lead to a menu of their own set
					// menuItemCount and reset menuIndex first.
					switch (menuIndex)
					{
						case 0:
							menuItemCount=2;
							menuIndex=0;
							pendingState=21;
							this.changeState(pendingState);
							break;
						case 5:
							menuIndex=0;
							menuItemCount=2;
							pendingState=23;
							this.changeState(pendingState);
							break;
						// Item 1 asks the platform to open a web page and stays in the menu.
						case 1:
							try{
								MainMidlet.instance.platformRequest("http://g.3g.qq.com/g/s?aid=g_cp_adver&series=E62");
							}catch (ConnectionNotFoundException ex)
							{
								ex.printStackTrace();
							}
							if("E62".equals("N7370")|| "E62".equals("N6230i")||"E62".equals("N7260")||"E62".equals("N6101"))
							{
								changeState(9);
							}
							break;
						// Item 8 quits through state 9.
						case 8:
							changeState(9);
							break;
						case 3:
							menuItemCount=4;
							menuIndex=0;
							pageIndex=0;
							pendingState=30;
							this.changeState(pendingState);
							break;
						case 2:
							menuIndex=0;
							menuItemCount=3;
							pendingState=29;
							this.changeState(pendingState);
							break;
						case 4:
							pendingState=22;
							this.changeState(pendingState);
							break;
						case 6:
							menuIndex=0;
							menuItemCount=2;
							pendingState=6;
							this.changeState(pendingState);
							break;
						case 7:
							pendingState=8;
							this.changeState(pendingState);
							break;
					}
				}
				// The collision rectangles move with the sprite's current frame, so they are
				// copied every frame and the reels are re-centred on them below.
				menuSprite.update(false);

				rectCount = menuSprite.getCollisionRects(rectBuffer, 0);
				for (int i = 0; i < rectCount; i++)
				{
					for (int j = 0; j < 4; j++)
						reelRects[i][j] = rectBuffer[i * 4 + j];
				}
				// Forward step: reel 0 takes reel 1's animation, reel 1 takes reel 2's, and reel 2
				// moves on to the next item, wrapping to 20 when the new index is 8. From index 7
				// the reels are 26, 27, 28; after the step to 8 they are 27, 28, 20, so the middle
				// reel shows 20 + menuIndex.
				if (spinUp)
				{
					if (menuSprite.getFrame() == 4)
					{
						for (int i = 0; i < 3; i++)
						{
							if (i == 2)
							{
								if (menuIndex == 8)
									reels[i].setAnimation(20, true, true, false);
								else
									reels[i].setAnimation(reels[i].getAnimation() + 1, true, true, false);
								spinUp = false;
							}
							else
								reels[i].setAnimation(reels[i + 1].getAnimation(), true, true, false);
						}
					}
				}
				else if (spinDown && (menuSprite.getFrame() == 3))
				{
					for (int i = 2; i >= 0; i--)
					{
						if (i == 0)
						{
							if (menuIndex == 0)
								reels[i].setAnimation(28, true, true, false);
							else
								reels[i].setAnimation(reels[i].getAnimation() - 1, true, true, false);
							spinDown = false;
						}
						else
						{
							reels[i].setAnimation(reels[i - 1].getAnimation(), true, true, false);
						}
					}
				}
				// Centre of each rectangle: x + width / 2, y + height / 2.
				for (int i = 0; i < 3; i++)
				{
					reels[i].setPosition(reelRects[i][0] + reelRects[i][2] / 2, reelRects[i][1] + reelRects[i][3] / 2);
				}
				// The menu accepts the next move or confirm only while its sprite sits on the last
				// frame, where HOLD_LAST keeps it.
				if (menuSprite.getFrame() == (menuSprite.getFrameCount() - 1))
					menuReady = true;
				else
					menuReady = false;
				mainSprite.update(false);
				break;
			// Title screen after the sound choice: waits for key bit 16 (code 5), then opens the
			// main menu at item 0.
			case 2:
				if (isJustPressed(16))
				{
					menuIndex=0;
					this.changeState((pendingState = 3));
				}
				mainSprite.update(true);

				break;
			// Gameplay: the scene runs itself until it reports gameOver, and then the end
			// animation of state 20 plays.
			case 5:
				if(intro !=null)
					intro.update();
				if(intro !=null && intro.gameOver)
					this.changeState((pendingState = 20));
				break;
			// Returns to the main menu at item 0 once the end animation reaches its last frame.
			case 20:
				if (mainSprite.getFrame() == (mainSprite.getFrameCount() - 1))
				{
					menuIndex=0;
					this.changeState(3);
					menuItemCount=9;
				}
				mainSprite.update(false);
				break;
			// Sound-settings screen reached from menu item 5. It uses the same choice rule as
			// state 1, and both confirm and back return to item 5.
			case 23:

				if(isJustPressed(32)||isJustPressed(32784))
				{
					if(menuIndex==0){
						Platform.soundEnabled = true;
						Platform.playSound("0.dot", -1);
					}else
					{
						Platform.soundEnabled = false;
						Platform.stopSound();
					}
					menuIndex=5;
					this.changeState((pendingState = 3));
				}else if(isJustPressed(64)||
						isJustPressed(128)){
					menuIndex=5;
					this.changeState((pendingState=3));
				}else if(moveSelection(menuItemCount))
				{
					mainSprite.setSequence(menuIndex);
				}
				mainSprite.update(false);
				break;
			// Recommendation pages. Confirm asks the platform to open a web page chosen by
			// pageIndex; leaving drops the page images.
			case 30:
				if(isJustPressed(64)||isJustPressed(128))
				{
					pageImages = null;
					menuIndex=3;
					this.changeState((pendingState = 3));
				}
				else if(isJustPressed(32)|| isJustPressed(32784))
				{
					try{
						if(pageIndex==0)
							midlet.platformRequest("http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2009021800003&chargeMethod=S&feeType=F&series=E62");
						else if(pageIndex==1){
							midlet.platformRequest("http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2008112500006&chargeMethod=S&feeType=F&series=E62");
						}
						else if(pageIndex==2){
							MainMidlet.instance.platformRequest("http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2009061500001&chargeMethod=S&feeType=F&series=E62");
						}
						else if(pageIndex==3){
							midlet.platformRequest("http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2009062200002&chargeMethod=S&feeType=F&series=E62");
						}
						else if(pageIndex==4){
							midlet.platformRequest("http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2009072300019&chargeMethod=S&feeType=F&series=E62");
						}
					}catch (ConnectionNotFoundException ex)
					{
						ex.printStackTrace();
					}
					if("E62".equals("N7370")|| "E62".equals("N6230i")||"E62".equals("N7260")||"E62".equals("N6101"))
					{
						changeState(9);
					}
				}
				else if(isJustPressed(16388)){
					if(pageIndex>0) pageIndex--;
					textLines = wrapText(otherGameText[pageIndex], Platform.screenWidth-48);
					scrollOffset = 0;
					// With a screen height of 208 and a lineHeight of 13, (208 - 10) / 14 gives 14
					// visible lines.
					visibleLines = (Platform.screenHeight-10)/(lineHeight+1);
				}else if(isJustPressed(65544)){
					if(pageIndex<otherGamePng.length-1) pageIndex++;
					textLines = wrapText(otherGameText[pageIndex], Platform.screenWidth-48);
					scrollOffset = 0;
					visibleLines = (Platform.screenHeight-10)/(lineHeight+1);
				}else if(isJustPressed(4097)){
					if(scrollOffset>0) scrollOffset--;
				}else if(isJustPressed(262146)){
					if(scrollOffset<(textLines.length-visibleLines)) scrollOffset++;
				}
				break;
			// Score pages, switched by pageState. On pages 0, 2 and 3, key 64 or 128 returns to
			// menu item 2; on page 1 those keys go back to page 0.
			case 29:
				switch (pageState)
				{
				case 0:
					if(isJustPressed(32))
					{
						textLines = wrapText(uploadText, Platform.screenWidth-cjkWidth*2);
						pageState=1;
					}else if(isJustPressed(64)||isJustPressed(128)){
						menuIndex=2;
						this.changeState((pendingState = 3));
					}
					else if(isJustPressed(65544))
					{
						textLines = wrapText(arenaText, Platform.screenWidth-cjkWidth*2);
						pageState=2;
					}
					break;
				// Number entry. Confirm starts a fresh ScoreUploader and opens state 19 with
				// sendState 0; an empty number is sent as "0".
				case 1:
					if(isJustPressed(32))
					{
						if(qqNumber.length()==0)
							qqNumber.append("0");
						uploader = new ScoreUploader();
						uploadMode = 0;
						sendState = 0;
						pendingState = 19;
						this.changeState(pendingState);
					}else if(!isJustPressed(64)&&!isJustPressed(128))
					{
						// The letter keys map to digits in the order m, r, t, y, f, g, h, v, b, n
						// for 0 to 9. Bit 4 deletes one digit per frame for as long as it is held.
						if(isJustPressed(1024)) qqNumber.append("0");
						else if(isJustPressed(2048)) qqNumber.append("1");
						else if(isJustPressed(4096)) qqNumber.append("2");
						else if(isJustPressed(8192)) qqNumber.append("3");
						else if(isJustPressed(16384)) qqNumber.append("4");
						else if(isJustPressed(32768)) qqNumber.append("5");
						else if(isJustPressed(65536)) qqNumber.append("6");
						else if(isJustPressed(131072)) qqNumber.append("7");
						else if(isJustPressed(262144)) qqNumber.append("8");
						else if(isJustPressed(524288)) qqNumber.append("9");
						else if((isJustPressed(4)||isHeld(4))&&qqNumber.length()>0)
							qqNumber.deleteCharAt(qqNumber.length()-1);
					}else
					{
						textLines = wrapText(pointsText, Platform.screenWidth-cjkWidth*2);
						pageState=0;
					}
					// Runs on every frame of this page, so a fourteenth digit is removed in the
					// same frame it was added.
					if(qqNumber.length()>13)
						qqNumber.deleteCharAt(qqNumber.length()-1);
					break;
				// Page 2: confirm opens a web page through the platform, right goes to the rules
				// page, and left goes back to page 0.
				case 2:
					if(isJustPressed(32))
					{
						try{
							MainMidlet.instance.platformRequest("http://g.3g.qq.com/g/s?aid=g_arenaIndex&cid=gamefile");
						}catch (ConnectionNotFoundException ex)
						{
							ex.printStackTrace();
						}
						if("E62".equals("N7370")|| "E62".equals("N6230i")||"E62".equals("N7260")||"E62".equals("N6101"))
						{
							changeState(9);
						}
					}else if(isJustPressed(64)||isJustPressed(128)){
						menuIndex=2;
						this.changeState((pendingState = 3));
					}else if(isJustPressed(65544)){
						pageState=3;
					}else if(isJustPressed(16388)){
						textLines = wrapText(pointsText, Platform.screenWidth-cjkWidth*2);
						pageState=0;
					}
					break;
				case 3:
					if(isJustPressed(64)||isJustPressed(128)){
						menuIndex=2;
						this.changeState((pendingState = 3));
					}else if(isJustPressed(16388)){
						textLines = wrapText(arenaText, Platform.screenWidth-cjkWidth*2);
						pageState=2;
					}
					break;
				}
				break;
			case 22:
				if(isJustPressed(64)||isJustPressed(128))
				{
					menuIndex=4;
					this.changeState((pendingState = 3));
				}
				break;
			case 6:
				if(isJustPressed(64)||isJustPressed(128))
				{
					menuIndex=6;
					this.changeState((pendingState = 3));
				}
				else
				{
					if(isJustPressed(4097))
					{
						if(scrollOffset>0) scrollOffset--;
					}else if(isJustPressed(262146))
					{
						if(scrollOffset<(textLines.length-visibleLines)) scrollOffset++;
					}
					mainSprite.setSequence(0);
				}
				mainSprite.update(true);
				break;
			// Upload screen. sendState 0 sends the number and points[5] once; 1 waits until the
			// uploader reports status 1 or 2 and then for a confirm or back key; 99 returns to
			// page 2 of state 29.
			case 19:
				switch (uploadMode)
				{
					case 0:
						System.out.println("send_state = "+sendState);
						switch (sendState)
						{
						case 0:
							uploader.status = 0;
							uploader.setData(MainCanvas.qqNumber.toString(),
									Integer.toString(MainCanvas.points[5]));
							uploader.send();
							sendState = 1;
							break;
						case 1:
							if (uploader.status == 2 || uploader.status == 1){
								// Runs on every frame once a result has arrived, until a key moves
								// on.
								IntroScene.reset();
								if(isJustPressed(32)||
										isJustPressed(64)||
										isJustPressed(128)||
										isJustPressed(32784))
								{
									sendState = 99;
								}
							}
							break;
						case 99:
							// Assigns state directly instead of calling changeState, so state 29's
							// setup is skipped. pageState and textLines are set here instead, and
							// stateTicks is not reset.
							state = 29;
							pageState=2;
							textLines = wrapText(arenaText, Platform.screenWidth-cjkWidth*2);
							uploader = null;
							break;
						}
						break;
				}
				break;
			// Intro text. setScrollText builds the wrapped lines only on its first call, so the
			// later calls each frame do no work.
			case 25:
				setScrollText("2009\u5e74\uff0c\u7a81\u5982\u5176\u6765\u7684\u5916\u661f\u4eba\u5bf9\u5730\u7403\u53d1\u52a8\u731b\u653b\uff0c\u77ed\u77ed\u7684\u4e24\u661f\u671f\uff0c\u6218\u706b\u5df2\u8513\u5ef6\u5230\u4e86\u5168\u7403\u5404\u4e2a\u89d2\u843d\uff0c\u5404\u56fd\u519b\u961f\u6beb\u65e0\u8fd8\u624b\u4e4b\u529b\uff0c\u4e00\u4e2a\u6708\u4e4b\u540e\u5730\u7403\u6ca6\u9677\u3002\u4f46\u4eba\u4eec\u5e76\u6ca1\u6709\u653e\u5f03\uff0c\u96c6\u5408\u4e86\u5404\u56fd\u79d1\u6280\u7cbe\u82f1\u79d8\u5bc6\u7814\u53d1\u7684\u4e07\u80fd\u6218\u673a\u8bde\u751f\u4e86\uff0c\u642d\u8f7d\u7740\u6fc0\u5149\u70ae\u548c\u6fc0\u5149\u5f39\u5bf9\u5916\u661f\u4eba\u5f00\u59cb\u8fdb\u884c\u53cd\u51fb\uff0c\u627f\u62c5\u7740\u4fdd\u536b\u5730\u7403\u7684\u4f7f\u547d\u3002");
				// skipped, or the text has scrolled out of view
				if(isJustPressed(64)||(Platform.viewHeight-60+scrollY+(lineCount+1)*(4+lineHeight)<60))
				{
					pendingState=27;
					this.changeState(pendingState);
					// Clears the static scroll state so the intro text can be built again later.
					resetScroll();
				}
				break;
			}
			// Reached only when the game is not paused.
			Platform.afterUpdate();
			return;
		}
		// Paused: only key 64 or 128 resumes; other keys are still edge-detected but ignored.
		if (isJustPressed(64) || isJustPressed(128))
		{
			gamePaused = false;
		}
	}

	private void resetStateTicks()
	{
		stateTicks = 0;
	}

	/**
	 * Ignores a request for the current state. Otherwise it tears down the old state before
	 * setting up the new one, and assigns state last, so setup code still reads the old value.
	 */
	private void changeState(int newState)
	{
		if (newState != state)
		{
			System.out.println("new state = "+newState);
			resetStateTicks();
			setStateActive(state, false);
			setStateActive(newState, true);
			state = newState;
		}
	}

	/**
	 * Setup and teardown for each state; most states act only when entered. Negative ids, such as
	 * the initial -1, do nothing.
	 */
	private void setStateActive(int stateId, boolean active)
	{
		if(stateId<0)
			return ;
		switch (stateId)
		{
			// Entering state 1 loads the shared sprite sheet and creates mainSprite. States 2, 3,
			// 6, 8, 20 to 23 and 27 reuse both, so state 1 has to be entered first, as initGame
			// does.
			case 1:
				if (active)
				{
					// the item count passed to moveSelection: 2 for this two-item menu and 9 for
					// the main menu
					menuItemCount=2;
					spriteSheet = SpriteSheet.load("/menu.bin", true);
					spriteSheet.setPalette(null);
					spriteSheet.createImages();
					mainSprite = new AnimatedSprite(spriteSheet, 0, false);
					mainSprite.setSequence(2);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
				}
				break;
			case 2:
				if (active)
				{
					mainSprite.setAnimation(2, true, true, false);
					mainSprite.setSequence(1);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
				}
				break;
			// Loading-screen setup: reuses or creates the overlay sprite, disposes of any previous
			// scene, and creates a fresh IntroScene for the loading and play states.
			case 27:
				if (active)
				{
					if(overlaySprite == null)
						overlaySprite = new AnimatedSprite(spriteSheet, 8, false);
					else
						overlaySprite.setAnimation(8, true, true, false);

					overlaySprite.setLoopMode(0);
					overlaySprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);

					mainSprite.setAnimation(7,true, true, false);
					mainSprite.setLoopMode(0);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);

					if(intro !=null)
					{
						intro.dispose();
						intro = null;
					}

					intro = new IntroScene();
					if(queuedState == 27)
					{
						queuedState = -1;
					}
				}
				break;
			// Main-menu setup. The rectangles are read from the restarted menu sprite before the
			// reels are placed on them. The reels are created once with animations 28, 20 and 21,
			// which are items 8, 0 and 1 around index 0; on later entries they keep their last
			// animations.
			case 3:
				if (active)
				{
					menuItemCount=9;
					mainSprite.setAnimation(29, true, true, false);
					mainSprite.setSequence(0);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);

					if (menuSprite == null)
					{
						menuSprite = new AnimatedSprite(spriteSheet, 19, false);
						menuSprite.setLoopMode(AnimatedSprite.HOLD_LAST);
						menuSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
					}
					else
					{
						menuSprite.setAnimation(19, true, true, false);
						menuSprite.setLoopMode(AnimatedSprite.HOLD_LAST);
						menuSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
					}
					rectCount = menuSprite.getCollisionRects(rectBuffer, 0);
					for (int i = 0; i < rectCount; i++)
					{
						for (int j = 0; j < 4; j++)
						{
							reelRects[i][j] = rectBuffer[i * 4 + j];
						}
					}
					if (reels == null)
					{
						reels = new AnimatedSprite[3];
						for (int i = 0; i < 3; i++)
						{
							if (i == 0)
								reels[i] = new AnimatedSprite(spriteSheet, 28, false);
							else
								reels[i] = new AnimatedSprite(spriteSheet, 19 + i, false);
							reels[i].setLoopMode(reelFrames[i][0]);
							reels[i].setPosition(reelRects[i][0] + reelRects[i][2] / 2, reelRects[i][1] + reelRects[i][3] / 2);
						}
					}
					else
					{
						for (int i = 0; i < 3; i++)
						{
							reels[i].setLoopMode(reelFrames[i][0]);
							reels[i].setPosition(reelRects[i][0] + reelRects[i][2] / 2, reelRects[i][1] + reelRects[i][3] / 2);
						}
					}
				}
				break;
			// Leaving play stops the sound.
			case 5:
				if (!active)
				{
					Platform.stopSound();
				}
				break;
			// Loads the five page images on entry; the menu sets pageIndex to 0 before this runs.
			case 30:
				if (active)
				{
					pageImages = new Image[5];
					for (int i = 0; i < 5; i++)
					{
						pageImages[i] = Platform.loadImage("/" + i + ".png", true);
					}
					textLines = wrapText(otherGameText[pageIndex], Platform.screenWidth-48);
					scrollOffset = 0;
					visibleLines = (Platform.screenHeight-10)/(lineHeight+1);
				}
				break;
			// Help screen. 64 pixels of height are reserved here, so fewer lines fit than on the
			// pages of state 30.
			case 6:
				if (active)
				{
					mainSprite.setAnimation(6, true, true, false);
					mainSprite.setSequence(0);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
					textLines = wrapText(helpText, Platform.viewWidth-48);
					scrollOffset = 0;
					visibleLines = (Platform.screenHeight-64)/(lineHeight+1);
				}
				break;
			case 8:
				if (active)
				{
					mainSprite.setAnimation(10, true, true, false);
					mainSprite.setSequence(0);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
					textLines = wrapText(aboutText, Platform.viewWidth-48);
					scrollOffset = 0;
					visibleLines = (Platform.screenHeight-64)/(lineHeight+1);
				}
				break;
			case 20:
				if (active)
				{
					mainSprite.setAnimation(13, true, true, false);
					mainSprite.setSequence(0);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
				}
				break;
			case 21:
				if (active)
				{
					mainSprite.setAnimation(5, true, true, false);
					mainSprite.setSequence(2);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
				}
				break;
			case 22:
				if (active)
				{
					mainSprite.setAnimation(9, true, true, false);
					mainSprite.setSequence(0);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
				}
				break;
			case 23:
				if (active)
				{
					mainSprite.setAnimation(1, true, true, false);
					mainSprite.setSequence(2);
					mainSprite.setPosition(Platform.viewWidth / 2, Platform.viewHeight / 2);
				}
				break;
			// Quit acts on entry and on exit alike: it ends the run loop, stops the sound and
			// calls MainMidlet.quit.
			case 9:
				running = false;
				Platform.stopSound();
				MainMidlet.quit();
				break;
			// Entering the score pages always starts at page 0 with pointsText.
			case 29:
				if(active)
				{
					textLines = wrapText(pointsText, Platform.screenWidth-cjkWidth*2);
					pageState=0;
				}
				break;
		}
	}
		
		public final void pointerPressed(int x, int y)
		{
		}

		public final void pointerReleased(int x, int y)
		{
		}

		/**
		 * Frame loop. It polls the clock and, once 70 ms have passed since the last frame, runs
		 * Platform's frame or pause hook, then update, then repaint. serviceRepaints makes paint
		 * finish before the next update. The loop does not sleep; Thread.yield between polls lets
		 * other threads run.
		 */
		public final void run()
		{
			while (running)
			{
				now = System.currentTimeMillis();
				if (now >= lastFrameTime + frameDelayMs)
				{
					lastFrameTime = System.currentTimeMillis();

					if (!gamePaused)
					{
						Platform.onFrame();
					}else
					{
						Platform.onPause();
					}

					this.update();
					this.repaint();
					this.serviceRepaints();
				} //end if;
				Thread.yield();
			} // end while loop;
		} // end run() method;

		/**
		* Vertical offset of the scrolling text.
		*/
		public static int scrollY=0;

		/**
		 * Moves the text up 2 pixels per call. It is called from paint, so the speed follows the
		 * frame rate. Lines are clipped to the band from y 60 to viewHeight - 60 and are drawn
		 * only after setScrollText has run.
		 */
		public static final void drawScroll(Graphics g, String str)
		{
			scrollY-=2;
			if (scrollActive)
			{
				g.setClip(8, 60, Platform.viewWidth-16, Platform.viewHeight-120);

				for (int i = 0; i < scrollLines.length; i++)
				{
					g.drawString(scrollLines[i], 8, Platform.viewHeight - 60+i*(lineHeight+4)+scrollY, 0);
				}
			}
		}

		/**
		 * Has to run before setScrollText is used again: scrollPos and lineCount keep their end
		 * values, and while scrollActive is set the text is not rebuilt.
		 */
		public static final void resetScroll()
		{
			scrollActive = false;
			scrollLength = 0;
			scrollPos = 0;
			lineWidth = 0;
			lineCount = 0;
			scrollLines = null;
			scrollY=0;
		}

		/**
		 * Measures each character and inserts a '/' before the one that brings the running width
		 * to viewWidth - 32, then splits on '/'. Each '/' adds a line, so lineCount + 1 lines
		 * result: the first runs up to the first '/', middle lines lie between two, and the last
		 * runs to the end.
		 */
		public static final void setScrollText(String str)
		{

			if (!scrollActive)
			{
				scrollLines = null;
				String temp="";
				scrollLength = str.length();

				// '/' marks the line breaks
				while (scrollPos < scrollLength)
				{
					lineWidth += font.charWidth(str.charAt(scrollPos));
					if (lineWidth >= (Platform.viewWidth - 32))
					{
						lineWidth = 0;
						lineCount++;
						temp=temp + "/" + str.charAt(scrollPos);
					}
					else
					{
						temp += str.charAt(scrollPos);
					}
					scrollPos++;
				}

				scrollLines = new String[lineCount + 1];
				int start = 0;
				int end = 0;

				for (int i = 0; i < scrollLines.length; i++)
				{
					start = end;
					// Searching from start + 1 skips the '/' that ends the previous line.
					end = temp.indexOf("/", start + 1);
					if (i == 0)
					{
						scrollLines[i] = temp.substring(start, end);
					}
					else if (i == scrollLines.length - 1)
					{
						scrollLines[i] = temp.substring(start + 1);
					}
					else
					{
						scrollLines[i] = temp.substring(start + 1, end);
					}
				}
			}
			scrollActive = true;
		}

		
		/**
		 * Wraps each paragraph into lines narrower than width and returns them in order. It runs
		 * the same break search twice, first to count the lines and size the array, then to fill
		 * it, so the two loops have to stay identical. An empty paragraph becomes one empty line.
		 */
		public static final String[] wrapText(String[] text, int width) {
			int lineCount = 0;
			int totalLines = 0;
			// A wide glyph sets the first guess of width / charWidth characters per line; for
			// example, 128 / 12 gives 10.
			int charWidth = font.stringWidth("啊");
			int i = 0;
			while (i < text.length) {
				int start = 0;
				while (true) {
					int finish = Math.min(text[i].length(), start
							+ width / charWidth);
					String currentLine = text[i].substring(start, finish);
					// Too narrow: it grows one character at a time until the line reaches width,
					// then steps back one, so the line stays strictly narrower than width. Running
					// past the end leaves finish at the paragraph length.
					if (font.stringWidth(currentLine) < width) {
						if (finish < text[i].length()) {
							for (; font.stringWidth(currentLine) < width; currentLine = text[i].substring(start, finish)) {
								++finish;
								if (finish > text[i].length()) {
									break;
								}
							}
							--finish;
						}
					} else if (font.stringWidth(currentLine) > width) {
						for (; font.stringWidth(currentLine) > width; currentLine = text[i].substring(start, finish)) {
							--finish;
						}
					}
					// A comma, full stop, !, ? or : right after the break joins this line, so
					// these never start a line; the line may then be one character wider than
					// width.
					if (finish + 1 <= text[i].length()) {
						if (text[i].substring(finish, finish + 1).equals(",")
								|| text[i].substring(finish, finish + 1).equals(
										".")
								|| text[i].substring(finish, finish + 1).equals(
										"!")
								|| text[i].substring(finish, finish + 1).equals(
										"?")
								|| text[i].substring(finish, finish + 1).equals(
										":")) {
							++finish;
						}
					}
					++lineCount;
					// totalLines follows the running count and ends at the total after the last
					// paragraph.
					if (finish == text[i].length()) {
						totalLines = lineCount;
						++i;
						break;
					}
					start = finish;
				}
			}
			String[] newText = new String[totalLines];
			lineCount = 0;
			i = 0;
			while (i < text.length) {
				int start = 0;
				while (true) {
					int finish = Math.min(text[i].length(), start
							+ width / charWidth);
					String currentLine = text[i].substring(start, finish);
					if (font.stringWidth(currentLine) < width) {
						if (finish < text[i].length()) {
							for (; font.stringWidth(currentLine) < width; currentLine = text[i].substring(start, finish)) {
								++finish;
								if (finish > text[i].length()) {
									break;
								}
							}
							--finish;
						}
					} else if (font.stringWidth(currentLine) > width) {
						for (; font.stringWidth(currentLine) > width; currentLine = text[i].substring(start, finish)) {
							--finish;
						}
					}
					if (finish + 1 <= text[i].length()) {
						if (text[i].substring(finish, finish + 1).equals(",")
								|| text[i].substring(finish, finish + 1).equals(
										".")
								|| text[i].substring(finish, finish + 1).equals(
										"!")
								|| text[i].substring(finish, finish + 1).equals(
										"?")
								|| text[i].substring(finish, finish + 1).equals(
										":")) {
							++finish;
						}
					}
					newText[lineCount] = text[i].substring(start, finish);
					++lineCount;
					if (finish == text[i].length()) {
						++i;
						break;
					}
					start = finish;
				}
			}
			return newText;
		}
		
		/**
		 * Draws the rank number and score of each table row, one row per scoreImage height plus 15
		 * pixels. The block is centred: with 7 rows and a 12-pixel image, (7 - 1) * 27 = 162, so
		 * on a 208-pixel view the first row starts at (208 - 162) / 2 = 23.
		 */
		public static final void drawRankList(Graphics g)
	{
		//动态的算出Y轴起始坐标，使得排行榜整体位于屏幕中间
		int rankListLength=(rankValues.length-1)*15+(rankValues.length-1)*scoreImage.getHeight();
		int textY=(Platform.viewHeight - rankListLength)/2;

		int textX=0;
		for(int i=0;i<rankValues.length;i++)
		{
			// The score's x offset comes from IntroScene.numberOffset for that value.
			textX=(IntroScene.numberOffset(rankValues[i]));
			IntroScene.drawNumber(scoreImage, i+1, 0, 50,
				textY+i*(scoreImage.getHeight()+15), g);
			IntroScene.drawNumber(scoreImage, rankValues[i], textX, 140,
				textY+i*(scoreImage.getHeight()+15), g);
		}
	}

		/**
		 * Only the rank screen, state 22, shows the table.
		 */
		private void drawRankScreen(Graphics g)
	{
		if(state==22){
		drawRankList(g);
		}
	}

	/**
	 * Draws the visible slice of wrapped text in states 6 and 8 only: rows from scrollOffset up to
	 * visibleLines rows or the end, at x 24 and lineHeight + 1 apart from y 32. The slice bounds
	 * come from textLines and the strings from text; paint passes textLines for both.
	 */
	public static final void drawTextLines(Graphics g, String[] text)
	{
		if (state == 6)
		{
			g.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
			g.setColor(0xFFFFFF);
			for (int i = scrollOffset; i < Math.min(textLines.length, scrollOffset + visibleLines); i++)
			{
				g.drawString(text[i], 24, 32 + (i - scrollOffset) * (lineHeight+1), 0);
			}
		}else if (state == 8)
		{
			g.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
			g.setColor(0xFFFFFF);
			for (int i = scrollOffset; i < Math.min(textLines.length, scrollOffset + visibleLines); i++)
			{
				g.drawString(text[i], 24, 32 + (i - scrollOffset) * (lineHeight+1), 0);
			}
		}
	}

	/**
	 * Style 0 draws plain white. Styles 1 and 2 draw a shadow one pixel down and right (black or
	 * blue), then the text in white clipped to its top 12 pixels and in pale blue below, giving a
	 * two-tone look. Afterwards the clip is left at the full screen.
	 */
	public static final void drawStyledText(String text, int x, int y,
			int anchor, int style, Graphics g) {
		switch (style) {
		case 0:
			g.setColor(0xffffff);
			g.drawString(text, x, y, anchor);
			break;
		case 1:
			g.setColor(0x000000);
			g.drawString(text, x + 1, y + 1, anchor);
			g.setClip(0, y, Platform.screenWidth, 12);
			g.setColor(0xffffff);
			g.drawString(text, x, y, anchor);
			g.setClip(0, y + 12, Platform.screenWidth, 24);
			g.setColor(0xb0b8e0);
			g.drawString(text, x, y, anchor);
			g.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
			break;
		case 2:
			g.setColor(0x4040c0);
			g.drawString(text, x + 1, y + 1, anchor);
			g.setClip(0, y, Platform.screenWidth, 12);
			g.setColor(0xffffff);
			g.drawString(text, x, y, anchor);
			g.setClip(0, y + 12, Platform.screenWidth, 24);
			g.setColor(0xb0b8e0);
			g.drawString(text, x, y, anchor);
			g.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
			break;
		}
	}

	/**
	 * Draws at most maxLines lines from startIndex, 24 pixels apart. paint passes (screenHeight -
	 * 68) / 24, which is 5 lines on a 208-pixel screen.
	 */
	public static final void drawLines(String[] lines, int x, int y,
			int maxLines, int startIndex, Graphics g) {
		for (int i = startIndex; i < Math.min(lines.length, startIndex
				+ maxLines); ++i) {
			g.drawString(lines[i], x, y + ((i - startIndex) * 24), 0);
		}
	}

		/**
		 * Clears the screen and draws a centred fixed message underneath everything. It then draws
		 * the current state inside the view area, translated to the middle of the screen, and
		 * blacks out the margins. States that don't cover the view leave that message visible.
		 * When paused it draws the pause screen instead.
		 */
		protected final void paint(Graphics g)
		{
			currentGraphics = g;
			g.setFont(font);
			g.setColor(0x000000);
			g.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
			g.fillRect(0, 0, Platform.screenWidth,
					Platform.screenHeight);
			g.setColor(0xFFFFFF);
			g.drawString("\u8f7d\u5165\u4e2d\uff0c\u8bf7\u7a0d\u5019", Platform.viewWidth/2,
			Platform.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);

			// center the game area on the screen
			int xOffset = (Platform.screenWidth - Platform.viewWidth) / 2;
			// With a 240x320 screen and a 176x208 view, the offsets are 32 and 56.
			int yOffset = (Platform.screenHeight - Platform.viewHeight) / 2;
			g.translate(xOffset, yOffset);

			if (!gamePaused)
			{
			switch (state)
			{
			// Menu and text states draw the shared mainSprite plus extras. drawRankScreen and
			// drawTextLines check state themselves, so they draw nothing outside states 22, 6 and
			// 8.
			case 1:
			case 2:
			case 3:
			case 8:
			case 6:
			case 20:
			case 23:
			case 21:
			case 22:
			
				if (mainSprite != null)
				{
					mainSprite.paint(currentGraphics);

					if(state==3){
						menuSprite.paint(currentGraphics);
						for (int i = 0; i < 3; i++)
						{
							reels[i].paint(currentGraphics);
						}
					}
					drawRankScreen(currentGraphics);
					drawTextLines(currentGraphics, textLines);

				}
				break;
			case 5:
				if(intro !=null)
					intro.paint(currentGraphics);
				break;
			// Upload screen: status 2 and status 1 each show their own result line; any other
			// status shows the number, points[5] and the waiting lines.
			case 19:
				
				g.setColor(0x000000);
				g.fillRect(0, 0, Platform.screenWidth, Platform.screenHeight);
				g.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
				switch (uploadMode)
				{
				case 0:
					switch (sendState)
					{
					case 1:
						if (uploader.status == 2) {
							g.setColor(0xFFFFFF);
							g.drawString("\u606d\u559c\u60a8\uff0c\u79ef\u5206\u5df2\u6210\u529f\u4e0a\u4f20\uff01!", Platform.screenWidth/2, Platform.screenHeight/2, Graphics.HCENTER | Graphics.TOP);
						}
						else if (uploader.status == 1) {
							g.setColor(0xFFFFFF);
							g.drawString("\u79ef\u5206\u4e0a\u4f20\u5931\u8d25.",Platform.screenWidth/2, Platform.screenHeight/2, Graphics.HCENTER | Graphics.TOP);
						}
						else{
							g.setColor(0xFFFFFF);
							g.drawString("QQ\u53f7\u7801:" + qqNumber, Platform.screenWidth/2, Platform.screenHeight/2 - lineHeight-2-lineHeight-2, Graphics.HCENTER | Graphics.TOP);
							g.drawString("\u79ef\u5206:" + points[5], Platform.screenWidth/2, Platform.screenHeight/2 - lineHeight-2, Graphics.HCENTER | Graphics.TOP);
							g.drawString("\u79ef\u5206\u4e0a\u4f20\u4e2d...", Platform.screenWidth/2, Platform.screenHeight/2, Graphics.HCENTER | Graphics.TOP);
							g.drawString("(\u4e0d\u542b\u901a\u4fe1\u8d39)", Platform.screenWidth/2, Platform.screenHeight/2 + lineHeight + 2, Graphics.HCENTER | Graphics.TOP);
						}
						break;
					}
					break;
				}
				break;
			// Intro screen: a skip label in the bottom right corner and the scrolling text;
			// drawScroll also advances scrollY.
			case 25:
				currentGraphics.setColor(0x000000);
				currentGraphics.setClip(0, 0, Platform.viewWidth, Platform.viewHeight);
				currentGraphics.fillRect(0, 0, Platform.viewWidth,
						Platform.viewHeight);
				currentGraphics.setColor(0xFFFFFF);
				currentGraphics.drawString("\u8df3\u8fc7", Platform.viewWidth-2*cjkWidth-3*2,
						Platform.viewHeight-lineHeight-3*2, 0);
				drawScroll(currentGraphics,
						"2009\u5e74\uff0c\u7a81\u5982\u5176\u6765\u7684\u5916\u661f\u4eba\u5bf9\u5730\u7403\u53d1\u52a8\u731b\u653b\uff0c\u77ed\u77ed\u7684\u4e24\u661f\u671f\uff0c\u6218\u706b\u5df2\u8513\u5ef6\u5230\u4e86\u5168\u7403\u5404\u4e2a\u89d2\u843d\uff0c\u5404\u56fd\u519b\u961f\u6beb\u65e0\u8fd8\u624b\u4e4b\u529b\uff0c\u4e00\u4e2a\u6708\u4e4b\u540e\u5730\u7403\u6ca6\u9677\u3002\u4f46\u4eba\u4eec\u5e76\u6ca1\u6709\u653e\u5f03\uff0c\u96c6\u5408\u4e86\u5404\u56fd\u79d1\u6280\u7cbe\u82f1\u79d8\u5bc6\u7814\u53d1\u7684\u4e07\u80fd\u6218\u673a\u8bde\u751f\u4e86\uff0c\u642d\u8f7d\u7740\u6fc0\u5149\u70ae\u548c\u6fc0\u5149\u5f39\u5bf9\u5916\u661f\u4eba\u5f00\u59cb\u8fdb\u884c\u53cd\u51fb\uff0c\u627f\u62c5\u7740\u4fdd\u536b\u5730\u7403\u7684\u4f7f\u547d\u3002");
				break;

			case 27:
				mainSprite.paint(currentGraphics);
				overlaySprite.paint(currentGraphics);
				break;
			case 29:
				g.setColor(0x000000);
				g.fillRect(0, 0, Platform.screenWidth, Platform.screenHeight);
				
				g.setClip(0, 0, Platform.screenWidth, Platform.screenHeight);
				g.setColor(0xFFFFFF);
		// Each pageState draws its own page, and a page that has another page to one side shows a
		// triangle pointing that way.
		switch(pageState){
			case 0:
				drawLines(textLines, cjkWidth, 34, ((Platform.screenHeight-48-20)/24), 0, g);
				drawStyledText("QQ游戏积分",Platform.screenWidth/2,10,Graphics.HCENTER | Graphics.TOP,2,g);
				g.setColor(0xFFFFFF);
				g.fillTriangle(Platform.screenWidth-5, Platform.screenHeight/2,Platform.screenWidth-5-10, Platform.screenHeight/2-10, Platform.screenWidth-5-10, Platform.screenHeight/2+10);
			drawStyledText("QQ游戏积分:"+points[5],Platform.screenWidth/2,Platform.screenHeight-96,Graphics.HCENTER | Graphics.TOP,0,g);
			drawStyledText("免费上传",cjkWidth,Platform.screenHeight-24-10,0,1,g);
			drawStyledText(backLabel,Platform.screenWidth-2-3*cjkWidth,Platform.screenHeight-24-10,0,1,g);
			break;
			case 1:
				drawLines(textLines, cjkWidth, 34, ((Platform.screenHeight-48-20)/24), 0, g);
				drawStyledText("QQ游戏积分上传",Platform.screenWidth/2,10,Graphics.HCENTER | Graphics.TOP,2,g);
				g.setColor(0xFFFFFF);
				drawStyledText("QQ号码："+qqNumber.toString()+"_",Platform.screenWidth/2,Platform.screenHeight-96,Graphics.HCENTER | Graphics.TOP,0,g);
				drawStyledText(confirmLabel,2*cjkWidth,Platform.screenHeight-24-10,0,1,g);
				drawStyledText(backLabel,Platform.screenWidth-2-3*cjkWidth,Platform.screenHeight-24-10,0,1,g);
			break;
			case 2:
				drawLines(textLines, cjkWidth, 34, ((Platform.screenHeight-48-20)/24), 0, g);
				drawStyledText("QQ手游PK台",Platform.screenWidth/2,10,Graphics.HCENTER | Graphics.TOP,2,g);
				g.setColor(0xFFFFFF);

				g.fillTriangle(Platform.screenWidth-5, Platform.screenHeight/2,Platform.screenWidth-5-10, Platform.screenHeight/2-10, Platform.screenWidth-5-10, Platform.screenHeight/2+10);
				g.fillTriangle(5, Platform.screenHeight/2,5+10, Platform.screenHeight/2-10, 5+10, Platform.screenHeight/2+10);

				drawStyledText(qqNumber.toString(),Platform.screenWidth/2,-20,Graphics.HCENTER | Graphics.TOP,2,g);
				drawStyledText("手游PK台",cjkWidth,Platform.screenHeight-24-10,0,1,g);
			drawStyledText(backLabel,Platform.screenWidth-2-3*cjkWidth,Platform.screenHeight-24-10,0,1,g);
			break;

			case 3:
			g.setColor(0xFFFFFF);
			g.fillTriangle(0, Platform.screenHeight/2,10, Platform.screenHeight/2-10, 10, Platform.screenHeight/2+10);
			drawStyledText("积分兑换规则",Platform.screenWidth/2,10,Graphics.HCENTER | Graphics.TOP,2,g);
			drawStyledText("第一关试玩（不计积分）",cjkWidth,10+(lineHeight+2),0,1,g);
			drawStyledText("开通后续关卡后，",cjkWidth,10+2*(lineHeight+2),0,1,g);
			drawStyledText("通过每关+15分",cjkWidth,10+3*(lineHeight+2),0,1,g);
			drawStyledText("积分奖励（完成5个关卡）：",cjkWidth,10+4*(lineHeight+2),0,1,g);
			drawStyledText("5万~10万：+5分",cjkWidth,10+5*(lineHeight+2),0,1,g);
			drawStyledText("10万~20万：+10积分",cjkWidth,10+6*(lineHeight+2),0,1,g);
			drawStyledText("大于20万：+15积分",cjkWidth,10+7*(lineHeight+2),0,1,g);
			drawStyledText(backLabel,Platform.screenWidth-2-3*cjkWidth,Platform.screenHeight-24-10,0,1,g);
			break;
			}
			break;
			// Page image at the top, then the wrapped text clipped below y 122 with lineHeight + 2
			// spacing, then arrows only on the sides that have another page.
			case 30:
				g.setColor(0x000000);
				g.fillRect(0, 0, Platform.screenWidth, Platform.screenHeight);
				drawStyledText("蓝星精品游戏推荐",Platform.screenWidth/2,10,Graphics.HCENTER | Graphics.TOP,2,currentGraphics);
				g.setColor(0xFFFFFF);
				g.drawImage(pageImages[pageIndex], Platform.viewWidth/2, 10+(lineHeight+2), Graphics.HCENTER
					| Graphics.TOP);
						
				g.setColor(0xFFFF00);
				g.setClip(0, 122, Platform.screenWidth, Platform.screenHeight);
				for (int i = scrollOffset; i < Math.min(textLines.length, scrollOffset + visibleLines); i++)
				{
					g.drawString(textLines[i], 24, 122 + (i - scrollOffset) * (lineHeight+2), 0);
				}
				drawStyledText("下载",2*cjkWidth,Platform.screenHeight-24-10,Graphics.HCENTER | Graphics.TOP,1,currentGraphics);
				drawStyledText("返回",Platform.screenWidth-2-2*cjkWidth,Platform.screenHeight-24-10,Graphics.HCENTER | Graphics.TOP,1,currentGraphics);
				g.setColor(0xFFFFFF);
				if(pageIndex==0)
				{
					g.fillTriangle(Platform.screenWidth-5, Platform.screenHeight/2,Platform.screenWidth-5-10, Platform.screenHeight/2-10, Platform.screenWidth-5-10, Platform.screenHeight/2+10);
				}else if(pageIndex==otherGamePng.length-1)
				{
					g.fillTriangle(5, Platform.screenHeight/2,5+10, Platform.screenHeight/2-10, 5+10, Platform.screenHeight/2+10);
				}else{
					g.fillTriangle(Platform.screenWidth-5, Platform.screenHeight/2,Platform.screenWidth-5-10, Platform.screenHeight/2-10, Platform.screenWidth-5-10, Platform.screenHeight/2+10);
					g.fillTriangle(5, Platform.screenHeight/2,5+10, Platform.screenHeight/2-10, 5+10, Platform.screenHeight/2+10);
				}
				break;

			}

			// Undoes the translation so the margins are filled in screen coordinates.
			g.translate(-xOffset, -yOffset);

			// black out the borders around the game area
			g.setColor(0x000000);
			g.setClip(0, 0, Platform.screenWidth, yOffset);
			g.fillRect(0, 0, Platform.screenWidth, yOffset);

			g.setClip(0, 0, xOffset, Platform.screenHeight);
			g.fillRect(0, 0, xOffset, Platform.screenHeight);

			g.setClip(0, Platform.screenHeight - yOffset, Platform.screenWidth, yOffset);
			g.fillRect(0, Platform.screenHeight - yOffset, Platform.screenWidth, yOffset);

			g.setClip(Platform.screenWidth - xOffset, yOffset, xOffset, Platform.screenHeight);
			g.fillRect(Platform.screenWidth - xOffset, yOffset, xOffset, Platform.screenHeight);
			}
			else
			{
					g.setClip(0, 0, Platform.viewWidth, Platform.viewHeight);
					g.setColor(0x000000);
					g.fillRect(0, 0, Platform.viewWidth, Platform.viewHeight);
					g.setColor(0xFFFFFF);
					g.drawString("\u6e38\u620f\u6682\u505c", (Platform.viewWidth-4*cjkWidth)/2,
							(Platform.viewHeight-lineHeight)/2, 0);
					g.drawString( "\u8fd4\u56de",
							!"Nokia".equals("Nokia") && !"Nokia".equals("Moto") ? 4 : Platform.viewWidth-(cjkWidth*2+4),
							Platform.viewHeight-(lineHeight+2),
							0);

				}
			currentGraphics = null;
			}

			/**
			 * Pauses only when no upload is running and no scene dialog is open. It clears the key
			 * state so that nothing held before the pause counts as a press afterwards, then calls
			 * Platform.onPause.
			 */
			public static final void pauseGame()
			{
				if(uploader!=null)
					return;
				if(IntroScene.activeDialog !=null)
					return;

				gamePaused = true;
				paused = true;

				keysDown = 0;
				keysPrev = 0;

				Platform.onPause();
			}

			/**
			 * Only re-enables keys; the pause screen stays until update sees key 64 or 128.
			 */
			public static final void resumeGame()
			{
				paused = false;
			}

			/**
			 * Called when the canvas is shown again.
			 */
			public final void showNotify()
			{
				resumeGame();
			}

			/**
			 * Called when the canvas is hidden; pauses the game unless an upload or a dialog is
			 * active.
			 */
			public final void hideNotify()
			{
				pauseGame();
			}

	
}
