/*
 * Pairs a doctor string with a status string; status is compared as text, and both start null.
 */
package com.selbevo.doctor.bean;

public class ConsulListDetails {
	private String doctor;
	/**
	 * "1" 未确认, "2" 已同意, "3" 已拒绝, "4" 已超期.
	 */
	private String status;
	public String getDoctor() {
		return doctor;
	}
	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
