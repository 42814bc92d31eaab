package com.cylazo.lsyx.game;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Final board screen built on GameScreen2. It holds the images and sprites for each screen state,
 * and saveExtra drops the set that belongs to the state being left.
 */
public final class GameScreen extends GameScreen2 {
    /**
     * Board geometry shared by all instances. cellHeight is the column width used for x and
     * cellHeight2 the row height used for y. The board is 10 columns by 8 rows from (boardX,
     * boardY), so with these values it spans x 63..613 and y 22..462.
     */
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
    int dragStartX;
    Image[] bulletFrames;
    int score;
    int bonus;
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
    boolean gameOver;
    boolean bounceRequested;
    boolean hasBomb;
    Image cloudImage;
    Image ddzlImage;
    Image jtzImage;
    Image helpImage;
    Image gemIcon;
    Image blydImage;
    Image fenceImage;
    Image csdImage;
    Image titleImage;
    Image[] digitFrames;
    Image[] buttonImagesA;
    Image[] buttonImagesB;
    Image cloudImage2;
    Image[] maiFrames;
    GameState ballSpriteA;
    GameState ballSpriteB;
    boolean fadeIn;
    boolean fadeOut;
    boolean dialogShown;
    boolean fourthPending;
    boolean hasBonusB;
    /**
     * Each entry holds the cell code row*10 + col + 1 for the piece whose height field indexes it.
     * Codes start at 1 so that 0 can mean "no cell": row 0, col 0 gives 1, and row 2, col 3 gives
     * 24.
     */
    int[] cellCodes;
    boolean bossDefeated;
    Image arrowImage;
    Image crateImage;
    Image barrelImage;
    Image gemImage;
    Image[] buttonImagesA2;
    Image[] buttonImagesB2;
    Image[] buttonImagesC;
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
    GameState[] enemyArray;
    GameState bossSprite3;
    GameState bottomSprite;
    Image iconTop;
    Image bottomImage;
    Image leftImage;
    Image rightImage;
    SelectMenu helpPanel;
    Image[][] tileGrid;
    Image[] helpImages;
    Image[] bannerFrames;
    Image[] iconSetFrames;
    boolean dialogOpen;
    Image dialogArrow;
    Image dialogFace;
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
    boolean moving;
    Image[] digitFrames2;
    Image[] buttonFrames2;
    Image[] fmyxgFrames;
    Image[] cursorFrames;
    Image fmmImage;
    Image[] enemyFrames2;
    Image backImage2;
    Image[] numberImages;
    Image shadowImage;
    Image[] fmtcFrames;
    Image glowImage;
    Image[] charFrames;
    GameState counterSprite;
    boolean alive;
    boolean running;
    boolean ready2;
    Image pauseIcon;
    /**
     * Keyed by the same cell code as cellCodes, so lookups must use row*10 + col + 1.
     */
    Map spriteMap;
    /**
     * Pieces currently sliding and the pieces they can run into. saveScores moves a pushed target
     * from captureTargets to the front of movedPieces.
     */
    List movedPieces;
    List captureTargets;
    /**
     * Pair checked by saveBonus: enemyList pieces against affectedSprites targets.
     */
    List enemyList;
    List affectedSprites;
    /**
     * Pair checked by collideWithHazards: bossList pieces against ghostList targets.
     */
    List bossList;
    List ghostList;
    List eventList;
    Image backImage;
    Graphics graphics;

    // Checks the moving pieces against the board edges and the other pieces they touch
    private void saveScores() {
        // Each box is rebuilt from the sprite's centre: timer and ticks minus 27, 55 wide and 55
        // high. A piece centred at (255, 159) covers x 228..283 and y 132..187.
        for (int i = 0; i < this.movedPieces.size(); i++) {
            GameState sprite1 = (GameState) this.movedPieces.get(i);
            sprite1.historyA[0] = sprite1.timer - 27;
            sprite1.historyA[1] = sprite1.ticks - 27;
            sprite1.historyA[2] = cellHeight;
            sprite1.historyA[3] = cellHeight2;
            int ii = 0;
            // Only directions flagged in itemUsed are tested: index 0 tests the top edge, 1 the
            // bottom, 2 the left, 3 the right. Reaching that edge snaps every moved piece and
            // clears moving.
            while (ii < itemUsed.length) {
                if (itemUsed[ii]) {
                    switch (ii) {
                        case 0:
                            if (sprite1.historyA[1] <= boardY) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            // Bottom edge is boardY plus 8 rows, 462 with the defaults. The test
                            // is inclusive, so a box touching the edge already counts.
                            if (sprite1.historyA[1] + sprite1.historyA[3] >= boardY + (cellHeight2 * 8)) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (sprite1.historyA[0] <= boardX) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            if (sprite1.historyA[0] + sprite1.historyA[2] >= boardX + (cellHeight * 10)) {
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
            // whose lives value has no case here are passed over.
            for (int j = 0; j < this.captureTargets.size(); j++) {
                GameState sprite2 = (GameState) this.captureTargets.get(j);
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
                            this.captureTargets.remove(j);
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
                            this.eventList.add(lailaoSprite);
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
                            this.moving = false;
                            break;
                        // Only a piece with lives 1 gets past a lives-4 target. It stops without
                        // snapping, requests a bounce, zeroes its step and turns debugMode off.
                        // Any other piece is blocked and snapped.
                        case 4:
                            if (sprite1.lives != 1) {
                                moveSprites();
                                this.moving = false;
                                break;
                            } else {
                                this.bounceRequested = true;
                                sprite1.score = 0;
                                this.moving = false;
                                debugMode = false;
                                break;
                            }
                        // Picked up like case 2, but it only sets hasBonusB and leaves the score
                        // alone.
                        case 5:
                            this.captureTargets.remove(j);
                            clearCell(sprite2.width, sprite2.spawnY);
                            this.hasBonusB = true;
                            if (sfxEnabled) {
                                sfxPool6.playSound(0, 0, 0, MeteoroidActivity.instance);
                                break;
                            }
                            break;
                        // Pushable: the target joins the front of movedPieces and takes the
                        // pusher's step, -11 for directions 0 and 2 and +11 for 1 and 3. The
                        // recursive call then rechecks the enlarged group. Each level moves one
                        // entry out of captureTargets, so depth is at most the number of targets.
                        case 6:
                            // A push made by a lives-1 piece also sets bossDefeated.
                            if (sprite1.lives == 1) {
                                this.bossDefeated = true;
                            }
                            this.movedPieces.add(0, sprite2);
                            this.captureTargets.remove(j);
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
                                this.moving = false;
                                break;
                            } else {
                                this.hasBomb = true;
                                this.moving = false;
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
                            this.moving = false;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Same sweep as saveScores for enemyList against affectedSprites, but most contacts end the
     * round: gameOver is set and bossDefeated cleared instead of snapping pieces.
     */
    private void saveBonus() {
        for (int i = 0; i < this.enemyList.size(); i++) {
            GameState sprite1 = (GameState) this.enemyList.get(i);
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
            for (int j = 0; j < this.affectedSprites.size(); j++) {
                GameState sprite2 = (GameState) this.affectedSprites.get(j);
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
                        // affectedSprites.
                        case 6:
                            if (sprite1.lives == 1) {
                                this.bossDefeated = true;
                            }
                            this.enemyList.add(0, sprite2);
                            this.affectedSprites.remove(j);
                            saveBonus();
                            break;
                        // Blocking here snaps movedPieces, not enemyList, because moveSprites only
                        // walks movedPieces.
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
     * Third sweep, bossList against ghostList. Every contact that ends the round also calls
     * saveTimes and then moveSprites.
     */
    private void collideWithHazards() {
        for (int i = 0; i < this.bossList.size(); i++) {
            GameState sprite1 = (GameState) this.bossList.get(i);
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
            for (int j = 0; j < this.ghostList.size(); j++) {
                GameState sprite2 = (GameState) this.ghostList.get(j);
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
                        // Push; recursion depth is bounded by the size of ghostList.
                        case 6:
                            if (sprite1.lives == 1) {
                                this.bossDefeated = true;
                            }
                            this.bossList.add(0, sprite2);
                            this.ghostList.remove(j);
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
        for (int i = 0; i < this.movedPieces.size(); i++) {
            GameState sprite = (GameState) this.movedPieces.get(i);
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
                this.spriteMap.put((y * 10) + x + 1, sprite);
                this.cellCodes[slot] = x + (y * 10) + 1;
                // The keys differ here because of the guard above, so putting the new key before
                // removing the old one loses nothing.
                this.spriteMap.remove(Integer.valueOf((oldY * 10) + oldX + 1));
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
        // state (bossSprite, bossSprite2, buttonFrames, fmmImage, counterSprite), so leaving any
        // of those states drops them.
        switch (state) {
            case 1:
                this.digitFrames2 = null;
                this.buttonFrames2 = null;
                this.fmyxgFrames = null;
                this.cursorFrames = null;
                this.enemyFrames2 = null;
                this.fmmImage = null;
                this.backImage2 = null;
                this.numberImages = null;
                this.charFrames = null;
                this.shadowImage = null;
                this.glowImage = null;
                this.counterSprite = null;
                this.fmtcFrames = null;
                break;
            case 2:
                this.pauseIcon = null;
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
                // With a dialog open, the level sprites, most board images and the spriteMap
                // entries stay loaded; only the second group below is released.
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
                    this.spriteMap.clear();
                    this.bladeFrames = null;
                    this.arrowFrames = null;
                    this.coinFrames = null;
                    this.iconA = null;
                    this.frameImage = null;
                    this.gearImage = null;
                    this.flagImage = null;
                    this.backgroundSprite = null;
                    this.coinFrames = null;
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
                    this.cloudImage2 = null;
                    this.maiFrames = null;
                    this.titleImage = null;
                    this.digitFrames = null;
                    this.buttonImagesA = null;
                    this.buttonImagesB = null;
                    break;
                }
            case 4:
                this.centerBanner = null;
                this.dotLitImage = null;
                this.fmmImage = null;
                this.counterSprite = null;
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
}
