/*
 * Holds one message shown to the driver: its time, text, id, linked contract and task order ids,
 * and a read flag. Every field is a String except the read flag, which the six-argument
 * constructor parses from text.
 */
package com.dorvozo.freight.driver.bean;

public class MessageBean {
	private String time;
	private String content;
	private String id;
	//合同id
	private String message_contractId;
	//任务订单id
	private String message_ordrerId;

	/**
	 * Starts as false, so a message built with the two-argument constructor counts as unread.
	 */
	private boolean message_read;

	public boolean isMessage_read() {
		return message_read;
	}

	public void setMessage_read(boolean message_read) {
		this.message_read = message_read;
	}

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Leaves id and both linked ids null and the read flag false.
	 */
	public MessageBean(String time, String content) {
		super();
		this.time = time;
		this.content = content;
	}

	/**
	 * The read flag arrives as text: "true" in any letter case gives true, and anything else,
	 * including null, gives false.
	 */
	public MessageBean(String time, String content, String id, String message_contractId, String message_ordrerId, String message_read) {
		this.time = time;
		this.content = content;
		this.message_contractId = message_contractId;
		this.message_ordrerId = message_ordrerId;
		this.id = id;
		this.message_read = Boolean.parseBoolean(message_read);
	}

	public String getMessage_ordrerId() {
		return message_ordrerId;
	}

	public void setMessage_ordrerId(String message_ordrerId) {
		this.message_ordrerId = message_ordrerId;
	}

	public String getMessage_contractId() {
		return message_contractId;
	}

	public void setMessage_contractId(String message_contractId) {
		this.message_contractId = message_contractId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
