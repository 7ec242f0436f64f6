/*
 * Holds one list entry with five string fields, hz_no, patient, hz_date, img and content, set one
 * by one through setters with no checks; each field is null until set.
 */
package com.selbevo.doctor.bean;

public class ConsulList {
	private String hz_no;
	private String patient;
	private String hz_date;
	private String img;
	private String content;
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
	public String getHz_date() {
		return hz_date;
	}
	public void setHz_date(String hz_date) {
		this.hz_date = hz_date;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
