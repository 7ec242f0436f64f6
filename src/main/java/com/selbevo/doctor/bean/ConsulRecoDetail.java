/*
 * Bundles doctor, hz_date, is_major and status as plain strings, so flag-like values such as
 * is_major must be compared as text.
 */
package com.selbevo.doctor.bean;

public class ConsulRecoDetail {
	private String doctor;
	private String hz_date;
	/**
	 * Held as a String, not a boolean; its allowed values are not fixed by this class.
	 */
	private String is_major;
	private String status;
	public String getDoctor() {
		return doctor;
	}
	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}
	public String getHz_date() {
		return hz_date;
	}
	public void setHz_date(String hz_date) {
		this.hz_date = hz_date;
	}
	public String getIs_major() {
		return is_major;
	}
	public void setIs_major(String is_major) {
		this.is_major = is_major;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
