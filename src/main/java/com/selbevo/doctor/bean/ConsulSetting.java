/*
 * Holds doctor_cost and doctor_day as strings, so any numeric use requires parsing and handling of
 * null or malformed text.
 */
package com.selbevo.doctor.bean;

public class ConsulSetting {
	private String doctor_cost;
	private String doctor_day;
	public String getDoctor_cost() {
		return doctor_cost;
	}
	public void setDoctor_cost(String doctor_cost) {
		this.doctor_cost = doctor_cost;
	}
	public String getDoctor_day() {
		return doctor_day;
	}
	public void setDoctor_day(String doctor_day) {
		this.doctor_day = doctor_day;
	}
	
}
