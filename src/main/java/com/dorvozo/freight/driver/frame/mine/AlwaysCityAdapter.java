/*
 * Binds OffenCity entries to rows showing the province and city separated by two spaces, reusing
 * row views through a ViewHolder kept in each view's tag. The flag from setFlag decides whether
 * rows show a delete control; a tap removes that entry from the list given to the constructor,
 * which is the caller's own list object, and redraws.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.OffenCity;

import java.util.List;

public class AlwaysCityAdapter extends BaseAdapter {
	private boolean flag;

	private Context context;
	private List<OffenCity> list;

	public AlwaysCityAdapter(Context context, List<OffenCity> list) {
		this.context = context;
		this.list = list;
	}

	// 按钮是否可见
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		OffenCity city = list.get(position);
		if (null == view) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.offen_run_city, null);
			holder.offen = (TextView) view.findViewById(R.id.tv_offen_run);
			holder.deleteIcon = (RelativeLayout) view
					.findViewById(R.id.img_icon_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (!flag) {
			holder.deleteIcon.setVisibility(View.GONE);
		} else {
			holder.deleteIcon.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind because a reused row view may still carry the
			// listener for the position it showed before.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					list.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		holder.offen.setText(city.getOffen_province() + "  "
				+ city.getOffen_city());
		return view;
	}

	private static class ViewHolder {
		private RelativeLayout deleteIcon;
		private TextView offen;
	}

}
