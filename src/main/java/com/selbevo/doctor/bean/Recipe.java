/*
 * Describes one prescribed medicine as four strings: name, submitValue, quantity and frequency.
 */
package com.selbevo.doctor.bean;

public class Recipe {

	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public Recipe() {
	}

	/**
	 * Arguments follow field order, but all four are String, so swapping quantity and frequency
	 * compiles silently; new Recipe(n, v, "3", "2") stores "3" as medicineQuantity and "2" as
	 * medicineFrequency.
	 */
	public Recipe(String name, String submitValue, String medicineQuantity,
			String medicineFrequency) {
		super();
		this.name = name;
		this.submitValue = submitValue;
		this.medicineQuantity = medicineQuantity;
		this.medicineFrequency = medicineFrequency;
	}
	private String name;
	private String submitValue;
	private String medicineQuantity;
	private String medicineFrequency;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSubmitValue() {
		return submitValue;
	}
	public void setSubmitValue(String submitValue) {
		this.submitValue = submitValue;
	}
	public String getMedicineQuantity() {
		return medicineQuantity;
	}
	public void setMedicineQuantity(String medicineQuantity) {
		this.medicineQuantity = medicineQuantity;
	}
	public String getMedicineFrequency() {
		return medicineFrequency;
	}
	public void setMedicineFrequency(String medicineFrequency) {
		this.medicineFrequency = medicineFrequency;
	}
	
}
