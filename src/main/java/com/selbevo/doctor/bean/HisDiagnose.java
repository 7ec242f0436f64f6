/*
 * Holds five strings for one diagnosis entry; two fields are declared at the top and three at the
 * bottom, after their accessors.
 */
package com.selbevo.doctor.bean;

public class HisDiagnose {
	/**
	 * A single String, not a list of Drug objects; any structure inside it is left to the caller.
	 */
	private String drugs;
	private String pres_hand;

	
	public String getPres_hand() {
		return pres_hand;
	}
	public void setPres_hand(String pres_hand) {
		this.pres_hand = pres_hand;
	}
	public String getDrugs() {
		return drugs;
	}
	public void setDrugs(String drugs) {
		this.drugs = drugs;
	}
	public String getPres_name() {
		return pres_name;
	}
	public void setPres_name(String pres_name) {
		this.pres_name = pres_name;
	}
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
	private String pres_name;
	private String pres_result;
	private String remark;
	
}
