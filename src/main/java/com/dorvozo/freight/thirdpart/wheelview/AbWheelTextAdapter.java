/*
 * Base for wheel adapters that show text. getItem fills a recycled view, or a newly inflated
 * itemResourceId layout, with getItemText for the index; getEmptyItem does the same with empty
 * text.
 */
package com.dorvozo.freight.thirdpart.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器：每项由 itemResource 布局生成，文字放在 itemTextResource 指的 TextView 里；
 * itemTextResource 为 0 时布局的根就是那个 TextView。
 */
public abstract class AbWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	/** 第 index 项显示的文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0 to count minus 1 yields null instead of a view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
		TextView text = getTextView(view);
		if (text != null) {
			CharSequence s = getItemText(index);
			// A null item text is shown as empty.
			text.setText(s == null ? "" : s);
		}
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
		TextView text = getTextView(view);
		if (text != null) {
			text.setText("");
		}
		return view;
	}

	private TextView getTextView(View view) {
		// With id 0 the layout root must itself be a TextView; otherwise no text is set and the
		// view is returned as inflated.
		if (itemTextResourceId == 0) {
			return view instanceof TextView ? (TextView) view : null;
		}
		// A missing id gives null, and the view is then returned without text; a non-TextView with
		// that id fails the cast.
		return (TextView) view.findViewById(itemTextResourceId);
	}

	// The items are fixed when the adapter is made, so no observer is ever told of a change.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
