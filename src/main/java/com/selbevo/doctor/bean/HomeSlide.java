/*
 * Holds one slide: an img string and an introduction string, both null until set.
 */
package com.selbevo.doctor.bean;

public class HomeSlide {
	private String img;
	private String introduction;
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	
}
