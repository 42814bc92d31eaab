// Stand-in for the MIDlet runtime's org.meteoroid.plugin.vd.DefaultVirtualDevice; written from this project's callers.
package org.meteoroid.plugin.vd;

/**
 * The on-screen controls drawn over the screen view: this game is played by touch and has none.
 */
public class DefaultVirtualDevice {
    /** The game's setting for how many touch points it takes (it sets 1); the screen view follows the first pointer only. */
    public static int max = 1;

    /** Nothing to release: there are no controls. */
    public void onDestroy() {
    }
}
