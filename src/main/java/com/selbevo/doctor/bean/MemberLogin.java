/*
 * Holds a logged-in member's identity, tokens, status code, hospital and image as strings with
 * plain getters and setters; nothing is validated, so each value is null until set.
 */
package com.selbevo.doctor.bean;

public class MemberLogin {
	private String uid;
	/**
	 * token and rong_token are independent; setting one never changes the other.
	 */
	private String token;
	private String rong_token;
	private String sigKey;
	private String name;
	/**
	 * "0" not certified, "1" certified, "2" under review, "3" rejected.
	 */
	private String a_status;
	/**
	 * hospital_id and hospital_name are set separately, and nothing here keeps them consistent.
	 */
	private String hospital_id;
	private String hospital_name;
	private String img;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getRong_token() {
		return rong_token;
	}
	public void setRong_token(String rong_token) {
		this.rong_token = rong_token;
	}
	public String getSigKey() {
		return sigKey;
	}
	public void setSigKey(String sigKey) {
		this.sigKey = sigKey;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Compare the returned code with equals against the status codes; null matches none of them.
	 */
	public String getA_status() {
		return a_status;
	}
	public void setA_status(String a_status) {
		this.a_status = a_status;
	}
	public String getHospital_id() {
		return hospital_id;
	}
	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	
}
