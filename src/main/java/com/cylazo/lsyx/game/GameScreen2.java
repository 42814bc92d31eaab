/*
 * Provides the abstract canvas that the game screen extends: static helpers draw cells of image
 * strips through clip rectangles, loadSprite parses binary sprite files into GameData, and paired
 * load and save methods keep per-level progress in several record stores through accessRecord. A
 * subclass supplies render and onEvent; paint hands off to render, and run repaints on a loop with
 * a 60 ms minimum frame. drawActor plays an actor's current action and, when a kind-1 actor ends
 * action 4 or 11, scores the level, updates the totals and writes every progress store. The static
 * fields state, game and context are shared with GameScreen, and hideNotify and showNotify release
 * and rebuild the music player as visibility changes.
 */
package com.cylazo.lsyx.game;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MySoundPool;
import javax.microedition.rms.RecordStore;

import org.meteoroid.core123.DeviceManager;

public abstract class GameScreen2 extends Canvas implements Runnable {
	// 屏幕的宽
	public static int screenWidth = 800;
	// 屏幕的高
	public static int screenHeight = 480;
	public static int colorAlpha = 48;
	public static int colorRed = 0;
	public static int colorGreen = 0;
	public static int colorBlue = 0;
	/**
	 * Packed once at class load from the four components, so changing colorRed and the others
	 * later does not update it. With alpha 48 and zero RGB it is 48 << 24.
	 */
	public static int packedColor = (colorAlpha << 24) + (colorRed << 16)
			+ (colorGreen << 8) + colorBlue;	
	public static int state;
	public static GameScreen game;
	public static EmptyStub level;
	public static int pixelBufferColor = 0;
	/**
	 * Static initializers run in order, so this copies state's default of 0.
	 */
	public static int prevState = state;
	static int musicId;
	static Context context;
	static int readValue;
	static int totalTargetCount;
	static DataInputStream mainStream = null;
	static DataInputStream altStream = null;
	public boolean musicEnabled = true;
	public boolean sfxEnabled = true;
	public final int poolSize = 2;
	MySoundPool sfxPool1 = new MySoundPool(poolSize);
	MySoundPool sfxPool2 = new MySoundPool(poolSize);
	MySoundPool sfxPool3 = new MySoundPool(poolSize);
	MySoundPool sfxPool4 = new MySoundPool(poolSize);
	MySoundPool sfxPool5 = new MySoundPool(poolSize);
	MySoundPool sfxPool6 = new MySoundPool(poolSize);
	MySoundPool sfxPool7 = new MySoundPool(poolSize);
	MySoundPool sfxPool8 = new MySoundPool(poolSize);
	public boolean activationPending;
	public int activated = 0;
	public int itemCount = 0;
	/**
	 * Default used when loadItems finds no record.
	 */
	public int lives = 5;
	// 存档名字
	String progressStore = "aaaa";
	String extraStore = "bbbb";
	String timeStore = "cccc";
	String scoreStore = "dddd";
	String bonusStore = "eeee";
	String activationStore = "jihuo";
	String itemStore = "daoju";
	/**
	 * Eight rows of ten cells, filled by loadLevel with the chosen level's values.
	 */
	int[][] levelGrid = new int[8][10];
	/**
	 * The 45-entry arrays match the 45 levels that loadLevel and loadHints step through.
	 */
	boolean[] unlocked = new boolean[45];
	int[] levelTargetCount = new int[45];
	int[] levelStars = new int[45];
	int[] levelPoints = new int[45];
	int[] levelPickups = new int[45];
	int totalPoints;
	/**
	 * -1 means no level has been cleared until loadBonus or drawActor sets it.
	 */
	int lastClearedLevel = -1;
	int totalPickups;
	int currentLevel;
	int[] levelIds;
	int[] levelValues;
	int validCount;
	int tipValue;
	int[] hintCells;
	int[] hintDirections;
	public boolean moveDirections[] = new boolean[4];
	public boolean assetsLoading;
	// Set by DelayedTask: wipeClosing while the wipe closes, wipeOpening while it opens.
	public boolean wipeClosing;
	public boolean wipeOpening;
	public boolean inputLocked;
	public boolean waiting;
	public boolean locked;
	public DelayedTask transition;
	public int swipeDeltaX;
	public int swipeDeltaY;
	public boolean musicRestartPending;
	public boolean hintAdvancePending;
	public int hintStep;
	public int touchY;
	public boolean swipeAllowed = true;
	public boolean hintMode = false;
	public int pendingState = -1;
	/**
	 * Up to three (x, y) touches in arrival order. recordTouch fills them, clearTouches zeroes
	 * them, and touchCount is the next free row.
	 */
	public int[][] touchBuffer = new int[3][2];
	private short touchCount = 0;
	LoopingMusicPlayer musicPlayer;
	int offsetX;
	int offsetY;

	/**
	 * 获取图片
	 *
	 * @param resName
	 * @return
	 */
	public static Image loadImage(String resName) {
		// Stays null when createImage throws, for example on a missing resource, so callers get
		// null instead of an exception.
		Image image = null;
		try {
			image = Image.createImage("/" + resName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * 在指定位置画一张图
	 *
	 * @param g      画笔
	 * @param id 第几张图
	 * @param image  图片
	 * @param x      左上角x坐标
	 * @param y      左上角y坐标
	 */
	public static void drawFrame(Graphics g, int id, Image image, int x, int y) {
		// 高度是所有图片高度
		int h = image.getHeight();
		// 宽度是一张图片的宽度
		int w;
		// Ids 10 and 11 treat the strip as 12 equal cells; every other id uses 10. For a 240-pixel
		// strip and id 3, w is 24 and the strip is drawn at x - 72, so cell 3 lands in the clip.
		if (id == 11) {
			w = image.getWidth() / 12;
		} else if(id == 10){
			w = image.getWidth() / 12;
		}else {
			w = image.getWidth() / 10;
		}
		// 设置裁剪区
		g.setClip(x, y, w, h);
		// 把所有的图画到x-w*num的位置以便使裁剪区内刚好是第n张图的内容
		g.drawImage(image, x - w * id, y, 0);
		// 还原裁剪区
		g.setClipOver();
	}

	/**
	 * 在指定位置画数字
	 *
	 * @param g     画笔
	 * @param num   数字
	 * @param image 图片
	 * @param x     左上角x坐标
	 * @param y     左上角y坐标
	 */
	public static void drawNumber(Graphics g, int num, Image image, int x, int y, int anchori) {
		String str = num + "";
		// 高度是所有图片高度
		int h = image.getHeight();
		// 宽度是一张图片的宽度
		int w = image.getWidth() / 10;
		// A negative number gets a green "-" drawn as text 5 pixels above y, with the clip first
		// widened to the whole screen so the sign is not cut off.
		if (num < 0) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0, 255, 0);
			// 写出“减号”
			g.drawString("-", x, y - 5, anchori);
		}
		// Digit i gets its own clip cell at x + i * w, and the strip is shifted left by n cells so
		// digit n shows there. For 47 with w 10, the 4 is clipped to x..x+10 with the strip at x -
		// 40, and the 7 to x+10..x+20 with the strip at x - 60.
		for (int i = 0; i < str.length(); i++) {
			// 获取num的i位数字(0~9)
			int n = str.charAt(i) - 48;
			// 设置裁剪区
			g.setClip(i * w + x, y, w, h);
			// 把所有的图画到x-w*num的位置以便使裁剪区内刚好是第n张图的内容
			g.drawImage(image, (i - n) * w + x, y, anchori);
			// 还原裁剪区
			g.setClipOver();
		}
	}

	/**
	 * 在指定位置画文字
	 *
	 * @param g     画笔
	 * @param str   字符串
	 * @param image 图片
	 * @param x     左上角x坐标
	 * @param y     左上角y坐标
	 */
	public static void drawText(Graphics g, String str, Image image, int x, int y) {
		str = str + "";
		// 高度是所有图片高度
		int h = image.getHeight();
		// 宽度是一张图片的宽度
		int w = image.getWidth() / 12;
		// Each character's code minus '0' picks the cell, so '0' to '9' are cells 0 to 9, and ':'
		// and ';', which follow '9' in code order, reach cells 10 and 11 of the 12-cell strip.
		for (int i = 0; i < str.length(); i++) {
			int n = str.charAt(i) - 48;
			// 设置裁剪区
			g.setClip(i * w + x, y, w, h);
			// 把所有的图画到x-w*num的位置以便使裁剪区内刚好是第n张图的内容
			g.drawImage(image, (i - n) * w + x, y, 0);
			// 还原裁剪区
			g.setClipOver();
		}
	}

	/**
	 * 水平翻转画全图
	 *
	 * @param g     画笔
	 * @param image 图片
	 * @param x     左上角x坐标
	 * @param y     左上角y坐标
	 */
	public static void drawMirrored(Graphics g, Image image, int x, int y, int anchori) {
		// The whole image is drawn mirrored with the caller's anchor. Unlike the strip helpers, it
		// sets no clip.
		int w = image.getWidth();
		int h = image.getHeight();
		g.drawRegion(image, 0, 0, w, h, Sprite.TRANS_MIRROR, x, y, anchori);
	}

	/**
	 * 读写存档
	 *
	 * @param isRead 是否读
	 * @param b      读的时候置null，写的时候要存的数据
	 * @param name   存档名字
	 * @return 如果是写着返回null，如果是读着返回读到的数组
	 */
	private static byte[] accessRecord(boolean isRead, byte[] b, String name) {
		// Every store keeps its data in record 1 alone. Reads return null when the store is empty
		// or any record-store call fails.
		byte[] rb = null;
		// A write with null data returns at once without touching the store.
		if (b == null && !isRead) {
			return rb;
		}
		try {
			// 如果不是读就删除已存在存档
			if (!isRead) {
				// The store is removed before each write, and a failure such as a missing store is
				// ignored. The open below then creates an empty store, so the write goes through
				// addRecord and becomes record 1.
				RecordStore.deleteRecordStore(name);
			}
		} catch (Exception e) {
		}
		try {
			// 打开存档
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// 如果无存档就写入
			if (rs.getNumRecords() == 0) {
				// 如果不是读才写入b
				if (!isRead) {
					rs.addRecord(b, 0, b.length);
				}
			} else {
				if (isRead) {
					// Only record 1 is read; any later records are ignored.
					rb = rs.getRecord(1);
				} else {
					rs.setRecord(1, b, 0, b.length);
				}
			}
			// When a call above throws, this close is skipped and the exception is swallowed.
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return rb;
	}

	/**
	 * 读取精灵数据
	 *
	 * @param data     精灵数据
	 * @param fileName 资源文件名
	 */
	public static void loadSprite(GameData data, String fileName) {
		// File layout: a coordinateSize byte (1 gives byte-sized coordinates, 2 short-sized), then a boxTables
		// byte choosing which frame tables exist (1 frames, 2 tiles, 3 both), then a phase byte,
		// pieces, frameLayouts and actions. Counts are read with readByte, so they are signed and
		// at most 127.
		int i;
		int l;
		int frameCount;
		int n;
		byte b;
		//开始读取
		if (data.imagePaths != null) {
			// Images are loaded in imagePaths order, so the image index stored as the fifth value
			// of each piece indexes this array.
			data.images = new Image[data.imagePaths.length];
			for (i = 0; i < data.imagePaths.length; i++) {
				data.images[i] = loadImage(data.imagePaths[i]);
			}
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(DeviceManager.device.getResourceAsStream("/" + fileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		//开始读取文件
		try {
			data.coordinateSize = in.readByte();
			data.boxTables = in.readByte();
			data.phase = in.readByte();
			// The piece count is a short, and each piece takes five slots: source x and y as
			// shorts, width and height sized by coordinateSize, and an image index byte. With any
			// other coordinateSize, width and height stay 0 and nothing is read for them.
			data.pieces = new short[in.readShort() * 5];
			for (i = 0; i < data.pieces.length; i += 5) {
				data.pieces[i] = in.readShort();
				data.pieces[i + 1] = in.readShort();
				if (data.coordinateSize == 1) {
					data.pieces[i + 2] = in.readByte();
					data.pieces[i + 3] = in.readByte();
				} else if (data.coordinateSize == 2) {
					data.pieces[i + 2] = in.readShort();
					data.pieces[i + 3] = in.readShort();
				}
				data.pieces[i + 4] = in.readByte();
			}
			frameCount = in.readByte();
			data.frameLayouts = new short[frameCount][];
			// A boxTables value other than 1, 2 or 3 leaves all four box tables null, and the
			// frame loop then reads only layouts.
			switch (data.boxTables) {
				case 1:
					data.frames = new short[frameCount][];
					data.mirroredFrames = new short[frameCount][];
					break;
				case 2:
					data.tiles = new short[frameCount][];
					data.mirroredTiles = new short[frameCount][];
					break;
				case 3:
					data.frames = new short[frameCount][];
					data.tiles = new short[frameCount][];
					data.mirroredFrames = new short[frameCount][];
					data.mirroredTiles = new short[frameCount][];
					break;
			}
			// Each frame record holds its box tables of four values each, then a byte count of
			// layout entries and those entries.
			for (n = 0; n < frameCount; n++) {
				switch (data.boxTables) {
					case 1:
						data.frames[n] = new short[4];
						data.mirroredFrames[n] = new short[4];
						for (l = 0; l < data.frames[n].length; l++) {
							if (data.coordinateSize == 1) {
								data.frames[n][l] = in.readByte();
							} else if (data.coordinateSize == 2) {
								data.frames[n][l] = in.readShort();
							}
						}
						break;
					case 2:
						data.tiles[n] = new short[4];
						data.mirroredTiles[n] = new short[4];
						for (l = 0; l < data.tiles[n].length; l++) {
							if (data.coordinateSize == 1) {
								data.tiles[n][l] = in.readByte();
							} else if (data.coordinateSize == 2) {
								data.tiles[n][l] = in.readShort();
							}
						}
						break;
					case 3:
						data.frames[n] = new short[4];
						data.mirroredFrames[n] = new short[4];
						for (l = 0; l < data.frames[n].length; l++) {
							if (data.coordinateSize == 1) {
								data.frames[n][l] = in.readByte();
							} else if (data.coordinateSize == 2) {
								data.frames[n][l] = in.readShort();
							}
						}
						data.tiles[n] = new short[4];
						data.mirroredTiles[n] = new short[4];
						for (l = 0; l < data.tiles[n].length; l++) {
							if (data.coordinateSize == 1) {
								data.tiles[n][l] = in.readByte();
							} else if (data.coordinateSize == 2) {
								data.tiles[n][l] = in.readShort();
							}
						}
						break;
				}
				b = in.readByte();
				// Each layout entry is x and y sized by coordinateSize, a transform byte and a
				// piece index short. drawActor reads them in that order.
				data.frameLayouts[n] = new short[b * 4];
				for (l = 0; l < data.frameLayouts[n].length; l += 4) {
					if (data.coordinateSize == 1) {
						data.frameLayouts[n][l] = in.readByte();
						data.frameLayouts[n][l + 1] = in.readByte();
					} else if (data.coordinateSize == 2) {
						data.frameLayouts[n][l] = in.readShort();
						data.frameLayouts[n][l + 1] = in.readShort();
					}
					data.frameLayouts[n][l + 2] = in.readByte();
					data.frameLayouts[n][l + 3] = in.readShort();
				}
			}
			// mirrorFrames reads frames and tiles, so it must run after the frame loop has filled
			// them.
			mirrorFrames(data);
			// The action count is a signed byte as well, so a file can hold at most 127 actions.
			b = in.readByte();
			data.actions = new short[b][];
			for (n = 0; n < b; n++) {
				byte pairCount = in.readByte();
				data.actions[n] = new short[pairCount * 2];
				// Each actions entry is a (hold time, frameLayouts index) pair consumed by drawActor.
				for (l = 0; l < data.actions[n].length; l += 2) {
					data.actions[n][l] = in.readByte();
					data.actions[n][l + 1] = in.readByte();
				}
			}
			// The stream is closed only when every read succeeds; an IOException partway through
			// leaves it open and data partly filled.
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Builds each mirrored box from its box by negating value 2 into slot 0 and value 0 into slot
	 * 2, and copying slots 1 and 3. For example {-5, 0, 15, 30} becomes {-15, 0, 5, 30}, the same
	 * box reflected across x = 0. Either table is skipped when it is null.
	 */
	private static void mirrorFrames(GameData data) {
		int j;
		int n;
		if (data.mirroredFrames != null) {
			for (j = 0; j < data.mirroredFrames.length; j++) {
				for (n = 0; n < data.mirroredFrames[j].length; n++) {
					if (n == 0 || n == 2) {
						if (n == 0) {
							data.mirroredFrames[j][0] = (short) -data.frames[j][2];
						} else {
							data.mirroredFrames[j][2] = (short) -data.frames[j][0];
						}
					} else {
						data.mirroredFrames[j][n] = data.frames[j][n];
					}
				}
			}
		}
		if (data.mirroredTiles != null) {
			for (j = 0; j < data.mirroredTiles.length; j++) {
				for (n = 0; n < data.mirroredTiles[j].length; n++) {
					if (n == 0 || n == 2) {
						if (n == 0) {
							data.mirroredTiles[j][0] = (short) -data.tiles[j][2];
						} else {
							data.mirroredTiles[j][2] = (short) -data.tiles[j][0];
						}
					} else {
						data.mirroredTiles[j][n] = data.tiles[j][n];
					}
				}
			}
		}
	}

	/**
	 * 读取关卡数据
	 *
	 * @param index 关卡序号
	 */
	public final void loadLevel(int index) {
		try {
			try {
				mainStream = new DataInputStream(DeviceManager.device.getResourceAsStream("/guanqia.dat"));
				// The file starts with one short that is read and then overwritten by the first
				// cell read below.
				readValue = mainStream.readShort();
				// Cells with value 2, 3 or 4 are counted across all 45 levels, not only the chosen
				// one, because every level is read to move the stream forward.
				totalTargetCount = 0;
				for (int i = 0; i < 45; i++) {
					for (int j = 0; j < levelGrid.length; j++) {
						for (int k = 0; k < levelGrid[j].length; k++) {
							readValue = mainStream.readShort();
							if (readValue == 2 || readValue == 3 || readValue == 4) {
								totalTargetCount++;
							}
							// Only the chosen level's 80 cells go into levelGrid; the other levels
							// are read just to advance.
							if (i == index) {
								levelGrid[j][k] = readValue;
							}
						}
					}
				}
				mainStream.close();
				// loadHints reassigns the static mainStream, so the finally block below closes the
				// hint stream rather than the level file, which is already closed here.
				loadHints(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				mainStream.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Save layout, which loads and saves must keep in the same order, one 4-byte int per value.
	 * progressStore holds levelStars 0-29. extraStore holds levelStars 30-44, then levelPoints
	 * 0-14. timeStore holds levelPoints 15-44. scoreStore holds levelPickups 0-29. bonusStore holds
	 * levelPickups 30-44, then totalPoints, lastClearedLevel and totalPickups.
	 */
	public final void loadProgress() {
		try {
			byte[] rb = accessRecord(true, null, progressStore);
			// With no record, levelStars keeps its current values.
			if (rb != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rb);
				DataInputStream dis = new DataInputStream(bais);
				// A record shorter than 30 ints throws EOFException, which is caught, so the
				// entries read before it stay updated.
				for (int i = 0; i < 30; i++) {
					levelStars[i] = dis.readInt();
				}
				bais.close();
				dis.close();
			} else {
				System.out.println(11111111);
			}
		} catch (Exception e) {
			System.out.println(222222);
		}
	}

	/**
	 * Reads levelStars 30 to 44, then levelPoints 0 to 14, in the order saveExtra writes them.
	 */
	public final void loadExtra() {
		try {
			byte[] rb = accessRecord(true, null, extraStore);
			if (rb != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rb);
				DataInputStream dis = new DataInputStream(bais);
				for (int i = 30; i < levelStars.length; i++) {
					levelStars[i] = dis.readInt();
				}
				for (int i = 0; i < 15; i++) {
					levelPoints[i] = dis.readInt();
				}
				bais.close();
				dis.close();
			} else {
				System.out.println(333333);
			}
		} catch (Exception e) {
			System.out.println(444444);
		}
	}

	/**
	 * Reads levelPoints 15 to 44, 30 ints, matching saveTimes.
	 */
	public final void loadTimes() {
		try {
			byte[] rb = accessRecord(true, null, timeStore);
			if (rb != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rb);
				DataInputStream dis = new DataInputStream(bais);
				for (int i = 15; i < levelPoints.length; i++) {
					levelPoints[i] = dis.readInt();
				}
				bais.close();
				dis.close();
			} else {
				System.out.println(55555);
			}
		} catch (Exception e) {
			System.out.println(66666);
		}
	}

	/**
	 * Reads levelPickups 0 to 29, matching saveScores.
	 */
	public final void loadScores() {
		try {
			byte[] rb = accessRecord(true, null, scoreStore);
			if (rb != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rb);
				DataInputStream dis = new DataInputStream(bais);
				for (int i = 0; i < 30; i++) {
					levelPickups[i] = dis.readInt();
				}
				bais.close();
				dis.close();
			} else {
				System.out.println(77777);
			}
		} catch (Exception e) {
			System.out.println(888888);
		}
	}

	/**
	 * Reads levelPickups 30 to 44, then the three totals, matching saveBonus. The totals are only
	 * correct if they were saved together with the per-level entries they sum.
	 */
	public final void loadBonus() {
		try {
			byte[] rb = accessRecord(true, null, bonusStore);
			if (rb != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rb);
				DataInputStream dis = new DataInputStream(bais);
				for (int i = 30; i < levelPickups.length; i++) {
					levelPickups[i] = dis.readInt();
				}
				totalPoints = dis.readInt();
				lastClearedLevel = dis.readInt();
				totalPickups = dis.readInt();
				System.out.println(lastClearedLevel);
				bais.close();
				dis.close();
			} else {
				System.out.println(9999);
			}
		} catch (Exception e) {
			System.out.println(101010);
		}
	}

	/**
	 * One int goes into activated; without a record it keeps its default of 0.
	 */
	public final void loadActivation() {
		try {
			byte[] rb = accessRecord(true, null, activationStore);
			if (rb != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rb);
				DataInputStream dis = new DataInputStream(bais);
				activated = dis.readInt();
				bais.close();
				dis.close();
			}
		} catch (Exception e) {
			System.out.println(101010);
		}
	}

	/**
	 * No record leaves the defaults, itemCount 0 and lives 5.
	 */
	public final void loadItems() {
		try {
			byte[] rb = accessRecord(true, null, itemStore);
			if (rb != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rb);
				DataInputStream dis = new DataInputStream(bais);
				// itemCount is read before lives, the order saveItems writes them.
				itemCount = dis.readInt();
				lives = dis.readInt();
				bais.close();
				dis.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each save serializes into memory first, then replaces its whole store through accessRecord.
	 */
	private void saveExtra() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (int i = 30; i < levelStars.length; i++) {
				dos.writeInt(levelStars[i]);
			}
			for (int i = 0; i < 15; i++) {
				dos.writeInt(levelPoints[i]);
			}
			// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray below
			// still returns every byte written.
			baos.close();
			dos.close();
		} catch (Exception e) {
		}
		// An exception during the writes is swallowed, and whatever bytes were written before it
		// are still stored.
		accessRecord(false, baos.toByteArray(), extraStore);
	}

	private void saveTimes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (int i = 15; i < levelPoints.length; i++) {
				dos.writeInt(levelPoints[i]);
			}
			baos.close();
			dos.close();
		} catch (Exception e) {
		}
		accessRecord(false, baos.toByteArray(), timeStore);
	}

	private void saveScores() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (int i = 0; i < 30; i++) {
				dos.writeInt(levelPickups[i]);
			}
			baos.close();
			dos.close();
		} catch (Exception e) {
		}
		accessRecord(false, baos.toByteArray(), scoreStore);
	}

	private void saveBonus() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (int i = 30; i < levelPickups.length; i++) {
				dos.writeInt(levelPickups[i]);
			}
			dos.writeInt(totalPoints);
			dos.writeInt(lastClearedLevel);
			dos.writeInt(totalPickups);
			baos.close();
			dos.close();
		} catch (Exception e) {
		}
		accessRecord(false, baos.toByteArray(), bonusStore);
	}

	public abstract void onEvent(int v);

	public abstract void render(Graphics g);

	/**
	 * Replaces any earlier transition; the new DelayedTask receives id for both of its int
	 * arguments.
	 */
	public final void startTransition(int id, boolean repeat) {
		transition = new DelayedTask(this, id, id, repeat);
	}

	/**
	 * 绘制角色当前动作的一帧，动作播完时处理过关结算
	 */
	public final void drawActor(Graphics g, GameState actor, int ox, int oy) {
		int pieceOffset;
		Image pieceImage;
		int sourceX;
		int sourceY;
		int sourceWidth;
		int sourceHeight;
		int transformCode;
		int flipY;
		int flipX;
		int transform;
		int layoutIndex;
		int pieceX;
		int pieceY;
		short[] layout;
		short[] pieces;
		// A flipMode other than 0, 1 or 2 leaves both flags 0, so the actor is drawn unflipped.
		flipY = 0;
		flipX = 0;
		//判断角色朝向
		if (actor.flipMode == 0) {
			flipY = 0;
			flipX = 0;
		} else if (actor.flipMode == 1) {
			flipY = 0;
			flipX = 1;
		} else if (actor.flipMode == 2) {
			flipY = 1;
			flipX = 0;
		}
		// This is the number of frames in the action. An actions row holds (hold time, frameLayouts index)
		// pairs, so a row of 8 shorts is 4 frames.
		int frameCount = (short) (actor.data.actions[actor.state].length >> 1);
		if (actor.state < actor.data.actions.length) {
			// Once frameIndex reaches frameCount, no piece is drawn and the hold counter is left
			// alone.
			if (actor.frameIndex < frameCount) {
				// The hold time sits in the even slot of the current pair, and the layout index in
				// the odd slot after it.
				actor.frameHoldLength = (byte) actor.data.actions[actor.state][actor.frameIndex << 1];
				GameData data = actor.data;
				layoutIndex = data.actions[actor.state][(actor.frameIndex << 1) + 1];
				pieces = data.pieces;
				layout = data.frameLayouts[layoutIndex];
				for (int i = 0; i < layout.length; i += 4) {
					// Each layout entry is 4 shorts (x offset, y offset, transform code, piece
					// index). Each piece is 5 shorts (source x, y, width, height, image
					// index), hence the * 5.
					pieceOffset = (short) (layout[i + 3] * 5);
					sourceX = pieces[pieceOffset];
					sourceY = pieces[pieceOffset + 1];
					sourceWidth = pieces[pieceOffset + 2];
					sourceHeight = pieces[pieceOffset + 3];
					transformCode = (byte) layout[i + 2];
					pieceX = layout[i];
					pieceY = layout[i + 1];
					// A horizontal flip remaps the piece transform (0 and 2 swap, 1 and 3 swap)
					// and mirrors its left edge about the actor origin. For example, pieceX
					// 10 with width 20 becomes -30, so the piece spans -30..-10 instead of 10..30.
					if (flipX != 0) {
						if (transformCode == 0) {
							transformCode = 2;
						} else if (transformCode == 1) {
							transformCode = 3;
						} else if (transformCode == 2) {
							transformCode = 0;
						} else if (transformCode == 3) {
							transformCode = 1;
						}
						pieceX = (short) -(pieceX + pieces[pieceOffset + 2]);
						//不该左右翻转时
					} else if (flipY != 0) {
						if (transformCode == 0) {
							transformCode = 1;
						} else if (transformCode == 1) {
							transformCode = 0;
						} else if (transformCode == 2) {
							transformCode = 3;
						} else if (transformCode == 3) {
							transformCode = 2;
						}
						pieceY = (short) -(pieceY + pieces[pieceOffset + 3]);
					}
					// A piece is drawn only when its rectangle overlaps the screen, judged with
					// the static screen size and the flipped position.
					if (ox + pieceX + pieces[pieceOffset + 2] >= 0 && oy + pieceY + pieces[pieceOffset + 3] >= 0 &&
							ox + pieceX < screenWidth && oy + pieceY < screenHeight) {
						pieceImage = data.images[pieces[pieceOffset + 4]];
						// Codes 0 to 3 map to four transforms; 4 and 11 map to ROT90, 5 and 10 to
						// ROT270, 6 and 9 to MIRROR_ROT90, and 7 and 8 to MIRROR_ROT270. Any other
						// code is passed through as the transform value itself.
						if (transformCode == 0) {
							transform = Sprite.TRANS_NONE;
						} else if (transformCode == 1) {
							transform = Sprite.TRANS_MIRROR;
						} else if (transformCode == 2) {
							transform = Sprite.TRANS_MIRROR_ROT180;
						} else if (transformCode == 3) {
							transform = Sprite.TRANS_ROT180;
						} else if (transformCode != 4 && transformCode != 11) {
							if (transformCode != 5 && transformCode != 10) {
								if (transformCode != 6 && transformCode != 9) {
									if (transformCode == 7 || transformCode == 8) {
										transform = Sprite.TRANS_MIRROR_ROT270;
									} else {
										transform = transformCode;
									}
								} else {
									transform = Sprite.TRANS_MIRROR_ROT90;
								}
							} else {
								transform = Sprite.TRANS_ROT270;
							}
						} else {
							transform = Sprite.TRANS_ROT90;
						}
						// The two mirror transforms are then exchanged, so code 1 draws with
						// TRANS_MIRROR_ROT180 and code 2 with TRANS_MIRROR.
						if (transform == Sprite.TRANS_MIRROR) {
							transform = Sprite.TRANS_MIRROR_ROT180;
						} else if (transform == Sprite.TRANS_MIRROR_ROT180) {
							transform = Sprite.TRANS_MIRROR;
						}
						// A failing draw is ignored, so the remaining pieces of the frame are
						// still drawn.
						try {
							g.drawRegion(pieceImage, sourceX, sourceY, sourceWidth, sourceHeight, transform,
									ox + pieceX, oy + pieceY, 0);
						} catch (Exception e) {
						}
					}
				}
				// frameHoldLength is the hold time of the current frame. With a hold of 3 the frame is drawn
				// while frameHoldCounter is 1, 2 and 3, then frameIndex advances and frameHoldCounter restarts at 1.
				if (actor.frameHoldCounter < actor.frameHoldLength) {
					actor.frameHoldCounter++;
				} else {
					actor.frameHoldCounter = 1;
					actor.frameIndex++;
				}
			}
			// This check sits outside the frameIndex block and runs on every call. For a
			// four-frame action, frames 0, 1 and 2 are drawn, then frameIndex reaches 3, the end
			// is flagged and it wraps to 0. For a one-frame action, frameIndex is 0, which equals
			// frameCount - 1, so every call flags the end.
			if (actor.frameIndex == frameCount - 1) {
				actor.animationEnded = true;
				actor.frameIndex = 0;
				// The level clear runs only for an actor with kind 1 whose action is 4 or 11,
				// once its animation reaches the last frame index.
				if (actor.animationEnded && actor.kind == 1 && (actor.state == 4 || actor.state == 11)) {
					game.clearCell(actor.row, actor.column); //消除障碍
					game.heroSprite = null;
					for (int i = 0; i < moveDirections.length; i++) {
						moveDirections[i] = false;
					}
					// Index 44 is the last of the 45 levels, so it opens the all-clear panel
					// instead of the level-clear panel.
					if (currentLevel == 44) {
						game.allClearPanelOpen = true; //奖励开启
						game.allClearPanelY = -480;
						if (sfxEnabled) {
							sfxPool2.playSound(0, 0, 0, MeteoroidActivity.instance);
						}
					} else {
						game.levelClearPanelOpen = true;
						if (sfxEnabled) {
							sfxPool1.playSound(0, 0, 0, MeteoroidActivity.instance);
						}
					}
					//切关重置参数
					game.resultPanelY = -480;
					game.resultHeaderY = -480;
					game.clearPanelFrame = 0;
					game.resultButtonsShown = false;
					//打分
					switch (levelTargetCount[currentLevel]) {
						case 3:
							switch (game.pickupCount) {
								case 0:
								case 1:
									levelStars[currentLevel] = 1;
									break;
								case 2:
									levelStars[currentLevel] = 2;
									break;
								case 3:
									levelStars[currentLevel] = 3;
									break;
							}
							break;
						case 4:
							switch (game.pickupCount) {
								case 0:
								case 1:
								case 2:
									levelStars[currentLevel] = 1;
									break;
								case 3:
									levelStars[currentLevel] = 2;
									break;
								case 4:
									levelStars[currentLevel] = 3;
									break;
							}
							break;
						case 5:
							switch (game.pickupCount) {
								case 0:
								case 1:
								case 2:
									levelStars[currentLevel] = 1;
									break;
								case 3:
								case 4:
									levelStars[currentLevel] = 2;
									break;
								case 5:
									levelStars[currentLevel] = 3;
									break;
							}
							break;
						case 6:
							switch (game.pickupCount) {
								case 0:
								case 1:
								case 2:
								case 3:
									levelStars[currentLevel] = 1;
									break;
								case 4:
								case 5:
									levelStars[currentLevel] = 2;
									break;
								case 6:
									levelStars[currentLevel] = 3;
									break;
							}
							break;
						case 7:
							switch (game.pickupCount) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
									levelStars[currentLevel] = 1;
									break;
								case 5:
								case 6:
									levelStars[currentLevel] = 2;
									break;
								case 7:
									levelStars[currentLevel] = 3;
									break;
							}
							break;
					}
					game.finishLevel();
					unlocked[currentLevel] = true; // 标记本关已通过
					lastClearedLevel = currentLevel;
					// The old entry is subtracted before it is overwritten and the new one added
					// back. This keeps totalPoints the sum of levelPoints, so replaying a level does
					// not count it twice; totalPickups follows levelPickups the same way.
					totalPoints -= levelPoints[currentLevel];
					// The time bonus is 28 per second left of a 180 second budget. Finishing in 100 s
					// gives 80 * 28 = 2240; past 180 s it goes negative.
					game.timeBonus = (180 - game.elapsedSeconds) * 28;
					// levelPoints holds score plus timeBonus.
					levelPoints[currentLevel] = game.score + game.timeBonus;
					totalPoints += levelPoints[currentLevel];
					totalPickups -= levelPickups[currentLevel];
					levelPickups[currentLevel] = game.pickupCount;
					totalPickups += levelPickups[currentLevel];
					// levelStars 0 to 29 are written to progressStore here, then the four helpers
					// write the other stores, so each of the five stores holds this clear's
					// results.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					try {
						for (int i = 0; i < 30; i++) {
							dos.writeInt(levelStars[i]);
						}
						baos.close();
						dos.close();
					} catch (Exception e) {
					}
					accessRecord(false, baos.toByteArray(), progressStore);
					saveExtra();
					saveTimes();
					saveScores();
					saveBonus();
					// Clearing level index 4 while activated is 0 sets activationPending and calls
					// startPurchase(0).
					if (lastClearedLevel == 4) {
						if (activated == 0) { //激活检测
							activationPending = true;
							MeteoroidActivity.instance.startPurchase(0);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when this call stores the third touch, that is, when touchCount was 2. A fourth
	 * call finds touchCount 3, empties the buffer, stores at row 0 and returns false.
	 */
	public final boolean recordTouch(int x, int y) {
		if (touchCount >= 3) {
			clearTouches();
		}
		boolean full = touchCount == 2;
		touchBuffer[touchCount][0] = x;
		touchBuffer[touchCount][1] = y;
		touchCount++;
		return full;
	}

	private void loadHints(int index) {
		try {
			// The two hint files are read in step, each holding 45 levels of 35 shorts; only the
			// chosen level's values are kept.
			mainStream = new DataInputStream(
					DeviceManager.device.getResourceAsStream("/tishi1.dat"));
			altStream = new DataInputStream(
					DeviceManager.device.getResourceAsStream("/tishi2.dat"));
			levelIds = new int[35];
			levelValues = new int[35];
			for (int i = 0; i < 45; i++) {
				for (int j = 0; j < levelIds.length; j++) {
					validCount = mainStream.readShort();
					tipValue = altStream.readShort();
					if (i == index) {
						levelIds[j] = validCount;
						levelValues[j] = tipValue;
					}
				}
			}
			// validCount served as a read temporary above; it is reset here to count the
			// non-negative ids.
			validCount = 0;
			for (int k = 0; k < levelIds.length; k++) {
				if (levelIds[k] >= 0) {
					validCount++;
				}
			}
			hintCells = new int[validCount];
			hintDirections = new int[validCount];
			// Entries are copied to their original slot, so each level's non-negative ids must
			// come before any negative one. Otherwise the copy runs past hintCells, and the
			// exception is caught and printed below.
			for (int l = 0; l < levelIds.length; l++) {
				if (levelIds[l] >= 0) {
					hintCells[l] = levelIds[l];
					hintDirections[l] = levelValues[l];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				mainStream.close();
				altStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * serviceRepaints blocks until any pending repaint has been painted.
	 */
	public final void flushRepaints() {
		serviceRepaints();
	}

	public final void clearTouches() {
		for (int i = 0; i < touchBuffer.length; i++) {
			touchBuffer[i][0] = touchBuffer[i][1] = 0;
		}
		// Resetting touchCount makes the next recordTouch write row 0 again.
		touchCount = 0;
	}

	public final void saveActivation() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Stored as a single int, the layout loadActivation reads.
			dos.writeInt(activated);
			baos.close();
			dos.close();
		} catch (Exception e) {
		}
		accessRecord(false, baos.toByteArray(), activationStore);
	}

	public final void saveItems() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// itemCount is written before lives, the order loadItems reads them.
			dos.writeInt(itemCount);
			dos.writeInt(lives);
			baos.close();
			dos.close();
		} catch (Exception e) {
		}
		accessRecord(false, baos.toByteArray(), itemStore);
	}

	@Override
	protected void paint(Graphics g) {
		render(g);
	}

	@Override
	public void run() {
		// The outer loop restarts the inner one after any exception, including an interrupted
		// sleep, so run never returns.
		for (;;) {
			try {
				for (;;) {
					long frameStart = System.currentTimeMillis();
					repaint();
					serviceRepaints();
					Thread.yield();
					long frameEnd = System.currentTimeMillis();
					// Frames are padded to at least 60 ms. A frame that took 25 ms sleeps 35 ms,
					// and one over 60 ms goes straight to the next frame.
					if (frameEnd - frameStart < 60) {
						Thread.sleep(60 - (frameEnd - frameStart));
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void showNotify() {
		// A new player is built only after hideNotify released the old one while music was
		// enabled; each return builds a fresh LoopingMusicPlayer from the saved context and
		// musicId.
		if (musicEnabled && musicRestartPending) {
			musicRestartPending = false;
			musicPlayer = new LoopingMusicPlayer(context, musicId);
			musicPlayer.player.start();
		}
	}

	@Override
	protected void hideNotify() {
		// Hiding in state 3 sets pausePanelOpen and stamps pauseStartTime, unless levelClearPanelOpen, allClearPanelOpen or
		// shopOverlayOpen is already set.
		if (state == 3 && !game.levelClearPanelOpen && !game.allClearPanelOpen && !game.shopOverlayOpen) {
			game.pausePressed = false;
			game.pausePanelOpen = true;
			game.pauseStartTime = System.currentTimeMillis();
		}
		// musicPlayer must already exist whenever musicEnabled is true here, because it is
		// dereferenced without a check.
		if (musicEnabled) {
			// The player is released, not paused, so musicRestartPending makes showNotify build a new
			// LoopingMusicPlayer when the screen returns.
			musicRestartPending = true;
			musicPlayer.player.release();
		}
	}

	public static void setScreenState(int v) {
		// prevState is updated only when state differs from it. Starting at 0 and 0,
		// setScreenState(1) leaves prevState 0; a later setScreenState(3) sets prevState to 1;
		// calling setScreenState(3) again sets it to 3.
		if (state != prevState) {
			prevState = state;
		}
		state = v;
		// helpFromPause must be checked before it is cleared below. Entering state 3 from an open
		// dialog keeps GameScreen.roundStartTime; any other entry to state 3 reseeds it from the clock.
		if (GameScreen2.state == 3 && !game.helpFromPause) {
			GameScreen.roundStartTime = System.currentTimeMillis();
		}
		if (GameScreen2.state == 3 && game.helpFromPause) {
			game.helpFromPause = false;
		}
	}
}
