/*
 * Holds one case record: ids and names as strings plus two nested lists, pGroups of
 * CaseDetailsItem groups and pBloods of BloodItem entries. status and the other fields stay raw
 * strings, so comparisons use text values such as "0". Every field, both lists included, starts
 * null.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class CaseDetails {
	private String id;
	private List<CaseDetailsItem> pGroups;
	private List<BloodItem> pBloods;
	private String doctor_id;
	private String doctor_name;
	/**
	 * "0" open and editable, "1" archived.
	 */
	private String status;
	/**
	 * The patient id.
	 */
	private String userid;
	private String primary_des;
	private String patients_des;
	private String adddate;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Returns the stored list itself, so editing a group's items through it edits this record.
	 */
	public List<CaseDetailsItem> getpGroups() {
		return pGroups;
	}
	public void setpGroups(List<CaseDetailsItem> pGroups) {
		this.pGroups = pGroups;
	}
	public List<BloodItem> getpBloods() {
		return pBloods;
	}
	public void setpBloods(List<BloodItem> pBloods) {
		this.pBloods = pBloods;
	}
	public String getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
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
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPrimary_des() {
		return primary_des;
	}
	public void setPrimary_des(String primary_des) {
		this.primary_des = primary_des;
	}
	public String getPatients_des() {
		return patients_des;
	}
	public void setPatients_des(String patients_des) {
		this.patients_des = patients_des;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	
}
