// Stand-in for the RongCloud IM SDK's PushNotificationMessage: the push notification of a message, of which the app reads the sender id (not the real service).
package io.rong.push.notification;

public class PushNotificationMessage {

	private final String senderId;

	public PushNotificationMessage(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderId() {
		return senderId;
	}
}
