/*
 * Wraps one type_name string, null until set.
 */
package com.selbevo.doctor.bean;

public class LeaveMsgType {
	private String type_name;
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	
}
