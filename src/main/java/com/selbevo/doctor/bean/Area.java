/*
 * Wraps a single area string, null until set.
 */
package com.selbevo.doctor.bean;

public class Area {
	private String area;
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	
}
