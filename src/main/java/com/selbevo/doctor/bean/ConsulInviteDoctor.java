/*
 * Holds one doctor entry as four strings: id, name, img and doctor_cost. All start null, and
 * doctor_cost is kept as text, so any sum or comparison of costs needs a parse first.
 */
package com.selbevo.doctor.bean;

import java.io.Serializable;

/**
 * Serializable because it travels in an Intent.
 */
public class ConsulInviteDoctor implements Serializable {
	private String id;
	private String name;
	private String img;
	private String doctor_cost;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getDoctor_cost() {
		return doctor_cost;
	}
	public void setDoctor_cost(String doctor_cost) {
		this.doctor_cost = doctor_cost;
	}
	
}
