/*
 * Pairs a province name with its id, both strings with plain getters and setters.
 */
package com.selbevo.doctor.bean;

public class Province {
	private String province;
	private String provinceID;
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getProvinceID() {
		return provinceID;
	}
	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}
	
}
