/*
 * Wraps a list of KnowlegeSubItem entries; getList returns null until one is set.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class KnowlegeSub {
	private List<KnowlegeSubItem> list;

	public List<KnowlegeSubItem> getList() {
		return list;
	}

	public void setList(List<KnowlegeSubItem> list) {
		this.list = list;
	}
	
}
