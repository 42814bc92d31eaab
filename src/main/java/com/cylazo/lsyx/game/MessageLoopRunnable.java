/*
 * Body of a worker thread for one purchase: it gives the thread a Looper, installs an OrderHandler
 * and queues one empty message so the order is placed on this thread, then runs the loop.
 */
package com.cylazo.lsyx.game;

import android.os.Looper;

final class MessageLoopRunnable
  implements Runnable
{
  final MeteoroidActivity activity;

  MessageLoopRunnable(MeteoroidActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    Looper.prepare();
    activity.workerHandler = new OrderHandler(this);
    activity.workerHandler.sendEmptyMessage(0);
    Looper.loop();
    // Reached only if the loop ends; it then clears the activity's handler and wakes any thread
    // waiting on this runnable.
    this.activity.workerHandler.getLooper().quit();
    this.activity.workerHandler = null;
    synchronized (this) {
      notifyAll();
    }
  }
}
