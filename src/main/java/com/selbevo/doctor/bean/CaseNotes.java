/*
 * Wraps a list of CaseNotesItem entries; getList returns null before setList.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class CaseNotes {
	private List<CaseNotesItem> list;

	public List<CaseNotesItem> getList() {
		return list;
	}

	public void setList(List<CaseNotesItem> list) {
		this.list = list;
	}
	
}
