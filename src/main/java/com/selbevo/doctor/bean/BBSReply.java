/*
 * Holds one reply with six string fields that match the post's author and content fields, with
 * hf_time as its time field and no reply count or images; all start null.
 */
package com.selbevo.doctor.bean;

public class BBSReply {
	private String id;
	private String userid;
	private String user_img;
	private String user_name;
	private String content;
	private String hf_time;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUser_img() {
		return user_img;
	}
	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getHf_time() {
		return hf_time;
	}
	public void setHf_time(String hf_time) {
		this.hf_time = hf_time;
	}
	
}
