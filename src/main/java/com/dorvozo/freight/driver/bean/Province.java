package com.dorvozo.freight.driver.bean;

import java.util.List;

/**
 * A row of the local province table with its cities (see CityUtil).
 */
public class Province {
	private int provinceId;
	private String provinceName;
	/**
	 * Null until setCitys is called; the getter hands back this same list, not a copy, so edits
	 * through it show here.
	 */
	private List<City> citys;

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}
}
