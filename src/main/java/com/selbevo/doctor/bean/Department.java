/*
 * Names a department group and holds its list of DepartmentItem entries; the list starts null and
 * is returned as stored.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class Department {
	private String name;
	private List<DepartmentItem> dep;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<DepartmentItem> getDep() {
		return dep;
	}
	public void setDep(List<DepartmentItem> dep) {
		this.dep = dep;
	}
	
}
