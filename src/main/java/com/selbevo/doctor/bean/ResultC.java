package com.selbevo.doctor.bean;

/**
 * Plain response whose success code is "1".
 */
public class ResultC {
	private String code;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
}
