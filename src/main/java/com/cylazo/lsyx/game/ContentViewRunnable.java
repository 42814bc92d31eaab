/*
 * Swaps the activity's content to a given view and gives that view focus; it is posted with
 * runOnUiThread so the change happens on the UI thread.
 */
package com.cylazo.lsyx.game;

import android.view.View;

final class ContentViewRunnable
  implements Runnable
{
  final MeteoroidActivity activity;
  private final View view;

  ContentViewRunnable(MeteoroidActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public final void run()
  {
    activity.setContentView(this.view);
    this.view.requestFocus();
  }
}
