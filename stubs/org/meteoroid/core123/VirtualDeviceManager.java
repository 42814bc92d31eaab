// Stand-in for the MIDlet runtime's org.meteoroid.core123.VirtualDeviceManager; written from this project's callers.
package org.meteoroid.core123;

import android.content.Context;

import org.meteoroid.plugin.vd.DefaultVirtualDevice;

public final class VirtualDeviceManager {
    public static DefaultVirtualDevice virtualDevice;

    private VirtualDeviceManager() {
    }

    public static void loadVirtualDevice(Context context) {
        virtualDevice = new DefaultVirtualDevice();
    }
}
