// Stand-in for the MIDlet runtime's org.meteoroid.core123.JavaApplicationManager; written from this project's callers.
package org.meteoroid.core123;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.meteoroid.plugin.device.MIDPDevice;
import org.meteoroid.util.AndroidActivityProxy;
import org.meteoroid.util.PlatformRequestListener;

/**
 * Runs one MIDlet for the app's activity: launches the class named in the manifest's meta-data
 * "MIDlet-1" and passes the activity's pause, resume and destroy on to it and to its current
 * Canvas. One per process.
 */
public final class JavaApplicationManager {
    /** The meta-data whose value names the MIDlet class ("name, icon, class" also works). */
    private static final String MIDLET_META = "MIDlet-1";
    private static final JavaApplicationManager INSTANCE = new JavaApplicationManager();

    private AndroidActivityProxy proxy;
    /** Kept for MIDlet.platformRequest, which this game does not call. */
    private PlatformRequestListener platformRequestListener;
    private File rmsDirectory;
    private MIDlet midlet;
    private boolean paused;

    private JavaApplicationManager() {
    }

    public static JavaApplicationManager getInstance() {
        return INSTANCE;
    }

    public void setMeteoroidActivity(AndroidActivityProxy proxy) {
        this.proxy = proxy;
    }

    public AndroidActivityProxy getActivityProxy() {
        return proxy;
    }

    public void setPlatformRequestListener(PlatformRequestListener listener) {
        this.platformRequestListener = listener;
    }

    /** Record stores are kept under the app's files dir. */
    public void initRMS(Context context) {
        File dir = new File(context.getFilesDir(), "rms");
        dir.mkdirs();
        rmsDirectory = dir;
    }

    /** The directory of the record stores; null before initRMS. */
    public File getRMSDirectory() {
        return rmsDirectory;
    }

    public MIDlet getCurrentMIDlet() {
        return midlet;
    }

    /** Creates the MIDlet named in the manifest's meta-data and starts it. */
    public void requestMIDletLauncher() {
        String value = proxy.getManifestMetaValue(MIDLET_META);
        if (value == null) {
            throw new IllegalStateException("No meta-data " + MIDLET_META + " in the manifest");
        }
        String className = value.substring(value.lastIndexOf(',') + 1).trim();
        MIDlet launched;
        try {
            Class<?> type = Class.forName(className, true, JavaApplicationManager.class.getClassLoader());
            launched = (MIDlet) type.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("MIDlet " + className + " failed to start", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create MIDlet " + className, e);
        }
        midlet = launched;
        paused = false;
        launched.callStartApp();
    }

    /** The activity is paused: the Canvas is hidden, then the MIDlet paused. */
    public void notifyPaused() {
        if (DeviceManager.device != null) {
            DeviceManager.device.setShown(false);
        }
        if (midlet != null && !paused) {
            paused = true;
            midlet.callPauseApp();
        }
    }

    /** The activity is resumed: the MIDlet is started again, then the Canvas shown. */
    public void notifyResumed() {
        if (midlet != null && paused) {
            paused = false;
            midlet.callStartApp();
        }
        if (DeviceManager.device != null) {
            DeviceManager.device.setShown(true);
        }
    }

    /** The app is ending: the MIDlet is destroyed and the activity finished. */
    public void notifyDestroyed() {
        MIDlet ending = midlet;
        if (ending != null) {
            ending.callDestroyApp(true);
            midletDestroyed(ending);
        }
    }

    /** Called by MIDlet.notifyDestroyed: drops the MIDlet and its Canvas and finishes the activity. */
    public void midletDestroyed(MIDlet ended) {
        if (ended != midlet) {
            return;
        }
        midlet = null;
        paused = false;
        MIDPDevice device = DeviceManager.device;
        if (device != null) {
            device.setCurrent(null);
        }
        if (proxy != null) {
            Activity activity = proxy.getActivity();
            activity.runOnUiThread(activity::finish);
        }
    }
}
