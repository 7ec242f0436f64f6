/*
 * Nests one BBSReplyListC under the name reply, adding another wrapper level.
 */
package com.selbevo.doctor.bean;

public class BBSReplyListCC {
	private BBSReplyListC reply;

	public BBSReplyListC getReply() {
		return reply;
	}

	public void setReply(BBSReplyListC reply) {
		this.reply = reply;
	}
	
	
}
