/*
 * Holds one cost option as id, day and cost strings; day and cost are text, not numbers, and start
 * null.
 */
package com.selbevo.doctor.bean;

public class ContractCost {
	private String id;
	private String day;
	private String cost;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	
}
