/*
 * Shows the signed-in driver's orders as a paged list from Contants.MYCONTRACTS_LIST, with three
 * tabs that choose the "state" filter sent to the server. The fields currPageNum and typeIndex
 * hold the request state: tab clicks and pull gestures set them and then call initData, and its
 * callback either replaces mTaskList, appends to it, or leaves it as it is. Tapping a row opens
 * TaskDetailActivity for a result. onActivityResult then updates that one row in place, using the
 * returned position, instead of reloading the page.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.taskDetail.TaskDetailActivity;
import com.dorvozo.freight.driver.activity.taskDetail.UnloadGoodsConfirm_Activity;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.bean.Shipper;
import com.dorvozo.freight.driver.frame.taskIndex.TaskListAdapter;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFormActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.list)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.one)
	public TextView one;
	@ViewInject(R.id.two)
	public TextView two;
	@ViewInject(R.id.three)
	public TextView three;
	public LayoutInflater inflater;
	private TaskListAdapter mAdapter;
	String user_id;
	@ViewInject(R.id.left_btn)
	private ImageView left_btn;

	/**
	 * One-based number of the page last requested. The refresh listener and the tabs set it before
	 * calling initData, and the callbacks lower it again when a later page fails or comes back
	 * empty.
	 */
	private int currPageNum = 1;
	/**
	 * Sent as the "state" parameter. It is -1 for the first tab (also the start value), 2 for the
	 * second tab and 0 for the third.
	 */
	private int typeIndex = -1;
	@ViewInject(R.id.title_line)
	private ImageView title_img;

	/**
	 * The adapter is built on this same list object, so clearing or adding to it and then
	 * notifying the adapter is enough to refresh the rows.
	 */
	List<Order> mTaskList = new ArrayList<Order>();// 任务列表

	/**
	 * Used by onActivityResult to tell which screen returned. Only REQUEST_CODE_ORDER_DETAIL is
	 * started from this class.
	 */
	public static final int REQUEST_CODE_ORDER_DETAIL = 1;// 订单详情
	public static final int REQUEST_CODE_UNLOAD = 2;// 卸货

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_fragment_list);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Goes to MainIndexActivity with FLAG_ACTIVITY_CLEAR_TOP instead of finishing. If that
	 * activity already runs in the task, every activity above it, this one included, is closed.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(OrderFormActivity.this,
				MainIndexActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void initView() {
		ViewUtils.inject(this);
		title_img=(ImageView) findViewById(R.id.title_line);
		title_img.setBackgroundResource(R.drawable.common_title_line);
		title.setText("订单");
		left_btn.setOnClickListener(this);
		// 设置底部下划线
		Drawable drawable = getResources().getDrawable(
				R.drawable.tasklist_tab_bottomline);
		// setCompoundDrawables draws a drawable only within its bounds, so the bounds must be set
		// first or the underline has no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// The first tab is underlined at start to match the initial typeIndex of -1.
		one.setCompoundDrawables(null, null, null, drawable);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		// 初始化刷新
		mListView.setOnRefreshListener(onRefreshListener);

		// 配置listview
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is treated as a non-data row and positions shift by one. For example,
				// a tap at position 3 opens mTaskList.get(2).
				if (position >= 1) {
					jumpToDetail(mTaskList.get(position - 1), position - 1);
				}
			}
		});
		// The arguments (false, true) pick only the bottom (pull-up) loading view, so only the
		// load-more labels change.
		ILoadingLayout loadingLayout = mListView.getLoadingLayoutProxy(false,
				true);
		loadingLayout.setPullLabel("上拉加载更多...");
		loadingLayout.setReleaseLabel("放开以加载更多");
		initData();
	}
	/**
	 * 跳转到订单详情页
	 */
	private void jumpToDetail(Order obj, int position) {
		Intent intent = new Intent(OrderFormActivity.this,
			TaskDetailActivity.class);
		// The index inside mTaskList travels along as "position" and comes back in the result, so
		// the matching row can be updated.
		intent.putExtra("order", obj);
		intent.putExtra("from", "orderForm");
		intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_CODE_ORDER_DETAIL);
	}
	// 数据，初始化
	private void initData() {
		// Credentials are read from SpUtil on every request, so a cleared login sends empty
		// strings.
		String userId = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");
		HttpData httpData = new HttpData(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", access_token);
		params.put("state", typeIndex + "");
		params.put("page_num", currPageNum + "");
		// Each page holds 10 rows; page 3, for example, asks the server for rows 21 to 30.
		params.put("page_size", "10");
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.MYCONTRACTS_LIST,
				new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {
						// Called in every callback so the pull spinner stops whatever the outcome.
						mListView.onRefreshComplete();
						JSONArray arr = (JSONArray) rpcResult.getDatabody().get(
								"data");
						try {
							// The four branches depend on the page number and whether rows came
							// back. Page 1 with no rows empties the list. A later page with no
							// rows rolls the number back. A later page with rows appends them.
							// Page 1 with rows replaces the list and builds a new adapter.
							if (currPageNum == 1 && arr.length() == 0) { // 第一页无数据时
								mTaskList.clear();
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								ToastUtils.showLongToast("没有数据！");
							} else if (currPageNum > 1 && arr.length() == 0) { // 加载更多时没有数据
								// Undoes the increment from onPullUpToRefresh. For example, page 4
								// returns nothing, so the number goes back to 3.
								currPageNum--;
								ToastUtils.showLongToast("没有数据！");
							} else if (currPageNum > 1 && arr.length() > 0) { // 加载更多
								List<Order> subOrder = JsonArr2Bean(arr);
								mTaskList.addAll(subOrder);
								mAdapter.notifyDataSetChanged();
							} else if (currPageNum == 1 && arr.length() > 0) { // 第一页有数据
								// Pull-up loading is switched on here, once a first page with rows
								// has arrived.
								mListView.setMode(PullToRefreshBase.Mode.BOTH);
								List<Order> subOrder = JsonArr2Bean(arr);
								mTaskList.clear();
								mTaskList.addAll(subOrder);
								// A new adapter is built on every page-1 load, which is why the
								// empty-page branch above checks mAdapter for null.
								mAdapter = new TaskListAdapter(
										OrderFormActivity.this, mTaskList,
										mListView);
								mListView.setAdapter(mAdapter);
							}
						} catch (JSONException e) {
							LogUtils.e("json解析错误");
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						mListView.onRefreshComplete();
						// The check keeps the page number from dropping below 1 when the first
						// page fails.
						if (currPageNum > 1) {
							currPageNum--;
						}
					}

					@Override
					public void onError(RpcResult rpcResult) {
						mListView.onRefreshComplete();
						if (currPageNum > 1) {
							currPageNum--;
						}
					}
				});
		httpData.doSend(params, true);
	}

	/**
	 * 解析json数据
	 */
	private List<Order> JsonArr2Bean(JSONArray response) throws JSONException {
		List<Order> subOrders = new ArrayList<Order>();
		int size = response.length();
		for (int i = 0; i < size; i++) {
			Order order = new Order();
			JSONObject obj = response.getJSONObject(i);
			order.setContractId(obj.optString("id"));
			order.setOrderNum(obj.getString("order_num"));
			order.setOrderId(obj.optString("order_id"));
			order.setDeleted(obj.optBoolean("deleted"));
			order.setOrder_status(obj.optString("order_status_info"));
			order.setCoal_price(obj.optString("coal_price"));
			order.setUnitWeight(obj.optString("unit_weight"));
			order.setGoods_type(obj.optString("cargo_name"));
			order.setFrom_address(obj.optString("send_address"));
			order.setTo_address(obj.optString("receive_address"));
			// Province and city are joined with no separator; for example "A" and "B" give "AB".
			order.setFrom_city(obj.optString("send_province")
					+ obj.optString("send_city"));
			order.setTo_city(obj.optString("receive_province")
					+ obj.optString("receive_city"));
			order.setLoadingDate(obj.optString("app_load_date"));
			order.setLoadingTime(obj.optString("app_load_time"));
			order.setDownloadingTime(obj.optString("app_unload_time"));
			// Removes every carriage return and line feed, so the remark shows on one line.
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
			subOrders.add(order);
		}
		return subOrders;
	}

	// 上下拉刷新
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down always reloads from page 1, so the list is replaced rather than
			// extended.
			currPageNum = 1;
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number goes up before the request is sent. If that page is empty or the
			// request fails the number goes back, so the next pull-up asks for the same page again.
			currPageNum = currPageNum + 1;
			initData();
		}
	};

    /**
     * Each tab case follows the same steps: underline and highlight the chosen tab, clear the
     * other two, reset to page 1, set typeIndex, then request data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            onBackPressed();
            break;
        case R.id.one:
            Drawable drawable = getResources().getDrawable(
                    R.drawable.tasklist_tab_bottomline);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            one.setCompoundDrawables(null, null, null, drawable);
            one.setTextColor(getResources().getColor(R.color.tasklist_titlefont_press));
            two.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
            two.setCompoundDrawables(null, null, null, null);
            three.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
            three.setCompoundDrawables(null, null, null, null);
            // The request runs asynchronously, so the notify below only redraws the old rows; they
            // are replaced when the page-1 response arrives.
            currPageNum = 1;
            typeIndex = -1;
            initData();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            break;
        case R.id.two:
            Drawable drawable2 = getResources().getDrawable(
                    R.drawable.tasklist_tab_bottomline);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                    drawable2.getMinimumHeight());
            two.setCompoundDrawables(null, null, null, drawable2);
            two.setTextColor(getResources().getColor(R.color.tasklist_titlefont_press));
            one.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
            one.setCompoundDrawables(null, null, null, null);
            three.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
            three.setCompoundDrawables(null, null, null, null);
            // The second tab asks for state 2.
            typeIndex = 2;
            currPageNum = 1;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            initData();

            break;
        case R.id.three:
            Drawable drawable3 = getResources().getDrawable(
                    R.drawable.tasklist_tab_bottomline);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
                    drawable3.getMinimumHeight());
            three.setCompoundDrawables(null, null, null, drawable3);
            three.setTextColor(getResources().getColor(R.color.tasklist_titlefont_press));
            one.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
            one.setCompoundDrawables(null, null, null, null);
            two.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
            two.setCompoundDrawables(null, null, null, null);
            // The third tab asks for state 0.
            typeIndex = 0;
            currPageNum = 1;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            initData();

            break;
        default:
            break;
        }
    }

    /**
     * Copies status changes from a returned screen into the matching row, so the list stays
     * current without a new request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 当从卸货页面返回undo时，不执行下面的代码
        if (requestCode == REQUEST_CODE_UNLOAD && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        
        // With no rows loaded there is nothing to update, and the position lookup below would be
        // out of range.
        if (mTaskList.size() == 0) {
            return;
        }
        
        Bundle bundle = data.getExtras();
        // This is an index into mTaskList (already shifted by one in the item click), not a
        // list-view position.
        int position = bundle.getInt("position");
	    switch (requestCode) {
	    case REQUEST_CODE_ORDER_DETAIL: 
	    	Order order = (Order) bundle.getSerializable("order");
	    	// Only the action info and status shown in the row are copied back; the row's other
	    	// fields keep their loaded values.
	    	mTaskList.get(position).setActionInfo(order.getActionInfo());
	        mTaskList.get(position).setOrder_status(order.getOrder_status());
	        mAdapter.notifyDataSetChanged();
	    	break;
	    case REQUEST_CODE_UNLOAD:
            if (resultCode == RESULT_OK) {
                String actionInfo = bundle.getString("action_info");
                String orderStatus = bundle.getString("order_status");
                mTaskList.get(position).setActionInfo(actionInfo);
                mTaskList.get(position).setOrder_status(orderStatus);
                mAdapter.notifyDataSetChanged();
            } else if (resultCode == UnloadGoodsConfirm_Activity.RESULT_ORDER_CANCEL) {
                boolean deleted = bundle.getBoolean("deleted");
                mTaskList.get(position).setDeleted(deleted);
                mAdapter.notifyDataSetChanged();
            }
	        break;
	    }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
