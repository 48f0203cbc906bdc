/*
 * Holds the details gathered while binding a card: number, bank, bank code, holder name, phone,
 * validity, CVV2 and ID number. AccountActivity reads only the bank name, type and number from it.
 */
package com.dorvozo.freight.driver.bean;

import java.io.Serializable;

/**
 * A bank card being bound. cardType is 1 for a debit card, 2 for a credit card. Serializable
 * because it is returned in the "newCard" extra.
 */
public class BankCard implements Serializable {
	private int cardType;
	private String cardNum;
	private String bankName;
	private String bankCode;
	private String phone;
	private String userName;
	private String validDay;
	private String cvv2;
	private String IDNum;

	/**
	 * The type is an int here. AccountActivity appends "" to it to compare with "1" and "2".
	 */
	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getCardNum() {
		return cardNum;
	}

	/**
	 * This is the full number; AccountActivity shows only its last four characters.
	 */
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getValidDay() {
		return validDay;
	}

	public void setValidDay(String validDay) {
		this.validDay = validDay;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public void setIDNum(String IDNum) {
		this.IDNum = IDNum;
	}
}
