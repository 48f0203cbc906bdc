/*
 * Backs a pull-to-refresh list of a driver's freight orders and drives each order's load or unload
 * step from the row's status button. getView reuses rows and binds them through
 * ViewHolder.setOrder, which decides whether the status button is active. A tap on the button goes
 * straight to unload when the order's action text contains 卸货; otherwise it first shows a
 * confirmation popup. Either way it then chains asynchronous POSTs: an order-state check and an
 * authentication check, ending in the order action request or an unload confirmation screen. The
 * callbacks write their results into the shared mTaskList and redraw the list with
 * notifyDataSetChanged.
 */
package com.dorvozo.freight.driver.frame.taskIndex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.taskDetail.UnloadGoodsConfirm_Activity;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.DialUtil;
import com.dorvozo.freight.utils.NaviHelper;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.dorvozo.freight.widget.MutipluTextView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Order> mTaskList;
	public PullToRefreshListView mListView;
	private String user_id;
	private String access_token;
	RequestHandle dealtaskRequest;


	/**
	 * The context must be an Activity, because the popup, navigation and startActivityForResult
	 * all cast mContext to Activity. The list is kept by reference, so callbacks change the
	 * caller's Order objects in place.
	 */
	public TaskListAdapter(Context context, List<Order> mTaskList,
			PullToRefreshListView mListView) {
		super();
		this.mContext = context;
		this.mTaskList = mTaskList;
		this.mListView = mListView;

		// The credentials are read once, with "" when absent, and sent with every request this
		// adapter makes; later changes in SpUtil are not seen by an existing adapter.
		user_id = SpUtil.getString("user_id", "");
		access_token = SpUtil.getString("access_token", "");

	}

	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		return (mTaskList != null) ? mTaskList.size() : 0;
	}

	public Object getItem(int position) {
		return (mTaskList != null) ? mTaskList.get(position - 1) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets its holder
		// back from the tag set below, so each view is found once per row.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.task_list_cell, parent, false);

			holder.taskindex_goods_name_tv = (TextView) convertView
					.findViewById(R.id.taskindex_goods_name_tv);
			holder.contract_number = (TextView) convertView
					.findViewById(R.id.contract_number);
			holder.fromAddressView = (TextView) convertView
					.findViewById(R.id.task_from_address);
			holder.toAddressView = (TextView) convertView
					.findViewById(R.id.task_to_address);
			holder.uploading_date = (TextView) convertView
					.findViewById(R.id.uploading_date);
			holder.uploading_time = (TextView) convertView
					.findViewById(R.id.uploading_time);
			holder.downloading_time = (TextView) convertView
					.findViewById(R.id.downloading_time);
			holder.taskindex_remark_tv = (TextView) convertView
					.findViewById(R.id.taskindex_remark_tv);
			holder.taskindex_unit_price = (TextView) convertView
					.findViewById(R.id.taskindex_unit_price);
			holder.total_order_num = (MutipluTextView) convertView
					.findViewById(R.id.total_order_num);
			holder.aviliable_order_num = (MutipluTextView) convertView
					.findViewById(R.id.aviliable_order_num);
			holder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.call_phone = (ImageView) convertView
					.findViewById(R.id.call_phone);
			holder.task_from_gps = (ImageView) convertView
					.findViewById(R.id.task_from_gps);
			holder.task_to_gps = (ImageView) convertView
					.findViewById(R.id.task_to_gps);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Order task = mTaskList.get(position);
		// Binding runs on every call, so a recycled row that last showed another order is fully
		// rewritten, including its status-button state.
		holder.setOrder(position);
		// The navigation listeners are replaced on every bind because they capture the final task
		// for this position; keeping an old listener would send a recycled row to the previous
		// order's address.
		holder.task_from_gps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new NaviHelper((Activity) mContext).jump2Nav(task.getFrom_address(), task.getFrom_city());
            }
        });
		
		holder.task_to_gps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new NaviHelper((Activity) mContext).jump2Nav(task.getTo_address(), task.getTo_city());
            }
        });

		return convertView;
	}

	private void showOrderStatusDialog(final int position, final ViewHolder viewHolder) {
		
		final Order o = mTaskList.get(position);
		// Action text containing 卸货 skips the popup and starts the unload path; any other text
		// goes through the confirmation popup and then the load path.
		if(o.getActionInfo().contains("卸货")){
			unload(position, viewHolder);
		} else {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_receiver_order, null);
		// The popup fills the window and takes focus, and its 0xb0000000 background dims
		// everything behind it in translucent black.
		final PopupWindow phonePopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_popup_phone_num);
		TextView tvServiceCancel = (TextView) contentView
				.findViewById(R.id.tv_popup_phone_cancel);
		TextView tvServiceSure = (TextView) contentView
				.findViewById(R.id.tv_popup_phone_sure);
		tvServiceSure.setText("确定");
		tv_title.setText("你确定处理此订单吗？");
		phonePopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
		
		tvServiceCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phonePopup.isShowing()) {
					phonePopup.dismiss();
				}
			}
		});
		tvServiceSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phonePopup.isShowing()) {
					phonePopup.dismiss();
				}
				
				// The label is changed before the requests start, as immediate feedback; later
				// callbacks either set new text or call notifyDataSetChanged, which rebinds the
				// row from the Order model.
				viewHolder.order_status.setText("正在处理...");
				checkAuthStatus(o, position, true, viewHolder);
			}
		});
		}
	}
	
	
	private void unload(int position, ViewHolder viewHolder) {
	    // An analytics event is recorded before the order-state request is sent.
	    MobclickAgent.onEvent(mContext, "206");
        final Order order = mTaskList.get(position);
        // The final copies let the anonymous callback reach the holder and position after this
        // method has returned.
        final ViewHolder viewHolder1 = viewHolder;
        final int position1 = position;
        
        HttpData httpData = new HttpData(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("access_token", access_token);
        params.put("order_id", order.getOrderId());
        httpData.initRequest(HttpRequest.HttpMethod.POST,
                Contants.CHECK_ORDER_STATE, new HttpBase.HttpCallBack() {

                    @Override
                    public void onSuccess(RpcResult rpcResult) {
                        // The response body must hold an integer "state"; if it is missing, the
                        // unboxing cast throws.
                        int state = (Integer) rpcResult.getDatabody().get("state");
                        if (state == 2) { // 2: the shipper cancelled the order
                            // The row is changed directly and the Order is marked deleted, so a
                            // later rebind through setOrder keeps showing the order as cancelled
                            // and the button stays disabled.
                            viewHolder1.order_status.setBackgroundColor(Color.TRANSPARENT);
                            viewHolder1.order_status.setEnabled(false);
                            viewHolder1.order_status.setFocusable(false);
                            viewHolder1.order_status.setClickable(false);
                            viewHolder1.order_status.setTextColor(Color.RED);
                            viewHolder1.order_status.setText("已取消");
                            Order o = mTaskList.get(position1);
                            o.setOrder_status("已取消");
                            o.setDeleted(true);
                            ToastUtils.showToast("货主已取消订单");
                        } else {
                        	// Unloading passes a null holder, which is safe only because
                        	// checkAuthStatus uses the holder only when load is true.
                        	checkAuthStatus(order, position1, false, null);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        
                    }

                    @Override
                    public void onError(RpcResult rpcResult) {
                        LogUtils.w("请求错误：" + rpcResult.getMessage());
                    }

                });
        httpData.doSend(params, true);
    }
	
	/**
	 * 检查认证状态
	 */
	private void checkAuthStatus(final Order order, final int position, final boolean load, final ViewHolder holder) {
	    HttpData httpData = new HttpData(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("access_token", access_token);
        params.put("order_id", order.getOrderId());
        httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.AUTH_STAT,
                new HttpBase.HttpCallBack() {

                    @Override
                    public void onSuccess(RpcResult rpcResult) {
                        // Only the exact auth_state value 审核通过 lets the flow continue; any other
                        // or missing value shows a toast naming the blocked step.
                        if("审核通过".equals(rpcResult.getDatabody().get("auth_state"))) {
                            if(load) {
                                load(position, holder);
                            } else {
                                Intent intent = new Intent(mContext, UnloadGoodsConfirm_Activity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("order_id", order.getOrderId());
                                bundle.putInt("position", position);
                                intent.putExtras(bundle);
                                ((Activity) mContext).startActivityForResult(intent, 2);
                            }
                        } else {
                            ToastUtils.showToast(load?"待认证通过后才能装车":"待认证通过后才能卸货");
                            if(load) {
                                // Only the load path restores the label, because only that path
                                // set it to "正在处理..." earlier.
                                holder.order_status.setText("确认装车");
                            }
                            
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // A redraw rebinds every visible row from its Order, which clears the
                        // temporary "正在处理..." text after a failed request.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RpcResult rpcResult) {
                        notifyDataSetChanged();
                    }

                   
                });
        httpData.doSend(params, true);
	}

	/**
	 * 向服务器确认已接货单
	 */
	private void load(int position, final ViewHolder viewHolder) {
	    // Before the order action is sent, the order is checked again so that an order the shipper
	    // has cancelled since confirmation is not acted on.
	    MobclickAgent.onEvent(mContext, "203");
		final Order order = mTaskList.get(position);
		final ViewHolder viewHolder1 = viewHolder;
		final int position1 = position;
		
		HttpData httpData = new HttpData(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("access_token", access_token);
        params.put("order_id", order.getOrderId());
        httpData.initRequest(HttpRequest.HttpMethod.POST,
                Contants.CHECK_ORDER_STATE, new HttpBase.HttpCallBack() {

                    @Override
                    public void onSuccess(RpcResult rpcResult) {
                        // The same state handling as in unload: state 2 marks the order cancelled
                        // in both the row and the model, and any other state goes on to
                        // dealTaskStatus.
                        int state = (Integer) rpcResult.getDatabody().get("state");
                        if (state == 2) { // 2: the shipper cancelled the order
                            viewHolder1.order_status.setBackgroundColor(Color.TRANSPARENT);
                            viewHolder1.order_status.setEnabled(false);
                            viewHolder1.order_status.setFocusable(false);
                            viewHolder1.order_status.setClickable(false);
                            viewHolder1.order_status.setTextColor(Color.RED);
                            viewHolder1.order_status.setText("已取消");
                            Order o = mTaskList.get(position1);
                            o.setOrder_status("已取消");
                            o.setDeleted(true);
                            ToastUtils.showToast("货主已取消订单");
                        } else {
                            dealTaskStatus(position1);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RpcResult rpcResult) {
                        notifyDataSetChanged();
                    }
                });
        httpData.doSend(params, true);
	}

	/**
	 * Sends the order's current state code with its id; the server's reply supplies the new action
	 * and status text, which then decide the button label and whether setOrder keeps it clickable.
	 */
	private void dealTaskStatus(final int position) {
		Order order = mTaskList.get(position);

		HttpData httpData = new HttpData(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("access_token", access_token);
		params.put("order_id", order.getOrderId());
		params.put("order_code", order.getStateCode());
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.CONTRACT_ORDER_DEAL,
				new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {

						Map<String, Object> result = rpcResult.getDatabody();
						// Both keys must be present in the reply, because toString() is called on
						// each value directly.
						String actionInfo = result.get("order_action_info").toString();
						String orderStatus = result.get("order_status_info").toString();
						mTaskList.get(position).setActionInfo(actionInfo);
						mTaskList.get(position).setOrder_status(orderStatus);
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException e, String message) {
						LogUtils.e(e.toString());
						// On failure the action text itself becomes the error message, so after
						// the redraw it appears on the status button.
						mTaskList.get(position).setActionInfo("处理失败");
						notifyDataSetChanged();

					}

					@Override
					public void onError(RpcResult rpcResult) {
						mTaskList.get(position).setActionInfo(
								rpcResult.getMessage());
						notifyDataSetChanged();
					}
				});
		httpData.doSend(params, true);
	}

	/**
	 * The holder keeps a row's child views, plus the position of the order it currently shows, so
	 * one click listener per row can act on whichever order the row was last bound to.
	 */
	public class ViewHolder {
		public TextView taskindex_goods_name_tv;
		public TextView contract_number;
		public TextView fromAddressView;
		public TextView toAddressView;
		public TextView uploading_date;
		public TextView uploading_time;
		public TextView downloading_time;
		public TextView taskindex_remark_tv;
		public TextView taskindex_unit_price;
		public MutipluTextView total_order_num;
		public MutipluTextView aviliable_order_num;
		public TextView order_status;
		public ImageView call_phone;
		public ImageView task_from_gps;
		public ImageView task_to_gps;
		
		int position;
		Order o;
		
		private void setOrder(int position) {
			// The position is stored first, because the shared listener reads it at click time to
			// pass to showOrderStatusDialog.
			this.position = position;
			Order task = mTaskList.get(position);
			
			order_status.setText(task.getActionInfo());

			fromAddressView.setText(task.getFrom_address());
			toAddressView.setText(task.getTo_address());
			contract_number.setText("订单号  " + task.getContractId() + "-"
					+ task.getOrderNum());
			taskindex_goods_name_tv.setText(task.getGoods_type());
			uploading_date.setText(task.getLoadingDate());
			uploading_time.setText(task.getLoadingTime());
			downloading_time.setText(task.getDownloadingTime());
			// getRemark() must not return null; a blank or whitespace-only remark is shown as 无.
			String remark = task.getRemark().trim();
			if (TextUtils.isEmpty(remark)) {
				remark = "无";
			}
			taskindex_remark_tv.setText("备注  " + remark);

			// Only the integer part of the price is shown: "12.50" splits to ["12", "50"] and
			// shows 12, while "30" with no dot shows 30 as it is.
			String[] uPrice = task.getUnitPrice().split("\\.");
			taskindex_unit_price.setText("运费单价  " + uPrice[0]);

			// The shipper's phone is stored in the tag so the shared listener can read it from the
			// clicked view without looking up the order.
			call_phone.setTag(task.getShipper().getShipper_phone());
			call_phone.setOnClickListener(listener);
			// The status button is active only for the two order statuses 未装车 and 已装车; every other
			// status shows red text on a transparent, non-clickable label.
			if ("未装车".equals(task.getOrder_status()) || "已装车".equals(task.getOrder_status())) {
				order_status.setBackgroundColor(Color.rgb(239, 129, 27));
				order_status.setEnabled(true);
				order_status.setFocusable(true);
				order_status.setClickable(true);
				order_status.setOnClickListener(listener);
				order_status.setTextColor(Color.WHITE);
			} else {
				order_status.setBackgroundColor(Color.TRANSPARENT);
				order_status.setEnabled(false);
				order_status.setFocusable(false);
				order_status.setClickable(false);
				order_status.setTextColor(Color.RED);
			}
			// This check runs last so a cancelled order overrides the active styling above, and
			// replaces the action text with 已取消.
			if (task.isDeleted()) {
				order_status.setBackgroundColor(Color.TRANSPARENT);
				order_status.setEnabled(false);
				order_status.setFocusable(false);
				order_status.setClickable(false);
				order_status.setTextColor(Color.RED);
				order_status.setText("已取消");
			}
		}
		
		
		/**
		 * Both the phone icon and the status button share this listener, and it tells them apart
		 * by view id.
		 */
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.call_phone:
					// The phone tag is turned into a string by concatenation, so a null tag
					// becomes the text "null" instead of throwing.
					new DialUtil().showDialDialog(mContext, v.getTag() + "");

					break;
				case R.id.order_status:
					// The position passed here is the one set by the row's most recent setOrder
					// call.
					TaskListAdapter.this.showOrderStatusDialog(position, ViewHolder.this);
					break;

				default:
					break;
				}
			}
		};
	}
	
	
	/**
	 * Declares three result callbacks, for success, transport failure and server error, split the
	 * same way as HttpBase.HttpCallBack.
	 */
	interface OrderStatusCallBack {
	      void onSuccess(RpcResult result);
	      
	      void onFailed(HttpException e, String message);
	      
	      void onError(RpcResult result);
	}

}
