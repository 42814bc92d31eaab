/*
 * Receives callbacks from the purchase SDK through its a_2 interface: order finished, init
 * finished, license query finished and unsubscribe finished. Only the order callback changes the
 * game, calling applyPendingAction on success and restoreGame otherwise; the others only build a
 * result string. The init result is sent to MessageHandler with code 10000 to be shown as a toast,
 * while every other callback prints its result and closes the progress dialog directly.
 */
package com.cylazo.lsyx.game;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.a_2;
import mm.purchasesdk.b_2;

public final class PurchaseListener
  implements a_2
{
  private final String tag = "IAPListener";
  private MeteoroidActivity activity;
  private MessageHandler handler;

  public PurchaseListener(Context context, MessageHandler handler)
  {
    this.activity = ((MeteoroidActivity)context);
    this.handler = handler;
  }

  @Override
  public final void a(int code, HashMap map)
  {
    Log.d("IAPListener", "billing finish, status code = " + code);
    String result = "订购结果：订购成功";
    Message message = this.handler.obtainMessage(10001);
    // Codes 102 and 104 count as success; any other code restores the game and reports the SDK's
    // text for that code.
    if ((code != 102) && (code != 104))
    {
      MeteoroidActivity.instance.restoreGame();
      result = "订购结果：" + b_2.a(code);
    }
    else
    {
      // Each detail that is present and not blank is appended in turn; for example, a LeftDay of
      // 30 followed by an OrderId of X1 gives the success text, then ",剩余时间 ： 30", then ",OrderID
      // ： X1".
      if (map != null)
      {
        String leftday = (String)map.get("LeftDay");
        if ((leftday != null) && (leftday.trim().length() != 0)) {
          result = "订购结果：订购成功" + ",剩余时间 ： " + leftday;
        }
        String orderId = (String)map.get("OrderId");
        if ((orderId != null) && (orderId.trim().length() != 0)) {
          result = result + ",OrderID ： " + orderId;
        }
        String paycode = (String)map.get("Paycode");
        if ((paycode != null) && (paycode.trim().length() != 0)) {
          result = result + ",Paycode:" + paycode;
        }
        String tradeID = (String)map.get("TradeID");
        if ((tradeID != null) && (tradeID.trim().length() != 0)) {
          result = result + ",tradeID:" + tradeID;
        }
        String ordertype = (String)map.get("OrderType");
        if ((ordertype != null) && (ordertype.trim().length() != 0)) {
          result = result + ",ORDERTYPE:" + ordertype;
        }
      }
      else {
    	  result = "订购结果：订购成功";
      }
      // The purchase is granted whether or not the map carried any details.
      MeteoroidActivity.instance.applyPendingAction();
    }
    activity.dismissProgress();
    System.out.println(result);
  }

  @Override
  public final void a(int code) {
    Log.d("IAPListener", "Init finish, status code = " + code);
    // Code 10000 matches MessageHandler's only case, which shows the text as a toast and closes
    // the progress dialog on the handler's thread.
    Message msg = this.handler.obtainMessage(10000);
    msg.obj = ("" + b_2.a(code));
    msg.sendToTarget();
  }

  @Override
  public final void b(int code, HashMap map)
  {
    Log.d("IAPListener", "license finish, status code = " + code);
    String str = "";
    Message msg = this.handler.obtainMessage(10002);
    str = "查询成功,该商品已购买";
    // Only code 101 means the product is already bought; in that case LeftDay, OrderId and Paycode
    // are appended when they are not blank.
    if (code != 101)
    {
      str = "查询结果：" + b_2.a(code);
    }
    else {
      String leftday = (String)map.get("LeftDay");
      if ((leftday != null) && (leftday.trim().length() != 0)) {
        str = str + ",剩余时间 ： " + leftday;
      }
      String orderId = (String)map.get("OrderId");
      if ((orderId != null) && (orderId.trim().length() != 0)) {
        str = str + ",OrderID ： " + orderId;
      }
      String paycode = (String)map.get("Paycode");
      if ((paycode != null) && (paycode.trim().length() != 0)) {
        str = str + ",Paycode:" + paycode;
      }
    }
    System.out.println(str);
    this.activity.dismissProgress();
  }

  @Override
  public final void b(int code) {
    // The unsubscribe result is only printed, and the game state is left unchanged.
    String result = "退订结果：" + b_2.a(code);
    System.out.println(result);
    this.activity.dismissProgress();
  }
}
