/*
 * Holds one list entry with id, title, adddate and summary, all kept as strings without parsing
 * and null until set.
 */
package com.selbevo.doctor.bean;

public class KnowlegeSubItem {
	private String id;
	private String title;
	private String adddate;
	private String summary;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
}
