/*
 * Drives the game only as a player would, with taps, drags and keys on an AppHost, then waits on
 * GameScreen fields and paints frames to check the screen. The wait helpers poll every 30 ms until
 * a deadline. frame paints on the test thread under the device lock that sync takes, so a paint
 * never overlaps a game-thread frame or touch. The navigation helpers run in a chain:
 * toLevelSelect, then tapTile, then enterLevel's story and play checks. swipe is built on drag and
 * until.
 */
package com.cylazo.lsyx.game;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.meteoroid.core123.DeviceManager;
import org.meteoroid.plugin.device.util.AndroidDisplayGraphics;

/** Shared steps of the tests, all through the screen. */
final class PlaySteps {
    /**
     * Static helpers only; never instantiated.
     */
    private PlaySteps() {
    }

    /** Runs r while no frame is painted and no touch is handled (the device serialises both). */
    static void sync(Runnable r) {
        synchronized (DeviceManager.device) {
            r.run();
        }
    }

    /**
     * Paints one frame on the test thread: the game thread swallows what its frames throw, so a
     * broken screen surfaces here as the exception.
     */
    static Bitmap frame(AppHost host) {
        // 800x480 is the landscape size the tests' qualifiers set. Each call makes a fresh bitmap,
        // so callers read pixels of this frame alone.
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        sync(() -> host.game().callPaint(new AndroidDisplayGraphics(bitmap)));
        return bitmap;
    }

    /**
     * Polls condition every 30 ms. It returns true as soon as the condition holds, with no wait if
     * it holds already, and false once ms milliseconds pass without it. It never throws, so
     * callers wrap it in assertTrue or, as swipe does, let a timeout pass.
     */
    static boolean until(AppHost host, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            host.waitMs(30);
        }
        return true;
    }

    /** Waits for the screen state (after its wipe) and paints a frame of it on the test thread. */
    static void at(AppHost host, int state) {
        assertTrue("state " + state, host.waitState(state, 6000));
        frame(host);
    }

    static void toLevelSelect(AppHost host) {
        assertTrue("title", host.waitState(1, 8000));
        // The start button on the title at (660,310) leads to level select, state 2.
        host.tap(660, 310);
        assertTrue("level select", host.waitState(2, 5000));
    }

    /** Taps the tile of level index (0..44) on level select, paging there with the arrows. */
    static void tapTile(AppHost host, int index) {
        GameScreen g = host.game();
        // Fifteen tiles to a page in a 5x3 grid. Index 22 gives page 1, slot 7, which is column 2,
        // row 1.
        int page = index / 15;
        int slot = index % 15;
        while (g.levelSelectPage != page) {
            // One tap flips one page, so the loop steps one page toward the target each time,
            // through the right arrow at x 760 or the left one at x 37.
            int next = g.levelSelectPage + (g.levelSelectPage < page ? 1 : -1);
            host.tap(next > g.levelSelectPage ? 760 : 37, 430);
            // A page is 800 px wide, so page 2 has settled at pageScrollX -1600. The loop waits
            // for that before its next tap.
            assertTrue("page " + next, until(host, () -> g.pageScrollX == -800 * next && g.pageSettled, 4000));
            host.waitMs(100);
        }
        // Tiles are 66 px apart across and 80 px down from (383,143). Slot 7 is tapped at
        // (515,223).
        host.tap(383 + 66 * (slot % 5), 143 + 80 * (slot / 5));
    }

    /** Title -> level select -> tile -> (story for a first level 1) -> play. */
    static void enterLevel(AppHost host, int index) {
        toLevelSelect(host);
        tapTile(host, index);
        // Only a first entry to level 1, with unlocked[0] still false, passes through the story
        // (state 4). Its next button is at (700,420).
        if (index == 0 && !host.game().unlocked[0]) {
            assertTrue("story", host.waitState(4, 5000));
            host.tap(700, 420);
        }
        assertTrue("play level " + (index + 1), host.waitState(3, 6000));
        // State 3 alone doesn't prove which level loaded, so currentLevel is awaited as well.
        assertTrue(until(host, () -> host.game().currentLevel == index, 1000));
        frame(host);
    }

    /** The drag of a swipe on the board ('U','D','L','R'), without waiting for the move. */
    static void drag(AppHost host, char dir) {
        switch (dir) {
            // Each swipe drags 100 px vertically or 200 px horizontally across the middle of the
            // board.
            case 'U': host.drag(400, 300, 400, 200); break;
            case 'D': host.drag(400, 200, 400, 300); break;
            case 'L': host.drag(500, 250, 300, 250); break;
            case 'R': host.drag(300, 250, 500, 250); break;
            default: throw new IllegalArgumentException("swipe " + dir);
        }
    }

    /** One swipe on the board, then waits for the hero to come to rest. */
    static void swipe(AppHost host, char dir) {
        drag(host, dir);
        GameScreen g = host.game();
        // Stops waiting once the hero is at rest with swipes allowed again, or once either clear
        // panel is open after a level's last move. A timeout is not checked here and is left to
        // the caller's next assertion.
        until(host, () -> g.swipeAllowed && !g.moving || g.levelClearPanelOpen || g.allClearPanelOpen, 6000);
        host.waitMs(200);
        frame(host);
    }

    /** The hero's cell as row*10+col (the board cell holding 1), or -1 when none. */
    static int hero(AppHost host) {
        int[][] grid = host.game().levelGrid;
        // The board is 8 rows by 10 columns. The hero at row 5, column 9 gives 59.
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 10; c++) {
                if (grid[r][c] == 1) {
                    return r * 10 + c;
                }
            }
        }
        return -1;
    }

    static void clearLevel1(AppHost host) {
        swipe(host, 'U');
        swipe(host, 'L');
        GameScreen g = host.game();
        assertTrue("result panel", until(host, () -> g.levelClearPanelOpen && g.resultButtonsShown, 8000));
        frame(host);
    }

    static void toTitle(AppHost host) {
        assertTrue("title menu", host.waitState(1, 8000));
    }

    /** Title -> level select -> tile 1 -> story -> next: level 1 in play. */
    static void toPlay(AppHost host) {
        toLevelSelect(host);
        host.tap(380, 140);
        assertTrue("story", host.waitState(4, 5000));
        host.tap(720, 430);
        assertTrue("play", host.waitState(3, 5000));
    }

    /** Runs the action and returns what it printed to System.out. */
    static String printed(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer. The finally restores System.out even when
        // action throws, so later code prints normally.
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
