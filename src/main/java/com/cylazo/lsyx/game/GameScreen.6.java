package com.cylazo.lsyx.game;

import java.lang.reflect.Array;
import java.util.Map;
import javax.microedition.lcdui.Image;

/**
 * Loads the images and sprite data each screen needs, keyed by event number, and builds the board
 * sprites for a level. Every asset field is filled only while it is still null, so raising the
 * same event again reuses what is already loaded.
 */
public final class GameScreen extends GameScreen2 {

	/**
	 * Pixel pitch of one board row. cellHeight2 is the column pitch, and half of it is the centre
	 * offset on both axes.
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
	Image[] xgmzFrames;
	Image[] kxgkFrames;
	Image kxggImage;
	Image[] xgfhFrames;
	Image gqszImage;
	Image hxImage;
	Image lxImage;
	Image xgjtImage;
	int stageBgIndex;
	int selectedLevel;
	boolean paused;
	boolean levelSelected;
	Image[] yxzyxkFrames;

	int comboCount;
	int energy;
	int moveCount;
	int bonusCount;

	GameState ggsjSprite;
	GameState heroSprite;
	GameState battleSprite;
	GameState activeSprite;
	GameState targetSprite;
	Image[] yxzyxgFrames;
	Image[] yxzyykFrames;
	Image[] yxzyygFrames;
	Image[] menuFrames;
	Image[] retryFrames;
	Image stageBgImage;
	Image ytbjtImage;
	Image scoreBoxImage;
	Image scoreImage;
	Image diguanImage;
	Image lailaoszImage;
	Image jfgqszImage;
	Image cdtImage;
	Image tskImage;
	Image smjiaImage;
	Image tssmsuImage;
	Image tsszImage;
	Image[] timeFrames;
	Image[] yxscFrames;
	Image[] tisiFrames;
	GameState[] heartSprites;
	GameState cdlailaoSprite;
	GameState heartSprite;
	Image jtxImage;
	Image ddzlImage;
	Image jtzImage;
	Image sjysImage;
	Image xyyskqImage;
	Image blydImage;
	Image kytdImage;
	Image csdImage;

	boolean animating;

	Image titleImage;
	Image[] digitFrames;
	Image[] buttonImagesA;
	Image[] buttonImagesB;
	Image cloudImage2;
	Image[] maiFrames;
	GameState fromSprite;
	GameState toSprite;
	boolean hasSwitchDoors;
	boolean switchDoorOpen;
	boolean doorOpen;

	int flashAlpha;
	int scrollSpeed;

	int[] cellCodes; // codes (row * 10 + column + 1) of the occupied cells
	Image bgjjImage;
	Image zgjjImage;
	Image tgszxImage;
	Image tgszdImage;
	Image[] cardA;
	Image[] cardB;
	Image[] cardC;
	Image tgbjImage;
	Image tgfhImage;
	Image geImage;
	Image wzllImage;
	Image[] ztclFrames;
	Image[] ballSprite;
	Image[] ztjxFrames;
	Image[] jbTimerImg;
	Image iconA;
	Image frameImage;
	Image gearImage;
	Image flagImage;
	GameState backgroundSprite;

	GameState[] enemies;

	GameState tjjmlsSprite;
	GameState gxggSprite;
	Image cgImage;
	Image tjfzImage;
	Image lljjImage;
	Image sjjjImage;
	SelectMenu helpPanel;
	Image[][] tileGrid;
	Image[] system;
	Image[] helpInfoImg;
	Image[] helpImages;
	boolean resuming;
	Image wzsjImage;
	Image zjjImage;
	Image dialogBoxImage;
	Image maoImage;
	Image[] skipFrames;
	Image[] dialogFrames;
	Image baoboImage;
	Image baddImage;
	Image jcbjImage;
	Image jchjbjImage;
	GameState jclsSprite;
	GameState touchSprite;
	GameState sbSprite;
	GameState hjlsSprite;
	GameState zawSprite;
	GameState lailaoSprite;
	Image[] fmyygFrames;
	Image[] fmyykFrames;
	Image[] fmyxgFrames;
	Image[] fmyxkFrames;
	Image fmmImage;
	Image[] fmbzFrames;
	Image fmbjImage;
	Image[] ksFrames;
	Image mzImage;
	Image[] fmtcFrames;
	Image psbImage;
	Image[] shopFrames;
	GameState fmlsSprite;
	boolean musicOn;
	boolean soundOn;
	boolean vibrateOn;
	Image xgbjImage;
	int bgOffset;
	Map spriteMap;
	int[][] touchString;
	int[] touchXY;
	boolean IsId;
	Image logoImage;

	@Override
	public final void onEvent(int e) {
		switch (e) {
		case 1:
			// Each frame set loads files numbered from 0 up to the array length minus 1.
			if (fmyygFrames == null) {
				fmyygFrames = new Image[2];
				for (byte i = 0; i < fmyygFrames.length; i++) {
					fmyygFrames[i] = loadImage("img_fmyyg" + i + ".png");
				}
			}
			if (fmyykFrames == null) {
				fmyykFrames = new Image[2];
				for (byte i = 0; i < fmyykFrames.length; i++) {
					fmyykFrames[i] = loadImage("img_fmyyk" + i + ".png");
				}
			}
			if (fmyxgFrames == null) {
				fmyxgFrames = new Image[2];
				for (byte i = 0; i < fmyxgFrames.length; i++) {
					fmyxgFrames[i] = loadImage("img_fmyxg" + i + ".png");
				}
			}
			if (fmyxkFrames == null) {
				fmyxkFrames = new Image[2];
				for (byte i = 0; i < fmyxkFrames.length; i++) {
					fmyxkFrames[i] = loadImage("img_fmyxk" + i + ".png");
				}
			}
			if (fmbzFrames == null) {
				fmbzFrames = new Image[2];
				for (byte i = 0; i < fmbzFrames.length; i++) {
					fmbzFrames[i] = loadImage("img_fmbz" + i + ".png");
				}
			}
			if (shopFrames == null) {
				shopFrames = new Image[2];
				for (byte i = 0; i < shopFrames.length; i++) {
					shopFrames[i] = loadImage("img_shop" + i + ".png");
				}
			}
			if (ksFrames == null) {
				ksFrames = new Image[2];
				for (byte i = 0; i < ksFrames.length; i++) {
					ksFrames[i] = loadImage("img_ks" + i + ".png");
				}
			}
			if (fmmImage == null) {
				fmmImage = loadImage("img_fmm.png");
			}
			if (fmbjImage == null) {
				fmbjImage = loadImage("img_fmbj.png");
			}
			if (mzImage == null) {
				mzImage = loadImage("img_mz.png");
			}
			if (psbImage == null) {
				psbImage = loadImage("img_psb.png");
			}
			if (fmtcFrames == null) {
				fmtcFrames = new Image[2];
				for (byte i = 0; i < fmtcFrames.length; i++) {
					fmtcFrames[i] = loadImage("img_fmtc" + i + ".png");
				}
			}
			if (fmlsSprite == null) {
				GameData data;
				// Each sprite pairs a PNG sheet with its .dat description. loadSprite fills data
				// before setData hands it to the sprite.
				data = new GameData(new String[] { "dongbian/img_fmls.png" });
				loadSprite(data, "dongbian/img_fmls.dat");
				fmlsSprite = new GameState();
				fmlsSprite.setData(data);
			}
			break;

		case 2:
			// Opening the level picker resets the level index to 0, and -1 in selectedLevel means
			// no level is chosen yet.
			levelIndex = 0;
			levelSelected = false;
			selectedLevel = -1;
			if (xgbjImage == null) {
				xgbjImage = loadImage("img_xgbj.png");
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
			if (xgmzFrames == null) {
				xgmzFrames = new Image[3];
				for (byte i = 0; i < xgmzFrames.length; i++) {
					xgmzFrames[i] = loadImage("img_xgmz" + i + ".png");
				}
			}
			if (kxggImage == null) {
				kxggImage = loadImage("img_kxgg0.png");
			}
			if (kxgkFrames == null) {
				kxgkFrames = new Image[2];
				for (byte i = 0; i < kxgkFrames.length; i++) {
					kxgkFrames[i] = loadImage("img_kxgk" + i + ".png");
				}
			}
			if (xgfhFrames == null) {
				xgfhFrames = new Image[2];
				for (byte i = 0; i < xgfhFrames.length; i++) {
					xgfhFrames[i] = loadImage("img_xgfh" + i + ".png");
				}
			}
			if (gqszImage == null) {
				gqszImage = loadImage("img_gqsz.png");
			}
			if (hxImage == null) {
				hxImage = loadImage("img_hx.png");
			}
			if (lxImage == null) {
				lxImage = loadImage("img_lx.png");
			}
			if (xgjtImage == null) {
				xgjtImage = loadImage("img_xgjt.png");
			}
			break;

		case 3:
			// A fresh start resets the counters and rebuilds the board. While resuming, the
			// counters, the board and cellCodes are kept, and control jumps past the break below
			// to the shared loads.
			if (!resuming) {
				activeSprite = null;
				targetSprite = null;
				fromSprite = null;
				toSprite = null;
				comboCount = 0;
				energy = 0;
				moveCount = 0;
				bonusCount = 0;
				touchX = 0;
				// touchX must be 0 before the board scan, because the hint branch reads
				// validValues[touchX].
				levelStarted = true;
				if (heartSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/heart.png" });
					loadSprite(data, "dongbian/heart.dat");
					heartSprite = new GameState();
					heartSprite.setData(data);
				}
				// All four hearts share one GameData. heartSprite above loads its own copy.
				if (heartSprites == null) {
					heartSprites = new GameState[4];
					GameData data;
					data = new GameData(new String[] { "dongbian/heart.png" });
					loadSprite(data, "dongbian/heart.dat");
					for (int ii = 0; ii < heartSprites.length; ii++) {
						heartSprites[ii] = new GameState();
						heartSprites[ii].setData(data);
					}
				}
				// One heart is switched on per life beyond the first, capped at the 4 hearts in
				// the array. With lifeCount of 1 or less, none change.
				for (int ii = 0; ii < lifeCount - 1; ii++) {
					if (ii < 4) {
						setSpriteState(heartSprites[ii], 1);
					}
				}
				if (tisiFrames == null) {
					tisiFrames = new Image[2];
					for (byte i = 0; i < tisiFrames.length; i++) {
						tisiFrames[i] = loadImage("img_tisi" + i + ".png");
					}
				}
				if (tskImage == null) {
					tskImage = loadImage("img_tsk.png");
				}
				if (tsszImage == null) {
					tsszImage = loadImage("img_tssz.png");
				}
				if (smjiaImage == null) {
					smjiaImage = loadImage("img_smjia.png");
				}
				if (tssmsuImage == null) {
					tssmsuImage = loadImage("img_tssmsu.png");
				}
				if (timeFrames == null) {
					timeFrames = new Image[4];
					for (byte i = 0; i < timeFrames.length; i++) {
						timeFrames[i] = loadImage("img_time" + i + ".png");
					}
				}
				if (yxzyxkFrames == null) {
					yxzyxkFrames = new Image[2];
					for (byte i = 0; i < yxzyxkFrames.length; i++) {
						yxzyxkFrames[i] = loadImage("img_yxzyxk" + i + ".png");
					}
				}
				if (yxzyxgFrames == null) {
					yxzyxgFrames = new Image[2];
					for (byte i = 0; i < yxzyxgFrames.length; i++) {
						yxzyxgFrames[i] = loadImage("img_yxzyxg" + i + ".png");
					}
				}
				if (yxzyykFrames == null) {
					yxzyykFrames = new Image[2];
					for (byte i = 0; i < yxzyykFrames.length; i++) {
						yxzyykFrames[i] = loadImage("img_yxzyyk" + i + ".png");
					}
				}
				if (yxzyygFrames == null) {
					yxzyygFrames = new Image[2];
					for (byte i = 0; i < yxzyygFrames.length; i++) {
						yxzyygFrames[i] = loadImage("img_yxzyyg" + i + ".png");
					}
				}
				if (menuFrames == null) {
					menuFrames = new Image[2];
					for (byte i = 0; i < menuFrames.length; i++) {
						menuFrames[i] = loadImage("img_caidan" + i + ".png");
					}
				}
				if (retryFrames == null) {
					retryFrames = new Image[2];
					for (byte i = 0; i < retryFrames.length; i++) {
						retryFrames[i] = loadImage("img_conlai" + i + ".png");
					}
				}
				if (yxscFrames == null) {
					yxscFrames = new Image[2];
					for (byte i = 0; i < yxscFrames.length; i++) {
						yxscFrames[i] = loadImage("img_yxsc" + i + ".png");
					}
				}
				// The background is chosen by level range: levels 0 to 14 use image 0 with offset
				// 0, levels 15 to 29 use image 1 with offset -800, and 30 and up use image 2 with
				// offset -1600. It is only chosen while stageBgImage is null, so an image already
				// loaded is kept whatever levelIndex is now.
				if (stageBgImage == null) {
					// The same level ranges are used again on the resume path below. Both copies
					// must change together.
					if (levelIndex > 29) {
						stageBgIndex = 2;
						bgOffset = -1600;
					} else if (levelIndex > 14) {
						stageBgIndex = 1;
						bgOffset = -800;
					} else {
						stageBgIndex = 0;
						bgOffset = 0;
					}
					stageBgImage = loadImage("img_cg" + stageBgIndex + ".png");
				}
				if (ytbjtImage == null) {
					ytbjtImage = loadImage("img_ytbjt.png");
				}
				if (scoreBoxImage == null) {
					scoreBoxImage = loadImage("img_fsk.png");
				}
				if (scoreImage == null) {
					scoreImage = loadImage("img_fenshu.png");
				}
				if (diguanImage == null) {
					diguanImage = loadImage("img_diguan.png");
				}
				if (cdlailaoSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_cdlailao.png" });
					loadSprite(data, "dongbian/img_cdlailao.dat");
					cdlailaoSprite = new GameState();
					cdlailaoSprite.setData(data);
				}
				// The hint sprite is loaded only when hints are on. Later code must check
				// hintEnabled before touching battleSprite.
				if (hintEnabled && battleSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_tishi.png" });
					loadSprite(data, "dongbian/img_tishi.dat");
					battleSprite = new GameState();
					battleSprite.setData(data);
				}
				if (lailaoszImage == null) {
					lailaoszImage = loadImage("img_lailaosz.png");
				}
				if (cdtImage == null) {
					cdtImage = loadImage("img_cdt.png");
				}
				if (jfgqszImage == null) {
					jfgqszImage = loadImage("img_jfgqsz.png");
				}
				if (jtxImage == null) {
					jtxImage = loadImage("img_jtx.png");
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

				// flashAlpha is the next write index into cellCodes. After the loop it equals the
				// number of sprites created.
				flashAlpha = 0;
				cellCodes = new int[scrollSpeed];
				// Level 1 starts with animating set. No other level sets it here, and this method
				// never clears it.
				if (levelIndex == 1) {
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
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							// Pixel centre of the cell. For column 2 the x is 55 * 2 + 63 + 27 =
							// 200, and for row 1 the y is 55 * 1 + 22 + 27 = 104.
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							flashAlpha++;

						}
							break;
						case 18:
						{
							GameData data;
							GameState block = new GameState();
							data = new GameData(new String[] { "dongbian/img_jjx.png" });
							loadSprite(data, "dongbian/img_jjx.dat");
							block.lives = 6;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							flashAlpha++;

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
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							// This type, and 20/26, also records its column, row and own index in
							// cellCodes on the sprite.
							block.spawnY = j;
							block.width = i;
							block.height = flashAlpha;
							flashAlpha++;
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
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							block.spawnY = j;
							block.width = i;
							block.height = flashAlpha;
							flashAlpha++;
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
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							flashAlpha++;

						}
							break;
						case 1:
							{
								GameData data;
								GameState block = new GameState();
								data = new GameData(new String[] { "dongbian/img_zhujiao.png", });
								loadSprite(data, "dongbian/img_zhujiao.dat");
								block.lives = 1;
								block.setData(data);
								spriteMap.put(10 * i + j + 1, block);

								cellCodes[flashAlpha] = 10 * i + j + 1;

								block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
								block.ticks = cellHeight * i + boardY + cellHeight2 / 2;

								// battleSprite exists only when hintEnabled was true at the load
								// above, so this must stay under the same condition. touchX was
								// reset to 0 at the start of this event, so validValues[0] picks
								// the flag. Values 1 to 4 give flags 0 to 3; any other value
								// leaves flags as they were.
								if (hintEnabled) {
									battleSprite.timer = block.timer;
									battleSprite.ticks = block.ticks;
									switch (validValues[touchX]) {
										case 1:
											battleSprite.flags = 0;
											break;
										case 2:
											battleSprite.flags = 1;
											break;
										case 3:
											battleSprite.flags = 2;
											break;
										case 4:
											battleSprite.flags = 3;
											break;
									}
								}

								flashAlpha++;
							}
							break;
						case 2: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_hjls.png", });
							loadSprite(data, "dongbian/img_hjls.dat");
							block.lives = 2;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							flashAlpha++;
							// Only types 2, 3 and 4 add to comboCount. The total is written to
							// levelType[levelIndex] after the scan.
							comboCount++;

						}
							break;
						case 3: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_sjls.png", });
							loadSprite(data, "dongbian/img_sjls.dat");
							block.lives = 2;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							flashAlpha++;
							comboCount++;

						}
							break;
						case 4: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_lsmm.png", });
							loadSprite(data, "dongbian/img_lsmm.dat");
							block.lives = 2;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							flashAlpha++;
							comboCount++;

						}
							break;

						case 5: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_zaw.png", });
							loadSprite(data, "dongbian/img_zaw.dat");
							block.lives = 3;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							flashAlpha++;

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
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							// Types 21 to 24 set hasSwitchDoors. This method only ever sets it
							// true, so clearing it is up to other code.
							hasSwitchDoors = true;
							doorOpen = false;
							switchDoorOpen = false;
							flashAlpha++;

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
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							// Types 6 to 9 only close doorOpen and leave the switch-door flags
							// alone.
							doorOpen = false;
							flashAlpha++;

						}
							break;
						case 10: {

							GameState block = new GameState();
							GameData data;
							data = new GameData(new String[] { "dongbian/img_yaosi.png" });
							loadSprite(data, "dongbian/img_yaosi.dat");
							block.lives = 5;
							block.setData(data);
							spriteMap.put(10 * i + j + 1, block);
							cellCodes[flashAlpha] = 10 * i + j + 1;
							block.timer = cellHeight2 * j + boardX + cellHeight2 / 2;
							block.ticks = cellHeight * i + boardY + cellHeight2 / 2;
							flashAlpha++;

						}
							break;

						}
					}

				}

				// The count covers only this level's types 2, 3 and 4. levelIndex must be a valid
				// index into levelType.
				levelType[levelIndex] = comboCount;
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
				if (ztclFrames == null) {
					ztclFrames = new Image[2];
					for (byte i = 0; i < ztclFrames.length; i++) {
						ztclFrames[i] = loadImage("img_ztcl" + i + ".png");
					}
				}
				if (ballSprite == null) {
					ballSprite = new Image[2];
					for (byte i = 0; i < ballSprite.length; i++) {
						ballSprite[i] = loadImage("img_ztfhcd" + i + ".png");
					}
				}
				if (ztjxFrames == null) {
					ztjxFrames = new Image[2];
					for (byte i = 0; i < ztjxFrames.length; i++) {
						ztjxFrames[i] = loadImage("img_ztjx" + i + ".png");
					}
				}
				if (jbTimerImg == null) {
					jbTimerImg = new Image[2];
					for (byte i = 0; i < jbTimerImg.length; i++) {
						jbTimerImg[i] = loadImage("img_ztbz" + i + ".png");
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
					backgroundSprite.setData(data);
				}

				// The three sprites share a single GameData.
				if (enemies == null) {
					enemies = new GameState[3];
					GameData data;
					data = new GameData(new String[] { "dongbian/img_xx.png" });
					loadSprite(data, "dongbian/img_xx.dat");
					for (int ii = 0; ii < enemies.length; ii++) {
						enemies[ii] = new GameState();
						enemies[ii].setData(data);
					}
				}

				if (tjjmlsSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_tjjmls.png" });
					loadSprite(data, "dongbian/img_tjjmls.dat");
					tjjmlsSprite = new GameState();
					tjjmlsSprite.setData(data);
				}

				if (cgImage == null) {
					cgImage = loadImage("img_tjbj.png");
				}
				if (tjfzImage == null) {
					tjfzImage = loadImage("img_tjfz.png");
				}

				if (gxggSprite == null) {
					GameData data;
					data = new GameData(new String[] { "dongbian/img_gxgg.png" });
					loadSprite(data, "dongbian/img_gxgg.dat");
					gxggSprite = new GameState();
					gxggSprite.setData(data);
				}

				if (lljjImage == null) {
					lljjImage = loadImage("img_lljj.png");
				}
				if (sjjjImage == null) {
					sjjjImage = loadImage("img_sjjj.png");
				}
				if (bgjjImage == null) {
					bgjjImage = loadImage("img_bgjj.png");
				}
				if (zgjjImage == null) {
					zgjjImage = loadImage("img_zgjj.png");
				}
				if (tgszxImage == null) {
					tgszxImage = loadImage("img_tgszx.png");
				}
				if (tgszdImage == null) {
					tgszdImage = loadImage("img_tgszd.png");
				}
				if (cardA == null) {
					cardA = new Image[2];
					for (byte i = 0; i < cardA.length; i++) {
						cardA[i] = loadImage("img_tjfhxg" + i + ".png");
					}
				}
				if (cardB == null) {
					cardB = new Image[2];
					for (byte i = 0; i < cardB.length; i++) {
						cardB[i] = loadImage("img_tjxig" + i + ".png");
					}
				}
				if (cardC == null) {
					cardC = new Image[2];
					for (byte i = 0; i < cardC.length; i++) {
						cardC[i] = loadImage("img_tjcl" + i + ".png");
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
				if (tgbjImage == null) {
					tgbjImage = loadImage("img_tgbj.png");
				}
				if (tgfhImage == null) {
					tgfhImage = loadImage("img_tgfh.png");
				}
				if (geImage == null) {
					geImage = loadImage("img_ge.png");
				}
				if (wzllImage == null) {
					wzllImage = loadImage("img_wzll.png");
				}
				if (wzsjImage == null) {
					wzsjImage = loadImage("img_wzsj.png");
				}
				if (zjjImage == null) {
					zjjImage = loadImage("img_zjj.png");
				}
				// This break ends the fresh-start path. The loads below run only when resuming.
				break;
			}

			// On resume, this loads the background and the overlay assets if they are missing,
			// without touching the board state.
			if (stageBgImage == null) {
				if (levelIndex > 29) {
					stageBgIndex = 2;
					bgOffset = -1600;
				} else if (levelIndex > 14) {
					stageBgIndex = 1;
					bgOffset = -800;
				} else {
					stageBgIndex = 0;
					bgOffset = 0;
				}
				stageBgImage = loadImage("img_cg" + stageBgIndex + ".png");
			}
			if (ztclFrames == null) {
				ztclFrames = new Image[2];
				for (byte i = 0; i < ztclFrames.length; i++) {
					ztclFrames[i] = loadImage("img_ztcl" + i + ".png");
				}
			}
			if (ballSprite == null) {
				ballSprite = new Image[2];
				for (byte i = 0; i < ballSprite.length; i++) {
					ballSprite[i] = loadImage("img_ztfhcd" + i + ".png");
				}
			}
			if (ztjxFrames == null) {
				ztjxFrames = new Image[2];
				for (byte i = 0; i < ztjxFrames.length; i++) {
					ztjxFrames[i] = loadImage("img_ztjx" + i + ".png");
				}
			}
			if (jbTimerImg == null) {
				jbTimerImg = new Image[2];
				for (byte i = 0; i < jbTimerImg.length; i++) {
					jbTimerImg[i] = loadImage("img_ztbz" + i + ".png");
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
				backgroundSprite.setData(data);
			}
			if (enemies == null) {
				enemies = new GameState[3];
				GameData data;
				data = new GameData(new String[] { "dongbian/img_xx.png" });
				loadSprite(data, "dongbian/img_xx.dat");
				for (int ii = 0; ii < enemies.length; ii++) {
					enemies[ii] = new GameState();
					enemies[ii].setData(data);
				}
			}
			if (tjjmlsSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_tjjmls.png" });
				loadSprite(data, "dongbian/img_tjjmls.dat");
				tjjmlsSprite = new GameState();
				tjjmlsSprite.setData(data);
			}
			if (cgImage == null) {
				cgImage = loadImage("img_tjbj.png");
			}
			if (tjfzImage == null) {
				tjfzImage = loadImage("img_tjfz.png");
			}
			if (gxggSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_gxgg.png" });
				loadSprite(data, "dongbian/img_gxgg.dat");
				gxggSprite = new GameState();
				gxggSprite.setData(data);
			}
			if (lljjImage == null) {
				lljjImage = loadImage("img_lljj.png");
			}
			if (sjjjImage == null) {
				sjjjImage = loadImage("img_sjjj.png");
			}
			if (bgjjImage == null) {
				bgjjImage = loadImage("img_bgjj.png");
			}
			if (zgjjImage == null) {
				zgjjImage = loadImage("img_zgjj.png");
			}
			if (tgszxImage == null) {
				tgszxImage = loadImage("img_tgszx.png");
			}
			if (tgszdImage == null) {
				tgszdImage = loadImage("img_tgszd.png");
			}
			if (cardA == null) {
				cardA = new Image[2];
				for (byte i = 0; i < cardA.length; i++) {
					cardA[i] = loadImage("img_tjfhxg" + i + ".png");
				}
			}
			if (cardB == null) {
				cardB = new Image[2];
				for (byte i = 0; i < cardB.length; i++) {
					cardB[i] = loadImage("img_tjxig" + i + ".png");
				}
			}
			if (cardC == null) {
				cardC = new Image[2];
				for (byte i = 0; i < cardC.length; i++) {
					cardC[i] = loadImage("img_tjcl" + i + ".png");
				}
			}
			if (tgbjImage == null) {
				tgbjImage = loadImage("img_tgbj.png");
			}
			if (tgfhImage == null) {
				tgfhImage = loadImage("img_tgfh.png");
			}
			if (geImage == null) {
				geImage = loadImage("img_ge.png");
			}
			if (wzllImage == null) {
				wzllImage = loadImage("img_wzll.png");
			}
			if (wzsjImage == null) {
				wzsjImage = loadImage("img_wzsj.png");
			}
			if (zjjImage == null) {
				zjjImage = loadImage("img_zjj.png");
			}
			break;

		case 4:
			// Dialog assets. fmmImage and fmlsSprite are also loaded by event 1, and whichever
			// event runs first loads them.
			if (dialogFrames == null) {
				dialogFrames = new Image[8];
				for (byte i = 0; i < dialogFrames.length; i++) {
					dialogFrames[i] = loadImage("img_duihua" + i + ".png");
				}
			}
			if (skipFrames == null) {
				skipFrames = new Image[2];
				for (byte i = 0; i < skipFrames.length; i++) {
					skipFrames[i] = loadImage("img_tiaoguo" + i + ".png");
				}
			}
			if (jcbjImage == null) {
				jcbjImage = loadImage("img_jcbj.png");
			}
			if (maoImage == null) {
				maoImage = loadImage("img_mao.png");
			}
			if (jchjbjImage == null) {
				jchjbjImage = loadImage("img_jchjbj.png");
			}
			if (dialogBoxImage == null) {
				dialogBoxImage = loadImage("img_dhk.png");
			}
			if (baoboImage == null) {
				baoboImage = loadImage("img_baobo.png");
			}
			if (baddImage == null) {
				baddImage = loadImage("img_badd.png");
			}
			if (fmmImage == null) {
				fmmImage = loadImage("img_fmm.png");
			}
			if (fmlsSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_fmls.png" });
				loadSprite(data, "dongbian/img_fmls.dat");
				fmlsSprite = new GameState();
				fmlsSprite.setData(data);
			}
			if (jclsSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_jcls.png" });
				loadSprite(data, "dongbian/img_jcls.dat");
				jclsSprite = new GameState();
				jclsSprite.setData(data);
			}
			if (touchSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_chumo.png" });
				loadSprite(data, "dongbian/img_chumo.dat");
				touchSprite = new GameState();
				touchSprite.setData(data);
				// touchSprite starts with flags 4, set only when it is first created.
				touchSprite.flags = 4;
			}

			if (sbSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_sb.png" });
				loadSprite(data, "dongbian/img_sb.dat");
				sbSprite = new GameState();
				sbSprite.setData(data);
			}

			if (hjlsSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_hjls.png" });
				loadSprite(data, "dongbian/img_hjls.dat");
				hjlsSprite = new GameState();
				hjlsSprite.setData(data);
			}

			if (zawSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_zaw.png" });
				loadSprite(data, "dongbian/img_zaw.dat");
				zawSprite = new GameState();
				zawSprite.setData(data);
			}

			if (heroSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_zhujiao.png" });
				loadSprite(data, "dongbian/img_zhujiao.dat");
				heroSprite = new GameState();
				heroSprite.setData(data);
				// mode 1 is set only when the sprite is first created. A sprite that already
				// exists keeps its current mode.
				heroSprite.mode = 1;
			}

			if (ggsjSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_ggsj.png" });
				loadSprite(data, "dongbian/img_ggsj.dat");
				ggsjSprite = new GameState();
				ggsjSprite.setData(data);
				ggsjSprite.mode = 1;
			}

			if (lailaoSprite == null) {
				GameData data;
				data = new GameData(new String[] { "dongbian/img_lailao.png" });
				loadSprite(data, "dongbian/img_lailao.dat");
				lailaoSprite = new GameState();
				lailaoSprite.setData(data);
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
				helpImages = new Image[1];

				for (byte i = 0; i < helpImages.length; i++) {
					helpImages[i] = loadImage("/str_help" + i + ".png");
				}

				// These three images load only when IsId is true, and a failed load is skipped
				// silently. Either way the slot stays null.
				system = new Image[3];
				for (byte i = 0; i < system.length; i++) {
					try {
						if (IsId) {
							system[i] = Image.createImage("/help" + i + ".png");
						}
					} catch (Exception ex) {
					}
				}

				helpInfoImg = new Image[16];
				// All sixteen loads share one try. The first failure prints a message and leaves
				// that entry and every later entry null.
				try {
					helpInfoImg[0] = Image.createImage("/help0_0.png");
					helpInfoImg[1] = Image.createImage("/help0_1.png");
					helpInfoImg[2] = Image.createImage("/help0_2.png");
					helpInfoImg[3] = Image.createImage("/help0_3.png");
					helpInfoImg[4] = Image.createImage("/help0_4.png");
					helpInfoImg[5] = Image.createImage("/help0_5.png");
					helpInfoImg[6] = Image.createImage("/help0_6.png");
					helpInfoImg[7] = Image.createImage("/help0_7.png");
					helpInfoImg[8] = Image.createImage("/help0_8.png");
					helpInfoImg[9] = Image.createImage("/help0_9.png");
					helpInfoImg[10] = Image.createImage("/help0_10.png");
					helpInfoImg[11] = Image.createImage("/help1_0.png");
					helpInfoImg[12] = Image.createImage("/help1_1.png");
					helpInfoImg[13] = Image.createImage("/help1_2.png");
					helpInfoImg[14] = Image.createImage("/help1_3.png");
					helpInfoImg[15] = Image.createImage("/help2_0.png");
				} catch (Exception ex) {
					System.out.println("图片加载出错");
				}
				// The panel is built only when IsId is true. Otherwise helpPanel stays null, so
				// every event 5 repeats all of the loading above.
				if (IsId)helpPanel = new SelectMenu(IsId, screenWidth, screenHeight, tileGrid, system, helpImages, helpInfoImg, touchString, touchXY);
			}

			// This is loaded whether or not the help panel was built.
			if (xgfhFrames == null) {
				xgfhFrames = new Image[2];
				for (byte i = 0; i < xgfhFrames.length; i++) {
					xgfhFrames[i] = loadImage("img_xgfh" + i + ".png");
				}
			}

			break;
		case 6:
			// Event 6 reuses the same null-guarded loads as event 3, so assets that are already
			// loaded are shared.
			if (xgfhFrames == null) {
				xgfhFrames = new Image[2];
				for (byte i = 0; i < xgfhFrames.length; i++) {
					xgfhFrames[i] = loadImage("img_xgfh" + i + ".png");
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
		levelGrid[row][col] = (byte) 0;
	}
}
