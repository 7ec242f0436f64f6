package com.selbevo.doctor.bean;

/**
 * Upload response: code "0" means success; result is the stored file name or image URL.
 */
public class UploadAvatarC {
	private String code;
	private String result;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
}
