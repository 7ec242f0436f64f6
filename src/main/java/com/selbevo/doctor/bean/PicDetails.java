/*
 * Holds a titled, typed picture group with its creation time and image list, all as plain fields
 * with getters and setters.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class PicDetails {
	private String title;
	private String type;
	private String create_time;
	/**
	 * Image URLs.
	 */
	private List<String> images;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	/**
	 * Returns the stored list itself, so changes made through it change this object.
	 */
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	
}
