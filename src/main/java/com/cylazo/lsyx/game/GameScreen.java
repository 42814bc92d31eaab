package com.cylazo.lsyx.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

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
	 * pauseStartTime stamp taken when the pause panel opened.
	 */
	static long roundStartTime;
	/**
	 * Board geometry shared by all instances. cellWidth is the column width used for x and
	 * cellHeight the row height used for y. The board is 10 columns by 8 rows from (boardX,
	 * boardY), so with these values it spans x 63..613 and y 22..462.
	 */
	public static int cellWidth = 55;
	public static int cellHeight = 55;
	/**
	 * Top-left pixel of the board. A cell's centre is this origin plus whole cells plus half a
	 * cell.
	 */
	public static int boardX = 63;
	public static int boardY = 22;
	Image[] dgbjFrames;
	Image[] dgtbFrames;
	Image[] pageFooterFrames;
	Image[] levelTileFrames;
	Image lockedTileImage;
	Image[] backButtonFrames;
	Image levelNumberDigits;
	Image starEmptyImage;
	Image starFullImage;
	Image pageArrowImage;
	int levelSelectPage;
	int lastUnlockedLevel;
	int dragStartX;
	int dragStartOffset;
	boolean pageSettled;
	boolean backPressed;
	boolean leftArrowPressed;
	boolean rightArrowPressed;
	boolean dragStarted;
	boolean pageSnappedBack;
	int arrowBounceFrame;
	int arrowBounceTick;
	Image[] gameSoundOnFrames;
	boolean pausePressed;
	boolean itemButtonPressed;
	boolean shopButtonPressed;
	int targetCellCount;
	int score;
	int timeBonus;
	int pickupCount;
	boolean shopOverlayOpen;
	boolean timeUpDialogOpen;
	boolean pausePanelOpen;
	boolean levelClearPanelOpen;
	boolean allClearPanelOpen;
	boolean clockFrozen;
	boolean targetResetPending;
	boolean clockResetting;
	/**
	 * Time at which the pause panel was opened. The resume button subtracts it from the current
	 * time.
	 */
	long pauseStartTime;
	int elapsedSeconds;
	int blinkPhase;
	int lastBlinkPhase;
	GameState goalSprite;
	GameState goalLockSprite;
	GameState heroSprite;
	GameState hintMarkerSprite;
	GameState portalA;
	GameState portalAPartner;
	Image[] gameSoundOffFrames;
	Image[] gameMusicOnFrames;
	Image[] gameMusicOffFrames;
	Image[] caidanFrames;
	Image[] conlaiFrames;
	Image cgImage;
	Image sidePanelImage;
	Image scoreBoxImage;
	Image scoreLabelImage;
	Image levelLabelImage;
	Image hudDigits;
	Image scoreDigits;
	Image cdtImage;
	Image itemIcon;
	Image extraLivesIcon;
	Image extraLivesDigits;
	Image itemCountDigits;
	Image[] warningDigits;
	Image[] shopButtonFrames;
	Image[] itemButtonFrames;
	GameState[] lifeIcons;
	GameState cdlailaoSprite;
	GameState clockResetSprite;
	boolean restartPressed;
	boolean gameSoundPressed;
	boolean gameMusicPressed;
	/**
	 * moveBlocked, bounceRequested and enteredPortal are cleared in advanceSprite when they are acted on.
	 */
	boolean moveBlocked;
	boolean bounceRequested;
	boolean enteredPortal;
	/**
	 * Zeroed in advanceSprite only when a sprite in state 14 or 15 is paused.
	 */
	int goalOpenTick;
	Image downArrowImage;
	Image ddzlImage;
	Image jtzImage;
	Image sjysImage;
	Image xyyskqImage;
	Image blydImage;
	Image kytdImage;
	Image csdImage;
	int frameTick;
	int bounceIndex;
	boolean hintArrowsShown;
	Image shopBackground;
	Image[] buyButtonFrames;
	Image[] livesCardFrames;
	Image[] hintsCardFrames;
	int shopCard;
	boolean buyPressed;
	boolean continueOnShopClose;
	Image timeUpDialogImage;
	Image[] maiFrames;
	boolean timeUpBuyPressed;
	GameState portalB;
	GameState portalBPartner;
	/**
	 * enteredPortalA, enteredPortalAPartner, enteredPortalB and enteredPortalBPartner pick the target, in that order of precedence:
	 * portalAPartner, portalA, portalBPartner, then portalB.
	 */
	boolean enteredPortalA;
	boolean enteredPortalAPartner;
	boolean enteredPortalB;
	boolean enteredPortalBPartner;
	boolean hasLockedGoal;
	boolean goalUnlocked;
	boolean goalReached;
	int cellCodeIndex;
	int filledCellCount;
	/**
	 * Each entry is a cell code, row * 10 + col + 1, which is also a key in spriteMap. An entry's
	 * index ends up in a sprite's cellSlot.
	 */
	int[] cellCodes;
	boolean heroPushing;
	boolean pickGameMusic;
	Image thisLevelLabel;
	Image totalLabel;
	Image smallDigits;
	Image bigDigits;
	Image[] levelSelectButtonFrames;
	Image[] nextLevelButtonFrames;
	Image[] retryButtonFrames;
	boolean resultButtonsShown;
	int resultPanelY;
	int resultHeaderY;
	int resultSpriteX;
	int clearPanelFrame;
	int tallyStep;
	int tallyScore;
	int tallyScoreWait;
	int tallyTimeBonus;
	int tallyTimeBonusWait;
	int runningTotal;
	int tallyIncrement = 120;
	boolean resultLevelSelectPressed;
	boolean resultNextPressed;
	boolean resultRetryPressed;
	Image allClearPanelImage;
	Image slashImage;
	Image countUnitImage;
	Image wzllImage;
	Image[] pauseRestartFrames;
	Image[] pauseLevelSelectFrames;
	Image[] closeButtonFrames;
	Image[] pauseHelpFrames;
	Image pauseLabelImage;
	Image pausePanelImage;
	Image okButtonImage;
	Image cancelButtonImage;
	GameState confirmLeaveSprite;
	boolean pauseRestartPressed;
	boolean pauseLevelSelectPressed;
	boolean closePressed;
	boolean pauseHelpPressed;
	boolean confirmMode;
	boolean confirmOkPressed;
	boolean confirmCancelPressed;
	int confirmSlideY;
	int confirmSlideFrame;
	boolean confirmSlidingOut;
	GameState[] resultStars;
	GameState resultSprite;
	GameState levelClearSprite;
	Image resultPanelImage;
	Image resultHeaderImage;
	Image scoreRowLabel;
	Image timeBonusLabel;
	boolean switchToMenuMusic;
	int storyHeroX;
	int storyHeroY;
	int storyHandX;
	int storyHandY;
	int storyBlockX;
	int storyBlockY;
	int storyLogoX;
	int storyTitleX;
	/**
	 * Starts true, so a board reset is pending before anything clears it.
	 */
	boolean storyPickupShown = true;
	boolean storyHeroShown = true;
	Image loadingImage;
	Canvas wipeCanvas;
	Bitmap wipeBitmap;
	Bitmap loadingBitmap;
	Paint wipePaint;
	int wipeRadius = 480;
	int[][] helpFrameOffsets;
	int[] helpFrameCounts;
	SelectMenu helpPanel;
	Image[][] helpMenuItems;
	Image[] helpImages;
	Image[] helpFrames;
	Image[] helpContentImages;
	boolean helpEnabled = true;
	boolean helpFromPause;
	Image dialogBox;
	Image allClearLabel;
	Image allClearTotalLabel;
	int allClearPanelY;
	boolean allClearButtonPressed;
	Image storyDialogBox;
	Image storyCharacterImage;
	Image[] skipButtonFrames;
	Image[] duihuaFrames;
	Image baoboImage;
	Image baddImage;
	Image storyBackground;
	Image jchjbjImage;
	GameState jclsSprite;
	GameState storyHandSprite;
	GameState storyBlockSprite;
	GameState storyPickupSprite;
	GameState storyObstacleSprite;
	GameState pickupEffectSprite;
	int storyStep;
	boolean skipPressed;
	int storyStepFrame;
	int baoboShakeX;
	int storyCharacterX;
	int storyCharacterY;
	int baddX;
	int baddY;
	Image logoImage;
	GameState focus;
	boolean moving;
	int logoFrame;
	Image[] musicOffFrames;
	Image[] musicOnFrames;
	Image[] soundOffFrames;
	Image[] soundOnFrames;
	Image titleLogoImage;
	Image[] helpButtonFrames;
	Image titleBackground;
	Image[] startButtonFrames;
	Image titleArtImage;
	Image[] exitButtonFrames;
	Image psbImage;
	Image[] titleShopFrames;
	GameState titleSprite;
	boolean musicPressed;
	boolean soundPressed;
	boolean startPressed;
	boolean exitPressed;
	boolean helpPressed;
	boolean shopPressed;
	Image levelSelectBackground;
	/**
	 * Horizontal scroll of the page strip, kept between -1600 and 0 while dragging.
	 */
	int pageScrollX;
	/**
	 * Indexed page * 15 + cell, the same layout as unlocked.
	 */
	boolean[] levelTilePressed;
	int[] arrowBounce;
	Map spriteMap;
	List sweepMovers;
	List sweepTargets;
	List moveStartMovers;
	List moveStartTargets;
	List hazardProbes;
	List hazardTargets;
	List timers;
	List pickupEffects;
	int[] hintArrowBounce;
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
		sprite.state = (short) state;
		// Clearing animationEnded here means a sprite whose animation ended resumes as soon as its state is changed.
		sprite.animationEnded = false;
		sprite.frameIndex = 0;
	}

	public GameScreen() {
		this.pageScrollX = 0;
		// One flag per entry, 45 in all; valid indices are 0 to 44.
		this.levelTilePressed = new boolean[45];
		// A six-step rise-and-fall cycle: 0, 3, 6, 9, then back down through 6 and 3, so indexing
		// with a counter mod 6 loops smoothly without a jump.
		this.arrowBounce = new int[]{0, 3, 6, 9, 6, 3};
		this.spriteMap = new HashMap<>();
		this.sweepMovers = new ArrayList<>();
		this.sweepTargets = new ArrayList<>();
		this.moveStartMovers = new ArrayList<>();
		this.moveStartTargets = new ArrayList<>();
		this.hazardProbes = new ArrayList<>();
		this.hazardTargets = new ArrayList<>();
		this.timers = new ArrayList<>();
		this.pickupEffects = new ArrayList<>();
		// Same cycle as arrowBounce, kept as a separate array.
		this.hintArrowBounce = new int[]{0, 3, 6, 9, 6, 3};
		// Sixteen two-value entries, indexed 0 to 15.
		this.helpFrameOffsets = new int[][]{{20, 51}, {371, 25}, {371, 65}, {371, 93}, {374, 132}, {415, 132}, {398, 188}, {398, 226},
				{89, 313}, {386, 279}, {382, 320}, {134, 236}, {221, 236}, {356, 236}, {348, 45}, {61, 124}};
		// Every value here is below 16, the length of helpFrameOffsets.
		this.helpFrameCounts = new int[]{11, 4, 1};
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
		context = MeteoroidActivity.instance.getApplicationContext();
		this.loadProgress();
		this.loadExtra();
		this.loadTimes();
		this.loadScores();
		this.loadBonus();
		this.loadActivation();
		this.loadItems();
		// The offscreen image is sized from screenWidth and screenHeight as they stand at this
		// point, and graphics draws into that image rather than the screen.
		this.offscreenImage = Image.createImage(screenWidth, screenHeight);
		this.graphics = this.offscreenImage.getGraphics();
		level = new EmptyStub();
		// Publishes this instance through the static game reference before any sound is loaded or
		// music starts.
		game = this;
		this.musicPlayer = new LoopingMusicPlayer(context, R.raw.bg);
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
		// The unlock loop runs after the load calls and reads lastClearedLevel as they leave it; -1 skips
		// it. Otherwise indices 0 through lastClearedLevel inclusive are set, so lastClearedLevel = 2 unlocks
		// entries 0, 1 and 2. The unlocked array must be longer than lastClearedLevel or the loop throws
		// ArrayIndexOutOfBoundsException.
		if (this.lastClearedLevel != -1) {
			for (int i = 0; i < this.lastClearedLevel + 1; i++) {
				this.unlocked[i] = true;
			}
		}
	}

	// Called once per clear from drawActor: freezes the round clock and its time bonus.
	public final void finishLevel() {
		clockFrozen = true;
	}



    /*
     * Per-step sprite logic on an 8-row by 10-column grid read as levelGrid[row][col]. moveDirections
     * indices are directions: 0 up, 1 down, 2 left, 3 right.
     */

    /**
     * This runs one step of a sprite's logic for its cell at (row, col). kind chooses the rule
     * set: 1 runs the state machine keyed by state, 6 only nudges position, and any other value
     * does nothing. slot is written into the mover's cellSlot, the same way k is for sprites found
     * in line. row must be in 0..7 and col in 0..9, since the edge tests only guard the side being
     * moved toward.
     */
    private void advanceSprite(GameState sprite, int row, int col, int slot) {

        switch (sprite.kind) {
            case 1:
                switch (sprite.state) {
                    case 0: {
                        for (int dir = 0; dir < moveDirections.length; ++dir) {
                            if (!moveDirections[dir]) {
                                continue;
                            }
                            // The four lists are cleared for each flagged direction. When several
                            // entries of moveDirections are set in one call, only the last direction
                            // handled keeps its sprites in the lists, and its flipMode, moveStep and
                            // start fields overwrite the earlier ones. row and col do not change
                            // between directions.
                            sweepMovers.clear();
                            sweepTargets.clear();
                            moveStartMovers.clear();
                            moveStartTargets.clear();
                            switch (dir) {
                                case 0: { // 上
                                        if (row == 0) {
                                            sprite.flipMode = 0;
                                            // In state 0, a refused up or down move passes 7 to
                                            // setState, while a refused left or right move only
                                            // sets flipMode. State 7 is the mirror: a refused left or
                                            // right move passes 0, and up or down passes nothing.
                                            // The numbers given to setState match the case
                                            // labels of this switch.
                                            setState(sprite, 7);
                                            swipeAllowed = true;
                                            // The direction flag is cleared only when the move is
                                            // refused at the edge or by a blocker. On a move that
                                            // starts, it stays set.
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row - 1][col] == 5 || levelGrid[row - 1][col] == 21 || levelGrid[row - 1][col] == 22 || levelGrid[row - 1][col] == 23 || levelGrid[row - 1][col] == 24) {
                                            sprite.flipMode = 0;
                                            setState(sprite, 7);
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        sprite.flipMode = 0;
                                        // Vertical moves use moveStep along y: -55 for up and +55
                                        // for down. Horizontal moves use -55 for left and +55 for
                                        // right along x. The next lines record the start:
                                        // moveStartX keeps x and moveStartY keeps y from before the
                                        // move, in column and row.
                                        sprite.moveStep = -cellHeight;
                                        sprite.moveStartX = sprite.x;
                                        sprite.moveStartY = sprite.y;
                                        sprite.column = col;
                                        sprite.row = row;
                                        sprite.cellSlot = slot;
                                        sweepMovers.add(sprite);
                                        moveStartMovers.add(sprite);
                                        moving = true;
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
                                                        // So spriteMap must have an entry for every code in
                                                        // cellCodes, or get returns null and the next line
                                                        // throws NullPointerException. If a code appears
                                                        // twice in cellCodes, the same sprite is added to
                                                        // both lists twice, and its cellSlot ends as the later
                                                        // index.
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.moveStartX = other.x;
                                                        other.moveStartY = other.y;
                                                        other.column = col;
                                                        other.row = step;
                                                        other.cellSlot = k;
                                                        sweepTargets.add(other);
                                                        moveStartTargets.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        // The flags below are read only after sweepMoveStart has run.
                                        // Only the first one that holds is acted on, in this
                                        // order: moveBlocked, heroPushing, bounceRequested, enteredPortal;
                                        // if none holds, 8 is passed to setState. moveBlocked,
                                        // bounceRequested and enteredPortal are cleared when acted on,
                                        // but heroPushing is left set.
                                        sweepMoveStart();
                                        if (moveBlocked) {
                                            moveBlocked = false;
                                            // moving (moving) is reset here, but the mover stays in
                                            // sweepMovers and moveStartMovers, and the sprites found in
                                            // line stay in the other two lists.
                                            moving = false;
                                            setState(sprite, 7);
                                            swipeAllowed = true;
                                            break;
                                        }
                                        // On this path moving stays true, and heroPushing is not
                                        // cleared.
                                        if (heroPushing) {
                                            setState(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            // A bounce on an up move flips flipMode from 0 to 2 and
                                            // moves y back by 55 in the same call, so the next
                                            // state starts one step off the recorded moveStartY.
                                            sprite.flipMode = 2;
                                            setState(sprite, 15);
                                            sprite.y = sprite.y - cellHeight;
                                            break;
                                        }
                                        // The bomb goes to the first target whose flag is set,
                                        // checked in the order enteredPortalA, enteredPortalAPartner, enteredPortalB,
                                        // enteredPortalBPartner. If none is set, enteredPortal is still cleared
                                        // and nothing is collected.
                                        if (enteredPortal) {
                                            enteredPortal = false;
                                            if (enteredPortalA) {
                                                enterPortal(sprite, portalAPartner);
                                            } else if (enteredPortalAPartner) {
                                                enterPortal(sprite, portalA);
                                            } else if (enteredPortalB) {
                                                enterPortal(sprite, portalBPartner);
                                            } else if (enteredPortalBPartner) {
                                                enterPortal(sprite, portalB);
                                            }
                                            swipeAllowed = true;
                                            moving = false;
                                            break;
                                        }
                                        // With no flag raised, an up or down move passes 8 and a
                                        // left or right move passes 1. State 8 leads on to state
                                        // 9, which moves along y; state 1 leads on to state 2,
                                        // which moves along x.
                                        setState(sprite, 8);
                                        break;
                                    }
                                case 1: { // 下
                                        // This mirrors the up branch. The bottom edge is row 7,
                                        // flipMode is 2, moveStep is +55, and the scan runs from the row
                                        // below the mover down to row 7.
                                        if (row == 7) {
                                            sprite.flipMode = 2;
                                            setState(sprite, 7);
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row + 1][col] == 5 || levelGrid[row + 1][col] == 21 || levelGrid[row + 1][col] == 22 || levelGrid[row + 1][col] == 23 || levelGrid[row + 1][col] == 24) {
                                            sprite.flipMode = 2;
                                            setState(sprite, 7);
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        sprite.flipMode = 2;
                                        sprite.moveStep = cellHeight;
                                        sprite.moveStartX = sprite.x;
                                        sprite.moveStartY = sprite.y;
                                        sprite.column = col;
                                        sprite.row = row;
                                        sprite.cellSlot = slot;
                                        sweepMovers.add(sprite);
                                        moveStartMovers.add(sprite);
                                        moving = true;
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
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.moveStartX = other.x;
                                                        other.moveStartY = other.y;
                                                        other.column = col;
                                                        other.row = step;
                                                        other.cellSlot = k;
                                                        sweepTargets.add(other);
                                                        moveStartTargets.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        sweepMoveStart();
                                        if (moveBlocked) {
                                            moveBlocked = false;
                                            moving = false;
                                            setState(sprite, 7);
                                            swipeAllowed = true;
                                            break;
                                        }
                                        if (heroPushing) {
                                            setState(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.flipMode = 0;
                                            setState(sprite, 15);
                                            // A bounce on a down move flips flipMode from 2 back to 0
                                            // and moves y forward by 55.
                                            sprite.y = sprite.y + cellHeight;
                                            break;
                                        }
                                        if (enteredPortal) {
                                            enteredPortal = false;
                                            if (enteredPortalA) {
                                                enterPortal(sprite, portalAPartner);
                                            } else if (enteredPortalAPartner) {
                                                enterPortal(sprite, portalA);
                                            } else if (enteredPortalB) {
                                                enterPortal(sprite, portalBPartner);
                                            } else if (enteredPortalBPartner) {
                                                enterPortal(sprite, portalB);
                                            }
                                            swipeAllowed = true;
                                            moving = false;
                                            break;
                                        }
                                        setState(sprite, 8);
                                        break;
                                    }
                                // The horizontal branches test col 0 and col 9 as edges and move
                                // along x instead of y. In state 0, a refused horizontal
                                // move leaves the state unchanged.
                                case 2: { // 左
                                        if (col == 0) {
                                            sprite.flipMode = 1;
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col - 1] == 5 || levelGrid[row][col - 1] == 21 || levelGrid[row][col - 1] == 22 || levelGrid[row][col - 1] == 23 || levelGrid[row][col - 1] == 24) {
                                            sprite.flipMode = 1;
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        sprite.flipMode = 1;
                                        sprite.moveStep = -cellWidth;
                                        sprite.moveStartX = sprite.x;
                                        sprite.moveStartY = sprite.y;
                                        sprite.column = col;
                                        sprite.row = row;
                                        sprite.cellSlot = slot;
                                        sweepMovers.add(sprite);
                                        moveStartMovers.add(sprite);
                                        moving = true;
                                        // For sprites found in a row, column takes step and row
                                        // takes row. This keeps column as the column and row as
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
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.moveStartX = other.x;
                                                        other.moveStartY = other.y;
                                                        other.column = step;
                                                        other.row = row;
                                                        other.cellSlot = k;
                                                        sweepTargets.add(other);
                                                        moveStartTargets.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        // A moveBlocked on a horizontal move in state 0 calls no
                                        // setState, unlike the vertical branches, which pass 7.
                                        sweepMoveStart();
                                        if (moveBlocked) {
                                            moveBlocked = false;
                                            moving = false;
                                            swipeAllowed = true;
                                            break;
                                        }
                                        // heroPushing passes 6 for horizontal moves and 13 for
                                        // vertical ones. Both of those states keep moving every
                                        // call until moveBlocked.
                                        if (heroPushing) {
                                            setState(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            sprite.flipMode = 0;
                                            moving = false;
                                            setState(sprite, 14);
                                            // A bounce on a left move flips flipMode from 1 to 0 and
                                            // moves x back by 55. A right move does the
                                            // reverse, going from 0 to 1 with +55.
                                            sprite.x = sprite.x - cellWidth;
                                            break;
                                        }
                                        if (enteredPortal) {
                                            enteredPortal = false;
                                            if (enteredPortalA) {
                                                enterPortal(sprite, portalAPartner);
                                            } else if (enteredPortalAPartner) {
                                                enterPortal(sprite, portalA);
                                            } else if (enteredPortalB) {
                                                enterPortal(sprite, portalBPartner);
                                            } else if (enteredPortalBPartner) {
                                                enterPortal(sprite, portalB);
                                            }
                                            swipeAllowed = true;
                                            moving = false;
                                            break;
                                        }
                                        setState(sprite, 1);
                                        break;
                                    }
                                case 3: { // 右
                                        if (col == 9) {
                                            sprite.flipMode = 0;
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col + 1] == 5 || levelGrid[row][col + 1] == 21 || levelGrid[row][col + 1] == 22 || levelGrid[row][col + 1] == 23 || levelGrid[row][col + 1] == 24) {
                                            sprite.flipMode = 0;
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        sprite.flipMode = 0;
                                        sprite.moveStep = cellWidth;
                                        sprite.moveStartX = sprite.x;
                                        sprite.moveStartY = sprite.y;
                                        sprite.column = col;
                                        sprite.row = row;
                                        sprite.cellSlot = slot;
                                        sweepMovers.add(sprite);
                                        moveStartMovers.add(sprite);
                                        moving = true;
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
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.moveStartX = other.x;
                                                        other.moveStartY = other.y;
                                                        other.column = step;
                                                        other.row = row;
                                                        other.cellSlot = k;
                                                        sweepTargets.add(other);
                                                        moveStartTargets.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        sweepMoveStart();
                                        if (moveBlocked) {
                                            moveBlocked = false;
                                            moving = false;
                                            swipeAllowed = true;
                                            break;
                                        }
                                        if (heroPushing) {
                                            setState(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            sprite.flipMode = 1;
                                            moving = false;
                                            setState(sprite, 14);
                                            sprite.x = sprite.x + cellWidth;
                                            break;
                                        }
                                        if (enteredPortal) {
                                            enteredPortal = false;
                                            if (enteredPortalA) {
                                                enterPortal(sprite, portalAPartner);
                                            } else if (enteredPortalAPartner) {
                                                enterPortal(sprite, portalA);
                                            } else if (enteredPortalB) {
                                                enterPortal(sprite, portalBPartner);
                                            } else if (enteredPortalBPartner) {
                                                enterPortal(sprite, portalB);
                                            }
                                            swipeAllowed = true;
                                            moving = false;
                                            break;
                                        }
                                        // This is the last case of the direction switch. Leaving
                                        // it goes on to the next flagged direction, not out of the
                                        // method.
                                        setState(sprite, 1);
                                    }
                            }
                        }
                        break;
                    }
                    case 1: {
                        // State 1 waits for animationEnded, then passes 2.
                        if (sprite.animationEnded) {
                            setState(sprite, 2);
                        }
                        break;
                    }
                    case 2: {
                        // Unlike the move-start paths, a bomb here does not end the step. The
                        // position still advances by moveStep, and the checks below still run in the
                        // same call.
                        if (enteredPortal) {
                            enteredPortal = false;
                            if (enteredPortalA) {
                                enterPortal(sprite, portalAPartner);
                            } else if (enteredPortalAPartner) {
                                enterPortal(sprite, portalA);
                            } else if (enteredPortalB) {
                                enterPortal(sprite, portalBPartner);
                            } else if (enteredPortalBPartner) {
                                enterPortal(sprite, portalB);
                            }
                        }
                        // moveStep was fixed at ±55 when the move started, so each call moves x
                        // one full step. For example, an x of 110 with a moveStep of -55 gives 55.
                        sprite.x = sprite.x + sprite.moveStep;
                        // In the moving states, heroPushing is tested before moveBlocked, which is
                        // the reverse of the move-start order. When both are set, this path takes
                        // heroPushing and leaves moveBlocked set.
                        if (heroPushing) {
                            setState(sprite, 6);
                            break;
                        }
                        if (moveBlocked) {
                            moveBlocked = false;
                            setState(sprite, 3);
                            break;
                        }
                        // A bounce flips flipMode between 0 and 1 and shifts x by 55 to match.
                        // With any other flipMode, the flag is only cleared.
                        if (bounceRequested) {
                            bounceRequested = false;
                            if (sprite.flipMode == 0) {
                                sprite.flipMode = 1;
                                setState(sprite, 14);
                                sprite.x = sprite.x + cellWidth;
                                break;
                            }
                            if (sprite.flipMode != 1) {
                                break;
                            }
                            sprite.flipMode = 0;
                            setState(sprite, 14);
                            sprite.x = sprite.x - cellWidth;
                        }
                        break;
                    }
                    // State 3 waits for animationEnded, then passes 0 and sets swipeAllowed.
                    case 3: {
                        if (sprite.animationEnded) {
                            setState(sprite, 0);
                            swipeAllowed = true;
                        }
                        break;
                    }
                    // Once paused, state 4 clears every direction flag, including any that were
                    // left set by moves that started.
                    case 4: {
                        if (sprite.animationEnded) {
                            for (int dir = 0; dir < moveDirections.length; ++dir) {
                                moveDirections[dir] = false;
                            }
                        }
                        break;
                    }
                    // Once paused, leavePortal gets the first target whose flag is set, in the
                    // same order as the bomb checks. If no flag is set, nothing is prepared.
                    case 5: {
                        if (sprite.animationEnded) {
                            if (enteredPortalA) {
                                leavePortal(sprite, portalAPartner);
                                break;
                            }
                            if (enteredPortalAPartner) {
                                leavePortal(sprite, portalA);
                                break;
                            }
                            if (enteredPortalB) {
                                leavePortal(sprite, portalBPartner);
                                break;
                            }
                            if (enteredPortalBPartner) {
                                leavePortal(sprite, portalB);
                            }
                        }
                        break;
                    }
                    // State 6 adds moveStep to x on every call, with no edge or blocker test.
                    // Only moveBlocked leaves it, passing 0 and setting swipeAllowed.
                    case 6: {
                        sprite.x = sprite.x + sprite.moveStep;
                        if (moveBlocked) {
                            moveBlocked = false;
                            swipeAllowed = true;
                            setState(sprite, 0);
                        }
                        break;
                    }
                    // State 7 repeats the move-start logic of state 0 with the refusal handling
                    // swapped. Up and down refusals only set flipMode, while left and right refusals
                    // also pass 0; moveBlocked follows the same swap.
                    case 7: {
                        for (int dir = 0; dir < moveDirections.length; ++dir) {
                            if (!moveDirections[dir]) {
                                continue;
                            }
                            sweepMovers.clear();
                            sweepTargets.clear();
                            moveStartMovers.clear();
                            moveStartTargets.clear();
                            switch (dir) {
                                case 0: { // 上
                                        if (row == 0) {
                                            sprite.flipMode = 0;
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row - 1][col] == 5 || levelGrid[row - 1][col] == 21 || levelGrid[row - 1][col] == 22 || levelGrid[row - 1][col] == 23 || levelGrid[row - 1][col] == 24) {
                                            sprite.flipMode = 0;
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        sprite.flipMode = 0;
                                        sprite.moveStep = -cellHeight;
                                        sprite.moveStartX = sprite.x;
                                        sprite.moveStartY = sprite.y;
                                        sprite.column = col;
                                        sprite.row = row;
                                        sprite.cellSlot = slot;
                                        sweepMovers.add(sprite);
                                        moveStartMovers.add(sprite);
                                        moving = true;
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
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.moveStartX = other.x;
                                                        other.moveStartY = other.y;
                                                        other.column = col;
                                                        other.row = step;
                                                        other.cellSlot = k;
                                                        sweepTargets.add(other);
                                                        moveStartTargets.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        sweepMoveStart();
                                        if (moveBlocked) {
                                            moveBlocked = false;
                                            moving = false;
                                            swipeAllowed = true;
                                            break;
                                        }
                                        if (heroPushing) {
                                            setState(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.flipMode = 2;
                                            setState(sprite, 15);
                                            sprite.y = sprite.y - cellHeight;
                                            break;
                                        }
                                        if (enteredPortal) {
                                            enteredPortal = false;
                                            if (enteredPortalA) {
                                                enterPortal(sprite, portalAPartner);
                                            } else if (enteredPortalAPartner) {
                                                enterPortal(sprite, portalA);
                                            } else if (enteredPortalB) {
                                                enterPortal(sprite, portalBPartner);
                                            } else if (enteredPortalBPartner) {
                                                enterPortal(sprite, portalB);
                                            }
                                            swipeAllowed = true;
                                            moving = false;
                                            break;
                                        }
                                        setState(sprite, 8);
                                        break;
                                    }
                                case 1: { // 下
                                        if (row == 7) {
                                            sprite.flipMode = 2;
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row + 1][col] == 5 || levelGrid[row + 1][col] == 21 || levelGrid[row + 1][col] == 22 || levelGrid[row + 1][col] == 23 || levelGrid[row + 1][col] == 24) {
                                            sprite.flipMode = 2;
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        sprite.flipMode = 2;
                                        sprite.moveStep = cellHeight;
                                        sprite.moveStartX = sprite.x;
                                        sprite.moveStartY = sprite.y;
                                        sprite.column = col;
                                        sprite.row = row;
                                        sprite.cellSlot = slot;
                                        sweepMovers.add(sprite);
                                        moveStartMovers.add(sprite);
                                        moving = true;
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
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.moveStartX = other.x;
                                                        other.moveStartY = other.y;
                                                        other.column = col;
                                                        other.row = step;
                                                        other.cellSlot = k;
                                                        sweepTargets.add(other);
                                                        moveStartTargets.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        sweepMoveStart();
                                        if (moveBlocked) {
                                            moveBlocked = false;
                                            moving = false;
                                            swipeAllowed = true;
                                            break;
                                        }
                                        if (heroPushing) {
                                            setState(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.flipMode = 0;
                                            setState(sprite, 15);
                                            sprite.y = sprite.y + cellHeight;
                                            break;
                                        }
                                        if (enteredPortal) {
                                            enteredPortal = false;
                                            if (enteredPortalA) {
                                                enterPortal(sprite, portalAPartner);
                                            } else if (enteredPortalAPartner) {
                                                enterPortal(sprite, portalA);
                                            } else if (enteredPortalB) {
                                                enterPortal(sprite, portalBPartner);
                                            } else if (enteredPortalBPartner) {
                                                enterPortal(sprite, portalB);
                                            }
                                            swipeAllowed = true;
                                            moving = false;
                                            break;
                                        }
                                        setState(sprite, 8);
                                        break;
                                    }
                                case 2: { // 左
                                        if (col == 0) {
                                            sprite.flipMode = 1;
                                            setState(sprite, 0);
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col - 1] == 5 || levelGrid[row][col - 1] == 21 || levelGrid[row][col - 1] == 22 || levelGrid[row][col - 1] == 23 || levelGrid[row][col - 1] == 24) {
                                            sprite.flipMode = 1;
                                            setState(sprite, 0);
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        sprite.flipMode = 1;
                                        sprite.moveStep = -cellWidth;
                                        sprite.moveStartX = sprite.x;
                                        sprite.moveStartY = sprite.y;
                                        sprite.column = col;
                                        sprite.row = row;
                                        sprite.cellSlot = slot;
                                        sweepMovers.add(sprite);
                                        moveStartMovers.add(sprite);
                                        moving = true;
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
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.moveStartX = other.x;
                                                        other.moveStartY = other.y;
                                                        other.column = step;
                                                        other.row = row;
                                                        other.cellSlot = k;
                                                        sweepTargets.add(other);
                                                        moveStartTargets.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        sweepMoveStart();
                                        if (moveBlocked) {
                                            moveBlocked = false;
                                            moving = false;
                                            // Here moveBlocked on a horizontal move passes 0. The
                                            // vertical branches of this state pass nothing.
                                            setState(sprite, 0);
                                            swipeAllowed = true;
                                            break;
                                        }
                                        if (heroPushing) {
                                            setState(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.flipMode = 0;
                                            setState(sprite, 14);
                                            sprite.x = sprite.x - cellWidth;
                                            break;
                                        }
                                        if (enteredPortal) {
                                            enteredPortal = false;
                                            if (enteredPortalA) {
                                                enterPortal(sprite, portalAPartner);
                                            } else if (enteredPortalAPartner) {
                                                enterPortal(sprite, portalA);
                                            } else if (enteredPortalB) {
                                                enterPortal(sprite, portalBPartner);
                                            } else if (enteredPortalBPartner) {
                                                enterPortal(sprite, portalB);
                                            }
                                            swipeAllowed = true;
                                            moving = false;
                                            break;
                                        }
                                        setState(sprite, 1);
                                        break;
                                    }
                                case 3: { // 右
                                        if (col == 9) {
                                            sprite.flipMode = 0;
                                            setState(sprite, 0);
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col + 1] == 5 || levelGrid[row][col + 1] == 21 || levelGrid[row][col + 1] == 22 || levelGrid[row][col + 1] == 23 || levelGrid[row][col + 1] == 24) {
                                            sprite.flipMode = 0;
                                            setState(sprite, 0);
                                            swipeAllowed = true;
                                            moveDirections[dir] = false;
                                            break;
                                        }
                                        sprite.flipMode = 0;
                                        sprite.moveStep = cellWidth;
                                        sprite.moveStartX = sprite.x;
                                        sprite.moveStartY = sprite.y;
                                        sprite.column = col;
                                        sprite.row = row;
                                        sprite.cellSlot = slot;
                                        sweepMovers.add(sprite);
                                        moveStartMovers.add(sprite);
                                        moving = true;
                                        for (int step = col + 1; step < 10; ++step) {
                                            switch (levelGrid[row][step]) {
                                                case 0:
                                                    continue;
                                                default:
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (row * 10 + step + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.moveStartX = other.x;
                                                        other.moveStartY = other.y;
                                                        other.column = step;
                                                        other.row = row;
                                                        other.cellSlot = k;
                                                        sweepTargets.add(other);
                                                        moveStartTargets.add(other);
                                                    }
                                                    continue;
                                            }
                                        }
                                        sweepMoveStart();
                                        if (moveBlocked) {
                                            moveBlocked = false;
                                            moving = false;
                                            setState(sprite, 0);
                                            swipeAllowed = true;
                                            break;
                                        }
                                        if (heroPushing) {
                                            setState(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.flipMode = 1;
                                            setState(sprite, 14);
                                            sprite.x = sprite.x + cellWidth;
                                            break;
                                        }
                                        if (enteredPortal) {
                                            enteredPortal = false;
                                            if (enteredPortalA) {
                                                enterPortal(sprite, portalAPartner);
                                            } else if (enteredPortalAPartner) {
                                                enterPortal(sprite, portalA);
                                            } else if (enteredPortalB) {
                                                enterPortal(sprite, portalBPartner);
                                            } else if (enteredPortalBPartner) {
                                                enterPortal(sprite, portalB);
                                            }
                                            swipeAllowed = true;
                                            moving = false;
                                            break;
                                        }
                                        setState(sprite, 1);
                                    }
                            }
                        }
                        break;
                    }
                    // State 8 waits for animationEnded, then passes 9.
                    case 8: {
                        if (sprite.animationEnded) {
                            setState(sprite, 9);
                        }
                        break;
                    }
                    // State 9 is state 2 on the vertical axis. y advances by moveStep,
                    // heroPushing passes 13, moveBlocked passes 10, and a bounce flips flipMode between
                    // 0 and 2 with a 55 shift of y.
                    case 9: {
                        if (enteredPortal) {
                            enteredPortal = false;
                            if (enteredPortalA) {
                                enterPortal(sprite, portalAPartner);
                            } else if (enteredPortalAPartner) {
                                enterPortal(sprite, portalA);
                            } else if (enteredPortalB) {
                                enterPortal(sprite, portalBPartner);
                            } else if (enteredPortalBPartner) {
                                enterPortal(sprite, portalB);
                            }
                        }
                        // Each call moves y one full step. For example, a y of 165 with a
                        // moveStep of 55 gives 220.
                        sprite.y = sprite.y + sprite.moveStep;
                        if (heroPushing) {
                            setState(sprite, 13);
                            break;
                        }
                        if (moveBlocked) {
                            moveBlocked = false;
                            setState(sprite, 10);
                            break;
                        }
                        if (bounceRequested) {
                            bounceRequested = false;
                            if (sprite.flipMode == 0) {
                                sprite.flipMode = 2;
                                setState(sprite, 15);
                                sprite.y -= cellHeight;
                                break;
                            }
                            if (sprite.flipMode != 2) {
                                break;
                            }
                            sprite.flipMode = 0;
                            setState(sprite, 15);
                            sprite.y = sprite.y + cellHeight;
                        }
                        break;
                    }
                    // State 10 waits for animationEnded, then passes 7 and sets swipeAllowed.
                    case 10: {
                        if (sprite.animationEnded) {
                            setState(sprite, 7);
                            swipeAllowed = true;
                        }
                        break;
                    }
                    // State 12 behaves like state 5. State 11 has no case, so a sprite in it does
                    // nothing on this path.
                    case 12: {
                        if (sprite.animationEnded) {
                            if (enteredPortalA) {
                                leavePortal(sprite, portalAPartner);
                                break;
                            }
                            if (enteredPortalAPartner) {
                                leavePortal(sprite, portalA);
                                break;
                            }
                            if (enteredPortalB) {
                                leavePortal(sprite, portalBPartner);
                                break;
                            }
                            if (enteredPortalBPartner) {
                                leavePortal(sprite, portalB);
                            }
                        }
                        break;
                    }
                    // State 13 is state 6 along y. It moves every call and leaves only on
                    // moveBlocked, passing 7.
                    case 13: {
                        sprite.y = sprite.y + sprite.moveStep;
                        if (moveBlocked) {
                            moveBlocked = false;
                            swipeAllowed = true;
                            setState(sprite, 7);
                        }
                        break;
                    }
                    // Once paused, goalReached is set and goalOpenTick zeroed, whatever goalSprite's
                    // state hold. State 0 copies goalSprite's flipMode when it is 0 or 1, then passes
                    // 4. State 4 sets the opposite of goalSprite's flipMode, then passes 11. Any other
                    // value changes neither flipMode nor state. goalSprite must be non-null here.
                    case 14:
                    case 15: {
                        if (sprite.animationEnded) {
                            goalReached = true;
                            goalOpenTick = 0;
                            switch (goalSprite.state) {
                                case 0: {
                                    // When goalSprite's flipMode is 2, sprite.flipMode keeps its old
                                    // value.
                                    if (goalSprite.flipMode == 0) {
                                        sprite.flipMode = 0;
                                    } else if (goalSprite.flipMode == 1) {
                                        sprite.flipMode = 1;
                                    }
                                    setState(sprite, 4);
                                    break;
                                }
                                case 4: {
                                    // goalSprite flipMode 0 gives 2 and flipMode 2 gives 0. flipMode 1 leaves
                                    // sprite.flipMode as it was.
                                    if (goalSprite.flipMode == 0) {
                                        sprite.flipMode = 2;
                                    } else if (goalSprite.flipMode == 2) {
                                        sprite.flipMode = 0;
                                    }
                                    System.out.println("spr.tranType =" + sprite.flipMode);
                                    setState(sprite, 11);
                                }
                            }
                        }
                    }
                }
                break;
            // With kind 6, each flagged direction adds moveStep once. Up and down add to y, left
            // and right add to x. The flags are not cleared here, so two flags on one axis add
            // moveStep twice: with a moveStep of 55 and both 0 and 1 set, y rises by 110 per call.
            case 6:
                for (int dir = 0; dir < moveDirections.length; ++dir) {
                    if (moveDirections[dir]) {
                        switch (dir) {
                            case 0:
                            case 1:
                                sprite.y = sprite.y + sprite.moveStep;
                                continue;
                            case 2:
                            case 3:
                                sprite.x = sprite.x + sprite.moveStep;
                                continue;
                        }
                    }
                }
        }
    }

    /**
     * The hero touched an entry portal; exit is its partner. The exit side is probed first: exit
     * goes in hazardProbes and the sprites in line beyond it in hazardTargets, and collideWithHazards sweeps
     * them. If that ends the move (moveBlocked), clearPortalFlag has cleared the portal flag and moveSprites
     * has snapped the hero, so it does not enter the portal. Otherwise it enters state 5
     * (horizontal) or 12 (vertical), where leavePortal takes over once the animation is paused.
     */
    private void enterPortal(GameState hero, GameState exit) {
        hazardProbes.clear();
        hazardProbes.add(exit);
        addSpritesBeyond(hero, exit, hazardTargets);
        collideWithHazards();
        if (moveBlocked) {
            // At move start (states 0 and 7) nothing else clears moveBlocked, and the next swipe
            // would be refused once. States 2 and 9 act on it themselves.
            if (hero.state == 0 || hero.state == 7) {
                moveBlocked = false;
            }
            return;
        }
        if (moveDirections[2] || moveDirections[3]) {
            setState(hero, 5);
        } else if (moveDirections[0] || moveDirections[1]) {
            setState(hero, 12);
        }
    }

    /**
     * Puts the hero on the exit portal and slides it on from there. moveStartX and moveStartY restart at
     * the exit, so moveSprites counts the cells from the exit's cell (the portal flag stays set);
     * column, row, cellSlot, moveStep and moveDirections are kept.
     */
    private void leavePortal(GameState hero, GameState exit) {
        hero.x = exit.x;
        hero.y = exit.y;
        hero.moveStartX = hero.x;
        hero.moveStartY = hero.y;
        sweepMovers.clear();
        sweepMovers.add(hero);
        // The exit itself is left out, or the inclusive overlap in sweepMovingPieces would re-enter it.
        addSpritesBeyond(hero, exit, sweepTargets);
        moving = true;
        swipeAllowed = false;
        setState(hero, (moveDirections[0] || moveDirections[1]) ? 9 : 2);
    }

    /**
     * Refills list with the sprites in line beyond exit, in each direction set in moveDirections, and
     * records their start fields the way advanceSprite does. The hero is left out: its own cell
     * still holds it in levelGrid, and its start fields must stay.
     */
    private void addSpritesBeyond(GameState hero, GameState exit, List list) {
        list.clear();
        for (int dir = 0; dir < moveDirections.length; ++dir) {
            if (!moveDirections[dir]) {
                continue;
            }
            int stepRow = dir == 0 ? -1 : (dir == 1 ? 1 : 0);
            int stepCol = dir == 2 ? -1 : (dir == 3 ? 1 : 0);
            for (int row = exit.row + stepRow, col = exit.column + stepCol; row >= 0 && row < 8 && col >= 0 && col < 10; row += stepRow, col += stepCol) {
                if (levelGrid[row][col] == 0) {
                    continue;
                }
                for (int k = 0; k < cellCodes.length; ++k) {
                    if (cellCodes[k] != (row * 10 + col + 1)) {
                        continue;
                    }
                    GameState other = (GameState) spriteMap.get(cellCodes[k]);
                    if (other == hero) {
                        continue;
                    }
                    other.moveStartX = other.x;
                    other.moveStartY = other.y;
                    other.column = col;
                    other.row = row;
                    other.cellSlot = k;
                    list.add(other);
                }
            }
        }
    }


	/*
	 * Paints the stage, title and ending screens. Sprites referenced from levelGrid are created
	 * elsewhere and fetched from spriteMap by cell code; goalLockSprite and portal references are cached on
	 * first sight and kept across frames.
	 */

	/**
	 * Draws one stage frame. Order matters: level decorations, then cached actors, then grid cells
	 * in row-major order, then heroSprite and goalLockSprite on top. Anything drawn later covers what came
	 * before.
	 */
	private void paintStage(Graphics g) {
		// bounceIndex advances on every second paint, so each hintArrowBounce entry is shown for two
		// frames. hintArrowBounce must not be empty, or the modulo throws.
		this.frameTick++;
		if (this.frameTick % 2 == 0) {
			this.bounceIndex++;
		}
		switch (this.currentLevel) {
			case 0:
				g.drawImage(this.ddzlImage, 135, 18, 0);
				g.drawImage(this.downArrowImage, 176, 65 - this.hintArrowBounce[this.bounceIndex % this.hintArrowBounce.length], Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				// On level 1, goalUnlocked turns off the animated images in the same frame, before
				// they would be drawn.
				if (this.goalUnlocked) {
					this.hintArrowsShown = false;
				}
				if (this.hintArrowsShown) {
					g.drawImage(this.jtzImage, 342 + this.hintArrowBounce[this.bounceIndex % this.hintArrowBounce.length], 23, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.xyyskqImage, 330, 80, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.jtzImage, 284 + this.hintArrowBounce[this.bounceIndex % this.hintArrowBounce.length], 245, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.sjysImage, 272, 298, Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 2:
				g.drawImage(this.blydImage, 305, 185, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.downArrowImage, 340, 230 - this.hintArrowBounce[this.bounceIndex % this.hintArrowBounce.length], Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.kytdImage, 485, 298, Graphics.TOP | Graphics.LEFT);
				drawMirrored(g, this.jtzImage, 480 - this.hintArrowBounce[this.bounceIndex % this.hintArrowBounce.length] - 15, 260, 0);
				break;
			case 4:
				g.drawImage(this.csdImage, 255, 120, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.downArrowImage, 231, 170 - this.hintArrowBounce[this.bounceIndex % this.hintArrowBounce.length], Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.downArrowImage, 451, 170 - this.hintArrowBounce[this.bounceIndex % this.hintArrowBounce.length], Graphics.TOP | Graphics.LEFT);
				break;
		}
		if (this.portalA != null) {
			drawActor(g, this.portalA, this.portalA.x, this.portalA.y);
		}
		if (this.portalAPartner != null) {
			drawActor(g, this.portalAPartner, this.portalAPartner.x, this.portalAPartner.y);
		}
		if (this.portalB != null) {
			drawActor(g, this.portalB, this.portalB.x, this.portalB.y);
		}
		if (this.portalBPartner != null) {
			drawActor(g, this.portalBPartner, this.portalBPartner.x, this.portalBPartner.y);
		}
		// Each grid cell is keyed in spriteMap by row * 10 + column + 1.
		for (int row = 0; row < this.levelGrid.length; row++) {
			for (int col = 0; col < this.levelGrid[row].length; col++) {
				switch (this.levelGrid[row][col]) {
					case 1:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								// Only the first type-1 cell found sets heroSprite. Later type-1
								// cells advance that same sprite, not their own map entry. It is
								// drawn after the grid loop.
								if (this.heroSprite == null) {
									this.heroSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
								advanceSprite(this.heroSprite, row, col, idx);
							}
						}
						break;
					case 2:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								// Only the first type-2 or type-4 cell reached after targetResetPending is
								// set gets reset to state 1. The rest take state = 1 while
								// clockFrozen stays set.
								if (this.targetResetPending) {
									this.targetResetPending = false;
									setState(sprite, 1);
								} else if (this.clockFrozen) {
									sprite.state = 1;
								}
								drawActor(g, sprite, sprite.x, sprite.y - 2);
							}
						}
						break;
					case 3:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.x, sprite.y - 2);
							}
						}
						break;
					case 4:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								if (this.targetResetPending) {
									this.targetResetPending = false;
									setState(sprite, 1);
								} else if (this.clockFrozen) {
									sprite.state = 1;
								}
								drawActor(g, sprite, sprite.x, sprite.y - 2);
							}
						}
						break;
					case 5:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.x - 1, sprite.y - 2);
							}
						}
						break;
					case 6:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								// goalSprite is shared by cell types 6 to 9 and 21 to 24.
								// Whichever of those cells the scan meets first supplies it, and
								// its flipMode and state are set only then.
								if (this.goalSprite == null) {
									this.goalSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
									this.goalSprite.flipMode = 2;
									this.goalSprite.state = 4;
								}
								if (this.goalReached) {
									setState(this.goalSprite, 5);
									this.goalReached = false;
								}
								drawActor(g, this.goalSprite, this.goalSprite.x, this.goalSprite.y - 4);
								// goalOpenTick rises on every paint while goalSprite is in this state.
								// The sound plays only on the paint where it reaches exactly 12,
								// so it fires once until goalOpenTick is lowered elsewhere.
								if (this.goalSprite.state == 5) {
									this.goalOpenTick++;
									if (this.goalOpenTick == 12 && sfxEnabled) {
										this.sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
									}
									// When the state's animation is paused, goalSprite moves to
									// state 6. clockFrozen and targetResetPending are set so type-2 and
									// type-4 cells react. Cells scanned before this one only see
									// the change on the next paint.
									if (this.goalSprite.animationEnded) {
										setState(this.goalSprite, 6);
										this.clockFrozen = true;
										this.targetResetPending = true;
									}
								}
							}
						}
						break;
					case 7:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.goalSprite == null) {
									this.goalSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
									this.goalSprite.state = 4;
								}
								if (this.goalReached) {
									setState(this.goalSprite, 5);
									this.goalReached = false;
								}
								drawActor(g, this.goalSprite, this.goalSprite.x, this.goalSprite.y + 4);
								if (this.goalSprite.state == 5) {
									this.goalOpenTick++;
									if (this.goalOpenTick == 12 && sfxEnabled) {
										this.sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
									}
									if (this.goalSprite.animationEnded) {
										setState(this.goalSprite, 6);
										this.clockFrozen = true;
										this.targetResetPending = true;
									}
								}
							}
						}
						break;
					case 8:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.goalSprite == null) {
									this.goalSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
									this.goalSprite.flipMode = 1;
								}
								if (this.goalReached) {
									setState(this.goalSprite, 1);
									this.goalReached = false;
								}
								drawActor(g, this.goalSprite, this.goalSprite.x - 6, this.goalSprite.y - 1);
								// Types 8 and 9 use states 1 and 2 where types 6 and 7 use 5 and
								// 6.
								if (this.goalSprite.state == 1) {
									this.goalOpenTick++;
									if (this.goalOpenTick == 12 && sfxEnabled) {
										this.sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
									}
									if (this.goalSprite.animationEnded) {
										setState(this.goalSprite, 2);
										this.clockFrozen = true;
										this.targetResetPending = true;
									}
								}
							}
						}
						break;
					case 9:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.goalSprite == null) {
									this.goalSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
								if (this.goalReached) {
									setState(this.goalSprite, 1);
									this.goalReached = false;
								}
								drawActor(g, this.goalSprite, this.goalSprite.x + 3, this.goalSprite.y - 1);
								if (this.goalSprite.state == 1) {
									this.goalOpenTick++;
									if (this.goalOpenTick == 12 && sfxEnabled) {
										this.sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
									}
									if (this.goalSprite.animationEnded) {
										setState(this.goalSprite, 2);
										this.clockFrozen = true;
										this.targetResetPending = true;
									}
								}
							}
						}
						break;
					case 10:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.x, sprite.y);
							}
						}
						break;
					case 13:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.x - 1, sprite.y - 3);
								advanceSprite(sprite, row, col, idx);
							}
						}
						break;
					case 14:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								sprite.state = 1;
								drawActor(g, sprite, sprite.x - 1, sprite.y - 3);
								advanceSprite(sprite, row, col, idx);
							}
						}
						break;
					case 15:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								sprite.state = 2;
								drawActor(g, sprite, sprite.x - 3, sprite.y - 3);
								advanceSprite(sprite, row, col, idx);
							}
						}
						break;
					case 16:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								sprite.state = 3;
								drawActor(g, sprite, sprite.x - 1, sprite.y - 3);
								advanceSprite(sprite, row, col, idx);
							}
						}
						break;
					case 17:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.x - 1, sprite.y - 7);
								advanceSprite(sprite, row, col, idx);
							}
						}
						break;
					case 18:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.x - 1, sprite.y - 5);
								advanceSprite(sprite, row, col, idx);
							}
						}
						break;
					case 19:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								// Types 19, 20, 25 and 26 only capture a reference here. They are
								// drawn at the top of paintStage, so each appears one paint after
								// it is first found.
								if (this.portalA == null) {
									this.portalA = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
					case 20:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.portalB == null) {
									this.portalB = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
					case 21:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.goalSprite == null) {
									this.goalSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
									this.goalSprite.flipMode = 2;
									this.goalSprite.state = 4;
								}
								drawActor(g, this.goalSprite, this.goalSprite.x, this.goalSprite.y - 4);
								if (this.hasLockedGoal) {
									// The goalLockSprite is loaded lazily, on the first paint
									// with hasLockedGoal set. It is built once and reused while goalLockSprite
									// stays non-null.
									if (this.goalLockSprite == null) {
										GameData data = new GameData(new String[] { "dongbian/img_ggsj.png" });
										loadSprite(data, "dongbian/img_ggsj.dat");
										this.goalLockSprite = new GameState();
										this.goalLockSprite.setData(data);
										// On the top row goalLockSprite is shifted 15 right
										// and 15 down. Worked example: a goalSprite at (100, 40)
										// puts it at (115, 55).
										if (row == 0) {
											this.goalLockSprite.x = this.goalSprite.x + 15;
											this.goalLockSprite.y = this.goalSprite.y + 15;
										} else {
											this.goalLockSprite.x = this.goalSprite.x;
											this.goalLockSprite.y = this.goalSprite.y;
										}
										this.goalLockSprite.state = 3;
									}
									// Rewriting the cell from 21 to 6 (22→7, 23→8, 24→9) turns it
									// into the matching countdown type from the next paint on. It
									// runs only once, because goalUnlocked is cleared.
									if (this.goalUnlocked) {
										setState(this.goalLockSprite, 7);
										this.goalUnlocked = false;
										this.levelGrid[row][col] = 6;
										this.goalSprite.kind = 4;
									}
								}
							}
						}
						break;
					case 22:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.goalSprite == null) {
									this.goalSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
									this.goalSprite.state = 4;
								}
								drawActor(g, this.goalSprite, this.goalSprite.x, this.goalSprite.y + 4);
								if (this.hasLockedGoal) {
									if (this.goalLockSprite == null) {
										GameData data = new GameData(new String[] { "dongbian/img_ggsj.png" });
										loadSprite(data, "dongbian/img_ggsj.dat");
										this.goalLockSprite = new GameState();
										this.goalLockSprite.setData(data);
										this.goalLockSprite.x = this.goalSprite.x;
										if (row == 0) {
											this.goalLockSprite.x = this.goalSprite.x + 15;
											this.goalLockSprite.y = this.goalSprite.y + 15;
										} else {
											this.goalLockSprite.x = this.goalSprite.x;
											this.goalLockSprite.y = this.goalSprite.y;
										}
										this.goalLockSprite.state = 3;
									}
									if (this.goalUnlocked) {
										setState(this.goalLockSprite, 7);
										this.goalUnlocked = false;
										this.levelGrid[row][col] = 7;
										this.goalSprite.kind = 4;
									}
								}
							}
						}
						break;
					case 23:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.goalSprite == null) {
									this.goalSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
									this.goalSprite.flipMode = 1;
								}
								drawActor(g, this.goalSprite, this.goalSprite.x - 6, this.goalSprite.y - 1);
								if (this.hasLockedGoal) {
									if (this.goalLockSprite == null) {
										GameData data = new GameData(new String[] { "dongbian/img_ggsj.png" });
										loadSprite(data, "dongbian/img_ggsj.dat");
										this.goalLockSprite = new GameState();
										this.goalLockSprite.setData(data);
										this.goalLockSprite.x = this.goalSprite.x;
										if (row == 0) {
											this.goalLockSprite.x = this.goalSprite.x + 15;
											this.goalLockSprite.y = this.goalSprite.y + 15;
										} else {
											this.goalLockSprite.x = this.goalSprite.x;
											this.goalLockSprite.y = this.goalSprite.y;
										}
										this.goalLockSprite.state = 3;
									}
									if (this.goalUnlocked) {
										setState(this.goalLockSprite, 7);
										this.goalUnlocked = false;
										this.levelGrid[row][col] = 8;
										this.goalSprite.kind = 4;
									}
								}
							}
						}
						break;
					case 24:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.goalSprite == null) {
									this.goalSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
								drawActor(g, this.goalSprite, this.goalSprite.x + 3, this.goalSprite.y - 1);
								if (this.hasLockedGoal) {
									if (this.goalLockSprite == null) {
										GameData data = new GameData(new String[] { "dongbian/img_ggsj.png" });
										loadSprite(data, "dongbian/img_ggsj.dat");
										this.goalLockSprite = new GameState();
										this.goalLockSprite.setData(data);
										this.goalLockSprite.x = this.goalSprite.x;
										if (row == 0) {
											this.goalLockSprite.x = this.goalSprite.x + 15;
											this.goalLockSprite.y = this.goalSprite.y + 15;
										} else {
											this.goalLockSprite.x = this.goalSprite.x;
											this.goalLockSprite.y = this.goalSprite.y;
										}
										this.goalLockSprite.state = 3;
									}
									if (this.goalUnlocked) {
										setState(this.goalLockSprite, 7);
										this.levelGrid[row][col] = 9;
										this.goalSprite.kind = 4;
										this.goalUnlocked = false;
									}
								}
							}
						}
						break;
					case 25:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.portalAPartner == null) {
									this.portalAPartner = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
					case 26:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == row * 10 + col + 1) {
								if (this.portalBPartner == null) {
									this.portalBPartner = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
				}
			}
		}
		if (this.heroSprite != null) {
			drawActor(g, this.heroSprite, this.heroSprite.x, this.heroSprite.y - 2);
		}
		// goalLockSprite is drawn relative to its own position, 10 right and 47 up. hasLockedGoal ends once
		// it is in state 7 and its animation is paused. goalLockSprite is not cleared, so a later hasLockedGoal
		// reuses it.
		if (this.hasLockedGoal && this.goalLockSprite != null) {
			drawActor(g, this.goalLockSprite, this.goalLockSprite.x + 10, this.goalLockSprite.y - 47);
			if (this.goalLockSprite.state == 7 && this.goalLockSprite.animationEnded) {
				this.hasLockedGoal = false;
			}
		}
		if (this.moving) {
			sweepMovingPieces();
		}
		// hintMarkerSprite must be non-null whenever hintMode is on.
		if (hintMode) {
			drawActor(g, this.hintMarkerSprite, this.hintMarkerSprite.x, this.hintMarkerSprite.y);
		}
	}
	
	/**
	 * Draws the title screen. The pixel fill comes first so the images land on a cleared
	 * background.
	 */
	private void drawShopOverlay(Graphics g) {
		PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);
		// The anchor is TOP | HCENTER, so y is lowered by half the image height to centre it
		// vertically. Worked example: screenHeight 480 and an image 200 high give y = 140.
		g.drawImage(this.shopBackground, screenWidth / 2, screenHeight / 2 - this.shopBackground.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		// shopCard == 0 shows livesCardFrames[1] with hintsCardFrames[0]. Any other value swaps
		// to livesCardFrames[0] with hintsCardFrames[1]. The bottom image also shifts from x 272 to x
		// 252.
		if (this.shopCard == 0) {
			g.drawImage(this.livesCardFrames[1], 207, 70, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.hintsCardFrames[0], 410, 70, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.livesCardFrames[2], 272, 306, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.livesCardFrames[0], 207, 70, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.hintsCardFrames[1], 410, 70, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.hintsCardFrames[2], 252, 306, Graphics.TOP | Graphics.LEFT);
		}
		if (this.buyPressed) {
			g.drawImage(this.buyButtonFrames[1], 305, 377, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.buyButtonFrames[0], 305, 377, Graphics.TOP | Graphics.LEFT);
		}
		if (this.closePressed) {
			g.drawImage(this.closeButtonFrames[1], 641, 108, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.closeButtonFrames[0], 641, 108, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Draws the ending screen. In confirm mode, gear and flag slide by 30 pixels per paint, driven
	 * by confirmSlideFrame.
	 */
	private void drawPausePanel(Graphics g) {
		PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);
		if (this.confirmMode) {
			if (this.confirmSlidingOut) {
				// confirmSlideFrame is read before it is incremented, so a value of 0 leaves the offset
				// unchanged for that paint. The caller sets confirmSlideFrame and confirmSlidingOut to start a
				// slide.
				switch (this.confirmSlideFrame++) {
					// Sliding up, y = 330 + offset steps 300, 270, 240, 210. Frame 5 leaves
					// confirm mode, so the images are no longer drawn.
					case 1:
						this.confirmSlideY = -30;
						break;
					case 2:
						this.confirmSlideY = -60;
						break;
					case 3:
						this.confirmSlideY = -90;
						break;
					case 4:
						this.confirmSlideY = -120;
						break;
					case 5:
						this.confirmSlidingOut = false;
						this.confirmMode = false;
						break;
				}
			} else {
				// The reverse slide runs 240, 270, 300, 330. After frame 4 the offset stays at 0
				// while confirmSlideFrame keeps counting.
				switch (this.confirmSlideFrame++) {
					case 1:
						this.confirmSlideY = -90;
						break;
					case 2:
						this.confirmSlideY = -60;
						break;
					case 3:
						this.confirmSlideY = -30;
						break;
					case 4:
						this.confirmSlideY = 0;
						break;
				}
			}
			g.drawImage(this.okButtonImage, 190, this.confirmSlideY + 330, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.cancelButtonImage, 453, this.confirmSlideY + 330, Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(this.pausePanelImage, screenWidth / 2, screenHeight / 2 - this.pausePanelImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(this.pauseLabelImage, 335, 135, Graphics.TOP | Graphics.LEFT);
		if (this.pauseRestartPressed) {
			g.drawImage(this.pauseRestartFrames[1], 244, 210, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.pauseRestartFrames[0], 244, 210, Graphics.TOP | Graphics.LEFT);
		}
		if (this.pauseLevelSelectPressed) {
			g.drawImage(this.pauseLevelSelectFrames[1], 357, 210, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.pauseLevelSelectFrames[0], 357, 210, Graphics.TOP | Graphics.LEFT);
		}
		if (this.pauseHelpPressed) {
			g.drawImage(this.pauseHelpFrames[1], 468, 210, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.pauseHelpFrames[0], 468, 210, Graphics.TOP | Graphics.LEFT);
		}
		if (this.closePressed) {
			g.drawImage(this.closeButtonFrames[1], 548, 135, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.closeButtonFrames[0], 548, 135, Graphics.TOP | Graphics.LEFT);
		}
		// confirmLeaveSprite is always drawn at a fixed point, so it must be non-null here.
		drawActor(g, this.confirmLeaveSprite, 401, 314);
		// When the state-1 animation finishes it moves to state 2. When state 3 finishes it
		// returns to state 0.
		if (this.confirmLeaveSprite.state == 1 && this.confirmLeaveSprite.animationEnded) {
			setState(this.confirmLeaveSprite, 2);
		}
		if (this.confirmLeaveSprite.state == 3 && this.confirmLeaveSprite.animationEnded) {
			setState(this.confirmLeaveSprite, 0);
		}
	}


    /*
     * 游戏场景 - 主要游戏界面
     */

    private void drawLevelClearPanel(Graphics g) {
        // clearPanelFrame counts intro frames, and frame 1 leaves the offsets as they were. Frames 2
        // to 7 drop the top panel from 240 px above into place with a 16 px bounce. The bottom
        // image overshoots by 3 px and settles by frame 11. Frames 11 to 14 slide resultSprite in
        // from 12 px right, 4 px per frame. After frame 14 nothing here changes.
        clearPanelFrame++;
        switch (clearPanelFrame) {
            case 2:
                resultPanelY = -240;
                resultHeaderY = -240;
                break;
            case 3:
                resultPanelY = 0;
                resultHeaderY = 0;
                break;
            case 4:
                resultPanelY = -8;
                resultHeaderY = -13;
                break;
            case 5:
                resultPanelY = -16;
                resultHeaderY = -26;
                break;
            case 6:
                resultPanelY = -8;
                resultHeaderY = -13;
                break;
            case 7:
                resultPanelY = 0;
                resultHeaderY = 3;
                break;
            case 8:
                resultHeaderY = -6;
                break;
            case 9:
                resultHeaderY = -12;
                break;
            case 10:
                resultHeaderY = -6;
                break;
            case 11:
                // Frame 11 zeroes the tally and shows the result panel. The first star starts
                // animating only when the level earned at least one star.
                resultHeaderY = 0;
                resultSpriteX = 12;
                tallyStep = 0;
                tallyScore = 0;
                runningTotal = 0;
                resultButtonsShown = true;
                if (levelStars[currentLevel] != 0) {
                    setState(resultStars[0], 1);
                }
                break;
            case 12:
                resultSpriteX = 8;
                break;
            case 13:
                resultSpriteX = 4;
                break;
            case 14:
                resultSpriteX = 0;
                break;
            default:
                break;
        }
        // 绘制背景
        PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);

        g.drawImage(resultPanelImage, 132, resultPanelY + 110, Graphics.TOP | Graphics.LEFT);

        g.drawImage(resultHeaderImage, 235, resultHeaderY + 10, Graphics.TOP | Graphics.LEFT);

        drawActor(g, resultStars[0], 247, resultPanelY + 200);
        drawActor(g, resultStars[1], 334, resultPanelY + 200);
        drawActor(g, resultStars[2], 420, resultPanelY + 200);

        // 绘制3个按钮
        if (resultRetryPressed) {
            g.drawImage(retryButtonFrames[1], 210, resultPanelY + 375, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(retryButtonFrames[0], 210, resultPanelY + 375, Graphics.TOP | Graphics.LEFT);
        }
        if (resultLevelSelectPressed) {
            g.drawImage(levelSelectButtonFrames[1], 302, resultPanelY + 375, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(levelSelectButtonFrames[0], 302, resultPanelY + 375, Graphics.TOP | Graphics.LEFT);
        }
        if (resultNextPressed) {
            g.drawImage(nextLevelButtonFrames[1], 392, resultPanelY + 375, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(nextLevelButtonFrames[0], 392, resultPanelY + 375, Graphics.TOP | Graphics.LEFT);
        }

        if (resultButtonsShown) {
            drawActor(g, resultSprite, resultSpriteX + 297, 63);

            // 按星级依次播放星星动画
            if (levelStars[currentLevel] > 2) {
                if (resultStars[1].state == 1 && resultStars[1].frameIndex == 2) {
                    setState(resultStars[2], 1);
                }
                if (resultStars[2].state == 1 && resultStars[2].animationEnded) {
                    setState(resultStars[2], 2);
                }
            }
            if (levelStars[currentLevel] > 1) {
                if (resultStars[0].state == 1 && resultStars[0].frameIndex == 2) {
                    setState(resultStars[1], 1);
                }
                if (resultStars[1].state == 1 && resultStars[1].animationEnded) {
                    setState(resultStars[1], 2);
                }
            }
            if (levelStars[currentLevel] > 0) {
                if (resultStars[0].state == 1 && resultStars[0].animationEnded) {
                    setState(resultStars[0], 2);
                }
            }

            drawActor(g, levelClearSprite, 335, 270);
            if (levelClearSprite.state == 0 && levelClearSprite.animationEnded) {
                setState(levelClearSprite, 1);
            }

            // 分数逐步累加显示
            switch (tallyStep) {
                case 0:
                    if (tallyScore != score) {
                        // Each frame adds tallyIncrement, and the last step adds only what is left, so
                        // the counter lands exactly on score. For example, score 25 with
                        // tallyIncrement 10 shows 10, 20, 25. A score below the counter is reached in
                        // one step. A higher score is reached only if tallyIncrement is positive.
                        if (score - tallyScore < tallyIncrement) {
                            runningTotal += score - tallyScore;
                            tallyScore = score;
                        } else {
                            tallyScore += tallyIncrement;
                            runningTotal += tallyIncrement;
                        }
                    } else {
                        // Once score is reached, tallyScoreWait counts idle frames, and the fifth idle
                        // frame starts step 1.
                        tallyScoreWait++;
                        if (tallyScoreWait == 5) {
                            tallyStep = 1;
                            tallyTimeBonus = 0;
                            tallyTimeBonusWait = 0;
                        }
                    }
                    // The label and the number move about 9 px left for each extra digit so they
                    // stay centred. For 99 the label sits at 254, for 100 at 246 and for 1000 at
                    // 237. Five or more digits use the four-digit layout.
                    if (tallyScore > 999) {
                        g.drawImage(scoreRowLabel, 237, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, tallyScore, smallDigits, 357, 306, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, runningTotal, bigDigits, 292, 337, Graphics.TOP | Graphics.LEFT);
                    } else if (tallyScore > 99) {
                        g.drawImage(scoreRowLabel, 246, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, tallyScore, smallDigits, 366, 306, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, runningTotal, bigDigits, 303, 337, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(scoreRowLabel, 254, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, tallyScore, smallDigits, 374, 306, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, runningTotal, bigDigits, 314, 337, Graphics.TOP | Graphics.LEFT);
                    }
                    // A one-pixel rule drawn between the two rows of numbers.
                    g.setColor(0x0D5366);
                    g.fillRect(240, 333, 190, 1);
                    break;
                case 1:
                    // tallyScoreWait carries on from 5, so timeBonus starts counting on the fourth frame
                    // of this step. Until then only runningTotal is shown.
                    tallyScoreWait++;
                    if (tallyScoreWait > 8) {
                        if (tallyTimeBonus != timeBonus) {
                            if (timeBonus - tallyTimeBonus < tallyIncrement) {
                                runningTotal += timeBonus - tallyTimeBonus;
                                tallyTimeBonus = timeBonus;
                            } else {
                                tallyTimeBonus += tallyIncrement;
                                runningTotal += tallyIncrement;
                            }
                        } else {
                            // tallyTimeBonusWait counts idle frames after timeBonus is reached, and the sixth
                            // idle frame starts step 2. By then runningTotal equals score plus
                            // timeBonus.
                            tallyTimeBonusWait++;
                            if (tallyTimeBonusWait > 5) {
                                tallyStep = 2;
                                tallyScoreWait = 0;
                            }
                        }
                        if (tallyTimeBonus > 999) {
                            g.drawImage(timeBonusLabel, 237, 301, Graphics.TOP | Graphics.LEFT);
                            drawNumber(g, tallyTimeBonus, smallDigits, 357, 306, Graphics.TOP | Graphics.LEFT);
                        } else if (tallyTimeBonus > 99) {
                            g.drawImage(timeBonusLabel, 246, 301, Graphics.TOP | Graphics.LEFT);
                            drawNumber(g, tallyTimeBonus, smallDigits, 366, 306, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(timeBonusLabel, 254, 301, Graphics.TOP | Graphics.LEFT);
                            drawNumber(g, tallyTimeBonus, smallDigits, 374, 306, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (runningTotal > 999) {
                        drawNumber(g, runningTotal, bigDigits, 292, 337, Graphics.TOP | Graphics.LEFT);
                    } else if (runningTotal > 99) {
                        drawNumber(g, runningTotal, bigDigits, 303, 337, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawNumber(g, runningTotal, bigDigits, 314, 337, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0x0D5366);
                    g.fillRect(240, 333, 190, 1);
                    break;
                case 2:
                    // tallyTimeBonusWait carries on from 6, so the summary appears on the third frame of step
                    // 2 and then stays.
                    tallyTimeBonusWait++;
                    if (tallyTimeBonusWait > 8) {
                        g.drawImage(thisLevelLabel, 222, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, runningTotal, smallDigits, 342, 307, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(totalLabel, 222, 337, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, totalPoints, smallDigits, 342, 342, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
        }
    }

    // ===== 游戏结算 =====
    private void drawAllClearPanel(Graphics g) {
        PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);

        // While allClearPanelY is zero the panel stays still. Once it is non-zero the whole panel
        // moves down 60 px per frame.
        if (allClearPanelY != 0) {
            allClearPanelY += 60;
        }
        g.drawImage(allClearPanelImage, screenWidth / 2, screenHeight / 2 - allClearPanelImage.getHeight() / 2 + 20 + allClearPanelY, Graphics.TOP | Graphics.HCENTER);

        // Only the digit count of totalPickups picks the layout. totalTargetCount is placed at the same
        // position whatever its own width.
        if (totalPickups > 99) {
            g.drawImage(allClearLabel, 201, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalPickups, smallDigits, 352, allClearPanelY + 280, 0);
            g.drawImage(countUnitImage, 412, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);

            // 绘制 '/'
            g.drawImage(slashImage, 443, allClearPanelY + 278, Graphics.TOP | Graphics.LEFT);

            drawNumber(g, totalTargetCount, smallDigits, 460, allClearPanelY + 280, 0);

            g.drawImage(countUnitImage, 521, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(wzllImage, 552, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
        } else if (totalPickups > 9) {
            g.drawImage(allClearLabel, 206, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalPickups, smallDigits, 357, allClearPanelY + 280, 0);
            g.drawImage(countUnitImage, 398, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(slashImage, 429, allClearPanelY + 278, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalTargetCount, smallDigits, 446, allClearPanelY + 280, 0);
            g.drawImage(countUnitImage, 507, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(wzllImage, 538, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(allClearLabel, 216, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalPickups, smallDigits, 367, allClearPanelY + 280, 0);
            g.drawImage(countUnitImage, 389, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(slashImage, 420, allClearPanelY + 278, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalTargetCount, smallDigits, 437, allClearPanelY + 280, 0);
            g.drawImage(countUnitImage, 498, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(wzllImage, 529, allClearPanelY + 275, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(allClearTotalLabel, 240, allClearPanelY + 327, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, totalPoints, bigDigits, 349, allClearPanelY + 333, Graphics.TOP | Graphics.LEFT);

        if (allClearButtonPressed) {
            g.drawImage(levelSelectButtonFrames[1], 126, allClearPanelY + 341, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(levelSelectButtonFrames[0], 126, allClearPanelY + 341, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ===== 过场动画 =====
    private void drawStory(Graphics g) {
        g.drawImage(storyBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

        drawActor(g, jclsSprite, 735, 87);
        drawActor(g, storyBlockSprite, storyBlockX + 153, storyBlockY + 427);
        if (storyPickupShown) {
            drawActor(g, storyPickupSprite, 152, 211);
        }
        drawActor(g, storyObstacleSprite, 154, 48);
        drawActor(g, goalSprite, 482, 103);
        if (storyHeroShown) {
            drawActor(g, heroSprite, storyHeroX + 428, storyHeroY + 433);
        }
        // pickupEffectSprite takes storyPickupSprite's place at the same position once step 5 clears
        // storyPickupShown, and is drawn only while it is not paused.
        if (!storyPickupShown && !pickupEffectSprite.animationEnded) {
            drawActor(g, pickupEffectSprite, 152, 211);
        }
        g.drawImage(storyDialogBox, screenWidth / 2, screenHeight / 2 - storyDialogBox.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        // Only steps 0 to 7 draw a dialogue frame. Step 8 draws none.
        if (storyStep < 8) {
            g.drawImage(duihuaFrames[storyStep], screenWidth / 2, screenHeight / 2 - duihuaFrames[storyStep].getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }

        // storyStep is the step of the sequence, from 0 to 8, and storyStepFrame counts frames within that
        // step. Every step sets storyStepFrame back to 0 when it advances, so the frame numbers below
        // count from the start of the step.
        storyStepFrame++;
        switch (storyStep) {
            case 0:
                switch (storyStepFrame) {
                    // Frames 1 to 8 shake baoboImage sideways. From frame 9 to frame 40 it rests
                    // at offset 0.
                    case 1:
                        baoboShakeX = -3;
                        break;
                    case 2:
                        baoboShakeX = -6;
                        break;
                    case 3:
                        baoboShakeX = -3;
                        break;
                    case 4:
                        baoboShakeX = 0;
                        break;
                    case 5:
                        baoboShakeX = 2;
                        break;
                    case 6:
                        baoboShakeX = 4;
                        break;
                    case 7:
                        baoboShakeX = 2;
                        break;
                    case 8:
                        baoboShakeX = 0;
                        break;
                }
                g.drawImage(baoboImage, baoboShakeX + 550, 10, Graphics.TOP | Graphics.LEFT);
                if (storyStepFrame > 34) {
                    switch (storyStepFrame) {
                        // Frames 35 to 38 slide storyCharacterImage in from the lower left, 85 px across
                        // and 100 px up per frame. It overshoots upward by 5 px and settles by
                        // frame 41.
                        case 35:
                            storyCharacterX = -255;
                            storyCharacterY = 300;
                            break;
                        case 36:
                            storyCharacterX = -170;
                            storyCharacterY = 200;
                            break;
                        case 37:
                            storyCharacterX = -85;
                            storyCharacterY = 100;
                            break;
                        case 38:
                            storyCharacterX = 0;
                            storyCharacterY = -5;
                            break;
                        case 39:
                            storyCharacterY = 2;
                            break;
                        case 40:
                            storyCharacterY = -2;
                            break;
                        case 41:
                            storyCharacterY = 0;
                            // Frames 41 to 45 push the banner out to the right, and frame 45
                            // starts step 1.
                            baoboShakeX = -5;
                            break;
                        case 42:
                            baoboShakeX = -10;
                            break;
                        case 43:
                            baoboShakeX = 80;
                            break;
                        case 44:
                            baoboShakeX = 160;
                            break;
                        case 45:
                            baoboShakeX = 240;
                            storyStep++;
                            storyStepFrame = 0;
                            break;
                    }
                    g.drawImage(storyCharacterImage, storyCharacterX, storyCharacterY + 200, Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 1:
                switch (storyStepFrame) {
                    // baddImage slides in from 390 px left over frames 1 to 4 and jitters on
                    // frames 5 to 8. It slides back out on frames 36 to 39. Frames 40 to 42 send
                    // storyCharacterImage back the way it came, and frame 43 starts step 2.
                    case 1:
                        baddX = -390;
                        break;
                    case 2:
                        baddX = -300;
                        break;
                    case 3:
                        baddX = -200;
                        break;
                    case 4:
                        baddX = -100;
                        break;
                    case 5:
                        baddX = 1;
                        baddY = -2;
                        break;
                    case 6:
                        baddX = -2;
                        baddY = 2;
                        break;
                    case 7:
                        baddX = 1;
                        baddY = -2;
                        break;
                    case 8:
                        baddX = 0;
                        baddY = 0;
                        break;
                    case 36:
                        baddX = -100;
                        break;
                    case 37:
                        baddX = -200;
                        break;
                    case 38:
                        baddX = -300;
                        break;
                    case 39:
                        baddX = -390;
                        break;
                    case 40:
                        storyCharacterX = -85;
                        storyCharacterY = 100;
                        break;
                    case 41:
                        storyCharacterX = -170;
                        storyCharacterY = 200;
                        break;
                    case 42:
                        storyCharacterX = -255;
                        storyCharacterY = 300;
                        break;
                    case 43:
                        storyStep++;
                        storyStepFrame = 0;
                        break;
                }
                g.drawImage(storyCharacterImage, storyCharacterX, storyCharacterY + 200, Graphics.TOP | Graphics.LEFT);
                g.drawImage(baddImage, baddX + 210, baddY + 420, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                // Steps 2 and 3 are pauses of 26 frames each.
                if (storyStepFrame > 25) {
                    storyStep++;
                    storyStepFrame = 0;
                }
                break;

            case 3:
                if (storyStepFrame > 25) {
                    storyStep++;
                    storyStepFrame = 0;
                }
                drawActor(g, storyHandSprite, storyHandX + 660, storyHandY + 300);
                break;

            case 4:
                if (!storyHandSprite.animationEnded && storyHandSprite.state == 0) {
                    drawActor(g, storyHandSprite, storyHandX + 660, storyHandY + 300);
                } else if (storyHandSprite.state == 4) {
                    drawActor(g, storyHandSprite, storyHandX + 660, storyHandY + 300);
                }
                if (storyStepFrame == 15) {
                    setState(storyHandSprite, 0);
                }
                if (storyStepFrame > 23) {
                    if (storyStepFrame == 24) {
                        setState(heroSprite, 1);
                    }
                    if (heroSprite.state == 1 && heroSprite.animationEnded) {
                        setState(heroSprite, 2);
                    }
                    // 向左移动
                    if (heroSprite.state == 2) {
                        storyHeroX -= 20;
                        // These offsets move in fixed steps and are tested with ==, so they must
                        // start from 0. At -20 per frame storyHeroX reaches -220 after 11 frames.
                        // After that, both offsets move -5 per frame and reach -275 after 11 more.
                        // A step size that skips these values leaves the sprite moving.
                        if (storyHeroX == -220) {
                            setState(heroSprite, 6);
                        }
                    }
                    if (heroSprite.state == 6) {
                        storyHeroX -= 5;
                        storyBlockX -= 5;
                        if (storyHeroX == -275) {
                            setState(heroSprite, 0);
                        }
                    }
                }
                // Step 4 lasts 61 frames, however far the sprite animation above has got.
                if (storyStepFrame > 60) {
                    storyStep++;
                    storyStepFrame = 0;
                }
                break;

            case 5:
                if (storyStepFrame > 15) {
                    if (storyStepFrame == 16) {
                        storyHandX = -460;
                        storyHandY = 150;
                        setState(storyHandSprite, 2);
                    }
                    if (storyHandSprite.state == 2 && !storyHandSprite.animationEnded) {
                        drawActor(g, storyHandSprite, storyHandX + 660, storyHandY + 300);
                    }
                    if (storyStepFrame == 17) {
                        setState(heroSprite, 8);
                    }
                    if (heroSprite.state == 8 && heroSprite.animationEnded) {
                        setState(heroSprite, 9);
                    }
                    if (heroSprite.state == 9) {
                        storyHeroY -= 20;
                        // At -20 per frame, -180 comes after 9 frames. That clears
                        // storyPickupShown, which hides storyPickupSprite and lets pickupEffectSprite be drawn. -340
                        // comes after 17 frames, sets the offset back to -330 and ends step 5.
                        // This branch is the only way out of step 5.
                        if (storyHeroY == -180) {
                            storyPickupShown = false;
                            if (sfxEnabled) {
                                sfxPool3.playSound(0, 0, 0, MeteoroidActivity.instance);
                            }
                        }
                        if (storyHeroY == -340) {
                            storyHeroY = -330;
                            setState(heroSprite, 13);
                            storyStep++;
                            storyStepFrame = 0;
                        }
                    }
                }
                break;

            case 6:
                if (storyStepFrame > 35) {
                    setState(heroSprite, 7);
                    storyStep++;
                    storyStepFrame = 0;
                }
                break;

            case 7:
                if (storyStepFrame > 15) {
                    if (storyStepFrame == 16) {
                        storyHandX = -500;
                        storyHandY = -200;
                        setState(storyHandSprite, 1);
                    }
                    if (storyHandSprite.state == 1 && !storyHandSprite.animationEnded) {
                        drawActor(g, storyHandSprite, storyHandX + 660, storyHandY + 300);
                    }
                    if (storyStepFrame == 24) {
                        heroSprite.flipMode = 0;
                        setState(heroSprite, 1);
                    }
                    if (heroSprite.state == 1 && heroSprite.animationEnded) {
                        setState(heroSprite, 2);
                    }
                    if (heroSprite.state == 2) {
                        storyHeroX += 20;
                        // storyHeroX leaves step 4 at -275, so +20 per frame hits 45 after 16
                        // frames. It is then set to 55.
                        if (storyHeroX == 45) {
                            setState(heroSprite, 14);
                            heroSprite.flipMode = 1;
                            storyHeroX = 55;
                        }
                    }
                    if (storyStepFrame == 54) {
                        if (sfxEnabled) {
                            sfxPool5.playSound(0, 0, 0, MeteoroidActivity.instance);
                        }
                    }
                    if (heroSprite.state == 14 && heroSprite.animationEnded) {
                        setState(heroSprite, 4);
                        setState(goalSprite, 1);
                    }
                    if (goalSprite.state == 1 && goalSprite.animationEnded) {
                        setState(goalSprite, 2);
                    }
                    if (heroSprite.state == 4 && heroSprite.animationEnded) {
                        storyHeroShown = false;
                        storyStep++;
                        storyStepFrame = 0;
                        if (sfxEnabled) {
                            sfxPool1.playSound(0, 0, 0, MeteoroidActivity.instance);
                        }
                    }
                }
                break;

            case 8:
                switch (storyStepFrame) {
                    // titleLogoImage slides in from 600 px left, 150 px per frame, over frames 1 to 5.
                    // From frame 6, titleSprite eases from 120 px right of its rest position to
                    // 0 by frame 10.
                    case 1:
                        storyLogoX = -600;
                        break;
                    case 2:
                        storyLogoX = -450;
                        break;
                    case 3:
                        storyLogoX = -300;
                        break;
                    case 4:
                        storyLogoX = -150;
                        break;
                    case 5:
                        storyLogoX = 0;
                        break;
                    case 6:
                        storyTitleX = 120;
                        break;
                    case 7:
                        storyTitleX = 90;
                        setState(jclsSprite, 1);
                        break;
                    case 8:
                        storyTitleX = 60;
                        break;
                    case 9:
                        storyTitleX = 30;
                        break;
                    case 10:
                        storyTitleX = 0;
                        break;
                }
                if (jclsSprite.state == 1 && jclsSprite.animationEnded) {
                    setState(jclsSprite, 2);
                }
                // This full-screen image covers everything drawn earlier in the frame, so in step
                // 8 only the layers drawn after it show.
                g.drawImage(jchjbjImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawActor(g, jclsSprite, 735, 87);
                g.drawImage(titleLogoImage, screenWidth / 2 + storyLogoX, screenHeight / 2 - titleLogoImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                if (storyStepFrame > 5) {
                    drawActor(g, titleSprite, storyTitleX + 360, 220);
                }
                break;
        }
        if (skipPressed) {
            g.drawImage(skipButtonFrames[1], 675, 395, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(skipButtonFrames[0], 675, 395, Graphics.TOP | Graphics.LEFT);
        }

        // 过场结束：复位所有偏移并进入关卡
        if (storyStep == 8 && storyStepFrame == 50) {
            render(graphics);
            storyStep = 0;
            storyStepFrame = 0;
            baoboShakeX = 0;
            storyCharacterX = 0;
            storyCharacterY = 0;
            baddX = 0;
            baddY = 0;
            storyHeroX = 0;
            storyHeroY = 0;
            storyHandX = 0;
            storyHandY = 0;
            storyBlockX = 0;
            storyBlockY = 0;
            storyLogoX = 0;
            storyTitleX = 0;
            releaseAssets();
            storyPickupShown = true;
            storyHeroShown = true;
            loadLevel(currentLevel);
            hintMode = false;
            startTransition(3, false);
        }
    }

    // ===== 圆形渐变过渡：在加载图上挖出半径变化的透明圆 =====
    private void drawCircleTransition(Graphics g) {
        // This is built lazily on the first frame. It is built again after an opening finishes,
        // because that path sets loadingImage back to null.
        if (loadingImage == null) {
            loadingImage = loadImage("/loading.png");
            wipeBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            wipeCanvas = new Canvas();
            wipeCanvas.setBitmap(wipeBitmap);
            // The cast is chosen by the mutability flag, so loadImage must return one of these two
            // Android image classes.
            if (loadingImage.isMutable()) {
                loadingBitmap = ((AndroidMutableImage) loadingImage).getBitmap();
            } else {
                loadingBitmap = ((AndroidImmutableImage) loadingImage).getBitmap();
            }
            wipeCanvas.drawBitmap(loadingBitmap, 0.0F, 0.0F, null);
        }
        // g must be an AndroidDisplayGraphics, because the offscreen result is drawn straight onto
        // its canvas.
        Canvas canvas = ((AndroidDisplayGraphics) g).canvas;
        // The full loading image is drawn again every frame to cover last frame's hole before the
        // hole is cut at the new radius.
        wipeCanvas.drawBitmap(loadingBitmap, 0.0F, 0.0F, null);
        wipePaint = new Paint();
        wipePaint.setAlpha(0);
        // DST_IN keeps the destination only where the paint is opaque. A circle drawn with alpha 0
        // therefore clears the loading image inside the circle and leaves it unchanged outside, so
        // the game frame shows through a hole of radius wipeRadius.
        wipePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        wipePaint.setAntiAlias(true);
        wipeCanvas.drawCircle(screenWidth >> 1, screenHeight >> 1, wipeRadius, wipePaint);
        // Drawn before the radius steps on: the last opening frame drops the offscreen bitmaps.
        canvas.drawBitmap(wipeBitmap, 0.0F, 0.0F, null);
        if (!wipeOpening) {
            wipeRadius -= 30;
            // The closing shrinks 30 px per frame and clamps at 0. Clearing wipeClosing ends
            // the transition there.
            if (wipeRadius <= 0) {
                wipeRadius = 0;
                wipeClosing = false;
            }
        } else if (wipeOpening) {
            wipeRadius += 30;
            // The opening grows 30 px per frame, so from 0 it reaches 480 after 16 frames. The
            // offscreen bitmaps are then dropped, and the next call loads and builds them again.
            if (wipeRadius >= 480) {
                wipeRadius = 480;
                wipeOpening = false;
                loadingImage = null;
                wipeCanvas = null;
                wipeBitmap = null;
                loadingBitmap = null;
                wipePaint = null;
            }
        }
    }


    /*
     * Final board screen built on GameScreen2. It holds the images and sprites for each screen state,
     * and releaseAssets drops the set that belongs to the state being left.
     */
    // Checks the moving pieces against the board edges and the other pieces they touch
    private void sweepMovingPieces() {
        // Each box is rebuilt from the sprite's centre: x and y minus 27, 55 wide and 55
        // high. A piece centred at (255, 159) covers x 228..283 and y 132..187.
        for (int i = 0; i < this.sweepMovers.size(); i++) {
            GameState mover = (GameState) this.sweepMovers.get(i);
            mover.bounds[0] = mover.x - 27;
            mover.bounds[1] = mover.y - 27;
            mover.bounds[2] = cellWidth;
            mover.bounds[3] = cellHeight;
            int ii = 0;
            // Only directions flagged in moveDirections are tested: index 0 tests the top edge, 1 the
            // bottom, 2 the left, 3 the right. Reaching that edge snaps every moved piece and
            // clears moving.
            while (ii < moveDirections.length) {
                if (moveDirections[ii]) {
                    switch (ii) {
                        case 0:
                            if (mover.bounds[1] <= boardY) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            // Bottom edge is boardY plus 8 rows, 462 with the defaults. The test
                            // is inclusive, so a box touching the edge already counts.
                            if (mover.bounds[1] + mover.bounds[3] >= boardY + (cellHeight * 8)) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (mover.bounds[0] <= boardX) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            if (mover.bounds[0] + mover.bounds[2] >= boardX + (cellWidth * 10)) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                break;
                            }
                    }
                }
                ii++;
            }
            // Inclusive overlap test, so boxes that only share an edge still collide. Targets
            // whose kind value has no case here are passed over.
            for (int j = 0; j < this.sweepTargets.size(); j++) {
                GameState target = (GameState) this.sweepTargets.get(j);
                target.bounds[0] = target.x - 27;
                target.bounds[1] = target.y - 27;
                target.bounds[2] = cellWidth;
                target.bounds[3] = cellHeight;
                if (mover.bounds[0] + mover.bounds[2] >= target.bounds[0] && mover.bounds[0] <= target.bounds[0] + target.bounds[2] && mover.bounds[1] + mover.bounds[3] >= target.bounds[1] && mover.bounds[1] <= target.bounds[1] + target.bounds[3]) {
                    switch (target.kind) {
                        // Collectible: it leaves the target list, its cell is cleared, and a
                        // lailao sprite is placed at the cell centre. It is worth 500 points and
                        // one bonus.
                        case 2:
                            this.sweepTargets.remove(j);
                            j--;
                            clearCell(target.row, target.column);
                            GameData lailaoData = new GameData(new String[] {"dongbian/img_lailao.png"});
                            loadSprite(lailaoData, "dongbian/img_lailao.dat");
                            GameState lailaoSprite = new GameState();
                            lailaoSprite.setData(lailaoData);
                            // Cell centre from grid position, with column as the column and row
                            // as the row. Column 3, row 2 gives x = 3*55 + 63 + 27 = 255 and y =
                            // 2*55 + 22 + 27 = 159.
                            lailaoSprite.x = (target.column * cellWidth) + boardX + (cellWidth / 2);
                            lailaoSprite.y = (target.row * cellHeight) + boardY + (cellHeight / 2);
                            this.pickupEffects.add(lailaoSprite);
                            this.pickupCount++;
                            this.score += 500;
                            setState(this.cdlailaoSprite, 1);
                            if (sfxEnabled) {
                                sfxPool3.playSound(0, 0, 0, MeteoroidActivity.instance);
                                break;
                            }
                            break;
                        // Always blocks, whatever the moving piece is.
                        case 3:
                            moveSprites();
                            this.moving = false;
                            break;
                        // Only a piece with kind 1 gets past a kind-4 target. It stops without
                        // snapping, requests a bounce, zeroes its step and turns hintMode off.
                        // Any other piece is blocked and snapped.
                        case 4:
                            if (mover.kind != 1) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                this.bounceRequested = true;
                                mover.moveStep = 0;
                                this.moving = false;
                                hintMode = false;
                                break;
                            }
                        // Picked up like case 2, but it only sets goalUnlocked and leaves the score
                        // alone.
                        case 5:
                            this.sweepTargets.remove(j);
                            j--;
                            clearCell(target.row, target.column);
                            this.goalUnlocked = true;
                            if (sfxEnabled) {
                                sfxPool6.playSound(0, 0, 0, MeteoroidActivity.instance);
                                break;
                            }
                            break;
                        // Pushable: the target joins the front of sweepMovers and takes the
                        // pusher's step, -11 for directions 0 and 2 and +11 for 1 and 3. The
                        // recursive call then rechecks the enlarged group. Each level moves one
                        // entry out of sweepTargets, so depth is at most the number of targets.
                        case 6:
                            // A push made by a kind-1 piece also sets heroPushing.
                            if (mover.kind == 1) {
                                this.heroPushing = true;
                            }
                            this.sweepMovers.add(0, target);
                            this.sweepTargets.remove(j);
                            for (int dir = 0; dir < moveDirections.length; dir++) {
                                if (moveDirections[dir]) {
                                    switch (dir) {
                                        case 0:
                                            mover.moveStep = -11;
                                            target.moveStep = -11;
                                            break;
                                        case 1:
                                            mover.moveStep = 11;
                                            target.moveStep = 11;
                                            break;
                                        case 2:
                                            mover.moveStep = -11;
                                            target.moveStep = -11;
                                            break;
                                        case 3:
                                            mover.moveStep = 11;
                                            target.moveStep = 11;
                                            break;
                                    }
                                }
                            }
                            sweepMovingPieces();
                            break;
                        // Only a kind-1 piece enters a kind-7 target; others are blocked.
                        // Entering sets enteredPortal plus one flag recording which target was hit.
                        // moveSprites later places the piece relative to that target's partner.
                        case 7:
                            if (mover.kind != 1) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                this.enteredPortal = true;
                                this.moving = false;
                                if (sfxEnabled) {
                                    sfxPool4.playSound(0, 0, 0, MeteoroidActivity.instance);
                                }
                                // portalA pairs with portalAPartner, and portalB with portalBPartner.
                                // Hitting portalA sets enteredPortalA, which moveSprites resolves from
                                // portalAPartner's cell, and the reverse holds for each pair. Exactly
                                // one of the four flags is left set.
                                if (target == this.portalA) {
                                    this.enteredPortalA = true;
                                    this.enteredPortalAPartner = false;
                                    this.enteredPortalB = false;
                                    this.enteredPortalBPartner = false;
                                    break;
                                } else if (target == this.portalAPartner) {
                                    this.enteredPortalAPartner = true;
                                    this.enteredPortalA = false;
                                    this.enteredPortalB = false;
                                    this.enteredPortalBPartner = false;
                                    break;
                                } else if (target == this.portalB) {
                                    this.enteredPortalB = true;
                                    this.enteredPortalBPartner = false;
                                    this.enteredPortalA = false;
                                    this.enteredPortalAPartner = false;
                                    break;
                                } else if (target == this.portalBPartner) {
                                    this.enteredPortalBPartner = true;
                                    this.enteredPortalA = false;
                                    this.enteredPortalAPartner = false;
                                    this.enteredPortalB = false;
                                    break;
                                } else {
                                    // continue applies to the target loop, so an unpaired kind-7
                                    // target is ignored. No path of case 7 falls into case 8.
                                    continue;
                                }
                            }
                        case 8:
                            moveSprites();
                            this.moving = false;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Same sweep as sweepMovingPieces for moveStartMovers against moveStartTargets, but most contacts end the
     * round: moveBlocked is set and heroPushing cleared instead of snapping pieces.
     */
    private void sweepMoveStart() {
        for (int i = 0; i < this.moveStartMovers.size(); i++) {
            GameState mover = (GameState) this.moveStartMovers.get(i);
            mover.bounds[0] = mover.x - 27;
            mover.bounds[1] = mover.y - 27;
            mover.bounds[2] = cellWidth;
            mover.bounds[3] = cellHeight;
            int ii = 0;
            while (ii < moveDirections.length) {
                if (moveDirections[ii]) {
                    switch (ii) {
                        case 0:
                            if (mover.bounds[1] <= boardY) {
                                this.moveBlocked = true;
                                this.heroPushing = false;
                                // Only the direction that reached an edge is cleared, so later
                                // pieces in this pass skip that edge test.
                                moveDirections[ii] = false;
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            if (mover.bounds[1] + mover.bounds[3] >= boardY + (cellHeight * 8)) {
                                this.moveBlocked = true;
                                this.heroPushing = false;
                                moveDirections[ii] = false;
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (mover.bounds[0] <= boardX) {
                                this.moveBlocked = true;
                                this.heroPushing = false;
                                moveDirections[ii] = false;
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            if (mover.bounds[0] + mover.bounds[2] >= boardX + (cellWidth * 10)) {
                                this.moveBlocked = true;
                                this.heroPushing = false;
                                moveDirections[ii] = false;
                                break;
                            } else {
                                break;
                            }
                    }
                }
                ii++;
            }
            for (int j = 0; j < this.moveStartTargets.size(); j++) {
                GameState target = (GameState) this.moveStartTargets.get(j);
                target.bounds[0] = target.x - 27;
                target.bounds[1] = target.y - 27;
                target.bounds[2] = cellWidth;
                target.bounds[3] = cellHeight;
                if (mover.bounds[0] + mover.bounds[2] >= target.bounds[0] && mover.bounds[0] <= target.bounds[0] + target.bounds[2] && mover.bounds[1] + mover.bounds[3] >= target.bounds[1] && mover.bounds[1] <= target.bounds[1] + target.bounds[3]) {
                    switch (target.kind) {
                        // Hazards 3 and 8 clear every direction flag, which disables all edge
                        // tests for the rest of this pass.
                        case 3:
                            this.moveBlocked = true;
                            this.heroPushing = false;
                            for (int dir = 0; dir < moveDirections.length; dir++) {
                                moveDirections[dir] = false;
                            }
                            break;
                        // A kind-1 piece is not ended by a kind-4 target; it requests a bounce
                        // and turns hintMode off.
                        case 4:
                            if (mover.kind != 1) {
                                this.moveBlocked = true;
                                this.heroPushing = false;
                                for (int dir = 0; dir < moveDirections.length; dir++) {
                                    moveDirections[dir] = false;
                                }
                                break;
                            } else {
                                this.bounceRequested = true;
                                hintMode = false;
                                break;
                            }
                        // Push, as in sweepMovingPieces; recursion depth is bounded by the size of
                        // moveStartTargets.
                        case 6:
                            if (mover.kind == 1) {
                                this.heroPushing = true;
                            }
                            this.moveStartMovers.add(0, target);
                            this.moveStartTargets.remove(j);
                            sweepMoveStart();
                            break;
                        // Blocking here snaps sweepMovers, not moveStartMovers, because moveSprites only
                        // walks sweepMovers.
                        case 7:
                            if (mover.kind != 1) {
                                moveSprites();
                                break;
                            } else {
                                this.enteredPortal = true;
                                if (sfxEnabled) {
                                    sfxPool4.playSound(0, 0, 0, MeteoroidActivity.instance);
                                }
                                if (target == this.portalA) {
                                    this.enteredPortalA = true;
                                    this.enteredPortalAPartner = false;
                                    this.enteredPortalB = false;
                                    this.enteredPortalBPartner = false;
                                    break;
                                } else if (target == this.portalAPartner) {
                                    this.enteredPortalAPartner = true;
                                    this.enteredPortalA = false;
                                    this.enteredPortalB = false;
                                    this.enteredPortalBPartner = false;
                                    break;
                                } else if (target == this.portalB) {
                                    this.enteredPortalB = true;
                                    this.enteredPortalBPartner = false;
                                    this.enteredPortalA = false;
                                    this.enteredPortalAPartner = false;
                                    break;
                                } else if (target == this.portalBPartner) {
                                    this.enteredPortalBPartner = true;
                                    this.enteredPortalA = false;
                                    this.enteredPortalAPartner = false;
                                    this.enteredPortalB = false;
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        case 8:
                            this.moveBlocked = true;
                            this.heroPushing = false;
                            for (int dir = 0; dir < moveDirections.length; dir++) {
                                moveDirections[dir] = false;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Third sweep, hazardProbes against hazardTargets. Every contact that ends the round also calls
     * clearPortalFlag and then moveSprites.
     */
    private void collideWithHazards() {
        for (int i = 0; i < this.hazardProbes.size(); i++) {
            GameState mover = (GameState) this.hazardProbes.get(i);
            mover.bounds[0] = mover.x - 27;
            mover.bounds[1] = mover.y - 27;
            mover.bounds[2] = cellWidth;
            mover.bounds[3] = cellHeight;
            int ii = 0;
            while (ii < moveDirections.length) {
                if (moveDirections[ii]) {
                    switch (ii) {
                        case 0:
                            if (mover.bounds[1] <= boardY) {
                                this.moveBlocked = true;
                                this.heroPushing = false;
                                moveDirections[ii] = false;
                                clearPortalFlag();
                                moveSprites();
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            if (mover.bounds[1] + mover.bounds[3] >= boardY + (cellHeight * 8)) {
                                this.moveBlocked = true;
                                this.heroPushing = false;
                                moveDirections[ii] = false;
                                clearPortalFlag();
                                moveSprites();
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (mover.bounds[0] <= boardX) {
                                this.moveBlocked = true;
                                this.heroPushing = false;
                                moveDirections[ii] = false;
                                clearPortalFlag();
                                moveSprites();
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            if (mover.bounds[0] + mover.bounds[2] >= boardX + (cellWidth * 10)) {
                                this.moveBlocked = true;
                                this.heroPushing = false;
                                moveDirections[ii] = false;
                                clearPortalFlag();
                                moveSprites();
                                break;
                            } else {
                                break;
                            }
                    }
                }
                ii++;
            }
            for (int j = 0; j < this.hazardTargets.size(); j++) {
                GameState target = (GameState) this.hazardTargets.get(j);
                target.bounds[0] = target.x - 27;
                target.bounds[1] = target.y - 27;
                target.bounds[2] = cellWidth;
                target.bounds[3] = cellHeight;
                if (mover.bounds[0] + mover.bounds[2] >= target.bounds[0] && mover.bounds[0] <= target.bounds[0] + target.bounds[2] && mover.bounds[1] + mover.bounds[3] >= target.bounds[1] && mover.bounds[1] <= target.bounds[1] + target.bounds[3]) {
                    switch (target.kind) {
                        case 3:
                            this.moveBlocked = true;
                            this.heroPushing = false;
                            for (int i3 = 0; i3 < moveDirections.length; i3++) {
                                moveDirections[i3] = false;
                            }
                            clearPortalFlag();
                            moveSprites();
                            break;
                        case 4:
                            if (mover.kind != 1) {
                                // A kind-7 piece passes kind-4 targets untouched. A kind-1
                                // piece requests a bounce without ending the round. Any other
                                // piece ends it.
                                if (mover.kind != 7) {
                                    this.moveBlocked = true;
                                    this.heroPushing = false;
                                    clearPortalFlag();
                                    moveSprites();
                                    for (int i4 = 0; i4 < moveDirections.length; i4++) {
                                        moveDirections[i4] = false;
                                    }
                                    break;
                                }
                            } else {
                                this.bounceRequested = true;
                                break;
                            }
                            break;
                        // Push; recursion depth is bounded by the size of hazardTargets.
                        case 6:
                            if (mover.kind == 1) {
                                this.heroPushing = true;
                            }
                            this.hazardProbes.add(0, target);
                            this.hazardTargets.remove(j);
                            collideWithHazards();
                            break;
                        case 8:
                            this.moveBlocked = true;
                            this.heroPushing = false;
                            clearPortalFlag();
                            moveSprites();
                            for (int i5 = 0; i5 < moveDirections.length; i5++) {
                                moveDirections[i5] = false;
                            }
                            break;
                    }
                }
            }
        }
    }

    // Snaps each moved piece to the grid cell it ended in and updates the board bookkeeping
    private void moveSprites() {
        // The column shifts by (x - moveStartX) /
        // cellWidth and the row by (y - moveStartY) / cellHeight. With moveStartX 255 and x 365,
        // (255 - 365) / 55 = -2, so column 3 becomes 5. Integer division truncates toward zero, so
        // a 100-pixel shift moves one cell.
        for (int i = 0; i < this.sweepMovers.size(); i++) {
            GameState sprite = (GameState) this.sweepMovers.get(i);
            int y = sprite.row;
            int x = sprite.column;
            // A kind-1 piece ends the move: moveBlocked is set, and heroPushing and all direction
            // flags are cleared. If a pairing flag is set, the offset is applied from the partner
            // sprite's cell instead of the piece's own. The flag is then cleared so it applies
            // once.
            if (sprite.kind == 1) {
                this.moveBlocked = true;
                this.heroPushing = false;
                for (int dir = 0; dir < moveDirections.length; dir++) {
                    moveDirections[dir] = false;
                }
                if (this.enteredPortalA) {
                    // The > and < branches compute the same formula, since the sign of the
                    // difference carries the direction. Horizontal offsets are checked before
                    // vertical ones, and equal coordinates leave the cell unchanged.
                    if (sprite.moveStartX > sprite.x) {
                        y = this.portalAPartner.row;
                        x = this.portalAPartner.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                    } else if (sprite.moveStartX < sprite.x) {
                        y = this.portalAPartner.row;
                        x = this.portalAPartner.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                    } else if (sprite.moveStartY > sprite.y) {
                        y = this.portalAPartner.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                        x = this.portalAPartner.column;
                    } else if (sprite.moveStartY < sprite.y) {
                        y = this.portalAPartner.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                        x = this.portalAPartner.column;
                    }
                    this.enteredPortalA = false;
                } else if (this.enteredPortalAPartner) {
                    if (sprite.moveStartX > sprite.x) {
                        y = this.portalA.row;
                        x = this.portalA.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                    } else if (sprite.moveStartX < sprite.x) {
                        y = this.portalA.row;
                        x = this.portalA.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                    } else if (sprite.moveStartY > sprite.y) {
                        y = this.portalA.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                        x = this.portalA.column;
                    } else if (sprite.moveStartY < sprite.y) {
                        y = this.portalA.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                        x = this.portalA.column;
                    }
                    this.enteredPortalAPartner = false;
                } else if (this.enteredPortalB) {
                    if (sprite.moveStartX > sprite.x) {
                        y = this.portalBPartner.row;
                        x = this.portalBPartner.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                    } else if (sprite.moveStartX < sprite.x) {
                        y = this.portalBPartner.row;
                        x = this.portalBPartner.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                    } else if (sprite.moveStartY > sprite.y) {
                        y = this.portalBPartner.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                        x = this.portalBPartner.column;
                    } else if (sprite.moveStartY < sprite.y) {
                        y = this.portalBPartner.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                        x = this.portalBPartner.column;
                    }
                    this.enteredPortalB = false;
                } else if (this.enteredPortalBPartner) {
                    if (sprite.moveStartX > sprite.x) {
                        y = this.portalB.row;
                        x = this.portalB.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                    } else if (sprite.moveStartX < sprite.x) {
                        y = this.portalB.row;
                        x = this.portalB.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                    } else if (sprite.moveStartY > sprite.y) {
                        y = this.portalB.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                        x = this.portalB.column;
                    } else if (sprite.moveStartY < sprite.y) {
                        y = this.portalB.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                        x = this.portalB.column;
                    }
                    this.enteredPortalBPartner = false;
                } else if (sprite.moveStartX > sprite.x) {
                    y = sprite.row;
                    x = sprite.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                } else if (sprite.moveStartX < sprite.x) {
                    y = sprite.row;
                    x = sprite.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                } else if (sprite.moveStartY > sprite.y) {
                    y = sprite.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                    x = sprite.column;
                } else if (sprite.moveStartY < sprite.y) {
                    y = sprite.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                    x = sprite.column;
                }
            } else {
                if (sprite.moveStartX > sprite.x) {
                    y = sprite.row;
                    x = sprite.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                } else if (sprite.moveStartX < sprite.x) {
                    y = sprite.row;
                    x = sprite.column - ((sprite.moveStartX - sprite.x) / cellWidth);
                } else if (sprite.moveStartY > sprite.y) {
                    y = sprite.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                    x = sprite.column;
                } else if (sprite.moveStartY < sprite.y) {
                    y = sprite.row - ((sprite.moveStartY - sprite.y) / cellHeight);
                    x = sprite.column;
                }
            }
            int oldY = sprite.row;
            int oldX = sprite.column;
            int slot = sprite.cellSlot;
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
                this.spriteMap.put((y * 10) + x + 1, sprite);
                this.cellCodes[slot] = x + (y * 10) + 1;
                // The keys differ here because of the guard above, so putting the new key before
                // removing the old one loses nothing.
                this.spriteMap.remove((oldY * 10) + oldX + 1);
                levelGrid[oldY][oldX] = 0;
                // One-shot, because hintAdvancePending is cleared before the scan. The scan looks for level
                // cells of value 1 whose row*10 + col (without the +1) equals the next hintCells
                // entry. For each match it moves the marker onto the piece and picks a frame from
                // hintDirections.
                if (sprite.kind == 1 && hintMode && hintAdvancePending) {
                    hintAdvancePending = false;
                    for (int row = 0; row < levelGrid.length; row++) {
                        for (int col = 0; col < levelGrid[row].length; col++) {
                            if (levelGrid[row][col] == 1 && (row * 10) + col == hintCells[hintStep + 1]) {
                                this.hintMarkerSprite.x = sprite.x;
                                this.hintMarkerSprite.y = sprite.y;
                                // hintCells is read at hintStep + 1 before this increment and
                                // hintDirections at the new hintStep, so both refer to the same entry.
                                // Values 1..4 select frames 0..3; any other value leaves the
                                // marker's frame as it was.
                                hintStep++;
                                switch (hintDirections[hintStep]) {
                                    case 1:
                                        setState(this.hintMarkerSprite, 0);
                                        break;
                                    case 2:
                                        setState(this.hintMarkerSprite, 1);
                                        break;
                                    case 3:
                                        setState(this.hintMarkerSprite, 2);
                                        break;
                                    case 4:
                                        setState(this.hintMarkerSprite, 3);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // Every moved piece's step is zeroed, even when its cell did not change.
            sprite.moveStep = 0;
        }
    }

    // Releases the resources of the current screen state
    public final void releaseAssets() {
        // Only references are dropped; the objects become collectable once nothing else holds
        // them. States without a case release nothing. Some fields are cleared by more than one
        // state (goalSprite, heroSprite, backButtonFrames, titleLogoImage, titleSprite), so leaving any
        // of those states drops them.
        switch (state) {
            case 1:
                this.musicOffFrames = null;
                this.musicOnFrames = null;
                this.soundOffFrames = null;
                this.soundOnFrames = null;
                this.helpButtonFrames = null;
                this.titleLogoImage = null;
                this.titleBackground = null;
                this.startButtonFrames = null;
                this.titleShopFrames = null;
                this.titleArtImage = null;
                this.psbImage = null;
                this.titleSprite = null;
                this.exitButtonFrames = null;
                break;
            case 2:
                this.levelSelectBackground = null;
                this.dgbjFrames = null;
                this.dgtbFrames = null;
                this.pageFooterFrames = null;
                this.levelTileFrames = null;
                this.lockedTileImage = null;
                this.backButtonFrames = null;
                this.levelNumberDigits = null;
                this.starEmptyImage = null;
                this.starFullImage = null;
                this.pageArrowImage = null;
                break;
            case 3:
                // With a dialog open, the level sprites, most board images, the shop and time-up
                // art and the spriteMap entries stay loaded; only the second group below is
                // released, and the resume path of onEvent(3) loads it again.
                if (!this.helpFromPause) {
                    this.gameSoundOnFrames = null;
                    this.gameSoundOffFrames = null;
                    this.gameMusicOnFrames = null;
                    this.gameMusicOffFrames = null;
                    this.caidanFrames = null;
                    this.conlaiFrames = null;
                    this.cgImage = null;
                    this.sidePanelImage = null;
                    this.scoreBoxImage = null;
                    this.scoreLabelImage = null;
                    this.levelLabelImage = null;
                    this.cdlailaoSprite = null;
                    this.hudDigits = null;
                    this.scoreDigits = null;
                    this.cdtImage = null;
                    this.itemButtonFrames = null;
                    this.lifeIcons = null;
                    this.clockResetSprite = null;
                    this.itemIcon = null;
                    this.extraLivesIcon = null;
                    this.warningDigits = null;
                    this.extraLivesDigits = null;
                    this.itemCountDigits = null;
                    this.goalSprite = null;
                    this.goalLockSprite = null;
                    this.heroSprite = null;
                    this.portalA = null;
                    this.portalAPartner = null;
                    this.portalB = null;
                    this.portalBPartner = null;
                    this.downArrowImage = null;
                    this.ddzlImage = null;
                    this.jtzImage = null;
                    this.sjysImage = null;
                    this.xyyskqImage = null;
                    this.blydImage = null;
                    this.kytdImage = null;
                    this.csdImage = null;
                    // Cleared rather than nulled, so the same map object stays usable when the
                    // next level is built.
                    this.spriteMap.clear();
                    this.pauseRestartFrames = null;
                    this.pauseLevelSelectFrames = null;
                    this.closeButtonFrames = null;
                    this.pauseLabelImage = null;
                    this.pausePanelImage = null;
                    this.okButtonImage = null;
                    this.cancelButtonImage = null;
                    this.confirmLeaveSprite = null;
                    this.pauseHelpFrames = null;
                    this.shopButtonFrames = null;
                    this.resultStars = null;
                    this.resultSprite = null;
                    this.resultPanelImage = null;
                    this.resultHeaderImage = null;
                    this.levelClearSprite = null;
                    this.scoreRowLabel = null;
                    this.timeBonusLabel = null;
                    this.thisLevelLabel = null;
                    this.totalLabel = null;
                    this.smallDigits = null;
                    this.bigDigits = null;
                    this.levelSelectButtonFrames = null;
                    this.nextLevelButtonFrames = null;
                    this.retryButtonFrames = null;
                    this.allClearPanelImage = null;
                    this.slashImage = null;
                    this.countUnitImage = null;
                    this.wzllImage = null;
                    this.allClearLabel = null;
                    this.allClearTotalLabel = null;
                    this.timeUpDialogImage = null;
                    this.maiFrames = null;
                    this.shopBackground = null;
                    this.buyButtonFrames = null;
                    this.livesCardFrames = null;
                    this.hintsCardFrames = null;
                    break;
                } else {
                    this.cgImage = null;
                    this.pauseRestartFrames = null;
                    this.pauseLevelSelectFrames = null;
                    this.closeButtonFrames = null;
                    this.pauseHelpFrames = null;
                    this.pauseLabelImage = null;
                    this.pausePanelImage = null;
                    this.okButtonImage = null;
                    this.cancelButtonImage = null;
                    this.confirmLeaveSprite = null;
                    this.resultStars = null;
                    this.resultSprite = null;
                    this.resultPanelImage = null;
                    this.resultHeaderImage = null;
                    this.levelClearSprite = null;
                    this.scoreRowLabel = null;
                    this.timeBonusLabel = null;
                    this.thisLevelLabel = null;
                    this.totalLabel = null;
                    this.smallDigits = null;
                    this.bigDigits = null;
                    this.levelSelectButtonFrames = null;
                    this.nextLevelButtonFrames = null;
                    this.retryButtonFrames = null;
                    this.allClearPanelImage = null;
                    this.slashImage = null;
                    this.countUnitImage = null;
                    this.wzllImage = null;
                    this.allClearLabel = null;
                    this.allClearTotalLabel = null;
                    break;
                }
            case 4:
                this.storyDialogBox = null;
                this.storyCharacterImage = null;
                this.titleLogoImage = null;
                this.titleSprite = null;
                this.storyBackground = null;
                this.jchjbjImage = null;
                this.skipButtonFrames = null;
                this.duihuaFrames = null;
                this.baoboImage = null;
                this.baddImage = null;
                this.jclsSprite = null;
                this.storyHandSprite = null;
                this.storyBlockSprite = null;
                this.storyPickupSprite = null;
                this.storyObstacleSprite = null;
                this.heroSprite = null;
                this.pickupEffectSprite = null;
                this.goalSprite = null;
                break;
            case 5:
                this.helpPanel = null;
                this.helpMenuItems = null;
                this.helpImages = null;
                this.helpFrames = null;
                this.helpContentImages = null;
                this.backButtonFrames = null;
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
			if (musicOffFrames == null) {
				musicOffFrames = new Image[2];
				for (byte i = 0; i < musicOffFrames.length; i++) {
					musicOffFrames[i] = loadImage("img_fmyyg" + i + ".png");
				}
			}
			if (musicOnFrames == null) {
				musicOnFrames = new Image[2];
				for (byte i = 0; i < musicOnFrames.length; i++) {
					musicOnFrames[i] = loadImage("img_fmyyk" + i + ".png");
				}
			}
			if (soundOffFrames == null) {
				soundOffFrames = new Image[2];
				for (byte i = 0; i < soundOffFrames.length; i++) {
					soundOffFrames[i] = loadImage("img_fmyxg" + i + ".png");
				}
			}
			if (soundOnFrames == null) {
				soundOnFrames = new Image[2];
				for (byte i = 0; i < soundOnFrames.length; i++) {
					soundOnFrames[i] = loadImage("img_fmyxk" + i + ".png");
				}
			}
			if (helpButtonFrames == null) {
				helpButtonFrames = new Image[2];
				for (byte i = 0; i < helpButtonFrames.length; i++) {
					helpButtonFrames[i] = loadImage("img_fmbz" + i + ".png");
				}
			}
			if (titleShopFrames == null) {
				titleShopFrames = new Image[2];
				for (byte i = 0; i < titleShopFrames.length; i++) {
					titleShopFrames[i] = loadImage("img_shop" + i + ".png");
				}
			}
			if (startButtonFrames == null) {
				startButtonFrames = new Image[2];
				for (byte i = 0; i < startButtonFrames.length; i++) {
					startButtonFrames[i] = loadImage("img_ks" + i + ".png");
				}
			}
			if (titleLogoImage == null) {
				titleLogoImage = loadImage("img_fmm.png");
			}
			if (titleBackground == null) {
				titleBackground = loadImage("img_fmbj.png");
			}
			if (titleArtImage == null) {
				titleArtImage = loadImage("img_mz.png");
			}
			if (psbImage == null) {
				psbImage = loadImage("img_psb.png");
			}
			if (exitButtonFrames == null) {
				exitButtonFrames = new Image[2];
				for (byte i = 0; i < exitButtonFrames.length; i++) {
					exitButtonFrames[i] = loadImage("img_fmtc" + i + ".png");
				}
			}
			if (titleSprite == null) {
				GameData data;
				// Each sprite pairs a PNG sheet with its .dat description. loadSprite fills data
				// before setData hands it to the sprite.
				data = new GameData(new String[] { "dongbian/img_fmls.png" });
				loadSprite(data, "dongbian/img_fmls.dat");
				titleSprite = new GameState();
				titleSprite.setData(data);
			}
			break;

		case 2:
			// Opening the level picker resets currentLevel to 0, and -1 in lastUnlockedLevel means
			// no level is chosen yet.
			currentLevel = 0;
			pageSnappedBack = false;
			lastUnlockedLevel = -1;
			if (levelSelectBackground == null) {
				levelSelectBackground = loadImage("img_xgbj.png");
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
			if (pageFooterFrames == null) {
				pageFooterFrames = new Image[3];
				for (byte i = 0; i < pageFooterFrames.length; i++) {
					pageFooterFrames[i] = loadImage("img_xgmz" + i + ".png");
				}
			}
			if (lockedTileImage == null) {
				lockedTileImage = loadImage("img_kxgg0.png");
			}
			if (levelTileFrames == null) {
				levelTileFrames = new Image[2];
				for (byte i = 0; i < levelTileFrames.length; i++) {
					levelTileFrames[i] = loadImage("img_kxgk" + i + ".png");
				}
			}
			if (backButtonFrames == null) {
				backButtonFrames = new Image[2];
				for (byte i = 0; i < backButtonFrames.length; i++) {
					backButtonFrames[i] = loadImage("img_xgfh" + i + ".png");
				}
			}
			if (levelNumberDigits == null) {
				levelNumberDigits = loadImage("img_gqsz.png");
			}
			if (starEmptyImage == null) {
				starEmptyImage = loadImage("img_hx.png");
			}
			if (starFullImage == null) {
				starFullImage = loadImage("img_lx.png");
			}
			if (pageArrowImage == null) {
				pageArrowImage = loadImage("img_xgjt.png");
			}
			break;

		case 3:
			// A fresh start resets the counters and rebuilds the board. While resuming (helpFromPause), the
			// counters, the board and cellCodes are kept, and control jumps past the break below
			// to the shared loads.
			if (!helpFromPause) {
				portalA = null;
				portalAPartner = null;
				portalB = null;
				portalBPartner = null;
				targetCellCount = 0;
				score = 0;
				timeBonus = 0;
				pickupCount = 0;
				hintStep = 0;
				// hintStep must be 0 before the board scan, because the hint branch reads
				// hintDirections[hintStep].
				swipeAllowed = true;
				// A restart during a slide must not carry on the last move's direction or sweep.
				java.util.Arrays.fill(moveDirections, false);
				moving = false;
				if (clockResetSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/heart.png" });
					loadSprite(data, "dongbian/heart.dat");
					clockResetSprite = new GameState();
					clockResetSprite.setData(data);
				}
				// All four hearts share one GameData. clockResetSprite above loads its own copy.
				if (lifeIcons == null) {
					lifeIcons = new GameState[4];
					GameData data;
					data = new GameData(new String[] { "dongbian/heart.png" });
					loadSprite(data, "dongbian/heart.dat");
					for (int ii = 0; ii < lifeIcons.length; ii++) {
						lifeIcons[ii] = new GameState();
						lifeIcons[ii].setData(data);
					}
				}
				// One heart is switched on per life beyond the first, capped at the 4 hearts in
				// the array. With lives of 1 or less, none change.
				for (int ii = 0; ii < lives - 1; ii++) {
					if (ii < 4) {
						setState(lifeIcons[ii], 1);
					}
				}
				if (itemButtonFrames == null) {
					itemButtonFrames = new Image[2];
					for (byte i = 0; i < itemButtonFrames.length; i++) {
						itemButtonFrames[i] = loadImage("img_tisi" + i + ".png");
					}
				}
				if (itemIcon == null) {
					itemIcon = loadImage("img_tsk.png");
				}
				if (itemCountDigits == null) {
					itemCountDigits = loadImage("img_tssz.png");
				}
				if (extraLivesIcon == null) {
					extraLivesIcon = loadImage("img_smjia.png");
				}
				if (extraLivesDigits == null) {
					extraLivesDigits = loadImage("img_tssmsu.png");
				}
				if (warningDigits == null) {
					warningDigits = new Image[4];
					for (byte i = 0; i < warningDigits.length; i++) {
						warningDigits[i] = loadImage("img_time" + i + ".png");
					}
				}
				if (gameSoundOnFrames == null) {
					gameSoundOnFrames = new Image[2];
					for (byte i = 0; i < gameSoundOnFrames.length; i++) {
						gameSoundOnFrames[i] = loadImage("img_yxzyxk" + i + ".png");
					}
				}
				if (gameSoundOffFrames == null) {
					gameSoundOffFrames = new Image[2];
					for (byte i = 0; i < gameSoundOffFrames.length; i++) {
						gameSoundOffFrames[i] = loadImage("img_yxzyxg" + i + ".png");
					}
				}
				if (gameMusicOnFrames == null) {
					gameMusicOnFrames = new Image[2];
					for (byte i = 0; i < gameMusicOnFrames.length; i++) {
						gameMusicOnFrames[i] = loadImage("img_yxzyyk" + i + ".png");
					}
				}
				if (gameMusicOffFrames == null) {
					gameMusicOffFrames = new Image[2];
					for (byte i = 0; i < gameMusicOffFrames.length; i++) {
						gameMusicOffFrames[i] = loadImage("img_yxzyyg" + i + ".png");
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
				if (shopButtonFrames == null) {
					shopButtonFrames = new Image[2];
					for (byte i = 0; i < shopButtonFrames.length; i++) {
						shopButtonFrames[i] = loadImage("img_yxsc" + i + ".png");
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
						levelSelectPage = 2;
						pageScrollX = -1600;
					} else if (currentLevel > 14) {
						levelSelectPage = 1;
						pageScrollX = -800;
					} else {
						levelSelectPage = 0;
						pageScrollX = 0;
					}
					cgImage = loadImage("img_cg" + levelSelectPage + ".png");
				}
				if (sidePanelImage == null) {
					sidePanelImage = loadImage("img_ytbjt.png");
				}
				if (scoreBoxImage == null) {
					scoreBoxImage = loadImage("img_fsk.png");
				}
				if (scoreLabelImage == null) {
					scoreLabelImage = loadImage("img_fenshu.png");
				}
				if (levelLabelImage == null) {
					levelLabelImage = loadImage("img_diguan.png");
				}
				if (cdlailaoSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_cdlailao.png" });
					loadSprite(data, "dongbian/img_cdlailao.dat");
					cdlailaoSprite = new GameState();
					cdlailaoSprite.setData(data);
				}
				// The hint sprite is loaded only when hints are on. Later code must check
				// hintMode before touching hintMarkerSprite.
				if (hintMode && hintMarkerSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_tishi.png" });
					loadSprite(data, "dongbian/img_tishi.dat");
					hintMarkerSprite = new GameState();
					hintMarkerSprite.setData(data);
				}
				if (hudDigits == null) {
					hudDigits = loadImage("img_lailaosz.png");
				}
				if (cdtImage == null) {
					cdtImage = loadImage("img_cdt.png");
				}
				if (scoreDigits == null) {
					scoreDigits = loadImage("img_jfgqsz.png");
				}
				if (downArrowImage == null) {
					downArrowImage = loadImage("img_jtx.png");
				}
				if (ddzlImage == null) {
					ddzlImage = loadImage("img_ddzl.png");
				}
				if (jtzImage == null) {
					jtzImage = loadImage("img_jtz.png");
				}
				if (sjysImage == null) {
					sjysImage = loadImage("img_sjys.png");
				}
				if (xyyskqImage == null) {
					xyyskqImage = loadImage("img_xyyskq.png");
				}
				if (blydImage == null) {
					blydImage = loadImage("img_blyd.png");
				}
				if (kytdImage == null) {
					kytdImage = loadImage("img_kytd.png");
				}
				if (csdImage == null) {
					csdImage = loadImage("img_csd.png");
				}

				filledCellCount = 0;
				// Counts the non-zero cells to size cellCodes. A non-zero value with no case below
				// is still counted, but gets no sprite, so its slot stays 0.
				for (byte i = 0; i < levelGrid.length; i++) {
					for (byte j = 0; j < levelGrid[i].length; j++) {
						switch (levelGrid[i][j]) {
						case 0:
							break;
						default:
							filledCellCount++;
							break;
						}
					}
				}

				// cellCodeIndex is the next write index into cellCodes. After the loop it equals the
				// number of sprites created.
				cellCodeIndex = 0;
				cellCodes = new int[filledCellCount];
				// Level 1 starts with hintArrowsShown set. No other level sets it here, and this method
				// never clears it.
				if (currentLevel == 1) {
					hintArrowsShown = true;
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
							block.kind = 6;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							// Pixel centre of the cell. For column 2 the x is 55 * 2 + 63 + 27 =
							// 200, and for row 1 the y is 55 * 1 + 22 + 27 = 104.
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							cellCodeIndex++;

						}
							break;
						case 18:
						{
							GameData data;
							GameState block = new GameState();
							data = new GameData(new String[] { "dongbian/img_jjx.png" });
							loadSprite(data, "dongbian/img_jjx.dat");
							block.kind = 6;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							cellCodeIndex++;

						}
							break;

						case 19:
						case 25:
						{
							GameData data;
							GameState block = new GameState();
							data = new GameData(new String[] { "dongbian/img_csml.png" });
							loadSprite(data, "dongbian/img_csml.dat");
							block.kind = 7;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							// This type, and 20/26, also records its column, row and own index in
							// cellCodes on the sprite.
							block.column = j;
							block.row = i;
							block.cellSlot = cellCodeIndex;
							cellCodeIndex++;
						}
						break;
						case 20:
						case 26:
						{
							GameData data;
							GameState block = new GameState();
							data = new GameData(new String[] { "dongbian/img_csmh.png" });
							loadSprite(data, "dongbian/img_csmh.dat");
							block.kind = 7;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							block.column = j;
							block.row = i;
							block.cellSlot = cellCodeIndex;
							cellCodeIndex++;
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
							block.kind = 6;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							cellCodeIndex++;

						}
							break;
						case 1:
							{
								GameData data;
								GameState block = new GameState();
								data = new GameData(new String[] { "dongbian/img_zhujiao.png", });
								loadSprite(data, "dongbian/img_zhujiao.dat");
								block.kind = 1;
								block.setData(data);
								spriteMap.put(10 * i + j + 1, block);

								cellCodes[cellCodeIndex] = 10 * i + j + 1;

								block.x = cellWidth * j + boardX + cellWidth / 2;
								block.y = cellHeight * i + boardY + cellHeight / 2;

								// hintMarkerSprite exists only when hintMode was true at the load
								// above, so this must stay under the same condition. hintStep was
								// reset to 0 at the start of this event, so hintDirections[0] picks
								// the flag. Values 1 to 4 give state 0 to 3; any other value
								// leaves state as they were.
								if (hintMode) {
									hintMarkerSprite.x = block.x;
									hintMarkerSprite.y = block.y;
									switch (hintDirections[hintStep]) {
										case 1:
											hintMarkerSprite.state = 0;
											break;
										case 2:
											hintMarkerSprite.state = 1;
											break;
										case 3:
											hintMarkerSprite.state = 2;
											break;
										case 4:
											hintMarkerSprite.state = 3;
											break;
									}
								}

								cellCodeIndex++;
							}
							break;
						case 2: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_hjls.png", });
							loadSprite(data, "dongbian/img_hjls.dat");
							block.kind = 2;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							cellCodeIndex++;
							// Only types 2, 3 and 4 add to targetCellCount. The total is written to
							// levelTargetCount[currentLevel] after the scan.
							targetCellCount++;

						}
							break;
						case 3: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_sjls.png", });
							loadSprite(data, "dongbian/img_sjls.dat");
							block.kind = 2;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							cellCodeIndex++;
							targetCellCount++;

						}
							break;
						case 4: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_lsmm.png", });
							loadSprite(data, "dongbian/img_lsmm.dat");
							block.kind = 2;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							cellCodeIndex++;
							targetCellCount++;

						}
							break;

						case 5: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_zaw.png", });
							loadSprite(data, "dongbian/img_zaw.dat");
							block.kind = 3;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							cellCodeIndex++;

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
							block.kind = 8;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							// Types 21 to 24 set hasLockedGoal. This method only ever sets it
							// true, so clearing it is up to other code.
							hasLockedGoal = true;
							goalReached = false;
							goalUnlocked = false;
							cellCodeIndex++;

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
							block.kind = 4;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							// Types 6 to 9 only close goalReached and leave the switch-door flags
							// alone.
							goalReached = false;
							cellCodeIndex++;

						}
							break;
						case 10: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_yaosi.png" });
							loadSprite(data, "dongbian/img_yaosi.dat");
							block.kind = 5;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[cellCodeIndex] = 10 * i + j + 1;
							block.x = cellWidth * j + boardX + cellWidth / 2;
							block.y = cellHeight * i + boardY + cellHeight / 2;
							cellCodeIndex++;

						}
							break;

						}
					}

				}

				// The count covers only this level's types 2, 3 and 4. currentLevel must be a valid
				// index into levelTargetCount.
				levelTargetCount[currentLevel] = targetCellCount;
				if (shopBackground == null) {
					shopBackground = loadImage("img_scbg.png");
				}
				if (buyButtonFrames == null) {
					buyButtonFrames = new Image[2];
					for (byte i = 0; i < buyButtonFrames.length; i++) {
						buyButtonFrames[i] = loadImage("img_scgm" + i + ".png");
					}
				}
				if (livesCardFrames == null) {
					livesCardFrames = new Image[3];
					for (byte i = 0; i < livesCardFrames.length; i++) {
						livesCardFrames[i] = loadImage("img_shenmin" + i + ".png");
					}
				}
				if (hintsCardFrames == null) {
					hintsCardFrames = new Image[3];
					for (byte i = 0; i < hintsCardFrames.length; i++) {
						hintsCardFrames[i] = loadImage("img_tishi" + i + ".png");
					}
				}
				if (timeUpDialogImage == null) {
					timeUpDialogImage = loadImage("img_smhj.png");
				}
				if (maiFrames == null) {
					maiFrames = new Image[2];
					for (byte i = 0; i < maiFrames.length; i++) {
						maiFrames[i] = loadImage("img_mai" + i + ".png");
					}
				}
				if (pauseRestartFrames == null) {
					pauseRestartFrames = new Image[2];
					for (byte i = 0; i < pauseRestartFrames.length; i++) {
						pauseRestartFrames[i] = loadImage("img_ztcl" + i + ".png");
					}
				}
				if (pauseLevelSelectFrames == null) {
					pauseLevelSelectFrames = new Image[2];
					for (byte i = 0; i < pauseLevelSelectFrames.length; i++) {
						pauseLevelSelectFrames[i] = loadImage("img_ztfhcd" + i + ".png");
					}
				}
				if (closeButtonFrames == null) {
					closeButtonFrames = new Image[2];
					for (byte i = 0; i < closeButtonFrames.length; i++) {
						closeButtonFrames[i] = loadImage("img_ztjx" + i + ".png");
					}
				}
				if (pauseHelpFrames == null) {
					pauseHelpFrames = new Image[2];
					for (byte i = 0; i < pauseHelpFrames.length; i++) {
						pauseHelpFrames[i] = loadImage("img_ztbz" + i + ".png");
					}
				}
				if (pauseLabelImage == null) {
					pauseLabelImage = loadImage("img_zt.png");
				}
				if (pausePanelImage == null) {
					pausePanelImage = loadImage("img_ztbj.png");
				}
				if (okButtonImage == null) {
					okButtonImage = loadImage("img_qd.png");
				}
				if (cancelButtonImage == null) {
					cancelButtonImage = loadImage("img_qx.png");
				}

				if (confirmLeaveSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_sffhxg.png" });
					loadSprite(data, "dongbian/img_sffhxg.dat");
					confirmLeaveSprite = new GameState();
					confirmLeaveSprite.setData(data);
				}

				// The three sprites share a single GameData.
				if (resultStars == null) {
					resultStars = new GameState[3];
					GameData data;
					data = new GameData(new String[] { "dongbian/img_xx.png" });
					loadSprite(data, "dongbian/img_xx.dat");
					for (int ii = 0; ii < resultStars.length; ii++) {
						resultStars[ii] = new GameState();
						resultStars[ii].setData(data);
					}
				}

				if (resultSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_tjjmls.png" });
					loadSprite(data, "dongbian/img_tjjmls.dat");
					resultSprite = new GameState();
					resultSprite.setData(data);
				}

				if (resultPanelImage == null) {
					resultPanelImage = loadImage("img_tjbj.png");
				}
				if (resultHeaderImage == null) {
					resultHeaderImage = loadImage("img_tjfz.png");
				}

				if (levelClearSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_gxgg.png" });
					loadSprite(data, "dongbian/img_gxgg.dat");
					levelClearSprite = new GameState();
					levelClearSprite.setData(data);
				}

				if (scoreRowLabel == null) {
					scoreRowLabel = loadImage("img_lljj.png");
				}
				if (timeBonusLabel == null) {
					timeBonusLabel = loadImage("img_sjjj.png");
				}
				if (thisLevelLabel == null) {
					thisLevelLabel = loadImage("img_bgjj.png");
				}
				if (totalLabel == null) {
					totalLabel = loadImage("img_zgjj.png");
				}
				if (smallDigits == null) {
					smallDigits = loadImage("img_tgszx.png");
				}
				if (bigDigits == null) {
					bigDigits = loadImage("img_tgszd.png");
				}
				if (levelSelectButtonFrames == null) {
					levelSelectButtonFrames = new Image[2];
					for (byte i = 0; i < levelSelectButtonFrames.length; i++) {
						levelSelectButtonFrames[i] = loadImage("img_tjfhxg" + i + ".png");
					}
				}
				if (nextLevelButtonFrames == null) {
					nextLevelButtonFrames = new Image[2];
					for (byte i = 0; i < nextLevelButtonFrames.length; i++) {
						nextLevelButtonFrames[i] = loadImage("img_tjxig" + i + ".png");
					}
				}
				if (retryButtonFrames == null) {
					retryButtonFrames = new Image[2];
					for (byte i = 0; i < retryButtonFrames.length; i++) {
						retryButtonFrames[i] = loadImage("img_tjcl" + i + ".png");
					}
				}

				// On this path these checks find the fields already set by the same checks above,
				// so they load nothing.
				if (shopBackground == null) {
					shopBackground = loadImage("img_scbg.png");
				}
				if (buyButtonFrames == null) {
					buyButtonFrames = new Image[2];
					for (byte i = 0; i < buyButtonFrames.length; i++) {
						buyButtonFrames[i] = loadImage("img_scgm" + i + ".png");
					}
				}
				if (livesCardFrames == null) {
					livesCardFrames = new Image[3];
					for (byte i = 0; i < livesCardFrames.length; i++) {
						livesCardFrames[i] = loadImage("img_shenmin" + i + ".png");
					}
				}
				if (hintsCardFrames == null) {
					hintsCardFrames = new Image[3];
					for (byte i = 0; i < hintsCardFrames.length; i++) {
						hintsCardFrames[i] = loadImage("img_tishi" + i + ".png");
					}
				}
				if (timeUpDialogImage == null) {
					timeUpDialogImage = loadImage("img_smhj.png");
				}
				if (maiFrames == null) {
					maiFrames = new Image[2];
					for (byte i = 0; i < maiFrames.length; i++) {
						maiFrames[i] = loadImage("img_mai" + i + ".png");
					}
				}
				if (allClearPanelImage == null) {
					allClearPanelImage = loadImage("img_tgbj.png");
				}
				if (slashImage == null) {
					slashImage = loadImage("img_tgfh.png");
				}
				if (countUnitImage == null) {
					countUnitImage = loadImage("img_ge.png");
				}
				if (wzllImage == null) {
					wzllImage = loadImage("img_wzll.png");
				}
				if (allClearLabel == null) {
					allClearLabel = loadImage("img_wzsj.png");
				}
				if (allClearTotalLabel == null) {
					allClearTotalLabel = loadImage("img_zjj.png");
				}
				// This break ends the fresh-start path. The loads below run only when resuming.
				break;
			}

			// On resume, this loads the background and the overlay assets if they are missing,
			// without touching the board state.
			if (cgImage == null) {
				if (currentLevel > 29) {
					levelSelectPage = 2;
					pageScrollX = -1600;
				} else if (currentLevel > 14) {
					levelSelectPage = 1;
					pageScrollX = -800;
				} else {
					levelSelectPage = 0;
					pageScrollX = 0;
				}
				cgImage = loadImage("img_cg" + levelSelectPage + ".png");
			}
			if (pauseRestartFrames == null) {
				pauseRestartFrames = new Image[2];
				for (byte i = 0; i < pauseRestartFrames.length; i++) {
					pauseRestartFrames[i] = loadImage("img_ztcl" + i + ".png");
				}
			}
			if (pauseLevelSelectFrames == null) {
				pauseLevelSelectFrames = new Image[2];
				for (byte i = 0; i < pauseLevelSelectFrames.length; i++) {
					pauseLevelSelectFrames[i] = loadImage("img_ztfhcd" + i + ".png");
				}
			}
			if (closeButtonFrames == null) {
				closeButtonFrames = new Image[2];
				for (byte i = 0; i < closeButtonFrames.length; i++) {
					closeButtonFrames[i] = loadImage("img_ztjx" + i + ".png");
				}
			}
			if (pauseHelpFrames == null) {
				pauseHelpFrames = new Image[2];
				for (byte i = 0; i < pauseHelpFrames.length; i++) {
					pauseHelpFrames[i] = loadImage("img_ztbz" + i + ".png");
				}
			}
			if (pauseLabelImage == null) {
				pauseLabelImage = loadImage("img_zt.png");
			}
			if (pausePanelImage == null) {
				pausePanelImage = loadImage("img_ztbj.png");
			}
			if (okButtonImage == null) {
				okButtonImage = loadImage("img_qd.png");
			}
			if (cancelButtonImage == null) {
				cancelButtonImage = loadImage("img_qx.png");
			}
			if (confirmLeaveSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_sffhxg.png" });
				loadSprite(data, "dongbian/img_sffhxg.dat");
				confirmLeaveSprite = new GameState();
				confirmLeaveSprite.setData(data);
			}
			if (resultStars == null) {
				resultStars = new GameState[3];
				GameData data;
				data = new GameData(new String[] { "dongbian/img_xx.png" });
				loadSprite(data, "dongbian/img_xx.dat");
				for (int ii = 0; ii < resultStars.length; ii++) {
					resultStars[ii] = new GameState();
					resultStars[ii].setData(data);
				}
			}
			if (resultSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_tjjmls.png" });
				loadSprite(data, "dongbian/img_tjjmls.dat");
				resultSprite = new GameState();
				resultSprite.setData(data);
			}
			if (resultPanelImage == null) {
				resultPanelImage = loadImage("img_tjbj.png");
			}
			if (resultHeaderImage == null) {
				resultHeaderImage = loadImage("img_tjfz.png");
			}
			if (levelClearSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_gxgg.png" });
				loadSprite(data, "dongbian/img_gxgg.dat");
				levelClearSprite = new GameState();
				levelClearSprite.setData(data);
			}
			if (scoreRowLabel == null) {
				scoreRowLabel = loadImage("img_lljj.png");
			}
			if (timeBonusLabel == null) {
				timeBonusLabel = loadImage("img_sjjj.png");
			}
			if (thisLevelLabel == null) {
				thisLevelLabel = loadImage("img_bgjj.png");
			}
			if (totalLabel == null) {
				totalLabel = loadImage("img_zgjj.png");
			}
			if (smallDigits == null) {
				smallDigits = loadImage("img_tgszx.png");
			}
			if (bigDigits == null) {
				bigDigits = loadImage("img_tgszd.png");
			}
			if (levelSelectButtonFrames == null) {
				levelSelectButtonFrames = new Image[2];
				for (byte i = 0; i < levelSelectButtonFrames.length; i++) {
					levelSelectButtonFrames[i] = loadImage("img_tjfhxg" + i + ".png");
				}
			}
			if (nextLevelButtonFrames == null) {
				nextLevelButtonFrames = new Image[2];
				for (byte i = 0; i < nextLevelButtonFrames.length; i++) {
					nextLevelButtonFrames[i] = loadImage("img_tjxig" + i + ".png");
				}
			}
			if (retryButtonFrames == null) {
				retryButtonFrames = new Image[2];
				for (byte i = 0; i < retryButtonFrames.length; i++) {
					retryButtonFrames[i] = loadImage("img_tjcl" + i + ".png");
				}
			}
			if (allClearPanelImage == null) {
				allClearPanelImage = loadImage("img_tgbj.png");
			}
			if (slashImage == null) {
				slashImage = loadImage("img_tgfh.png");
			}
			if (countUnitImage == null) {
				countUnitImage = loadImage("img_ge.png");
			}
			if (wzllImage == null) {
				wzllImage = loadImage("img_wzll.png");
			}
			if (allClearLabel == null) {
				allClearLabel = loadImage("img_wzsj.png");
			}
			if (allClearTotalLabel == null) {
				allClearTotalLabel = loadImage("img_zjj.png");
			}
			break;

		case 4:
			// Dialog assets. titleLogoImage and titleSprite are also loaded by event 1, and whichever
			// event runs first loads them.
			if (duihuaFrames == null) {
				duihuaFrames = new Image[8];
				for (byte i = 0; i < duihuaFrames.length; i++) {
					duihuaFrames[i] = loadImage("img_duihua" + i + ".png");
				}
			}
			if (skipButtonFrames == null) {
				skipButtonFrames = new Image[2];
				for (byte i = 0; i < skipButtonFrames.length; i++) {
					skipButtonFrames[i] = loadImage("img_tiaoguo" + i + ".png");
				}
			}
			if (storyBackground == null) {
				storyBackground = loadImage("img_jcbj.png");
			}
			if (storyCharacterImage == null) {
				storyCharacterImage = loadImage("img_mao.png");
			}
			if (jchjbjImage == null) {
				jchjbjImage = loadImage("img_jchjbj.png");
			}
			if (storyDialogBox == null) {
				storyDialogBox = loadImage("img_dhk.png");
			}
			if (baoboImage == null) {
				baoboImage = loadImage("img_baobo.png");
			}
			if (baddImage == null) {
				baddImage = loadImage("img_badd.png");
			}
			if (titleLogoImage == null) {
				titleLogoImage = loadImage("img_fmm.png");
			}
			if (titleSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_fmls.png" });
				loadSprite(data, "dongbian/img_fmls.dat");
				titleSprite = new GameState();
				titleSprite.setData(data);
			}
			if (jclsSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_jcls.png" });
				loadSprite(data, "dongbian/img_jcls.dat");
				jclsSprite = new GameState();
				jclsSprite.setData(data);
			}
			if (storyHandSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_chumo.png" });
				loadSprite(data, "dongbian/img_chumo.dat");
				storyHandSprite = new GameState();
				storyHandSprite.setData(data);
				// storyHandSprite starts with state 4, set only when it is first created.
				storyHandSprite.state = 4;
			}

			if (storyBlockSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_sb.png" });
				loadSprite(data, "dongbian/img_sb.dat");
				storyBlockSprite = new GameState();
				storyBlockSprite.setData(data);
			}

			if (storyPickupSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_hjls.png" });
				loadSprite(data, "dongbian/img_hjls.dat");
				storyPickupSprite = new GameState();
				storyPickupSprite.setData(data);
			}

			if (storyObstacleSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_zaw.png" });
				loadSprite(data, "dongbian/img_zaw.dat");
				storyObstacleSprite = new GameState();
				storyObstacleSprite.setData(data);
			}

			if (heroSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_zhujiao.png" });
				loadSprite(data, "dongbian/img_zhujiao.dat");
				heroSprite = new GameState();
				heroSprite.setData(data);
				// flipMode 1 is set only when the sprite is first created. A sprite that already
				// exists keeps its current flipMode.
				heroSprite.flipMode = 1;
			}

			if (goalSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_ggsj.png" });
				loadSprite(data, "dongbian/img_ggsj.dat");
				goalSprite = new GameState();
				goalSprite.setData(data);
				goalSprite.flipMode = 1;
			}

			if (pickupEffectSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_lailao.png" });
				loadSprite(data, "dongbian/img_lailao.dat");
				pickupEffectSprite = new GameState();
				pickupEffectSprite.setData(data);
			}
			break;
		case 5:
			if (helpPanel == null) {

				// Builds a 3-by-2 Image grid. Row i, column j loads "/img_cd" + i + "_" + j +
				// ".png".
				helpMenuItems = new Image[3][2];

				for (byte i = 0; i < helpMenuItems.length; i++) {
					for (byte j = 0; j < helpMenuItems[i].length; j++) {
						helpMenuItems[i][j] = loadImage("/img_cd" + i + "_" + j + ".png");
					}
				}
				helpContentImages = new Image[1];

				for (byte i = 0; i < helpContentImages.length; i++) {
					helpContentImages[i] = loadImage("/str_help" + i + ".png");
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

				helpFrames = new Image[16];
				// All sixteen loads share one try. The first failure prints a message and leaves
				// that entry and every later entry null.
				try {
					helpFrames[0] = Image.createImage("/help0_0.png");
					helpFrames[1] = Image.createImage("/help0_1.png");
					helpFrames[2] = Image.createImage("/help0_2.png");
					helpFrames[3] = Image.createImage("/help0_3.png");
					helpFrames[4] = Image.createImage("/help0_4.png");
					helpFrames[5] = Image.createImage("/help0_5.png");
					helpFrames[6] = Image.createImage("/help0_6.png");
					helpFrames[7] = Image.createImage("/help0_7.png");
					helpFrames[8] = Image.createImage("/help0_8.png");
					helpFrames[9] = Image.createImage("/help0_9.png");
					helpFrames[10] = Image.createImage("/help0_10.png");
					helpFrames[11] = Image.createImage("/help1_0.png");
					helpFrames[12] = Image.createImage("/help1_1.png");
					helpFrames[13] = Image.createImage("/help1_2.png");
					helpFrames[14] = Image.createImage("/help1_3.png");
					helpFrames[15] = Image.createImage("/help2_0.png");
				} catch (Exception ex) {
					System.out.println("图片加载出错");
				}
				// The panel is built only when helpEnabled is true. Otherwise helpPanel stays null, so
				// every event 5 repeats all of the loading above.
				if (helpEnabled)helpPanel = new SelectMenu(helpEnabled, screenWidth, screenHeight, helpMenuItems, helpImages, helpContentImages, helpFrames, helpFrameOffsets, helpFrameCounts);
			}

			// This is loaded whether or not the help panel was built.
			if (backButtonFrames == null) {
				backButtonFrames = new Image[2];
				for (byte i = 0; i < backButtonFrames.length; i++) {
					backButtonFrames[i] = loadImage("img_xgfh" + i + ".png");
				}
			}

			break;
		case 6:
			// Event 6 reuses the same null-guarded loads as event 3, so assets that are already
			// loaded are shared.
			if (backButtonFrames == null) {
				backButtonFrames = new Image[2];
				for (byte i = 0; i < backButtonFrames.length; i++) {
					backButtonFrames[i] = loadImage("img_xgfh" + i + ".png");
				}
			}
			if (shopBackground == null) {
				shopBackground = loadImage("img_scbg.png");
			}
			if (buyButtonFrames == null) {
				buyButtonFrames = new Image[2];
				for (byte i = 0; i < buyButtonFrames.length; i++) {
					buyButtonFrames[i] = loadImage("img_scgm" + i + ".png");
				}
			}

			if (livesCardFrames == null) {
				livesCardFrames = new Image[3];
				for (byte i = 0; i < livesCardFrames.length; i++) {
					livesCardFrames[i] = loadImage("img_shenmin" + i + ".png");
				}
			}

			if (hintsCardFrames == null) {
				hintsCardFrames = new Image[3];
				for (byte i = 0; i < hintsCardFrames.length; i++) {
					hintsCardFrames[i] = loadImage("img_tishi" + i + ".png");
				}
			}

			break;
		}
	}

	/**
	 * Removes the sprite for the cell at (row, col) and empties that cell in levelGrid. cellCodes
	 * must already have been built by a fresh onEvent(3), and spriteMap must be non-null.
	 */
	public final void clearCell(int row, int col) {
		for (int i = 0; i < cellCodes.length; i++) {
			// Uses the same key formula as onEvent(3). For example, row 2, col 3 gives 24. Every
			// matching slot is cleared, not just the first.
			if (cellCodes[i] == (10 * row + col + 1)) {
				// The int key is autoboxed to Integer, so it matches the Integer key stored by
				// put.
				spriteMap.remove(cellCodes[i]);
				// A 0 slot marks a cleared cell. No live code can be 0, because the formula adds
				// 1.
				cellCodes[i] = 0;
			}

		}

		// The grid cell is emptied even when no sprite matched. An out-of-range row or col throws
		// here, after the map entries are already gone.
		levelGrid[row][col] = 0;
	}



    // Main game screen: draws the splash, title menu, level select, gameplay HUD, mode dialog and state transitions.
    @Override
    public final void render(Graphics g) {
        screen:
        switch (state) {
        case 2 : // Level select: pages of fifteen levels
            g.drawImage(levelSelectBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (backPressed) {
                g.drawImage(backButtonFrames[1], 50, 3, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(backButtonFrames[0], 50, 3, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < dgbjFrames.length; i++) {
                g.drawImage(dgbjFrames[i], screenWidth/2 + screenWidth * i+pageScrollX, screenHeight/2-dgbjFrames[i].getHeight()/2, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(dgtbFrames[i], 206 + screenWidth * i+pageScrollX, screenHeight/2-dgtbFrames[i].getHeight()/2, Graphics.TOP | Graphics.HCENTER);
                for (int j = 0; j < 15; j++) {
                    if (j<5) {
                        // Each page holds three rows of five. Column x is 348 + col*(tile width +
                        // 4), plus the page offset i*screenWidth and pageScrollX. Rows sit at y 115,
                        // 195 and 275, with stars 56 px lower and numbers 15 px lower.
                        // unlocked, levelStars and levelTilePressed need 15 entries per page.
                        if (unlocked[i * 15 + j]) {
                            // lastUnlockedLevel is rewritten during the scan in index order, so it
                            // holds the highest unlocked index seen so far this frame. The tests
                            // below depend on that order.
                            lastUnlockedLevel = i * 15 + j;
                        if (levelTilePressed[i * 15 + j]) {
                            g.drawImage(levelTileFrames[1], 348 + j * levelTileFrames[1].getWidth() + 4 * j + i * screenWidth+pageScrollX, 115, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(levelTileFrames[0], 348 + j * levelTileFrames[0].getWidth() + 4 * j + i * screenWidth+pageScrollX, 115, Graphics.TOP | Graphics.LEFT);
                         }
                        for (int k = 0; k < 3; k++) {
                            // One full star is drawn per point of levelStars over three slots,
                            // e.g. 2 gives two full and one empty. Stars step by their width minus
                            // 4, so they overlap.
                            if (levelStars[i * 15 + j] > k) {
                                g.drawImage(starFullImage, 350 + j * levelTileFrames[0].getWidth() + 4 * j + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+pageScrollX, 171, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(starEmptyImage, 350 + j * levelTileFrames[0].getWidth() + 4 * j + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+pageScrollX, 171, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        }else{
                            // The one locked level right after the last unlocked one gets the
                            // normal tile without stars; other locked levels get lockedTileImage.
                            if (i * 15 + j == lastUnlockedLevel+1) {
                                if (levelTilePressed[i * 15 + j]) {
                            g.drawImage(levelTileFrames[1], 348 + j * levelTileFrames[1].getWidth() + 4 * j + i * screenWidth+pageScrollX, 115, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(levelTileFrames[0], 348 + j * levelTileFrames[0].getWidth() + 4 * j + i * screenWidth+pageScrollX, 115, Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                            g.drawImage(lockedTileImage, 348 + j * lockedTileImage.getWidth() + 4 * j + i * screenWidth+pageScrollX, 115, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        // One-digit numbers start 11 px further right (372 vs 361) than two-digit
                        // ones.
                        if (j + 1 + i * 15 < 10) {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 372 + j * lockedTileImage.getWidth() + 4 * j + i * screenWidth+pageScrollX, 130, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 361 + j * lockedTileImage.getWidth() + 4 * j + i * screenWidth+pageScrollX, 130, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (j < 10) {
                            if (unlocked[i * 15 + j]) {
                                lastUnlockedLevel = i * 15 + j;
                        if (levelTilePressed[i * 15 + j]) {
                            g.drawImage(levelTileFrames[1], 348 + (j - 5) * levelTileFrames[1].getWidth() + 4 * (j - 5) + i * screenWidth+pageScrollX, 195, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(levelTileFrames[0], 348 + (j - 5) * levelTileFrames[0].getWidth() + 4 * (j - 5) + i * screenWidth+pageScrollX, 195, Graphics.TOP | Graphics.LEFT);
                        }
                        for (int k = 0; k < 3; k++) {
                            if (levelStars[i * 15 + j] > k) {
                                g.drawImage(starFullImage, 350 + (j - 5) * levelTileFrames[0].getWidth() + 4 * (j - 5) + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+pageScrollX, 251, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(starEmptyImage, 350 + (j - 5) * levelTileFrames[0].getWidth() + 4 * (j - 5) + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+pageScrollX, 251, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        } else {
                            if (i * 15 + j == lastUnlockedLevel+1) {
                                if (levelTilePressed[i * 15 + j]) {
                            g.drawImage(levelTileFrames[1], 348 + (j - 5) * levelTileFrames[1].getWidth() + 4 * (j - 5) + i * screenWidth+pageScrollX, 195, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(levelTileFrames[0], 348 + (j - 5) * levelTileFrames[0].getWidth() + 4 * (j - 5) + i * screenWidth+pageScrollX, 195, Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                            g.drawImage(lockedTileImage, 348 + (j - 5) * lockedTileImage.getWidth() + 4 * (j - 5) + i * screenWidth+pageScrollX, 195, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (j + 1 + i * 15 < 10) {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 372 + (j - 5) * lockedTileImage.getWidth() + 4 * (j - 5) + i * screenWidth+pageScrollX, 210, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 361 + (j - 5) * lockedTileImage.getWidth() + 4 * (j - 5) + i * screenWidth+pageScrollX, 210, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                            if (unlocked[i * 15 + j]) {
                                lastUnlockedLevel = i * 15 + j;
                        if (levelTilePressed[i * 15 + j]) {
                            g.drawImage(levelTileFrames[1], 348 + (j - 10) * levelTileFrames[1].getWidth() + 4 * (j - 10) + i * screenWidth+pageScrollX, 275, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(levelTileFrames[0], 348 + (j - 10) * levelTileFrames[0].getWidth() + 4 * (j - 10) + i * screenWidth+pageScrollX, 275, Graphics.TOP | Graphics.LEFT);
                        }
                        for (int k = 0; k < 3; k++) {
                            if (levelStars[i * 15 + j] > k) {
                                g.drawImage(starFullImage, 350 + (j - 10) * levelTileFrames[0].getWidth() + 4 * (j - 10) + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+pageScrollX, 331, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(starEmptyImage, 350 + (j - 10) * levelTileFrames[0].getWidth() + 4 * (j - 10) + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+pageScrollX, 331, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        } else {
                            if (i * 15 + j == lastUnlockedLevel+1) {
                                if (levelTilePressed[i * 15 + j]) {
                            g.drawImage(levelTileFrames[1], 348 + (j - 10) * levelTileFrames[1].getWidth() + 4 * (j - 10) + i * screenWidth+pageScrollX, 275, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(levelTileFrames[0], 348 + (j - 10) * levelTileFrames[0].getWidth() + 4 * (j - 10) + i * screenWidth+pageScrollX, 275, Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                            g.drawImage(lockedTileImage, 348 + (j - 10) * lockedTileImage.getWidth() + 4 * (j - 10) + i * screenWidth+pageScrollX, 275, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (j + 1 + i * 15 < 10) {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 372 + (j - 10) * lockedTileImage.getWidth() + 4 * (j - 10) + i * screenWidth+pageScrollX, 290, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 361 + (j - 10) * lockedTileImage.getWidth() + 4 * (j - 10) + i * screenWidth+pageScrollX, 290, Graphics.TOP | Graphics.LEFT);
                        }
                        }
                }
                g.drawImage(pageFooterFrames[i], screenWidth/2+screenWidth * i + pageScrollX,415, Graphics.TOP | Graphics.HCENTER);

            }
            arrowBounceTick++;
            // The arrow animation advances every second render. arrowBounce is indexed modulo 5,
            // so it needs at least five entries.
            if(arrowBounceTick%2==0){
                arrowBounceFrame++;
            }
            switch (levelSelectPage) {
            case 0: // Page 0: scroll right until the offset reaches 0
                // While dragging, the snap is skipped and the offset is left where it is.
                if (pageScrollX != 0 && !dragStarted) {
                    if(!dragStarted){
                        // Snaps straight to 0 once within one step, so the offset never
                        // overshoots. From -90 it goes to -30, then to 0.
                        if (pageScrollX > -SCROLL_STEP) {
                            pageScrollX = 0;
                        } else {
                            pageScrollX += SCROLL_STEP;
                        }
                        if (pageSnappedBack) {
                            drawMirrored(g, pageArrowImage, screenWidth-pageArrowImage.getWidth() + arrowBounce[arrowBounceFrame%5]-10, screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                        } else {
                            g.drawImage(pageArrowImage, 10-arrowBounce[arrowBounceFrame%5], screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                            drawMirrored(g, pageArrowImage, screenWidth-pageArrowImage.getWidth() + arrowBounce[arrowBounceFrame%5]-10, screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break screen;

                }
                // Reached when the offset sits on the page target, or while dragging.
                if (!pageSettled) {
                    pageSettled = true;
                }
                if (pageSnappedBack) {
                    pageSnappedBack = false;
                }
                drawMirrored(g, pageArrowImage, screenWidth-pageArrowImage.getWidth() + arrowBounce[arrowBounceFrame%5]-10, screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                break screen; 
            case 1: // Page 1: scroll towards an offset of -800
                // Page targets are -800 per page, which match the page spacing i*screenWidth only
                // when screenWidth is 800.
                if (pageScrollX != -800 && !dragStarted) {
                    if (pageScrollX < -800) {
                        if(!dragStarted){
                            // Below -800 the offset steps right, above it steps left, and it snaps
                            // once within one step. From -700 it goes to -760, then to -800.
                            if (-800 - pageScrollX < SCROLL_STEP) {
                                pageScrollX = -800;
                            } else {
                                pageScrollX += SCROLL_STEP;
                            }
                            if (pageSnappedBack) {
                                // A plain break only leaves the page switch, so control falls
                                // through to the two arrow draws after it; break screen skips them
                                // and ends the state.
                                break;
                            }
                            g.drawImage(pageArrowImage, 10-arrowBounce[arrowBounceFrame%5], screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                        break screen;
                    }
                    if(!dragStarted){
                        if (-800 - pageScrollX > -SCROLL_STEP) {
                            pageScrollX = -800;
                        } else {
                            pageScrollX -= SCROLL_STEP;
                        }
                        if (pageSnappedBack) {
                            break;
                        }
                        drawMirrored(g, pageArrowImage, screenWidth-pageArrowImage.getWidth() + arrowBounce[arrowBounceFrame%5]-10, screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    break screen;
                }
                if (!pageSettled) {
                    pageSettled = true;
                }
                if (pageSnappedBack) {
                    pageSnappedBack = false;
                }
                g.drawImage(pageArrowImage, 10-arrowBounce[arrowBounceFrame%5], screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                drawMirrored(g, pageArrowImage, screenWidth-pageArrowImage.getWidth() + arrowBounce[arrowBounceFrame%5]-10, screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                break screen; 
            case 2: // Page 2: scroll left until the offset reaches -1600
                if (pageScrollX != -1600 && !dragStarted) {
                    if(!dragStarted){
                        if (-1600 - pageScrollX > -SCROLL_STEP) {
                            pageScrollX = -1600;
                        } else {
                            pageScrollX -= SCROLL_STEP;
                        }
                        if (!pageSnappedBack) {
                            break;
                        }
                        g.drawImage(pageArrowImage, 10-arrowBounce[arrowBounceFrame%5], screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    break screen;
                }
                if (!pageSettled) {
                    pageSettled = true;
                }
                if (pageSnappedBack) {
                    pageSnappedBack = false;
                }
                g.drawImage(pageArrowImage, 10-arrowBounce[arrowBounceFrame%5], screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                break screen;
            default: 
                break screen; 
    }
            // Reached only through a plain break out of the page switch. Every other path leaves
            // with break screen, so these arrows are not drawn twice.
            g.drawImage(pageArrowImage, 10-arrowBounce[arrowBounceFrame%5], screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            drawMirrored(g, pageArrowImage, screenWidth-pageArrowImage.getWidth() + arrowBounce[arrowBounceFrame%5]-10, screenHeight + 8 -pageArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            break;
    case 3 : // Gameplay: stage, effects and HUD
            g.drawImage(cgImage, 0, -15, Graphics.TOP | Graphics.LEFT);
        paintStage(g);
        if(pickupEffects.size()!=0){
            for (int i = 0; i < pickupEffects.size(); i++) {
                
                GameState effect = (GameState) pickupEffects.get(i);
                
                drawActor(g, effect, effect.x, effect.y);
                if(effect.animationEnded){
                    // Stepping i back after a removal keeps the next effect from being skipped. A
                    // finished effect is still drawn on its last frame.
                    pickupEffects.remove(i);
                    i--;
                }
            }
        }
        for (int i = 0; i < lifeIcons.length; i++) { 
           drawActor(g, lifeIcons[i], 20+i*40, 40);
           // An icon whose action-3 animation has ended goes back to action 0.
           if(lifeIcons[i].state==3&&lifeIcons[i].animationEnded){
                setState(lifeIcons[i],0); 
           }
        }
        
        if (lives>5) {
            // Lives beyond the five icons are shown as a number
            g.drawImage(extraLivesIcon, 161, 12, Graphics.TOP | Graphics.LEFT);
            // Lives above five show as the surplus, e.g. 7 lives shows 2.
            drawNumber(g, lives-5, extraLivesDigits, 173, 12, Graphics.TOP | Graphics.LEFT);

        }
       
        if(itemButtonPressed){
        g.drawImage(itemButtonFrames[1], 5, screenHeight-5-itemButtonFrames[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        }else{
        g.drawImage(itemButtonFrames[0], 5, screenHeight-7-itemButtonFrames[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(itemIcon, 50, screenHeight-5-itemIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
        // Two-digit counts start 5 px further left (56 vs 61).
        if (itemCount>9) {
            drawNumber(g, itemCount, itemCountDigits, 56, 455, Graphics.TOP | Graphics.LEFT);

        } else {
            drawNumber(g, itemCount, itemCountDigits, 61, 455, Graphics.TOP | Graphics.LEFT);
        }
        // The side panel starts where the game background ends.
        g.drawImage(sidePanelImage, (cgImage.getWidth()), 0, Graphics.TOP | Graphics.LEFT);

        g.drawImage(scoreLabelImage, 738, 5, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(scoreBoxImage, 738, 33, Graphics.TOP | Graphics.HCENTER);
        // The score's x moves left as digits grow; scores 0 to 99 share one position.
        if (score>=1000) {
            drawText(g, score+"", scoreDigits, 695, 51);
        } else if(score>=100){
            drawText(g, score+"", scoreDigits, 707, 51);
        }
        else {
            drawText(g, score+"", scoreDigits, 728, 51);
        }
        g.drawImage(levelLabelImage, 738, 95, Graphics.TOP | Graphics.HCENTER);
        // The level is shown one-based, so currentLevel 9 and up shows two digits and starts 10 px
        // further left.
        if (currentLevel>=9) {
            drawText(g, currentLevel+1+"", scoreDigits, 718, 99);

        } else {
            drawText(g, currentLevel+1+"", scoreDigits, 728, 99);

        }
        drawActor(g, cdlailaoSprite, 703, 153);
        if (cdlailaoSprite.state==1&&cdlailaoSprite.animationEnded) {
            setState(cdlailaoSprite, 0);
        }
        drawText(g, pickupCount+"", hudDigits, 733, 139);
        drawFrame(g, 10, hudDigits, 753, 139);
        // levelTargetCount must have an entry for every currentLevel that reaches this screen.
        drawText(g, levelTargetCount[currentLevel]+"", hudDigits, 772, 139);
        g.drawImage(cdtImage, 738, 227, Graphics.TOP | Graphics.HCENTER);
        if (restartPressed) {
            g.drawImage(conlaiFrames[1], 683, 173, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(conlaiFrames[0], 683, 173, Graphics.TOP | Graphics.LEFT);
        }
        if (shopButtonPressed) {
            g.drawImage(shopButtonFrames[1], 742, 173, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(shopButtonFrames[0], 742, 173, Graphics.TOP | Graphics.LEFT);
        }
        if (sfxEnabled) {
            if(gameSoundPressed){
            g.drawImage(gameSoundOnFrames[1], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }else{
                g.drawImage(gameSoundOnFrames[0], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            if(gameSoundPressed){
            g.drawImage(gameSoundOffFrames[1], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }else{
            g.drawImage(gameSoundOffFrames[0], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (musicEnabled) {
            if(gameMusicPressed){
            g.drawImage(gameMusicOnFrames[1], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }else{
            g.drawImage(gameMusicOnFrames[0], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }
        }else{
            if(gameMusicPressed){
            g.drawImage(gameMusicOffFrames[1], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }else{
            g.drawImage(gameMusicOffFrames[0], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (pausePressed) {
            g.drawImage(caidanFrames[1], 744, 365, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(caidanFrames[0], 744, 365, Graphics.TOP | Graphics.HCENTER);
        }
        // While paused or on the ending, elapsedSeconds keeps its last value, so the clock display
        // freezes.
        if (!pausePanelOpen&&!clockFrozen) {
            elapsedSeconds=(int)(System.currentTimeMillis()-roundStartTime)/1000;
            // Capped at 180 so the countdown never goes below 0:00 while the reset animation or
            // the time-up dialog is up.
            if(elapsedSeconds>180){
                elapsedSeconds=180;
            }
            if (System.currentTimeMillis()-roundStartTime>170000L) {
                // After 170 s the blink phase steps every 250 ms through 0 to 3. At 171.3 s it is
                // 1300/250 % 4 = 1.
                blinkPhase=(int)(System.currentTimeMillis()-roundStartTime-170000L)/250%4;
                lastBlinkPhase=blinkPhase;
            }
            // Time is up: take a life, or show the time-up dialog on the last one
            if (elapsedSeconds==179&&!clockResetting&&lives>0) {
                // Second 179 is the trigger. clockResetting stays true until clockResetSprite
                // finishes and roundStartTime restarts, so the life is taken once, not on every frame
                // of that second. The icon animated is lives-2: with 4 lives, icon 2 plays action
                // 3.
                switch (lives) {
                    case 1:
                    timeUpDialogOpen=true;
                        break;
                    case 2:
                        setState(lifeIcons[0], 3);
                        break;
                    case 3:
                        setState(lifeIcons[1], 3);
                        
                        break;
                    case 4:
                        setState(lifeIcons[2], 3);
                        
                        break;
                    case 5:
                        setState(lifeIcons[3], 3);
                        
                        break;
                
                    // With more than five lives no icon animates; only the number beside
                    // extraLivesIcon drops.
                    default:
                        break;
                }
                // Dropping to 0 on the last life skips the reset animation, and the lives>0 guard
                // above then stops any further loss while the dialog is up.
                lives--;
                if(lives>0){
                    setState(clockResetSprite, 5);
                    clockResetting=true;
                }
                saveItems();
            }
        }
        // In the last ten seconds (remaining below 11) the minute digit and separator use
        // warningDigits[0], drawn one pixel lower than hudDigits.
        if (180-elapsedSeconds<11) {
            drawText(g, "0", warningDigits[0], 696, 451);
        } else {
            drawText(g, "0", hudDigits, 696, 450);
        }
        // The minute digit comes from elapsed seconds: 0 shows 3, 1 to 60 shows 2, 61 to 120 shows
        // 1, above 120 shows 0.
        if (elapsedSeconds>120) {
            if (180-elapsedSeconds<11) {
                drawText(g, "0", warningDigits[0], 717, 451);
            } else {
                drawText(g, "0", hudDigits, 717, 450);
            }
        } else if(elapsedSeconds>60){
            drawText(g, "1", hudDigits, 717, 450);
        } else if (elapsedSeconds>0) {
            drawText(g, "2", hudDigits, 717, 450);
        }
        else {
            drawText(g, "3", hudDigits, 717, 450);
        }
        if (180-elapsedSeconds<11) {
            drawFrame(g, 11, warningDigits[0], 733, 451); 
        } else {
            drawFrame(g, 11, hudDigits, 733, 450); 
        }
        // The seconds field comes from remaining time. Each whole minute shows 00, otherwise the
        // remainder within the minute, zero-padded. Elapsed 45 gives 60-45 = 15, so the clock
        // reads 2:15.
        if(180-elapsedSeconds==180){
            drawText(g, "00", hudDigits, 751, 450);
        }else if(180-elapsedSeconds>120){
            if(60-elapsedSeconds<10){
                drawText(g, "0"+(60-elapsedSeconds), hudDigits, 751, 450);
            }
            else{
                drawText(g, (60-elapsedSeconds)+"", hudDigits, 751, 450);
            }
        }
        else if(180-elapsedSeconds==120){
            drawText(g, "00", hudDigits, 751, 450);
        }else if(180-elapsedSeconds>60){
            if(120-elapsedSeconds<10){
                drawText(g, "0"+(120-elapsedSeconds), hudDigits, 751, 450);
            }
            else{
                drawText(g, (120-elapsedSeconds)+"", hudDigits, 751, 450);
            }
        }
        else if(180-elapsedSeconds==60){
            drawText(g, "00", hudDigits, 751, 450);
        }
        else if(180-elapsedSeconds>0){
            // Below ten seconds the padded value is drawn first. The units digit is then redrawn
            // over it with warningDigits[blinkPhase] at a per-phase offset, so warningDigits needs
            // at least four images.
            if(180-elapsedSeconds<10){
                drawText(g, "0"+(180-elapsedSeconds), warningDigits[0], 751, 451);
                switch (blinkPhase) {
                    case 0:
                        drawText(g, (180-elapsedSeconds)+"", warningDigits[blinkPhase], 772, 451);
                        break;
                    case 1:
                    drawText(g, (180-elapsedSeconds)+"", warningDigits[blinkPhase], 770, 448);
                        break;
                    case 2:
                    drawText(g, (180-elapsedSeconds)+"", warningDigits[blinkPhase], 769, 446);
                        break;
                    case 3:
                    drawText(g, (180-elapsedSeconds)+"", warningDigits[blinkPhase], 765, 441);
                        break;
                
                    default:
                        break;
                }
            }
            else if(180-elapsedSeconds==10){
                drawText(g, (180-elapsedSeconds)+"", warningDigits[0], 751, 451);
            }
            else{
                drawText(g, (180-elapsedSeconds)+"", hudDigits, 751, 450);
            }
        }else if(180-elapsedSeconds<=0){
                drawText(g, "00", warningDigits[0], 751, 451);
        }
        if (clockResetting) {
            
            drawActor(g, clockResetSprite, 743, 480); 
            if(clockResetSprite.state==5&&clockResetSprite.animationEnded){
                // The clock restarts only after the reset animation ends. Until then it keeps
                // running, capped at 180.
                roundStartTime=System.currentTimeMillis();
                clockResetting=false;
            }
        }
        // Overlays paint in this order, so the ending covers results, intro, the time-up dialog
        // and the title layer.
        if (shopOverlayOpen) {
            drawShopOverlay(g);
        }
        if (timeUpDialogOpen) {
            // The mask dims everything drawn so far before the time-up dialog goes on top.
            PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);
            g.drawImage(timeUpDialogImage, screenWidth/2, screenHeight/2-timeUpDialogImage.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
            if (timeUpBuyPressed) {
                g.drawImage(maiFrames[1], 353, 282, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(maiFrames[0], 353, 282, Graphics.TOP | Graphics.LEFT);
            }
            if (closePressed) {
                g.drawImage(closeButtonFrames[1], 548, 135, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(closeButtonFrames[0], 548, 135, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (levelClearPanelOpen) {

            drawLevelClearPanel(g);
        }
        if (allClearPanelOpen) {

            drawAllClearPanel(g);
        }
        if (pausePanelOpen) {

            drawPausePanel(g);
        }
        break;
    case 4 :
            
            drawStory(g);
        break;
    case 5 :
        // With no info panel, nothing is drawn in this state.
        if (helpPanel != null) {
            helpPanel.paint(g);
            if (backPressed) {
                g.drawImage(backButtonFrames[1], 15, 10, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(backButtonFrames[0], 15, 10, Graphics.TOP | Graphics.LEFT);
            }
        }
        break;
    case 1 : // Title menu
        g.drawImage(titleBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleArtImage, 156, 255, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleLogoImage, 156, 20, Graphics.TOP | Graphics.LEFT);
        if (shopPressed) {
            g.drawImage(titleShopFrames[1], 9, 380, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(titleShopFrames[0], 9, 380, Graphics.TOP | Graphics.LEFT);
        }
        if (startPressed) {
            g.drawImage(startButtonFrames[1], 610, 260, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(startButtonFrames[0], 610, 260, Graphics.TOP | Graphics.LEFT);
        }
        if (musicEnabled) {
            if (musicPressed) {
                g.drawImage(musicOnFrames[1], 553, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(musicOnFrames[0], 553, 30, Graphics.TOP | Graphics.LEFT);
            }

        } else {
            if (musicPressed) {
                g.drawImage(musicOffFrames[1], 553, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(musicOffFrames[0], 553, 30, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (sfxEnabled) {
            if (soundPressed) {
                g.drawImage(soundOnFrames[1], 636, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(soundOnFrames[0], 636, 30, Graphics.TOP | Graphics.LEFT);
            }

        } else {
            if (soundPressed) {
                g.drawImage(soundOffFrames[1], 636, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(soundOffFrames[0], 636, 30, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (helpPressed) {
            g.drawImage(helpButtonFrames[1], 719, 30, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(helpButtonFrames[0], 719, 30, Graphics.TOP | Graphics.LEFT);
        }
        if (exitPressed) {
            g.drawImage(exitButtonFrames[1], 10, 10, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(exitButtonFrames[0], 10, 10, Graphics.TOP | Graphics.LEFT);
        }
        drawActor(g, titleSprite, 305, 140);
        break;
     case 6:
            // Mode selection dialog over the menu background
        if (titleBackground != null) {
            g.drawImage(titleBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(shopBackground, screenWidth/2, screenHeight/2-shopBackground.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
        // shopCard 0 highlights the left mode and shows its caption; any other value selects
        // the right one.
        if (shopCard == 0) {
            g.drawImage(livesCardFrames[1], 207, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hintsCardFrames[0], 410, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(livesCardFrames[2], 272, 306, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(livesCardFrames[0], 207, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hintsCardFrames[1], 410, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hintsCardFrames[2], 252, 306, Graphics.TOP | Graphics.LEFT);
        }
        if (buyPressed) {
            g.drawImage(buyButtonFrames[1], 305, 377, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buyButtonFrames[0], 305, 377, Graphics.TOP | Graphics.LEFT);
        }
        if (backPressed) {
            g.drawImage(backButtonFrames[1], 5, 5, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(backButtonFrames[0], 5, 5, Graphics.TOP | Graphics.LEFT);
        }
        break;
     case 0:
         logoFrame++;
         
         // logoFrame is bumped first, so the logo shows on white for frames 1 to 24. Frame 25
         // fires event 1, moves to the menu and drops the logo image.
         if(logoFrame<25){
            if(logoImage==null){
                logoImage=loadImage("logo1.png");
            }
            g.setColor(0xffffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, screenWidth/2, screenHeight/2-logoImage.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
         }
         else if(logoFrame==25){
            
            onEvent(1);
            state = 1;
            logoImage=null;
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
        // Both assetsLoading and wipeClosing must be false before the pending state is applied.
        if (!assetsLoading&&!wipeClosing) {
            // Loading is done: switch to the pending state
            setScreenState(pendingState);
            // Each music flag is cleared even when music is off, so the request is dropped, not
            // deferred.
            if(pickGameMusic){
                pickGameMusic=false;
                
                if(musicEnabled) {
                    // The old player is released before a new one replaces it.
                    if(musicPlayer!=null)
                        musicPlayer.player.release();
                    // nextInt(5) only returns 0 to 4, so musicPlayer is always assigned before start().
                    switch (random.nextInt(5)) {
                        case 0:
                            musicPlayer = new LoopingMusicPlayer(context,R.raw.bga);
                            break; 
                        case 1:
                            musicPlayer = new LoopingMusicPlayer(context,R.raw.bgf);
                            break; 
                        case 2:
                            musicPlayer = new LoopingMusicPlayer(context,R.raw.bgc);
                            break; 
                        case 3:
                            musicPlayer = new LoopingMusicPlayer(context,R.raw.bgd);
                            break; 
                        case 4:
                            musicPlayer = new LoopingMusicPlayer(context,R.raw.bge);
                            break; 
                        default: 
                            break; 
                    }
                    musicPlayer.player.start();
                }
                
            }
        if(switchToMenuMusic){
        switchToMenuMusic=false;
        if(musicEnabled) {
            if(musicPlayer!=null)
                musicPlayer.player.release();
            musicPlayer = new LoopingMusicPlayer(context,R.raw.bg);
            musicPlayer.player.start();
            
        }
        }
        // Resetting touchY with wipeOpening on starts a new fade over the next state.
        touchY=0;
         wipeOpening=true;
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
    if(wipeOpening)
        drawCircleTransition(g);
}



    /*
     * Routes key and touch input by state; each state has its own fixed hit rectangles. A press sets a
     * flag, and a drag clears it once the pointer leaves that rectangle.
     */

    /**
     * Clears only the first set flag in the order enteredPortalA, enteredPortalAPartner, enteredPortalB, enteredPortalBPartner, so
     * clearing all four takes up to four calls.
     */
    public final void clearPortalFlag() {
        if (enteredPortalA) {
            enteredPortalA = false;
        } else {
            if (enteredPortalAPartner) {
                enteredPortalAPartner = false;
            } else {
                if (enteredPortalB) {
                    enteredPortalB = false;
                } else {
                    if (enteredPortalBPartner) {
                        enteredPortalBPartner = false;
                    }
                }
            }
        }
    }

    @Override
    public final void keyPressed(int key) {
        // All key input is ignored while inputLocked is set.
        if (inputLocked) return;

        // -7 is the right soft key
        switch (state) {
            case 1:
                if (key == -7) {
                    MeteoroidActivity.instance.showExit();
                }
                break;

            case 2:
                if (key == -7) {
                    // Renders before releaseAssets and the switch to state 1.
                    render(graphics);
                    releaseAssets();
                    startTransition(1, true);
                }
                break;

            case 3:
                // The soft key opens pausePanelOpen only when neither levelClearPanelOpen nor allClearPanelOpen is showing.
                // The press time is kept in pauseStartTime.
                if (key == -7 && !levelClearPanelOpen && !allClearPanelOpen) {
                    pausePressed = false;
                    pausePanelOpen = true;
                    pauseStartTime = System.currentTimeMillis();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        // Drags are ignored while inputLocked is set, like presses.
        if (inputLocked) return;

        switch (state) {

            case 1:
                // Sliding off a button cancels its pressed flag, so a press that leaves the
                // rectangle no longer counts as held.
                if (!pointInRect(x, y, 553, 31, 64, 64)) musicPressed = false;
                if (!pointInRect(x, y, 636, 31, 64, 64)) soundPressed = false;
                if (!pointInRect(x, y, 719, 31, 64, 64)) helpPressed = false;
                if (!pointInRect(x, y, 609, 259, 123, 123)) startPressed = false;
                if (!pointInRect(x, y,  10, 10, 55, 55)) exitPressed = false;
                if (!pointInRect(x, y,   9, 380, 100, 91)) shopPressed = false;
                break;

            case 2:
                if (!pointInRect(x, y, 50, 5, 92, 71)) {
                    backPressed = false;
                }

                if (pageSettled) {
                    // The first drag event anchors the scroll to the pointer's x and the strip
                    // offset at that moment.
                    if (!dragStarted) {
                        dragStartX = x;
                        dragStartOffset = pageScrollX;
                    }

                    dragStarted = true;

                    // Keep the page strip within its scroll range
                    pageScrollX = dragStartOffset + x - dragStartX;
                    if (pageScrollX > 0) {
                        pageScrollX = 0;
                    } else if (pageScrollX < -1600) {
                        pageScrollX = -1600;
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
                                    int boxX = levelTileFrames[1].getWidth() * j
                                             + screenWidth * i
                                             + 352 + j * 4 + pageScrollX;
                                    inSlot = pointInRect(x, y, boxX, 115, 62, 57);
                                } else if (j < 10) {
                                    int boxX = levelTileFrames[1].getWidth() * (j - 5)
                                             + screenWidth * i
                                             + 352 + (j - 5) * 4 + pageScrollX;
                                    inSlot = pointInRect(x, y, boxX, 195, 62, 57);
                                } else {
                                    int boxX = levelTileFrames[1].getWidth() * (j - 10)
                                             + screenWidth * i
                                             + 352 + (j - 10) * 4 + pageScrollX;
                                    inSlot = pointInRect(x, y, boxX, 275, 62, 57);
                                }

                                if (!inSlot) {
                                    // Only cells that a press could have picked are un-picked
                                    // here. The index 0 test comes before reading index - 1, so
                                    // index 0 never reads unlocked[-1].
                                    if (unlocked[i * 15 + j]) {
                                        levelTilePressed[i * 15 + j] = false;
                                    } else if (i * 15 + j == 0) {
                                        levelTilePressed[i * 15 + j] = false;
                                    } else if (unlocked[i * 15 + j - 1]) {
                                        levelTilePressed[i * 15 + j] = false;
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
                        for (int i = 0; i < levelTilePressed.length; i++) {
                            if (levelTilePressed[i]) {
                                levelTilePressed[i] = false;
                            }
                        }
                    }
                }
                break;

            case 3:
                // Overlay priority must match pointerPressed: shopOverlayOpen, then timeUpDialogOpen, pausePanelOpen,
                // levelClearPanelOpen, allClearPanelOpen, and play last.
                if (shopOverlayOpen) {
                    if (!pointInRect(x, y, 306, 379, 202, 75)) buyPressed = false;
                    if (!pointInRect(x, y, 644, 110, 58, 58)) closePressed = false;
                } else if (timeUpDialogOpen) {
                    if (!pointInRect(x, y, 353, 282, 83, 83)) timeUpBuyPressed = false;
                    if (!pointInRect(x, y, 550, 137, 58, 58)) closePressed = false;
                } else if (pausePanelOpen) {
                    if (confirmMode) {
                        if (!pointInRect(x, y, 194, 349, 146, 77)) confirmOkPressed = false;
                        if (!pointInRect(x, y, 460, 349, 146, 77)) confirmCancelPressed = false;
                    } else {
                        if (!pointInRect(x, y, 244, 209, 84, 84)) pauseRestartPressed = false;
                        if (!pointInRect(x, y, 356, 209, 84, 84)) pauseLevelSelectPressed = false;
                        if (!pointInRect(x, y, 467, 209, 84, 84)) pauseHelpPressed = false;
                        if (!pointInRect(x, y, 550, 137, 58, 58)) closePressed = false;
                    }
                } else if (levelClearPanelOpen) {
                    if (resultButtonsShown) {
                        if (!pointInRect(x, y, 210, 375, 67, 67)) resultRetryPressed = false;
                        if (!pointInRect(x, y, 302, 375, 67, 67)) resultLevelSelectPressed = false;
                        if (!pointInRect(x, y, 392, 375, 67, 67)) resultNextPressed = false;
                    }
                } else if (allClearPanelOpen) {
                    if (allClearPanelY == 0) {
                        if (!pointInRect(x, y, 126, 341, 67, 67)) allClearButtonPressed = false;
                    }
                } else {
                    if (!pointInRect(x, y,   5, 395, 80, 80)) itemButtonPressed = false;
                    if (!pointInRect(x, y, 742, 173, 54, 54)) shopButtonPressed = false;
                    if (!pointInRect(x, y, 683, 173, 54, 54)) restartPressed = false;
                    if (!pointInRect(x, y, 720, 261, 40, 40)) gameSoundPressed = false;
                    if (!pointInRect(x, y, 720, 310, 40, 40)) gameMusicPressed = false;
                    if (!pointInRect(x, y, 708, 363, 71, 71)) pausePressed = false;

                    // Swipes are read only in the play field left of x 674, clear of the button
                    // column.
                    if (pointInRect(x, y, 0, 0, 674, screenHeight)) {
                        if (recordTouch(x, y)) {
                            // Swipe direction from the first and third recorded samples
                            int firstX = touchBuffer[0][0];
                            int firstY = touchBuffer[0][1];
                            int thirdX = touchBuffer[2][0];
                            int thirdY = touchBuffer[2][1];
                            swipeDeltaX = thirdX - firstX;
                            swipeDeltaY = thirdY - firstY;

                            // Vertical swipes are tested first, and down allows less sideways
                            // drift (under 9) than the others (under 15). dx 5, dy 12 is down. dx
                            // 12, dy 12 fails the down test and counts as right.
                            if (swipeDeltaY > 10 && swipeDeltaX < 9 && swipeDeltaX > -9) {
                                // Each direction maps to one item slot: down to 1, up to 0, right
                                // to 3, left to 2. In hintMode the swipe must also match
                                // hintDirections[hintStep], which is the slot index + 1. Clearing
                                // swipeAllowed lets only one swipe take effect.
                                if (!moveDirections[1] && swipeAllowed
                                        && ((!hintMode) || (hintDirections[hintStep] == 2))) {
                                    swipeAllowed = false;
                                    moveDirections[1] = true;
                                    hintAdvancePending = true;
                                }
                                // A recognised swipe clears the samples, so the next swipe starts
                                // fresh. A swipe matching none of the four leaves the samples in
                                // place.
                                clearTouches();
                            } else if (swipeDeltaY < 0 && -swipeDeltaY > 10
                                    && swipeDeltaX < 15 && swipeDeltaX > -15) {
                                if (!moveDirections[0] && swipeAllowed
                                        && ((!hintMode) || (hintDirections[hintStep] == 1))) {
                                    swipeAllowed = false;
                                    moveDirections[0] = true;
                                    hintAdvancePending = true;
                                }
                                clearTouches();
                            } else if (swipeDeltaX > 10 && -swipeDeltaY < 15 && swipeDeltaY < 15) {
                                if (!moveDirections[3] && swipeAllowed
                                        && ((!hintMode) || (hintDirections[hintStep] == 4))) {
                                    swipeAllowed = false;
                                    moveDirections[3] = true;
                                    hintAdvancePending = true;
                                }
                                clearTouches();
                            } else if (swipeDeltaX < 0 && -swipeDeltaX > 10
                                    && -swipeDeltaY < 15 && swipeDeltaY < 15) {
                                if (!moveDirections[2] && swipeAllowed
                                        && ((!hintMode) || (hintDirections[hintStep] == 3))) {
                                    swipeAllowed = false;
                                    moveDirections[2] = true;
                                    hintAdvancePending = true;
                                }
                                clearTouches();
                            }
                        }
                    }
                }
                break;

            case 4:
                if (!pointInRect(x, y, 675, 395, 92, 73)) skipPressed = false;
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
                if (!pointInRect(x, y, 306, 379, 202, 75)) buyPressed = false;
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
        if (inputLocked) return;

        // The label lets a picked cell leave the whole switch, so one press picks at most one
        // cell.
        dispatch:
        switch (state) {

            case 1:
                // The else-if chains stop at the first hit, so one press sets at most one button
                // flag.
                if (pointInRect(x, y, 553, 31, 64, 64)) musicPressed = true;
                else if (pointInRect(x, y, 636, 31, 64, 64)) soundPressed = true;
                else if (pointInRect(x, y, 719, 31, 64, 64)) helpPressed = true;
                else if (pointInRect(x, y, 609, 259, 123, 123)) startPressed = true;
                else if (pointInRect(x, y, 10, 10, 55, 55)) exitPressed = true;
                else if (pointInRect(x, y, 9, 380, 100, 91)) shopPressed = true;
                break;

            case 2:
                // Back is checked before pageSettled, so it works on either view.
                if (pointInRect(x, y, 50, 5, 92, 71)) backPressed = true;

                if (pageSettled) {
                    // Each press re-anchors a later drag at the current pointer and offset.
                    dragStartX = x;
                    dragStartOffset = pageScrollX;

                    if (pointInRect(x, y, 0, 385, 75, 95)) {
                        leftArrowPressed = true;
                    } else if (pointInRect(x, y, 725, 385, 75, 95)) {
                        rightArrowPressed = true;
                    }

                    // A cell can be picked once unlocked, or when it is the first or follows an unlocked one
                    if (dgbjFrames != null && levelTileFrames != null) {
                        for (int i = 0; i < dgbjFrames.length; i++) {
                            for (int j = 0; j < 15; j++) {
                                if (j < 5) {
                                    int boxX = levelTileFrames[1].getWidth() * j
                                             + screenWidth * i
                                             + 352 + j * 4 + pageScrollX;
                                    if (pointInRect(x, y, boxX, 115, 62, 57)) {
                                        if (unlocked[i * 15 + j]) {
                                            levelTilePressed[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        // This is the only place index 0 can occur. The check must
                                        // stay before the index - 1 lookup.
                                        if (i * 15 + j == 0) {
                                            levelTilePressed[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        if (unlocked[i * 15 + j - 1]) {
                                            levelTilePressed[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                    }
                                } else if (j < 10) {
                                    // Rows two and three start at index 5 or more, so index - 1 is
                                    // always in range and needs no zero check.
                                    int boxX = levelTileFrames[1].getWidth() * (j - 5)
                                             + screenWidth * i
                                             + 352 + (j - 5) * 4 + pageScrollX;
                                    if (pointInRect(x, y, boxX, 195, 62, 57)) {
                                        if (unlocked[i * 15 + j]) {
                                            levelTilePressed[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        if (unlocked[i * 15 + j - 1]) {
                                            levelTilePressed[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                    }
                                } else {
                                    int boxX = levelTileFrames[1].getWidth() * (j - 10)
                                             + screenWidth * i
                                             + 352 + (j - 10) * 4 + pageScrollX;
                                    if (pointInRect(x, y, boxX, 275, 62, 57)) {
                                        if (unlocked[i * 15 + j]) {
                                            levelTilePressed[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        if (unlocked[i * 15 + j - 1]) {
                                            levelTilePressed[i * 15 + j] = true;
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
                if (shopOverlayOpen) {
                    // Tapping a card first selects it, and tapping the selected card starts its
                    // purchase: card 0 starts purchase 2, card 1 starts purchase 1.
                    if (pointInRect(x, y, 222, 82, 142, 150)) {
                        if (shopCard != 0) {
                            shopCard = 0;
                        } else {
                            MeteoroidActivity.instance.startPurchase(2);
                        }
                    } else if (pointInRect(x, y, 425, 82, 142, 150)) {
                        if (shopCard != 1) {
                            shopCard = 1;
                        } else {
                            MeteoroidActivity.instance.startPurchase(1);
                        }
                    } else if (pointInRect(x, y, 306, 379, 202, 75)) {
                        buyPressed = true;
                    } else if (pointInRect(x, y, 644, 110, 58, 58)) {
                        closePressed = true;
                    }
                } else if (timeUpDialogOpen) {
                    if (pointInRect(x, y, 353, 282, 83, 83)) {
                        timeUpBuyPressed = true;
                    } else if (pointInRect(x, y, 550, 137, 58, 58)) {
                        closePressed = true;
                    }
                } else if (pausePanelOpen) {
                    if (confirmMode) {
                        if (pointInRect(x, y, 194, 349, 146, 77)) {
                            confirmOkPressed = true;
                        } else if (pointInRect(x, y, 460, 349, 146, 77)) {
                            confirmCancelPressed = true;
                        }
                    } else {
                        if (pointInRect(x, y, 244, 209, 84, 84)) {
                            pauseRestartPressed = true;
                        } else if (pointInRect(x, y, 356, 209, 84, 84)) {
                            pauseLevelSelectPressed = true;
                        } else if (pointInRect(x, y, 467, 209, 84, 84)) {
                            pauseHelpPressed = true;
                        } else if (pointInRect(x, y, 550, 137, 58, 58)) {
                            closePressed = true;
                        }
                    }
                } else if (levelClearPanelOpen) {
                    if (resultButtonsShown) {
                        if (pointInRect(x, y, 210, 375, 67, 67)) {
                            resultRetryPressed = true;
                        } else if (pointInRect(x, y, 302, 375, 67, 67)) {
                            resultLevelSelectPressed = true;
                        } else if (pointInRect(x, y, 392, 375, 67, 67)) {
                            resultNextPressed = true;
                        }
                    }
                } else if (allClearPanelOpen) {
                    if (allClearPanelY == 0 && pointInRect(x, y, 126, 341, 67, 67)) {
                        allClearButtonPressed = true;
                    }
                } else {
                    // The pause button needs at least one item. With none, a buy prompt opens
                    // instead.
                    if (pointInRect(x, y, 5, 395, 80, 80)) {
                        if (itemCount > 0) {
                            itemButtonPressed = true;
                        } else {
                            MeteoroidActivity.instance.showBuyPrompt();
                        }
                    } else if (pointInRect(x, y, 683, 173, 54, 54)) {
                        restartPressed = true;
                    } else if (pointInRect(x, y, 742, 173, 54, 54)) {
                        shopButtonPressed = true;
                    } else if (pointInRect(x, y, 720, 261, 40, 40)) {
                        gameSoundPressed = true;
                    } else if (pointInRect(x, y, 720, 310, 40, 40)) {
                        gameMusicPressed = true;
                    } else if (pointInRect(x, y, 708, 363, 71, 71)) {
                        pausePressed = true;
                    } else if (pointInRect(x, y, 0, 0, 674, screenHeight)) {
                        // A press in the play field starts a new swipe with an empty sample
                        // buffer.
                        clearTouches();
                    }
                }
                break;

            case 4:
                if (pointInRect(x, y, 675, 395, 92, 73)) skipPressed = true;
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
                // Same card handling as the shopOverlayOpen overlay in state 3.
                if (pointInRect(x, y, 222, 82, 142, 150)) {
                    if (shopCard != 0) {
                        shopCard = 0;
                    } else {
                        MeteoroidActivity.instance.startPurchase(2);
                    }
                } else if (pointInRect(x, y, 425, 82, 142, 150)) {
                    if (shopCard != 1) {
                        shopCard = 1;
                    } else {
                        MeteoroidActivity.instance.startPurchase(1);
                    }
                } else if (pointInRect(x, y, 306, 379, 202, 75)) {
                    buyPressed = true;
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
    protected final void pointerReleased(int x, int y) {
        // While inputLocked is set, the release is dropped rather than deferred.
        if (inputLocked) return;
        // The label lets break touch leave the switch from inside the nested level-grid loops. At
        // most one level cell can act per release.
        touch:
        switch (state) {
            case 1:
                if (shopPressed && pointInRect(x, y, 9, 380, 100, 91)) {
                    shopPressed = false;
                    render(graphics);
                    startTransition(6, false);
                }
                if (musicPressed && pointInRect(x, y, 553, 31, 64, 64)) {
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
                    musicPressed = false;
                }
                if (soundPressed && pointInRect(x, y, 636, 31, 64, 64)) {
                    if (sfxEnabled) {
                        sfxEnabled = false;
                    } else {
                        sfxEnabled = true;
                    }
                    soundPressed = false;
                }
                if (helpPressed && pointInRect(x, y, 719, 31, 64, 64)) {
                    helpPressed = false;
                    if (sfxEnabled) {
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                    }
                    render(graphics);
                    releaseAssets();

                    startTransition(5, false);
                }
                if (exitPressed && pointInRect(x, y, 10, 10, 55, 55)) {
                    MeteoroidActivity.instance.showExit();
                    exitPressed = false;
                }
                // Opening level select resets the scroll offset pageScrollX and the page index
                // levelSelectPage, so the grid always opens on its first page.
                if (startPressed && pointInRect(x, y, 609, 259, 123, 123)) {
                    render(graphics);
                    startPressed = false;
                    pageScrollX = 0;
                    levelSelectPage = 0;
                    if (sfxEnabled) {
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                    }

                    releaseAssets();

                    startTransition(2, false);
                }
                break;
            case 2:
                if (backPressed && pointInRect(x, y, 50, 5, 92, 71)) {
                    render(graphics);

                    if (sfxEnabled) {
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                    }
                    releaseAssets();

                    startTransition(1, false);
                    backPressed = false;
                }
                // A drag longer than 200 px from dragStartX flips one page. Dragging right
                // goes back a page and dragging left goes forward. For example, a press at 500 and
                // a release at 250 gives a delta of -250, which is the next page. A drag of
                // exactly 200 px does not flip.
                if (pageSettled) {
                    dragStarted = false;
                    if (Math.abs(x - dragStartX) > 200) {
                        if ((x - dragStartX) > 0) {
                            leftArrowPressed = false;
                            levelSelectPage--;
                            // At the first page the index is clamped and the cell selections are
                            // kept. Only a real page change clears them.
                            if (levelSelectPage < 0) {
                                levelSelectPage = 0;
                            } else {
                                // Clearing every cell press stops the release that ended a swipe
                                // from also opening a level.
                                for (int i = 0; i < levelTilePressed.length; i++) {
                                    levelTilePressed[i] = false;
                                }
                            }
                            pageSettled = false;
                        } else {
                            rightArrowPressed = false;
                            levelSelectPage++;
                            // The page index stays within 0 to 2.
                            if (levelSelectPage > 2) {
                                levelSelectPage = 2;
                            } else {
                                for (int i = 0; i < levelTilePressed.length; i++) {
                                    levelTilePressed[i] = false;
                                }
                            }
                            pageSettled = false;
                        }
                    } else {
                        pageSnappedBack = true;
                    }
                    // The arrow buttons make the click sound only when the page actually changes,
                    // not when the index is clamped.
                    if (leftArrowPressed && pointInRect(x, y, 0, 385, 75, 95)) {
                        leftArrowPressed = false;
                        dragStarted = false;
                        levelSelectPage--;
                        if (levelSelectPage < 0)
                            levelSelectPage = 0;
                        else {
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                        }
                        pageSettled = false;
                        pageSnappedBack = false;
                    }
                    if (rightArrowPressed && pointInRect(x, y, 725, 385, 75, 95)) {
                        rightArrowPressed = false;
                        dragStarted = false;
                        levelSelectPage++;
                        if (levelSelectPage > 2)
                            levelSelectPage = 2;
                        else {
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                        }
                        pageSettled = false;
                        pageSnappedBack = false;
                    }
                    // Level grid: 15 levels per page, in three rows of five.
                    if (dgbjFrames != null && levelTileFrames != null) {
                        // Level index = page * 15 + slot, so levelTilePressed and unlocked need
                        // at least dgbjFrames.length * 15 entries. Cell x = column * (button width +
                        // 4) + 352 + screenWidth * page + pageScrollX. For example, width 62, column 2,
                        // page 1, screenWidth 800 and pageScrollX -800 give 124 + 8 + 352 + 800 - 800 =
                        // 484. The hit box is always 62 x 57, whatever the image width.
                        for (int page = 0; page < dgbjFrames.length; page++) {
                            for (int slot = 0; slot < 15; slot++) {
                                if (levelTilePressed[page * 15 + slot]) {
                                    if (slot < 5) {
                                        if (pointInRect(x, y, (levelTileFrames[1].getWidth() * slot
                                                + 352 + slot * 4 + screenWidth * page
                                                + pageScrollX), 115, 62, 57)) {
                                            // A cell can be entered if it is unlocked, if it is
                                            // level 0, or if the level before it is unlocked.
                                            // Entering does not spend lives.
                                            if (unlocked[page * 15 + slot]) {
                                                // With lives at zero, the release only shows
                                                // showNoLivesDialog and nothing starts.
                                                if (lives > 0) {
                                                    render(graphics);
                                                    levelTilePressed[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    releaseAssets();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    hintMode = false;
                                                    startTransition(3, false);
                                                    pickGameMusic = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoLivesDialog();
                                                break touch;
                                            }
                                            // Level 0 goes to state 4 only when it is still
                                            // locked. Its button there starts the level. This
                                            // check comes before the previous-level check, so
                                            // unlocked[-1] is never read.
                                            if ((page * 15) + slot == 0) {
                                                if (lives > 0) {
                                                    render(graphics);
                                                    levelTilePressed[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;

                                                    releaseAssets();
                                                    startTransition(4, false);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    pickGameMusic = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoLivesDialog();
                                                break touch;
                                            }
                                            // For slot 0 on a later page, this reads the last
                                            // level of the previous page. For example, page 1 slot
                                            // 0 reads index 14, so unlocking carries across pages.
                                            if (unlocked[slot - 1 + page * 15]) {
                                                if (lives > 0) {
                                                    render(graphics);
                                                    levelTilePressed[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    releaseAssets();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    hintMode = false;
                                                    startTransition(3, false);
                                                    pickGameMusic = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoLivesDialog();
                                                break touch;
                                            }
                                        }
                                    } else if (slot < 10) {
                                        if (pointInRect(x, y, (levelTileFrames[1].getWidth()
                                                * (slot - 5) + 352
                                                + (slot - 5) * 4 + screenWidth * page
                                                + pageScrollX), 195, 62, 57)) {
                                            // When activated is 0, level 5 calls startPurchase(0)
                                            // instead of opening. This check runs before any
                                            // unlock test, so it applies whether level 5 is locked
                                            // or not.
                                            if ((page * 15) + slot == 5
                                                    && activated == 0) {
                                                MeteoroidActivity.instance
                                                        .startPurchase(0);
                                                break touch;
                                            }
                                            if (unlocked[(page * 15)
                                                    + slot]) {
                                                if (lives > 0) {
                                                    render(graphics);
                                                    levelTilePressed[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    releaseAssets();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7
                                                                .playSound(
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        MeteoroidActivity.instance);
                                                    hintMode = false;
                                                    startTransition(3,
                                                            false);
                                                    pickGameMusic = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoLivesDialog();
                                                break touch;
                                            }
                                            if (unlocked[slot - 1
                                                    + page * 15]) {
                                                if ((page * 15) + slot == 5
                                                        && activated == 0) {
                                                    MeteoroidActivity.instance
                                                            .startPurchase(0);
                                                    break touch;
                                                }
                                                if (lives > 0) {
                                                    render(graphics);
                                                    levelTilePressed[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    releaseAssets();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7
                                                                .playSound(
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        MeteoroidActivity.instance);
                                                    hintMode = false;
                                                    startTransition(3,
                                                            false);
                                                    pickGameMusic = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoLivesDialog();
                                                break touch;
                                            }
                                        }
                                    } else {
                                        if (pointInRect(x, y, (levelTileFrames[1].getWidth()
                                                * (slot - 10) + 352
                                                + (slot - 10) * 4 + screenWidth * page
                                                + pageScrollX), 275, 62, 57)) {
                                            // In this row, a cell that cannot be entered falls
                                            // through without any dialog. The click sound also
                                            // plays before loadLevel rather than after it.
                                            if (unlocked[(page * 15)
                                                    + slot]) {
                                                if (lives > 0) {
                                                    render(graphics);
                                                    levelTilePressed[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    releaseAssets();
                                                    loadLevel(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    hintMode = false;
                                                    startTransition(3, false);
                                                    pickGameMusic = true;
                                                    break touch;
                                                }
                                            } else if ((unlocked[((page * 15)
                                                    + (slot - 1))])
                                                    && lives > 0) {
                                                render(graphics);
                                                levelTilePressed[page * 15 + slot] = false;
                                                currentLevel = (page * 15)
                                                        + slot;
                                                releaseAssets();
                                                if (sfxEnabled)
                                                    sfxPool7.playSound(0, 0, 0,
                                                            MeteoroidActivity.instance);
                                                loadLevel(currentLevel);
                                                hintMode = false;
                                                startTransition(3, false);
                                                pickGameMusic = true;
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
                if (shopOverlayOpen) {
                    if (buyPressed && pointInRect(x, y, 306, 379, 202, 75)) {
                        buyPressed = false;
                        // shopCard picks the action. 0 gives startPurchase(2) and any other value
                        // gives startPurchase(1). Closing this panel resets it to 0.
                        if (shopCard == 0)
                            MeteoroidActivity.instance.startPurchase(2);
                        else
                            MeteoroidActivity.instance.startPurchase(1);
                    }
                    if (closePressed && pointInRect(x, y, 644, 110, 58, 58)) {
                        closePressed = false;
                        shopCard = 0;
                        shopOverlayOpen = false;
                        // If continueOnShopClose is set, closing clears it, spends one lives and sets clockResetting to
                        // continue the level. Only with lives at zero does it return to level
                        // select. The plain break leaves the switch.
                        if (continueOnShopClose) {
                            continueOnShopClose = false;
                            if (lives > 0) {
                                lives--;
                                setState(clockResetSprite, 5);
                                clockResetting = true;
                                break;
                            }
                            render(graphics);
                            releaseAssets();
                            startTransition(2, false);
                        }
                    }
                } else if (timeUpDialogOpen) {
                    // This opens the panel above with continueOnShopClose set, so closing it later
                    // tries to continue the level.
                    if (timeUpBuyPressed && pointInRect(x, y, 353, 282, 83, 83)) {
                        timeUpBuyPressed = false;
                        timeUpDialogOpen = false;
                        continueOnShopClose = true;
                        shopOverlayOpen = true;
                    }
                    if (closePressed && pointInRect(x, y, 550, 137, 58, 58)) {
                        closePressed = false;
                        timeUpDialogOpen = false;
                        render(graphics);
                        releaseAssets();
                        startTransition(2, false);
                    }
                } else if (pausePanelOpen) {
                    // confirmMode is set by button B below and shows a second step inside the pause
                    // panel. Leaving to level select clears every pause and result flag, so no
                    // panel reappears on return.
                    if (confirmMode) {
                        if (confirmOkPressed && pointInRect(x, y, 194, 349, 146, 77)) {
                            render(graphics);
                            confirmOkPressed = false;
                            releaseAssets();
                            startTransition(2, false);
                            levelClearPanelOpen = false;
                            switchToMenuMusic = true;
                            confirmMode = false;
                            pausePanelOpen = false;
                            clockFrozen = false;
                        }
                        if (confirmCancelPressed && pointInRect(x, y, 460, 349, 146, 77)) {
                            confirmCancelPressed = false;
                            confirmSlidingOut = true;
                            confirmSlideFrame = 0;
                            setState(confirmLeaveSprite, 3);
                        }
                    } else {
                        // Restarts the current level. Unlike the resume button, it does not add to
                        // roundStartTime.
                        if (pauseRestartPressed && pointInRect(x, y, 244, 209, 84, 84)) {
                            render(graphics);
                            pauseRestartPressed = false;
                            releaseAssets();
                            loadLevel(currentLevel);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            hintMode = false;
                            startTransition(3, false);
                            levelClearPanelOpen = false;
                            pausePanelOpen = false;
                            clockFrozen = false;
                        }
                        if (pauseLevelSelectPressed && pointInRect(x, y, 356, 209, 84, 84)) {
                            pauseLevelSelectPressed = false;
                            confirmMode = true;
                            confirmSlideY = -120;
                            confirmSlideFrame = 0;
                            setState(confirmLeaveSprite, 1);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                        }
                        // Adds the time spent paused. For example, a pauseStartTime of 10000 and a current
                        // time of 13500 add 3500.
                        if (closePressed && pointInRect(x, y, 550, 137, 58, 58)) {
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            roundStartTime += System.currentTimeMillis() - pauseStartTime;
                            pausePanelOpen = false;
                            closePressed = false;
                        }
                        // helpFromPause makes the help screen's back button return to state 3 instead of
                        // state 1.
                        if (pauseHelpPressed
                                && pointInRect(x, y, 467, 209, 84, 84)) {
                            helpFromPause = true;
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            render(graphics);
                            releaseAssets();
                            startTransition(5, false);
                            pauseHelpPressed = false;
                        }
                    }
                } else if (levelClearPanelOpen) {
                    if (resultButtonsShown) {
                        // Each result button resets tallyScore through runningTotal to 0, so the
                        // next result panel starts from the beginning.
                        if (resultRetryPressed && pointInRect(x, y, 210, 375, 67, 67)) {
                            render(graphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            resultRetryPressed = false;
                            releaseAssets();
                            loadLevel(currentLevel);
                            hintMode = false;
                            startTransition(3, false);
                            levelClearPanelOpen = false;
                            clockFrozen = false;
                            targetResetPending = false;
                            tallyScore = 0;
                            tallyScoreWait = 0;
                            tallyTimeBonus = 0;
                            tallyTimeBonusWait = 0;
                            runningTotal = 0;
                        }
                        if (resultLevelSelectPressed && pointInRect(x, y, 302, 375, 67, 67)) {
                            render(graphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            resultLevelSelectPressed = false;
                            releaseAssets();
                            startTransition(2, false);
                            switchToMenuMusic = true;
                            levelClearPanelOpen = false;
                            clockFrozen = false;
                            targetResetPending = false;
                            tallyScore = 0;
                            tallyScoreWait = 0;
                            tallyTimeBonus = 0;
                            tallyTimeBonusWait = 0;
                            runningTotal = 0;
                        }
                        if (resultNextPressed && pointInRect(x, y, 392, 375, 67, 67)) {
                            render(graphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            resultNextPressed = false;
                            releaseAssets();
                            // currentLevel is increased before loadLevel, so the next level
                            // is the one that loads.
                            currentLevel++;
                            loadLevel(currentLevel);
                            hintMode = false;
                            startTransition(3, false);
                            pickGameMusic = true;
                            levelClearPanelOpen = false;
                            clockFrozen = false;
                            targetResetPending = false;
                            tallyScore = 0;
                            tallyScoreWait = 0;
                            tallyTimeBonus = 0;
                            tallyTimeBonusWait = 0;
                            runningTotal = 0;
                        }
                    }
                } else if (allClearPanelOpen) {
                    // The exit button responds only while allClearPanelY is 0.
                    if (allClearPanelY == 0) {
                        if (allClearButtonPressed && pointInRect(x, y, 126, 341, 67, 67)) {
                            render(graphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            allClearButtonPressed = false;
                            releaseAssets();
                            startTransition(2, false);
                            switchToMenuMusic = true;
                            clockFrozen = false;
                            targetResetPending = false;
                            allClearPanelOpen = false;
                        }
                    }
                } else {
                    // Spends one itemCount and calls saveItems before restarting. This is the
                    // only start in this method that sets hintMode to true.
                    if (itemButtonPressed && pointInRect(x, y, 5, 395, 80, 80)) {
                        itemButtonPressed = false;
                        itemCount--;
                        saveItems();
                        render(graphics);

                        restartPressed = false;
                        releaseAssets();
                        loadLevel(currentLevel);
                        hintMode = true;
                        startTransition(3, false);
                    }
                    // This opens the panel handled first in state 3. continueOnShopClose is not
                    // changed here, so whether closing it continues the level depends on its
                    // earlier value.
                    if (shopButtonPressed
                            && pointInRect(x, y, 742, 173, 54, 54)) {
                        shopButtonPressed = false;
                        shopOverlayOpen = true;
                    }
                    if (restartPressed
                            && pointInRect(x, y, 683, 173, 54, 54)) {
                        render(graphics);
                        if (sfxEnabled)
                            sfxPool7.playSound(0, 0, 0,
                                    MeteoroidActivity.instance);
                        restartPressed = false;
                        releaseAssets();
                        loadLevel(currentLevel);
                        hintMode = false;
                        startTransition(3, false);
                    }
                    if (gameSoundPressed
                            && pointInRect(x, y, 720, 261, 40, 40)) {
                        if (sfxEnabled)
                            sfxEnabled = false;
                        else
                            sfxEnabled = true;
                        gameSoundPressed = false;
                    }
                    if (gameMusicPressed
                            && pointInRect(x, y, 720, 310, 40, 40)) {
                        if (musicEnabled) {
                            musicEnabled = false;
                            musicPlayer.player.release();
                        } else {
                            musicEnabled = true;
                            musicPlayer = new LoopingMusicPlayer(context, musicId);
                            musicPlayer.player.start();
                        }
                        gameMusicPressed = false;
                    }
                    // Opens the pause panel and stamps pauseStartTime for the resume button's time sum.
                    if (pausePressed
                            && pointInRect(x, y, 708, 363, 71, 71)) {
                        if (sfxEnabled)
                            sfxPool7.playSound(0, 0, 0,
                                    MeteoroidActivity.instance);
                        pausePressed = false;
                        pausePanelOpen = true;
                        pauseStartTime = System.currentTimeMillis();
                    }
                    // clearTouches runs only for releases in this branch, not for releases inside
                    // any state 3 panel.
                    clearTouches();
                }
                break;
            case 4:
                // The guide counters are zeroed, and storyPickupShown and storyHeroShown are set, before
                // loadLevel runs.
                if (skipPressed && pointInRect(x, y, 675, 395, 92, 73)) {
                    render(graphics);
                    skipPressed = false;
                    storyStep = 0;
                    storyStepFrame = 0;
                    baoboShakeX = 0;
                    storyCharacterX = 0;
                    storyCharacterY = 0;
                    baddX = 0;
                    baddY = 0;
                    storyHeroX = 0;
                    storyHeroY = 0;
                    storyHandX = 0;
                    storyHandY = 0;
                    storyBlockX = 0;
                    storyBlockY = 0;
                    storyLogoX = 0;
                    storyTitleX = 0;
                    releaseAssets();
                    storyPickupShown = true;
                    storyHeroShown = true;
                    loadLevel(currentLevel);
                    hintMode = false;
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
                    if (backPressed && pointInRect(x, y, 15, 12, 91, 70)) {
                        render(graphics);
                        releaseAssets();
                        if (sfxEnabled)
                            sfxPool7.playSound(0, 0, 0,
                                    MeteoroidActivity.instance);
                        // helpFromPause is not cleared here, so every later back press from help keeps
                        // returning to state 3 until it is reset.
                        if (helpFromPause)
                            startTransition(3, false);
                        else
                            startTransition(1, false);
                        backPressed = false;
                    }
                }
                break;
            case 6:
                // Same purchase button and shopCard rule as in state 3.
                if (buyPressed
                        && pointInRect(x, y, 306, 379, 202, 75)) {
                    buyPressed = false;
                    if (shopCard == 0)
                        MeteoroidActivity.instance.startPurchase(2);
                    else
                        MeteoroidActivity.instance.startPurchase(1);
                }
                // Returns to state 1, the screen whose bonus button opened this one.
                if (backPressed && pointInRect(x, y, 5, 5, 92, 71)) {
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
