/*
 * Wraps a list of MyOrderItem entries; the list reference is stored directly.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class MyOrder {
	private List<MyOrderItem> list;

	public List<MyOrderItem> getList() {
		return list;
	}

	public void setList(List<MyOrderItem> list) {
		this.list = list;
	}
	
}
