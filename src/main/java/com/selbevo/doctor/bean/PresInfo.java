/*
 * Holds a prescription's result, remark, attachment and drug list with plain getters and setters;
 * the list is null until set.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class PresInfo {
	private String pres_result;
	private String remark;
	/**
	 * An image URL, possibly ending in "|".
	 */
	private String attachment;
	private List<Drug> drugs;
	public String getPres_result() {
		return pres_result;
	}
	public void setPres_result(String pres_result) {
		this.pres_result = pres_result;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * Returned raw, so a trailing "|" is still there and has to be removed before the value is
	 * used as a URL.
	 */
	public String getAttachment() {
		return attachment;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public List<Drug> getDrugs() {
		return drugs;
	}
	public void setDrugs(List<Drug> drugs) {
		this.drugs = drugs;
	}
	
}
