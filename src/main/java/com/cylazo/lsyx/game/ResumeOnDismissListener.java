package com.cylazo.lsyx.game;

import android.content.DialogInterface;

import org.meteoroid.plugin.device.MIDPDevice;

/**
 * Acts the same for every button: dismisses the dialog, then clears exitDialogShowing and is_pb.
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
