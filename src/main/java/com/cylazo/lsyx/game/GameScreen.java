package com.cylazo.lsyx.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.meteoroid.plugin.device.util.AndroidDisplayGraphics;
import org.meteoroid.plugin.device.util.AndroidImmutableImage;
import org.meteoroid.plugin.device.util.AndroidMutableImage;
import org.meteoroid.plugin.vd.DefaultVirtualDevice;

public final class GameScreen extends GameScreen2 {
	static final int SCROLL_STEP = 60; // Level select scroll step per frame
	/**
	 * Start of the current round clock. Only the resume button moves it on, by the time since the
	 * pressTime stamp taken when the pause panel opened.
	 */
	static long seed;
	/**
	 * Board geometry shared by all instances. cellHeight is the column width used for x and
	 * cellHeight2 the row height used for y. The board is 10 columns by 8 rows from (boardX,
	 * boardY), so with these values it spans x 63..613 and y 22..462.
	 */
	public static int cellHeight = 55;
	public static int cellHeight2 = 55;
	/**
	 * Top-left pixel of the board. A cell's centre is this origin plus whole cells plus half a
	 * cell.
	 */
	public static int boardX = 63;
	public static int boardY = 22;
	Image[] dgbjFrames;
	Image[] dgtbFrames;
	Image[] bombFrames;
	Image[] cardBack;
	Image backgroundImage;
	Image[] buttonFrames;
	Image backgroundImage2;
	Image chipEmpty;
	Image chipFull;
	Image panelImage;
	int levelIndex;
	int lastSelected;
	int dragStartX;
	int dragStartOffset;
	boolean paused;
	boolean backPressed;
	boolean leftArrowPressed;
	boolean rightArrowPressed;
	boolean dragStarted;
	boolean dirty2;
	int offsetX2;
	int offsetY2;
	Image[] bulletFrames;
	boolean fireHeld;
	boolean pauseOn;
	boolean bossAlive;
	int comboCount;
	int score;
	int energy;
	int bonus;
	boolean leftHeld;
	boolean infoOpen;
	boolean overlayC;
	boolean downHeld;
	boolean bonusOpen;
	boolean needRetry;
	boolean pauseHeld;
	boolean inMenu;
	/**
	 * Time at which the pause panel was opened. The resume button subtracts it from the current
	 * time.
	 */
	long pressTime;
	int elapsedSeconds;
	int blinkPhase;
	int blinkPhaseCopy;
	GameState bossSprite;
	GameState boss;
	GameState bossSprite2;
	GameState markerSprite;
	GameState ally;
	GameState downSprite;
	Image[] explosionFrames;
	Image[] doorFrames;
	Image[] hpBarFrames;
	Image[] caidanFrames;
	Image[] conlaiFrames;
	Image cgImage;
	Image ammoImage;
	Image arrowDownImage;
	Image arrowLeftImage;
	Image arrowRightImage;
	Image buttonImage;
	Image doorImage;
	Image cdtImage;
	Image bottomBar;
	Image roundIcon;
	Image fireImage;
	Image iceImage;
	Image[] tileFrames;
	Image[] dualToggles;
	Image[] iconFrames;
	GameState[] enemies;
	GameState cdlailaoSprite;
	GameState bonusSprite;
	boolean drawHud;
	boolean flagY;
	boolean bossPhase;
	/**
	 * gameOver, bounceRequested and hasBomb are cleared in advanceSprite when they are acted on.
	 */
	boolean gameOver;
	boolean bounceRequested;
	boolean hasBomb;
	/**
	 * Zeroed in advanceSprite only when a sprite in state 14 or 15 is paused.
	 */
	int bombCount;
	Image cloudImage;
	Image ddzlImage;
	Image jtzImage;
	Image helpImage;
	Image gemIcon;
	Image blydImage;
	Image fenceImage;
	Image csdImage;
	int frameTick;
	int selectedIndex;
	boolean animating;
	Image titleImage;
	Image[] digitFrames;
	Image[] buttonImagesA;
	Image[] buttonImagesB;
	int selectedIndex2;
	boolean loadedAll;
	boolean confirmPending;
	Image cloudImage2;
	Image[] maiFrames;
	boolean helpPressed;
	GameState ballSpriteA;
	GameState ballSpriteB;
	/**
	 * fadeIn, fadeOut, dialogShown and fourthPending pick the target, in that order of precedence:
	 * downSprite, ally, ballSpriteB, then ballSpriteA.
	 */
	boolean fadeIn;
	boolean fadeOut;
	boolean dialogShown;
	boolean fourthPending;
	boolean hasBonusA;
	boolean hasBonusB;
	boolean animating2;
	int fadeAlpha;
	int scrollSpeed;
	/**
	 * Each entry is a cell code, row * 10 + col + 1, which is also a key in resourceMap. An entry's
	 * index ends up in a sprite's height.
	 */
	int[] cellCodes;
	boolean bossDefeated;
	boolean changed;
	Image arrowImage;
	Image crateImage;
	Image barrelImage;
	Image gemImage;
	Image[] buttonImagesA2;
	Image[] buttonImagesB2;
	Image[] buttonImagesC;
	boolean frozen;
	int hitCount;
	int missCount;
	int panelOffset;
	int bonusPoints;
	int bestScore;
	int comboCount2;
	int comboBonus;
	int displayedScoreB;
	int damage;
	int armor;
	int countSpeed = 120;
	boolean buttonPressedA;
	boolean buttonPressedB;
	boolean buttonPressedC;
	Image infoImage;
	Image dividerImage;
	Image chestImage;
	Image hintImage;
	Image[] bladeFrames;
	Image[] arrowFrames;
	Image[] coinFrames;
	Image[] gemFrames;
	Image iconA;
	Image frameImage;
	Image gearImage;
	Image flagImage;
	GameState backgroundSprite;
	boolean buttonAVisible;
	boolean buttonBVisible;
	boolean closePressed;
	boolean helpVisible;
	boolean confirmMode;
	boolean bossIntro;
	boolean cancelButtonVisible;
	int animOffsetY;
	int animFrame;
	boolean animRunning;
	GameState[] enemyArray;
	GameState bossSprite3;
	GameState bottomSprite;
	Image iconTop;
	Image bottomImage;
	Image leftImage;
	Image rightImage;
	boolean exitRequested;
	int heroOffsetX;
	int heroOffsetY;
	int atkPower;
	int defPower;
	int bossOffsetX;
	int bossOffsetY;
	int critRate;
	int dodgeRate;
	/**
	 * Starts true, so a board reset is pending before anything clears it.
	 */
	boolean boardResetPending = true;
	boolean autoSave = true;
	Image canvasImage;
	Canvas drawCanvas;
	Bitmap bitmapBuffer;
	Bitmap bitmapCache;
	Paint fadePaint;
	int fadeRadius = 480;
	int[][] helpIndexGrid;
	int[] helpIndexList;
	SelectMenu helpPanel;
	Image[][] tileGrid;
	Image[] helpImages;
	Image[] bannerFrames;
	Image[] iconSetFrames;
	boolean helpEnabled = true;
	boolean dialogOpen;
	Image dialogBox;
	Image dialogArrow;
	Image dialogFace;
	int currentPage;
	boolean dialogDone;
	Image centerBanner;
	Image dotLitImage;
	Image[] shapeFrames;
	Image[] duihuaFrames;
	Image bannerLeft;
	Image baddImage;
	Image backgroundImage3;
	Image jchjbjImage;
	GameState bullet;
	GameState actorSprite;
	GameState doorSprite;
	GameState enemySprite;
	GameState fireSprite;
	GameState drone;
	int ammo;
	boolean nextPressed;
	int reloadTimer;
	int bannerX;
	int flashX;
	int flashY;
	int bannerXRight;
	int bannerYRight;
	Image buttonImage2;
	GameState focus;
	boolean initialized;
	int stage;
	Image[] playerFrames;
	Image[] monsterFrames;
	Image[] effectFrames;
	Image[] propFrames;
	Image menuImage;
	Image[] menuFrames;
	Image levelImage;
	Image[] levelFrames;
	Image tipImage;
	Image[] tipFrames;
	Image stageImage;
	Image[] stageFrames;
	GameState player;
	boolean upHeld;
	boolean rightHeld;
	boolean okHeld;
	boolean cancelHeld;
	boolean menuOpen;
	boolean levelDone;
	Image cursorImage;
	/**
	 * Horizontal scroll of the page strip, kept between -1600 and 0 while dragging.
	 */
	int offsetX3;
	/**
	 * Indexed page * 15 + cell, the same layout as unlocked.
	 */
	boolean[] levelFlags;
	int[] waveOffsets;
	Map resourceMap;
	List blocks;
	List cages;
	List portals;
	List springs;
	List locks;
	List switches;
	List timers;
	List effects;
	int[] waveOffsets2;
	Random random = new Random();
	public final short keyNum0;
	public final short keyNum1;
	public final short keyNum2;
	public final short keyNum3;
	public final short keyNum4;
	public final short keyNum5;
	public final short keyNum6;
	public final short keyNum7;
	public final short keyNum8;
	public final short keyNum9;
	public final short keyNum10;
	public final short keyNum11;
	public final short keyNum12;
	public final short keyNum13;
	public final short keyNum14;
	public final short keyNum15;
	public final int modeIdle;
	public final int modeWalk;
	public final int modeJump;
	public final int modeFall;
	Image offscreenImage;
	Graphics graphics;

	// Switches the sprite to the given state and stops its movement.
	public static void resetActor(final GameState sprite, final int state) {
		// The state is narrowed to short, so values outside -32768..32767 wrap instead of being
		// stored as given.
		sprite.flags = (short) state;
		// Clearing paused here means a paused sprite resumes as soon as its state is changed.
		sprite.paused = false;
		sprite.dirX = 0;
	}

	public GameScreen() {
		this.offsetX3 = 0;
		// One flag per entry, 45 in all; valid indices are 0 to 44.
		this.levelFlags = new boolean[45];
		// A six-step rise-and-fall cycle: 0, 3, 6, 9, then back down through 6 and 3, so indexing
		// with a counter mod 6 loops smoothly without a jump.
		this.waveOffsets = new int[]{0, 3, 6, 9, 6, 3};
		this.resourceMap = new HashMap<>();
		this.blocks = new ArrayList<>();
		this.cages = new ArrayList<>();
		this.portals = new ArrayList<>();
		this.springs = new ArrayList<>();
		this.locks = new ArrayList<>();
		this.switches = new ArrayList<>();
		this.timers = new ArrayList<>();
		this.effects = new ArrayList<>();
		// Same cycle as waveOffsets, kept as a separate array.
		this.waveOffsets2 = new int[]{0, 3, 6, 9, 6, 3};
		// Sixteen two-value entries, indexed 0 to 15.
		this.helpIndexGrid = new int[][]{{20, 51}, {371, 25}, {371, 65}, {371, 93}, {374, 132}, {415, 132}, {398, 188}, {398, 226},
				{89, 313}, {386, 279}, {382, 320}, {134, 236}, {221, 236}, {356, 236}, {348, 45}, {61, 124}};
		// Every value here is below 16, the length of helpIndexGrid.
		this.helpIndexList = new int[]{11, 4, 1};
		// Each key constant equals its numeric suffix, 0 through 15.
		this.keyNum0 = 0;
		this.keyNum1 = 1;
		this.keyNum2 = 2;
		this.keyNum3 = 3;
		this.keyNum4 = 4;
		this.keyNum5 = 5;
		this.keyNum6 = 6;
		this.keyNum7 = 7;
		this.keyNum8 = 8;
		this.keyNum9 = 9;
		this.keyNum10 = 10;
		this.keyNum11 = 11;
		this.keyNum12 = 12;
		this.keyNum13 = 13;
		this.keyNum14 = 14;
		this.keyNum15 = 15;
		// Mode values run 0 to 3 in the order idle, walk, jump, fall.
		this.modeIdle = 0;
		this.modeWalk = 1;
		this.modeJump = 2;
		this.modeFall = 3;
		DefaultVirtualDevice.max = 1;
		// The context must be set before the music player is built below, since it is passed into
		// its constructor.
		this.context = MeteoroidActivity.instance.getApplicationContext();
		this.loadProgress();
		this.loadExtra();
		this.loadTimes();
		this.loadScores();
		this.loadBonus();
		this.loadActivation();
		this.loadItems();
		// The offscreen image is sized from screenWidth and screenHeight as they stand at this
		// point, and graphics draws into that image rather than the screen.
		this.offscreenImage = Image.createImage(this.screenWidth, this.screenHeight);
		this.graphics = this.offscreenImage.getGraphics();
		level = new EmptyStub();
		// Publishes this instance through the static game reference before any sound is loaded or
		// music starts.
		game = this;
		this.musicPlayer = new LoopingMusicPlayer(this.context, R.raw.bg);
		this.sfxPool1.put(0, MeteoroidActivity.instance.getApplicationContext(), R.raw.tm_guoguan, 1);
		this.sfxPool2.put(0, MeteoroidActivity.instance.getApplicationContext(), R.raw.tm_tongguan, 1);
		this.sfxPool3.put(0, MeteoroidActivity.instance.getApplicationContext(), R.raw.tm_nailao, 1);
		this.sfxPool4.put(0, MeteoroidActivity.instance.getApplicationContext(), R.raw.tm_chuansong, 1);
		this.sfxPool5.put(0, MeteoroidActivity.instance.getApplicationContext(), R.raw.tm_tanhuang, 1);
		this.sfxPool6.put(0, MeteoroidActivity.instance.getApplicationContext(), R.raw.tm_kaisuo, 1);
		this.sfxPool7.put(0, MeteoroidActivity.instance.getApplicationContext(), R.raw.tm_anjian, 1);
		this.sfxPool8.put(0, MeteoroidActivity.instance.getApplicationContext(), R.raw.tm_djs, 1);
		// Music starts only after all eight sound pools are filled, each holding a single clip at
		// key 0.
		this.musicPlayer.player.start();
		// The unlock loop runs after the load calls and reads lastLevel as they leave it; -1 skips
		// it. Otherwise indices 0 through lastLevel inclusive are set, so lastLevel = 2 unlocks
		// entries 0, 1 and 2. The unlocked array must be longer than lastLevel or the loop throws
		// ArrayIndexOutOfBoundsException.
		if (this.lastLevel != -1) {
			for (int i = 0; i < this.lastLevel + 1; i++) {
				this.unlocked[i] = true;
			}
		}
	}

	// Called once per clear from drawActor: freezes the round clock and its time bonus.
	public final void finishLevel() {
		needRetry = true;
	}



    /*
     * Per-step sprite logic on an 8-row by 10-column grid read as levelGrid[row][col]. itemUsed
     * indices are directions: 0 up, 1 down, 2 left, 3 right.
     */

    /**
     * This runs one step of a sprite's logic for its cell at (row, col). lives chooses the rule
     * set: 1 runs the state machine keyed by flags, 6 only nudges position, and any other value
     * does nothing. slot is written into the mover's height, the same way k is for sprites found
     * in line. row must be in 0..7 and col in 0..9, since the edge tests only guard the side being
     * moved toward.
     */
    private void advanceSprite(GameState sprite, int row, int col, int slot) {

        switch (sprite.lives) {
            case 1:
                switch (sprite.flags) {
                    case 0: {
                        for (int dir = 0; dir < itemUsed.length; ++dir) {
                            if (!itemUsed[dir]) {
                                continue;
                            }
                            // The four lists are cleared for each flagged direction. When several
                            // entries of itemUsed are set in one call, only the last direction
                            // handled keeps its sprites in the lists, and its mode, score and
                            // start fields overwrite the earlier ones. row and col do not change
                            // between directions.
                            blocks.clear();
                            cages.clear();
                            portals.clear();
                            springs.clear();
                            switch (dir) {
                                case 0: { // 上
                                        if (row == 0) {
                                            sprite.mode = 0;
                                            // In state 0, a refused up or down move passes 7 to
                                            // resetActor, while a refused left or right move only
                                            // sets mode. State 7 is the mirror: a refused left or
                                            // right move passes 0, and up or down passes nothing.
                                            // The numbers given to resetActor match the case
                                            // labels of this switch.
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            // The direction flag is cleared only when the move is
                                            // refused at the edge or by a blocker. On a move that
                                            // starts, it stays set.
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row - 1][col] == 5 || levelGrid[row - 1][col] == 21 || levelGrid[row - 1][col] == 22 || levelGrid[row - 1][col] == 23 || levelGrid[row - 1][col] == 24) {
                                            sprite.mode = 0;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 0;
                                        // Vertical moves use score along ticks: -55 for up and +55
                                        // for down. Horizontal moves use -55 for left and +55 for
                                        // right along timer. The next lines record the start:
                                        // phase keeps timer and spawnX keeps ticks from before the
                                        // move, spawnY the column and width the row.
                                        sprite.score = -55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        blocks.add(sprite);
                                        portals.add(sprite);
                                        initialized = true;
                                        // Both branches of the inner switch continue the loop. So
                                        // the scan never stops at an occupied or blocking cell,
                                        // and it gathers every matching sprite between the mover
                                        // and the top edge, not just the nearest one.
                                        for (int step = row - 1; step >= 0; --step) {
                                            switch (levelGrid[step][col]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        // Each cell is coded as row * 10 + col + 1. This
                                                        // gives every cell of the 8 by 10 grid a distinct
                                                        // code from 1 to 80. For example, row 3, col 4 gives
                                                        // 35; row 0, col 9 gives 10; and row 1, col 0 gives
                                                        // 11. A sprite is picked up only when the cell is
                                                        // non-empty and cellCodes holds that cell's code.
                                                        if (cellCodes[k] != (step * 10 + col + 1)) {
                                                            continue;
                                                        }
                                                        // The cell code itself is the key passed to Map.get.
                                                        // So resourceMap must have an entry for every code in
                                                        // cellCodes, or get returns null and the next line
                                                        // throws NullPointerException. If a code appears
                                                        // twice in cellCodes, the same sprite is added to
                                                        // both lists twice, and its height ends as the later
                                                        // index.
                                                        GameState other = (GameState) resourceMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = col;
                                                        other.width = step;
                                                        other.height = k;
                                                        cages.add(other);
                                                        springs.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        // The flags below are read only after saveBonus has run.
                                        // Only the first one that holds is acted on, in this
                                        // order: gameOver, bossDefeated, bounceRequested, hasBomb;
                                        // if none holds, 8 is passed to resetActor. gameOver,
                                        // bounceRequested and hasBomb are cleared when acted on,
                                        // but bossDefeated is left set.
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            // initialized (moving) is reset here, but the mover stays in
                                            // blocks and portals, and the sprites found in
                                            // line stay in the other two lists.
                                            initialized = false;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            break;
                                        }
                                        // On this path initialized stays true, and bossDefeated is not
                                        // cleared.
                                        if (bossDefeated) {
                                            resetActor(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            initialized = false;
                                            // A bounce on an up move flips mode from 0 to 2 and
                                            // moves ticks back by 55 in the same call, so the next
                                            // state starts one step off the recorded spawnX.
                                            sprite.mode = 2;
                                            resetActor(sprite, 15);
                                            sprite.ticks = sprite.ticks - 55;
                                            break;
                                        }
                                        // The bomb goes to the first target whose flag is set,
                                        // checked in the order fadeIn, fadeOut, dialogShown,
                                        // fourthPending. If none is set, hasBomb is still cleared
                                        // and nothing is collected.
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            initialized = false;
                                            break;
                                        }
                                        // With no flag raised, an up or down move passes 8 and a
                                        // left or right move passes 1. State 8 leads on to state
                                        // 9, which moves along ticks; state 1 leads on to state 2,
                                        // which moves along timer.
                                        resetActor(sprite, 8);
                                        break;
                                    }
                                case 1: { // 下
                                        // This mirrors the up branch. The bottom edge is row 7,
                                        // mode is 2, score is +55, and the scan runs from the row
                                        // below the mover down to row 7.
                                        if (row == 7) {
                                            sprite.mode = 2;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row + 1][col] == 5 || levelGrid[row + 1][col] == 21 || levelGrid[row + 1][col] == 22 || levelGrid[row + 1][col] == 23 || levelGrid[row + 1][col] == 24) {
                                            sprite.mode = 2;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 2;
                                        sprite.score = 55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        blocks.add(sprite);
                                        portals.add(sprite);
                                        initialized = true;
                                        // As with the upward scan, this never stops early and
                                        // gathers every matching sprite below the mover.
                                        for (int step = row + 1; step < 8; ++step) {
                                            switch (levelGrid[step][col]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (step * 10 + col + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) resourceMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = col;
                                                        other.width = step;
                                                        other.height = k;
                                                        cages.add(other);
                                                        springs.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            initialized = false;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            initialized = false;
                                            sprite.mode = 0;
                                            resetActor(sprite, 15);
                                            // A bounce on a down move flips mode from 2 back to 0
                                            // and moves ticks forward by 55.
                                            sprite.ticks = sprite.ticks + 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            initialized = false;
                                            break;
                                        }
                                        resetActor(sprite, 8);
                                        break;
                                    }
                                // The horizontal branches test col 0 and col 9 as edges and move
                                // along timer instead of ticks. In state 0, a refused horizontal
                                // move leaves the state unchanged.
                                case 2: { // 左
                                        if (col == 0) {
                                            sprite.mode = 1;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col - 1] == 5 || levelGrid[row][col - 1] == 21 || levelGrid[row][col - 1] == 22 || levelGrid[row][col - 1] == 23 || levelGrid[row][col - 1] == 24) {
                                            sprite.mode = 1;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 1;
                                        sprite.score = -55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        blocks.add(sprite);
                                        portals.add(sprite);
                                        initialized = true;
                                        // For sprites found in a row, spawnY takes step and width
                                        // takes row. This keeps spawnY as the column and width as
                                        // the row, the same as for the mover.
                                        for (int step = col - 1; step >= 0; --step) {
                                            switch (levelGrid[row][step]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (row * 10 + step + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) resourceMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = step;
                                                        other.width = row;
                                                        other.height = k;
                                                        cages.add(other);
                                                        springs.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        // A gameOver on a horizontal move in state 0 calls no
                                        // resetActor, unlike the vertical branches, which pass 7.
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            initialized = false;
                                            firstRun = true;
                                            break;
                                        }
                                        // bossDefeated passes 6 for horizontal moves and 13 for
                                        // vertical ones. Both of those states keep moving every
                                        // call until gameOver.
                                        if (bossDefeated) {
                                            resetActor(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            sprite.mode = 0;
                                            initialized = false;
                                            resetActor(sprite, 14);
                                            // A bounce on a left move flips mode from 1 to 0 and
                                            // moves timer back by 55. A right move does the
                                            // reverse, going from 0 to 1 with +55.
                                            sprite.timer = sprite.timer - 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            initialized = false;
                                            break;
                                        }
                                        resetActor(sprite, 1);
                                        break;
                                    }
                                case 3: { // 右
                                        if (col == 9) {
                                            sprite.mode = 0;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col + 1] == 5 || levelGrid[row][col + 1] == 21 || levelGrid[row][col + 1] == 22 || levelGrid[row][col + 1] == 23 || levelGrid[row][col + 1] == 24) {
                                            sprite.mode = 0;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 0;
                                        sprite.score = 55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        blocks.add(sprite);
                                        portals.add(sprite);
                                        initialized = true;
                                        for (int step = col + 1; step < 10; ++step) {
                                            switch (levelGrid[row][step]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (row * 10 + step + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) resourceMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = step;
                                                        other.width = row;
                                                        other.height = k;
                                                        cages.add(other);
                                                        springs.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            initialized = false;
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            sprite.mode = 1;
                                            initialized = false;
                                            resetActor(sprite, 14);
                                            sprite.timer = sprite.timer + 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            initialized = false;
                                            break;
                                        }
                                        // This is the last case of the direction switch. Leaving
                                        // it goes on to the next flagged direction, not out of the
                                        // method.
                                        resetActor(sprite, 1);
                                    }
                            }
                        }
                        break;
                    }
                    case 1: {
                        // State 1 waits for paused, then passes 2.
                        if (sprite.paused) {
                            resetActor(sprite, 2);
                        }
                        break;
                    }
                    case 2: {
                        // Unlike the move-start paths, a bomb here does not end the step. The
                        // position still advances by score, and the checks below still run in the
                        // same call.
                        if (hasBomb) {
                            hasBomb = false;
                            if (fadeIn) {
                                collectMoves(sprite, downSprite);
                            } else if (fadeOut) {
                                collectMoves(sprite, ally);
                            } else if (dialogShown) {
                                collectMoves(sprite, ballSpriteB);
                            } else if (fourthPending) {
                                collectMoves(sprite, ballSpriteA);
                            }
                        }
                        // score was fixed at ±55 when the move started, so each call moves timer
                        // one full step. For example, a timer of 110 with a score of -55 gives 55.
                        sprite.timer = sprite.timer + sprite.score;
                        // In the moving states, bossDefeated is tested before gameOver, which is
                        // the reverse of the move-start order. When both are set, this path takes
                        // bossDefeated and leaves gameOver set.
                        if (bossDefeated) {
                            resetActor(sprite, 6);
                            break;
                        }
                        if (gameOver) {
                            gameOver = false;
                            resetActor(sprite, 3);
                            break;
                        }
                        // A bounce flips mode between 0 and 1 and shifts timer by 55 to match.
                        // With any other mode, the flag is only cleared.
                        if (bounceRequested) {
                            bounceRequested = false;
                            if (sprite.mode == 0) {
                                sprite.mode = 1;
                                resetActor(sprite, 14);
                                sprite.timer = sprite.timer + 55;
                                break;
                            }
                            if (sprite.mode != 1) {
                                break;
                            }
                            sprite.mode = 0;
                            resetActor(sprite, 14);
                            sprite.timer = sprite.timer - 55;
                        }
                        break;
                    }
                    // State 3 waits for paused, then passes 0 and sets firstRun.
                    case 3: {
                        if (sprite.paused) {
                            resetActor(sprite, 0);
                            firstRun = true;
                        }
                        break;
                    }
                    // Once paused, state 4 clears every direction flag, including any that were
                    // left set by moves that started.
                    case 4: {
                        if (sprite.paused) {
                            for (int dir = 0; dir < itemUsed.length; ++dir) {
                                itemUsed[dir] = false;
                            }
                        }
                        break;
                    }
                    // Once paused, prepareMoves gets the first target whose flag is set, in the
                    // same order as the bomb checks. If no flag is set, nothing is prepared.
                    case 5: {
                        if (sprite.paused) {
                            if (fadeIn) {
                                prepareMoves(sprite, downSprite);
                                break;
                            }
                            if (fadeOut) {
                                prepareMoves(sprite, ally);
                                break;
                            }
                            if (dialogShown) {
                                prepareMoves(sprite, ballSpriteB);
                                break;
                            }
                            if (fourthPending) {
                                prepareMoves(sprite, ballSpriteA);
                            }
                        }
                        break;
                    }
                    // State 6 adds score to timer on every call, with no edge or blocker test.
                    // Only gameOver leaves it, passing 0 and setting firstRun.
                    case 6: {
                        sprite.timer = sprite.timer + sprite.score;
                        if (gameOver) {
                            gameOver = false;
                            firstRun = true;
                            resetActor(sprite, 0);
                        }
                        break;
                    }
                    // State 7 repeats the move-start logic of state 0 with the refusal handling
                    // swapped. Up and down refusals only set mode, while left and right refusals
                    // also pass 0; gameOver follows the same swap.
                    case 7: {
                        for (int dir = 0; dir < itemUsed.length; ++dir) {
                            if (!itemUsed[dir]) {
                                continue;
                            }
                            blocks.clear();
                            cages.clear();
                            portals.clear();
                            springs.clear();
                            switch (dir) {
                                case 0: { // 上
                                        if (row == 0) {
                                            sprite.mode = 0;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row - 1][col] == 5 || levelGrid[row - 1][col] == 21 || levelGrid[row - 1][col] == 22 || levelGrid[row - 1][col] == 23 || levelGrid[row - 1][col] == 24) {
                                            sprite.mode = 0;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 0;
                                        sprite.score = -55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        blocks.add(sprite);
                                        portals.add(sprite);
                                        initialized = true;
                                        for (int step = row - 1; step >= 0; --step) {
                                            switch (levelGrid[step][col]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (step * 10 + col + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) resourceMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = col;
                                                        other.width = step;
                                                        other.height = k;
                                                        cages.add(other);
                                                        springs.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            initialized = false;
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            initialized = false;
                                            sprite.mode = 2;
                                            resetActor(sprite, 15);
                                            sprite.ticks = sprite.ticks - 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            initialized = false;
                                            break;
                                        }
                                        resetActor(sprite, 8);
                                        break;
                                    }
                                case 1: { // 下
                                        if (row == 7) {
                                            sprite.mode = 2;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row + 1][col] == 5 || levelGrid[row + 1][col] == 21 || levelGrid[row + 1][col] == 22 || levelGrid[row + 1][col] == 23 || levelGrid[row + 1][col] == 24) {
                                            sprite.mode = 2;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 2;
                                        sprite.score = 55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        blocks.add(sprite);
                                        portals.add(sprite);
                                        initialized = true;
                                        for (int step = row + 1; step < 8; ++step) {
                                            switch (levelGrid[step][col]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (step * 10 + col + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) resourceMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = col;
                                                        other.width = step;
                                                        other.height = k;
                                                        cages.add(other);
                                                        springs.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            initialized = false;
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            initialized = false;
                                            sprite.mode = 0;
                                            resetActor(sprite, 15);
                                            sprite.ticks = sprite.ticks + 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            initialized = false;
                                            break;
                                        }
                                        resetActor(sprite, 8);
                                        break;
                                    }
                                case 2: { // 左
                                        if (col == 0) {
                                            sprite.mode = 1;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col - 1] == 5 || levelGrid[row][col - 1] == 21 || levelGrid[row][col - 1] == 22 || levelGrid[row][col - 1] == 23 || levelGrid[row][col - 1] == 24) {
                                            sprite.mode = 1;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 1;
                                        sprite.score = -55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        blocks.add(sprite);
                                        portals.add(sprite);
                                        initialized = true;
                                        for (int step = col - 1; step >= 0; --step) {
                                            switch (levelGrid[row][step]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (row * 10 + step + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) resourceMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = step;
                                                        other.width = row;
                                                        other.height = k;
                                                        cages.add(other);
                                                        springs.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            initialized = false;
                                            // Here gameOver on a horizontal move passes 0. The
                                            // vertical branches of this state pass nothing.
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            initialized = false;
                                            sprite.mode = 0;
                                            resetActor(sprite, 14);
                                            sprite.timer = sprite.timer - 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            initialized = false;
                                            break;
                                        }
                                        resetActor(sprite, 1);
                                        break;
                                    }
                                case 3: { // 右
                                        if (col == 9) {
                                            sprite.mode = 0;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col + 1] == 5 || levelGrid[row][col + 1] == 21 || levelGrid[row][col + 1] == 22 || levelGrid[row][col + 1] == 23 || levelGrid[row][col + 1] == 24) {
                                            sprite.mode = 0;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 0;
                                        sprite.score = 55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        blocks.add(sprite);
                                        portals.add(sprite);
                                        initialized = true;
                                        for (int step = col + 1; step < 10; ++step) {
                                            switch (levelGrid[row][step]) {
                                                case 0:
                                                    continue;
                                                default:
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (row * 10 + step + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) resourceMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = step;
                                                        other.width = row;
                                                        other.height = k;
                                                        cages.add(other);
                                                        springs.add(other);
                                                    }
                                                    continue;
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            initialized = false;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            initialized = false;
                                            sprite.mode = 1;
                                            resetActor(sprite, 14);
                                            sprite.timer = sprite.timer + 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            initialized = false;
                                            break;
                                        }
                                        resetActor(sprite, 1);
                                    }
                            }
                        }
                        break;
                    }
                    // State 8 waits for paused, then passes 9.
                    case 8: {
                        if (sprite.paused) {
                            resetActor(sprite, 9);
                        }
                        break;
                    }
                    // State 9 is state 2 on the vertical axis. ticks advances by score,
                    // bossDefeated passes 13, gameOver passes 10, and a bounce flips mode between
                    // 0 and 2 with a 55 shift of ticks.
                    case 9: {
                        if (hasBomb) {
                            hasBomb = false;
                            if (fadeIn) {
                                collectMoves(sprite, downSprite);
                            } else if (fadeOut) {
                                collectMoves(sprite, ally);
                            } else if (dialogShown) {
                                collectMoves(sprite, ballSpriteB);
                            } else if (fourthPending) {
                                collectMoves(sprite, ballSpriteA);
                            }
                        }
                        // Each call moves ticks one full step. For example, a ticks of 165 with a
                        // score of 55 gives 220.
                        sprite.ticks = sprite.ticks + sprite.score;
                        if (bossDefeated) {
                            resetActor(sprite, 13);
                            break;
                        }
                        if (gameOver) {
                            gameOver = false;
                            resetActor(sprite, 10);
                            break;
                        }
                        if (bounceRequested) {
                            bounceRequested = false;
                            if (sprite.mode == 0) {
                                sprite.mode = 2;
                                resetActor(sprite, 15);
                                sprite.ticks -= 55;
                                break;
                            }
                            if (sprite.mode != 2) {
                                break;
                            }
                            sprite.mode = 0;
                            resetActor(sprite, 15);
                            sprite.ticks = sprite.ticks + 55;
                        }
                        break;
                    }
                    // State 10 waits for paused, then passes 7 and sets firstRun.
                    case 10: {
                        if (sprite.paused) {
                            resetActor(sprite, 7);
                            firstRun = true;
                        }
                        break;
                    }
                    // State 12 behaves like state 5. State 11 has no case, so a sprite in it does
                    // nothing on this path.
                    case 12: {
                        if (sprite.paused) {
                            if (fadeIn) {
                                prepareMoves(sprite, downSprite);
                                break;
                            }
                            if (fadeOut) {
                                prepareMoves(sprite, ally);
                                break;
                            }
                            if (dialogShown) {
                                prepareMoves(sprite, ballSpriteB);
                                break;
                            }
                            if (fourthPending) {
                                prepareMoves(sprite, ballSpriteA);
                            }
                        }
                        break;
                    }
                    // State 13 is state 6 along ticks. It moves every call and leaves only on
                    // gameOver, passing 7.
                    case 13: {
                        sprite.ticks = sprite.ticks + sprite.score;
                        if (gameOver) {
                            gameOver = false;
                            firstRun = true;
                            resetActor(sprite, 7);
                        }
                        break;
                    }
                    // Once paused, animating2 is set and bombCount zeroed, whatever bossSprite's
                    // flags hold. Flags 0 copies bossSprite's mode when it is 0 or 1, then passes
                    // 4. Flags 4 sets the opposite of bossSprite's mode, then passes 11. Any other
                    // value changes neither mode nor state. bossSprite must be non-null here.
                    case 14:
                    case 15: {
                        if (sprite.paused) {
                            animating2 = true;
                            bombCount = 0;
                            switch (bossSprite.flags) {
                                case 0: {
                                    // When bossSprite's mode is 2, sprite.mode keeps its old
                                    // value.
                                    if (bossSprite.mode == 0) {
                                        sprite.mode = 0;
                                    } else if (bossSprite.mode == 1) {
                                        sprite.mode = 1;
                                    }
                                    resetActor(sprite, 4);
                                    break;
                                }
                                case 4: {
                                    // bossSprite mode 0 gives 2 and mode 2 gives 0. Mode 1 leaves
                                    // sprite.mode as it was.
                                    if (bossSprite.mode == 0) {
                                        sprite.mode = 2;
                                    } else if (bossSprite.mode == 2) {
                                        sprite.mode = 0;
                                    }
                                    System.out.println("spr.tranType =" + (int) sprite.mode);
                                    resetActor(sprite, 11);
                                }
                            }
                        }
                    }
                }
                break;
            // With lives 6, each flagged direction adds score once. Up and down add to ticks, left
            // and right add to timer. The flags are not cleared here, so two flags on one axis add
            // score twice: with a score of 55 and both 0 and 1 set, ticks rises by 110 per call.
            case 6:
                for (int dir = 0; dir < itemUsed.length; ++dir) {
                    if (itemUsed[dir]) {
                        switch (dir) {
                            case 0:
                            case 1:
                                sprite.ticks = sprite.ticks + sprite.score;
                                continue;
                            case 2:
                            case 3:
                                sprite.timer = sprite.timer + sprite.score;
                                continue;
                        }
                    }
                }
        }
    }

    /**
     * The hero touched an entry portal; exit is its partner. The exit side is probed first: exit
     * goes in locks and the sprites in line beyond it in switches, and collideWithHazards sweeps
     * them. If that ends the move (gameOver), saveTimes has cleared the portal flag and moveSprites
     * has snapped the hero, so it does not enter the portal. Otherwise it enters state 5
     * (horizontal) or 12 (vertical), where prepareMoves takes over once the animation is paused.
     */
    private void collectMoves(GameState hero, GameState exit) {
        locks.clear();
        locks.add(exit);
        addSpritesBeyond(hero, exit, switches);
        collideWithHazards();
        if (gameOver) {
            // At move start (states 0 and 7) nothing else clears gameOver, and the next swipe
            // would be refused once. States 2 and 9 act on it themselves.
            if (hero.flags == 0 || hero.flags == 7) {
                gameOver = false;
            }
            return;
        }
        if (itemUsed[2] || itemUsed[3]) {
            resetActor(hero, 5);
        } else if (itemUsed[0] || itemUsed[1]) {
            resetActor(hero, 12);
        }
    }

    /**
     * Puts the hero on the exit portal and slides it on from there. phase and spawnX restart at
     * the exit, so moveSprites counts the cells from the exit's cell (the portal flag stays set);
     * spawnY, width, height, score and itemUsed are kept.
     */
    private void prepareMoves(GameState hero, GameState exit) {
        hero.timer = exit.timer;
        hero.ticks = exit.ticks;
        hero.phase = hero.timer;
        hero.spawnX = hero.ticks;
        blocks.clear();
        blocks.add(hero);
        // The exit itself is left out, or the inclusive overlap in saveScores would re-enter it.
        addSpritesBeyond(hero, exit, cages);
        initialized = true;
        firstRun = false;
        resetActor(hero, (itemUsed[0] || itemUsed[1]) ? 9 : 2);
    }

    /**
     * Refills list with the sprites in line beyond exit, in each direction set in itemUsed, and
     * records their start fields the way advanceSprite does. The hero is left out: its own cell
     * still holds it in levelGrid, and its start fields must stay.
     */
    private void addSpritesBeyond(GameState hero, GameState exit, List list) {
        list.clear();
        for (int dir = 0; dir < itemUsed.length; ++dir) {
            if (!itemUsed[dir]) {
                continue;
            }
            int stepRow = dir == 0 ? -1 : (dir == 1 ? 1 : 0);
            int stepCol = dir == 2 ? -1 : (dir == 3 ? 1 : 0);
            for (int row = exit.width + stepRow, col = exit.spawnY + stepCol; row >= 0 && row < 8 && col >= 0 && col < 10; row += stepRow, col += stepCol) {
                if (levelGrid[row][col] == 0) {
                    continue;
                }
                for (int k = 0; k < cellCodes.length; ++k) {
                    if (cellCodes[k] != (row * 10 + col + 1)) {
                        continue;
                    }
                    GameState other = (GameState) resourceMap.get(cellCodes[k]);
                    if (other == hero) {
                        continue;
                    }
                    other.phase = other.timer;
                    other.spawnX = other.ticks;
                    other.spawnY = col;
                    other.width = row;
                    other.height = k;
                    list.add(other);
                }
            }
        }
    }


	/*
	 * Paints the stage, title and ending screens. Sprites referenced from levelGrid are created
	 * elsewhere and fetched from resourceMap by cell code; boss, ally and ball references are cached on
	 * first sight and kept across frames.
	 */

	/**
	 * Draws one stage frame. Order matters: level decorations, then cached actors, then grid cells
	 * in row-major order, then bossSprite2 and boss on top. Anything drawn later covers what came
	 * before.
	 */
	private void paintStage(Graphics g) {
		// selectedIndex advances on every second paint, so each waveOffsets2 entry is shown for two
		// frames. waveOffsets2 must not be empty, or the modulo throws.
		this.frameTick++;
		if (this.frameTick % 2 == 0) {
			this.selectedIndex++;
		}
		switch (this.currentLevel) {
			case 0:
				g.drawImage(this.ddzlImage, 135, 18, 0);
				g.drawImage(this.cloudImage, 176, 65 - this.waveOffsets2[this.selectedIndex % this.waveOffsets2.length], 20);
				break;
			case 1:
				// On level 1, hasBonusB turns off the animated images in the same frame, before
				// they would be drawn.
				if (this.hasBonusB) {
					this.animating = false;
				}
				if (this.animating == true) {
					g.drawImage(this.jtzImage, 342 + this.waveOffsets2[this.selectedIndex % this.waveOffsets2.length], 23, 20);
					g.drawImage(this.gemIcon, 330, 80, 20);
					g.drawImage(this.jtzImage, 284 + this.waveOffsets2[this.selectedIndex % this.waveOffsets2.length], 245, 20);
					g.drawImage(this.helpImage, 272, 298, 20);
				}
				break;
			case 2:
				g.drawImage(this.blydImage, 305, 185, 20);
				g.drawImage(this.cloudImage, 340, 230 - this.waveOffsets2[this.selectedIndex % this.waveOffsets2.length], 20);
				g.drawImage(this.fenceImage, 485, 298, 20);
				drawFull(g, this.jtzImage, 480 - this.waveOffsets2[this.selectedIndex % this.waveOffsets2.length] - 15, 260, 0);
				break;
			case 4:
				g.drawImage(this.csdImage, 255, 120, 20);
				g.drawImage(this.cloudImage, 231, 170 - this.waveOffsets2[this.selectedIndex % this.waveOffsets2.length], 20);
				g.drawImage(this.cloudImage, 451, 170 - this.waveOffsets2[this.selectedIndex % this.waveOffsets2.length], 20);
				break;
		}
		if (this.ally != null) {
			drawActor(g, this.ally, this.ally.timer, this.ally.ticks);
		}
		if (this.downSprite != null) {
			drawActor(g, this.downSprite, this.downSprite.timer, this.downSprite.ticks);
		}
		if (this.ballSpriteA != null) {
			drawActor(g, this.ballSpriteA, this.ballSpriteA.timer, this.ballSpriteA.ticks);
		}
		if (this.ballSpriteB != null) {
			drawActor(g, this.ballSpriteB, this.ballSpriteB.timer, this.ballSpriteB.ticks);
		}
		// Each grid cell is keyed in resourceMap by row * 10 + column + 1.
		for (int stage = 0; stage < this.levelGrid.length; stage++) {
			for (int progress = 0; progress < this.levelGrid[stage].length; progress++) {
				switch (this.levelGrid[stage][progress]) {
					case 1:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								// Only the first type-1 cell found sets bossSprite2. Later type-1
								// cells advance that same sprite, not their own map entry. It is
								// drawn after the grid loop.
								if (this.bossSprite2 == null) {
									this.bossSprite2 = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								}
								advanceSprite(this.bossSprite2, stage, progress, idx);
							}
						}
						break;
					case 2:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								// Only the first type-2 or type-4 cell reached after pauseHeld is
								// set gets reset to state 1. The rest take flags = 1 while
								// needRetry stays set.
								if (this.pauseHeld) {
									this.pauseHeld = false;
									resetActor(sprite, 1);
								} else if (this.needRetry) {
									sprite.flags = 1;
								}
								drawActor(g, sprite, sprite.timer, sprite.ticks - 2);
							}
						}
						break;
					case 3:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer, sprite.ticks - 2);
							}
						}
						break;
					case 4:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								if (this.pauseHeld) {
									this.pauseHeld = false;
									resetActor(sprite, 1);
								} else if (this.needRetry) {
									sprite.flags = 1;
								}
								drawActor(g, sprite, sprite.timer, sprite.ticks - 2);
							}
						}
						break;
					case 5:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 2);
							}
						}
						break;
					case 6:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								// bossSprite is shared by cell types 6 to 9 and 21 to 24.
								// Whichever of those cells the scan meets first supplies it, and
								// its mode and flags are set only then.
								if (this.bossSprite == null) {
									this.bossSprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
									this.bossSprite.mode = 2;
									this.bossSprite.flags = 4;
								}
								if (this.animating2 == true) {
									resetActor(this.bossSprite, 5);
									this.animating2 = false;
								}
								drawActor(g, this.bossSprite, this.bossSprite.timer, this.bossSprite.ticks - 4);
								// bombCount rises on every paint while the boss is in this state.
								// The sound plays only on the paint where it reaches exactly 12,
								// so it fires once until bombCount is lowered elsewhere.
								if (this.bossSprite.flags == 5) {
									this.bombCount++;
									if (this.bombCount == 12 && sfxEnabled) {
										this.sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
									}
									// When the state's animation is paused, the boss moves to
									// state 6. needRetry and pauseHeld are set so type-2 and
									// type-4 cells react. Cells scanned before this one only see
									// the change on the next paint.
									if (this.bossSprite.paused) {
										resetActor(this.bossSprite, 6);
										this.needRetry = true;
										this.pauseHeld = true;
									}
								}
							}
						}
						break;
					case 7:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.bossSprite == null) {
									this.bossSprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
									this.bossSprite.flags = 4;
								}
								if (this.animating2 == true) {
									resetActor(this.bossSprite, 5);
									this.animating2 = false;
								}
								drawActor(g, this.bossSprite, this.bossSprite.timer, this.bossSprite.ticks + 4);
								if (this.bossSprite.flags == 5) {
									this.bombCount++;
									if (this.bombCount == 12 && sfxEnabled) {
										this.sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
									}
									if (this.bossSprite.paused) {
										resetActor(this.bossSprite, 6);
										this.needRetry = true;
										this.pauseHeld = true;
									}
								}
							}
						}
						break;
					case 8:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.bossSprite == null) {
									this.bossSprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
									this.bossSprite.mode = 1;
								}
								if (this.animating2 == true) {
									resetActor(this.bossSprite, 1);
									this.animating2 = false;
								}
								drawActor(g, this.bossSprite, this.bossSprite.timer - 6, this.bossSprite.ticks - 1);
								// Types 8 and 9 use states 1 and 2 where types 6 and 7 use 5 and
								// 6.
								if (this.bossSprite.flags == 1) {
									this.bombCount++;
									if (this.bombCount == 12 && sfxEnabled) {
										this.sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
									}
									if (this.bossSprite.paused) {
										resetActor(this.bossSprite, 2);
										this.needRetry = true;
										this.pauseHeld = true;
									}
								}
							}
						}
						break;
					case 9:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.bossSprite == null) {
									this.bossSprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								}
								if (this.animating2 == true) {
									resetActor(this.bossSprite, 1);
									this.animating2 = false;
								}
								drawActor(g, this.bossSprite, this.bossSprite.timer + 3, this.bossSprite.ticks - 1);
								if (this.bossSprite.flags == 1) {
									this.bombCount++;
									if (this.bombCount == 12 && sfxEnabled) {
										this.sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
									}
									if (this.bossSprite.paused) {
										resetActor(this.bossSprite, 2);
										this.needRetry = true;
										this.pauseHeld = true;
									}
								}
							}
						}
						break;
					case 10:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer, sprite.ticks);
							}
						}
						break;
					case 13:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 3);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 14:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								sprite.flags = 1;
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 3);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 15:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								sprite.flags = 2;
								drawActor(g, sprite, sprite.timer - 3, sprite.ticks - 3);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 16:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								sprite.flags = 3;
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 3);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 17:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 7);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 18:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 5);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 19:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								// Types 19, 20, 25 and 26 only capture a reference here. They are
								// drawn at the top of paintStage, so each appears one paint after
								// it is first found.
								if (this.ally == null) {
									this.ally = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
					case 20:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.ballSpriteA == null) {
									this.ballSpriteA = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
					case 21:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.bossSprite == null) {
									this.bossSprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
									this.bossSprite.mode = 2;
									this.bossSprite.flags = 4;
								}
								drawActor(g, this.bossSprite, this.bossSprite.timer, this.bossSprite.ticks - 4);
								if (this.hasBonusA) {
									// The extra boss graphic is loaded lazily, on the first paint
									// with hasBonusA set. It is built once and reused while boss
									// stays non-null.
									if (this.boss == null) {
										GameData data = new GameData(new String[] { "dongbian/img_ggsj.png" });
										loadSprite(data, "dongbian/img_ggsj.dat");
										this.boss = new GameState();
										this.boss.setListener(data);
										// On the top row (stage 0) the boss is shifted 15 right
										// and 15 down. Worked example: a bossSprite at (100, 40)
										// puts it at (115, 55).
										if (stage == 0) {
											this.boss.timer = this.bossSprite.timer + 15;
											this.boss.ticks = this.bossSprite.ticks + 15;
										} else {
											this.boss.timer = this.bossSprite.timer;
											this.boss.ticks = this.bossSprite.ticks;
										}
										this.boss.flags = 3;
									}
									// Rewriting the cell from 21 to 6 (22→7, 23→8, 24→9) turns it
									// into the matching countdown type from the next paint on. It
									// runs only once, because hasBonusB is cleared.
									if (this.hasBonusB) {
										resetActor(this.boss, 7);
										this.hasBonusB = false;
										this.levelGrid[stage][progress] = 6;
										this.bossSprite.lives = 4;
									}
								}
							}
						}
						break;
					case 22:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.bossSprite == null) {
									this.bossSprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
									this.bossSprite.flags = 4;
								}
								drawActor(g, this.bossSprite, this.bossSprite.timer, this.bossSprite.ticks + 4);
								if (this.hasBonusA) {
									if (this.boss == null) {
										GameData data = new GameData(new String[] { "dongbian/img_ggsj.png" });
										loadSprite(data, "dongbian/img_ggsj.dat");
										this.boss = new GameState();
										this.boss.setListener(data);
										this.boss.timer = this.bossSprite.timer;
										if (stage == 0) {
											this.boss.timer = this.bossSprite.timer + 15;
											this.boss.ticks = this.bossSprite.ticks + 15;
										} else {
											this.boss.timer = this.bossSprite.timer;
											this.boss.ticks = this.bossSprite.ticks;
										}
										this.boss.flags = 3;
									}
									if (this.hasBonusB) {
										resetActor(this.boss, 7);
										this.hasBonusB = false;
										this.levelGrid[stage][progress] = 7;
										this.bossSprite.lives = 4;
									}
								}
							}
						}
						break;
					case 23:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.bossSprite == null) {
									this.bossSprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
									this.bossSprite.mode = 1;
								}
								drawActor(g, this.bossSprite, this.bossSprite.timer - 6, this.bossSprite.ticks - 1);
								if (this.hasBonusA) {
									if (this.boss == null) {
										GameData data = new GameData(new String[] { "dongbian/img_ggsj.png" });
										loadSprite(data, "dongbian/img_ggsj.dat");
										this.boss = new GameState();
										this.boss.setListener(data);
										this.boss.timer = this.bossSprite.timer;
										if (stage == 0) {
											this.boss.timer = this.bossSprite.timer + 15;
											this.boss.ticks = this.bossSprite.ticks + 15;
										} else {
											this.boss.timer = this.bossSprite.timer;
											this.boss.ticks = this.bossSprite.ticks;
										}
										this.boss.flags = 3;
									}
									if (this.hasBonusB) {
										resetActor(this.boss, 7);
										this.hasBonusB = false;
										this.levelGrid[stage][progress] = 8;
										this.bossSprite.lives = 4;
									}
								}
							}
						}
						break;
					case 24:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.bossSprite == null) {
									this.bossSprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								}
								drawActor(g, this.bossSprite, this.bossSprite.timer + 3, this.bossSprite.ticks - 1);
								if (this.hasBonusA) {
									if (this.boss == null) {
										GameData data = new GameData(new String[] { "dongbian/img_ggsj.png" });
										loadSprite(data, "dongbian/img_ggsj.dat");
										this.boss = new GameState();
										this.boss.setListener(data);
										this.boss.timer = this.bossSprite.timer;
										if (stage == 0) {
											this.boss.timer = this.bossSprite.timer + 15;
											this.boss.ticks = this.bossSprite.ticks + 15;
										} else {
											this.boss.timer = this.bossSprite.timer;
											this.boss.ticks = this.bossSprite.ticks;
										}
										this.boss.flags = 3;
									}
									if (this.hasBonusB) {
										resetActor(this.boss, 7);
										this.levelGrid[stage][progress] = 9;
										this.bossSprite.lives = 4;
										this.hasBonusB = false;
									}
								}
							}
						}
						break;
					case 25:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.downSprite == null) {
									this.downSprite = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
					case 26:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.ballSpriteB == null) {
									this.ballSpriteB = (GameState) this.resourceMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
				}
			}
		}
		if (this.bossSprite2 != null) {
			int y = this.bossSprite2.ticks;
			drawActor(g, this.bossSprite2, this.bossSprite2.timer, y - 2);
		}
		// The boss is drawn relative to its own position, 10 right and 47 up. hasBonusA ends once
		// it is in state 7 and its animation is paused. boss is not cleared, so a later hasBonusA
		// reuses it.
		if (this.hasBonusA && this.boss != null) {
			drawActor(g, this.boss, this.boss.timer + 10, this.boss.ticks - 47);
			if (this.boss.flags == 7 && this.boss.paused) {
				this.hasBonusA = false;
			}
		}
		if (this.initialized) {
			saveScores();
		}
		// markerSprite must be non-null whenever debugMode is on.
		if (debugMode) {
			drawActor(g, this.markerSprite, this.markerSprite.timer, this.markerSprite.ticks);
		}
	}
	
	/**
	 * Draws the title screen. The pixel fill comes first so the images land on a cleared
	 * background.
	 */
	private void paintTitle(Graphics g) {
		PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);
		// Anchor 17 is TOP|HCENTER, so y is lowered by half the image height to centre it
		// vertically. Worked example: screenHeight 480 and an image 200 high give y = 140.
		g.drawImage(this.titleImage, this.screenWidth / 2, this.screenHeight / 2 - this.titleImage.getHeight() / 2, 17);
		// selectedIndex2 == 0 shows buttonImagesA[1] with buttonImagesB[0]. Any other value swaps
		// to buttonImagesA[0] with buttonImagesB[1]. The bottom image also shifts from x 272 to x
		// 252.
		if (this.selectedIndex2 == 0) {
			g.drawImage(this.buttonImagesA[1], 207, 70, 20);
			g.drawImage(this.buttonImagesB[0], 410, 70, 20);
			g.drawImage(this.buttonImagesA[2], 272, 306, 20);
		} else {
			g.drawImage(this.buttonImagesA[0], 207, 70, 20);
			g.drawImage(this.buttonImagesB[1], 410, 70, 20);
			g.drawImage(this.buttonImagesB[2], 252, 306, 20);
		}
		if (this.loadedAll == true) {
			g.drawImage(this.digitFrames[1], 305, 377, 20);
		} else {
			g.drawImage(this.digitFrames[0], 305, 377, 20);
		}
		if (this.closePressed == true) {
			g.drawImage(this.coinFrames[1], 641, 108, 20);
		} else {
			g.drawImage(this.coinFrames[0], 641, 108, 20);
		}
	}
	
	/**
	 * Draws the ending screen. In confirm mode, gear and flag slide by 30 pixels per paint, driven
	 * by animFrame.
	 */
	private void paintEnding(Graphics g) {
		PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);
		if (this.confirmMode == true) {
			if (this.animRunning == true) {
				// animFrame is read before it is incremented, so a value of 0 leaves the offset
				// unchanged for that paint. The caller sets animFrame and animRunning to start a
				// slide.
				switch (this.animFrame++) {
					// Sliding up, y = 330 + offset steps 300, 270, 240, 210. Frame 5 leaves
					// confirm mode, so the images are no longer drawn.
					case 1:
						this.animOffsetY = -30;
						break;
					case 2:
						this.animOffsetY = -60;
						break;
					case 3:
						this.animOffsetY = -90;
						break;
					case 4:
						this.animOffsetY = -120;
						break;
					case 5:
						this.animRunning = false;
						this.confirmMode = false;
						break;
				}
			} else {
				// The reverse slide runs 240, 270, 300, 330. After frame 4 the offset stays at 0
				// while animFrame keeps counting.
				switch (this.animFrame++) {
					case 1:
						this.animOffsetY = -90;
						break;
					case 2:
						this.animOffsetY = -60;
						break;
					case 3:
						this.animOffsetY = -30;
						break;
					case 4:
						this.animOffsetY = 0;
						break;
				}
			}
			g.drawImage(this.gearImage, 190, this.animOffsetY + 330, 20);
			g.drawImage(this.flagImage, 453, this.animOffsetY + 330, 20);
		}
		g.drawImage(this.frameImage, this.screenWidth / 2, this.screenHeight / 2 - this.frameImage.getHeight() / 2, 17);
		g.drawImage(this.iconA, 335, 135, 20);
		if (this.buttonAVisible == true) {
			g.drawImage(this.bladeFrames[1], 244, 210, 20);
		} else {
			g.drawImage(this.bladeFrames[0], 244, 210, 20);
		}
		if (this.buttonBVisible == true) {
			g.drawImage(this.arrowFrames[1], 357, 210, 20);
		} else {
			g.drawImage(this.arrowFrames[0], 357, 210, 20);
		}
		if (this.helpVisible == true) {
			g.drawImage(this.gemFrames[1], 468, 210, 20);
		} else {
			g.drawImage(this.gemFrames[0], 468, 210, 20);
		}
		if (this.closePressed == true) {
			g.drawImage(this.coinFrames[1], 548, 135, 20);
		} else {
			g.drawImage(this.coinFrames[0], 548, 135, 20);
		}
		// backgroundSprite is always drawn at a fixed point, so it must be non-null here.
		drawActor(g, this.backgroundSprite, 401, 314);
		// When the state-1 animation finishes it moves to state 2. When state 3 finishes it
		// returns to state 0.
		if (this.backgroundSprite.flags == 1 && this.backgroundSprite.paused) {
			resetActor(this.backgroundSprite, 2);
		}
		if (this.backgroundSprite.flags == 3 && this.backgroundSprite.paused) {
			resetActor(this.backgroundSprite, 0);
		}
	}


    /*
     * 游戏场景 - 主要游戏界面
     */

    private void drawIntro(Graphics g) {
        // bonusPoints counts intro frames, and frame 1 leaves the offsets as they were. Frames 2
        // to 7 drop the top panel from 240 px above into place with a 16 px bounce. The bottom
        // image overshoots by 3 px and settles by frame 11. Frames 11 to 14 slide bossSprite3 in
        // from 12 px right, 4 px per frame. After frame 14 nothing here changes.
        bonusPoints++;
        switch (bonusPoints) {
            case 2:
                hitCount = -240;
                missCount = -240;
                break;
            case 3:
                hitCount = 0;
                missCount = 0;
                break;
            case 4:
                hitCount = -8;
                missCount = -13;
                break;
            case 5:
                hitCount = -16;
                missCount = -26;
                break;
            case 6:
                hitCount = -8;
                missCount = -13;
                break;
            case 7:
                hitCount = 0;
                missCount = 3;
                break;
            case 8:
                missCount = -6;
                break;
            case 9:
                missCount = -12;
                break;
            case 10:
                missCount = -6;
                break;
            case 11:
                // Frame 11 zeroes the tally and shows the result panel. The first star starts
                // animating only when the level earned at least one star.
                missCount = 0;
                panelOffset = 12;
                bestScore = 0;
                comboCount2 = 0;
                armor = 0;
                frozen = true;
                if (levelStars[currentLevel] != 0) {
                    resetActor(enemyArray[0], 1);
                }
                break;
            case 12:
                panelOffset = 8;
                break;
            case 13:
                panelOffset = 4;
                break;
            case 14:
                panelOffset = 0;
                break;
            default:
                break;
        }
        // 绘制背景
        PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);

        g.drawImage(iconTop, 132, hitCount + 110, Graphics.TOP | Graphics.LEFT);

        g.drawImage(bottomImage, 235, missCount + 10, Graphics.TOP | Graphics.LEFT);

        drawActor(g, enemyArray[0], 247, hitCount + 200);
        drawActor(g, enemyArray[1], 334, hitCount + 200);
        drawActor(g, enemyArray[2], 420, hitCount + 200);

        // 绘制3个按钮
        if (buttonPressedC) {
            g.drawImage(buttonImagesC[1], 210, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonImagesC[0], 210, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        }
        if (buttonPressedA) {
            g.drawImage(buttonImagesA2[1], 302, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonImagesA2[0], 302, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        }
        if (buttonPressedB) {
            g.drawImage(buttonImagesB2[1], 392, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonImagesB2[0], 392, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        }

        if (frozen) {
            drawActor(g, bossSprite3, panelOffset + 297, 63);

            // 按星级依次播放星星动画
            if (levelStars[currentLevel] > 2) {
                if (enemyArray[1].flags == 1 && enemyArray[1].dirX == 2) {
                    resetActor(enemyArray[2], 1);
                }
                if (enemyArray[2].flags == 1 && enemyArray[2].paused) {
                    resetActor(enemyArray[2], 2);
                }
            }
            if (levelStars[currentLevel] > 1) {
                if (enemyArray[0].flags == 1 && enemyArray[0].dirX == 2) {
                    resetActor(enemyArray[1], 1);
                }
                if (enemyArray[1].flags == 1 && enemyArray[1].paused) {
                    resetActor(enemyArray[1], 2);
                }
            }
            if (levelStars[currentLevel] > 0) {
                if (enemyArray[0].flags == 1 && enemyArray[0].paused) {
                    resetActor(enemyArray[0], 2);
                }
            }

            drawActor(g, bottomSprite, 335, 270);
            if (bottomSprite.flags == 0 && bottomSprite.paused) {
                resetActor(bottomSprite, 1);
            }

            // 分数逐步累加显示
            switch (bestScore) {
                case 0:
                    if (comboCount2 != score) {
                        // Each frame adds countSpeed, and the last step adds only what is left, so
                        // the counter lands exactly on score. For example, score 25 with
                        // countSpeed 10 shows 10, 20, 25. A score below the counter is reached in
                        // one step. A higher score is reached only if countSpeed is positive.
                        if (score - comboCount2 < countSpeed) {
                            armor += score - comboCount2;
                            comboCount2 = score;
                        } else {
                            comboCount2 += countSpeed;
                            armor += countSpeed;
                        }
                    } else {
                        // Once score is reached, comboBonus counts idle frames, and the fifth idle
                        // frame starts step 1.
                        comboBonus++;
                        if (comboBonus == 5) {
                            bestScore = 1;
                            displayedScoreB = 0;
                            damage = 0;
                        }
                    }
                    // The label and the number move about 9 px left for each extra digit so they
                    // stay centred. For 99 the label sits at 254, for 100 at 246 and for 1000 at
                    // 237. Five or more digits use the four-digit layout.
                    if (comboCount2 > 999) {
                        g.drawImage(leftImage, 237, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, comboCount2, barrelImage, 357, 306, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, armor, gemImage, 292, 337, Graphics.TOP | Graphics.LEFT);
                    } else if (comboCount2 > 99) {
                        g.drawImage(leftImage, 246, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, comboCount2, barrelImage, 366, 306, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, armor, gemImage, 303, 337, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(leftImage, 254, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, comboCount2, barrelImage, 374, 306, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, armor, gemImage, 314, 337, Graphics.TOP | Graphics.LEFT);
                    }
                    // A one-pixel rule drawn between the two rows of numbers.
                    g.setColor(0x0D5366);
                    g.fillRect(240, 333, 190, 1);
                    break;
                case 1:
                    // comboBonus carries on from 5, so energy starts counting on the fourth frame
                    // of this step. Until then only armor is shown.
                    comboBonus++;
                    if (comboBonus > 8) {
                        if (displayedScoreB != energy) {
                            if (energy - displayedScoreB < countSpeed) {
                                armor += energy - displayedScoreB;
                                displayedScoreB = energy;
                            } else {
                                displayedScoreB += countSpeed;
                                armor += countSpeed;
                            }
                        } else {
                            // damage counts idle frames after energy is reached, and the sixth
                            // idle frame starts step 2. By then armor equals score plus
                            // energy.
                            damage++;
                            if (damage > 5) {
                                bestScore = 2;
                                comboBonus = 0;
                            }
                        }
                        if (displayedScoreB > 999) {
                            g.drawImage(rightImage, 237, 301, Graphics.TOP | Graphics.LEFT);
                            drawNumber(g, displayedScoreB, barrelImage, 357, 306, Graphics.TOP | Graphics.LEFT);
                        } else if (displayedScoreB > 99) {
                            g.drawImage(rightImage, 246, 301, Graphics.TOP | Graphics.LEFT);
                            drawNumber(g, displayedScoreB, barrelImage, 366, 306, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(rightImage, 254, 301, Graphics.TOP | Graphics.LEFT);
                            drawNumber(g, displayedScoreB, barrelImage, 374, 306, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (armor > 999) {
                        drawNumber(g, armor, gemImage, 292, 337, Graphics.TOP | Graphics.LEFT);
                    } else if (armor > 99) {
                        drawNumber(g, armor, gemImage, 303, 337, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawNumber(g, armor, gemImage, 314, 337, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0x0D5366);
                    g.fillRect(240, 333, 190, 1);
                    break;
                case 2:
                    // damage carries on from 6, so the summary appears on the third frame of step
                    // 2 and then stays.
                    damage++;
                    if (damage > 8) {
                        g.drawImage(arrowImage, 222, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, armor, barrelImage, 342, 307, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(crateImage, 222, 337, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, totalCost, barrelImage, 342, 342, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
        }
    }

    // ===== 游戏结算 =====
    private void drawResultScreen(Graphics g) {
        PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);

        // While currentPage is zero the panel stays still. Once it is non-zero the whole panel
        // moves down 60 px per frame.
        if (currentPage != 0) {
            currentPage += 60;
        }
        g.drawImage(infoImage, screenWidth / 2, screenHeight / 2 - infoImage.getHeight() / 2 + 20 + currentPage, Graphics.TOP | Graphics.HCENTER);

        // Only the digit count of totalScore picks the layout. tileCount is placed at the same
        // position whatever its own width.
        if (totalScore > 99) {
            g.drawImage(dialogArrow, 201, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalScore, barrelImage, 352, currentPage + 280, 0);
            g.drawImage(chestImage, 412, currentPage + 275, Graphics.TOP | Graphics.LEFT);

            // 绘制 '/'
            g.drawImage(dividerImage, 443, currentPage + 278, Graphics.TOP | Graphics.LEFT);

            drawNumber(g, tileCount, barrelImage, 460, currentPage + 280, 0);

            g.drawImage(chestImage, 521, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hintImage, 552, currentPage + 275, Graphics.TOP | Graphics.LEFT);
        } else if (totalScore > 9) {
            g.drawImage(dialogArrow, 206, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalScore, barrelImage, 357, currentPage + 280, 0);
            g.drawImage(chestImage, 398, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(dividerImage, 429, currentPage + 278, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, tileCount, barrelImage, 446, currentPage + 280, 0);
            g.drawImage(chestImage, 507, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hintImage, 538, currentPage + 275, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(dialogArrow, 216, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalScore, barrelImage, 367, currentPage + 280, 0);
            g.drawImage(chestImage, 389, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(dividerImage, 420, currentPage + 278, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, tileCount, barrelImage, 437, currentPage + 280, 0);
            g.drawImage(chestImage, 498, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hintImage, 529, currentPage + 275, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(dialogFace, 240, currentPage + 327, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, totalCost, gemImage, 349, currentPage + 333, Graphics.TOP | Graphics.LEFT);

        if (dialogDone) {
            g.drawImage(buttonImagesA2[1], 126, currentPage + 341, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonImagesA2[0], 126, currentPage + 341, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ===== 过场动画 =====
    private void drawStageSequence(Graphics g) {
        g.drawImage(backgroundImage3, 0, 0, Graphics.TOP | Graphics.LEFT);

        drawActor(g, bullet, 735, 87);
        drawActor(g, doorSprite, bossOffsetX + 153, bossOffsetY + 427);
        if (boardResetPending) {
            drawActor(g, enemySprite, 152, 211);
        }
        drawActor(g, fireSprite, 154, 48);
        drawActor(g, bossSprite, 482, 103);
        if (autoSave) {
            drawActor(g, bossSprite2, heroOffsetX + 428, heroOffsetY + 433);
        }
        // drone takes enemySprite's place at the same position once step 5 clears
        // boardResetPending, and is drawn only while it is not paused.
        if (!boardResetPending && !drone.paused) {
            drawActor(g, drone, 152, 211);
        }
        g.drawImage(centerBanner, screenWidth / 2, screenHeight / 2 - centerBanner.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        // Only steps 0 to 7 draw a dialogue frame. Step 8 draws none.
        if (ammo < 8) {
            g.drawImage(duihuaFrames[ammo], screenWidth / 2, screenHeight / 2 - duihuaFrames[ammo].getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }

        // ammo is the step of the sequence, from 0 to 8, and reloadTimer counts frames within that
        // step. Every step sets reloadTimer back to 0 when it advances, so the frame numbers below
        // count from the start of the step.
        reloadTimer++;
        switch (ammo) {
            case 0:
                switch (reloadTimer) {
                    // Frames 1 to 8 shake bannerLeft sideways. From frame 9 to frame 40 it rests
                    // at offset 0.
                    case 1:
                        bannerX = -3;
                        break;
                    case 2:
                        bannerX = -6;
                        break;
                    case 3:
                        bannerX = -3;
                        break;
                    case 4:
                        bannerX = 0;
                        break;
                    case 5:
                        bannerX = 2;
                        break;
                    case 6:
                        bannerX = 4;
                        break;
                    case 7:
                        bannerX = 2;
                        break;
                    case 8:
                        bannerX = 0;
                        break;
                }
                g.drawImage(bannerLeft, bannerX + 550, 10, Graphics.TOP | Graphics.LEFT);
                if (reloadTimer > 34) {
                    switch (reloadTimer) {
                        // Frames 35 to 38 slide dotLitImage in from the lower left, 85 px across
                        // and 100 px up per frame. It overshoots upward by 5 px and settles by
                        // frame 41.
                        case 35:
                            flashX = -255;
                            flashY = 300;
                            break;
                        case 36:
                            flashX = -170;
                            flashY = 200;
                            break;
                        case 37:
                            flashX = -85;
                            flashY = 100;
                            break;
                        case 38:
                            flashX = 0;
                            flashY = -5;
                            break;
                        case 39:
                            flashY = 2;
                            break;
                        case 40:
                            flashY = -2;
                            break;
                        case 41:
                            flashY = 0;
                            // Frames 41 to 45 push the banner out to the right, and frame 45
                            // starts step 1.
                            bannerX = -5;
                            break;
                        case 42:
                            bannerX = -10;
                            break;
                        case 43:
                            bannerX = 80;
                            break;
                        case 44:
                            bannerX = 160;
                            break;
                        case 45:
                            bannerX = 240;
                            ammo++;
                            reloadTimer = 0;
                            break;
                    }
                    g.drawImage(dotLitImage, flashX + 0, flashY + 200, Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 1:
                switch (reloadTimer) {
                    // baddImage slides in from 390 px left over frames 1 to 4 and jitters on
                    // frames 5 to 8. It slides back out on frames 36 to 39. Frames 40 to 42 send
                    // dotLitImage back the way it came, and frame 43 starts step 2.
                    case 1:
                        bannerXRight = -390;
                        break;
                    case 2:
                        bannerXRight = -300;
                        break;
                    case 3:
                        bannerXRight = -200;
                        break;
                    case 4:
                        bannerXRight = -100;
                        break;
                    case 5:
                        bannerXRight = 1;
                        bannerYRight = -2;
                        break;
                    case 6:
                        bannerXRight = -2;
                        bannerYRight = 2;
                        break;
                    case 7:
                        bannerXRight = 1;
                        bannerYRight = -2;
                        break;
                    case 8:
                        bannerXRight = 0;
                        bannerYRight = 0;
                        break;
                    case 36:
                        bannerXRight = -100;
                        break;
                    case 37:
                        bannerXRight = -200;
                        break;
                    case 38:
                        bannerXRight = -300;
                        break;
                    case 39:
                        bannerXRight = -390;
                        break;
                    case 40:
                        flashX = -85;
                        flashY = 100;
                        break;
                    case 41:
                        flashX = -170;
                        flashY = 200;
                        break;
                    case 42:
                        flashX = -255;
                        flashY = 300;
                        break;
                    case 43:
                        ammo++;
                        reloadTimer = 0;
                        break;
                }
                g.drawImage(dotLitImage, flashX + 0, flashY + 200, Graphics.TOP | Graphics.LEFT);
                g.drawImage(baddImage, bannerXRight + 210, bannerYRight + 420, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                // Steps 2 and 3 are pauses of 26 frames each.
                if (reloadTimer > 25) {
                    ammo++;
                    reloadTimer = 0;
                }
                break;

            case 3:
                if (reloadTimer > 25) {
                    ammo++;
                    reloadTimer = 0;
                }
                drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                break;

            case 4:
                if (!actorSprite.paused && actorSprite.flags == 0) {
                    drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                } else if (actorSprite.flags == 4) {
                    drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                }
                if (reloadTimer == 15) {
                    resetActor(actorSprite, 0);
                }
                if (reloadTimer > 23) {
                    if (reloadTimer == 24) {
                        resetActor(bossSprite2, 1);
                    }
                    if (bossSprite2.flags == 1 && bossSprite2.paused) {
                        resetActor(bossSprite2, 2);
                    }
                    // 向左移动
                    if (bossSprite2.flags == 2) {
                        heroOffsetX -= 20;
                        // These offsets move in fixed steps and are tested with ==, so they must
                        // start from 0. At -20 per frame heroOffsetX reaches -220 after 11 frames.
                        // After that, both offsets move -5 per frame and reach -275 after 11 more.
                        // A step size that skips these values leaves the sprite moving.
                        if (heroOffsetX == -220) {
                            resetActor(bossSprite2, 6);
                        }
                    }
                    if (bossSprite2.flags == 6) {
                        heroOffsetX -= 5;
                        bossOffsetX -= 5;
                        if (heroOffsetX == -275) {
                            resetActor(bossSprite2, 0);
                        }
                    }
                }
                // Step 4 lasts 61 frames, however far the sprite animation above has got.
                if (reloadTimer > 60) {
                    ammo++;
                    reloadTimer = 0;
                }
                break;

            case 5:
                if (reloadTimer > 15) {
                    if (reloadTimer == 16) {
                        atkPower = -460;
                        defPower = 150;
                        resetActor(actorSprite, 2);
                    }
                    if (actorSprite.flags == 2 && !actorSprite.paused) {
                        drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                    }
                    if (reloadTimer == 17) {
                        resetActor(bossSprite2, 8);
                    }
                    if (bossSprite2.flags == 8 && bossSprite2.paused) {
                        resetActor(bossSprite2, 9);
                    }
                    if (bossSprite2.flags == 9) {
                        heroOffsetY -= 20;
                        // At -20 per frame, -180 comes after 9 frames. That clears
                        // boardResetPending, which hides enemySprite and lets drone be drawn. -340
                        // comes after 17 frames, sets the offset back to -330 and ends step 5.
                        // This branch is the only way out of step 5.
                        if (heroOffsetY == -180) {
                            boardResetPending = false;
                            if (sfxEnabled) {
                                sfxPool3.playSound(0, 0, 0, MeteoroidActivity.instance);
                            }
                        }
                        if (heroOffsetY == -340) {
                            heroOffsetY = -330;
                            resetActor(bossSprite2, 13);
                            ammo++;
                            reloadTimer = 0;
                        }
                    }
                }
                break;

            case 6:
                if (reloadTimer > 35) {
                    resetActor(bossSprite2, 7);
                    ammo++;
                    reloadTimer = 0;
                }
                break;

            case 7:
                if (reloadTimer > 15) {
                    if (reloadTimer == 16) {
                        atkPower = -500;
                        defPower = -200;
                        resetActor(actorSprite, 1);
                    }
                    if (actorSprite.flags == 1 && !actorSprite.paused) {
                        drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                    }
                    if (reloadTimer == 24) {
                        bossSprite2.mode = 0;
                        resetActor(bossSprite2, 1);
                    }
                    if (bossSprite2.flags == 1 && bossSprite2.paused) {
                        resetActor(bossSprite2, 2);
                    }
                    if (bossSprite2.flags == 2) {
                        heroOffsetX += 20;
                        // heroOffsetX leaves step 4 at -275, so +20 per frame hits 45 after 16
                        // frames. It is then set to 55.
                        if (heroOffsetX == 45) {
                            resetActor(bossSprite2, 14);
                            bossSprite2.mode = 1;
                            heroOffsetX = 55;
                        }
                    }
                    if (reloadTimer == 54) {
                        if (sfxEnabled) {
                            sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
                        }
                    }
                    if (bossSprite2.flags == 14 && bossSprite2.paused) {
                        resetActor(bossSprite2, 4);
                        resetActor(bossSprite, 1);
                    }
                    if (bossSprite.flags == 1 && bossSprite.paused) {
                        resetActor(bossSprite, 2);
                    }
                    if (bossSprite2.flags == 4 && bossSprite2.paused) {
                        autoSave = false;
                        ammo++;
                        reloadTimer = 0;
                        if (sfxEnabled) {
                            sfxPool1.playSound(0, 0, 0, MeteoroidActivity.instance);
                        }
                    }
                }
                break;

            case 8:
                switch (reloadTimer) {
                    // menuImage slides in from 600 px left, 150 px per frame, over frames 1 to 5.
                    // From frame 6, player eases from 120 px right of its rest position to
                    // 0 by frame 10.
                    case 1:
                        critRate = -600;
                        break;
                    case 2:
                        critRate = -450;
                        break;
                    case 3:
                        critRate = -300;
                        break;
                    case 4:
                        critRate = -150;
                        break;
                    case 5:
                        critRate = 0;
                        break;
                    case 6:
                        dodgeRate = 120;
                        break;
                    case 7:
                        dodgeRate = 90;
                        resetActor(bullet, 1);
                        break;
                    case 8:
                        dodgeRate = 60;
                        break;
                    case 9:
                        dodgeRate = 30;
                        break;
                    case 10:
                        dodgeRate = 0;
                        break;
                }
                if (bullet.flags == 1 && bullet.paused) {
                    resetActor(bullet, 2);
                }
                // This full-screen image covers everything drawn earlier in the frame, so in step
                // 8 only the layers drawn after it show.
                g.drawImage(jchjbjImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawActor(g, bullet, 735, 87);
                g.drawImage(menuImage, screenWidth / 2 + critRate, screenHeight / 2 - menuImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                if (reloadTimer > 5) {
                    drawActor(g, player, dodgeRate + 360, 220);
                }
                break;
        }
        if (nextPressed) {
            g.drawImage(shapeFrames[1], 675, 395, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(shapeFrames[0], 675, 395, Graphics.TOP | Graphics.LEFT);
        }

        // 过场结束：复位所有偏移并进入关卡
        if (ammo == 8 && reloadTimer == 50) {
            render(graphics);
            ammo = 0;
            reloadTimer = 0;
            bannerX = 0;
            flashX = 0;
            flashY = 0;
            bannerXRight = 0;
            bannerYRight = 0;
            heroOffsetX = 0;
            heroOffsetY = 0;
            atkPower = 0;
            defPower = 0;
            bossOffsetX = 0;
            bossOffsetY = 0;
            critRate = 0;
            dodgeRate = 0;
            int savedState = state;
            saveExtra();
            boardResetPending = true;
            autoSave = true;
            loadLevel(currentLevel);
            debugMode = false;
            startTransition(3, false);
        }
    }

    // ===== 圆形渐变过渡：在加载图上挖出半径变化的透明圆 =====
    private void drawCircleTransition(Graphics g) {
        // This is built lazily on the first frame. It is built again after an opening finishes,
        // because that path sets canvasImage back to null.
        if (canvasImage == null) {
            canvasImage = loadImage("/loading.png");
            bitmapBuffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas();
            drawCanvas.setBitmap(bitmapBuffer);
            // The cast is chosen by the mutability flag, so loadImage must return one of these two
            // Android image classes.
            if (canvasImage.isMutable()) {
                bitmapCache = ((AndroidMutableImage) canvasImage).getBitmap();
            } else {
                bitmapCache = ((AndroidImmutableImage) canvasImage).getBitmap();
            }
            drawCanvas.drawBitmap(bitmapCache, 0.0F, 0.0F, null);
        }
        // g must be an AndroidDisplayGraphics, because the offscreen result is drawn straight onto
        // its canvas.
        Canvas canvas = ((AndroidDisplayGraphics) g).canvas;
        // The full loading image is drawn again every frame to cover last frame's hole before the
        // hole is cut at the new radius.
        drawCanvas.drawBitmap(bitmapCache, 0.0F, 0.0F, null);
        fadePaint = new Paint();
        fadePaint.setAlpha(0);
        // DST_IN keeps the destination only where the paint is opaque. A circle drawn with alpha 0
        // therefore clears the loading image inside the circle and leaves it unchanged outside, so
        // the game frame shows through a hole of radius fadeRadius.
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        fadePaint.setAntiAlias(true);
        drawCanvas.drawCircle(screenWidth >> 1, screenHeight >> 1, fadeRadius, fadePaint);
        // Drawn before the radius steps on: the last opening frame drops the offscreen bitmaps.
        canvas.drawBitmap(bitmapBuffer, 0.0F, 0.0F, null);
        if (!showHint) {
            fadeRadius -= 30;
            // The closing shrinks 30 px per frame and clamps at 0. Clearing loaded ends
            // the transition there.
            if (fadeRadius <= 0) {
                fadeRadius = 0;
                loaded = false;
            }
        } else if (showHint) {
            fadeRadius += 30;
            // The opening grows 30 px per frame, so from 0 it reaches 480 after 16 frames. The
            // offscreen bitmaps are then dropped, and the next call loads and builds them again.
            if (fadeRadius >= 480) {
                fadeRadius = 480;
                showHint = false;
                canvasImage = null;
                drawCanvas = null;
                bitmapBuffer = null;
                bitmapCache = null;
                fadePaint = null;
            }
        }
    }


    /*
     * Final board screen built on GameScreen2. It holds the images and sprites for each screen state,
     * and saveExtra drops the set that belongs to the state being left.
     */
    // Checks the moving pieces against the board edges and the other pieces they touch
    private void saveScores() {
        // Each box is rebuilt from the sprite's centre: timer and ticks minus 27, 55 wide and 55
        // high. A piece centred at (255, 159) covers x 228..283 and y 132..187.
        for (int i = 0; i < this.blocks.size(); i++) {
            GameState sprite1 = (GameState) this.blocks.get(i);
            sprite1.historyA[0] = sprite1.timer - 27;
            sprite1.historyA[1] = sprite1.ticks - 27;
            sprite1.historyA[2] = cellHeight;
            sprite1.historyA[3] = cellHeight2;
            int ii = 0;
            // Only directions flagged in itemUsed are tested: index 0 tests the top edge, 1 the
            // bottom, 2 the left, 3 the right. Reaching that edge snaps every moved piece and
            // clears initialized.
            while (ii < itemUsed.length) {
                if (itemUsed[ii]) {
                    switch (ii) {
                        case 0:
                            if (sprite1.historyA[1] <= boardY) {
                                moveSprites();
                                this.initialized = false;
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            // Bottom edge is boardY plus 8 rows, 462 with the defaults. The test
                            // is inclusive, so a box touching the edge already counts.
                            if (sprite1.historyA[1] + sprite1.historyA[3] >= boardY + (cellHeight2 * 8)) {
                                moveSprites();
                                this.initialized = false;
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (sprite1.historyA[0] <= boardX) {
                                moveSprites();
                                this.initialized = false;
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            if (sprite1.historyA[0] + sprite1.historyA[2] >= boardX + (cellHeight * 10)) {
                                moveSprites();
                                this.initialized = false;
                                break;
                            } else {
                                break;
                            }
                    }
                }
                ii++;
            }
            // Inclusive overlap test, so boxes that only share an edge still collide. Targets
            // whose lives value has no case here are passed over.
            for (int j = 0; j < this.cages.size(); j++) {
                GameState sprite2 = (GameState) this.cages.get(j);
                sprite2.historyA[0] = sprite2.timer - 27;
                sprite2.historyA[1] = sprite2.ticks - 27;
                sprite2.historyA[2] = cellHeight;
                sprite2.historyA[3] = cellHeight2;
                if (sprite1.historyA[0] + sprite1.historyA[2] >= sprite2.historyA[0] && sprite1.historyA[0] <= sprite2.historyA[0] + sprite2.historyA[2] && sprite1.historyA[1] + sprite1.historyA[3] >= sprite2.historyA[1] && sprite1.historyA[1] <= sprite2.historyA[1] + sprite2.historyA[3]) {
                    switch (sprite2.lives) {
                        // Collectible: it leaves the target list, its cell is cleared, and a
                        // lailao sprite is placed at the cell centre. It is worth 500 points and
                        // one bonus.
                        case 2:
                            this.cages.remove(j);
                            j--;
                            clearCell(sprite2.width, sprite2.spawnY);
                            String[] lailaoFiles = {"dongbian/img_lailao.png"};
                            GameData lailaoData = new GameData(lailaoFiles);
                            loadSprite(lailaoData, "dongbian/img_lailao.dat");
                            GameState lailaoSprite = new GameState();
                            lailaoSprite.setListener(lailaoData);
                            // Cell centre from grid position, with spawnY as the column and width
                            // as the row. Column 3, row 2 gives x = 3*55 + 63 + 27 = 255 and y =
                            // 2*55 + 22 + 27 = 159.
                            lailaoSprite.timer = (sprite2.spawnY * cellHeight2) + boardX + (cellHeight2 / 2);
                            lailaoSprite.ticks = (sprite2.width * cellHeight) + boardY + (cellHeight2 / 2);
                            this.effects.add(lailaoSprite);
                            this.bonus++;
                            this.score += 500;
                            resetActor(this.cdlailaoSprite, 1);
                            if (sfxEnabled) {
                                sfxPool3.playSound(0, 0, 0, MeteoroidActivity.instance);
                                break;
                            }
                            break;
                        // Always blocks, whatever the moving piece is.
                        case 3:
                            moveSprites();
                            this.initialized = false;
                            break;
                        // Only a piece with lives 1 gets past a lives-4 target. It stops without
                        // snapping, requests a bounce, zeroes its step and turns debugMode off.
                        // Any other piece is blocked and snapped.
                        case 4:
                            if (sprite1.lives != 1) {
                                moveSprites();
                                this.initialized = false;
                                break;
                            } else {
                                this.bounceRequested = true;
                                sprite1.score = 0;
                                this.initialized = false;
                                debugMode = false;
                                break;
                            }
                        // Picked up like case 2, but it only sets hasBonusB and leaves the score
                        // alone.
                        case 5:
                            this.cages.remove(j);
                            j--;
                            clearCell(sprite2.width, sprite2.spawnY);
                            this.hasBonusB = true;
                            if (sfxEnabled) {
                                sfxPool6.playSound(0, 0, 0, MeteoroidActivity.instance);
                                break;
                            }
                            break;
                        // Pushable: the target joins the front of blocks and takes the
                        // pusher's step, -11 for directions 0 and 2 and +11 for 1 and 3. The
                        // recursive call then rechecks the enlarged group. Each level moves one
                        // entry out of cages, so depth is at most the number of targets.
                        case 6:
                            // A push made by a lives-1 piece also sets bossDefeated.
                            if (sprite1.lives == 1) {
                                this.bossDefeated = true;
                            }
                            this.blocks.add(0, sprite2);
                            this.cages.remove(j);
                            for (int i6 = 0; i6 < itemUsed.length; i6++) {
                                if (itemUsed[i6]) {
                                    switch (i6) {
                                        case 0:
                                            sprite1.score = -11;
                                            sprite2.score = -11;
                                            break;
                                        case 1:
                                            sprite1.score = 11;
                                            sprite2.score = 11;
                                            break;
                                        case 2:
                                            sprite1.score = -11;
                                            sprite2.score = -11;
                                            break;
                                        case 3:
                                            sprite1.score = 11;
                                            sprite2.score = 11;
                                            break;
                                    }
                                }
                            }
                            saveScores();
                            break;
                        // Only a lives-1 piece enters a lives-7 target; others are blocked.
                        // Entering sets hasBomb plus one flag recording which target was hit.
                        // moveSprites later places the piece relative to that target's partner.
                        case 7:
                            if (sprite1.lives != 1) {
                                moveSprites();
                                this.initialized = false;
                                break;
                            } else {
                                this.hasBomb = true;
                                this.initialized = false;
                                if (sfxEnabled) {
                                    sfxPool4.playSound(0, 0, 0, MeteoroidActivity.instance);
                                }
                                // ally pairs with downSprite, and ballSpriteA with ballSpriteB.
                                // Hitting ally sets fadeIn, which moveSprites resolves from
                                // downSprite's cell, and the reverse holds for each pair. Exactly
                                // one of the four flags is left set.
                                if (sprite2 == this.ally) {
                                    this.fadeIn = true;
                                    this.fadeOut = false;
                                    this.dialogShown = false;
                                    this.fourthPending = false;
                                    break;
                                } else if (sprite2 == this.downSprite) {
                                    this.fadeOut = true;
                                    this.fadeIn = false;
                                    this.dialogShown = false;
                                    this.fourthPending = false;
                                    break;
                                } else if (sprite2 == this.ballSpriteA) {
                                    this.dialogShown = true;
                                    this.fourthPending = false;
                                    this.fadeIn = false;
                                    this.fadeOut = false;
                                    break;
                                } else if (sprite2 == this.ballSpriteB) {
                                    this.fourthPending = true;
                                    this.fadeIn = false;
                                    this.fadeOut = false;
                                    this.dialogShown = false;
                                    break;
                                } else {
                                    // continue applies to the target loop, so an unpaired lives-7
                                    // target is ignored. No path of case 7 falls into case 8.
                                    continue;
                                }
                            }
                        case 8:
                            moveSprites();
                            this.initialized = false;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Same sweep as saveScores for portals against springs, but most contacts end the
     * round: gameOver is set and bossDefeated cleared instead of snapping pieces.
     */
    private void saveBonus() {
        for (int i = 0; i < this.portals.size(); i++) {
            GameState sprite1 = (GameState) this.portals.get(i);
            sprite1.historyA[0] = sprite1.timer - 27;
            sprite1.historyA[1] = sprite1.ticks - 27;
            sprite1.historyA[2] = cellHeight;
            sprite1.historyA[3] = cellHeight2;
            int ii = 0;
            while (ii < itemUsed.length) {
                if (itemUsed[ii]) {
                    switch (ii) {
                        case 0:
                            if (sprite1.historyA[1] <= boardY) {
                                this.gameOver = true;
                                this.bossDefeated = false;
                                // Only the direction that reached an edge is cleared, so later
                                // pieces in this pass skip that edge test.
                                itemUsed[ii] = false;
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            if (sprite1.historyA[1] + sprite1.historyA[3] >= boardY + (cellHeight2 * 8)) {
                                this.gameOver = true;
                                this.bossDefeated = false;
                                itemUsed[ii] = false;
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (sprite1.historyA[0] <= boardX) {
                                this.gameOver = true;
                                this.bossDefeated = false;
                                itemUsed[ii] = false;
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            if (sprite1.historyA[0] + sprite1.historyA[2] >= boardX + (cellHeight * 10)) {
                                this.gameOver = true;
                                this.bossDefeated = false;
                                itemUsed[ii] = false;
                                break;
                            } else {
                                break;
                            }
                    }
                }
                ii++;
            }
            for (int j = 0; j < this.springs.size(); j++) {
                GameState sprite2 = (GameState) this.springs.get(j);
                sprite2.historyA[0] = sprite2.timer - 27;
                sprite2.historyA[1] = sprite2.ticks - 27;
                sprite2.historyA[2] = cellHeight;
                sprite2.historyA[3] = cellHeight2;
                if (sprite1.historyA[0] + sprite1.historyA[2] >= sprite2.historyA[0] && sprite1.historyA[0] <= sprite2.historyA[0] + sprite2.historyA[2] && sprite1.historyA[1] + sprite1.historyA[3] >= sprite2.historyA[1] && sprite1.historyA[1] <= sprite2.historyA[1] + sprite2.historyA[3]) {
                    switch (sprite2.lives) {
                        // Hazards 3 and 8 clear every direction flag, which disables all edge
                        // tests for the rest of this pass.
                        case 3:
                            this.gameOver = true;
                            this.bossDefeated = false;
                            for (int i3 = 0; i3 < itemUsed.length; i3++) {
                                itemUsed[i3] = false;
                            }
                            break;
                        // A lives-1 piece is not ended by a lives-4 target; it requests a bounce
                        // and turns debugMode off.
                        case 4:
                            if (sprite1.lives != 1) {
                                this.gameOver = true;
                                this.bossDefeated = false;
                                for (int i4 = 0; i4 < itemUsed.length; i4++) {
                                    itemUsed[i4] = false;
                                }
                                break;
                            } else {
                                this.bounceRequested = true;
                                debugMode = false;
                                break;
                            }
                        // Push, as in saveScores; recursion depth is bounded by the size of
                        // springs.
                        case 6:
                            if (sprite1.lives == 1) {
                                this.bossDefeated = true;
                            }
                            this.portals.add(0, sprite2);
                            this.springs.remove(j);
                            saveBonus();
                            break;
                        // Blocking here snaps blocks, not portals, because moveSprites only
                        // walks blocks.
                        case 7:
                            if (sprite1.lives != 1) {
                                moveSprites();
                                break;
                            } else {
                                this.hasBomb = true;
                                if (sfxEnabled) {
                                    sfxPool4.playSound(0, 0, 0, MeteoroidActivity.instance);
                                }
                                if (sprite2 == this.ally) {
                                    this.fadeIn = true;
                                    this.fadeOut = false;
                                    this.dialogShown = false;
                                    this.fourthPending = false;
                                    break;
                                } else if (sprite2 == this.downSprite) {
                                    this.fadeOut = true;
                                    this.fadeIn = false;
                                    this.dialogShown = false;
                                    this.fourthPending = false;
                                    break;
                                } else if (sprite2 == this.ballSpriteA) {
                                    this.dialogShown = true;
                                    this.fourthPending = false;
                                    this.fadeIn = false;
                                    this.fadeOut = false;
                                    break;
                                } else if (sprite2 == this.ballSpriteB) {
                                    this.fourthPending = true;
                                    this.fadeIn = false;
                                    this.fadeOut = false;
                                    this.dialogShown = false;
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        case 8:
                            this.gameOver = true;
                            this.bossDefeated = false;
                            for (int i5 = 0; i5 < itemUsed.length; i5++) {
                                itemUsed[i5] = false;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Third sweep, locks against switches. Every contact that ends the round also calls
     * saveTimes and then moveSprites.
     */
    private void collideWithHazards() {
        for (int i = 0; i < this.locks.size(); i++) {
            GameState sprite1 = (GameState) this.locks.get(i);
            sprite1.historyA[0] = sprite1.timer - 27;
            sprite1.historyA[1] = sprite1.ticks - 27;
            sprite1.historyA[2] = cellHeight;
            sprite1.historyA[3] = cellHeight2;
            int ii = 0;
            while (ii < itemUsed.length) {
                if (itemUsed[ii]) {
                    switch (ii) {
                        case 0:
                            if (sprite1.historyA[1] <= boardY) {
                                this.gameOver = true;
                                this.bossDefeated = false;
                                itemUsed[ii] = false;
                                saveTimes();
                                moveSprites();
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            if (sprite1.historyA[1] + sprite1.historyA[3] >= boardY + (cellHeight2 * 8)) {
                                this.gameOver = true;
                                this.bossDefeated = false;
                                itemUsed[ii] = false;
                                saveTimes();
                                moveSprites();
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (sprite1.historyA[0] <= boardX) {
                                this.gameOver = true;
                                this.bossDefeated = false;
                                itemUsed[ii] = false;
                                saveTimes();
                                moveSprites();
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            if (sprite1.historyA[0] + sprite1.historyA[2] >= boardX + (cellHeight * 10)) {
                                this.gameOver = true;
                                this.bossDefeated = false;
                                itemUsed[ii] = false;
                                saveTimes();
                                moveSprites();
                                break;
                            } else {
                                break;
                            }
                    }
                }
                ii++;
            }
            for (int j = 0; j < this.switches.size(); j++) {
                GameState sprite2 = (GameState) this.switches.get(j);
                sprite2.historyA[0] = sprite2.timer - 27;
                sprite2.historyA[1] = sprite2.ticks - 27;
                sprite2.historyA[2] = cellHeight;
                sprite2.historyA[3] = cellHeight2;
                if (sprite1.historyA[0] + sprite1.historyA[2] >= sprite2.historyA[0] && sprite1.historyA[0] <= sprite2.historyA[0] + sprite2.historyA[2] && sprite1.historyA[1] + sprite1.historyA[3] >= sprite2.historyA[1] && sprite1.historyA[1] <= sprite2.historyA[1] + sprite2.historyA[3]) {
                    switch (sprite2.lives) {
                        case 3:
                            this.gameOver = true;
                            this.bossDefeated = false;
                            for (int i3 = 0; i3 < itemUsed.length; i3++) {
                                itemUsed[i3] = false;
                            }
                            saveTimes();
                            moveSprites();
                            break;
                        case 4:
                            if (sprite1.lives != 1) {
                                // A lives-7 piece passes lives-4 targets untouched. A lives-1
                                // piece requests a bounce without ending the round. Any other
                                // piece ends it.
                                if (sprite1.lives != 7) {
                                    this.gameOver = true;
                                    this.bossDefeated = false;
                                    saveTimes();
                                    moveSprites();
                                    for (int i4 = 0; i4 < itemUsed.length; i4++) {
                                        itemUsed[i4] = false;
                                    }
                                    break;
                                }
                            } else {
                                this.bounceRequested = true;
                                break;
                            }
                            break;
                        // Push; recursion depth is bounded by the size of switches.
                        case 6:
                            if (sprite1.lives == 1) {
                                this.bossDefeated = true;
                            }
                            this.locks.add(0, sprite2);
                            this.switches.remove(j);
                            collideWithHazards();
                            break;
                        case 8:
                            this.gameOver = true;
                            this.bossDefeated = false;
                            saveTimes();
                            moveSprites();
                            for (int i5 = 0; i5 < itemUsed.length; i5++) {
                                itemUsed[i5] = false;
                            }
                            break;
                    }
                }
            }
        }
    }

    // Snaps each moved piece to the grid cell it ended in and updates the board bookkeeping
    private void moveSprites() {
        // Grid row is width and column is spawnY. The column shifts by (timer - phase) /
        // cellHeight and the row by (ticks - spawnX) / cellHeight2. With phase 255 and timer 365,
        // (255 - 365) / 55 = -2, so column 3 becomes 5. Integer division truncates toward zero, so
        // a 100-pixel shift moves one cell.
        for (int i = 0; i < this.blocks.size(); i++) {
            GameState sprite = (GameState) this.blocks.get(i);
            int y = sprite.width;
            int x = sprite.spawnY;
            // A lives-1 piece ends the move: gameOver is set, and bossDefeated and all direction
            // flags are cleared. If a pairing flag is set, the offset is applied from the partner
            // sprite's cell instead of the piece's own. The flag is then cleared so it applies
            // once.
            if (sprite.lives == 1) {
                this.gameOver = true;
                this.bossDefeated = false;
                for (int i2 = 0; i2 < itemUsed.length; i2++) {
                    itemUsed[i2] = false;
                }
                if (this.fadeIn) {
                    // The > and < branches compute the same formula, since the sign of the
                    // difference carries the direction. Horizontal offsets are checked before
                    // vertical ones, and equal coordinates leave the cell unchanged.
                    if (sprite.phase > sprite.timer) {
                        y = this.downSprite.width;
                        x = this.downSprite.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                    } else if (sprite.phase < sprite.timer) {
                        y = this.downSprite.width;
                        x = this.downSprite.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                    } else if (sprite.spawnX > sprite.ticks) {
                        y = this.downSprite.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                        x = this.downSprite.spawnY;
                    } else if (sprite.spawnX < sprite.ticks) {
                        y = this.downSprite.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                        x = this.downSprite.spawnY;
                    }
                    this.fadeIn = false;
                } else if (this.fadeOut) {
                    if (sprite.phase > sprite.timer) {
                        y = this.ally.width;
                        x = this.ally.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                    } else if (sprite.phase < sprite.timer) {
                        y = this.ally.width;
                        x = this.ally.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                    } else if (sprite.spawnX > sprite.ticks) {
                        y = this.ally.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                        x = this.ally.spawnY;
                    } else if (sprite.spawnX < sprite.ticks) {
                        y = this.ally.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                        x = this.ally.spawnY;
                    }
                    this.fadeOut = false;
                } else if (this.dialogShown) {
                    if (sprite.phase > sprite.timer) {
                        y = this.ballSpriteB.width;
                        x = this.ballSpriteB.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                    } else if (sprite.phase < sprite.timer) {
                        y = this.ballSpriteB.width;
                        x = this.ballSpriteB.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                    } else if (sprite.spawnX > sprite.ticks) {
                        y = this.ballSpriteB.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                        x = this.ballSpriteB.spawnY;
                    } else if (sprite.spawnX < sprite.ticks) {
                        y = this.ballSpriteB.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                        x = this.ballSpriteB.spawnY;
                    }
                    this.dialogShown = false;
                } else if (this.fourthPending) {
                    if (sprite.phase > sprite.timer) {
                        y = this.ballSpriteA.width;
                        x = this.ballSpriteA.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                    } else if (sprite.phase < sprite.timer) {
                        y = this.ballSpriteA.width;
                        x = this.ballSpriteA.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                    } else if (sprite.spawnX > sprite.ticks) {
                        y = this.ballSpriteA.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                        x = this.ballSpriteA.spawnY;
                    } else if (sprite.spawnX < sprite.ticks) {
                        y = this.ballSpriteA.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                        x = this.ballSpriteA.spawnY;
                    }
                    this.fourthPending = false;
                } else if (sprite.phase > sprite.timer) {
                    y = sprite.width;
                    x = sprite.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                } else if (sprite.phase < sprite.timer) {
                    y = sprite.width;
                    x = sprite.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                } else if (sprite.spawnX > sprite.ticks) {
                    y = sprite.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                    x = sprite.spawnY;
                } else if (sprite.spawnX < sprite.ticks) {
                    y = sprite.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                    x = sprite.spawnY;
                }
            } else {
                if (sprite.phase > sprite.timer) {
                    y = sprite.width;
                    x = sprite.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                } else if (sprite.phase < sprite.timer) {
                    y = sprite.width;
                    x = sprite.spawnY - ((sprite.phase - sprite.timer) / cellHeight);
                } else if (sprite.spawnX > sprite.ticks) {
                    y = sprite.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                    x = sprite.spawnY;
                } else if (sprite.spawnX < sprite.ticks) {
                    y = sprite.width - ((sprite.spawnX - sprite.ticks) / cellHeight2);
                    x = sprite.spawnY;
                }
            }
            int oldY = sprite.width;
            int oldX = sprite.spawnY;
            int slot = sprite.height;
            // Skipped when the cell is unchanged; otherwise levelGrid[oldY][oldX] = 0 would wipe
            // the piece's own cell.
            if (!(oldY == y && oldX == x)) {
                // Any slot already holding the destination code is cleared first, so each code
                // appears in at most one slot.
                for (int i3 = 0; i3 < this.cellCodes.length; i3++) {
                    if (this.cellCodes[i3] == (y * 10) + x + 1) {
                        this.cellCodes[i3] = 0;
                    }
                }
                // The value is copied before the old cell is zeroed; swapping the two steps would
                // move a 0.
                levelGrid[y][x] = levelGrid[oldY][oldX];
                this.resourceMap.put((y * 10) + x + 1, sprite);
                this.cellCodes[slot] = x + (y * 10) + 1;
                // The keys differ here because of the guard above, so putting the new key before
                // removing the old one loses nothing.
                this.resourceMap.remove(Integer.valueOf((oldY * 10) + oldX + 1));
                levelGrid[oldY][oldX] = 0;
                // One-shot, because ready is cleared before the scan. The scan looks for level
                // cells of value 1 whose row*10 + col (without the +1) equals the next validIds
                // entry. For each match it moves the marker onto the piece and picks a frame from
                // validValues.
                if (sprite.lives == 1 && debugMode && ready) {
                    ready = false;
                    for (int row = 0; row < levelGrid.length; row++) {
                        for (int col = 0; col < levelGrid[row].length; col++) {
                            if (levelGrid[row][col] == 1 && (row * 10) + col == validIds[touchX + 1]) {
                                this.markerSprite.timer = sprite.timer;
                                this.markerSprite.ticks = sprite.ticks;
                                // validIds is read at touchX + 1 before this increment and
                                // validValues at the new touchX, so both refer to the same entry.
                                // Values 1..4 select frames 0..3; any other value leaves the
                                // marker's frame as it was.
                                touchX++;
                                switch (validValues[touchX]) {
                                    case 1:
                                        resetActor(this.markerSprite, 0);
                                        break;
                                    case 2:
                                        resetActor(this.markerSprite, 1);
                                        break;
                                    case 3:
                                        resetActor(this.markerSprite, 2);
                                        break;
                                    case 4:
                                        resetActor(this.markerSprite, 3);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // Every moved piece's step is zeroed, even when its cell did not change.
            sprite.score = 0;
        }
    }

    // Releases the resources of the current screen state
    public final void saveExtra() {
        // Only references are dropped; the objects become collectable once nothing else holds
        // them. States without a case release nothing. Some fields are cleared by more than one
        // state (bossSprite, bossSprite2, buttonFrames, menuImage, player), so leaving any
        // of those states drops them.
        switch (state) {
            case 1:
                this.playerFrames = null;
                this.monsterFrames = null;
                this.effectFrames = null;
                this.propFrames = null;
                this.menuFrames = null;
                this.menuImage = null;
                this.levelImage = null;
                this.levelFrames = null;
                this.stageFrames = null;
                this.tipImage = null;
                this.stageImage = null;
                this.player = null;
                this.tipFrames = null;
                break;
            case 2:
                this.cursorImage = null;
                this.dgbjFrames = null;
                this.dgtbFrames = null;
                this.bombFrames = null;
                this.cardBack = null;
                this.backgroundImage = null;
                this.buttonFrames = null;
                this.backgroundImage2 = null;
                this.chipEmpty = null;
                this.chipFull = null;
                this.panelImage = null;
                break;
            case 3:
                // With a dialog open, the level sprites, most board images, the shop and time-up
                // art and the resourceMap entries stay loaded; only the second group below is
                // released, and the resume path of onEvent(3) loads it again.
                if (!this.dialogOpen) {
                    this.bulletFrames = null;
                    this.explosionFrames = null;
                    this.doorFrames = null;
                    this.hpBarFrames = null;
                    this.caidanFrames = null;
                    this.conlaiFrames = null;
                    this.cgImage = null;
                    this.ammoImage = null;
                    this.arrowDownImage = null;
                    this.arrowLeftImage = null;
                    this.arrowRightImage = null;
                    this.cdlailaoSprite = null;
                    this.buttonImage = null;
                    this.doorImage = null;
                    this.cdtImage = null;
                    this.iconFrames = null;
                    this.enemies = null;
                    this.bonusSprite = null;
                    this.bottomBar = null;
                    this.roundIcon = null;
                    this.tileFrames = null;
                    this.fireImage = null;
                    this.iceImage = null;
                    this.bossSprite = null;
                    this.boss = null;
                    this.bossSprite2 = null;
                    this.ally = null;
                    this.downSprite = null;
                    this.ballSpriteA = null;
                    this.ballSpriteB = null;
                    this.cloudImage = null;
                    this.ddzlImage = null;
                    this.jtzImage = null;
                    this.helpImage = null;
                    this.gemIcon = null;
                    this.blydImage = null;
                    this.fenceImage = null;
                    this.csdImage = null;
                    // Cleared rather than nulled, so the same map object stays usable when the
                    // next level is built.
                    this.resourceMap.clear();
                    this.bladeFrames = null;
                    this.arrowFrames = null;
                    this.coinFrames = null;
                    this.iconA = null;
                    this.frameImage = null;
                    this.gearImage = null;
                    this.flagImage = null;
                    this.backgroundSprite = null;
                    this.gemFrames = null;
                    this.dualToggles = null;
                    this.enemyArray = null;
                    this.bossSprite3 = null;
                    this.iconTop = null;
                    this.bottomImage = null;
                    this.bottomSprite = null;
                    this.leftImage = null;
                    this.rightImage = null;
                    this.arrowImage = null;
                    this.crateImage = null;
                    this.barrelImage = null;
                    this.gemImage = null;
                    this.buttonImagesA2 = null;
                    this.buttonImagesB2 = null;
                    this.buttonImagesC = null;
                    this.infoImage = null;
                    this.dividerImage = null;
                    this.chestImage = null;
                    this.hintImage = null;
                    this.dialogArrow = null;
                    this.dialogFace = null;
                    this.cloudImage2 = null;
                    this.maiFrames = null;
                    this.titleImage = null;
                    this.digitFrames = null;
                    this.buttonImagesA = null;
                    this.buttonImagesB = null;
                    break;
                } else {
                    this.cgImage = null;
                    this.bladeFrames = null;
                    this.arrowFrames = null;
                    this.coinFrames = null;
                    this.gemFrames = null;
                    this.iconA = null;
                    this.frameImage = null;
                    this.gearImage = null;
                    this.flagImage = null;
                    this.backgroundSprite = null;
                    this.enemyArray = null;
                    this.bossSprite3 = null;
                    this.iconTop = null;
                    this.bottomImage = null;
                    this.bottomSprite = null;
                    this.leftImage = null;
                    this.rightImage = null;
                    this.arrowImage = null;
                    this.crateImage = null;
                    this.barrelImage = null;
                    this.gemImage = null;
                    this.buttonImagesA2 = null;
                    this.buttonImagesB2 = null;
                    this.buttonImagesC = null;
                    this.infoImage = null;
                    this.dividerImage = null;
                    this.chestImage = null;
                    this.hintImage = null;
                    this.dialogArrow = null;
                    this.dialogFace = null;
                    break;
                }
            case 4:
                this.centerBanner = null;
                this.dotLitImage = null;
                this.menuImage = null;
                this.player = null;
                this.backgroundImage3 = null;
                this.jchjbjImage = null;
                this.shapeFrames = null;
                this.duihuaFrames = null;
                this.bannerLeft = null;
                this.baddImage = null;
                this.bullet = null;
                this.actorSprite = null;
                this.doorSprite = null;
                this.enemySprite = null;
                this.fireSprite = null;
                this.bossSprite2 = null;
                this.drone = null;
                this.bossSprite = null;
                break;
            case 5:
                this.helpPanel = null;
                this.tileGrid = null;
                this.helpImages = null;
                this.bannerFrames = null;
                this.iconSetFrames = null;
                this.buttonFrames = null;
                break;
        }
        // Runs after the nulling so the dropped images are eligible; System.gc is only a request
        // to the VM.
        System.gc();
    }



	/*
	 * Loads the images and sprite data each screen needs, keyed by event number, and builds the board
	 * sprites for a level. Every asset field is filled only while it is still null, so raising the
	 * same event again reuses what is already loaded.
	 */

	@Override
	public final void onEvent(int e) {
		switch (e) {
		case 1:
			// Each frame set loads files numbered from 0 up to the array length minus 1.
			if (playerFrames == null) {
				playerFrames = new Image[2];
				for (byte i = 0; i < playerFrames.length; i++) {
					playerFrames[i] = loadImage("img_fmyyg" + i + ".png");
				}
			}
			if (monsterFrames == null) {
				monsterFrames = new Image[2];
				for (byte i = 0; i < monsterFrames.length; i++) {
					monsterFrames[i] = loadImage("img_fmyyk" + i + ".png");
				}
			}
			if (effectFrames == null) {
				effectFrames = new Image[2];
				for (byte i = 0; i < effectFrames.length; i++) {
					effectFrames[i] = loadImage("img_fmyxg" + i + ".png");
				}
			}
			if (propFrames == null) {
				propFrames = new Image[2];
				for (byte i = 0; i < propFrames.length; i++) {
					propFrames[i] = loadImage("img_fmyxk" + i + ".png");
				}
			}
			if (menuFrames == null) {
				menuFrames = new Image[2];
				for (byte i = 0; i < menuFrames.length; i++) {
					menuFrames[i] = loadImage("img_fmbz" + i + ".png");
				}
			}
			if (stageFrames == null) {
				stageFrames = new Image[2];
				for (byte i = 0; i < stageFrames.length; i++) {
					stageFrames[i] = loadImage("img_shop" + i + ".png");
				}
			}
			if (levelFrames == null) {
				levelFrames = new Image[2];
				for (byte i = 0; i < levelFrames.length; i++) {
					levelFrames[i] = loadImage("img_ks" + i + ".png");
				}
			}
			if (menuImage == null) {
				menuImage = loadImage("img_fmm.png");
			}
			if (levelImage == null) {
				levelImage = loadImage("img_fmbj.png");
			}
			if (tipImage == null) {
				tipImage = loadImage("img_mz.png");
			}
			if (stageImage == null) {
				stageImage = loadImage("img_psb.png");
			}
			if (tipFrames == null) {
				tipFrames = new Image[2];
				for (byte i = 0; i < tipFrames.length; i++) {
					tipFrames[i] = loadImage("img_fmtc" + i + ".png");
				}
			}
			if (player == null) {
				GameData data;
				// Each sprite pairs a PNG sheet with its .dat description. loadSprite fills data
				// before setListener hands it to the sprite.
				data = new GameData(new String[] { "dongbian/img_fmls.png" });
				loadSprite(data, "dongbian/img_fmls.dat");
				player = new GameState();
				player.setListener(data);
			}
			break;

		case 2:
			// Opening the level picker resets currentLevel to 0, and -1 in lastSelected means
			// no level is chosen yet.
			currentLevel = 0;
			dirty2 = false;
			lastSelected = -1;
			if (cursorImage == null) {
				cursorImage = loadImage("img_xgbj.png");
			}
			if (dgbjFrames == null) {
				dgbjFrames = new Image[3];
				for (byte i = 0; i < dgbjFrames.length; i++) {
					dgbjFrames[i] = loadImage("img_dgbj" + i + ".png");
				}
			}
			if (dgtbFrames == null) {
				dgtbFrames = new Image[3];
				for (byte i = 0; i < dgtbFrames.length; i++) {
					dgtbFrames[i] = loadImage("img_dgtb" + i + ".png");
				}
			}
			if (bombFrames == null) {
				bombFrames = new Image[3];
				for (byte i = 0; i < bombFrames.length; i++) {
					bombFrames[i] = loadImage("img_xgmz" + i + ".png");
				}
			}
			if (backgroundImage == null) {
				backgroundImage = loadImage("img_kxgg0.png");
			}
			if (cardBack == null) {
				cardBack = new Image[2];
				for (byte i = 0; i < cardBack.length; i++) {
					cardBack[i] = loadImage("img_kxgk" + i + ".png");
				}
			}
			if (buttonFrames == null) {
				buttonFrames = new Image[2];
				for (byte i = 0; i < buttonFrames.length; i++) {
					buttonFrames[i] = loadImage("img_xgfh" + i + ".png");
				}
			}
			if (backgroundImage2 == null) {
				backgroundImage2 = loadImage("img_gqsz.png");
			}
			if (chipEmpty == null) {
				chipEmpty = loadImage("img_hx.png");
			}
			if (chipFull == null) {
				chipFull = loadImage("img_lx.png");
			}
			if (panelImage == null) {
				panelImage = loadImage("img_xgjt.png");
			}
			break;

		case 3:
			// A fresh start resets the counters and rebuilds the board. While resuming (dialogOpen), the
			// counters, the board and cellCodes are kept, and control jumps past the break below
			// to the shared loads.
			if (!dialogOpen) {
				ally = null;
				downSprite = null;
				ballSpriteA = null;
				ballSpriteB = null;
				comboCount = 0;
				score = 0;
				energy = 0;
				bonus = 0;
				touchX = 0;
				// touchX must be 0 before the board scan, because the hint branch reads
				// validValues[touchX].
				firstRun = true;
				// A restart during a slide must not carry on the last move's direction or sweep.
				java.util.Arrays.fill(itemUsed, false);
				initialized = false;
				if (bonusSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/heart.png" });
					loadSprite(data, "dongbian/heart.dat");
					bonusSprite = new GameState();
					bonusSprite.setListener(data);
				}
				// All four hearts share one GameData. bonusSprite above loads its own copy.
				if (enemies == null) {
					enemies = new GameState[4];
					GameData data;
					data = new GameData(new String[] { "dongbian/heart.png" });
					loadSprite(data, "dongbian/heart.dat");
					for (int ii = 0; ii < enemies.length; ii++) {
						enemies[ii] = new GameState();
						enemies[ii].setListener(data);
					}
				}
				// One heart is switched on per life beyond the first, capped at the 4 hearts in
				// the array. With hintCount of 1 or less, none change.
				for (int ii = 0; ii < hintCount - 1; ii++) {
					if (ii < 4) {
						resetActor(enemies[ii], 1);
					}
				}
				if (iconFrames == null) {
					iconFrames = new Image[2];
					for (byte i = 0; i < iconFrames.length; i++) {
						iconFrames[i] = loadImage("img_tisi" + i + ".png");
					}
				}
				if (bottomBar == null) {
					bottomBar = loadImage("img_tsk.png");
				}
				if (iceImage == null) {
					iceImage = loadImage("img_tssz.png");
				}
				if (roundIcon == null) {
					roundIcon = loadImage("img_smjia.png");
				}
				if (fireImage == null) {
					fireImage = loadImage("img_tssmsu.png");
				}
				if (tileFrames == null) {
					tileFrames = new Image[4];
					for (byte i = 0; i < tileFrames.length; i++) {
						tileFrames[i] = loadImage("img_time" + i + ".png");
					}
				}
				if (bulletFrames == null) {
					bulletFrames = new Image[2];
					for (byte i = 0; i < bulletFrames.length; i++) {
						bulletFrames[i] = loadImage("img_yxzyxk" + i + ".png");
					}
				}
				if (explosionFrames == null) {
					explosionFrames = new Image[2];
					for (byte i = 0; i < explosionFrames.length; i++) {
						explosionFrames[i] = loadImage("img_yxzyxg" + i + ".png");
					}
				}
				if (doorFrames == null) {
					doorFrames = new Image[2];
					for (byte i = 0; i < doorFrames.length; i++) {
						doorFrames[i] = loadImage("img_yxzyyk" + i + ".png");
					}
				}
				if (hpBarFrames == null) {
					hpBarFrames = new Image[2];
					for (byte i = 0; i < hpBarFrames.length; i++) {
						hpBarFrames[i] = loadImage("img_yxzyyg" + i + ".png");
					}
				}
				if (caidanFrames == null) {
					caidanFrames = new Image[2];
					for (byte i = 0; i < caidanFrames.length; i++) {
						caidanFrames[i] = loadImage("img_caidan" + i + ".png");
					}
				}
				if (conlaiFrames == null) {
					conlaiFrames = new Image[2];
					for (byte i = 0; i < conlaiFrames.length; i++) {
						conlaiFrames[i] = loadImage("img_conlai" + i + ".png");
					}
				}
				if (dualToggles == null) {
					dualToggles = new Image[2];
					for (byte i = 0; i < dualToggles.length; i++) {
						dualToggles[i] = loadImage("img_yxsc" + i + ".png");
					}
				}
				// The background is chosen by level range: levels 0 to 14 use image 0 with offset
				// 0, levels 15 to 29 use image 1 with offset -800, and 30 and up use image 2 with
				// offset -1600. It is only chosen while cgImage is null, so an image already
				// loaded is kept whatever currentLevel is now.
				if (cgImage == null) {
					// The same level ranges are used again on the resume path below. Both copies
					// must change together.
					if (currentLevel > 29) {
						levelIndex = 2;
						offsetX3 = -1600;
					} else if (currentLevel > 14) {
						levelIndex = 1;
						offsetX3 = -800;
					} else {
						levelIndex = 0;
						offsetX3 = 0;
					}
					cgImage = loadImage("img_cg" + levelIndex + ".png");
				}
				if (ammoImage == null) {
					ammoImage = loadImage("img_ytbjt.png");
				}
				if (arrowDownImage == null) {
					arrowDownImage = loadImage("img_fsk.png");
				}
				if (arrowLeftImage == null) {
					arrowLeftImage = loadImage("img_fenshu.png");
				}
				if (arrowRightImage == null) {
					arrowRightImage = loadImage("img_diguan.png");
				}
				if (cdlailaoSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_cdlailao.png" });
					loadSprite(data, "dongbian/img_cdlailao.dat");
					cdlailaoSprite = new GameState();
					cdlailaoSprite.setListener(data);
				}
				// The hint sprite is loaded only when hints are on. Later code must check
				// debugMode before touching markerSprite.
				if (debugMode && markerSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_tishi.png" });
					loadSprite(data, "dongbian/img_tishi.dat");
					markerSprite = new GameState();
					markerSprite.setListener(data);
				}
				if (buttonImage == null) {
					buttonImage = loadImage("img_lailaosz.png");
				}
				if (cdtImage == null) {
					cdtImage = loadImage("img_cdt.png");
				}
				if (doorImage == null) {
					doorImage = loadImage("img_jfgqsz.png");
				}
				if (cloudImage == null) {
					cloudImage = loadImage("img_jtx.png");
				}
				if (ddzlImage == null) {
					ddzlImage = loadImage("img_ddzl.png");
				}
				if (jtzImage == null) {
					jtzImage = loadImage("img_jtz.png");
				}
				if (helpImage == null) {
					helpImage = loadImage("img_sjys.png");
				}
				if (gemIcon == null) {
					gemIcon = loadImage("img_xyyskq.png");
				}
				if (blydImage == null) {
					blydImage = loadImage("img_blyd.png");
				}
				if (fenceImage == null) {
					fenceImage = loadImage("img_kytd.png");
				}
				if (csdImage == null) {
					csdImage = loadImage("img_csd.png");
				}

				scrollSpeed = 0;
				// Counts the non-zero cells to size cellCodes. A non-zero value with no case below
				// is still counted, but gets no sprite, so its slot stays 0.
				for (byte i = 0; i < levelGrid.length; i++) {
					for (byte j = 0; j < levelGrid[i].length; j++) {
						switch (levelGrid[i][j]) {
						case 0:
							break;
						default:
							scrollSpeed++;
							break;
						}
					}
				}

				// fadeAlpha is the next write index into cellCodes. After the loop it equals the
				// number of sprites created.
				fadeAlpha = 0;
				cellCodes = new int[scrollSpeed];
				// Level 1 starts with animating set. No other level sets it here, and this method
				// never clears it.
				if (currentLevel == 1) {
					animating = true;
				}

				// cells are keyed by row * 10 + column + 1
				for (byte i = 0; i < levelGrid.length; i++) {
					for (byte j = 0; j < levelGrid[i].length; j++) {
						switch (levelGrid[i][j]) {
						case 17:
						{
							GameData data;
							// Each cell builds its own GameData and reloads its files, so sprites
							// of the same type do not share data.
							GameState block = new GameState();
							data = new GameData(new String[] { "dongbian/img_sb.png" });
							loadSprite(data, "dongbian/img_sb.dat");
							block.lives = 6;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							// Pixel centre of the cell. For column 2 the x is 55 * 2 + 63 + 27 =
							// 200, and for row 1 the y is 55 * 1 + 22 + 27 = 104.
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							fadeAlpha++;

						}
							break;
						case 18:
						{
							GameData data;
							GameState block = new GameState();
							data = new GameData(new String[] { "dongbian/img_jjx.png" });
							loadSprite(data, "dongbian/img_jjx.dat");
							block.lives = 6;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							fadeAlpha++;

						}
							break;

						case 19:
						case 25:
						{
							GameData data;
							GameState block = new GameState();
							data = new GameData(new String[] { "dongbian/img_csml.png" });
							loadSprite(data, "dongbian/img_csml.dat");
							block.lives = 7;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							// This type, and 20/26, also records its column, row and own index in
							// cellCodes on the sprite.
							block.spawnY = j;
							block.width = i;
							block.height = fadeAlpha;
							fadeAlpha++;
						}
						break;
						case 20:
						case 26:
						{
							GameData data;
							GameState block = new GameState();
							data = new GameData(new String[] { "dongbian/img_csmh.png" });
							loadSprite(data, "dongbian/img_csmh.dat");
							block.lives = 7;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							block.spawnY = j;
							block.width = i;
							block.height = fadeAlpha;
							fadeAlpha++;
						}
						break;

						case 13:
						case 14:
						case 15:
						case 16:
						{
							GameData data;
							GameState block = new GameState();
							data = new GameData(new String[] { "dongbian/img_cp0.png", "dongbian/img_cp1.png", "dongbian/img_cp2.png", "dongbian/img_cp3.png" });
							loadSprite(data, "dongbian/img_cp.dat");
							block.lives = 6;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							fadeAlpha++;

						}
							break;
						case 1:
							{
								GameData data;
								GameState block = new GameState();
								data = new GameData(new String[] { "dongbian/img_zhujiao.png", });
								loadSprite(data, "dongbian/img_zhujiao.dat");
								block.lives = 1;
								block.setListener(data);
								resourceMap.put(10 * i + j + 1, block);

								cellCodes[fadeAlpha] = 10 * i + j + 1;

								block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
								block.ticks = cellHeight * i + boardY + cellHeight2 / 2;

								// markerSprite exists only when debugMode was true at the load
								// above, so this must stay under the same condition. touchX was
								// reset to 0 at the start of this event, so validValues[0] picks
								// the flag. Values 1 to 4 give flags 0 to 3; any other value
								// leaves flags as they were.
								if (debugMode) {
									markerSprite.timer = block.timer;
									markerSprite.ticks = block.ticks;
									switch (validValues[touchX]) {
										case 1:
											markerSprite.flags = 0;
											break;
										case 2:
											markerSprite.flags = 1;
											break;
										case 3:
											markerSprite.flags = 2;
											break;
										case 4:
											markerSprite.flags = 3;
											break;
									}
								}

								fadeAlpha++;
							}
							break;
						case 2: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_hjls.png", });
							loadSprite(data, "dongbian/img_hjls.dat");
							block.lives = 2;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							fadeAlpha++;
							// Only types 2, 3 and 4 add to comboCount. The total is written to
							// levelType[currentLevel] after the scan.
							comboCount++;

						}
							break;
						case 3: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_sjls.png", });
							loadSprite(data, "dongbian/img_sjls.dat");
							block.lives = 2;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							fadeAlpha++;
							comboCount++;

						}
							break;
						case 4: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_lsmm.png", });
							loadSprite(data, "dongbian/img_lsmm.dat");
							block.lives = 2;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							fadeAlpha++;
							comboCount++;

						}
							break;

						case 5: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_zaw.png", });
							loadSprite(data, "dongbian/img_zaw.dat");
							block.lives = 3;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							fadeAlpha++;

						}
							break;

						case 21:
						case 22:
						case 23:
						case 24:	{

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_ggsj.png", });
							loadSprite(data, "dongbian/img_ggsj.dat");
							block.lives = 8;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							// Types 21 to 24 set hasBonusA. This method only ever sets it
							// true, so clearing it is up to other code.
							hasBonusA = true;
							animating2 = false;
							hasBonusB = false;
							fadeAlpha++;

						}
						break;

						case 6:
						case 7:
						case 8:
						case 9:
						{
							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_ggsj.png", });
							loadSprite(data, "dongbian/img_ggsj.dat");
							block.lives = 4;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							// Types 6 to 9 only close animating2 and leave the switch-door flags
							// alone.
							animating2 = false;
							fadeAlpha++;

						}
							break;
						case 10: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_yaosi.png" });
							loadSprite(data, "dongbian/img_yaosi.dat");
							block.lives = 5;
							block.setListener(data);
							resourceMap.put(10 * i + j + 1, block);
							cellCodes[fadeAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							fadeAlpha++;

						}
							break;

						}
					}

				}

				// The count covers only this level's types 2, 3 and 4. currentLevel must be a valid
				// index into levelType.
				levelType[currentLevel] = comboCount;
				if (titleImage == null) {
					titleImage = loadImage("img_scbg.png");
				}
				if (digitFrames == null) {
					digitFrames = new Image[2];
					for (byte i = 0; i < digitFrames.length; i++) {
						digitFrames[i] = loadImage("img_scgm" + i + ".png");
					}
				}
				if (buttonImagesA == null) {
					buttonImagesA = new Image[3];
					for (byte i = 0; i < buttonImagesA.length; i++) {
						buttonImagesA[i] = loadImage("img_shenmin" + i + ".png");
					}
				}
				if (buttonImagesB == null) {
					buttonImagesB = new Image[3];
					for (byte i = 0; i < buttonImagesB.length; i++) {
						buttonImagesB[i] = loadImage("img_tishi" + i + ".png");
					}
				}
				if (cloudImage2 == null) {
					cloudImage2 = loadImage("img_smhj.png");
				}
				if (maiFrames == null) {
					maiFrames = new Image[2];
					for (byte i = 0; i < maiFrames.length; i++) {
						maiFrames[i] = loadImage("img_mai" + i + ".png");
					}
				}
				if (bladeFrames == null) {
					bladeFrames = new Image[2];
					for (byte i = 0; i < bladeFrames.length; i++) {
						bladeFrames[i] = loadImage("img_ztcl" + i + ".png");
					}
				}
				if (arrowFrames == null) {
					arrowFrames = new Image[2];
					for (byte i = 0; i < arrowFrames.length; i++) {
						arrowFrames[i] = loadImage("img_ztfhcd" + i + ".png");
					}
				}
				if (coinFrames == null) {
					coinFrames = new Image[2];
					for (byte i = 0; i < coinFrames.length; i++) {
						coinFrames[i] = loadImage("img_ztjx" + i + ".png");
					}
				}
				if (gemFrames == null) {
					gemFrames = new Image[2];
					for (byte i = 0; i < gemFrames.length; i++) {
						gemFrames[i] = loadImage("img_ztbz" + i + ".png");
					}
				}
				if (iconA == null) {
					iconA = loadImage("img_zt.png");
				}
				if (frameImage == null) {
					frameImage = loadImage("img_ztbj.png");
				}
				if (gearImage == null) {
					gearImage = loadImage("img_qd.png");
				}
				if (flagImage == null) {
					flagImage = loadImage("img_qx.png");
				}

				if (backgroundSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_sffhxg.png" });
					loadSprite(data, "dongbian/img_sffhxg.dat");
					backgroundSprite = new GameState();
					backgroundSprite.setListener(data);
				}

				// The three sprites share a single GameData.
				if (enemyArray == null) {
					enemyArray = new GameState[3];
					GameData data;
					data = new GameData(new String[] { "dongbian/img_xx.png" });
					loadSprite(data, "dongbian/img_xx.dat");
					for (int ii = 0; ii < enemyArray.length; ii++) {
						enemyArray[ii] = new GameState();
						enemyArray[ii].setListener(data);
					}
				}

				if (bossSprite3 == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_tjjmls.png" });
					loadSprite(data, "dongbian/img_tjjmls.dat");
					bossSprite3 = new GameState();
					bossSprite3.setListener(data);
				}

				if (iconTop == null) {
					iconTop = loadImage("img_tjbj.png");
				}
				if (bottomImage == null) {
					bottomImage = loadImage("img_tjfz.png");
				}

				if (bottomSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_gxgg.png" });
					loadSprite(data, "dongbian/img_gxgg.dat");
					bottomSprite = new GameState();
					bottomSprite.setListener(data);
				}

				if (leftImage == null) {
					leftImage = loadImage("img_lljj.png");
				}
				if (rightImage == null) {
					rightImage = loadImage("img_sjjj.png");
				}
				if (arrowImage == null) {
					arrowImage = loadImage("img_bgjj.png");
				}
				if (crateImage == null) {
					crateImage = loadImage("img_zgjj.png");
				}
				if (barrelImage == null) {
					barrelImage = loadImage("img_tgszx.png");
				}
				if (gemImage == null) {
					gemImage = loadImage("img_tgszd.png");
				}
				if (buttonImagesA2 == null) {
					buttonImagesA2 = new Image[2];
					for (byte i = 0; i < buttonImagesA2.length; i++) {
						buttonImagesA2[i] = loadImage("img_tjfhxg" + i + ".png");
					}
				}
				if (buttonImagesB2 == null) {
					buttonImagesB2 = new Image[2];
					for (byte i = 0; i < buttonImagesB2.length; i++) {
						buttonImagesB2[i] = loadImage("img_tjxig" + i + ".png");
					}
				}
				if (buttonImagesC == null) {
					buttonImagesC = new Image[2];
					for (byte i = 0; i < buttonImagesC.length; i++) {
						buttonImagesC[i] = loadImage("img_tjcl" + i + ".png");
					}
				}

				// On this path these checks find the fields already set by the same checks above,
				// so they load nothing.
				if (titleImage == null) {
					titleImage = loadImage("img_scbg.png");
				}
				if (digitFrames == null) {
					digitFrames = new Image[2];
					for (byte i = 0; i < digitFrames.length; i++) {
						digitFrames[i] = loadImage("img_scgm" + i + ".png");
					}
				}
				if (buttonImagesA == null) {
					buttonImagesA = new Image[3];
					for (byte i = 0; i < buttonImagesA.length; i++) {
						buttonImagesA[i] = loadImage("img_shenmin" + i + ".png");
					}
				}
				if (buttonImagesB == null) {
					buttonImagesB = new Image[3];
					for (byte i = 0; i < buttonImagesB.length; i++) {
						buttonImagesB[i] = loadImage("img_tishi" + i + ".png");
					}
				}
				if (cloudImage2 == null) {
					cloudImage2 = loadImage("img_smhj.png");
				}
				if (maiFrames == null) {
					maiFrames = new Image[2];
					for (byte i = 0; i < maiFrames.length; i++) {
						maiFrames[i] = loadImage("img_mai" + i + ".png");
					}
				}
				if (infoImage == null) {
					infoImage = loadImage("img_tgbj.png");
				}
				if (dividerImage == null) {
					dividerImage = loadImage("img_tgfh.png");
				}
				if (chestImage == null) {
					chestImage = loadImage("img_ge.png");
				}
				if (hintImage == null) {
					hintImage = loadImage("img_wzll.png");
				}
				if (dialogArrow == null) {
					dialogArrow = loadImage("img_wzsj.png");
				}
				if (dialogFace == null) {
					dialogFace = loadImage("img_zjj.png");
				}
				// This break ends the fresh-start path. The loads below run only when resuming.
				break;
			}

			// On resume, this loads the background and the overlay assets if they are missing,
			// without touching the board state.
			if (cgImage == null) {
				if (currentLevel > 29) {
					levelIndex = 2;
					offsetX3 = -1600;
				} else if (currentLevel > 14) {
					levelIndex = 1;
					offsetX3 = -800;
				} else {
					levelIndex = 0;
					offsetX3 = 0;
				}
				cgImage = loadImage("img_cg" + levelIndex + ".png");
			}
			if (bladeFrames == null) {
				bladeFrames = new Image[2];
				for (byte i = 0; i < bladeFrames.length; i++) {
					bladeFrames[i] = loadImage("img_ztcl" + i + ".png");
				}
			}
			if (arrowFrames == null) {
				arrowFrames = new Image[2];
				for (byte i = 0; i < arrowFrames.length; i++) {
					arrowFrames[i] = loadImage("img_ztfhcd" + i + ".png");
				}
			}
			if (coinFrames == null) {
				coinFrames = new Image[2];
				for (byte i = 0; i < coinFrames.length; i++) {
					coinFrames[i] = loadImage("img_ztjx" + i + ".png");
				}
			}
			if (gemFrames == null) {
				gemFrames = new Image[2];
				for (byte i = 0; i < gemFrames.length; i++) {
					gemFrames[i] = loadImage("img_ztbz" + i + ".png");
				}
			}
			if (iconA == null) {
				iconA = loadImage("img_zt.png");
			}
			if (frameImage == null) {
				frameImage = loadImage("img_ztbj.png");
			}
			if (gearImage == null) {
				gearImage = loadImage("img_qd.png");
			}
			if (flagImage == null) {
				flagImage = loadImage("img_qx.png");
			}
			if (backgroundSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_sffhxg.png" });
				loadSprite(data, "dongbian/img_sffhxg.dat");
				backgroundSprite = new GameState();
				backgroundSprite.setListener(data);
			}
			if (enemyArray == null) {
				enemyArray = new GameState[3];
				GameData data;
				data = new GameData(new String[] { "dongbian/img_xx.png" });
				loadSprite(data, "dongbian/img_xx.dat");
				for (int ii = 0; ii < enemyArray.length; ii++) {
					enemyArray[ii] = new GameState();
					enemyArray[ii].setListener(data);
				}
			}
			if (bossSprite3 == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_tjjmls.png" });
				loadSprite(data, "dongbian/img_tjjmls.dat");
				bossSprite3 = new GameState();
				bossSprite3.setListener(data);
			}
			if (iconTop == null) {
				iconTop = loadImage("img_tjbj.png");
			}
			if (bottomImage == null) {
				bottomImage = loadImage("img_tjfz.png");
			}
			if (bottomSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_gxgg.png" });
				loadSprite(data, "dongbian/img_gxgg.dat");
				bottomSprite = new GameState();
				bottomSprite.setListener(data);
			}
			if (leftImage == null) {
				leftImage = loadImage("img_lljj.png");
			}
			if (rightImage == null) {
				rightImage = loadImage("img_sjjj.png");
			}
			if (arrowImage == null) {
				arrowImage = loadImage("img_bgjj.png");
			}
			if (crateImage == null) {
				crateImage = loadImage("img_zgjj.png");
			}
			if (barrelImage == null) {
				barrelImage = loadImage("img_tgszx.png");
			}
			if (gemImage == null) {
				gemImage = loadImage("img_tgszd.png");
			}
			if (buttonImagesA2 == null) {
				buttonImagesA2 = new Image[2];
				for (byte i = 0; i < buttonImagesA2.length; i++) {
					buttonImagesA2[i] = loadImage("img_tjfhxg" + i + ".png");
				}
			}
			if (buttonImagesB2 == null) {
				buttonImagesB2 = new Image[2];
				for (byte i = 0; i < buttonImagesB2.length; i++) {
					buttonImagesB2[i] = loadImage("img_tjxig" + i + ".png");
				}
			}
			if (buttonImagesC == null) {
				buttonImagesC = new Image[2];
				for (byte i = 0; i < buttonImagesC.length; i++) {
					buttonImagesC[i] = loadImage("img_tjcl" + i + ".png");
				}
			}
			if (infoImage == null) {
				infoImage = loadImage("img_tgbj.png");
			}
			if (dividerImage == null) {
				dividerImage = loadImage("img_tgfh.png");
			}
			if (chestImage == null) {
				chestImage = loadImage("img_ge.png");
			}
			if (hintImage == null) {
				hintImage = loadImage("img_wzll.png");
			}
			if (dialogArrow == null) {
				dialogArrow = loadImage("img_wzsj.png");
			}
			if (dialogFace == null) {
				dialogFace = loadImage("img_zjj.png");
			}
			break;

		case 4:
			// Dialog assets. menuImage and player are also loaded by event 1, and whichever
			// event runs first loads them.
			if (duihuaFrames == null) {
				duihuaFrames = new Image[8];
				for (byte i = 0; i < duihuaFrames.length; i++) {
					duihuaFrames[i] = loadImage("img_duihua" + i + ".png");
				}
			}
			if (shapeFrames == null) {
				shapeFrames = new Image[2];
				for (byte i = 0; i < shapeFrames.length; i++) {
					shapeFrames[i] = loadImage("img_tiaoguo" + i + ".png");
				}
			}
			if (backgroundImage3 == null) {
				backgroundImage3 = loadImage("img_jcbj.png");
			}
			if (dotLitImage == null) {
				dotLitImage = loadImage("img_mao.png");
			}
			if (jchjbjImage == null) {
				jchjbjImage = loadImage("img_jchjbj.png");
			}
			if (centerBanner == null) {
				centerBanner = loadImage("img_dhk.png");
			}
			if (bannerLeft == null) {
				bannerLeft = loadImage("img_baobo.png");
			}
			if (baddImage == null) {
				baddImage = loadImage("img_badd.png");
			}
			if (menuImage == null) {
				menuImage = loadImage("img_fmm.png");
			}
			if (player == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_fmls.png" });
				loadSprite(data, "dongbian/img_fmls.dat");
				player = new GameState();
				player.setListener(data);
			}
			if (bullet == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_jcls.png" });
				loadSprite(data, "dongbian/img_jcls.dat");
				bullet = new GameState();
				bullet.setListener(data);
			}
			if (actorSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_chumo.png" });
				loadSprite(data, "dongbian/img_chumo.dat");
				actorSprite = new GameState();
				actorSprite.setListener(data);
				// actorSprite starts with flags 4, set only when it is first created.
				actorSprite.flags = 4;
			}

			if (doorSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_sb.png" });
				loadSprite(data, "dongbian/img_sb.dat");
				doorSprite = new GameState();
				doorSprite.setListener(data);
			}

			if (enemySprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_hjls.png" });
				loadSprite(data, "dongbian/img_hjls.dat");
				enemySprite = new GameState();
				enemySprite.setListener(data);
			}

			if (fireSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_zaw.png" });
				loadSprite(data, "dongbian/img_zaw.dat");
				fireSprite = new GameState();
				fireSprite.setListener(data);
			}

			if (bossSprite2 == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_zhujiao.png" });
				loadSprite(data, "dongbian/img_zhujiao.dat");
				bossSprite2 = new GameState();
				bossSprite2.setListener(data);
				// mode 1 is set only when the sprite is first created. A sprite that already
				// exists keeps its current mode.
				bossSprite2.mode = 1;
			}

			if (bossSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_ggsj.png" });
				loadSprite(data, "dongbian/img_ggsj.dat");
				bossSprite = new GameState();
				bossSprite.setListener(data);
				bossSprite.mode = 1;
			}

			if (drone == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_lailao.png" });
				loadSprite(data, "dongbian/img_lailao.dat");
				drone = new GameState();
				drone.setListener(data);
			}
			break;
		case 5:
			if (helpPanel == null) {

				int[] dims = new int[] { 3, 2 };
				// Builds a 3-by-2 Image grid. Row i, column j loads "/img_cd" + i + "_" + j +
				// ".png".
				tileGrid = (Image[][]) Array.newInstance(Image.class, dims);

				for (byte i = 0; i < tileGrid.length; i++) {
					for (byte j = 0; j < tileGrid[i].length; j++) {
						tileGrid[i][j] = loadImage("/img_cd" + i + "_" + j + ".png");
					}
				}
				iconSetFrames = new Image[1];

				for (byte i = 0; i < iconSetFrames.length; i++) {
					iconSetFrames[i] = loadImage("/str_help" + i + ".png");
				}

				// These three images load only when helpEnabled is true, and a failed load is skipped
				// silently. Either way the slot stays null.
				helpImages = new Image[3];
				for (byte i = 0; i < helpImages.length; i++) {
					try {
						if (helpEnabled) {
							helpImages[i] = Image.createImage("/help" + i + ".png");
						}
					} catch (Exception ex) {
					}
				}

				bannerFrames = new Image[16];
				// All sixteen loads share one try. The first failure prints a message and leaves
				// that entry and every later entry null.
				try {
					bannerFrames[0] = Image.createImage("/help0_0.png");
					bannerFrames[1] = Image.createImage("/help0_1.png");
					bannerFrames[2] = Image.createImage("/help0_2.png");
					bannerFrames[3] = Image.createImage("/help0_3.png");
					bannerFrames[4] = Image.createImage("/help0_4.png");
					bannerFrames[5] = Image.createImage("/help0_5.png");
					bannerFrames[6] = Image.createImage("/help0_6.png");
					bannerFrames[7] = Image.createImage("/help0_7.png");
					bannerFrames[8] = Image.createImage("/help0_8.png");
					bannerFrames[9] = Image.createImage("/help0_9.png");
					bannerFrames[10] = Image.createImage("/help0_10.png");
					bannerFrames[11] = Image.createImage("/help1_0.png");
					bannerFrames[12] = Image.createImage("/help1_1.png");
					bannerFrames[13] = Image.createImage("/help1_2.png");
					bannerFrames[14] = Image.createImage("/help1_3.png");
					bannerFrames[15] = Image.createImage("/help2_0.png");
				} catch (Exception ex) {
					System.out.println("图片加载出错");
				}
				// The panel is built only when helpEnabled is true. Otherwise helpPanel stays null, so
				// every event 5 repeats all of the loading above.
				if (helpEnabled)helpPanel = new SelectMenu(helpEnabled, screenWidth, screenHeight, tileGrid, helpImages, iconSetFrames, bannerFrames, helpIndexGrid, helpIndexList);
			}

			// This is loaded whether or not the help panel was built.
			if (buttonFrames == null) {
				buttonFrames = new Image[2];
				for (byte i = 0; i < buttonFrames.length; i++) {
					buttonFrames[i] = loadImage("img_xgfh" + i + ".png");
				}
			}

			break;
		case 6:
			// Event 6 reuses the same null-guarded loads as event 3, so assets that are already
			// loaded are shared.
			if (buttonFrames == null) {
				buttonFrames = new Image[2];
				for (byte i = 0; i < buttonFrames.length; i++) {
					buttonFrames[i] = loadImage("img_xgfh" + i + ".png");
				}
			}
			if (titleImage == null) {
				titleImage = loadImage("img_scbg.png");
			}
			if (digitFrames == null) {
				digitFrames = new Image[2];
				for (byte i = 0; i < digitFrames.length; i++) {
					digitFrames[i] = loadImage("img_scgm" + i + ".png");
				}
			}

			if (buttonImagesA == null) {
				buttonImagesA = new Image[3];
				for (byte i = 0; i < buttonImagesA.length; i++) {
					buttonImagesA[i] = loadImage("img_shenmin" + i + ".png");
				}
			}

			if (buttonImagesB == null) {
				buttonImagesB = new Image[3];
				for (byte i = 0; i < buttonImagesB.length; i++) {
					buttonImagesB[i] = loadImage("img_tishi" + i + ".png");
				}
			}

			break;
		}
	}

	/**
	 * Removes the sprite for the cell at (row, col) and empties that cell in levelGrid. cellCodes
	 * must already have been built by a fresh onEvent(3), and resourceMap must be non-null.
	 */
	public final void clearCell(int row, int col) {
		for (int i = 0; i < cellCodes.length; i++) {
			// Uses the same key formula as onEvent(3). For example, row 2, col 3 gives 24. Every
			// matching slot is cleared, not just the first.
			if (cellCodes[i] == (10 * row + col + 1)) {
				// The int key is autoboxed to Integer, so it matches the Integer key stored by
				// put.
				resourceMap.remove(cellCodes[i]);
				// A 0 slot marks a cleared cell. No live code can be 0, because the formula adds
				// 1.
				cellCodes[i] = 0;
			}

		}

		// The grid cell is emptied even when no sprite matched. An out-of-range row or col throws
		// here, after the map entries are already gone.
		levelGrid[row][col] = (byte) 0;
	}



    // Main game screen: draws the splash, title menu, level select, gameplay HUD, mode dialog and state transitions.
    @Override
    public final void render(Graphics g) {
        screen:
        switch (state) {
        case 2 : // Level select: pages of fifteen levels
            g.drawImage(cursorImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (backPressed) {
                g.drawImage(buttonFrames[1], 50, 3, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(buttonFrames[0], 50, 3, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < dgbjFrames.length; i++) {
                g.drawImage(dgbjFrames[i], screenWidth/2 + screenWidth * i+offsetX3, screenHeight/2-dgbjFrames[i].getHeight()/2, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(dgtbFrames[i], 206 + screenWidth * i+offsetX3, screenHeight/2-dgtbFrames[i].getHeight()/2, Graphics.TOP | Graphics.HCENTER);
                for (int j = 0; j < 15; j++) {
                    if (j<5) {
                        // Each page holds three rows of five. Column x is 348 + col*(tile width +
                        // 4), plus the page offset i*screenWidth and offsetX3. Rows sit at y 115,
                        // 195 and 275, with stars 56 px lower and numbers 15 px lower.
                        // unlocked, levelStars and levelFlags need 15 entries per page.
                        if (unlocked[i * 15 + j] == true) {
                            // lastSelected is rewritten during the scan in index order, so it
                            // holds the highest unlocked index seen so far this frame. The tests
                            // below depend on that order.
                            lastSelected = i * 15 + j;
                        if (levelFlags[i * 15 + j] == true) {
                            g.drawImage(cardBack[1], 348 + j * cardBack[1].getWidth() + 4 * j + i * screenWidth+offsetX3, 115, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(cardBack[0], 348 + j * cardBack[0].getWidth() + 4 * j + i * screenWidth+offsetX3, 115, Graphics.TOP | Graphics.LEFT);
                         }
                        for (int k = 0; k < 3; k++) {
                            // One full star is drawn per point of levelStars over three slots,
                            // e.g. 2 gives two full and one empty. Stars step by their width minus
                            // 4, so they overlap.
                            if (levelStars[i * 15 + j] > k) {
                                g.drawImage(chipFull, 350 + j * cardBack[0].getWidth() + 4 * j + (k * (chipEmpty.getWidth() - 4)) + i * screenWidth+offsetX3, 171, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(chipEmpty, 350 + j * cardBack[0].getWidth() + 4 * j + (k * (chipEmpty.getWidth() - 4)) + i * screenWidth+offsetX3, 171, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        }else{
                            // The one locked level right after the last unlocked one gets the
                            // normal tile without stars; other locked levels get backgroundImage.
                            if (i * 15 + j == lastSelected+1) {
                                if (levelFlags[i * 15 + j] == true) {
                            g.drawImage(cardBack[1], 348 + j * cardBack[1].getWidth() + 4 * j + i * screenWidth+offsetX3, 115, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(cardBack[0], 348 + j * cardBack[0].getWidth() + 4 * j + i * screenWidth+offsetX3, 115, Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                            g.drawImage(backgroundImage, 348 + j * backgroundImage.getWidth() + 4 * j + i * screenWidth+offsetX3, 115, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        // One-digit numbers start 11 px further right (372 vs 361) than two-digit
                        // ones.
                        if (j + 1 + i * 15 < 10) {
                            drawNumber(g, 15 * i + j + 1, backgroundImage2, 372 + j * backgroundImage.getWidth() + 4 * j + i * screenWidth+offsetX3, 130, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawNumber(g, 15 * i + j + 1, backgroundImage2, 361 + j * backgroundImage.getWidth() + 4 * j + i * screenWidth+offsetX3, 130, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (j < 10) {
                            if (unlocked[i * 15 + j] == true) {
                                lastSelected = i * 15 + j;
                        if (levelFlags[i * 15 + j] == true) {
                            g.drawImage(cardBack[1], 348 + (j - 5) * cardBack[1].getWidth() + 4 * (j - 5) + i * screenWidth+offsetX3, 195, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(cardBack[0], 348 + (j - 5) * cardBack[0].getWidth() + 4 * (j - 5) + i * screenWidth+offsetX3, 195, Graphics.TOP | Graphics.LEFT);
                        }
                        for (int k = 0; k < 3; k++) {
                            if (levelStars[i * 15 + j] > k) {
                                g.drawImage(chipFull, 350 + (j - 5) * cardBack[0].getWidth() + 4 * (j - 5) + (k * (chipEmpty.getWidth() - 4)) + i * screenWidth+offsetX3, 251, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(chipEmpty, 350 + (j - 5) * cardBack[0].getWidth() + 4 * (j - 5) + (k * (chipEmpty.getWidth() - 4)) + i * screenWidth+offsetX3, 251, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        } else {
                            if (i * 15 + j == lastSelected+1) {
                                if (levelFlags[i * 15 + j] == true) {
                            g.drawImage(cardBack[1], 348 + (j - 5) * cardBack[1].getWidth() + 4 * (j - 5) + i * screenWidth+offsetX3, 195, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(cardBack[0], 348 + (j - 5) * cardBack[0].getWidth() + 4 * (j - 5) + i * screenWidth+offsetX3, 195, Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                            g.drawImage(backgroundImage, 348 + (j - 5) * backgroundImage.getWidth() + 4 * (j - 5) + i * screenWidth+offsetX3, 195, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (j + 1 + i * 15 < 10) {
                            drawNumber(g, 15 * i + j + 1, backgroundImage2, 372 + (j - 5) * backgroundImage.getWidth() + 4 * (j - 5) + i * screenWidth+offsetX3, 210, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawNumber(g, 15 * i + j + 1, backgroundImage2, 361 + (j - 5) * backgroundImage.getWidth() + 4 * (j - 5) + i * screenWidth+offsetX3, 210, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                            if (unlocked[i * 15 + j] == true) {
                                lastSelected = i * 15 + j;
                        if (levelFlags[i * 15 + j] == true) {
                            g.drawImage(cardBack[1], 348 + (j - 10) * cardBack[1].getWidth() + 4 * (j - 10) + i * screenWidth+offsetX3, 275, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(cardBack[0], 348 + (j - 10) * cardBack[0].getWidth() + 4 * (j - 10) + i * screenWidth+offsetX3, 275, Graphics.TOP | Graphics.LEFT);
                        }
                        for (int k = 0; k < 3; k++) {
                            if (levelStars[i * 15 + j] > k) {
                                g.drawImage(chipFull, 350 + (j - 10) * cardBack[0].getWidth() + 4 * (j - 10) + (k * (chipEmpty.getWidth() - 4)) + i * screenWidth+offsetX3, 331, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(chipEmpty, 350 + (j - 10) * cardBack[0].getWidth() + 4 * (j - 10) + (k * (chipEmpty.getWidth() - 4)) + i * screenWidth+offsetX3, 331, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        } else {
                            if (i * 15 + j == lastSelected+1) {
                                if (levelFlags[i * 15 + j] == true) {
                            g.drawImage(cardBack[1], 348 + (j - 10) * cardBack[1].getWidth() + 4 * (j - 10) + i * screenWidth+offsetX3, 275, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(cardBack[0], 348 + (j - 10) * cardBack[0].getWidth() + 4 * (j - 10) + i * screenWidth+offsetX3, 275, Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                            g.drawImage(backgroundImage, 348 + (j - 10) * backgroundImage.getWidth() + 4 * (j - 10) + i * screenWidth+offsetX3, 275, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (j + 1 + i * 15 < 10) {
                            drawNumber(g, 15 * i + j + 1, backgroundImage2, 372 + (j - 10) * backgroundImage.getWidth() + 4 * (j - 10) + i * screenWidth+offsetX3, 290, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawNumber(g, 15 * i + j + 1, backgroundImage2, 361 + (j - 10) * backgroundImage.getWidth() + 4 * (j - 10) + i * screenWidth+offsetX3, 290, Graphics.TOP | Graphics.LEFT);
                        }
                        }
                }
                g.drawImage(bombFrames[i], screenWidth/2+screenWidth * i + offsetX3,415, Graphics.TOP | Graphics.HCENTER);

            }
            offsetY2++;
            // The arrow animation advances every second render. waveOffsets is indexed modulo 5,
            // so it needs at least five entries.
            if(offsetY2%2==0){
                offsetX2++;
            }
            switch (levelIndex) {
            case 0: // Page 0: scroll right until the offset reaches 0
                // While dragging, the snap is skipped and the offset is left where it is.
                if (offsetX3 != 0 && !dragStarted) {
                    if(!dragStarted){
                        // Snaps straight to 0 once within one step, so the offset never
                        // overshoots. From -90 it goes to -30, then to 0.
                        if (offsetX3 > -SCROLL_STEP) {
                            offsetX3 = 0;
                        } else {
                            offsetX3 += SCROLL_STEP;
                        }
                        if (dirty2) {
                            drawFull(g, panelImage, screenWidth-panelImage.getWidth() + waveOffsets[offsetX2%5]-10, screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                        } else {
                            g.drawImage(panelImage, 10-waveOffsets[offsetX2%5], screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                            drawFull(g, panelImage, screenWidth-panelImage.getWidth() + waveOffsets[offsetX2%5]-10, screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break screen;

                }
                // Reached when the offset sits on the page target, or while dragging.
                if (!paused) {
                    paused = true;
                }
                if (dirty2) {
                    dirty2 = false;
                }
                drawFull(g, panelImage, screenWidth-panelImage.getWidth() + waveOffsets[offsetX2%5]-10, screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                break screen; 
            case 1: // Page 1: scroll towards an offset of -800
                // Page targets are -800 per page, which match the page spacing i*screenWidth only
                // when screenWidth is 800.
                if (offsetX3 != -800 && !dragStarted) {
                    if (offsetX3 < -800) {
                        if(!dragStarted){
                            // Below -800 the offset steps right, above it steps left, and it snaps
                            // once within one step. From -700 it goes to -760, then to -800.
                            if (-800 - offsetX3 < SCROLL_STEP) {
                                offsetX3 = -800;
                            } else {
                                offsetX3 += SCROLL_STEP;
                            }
                            if (dirty2) {
                                // A plain break only leaves the page switch, so control falls
                                // through to the two arrow draws after it; break screen skips them
                                // and ends the state.
                                break;
                            }
                            g.drawImage(panelImage, 10-waveOffsets[offsetX2%5], screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                        break screen;
                    }
                    if(!dragStarted){
                        if (-800 - offsetX3 > -SCROLL_STEP) {
                            offsetX3 = -800;
                        } else {
                            offsetX3 -= SCROLL_STEP;
                        }
                        if (dirty2) {
                            break;
                        }
                        drawFull(g, panelImage, screenWidth-panelImage.getWidth() + waveOffsets[offsetX2%5]-10, screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    break screen;
                }
                if (!paused) {
                    paused = true;
                }
                if (dirty2) {
                    dirty2 = false;
                }
                g.drawImage(panelImage, 10-waveOffsets[offsetX2%5], screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                drawFull(g, panelImage, screenWidth-panelImage.getWidth() + waveOffsets[offsetX2%5]-10, screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                break screen; 
            case 2: // Page 2: scroll left until the offset reaches -1600
                if (offsetX3 != -1600 && !dragStarted) {
                    if(!dragStarted){
                        if (-1600 - offsetX3 > -SCROLL_STEP) {
                            offsetX3 = -1600;
                        } else {
                            offsetX3 -= SCROLL_STEP;
                        }
                        if (!dirty2) {
                            break;
                        }
                        g.drawImage(panelImage, 10-waveOffsets[offsetX2%5], screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    break screen;
                }
                if (!paused) {
                    paused = true;
                }
                if (dirty2) {
                    dirty2 = false;
                }
                g.drawImage(panelImage, 10-waveOffsets[offsetX2%5], screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                break screen;
            default: 
                break screen; 
    }
            // Reached only through a plain break out of the page switch. Every other path leaves
            // with break screen, so these arrows are not drawn twice.
            g.drawImage(panelImage, 10-waveOffsets[offsetX2%5], screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            drawFull(g, panelImage, screenWidth-panelImage.getWidth() + waveOffsets[offsetX2%5]-10, screenHeight + 8 -panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            break;
    case 3 : // Gameplay: stage, effects and HUD
            g.drawImage(cgImage, 0, -15, Graphics.TOP | Graphics.LEFT);
        paintStage(g);
        if(effects.size()!=0){
            for (int i = 0; i < effects.size(); i++) {
                
                GameState effect = (GameState) effects.get(i);
                
                drawActor(g, effect, effect.timer, effect.ticks);
                if(effect.paused){
                    // Stepping i back after a removal keeps the next effect from being skipped. A
                    // finished effect is still drawn on its last frame.
                    effects.remove(i);
                    i--;
                }
            }
        }
        for (int i = 0; i < enemies.length; i++) { 
           drawActor(g, enemies[i], 20+i*40, 40);
           // An icon whose action-3 animation has ended goes back to action 0.
           if(enemies[i].flags==3&&enemies[i].paused){
                resetActor(enemies[i],0); 
           }
        }
        
        if (hintCount>5) {
            // Lives beyond the five icons are shown as a number
            g.drawImage(roundIcon, 161, 12, Graphics.TOP | Graphics.LEFT);
            // Lives above five show as the surplus, e.g. 7 lives shows 2.
            drawNumber(g, hintCount-5, fireImage, 173, 12, Graphics.TOP | Graphics.LEFT);

        }
       
        if(pauseOn){
        g.drawImage(iconFrames[1], 5, screenHeight-5-iconFrames[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        }else{
        g.drawImage(iconFrames[0], 5, screenHeight-7-iconFrames[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(bottomBar, 50, screenHeight-5-bottomBar.getHeight(), Graphics.TOP | Graphics.LEFT);
        // Two-digit counts start 5 px further left (56 vs 61).
        if (itemCount>9) {
            drawNumber(g, itemCount, iceImage, 56, 455, Graphics.TOP | Graphics.LEFT);

        } else {
            drawNumber(g, itemCount, iceImage, 61, 455, Graphics.TOP | Graphics.LEFT);
        }
        // The side panel starts where the game background ends.
        g.drawImage(ammoImage, (cgImage.getWidth()), 0, Graphics.TOP | Graphics.LEFT);

        g.drawImage(arrowLeftImage, 738, 5, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(arrowDownImage, 738, 33, Graphics.TOP | Graphics.HCENTER);
        // The score's x moves left as digits grow; scores 0 to 99 share one position.
        if (score>=1000) {
            drawText(g, score+"", doorImage, 695, 51);
        } else if(score>=100){
            drawText(g, score+"", doorImage, 707, 51);
        }
        else {
            drawText(g, score+"", doorImage, 728, 51);
        }
        g.drawImage(arrowRightImage, 738, 95, Graphics.TOP | Graphics.HCENTER);
        // The level is shown one-based, so currentLevel 9 and up shows two digits and starts 10 px
        // further left.
        if (currentLevel>=9) {
            drawText(g, currentLevel+1+"", doorImage, 718, 99);

        } else {
            drawText(g, currentLevel+1+"", doorImage, 728, 99);

        }
        drawActor(g, cdlailaoSprite, 703, 153);
        if (cdlailaoSprite.flags==1&&cdlailaoSprite.paused) {
            resetActor(cdlailaoSprite, 0);
        }
        drawText(g, bonus+"", buttonImage, 733, 139);
        drawFrame(g, 10, buttonImage, 753, 139);
        // levelType must have an entry for every currentLevel that reaches this screen.
        drawText(g, levelType[currentLevel]+"", buttonImage, 772, 139);
        g.drawImage(cdtImage, 738, 227, Graphics.TOP | Graphics.HCENTER);
        if (drawHud) {
            g.drawImage(conlaiFrames[1], 683, 173, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(conlaiFrames[0], 683, 173, Graphics.TOP | Graphics.LEFT);
        }
        if (bossAlive) {
            g.drawImage(dualToggles[1], 742, 173, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(dualToggles[0], 742, 173, Graphics.TOP | Graphics.LEFT);
        }
        if (sfxEnabled) {
            if(flagY){
            g.drawImage(bulletFrames[1], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }else{
                g.drawImage(bulletFrames[0], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            if(flagY){
            g.drawImage(explosionFrames[1], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }else{
            g.drawImage(explosionFrames[0], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (musicEnabled) {
            if(bossPhase){
            g.drawImage(doorFrames[1], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }else{
            g.drawImage(doorFrames[0], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }
        }else{
            if(bossPhase){
            g.drawImage(hpBarFrames[1], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }else{
            g.drawImage(hpBarFrames[0], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (fireHeld) {
            g.drawImage(caidanFrames[1], 744, 365, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(caidanFrames[0], 744, 365, Graphics.TOP | Graphics.HCENTER);
        }
        // While paused or on the ending, elapsedSeconds keeps its last value, so the clock display
        // freezes.
        if (!overlayC&&!needRetry) {
            elapsedSeconds=(int)(System.currentTimeMillis()-seed)/1000;
            // Capped at 180 so the countdown never goes below 0:00 while the reset animation or
            // the time-up dialog is up.
            if(elapsedSeconds>180){
                elapsedSeconds=180;
            }
            if (System.currentTimeMillis()-seed>170000L) {
                // After 170 s the blink phase steps every 250 ms through 0 to 3. At 171.3 s it is
                // 1300/250 % 4 = 1.
                blinkPhase=(int)(System.currentTimeMillis()-seed-170000L)/250%4;
                blinkPhaseCopy=blinkPhase;
            }
            // Time is up: take a life, or show the time-up dialog on the last one
            if (elapsedSeconds==179&&inMenu==false&&hintCount>0) {
                // Second 179 is the trigger. inMenu stays true until bonusSprite
                // finishes and seed restarts, so the life is taken once, not on every frame
                // of that second. The icon animated is hintCount-2: with 4 lives, icon 2 plays action
                // 3.
                switch (hintCount) {
                    case 1:
                    infoOpen=true;
                        break;
                    case 2:
                        resetActor(enemies[0], 3);
                        break;
                    case 3:
                        resetActor(enemies[1], 3);
                        
                        break;
                    case 4:
                        resetActor(enemies[2], 3);
                        
                        break;
                    case 5:
                        resetActor(enemies[3], 3);
                        
                        break;
                
                    // With more than five lives no icon animates; only the number beside
                    // roundIcon drops.
                    default:
                        break;
                }
                // Dropping to 0 on the last life skips the reset animation, and the hintCount>0 guard
                // above then stops any further loss while the dialog is up.
                hintCount--;
                if(hintCount>0){
                    resetActor(bonusSprite, 5);
                    inMenu=true;
                }
                saveItems();
            }
        }
        // In the last ten seconds (remaining below 11) the minute digit and separator use
        // tileFrames[0], drawn one pixel lower than buttonImage.
        if (180-elapsedSeconds<11) {
            drawText(g, "0", tileFrames[0], 696, 451);
        } else {
            drawText(g, "0", buttonImage, 696, 450);
        }
        // The minute digit comes from elapsed seconds: 0 shows 3, 1 to 60 shows 2, 61 to 120 shows
        // 1, above 120 shows 0.
        if (elapsedSeconds>120) {
            if (180-elapsedSeconds<11) {
                drawText(g, "0", tileFrames[0], 717, 451);
            } else {
                drawText(g, "0", buttonImage, 717, 450);
            }
        } else if(elapsedSeconds>60){
            drawText(g, "1", buttonImage, 717, 450);
        } else if (elapsedSeconds>0) {
            drawText(g, "2", buttonImage, 717, 450);
        }
        else {
            drawText(g, "3", buttonImage, 717, 450);
        }
        if (180-elapsedSeconds<11) {
            drawFrame(g, 11, tileFrames[0], 733, 451); 
        } else {
            drawFrame(g, 11, buttonImage, 733, 450); 
        }
        // The seconds field comes from remaining time. Each whole minute shows 00, otherwise the
        // remainder within the minute, zero-padded. Elapsed 45 gives 60-45 = 15, so the clock
        // reads 2:15.
        if(180-elapsedSeconds==180){
            drawText(g, "00", buttonImage, 751, 450);
        }else if(180-elapsedSeconds>120){
            if(60-elapsedSeconds<10){
                drawText(g, "0"+(60-elapsedSeconds), buttonImage, 751, 450);
            }
            else{
                drawText(g, (60-elapsedSeconds)+"", buttonImage, 751, 450);
            }
        }
        else if(180-elapsedSeconds==120){
            drawText(g, "00", buttonImage, 751, 450);
        }else if(180-elapsedSeconds>60){
            if(120-elapsedSeconds<10){
                drawText(g, "0"+(120-elapsedSeconds), buttonImage, 751, 450);
            }
            else{
                drawText(g, (120-elapsedSeconds)+"", buttonImage, 751, 450);
            }
        }
        else if(180-elapsedSeconds==60){
            drawText(g, "00", buttonImage, 751, 450);
        }
        else if(180-elapsedSeconds>0){
            // Below ten seconds the padded value is drawn first. The units digit is then redrawn
            // over it with tileFrames[blinkPhase] at a per-phase offset, so tileFrames needs
            // at least four images.
            if(180-elapsedSeconds<10){
                drawText(g, "0"+(180-elapsedSeconds), tileFrames[0], 751, 451);
                switch (blinkPhase) {
                    case 0:
                        drawText(g, (180-elapsedSeconds)+"", tileFrames[blinkPhase], 772, 451);
                        break;
                    case 1:
                    drawText(g, (180-elapsedSeconds)+"", tileFrames[blinkPhase], 770, 448);
                        break;
                    case 2:
                    drawText(g, (180-elapsedSeconds)+"", tileFrames[blinkPhase], 769, 446);
                        break;
                    case 3:
                    drawText(g, (180-elapsedSeconds)+"", tileFrames[blinkPhase], 765, 441);
                        break;
                
                    default:
                        break;
                }
            }
            else if(180-elapsedSeconds==10){
                drawText(g, (180-elapsedSeconds)+"", tileFrames[0], 751, 451);
            }
            else{
                drawText(g, (180-elapsedSeconds)+"", buttonImage, 751, 450);
            }
        }else if(180-elapsedSeconds<=0){
                drawText(g, "00", tileFrames[0], 751, 451);
        }
        if (inMenu) {
            
            drawActor(g, bonusSprite, 743, 480); 
            if(bonusSprite.flags==5&&bonusSprite.paused){
                // The clock restarts only after the reset animation ends. Until then it keeps
                // running, capped at 180.
                seed=System.currentTimeMillis();
                inMenu=false;
            }
        }
        // Overlays paint in this order, so the ending covers results, intro, the time-up dialog
        // and the title layer.
        if (leftHeld) {
            paintTitle(g);
        }
        if (infoOpen) {
            // The mask dims everything drawn so far before the time-up dialog goes on top.
            PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);
            g.drawImage(cloudImage2, screenWidth/2, screenHeight/2-cloudImage2.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
            if (helpPressed) {
                g.drawImage(maiFrames[1], 353, 282, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(maiFrames[0], 353, 282, Graphics.TOP | Graphics.LEFT);
            }
            if (closePressed) {
                g.drawImage(coinFrames[1], 548, 135, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(coinFrames[0], 548, 135, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (downHeld) {

            drawIntro(g);
        }
        if (bonusOpen) {

            drawResultScreen(g);
        }
        if (overlayC) {

            paintEnding(g);
        }
        break;
    case 4 :
            
            drawStageSequence(g);
        break;
    case 5 :
        // With no info panel, nothing is drawn in this state.
        if (helpPanel != null) {
            helpPanel.paint(g);
            if (backPressed) {
                g.drawImage(buttonFrames[1], 15, 10, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(buttonFrames[0], 15, 10, Graphics.TOP | Graphics.LEFT);
            }
        }
        break;
    case 1 : // Title menu
        g.drawImage(levelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(tipImage, 156, 255, Graphics.TOP | Graphics.LEFT);
        g.drawImage(menuImage, 156, 20, Graphics.TOP | Graphics.LEFT);
        if (levelDone) {
            g.drawImage(stageFrames[1], 9, 380, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(stageFrames[0], 9, 380, Graphics.TOP | Graphics.LEFT);
        }
        if (okHeld) {
            g.drawImage(levelFrames[1], 610, 260, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(levelFrames[0], 610, 260, Graphics.TOP | Graphics.LEFT);
        }
        if (musicEnabled) {
            if (upHeld) {
                g.drawImage(monsterFrames[1], 553, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(monsterFrames[0], 553, 30, Graphics.TOP | Graphics.LEFT);
            }

        } else {
            if (upHeld) {
                g.drawImage(playerFrames[1], 553, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(playerFrames[0], 553, 30, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (sfxEnabled) {
            if (rightHeld) {
                g.drawImage(propFrames[1], 636, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(propFrames[0], 636, 30, Graphics.TOP | Graphics.LEFT);
            }

        } else {
            if (rightHeld) {
                g.drawImage(effectFrames[1], 636, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(effectFrames[0], 636, 30, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (menuOpen) {
            g.drawImage(menuFrames[1], 719, 30, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(menuFrames[0], 719, 30, Graphics.TOP | Graphics.LEFT);
        }
        if (cancelHeld) {
            g.drawImage(tipFrames[1], 10, 10, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(tipFrames[0], 10, 10, Graphics.TOP | Graphics.LEFT);
        }
        drawActor(g, player, 305, 140);
        break;
     case 6:
            // Mode selection dialog over the menu background
        if (levelImage != null) {
            g.drawImage(levelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(titleImage, screenWidth/2, screenHeight/2-titleImage.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
        // selectedIndex2 0 highlights the left mode and shows its caption; any other value selects
        // the right one.
        if (selectedIndex2 == 0) {
            g.drawImage(buttonImagesA[1], 207, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(buttonImagesB[0], 410, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(buttonImagesA[2], 272, 306, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonImagesA[0], 207, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(buttonImagesB[1], 410, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(buttonImagesB[2], 252, 306, Graphics.TOP | Graphics.LEFT);
        }
        if (loadedAll) {
            g.drawImage(digitFrames[1], 305, 377, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(digitFrames[0], 305, 377, Graphics.TOP | Graphics.LEFT);
        }
        if (backPressed) {
            g.drawImage(buttonFrames[1], 5, 5, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonFrames[0], 5, 5, Graphics.TOP | Graphics.LEFT);
        }
        break;
     case 0:
         stage++;
         
         // stage is bumped first, so the logo shows on white for frames 1 to 24. Frame 25
         // fires event 1, moves to the menu and drops the logo image.
         if(stage<25){
            if(buttonImage2==null){
                buttonImage2=loadImage("logo1.png");
            }
            g.setColor(0xffffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(buttonImage2, screenWidth/2, screenHeight/2-buttonImage2.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
         }
         else if(stage==25){
            
            onEvent(1);
            state = 1;
            buttonImage2=null;
         }
        break;
     case 21 :
        g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        drawCircleTransition(g); // State 21: backdrop plus fade layer
        
        // The loader thread starts once per transition. transition is cleared when loading ends, so
        // each entry into state 21 needs a fresh one.
        if (transition.thread==null) {
            transition.thread = new Thread(transition);
            transition.thread.start();
        } 
        // Both hintShown and loaded must be false before the pending state is applied.
        if (!hintShown&&!loaded) {
            // Loading is done: switch to the pending state
            setScreenState(selectedLevel);
            // Each music flag is cleared even when music is off, so the request is dropped, not
            // deferred.
            if(changed){
                changed=false;
                
                if(musicEnabled) {
                    // The old player is released before a new one replaces it.
                    if(musicPlayer!=null)
                        musicPlayer.player.release();
                    // nextInt(5) only returns 0 to 4, so musicPlayer is always assigned before start().
                    switch (random.nextInt(5)) {
                        case 0:
                            musicPlayer = new LoopingMusicPlayer(context,com.cylazo.lsyx.game.R.raw.bga);
                            break; 
                        case 1:
                            musicPlayer = new LoopingMusicPlayer(context,com.cylazo.lsyx.game.R.raw.bgf);
                            break; 
                        case 2:
                            musicPlayer = new LoopingMusicPlayer(context,com.cylazo.lsyx.game.R.raw.bgc);
                            break; 
                        case 3:
                            musicPlayer = new LoopingMusicPlayer(context,com.cylazo.lsyx.game.R.raw.bgd);
                            break; 
                        case 4:
                            musicPlayer = new LoopingMusicPlayer(context,com.cylazo.lsyx.game.R.raw.bge);
                            break; 
                        default: 
                            break; 
                    }
                    musicPlayer.player.start();
                }
                
            }
        if(exitRequested){
        exitRequested=false;
        if(musicEnabled) {
            if(musicPlayer!=null)
                musicPlayer.player.release();
            musicPlayer = new LoopingMusicPlayer(context,com.cylazo.lsyx.game.R.raw.bg);
            musicPlayer.player.start();
            
        }
        }
        // Resetting touchY with showHint on starts a new fade over the next state.
        touchY=0;
         showHint=true;
         dialogBox=null;
        transition=null;
        focus=null;
    }
        // State 21 always returns here, skipping the shared fade draw below, since it already drew
        // the fade layer above.
        return;

        default :
            break;
    }
    // If a fade transition is active, keep the opacity layer on top
    if(showHint)
        drawCircleTransition(g);
}



    /*
     * Routes key and touch input by state; each state has its own fixed hit rectangles. A press sets a
     * flag, and a drag clears it once the pointer leaves that rectangle.
     */

    /**
     * Clears only the first set flag in the order fadeIn, fadeOut, dialogShown, fourthPending, so
     * clearing all four takes up to four calls.
     */
    public final void saveTimes() {
        if (fadeIn) {
            fadeIn = false;
        } else {
            if (fadeOut) {
                fadeOut = false;
            } else {
                if (dialogShown) {
                    dialogShown = false;
                } else {
                    if (fourthPending) {
                        fourthPending = false;
                    }
                }
            }
        }
    }

    @Override
    public final void keyPressed(int key) {
        // All key input is ignored while dirty is set.
        if (dirty) return;

        // -7 is the right soft key
        switch (state) {
            case 1:
                if (key == -7) {
                    MeteoroidActivity.instance.showExit();
                }
                break;

            case 2:
                if (key == -7) {
                    // Renders before saveExtra and the switch to state 1.
                    render(graphics);
                    int previousState = state;
                    saveExtra();
                    startTransition(1, true);
                }
                break;

            case 3:
                // The soft key opens overlayC only when neither downHeld nor bonusOpen is showing.
                // The press time is kept in pressTime.
                if (key == -7 && !downHeld && !bonusOpen) {
                    fireHeld = false;
                    overlayC = true;
                    pressTime = System.currentTimeMillis();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        // Drags are ignored while dirty is set, like presses.
        if (dirty) return;

        switch (state) {

            case 1:
                // Sliding off a button cancels its pressed flag, so a press that leaves the
                // rectangle no longer counts as held.
                if (!pointInRect(x, y, 553, 31, 64, 64)) upHeld = false;
                if (!pointInRect(x, y, 636, 31, 64, 64)) rightHeld = false;
                if (!pointInRect(x, y, 719, 31, 64, 64)) menuOpen = false;
                if (!pointInRect(x, y, 609, 259, 123, 123)) okHeld = false;
                if (!pointInRect(x, y,  10, 10, 55, 55)) cancelHeld = false;
                if (!pointInRect(x, y,   9, 380, 100, 91)) levelDone = false;
                break;

            case 2:
                if (!pointInRect(x, y, 50, 5, 92, 71)) {
                    backPressed = false;
                }

                if (paused) {
                    // The first drag event anchors the scroll to the pointer's x and the strip
                    // offset at that moment.
                    if (!dragStarted) {
                        dragStartX = x;
                        dragStartOffset = offsetX3;
                    }

                    dragStarted = true;

                    // Keep the page strip within its scroll range
                    offsetX3 = dragStartOffset + x - dragStartX;
                    if (offsetX3 > 0) {
                        offsetX3 = 0;
                    } else if (offsetX3 < -1600) {
                        offsetX3 = -1600;
                    }

                    if (!pointInRect(x, y, 0,   385, 75, 95)) {
                        leftArrowPressed = false;
                    }
                    if (!pointInRect(x, y, 725, 385, 75, 95)) {
                        rightArrowPressed = false;
                    }

                    // Each page holds three rows of five cells
                    if (dgbjFrames != null) {
                        for (int i = 0; i < dgbjFrames.length; i++) {
                            for (int j = 0; j < 15; j++) {
                                boolean inSlot = false;

                                if (j < 5) {
                                    // Same geometry as pointerPressed: column * card width + page
                                    // * screenWidth + 352 + 4 px gap per column + scroll. Page 1,
                                    // column 2, 62-wide cards, screenWidth 800, offset -800 gives
                                    // x = 484.
                                    int boxX = cardBack[1].getWidth() * j
                                             + screenWidth * i
                                             + 352 + j * 4 + offsetX3;
                                    inSlot = pointInRect(x, y, boxX, 115, 62, 57);
                                } else if (j < 10) {
                                    int boxX = cardBack[1].getWidth() * (j - 5)
                                             + screenWidth * i
                                             + 352 + (j - 5) * 4 + offsetX3;
                                    inSlot = pointInRect(x, y, boxX, 195, 62, 57);
                                } else {
                                    int boxX = cardBack[1].getWidth() * (j - 10)
                                             + screenWidth * i
                                             + 352 + (j - 10) * 4 + offsetX3;
                                    inSlot = pointInRect(x, y, boxX, 275, 62, 57);
                                }

                                if (!inSlot) {
                                    // Only cells that a press could have picked are un-picked
                                    // here. The index 0 test comes before reading index - 1, so
                                    // index 0 never reads unlocked[-1].
                                    if (unlocked[i * 15 + j]) {
                                        levelFlags[i * 15 + j] = false;
                                    } else if (i * 15 + j == 0) {
                                        levelFlags[i * 15 + j] = false;
                                    } else if (unlocked[i * 15 + j - 1]) {
                                        levelFlags[i * 15 + j] = false;
                                    }
                                }
                            }
                        }
                    }

                    // A real drag cancels any cell selection
                    int delta = x - dragStartX;
                    // Movement over 5 px from the anchor counts as a scroll, and every picked cell
                    // is dropped.
                    if (Math.abs(delta) > 5) {
                        for (int i = 0; i < levelFlags.length; i++) {
                            if (levelFlags[i]) {
                                levelFlags[i] = false;
                            }
                        }
                    }
                }
                break;

            case 3:
                // Overlay priority must match pointerPressed: leftHeld, then infoOpen, overlayC,
                // downHeld, bonusOpen, and play last.
                if (leftHeld) {
                    if (!pointInRect(x, y, 306, 379, 202, 75)) loadedAll = false;
                    if (!pointInRect(x, y, 644, 110, 58, 58)) closePressed = false;
                } else if (infoOpen) {
                    if (!pointInRect(x, y, 353, 282, 83, 83)) helpPressed = false;
                    if (!pointInRect(x, y, 550, 137, 58, 58)) closePressed = false;
                } else if (overlayC) {
                    if (confirmMode) {
                        if (!pointInRect(x, y, 194, 349, 146, 77)) bossIntro = false;
                        if (!pointInRect(x, y, 460, 349, 146, 77)) cancelButtonVisible = false;
                    } else {
                        if (!pointInRect(x, y, 244, 209, 84, 84)) buttonAVisible = false;
                        if (!pointInRect(x, y, 356, 209, 84, 84)) buttonBVisible = false;
                        if (!pointInRect(x, y, 467, 209, 84, 84)) helpVisible = false;
                        if (!pointInRect(x, y, 550, 137, 58, 58)) closePressed = false;
                    }
                } else if (downHeld) {
                    if (frozen) {
                        if (!pointInRect(x, y, 210, 375, 67, 67)) buttonPressedC = false;
                        if (!pointInRect(x, y, 302, 375, 67, 67)) buttonPressedA = false;
                        if (!pointInRect(x, y, 392, 375, 67, 67)) buttonPressedB = false;
                    }
                } else if (bonusOpen) {
                    if (currentPage == 0) {
                        if (!pointInRect(x, y, 126, 341, 67, 67)) dialogDone = false;
                    }
                } else {
                    if (!pointInRect(x, y,   5, 395, 80, 80)) pauseOn = false;
                    if (!pointInRect(x, y, 742, 173, 54, 54)) bossAlive = false;
                    if (!pointInRect(x, y, 683, 173, 54, 54)) drawHud = false;
                    if (!pointInRect(x, y, 720, 261, 40, 40)) flagY = false;
                    if (!pointInRect(x, y, 720, 310, 40, 40)) bossPhase = false;
                    if (!pointInRect(x, y, 708, 363, 71, 71)) fireHeld = false;

                    // Swipes are read only in the play field left of x 674, clear of the button
                    // column.
                    if (pointInRect(x, y, 0, 0, 674, 480)) {
                        boolean stored = recordTouch(x, y);
                        if (stored) {
                            // Swipe direction from the first and third recorded samples
                            int firstX = touchBuffer[0][0];
                            int firstY = touchBuffer[0][1];
                            int thirdX = touchBuffer[2][0];
                            int thirdY = touchBuffer[2][1];
                            cursorX = thirdX - firstX;
                            cursorY = thirdY - firstY;

                            // Vertical swipes are tested first, and down allows less sideways
                            // drift (under 9) than the others (under 15). dx 5, dy 12 is down. dx
                            // 12, dy 12 fails the down test and counts as right.
                            if (cursorY > 10 && cursorX < 9 && cursorX > -9) {
                                // Each direction maps to one item slot: down to 1, up to 0, right
                                // to 3, left to 2. In debugMode the swipe must also match
                                // validValues[touchX], which is the slot index + 1. Clearing
                                // firstRun lets only one swipe take effect.
                                if (!itemUsed[1] && firstRun
                                        && ((!debugMode) || (validValues[touchX] == 2))) {
                                    firstRun = false;
                                    itemUsed[1] = true;
                                    ready = true;
                                }
                                // A recognised swipe clears the samples, so the next swipe starts
                                // fresh. A swipe matching none of the four leaves the samples in
                                // place.
                                clearTouches();
                            } else if (cursorY < 0 && -cursorY > 10
                                    && cursorX < 15 && cursorX > -15) {
                                if (!itemUsed[0] && firstRun
                                        && ((!debugMode) || (validValues[touchX] == 1))) {
                                    firstRun = false;
                                    itemUsed[0] = true;
                                    ready = true;
                                }
                                clearTouches();
                            } else if (cursorX > 10 && -cursorY < 15 && cursorY < 15) {
                                if (!itemUsed[3] && firstRun
                                        && ((!debugMode) || (validValues[touchX] == 4))) {
                                    firstRun = false;
                                    itemUsed[3] = true;
                                    ready = true;
                                }
                                clearTouches();
                            } else if (cursorX < 0 && -cursorX > 10
                                    && -cursorY < 15 && cursorY < 15) {
                                if (!itemUsed[2] && firstRun
                                        && ((!debugMode) || (validValues[touchX] == 3))) {
                                    firstRun = false;
                                    itemUsed[2] = true;
                                    ready = true;
                                }
                                clearTouches();
                            }
                        }
                    }
                }
                break;

            case 4:
                if (!pointInRect(x, y, 675, 395, 92, 73)) nextPressed = false;
                break;

            case 5:
                // Without a help panel, state 5 ignores drags, including the back button.
                if (helpPanel != null) {
                    // The panel scrolls on every drag, whether or not the pointer is on the back
                    // button.
                    helpPanel.scroll(y);
                    if (!pointInRect(x, y, 15, 12, 91, 70)) {
                        backPressed = false;
                    }
                }
                break;

            case 6:
                if (!pointInRect(x, y, 306, 379, 202, 75)) loadedAll = false;
                if (!pointInRect(x, y, 5, 5, 92, 71)) {
                    backPressed = false;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void pointerPressed(int x, int y) {
        if (dirty) return;

        // The label lets a picked cell leave the whole switch, so one press picks at most one
        // cell.
        dispatch:
        switch (state) {

            case 1:
                // The else-if chains stop at the first hit, so one press sets at most one button
                // flag.
                if (pointInRect(x, y, 553, 31, 64, 64)) upHeld = true;
                else if (pointInRect(x, y, 636, 31, 64, 64)) rightHeld = true;
                else if (pointInRect(x, y, 719, 31, 64, 64)) menuOpen = true;
                else if (pointInRect(x, y, 609, 259, 123, 123)) okHeld = true;
                else if (pointInRect(x, y, 10, 10, 55, 55)) cancelHeld = true;
                else if (pointInRect(x, y, 9, 380, 100, 91)) levelDone = true;
                break;

            case 2:
                // Back is checked before paused, so it works on either view.
                if (pointInRect(x, y, 50, 5, 92, 71)) backPressed = true;

                if (paused) {
                    // Each press re-anchors a later drag at the current pointer and offset.
                    dragStartX = x;
                    dragStartOffset = offsetX3;

                    if (pointInRect(x, y, 0, 385, 75, 95)) {
                        leftArrowPressed = true;
                    } else if (pointInRect(x, y, 725, 385, 75, 95)) {
                        rightArrowPressed = true;
                    }

                    // A cell can be picked once unlocked, or when it is the first or follows an unlocked one
                    if (dgbjFrames != null && cardBack != null) {
                        for (int i = 0; i < dgbjFrames.length; i++) {
                            for (int j = 0; j < 15; j++) {
                                if (j < 5) {
                                    int boxX = cardBack[1].getWidth() * j
                                             + screenWidth * i
                                             + 352 + j * 4 + offsetX3;
                                    if (pointInRect(x, y, boxX, 115, 62, 57)) {
                                        if (unlocked[i * 15 + j]) {
                                            levelFlags[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        // This is the only place index 0 can occur. The check must
                                        // stay before the index - 1 lookup.
                                        if (i * 15 + j == 0) {
                                            levelFlags[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        if (unlocked[i * 15 + j - 1]) {
                                            levelFlags[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                    }
                                } else if (j < 10) {
                                    // Rows two and three start at index 5 or more, so index - 1 is
                                    // always in range and needs no zero check.
                                    int boxX = cardBack[1].getWidth() * (j - 5)
                                             + screenWidth * i
                                             + 352 + (j - 5) * 4 + offsetX3;
                                    if (pointInRect(x, y, boxX, 195, 62, 57)) {
                                        if (unlocked[i * 15 + j]) {
                                            levelFlags[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        if (unlocked[i * 15 + j - 1]) {
                                            levelFlags[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                    }
                                } else {
                                    int boxX = cardBack[1].getWidth() * (j - 10)
                                             + screenWidth * i
                                             + 352 + (j - 10) * 4 + offsetX3;
                                    if (pointInRect(x, y, boxX, 275, 62, 57)) {
                                        if (unlocked[i * 15 + j]) {
                                            levelFlags[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        if (unlocked[i * 15 + j - 1]) {
                                            levelFlags[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case 3:
                if (leftHeld) {
                    // Tapping a card first selects it, and tapping the selected card starts its
                    // action: card 0 starts action 2, card 1 starts action 1.
                    if (pointInRect(x, y, 222, 82, 142, 150)) {
                        if (selectedIndex2 != 0) {
                            selectedIndex2 = 0;
                        } else {
                            MeteoroidActivity.instance.startAction(2);
                        }
                    } else if (pointInRect(x, y, 425, 82, 142, 150)) {
                        if (selectedIndex2 != 1) {
                            selectedIndex2 = 1;
                        } else {
                            MeteoroidActivity.instance.startAction(1);
                        }
                    } else if (pointInRect(x, y, 306, 379, 202, 75)) {
                        loadedAll = true;
                    } else if (pointInRect(x, y, 644, 110, 58, 58)) {
                        closePressed = true;
                    }
                } else if (infoOpen) {
                    if (pointInRect(x, y, 353, 282, 83, 83)) {
                        helpPressed = true;
                    } else if (pointInRect(x, y, 550, 137, 58, 58)) {
                        closePressed = true;
                    }
                } else if (overlayC) {
                    if (confirmMode) {
                        if (pointInRect(x, y, 194, 349, 146, 77)) {
                            bossIntro = true;
                        } else if (pointInRect(x, y, 460, 349, 146, 77)) {
                            cancelButtonVisible = true;
                        }
                    } else {
                        if (pointInRect(x, y, 244, 209, 84, 84)) {
                            buttonAVisible = true;
                        } else if (pointInRect(x, y, 356, 209, 84, 84)) {
                            buttonBVisible = true;
                        } else if (pointInRect(x, y, 467, 209, 84, 84)) {
                            helpVisible = true;
                        } else if (pointInRect(x, y, 550, 137, 58, 58)) {
                            closePressed = true;
                        }
                    }
                } else if (downHeld) {
                    if (frozen) {
                        if (pointInRect(x, y, 210, 375, 67, 67)) {
                            buttonPressedC = true;
                        } else if (pointInRect(x, y, 302, 375, 67, 67)) {
                            buttonPressedA = true;
                        } else if (pointInRect(x, y, 392, 375, 67, 67)) {
                            buttonPressedB = true;
                        }
                    }
                } else if (bonusOpen) {
                    if (currentPage == 0 && pointInRect(x, y, 126, 341, 67, 67)) {
                        dialogDone = true;
                    }
                } else {
                    // The pause button needs at least one item. With none, a buy prompt opens
                    // instead.
                    if (pointInRect(x, y, 5, 395, 80, 80)) {
                        if (itemCount > 0) {
                            pauseOn = true;
                        } else {
                            MeteoroidActivity.instance.showBuyPrompt();
                        }
                    } else if (pointInRect(x, y, 683, 173, 54, 54)) {
                        drawHud = true;
                    } else if (pointInRect(x, y, 742, 173, 54, 54)) {
                        bossAlive = true;
                    } else if (pointInRect(x, y, 720, 261, 40, 40)) {
                        flagY = true;
                    } else if (pointInRect(x, y, 720, 310, 40, 40)) {
                        bossPhase = true;
                    } else if (pointInRect(x, y, 708, 363, 71, 71)) {
                        fireHeld = true;
                    } else if (pointInRect(x, y, 0, 0, 674, 480)) {
                        // A press in the play field starts a new swipe with an empty sample
                        // buffer.
                        clearTouches();
                    }
                }
                break;

            case 4:
                if (pointInRect(x, y, 675, 395, 92, 73)) nextPressed = true;
                break;

            case 5:
                // The panel handles every press. Back is also tested, and only while a panel
                // exists.
                if (helpPanel != null) {
                    helpPanel.handlePointer(x, y);
                    if (pointInRect(x, y, 15, 12, 91, 70)) backPressed = true;
                }
                break;

            case 6:
                // Same card handling as the leftHeld overlay in state 3.
                if (pointInRect(x, y, 222, 82, 142, 150)) {
                    if (selectedIndex2 != 0) {
                        selectedIndex2 = 0;
                    } else {
                        MeteoroidActivity.instance.startAction(2);
                    }
                } else if (pointInRect(x, y, 425, 82, 142, 150)) {
                    if (selectedIndex2 != 1) {
                        selectedIndex2 = 1;
                    } else {
                        MeteoroidActivity.instance.startAction(1);
                    }
                } else if (pointInRect(x, y, 306, 379, 202, 75)) {
                    loadedAll = true;
                } else if (pointInRect(x, y, 5, 5, 92, 71)) {
                    backPressed = true;
                }
                break;

            default:
                break;
        }
    }

    /**
     * True when (px, py) lies in the rectangle at x, y of size w by h. Both edges count, as in
     * SelectMenu.isInside, so the hit area spans w + 1 by h + 1 pixels.
     */
    static boolean pointInRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }



    /*
     * Handles touch releases for every screen, chosen by state. Most buttons act only when their flag
     * is already true and the release lands inside the button's rectangle. The button then clears its
     * flag, so one press acts at most once.
     */

    /**
     * Rectangles are given as x, y, width, height in screen pixels. Within one state the checks
     * are separate ifs, so every matching button in that state is tested in turn unless a break
     * ends the switch.
     */
    @Override
    protected final void pointerReleased(int x, int y_) {
        // While dirty is set, the release is dropped rather than deferred.
        if (dirty) return;
        // The label lets break touch leave the switch from inside the nested level-grid loops. At
        // most one level cell can act per release.
        touch:
        switch (state) {
            case 1:
                if (levelDone && pointInRect(x, y_, 9, 380, 100, 91)) {
                    levelDone = false;
                    render(graphics);
                    startTransition(6, false);
                }
                if (upHeld && pointInRect(x, y_, 553, 31, 64, 64)) {
                    // Turning music on always builds a new LoopingMusicPlayer. A released player
                    // is never restarted.
                    if (musicEnabled) {
                        musicEnabled = false;
                        musicPlayer.player.release();
                    } else {
                        musicEnabled = true;
                        musicPlayer = new LoopingMusicPlayer(context, musicId);
                        musicPlayer.player.start();
                    }
                    upHeld = false;
                }
                if (rightHeld && pointInRect(x, y_, 636, 31, 64, 64)) {
                    if (sfxEnabled) {
                        sfxEnabled = false;
                    } else {
                        sfxEnabled = true;
                    }
                    rightHeld = false;
                }
                if (menuOpen && pointInRect(x, y_, 719, 31, 64, 64)) {
                    menuOpen = false;
                    if (sfxEnabled) {
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                    }
                    render(graphics);
                    int oldState = state;
                    saveExtra();

                    startTransition(5, false);
                }
                if (cancelHeld && pointInRect(x, y_, 10, 10, 55, 55)) {
                    MeteoroidActivity.instance.showExit();
                    cancelHeld = false;
                }
                // Opening level select resets the scroll offset offsetX3 and the page index
                // levelIndex, so the grid always opens on its first page.
                if (okHeld && pointInRect(x, y_, 609, 259, 123, 123)) {
                    render(graphics);
                    okHeld = false;
                    offsetX3 = 0;
                    levelIndex = 0;
                    if (sfxEnabled) {
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                    }

                    int oldState = state;
                    saveExtra();

                    startTransition(2, false);
                }
                break;
            case 2:
                if (backPressed && pointInRect(x, y_, 50, 5, 92, 71)) {
                    render(graphics);

                    if (sfxEnabled) {
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                    }
                    int oldState = state;
                    saveExtra();

                    startTransition(1, false);
                    backPressed = false;
                }
                // A drag longer than 200 px from dragStartX flips one page. Dragging right
                // goes back a page and dragging left goes forward. For example, a press at 500 and
                // a release at 250 gives a delta of -250, which is the next page. A drag of
                // exactly 200 px does not flip.
                if (paused) {
                    dragStarted = false;
                    if (Math.abs(x - dragStartX) > 200) {
                        if ((x - dragStartX) > 0) {
                            leftArrowPressed = false;
                            levelIndex--;
                            // At the first page the index is clamped and the cell selections are
                            // kept. Only a real page change clears them.
                            if (levelIndex < 0) {
                                levelIndex = 0;
                            } else {
                                // Clearing every cell press stops the release that ended a swipe
                                // from also opening a level.
                                for (int i = 0; i < levelFlags.length; i++) {
                                    levelFlags[i] = false;
                                }
                            }
                            paused = false;
                        } else {
                            rightArrowPressed = false;
                            levelIndex++;
                            // The page index stays within 0 to 2.
                            if (levelIndex > 2) {
                                levelIndex = 2;
                            } else {
                                for (int i = 0; i < levelFlags.length; i++) {
                                    levelFlags[i] = false;
                                }
                            }
                            paused = false;
                        }
                    } else {
                        dirty2 = true;
                    }
                    // The arrow buttons make the click sound only when the page actually changes,
                    // not when the index is clamped.
                    if (leftArrowPressed && pointInRect(x, y_, 0, 385, 75, 95)) {
                        leftArrowPressed = false;
                        dragStarted = false;
                        levelIndex--;
                        if (levelIndex < 0)
                            levelIndex = 0;
                        else {
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                        }
                        paused = false;
                        dirty2 = false;
                    }
                    if (rightArrowPressed && pointInRect(x, y_, 725, 385, 75, 95)) {
                        rightArrowPressed = false;
                        dragStarted = false;
                        levelIndex++;
                        if (levelIndex > 2)
                            levelIndex = 2;
                        else {
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                        }
                        paused = false;
                        dirty2 = false;
                    }
                    // Level grid: 15 levels per page, in three rows of five.
                    if (dgbjFrames != null && cardBack != null) {
                        // Level index = page * 15 + slot, so levelFlags and unlocked need
                        // at least dgbjFrames.length * 15 entries. Cell x = column * (button width +
                        // 4) + 352 + screenWidth * page + offsetX3. For example, width 62, column 2,
                        // page 1, screenWidth 800 and offsetX3 -800 give 124 + 8 + 352 + 800 - 800 =
                        // 484. The hit box is always 62 x 57, whatever the image width.
                        for (int page = 0; page < dgbjFrames.length; page++) {
                            for (int slot = 0; slot < 15; slot++) {
                                if (levelFlags[page * 15 + slot]) {
                                    if (slot < 5) {
                                        if (pointInRect(x, y_, (cardBack[1].getWidth() * slot
                                                + 352 + slot * 4 + screenWidth * page
                                                + offsetX3), 115, 62, 57)) {
                                            // A cell can be entered if it is unlocked, if it is
                                            // level 0, or if the level before it is unlocked.
                                            // Entering does not spend hintCount.
                                            if (unlocked[((page * 15) + slot)]) {
                                                // With hintCount at zero, the release only shows
                                                // showNoItemsDialog and nothing starts.
                                                if (hintCount > 0) {
                                                    render(graphics);
                                                    levelFlags[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    debugMode = false;
                                                    startTransition(3, false);
                                                    changed = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                            // Level 0 goes to state 4 only when it is still
                                            // locked. Its button there starts the level. This
                                            // check comes before the previous-level check, so
                                            // unlocked[-1] is never read.
                                            if ((page * 15) + slot == 0) {
                                                if (hintCount > 0) {
                                                    render(graphics);
                                                    levelFlags[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;

                                                    int oldState = state;
                                                    saveExtra();
                                                    startTransition(4, false);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    changed = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                            // For slot 0 on a later page, this reads the last
                                            // level of the previous page. For example, page 1 slot
                                            // 0 reads index 14, so unlocking carries across pages.
                                            if (unlocked[slot - 1 + page * 15]) {
                                                if (hintCount > 0) {
                                                    render(graphics);
                                                    levelFlags[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    debugMode = false;
                                                    startTransition(3, false);
                                                    changed = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                        }
                                    } else if (slot < 10) {
                                        if (pointInRect(x, y_, (cardBack[1].getWidth()
                                                * (slot - 5) + 352
                                                + (slot - 5) * 4 + screenWidth * page
                                                + offsetX3), 195, 62, 57)) {
                                            // When activated is 0, level 5 calls startAction(0)
                                            // instead of opening. This check runs before any
                                            // unlock test, so it applies whether level 5 is locked
                                            // or not.
                                            if ((page * 15) + slot == 5
                                                    && activated == 0) {
                                                MeteoroidActivity.instance
                                                        .startAction(0);
                                                break touch;
                                            }
                                            if (unlocked[(page * 15)
                                                    + slot]) {
                                                if (hintCount > 0) {
                                                    render(graphics);
                                                    levelFlags[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7
                                                                .playSound(
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        MeteoroidActivity.instance);
                                                    debugMode = false;
                                                    startTransition(3,
                                                            false);
                                                    changed = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                            if (unlocked[slot - 1
                                                    + page * 15]) {
                                                if ((page * 15) + slot == 5
                                                        && activated == 0) {
                                                    MeteoroidActivity.instance
                                                            .startAction(0);
                                                    break touch;
                                                }
                                                if (hintCount > 0) {
                                                    render(graphics);
                                                    levelFlags[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7
                                                                .playSound(
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        MeteoroidActivity.instance);
                                                    debugMode = false;
                                                    startTransition(3,
                                                            false);
                                                    changed = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                        }
                                    } else {
                                        if (pointInRect(x, y_, (cardBack[1].getWidth()
                                                * (slot - 10) + 352
                                                + (slot - 10) * 4 + screenWidth * page
                                                + offsetX3), 275, 62, 57)) {
                                            // In this row, a cell that cannot be entered falls
                                            // through without any dialog. The click sound also
                                            // plays before loadLevel rather than after it.
                                            if (unlocked[(page * 15)
                                                    + slot]) {
                                                if (hintCount > 0) {
                                                    render(graphics);
                                                    levelFlags[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    debugMode = false;
                                                    startTransition(3, false);
                                                    changed = true;
                                                    break touch;
                                                }
                                            } else if ((unlocked[((page * 15)
                                                    + (slot - 1))])
                                                    && hintCount > 0) {
                                                render(graphics);
                                                levelFlags[page * 15 + slot] = false;
                                                currentLevel = (page * 15)
                                                        + slot;
                                                int oldState = state;
                                                saveExtra();
                                                if (sfxEnabled)
                                                    sfxPool7.playSound(0, 0, 0,
                                                            MeteoroidActivity.instance);
                                                loadLevel(currentLevel);
                                                debugMode = false;
                                                startTransition(3, false);
                                                changed = true;
                                                break touch;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                // The panels in state 3 are checked in a fixed priority order. Only the buttons of
                // the first panel whose flag is set respond to a release.
                if (leftHeld) {
                    if (loadedAll && pointInRect(x, y_, 306, 379, 202, 75)) {
                        loadedAll = false;
                        // selectedIndex2 picks the action. 0 gives startAction(2) and any other value
                        // gives startAction(1). Closing this panel resets it to 0.
                        if (selectedIndex2 == 0)
                            MeteoroidActivity.instance.startAction(2);
                        else
                            MeteoroidActivity.instance.startAction(1);
                    }
                    if (closePressed && pointInRect(x, y_, 644, 110, 58, 58)) {
                        closePressed = false;
                        selectedIndex2 = 0;
                        leftHeld = false;
                        // If confirmPending is set, closing clears it, spends one hintCount and sets inMenu to
                        // continue the level. Only with hintCount at zero does it return to level
                        // select. The plain break leaves the switch.
                        if (confirmPending) {
                            confirmPending = false;
                            if (hintCount > 0) {
                                hintCount--;
                                resetActor(bonusSprite, 5);
                                inMenu = true;
                                break;
                            }
                            render(graphics);
                            int oldState = state;
                            saveExtra();
                            startTransition(2, false);
                        }
                    }
                } else if (infoOpen) {
                    // This opens the panel above with confirmPending set, so closing it later
                    // tries to continue the level.
                    if (helpPressed && pointInRect(x, y_, 353, 282, 83, 83)) {
                        helpPressed = false;
                        infoOpen = false;
                        confirmPending = true;
                        leftHeld = true;
                    }
                    if (closePressed && pointInRect(x, y_, 550, 137, 58, 58)) {
                        closePressed = false;
                        infoOpen = false;
                        render(graphics);
                        int oldState = state;
                        saveExtra();
                        startTransition(2, false);
                    }
                } else if (overlayC) {
                    // confirmMode is set by button B below and shows a second step inside the pause
                    // panel. Leaving to level select clears every pause and result flag, so no
                    // panel reappears on return.
                    if (confirmMode) {
                        if (bossIntro && pointInRect(x, y_, 194, 349, 146, 77)) {
                            render(graphics);
                            bossIntro = false;
                            int oldState = state;
                            saveExtra();
                            startTransition(2, false);
                            downHeld = false;
                            exitRequested = true;
                            confirmMode = false;
                            overlayC = false;
                            needRetry = false;
                        }
                        if (cancelButtonVisible && pointInRect(x, y_, 460, 349, 146, 77)) {
                            cancelButtonVisible = false;
                            animRunning = true;
                            animFrame = 0;
                            resetActor(backgroundSprite, 3);
                        }
                    } else {
                        // Restarts the current level. Unlike the resume button, it does not add to
                        // seed.
                        if (buttonAVisible && pointInRect(x, y_, 244, 209, 84, 84)) {
                            render(graphics);
                            buttonAVisible = false;
                            int oldState = state;
                            saveExtra();
                            loadLevel(currentLevel);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            debugMode = false;
                            startTransition(3, false);
                            downHeld = false;
                            overlayC = false;
                            needRetry = false;
                        }
                        if (buttonBVisible && pointInRect(x, y_, 356, 209, 84, 84)) {
                            buttonBVisible = false;
                            confirmMode = true;
                            animOffsetY = -120;
                            animFrame = 0;
                            resetActor(backgroundSprite, 1);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                        }
                        // Adds the time spent paused. For example, a pressTime of 10000 and a current
                        // time of 13500 add 3500.
                        if (closePressed && pointInRect(x, y_, 550, 137, 58, 58)) {
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            seed += System.currentTimeMillis() - pressTime;
                            overlayC = false;
                            closePressed = false;
                        }
                        // dialogOpen makes the help screen's back button return to state 3 instead of
                        // state 1.
                        if (helpVisible
                                && pointInRect(x, y_, 467, 209, 84, 84)) {
                            dialogOpen = true;
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            render(graphics);
                            int oldState = state;
                            saveExtra();
                            startTransition(5, false);
                            helpVisible = false;
                        }
                    }
                } else if (downHeld) {
                    if (frozen) {
                        // Each result button resets comboCount2 through armor to 0, so the
                        // next result panel starts from the beginning.
                        if (buttonPressedC && pointInRect(x, y_, 210, 375, 67, 67)) {
                            render(graphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            buttonPressedC = false;
                            int oldState = state;
                            saveExtra();
                            loadLevel(currentLevel);
                            debugMode = false;
                            startTransition(3, false);
                            downHeld = false;
                            needRetry = false;
                            pauseHeld = false;
                            comboCount2 = 0;
                            comboBonus = 0;
                            displayedScoreB = 0;
                            damage = 0;
                            armor = 0;
                        }
                        if (buttonPressedA && pointInRect(x, y_, 302, 375, 67, 67)) {
                            render(graphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            buttonPressedA = false;
                            int oldState = state;
                            saveExtra();
                            startTransition(2, false);
                            exitRequested = true;
                            downHeld = false;
                            needRetry = false;
                            pauseHeld = false;
                            comboCount2 = 0;
                            comboBonus = 0;
                            displayedScoreB = 0;
                            damage = 0;
                            armor = 0;
                        }
                        if (buttonPressedB && pointInRect(x, y_, 392, 375, 67, 67)) {
                            render(graphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            buttonPressedB = false;
                            int oldState = state;
                            saveExtra();
                            // currentLevel is increased before loadLevel, so the next level
                            // is the one that loads.
                            currentLevel++;
                            loadLevel(currentLevel);
                            debugMode = false;
                            startTransition(3, false);
                            changed = true;
                            downHeld = false;
                            needRetry = false;
                            pauseHeld = false;
                            comboCount2 = 0;
                            comboBonus = 0;
                            displayedScoreB = 0;
                            damage = 0;
                            armor = 0;
                        }
                    }
                } else if (bonusOpen) {
                    // The exit button responds only while currentPage is 0.
                    if (currentPage == 0) {
                        if (dialogDone && pointInRect(x, y_, 126, 341, 67, 67)) {
                            render(graphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            dialogDone = false;
                            int oldState = state;
                            saveExtra();
                            startTransition(2, false);
                            exitRequested = true;
                            needRetry = false;
                            pauseHeld = false;
                            bonusOpen = false;
                        }
                    }
                } else {
                    // Spends one itemCount and calls saveItems before restarting. This is the
                    // only start in this method that sets debugMode to true.
                    if (pauseOn && pointInRect(x, y_, 5, 395, 80, 80)) {
                        pauseOn = false;
                        itemCount--;
                        saveItems();
                        render(graphics);

                        drawHud = false;
                        int oldState = state;
                        saveExtra();
                        loadLevel(currentLevel);
                        debugMode = true;
                        startTransition(3, false);
                    }
                    // This opens the panel handled first in state 3. confirmPending is not
                    // changed here, so whether closing it continues the level depends on its
                    // earlier value.
                    if (bossAlive
                            && pointInRect(x, y_, 742, 173, 54, 54)) {
                        bossAlive = false;
                        leftHeld = true;
                    }
                    if (drawHud
                            && pointInRect(x, y_, 683, 173, 54, 54)) {
                        render(graphics);
                        if (sfxEnabled)
                            sfxPool7.playSound(0, 0, 0,
                                    MeteoroidActivity.instance);
                        drawHud = false;
                        int oldState = state;
                        saveExtra();
                        loadLevel(currentLevel);
                        debugMode = false;
                        startTransition(3, false);
                    }
                    if (flagY
                            && pointInRect(x, y_, 720, 261, 40, 40)) {
                        if (sfxEnabled)
                            sfxEnabled = false;
                        else
                            sfxEnabled = true;
                        flagY = false;
                    }
                    if (bossPhase
                            && pointInRect(x, y_, 720, 310, 40, 40)) {
                        if (musicEnabled) {
                            musicEnabled = false;
                            musicPlayer.player.release();
                        } else {
                            musicEnabled = true;
                            musicPlayer = new LoopingMusicPlayer(context, musicId);
                            musicPlayer.player.start();
                        }
                        bossPhase = false;
                    }
                    // Opens the pause panel and stamps pressTime for the resume button's time sum.
                    if (fireHeld
                            && pointInRect(x, y_, 708, 363, 71, 71)) {
                        if (sfxEnabled)
                            sfxPool7.playSound(0, 0, 0,
                                    MeteoroidActivity.instance);
                        fireHeld = false;
                        overlayC = true;
                        pressTime = System.currentTimeMillis();
                    }
                    // clearTouches runs only for releases in this branch, not for releases inside
                    // any state 3 panel.
                    clearTouches();
                }
                break;
            case 4:
                // The guide counters are zeroed, and boardResetPending and autoSave are set, before
                // loadLevel runs.
                if (nextPressed && pointInRect(x, y_, 675, 395, 92, 73)) {
                    render(graphics);
                    nextPressed = false;
                    ammo = 0;
                    reloadTimer = 0;
                    bannerX = 0;
                    flashX = 0;
                    flashY = 0;
                    bannerXRight = 0;
                    bannerYRight = 0;
                    heroOffsetX = 0;
                    heroOffsetY = 0;
                    atkPower = 0;
                    defPower = 0;
                    bossOffsetX = 0;
                    bossOffsetY = 0;
                    critRate = 0;
                    dodgeRate = 0;
                    int oldState = state;
                    saveExtra();
                    boardResetPending = true;
                    autoSave = true;
                    loadLevel(currentLevel);
                    debugMode = false;
                    startTransition(3, false);
                    if (sfxEnabled)
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                }
                break;
            case 5:
                if (helpPanel != null) {
                    // helpPanel.stopScroll runs on every release in state 5, whether or not the
                    // back button is hit.
                    helpPanel.stopScroll();
                    if (backPressed && pointInRect(x, y_, 15, 12, 155 - 64, 102 - 32)) {
                        render(graphics);
                        int oldState = state;
                        saveExtra();
                        if (sfxEnabled)
                            sfxPool7.playSound(0, 0, 0,
                                    MeteoroidActivity.instance);
                        // dialogOpen is not cleared here, so every later back press from help keeps
                        // returning to state 3 until it is reset.
                        if (dialogOpen)
                            startTransition(3, false);
                        else
                            startTransition(1, false);
                        backPressed = false;
                    }
                }
                break;
            case 6:
                // Same purchase button and selectedIndex2 rule as in state 3.
                if (loadedAll
                        && pointInRect(x, y_, 306, 379, 202, 75)) {
                    loadedAll = false;
                    if (selectedIndex2 == 0)
                        MeteoroidActivity.instance.startAction(2);
                    else
                        MeteoroidActivity.instance.startAction(1);
                }
                // Returns to state 1, the screen whose bonus button opened this one.
                if (backPressed && pointInRect(x, y_, 5, 5, 92, 71)) {
                    backPressed = false;
                    render(graphics);
                    startTransition(1, false);
                }
                break;
            default:
                break;
        }
    }
}
