/*
 * Plain holder for one set of sprite data: piece, frame, tile and action tables as short arrays,
 * image paths with their loaded images, and a few byte counters. The second constructor records
 * only the image paths, so every table starts null until filled elsewhere.
 */
package com.cylazo.lsyx.game;

import javax.microedition.lcdui.Image;

/**
 * 游戏数据类
 */
public final class GameData {
	 public short[] pieces = null;
	 public short[][] frameLayouts = null;
	 public short[][] frames = null;
	 public short[][] tiles = null;
	 public short[][] actions = null;
	 public byte coordinateSize = 0;
	 public String[] imagePaths = null;
	 public Image[] images = null;
	 public byte boxTables = 0;
	 public byte counter = 0;
	 public byte phase = 0;
	 public byte playerState = 0;
	 short[][] mirroredFrames;
	 short[][] mirroredTiles;
		
	 public GameData(){
			
		}
		
		public GameData(String[] imagePaths){
			this.imagePaths = imagePaths;
		}

}
