/*
 * Entry MIDlet whose constructor creates the game canvas, makes it current on the display and
 * starts it on its own thread; pauseApp and startApp do nothing.
 */
package com.cylazo.lsyx.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 这里主要完成的是启动游戏和管理游戏
 */
public class MyMIDlet extends MIDlet {
    /**
     * Static handle through which the Android side, such as MeteoroidActivity, reaches the canvas.
     */
    public static MyMIDlet instance;
    public static Display display;
    public GameScreen canvas;

    public Thread gameThread;


    /**
     * 这里调用的是游戏canvas里的方法，启动游戏
     */
    public MyMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
        canvas = new GameScreen();
        // The canvas is the thread's Runnable, so GameScreen.run executes on this new thread
        // rather than the caller's.
        gameThread = new Thread(canvas);
        display.setCurrent(canvas);
        gameThread.start();
    }

    /**
     * 暂停游戏 目前游戏呢是没有这个功能的
     */
    protected void pauseApp() {
    }

    /**
     * 启动游戏 目前游戏呢是没有这个功能的
     */
    protected void startApp() {
    }

    /**
     * 结束游戏 {@inheritDoc}
     */
    public void destroyApp(boolean unconditional) {
        try {
            // The canvas reference is dropped before notifyDestroyed, and any exception from
            // either step is swallowed.
            canvas = null;
            notifyDestroyed();
        } catch (Exception localException) {
        }
    }
}
