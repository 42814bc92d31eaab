/*
 * Checks start-up and the menu screens by tapping a fresh AppHost. It covers the start toast, the
 * logo and the shortcut broadcast; the title's music and sound toggles and their icons; help from
 * the title and from the pause panel; unpaid and paid shop purchases; level-select paging and
 * tiles; and the story before level 1. Screens are told apart by GameScreen2.state: 0 logo, 1
 * title, 2 level select, 3 play, 4 story, 5 help, 6 shop, as the assertion messages give them.
 * Frames painted on the test thread are checked by pixel, and saves by restarting the host and
 * reading the new GameScreen.
 */
package com.cylazo.lsyx.game;

import static com.cylazo.lsyx.game.PlaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import mm.purchasesdk.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.core123.DeviceManager;
import org.meteoroid.plugin.device.util.AndroidDisplayGraphics;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** J1-J6 driven from the screen: start, title toggles, help, shop, level select, story. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndMenuTest extends AppTestBase {
    /**
     * The intent action of a launcher shortcut request. shortcutBroadcasts counts these among
     * every broadcast Robolectric recorded for the application, so repeated starts within one test
     * add to one running count.
     */
    private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";


    private static int shortcutBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SHORTCUT.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    // ---- J1 start ----

    @Test
    public void j1_startShowsBillingToastLogoThenTitle_shortcutOnlyOnFirstRun() {
        host = new AppHost(false).start();
        // Read before toTitle waits, so 0 is the logo still showing.
        assertEquals("logo first", 0, GameScreen2.state);
        toTitle(host);
        assertTrue(host.seen.toString(), host.seen.contains("toast: 初始化成功"));
        assertEquals(1, shortcutBroadcasts());
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The first recorded broadcast is the shortcut, and its name extra is checked.
        assertEquals("Puzzle Game", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        host.restart();
        toTitle(host);
        // The count stays 1: the second start found the first-run record and sent no broadcast.
        assertEquals("second start reads the saved first-run record", 1, shortcutBroadcasts());
    }

    @Test
    public void j1_unreadableFirstRunRecordCountsAsFirstRun() throws Exception {
        host = new AppHost(false).start();
        toTitle(host);
        host.kill();
        // A second record in the store of this name doesn't match the layout the app reads. The
        // next start therefore counts as a first run and broadcasts again, for 2 in total.
        RecordStore store = RecordStore.openRecordStore("Puzzle Game", true);
        store.addRecord(new byte[] {1}, 0, 1); // now two records: not the app's layout
        store.closeRecordStore();
        host.start();
        toTitle(host);
        assertEquals(2, shortcutBroadcasts());
        host.restart();
        toTitle(host);
        // The third start reads the record the second start rewrote, so the count stays 2.
        assertEquals("the record was rewritten", 2, shortcutBroadcasts());
    }

    // ---- J2 title toggles ----

    @Test
    public void j2_titleMusicAndSoundToggles() {
        host = new AppHost(false).start();
        toTitle(host);
        GameScreen g = host.game();
        MediaPlayer first = g.musicPlayer.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        // Pixels under the two icons are sampled so their on and off images can be told apart
        // without knowing any colour.
        int musicIcon = frame(host).getPixel(585, 62);
        int soundIcon = frame(host).getPixel(668, 62);

        host.tap(585, 62);
        assertFalse(g.musicEnabled);
        // Music off ends the current player. Turning it back on makes a new player that starts,
        // and the icon's pixel returns to its first value.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertNotEquals("music icon changes", musicIcon, frame(host).getPixel(585, 62));
        host.tap(585, 62);
        assertTrue(g.musicEnabled);
        assertNotSame(first, g.musicPlayer.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(g.musicPlayer.player).getState());
        assertEquals(musicIcon, frame(host).getPixel(585, 62));

        host.tap(668, 62);
        assertFalse(g.sfxEnabled);
        assertNotEquals("sound icon changes", soundIcon, frame(host).getPixel(668, 62));
        host.tap(668, 62);
        assertTrue(g.sfxEnabled);
        assertEquals(soundIcon, frame(host).getPixel(668, 62));
    }

    @Test
    public void j2_soundEffectsFollowTheFlag_andSlidingOffAButtonCancelsIt() {
        host = new AppHost(false).start();
        toTitle(host);
        GameScreen g = host.game();
        // The SoundPool is read out of sfxPool7's field pool through reflection, so Robolectric's
        // shadow can report what was played.
        SoundPool click = ReflectionHelpers.getField(g.sfxPool7, "pool");
        // A press that slides off the button and is released elsewhere doesn't count as a tap on
        // it.
        host.drag(585, 62, 585, 200); // press music, slide off, release elsewhere
        assertTrue("slid off: no toggle", g.musicEnabled);
        host.tap(668, 62);
        assertFalse(g.sfxEnabled);
        // Cleared so that only sounds played after this point count.
        shadowOf(click).clearPlayed();
        host.tap(660, 310); // start: the click sound only when sound is on
        assertTrue(host.waitState(2, 5000));
        host.tap(95, 40); // back
        assertTrue(host.waitState(1, 5000));
        // With sound off the start tap played no click; after sound is turned on, the same tap
        // plays it.
        assertFalse(shadowOf(click).wasResourcePlayed(R.raw.tm_anjian));
        host.tap(668, 62); // sound on
        host.tap(660, 310);
        assertTrue(host.waitState(2, 5000));
        assertTrue(shadowOf(click).wasResourcePlayed(R.raw.tm_anjian));
    }

    // ---- J3 help ----

    @Test
    public void j3_helpFromTitle_tabsAndBack() {
        host = new AppHost(false).start();
        toTitle(host);
        host.tap(750, 62);
        assertTrue("help", host.waitState(5, 5000));
        // selectedIndex follows the tab tapped down the left side: 0 at first, 1 at y 280, 2 at y
        // 410.
        SelectMenu panel = host.game().helpPanel;
        assertEquals(0, panel.selectedIndex);
        host.tap(70, 280); // second tab
        assertEquals(1, panel.selectedIndex);
        host.tap(70, 410); // third tab
        assertEquals(2, panel.selectedIndex);
        frame(host);
        host.drag(60, 40, 300, 300); // press back, slide off: stays in help
        host.waitMs(300);
        assertEquals(5, GameScreen2.state);
        host.tap(60, 40);
        assertTrue("back to title", host.waitState(1, 5000));
    }

    @Test
    public void j3_helpFromPausePanelReturnsToPlay() {
        host = new AppHost(false).start();
        toPlay(host);
        host.tap(740, 395); // pause button
        assertTrue(host.game().pausePanelOpen);
        // Help opened from the pause panel returns to play on level 0 with the panel still up. Its
        // resume button at (579,166) closes the panel.
        host.tap(509, 251); // help on the pause panel
        assertTrue("help", host.waitState(5, 5000));
        host.tap(60, 40);
        assertTrue("back to play", host.waitState(3, 5000));
        assertEquals(0, host.game().currentLevel);
        frame(host); // the board renders after the return
        host.tap(579, 166); // close the panel: play goes on
        assertFalse(host.game().pausePanelOpen);
        frame(host);
    }

    // ---- J4 shop ----

    @Test
    public void j4_shopUnpaidKeepsCountsAndPrintsFailure() {
        host = new AppHost(false).start();
        toTitle(host);
        host.tap(55, 420);
        assertTrue("shop", host.waitState(6, 5000));
        GameScreen g = host.game();
        int lives = g.lives;
        int items = g.itemCount;
        host.tap(495, 150); // pick the hint card
        assertEquals(1, g.shopCard);
        // The purchase result is checked through what was printed while the buy tap and a second
        // of waiting ran.
        String out = printed(() -> {
            host.tap(400, 415); // buy
            host.waitMs(1000);
        });
        assertTrue(out, out.contains("订购结果：订购失败：未付费"));
        // An unpaid purchase changes neither lives nor itemCount.
        assertEquals(lives, g.lives);
        assertEquals(items, g.itemCount);
        host.tap(50, 40); // back
        assertTrue(host.waitState(1, 5000));
    }

    @Test
    public void j4_shopPaidAddsLivesOrItemsAndSavesThem() {
        b_2.setPaidForTest(true);
        host = new AppHost(false).start();
        toTitle(host);
        host.tap(55, 420);
        assertTrue(host.waitState(6, 5000));
        GameScreen g = host.game();
        // One paid buy of the preselected lives card takes lives to 15. After picking the hint
        // card, one buy takes items to 3.
        host.tap(400, 415); // lives card is picked at first
        assertTrue(until(host, () -> g.lives == 15, 3000));
        host.tap(495, 150); // hint card
        host.tap(400, 415);
        assertTrue(until(host, () -> g.itemCount == 3, 3000));

        // After the restart both counts come back from the save.
        host.restart();
        toTitle(host);
        assertEquals(15, host.game().lives);
        assertEquals(3, host.game().itemCount);
    }

    // ---- J5 level select ----

    @Test
    public void j5_pagesByArrowsAndDrag_backAndSoftKeyToTitle() {
        host = new AppHost(false).start();
        toLevelSelect(host);
        GameScreen g = host.game();
        host.tap(760, 430); // right arrow
        // The arrow sets levelSelectPage at once, while pageScrollX slides to -800 over later
        // frames. So the page is checked right away and the scroll through until.
        assertEquals(1, g.levelSelectPage);
        assertTrue(until(host, () -> g.pageScrollX == -800 && g.pageSettled, 2000));
        host.drag(600, 200, 300, 200); // drag left: next page
        assertEquals(2, g.levelSelectPage);
        assertTrue(until(host, () -> g.pageScrollX == -1600 && g.pageSettled, 2000));
        // On the last page, 2, the right arrow leaves the page as it is.
        host.tap(760, 430); // last page: stays
        assertEquals(2, g.levelSelectPage);
        host.drag(300, 200, 600, 200); // drag right: back a page
        assertEquals(1, g.levelSelectPage);
        assertTrue(until(host, () -> g.pageScrollX == -800 && g.pageSettled, 2000));
        host.tap(35, 430); // left arrow
        assertEquals(0, g.levelSelectPage);
        assertTrue(until(host, () -> g.pageScrollX == 0 && g.pageSettled, 2000));
        // A 150 px drag stays on the page, while the 300 px drags above each flip one page.
        host.drag(300, 200, 450, 200); // too short to flip
        host.waitMs(300);
        assertEquals(0, g.levelSelectPage);

        host.tap(95, 40); // back
        assertTrue(host.waitState(1, 5000));
        host.tap(660, 310);
        // Every frame of the wipe painted here, through the last opening one that drops its bitmaps.
        sync(() -> {
            long end = System.currentTimeMillis() + 5000;
            // The device lock is held through the whole loop; Java monitors are reentrant, so the
            // sync inside frame doesn't block. The loop stops at state 2 with wipeOpening false,
            // or after 5 s.
            while ((GameScreen2.state != 2 || g.wipeOpening) && System.currentTimeMillis() < end) {
                frame(host);
            }
        });
        assertEquals(2, GameScreen2.state);
        assertFalse("the wipe ended", g.wipeOpening);
        assertEquals("opens on page 1", 0, g.pageScrollX);
        // The soft right key on level select returns to the title, like the back button.
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertTrue(host.waitState(1, 5000));
    }

    @Test
    public void j5_tiles_lockedNothing_noLivesDialog_firstTileOpensStory() {
        host = new AppHost(false).start();
        toLevelSelect(host);
        GameScreen g = host.game();
        // Tile 3 at (514,140) is locked: the state doesn't change and the tile isn't marked
        // pressed.
        host.tap(514, 140); // level 3: locked
        host.waitMs(300);
        assertEquals(2, GameScreen2.state);
        assertFalse(g.levelTilePressed[2]);

        // With 0 lives the open first tile shows a buy-lives dialog instead of the story, and
        // answering yes stays on level select.
        g.lives = 0;
        host.tap(380, 140);
        assertTrue(host.seen.toString(), host.seen.contains("dialog: 生命道具数量不足请到商城购买"));
        host.dialog(true);
        assertEquals(2, GameScreen2.state);

        g.lives = 5;
        host.tap(380, 140);
        assertTrue("story before the first level", host.waitState(4, 5000));
    }

    @Test
    public void j5_clearedTileShowsStars_nextTileOpensItsLevel() {
        host = new AppHost(false).start();
        toLevelSelect(host);
        GameScreen g = host.game();
        Bitmap full = g.starFullImage.getBitmap();
        Bitmap empty = g.starEmptyImage.getBitmap();
        // The two star images must differ at (11,11), or the pixel checks below couldn't tell them
        // apart.
        assertNotEquals("placeholders differ", full.getPixel(11, 11), empty.getPixel(11, 11));
        g.unlocked[0] = true;
        g.levelStars[0] = 2;
        Bitmap screen = frame(host);
        // Each star is drawn the empty image's width minus 4 to the right of the last, starting at
        // (350,171) under tile 1. Two stars give full, full, empty.
        int step = empty.getWidth() - 4;
        assertEquals(full.getPixel(11, 11), screen.getPixel(350 + 11, 171 + 11));
        assertEquals(full.getPixel(11, 11), screen.getPixel(350 + step + 11, 171 + 11));
        assertEquals(empty.getPixel(11, 11), screen.getPixel(350 + 2 * step + 11, 171 + 11));

        // Tile 2, right after the cleared level 1, goes straight to play with no story.
        host.tap(446, 140); // level 2, next after the cleared one
        assertTrue("straight into play", host.waitState(3, 5000));
        assertEquals(1, g.currentLevel);
        frame(host);
    }

    // ---- J6 story ----

    @Test
    public void j6_storyPlaysAndNextStartsLevel1() {
        host = new AppHost(false).start();
        toLevelSelect(host);
        host.tap(380, 140);
        assertTrue(host.waitState(4, 5000));
        GameScreen g = host.game();
        // A rising storyStep shows the story advances by itself. Next at (720,430) starts level 1
        // and sets storyStep back to 0.
        assertTrue("the story steps on", until(host, () -> g.storyStep >= 1, 8000));
        host.tap(720, 430); // next
        assertTrue(host.waitState(3, 5000));
        assertEquals(0, g.currentLevel);
        assertEquals("story reset for the next time", 0, g.storyStep);
        frame(host);
    }
}
