/*
 * Wraps one department name string, null until set.
 */
package com.selbevo.doctor.bean;

public class DepartmentItem {
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
