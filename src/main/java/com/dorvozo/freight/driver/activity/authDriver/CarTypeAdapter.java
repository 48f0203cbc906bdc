/*
 * Shows each value of an Integer-to-String map as a centered text row; the row count is the map
 * size, and getView builds a fresh TextView for every row.
 */
package com.dorvozo.freight.driver.activity.authDriver;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvozo.freight.utils.DensityUtil;

import java.util.Map;

public class CarTypeAdapter extends BaseAdapter {
	
	Map<Integer, String> carTypes;
	Context context;
	public CarTypeAdapter(Map<Integer, String> carTypes,Context context){
		this.carTypes = carTypes;
		this.context = context;
	}
	@Override
	public int getCount() {
		return this.carTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = new TextView(context);
		// The row position is used directly as the map key, so a map with keys 0, 1 and 2 fills
		// rows 0 to 2 with those values.
		view.setText(this.carTypes.get(position));
		view.setGravity(Gravity.CENTER);
		view.setHeight(DensityUtil.dip2px(context, 40));
		return view;
	}

}
