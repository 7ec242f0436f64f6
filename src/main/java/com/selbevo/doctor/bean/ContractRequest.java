/*
 * Holds one request with user_id, uname, uimg, com_date, cost_day, cost_qy and status, all strings
 * that start null. The cost fields are never parsed, and status is matched as text, so a null or
 * unlisted status matches none of its documented values.
 */
package com.selbevo.doctor.bean;

public class ContractRequest {
	private String user_id;
	private String uname;
	private String uimg;
	private String com_date;
	private String cost_day;
	private String cost_qy;
	/**
	 * "0" pending, "1" agreed, "2" refused.
	 */
	private String status;
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUimg() {
		return uimg;
	}
	public void setUimg(String uimg) {
		this.uimg = uimg;
	}
	public String getCom_date() {
		return com_date;
	}
	public void setCom_date(String com_date) {
		this.com_date = com_date;
	}
	public String getCost_day() {
		return cost_day;
	}
	public void setCost_day(String cost_day) {
		this.cost_day = cost_day;
	}
	public String getCost_qy() {
		return cost_qy;
	}
	public void setCost_qy(String cost_qy) {
		this.cost_qy = cost_qy;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
