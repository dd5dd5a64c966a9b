/*
 * Groups the messages of one inbox conversation with the other user and its unread count.
 */
package com.calvitro.entity;

import java.util.List;

/**
 * One conversation of the inbox: the other side and its messages.
 */
public class YBox {

	private YUser otherUser;
	private List<YMessage> messages;
	private int unreadCount;

	public YUser getOtherUser() {
		return otherUser;
	}

	public void setOtherUser(YUser otherUser) {
		this.otherUser = otherUser;
	}

	public List<YMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<YMessage> messages) {
		this.messages = messages;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/** The group of the conversation, taken from its first message; null for none. */
	public String getGroupId() {
		// A null or empty message list gives null. Otherwise only the first message's group id is
		// returned, and later messages are not consulted.
		if (messages == null || messages.isEmpty()) {
			return null;
		}
		return messages.get(0).getGroupId();
	}
}
