/*
 * Holds one list of Announce entries behind a plain getter and setter; the list starts null.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class AnnounceC {
	private List<Announce> list;

	public List<Announce> getList() {
		return list;
	}

	public void setList(List<Announce> list) {
		this.list = list;
	}
	
}
