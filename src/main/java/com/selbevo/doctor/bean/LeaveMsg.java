/*
 * Wraps a list of LeaveMsgItem entries, stored by reference without copying.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class LeaveMsg {
	private List<LeaveMsgItem> list;

	public List<LeaveMsgItem> getList() {
		return list;
	}

	public void setList(List<LeaveMsgItem> list) {
		this.list = list;
	}
	
	
}
