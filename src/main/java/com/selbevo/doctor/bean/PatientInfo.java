/*
 * Holds one patient's profile, contact, address and blood and heart level fields, each a String
 * with a plain getter and setter. Because every field is a String, which is serializable, the
 * whole object can be written with Java serialization as is. Nothing is parsed or validated, so
 * values such as sex, age and the level fields are kept as text and each is null until set.
 */
package com.selbevo.doctor.bean;

import java.io.Serializable;

/**
 * Serializable because it travels in an Intent.
 */
public class PatientInfo implements Serializable {
	/**
	 * "C1a" means male.
	 */
	private String sex;
	private String photo;
	/**
	 * isImport is text rather than a boolean, so callers compare it as a string and must allow for
	 * null.
	 */
	private String isImport;
	private String uremark;
	private String username;
	private String blood_level;
	private String heart_level;
	/**
	 * Contains "正在" while a device measurement is running.
	 */
	private String infos;
	private String tel;
	/**
	 * The id of the open case, or empty.
	 */
	private String unfiled;
	/**
	 * birthday and age are stored independently; nothing here derives one from the other or keeps
	 * them consistent.
	 */
	private String birthday;
	private String certificate;
	/**
	 * province, city, area and address are separate strings that this class never combines.
	 */
	private String province;
	private String city;
	private String area;
	private String address;
	private String email;
	private String job;
	private String edu;
	private String age;
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getIsImport() {
		return isImport;
	}
	public void setIsImport(String isImport) {
		this.isImport = isImport;
	}
	public String getUremark() {
		return uremark;
	}
	public void setUremark(String uremark) {
		this.uremark = uremark;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getBlood_level() {
		return blood_level;
	}
	public void setBlood_level(String blood_level) {
		this.blood_level = blood_level;
	}
	public String getHeart_level() {
		return heart_level;
	}
	public void setHeart_level(String heart_level) {
		this.heart_level = heart_level;
	}
	/**
	 * Calling contains on an infos that was never set throws NullPointerException, so check for
	 * null before looking for the marker.
	 */
	public String getInfos() {
		return infos;
	}
	public void setInfos(String infos) {
		this.infos = infos;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	/**
	 * An empty string, not only null, means no open case, so test for empty as well as null.
	 */
	public String getUnfiled() {
		return unfiled;
	}
	public void setUnfiled(String unfiled) {
		this.unfiled = unfiled;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getEdu() {
		return edu;
	}
	public void setEdu(String edu) {
		this.edu = edu;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	
}
