/*
 * Holds a list of PatientItem entries rather than one patient's data.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class Patient {
	private List<PatientItem> list;

	public List<PatientItem> getList() {
		return list;
	}

	public void setList(List<PatientItem> list) {
		this.list = list;
	}
}
