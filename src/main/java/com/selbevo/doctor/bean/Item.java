package com.selbevo.doctor.bean;

import java.util.List;

public class Item {
	/**
	 * The item label.
	 */
	private String key;
	/**
	 * The key used when submitting.
	 */
	private String name;
	/**
	 * The key of the selected KeyValue, or empty.
	 */
	private String choose;
	private List<KeyValue> value;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getChoose() {
		return choose;
	}
	public void setChoose(String choose) {
		this.choose = choose;
	}
	public List<KeyValue> getValue() {
		return value;
	}
	public void setValue(List<KeyValue> value) {
		this.value = value;
	}
	
}
