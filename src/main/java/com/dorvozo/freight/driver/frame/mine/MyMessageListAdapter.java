/*
 * Builds one row per MyMessageBean, with a type icon, type text, date, title and a new marker. A
 * row's marker shows when the bean's isNew is 1, unless setIsRead has recorded a number equal to
 * that row's position. Each inflated row keeps a holder in its tag so it can be reused.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.MyMessageBean;

import java.util.ArrayList;
import java.util.List;

public class MyMessageListAdapter extends BaseAdapter {
	private Context mContext;
	private List msgList;
	/**
	 * Holds values compared against getItemId, which is the row position.
	 */
	private List<Long> readList;
	
	public MyMessageListAdapter(Context context, List list){
		this.mContext = context;
		this.msgList = list;
		readList = new ArrayList<Long>();
	}
	
	/**
	 * Duplicates are allowed, and nothing is redrawn here; the change shows the next time getView
	 * runs for that row.
	 */
	public void setIsRead(long id){
		readList.add(id);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		if(msgList == null || msgList.size() == 0)
			return 0;
		else
			return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MessageViewHolder holder;
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.my_message_list_cell, parent, false);
			holder = new MessageViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		
		// The child views are looked up again on every call, including for a reused row.
		holder.msgIsNew = (TextView) convertView.findViewById(R.id.tv_msg_isnew);
		holder.msgType = (TextView) convertView.findViewById(R.id.tv_msg_type);
		holder.msgDate = (TextView) convertView.findViewById(R.id.tv_msg_date);
		holder.msgTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
		holder.msgIcon = (ImageView) convertView.findViewById(R.id.img_msg_icon);
		
		MyMessageBean msg = (MyMessageBean) msgList.get(position);
		// Set either way, so a recycled row keeps no marker from its previous item.
		if(msg != null && msg.getIsNew() == 1)
			holder.msgIsNew.setVisibility(View.VISIBLE);
		else
			holder.msgIsNew.setVisibility(View.GONE);
		
		for(int i = 0; i < readList.size(); i++){
			if(readList.get(i).longValue() == getItemId(position)){
				holder.msgIsNew.setVisibility(View.GONE);
			}
		}
		
		// Only these three type strings set an icon; any other type keeps the image the reused or
		// newly inflated row already shows.
		if(msg.getMsgType().equals("系统消息")){
			holder.msgIcon.setImageResource(R.drawable.xitongxiaoxi);
		}else if(msg.getMsgType().equals("订单消息")){
			holder.msgIcon.setImageResource(R.drawable.dingdanxiaoxi);
		}else if(msg.getMsgType().equals("认证消息")){
			holder.msgIcon.setImageResource(R.drawable.user_center_sijirenzheng);
		}
		
		holder.msgType.setText(msg.getMsgType());
		holder.msgDate.setText(msg.getMsgTime());
		holder.msgTitle.setText(msg.getMsgTitle());
		return convertView;
	}

	public static class MessageViewHolder {
		public TextView msgIsNew;
		public TextView msgType;
		public TextView msgDate;
		public TextView msgTitle;
		public ImageView msgIcon;
	}
}
