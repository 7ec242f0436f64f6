// Stand-in for the RongCloud IM SDK's Message: one text message of a conversation, kept in the stand-in's memory (not the real service).
package io.rong.imlib.model;

public class Message {

	private final String senderUserId;
	private final String text;
	private final long sentTime;

	public Message(String senderUserId, String text, long sentTime) {
		this.senderUserId = senderUserId;
		this.text = text;
		this.sentTime = sentTime;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public String getText() {
		return text;
	}

	public long getSentTime() {
		return sentTime;
	}
}
