/*
 * Carries a code, four strings and a list of ConsulListDetails, one entry per doctor. The list
 * starts null and is returned as stored, so a response without a doctors list gives null here, not
 * an empty list.
 */
package com.selbevo.doctor.bean;

import java.util.List;

/**
 * Flat response: every field sits at the top level of the JSON, not under result. code "1"
 * means success.
 */
public class ConsulListDetailsC {
	private String code;
	private String content;
	private String patient;
	private String hz_date;
	private String yxq_end;
	private List<ConsulListDetails> doctors;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public String getYxq_end() {
		return yxq_end;
	}
	public void setYxq_end(String yxq_end) {
		this.yxq_end = yxq_end;
	}
	/**
	 * Check for null before iterating.
	 */
	public List<ConsulListDetails> getDoctors() {
		return doctors;
	}
	public void setDoctors(List<ConsulListDetails> doctors) {
		this.doctors = doctors;
	}
	
}
