// Stand-in for the MIDlet runtime's org.meteoroid.core123.OptionMenuManager; written from this project's callers.
package org.meteoroid.core123;

import android.view.Menu;
import android.view.MenuItem;

import org.meteoroid.util.AndroidActivityProxy;

/** The activity's options menu: About (item id Menu.FIRST) and Exit (Menu.FIRST + 1). */
public final class OptionMenuManager {
    private static final int ABOUT = Menu.FIRST;
    private static final int EXIT = Menu.FIRST + 1;

    private OptionMenuManager() {
    }

    /** False: the menu always has About and Exit. */
    public static boolean isEmpty() {
        return false;
    }

    /** Adds the items to the menu the first time it is shown. */
    public static void onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(ABOUT) == null) {
            menu.add(Menu.NONE, ABOUT, 0, "About");
            menu.add(Menu.NONE, EXIT, 1, "Exit");
        }
    }

    /** About shows the activity's about box, Exit its exit dialog. True if the item was one of these. */
    public static boolean onOptionsItemSelected(MenuItem item) {
        AndroidActivityProxy proxy = JavaApplicationManager.getInstance().getActivityProxy();
        if (item.getItemId() == ABOUT) {
            proxy.showAbout();
            return true;
        }
        if (item.getItemId() == EXIT) {
            proxy.showExit();
            return true;
        }
        return false;
    }

    /** Nothing is held between menus, so nothing to release. */
    public static void recycle() {
    }
}
