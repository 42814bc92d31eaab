// Stand-in for the MIDlet runtime's javax.microedition.lcdui.Display; written from this project's callers.
package javax.microedition.lcdui;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.midlet.MIDlet;

import org.meteoroid.core123.DeviceManager;
import org.meteoroid.core123.JavaApplicationManager;
import org.meteoroid.plugin.device.MIDPDevice;
import org.meteoroid.util.AndroidActivityProxy;

/** The device's screen, one Display per MIDlet. */
public class Display {
    private static final Map<MIDlet, Display> DISPLAYS = new WeakHashMap<>();

    private Display() {
    }

    public static Display getDisplay(MIDlet midlet) {
        synchronized (DISPLAYS) {
            return DISPLAYS.computeIfAbsent(midlet, m -> new Display());
        }
    }

    /** Makes the canvas current and shows the device's screen view through the activity. */
    public void setCurrent(Canvas canvas) {
        // This stub passes a null canvas on, which clears the screen; in MIDP, setCurrent(null)
        // leaves the current screen unchanged.
        MIDPDevice device = DeviceManager.device;
        device.setCurrent(canvas);
        AndroidActivityProxy proxy = JavaApplicationManager.getInstance().getActivityProxy();
        if (proxy != null) {
            proxy.changeContentView(device.getView());
        }
    }
}
