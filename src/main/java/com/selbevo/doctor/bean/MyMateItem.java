/*
 * Holds one entry with id, name, image, dep_title, department and hospital name as strings with
 * plain getters and setters; nothing is parsed or checked.
 */
package com.selbevo.doctor.bean;

public class MyMateItem {
	/**
	 * The id is a String, so compare it with equals; == on two equal ids can be false.
	 */
	private String id;
	private String name;
	private String img;
	private String dep_title;
	private String first_department;
	private String hospital_name;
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
	public String getDep_title() {
		return dep_title;
	}
	public void setDep_title(String dep_title) {
		this.dep_title = dep_title;
	}
	public String getFirst_department() {
		return first_department;
	}
	public void setFirst_department(String first_department) {
		this.first_department = first_department;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
	
}
