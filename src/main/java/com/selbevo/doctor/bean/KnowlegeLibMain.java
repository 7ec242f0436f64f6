/*
 * Holds one top-level category: its name, a parent_id string and a list of KnowlegeLibMainSub
 * children that starts null. getChildren returns that list itself, not a copy.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class KnowlegeLibMain {
	private String name;
	private String parent_id;
	private List<KnowlegeLibMainSub> children;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public List<KnowlegeLibMainSub> getChildren() {
		return children;
	}
	public void setChildren(List<KnowlegeLibMainSub> children) {
		this.children = children;
	}
	
}
