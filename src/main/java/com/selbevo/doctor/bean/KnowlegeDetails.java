/*
 * Holds one article's title, adddate and content as strings, with no date parsing; each field is
 * null until set.
 */
package com.selbevo.doctor.bean;

public class KnowlegeDetails {
	private String title;
	private String adddate;
	private String content;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
