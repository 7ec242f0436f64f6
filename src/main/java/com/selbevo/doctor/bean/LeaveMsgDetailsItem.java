/*
 * Holds one entry in a thread: date, uid and reply_content, all strings that start null; nothing
 * here parses the date or checks the uid.
 */
package com.selbevo.doctor.bean;

public class LeaveMsgDetailsItem {
	private String date;
	private String uid;
	private String reply_content;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getReply_content() {
		return reply_content;
	}
	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}
	
}
