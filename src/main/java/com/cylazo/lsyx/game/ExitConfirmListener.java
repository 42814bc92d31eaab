/*
 * Reacts only to the positive dialog button: it tells the app manager the app is destroyed, calls
 * safeExit, then clears is_pb and exitDialogShowing on the activity.
 */
package com.cylazo.lsyx.game;

import android.content.DialogInterface;

import org.meteoroid.plugin.device.MIDPDevice;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MeteoroidActivity activity;

    ExitConfirmListener(MeteoroidActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other button changes nothing, leaving exitDialogShowing and is_pb as they were.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.activity.appManager.notifyDestroyed();
            this.activity.safeExit();
            MIDPDevice.is_pb = false;
            this.activity.exitDialogShowing = false;
        }
    }
}
