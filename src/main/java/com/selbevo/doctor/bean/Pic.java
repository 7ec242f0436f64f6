/*
 * Holds one picture record as five strings with plain getters and setters; type and create_time
 * are text, so no type code or date format is enforced.
 */
package com.selbevo.doctor.bean;

public class Pic {
	private String image;
	private String type;
	private String create_time;
	private String remark;
	/**
	 * group_img is stored apart from image; neither is derived from the other.
	 */
	private String group_img;
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getGroup_img() {
		return group_img;
	}
	public void setGroup_img(String group_img) {
		this.group_img = group_img;
	}
	
}
