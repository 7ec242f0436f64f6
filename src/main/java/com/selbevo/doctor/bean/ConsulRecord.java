/*
 * Records one entry keyed by patient_uuid and hz_no, with further descriptive strings alongside
 * them. All eight fields are independent and mutable, and nothing ties them together or checks
 * them.
 */
package com.selbevo.doctor.bean;

public class ConsulRecord {

	/**
	 * Stored as given; uniqueness and format are not enforced here.
	 */
	private String patient_uuid;
	private String hz_date;
	private String hz_no;
	private String patient;
	private String source_c;
	private String state;
	/**
	 * A text-typed flag, so compare it as a String, not a boolean.
	 */
	private String is_major;
	/**
	 * Stored as a plain string; the class does not load or check whatever it names.
	 */
	private String img;
	
	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getPatient_uuid() {
		return patient_uuid;
	}
	public void setPatient_uuid(String patient_uuid) {
		this.patient_uuid = patient_uuid;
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
	public String getPatient() {
		return patient;
	}
	public void setPatient(String patient) {
		this.patient = patient;
	}
	public String getSource_c() {
		return source_c;
	}
	public void setSource_c(String source_c) {
		this.source_c = source_c;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getIs_major() {
		return is_major;
	}
	public void setIs_major(String is_major) {
		this.is_major = is_major;
	}
	
}
