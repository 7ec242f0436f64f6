/*
 * Holds one case list entry: id, patients_title, primary_des, adddate, doctor_name and status, all
 * strings that start null. status is never parsed, so callers compare it as text.
 */
package com.selbevo.doctor.bean;

public class CaseNotesItem {
	private String id;
	private String patients_title;
	private String primary_des;
	private String adddate;
	private String doctor_name;
	private String status;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPatients_title() {
		return patients_title;
	}
	public void setPatients_title(String patients_title) {
		this.patients_title = patients_title;
	}
	public String getPrimary_des() {
		return primary_des;
	}
	public void setPrimary_des(String primary_des) {
		this.primary_des = primary_des;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	public String getDoctor_name() {
		return doctor_name;
	}
	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
