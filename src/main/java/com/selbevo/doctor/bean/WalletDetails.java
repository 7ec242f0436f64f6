/*
 * Holds six strings behind a getter and setter each, with no logic.
 */
package com.selbevo.doctor.bean;

public class WalletDetails {
	/**
	 * balance and sn_cost are text, not numbers, so a caller must parse them before any sum or
	 * comparison. No format is enforced on what is stored.
	 */
	private String balance;
	private String create_time;
	/**
	 * own is stored as given, and nothing in the class interprets it.
	 */
	private String own;
	private String sk_state;// 交易状态
	private String sn_cost;// 交易费用
	private String type;// 交易内容

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getOwn() {
		return own;
	}

	public void setOwn(String own) {
		this.own = own;
	}

	public String getSk_state() {
		return sk_state;
	}

	public void setSk_state(String sk_state) {
		this.sk_state = sk_state;
	}

	public String getSn_cost() {
		return sn_cost;
	}

	public void setSn_cost(String sn_cost) {
		this.sn_cost = sn_cost;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
