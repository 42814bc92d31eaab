package com.cylazo.lsyx.game;

import android.content.DialogInterface;

import org.meteoroid.plugin.device.MIDPDevice;

/**
 * Acts the same for every button; is_pb is cleared only after access$100 returns.
 */
final class ResumeOnDismissListener implements DialogInterface.OnClickListener {
    final MeteoroidActivity activity;

    ResumeOnDismissListener(MeteoroidActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.exitDialogShowing = false;
        MIDPDevice.is_pb = false;
    }
}
