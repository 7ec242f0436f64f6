/*
 * Wraps a list of IntelResultItem entries under the name value rather than list.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class IntelligenceRecipeResult {
	private List<IntelResultItem> value;

	public List<IntelResultItem> getValue() {
		return value;
	}

	public void setValue(List<IntelResultItem> value) {
		this.value = value;
	}
	
}
