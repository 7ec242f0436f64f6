// Stand-in for the RongCloud IM SDK's Conversation: one chat (type, target id, title) with its messages and unread count, kept in the stand-in's memory (not the real service).
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public enum ConversationType {
		PRIVATE, GROUP, DISCUSSION, SYSTEM
	}

	private final ConversationType conversationType;
	private final String targetId;
	private String conversationTitle;
	private int unreadMessageCount;
	private final List<Message> messages = new ArrayList<Message>();

	public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	/** 最早的在前 */
	public List<Message> getMessages() {
		return messages;
	}
}
