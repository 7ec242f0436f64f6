/*
 * Labels a list of KeyValue pairs with one key string; the list starts null and is returned as
 * stored.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class IntelResultItem {
	private String key;
	private List<KeyValue> value;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public List<KeyValue> getValue() {
		return value;
	}
	public void setValue(List<KeyValue> value) {
		this.value = value;
	}
	
}
