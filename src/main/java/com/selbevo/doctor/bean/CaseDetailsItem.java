/*
 * Groups a list of Item entries under groupName; the list starts null and is returned as stored.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class CaseDetailsItem {
	private String groupName;
	private List<Item> groupContent;
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public List<Item> getGroupContent() {
		return groupContent;
	}
	public void setGroupContent(List<Item> groupContent) {
		this.groupContent = groupContent;
	}
	
}
