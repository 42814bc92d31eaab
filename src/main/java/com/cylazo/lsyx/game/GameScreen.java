package com.cylazo.lsyx.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.meteoroid.plugin.vd.DefaultVirtualDevice;

public final class GameScreen extends GameScreen2 {
	static long seed;
	public static int cellHeight = 55;
	public static int cellHeight2 = 55;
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
	boolean gameOver;
	boolean bounceRequested;
	boolean hasBomb;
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
	boolean fadeIn;
	boolean fadeOut;
	boolean dialogShown;
	boolean fourthPending;
	boolean hasBonusA;
	boolean hasBonusB;
	boolean animating2;
	int fadeAlpha;
	int scrollSpeed;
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
	int offsetX3;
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
	public static void setState(final GameState sprite, final int state) {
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
		// The unlock loop runs after the load calls and reads xiazhang as they leave it; -1 skips
		// it. Otherwise indices 0 through xiazhang inclusive are set, so xiazhang = 2 unlocks
		// entries 0, 1 and 2. The unlocked array must be longer than xiazhang or the loop throws
		// ArrayIndexOutOfBoundsException.
		if (this.xiazhang != -1) {
			for (int i = 0; i < this.xiazhang + 1; i++) {
				this.unlocked[i] = true;
			}
		}
	}
}
