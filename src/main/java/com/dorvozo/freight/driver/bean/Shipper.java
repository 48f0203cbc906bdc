/*
 * Carries a shipper's image, phone, name and rating together with the sender's and receiver's id,
 * name, phone and tel values as independent properties. Nothing checks a field or derives one from
 * another, so each caller fills what it has. It implements Serializable so it can travel inside a
 * serialized object, and since every field is a String or an int, default serialization covers
 * them all.
 */
package com.dorvozo.freight.driver.bean;

import java.io.Serializable;

/**
 * The shipper of an order with its sender and receiver contacts; held by Order, so Serializable too.
 */
public class Shipper implements Serializable {
	private String shipper_usr_img;
	private String shipper_phone;
	private String shipper_name;
	/**
	 * An int, so a rating is whole steps only; it stays 0 until set.
	 */
	private int shipperRatingbar;
	private String senderId;
	private String senderName;
	private String senderPhone;
	/**
	 * Stored apart from senderPhone; the class keeps both and never copies one into the other.
	 */
	private String sendertel;
	private String accepterId;
	private String accepterName;
	private String accepterPhone;
	/**
	 * Stored apart from accepterPhone in the same way as sendertel on the sender side.
	 */
	private String acceptel;

	public String getShipper_usr_img() {
		return shipper_usr_img;
	}

	public void setShipper_usr_img(String shipper_usr_img) {
		this.shipper_usr_img = shipper_usr_img;
	}

	public String getShipper_phone() {
		return shipper_phone;
	}

	public void setShipper_phone(String shipper_phone) {
		this.shipper_phone = shipper_phone;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public int getShipperRatingbar() {
		return shipperRatingbar;
	}

	public void setShipperRatingbar(int shipperRatingbar) {
		this.shipperRatingbar = shipperRatingbar;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderPhone() {
		return senderPhone;
	}

	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}

	public String getSendertel() {
		return sendertel;
	}

	public void setSendertel(String sendertel) {
		this.sendertel = sendertel;
	}

	public void setAccepterId(String accepterId) {
		this.accepterId = accepterId;
	}

	public String getAccepterName() {
		return accepterName;
	}

	public void setAccepterName(String accepterName) {
		this.accepterName = accepterName;
	}

	public String getAccepterPhone() {
		return accepterPhone;
	}

	public void setAccepterPhone(String accepterPhone) {
		this.accepterPhone = accepterPhone;
	}

	public String getAcceptel() {
		return acceptel;
	}

	public void setAcceptel(String acceptel) {
		this.acceptel = acceptel;
	}
}
