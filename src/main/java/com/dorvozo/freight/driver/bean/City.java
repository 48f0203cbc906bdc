/*
 * Holds one city row: its id, its display name and the id of the province it belongs to.
 */
package com.dorvozo.freight.driver.bean;

/**
 * A row of the local city table (see CityUtil).
 */
public class City {
	private int cityId;
	private String cityName;
	private int provinceId;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
}
