/*
 * Holds the logged-in user's base fields (id, names, avatar, mobile, success count, balance and
 * authentication value), each set and read on its own with no checks.
 */
package com.dorvozo.freight.driver.bean;

/**
 * The logged-in user's base info, kept by DriverApplication.
 */
public class User {
	private String user_id;
	private String username;
	private String real_name;
	private String avatar;
	private String mobile;
	/**
	 * A string, so the count is kept exactly as received and is never added to here.
	 */
	private String success_number;
	/**
	 * A binary float, so decimal amounts such as 0.1 are stored only approximately; nothing here
	 * rounds the value.
	 */
	private float account_balance;
	private String authenticate;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSuccess_number() {
		return success_number;
	}

	public void setSuccess_number(String success_number) {
		this.success_number = success_number;
	}

	public float getAccount_balance() {
		return account_balance;
	}

	public void setAccount_balance(float account_balance) {
		this.account_balance = account_balance;
	}

	public String getAuthenticate() {
		return authenticate;
	}

	public void setAuthenticate(String authenticate) {
		this.authenticate = authenticate;
	}
}
