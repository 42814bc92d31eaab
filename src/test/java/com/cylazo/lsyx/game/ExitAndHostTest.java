/*
 * Whole-app scenarios for exit, system pause and resume, the activity's host methods, billing
 * listener results and a device info record. Most tests start an AppHost, reach a screen with
 * PlaySteps, act through the host, then assert on GameScreen fields, Robolectric shadows or the
 * lines in host.seen. printed captures standard output for results that are only printed. Billing
 * answers are passed straight to the activity's PurchaseListener, not through a purchase flow.
 */
package com.cylazo.lsyx.game;

import static com.cylazo.lsyx.game.PlaySteps.printed;
import static com.cylazo.lsyx.game.PlaySteps.toPlay;
import static com.cylazo.lsyx.game.PlaySteps.toTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.core123.DeviceManager;
import org.meteoroid.core123.JavaApplicationManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J13 exit, J14 system pause/resume, J16 host callbacks, J17 billing listener, J18 device record. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitAndHostTest extends AppTestBase {
    /**
     * The exact line AppHost.idle notes for the exit alert: title, slash, message.
     */
    private static final String EXIT_DIALOG = "dialog: Puzzle Game / Exit the game?";


    /**
     * Counts exact matches, so a repeated dialog shows up as a higher count.
     */
    private long count(String line) {
        return host.seen.stream().filter(line::equals).count();
    }

    // ---- J13 exit ----

    @Test
    public void j13_exitDialog_cancelReturns_okEndsMidletAndApp() {
        host = new AppHost(false).start();
        toTitle(host);
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_BACK); // already showing: no second dialog
        // seen is the failure message, so a wrong count shows everything that was noted.
        assertEquals(host.seen.toString(), 1, count(EXIT_DIALOG));
        host.dialog(false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        host.waitMs(200);
        // Still state 1: cancel leaves the title screen as it was.
        assertEquals(1, GameScreen2.state);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, count(EXIT_DIALOG));
        host.dialog(false);
        host.tap(37, 37); // the title's exit button
        assertEquals(3, count(EXIT_DIALOG));
        // The activity is kept before the exit so it can still be checked while the app ends.
        MeteoroidActivity activity = host.activity();
        try {
            // OK leads to System.exit from the activity, which ExitGuard turns into ExitCalled on
            // this thread.
            host.dialog(true);
            fail("OK should end the app");
        } catch (AppHost.ExitCalled expected) {
            // System.exit(0) reached
        }
        // By then the MIDlet is gone from the manager, the canvas reference is cleared and the
        // activity is finishing.
        assertNull(JavaApplicationManager.getInstance().getCurrentMIDlet());
        assertNull(MyMIDlet.instance.canvas);
        assertTrue(activity.isFinishing());
    }

    // ---- J14 system pause / resume ----

    @Test
    public void j14_systemPauseInPlayOpensPausePanel_musicReleasedAndRebuilt() {
        host = new AppHost(false).start();
        toPlay(host);
        GameScreen g = host.game();
        // The player is kept so the test can check that it was released, not just stopped.
        MediaPlayer before = g.musicPlayer.player;
        host.pause();
        assertTrue("pause panel", g.pausePanelOpen);
        assertTrue(g.musicRestartPending);
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        host.resume();
        assertFalse(g.musicRestartPending);
        // Resume builds a new player instead of restarting the old one.
        assertNotSame(before, g.musicPlayer.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(g.musicPlayer.player).getState());
        assertTrue("panel stays until the user closes it", g.pausePanelOpen);
        PlaySteps.frame(host);
    }

    @Test
    public void j14_pauseOnTitle_noPanel_musicOffStaysOff() {
        host = new AppHost(false).start();
        toTitle(host);
        GameScreen g = host.game();
        host.pause();
        host.resume();
        // On the title, pause opens no panel and music plays again on resume.
        assertFalse(g.pausePanelOpen);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(g.musicPlayer.player).getState());
        host.tap(585, 62); // music off
        // Taken after music is turned off, to check that pause and resume don't replace it.
        MediaPlayer released = g.musicPlayer.player;
        host.pause();
        host.resume();
        assertFalse(g.musicEnabled);
        assertSame("no player is built while music is off", released, g.musicPlayer.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());
    }

    // ---- J16 host callbacks ----

    @Test
    public void j16_platformRequest_httpViewsTelDialsOthersThrow() throws Exception {
        host = new AppHost(false).start();
        MeteoroidActivity a = host.activity();
        // http goes to ACTION_VIEW and tel to ACTION_DIAL, each carrying the URI as data; other
        // schemes throw.
        assertTrue(a.platformRequest("http://example.com/a"));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a", view.getDataString());
        assertTrue(a.platformRequest("tel:123"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
        assertThrows(ConnectionNotFoundException.class, () -> a.platformRequest("ftp://x"));
        // null: the call that threw started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void j16_optionsMenuAboutAndExit_dialogs() {
        host = new AppHost(false).start();
        toTitle(host);
        // The About item shows an alert, which idle notes with its title and message.
        host.menu("About");
        assertTrue(host.seen.toString(),
                host.seen.contains("dialog: About / A puzzle game: swipe the hero to the goal."));
        // Dismissed directly, since dialog() only presses buttons.
        ShadowDialog.getLatestDialog().dismiss();
        host.menu("Exit");
        assertEquals(1, count(EXIT_DIALOG));
        host.dialog(false);

        // showDialog puts the caller's view into an alert with the given title; the dialog's view
        // must be that same object.
        View custom = new TextView(host.activity());
        host.activity().showDialog("Note", custom);
        // The 50 ms gives the looper a turn in case the dialog is posted to the main thread.
        host.waitMs(50);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Note", shadowOf(shown).getTitle().toString());
        assertSame(custom, shadowOf(shown).getView());
    }

    @Test
    public void j16_contentViewToastEditTextsManifestAndServices() {
        host = new AppHost(false).start();
        MeteoroidActivity a = host.activity();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertSame("the game screen is the content", host.view(), content.getChildAt(0));

        EditText edit = new EditText(a);
        a.registerEditText(edit);
        // Registering the same EditText twice keeps one entry in the private editTexts list, which
        // is read by reflection.
        a.registerEditText(edit);
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(a, "editTexts")).size());
        View other = new TextView(a);
        // changeContentView takes a view or a layout id; each wait gives the looper a turn before
        // checking.
        a.changeContentView(other);
        host.waitMs(50);
        assertSame(other, content.getChildAt(0));
        a.changeContentView(android.R.layout.simple_list_item_1);
        host.waitMs(50);
        assertTrue(content.getChildAt(0) instanceof TextView);
        // The layout id form inflates: simple_list_item_1 yields a TextView with id text1.
        assertNotNull(a.findViewById(android.R.id.text1));

        // makeToast takes a string resource id; app_name reads "Puzzle Game".
        a.makeToast(R.string.app_name, 0);
        assertEquals("Puzzle Game", ShadowToast.getTextOfLatestToast());
        // The MIDlet-1 value names the MIDlet class; an unknown key gives null.
        assertEquals(MyMIDlet.class.getName(), a.getManifestMetaValue("MIDlet-1"));
        assertNull(a.getManifestMetaValue("no-such-key"));
        assertSame(a, a.getActivity());
        assertNotNull(a.getAudioManager());
        assertNotNull(a.getConnectivityManager());
        assertNotNull(a.getLocationManager());
        assertNotNull(a.getNotificationManager());
        assertNotNull(a.getTelephonyManager());
    }

    // ---- J17 billing listener ----

    @Test
    public void j17_initQueryAndUnsubscribeResults() {
        host = new AppHost(false).start();
        // The listener is read from the activity's static instance.
        PurchaseListener l = MeteoroidActivity.instance.purchaseListener;
        // Each code is passed straight in, and the 50 ms wait lets idle note the toast it shows.
        l.a(110);
        host.waitMs(50);
        assertTrue(host.seen.toString(), host.seen.contains("toast: 初始化失败：未设置应用信息"));
        l.a(100);
        host.waitMs(50);
        // The count is 2 after only one call here, so a matching toast is expected earlier in the
        // run as well.
        assertEquals(2, count("toast: 初始化成功"));

        HashMap<String, String> map = new HashMap<>();
        map.put("LeftDay", "3");
        map.put("OrderId", "o2");
        map.put("Paycode", "p2");
        // printed collects what the call writes to standard output. The map form carries the extra
        // fields; the one-argument form takes only the code.
        assertTrue(printed(() -> l.b(101, map)).contains("查询成功,该商品已购买,剩余时间 ： 3,OrderID ： o2,Paycode:p2"));
        assertTrue(printed(() -> l.b(401, map)).contains("查询结果：订购失败：未付费"));
        assertTrue(printed(() -> l.b(102)).contains("退订结果：订购成功"));
        assertTrue(printed(() -> l.b(401)).contains("退订结果：订购失败：未付费"));
    }

    @Test
    public void j17_orderResults_paidAppliesPendingActionAndSaves_unpaidChangesNothing() {
        host = new AppHost(false).start();
        toTitle(host);
        MeteoroidActivity a = MeteoroidActivity.instance;
        PurchaseListener l = a.purchaseListener;
        GameScreen g = host.game();
        HashMap<String, String> map = new HashMap<>();
        map.put("OrderId", "o1");
        map.put("Paycode", "p1");

        // pendingPurchase chooses what a paid order applies, as the asserts show: 1 gives
        // itemCount 3, 2 gives 15 lives, 0 sets activated to 1.
        a.pendingPurchase = 1;
        String out = printed(() -> l.a(102, map));
        assertTrue(out, out.contains("订购结果：订购成功,OrderID ： o1,Paycode:p1"));
        assertEquals(3, g.itemCount);
        a.pendingPurchase = 2;
        // The paid code 104 works with a null map.
        assertTrue(printed(() -> l.a(104, null)).contains("订购结果：订购成功"));
        assertEquals(15, g.lives);
        a.pendingPurchase = 1;
        // An answer of 401 leaves itemCount at 3 and the state at 1.
        assertTrue(printed(() -> l.a(401, map)).contains("订购结果：订购失败：未付费"));
        assertEquals(3, g.itemCount);
        assertEquals(1, GameScreen2.state);
        a.pendingPurchase = 0;
        l.a(102, map);
        assertEquals(1, g.activated);

        // A restart kills the app and starts a fresh one, so the values checked after it must have
        // been saved by the paid orders.
        host.restart();
        toTitle(host);
        assertEquals(1, host.game().activated);
        assertEquals(3, host.game().itemCount);
        assertEquals(15, host.game().lives);
    }

    /*
     * The unpaid activation answer runs restoreGame on the main thread while a frame is due: the
     * wipe it starts must be set up before its first frame of state 21 paints.
     */
    @Test
    public void j17_unpaidActivationAfterLevel5_restoresToLevelSelect() {
        host = new AppHost(false).start();
        toPlay(host);
        MeteoroidActivity a = MeteoroidActivity.instance;
        GameScreen g = host.game();
        HashMap<String, String> map = new HashMap<>();
        a.pendingPurchase = 0; // as drawActor leaves it after level 5 is cleared
        g.activationPending = true;
        // Holding the device's monitor across both calls makes any code that also locks it wait
        // until the answer has been handled.
        synchronized (DeviceManager.device) {
            g.repaint(); // a frame is due, as every 60 ms
            a.purchaseListener.a(401, map);
        }
        // The restore must reach state 2, wipe done, within 5 s.
        assertTrue(host.waitState(2, 5000));
        assertFalse(g.activationPending);
        assertFalse(g.pausePanelOpen);
        assertEquals(0, g.activated);
    }

    // ---- J18 device info record (no app needed) ----

    @Test
    public void j18_deviceInfoShowsWhatWasSet() {
        // No AppHost here: the record is built and read directly, and toString must show each set
        // value under its field name.
        com.renlelio.mmwlan.b.a info = new com.renlelio.mmwlan.b.a();
        info.a("860000000000001");
        info.b("460001234567890");
        info.c("/sdcard/x.dat");
        String s = info.toString();
        assertTrue(s, s.contains("strImei = 860000000000001"));
        assertTrue(s, s.contains("strImsi = 460001234567890"));
        assertTrue(s, s.contains("filePath = /sdcard/x.dat"));
    }
}
