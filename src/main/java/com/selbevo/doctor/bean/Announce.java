/*
 * Holds one announcement record as five string fields, all null until set, with no checks or
 * conversion; add_date stays a string as received.
 */
package com.selbevo.doctor.bean;

public class Announce {
	private String id;
	private String content;
	private String send_obj;
	private String add_date;
	private String uid;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSend_obj() {
		return send_obj;
	}
	public void setSend_obj(String send_obj) {
		this.send_obj = send_obj;
	}
	public String getAdd_date() {
		return add_date;
	}
	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
