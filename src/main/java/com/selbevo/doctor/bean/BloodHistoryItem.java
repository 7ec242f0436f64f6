/*
 * Carries one blood pressure and heart rate reading with every value kept as a String, so callers
 * must parse numbers themselves and handle null or non-numeric text.
 */
package com.selbevo.doctor.bean;

public class BloodHistoryItem {

	/**
	 * Leaves all five fields null, for callers that fill the object through setters.
	 */
	public BloodHistoryItem() {
	}

	/**
	 * Arguments come in alphabetical field order, not declaration order; because all five are
	 * String, swapping diastolic_pressure and systolic_pressure still compiles and silently stores
	 * them in the wrong fields.
	 */
	public BloodHistoryItem(String add_time, String diastolic_pressure,
			String editor, String resting_heart_rate, String systolic_pressure) {
		super();
		this.add_time = add_time;
		this.diastolic_pressure = diastolic_pressure;
		this.editor = editor;
		this.resting_heart_rate = resting_heart_rate;
		this.systolic_pressure = systolic_pressure;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	/**
	 * 时间
	 */
	private String add_time;
	
	/**
	 * 舒张压
	 */
	private String diastolic_pressure;
	
	/**
	 * Has no note like its neighbours; it is stored as given with no checks.
	 */
	private String editor;
	
	/**
	 * 心率
	 */
	private String resting_heart_rate;
	
	
	/**
	 * 收缩压
	 */
	private String systolic_pressure;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getDiastolic_pressure() {
		return diastolic_pressure;
	}

	public void setDiastolic_pressure(String diastolic_pressure) {
		this.diastolic_pressure = diastolic_pressure;
	}

	public String getResting_heart_rate() {
		return resting_heart_rate;
	}

	public void setResting_heart_rate(String resting_heart_rate) {
		this.resting_heart_rate = resting_heart_rate;
	}

	public String getSystolic_pressure() {
		return systolic_pressure;
	}

	public void setSystolic_pressure(String systolic_pressure) {
		this.systolic_pressure = systolic_pressure;
	}
	
}
