/*
 * Groups four strings, patient, content, hz_date and hz_no, into one mutable record with no
 * validation; any field may be null or empty.
 */
package com.selbevo.doctor.bean;

public class ConsulInvite {
	private String patient;
	private String content;
	/**
	 * Kept as raw text; no date format is checked here.
	 */
	private String hz_date;
	private String hz_no;
	public String getPatient() {
		return patient;
	}
	public void setPatient(String patient) {
		this.patient = patient;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	
}
