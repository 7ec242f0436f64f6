package com.selbevo.doctor.bean;

import java.util.List;

/**
 * Common list response wrapper: code "0" means success, description is the message to show,
 * and result is the payload list.
 */
public class ModelListC<T> {
	private String code;
	private String description;
	private List<T> result;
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
	public List<T> getResult() {
		return result;
	}
	public void setResult(List<T> result) {
		this.result = result;
	}
	
}
