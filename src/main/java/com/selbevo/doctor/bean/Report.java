/*
 * Holds five strings for one entry: patient, flag, hz_date, hz_no and state, all mutable and
 * unchecked.
 */
package com.selbevo.doctor.bean;

public class Report {
	private String patient;
	/**
	 * Stored as text rather than a boolean, so comparisons must be string-based.
	 */
	private String flag;
	private String hz_date;
	private String hz_no;
	private String state;
	public String getPatient() {
		return patient;
	}
	public void setPatient(String patient) {
		this.patient = patient;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getHz_date() {
		return hz_date;
	}
	public void setHz_date(String hz_date) {
		this.hz_date = hz_date;
	}
	public String getHz_no() {
		return hz_no;
	}
	public void setHz_no(String hz_no) {
		this.hz_no = hz_no;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
