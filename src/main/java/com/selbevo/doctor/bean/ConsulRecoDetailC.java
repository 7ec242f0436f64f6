package com.selbevo.doctor.bean;

import java.util.List;

/**
 * code "1" means success; flag "1" means the agree and refuse buttons are shown.
 */
public class ConsulRecoDetailC {
	private String code;
	private String flag;
	private List<ConsulRecoDetail> result;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public List<ConsulRecoDetail> getResult() {
		return result;
	}
	public void setResult(List<ConsulRecoDetail> result) {
		this.result = result;
	}
	
}
