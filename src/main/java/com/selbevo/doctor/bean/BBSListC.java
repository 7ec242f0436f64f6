/*
 * Wraps a single list of BBSItem entries, null until setList is called.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class BBSListC {
	private List<BBSItem> list;

	public List<BBSItem> getList() {
		return list;
	}

	public void setList(List<BBSItem> list) {
		this.list = list;
	}
	
	
}
