package com.selbevo.doctor.bean;

/**
 * Plain response: code "0" means success; result is a string or null.
 */
public class CommonC {
	private String code;
	private String description;
	private String result;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
}
