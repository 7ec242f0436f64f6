/*
 * Wraps a list of Pic records, null until set; the setter stores the given list itself.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class PicC {
	private List<Pic> list;
	public List<Pic> getList() {
		return list;
	}
	public void setList(List<Pic> list) {
		this.list = list;
	}
	
}
