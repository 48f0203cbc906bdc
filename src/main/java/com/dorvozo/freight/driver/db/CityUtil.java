/*
 * Reads province and city rows from the app's private SQLite database "FreightDriver.db". Each
 * method opens its own handle, runs its query, closes the cursor and database, and then returns,
 * so callers never hold a connection. The results are built into Province and City beans.
 * getCities nests the cities under each province. The other methods return one list or a single
 * bean, or null when no row matches.
 */
package com.dorvozo.freight.driver.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvozo.freight.driver.bean.City;
import com.dorvozo.freight.driver.bean.Province;

import java.util.ArrayList;
import java.util.List;

public class CityUtil {
	/**
	 * Runs one city query for each province row, so the number of queries grows with the province
	 * count.
	 */
	public static List<Province> getCities(Context context) {

		List<Province> list = new ArrayList<Province>();
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);
		Cursor provinceCursor = db.query("province", null, null, null, null, null, null);
		Province province;
		while (provinceCursor.moveToNext()) {

			province = new Province();
			// With a null column list, the columns come in table order. Positions 1 and 2 are read
			// as the id and name, so this depends on the table layout.
			province.setProvinceId(provinceCursor.getInt(1));
			province.setProvinceName(provinceCursor.getString(2));

			// The province id is passed as a text argument, for example 5 becomes "5".
			Cursor cityCursor = db.query("city", null, "province_id=?", new String[] { provinceCursor.getInt(1) + "" }, null, null, null);

			List<City> citys = new ArrayList<City>();
			City city;
			while (cityCursor.moveToNext()) {

				city = new City();
				city.setCityId(cityCursor.getInt(1));
				city.setCityName(cityCursor.getString(2));
				city.setProvinceId(province.getProvinceId());
				citys.add(city);
			}
			province.setCitys(citys);
			list.add(province);

			// Closed inside the loop so each province's city cursor is released before the next
			// one opens.
			cityCursor.close();
		}
		provinceCursor.close();
		db.close();
		return list;
	}

	/**
	 * Both names need at least two characters because substring(0, 2) is taken; a shorter name
	 * throws StringIndexOutOfBoundsException. For example, "广州市" is matched with the pattern
	 * "广州%". Only the first matching row is used, and null is returned when nothing matches.
	 */
	public static City getCityByCityNameAndProName(Context context, String provinceName, String cityName) {

		int index;
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);
		// 按城市名和省名的前两个字模糊匹配
		Cursor cursor = db.rawQuery("select * from city where city_name like ? and province_id=(select province_id from province where province_name like ?)",
				new String[] { cityName.substring(0, 2) + "%", provinceName.substring(0, 2) + "%" });

		City city = null;
		if (cursor.moveToNext()) {

			city = new City();
			// Looks columns up by name, so this query does not depend on column order.
			index = cursor.getColumnIndex("city_id");
			city.setCityId(cursor.getInt(index));
			index = cursor.getColumnIndex("city_name");
			city.setCityName(cursor.getString(index));
			index = cursor.getColumnIndex("province_id");
			city.setProvinceId(cursor.getInt(index));
		}

		cursor.close();
		db.close();
		return city;
	}
	/**
	 * Returns an empty list when the id matches no city.
	 */
	public static List<City> getCitiesByProvinceId(Context context, String provinceId) {
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);
		int index;
		List<City>  cities= new ArrayList<City>();
		Cursor cursor = db.rawQuery("select city_id, city_name, province_id from city where province_id = ?", new String[]{provinceId});
		while (cursor.moveToNext()) {
			City city = new City();
			index = cursor.getColumnIndex("city_id");
			city.setCityId(cursor.getInt(index));
			index = cursor.getColumnIndex("city_name");
			city.setCityName(cursor.getString(index));
			index = cursor.getColumnIndex("province_id");
			city.setProvinceId(cursor.getInt(index));
			cities.add(city);
		}

		cursor.close();
		db.close();
		return cities;
	}
	
	public static City getCityById(Context context, int cityId) {
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);

		Cursor cursor = db.query("city", null, "city_id=?", new String[] { cityId + "" }, null, null, null);
		City city = null;
		if (cursor.moveToNext()) {

			city = new City();
			// Reads positions 1, 2 and 3 as the id, name and province id, relying on the table's
			// column order.
			city.setCityId(cursor.getInt(1));
			city.setCityName(cursor.getString(2));
			city.setProvinceId(cursor.getInt(3));
		}
		cursor.close();
		db.close();
		// Prints the result, or "null", to standard output.
		System.out.println(city);
		return city;
	}
	
	public static Province getProvinceById(Context context, int provinceId) {
		SQLiteDatabase db = context.openOrCreateDatabase("FreightDriver.db", Context.MODE_PRIVATE, null);

		Cursor cursor = db.query("province", null, "province_id=?", new String[] { provinceId + "" }, null, null, null);
		Province pro = null;
		if (cursor.moveToNext()) {

			pro = new Province();
			// The id is taken from the argument, not the row; only the name at position 2 is read
			// from the row.
			pro.setProvinceId(provinceId);
			pro.setProvinceName(cursor.getString(2));
		}
		cursor.close();
		db.close();
		System.out.println(pro);
		return pro;
	}


}
