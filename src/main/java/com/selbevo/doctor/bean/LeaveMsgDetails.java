/*
 * Holds one message thread: a single LeaveMsgDetailsTitle under questionMap, a list of
 * LeaveMsgDetailsItem entries under answerMap, and doc_img, user_img and user_name strings.
 * questionMap is one object while answerMap is a list, and both start null.
 */
package com.selbevo.doctor.bean;

import java.util.List;

public class LeaveMsgDetails {
	private List<LeaveMsgDetailsItem> answerMap;
	private LeaveMsgDetailsTitle questionMap;
	private String doc_img;
	private String user_img;
	private String user_name;
	public List<LeaveMsgDetailsItem> getAnswerMap() {
		return answerMap;
	}
	public void setAnswerMap(List<LeaveMsgDetailsItem> answerMap) {
		this.answerMap = answerMap;
	}
	public LeaveMsgDetailsTitle getQuestionMap() {
		return questionMap;
	}
	public void setQuestionMap(LeaveMsgDetailsTitle questionMap) {
		this.questionMap = questionMap;
	}
	public String getDoc_img() {
		return doc_img;
	}
	public void setDoc_img(String doc_img) {
		this.doc_img = doc_img;
	}
	public String getUser_img() {
		return user_img;
	}
	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
}
