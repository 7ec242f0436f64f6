/*
 * Holds one list entry: id, user_name, user_img, card_content, type_name, add_date and reply_num,
 * all strings set one by one with no checks. reply_num stays text, so showing or comparing it as a
 * number needs a parse, and a missing field reads as null.
 */
package com.selbevo.doctor.bean;

public class LeaveMsgItem {
	private String id;
	private String user_name;
	private String user_img;
	private String card_content;
	private String type_name;
	private String add_date;
	private String reply_num;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_img() {
		return user_img;
	}
	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}
	public String getCard_content() {
		return card_content;
	}
	public void setCard_content(String card_content) {
		this.card_content = card_content;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getAdd_date() {
		return add_date;
	}
	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}
	public String getReply_num() {
		return reply_num;
	}
	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}
	
}
