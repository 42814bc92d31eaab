/*
 * Plays whole levels through the screen and checks what the game keeps. That covers the level-1
 * clear with its score, stars, retry and next buttons; the hint item and its buy prompt; the
 * in-play and pause-panel buttons; the all-clear panel of the last level; the paid activation
 * level 6 needs after level 5; and saves read back after a restart. Each test builds a fresh
 * AppHost through start, which waits for the title, then steps through PlaySteps. GameScreen
 * fields are changed here only inside sync, so no frame or touch runs at the same time.
 */
package com.cylazo.lsyx.game;

import static com.cylazo.lsyx.game.PlaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import mm.purchasesdk.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J7, J9, J10, J11, J12, J15 driven from the screen. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest extends AppTestBase {
    /**
     * The dialog text the host records in seen when hint is tapped with no items left.
     */
    private static final String HINT_PROMPT = "dialog: 提示道具数量不足是否进入商城购买?";


    private GameScreen start() {
        // Waiting for the title first means every test begins in state 1 with the game screen
        // built.
        host = new AppHost(false).start();
        toTitle(host);
        return host.game();
    }

    // ---- J7 ----

    @Test
    public void j7_level1ClearedByUpLeft_resultPanelRetryAndNext() {
        GameScreen g = start();
        enterLevel(host, 0);
        // 59 is row 5, column 9 in hero's row*10+col. Swiping up stops at 29, row 2, and left then
        // clears the level.
        assertEquals(59, hero(host));
        swipe(host, 'U');
        assertEquals("stops under the block", 29, hero(host));
        swipe(host, 'L');
        assertTrue("result panel", until(host, () -> g.levelClearPanelOpen && g.resultButtonsShown, 8000));
        frame(host);
        assertEquals(3, g.levelTargetCount[0]);
        assertEquals(3, g.levelStars[0]);
        assertEquals(1500, g.score);
        assertEquals(3, g.levelPickups[0]);
        // Worked example: with a score of 1500 and elapsedSeconds 10, levelPoints is 1500 + 170*28
        // = 6260.
        assertEquals("score + 28 per second left", 1500 + (180 - g.elapsedSeconds) * 28, g.levelPoints[0]);
        assertEquals(g.levelPoints[0], g.totalPoints);
        assertEquals(3, g.totalPickups);
        assertTrue(g.unlocked[0]);
        assertEquals(0, g.lastClearedLevel);

        // The result panel's buttons share the row at y 408: retry at x 243, level select at 335,
        // next at 425.
        host.tap(243, 408); // retry
        at(host, 3);
        assertEquals(0, g.currentLevel);
        assertEquals(0, g.score);
        assertFalse(g.levelClearPanelOpen);
        assertEquals(59, hero(host));
        // A second clear opens the panel again so its next button can be tapped.
        clearLevel1(host);

        host.tap(425, 408); // next: level 2 is open
        at(host, 3);
        assertEquals(1, g.currentLevel);
        assertFalse(g.levelClearPanelOpen);
        assertEquals(0, g.score);
        // Level 2 starts the hero at row 4, column 9.
        assertEquals(49, hero(host));
    }

    // ---- J9 ----

    @Test
    public void j9_hintItemRestartsInHintMode_spendsOneSaved_onlyShownSwipeCounts() {
        GameScreen g = start();
        // Two items, so that one can be spent and the saved count checked as 1.
        sync(() -> g.itemCount = 2);
        enterLevel(host, 0);
        swipe(host, 'U');
        drag(host, 'L');
        assertFalse("the hero is on its way left", g.swipeAllowed);
        // Tapping hint mid-move restarts the level in hint mode and takes one item.
        host.tap(45, 435); // hint, while the hero moves
        at(host, 3);
        assertTrue("hint mode", g.hintMode);
        assertEquals(1, g.itemCount);
        // The marker starts on up, the first step of level 1; after the up swipe it shows 2, left.
        assertEquals("marker shows up", 0, g.hintMarkerSprite.state);
        // The move cut short must not go on in the new level (moveDirections and the sweep reset).
        host.waitMs(1000);
        assertEquals("the level starts afresh, the hero at rest", 59, hero(host));
        swipe(host, 'L');
        // In hint mode only the swipe the marker shows moves the hero, so a left swipe here leaves
        // it at 59.
        assertEquals("a swipe other than the shown one is not taken", 59, hero(host));
        swipe(host, 'U');
        assertEquals(29, hero(host));
        assertEquals("marker moved on to the hero", g.heroSprite.y, g.hintMarkerSprite.y);
        assertEquals("marker now shows left", 2, g.hintMarkerSprite.state);
        swipe(host, 'L');
        assertTrue(until(host, () -> g.levelClearPanelOpen, 8000));
        // After a restart host.game() is read afresh, so an itemCount of 1 must come back from the
        // save.
        host.restart();
        assertTrue(host.waitState(1, 8000));
        assertEquals("the spent item was saved", 1, host.game().itemCount);
    }

    @Test
    public void j9_noHintItems_buyPrompt_noReturnsToPlay_yesOpensShop() {
        GameScreen g = start();
        enterLevel(host, 0);
        host.tap(45, 435);
        // seen holds each dialog and toast the host captured, so printing it shows what appeared
        // instead.
        assertTrue(host.seen.toString(), host.seen.contains(HINT_PROMPT));
        // Answering no leaves the shop closed, hint mode off and state 3, and the next swipe still
        // moves the hero.
        host.dialog(false);
        assertFalse(g.shopOverlayOpen);
        assertFalse(g.hintMode);
        assertEquals(3, GameScreen2.state);
        swipe(host, 'U');
        assertEquals("play goes on", 29, hero(host));

        host.seen.clear();
        host.tap(45, 435);
        assertTrue(host.seen.contains(HINT_PROMPT));
        host.dialog(true);
        assertTrue("shop overlay", g.shopOverlayOpen);
        frame(host);
        assertEquals("hint card chosen", 1, g.shopCard);
        // Closing the overlay at (673,139) returns to play without buying anything, so itemCount
        // stays 0.
        host.tap(673, 139); // close
        assertFalse(g.shopOverlayOpen);
        assertEquals(3, GameScreen2.state);
        assertEquals(0, g.itemCount);
    }

    // ---- J10 ----

    @Test
    public void j10_inPlayButtons_restartShopSoundMusic() {
        GameScreen g = start();
        enterLevel(host, 0);
        swipe(host, 'U');
        assertEquals(29, hero(host));
        drag(host, 'L');
        assertFalse("the hero is on its way left", g.swipeAllowed);
        // The side-bar restart at (710,200) works mid-move just as hint does.
        host.tap(710, 200); // restart, while the hero moves
        at(host, 3);
        assertEquals(0, g.score);
        // The move cut short must not go on in the new level (moveDirections and the sweep reset).
        host.waitMs(1000);
        assertEquals("the level starts afresh, the hero at rest", 59, hero(host));
        swipe(host, 'U');
        assertEquals(29, hero(host));

        host.tap(769, 200); // shop overlay
        assertTrue(g.shopOverlayOpen);
        frame(host);
        host.tap(673, 139);
        assertFalse(g.shopOverlayOpen);
        assertEquals(3, GameScreen2.state);

        // (740,281) toggles sound effects; each tap flips sfxEnabled.
        host.tap(740, 281);
        assertFalse(g.sfxEnabled);
        host.tap(740, 281);
        assertTrue(g.sfxEnabled);

        MediaPlayer first = g.musicPlayer.player;
        // Music off ends the MediaPlayer, which Robolectric's shadow shows as END. Music on builds
        // a new player that starts, so the old one is never reused.
        host.tap(740, 330);
        assertFalse(g.musicEnabled);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        host.tap(740, 330);
        assertTrue(g.musicEnabled);
        assertNotSame(first, g.musicPlayer.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(g.musicPlayer.player).getState());
    }

    @Test
    public void j10_pausePanel_resumeRestartHelpAndConfirmedBack() {
        GameScreen g = start();
        enterLevel(host, 0);
        host.tap(743, 398); // pause
        assertTrue(g.pausePanelOpen);
        frame(host);
        // roundStartTime is static. Resuming moves it forward by the paused time so elapsedSeconds
        // doesn't jump. A 1500 ms pause must move it by at least 1400 ms, which leaves 100 ms for
        // timing slack.
        long seed = GameScreen.roundStartTime;
        int shown = g.elapsedSeconds;
        host.waitMs(1500);
        assertEquals("clock stands while paused", shown, g.elapsedSeconds);
        host.tap(579, 166); // resume
        assertFalse(g.pausePanelOpen);
        assertTrue("paused time not counted", GameScreen.roundStartTime - seed >= 1400);

        swipe(host, 'U');
        // The soft right key opens the same pause panel as the button at (743,398).
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertTrue(g.pausePanelOpen);
        host.tap(286, 251); // restart
        at(host, 3);
        assertFalse(g.pausePanelOpen);
        assertEquals(59, hero(host));

        host.tap(743, 398);
        host.tap(509, 251); // help
        at(host, 5);
        // Back from help returns to play with the pause panel up and the hero still at 59.
        host.tap(60, 47); // back: the panel again, the level as it was
        at(host, 3);
        assertTrue(g.pausePanelOpen);
        assertEquals(59, hero(host));
        host.tap(579, 166);
        host.tap(769, 200); // the shop overlay still draws after help
        assertTrue(g.shopOverlayOpen);
        frame(host);
        host.tap(673, 139);

        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        // Going to level select from the pause panel asks first. confirmMode shows confirm at
        // (267,387) and cancel at (533,387).
        host.tap(398, 251); // back to level select: confirm step
        assertTrue(g.confirmMode);
        frame(host);
        host.tap(533, 387); // cancel
        assertTrue(until(host, () -> !g.confirmMode, 3000));
        assertTrue(g.pausePanelOpen);
        assertEquals(3, GameScreen2.state);
        host.tap(398, 251);
        // Waits until the confirm step is shown again and not sliding out before the confirm tap.
        assertTrue(until(host, () -> g.confirmMode && !g.confirmSlidingOut, 3000));
        host.tap(267, 387); // confirm
        at(host, 2);
        assertFalse(g.pausePanelOpen);
    }

    // ---- J11 ----

    @Test
    public void j11_level45Cleared_allClearPanel_toLevelSelect() {
        GameScreen g = start();
        sync(() -> {
            // Levels 1-44 are marked cleared and activated is set to 1, so tile 45 on page 2 can
            // be entered.
            for (int i = 0; i < 44; i++) {
                g.unlocked[i] = true;
            }
            g.activated = 1;
        });
        enterLevel(host, 44);
        // DLDLU clears level 45, and its last move opens the all-clear panel instead of the
        // level-clear one.
        for (char d : "DLDLU".toCharArray()) {
            swipe(host, d);
        }
        assertTrue("all-clear panel", until(host, () -> g.allClearPanelOpen, 8000));
        assertFalse(g.levelClearPanelOpen);
        assertEquals(3, g.levelStars[44]);
        // allClearPanelY is 0 once the panel has slid into place. Only then is its button at
        // (159,374) tapped, leading to level select.
        assertTrue(until(host, () -> g.allClearPanelY == 0, 3000));
        frame(host);
        host.tap(159, 374);
        at(host, 2);
        assertFalse(g.allClearPanelOpen);
    }

    // ---- J12 ----

    @Test
    public void j12_level5ClearedUnpaid_backToSelect_level6StaysClosed() {
        GameScreen g = start();
        sync(() -> {
            // Levels 1-4 are cleared so tile 5 opens; this run is unpaid, per the test's name.
            for (int i = 0; i < 4; i++) {
                g.unlocked[i] = true;
            }
        });
        enterLevel(host, 4);
        swipe(host, 'D');
        swipe(host, 'L'); // into the goal (1 star)
        // Clearing level 5 unpaid ends on level select, state 2, with no result panel and
        // activated still 0.
        assertTrue("purchase fails, back to level select", host.waitState(2, 10000));
        assertEquals(0, g.activated);
        assertFalse(g.levelClearPanelOpen);
        // Compared by identity: a different workerHandler after tapping tile 6 shows that a new
        // purchase ran, as the assertion message says.
        Object order = host.activity().workerHandler;
        tapTile(host, 5);
        assertTrue("tapping level 6 runs the purchase", until(host, () -> host.activity().workerHandler != order, 3000));
        host.waitMs(1000);
        assertEquals("level 6 closed", 2, GameScreen2.state);

        // After the restart level 5 stays cleared and activated stays 0. Here any non-null handler
        // shows that the purchase ran.
        host.restart();
        GameScreen g2 = host.game();
        toLevelSelect(host);
        assertEquals(0, g2.activated);
        assertTrue(g2.unlocked[4]);
        tapTile(host, 5);
        assertTrue(until(host, () -> host.activity().workerHandler != null, 3000));
        host.waitMs(1000);
        assertEquals("still closed after a restart", 2, GameScreen2.state);
        assertEquals(0, g2.activated);
    }

    @Test
    public void j12_paidActivationIsSavedAndOpensLevel6() {
        GameScreen g = start();
        sync(() -> {
            for (int i = 0; i < 4; i++) {
                g.unlocked[i] = true;
            }
        });
        // Set before level 5 and reset to false before the restart below, so activated 1 after it
        // can only come from the save.
        b_2.setPaidForTest(true);
        enterLevel(host, 4);
        swipe(host, 'D');
        swipe(host, 'L');
        // The paid run keeps the result panel up and sets activated to 1. Next then opens level 6
        // with the hero at row 3, column 8.
        assertTrue(until(host, () -> g.activated == 1 && g.resultButtonsShown, 8000));
        assertTrue("result panel stays", g.levelClearPanelOpen);
        host.tap(425, 408); // next: level 6
        at(host, 3);
        assertEquals(5, g.currentLevel);
        assertEquals(38, hero(host));

        b_2.setPaidForTest(false);
        host.restart();
        assertEquals("activation saved", 1, host.game().activated);
        assertTrue(host.game().unlocked[4]);
    }

    // ---- J15 ----

    @Test
    public void j15_savesReadBackAfterRestart() {
        GameScreen g = start();
        enterLevel(host, 0);
        // Moving roundStartTime back 178.5 s leaves about 1.5 s of the round. The clock runs out,
        // lives drop to 4, and the clock resets before the level is cleared.
        sync(() -> GameScreen.roundStartTime -= 178_500);
        assertTrue("a life lost", until(host, () -> g.lives == 4, 4000));
        assertTrue(until(host, () -> !g.clockResetting, 5000));
        clearLevel1(host);
        // levelPoints depends on the seconds left, so it is read after this clear and compared
        // after the restart rather than computed.
        int time = g.levelPoints[0];
        host.tap(335, 408); // level select
        at(host, 2);

        host.restart();
        GameScreen r = host.game();
        assertEquals(3, r.levelStars[0]);
        assertEquals(time, r.levelPoints[0]);
        assertEquals(3, r.levelPickups[0]);
        assertEquals(time, r.totalPoints);
        assertEquals(3, r.totalPickups);
        assertEquals(0, r.lastClearedLevel);
        assertTrue(r.unlocked[0]);
        // The life lost in play is saved too, so 4 comes back.
        assertEquals(4, r.lives);
        assertEquals(0, r.itemCount);
        assertEquals(0, r.activated);
    }
}
