/*
 * Wraps a list of ContractRequest entries; the stored reference is not copied.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class ContractRequestC {
	private List<ContractRequest> list;

	public List<ContractRequest> getList() {
		return list;
	}

	public void setList(List<ContractRequest> list) {
		this.list = list;
	}
	
}
