/*
 * Groups several strings and a list of Drug elements behind plain getters and setters. Nothing is
 * validated or derived.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class UseDrugs {

	private String begin_time;
	private String medic_id;
	private String doc_id;

	/**
	 * is_current is a String rather than a boolean, so callers test it by comparing text, and null
	 * means it was never set.
	 */
	private String is_current;

	private String pres_name;
	private String remark;

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getMedic_id() {
		return medic_id;
	}

	public void setMedic_id(String medic_id) {
		this.medic_id = medic_id;
	}

	public String getDoc_id() {
		return doc_id;
	}

	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}

	/**
	 * drugs is declared among the accessors but is an ordinary field, null until setDrugs runs.
	 * The list is never copied, so the getter returns the very list the setter received, and a
	 * change made through either reference is seen through both.
	 */
	private List<Drug> drugs;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIs_current() {
		return is_current;
	}

	public void setIs_current(String is_current) {
		this.is_current = is_current;
	}

	public List<Drug> getDrugs() {
		return drugs;
	}

	public void setDrugs(List<Drug> drugs) {
		this.drugs = drugs;
	}

	public String getPres_name() {
		return pres_name;
	}

	public void setPres_name(String pres_name) {
		this.pres_name = pres_name;
	}

}
