/*
 * Sets the activity's content from a layout resource ID; it is posted through runOnUiThread so the
 * view change happens on the UI thread.
 */
package com.cylazo.lsyx.game;

final class LayoutRunnable
  implements Runnable
{
  final MeteoroidActivity activity;
  private final int layoutId;

  LayoutRunnable(MeteoroidActivity activity, int layoutId)
  {
    this.activity = activity;
    this.layoutId = layoutId;
  }

  @Override
  public final void run()
  {
    this.activity.setContentView(this.layoutId);
  }
}
