/*
 * Two equal-width ListViews sit side by side, and selectLeft is the one place that picks the left
 * entry, rebuilds the right column's adapter from the map and checks a row in each column. Values
 * may be set before initialize, which then applies them; after it, each setter reapplies both
 * columns through selectLeft.
 */
package com.dorvozo.freight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 两列联动选择：左列（如省）选中后右列（如市）换成它的子项。点右列某项时，
 * 把被点的那一行交给 setRightOnClickListener 给的监听。
 */
public class ValuePicker extends LinearLayout {

	private final ListView leftList;
	private final ListView rightList;
	private List<String> leftItems = new ArrayList<String>();
	private Map<String, List<String>> rightItems;
	private String leftValue;
	private String rightValue;
	private View.OnClickListener rightListener;

	public ValuePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		leftList = newColumn(context);
		leftList.setBackgroundColor(0xffeeeeee);
		rightList = newColumn(context);
		rightList.setBackgroundColor(0xffffffff);
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes null for the right, so a new left choice starts its right column at the
				// first child.
				selectLeft(leftItems.get(position), null);
			}
		});
		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rightValue = (String) parent.getItemAtPosition(position);
				if (rightListener != null) {
					// The listener gets only the clicked row view, so it reads the value through
					// getRightValue.
					rightListener.onClick(view);
				}
			}
		});
	}

	private ListView newColumn(Context context) {
		ListView list = new ListView(context);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Width 0 with weight 1 splits the width evenly between the two columns.
		addView(list, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return list;
	}

	public void setRightOnClickListener(View.OnClickListener listener) {
		rightListener = listener;
	}

	/** 设置左列选中的值，可为 null（选第一项） */
	public void setLeftValue(String value) {
		leftValue = value;
		// Before initialize, rightItems is null, so the value is only stored.
		if (rightItems != null) {
			selectLeft(value, rightValue);
		}
	}

	/** 设置右列选中的值，可为 null（选第一项） */
	public void setRightValue(String value) {
		rightValue = value;
		if (rightItems != null) {
			selectLeft(leftValue, value);
		}
	}

	public void initialize(List<String> leftItems, Map<String, List<String>> rightItems) {
		this.leftItems = leftItems;
		this.rightItems = rightItems;
		leftList.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_activated_1, leftItems));
		selectLeft(leftValue, rightValue);
	}

	public String getLeftValue() {
		return leftValue;
	}

	public String getRightValue() {
		return rightValue;
	}

	private void selectLeft(String left, String right) {
		int i = leftItems.indexOf(left);
		// A null or unknown value falls back to the first entry, e.g. a left value not in
		// leftItems selects leftItems.get(0).
		if (i < 0) {
			i = 0;
		}
		// With no left items, both values become null and the right column is emptied.
		leftValue = leftItems.isEmpty() ? null : leftItems.get(i);
		if (leftValue != null) {
			leftList.setItemChecked(i, true);
		}
		List<String> rights = leftValue == null ? null : rightItems.get(leftValue);
		// A left entry with no key in the map gets an empty right column instead of an error.
		if (rights == null) {
			rights = new ArrayList<String>();
		}
		rightList.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_activated_1, rights));
		int j = rights.indexOf(right);
		if (j < 0) {
			j = 0;
		}
		rightValue = rights.isEmpty() ? null : rights.get(j);
		if (rightValue != null) {
			rightList.setItemChecked(j, true);
		}
	}
}
