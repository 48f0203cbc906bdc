/*
 * Holds a driver's profile: authentication status, name, mobile, ID card number and photos, and
 * truck plate, model, load and length, plus license fields. It only stores and returns values.
 * Nothing is checked or converted, and every field stays null until its setter is called.
 */
package com.dorvozo.freight.driver.bean;

public class UserDriver {
	/**
	 * Kept as raw text; no status values are defined or checked here.
	 */
	private String authenticate;
	public String getAuthenticate() {
		return authenticate;
	}

	public void setAuthenticate(String authenticate) {
		this.authenticate = authenticate;
	}

	/**
	 * Model, load and length are plain Strings, so any number inside them must be parsed by the
	 * caller.
	 */
	private String truck_model;
	private String owner_name;
	private String mobile;
	private String id_card;

	public String getTruck_model() {
		return truck_model;
	}

	public void setTruck_model(String truck_model) {
		this.truck_model = truck_model;
	}
	
	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	//身份证样图
	private String id_card_photo; 
	//身份证图片
	private String id_card_photos;
	//车牌号所属城市
	private String truck_plate_number_city; 
	//车牌
	private String truck_plate_number;
	// 车的载重
	private String truck_load;
	//车的长度
	private String truck_length;
	//驾驶证
	private String driver_license;
	//行驶证
	private String driver_card;
	
	public String getId_card_photo() {
		return id_card_photo;
	}

	public void setId_card_photo(String id_card_photo) {
		this.id_card_photo = id_card_photo;
	}

	public String getId_card_photos() {
		return id_card_photos;
	}

	public void setId_card_photos(String id_card_photos) {
		this.id_card_photos = id_card_photos;
	}

	public String getTruck_plate_number_city() {
		return truck_plate_number_city;
	}

	public void setTruck_plate_number_city(String truck_plate_number_city) {
		this.truck_plate_number_city = truck_plate_number_city;
	}

	public String getTruck_plate_number() {
		return truck_plate_number;
	}

	public void setTruck_plate_number(String truck_plate_number) {
		this.truck_plate_number = truck_plate_number;
	}

	public String getTruck_load() {
		return truck_load;
	}

	public void setTruck_load(String truck_load) {
		this.truck_load = truck_load;
	}

	public String getTruck_length() {
		return truck_length;
	}

	public void setTruck_length(String truck_length) {
		this.truck_length = truck_length;
	}

	
	public String getDriver_license() {
		return driver_license;
	}

	public void setDriver_license(String driver_license) {
		this.driver_license = driver_license;
	}

	public String getDriver_card() {
		return driver_card;
	}

	public void setDriver_card(String driver_card) {
		this.driver_card = driver_card;
	}
}
