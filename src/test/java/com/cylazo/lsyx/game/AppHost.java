/*
 * Drives the app inside Robolectric on the test thread. start builds the activity and drains the
 * main looper. The input methods (tap, drag, key, dialog and menu) dispatch their events and then
 * call waitMs, which sleeps in 15 ms steps and calls idle after each one. idle is the one place
 * that advances the main looper by about the real time that has passed, and it copies new toasts,
 * alert dialogs and state changes into seen. Run state lives in statics such as GameScreen2.state
 * and MyMIDlet.instance, which start resets and kill tears down. An installed security manager
 * turns the activity's System.exit into an ExitCalled exception.
 */
package com.cylazo.lsyx.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.meteoroid.core123.DeviceManager;
import org.meteoroid.core123.JavaApplicationManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the start driver and the tests: starts MeteoroidActivity under Robolectric,
 * plays user actions on the screen view in 800x480 game coordinates, and notes each toast and
 * dialog that the app shows. A restart ends the app as a killed process would: the activity is
 * destroyed, the game thread stopped, and the statics that a new process starts afresh reset.
 */
final class AppHost {
    /** Thrown instead of ending the JVM when the app calls System.exit. */
    static final class ExitCalled extends SecurityException {
        /**
         * The status is kept only in the message: exit code 0 gives "System.exit(0)", which
         * PlayDriver prints when a script ends the app.
         */
        ExitCalled(int status) {
            super("System.exit(" + status + ")");
        }
    }

    /**
     * Every noted line in order: toasts as "toast: TEXT", alert dialogs as "dialog: TITLE /
     * MESSAGE" (or "dialog: MESSAGE" with an empty title), and shot paths. Tests search it with
     * contains and count.
     */
    final List<String> seen = new ArrayList<>();
    /**
     * Compares objects by identity, so a toast or dialog is noted once however many times idle
     * sees it. Two separate toasts with the same text still give two lines.
     */
    private final Set<Object> noted = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * When true, noted lines and state changes also go to standard output, as the script driver
     * wants.
     */
    private final boolean print;
    /**
     * Null until start, and kill checks for that, so calling kill before start does nothing to the
     * activity.
     */
    ActivityController<MeteoroidActivity> controller;
    /**
     * Starts at -1 so that the first idle reports whatever state is current, since the states
     * these tests reach are 0 and above.
     */
    private int lastState = -1;
    /**
     * Time of the previous idle. The gap from it to now decides how far idle advances the looper
     * clock, and starting at construction time keeps the first gap small.
     */
    private long lastIdle = System.currentTimeMillis();

    AppHost(boolean print) {
        this.print = print;
        // The host knows every clip, as an hour long: Robolectric's looping of short clips keeps
        // the main looper busy without end in long runs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // The guard is installed once per JVM; a later AppHost finds it already in place and
        // leaves it alone, so guards never stack.
        if (!(System.getSecurityManager() instanceof ExitGuard)) {
            System.setSecurityManager(new ExitGuard());
        }
    }

    /** Starts the app and lets it run until the title menu is up (or ms pass). */
    AppHost start() {
        // Both screen-state statics are reset before the activity is built, as a fresh process
        // would have them, so a restart doesn't begin in the last run's state.
        GameScreen2.state = 0;
        GameScreen2.prevState = 0;
        // setup runs create, start, postCreate, resume and visible in order, so the game view
        // exists when it returns.
        controller = Robolectric.buildActivity(MeteoroidActivity.class).setup();
        // Drains the work posted during setup and notes any toast or dialog it raised.
        idle();
        return this;
    }

    MeteoroidActivity activity() {
        return controller.get();
    }

    GameScreen game() {
        // Reads the static MIDlet instance, so this is the canvas of the current run; the exit
        // test expects it to be null once the app has ended.
        return MyMIDlet.instance.canvas;
    }

    View view() {
        // The screen view comes from the device static, not from the activity's content.
        return DeviceManager.device.getView();
    }

    /** Runs the app for ms of real time, handing the main looper its posted work as it goes. */
    void waitMs(long ms) {
        // The loop body runs at least once, so even waitMs(0) sleeps 15 ms and idles once. Because
        // idle advances by real elapsed time, looper time keeps pace with the game thread's wall
        // clock.
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; the loop still runs to its
                // end time.
                Thread.currentThread().interrupt();
            }
            idle();
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until the screen state is the one given, at most ms. */
    boolean waitState(int state, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            waitMs(30);
            // A matching state alone isn't enough: asset loading and the wipe in or out must also
            // be over, or the next tap would land on a screen still in transition.
            if (GameScreen2.state == state && !game().assetsLoading && !game().wipeClosing && !game().wipeOpening) {
                // The extra 120 ms lets the settled screen draw before the caller acts.
                waitMs(120);
                return true;
            }
        }
        // Returns false if no settled match appears within ms; callers assert on it.
        return false;
    }

    /**
     * Down and up are 80 ms apart, then 150 ms lets the app react. On a view that is exactly
     * 800x480, tap(710, 200) lands at (710, 200).
     */
    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitMs(80);
        touch(MotionEvent.ACTION_UP, x, y);
        waitMs(150);
    }

    void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        waitMs(40);
        // Five equal moves: from (100, 200) to (600, 200), x goes 200, 300, 400, 500, 600. Integer
        // division drops fractions when the span isn't a multiple of 5.
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
            waitMs(40);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        waitMs(200);
    }

    /** BACK goes to the activity, SOFT_RIGHT to the screen view, as on a device. */
    void key(int keyCode) {
        // A matching up follows each down, so handlers that act on release see a full press.
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitMs(150);
    }

    /** Presses OK (yes) or Cancel (no) on the dialog on top. */
    void dialog(boolean yes) {
        // Only the latest dialog is checked, so an older dialog beneath it can't be answered here.
        Dialog d = ShadowDialog.getLatestDialog();
        // A non-alert dialog, or one already closed, fails loudly instead of pressing nothing.
        if (!(d instanceof AlertDialog) || !d.isShowing()) {
            throw new IllegalStateException("no dialog is showing");
        }
        ((AlertDialog) d).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        waitMs(150);
    }

    /** Opens the options menu and picks the item with that title. */
    void menu(String title) {
        // A fresh menu is filled only through onPrepareOptionsMenu, never onCreateOptionsMenu, so
        // only items added in prepare can be found here.
        RoboMenu menu = new RoboMenu(activity());
        activity().onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Titles match without regard to case, so "menu about" finds "About"; the first match
            // wins.
            if (title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                activity().onOptionsItemSelected(item);
                waitMs(150);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    void pause() {
        // Drives only the pause step, with stop untouched; the 100 ms lets the app's handlers and
        // the looper run.
        controller.pause();
        waitMs(100);
    }

    void resume() {
        controller.resume();
        waitMs(100);
    }

    /** Ends the app as a killed process, then starts it again. */
    void restart() {
        kill();
        start();
    }

    /** Ends the app as a killed process would end. */
    void kill() {
        // The game thread is taken first so that it can still be stopped after the MIDlet is ended
        // below.
        Thread thread = MyMIDlet.instance == null ? null : MyMIDlet.instance.gameThread;
        // Skips a controller that was never built and an activity that is already destroyed.
        if (controller != null && !activity().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The MIDlet is ended through its manager even when the activity was already gone.
        JavaApplicationManager.getInstance().notifyDestroyed();
        if (thread != null) {
            stopThread(thread);
        }
        // A last idle drains what the teardown posted.
        idle();
    }

    @SuppressWarnings({"deprecation", "removal"})
    private static void stopThread(Thread thread) {
        try {
            // Thread.stop ends the loop at once where the JVM still allows it. Newer JVMs throw
            // UnsupportedOperationException, and the catch falls back to an interrupt, which only
            // helps if the thread checks its flag.
            thread.stop();
            // Waits at most one second; a thread still alive after that is left running.
            thread.join(1000);
        } catch (UnsupportedOperationException | InterruptedException e) {
            thread.interrupt();
        }
    }

    /** Saves the screen view as it shows now to target/play/NAME.png. */
    File shot(String name) {
        View v = view();
        // At least 1x1, because createBitmap rejects a zero size, for example before the view is
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File file = new File("target/play/" + name + ".png");
        // Folders are made on demand; the path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any write error becomes unchecked, so a script stops at the shot that failed.
            throw new IllegalStateException(e);
        }
        note("shot: " + file.getPath());
        return file;
    }

    private void touch(int action, int x, int y) {
        View v = view();
        // Scales game coordinates to the view's pixels: on a 1600x960 view, (400, 240) becomes
        // (800, 480). Before layout, while the width is 0, the raw value is passed through.
        float vx = v.getWidth() > 0 ? x * v.getWidth() / 800f : x;
        float vy = v.getHeight() > 0 ? y * v.getHeight() / 480f : y;
        // Down time and event time are both now; the time of the first down isn't kept, so each
        // move and up carries its own time.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, vx, vy, 0);
        // Dispatched through the view as a real touch would be, so its listeners and onTouchEvent
        // both see it.
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs what the app posted to the main thread and notes new toasts, dialogs and states. */
    void idle() {
        long now = System.currentTimeMillis();
        // Advances the paused looper clock by the real time since the last idle, clamped to 1..100
        // ms. After a 15 ms sleep it idles about 15 ms, but a 2 s gap idles only 100 ms, so one
        // call never jumps delayed work far ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, Math.min(100, now - lastIdle))));
        lastIdle = now;
        // The shown-toast list holds every toast since the app started, so noted filters out those
        // already reported.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (noted.add(toast)) {
                // The text is read from the toast shadow's field by reflection.
                note("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only alert dialogs are noted; other dialogs are skipped and never enter noted.
            if (d instanceof AlertDialog && noted.add(d)) {
                AlertDialog a = (AlertDialog) d;
                CharSequence title = shadowOf(a).getTitle();
                // A title of "Puzzle Game" and a message of "Exit the game?" give "dialog: Puzzle
                // Game / Exit the game?".
                note("dialog: " + (title == null || title.length() == 0 ? "" : title + " / ")
                        + shadowOf(a).getMessage());
            }
        }
        // Only changes are printed, so polling loops don't repeat the same state; states never go
        // into seen.
        if (GameScreen2.state != lastState) {
            lastState = GameScreen2.state;
            if (print) {
                System.out.println("state: " + lastState);
            }
        }
    }

    void note(String line) {
        seen.add(line);
        if (print) {
            System.out.println(line);
        }
    }

    /** Lets everything through but the app's own System.exit, called on its way out. */
    private static final class ExitGuard extends SecurityManager {
        /**
         * Both checkPermission overloads allow everything, so checkExit is the only check that can
         * refuse.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Walks the current stack. An exit with MeteoroidActivity anywhere on it throws
            // ExitCalled, which unwinds to the caller, such as dialog(true). Exits from other code
            // pass and end the JVM.
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                if (e.getClassName().equals(MeteoroidActivity.class.getName())) {
                    throw new ExitCalled(status);
                }
            }
        }
    }
}
