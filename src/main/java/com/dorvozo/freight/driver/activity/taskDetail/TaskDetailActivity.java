/*
 * Shows one freight order to a driver and lets them act on it: view route, prices, contacts and
 * the weighbridge voucher, cancel an order not yet loaded, confirm loading, or start unloading.
 * The order arrives as a serialized intent extra, or is fetched by id through getOrder and rebuilt
 * by parseOrder. setData2View and initButtons then copy the shared order field onto the views, and
 * both are rerun after each refetch or state change. Loading runs showDialog,
 * checkAuthStatus(true), load and dealTaskGroupClick, each a POST whose success callback starts
 * the next step. Unloading runs unload and checkAuthStatus(false), then opens the
 * unload-confirmation screen, whose result comes back through onActivityResult. While a request is
 * pending, the cancel and action buttons are made unclickable and the callbacks restore them.
 */
package com.dorvozo.freight.driver.activity.taskDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.ComplaintActivity;
import com.dorvozo.freight.driver.activity.OrderFormActivity;
import com.dorvozo.freight.driver.activity.OrderTailActivity;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.bean.Shipper;
import com.dorvozo.freight.driver.bean.Task_state;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase.HttpCallBack;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.thirdpart.smartimageview.SmartImageView;
import com.dorvozo.freight.utils.DensityUtil;
import com.dorvozo.freight.utils.DialUtil;
import com.dorvozo.freight.utils.NaviHelper;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情
 * 
 */
public class TaskDetailActivity extends Activity implements OnClickListener, OnRefreshListener<ScrollView> {
	private View popupMenuView;
	private PopupWindow popupMenu;
	ImageView left_btn, down_arrows;

	TextView right_btn, title, task_status, other_info_tv;

	/**
	 * Treats time as seconds, scales it to milliseconds and prints only minutes and seconds in the
	 * default time zone; with a whole-hour offset, 125 gives "02:05" and 3725 also gives "02:05",
	 * because whole hours are dropped.
	 */
	public String toTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		long curTime = time * 1000;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curTime);
		return formatter.format(calendar.getTime());
	}

	private TextView task_details_coalprice;

	private Context mContext;

	private String user_id;
	@ViewInject(R.id.task_from_address)
	private TextView task_from_address;
	@ViewInject(R.id.task_to_address)
	private TextView task_to_address;
	TextView taskdetail_unit_price;
	TextView taskdetail_tuhaolv;
	@ViewInject(R.id.task_details_weight)
	private TextView task_details_weight;
	@ViewInject(R.id.taskdetail_loadingtruck_freight)
	private TextView taskdetail_loadingtruck_freight; 
	@ViewInject(R.id.taskdetail_uploadingtruck_freight)
	private TextView taskdetail_uploadingtruck_freight; 
	TextView task_details_remark;
	@ViewInject(R.id.taskdetail_truck_size)
	private TextView taskdetail_truck_size; // 车长要求
	@ViewInject(R.id.taskdetail_truck_type)
	private TextView taskdetail_truck_type; // 车型要求。
	@ViewInject(R.id.task_from_gps)
	private ImageView task_from_gps;
	@ViewInject(R.id.task_to_gps)
	private ImageView task_to_gps;
	@ViewInject(R.id.task_detail_sender)
	private TextView task_detail_sender;
	@ViewInject(R.id.task_detail_accepter)
	private TextView task_detail_accepter;
	@ViewInject(R.id.sender_phone_img)
	private ImageView sender_phone_img;
	@ViewInject(R.id.accepter_phone_img)
	private ImageView accepter_phone_img;
	@ViewInject(R.id.goods_type)
	private TextView goods_type;
	@ViewInject(R.id.uploading_date)
	private TextView uploading_date;
	@ViewInject(R.id.uploading_time)
	private TextView uploading_time;
	@ViewInject(R.id.downloading_time)
	private TextView downloading_time;
	private TextView tv_title, tvServiceCancel, tvServiceSure;

	@ViewInject(R.id.taskdetail_order_cancel)
	private Button taskdetail_order_cancel;
	@ViewInject(R.id.taskdetail_orderstatus_tv)
	private TextView taskdetail_orderstatus_tv;
	@ViewInject(R.id.taskdetail_suborder_status_btn)
	private Button taskdetail_suborder_status_btn;
	private String access_token;
	LinearLayout task_detail_lay4, other_lay, task_detail_senderlay, task_detail_accepterlay;
	TextView task_details_bottom;
	Task_state task_state;
	/**
	 * True while the extra-info section task_detail_lay4 is expanded; only the other_lay case in
	 * onClick flips it, and it keeps the arrow icon and label in step.
	 */
	boolean otherInfoStatus = false;
	@ViewInject(R.id.order_number)
	private TextView order_number;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.user_img)
	private ImageView user_img;
	@ViewInject(R.id.call_phone)
	private Button call_phone;
	/**
	 * Shared by the confirmation dialog built in showDialog and the customer-service dialog built
	 * in onClick; the field holds whichever was created last.
	 */
	private PopupWindow phonePopup;

	int currPageNum = 1;

	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;

	private PullToRefreshScrollView sv_task_detail;
	/**
	 * Caller marker from the intent; "orderForm" makes onBackPressed hand a result back instead of
	 * opening the order list.
	 */
	String from = "";
	@ViewInject(R.id.btn_order_tail)
	private Button btn_order_tail; // 订单追踪
	int clickType = 1;
	/**
	 * Defaults to -1 when the intent has no "orderId"; onCreate overwrites it from the order when
	 * one was passed.
	 */
	private long orderId;
	/**
	 * The order on screen. getOrder replaces it wholesale, the action callbacks change it in
	 * place, and onBackPressed hands it back to the caller.
	 */
	private Order order;
	int creatTime = 0;
	private ImageLoader mImageLoader;

	private LayoutInflater inflater;
	private Button btn_cancel;

	// 图片地址
	private String voucherUrl;
	// 代金券信息
	@ViewInject(R.id.ll_orderstatus)
	private LinearLayout ll_orderstatus;
	@ViewInject(R.id.rl_voucher_info)
	private RelativeLayout rl_voucher_info;
	@ViewInject(R.id.tv_send_weight_value)
	private TextView tv_send_weight_value;
	@ViewInject(R.id.tv_receive_weight_value)
	private TextView tv_receive_weight_value;
	@ViewInject(R.id.tv_voucher_num)
	private TextView tv_voucher_num;
	@ViewInject(R.id.tv_remark_value)
	private TextView tv_remark_value;
	@ViewInject(R.id.iv_voucher)
	private SmartImageView iv_voucher;

	@ViewInject(R.id.btn_kefu)
	private Button btn_kefu;
	/**
	 * List index supplied by the caller and echoed back in results, so the caller can find which
	 * row changed; -1 if absent.
	 */
	private int position;
	/**
	 * Sent with getOrder only; -1 when the intent has none.
	 */
	private long message_id;

	/**
	 * Reads the session credentials and intent extras before building views, then either shows the
	 * passed order at once or waits for getOrder to fetch it. The voucher lookup starts in both
	 * cases.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		user_id = SpUtil.getString("user_id", "");
		access_token = SpUtil.getString("access_token", "");
		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra("order");
		from = intent.getStringExtra("from");
		orderId = intent.getLongExtra("orderId", -1);
		position = intent.getIntExtra("position", -1);
		message_id = intent.getLongExtra("message_id", -1);

		// Must come before initView, because the annotation injection and every findViewById call
		// need the inflated layout.
		setContentView(R.layout.activity_task_detail);
		mImageLoader = SpUtil.initImageLoader(this, mImageLoader, "test");
		initView();

		creatTime = 0;
		// Without a passed order, nothing is shown and the buttons stay unconfigured until
		// getOrder succeeds and runs setData2View and initButtons itself.
		if (order == null) {// 先从服务器先获取order对象
			getOrder();
		} else {
			setData2View();
			// Keeps the numeric id in step with the passed order, so getVoucher below and later
			// fallbacks use the same id.
			orderId = Long.parseLong(order.getOrderId());
		}
		// When no order was passed, this uses the intent's orderId, which is -1 if that extra was
		// missing too.
		getVoucher(orderId + "");

	}

	/**
	 * The analytics session calls in onResume and onPause are paired, so the time spent on this
	 * screen is counted.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		ViewUtils.inject(this);
		initButtons();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		task_details_bottom = (TextView) findViewById(R.id.task_details_bottom);
		sv_task_detail = (PullToRefreshScrollView) findViewById(R.id.sv_task_detail);
		other_info_tv = (TextView) findViewById(R.id.other_info_tv);
		title = (TextView) findViewById(R.id.title);
		left_btn = (ImageView) findViewById(R.id.left_btn);
		title.setText("订单详情");
		left_btn.setOnClickListener(this);

		Drawable menudraw = getResources().getDrawable(R.drawable.dian);
		/// 这一步必须要做,否则不会显示.
		menudraw.setBounds(0, 0, menudraw.getMinimumWidth(), menudraw.getMinimumHeight());
		right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setCompoundDrawables(menudraw, null, null, null);
		right_btn.setOnClickListener(this);

		// Lets long addresses wrap instead of being cut off on one line.
		task_from_address.setSingleLine(false);
		task_to_address.setSingleLine(false);
		taskdetail_unit_price = (TextView) findViewById(R.id.taskdetail_unit_price);
		taskdetail_tuhaolv = (TextView) findViewById(R.id.taskdetail_tuhaolv);
		task_details_remark = (TextView) findViewById(R.id.task_details_remark);
		task_details_coalprice = (TextView) findViewById(R.id.task_details_coalprice);
		task_detail_lay4 = (LinearLayout) findViewById(R.id.task_detail_lay4);
		other_lay = (LinearLayout) findViewById(R.id.other_lay);
		task_detail_senderlay = (LinearLayout) findViewById(R.id.task_detail_senderlay);
		task_detail_accepterlay = (LinearLayout) findViewById(R.id.task_detail_accepterlay);
		task_status = (TextView) findViewById(R.id.task_status);
		down_arrows = (ImageView) findViewById(R.id.down_arrows);
		sender_phone_img.setOnClickListener(this);
		accepter_phone_img.setOnClickListener(this);
		other_lay.setOnClickListener(this);
		user_img.setOnClickListener(this);
		down_arrows.setOnClickListener(this);
		call_phone.setOnClickListener(this);
		task_from_gps.setOnClickListener(this);
		task_to_gps.setOnClickListener(this);
	}

	/**
	 * Derives which action buttons are visible and what they say from the order's status, action
	 * text and deleted flag. It does nothing while order is null, so it is safe to call before
	 * getOrder returns and again after every state change.
	 */
	private void initButtons() {
		if (order != null) {
			String status = order.getOrder_status();
			String actionInfo = order.getActionInfo();

			btn_order_tail.setOnClickListener(this);
			// Cancelling is offered only before loading ("未装车") and only for orders not already
			// deleted.
			if (("未装车".equals(status)) && (!order.isDeleted())) {
				taskdetail_order_cancel.setVisibility(View.VISIBLE);
				taskdetail_order_cancel.setOnClickListener(this);
			} else {
				taskdetail_order_cancel.setVisibility(View.GONE);
			}
			// Only the two confirm actions, load and unload, become a tappable button labelled
			// with the server text; any other action text is shown as plain status.
			if ("确认装车".equals(actionInfo) || "确认卸货".equals(actionInfo)) {
				taskdetail_orderstatus_tv.setText("");
				taskdetail_suborder_status_btn.setVisibility(View.VISIBLE);
				taskdetail_suborder_status_btn.setText(actionInfo);
				taskdetail_suborder_status_btn.setOnClickListener(this);
			} else {
				taskdetail_orderstatus_tv.setText(order.getActionInfo());
				taskdetail_suborder_status_btn.setVisibility(View.GONE);
			}
			// A deleted order overrides the branches above: the action button is hidden and the
			// status reads cancelled, whatever the action text was.
			if (order.isDeleted()) {
				taskdetail_suborder_status_btn.setVisibility(View.GONE);
				taskdetail_orderstatus_tv.setText("已取消");
			}
			// The customer-service button appears only once the trade is complete ("交易完成").
			btn_kefu.setVisibility("交易完成".equals(actionInfo) ? View.VISIBLE : View.GONE);
			btn_kefu.setOnClickListener(this);
		}
	}

	/**
	 * Asks for confirmation of either cancelling ("cancel") or loading (any other action, passed
	 * as "other"). The caller has already made both action buttons unclickable, and every way out
	 * of the dialog makes them clickable again or hands off to a request that does.
	 */
	private void showDialog(final String action) {
		// The popup view and its cancel and dismiss listeners are built only while phonePopup is
		// null; later calls reuse them.
		if (null == phonePopup) {
			// 加载布局
			View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_receiver_order, null);
			// 实例化popuWindow
			phonePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 设置背景色
			phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			tv_title = (TextView) view.findViewById(R.id.tv_popup_phone_num);
			tvServiceCancel = (TextView) view.findViewById(R.id.tv_popup_phone_cancel);
			tvServiceSure = (TextView) view.findViewById(R.id.tv_popup_phone_sure);
			tvServiceSure.setText("确定");
			// Dismissing, by this button or by the back key, re-enables both action buttons, which
			// the caller disabled before opening the popup.
			phonePopup.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					taskdetail_order_cancel.setClickable(true);
					taskdetail_suborder_status_btn.setClickable(true);
				}
			});
			tvServiceCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (phonePopup.isShowing()) {
						phonePopup.dismiss();
						taskdetail_order_cancel.setClickable(true);
						taskdetail_suborder_status_btn.setClickable(true);
					}
				}
			});

		}
		// Replaced on every call rather than built once, because it captures the action of this
		// particular call.
		tvServiceSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks double taps; only the network callbacks make it clickable again.
				tvServiceSure.setClickable(false);
				// Dismissing fires the dismiss listener, which re-enables both buttons, so the
				// setClickable(false) calls below must come after this.
				if (phonePopup.isShowing()) {
					phonePopup.dismiss();
				}
				if ("other".equals(action)) {
					taskdetail_suborder_status_btn.setText("正在处理...");
					taskdetail_order_cancel.setClickable(false);
					taskdetail_suborder_status_btn.setClickable(false);

					checkAuthStatus(order, position, true);
				} else if ("cancel".equals(action)) {
					cancelOrder(order.getOrderId());
				}
			}
		});
		// Only the title differs between the two uses; the confirm label is always "确定".
		String title = "cancel".equals(action) ? "你确定取消此订单吗？" : "你确定处理此订单吗？";
		tv_title.setText(title);

		// Anchored at the tapped button, which is in the shown window.
		phonePopup.showAtLocation("cancel".equals(action) ? taskdetail_order_cancel : taskdetail_suborder_status_btn, Gravity.CENTER_VERTICAL, 0, 0);

	}

	/**
	 * Final step of loading: posts the order's current state code and, on success, takes the
	 * server's next state code and action text. Later calls therefore advance from the new state.
	 * Only load calls it, after the state check.
	 */
	public void dealTaskGroupClick() {
		taskdetail_order_cancel.setClickable(false);
		taskdetail_suborder_status_btn.setClickable(false);

		HttpData httpData = new HttpData(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("access_token", access_token);
		params.put("order_id", order.getOrderId());
		params.put("order_code", order.getStateCode());
		httpData.initRequest(HttpMethod.POST, Contants.CONTRACT_ORDER_DEAL, new HttpCallBack() {

			@Override
			public void onSuccess(RpcResult rpcResult) {
				Map<String, Object> databody = rpcResult.getDatabody();
				// The button now shows the server's next action, for example the unload prompt, so
				// the next tap follows the unload branch in onClick.
				taskdetail_suborder_status_btn.setText(databody.get("order_action_info").toString());
				order.setStateCode(databody.get("order_code").toString());
				order.setActionInfo(databody.get("order_action_info").toString());
				// Once the server has accepted loading, the cancel button is hidden.
				taskdetail_order_cancel.setVisibility(View.GONE);
				ToastUtils.showToast(rpcResult.getMessage());
				taskdetail_order_cancel.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
			}

			@Override
			public void onFailure(HttpException exception, String arg1) {
				LogUtils.e(exception.toString());
				taskdetail_order_cancel.setClickable(true);
				tvServiceSure.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
				taskdetail_suborder_status_btn.setText(order.getActionInfo());
			}

			@Override
			public void onError(RpcResult rpcResult) {
				taskdetail_order_cancel.setClickable(true);
				tvServiceSure.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
				taskdetail_suborder_status_btn.setText(order.getActionInfo());
			}
		});
		httpData.doSend(params, true);
	}

	/**
	 * Posts a cancellation for orderId. On success it marks the local order cancelled and deleted,
	 * so the flag reaches the caller through onBackPressed, and it hides both action buttons.
	 */
	private void cancelOrder(String orderId) {
		// Records an analytics event before the request is sent.
		MobclickAgent.onEvent(mContext, "204");
		taskdetail_order_cancel.setClickable(false);
		taskdetail_suborder_status_btn.setClickable(false);
		HttpData httpData = new HttpData(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("access_token", access_token);
		params.put("order_id", orderId);
		httpData.initRequest(HttpMethod.POST, Contants.ORDER_CANCEL, new HttpCallBack() {

			@Override
			public void onSuccess(RpcResult rpcResult) {
				ToastUtils.showToast("取消成功");
				order.setOrder_status("已取消");
				order.setDeleted(true);
				taskdetail_orderstatus_tv.setText("已取消");
				taskdetail_order_cancel.setVisibility(View.GONE);
				taskdetail_suborder_status_btn.setVisibility(View.GONE);
				tvServiceSure.setClickable(true);
				taskdetail_order_cancel.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
			}

			@Override
			public void onFailure(HttpException exception, String arg1) {
				LogUtils.e(exception.getMessage());
				taskdetail_order_cancel.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
				tvServiceSure.setClickable(true);
			}

			@Override
			public void onError(RpcResult rpcResult) {
				tvServiceSure.setClickable(true);
				taskdetail_order_cancel.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
			}
		});
		httpData.doSend(params, true);

	}

	/**
	 * Copies the order and its shipper onto the views. It also writes defaults back into the
	 * order: an empty remark becomes "无", and an empty truck size or type becomes "不限". It must
	 * not run while order is null.
	 */
	private void setData2View() {
		user_name.setText(order.getShipper().getShipper_name());
		call_phone.setTag(order.getShipper().getShipper_phone());
		ratingBar.setRating(order.getShipper().getShipperRatingbar());
		order_number.setText("订单号  " + order.getContractId() + "-" + order.getOrderNum());
		goods_type.setText(order.getGoods_type());
		task_from_address.setText(order.getFrom_address());
		task_to_address.setText(order.getTo_address());
		uploading_date.setText(order.getLoadingDate());
		uploading_time.setText(order.getLoadingTime());
		downloading_time.setText(order.getDownloadingTime());
		task_detail_accepter.setText("收货人" + "  " + order.getShipper().getAccepterName());
		task_detail_sender.setText("发货人" + "  " + order.getShipper().getSenderName());
		// Keeps only the integer part: "120.50" splits at the dot into "120" and "50", and
		// "120元/吨" is shown.
		String unitPrice[] = order.getUnitPrice().toString().trim().split("\\.");
		taskdetail_unit_price.setText("运费单价   " + unitPrice[0] + "元/吨");
		taskdetail_tuhaolv.setText("途耗率   " + order.getLoss() + " ‰");
		if (TextUtils.isEmpty(order.getRemark())) {
			order.setRemark("无");
		}
		task_details_remark.setText("备注   " + order.getRemark());
		String coalPrice[] = order.getCoal_price().toString().trim().split("\\.");
		task_details_coalprice.setVisibility(View.VISIBLE);
		task_details_coalprice.setText("煤价   " + coalPrice[0] + "元/吨");
		// An empty weight shows just the unit "吨"; "30.5" shows "30吨".
		task_details_weight.setText("货物重量   " + (TextUtils.isEmpty(order.getUnitWeight()) ? "" : order.getUnitWeight().split("\\.")[0] + "") + "吨");
		if (TextUtils.isEmpty(order.getTruck_size())) {
			order.setTruck_size("不限");
		}
		if (TextUtils.isEmpty(order.getTruck_type())) {
			order.setTruck_type("不限");
		}
		taskdetail_truck_size.setText("车长   " + order.getTruck_size());
		taskdetail_truck_type.setText("车型   " + order.getTruck_type());

		String fare = order.getLoadingFreight();
		// Missing loading or unloading fees are shown as 0; "80.00" shows as "80".
		fare = TextUtils.isEmpty(fare) ? "0" : fare.split("\\.")[0];
		String unloadFee = order.getUploadingFreight();
		unloadFee = TextUtils.isEmpty(unloadFee) ? "0" : unloadFee.split("\\.")[0];
		taskdetail_loadingtruck_freight.setText("装车费用   " + fare + "元/车");
		taskdetail_uploadingtruck_freight.setText("卸车费用   " + unloadFee + "元/车");

		// 获取图片地址
		String imgUrl = order.getShipper().getShipper_usr_img();
		// No image request is made for an empty URL, so the layout's default image stays in place.
		if (!TextUtils.isEmpty(imgUrl)) {
			// The default avatar sits in the background while loading or after a failure; a loaded
			// bitmap is set as the foreground image over it.
			mImageLoader.displayImage(imgUrl, user_img, new ImageLoadingListener() {

				public void onLoadingStarted(String imageUri, View view) {
					user_img.setBackgroundResource(R.drawable.shipper_avatar);
				}

				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					user_img.setBackgroundResource(R.drawable.shipper_avatar);
				}

				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					user_img.setImageBitmap(loadedImage);
				}

				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
		// Pull-to-refresh is switched on only here, so it becomes available once order data has
		// been shown.
		sv_task_detail.setMode(Mode.PULL_FROM_START);
		sv_task_detail.setOnRefreshListener(this);
	}

	/**
	 * 查询代金券
	 * 
	 * @param orderId
	 */
	private void getVoucher(String orderId) {
		// Looks up the voucher (weighbridge ticket) for the order and shows its weights, number,
		// remark and photo. An empty voucher number hides the whole section instead. Failures are
		// only logged, and the section keeps whatever state it had.
		HttpData httpData = new HttpData(getApplicationContext());
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("access_token", access_token);
		param.put("order_id", orderId);
		httpData.initRequest(HttpMethod.POST, Contants.GET_VOUCHER, new HttpCallBack() {

			@Override
			public void onSuccess(RpcResult rpcResult) {
				Map<String, Object> databody = rpcResult.getDatabody();
				String voucherNum = databody.get("voucher_num").toString();
				// 代金券编号为空，则收起代金券
				if (TextUtils.isEmpty(voucherNum)) {
					ll_orderstatus.setVisibility(View.GONE);
					rl_voucher_info.setVisibility(View.GONE);
				} else {
					ll_orderstatus.setVisibility(View.VISIBLE);
					rl_voucher_info.setVisibility(View.VISIBLE);

					String sendWeight = databody.get("send_weight").toString();
					String receiveWeight = databody.get("receive_weight").toString();
					// This local name hides the field, so the field is assigned through
					// TaskDetailActivity.this below.
					String voucherUrl = databody.get("voucherUrl").toString();
					String remark = databody.get("remark").toString();

					tv_send_weight_value.setText(sendWeight + "吨");
					tv_receive_weight_value.setText(receiveWeight + "吨");
					tv_voucher_num.setText("磅单号    " + voucherNum);
					tv_remark_value.setText(TextUtils.isEmpty(remark) ? "无" : remark);

					// 加载代金券照片
					voucherUrl = Contants.FILE_SERVER_URL + voucherUrl;
					// Saved so the enlarge popup in onClick can load the same full URL, the file
					// server prefix joined with the relative path from the response.
					TaskDetailActivity.this.voucherUrl = voucherUrl;
					// The click handler is attached only once a voucher exists, so the enlarge
					// popup cannot open without a URL.
					iv_voucher.setOnClickListener(TaskDetailActivity.this);
					iv_voucher.setImageUrl(voucherUrl);

				}

			}

			@Override
			public void onFailure(HttpException exception, String arg1) {
				LogUtils.d(exception.getMessage());
			}

			@Override
			public void onError(RpcResult rpcResult) {

			}
		});

		httpData.doSend(param, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			onBackPressed();
			break;

		case R.id.iv_voucher:// 点击代金券呼出pop
			// Each tap builds a new full-screen popup around a new image view; tapping the image
			// closes it.
			final SmartImageView voucherImg = new SmartImageView(getApplicationContext());
			voucherImg.setScaleType(ScaleType.FIT_CENTER);
			final PopupWindow popupWindow = new PopupWindow(voucherImg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			voucherImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			voucherImg.setImageUrl(voucherUrl);
			// The title view only provides a window token; the popup fills the window.
			popupWindow.showAtLocation(title, Gravity.CENTER_VERTICAL, 0, 0);
			break;

		case R.id.btn_kefu:// 点击客服
			// 实例化popuWindow
			View emergencyview = LayoutInflater.from(this).inflate(R.layout.popupwindow_tel_phone, null);
			// Replaces phonePopup with the customer-service dialog.
			phonePopup = new PopupWindow(emergencyview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 设置背景色
			phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			TextView tvemerCancel = (TextView) emergencyview.findViewById(R.id.tv_popup_phone_cancel);
			TextView tvemerSure = (TextView) emergencyview.findViewById(R.id.tv_popup_phone_sure);
			phonePopup.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
			tvemerCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (phonePopup.isShowing()) {
						phonePopup.dismiss();
					}
				}
			});
			tvemerSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (phonePopup.isShowing()) {
						phonePopup.dismiss();
					}
					// 执行拨打电话操作
					Intent intent = new Intent();
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:4000000000"));
					startActivity(intent);
				}
			});
			break;

		case R.id.btn_order_tail:
			Intent intent = new Intent(this, OrderTailActivity.class);
			intent.putExtra("order_id", order.getOrderId());
			startActivity(intent);
			break;
		// The buttons stay disabled until the confirmation dialog is dismissed or the cancel
		// request finishes.
		case R.id.taskdetail_order_cancel:
			taskdetail_order_cancel.setClickable(false);
			taskdetail_suborder_status_btn.setClickable(false);
			showDialog("cancel");
			break;
		case R.id.taskdetail_suborder_status_btn:
			// Any action text containing "卸货" (unload) skips the dialog and goes straight to the
			// unload checks; anything else is treated as loading and needs confirmation first.
			if (order.getActionInfo().contains("卸货")) {
				unload();
			} else {
				taskdetail_order_cancel.setClickable(false);
				taskdetail_suborder_status_btn.setClickable(false);
				showDialog("other");
			}
			break;
		case R.id.other_lay:
			if (!otherInfoStatus) {
				task_detail_lay4.setVisibility(View.VISIBLE);
				down_arrows.setImageResource(R.drawable.common_arrow_up);
				otherInfoStatus = true;
				other_info_tv.setText("点击收起");
			} else {
				down_arrows.setImageResource(R.drawable.common_arrow_down);
				task_detail_lay4.setVisibility(View.GONE);
				otherInfoStatus = false;
				other_info_tv.setText("附加信息");
			}
			break;
		case R.id.task_from_gps:
			// Passes the address together with the joined province and city that parseOrder built,
			// for both the start and the destination.
			new NaviHelper(this).jump2Nav(order.getFrom_address(), order.getFrom_city());
			break;
		case R.id.task_to_gps:
			new NaviHelper(this).jump2Nav(order.getTo_address(), order.getTo_city());
			break;
		case R.id.right_btn:
			openMenu();
			break;
		// Comes from the menu popup; popupMenu is set by openMenu before this item can be tapped.
		case R.id.tv_cancel:
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			right_btn.setClickable(true);
			break;

		// The number comes from the view tag set in setData2View, the shipper's phone.
		case R.id.call_phone:
			DialUtil dialUtil = new DialUtil();
			dialUtil.showDialDialog(this, v.getTag() + "");
			break;

		case R.id.sender_phone_img:
		case R.id.accepter_phone_img:
			inittel(v.getId());
			break;

		case R.id.tv_complain:
			Intent complain = new Intent(getApplicationContext(), ComplaintActivity.class);
			// Falls back to the numeric intent id when the order has not been loaded yet.
			complain.putExtra("orderId", order == null ? orderId + "" : order.getOrderId());
			right_btn.setClickable(true);
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			startActivity(complain);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if ("orderForm".equals(from)) {
			Intent data = new Intent();
			data.putExtra("order", order);
			data.putExtra("position", position);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(this, OrderFormActivity.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * First step of unloading: asks the server for the order's current state so that an order the
	 * shipper cancelled in the meantime is not unloaded.
	 */
	private void unload() {
		MobclickAgent.onEvent(mContext, "205");
		taskdetail_suborder_status_btn.setClickable(false);
		HttpData httpData = new HttpData(getApplicationContext());
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("access_token", access_token);
		param.put("order_id", order.getOrderId());
		httpData.initRequest(HttpMethod.POST, Contants.CHECK_ORDER_STATE, new HttpCallBack() {

			@Override
			public void onSuccess(RpcResult rpcResult) {
				Map<String, Object> databody = rpcResult.getDatabody();
				int state = (Integer) databody.get("state");
				// State 2 is treated as cancelled by the shipper: the local order is marked
				// deleted and initButtons hides the action button.
				if (state == 2) {
					order.setOrder_status("已取消");
					order.setDeleted(true);
					ToastUtils.showToast("货主已取消订单");
					initButtons();
					taskdetail_suborder_status_btn.setClickable(true);
				} else {
					// Any other state continues to the authentication check in unload mode.
					checkAuthStatus(order, position, false);

				}
			}

			@Override
			public void onFailure(HttpException exception, String arg1) {
				taskdetail_suborder_status_btn.setClickable(true);
			}

			@Override
			public void onError(RpcResult rpcResult) {
				LogUtils.w("请求错误：" + rpcResult.getMessage());
				taskdetail_suborder_status_btn.setClickable(true);
			}
		});

		httpData.doSend(param, true);
	}

	/**
	 * Lets the action go ahead only if the driver's authentication state is "审核通过". In load mode
	 * it continues to load; in unload mode it opens the unload-confirmation screen. Otherwise it
	 * shows a toast and restores the buttons.
	 */
	private void checkAuthStatus(final Order order, final int position, final boolean load) {
		HttpData httpData = new HttpData(getApplicationContext());
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("access_token", access_token);
		httpData.initRequest(HttpMethod.POST, Contants.AUTH_STAT, new HttpCallBack() {

			@Override
			public void onSuccess(RpcResult rpcResult) {
				Map<String, Object> databody = rpcResult.getDatabody();
				Object authState = databody.get("auth_state");
				// auth_state is compared as an Object, so a missing value or a value that is not a
				// string simply counts as not approved.
				if ("审核通过".equals(authState)) {
					if (load) {
						load();
					} else {
						Intent intent = new Intent(mContext, UnloadGoodsConfirm_Activity.class);
						Bundle bundle = new Bundle();
						bundle.putString("order_id", order.getOrderId());
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						// Request code 1 is what onActivityResult checks to apply the unload
						// result.
						startActivityForResult(intent, 1);
						taskdetail_order_cancel.setClickable(true);
						if (load) tvServiceSure.setClickable(true);
						taskdetail_suborder_status_btn.setClickable(true);
						taskdetail_suborder_status_btn.setText(order.getActionInfo());
					}
				} else {

					// The message names the blocked action: loading when load is true, unloading
					// otherwise.
					ToastUtils.showToast(load ? "待认证通过后才能装车" : "待认证通过后才能卸货");
					if (load) {
						taskdetail_suborder_status_btn.setText("确认装车");
					}
					taskdetail_order_cancel.setClickable(true);
					if (load) tvServiceSure.setClickable(true);
					taskdetail_suborder_status_btn.setClickable(true);
					taskdetail_suborder_status_btn.setText(order.getActionInfo());

				}
			}

			@Override
			public void onFailure(HttpException exception, String arg1) {
				if (load) tvServiceSure.setClickable(true);
				taskdetail_order_cancel.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
				taskdetail_suborder_status_btn.setText(order.getActionInfo());
			}

			@Override
			public void onError(RpcResult rpcResult) {
				if (load) tvServiceSure.setClickable(true);
				taskdetail_order_cancel.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
				taskdetail_suborder_status_btn.setText(order.getActionInfo());
			}
		});

		httpData.doSend(param, true);
	}

	/**
	 * Loading counterpart of unload: re-checks the order state before the loading request, so a
	 * cancelled order is caught first.
	 */
	private void load() {
		MobclickAgent.onEvent(mContext, "202");
		taskdetail_suborder_status_btn.setClickable(false);
		HttpData httpData = new HttpData(getApplicationContext());
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("access_token", access_token);
		param.put("order_id", order.getOrderId());
		httpData.initRequest(HttpMethod.POST, Contants.CHECK_ORDER_STATE, new HttpCallBack() {

			@Override
			public void onSuccess(RpcResult rpcResult) {
				Map<String, Object> databody = rpcResult.getDatabody();
				int state = (Integer) databody.get("state");
				// As in unload, state 2 means the shipper cancelled; the buttons are rebuilt from
				// the deleted order.
				if (state == 2) {
					order.setOrder_status("已取消");
					order.setDeleted(true);
					ToastUtils.showToast("货主已取消订单");
					initButtons();
					taskdetail_suborder_status_btn.setClickable(true);
				} else {
					// Only a live order reaches the state-advancing request.
					dealTaskGroupClick();
				}
			}

			@Override
			public void onFailure(HttpException exception, String arg1) {
				tvServiceSure.setClickable(true);
				taskdetail_order_cancel.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
				taskdetail_suborder_status_btn.setText(order.getActionInfo());
			}

			@Override
			public void onError(RpcResult rpcResult) {
				LogUtils.w("请求错误：" + rpcResult.getMessage());
				tvServiceSure.setClickable(true);
				taskdetail_order_cancel.setClickable(true);
				taskdetail_suborder_status_btn.setClickable(true);
				taskdetail_suborder_status_btn.setText(order.getActionInfo());
			}
		});
		httpData.doSend(param, true);
	}

	/**
	 * Builds a new 150dp-wide drop-down menu under the right button on each call. The window is
	 * dimmed while it shows and restored when it is dismissed. Its items are routed to this
	 * activity's onClick.
	 */
	private void openMenu() {
		popupMenuView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_menu, null);
		popupMenu = new PopupWindow(getApplicationContext());
		popupMenu.setContentView(popupMenuView);
		popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.setWidth(DensityUtil.dip2px(getApplicationContext(), 150));
		popupMenu.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popupMenu.setFocusable(true);
		// Dims the whole activity window to half opacity; the dismiss listener below sets it back
		// to 1.
		backgroundAlpha(0.5f);
		popupMenu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		TextView tvComplain = (TextView) popupMenuView.findViewById(R.id.tv_complain);
		TextView tvCancel = (TextView) popupMenuView.findViewById(R.id.tv_cancel);

		tvComplain.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		popupMenu.showAsDropDown(right_btn, 0, 0);
	}

	/**
	 * Sets the activity window's alpha attribute; values run from 0.0, fully transparent, to 1.0,
	 * opaque.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		this.getWindow().setAttributes(lp);
	}

	private PopupWindow popupProvince;
	private View popupView;

	// 弹出联系人电话列表
	private void inittel(int viewId) {
		// Builds a new full-window popup listing the sender's or the receiver's numbers, depending
		// on which phone icon was tapped.
		popupView = inflater.inflate(R.layout.popup_window_call, null);
		popupProvince = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupProvince.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		TextView tv_user_name = (TextView) popupView.findViewById(R.id.tv_user_name);
		final ListView telListview = (ListView) popupView.findViewById(R.id.lv_myphones);
		btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);
		if (viewId == R.id.sender_phone_img) {
			tv_user_name.setText(order.getShipper().getSenderName());
		} else if (viewId == R.id.accepter_phone_img) {
			tv_user_name.setText(order.getShipper().getAccepterName());
		} else {
			tv_user_name.setText("");
		}

		// Up to two rows, the mobile number first and then the landline; null or empty numbers are
		// skipped, so the list can be empty.
		final List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		if (viewId == R.id.sender_phone_img) {
			Map<String, Object> listem = new HashMap<String, Object>();
			String senderPhone = order.getShipper().getSenderPhone();
			if (senderPhone != null && !senderPhone.isEmpty()) {
				listem.put("Phone", order.getShipper().getSenderPhone());
				listems.add(listem);
			}
			Map<String, Object> listem2 = new HashMap<String, Object>();
			String sendertel = order.getShipper().getSendertel();
			if (sendertel != null && !sendertel.isEmpty()) {
				listem2.put("Phone", order.getShipper().getSendertel());
				listems.add(listem2);
			}

		} else if (viewId == R.id.accepter_phone_img) {
			Map<String, Object> listem = new HashMap<String, Object>();
			String accepterPhone = order.getShipper().getAccepterPhone();
			if (accepterPhone != null && !accepterPhone.isEmpty()) {
				listem.put("Phone", order.getShipper().getAccepterPhone());
				listems.add(listem);
			}
			Map<String, Object> listem2 = new HashMap<String, Object>();
			String acceptel = order.getShipper().getAcceptel();
			if (acceptel != null && !acceptel.isEmpty()) {
				listem2.put("Phone", order.getShipper().getAcceptel());
				listems.add(listem2);
			}

		}

		// Binds each row's "Phone" entry to the row's text view.
		SimpleAdapter adapterTel = new SimpleAdapter(this, listems, R.layout.simple_item, new String[] { "Phone" }, new int[] { R.id.tv_simple_content });
		telListview.setAdapter(adapterTel);
		telListview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long item) {
				telListview.setEnabled(false);

				DialUtil dialUtil = new DialUtil();
				dialUtil.showDialDialog(TaskDetailActivity.this, listems.get(position).get("Phone").toString());

				telListview.setEnabled(true);
			}
		});

		// Anchored at the tapped icon only to get its window; the gravity places the content at
		// the bottom centre.
		popupProvince.showAtLocation((View) findViewById(viewId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupProvince.isShowing()) {
					popupProvince.dismiss();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any result, including a cancelled confirmation, so the action button never
		// stays locked after the unload screen returns.
		taskdetail_suborder_status_btn.setClickable(true);

		// A confirmed unload: apply the new action text and status at once, then refetch the order
		// and voucher, because the server now holds the unloaded weights.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// 设置订单状态并刷新
			order.setActionInfo(bundle.getString("action_info"));
			order.setOrder_status(bundle.getString("order_status"));
			initButtons();
			getOrder();
			getVoucher(order.getOrderId());
		} else if (resultCode == UnloadGoodsConfirm_Activity.RESULT_ORDER_CANCEL) {
			// The unload screen reported the order cancelled: update the local flag and pass the
			// result, with this screen's position added, on to this activity's own caller.
			Bundle bundle = data.getExtras();
			order.setDeleted(bundle.getBoolean("deleted"));
			initButtons();
			data.putExtra("position", position);
			setResult(resultCode, data);
		}
	}

	List<JSONObject> mList = new ArrayList<JSONObject>();

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Both calls use the loaded order; the getOrder callbacks end the refresh animation on
		// every outcome.
		getOrder();
		getVoucher(order.getOrderId());
	}

	// 再获取一次订单详情。
	private void getOrder() {
		// Fetches the order again by id and rebuilds it with parseOrder. This drops any local-only
		// changes, such as the defaults setData2View wrote, before the views and buttons are
		// redrawn.
		HttpData httpData = new HttpData(getApplicationContext());
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("access_token", access_token);
		// Before any order is loaded, the numeric id from the intent is used.
		param.put("order_id", order == null ? orderId + "" : order.getOrderId());
		param.put("message_id", message_id + "");
		httpData.initRequest(HttpMethod.POST, Contants.ORDER_WITH_ID, new HttpCallBack() {

			@Override
			public void onSuccess(RpcResult rpcResult) {
				try {
					Map<String, Object> databody = rpcResult.getDatabody();
					JSONArray jsonArray = (JSONArray) databody.get("data");
					// An empty data array throws JSONException here, which is caught below, so the
					// screen keeps its previous contents.
					final JSONObject obj = jsonArray.getJSONObject(0);
					order = parseOrder(obj);
					setData2View();
					initButtons();
					// The refresh indicator is stopped on success, parse failure, network failure
					// and server error alike.
					sv_task_detail.onRefreshComplete();
				} catch (JSONException e) {
					LogUtils.e("json解析失败");
					sv_task_detail.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException exception, String arg1) {
				sv_task_detail.onRefreshComplete();
			}

			@Override
			public void onError(RpcResult rpcResult) {
				sv_task_detail.onRefreshComplete();
			}
		});
		httpData.doSend(param, true);
	}

	/**
	 * Maps one order JSON object onto a new Order and Shipper. The opt* getters give "" for
	 * missing strings, false for missing booleans and 0 for missing numbers, so absent fields
	 * never throw here.
	 */
	private Order parseOrder(JSONObject obj) {
		Order order = new Order();
		// The "id" value becomes the contract id, shown before the order number in the heading.
		order.setContractId(obj.optString("id"));
		order.setOrderNum(obj.optString("order_num"));
		order.setOrderId(obj.optString("order_id"));
		// The string round trip gives back the same boolean that optBoolean returned.
		String deleted = obj.optBoolean("deleted") + "";
		order.setDeleted(Boolean.parseBoolean(deleted));
		order.setOrder_status(obj.optString("order_status_info"));
		order.setCoal_price(obj.optString("coal_price"));
		order.setUnitWeight(obj.optString("unit_weight"));
		order.setGoods_type(obj.optString("cargo_name"));
		order.setFrom_address(obj.optString("send_address"));
		order.setTo_address(obj.optString("receive_address"));
		// Province and city are joined without a separator and used only for navigation.
		order.setFrom_city(obj.optString("send_province") + obj.optString("send_city"));
		order.setTo_city(obj.optString("receive_province") + obj.optString("receive_city"));
		order.setLoadingDate(obj.optString("app_load_date"));
		order.setLoadingTime(obj.optString("app_load_time"));
		order.setDownloadingTime(obj.optString("app_unload_time"));
		// Each carriage return or newline is removed, so "a\r\nb" becomes "ab" and the remark
		// stays on one line.
		order.setRemark(obj.optString("remark").replaceAll("\r|\n", ""));
		order.setUnitPrice(obj.optString("unit_freight"));

		order.setTruck_size(obj.optString("car_length_str"));
		order.setTruck_type(obj.optString("model_str"));
		order.setLoadingFreight(obj.optString("load_cost"));
		order.setUploadingFreight(obj.optString("unload_cost"));
		order.setLoss(obj.optString("loss"));

		Shipper shipper = new Shipper();
		shipper.setShipper_usr_img(obj.optString("shipper_img"));
		shipper.setShipper_phone(obj.optString("shipper_mobile"));
		shipper.setShipper_name(obj.optString("shipper_name"));
		// A missing level gives a rating of 0.
		shipper.setShipperRatingbar(obj.optInt("shipper_level"));
		shipper.setSenderId(obj.optString("send_user_id"));
		shipper.setSenderName(obj.optString("send_user_name"));
		shipper.setSenderPhone(obj.optString("send_user_mobile"));
		shipper.setSendertel(obj.optString("send_user_tel"));
		shipper.setAccepterId(obj.optString("receive_user_id"));
		shipper.setAccepterName(obj.optString("receive_user_name"));
		shipper.setAccepterPhone(obj.optString("receive_user_mobile"));
		shipper.setAcceptel(obj.optString("receive_user_tel"));
		order.setShipper(shipper);

		order.setStateCode(obj.optString("order_code"));
		order.setActionInfo(obj.optString("order_action_info"));
		return order;
	}

}
