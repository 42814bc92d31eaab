/*
 * Handler that runs on the thread that created it and turns message code 10000 into a long toast
 * showing its string payload, then closes the activity's progress dialog; other codes are ignored.
 */
package com.cylazo.lsyx.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public final class MessageHandler extends Handler
{
	private MeteoroidActivity activity;

	public MessageHandler(Activity activity)
	{
		this.activity = ((MeteoroidActivity)activity);
	}

	@Override
	public final void handleMessage(Message message)
	{
		super.handleMessage(message);
		switch (message.what)
		{
		case 10000:
			String str = (String)message.obj;
			// Concatenating with an empty string turns a null payload into the text "null" instead
			// of throwing.
			Toast.makeText(activity, "" + str, Toast.LENGTH_LONG).show();
			activity.dismissProgress();
			break;
		}
	}
}
