/*
 * A list adapter that shows the string array stored in a map under one key, with one centred
 * TextView per entry. The array is looked up once in the constructor, so later changes to the map
 * don't reach it. getView builds a fresh view 40 dp high on every call and ignores convertView.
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

public class CarLengthAdapter extends BaseAdapter {
	Map<String, String[]> category_length;
	Context context;
	String key;
	private String[] strings;

	public CarLengthAdapter(Map<String, String[]> category_length,
			Context context, String key) {
		super();
		this.category_length = category_length;
		this.context = context;
		this.key = key;
		strings = category_length.get(key);
	}

	@Override
	public int getCount() {
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values, not anything drawn from the array.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView itemView = new TextView(context);
		itemView.setGravity(Gravity.CENTER);
		itemView.setText(strings[position]);
		itemView.setHeight(DensityUtil.dip2px(context, 40));
		return itemView;
	}

}
