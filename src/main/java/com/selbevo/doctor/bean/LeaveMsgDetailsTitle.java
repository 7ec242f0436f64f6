/*
 * Wraps the card_content string held under LeaveMsgDetails.questionMap; null until set.
 */
package com.selbevo.doctor.bean;

public class LeaveMsgDetailsTitle {
	private String card_content;
	public String getCard_content() {
		return card_content;
	}
	public void setCard_content(String card_content) {
		this.card_content = card_content;
	}
	
}
