package com.cylazo.lsyx.game;

import javax.microedition.lcdui.Image;

/**
 * 游戏数据类
 */
public final class GameData {
	 public short[] attributes = null;
	 public short[][] grid = null;
	 public short[][] frames = null;
	 public short[][] tiles = null;
	 public short[][] masks = null;
	 public byte stage = 0;
	 public String[] texts = null;
	 public Image[] images = null;
	 public byte level = 0;
	 public byte counter = 0;
	 public byte phase = 0;
	 public byte playerState = 0;
	 short[][] backgroundLayer;
	 short[][] foregroundLayer;
		
	 public GameData(){
			
		}
		
		public GameData(String[] texts){
			this.texts = texts;
		}

}
