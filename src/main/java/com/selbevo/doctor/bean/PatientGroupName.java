/*
 * Pairs a group id with its groups text; the empty constructor leaves both null until the setters
 * run.
 */
package com.selbevo.doctor.bean;

public class PatientGroupName {
	private String groupid;
	private String groups;

	public PatientGroupName() {
	}

	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getGroups() {
		return groups;
	}
	public void setGroups(String groups) {
		this.groups = groups;
	}
	
}
