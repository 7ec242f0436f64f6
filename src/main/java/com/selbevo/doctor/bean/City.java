/*
 * Pairs a city name with its cityID, both strings that start null.
 */
package com.selbevo.doctor.bean;

public class City {
	private String city;
	private String cityID;
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	
}
