/*
 * Holds one trace entry as four plain strings (content, user name, time and mobile), each read and
 * written through its own getter and setter with no parsing or checks.
 */
package com.dorvozo.freight.driver.bean;

/**
 * One entry of an order's trace timeline.
 */
public class OrderTrace {
	private String content;
	private String userName;
	/**
	 * Kept as text; nothing here parses, formats or orders the time.
	 */
	private String time;
	private String mobile;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
