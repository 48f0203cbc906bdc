/*
 * Base class for the picker grid. Items are held in a list, ids are the positions, and each cell
 * is a plain TextView built in code, so subclasses only supply getName.
 */
package com.dorvozo.freight.driver.activity.adapter.city;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvozo.freight.utils.DensityUtil;

import java.util.List;

/**
 * One centred text cell per item of the province/city picker grid; subclasses give the name shown.
 */
public abstract class BaseCityAdapter<T> extends BaseAdapter {

	protected List<T> mList;
	protected Context mContext;

	public BaseCityAdapter(List<T> list, Context context) {
		mList = list;
		mContext = context;
	}

	/**
	 * Gives the label for the item at a position; it runs on every bind, including binds of
	 * recycled cells.
	 */
	protected abstract String getName(int position);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are always TextViews made below, so the cast holds. Styling is applied
		// once and only the text changes per bind.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(mContext);
			int padding = DensityUtil.dip2px(mContext, 8);
			cell.setPadding(padding, padding, padding, padding);
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			cell.setTextSize(14);
			cell.setTextColor(0xff333333);
		}
		cell.setText(getName(position));
		return cell;
	}
}
