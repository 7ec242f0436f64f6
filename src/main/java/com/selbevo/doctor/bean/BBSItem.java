/*
 * Holds one forum post: author fields, content, a time string, a reply count string and a list of
 * image addresses. Every field, the list included, starts null, so readers of getImg must handle a
 * post with no list.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class BBSItem {
	private String id;
	private String userid;
	private String user_img;
	private String user_name;
	private String content;
	private String fb_time;
	private String hf_nums;
	/**
	 * Image URLs.
	 */
	private List<String> img;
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
	public String getFb_time() {
		return fb_time;
	}
	public void setFb_time(String fb_time) {
		this.fb_time = fb_time;
	}
	public String getHf_nums() {
		return hf_nums;
	}
	public void setHf_nums(String hf_nums) {
		this.hf_nums = hf_nums;
	}
	/**
	 * Returns the list itself, not a copy, so changes made by a caller show in this item.
	 */
	public List<String> getImg() {
		return img;
	}
	public void setImg(List<String> img) {
		this.img = img;
	}
	
}
