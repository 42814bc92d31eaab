/*
 * Handler on the purchase worker thread. Every message it receives places an order with the SDK
 * for the product at productIds[pendingPurchase], and the result goes to the activity's
 * PurchaseListener.
 */
package com.cylazo.lsyx.game;

import android.os.Handler;
import android.os.Message;

final class OrderHandler extends Handler
{
  final MessageLoopRunnable runner;
  OrderHandler(MessageLoopRunnable runner)
  {
	  this.runner = runner;
  }

  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    MeteoroidActivity.purchaseSdk.a(MeteoroidActivity.hostActivity, MeteoroidActivity.productIds[this.runner.activity.pendingPurchase], this.runner.activity.purchaseListener);
  }
}
