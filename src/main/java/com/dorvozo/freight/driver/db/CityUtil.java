package com.dorvozo.freight.driver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvozo.freight.driver.bean.City;
import com.dorvozo.freight.driver.bean.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the province and city tables of FreightDriver.db; the tables are expected to exist
 * already, since nothing here creates them.
 */
public class CityUtil {
	public static List<Province> getCities(Context context) {

		List<Province> list = new ArrayList<Province>();
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);
		Cursor cursor1 = db.query("province", null, null, null, null, null, null);
		Province province;
		while (cursor1.moveToNext()) {

			province = new Province();
			// Columns are read by position, with 1 as the id and 2 as the name, so this depends on
			// the table's column order.
			province.setProvinceId(cursor1.getInt(1));
			province.setProvinceName(cursor1.getString(2));

			// Runs one city query per province row, so N provinces cost N+1 queries.
			Cursor cursor2 = db.query("city", null, "province_id=?", new String[] { cursor1.getInt(1) + "" }, null, null, null);

			List<City> citys = new ArrayList<City>();
			City city;
			while (cursor2.moveToNext()) {

				city = new City();
				city.setCityId(cursor2.getInt(1));
				city.setCityName(cursor2.getString(2));
				city.setProvinceId(province.getProvinceId());
				citys.add(city);
			}
			province.setCitys(citys);
			list.add(province);

			cursor2.close();
		}
		cursor1.close();
		db.close();
		return list;
	}

	/**
	 * Returns only the first matching city, or null if none matches.
	 */
	public static City getCityByCityNameAndProName(Context context, String provinceName, String cityName) {

		int index;
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);
		// 按城市名和省名的前两个字模糊匹配
		Cursor cursor1 = db.rawQuery("select * from city where city_name like ? and province_id=(select province_id from province where province_name like ?)",
				new String[] { cityName.substring(0, 2) + "%", provinceName.substring(0, 2) + "%" });

		City city = null;
		if (cursor1.moveToNext()) {

			city = new City();
			index = cursor1.getColumnIndex("city_id");
			city.setCityId(cursor1.getInt(index));
			index = cursor1.getColumnIndex("city_name");
			city.setCityName(cursor1.getString(index));
			index = cursor1.getColumnIndex("province_id");
			city.setProvinceId(cursor1.getInt(index));
		}

		cursor1.close();
		db.close();
		return city;
	}
	/**
	 * Reads columns by name, so column order does not matter here, unlike getCities. Returns an
	 * empty list when nothing matches.
	 */
	public static List<City> getCitiesByProvinceId(Context context, String provinceId) {
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);
		int index;
		List<City>  cities= new ArrayList<City>();
		Cursor cursor1 = db.rawQuery("select city_id, city_name, province_id from city where province_id = ?", new String[]{provinceId});
		while (cursor1.moveToNext()) {
			City city = new City();
			index = cursor1.getColumnIndex("city_id");
			city.setCityId(cursor1.getInt(index));
			index = cursor1.getColumnIndex("city_name");
			city.setCityName(cursor1.getString(index));
			index = cursor1.getColumnIndex("province_id");
			city.setProvinceId(cursor1.getInt(index));
			cities.add(city);
		}

		cursor1.close();
		db.close();
		return cities;
	}
	
	/**
	 * Returns null when no row has this id; columns are read by position 1 to 3.
	 */
	public static City getCityById(Context context, int cityId) {
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);

		Cursor cursor1 = db.query("city", null, "city_id=?", new String[] { cityId + "" }, null, null, null);
		City city = null;
		if (cursor1.moveToNext()) {

			city = new City();
			city.setCityId(cursor1.getInt(1));
			city.setCityName(cursor1.getString(2));
			city.setProvinceId(cursor1.getInt(3));
		}
		cursor1.close();
		db.close();
		System.out.println(city);
		return city;
	}
	
	public static Province getProvinceById(Context context, int provinceId) {
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);

		Cursor cursor1 = db.query("province", null, "province_id=?", new String[] { provinceId + "" }, null, null, null);
		Province pro = null;
		if (cursor1.moveToNext()) {

			pro = new Province();
			// The id comes from the argument rather than the row, since the row was matched on it.
			pro.setProvinceId(provinceId);
			pro.setProvinceName(cursor1.getString(2));
		}
		cursor1.close();
		db.close();
		System.out.println(pro);
		return pro;
	}


}
