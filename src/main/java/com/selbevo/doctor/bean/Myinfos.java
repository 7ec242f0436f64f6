/*
 * Holds a member's profile, department, professional details and balance as strings with plain
 * getters and setters; every value is stored as given and is null until set.
 */
package com.selbevo.doctor.bean;

public class Myinfos {
	private String name;
	/**
	 * name and username are independent fields; setting one never changes the other.
	 */
	private String username;
	private String sex;
	/**
	 * card and cardno are kept separately; nothing here ties a number to its card value.
	 */
	private String card;
	private String cardno;
	private String email;
	/**
	 * first_department and second_department are set independently; the class does not require a
	 * second value to go with the first.
	 */
	private String first_department;
	private String second_department;
	private String dep_title;
	private String professional;
	private String practice_experience;
	/**
	 * A float as a string.
	 */
	private String balance;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getCard() {
		return card;
	}
	public void setCard(String card) {
		this.card = card;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFirst_department() {
		return first_department;
	}
	public void setFirst_department(String first_department) {
		this.first_department = first_department;
	}
	public String getSecond_department() {
		return second_department;
	}
	public void setSecond_department(String second_department) {
		this.second_department = second_department;
	}
	public String getDep_title() {
		return dep_title;
	}
	public void setDep_title(String dep_title) {
		this.dep_title = dep_title;
	}
	public String getProfessional() {
		return professional;
	}
	public void setProfessional(String professional) {
		this.professional = professional;
	}
	public String getPractice_experience() {
		return practice_experience;
	}
	public void setPractice_experience(String practice_experience) {
		this.practice_experience = practice_experience;
	}
	/**
	 * Returns the raw text; a caller needing a number must parse it and handle null or a
	 * NumberFormatException, since nothing here checks the format.
	 */
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	
}
