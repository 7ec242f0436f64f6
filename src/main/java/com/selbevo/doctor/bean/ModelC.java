package com.selbevo.doctor.bean;

/**
 * Common response wrapper: code "0" means success, description is the message to show, and
 * result is the payload object.
 */
public class ModelC<T> {
	private String code;
	private String description;
	private T result;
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
	public T getResult() {
		return result;
	}
	public void setResult(T result) {
		this.result = result;
	}
	
}
