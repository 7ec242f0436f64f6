/*
 * Wraps a response with a code, a description and one CaseDetails under result; result is null
 * until set, so check both code and result before reading the case.
 */
package com.selbevo.doctor.bean;

public class CaseDetailsC {
	private String code;
	private String description;
	private CaseDetails result;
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
	public CaseDetails getResult() {
		return result;
	}
	public void setResult(CaseDetails result) {
		this.result = result;
	}
	
}
