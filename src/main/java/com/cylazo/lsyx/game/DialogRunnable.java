/*
 * Builds and shows an AlertDialog that wraps a supplied view; it is posted to the UI thread
 * because dialogs must be created and shown there.
 */
package com.cylazo.lsyx.game;

import android.app.AlertDialog;
import android.view.View;

final class DialogRunnable
  implements Runnable
{
  final MeteoroidActivity activity;
  private final String title;
  private final View view;

  DialogRunnable(MeteoroidActivity activity, String title, View view)
  {
    this.activity = activity;
    this.title = title;
    this.view = view;
  }

  @Override
  public final void run()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    // A null title leaves the dialog without a title line.
    if (this.title != null) {
      builder.setTitle(this.title);
    }
    builder.setView(this.view);
    builder.create().show();
  }
}
