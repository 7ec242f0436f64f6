/*
 * Wraps a list of HisDiagnose entries, null until setList is called.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class HisDiagnoseC {
	private List<HisDiagnose> list;

	public List<HisDiagnose> getList() {
		return list;
	}

	public void setList(List<HisDiagnose> list) {
		this.list = list;
	}
	
	
}
