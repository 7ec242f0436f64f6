/*
 * Holds one patient list entry as strings with plain getters and setters; nothing is parsed, so
 * dates, counts and codes stay as received text and are null until set.
 */
package com.selbevo.doctor.bean;

public class PatientItem {
	private String id;
	private String user_name;
	private String nick_name;
	/**
	 * remark and nick_name are separate fields; setting one never fills in the other.
	 */
	private String remark;
	private String sex;
	/**
	 * "0" 网络, "1" 门诊, "2" 住院, "3" 社区.
	 */
	private String save_mode;
	private String blood_level;
	/**
	 * term_date and surplus_day are kept independently; the class does not compute the remaining
	 * days from the date.
	 */
	private String term_date;
	private String surplus_day;
	private String address;
	private String photo;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	/**
	 * Returns the raw code; a value outside the listed codes, or null, passes through unchanged,
	 * so callers need a default case.
	 */
	public String getSave_mode() {
		return save_mode;
	}
	public void setSave_mode(String save_mode) {
		this.save_mode = save_mode;
	}
	public String getBlood_level() {
		return blood_level;
	}
	public void setBlood_level(String blood_level) {
		this.blood_level = blood_level;
	}
	public String getTerm_date() {
		return term_date;
	}
	public void setTerm_date(String term_date) {
		this.term_date = term_date;
	}
	public String getSurplus_day() {
		return surplus_day;
	}
	public void setSurplus_day(String surplus_day) {
		this.surplus_day = surplus_day;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
}
