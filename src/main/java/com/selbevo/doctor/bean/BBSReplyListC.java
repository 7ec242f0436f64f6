/*
 * Wraps a single list of BBSReply entries, null until setList stores one.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class BBSReplyListC {
	private List<BBSReply> list;

	public List<BBSReply> getList() {
		return list;
	}

	public void setList(List<BBSReply> list) {
		this.list = list;
	}
	
	
}
