/*
 * Holds one blood reading as four strings, with hyper, hypo and heartrate kept raw and no
 * validation or parsing applied.
 */
package com.selbevo.doctor.bean;

public class BloodItem {
	/**
	 * Stored as given; no date format is enforced here.
	 */
	private String adddate;

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	
	private String hyper;

	public String getHyper() {
		return hyper;
	}

	public void setHyper(String hyper) {
		this.hyper = hyper;
	}
	
	private String hypo;

	public String getHypo() {
		return hypo;
	}

	public void setHypo(String hypo) {
		this.hypo = hypo;
	}
	private String heartrate;

	public String getHeartrate() {
		return heartrate;
	}

	public void setHeartrate(String heartrate) {
		this.heartrate = heartrate;
	}
	
	
	
}
