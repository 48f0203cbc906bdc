package com.dorvozo.freight.driver.bean;

/**
 * A row of the message list (MyMessageListAdapter); isNew is 1 for an unread message.
 */
public class MyMessageBean {
	/**
	 * An int rather than a boolean: 1 marks an unread message.
	 */
	private int isNew;
	private String msgType;
	private String msgTime;
	private String msgTitle;

	public int getIsNew() {
		return isNew;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public String getMsgTitle() {
		return msgTitle;
	}
}
