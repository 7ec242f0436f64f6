/*
 * Carries just a roomid string, null until setRoomid is called.
 */
package com.selbevo.doctor.bean;

public class Calling {
	private String roomid;

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}
	
}
