/*
 * Stores the list of focus image URLs in the "focus_images" table of "FreightDriver.db" and reads
 * it back. Both methods create the table if it is missing. putImageUrls replaces the whole list
 * inside a transaction, and getImageUrls returns it in the saved order.
 */
package com.dorvozo.freight.driver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FocusImageDao {
	/**
	 * Kept only to open the database on each call.
	 */
	private Context mContext;

	public FocusImageDao(Context context) {
		mContext = context;
	}

	public List<String> getImageUrls() {

		SQLiteDatabase db = mContext.openOrCreateDatabase("FreightDriver.db",
				Context.MODE_PRIVATE, null);

		// Created here too, so reading before any save returns an empty list instead of failing.
		db.execSQL("create table if not exists focus_images("
				+ "_id INTEGER PRIMARY KEY, " + "url VARCHAR" + ")");
		// Ordering by _id returns the URLs in the order they were saved.
		Cursor cursor = db.query("focus_images", null, null, null, null, null,
				"_id");

		List<String> list = new ArrayList<String>(cursor.getCount());
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex("url")));
		}
		cursor.close();
		db.close();

		return list;
	}

	public void putImageUrls(List<String> urls) {
		SQLiteDatabase db = mContext.openOrCreateDatabase("FreightDriver.db",
				Context.MODE_PRIVATE, null);

		db.beginTransaction();
		try {

			db.execSQL("create table if not exists focus_images("
					+ "_id INTEGER PRIMARY KEY, " + "url VARCHAR" + ")");
			Cursor cursor = db.query("focus_images", null, null, null, null,
					null, "_id");

			// Clears every old row before inserting, so the table holds only the new list.
			if (cursor.moveToNext()) {
				db.delete("focus_images", null, null);
			}
			cursor.close();

			ContentValues values;
			for (int i = 0; i < urls.size(); i++) {
				values = new ContentValues();
				// The list position becomes the key, so ["a","b"] is stored as 0→a and 1→b, and
				// that order comes back on read.
				values.put("_id", i);
				values.put("url", urls.get(i));
				db.insert("focus_images", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

	}

}
