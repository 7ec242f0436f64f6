/*
 * Carries five values behind a getter and setter each, with no logic of its own.
 */
package com.selbevo.doctor.bean;

public class Subsidy {
	private String create_date;
	/**
	 * days is a primitive int, so it starts at 0 and cannot be null. An unset count therefore
	 * looks the same as a real zero, unlike the String fields, which start null.
	 */
	private int days;
	private String fc_cost;
	private String id;
	private String type;
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public String getFc_cost() {
		return fc_cost;
	}
	public void setFc_cost(String fc_cost) {
		this.fc_cost = fc_cost;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
