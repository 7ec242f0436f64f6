/*
 * Wraps a single PresInfo object, null until setPresInfo stores one.
 */
package com.selbevo.doctor.bean;

public class DoctorRecipe {
	
	private PresInfo presInfo;

	public PresInfo getPresInfo() {
		return presInfo;
	}

	public void setPresInfo(PresInfo presInfo) {
		this.presInfo = presInfo;
	}
	
}
