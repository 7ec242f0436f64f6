/*
 * Holds a list of BloodHistoryItem readings; setList keeps the caller's list reference, not a
 * copy.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class BloodHistory {
	private List<BloodHistoryItem> list;

	public List<BloodHistoryItem> getList() {
		return list;
	}

	public void setList(List<BloodHistoryItem> list) {
		this.list = list;
	}
	
}
