/*
 * Wraps a list of MyMateItem entries, null until setList is called.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class MyMate {
	private List<MyMateItem> list;

	public List<MyMateItem> getList() {
		return list;
	}

	public void setList(List<MyMateItem> list) {
		this.list = list;
	}
	
}
