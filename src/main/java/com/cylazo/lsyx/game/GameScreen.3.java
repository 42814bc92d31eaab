package com.cylazo.lsyx.game;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the stage, title and ending screens. Sprites referenced from levelGrid are created
 * elsewhere and fetched from spriteMap by cell code; boss, ally and ball references are cached on
 * first sight and kept across frames.
 */
public final class GameScreen extends GameScreen2 {
	GameState backgroundSprite;
	Image cloudImage;
	int levelIndex;
	int lastSelected;
	boolean paused;
	boolean needRetry;
	boolean pauseHeld;
	GameState bossSprite;
	GameState boss;
	GameState bossSprite2;
	GameState markerSprite;
	GameState ally;
	GameState downSprite;
	int bombCount;
	boolean moving;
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
	boolean animating2;
	int animOffsetY;
	int animFrame;
	boolean animRunning;
	boolean confirmMode;
	Image gearImage;
	Image flagImage;
	Image frameImage;
	Image iconA;
	boolean closePressed;
	boolean buttonAVisible;
	boolean buttonBVisible;
	boolean helpVisible;
	Image[] bladeFrames;
	Image[] arrowFrames;
	Image[] coinFrames;
	Image[] gemFrames;
	GameState ballSpriteA;
	GameState ballSpriteB;
	boolean hasBonusA;
	boolean hasBonusB;
	Map spriteMap;
	int[] bounceTable;
	int[] cellCodes;
	Image[] fmyxgFrames;
	Image[] numberImages;
	Image[] charFrames;
	boolean ready2;
	int selectedIndex2;
	boolean loadedAll;
	Image backImage;
	Graphics graphics;
	boolean changed;
	boolean exitRequested;
	boolean alive;
	boolean running;
	
	/**
	 * Draws one stage frame. Order matters: level decorations, then cached actors, then grid cells
	 * in row-major order, then bossSprite2 and boss on top. Anything drawn later covers what came
	 * before.
	 */
	private void paintStage(Graphics g) {
		// selectedIndex advances on every second paint, so each bounceTable entry is shown for two
		// frames. bounceTable must not be empty, or the modulo throws.
		this.frameTick++;
		if (this.frameTick % 2 == 0) {
			this.selectedIndex++;
		}
		switch (this.currentLevel) {
			case 0:
				g.drawImage(this.ddzlImage, 135, 18, 0);
				g.drawImage(this.cloudImage, 176, 65 - this.bounceTable[this.selectedIndex % this.bounceTable.length], 20);
				break;
			case 1:
				// On level 1, hasBonusB turns off the animated images in the same frame, before
				// they would be drawn.
				if (this.hasBonusB) {
					this.animating = false;
				}
				if (this.animating == true) {
					g.drawImage(this.jtzImage, 342 + this.bounceTable[this.selectedIndex % this.bounceTable.length], 23, 20);
					g.drawImage(this.gemIcon, 330, 80, 20);
					g.drawImage(this.jtzImage, 284 + this.bounceTable[this.selectedIndex % this.bounceTable.length], 245, 20);
					g.drawImage(this.helpImage, 272, 298, 20);
				}
				break;
			case 2:
				g.drawImage(this.blydImage, 305, 185, 20);
				g.drawImage(this.cloudImage, 340, 230 - this.bounceTable[this.selectedIndex % this.bounceTable.length], 20);
				g.drawImage(this.fenceImage, 485, 298, 20);
				drawFull(g, this.jtzImage, 480 - this.bounceTable[this.selectedIndex % this.bounceTable.length] - 15, 260, 0);
				break;
			case 4:
				g.drawImage(this.csdImage, 255, 120, 20);
				g.drawImage(this.cloudImage, 231, 170 - this.bounceTable[this.selectedIndex % this.bounceTable.length], 20);
				g.drawImage(this.cloudImage, 451, 170 - this.bounceTable[this.selectedIndex % this.bounceTable.length], 20);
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
		// Each grid cell is keyed in spriteMap by row * 10 + column + 1.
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
									this.bossSprite2 = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
								advanceSprite(this.bossSprite2, stage, progress, idx);
							}
						}
						break;
					case 2:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer, sprite.ticks - 2);
							}
						}
						break;
					case 4:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
									this.bossSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
									this.bossSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
									this.bossSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
									this.bossSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer, sprite.ticks);
							}
						}
						break;
					case 13:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 3);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 14:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								sprite.flags = 1;
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 3);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 15:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								sprite.flags = 2;
								drawActor(g, sprite, sprite.timer - 3, sprite.ticks - 3);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 16:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								sprite.flags = 3;
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 3);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 17:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								drawActor(g, sprite, sprite.timer - 1, sprite.ticks - 7);
								advanceSprite(sprite, stage, progress, idx);
							}
						}
						break;
					case 18:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								GameState sprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
									this.ally = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
					case 20:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.ballSpriteA == null) {
									this.ballSpriteA = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
					case 21:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.bossSprite == null) {
									this.bossSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
									this.bossSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
									this.bossSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
									this.bossSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
									this.downSprite = (GameState) this.spriteMap.get(this.cellCodes[idx]);
								}
							}
						}
						break;
					case 26:
						for (int idx = 0; idx < this.cellCodes.length; idx++) {
							if (this.cellCodes[idx] == stage * 10 + progress + 1) {
								if (this.ballSpriteB == null) {
									this.ballSpriteB = (GameState) this.spriteMap.get(this.cellCodes[idx]);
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
		if (this.moving) {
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
			g.drawImage(this.arrowFrames[1], 244, 210, 20);
		} else {
			g.drawImage(this.arrowFrames[0], 244, 210, 20);
		}
		if (this.buttonBVisible == true) {
			g.drawImage(this.bladeFrames[1], 357, 210, 20);
		} else {
			g.drawImage(this.bladeFrames[0], 357, 210, 20);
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
}
