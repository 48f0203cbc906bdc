/*
 * Wheel adapter over a list of withdrawal cards, reading each item's bank name, card number, id
 * and logo by index.
 */
package com.dorvozo.freight.thirdpart.wheelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.WithdrawBean;

import java.util.List;

public class JAdapter extends AbWheelTextAdapter{

	public List<WithdrawBean.WithdrawCard> list;


	public JAdapter(Context context,List<WithdrawBean.WithdrawCard> list) {
		super(context, R.layout.wheel_view, 0);
		this.list =list;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// The superclass supplies the row view; only its wheel_text label is overwritten here.
		View view = super.getItem(index, convertView, parent);
		TextView textCard = (TextView) view.findViewById(R.id.wheel_text);
		// A card number of "0" shows the bank name alone; otherwise bank "B" with number "1234"
		// shows as "B(1234)".
		if(!list.get(index).getCardno().equals("0")){
			textCard.setText(list.get(index).getBankname()+"("+list.get(index).getCardno()+")");
		}else{
			textCard.setText(list.get(index).getBankname());
		}
		return view;
	}


	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		// Returns only the bank name, without the card number shown in the row.
		return list.get(index).getBankname();
	}
	public String getItemID(int index) {
		return list.get(index).getId();
	}
	public CharSequence getItemNum(int index) {
		return list.get(index).getCardno();
	}
	public CharSequence getItemLogo(int index) {
		return list.get(index).getBanklogo();
	}

}
