/*
 * Holds a report's title, text, is_check code, patient and two date strings with plain getters and
 * setters; nothing is parsed.
 */
package com.selbevo.doctor.bean;

public class ReportDetail {
	private String title;
	private String report;
	/**
	 * "2" means the report may be edited.
	 */
	private String is_check;
	/**
	 * ck_date and tj_date are separate strings with no date format enforced here.
	 */
	private String ck_date;
	private String patient;
	private String tj_date;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getReport() {
		return report;
	}
	public void setReport(String report) {
		this.report = report;
	}
	/**
	 * Compare with "2".equals(...) so that a null value gives false instead of throwing.
	 */
	public String getIs_check() {
		return is_check;
	}
	public void setIs_check(String is_check) {
		this.is_check = is_check;
	}
	public String getCk_date() {
		return ck_date;
	}
	public void setCk_date(String ck_date) {
		this.ck_date = ck_date;
	}
	public String getPatient() {
		return patient;
	}
	public void setPatient(String patient) {
		this.patient = patient;
	}
	public String getTj_date() {
		return tj_date;
	}
	public void setTj_date(String tj_date) {
		this.tj_date = tj_date;
	}
	
}
