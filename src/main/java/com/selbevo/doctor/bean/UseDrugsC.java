/*
 * Wraps a list of UseDrugs records. The list stays null until setList is called, and the same
 * reference is stored and returned.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class UseDrugsC {
	private List<UseDrugs> list;

	public List<UseDrugs> getList() {
		return list;
	}

	public void setList(List<UseDrugs> list) {
		this.list = list;
	}

}
