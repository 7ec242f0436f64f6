/*
 * Holds one medicine entry as six strings with plain getters and setters; nothing is validated or
 * converted, so each value is null until set.
 */
package com.selbevo.doctor.bean;

public class MedicineItem {
	private String full_name;
	/**
	 * The drug code that is submitted.
	 */
	private String zjk_code;
	private String spec;
	/**
	 * Price is text, so a caller that sums or compares prices must parse it and handle null or
	 * non-numeric values.
	 */
	private String price;
	private String img;
	private String manufacturer;
	public String getFull_name() {
		return full_name;
	}
	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}
	public String getZjk_code() {
		return zjk_code;
	}
	public void setZjk_code(String zjk_code) {
		this.zjk_code = zjk_code;
	}
	public String getSpec() {
		return spec;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
}
