package com.selbevo.doctor.bean;

import java.util.List;

/**
 * Consultation-style list response wrapper: code "1" means success, message is the message to
 * show, and result is the payload list.
 */
public class ModelConsulListC<T> {
	private String code;
	private String message;
	private List<T> result;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public List<T> getResult() {
		return result;
	}
	public void setResult(List<T> result) {
		this.result = result;
	}
	
}
