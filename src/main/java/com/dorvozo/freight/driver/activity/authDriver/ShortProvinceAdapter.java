/*
 * Grid adapter over a fixed array of province abbreviations. Each item is the string itself and
 * its id is its index, so a clicked position indexes the array directly.
 */
package com.dorvozo.freight.driver.activity.authDriver;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvozo.freight.utils.DensityUtil;

/**
 * The one-character province abbreviations of a plate number, one grid cell each, in array order.
 */
public class ShortProvinceAdapter extends BaseAdapter {

	private Context context;
	private String[] provinces;

	public ShortProvinceAdapter(Context context, String[] provinces) {
		this.context = context;
		this.provinces = provinces;
	}

	@Override
	public int getCount() {
		return provinces.length;
	}

	@Override
	public Object getItem(int position) {
		return provinces[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are built in code once, with a 40dp height, and reused; each bind only replaces
		// the text.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setHeight(DensityUtil.dip2px(context, 40));
			cell.setTextSize(16);
			cell.setTextColor(0xff333333);
		}
		cell.setText(provinces[position]);
		return cell;
	}
}
