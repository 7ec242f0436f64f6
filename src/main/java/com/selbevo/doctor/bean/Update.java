/*
 * Holds two strings behind a getter and setter each.
 */
package com.selbevo.doctor.bean;

public class Update {
	private String up_type;
	private String Info;
	public String getUp_type() {
		return up_type;
	}

	public void setUp_type(String up_type) {
		this.up_type = up_type;
	}

	public String getInfo() {
		return Info;
	}

	/**
	 * The parameter info and the field Info differ in case, so the assignment needs no this. Bean
	 * introspection names the property info, from getInfo.
	 */
	public void setInfo(String info) {
		Info = info;
	}

}
