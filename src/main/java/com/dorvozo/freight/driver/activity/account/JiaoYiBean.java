/*
 * One transaction row, set only through the constructor and read through getters. Money and date
 * arrive as ready-formatted text, and type is numeric text, so callers compare it as a string such
 * as "5".
 */
package com.dorvozo.freight.driver.activity.account;

/**
 * One wallet transaction of the 交易明细 list. type is a number as text: 3 shipper payment,
 * 5 withdrawal.
 */
public class JiaoYiBean {
	private long id;
	private String title;
	private String descript;
	private String date_str;
	private String orderno;
	private String money_str;
	private String type;

	public JiaoYiBean(long id, String title, String descript, String date_str, String orderno, String money_str, String type) {
		this.id = id;
		this.title = title;
		this.descript = descript;
		this.date_str = date_str;
		this.orderno = orderno;
		this.money_str = money_str;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public String getDescript() {
		return descript;
	}

	public String getDate_str() {
		return date_str;
	}

	public String getOrderno() {
		return orderno;
	}

	public String getMoney_str() {
		return money_str;
	}

	public String getType() {
		return type;
	}
}
