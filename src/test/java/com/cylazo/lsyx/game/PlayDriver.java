/*
 * Runs one script per run. Lines are trimmed, blank and # lines are skipped, and each action is
 * echoed with "> " and split on whitespace. The first word picks an AppHost call, which runs with
 * printing on. An ExitCalled from the app ends the run normally; otherwise the app is killed after
 * the last line.
 */
package com.cylazo.lsyx.game;

import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the real app in its host, Robolectric, and plays the script named by -Dplay
 * (default play/example.txt), one action a line:
 * wait MS | tap X Y | drag X1 Y1 X2 Y2 | key BACK|SOFT_RIGHT | dialog yes|no | menu ITEM |
 * pause | resume | restart | shot NAME (saved as target/play/NAME.png); # starts a comment.
 * Each toast and dialog the app shows is printed, and the screen state as it changes.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayDriver {
    @Test
    public void play() throws Exception {
        // A relative path resolves against the working directory.
        String script = System.getProperty("play", "play/example.txt");
        AppHost host = new AppHost(true);
        host.start();
        try {
            // The whole script is read up front as UTF-8.
            for (String raw : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // A missing argument raises ArrayIndexOutOfBoundsException and a bad number
                // NumberFormatException; either one ends the run.
                String[] a = line.split("\\s+");
                switch (a[0]) {
                    case "wait": host.waitMs(Long.parseLong(a[1])); break;
                    case "tap": host.tap(i(a[1]), i(a[2])); break;
                    case "drag": host.drag(i(a[1]), i(a[2]), i(a[3]), i(a[4])); break;
                    // Any key other than BACK (in any case) becomes SOFT_RIGHT: "key menu" presses
                    // SOFT_RIGHT.
                    case "key": host.key(a[1].equalsIgnoreCase("BACK") ? KeyEvent.KEYCODE_BACK
                            : KeyEvent.KEYCODE_SOFT_RIGHT); break;
                    // Only "yes" (in any case) presses OK; any other word presses Cancel.
                    case "dialog": host.dialog(a[1].equalsIgnoreCase("yes")); break;
                    // Only the first word after menu is used, so a title containing spaces can't
                    // be picked.
                    case "menu": host.menu(a[1]); break;
                    case "pause": host.pause(); break;
                    case "resume": host.resume(); break;
                    case "restart": host.restart(); break;
                    case "shot": host.shot(a[1]); break;
                    default: throw new IllegalArgumentException("unknown action: " + line);
                }
            }
        } catch (AppHost.ExitCalled e) {
            // The app ending counts as a normal finish, and kill is skipped because the app is
            // already on its way out.
            System.out.println("the app ended: " + e.getMessage());
            return;
        }
        // Reached only when every line ran without the app exiting; any other exception skips it.
        host.kill();
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }
}
