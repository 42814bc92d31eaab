/*
 * Dialog listener that ignores every click on any button; it only holds the activity passed to its
 * constructor.
 */
package com.cylazo.lsyx.game;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final MeteoroidActivity activity;

    NoOpClickListener(MeteoroidActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
