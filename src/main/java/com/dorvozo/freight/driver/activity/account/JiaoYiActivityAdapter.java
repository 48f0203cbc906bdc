/*
 * Draws each transaction row from a list shared with its owner and recycles row views through
 * ViewHolder. getView uses the numeric type to choose a title and whether the order-number fields
 * are visible. It then fills in the date, the order number, the amount with a "元" suffix and a
 * status text.
 */
package com.dorvozo.freight.driver.activity.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;

import java.text.DecimalFormat;
import java.util.List;

public class JiaoYiActivityAdapter extends BaseAdapter {
	
	private Context context;
	private List<JiaoYiBean> data;
	private DecimalFormat df;

	public JiaoYiActivityAdapter(Context context, List<JiaoYiBean> data) {
		super();
		this.context = context;
		// Keeps the caller's list by reference, so the owner's later adds and clears appear after
		// notifyDataSetChanged.
		this.data = data;
		df = new DecimalFormat("0.00");
	}

	public JiaoYiActivityAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id; the transaction's own id is not used here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates the row and looks up its views only when no recycled view is given; the holder
		// stored as the tag saves those findViewById calls on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.jiaoyi_listitem, null);
			holder.biaoti = (TextView) convertView.findViewById(R.id.biaoti); // 标题
			holder.riqi = (TextView) convertView.findViewById(R.id.riqi); // 日期
			holder.jine = (TextView) convertView.findViewById(R.id.jine); // 金额
			holder.dingdanhao = (TextView) convertView
					.findViewById(R.id.dingdanhao); // 订单号
			holder.zhuangtai = (TextView) convertView.findViewById(R.id.zhuangtai); // 状态
			holder.dingdanhaos = (TextView) convertView.findViewById(R.id.dingdanhaos); // 订单号标签
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JiaoYiBean mingxiBean = data.get(position);

		// The type must parse as an integer. 5 and 3 have their own titles, 6 and any other type are
		// titled as on the detail screen.
		if (Integer.parseInt(mingxiBean.getType()) == 5) {
			holder.biaoti.setText("提现");
			// Withdrawals (type 5) hide the order number and its label with INVISIBLE, so both
			// keep their space in the row.
			holder.dingdanhao.setVisibility(View.INVISIBLE);
			holder.dingdanhaos.setVisibility(View.INVISIBLE);
			holder.jine.setText(mingxiBean.getMoney_str() + "元");
		} else if (Integer.parseInt(mingxiBean.getType()) == 3) {
			holder.biaoti.setText("货主付款");
			// Visibility is reset in every branch because a recycled row may have been hidden by
			// an earlier type 5 item.
			holder.dingdanhao.setVisibility(View.VISIBLE);
			holder.dingdanhaos.setVisibility(View.VISIBLE);
			holder.jine.setText(mingxiBean.getMoney_str() + "元");
		} else {
			holder.biaoti.setText(Integer.parseInt(mingxiBean.getType()) == 6 ? "银行卡校验" : "其它");
			holder.dingdanhao.setVisibility(View.VISIBLE);
			holder.dingdanhaos.setVisibility(View.VISIBLE);
			holder.jine.setText(mingxiBean.getMoney_str() + "元");
		}

		holder.riqi.setText(mingxiBean.getDate_str());
		// The literal string "null" counts as a missing order number, so orderno "null" shows an
		// empty field instead of the word.
		if (mingxiBean.getOrderno() == null
				|| mingxiBean.getOrderno().equals("null")
				|| "".equals(mingxiBean.getOrderno())) {
			holder.dingdanhao.setText("");
		} else {
			holder.dingdanhao.setText(mingxiBean.getOrderno());
		}
		// The status "完成" is rewritten to "已完成"; any other descript is shown unchanged.
		if ("完成".equals(mingxiBean.getDescript())) {
			holder.zhuangtai.setText("已完成");
		} else {
			holder.zhuangtai.setText(mingxiBean.getDescript());
		}
		return convertView;
	}

	class ViewHolder {
		private TextView biaoti;
		private TextView riqi;
		private TextView jine;
		private TextView dingdanhao;
		private TextView zhuangtai;
		private TextView shijian;
		private TextView dingdanhaos;
	}

}
