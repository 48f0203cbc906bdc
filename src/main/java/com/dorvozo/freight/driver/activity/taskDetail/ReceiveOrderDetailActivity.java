/*
 * Shows the detail of an order the driver has just taken. The screen is first filled from an Order
 * passed in the launching Intent, then the server is asked for the orders tied to the contract and
 * order id. When that reply has at least one entry, entry 0 supplies the order number, the status
 * and the shipper's mobile, and a ten-minute countdown starts on the call text view. Dialing the
 * shipper through the confirm popup stops the countdown, while letting it run out cancels the
 * order on the server. The flags isRunning and isOver are shared by the timer, the dial popup and
 * the back handling; they decide whether leaving needs confirmation and whether quitting sends a
 * cancel request.
 */
package com.dorvozo.freight.driver.activity.taskDetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.bean.Shipper;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase.HttpCallBack;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.utils.DialUtil;
import com.dorvozo.freight.utils.ImageUtil;
import com.dorvozo.freight.utils.ImageUtil.ImageCallback;
import com.dorvozo.freight.utils.NaviHelper;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through one onClick switch on view ids. It also implements
 * OnScrollListener, but both scroll callbacks are left empty.
 */
public class ReceiveOrderDetailActivity extends Activity implements OnClickListener ,OnScrollListener{

	private ImageView left_btn,user_img,down_arrows,sender_phone_img,accepter_phone_img,imgFromGps,imgToGps;
	private TextView user_name,order_number,task_from_address,task_to_address,goods_type,uploading_date,uploading_time,downloading_time;
	private TextView taskdetail_accepterstatus_tv,taskdetail_taskstatus_tv,task_detail_accepter,task_detail_sender;
	private TextView other_info_tv,taskdetail_unit_price,taskdetail_tuhaolv,task_details_remark,taskdetail_truck_type,taskdetail_truck_size;
	private TextView taskdetail_loadingtruck_freight,taskdetail_uploadingtruck_freight,task_details_coalprice,task_details_bottom;
	private TextView taskdetail_suborder_number_tv,taskdetail_orderstatus_tv,taskdetail_weight_tv,tv_callphone,task_details_weight;
	private LinearLayout task_detail_senderlay,task_detail_accepterlay,task_detail_lay4;
	private LinearLayout other_lay;
	private RatingBar ratingBar;
	private Button call_phone,btn_cancel;
	private ReceiveOrderDetailAdapter adapter;
	
	private Order order;
	private Shipper senderId,accepterId;
	private View popupView,popupMenuView;
	private PopupWindow popupProvince,phonePopup,popupMenu;

	/**
	 * Read from the "from" extra in onCreate. getOrderDetails compares it with "receiveOrder" to
	 * pick which JSON key starts the displayed order number.
	 */
	private String from = "";
	/**
	 * Stays true until the countdown finishes or the driver dials. While it is true, confirming
	 * quit in the popup cancels the order before finishing.
	 */
	private boolean isRunning = true;
	/**
	 * Stays false until the countdown finishes or the driver dials. While it is false,
	 * onBackPressed opens the quit confirmation instead of finishing.
	 */
	private boolean isOver = false;
	/**
	 * Holds the "orderId" extra, or -1 when the extra is absent. The quit popup sends no cancel
	 * request for -1.
	 */
	private Long orderId;
	/**
	 * Null until the first detail reply that has entries, so every use outside that reply checks
	 * it for null first.
	 */
	private OrderCountDownTimer myCountDownTimer;
	private CountDownTimer countDownTimerTip;
	/**
	 * Multiplied by 1000 for the timer length, so 600 gives 600000 ms. onTick lowers this field
	 * each second, but a timer that is already running keeps the length it was built with.
	 */
	private int timeTotal=600;  //倒计时总秒数
	/**
	 * Replaced by each successful detail reply. Only entry 0 is ever read.
	 */
	private List<JSONObject> orderList;
	private HttpData httpData;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_order_detail);
		Intent intent = getIntent();
		// Cast to Order with no null check, so the launcher must pass an Order under "order".
		this.order = (Order)intent.getSerializableExtra("order");
		this.from = intent.getStringExtra("from");

		this.orderId = intent.getLongExtra("orderId", -1);
		// Overwrites the bean's order id with the extra, so a missing extra gives "-1".
		order.setOrderId(""+orderId);
		// The view lookups must come first, because the listener setup and the data filling use
		// the fields it assigns. The request is sent last because its callback writes into those
		// views.
		initViews();
		initListeners();
		initViewDatas();
		getOrderDetails();
	}

	
	/**
	 * Binds every field used later to its view in activity_receive_order_detail. Nothing else may
	 * run before this.
	 */
	private void initViews() {
		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		TextView title=(TextView)this.findViewById(R.id.title);
		title.setText("接单详情");
		
		user_img=(ImageView)findViewById(R.id.user_img);
		user_name=(TextView)findViewById(R.id.user_name);
		ratingBar = (RatingBar)findViewById(R.id.ratingBar);
		call_phone=(Button)findViewById(R.id.call_phone);
		order_number=(TextView)findViewById(R.id.order_number);
		goods_type=(TextView)findViewById(R.id.goods_type);
		task_from_address=(TextView)findViewById(R.id.task_from_address);
		// Lets long addresses wrap onto several lines instead of being cut off.
		task_from_address.setSingleLine(false);
		task_to_address=(TextView)findViewById(R.id.task_to_address);
		task_to_address.setSingleLine(false);
		imgFromGps = (ImageView)findViewById(R.id.task_from_gps);
		imgToGps = (ImageView)findViewById(R.id.task_to_gps);
		uploading_date=(TextView)findViewById(R.id.uploading_date);
		uploading_time=(TextView)findViewById(R.id.uploading_time);
		downloading_time=(TextView)findViewById(R.id.downloading_time);
		task_detail_senderlay=(LinearLayout)findViewById(R.id.task_detail_senderlay);
		task_detail_accepterlay=(LinearLayout)findViewById(R.id.task_detail_accepterlay);
		task_detail_accepter=(TextView)findViewById(R.id.task_detail_accepter);
		taskdetail_accepterstatus_tv=(TextView)findViewById(R.id.taskdetail_accepterstatus_tv);
		taskdetail_taskstatus_tv=(TextView)findViewById(R.id.taskdetail_taskstatus_tv);
		accepter_phone_img=(ImageView)findViewById(R.id.accepter_phone_img);
		task_detail_sender=(TextView)findViewById(R.id.task_detail_sender);
		sender_phone_img=(ImageView)findViewById(R.id.sender_phone_img);
		//附加信息
		taskdetail_unit_price=(TextView)findViewById(R.id.taskdetail_unit_price);
		taskdetail_tuhaolv=(TextView)findViewById(R.id.taskdetail_tuhaolv);
		task_details_remark=(TextView)findViewById(R.id.task_details_remark);
		taskdetail_truck_type=(TextView)findViewById(R.id.taskdetail_truck_type);
		taskdetail_truck_size=(TextView)findViewById(R.id.taskdetail_truck_size);
		taskdetail_loadingtruck_freight=(TextView)findViewById(R.id.taskdetail_loadingtruck_freight);
		taskdetail_uploadingtruck_freight=(TextView)findViewById(R.id.taskdetail_uploadingtruck_freight);
		task_detail_lay4=(LinearLayout)findViewById(R.id.task_detail_lay4);
		task_details_coalprice=(TextView)findViewById(R.id.task_details_coalprice);
		other_lay=(LinearLayout)findViewById(R.id.other_lay);
		other_info_tv=(TextView)findViewById(R.id.other_info_tv);
		down_arrows=(ImageView)findViewById(R.id.down_arrows);
		task_details_bottom=(TextView)findViewById(R.id.task_details_bottom);
		//列表数据中的订单信息
		taskdetail_suborder_number_tv=(TextView)findViewById(R.id.taskdetail_suborder_number_tv);
		taskdetail_orderstatus_tv=(TextView)findViewById(R.id.taskdetail_orderstatus_tv);
		taskdetail_weight_tv=(TextView)findViewById(R.id.taskdetail_weight_tv);
		tv_callphone =(TextView)findViewById(R.id.tv_callphone);

		task_details_weight=(TextView)findViewById(R.id.task_details_weight);
	}

	
	/**
	 * Routes these taps to onClick. tv_callphone gets its own listener only after the detail reply
	 * arrives.
	 */
	public void initListeners() {
		
		sender_phone_img.setOnClickListener(this);
		accepter_phone_img.setOnClickListener(this);
		other_lay.setOnClickListener(this);
		call_phone.setOnClickListener(this);
		imgFromGps.setOnClickListener(this);
		imgToGps.setOnClickListener(this);
	}

	
	@SuppressWarnings({ "deprecation", "unused" })
	public void initViewDatas() {
		
		String userImgUrl = this.order.getShipper().getShipper_usr_img();
		if(userImgUrl != null && !userImgUrl.isEmpty()){
			// Loads the shipper avatar asynchronously. The callback sets it only for a non-null
			// bitmap, so a failed load keeps the layout's default image.
			ImageUtil.loadThumbnailImage("",userImgUrl, new ImageCallback() {
				@Override
				public void loadImage(Bitmap bitmap, String imagePath) {
					if(bitmap!= null){
						user_img.setImageBitmap(bitmap);
					}
				}
			});
		}
		
		user_name.setText(order.getShipper().getShipper_name());
		ratingBar.setRating(order.getShipper().getShipperRatingbar());//设置星星数量
		// The phone number is kept in the tag for onClick's call_phone case, although the button
		// itself is hidden.
		call_phone.setTag(order.getShipper().getShipper_phone());
		call_phone.setVisibility(View.GONE);
		order_number.setText("合同号  "+order.getContractId());

		goods_type.setText(order.getGoods_type());
		task_from_address.setText(order.getFrom_address());
		task_to_address.setText(order.getTo_address());
		uploading_date.setText(order.getLoadingDate());
		uploading_time.setText(order.getLoadingTime());
		downloading_time.setText(order.getDownloadingTime());
		task_detail_accepter.setText("收货人  "+order.getShipper().getAccepterName());
		task_detail_sender.setText("发货人  "+order.getShipper().getSenderName());
		// Until the call is made, both contact rows show the hint text and their phone icons stay
		// hidden.
		taskdetail_accepterstatus_tv.setText("接单成功后才能拨打");
		taskdetail_accepterstatus_tv.setVisibility(View.VISIBLE);
		taskdetail_taskstatus_tv.setText("接单成功后才能拨打");
		taskdetail_taskstatus_tv.setVisibility(View.VISIBLE);

		sender_phone_img.setVisibility(View.GONE);
		accepter_phone_img.setVisibility(View.GONE);
		
		task_details_bottom.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the row's space; cancelOrder later makes it visible
		// with the cancelled text.
		taskdetail_orderstatus_tv.setVisibility(View.INVISIBLE);
		
		// Splitting at the dot keeps only the whole part, so "32.75" shows 32 tons. An empty value
		// shows 0.
		String weight = this.order.getUnitWeight().trim();
		if (weight.equals("") || weight == null) {
			task_details_weight.setText("货物重量"+"  "+0+"   "+"吨");
		}else{
			String []arry = weight.split("\\.");
			task_details_weight.setText("货物重量"+"  "+arry[0]+" "+"吨");
		}

		// Applies the same truncation to the unit price, so "120.50" is shown as 120 yuan per ton.
		String []unitPrice = this.order.getUnitPrice().toString().trim().split("\\.");
		
		taskdetail_unit_price.setText("运费单价"+"  "+unitPrice[0]+"元/吨");
		taskdetail_tuhaolv.setText("途耗率"+"  "+order.getLoss()+" "+"‰");
		task_details_remark.setText("备注"+"  "+order.getRemark());
		
		// A null or empty truck type or size is shown as 不限 (no limit).
		if(order.getTruck_type() != null && !TextUtils.isEmpty(order.getTruck_type())){
			taskdetail_truck_type.setText("车型   "+order.getTruck_type());
		}else{
			taskdetail_truck_type.setText("车型   "+"不限");
		}
		if(order.getTruck_size() != null && !TextUtils.isEmpty(order.getTruck_size())){
			taskdetail_truck_size.setText("车长   "+order.getTruck_size());
		}else{
			taskdetail_truck_size.setText("车长   "+"不限");
		}

		String loadingFreight = this.order.getLoadingFreight();//装车费用
		// A null or empty loading fee shows 0; otherwise the fractional part is dropped, so
		// "150.5" shows 150.
		if(loadingFreight != null && !TextUtils.isEmpty(loadingFreight)){
			String []arry = loadingFreight.split("\\.");
			taskdetail_loadingtruck_freight.setText("装车费用"+"  "+arry[0]+" "+"元/车");
		}else{
			taskdetail_loadingtruck_freight.setText("装车费用"+"  "+0+"  "+"元/车");
		}
		
		String uploadingFreight = this.order.getUploadingFreight();
		if(uploadingFreight != null && !TextUtils.isEmpty(uploadingFreight)){
			String []arry = uploadingFreight.split("\\.");
			taskdetail_uploadingtruck_freight.setText("卸车费用"+"  "+arry[0]+" "+"元/车");
		}else{
			taskdetail_uploadingtruck_freight.setText("卸车费用"+"  "+0+"  "+"元/车");
		}

		// Only null falls back to 0. An empty string splits into one empty part and shows no
		// number.
		String coal_price=this.order.getCoal_price();
		if(coal_price==null){
			task_details_coalprice.setText("煤价"+"  "+0+"  "+"元/吨");
		}else{
			String []arry = coal_price.split("\\.");
			task_details_coalprice.setText("煤价"+"  "+arry[0]+" "+"元/吨");
		}
		// Created here, before getOrderDetails, so the reply callback and the contact-sender
		// button always find a list.
		orderList = new ArrayList<>();
	}
	

	//此部分是接单之后的详情
	private Boolean getOrderDetails(){
		// Asks for the first page of up to 50 orders under the contract, with type 1, the stored
		// credentials and this order id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("contract_id", order.getContractId());
		params.put("page_num", "1");
		params.put("page_size", "50");
		String url = Contants.ORDER_WITH_ID;
		params.put("type", "1");
		params.put("user_id",  SpUtil.getString("user_id", ""));
		params.put("access_token",  SpUtil.getString("access_token", ""));
		params.put("order_id",  orderId.toString());
		this.httpData = new HttpData(this);

		this.httpData.initRequest(HttpMethod.POST, url, new HttpCallBack() {			
			@Override
			public void onSuccess(RpcResult rpcResult) {
				try {
					// The data body is parsed as an object, and its "data" field is parsed again
					// as an array. A missing field or a non-array value throws before the clear,
					// so the old list stays.
					JSONArray response = new JSONArray(new JSONObject(rpcResult.getDatabody()).get("data").toString());
					orderList.clear();
					// Entries that fail to parse are skipped, so the list may be shorter than the
					// array.
					for(int x = 0; x<response.length(); x++){
						try {
							JSONObject obj = response.getJSONObject(x);
							orderList.add(obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// With no entries, nothing more happens: no order number, no countdown and no
					// call listener.
					if(orderList.size()>0){
						// Entry 0's "id" (for "receiveOrder") or its "order_id" is joined with
						// "order_num", for example 1024 and 3 give "1024-3".
						if(from.equals("receiveOrder")){
							taskdetail_suborder_number_tv.setText("订单号  "+orderList.get(0).optString("id")+"-"+orderList.get(0).optString("order_num"));
						}else{
							taskdetail_suborder_number_tv.setText("订单号  "+orderList.get(0).optString("order_id")+"-"+orderList.get(0).optString("order_num"));
						}	
						taskdetail_orderstatus_tv.setText(orderList.get(0).optString("order_status_info").toString());
						//List中的货物重量
						String weight = order.getUnitWeight().trim();
						if (weight.equals("") || weight == null) {
							taskdetail_weight_tv.setText("货物重量"+"  "+0+"   "+"吨");
						}else{
							String []arry = weight.split("\\.");
							taskdetail_weight_tv.setText("货物重量"+"  "+arry[0]+" "+"吨");
						}
						// start() returns the timer itself, hence the cast. It runs for
						// timeTotal*1000 ms with one-second ticks, and each tick rewrites
						// tv_callphone.
						myCountDownTimer = (OrderCountDownTimer)new OrderCountDownTimer(tv_callphone,timeTotal*1000,1*1000).start();
						tv_callphone.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(final View view) {//拨号
								View popView = LayoutInflater.from(ReceiveOrderDetailActivity.this).inflate(R.layout.popupwindow_receiver_order, null);
								// MATCH_PARENT for both sides, so the popup covers the
								// screen; true makes it focusable so it takes touches.
								phonePopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
								// A translucent black background for the full-screen popup. It
								// also lets an outside tap or back close it.
								phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
								TextView tv_popup_phone_num = (TextView)popView.findViewById(R.id.tv_popup_phone_num);
								TextView tvServiceCancel = (TextView)popView.findViewById(R.id.tv_popup_phone_cancel);
								TextView tvServiceSure = (TextView) popView.findViewById(R.id.tv_popup_phone_sure);

								// The number shown and the number dialed both come from entry 0's
								// "shipper_mobile".
								tv_popup_phone_num.setText(orderList.get(0).optString("shipper_mobile").toString());
								tvServiceSure.setText("拨打");
								phonePopup.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
								tvServiceCancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (phonePopup.isShowing()) {phonePopup.dismiss();}
									}
								});
								// Confirming marks the countdown as over, so back finishes without
								// cancelling. It stops the timer and greys out and disables the
								// call view, so the popup cannot be opened again.
								tvServiceSure.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (phonePopup.isShowing()) {phonePopup.dismiss();}
										isOver = true;
										isRunning = false;
										myCountDownTimer.cancel();
										view.setBackgroundColor(Color.GRAY);
										view.setClickable(false);
										Intent intent = new Intent();
										// ACTION_CALL places the call directly rather than opening
										// the dialer, which requires the CALL_PHONE permission.
										intent.setAction(Intent.ACTION_CALL);
										intent.setData(Uri.parse("tel:" + orderList.get(0).optString("shipper_mobile").toString()));
										startActivity(intent);
									}
								});
							}

						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				// Only transport failures show the message. The screen keeps its initial data and
				// no countdown starts.
				ToastUtils.showLongToast(message);
			}

			@Override
			public void onError(RpcResult rpcResult) {

			}
		});
		this.httpData.doSend(params, false);
		return null;
	}

	
	//取消订单
	private void cancelOrder(String orderId){
		// Sends the cancel through xUtils HttpUtils, not HttpData. It posts the stored credentials
		// and the given order id to ORDER_CANCEL.
		String userId = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");
		HttpUtils http =  new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("access_token", access_token);
		params.addBodyParameter("order_id", orderId);
		http.send(HttpMethod.POST,
				  Contants.ORDER_CANCEL,
				  params,
				  	new RequestCallBack<String>() {
	 
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
						}
	 
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								RpcResult result = RpcResult.parsing(new JSONObject(responseInfo.result));
								int code = result.getCode();
								// Any positive result code counts as a cancelled order. A
								// transport failure shows nothing.
								if(code >0){
									// Made visible here because initViewDatas hid this status row.
									taskdetail_orderstatus_tv.setVisibility(View.VISIBLE);
									taskdetail_orderstatus_tv.setText("订单已取消");
									
									ToastUtils.showToast("取消成功");
								}else{
									ToastUtils.showToast("取消失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
				
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen gone without the quit button (a rotation, the system ending it) takes its
		// countdown with it, so the timer no longer cancels the order or touches its views.
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
	 	case R.id.left_btn:
	 		onBackPressed();
			break;
		case R.id.other_lay:
			// The label text itself is the toggle state. While it reads 附加信息, a tap opens the
			// extra block and changes the label to the collapse text; otherwise the tap closes the
			// block.
			if(other_info_tv.getText().equals("附加信息")){
				task_detail_lay4.setVisibility(View.VISIBLE);
				down_arrows.setImageResource(R.drawable.common_arrow_up);
				other_info_tv.setText("点击收起");
			}else{
				down_arrows.setImageResource(R.drawable.common_arrow_down);
				task_detail_lay4.setVisibility(View.GONE);
				other_info_tv.setText("附加信息");
			}
			break;
			
		case R.id.task_from_gps:
			//跳转地图
			new NaviHelper(this).jump2Nav(order.getFrom_address(), order.getFrom_city());
			break;
		
		case R.id.task_to_gps:
			//跳转地图
			new NaviHelper(this).jump2Nav(order.getTo_address(), order.getTo_city());
			break;
	
		case R.id.call_phone:
			//tag中保存的是电话号码
			new DialUtil().showDialDialog(ReceiveOrderDetailActivity.this, ""+v.getTag());
			break;
		case R.id.sender_phone_img:
		// Both phone icons share inittel, which picks sender or receiver numbers from the clicked
		// id.
		case R.id.accepter_phone_img:
			inittel(v.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-screen popup listing the chosen party's mobile and landline. It reuses the
	 * popupView and popupProvince fields, which showConfirmQuitWindow also overwrites.
	 */
	private void inittel(int id){

		popupView = LayoutInflater.from(ReceiveOrderDetailActivity.this).inflate(R.layout.popup_window_call, null);
		popupProvince = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
		popupProvince.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		TextView tvUserName=(TextView)popupView.findViewById(R.id.tv_user_name);
		ListView lvPhones=(ListView)popupView.findViewById(R.id.lv_myphones);
		btn_cancel=(Button)popupView.findViewById(R.id.btn_cancel);
        
		if(id==R.id.sender_phone_img){
			tvUserName.setText(order.getShipper().getSenderName());
		}else if(id==R.id.accepter_phone_img){
			tvUserName.setText(order.getShipper().getAccepterName());
		}else{
			tvUserName.setText("");
		}
		
		// Each number that is present gets its own row, so the list holds zero, one or two rows.
		final List<Map<String,Object>> listems=new ArrayList<Map<String,Object>>();
		if(id==R.id.sender_phone_img){
			Map<String,Object> map=new HashMap<String,Object>();
			String phone=order.getShipper().getSenderPhone();
			if(phone!=null&&!phone.isEmpty()){
				map.put("Phone",order.getShipper().getSenderPhone());
				listems.add(map);
			}
			
			Map<String,Object> map1=new HashMap<String,Object>();
			String tel=order.getShipper().getSendertel();
			if(tel!=null&&!tel.isEmpty()){
				map1.put("Phone",order.getShipper().getSendertel());
				listems.add(map1);
			}
			
			
		}else if(id==R.id.accepter_phone_img){
			Map<String,Object> map=new HashMap<String,Object>();
			String phone=order.getShipper().getAccepterPhone();
			if(phone!=null&&!phone.isEmpty()){
				map.put("Phone",order.getShipper().getAccepterPhone());
				listems.add(map);
			}
			
			Map<String,Object> map1=new HashMap<String,Object>();
			String tel=order.getShipper().getAcceptel();
			if(tel!=null&&!tel.isEmpty()){
				map1.put("Phone", order.getShipper().getAcceptel());
				listems.add(map1);
			}
		}
   
		lvPhones.setAdapter(new SimpleAdapter(ReceiveOrderDetailActivity.this, listems, R.layout.simple_item, new String[]{"Phone"}, new int[]{R.id.tv_simple_content}));
		lvPhones.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped row opens DialUtil's dial dialog for that number rather than calling at
				// once.
				new DialUtil().showDialDialog(ReceiveOrderDetailActivity.this, listems.get(position).get("Phone").toString());
			}
		});
		// Anchored to the tapped icon's view, with content at the bottom centre.
		popupProvince.showAtLocation((View) findViewById(id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupProvince.isShowing()) {
					popupProvince.dismiss();
				}
			}
		});
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

	}
	
	/**
	 * Sets the list height to the sum of its rows so it can sit inside a scrolling parent. For
	 * example, three rows of 60 px with a 2 px divider give 180 + 2*2 = 184. The adapter must be a
	 * ReceiveOrderDetailAdapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ReceiveOrderDetailAdapter listAdapter = (ReceiveOrderDetailAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;

		final int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Measuring with 0,0 means unspecified width and height, so each row reports its
			// natural size.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes at once only after the countdown has ended or the shipper has been dialed.
		if (!isOver) {
			//倒计时未结束时弹窗确认
			showConfirmQuitWindow();
		}else{
			finish();
		}
	}

	/**
	 * Offers a choice: quit, which cancels the order while the countdown is still running; contact
	 * the shipper; or stay.
	 */
	private void showConfirmQuitWindow(){
		popupView = LayoutInflater.from(ReceiveOrderDetailActivity.this).inflate(R.layout.popup_window_order_quit, null);
		popupProvince = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupProvince.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		TextView tv_quit = (TextView)popupView.findViewById(R.id.tv_quit);
		TextView tv_connect_sender = (TextView)popupView.findViewById(R.id.tv_connect_sender);
		btn_cancel = (Button)popupView.findViewById(R.id.btn_cancel);
		//确定退出按钮事件
		tv_quit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the countdown has ended or a call has been made, quitting just finishes
				// without a cancel request.
				if (isRunning) {
					if (myCountDownTimer != null) {
						myCountDownTimer.cancel();
					}
					// Uses the id from the launching Intent, while the timer's own cancel uses
					// entry 0's "order_id" from the server.
					if(orderId!=-1){
						cancelOrder(""+String.valueOf(orderId));
					}
				}
				finish();
			}
		});
		//联系货主
		tv_connect_sender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires a sender phone on the bean and at least one order entry, then opens the
				// dialer with entry 0's shipper mobile. ACTION_DIAL does not place the call.
				if(order.getShipper().getSenderPhone()!=null&&!order.getShipper().getSenderPhone().isEmpty()&&!orderList.isEmpty()){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+orderList.get(0).optString("shipper_mobile").toString()));
					startActivity(intent);
				}
			}
		});
		// Opened by the back key as well as by a tap, so anchored at the screen's own decor view.
		popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupProvince.isShowing()) {
					popupProvince.dismiss();
				}
			}
		});
		popupProvince.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	
	/**
	 * Shows the remaining time in the given view on every tick. When time runs out, it ends the
	 * call window and cancels the order on the server.
	 */
	class OrderCountDownTimer extends CountDownTimer {
		private TextView holder;
		public OrderCountDownTimer(TextView holder,long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); 
			this.holder = holder;
		}
		@Override
		public void onTick(long millseconds) {
			timeTotal--;
			// Remaining milliseconds are floored to whole minutes and seconds, so 125000 ms shows
			// 2分5秒.
			long minutes = millseconds/1000/60;
			long seconds = millseconds/1000%60;
			holder.setText(minutes+"分"+seconds+"秒");
		}
		@Override
		public void onFinish() {
			//订单取消的流程：修改UI、发送取消订单网络请求
			isOver = true;
			isRunning = false;

			holder.setText("0分0秒");
			holder.setBackgroundColor(Color.GRAY);
			holder.setClickable(false);

			// Closes the shipper dial popup if it is open, so a call cannot be confirmed after
			// time is up.
			if(phonePopup!=null&&phonePopup.isShowing()){
				phonePopup.dismiss();
			}

			// The timer is only started once orderList holds an entry, so entry 0 exists here.
			cancelOrder(orderList.get(0).optString("order_id").toString());
		}
		
	}
}
