/*
 * Backs a message list: each row shows a message's time and its content converted to half-width
 * characters, grey once read and black otherwise. When the flag is set, each row shows a delete
 * icon, and tapping it moves that bean from the displayed list into a pending-delete list.
 * deleteMessage then sends every pending id in one POST and empties the pending list. The
 * constructor keeps the caller's list reference, so rows removed here are also gone from the
 * caller's list.
 */
package com.dorvozo.freight.driver.activity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.MessageBean;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageBean> datas;
	private HttpData httpData;
	private SharedPreferences sp;
	private boolean flag;// 显示删除图标按钮
	PullToRefreshListView listview;
	/**
	 * Beans removed from the visible list but not yet deleted on the server; cleared once their
	 * request is sent.
	 */
	private List<MessageBean> deleteMessage=new ArrayList<MessageBean>();
	public MyMessageAdapter(Context context, List<MessageBean> datas) {
		this.context = context;
		this.datas = datas;
		httpData = new HttpData(context);
		sp = context.getSharedPreferences("MyMessage", Context.MODE_PRIVATE);
	}

	public boolean isFlag() {
		return flag;
	}

	/**
	 * getView reads the flag on each bind, so a change shows only after notifyDataSetChanged is
	 * called.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return datas.size();
	}
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift once a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is offered; recycled views reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_my_message, null);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.tv_list_item_time);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.tv_list_item_content);
			holder.img_icon_delete=(ImageView) convertView.findViewById(R.id.img_icon_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 判断消息是否被读取
		if (datas.get(position).isMessage_read()) {
			holder.contentTextView.setTextColor(Color.GRAY);
		} else {
			holder.contentTextView.setTextColor(Color.BLACK);
		}
		//编辑模式显示删除图标
		if(flag){
			holder.img_icon_delete.setVisibility(View.VISIBLE);
		}else{
			holder.img_icon_delete.setVisibility(View.GONE);
		}
		//点击删除图标从列表上删除并添加到要删除的数据里
		holder.img_icon_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bean is copied to the pending list before it is removed, so it can still be
				// sent to the server later.
				deleteMessage.add(datas.get(position));
				datas.remove(position);
				// Rebinding refreshes every row, so the remaining rows pick up their new positions
				// and click handlers.
				notifyDataSetChanged();
			}
		});
		MessageBean msgBean = datas.get(position);
		holder.timeTextView.setText(msgBean.getTime());
		holder.contentTextView.setText(ToDBC(datas.get(position).getContent()));
		return convertView;
	}

	/**
	 * 删除消息
	 */
	public boolean deleteMessage(){
			boolean sent=false;
		    String messageid="";
			// With nothing pending, only a toast is shown, no request is made and false is
			// returned.
			if(deleteMessage.size()==0){
				ToastUtils.showToast("未删除消息");
			}else{
					if(deleteMessage.size()==1){
						 messageid=deleteMessage.get(0).getId();
					}else if(deleteMessage.size()>1){
							// Ids are joined with commas, for example pending ids 3, 7 and 9 give
							// "3,7,9"; a single bean yields just its id, as the size-one branch
							// does.
							for(int i=0;i<deleteMessage.size();i++){
										if(i==0){
											messageid=deleteMessage.get(i).getId();
								    	}else{
								    		messageid=messageid+","+deleteMessage.get(i).getId();
								    }
							}
					}
			Map<String, String> params = new HashMap<String, String>();
			// Credentials come from SpUtil and default to empty strings when absent.
			params.put("user_id", SpUtil.getString("user_id", ""));
			params.put("access_token", SpUtil.getString("access_token", ""));
		    params.put("messageId",messageid);
			httpData.initRequest(HttpRequest.HttpMethod.POST,
					Contants.USER_MESSAGE_DELETE, new HttpBase.HttpCallBack() {
						@Override
						public void onSuccess(RpcResult rpcResult) {
							// The rows were already removed locally, so this refresh only rebinds
							// them after the server confirms.
							notifyDataSetChanged();
							ToastUtils.showToast("删除消息成功");
						}
						@Override
						public void onFailure(HttpException exception, String message) {
						}

						@Override
						public void onError(RpcResult rpcResult) {
						}
			});
			httpData.doSend(params, true);
			// The pending list is emptied as soon as doSend returns, so a later call sends only
			// beans removed after this one.
			deleteMessage.clear();
			sent=true;
			}
			// The result means a request was issued, not that the server accepted it.
			return sent;
	}
	/*
	 * 全角转半角
	 */
	  public static String ToDBC(String input) {
	        // Input must be non-null. The ideographic space U+3000 becomes an ASCII space, and
	        // full-width forms U+FF01 to U+FF5E shift down by 65248 to ASCII 33 to 126, for
	        // example 65313 (full-width A) becomes 65.
	        char[] c = input.toCharArray();
	        for (int i = 0; i < c.length; i++) {
	            if (c[i] == 12288) {
	                c[i] = (char) 32;
	                continue;
	            }
	            if (c[i] > 65280 && c[i] < 65375)
	                c[i] = (char) (c[i] - 65248);
	        }
	        return new String(c);
	    }
	class ViewHolder {
		public TextView timeTextView, contentTextView;
		public ImageView img_icon_delete;
	}
}
