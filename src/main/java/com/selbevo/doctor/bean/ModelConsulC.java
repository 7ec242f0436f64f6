package com.selbevo.doctor.bean;

/**
 * Consultation-style response wrapper: code "1" means success, message is the message to show,
 * and result is the payload object.
 */
public class ModelConsulC<T> {
	private String code;
	private String message;
	private T result;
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
	public T getResult() {
		return result;
	}
	public void setResult(T result) {
		this.result = result;
	}
	
}
