/*
 * Shows freight orders as list rows and gates each row action behind a login check and a
 * server-side driver authentication check. getView binds a recycled row through GroupViewHolder
 * and attaches click listeners that capture that row's Order and position. A click runs
 * loadAuthStateInfo, which posts to the auth-status endpoint and maps the returned state onto one
 * AuthState subclass whose deal() shows a prompt, a toast or an activity. Every prompt reuses the
 * single phonePopup built in the constructor, so each state rewrites its text and both button
 * listeners before the user can press them. Accepting an order calls dealTaskGroupClick, which
 * lowers the row's available count and opens the new order's detail screen.
 */
package com.dorvozo.freight.driver.frame.taskIndex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.activity.authDriver.AuthDriverActivity;
import com.dorvozo.freight.driver.activity.taskDetail.ReceiveContactDetailActivity;
import com.dorvozo.freight.driver.activity.taskDetail.TaskDetailActivity;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase.HttpCallBack;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.speech.util.LogUtils;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.utils.NaviHelper;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.dorvozo.freight.widget.MutipluTextView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskIndexAdapter extends BaseAdapter{

	/** 上下文*/
	private Context mContext;
	/** 任务列表*/
	public List<Order> mTaskList;

	/**
	 * Message and button views inside contentView, shared by every AuthState; each deal() sets
	 * their text and listeners afresh.
	 */
	private TextView tv_popup_phone_num, tvServiceCancel, tvServiceSure;
	private PopupWindow phonePopup;
	private View contentView;
	
	Handler handler = new Handler();
	PullToRefreshListView listview;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            任务列表
	 */
	public TaskIndexAdapter(Context context, List<Order> list, PullToRefreshListView listview) {
		this.mContext = context;
		this.mTaskList = list;
		this.listview = listview;
		
		// Inflated once and reused for every row and every prompt, rather than building a dialog
		// per click.
		contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_receiver_order, null);
		// Full-size and focusable, so while it is shown it covers the screen and takes input.
		phonePopup = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// Translucent black backdrop behind the prompt.
		phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		
		tv_popup_phone_num = (TextView) contentView.findViewById(R.id.tv_popup_phone_num);
		tvServiceCancel = (TextView) contentView.findViewById(R.id.tv_popup_phone_cancel);
		tvServiceSure = (TextView) contentView.findViewById(R.id.tv_popup_phone_sure);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list can exist before any data arrives.
		return mTaskList != null ? mTaskList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mTaskList != null ? mTaskList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses the same group layout; getGroupView does the real work.
		return getGroupView(position, convertView, parent);
	}

	private View getGroupView(final int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder;

		// The usual view-holder pattern: inflate and look up child views only for a new row, then
		// reuse the holder stored in the tag.
		if (convertView == null) {
			holder = new GroupViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.task_index_cell_group, parent, false);
			holder.fromAddressView = (TextView) convertView.findViewById(R.id.task_from_address);
			holder.toAddressView = (TextView) convertView.findViewById(R.id.task_to_address);
			holder.goodsNameView = (TextView) convertView.findViewById(R.id.taskindex_goods_name_tv);
			holder.contract_number = (TextView) convertView.findViewById(R.id.contract_number);
			holder.weight_unit_price_tv = (TextView) convertView.findViewById(R.id.taskindex_unit_price);
			holder.taskindex_remark_tv = (TextView) convertView.findViewById(R.id.taskindex_remark_tv);
			holder.receiver_order = (TextView) convertView.findViewById(R.id.receiver_order);
			holder.total_order_num = (MutipluTextView) convertView.findViewById(R.id.total_order_num);
			holder.aviliable_order_num = (MutipluTextView) convertView.findViewById(R.id.aviliable_order_num);
			holder.call_phone = (ImageView) convertView.findViewById(R.id.call_phone);
			holder.wuliu_info_text = (TextView) convertView.findViewById(R.id.wuliu_info_text);
			holder.uploading_date = (TextView) convertView.findViewById(R.id.uploading_date);
			holder.uploading_time = (TextView) convertView.findViewById(R.id.uploading_time);
			holder.downloading_time = (TextView) convertView.findViewById(R.id.downloading_time);
			holder.task_from_lay = (LinearLayout) convertView.findViewById(R.id.task_from_lay);
			holder.task_to_lay = (LinearLayout) convertView.findViewById(R.id.task_to_lay);
			holder.task_from_gps = (ImageView) convertView.findViewById(R.id.task_from_gps);
			holder.task_to_gps = (ImageView) convertView.findViewById(R.id.task_to_gps);
			holder.tv_todetail = (TextView) convertView.findViewById(R.id.tv_todetail);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Listeners below are set again on every bind, because a recycled row must act on its new
		// order and position, not on the ones it last showed.
		final Order task = mTaskList.get(position);
		holder.setOrder(task);
		// The remaining time is split into minutes and seconds for the priority notice, e.g. 125
		// gives 2 and 5; zero or less shows the plain label.
		if(task.getRemainingTime()>0){
			holder.wuliu_info_text.setText("来自物流公司的订单, 您有"+task.getRemainingTime()/60+"分"+task.getRemainingTime()%60+"秒的优先权");
		}else{
			holder.wuliu_info_text.setText("来自物流公司的订单");
		}
		holder.task_from_gps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Casting mContext to Activity means the adapter must be built with an Activity
				// context.
				new NaviHelper((Activity) mContext).jump2Nav(task.getFrom_address(), task.getFrom_city());
			}
		});
		holder.task_to_gps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new NaviHelper((Activity) mContext).jump2Nav(task.getTo_address(), task.getTo_city());
			}
		});
		holder.call_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not logged in goes straight to the login prompt without a network call; logged
				// in asks the server for the auth state first.
				if(CommonUtils.isLogin(false)){
					loadAuthStateInfo(task, position, PassState.CALL_PHONE);
				}else{
					AuthState as = new NotLoginState();
					as.deal();
				}
			}
		});
		holder.receiver_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same gate as the phone icon, but a passed check leads to the accept-order
				// prompt.
				if(CommonUtils.isLogin(false)){
					loadAuthStateInfo(task, position, PassState.RECEIVE);
				}else{
					AuthState as = new NotLoginState();
					as.deal();
				}
			}
		});
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap anywhere else on the row leads to the contract detail screen once both
				// checks pass.
				if(CommonUtils.isLogin(false)){
					loadAuthStateInfo(task, position, PassState.ORDER_DETAIL);
				}else{
					AuthState as = new NotLoginState();
					as.deal();
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds a row's child views so a recycled row is rebound without repeated findViewById calls.
	 */
	public class GroupViewHolder {

		public TextView fromAddressView;
		public TextView toAddressView;
		public TextView goodsNameView;
		public TextView contract_number;
		public TextView weight_unit_price_tv;
		public TextView taskindex_remark_tv;
		public TextView uploading_date;
		public TextView downloading_time;
		public TextView uploading_time;
		public TextView receiver_order;
		public MutipluTextView total_order_num;
		public MutipluTextView aviliable_order_num;
		public ImageView call_phone;
		public TextView wuliu_info_text;
		public LinearLayout task_from_lay,task_to_lay;
		public ImageView task_from_gps,task_to_gps;
		public TextView tv_todetail;

		/**
		 * Writes one order's fields into the row and sets the accept button's state from the
		 * available count.
		 */
		public void setOrder(Order order) {
			String unitPrice = order.getUnitPrice().toString().trim();
			// Keeps only the part of the price before the first dot, e.g. "12.50" shows as "12".
			String[] priceParts = unitPrice.split("\\.");
			weight_unit_price_tv.setText("运费单价  " + priceParts[0]);
			fromAddressView.setText(order.getFrom_address());
			toAddressView.setText(order.getTo_address());
			goodsNameView.setText(order.getGoods_type());
			contract_number.setText("合同号  " + order.getContractId());
			// An empty remark is replaced on the Order itself, so later binds of the same object
			// see the placeholder text.
			if (order.getRemark() == null || TextUtils.isEmpty(order.getRemark())) {
				order.setRemark("无");
			}
			taskindex_remark_tv.setText("备注  " + order.getRemark());
			total_order_num.setmultipleTextSize("此合同订单共"+order.getTotal_order_num()+"条，",6,2,Color.RED,30);
			aviliable_order_num.setmultipleTextSize(order.getDeal_available_num() + "条可接单",0,4,Color.RED,30);
			uploading_date.setText(order.getLoadingDate());
			uploading_time.setText(order.getLoadingTime());
			downloading_time.setText(order.getDownloadingTime());
			// Only the exact string "0" greys out and disables the accept button; any other value
			// re-enables it, which a recycled row needs after showing a full order.
			if(order.getDeal_available_num().equals("0")){
				receiver_order.setBackgroundColor(Color.parseColor("#cbcccc"));
				receiver_order.setClickable(false);
				receiver_order.setEnabled(false);
			}else{
				receiver_order.setBackgroundColor(Color.parseColor("#e42c26"));
				receiver_order.setClickable(true);
				receiver_order.setEnabled(true);
			}
		}
	}

	/**
	 * Asks the server to accept one order under the given contract, then updates the local row and
	 * opens the new order.
	 */
	public void dealTaskGroupClick(Order order, final int position) {
		String userId = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");
		String url = Contants.ORDER_DELIVERY;
		HttpData httpData = new HttpData(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", access_token);
		// The server is sent only the contract id; which order is created comes back in the
		// response body.
		params.put("contract_id", order.getContractId());
		httpData.initRequest(HttpMethod.POST, url, new HttpCallBack() {

			@Override
			public void onSuccess(RpcResult result) {
				ToastUtils.showLongToast(result.getMessage());
				Map<String, Object> db = result.getDatabody();
				// Re-reads the row at position rather than using the order argument, and lowers
				// its count by one, e.g. "3" becomes "2", before refreshing the list.
				Order order = mTaskList.get(position);
				int num = Integer.valueOf(order.getDeal_available_num()) - 1;
				order.setDeal_available_num(num + "");
				notifyDataSetChanged();
				
				Intent in = new Intent(mContext, TaskDetailActivity.class);
				// The response body must hold order_num and order_id; order_id is parsed as a Long
				// and passed to TaskDetailActivity.
				String orderNum = db.get("order_num").toString();
				order.setOrderNum(orderNum);
				in.putExtra("orderId", Long.valueOf(db.get("order_id").toString()));
				mContext.startActivity(in);
			}

			@Override
			public void onFailure(HttpException ex, String msg) {
				LogUtils.e(msg.toString());
			}

			@Override
			public void onError(RpcResult rpcResult) {

			}
		});
		httpData.doSend(params, true);
	}

	/**
	 * format
	 * 
	 * @param time
	 * @return
	 */
	public String toTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		long millis = time * 1000;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return formatter.format(calendar.getTime());
	}

	/**
	 * goTo is one of the PassState constants and is only used if the server reports a passed
	 * check.
	 */
	private void loadAuthStateInfo(final Order order, final int position, final int goTo){
		if(CommonUtils.isLogin(false)){
			String Access_token = SpUtil.getString("access_token", "");
			HttpData http = new HttpData(mContext);
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", SpUtil.getString("user_id", ""));
			params.put("access_token", Access_token);
			http.initRequest(HttpMethod.POST, Contants.AUTH_STATUS, new HttpCallBack() {

				@Override
				public void onSuccess(RpcResult result) {
					Map<String, Object> db = result.getDatabody();
					// The status is matched as an exact string against the known values; any other
					// value leaves as null.
					String state = db.get("auth_state").toString();
					AuthState as = null;
					if(state.equals("审核中")){
						as = new AuthingState();
					}else if(state.equals("审核不通过")|| state.equals("未认证")){
						as = new NotPassState();
					}else if(state.equals("审核通过")){
						as = new PassState(order, position, goTo);
					}
					// An unrecognised status falls through to a connection-failure toast instead
					// of any action.
					if(as != null){
						as.deal();
					}else{
						ToastUtils.showLongToast("网络连接失败");
					}
				}

				@Override
				public void onFailure(HttpException ex, String msg) {
				}

				@Override
				public void onError(RpcResult rpcResult) {
				}
			});
			http.doSend(params, true);
		}
	}

	
	/**
	 * One subclass per auth outcome; deal() runs that outcome's user-facing response.
	 */
	abstract class AuthState{
		public abstract void deal();
	}
	
	class NotLoginState extends AuthState{
		@Override
		public void deal() {
			String userId = SpUtil.getString("user_id", "");
			// Checks the stored user id and login flag again; if both say logged in, nothing is
			// shown.
			if (!TextUtils.isEmpty(userId) && SpUtil.getBoolean("login_status", false)) {
			} else {
				tv_popup_phone_num.setText("登录后才可继续操作");
				tvServiceSure.setText("去登录");
				// The popup is shown before its listeners are set; this works because taps arrive
				// only after deal() returns on the same thread.
				phonePopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
				tvServiceCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (phonePopup.isShowing()) phonePopup.dismiss();
					}
				});
				tvServiceSure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (phonePopup.isShowing()) phonePopup.dismiss();
						((Activity)mContext).startActivityForResult(new Intent(mContext, Login_Activity.class), 0);
					}
				});
			}
		}
	}
	
	class AuthingState extends AuthState{
		@Override
		public void deal() {
			// Closes any open prompt so only the review-pending toast is shown.
			if(phonePopup.isShowing()){
				phonePopup.dismiss();
			}
			ToastUtils.showToast("您的认证申请正在审核中，审核通过后才可进行操作");
		}
	}
	
	/**
	 * Carries the clicked row's order, position and intended action so deal() can finish what the
	 * user started.
	 */
	class PassState extends AuthState{
		private Order order;
		private int position;
		private int goTo;
		/**
		 * Values passed as goTo from the three click listeners in getGroupView.
		 */
		public static final int CALL_PHONE = 1;
		public static final int ORDER_DETAIL = 2;
		public static final int RECEIVE = 3;
		public PassState(Order order, int position, int goTo) {
			this.order = order;
			this.position = position;
			this.goTo = goTo;
		}
		@Override
		public void deal() {
			switch(goTo){
			case CALL_PHONE:
			{
				tv_popup_phone_num.setText("确定拨打电话吗?");
				tvServiceSure.setText("拨打");
				tvServiceCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (phonePopup.isShowing())
							phonePopup.dismiss();
					}
				});
				tvServiceSure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (phonePopup.isShowing())
							phonePopup.dismiss();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						// ACTION_DIAL only opens the dialer with the shipper's number filled in;
						// the user still places the call.
						intent.setData(Uri.parse("tel:" + order.getShipper().getShipper_phone()));
						mContext.startActivity(intent);
					}
				});
				phonePopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
			}
			break;
			case ORDER_DETAIL:
				// Reads the order from the list at position rather than using the stored order
				// field.
				Order obj = mTaskList.get(position);
				Intent intent = new Intent(mContext,
						ReceiveContactDetailActivity.class);
				intent.putExtra("order", obj);
				// The extra tells the detail screen which entry point opened it.
				intent.putExtra("from", "receiveForm");
				mContext.startActivity(intent);
				break;
			case RECEIVE:
			{
				tv_popup_phone_num.setText("确定接此单吗?");
				tvServiceSure.setText("确定");
				tvServiceCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (phonePopup.isShowing()) {
							phonePopup.dismiss();
						}
					}
				});

				tvServiceSure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (phonePopup.isShowing()) {
							phonePopup.dismiss();
						}
						// Records an analytics event before the accept request is sent.
						MobclickAgent.onEvent(mContext, "200");
						dealTaskGroupClick(order, position);
					}
				});
				phonePopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
			}
				break;
			}
		}
	}
	
	class NotPassState extends AuthState{
		@Override
		public void deal() {
			// Dismisses first so that showAtLocation is not called on a popup that is already
			// showing.
			if(phonePopup.isShowing()){
				phonePopup.dismiss();
			}
			// Used both for a failed review and for a driver who never applied; confirm opens the
			// authentication screen.
			tv_popup_phone_num.setText("认证后才可继续操作");
			tvServiceSure.setText("去认证");
			phonePopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
			tvServiceCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					if (phonePopup.isShowing()) phonePopup.dismiss();
				}
			});
			tvServiceSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (phonePopup.isShowing()) phonePopup.dismiss();
					Intent intent = new Intent(mContext, AuthDriverActivity.class);
					((Activity)mContext).startActivity(intent);
				}
			});
		}
	}
}
