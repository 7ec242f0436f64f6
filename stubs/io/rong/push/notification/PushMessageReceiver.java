// Stand-in for the RongCloud IM SDK's PushMessageReceiver: turns the push broadcasts into the two callbacks (not the real service).
// Broadcast an intent with action ACTION_MESSAGE_ARRIVED or ACTION_MESSAGE_CLICKED (the MI_ variants too) and String extra EXTRA_SENDER_ID ("senderId").
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_MI_MESSAGE_ARRIVED = "io.rong.push.intent.MI_MESSAGE_ARRIVED";
	public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
	public static final String ACTION_MI_MESSAGE_CLICKED = "io.rong.push.intent.MI_MESSAGE_CLICKED";
	public static final String EXTRA_SENDER_ID = "senderId";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra(EXTRA_SENDER_ID));
		if (ACTION_MESSAGE_ARRIVED.equals(action) || ACTION_MI_MESSAGE_ARRIVED.equals(action)) {
			onNotificationMessageArrived(context, message);
		} else if (ACTION_MESSAGE_CLICKED.equals(action) || ACTION_MI_MESSAGE_CLICKED.equals(action)) {
			onNotificationMessageClicked(context, message);
		}
	}

	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
