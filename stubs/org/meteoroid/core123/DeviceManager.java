// Stand-in for the MIDlet runtime's org.meteoroid.core123.DeviceManager; written from this project's callers.
package org.meteoroid.core123;

import android.app.Activity;

import org.meteoroid.plugin.device.MIDPDevice;

public final class DeviceManager {
    /** The device loaded last. */
    public static MIDPDevice device;

    private DeviceManager() {
    }

    public static void loadDevice(Activity activity) {
        device = new MIDPDevice(activity);
    }
}
