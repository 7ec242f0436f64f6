/*
 * Holds one child category's name and its sort_id, both strings that start null.
 */
package com.selbevo.doctor.bean;

public class KnowlegeLibMainSub {
	private String name;
	private String sort_id;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSort_id() {
		return sort_id;
	}
	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}
	
}
