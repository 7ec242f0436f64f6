/*
 * Holds one order entry with ids, name, image, two dates and a status code, all strings with plain
 * getters and setters.
 */
package com.selbevo.doctor.bean;

public class MyOrderItem {
	private String id;
	private String user_id;
	private String name;
	private String image;
	/**
	 * apply_date and begin_date are plain text, so no format is enforced and any ordering by them
	 * is string ordering unless they are parsed.
	 */
	private String apply_date;
	private String begin_date;
	/**
	 * "0" pending, "1" expired, "2" agreed.
	 */
	private String status;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getApply_date() {
		return apply_date;
	}
	public void setApply_date(String apply_date) {
		this.apply_date = apply_date;
	}
	public String getBegin_date() {
		return begin_date;
	}
	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}
	/**
	 * Compare with equals against the status codes; a null status matches none of them.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
