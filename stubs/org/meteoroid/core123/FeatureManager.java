// Stand-in for the MIDlet runtime's org.meteoroid.core123.FeatureManager; written from this project's callers.
package org.meteoroid.core123;

import android.content.Context;

/** Optional runtime features (ads, statistics and the like): this build has none. */
public final class FeatureManager {

    private FeatureManager() {
    }

    public static void initFeatures(Context context) {
    }

    /** Passes a startup event on to the features: there are none to tell. */
    public static void onEvent(int event) {
    }

    public static void destoryFeatures() {
    }
}
