package com.selbevo.doctor.bean;

public class MedicineMain {
	/**
	 * The label shown.
	 */
	private String value;
	/**
	 * The code used to query the next level.
	 */
	private String para;
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getPara() {
		return para;
	}
	public void setPara(String para) {
		this.para = para;
	}
	
}
