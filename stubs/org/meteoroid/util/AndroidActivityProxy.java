// Stand-in for the MIDlet runtime's org.meteoroid.util.AndroidActivityProxy; written from this project's callers.
package org.meteoroid.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

/** What the runtime asks of the app's activity. */
public interface AndroidActivityProxy {

    Activity getActivity();

    AudioManager getAudioManager();

    ConnectivityManager getConnectivityManager();

    LocationManager getLocationManager();

    NotificationManager getNotificationManager();

    TelephonyManager getTelephonyManager();

    /** The value of the manifest's application meta-data of that name, or null. */
    String getManifestMetaValue(String name);

    void initActivity();

    void initJAM();

    void makeToast(int resId, int duration);

    void registerEditText(EditText editText);

    void safeExit();

    void showAbout();

    void showDialog(String title, View view);

    void showExit();

    void changeContentView(int viewId);

    /** Shows the view as the activity's content, on the UI thread. */
    void changeContentView(View view);
}
