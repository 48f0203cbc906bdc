/*
 * Binds a list of order JSON objects to rows of a ListView, in one of two modes chosen by the from
 * string. The "orderForm" mode shows an action button and cancel and balance-payment buttons. Any
 * other mode shows a row that opens a popup for calling the shipper. Action and cancel clicks go
 * through a shared confirm popup and then POST to the server with credentials read from SpUtil. A
 * successful action writes the new state into the list's JSONObject in place and patches only the
 * visible row's button text. The context must be an Activity, because the popups, the
 * result-starting intent and the cancel path all cast it.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.taskDetail.UnloadGoodsConfirm_Activity;
import com.dorvozo.freight.driver.bean.ResultMessage;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.speech.util.LogUtils;
import com.dorvozo.freight.utils.JSONParseUtils;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsAdapter extends BaseAdapter {
	/**
	 * Kept so refreshListViewItem can reach the child view of a row that is currently on screen.
	 */
	ListView listview;
	/**
	 * The constructor replaces this initial list with the caller's list itself. Updates made in
	 * dealTaskGroupClick therefore land in objects the caller also holds.
	 */
	private List<JSONObject> list=new ArrayList<JSONObject>();
	Context context;
	/**
	 * Compared with "orderForm" in every getView call, so it must be non-null or binding throws.
	 */
	private String from;
	
	public LogisticsAdapter(Context context,List<JSONObject> list,ListView listview,String from){
		this.listview=listview;
		this.list=list;
		this.context=context;
		this.from=from;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Row ids are just positions, so they do not stay stable if the list changes order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up once per inflated row and cached in a holder stored as the tag.
		// refreshListViewItem relies on that tag to find the button again.
		if(view==null){
			holder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.logistics_item, null);
			holder.order_number=(TextView)view.findViewById(R.id.taskdetail_suborder_number_tv);
			holder.weight=(TextView)view.findViewById(R.id.taskdetail_weight_tv);
			holder.taskdetail_orderstatus_tv=(TextView)view.findViewById(R.id.taskdetail_orderstatus_tv);
			holder.status=(Button)view.findViewById(R.id.taskdetail_suborder_status_btn);
			holder.ll_btns=(LinearLayout)view.findViewById(R.id.ll_btns);
			holder.rl_callphone=(RelativeLayout)view.findViewById(R.id.rl_callphone);
			holder.tv_callphone=(TextView)view.findViewById(R.id.tv_callphone);
			holder.cancelOrder=(Button)view.findViewById(R.id.taskdetail_order_cancel);
			holder.orderTail=(Button)view.findViewById(R.id.btn_order_tail);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		// Every listener below captures this object and is set again on each bind, so a recycled
		// row always acts on its current item.
		final JSONObject obj=list.get(position);
		String actionInfo=obj.optString("order_action_info");
		// Shows id and order_num joined by a dash, e.g. id 12 and order_num 3 give "12-3".
		// optString yields an empty string for missing keys, so a missing field prints as blank.
		holder.order_number.setText("订单号  "+obj.optString("id")+"-"+obj.optString("order_num"));
		holder.weight.setText("货物重量  "+obj.optString("weight"));
		// Any value other than "orderForm" selects the call-shipper mode.
		if(!from.equals("orderForm")){
			holder.ll_btns.setVisibility(View.GONE);
			holder.rl_callphone.setVisibility(View.VISIBLE);
			holder.tv_callphone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View contentView=LayoutInflater.from(context).inflate(R.layout.popupwindow_receiver_order, null);
					// The popup is full-screen and focusable. The translucent black background
					// dims everything around the dialog content.
					final PopupWindow phonePopup=new PopupWindow(contentView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,true);
					phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
					TextView tv_popup_phone_num=(TextView)contentView.findViewById(R.id.tv_popup_phone_num);
					TextView tvServiceCancel=(TextView)contentView.findViewById(R.id.tv_popup_phone_cancel);
					TextView tvServiceSure=(TextView)contentView.findViewById(R.id.tv_popup_phone_sure);
					tv_popup_phone_num.setText(obj.optString("shipper_mobile"));
					tvServiceSure.setText("拨打");
					phonePopup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
					tvServiceCancel.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v){
							if (phonePopup.isShowing()) {
								phonePopup.dismiss();
							}
						}
					});
					tvServiceSure.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if (phonePopup.isShowing()) {
								phonePopup.dismiss();
							}
							// ACTION_CALL dials straight away rather than opening the dialer, so
							// the app needs the CALL_PHONE permission.
							Intent intent = new Intent();  
							intent.setAction(Intent.ACTION_CALL);  
							intent.setData(Uri.parse("tel:"+obj.optString("shipper_mobile")));  
							context.startActivity(intent); 
						}
					});
				}
			});
		}else{
			holder.ll_btns.setVisibility(View.VISIBLE);
			holder.rl_callphone.setVisibility(View.GONE);
			String stateOrderInfo=obj.optString("order_status_info");
			// A missing status (empty string) is treated like the early states. The action button
			// shows, and cancel appears only for the not-yet-loaded state.
			if(stateOrderInfo.equals("")||stateOrderInfo.equals("等待接单")
				||stateOrderInfo.equals("未装车")||stateOrderInfo.equals("已装车")){
				holder.taskdetail_orderstatus_tv.setVisibility(View.INVISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.cancelOrder.setVisibility("未装车".equals(stateOrderInfo)?View.VISIBLE:View.GONE);
			}else if(stateOrderInfo.equals("已卸货")){
				holder.taskdetail_orderstatus_tv.setText(stateOrderInfo);
				holder.taskdetail_orderstatus_tv.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.INVISIBLE);
				holder.cancelOrder.setVisibility(View.GONE);
			}else{
				holder.taskdetail_orderstatus_tv.setVisibility(View.INVISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.cancelOrder.setVisibility(View.GONE);
			}
			// The button label is the server's action text. Actions mentioning payment or
			// completion are greyed out and made non-clickable.
			holder.status.setText(actionInfo);
			if(actionInfo.contains("付款")||actionInfo.contains("完成")){
				holder.status.setBackgroundResource(R.drawable.order_timeline_img);
				holder.status.setTextColor(Color.GRAY);
				holder.status.setClickable(false);
			}else{
				holder.status.setBackgroundResource(R.drawable.order_status_img);
				holder.status.setTextColor(Color.rgb(239,129,27));
				// An unload action opens the confirmation screen with request code 1, passing the
				// order id and position. Every other action goes through the confirm popup.
				holder.status.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the action text at click time, so a change written into the list
						// by dealTaskGroupClick after binding is respected.
						if(list.get(position).optString("order_action_info").contains("卸货")){
							Intent intent=new Intent(context,UnloadGoodsConfirm_Activity.class);
							Bundle bundle=new Bundle();
							bundle.putString("order_id", obj.optString("id"));
							bundle.putInt("position", position);
							intent.putExtras(bundle);
							((Activity) context).startActivityForResult(intent, 1);
						}else{
							showDialog("other",obj,position);
						}
					}
				});
			}
			//点击订单尾款
			holder.orderTail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Balance payment opens a plain activity with only the order id, whatever the
					// order's state.
					Intent intent=new Intent(context,OrderTailActivity.class);
					intent.putExtra("order_id", obj.optString("id"));
					context.startActivity(intent);
				}
			});
			//取消订单
			holder.cancelOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog("cancel",obj,position);
				}
			});
		
		}
		return view;
	}
	
	/**
	 * Reuses the receiver-order popup layout, turning its phone-number field into the title. Only
	 * "other" and "cancel" are handled. Any other action shows an empty title, and confirming it
	 * just closes the popup.
	 */
	private void showDialog(final String action,final JSONObject obj,final int position){
		View contentView=LayoutInflater.from(context).inflate(R.layout.popupwindow_receiver_order, null);
		final PopupWindow confirmPopup=new PopupWindow(contentView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,true);
		confirmPopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		TextView tv_title=(TextView)contentView.findViewById(R.id.tv_popup_phone_num);
		TextView tvServiceCancel=(TextView)contentView.findViewById(R.id.tv_popup_phone_cancel);
		TextView tvServiceSure=(TextView)contentView.findViewById(R.id.tv_popup_phone_sure);
		tvServiceSure.setText("确定");
		if("other".equals(action)){
			tv_title.setText("你确定处理此订单吗？");
		}else if("cancel".equals(action)){
			tv_title.setText("你确定取消此订单吗？");
		}
		tvServiceCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if (confirmPopup.isShowing()) {
					confirmPopup.dismiss();
				}
			}
		});
		tvServiceSure.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the request starts, so a second tap cannot send it
				// twice from this dialog.
				if (confirmPopup.isShowing()) {
					confirmPopup.dismiss();
				}
				if("other".equals(action)){
					dealTaskGroupClick(obj,position);
				}else if("cancel".equals(action)){
					cancelOrder(obj.optString("id"));
				}
			}
		});
		confirmPopup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
	}
	
	//取消订单
	private void cancelOrder(String orderId){
		// Credentials are read at call time and fall back to empty strings when absent.
		String userId=SpUtil.getString("user_id", "");
		String access_token=SpUtil.getString("access_token", "");
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("access_token", access_token);
		params.addBodyParameter("order_id",orderId);
		http.send(HttpRequest.HttpMethod.POST, Contants.ORDER_CANCEL,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					// A positive code means success, and then the hosting Activity is closed. JSON
					// parse errors are only printed and give no toast.
					RpcResult result=RpcResult.parsing(new JSONObject(response.result));
					int code=result.getCode();
					if(code > 0){
						ToastUtils.showToast("取消成功");
						((Activity) context).finish();
					}else{
						ToastUtils.showToast("取消失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 合同类型订单分组的点击事件
	 */
	public void dealTaskGroupClick(final JSONObject obj, final int position){
		// Sends both the order id and its sub-order code, so the server can act on the specific
		// sub-order shown in this row.
		String userId=SpUtil.getString("user_id", "");
		String access_token=SpUtil.getString("access_token", "");
		String url=Contants.CONTRACT_ORDER_DEAL;
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("access_token", access_token);
		params.addBodyParameter("order_id", obj.optString("id"));//订单ID号
		params.addBodyParameter("order_code", obj.optString("order_code"));//订单子单号
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e(exception.toString());
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					// The data body carries the order's new status, action and sub-order code.
					// This local obj shadows the parameter of the same name.
					ResultMessage result = JSONParseUtils.ParseJSONObj(new JSONObject(response.result));
					JSONObject obj = result.getDataBody();
					// Only on a positive code are the three fields written into the list's object.
					// The next getView then binds the new values, e.g. colour and visibility,
					// which the partial refresh below does not touch. The server message is shown
					// whether or not the call succeeded.
					if (result.getCode() > 0){
						JSONObject row=list.get(position);
						row.put("order_status_info",obj.optString("order_status_info"));
						row.put("order_action_info",obj.optString("order_action_info"));
						row.put("order_code",obj.optString("order_code"));
						refreshListViewItem(position,obj.optString("order_action_info"));
					}
					ToastUtils.showLongToast(result.getResultMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	/**
	 * 动态更新ListView对应条目里内容
	 * @param position
	 */
	private void refreshListViewItem(int position,String orderState){
		// Adds one to the adapter position before comparing it with the ListView's visible range.
		// For example, position 4 becomes 5, and with first visible position 3 the child index is
		// 5 - 3 = 2.
		position+=+1;
		int firstPos=listview.getFirstVisiblePosition();
		int lastPos=listview.getLastVisiblePosition();
		// Rows off screen are skipped, and getView picks up the updated JSON when they scroll back
		// in.
		if(position>=firstPos&&position<=lastPos){
			View view=listview.getChildAt(position-firstPos);
			// Changes only the button text. Clickability, colour and the status label wait for the
			// next full bind.
			if (view.getTag() instanceof ViewHolder){
				ViewHolder vh=(ViewHolder)view.getTag();
				vh.status.setText(orderState);
			}
		}
	}
	
	
	/**
	 * Holds the row views found once at inflation so rebinding and refreshListViewItem avoid
	 * repeated findViewById calls.
	 */
	@SuppressWarnings("unused")
	class ViewHolder{
		TextView order_number,weight,taskdetail_orderstatus_tv;
		Button status,cancelOrder,orderTail;
		LinearLayout ll_btns;
		RelativeLayout rl_callphone;
		TextView tv_callphone;
	}
	
	
}
