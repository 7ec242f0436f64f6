/*
 * Wraps one content string, null until set.
 */
package com.selbevo.doctor.bean;

public class ConsulCaseDescription {
	private String content;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
