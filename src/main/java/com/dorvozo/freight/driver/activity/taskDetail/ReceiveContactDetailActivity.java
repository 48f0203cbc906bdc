/*
 * Shows one freight contract to a driver: shipper, route, loading times, fees, extra truck
 * details, and a paged list of the contract's sub-orders. Each resume either binds an Order passed
 * in the intent or first fetches the contract by id, then runs the same chain: look up views,
 * attach listeners, fill them from the Order, and request the first sub-order page. Sub-order JSON
 * objects collect in orderList, which the adapter shares, and currPageNum picks the page to
 * request; pull-down resets to page one, pull-up asks for the next. Taps toggle an extra-info
 * section, hand an address to navigation, or dial the shipper.
 */
package com.dorvozo.freight.driver.activity.taskDetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.bean.ResultMessage;
import com.dorvozo.freight.driver.bean.Shipper;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.driver.view.MeasuredListview;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.speech.util.LogUtils;
import com.dorvozo.freight.utils.DialUtil;
import com.dorvozo.freight.utils.ImageUtil;
import com.dorvozo.freight.utils.JSONParseUtils;
import com.dorvozo.freight.utils.NaviHelper;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveContactDetailActivity extends Activity
        implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private TextView user_name, order_number, goods_type, task_from_address, task_to_address;
    private TextView task_detail_accepter, task_detail_sender,
            task_details_bottom,
            task_details_remark, task_details_weight;
    private TextView taskdetail_unit_price, taskdetail_accepterstatus_tv,
            taskdetail_taskstatus_tv, taskdetail_tuhaolv;
    private TextView uploading_time, downloading_time, uploading_date, other_info_tv;
    private TextView taskdetail_truck_type, taskdetail_truck_size, taskdetail_loadingtruck_freight,
            taskdetail_uploadingtruck_freight, task_details_coalprice;
    private ImageView sender_phone_img, accepter_phone_img, user_img, down_arrows, imgFromGps, imgToGps;
    private RatingBar ratingBar;
    private Button btn_cancel, call_phone;
    private MeasuredListview taskdetail_suborder_lv;
    private LinearLayout task_detail_senderlay, task_detail_accepterlay, task_detail_lay4,
            other_lay, ll_listview;
    private View popupView, popupMenuView;
    private PopupWindow popupProvince, popupMenu;
    private ImageView left_btn;
    /**
     * orderId is read from the intent only when no Order extra came; from is handed unchanged to
     * the sub-order adapter.
     */
    private String orderId, from = "";
    private Order order;
    private ReceiveContactDetailAdapter adapter;
    /**
     * Raw sub-order objects; the same list instance is given to the adapter, so adding to it and
     * then calling notifyDataSetChanged is how rows appear.
     */
    private List<JSONObject> orderList;
    private CountDownTimer countDownTimerTip;
    /**
     * 1-based page index sent as page_num; a page 1 response replaces the list, later pages append
     * to it.
     */
    private int currPageNum = 1;
    private HttpData httpData;
    private Shipper senderId, accepterId;
    /**
     * Index of the last row visible in the latest onScroll report, compared with the adapter count
     * when scrolling stops.
     */
    private int lastVisibleIndex;
    private PullToRefreshScrollView sv_receiveoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_contact_detail);
        Intent intent = getIntent();
        // The order extra is optional; when absent, order stays null and onResume fetches the
        // contract by id instead. Nothing is bound here because binding happens on every resume.
        order = (Order) intent.getSerializableExtra("order");
        from = intent.getStringExtra("from");

    }

    /**
     * Posts the contract id with the stored user id and access token. On a positive result code it
     * builds the Order, then runs the same setup chain that onResume runs for an intent-supplied
     * Order, in the same order.
     */
    public void getOrder() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("contract_id", orderId + "");
        params.addBodyParameter("user_id", SpUtil.getString("user_id", ""));
        params.addBodyParameter("access_token", SpUtil.getString("access_token", ""));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Contants.GET_CONTRACTINFOWITHID,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject ret;
                        try {
                            ret = new JSONObject(responseInfo.result);
                            // The envelope supplies the result code, a message for the toast and
                            // the data body that holds the contract fields.
                            ResultMessage resultMessage = JSONParseUtils.ParseJSONObj(ret);
                            int code = resultMessage.getCode();
                            // Only a positive code is taken as success. Any other code, a parse
                            // error or a network failure leaves the screen unbound, with no views
                            // looked up and no listeners set; a toast says why, and the next
                            // resume asks again.
                            if (code > 0) {
                                order = getOrder(resultMessage.getDataBody());
                                // getOrder(JSONObject) filled contractId from contract_num; this
                                // replaces it with the id used for the request, which
                                // getOrderDetails then sends as contract_id.
                                order.setContractId(orderId);
                                initViews();
                                initListeners();
                                initViewDatas();
                                getOrderDetails();// 合同订单
                            } else {
                                ToastUtils.showToast(resultMessage.getMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast("数据解析失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.showToast("网络连接失败");
                    }
                });
    }

    /**
     * Maps the contract JSON onto an Order and its Shipper. optString, optInt and optLong return
     * an empty string or zero for absent keys, so missing fields show as blank or zero instead of
     * throwing. City fields join province and city with no separator into one string, later used
     * as the navigation city hint.
     */
    public Order getOrder(JSONObject obj) {
        Order order = new Order();
        order.setContractId(obj.optString("contract_num"));
        order.setGoods_type(obj.optString("cargo_name"));
        order.setFrom_address(obj.optString("send_address"));
        order.setTo_address(obj.optString("receive_address"));
        order.setFrom_city(obj.optString("send_province") + obj.optString("send_city"));
        order.setTo_city(obj.optString("receive_province") + obj.optString("receive_city"));
        order.setWeight(obj.optString("weight"));
        order.setLoadingDate(obj.optString("app_load_date"));
        order.setLoadingTime(obj.optString("app_load_time"));
        order.setDownloadingTime(obj.optString("app_unload_time"));
        order.setDeadline(obj.optLong("priority_time"));
        // Carriage returns and line feeds are removed, so a remark typed over two lines is shown
        // as one joined line.
        order.setRemark(obj.optString("remark").replaceAll("\r|\n", ""));
        order.setUnitPrice(obj.optString("unit_freight"));
        order.setRemainingTime(obj.optInt("remian_time"));
        order.setUnitWeight(obj.optString("unit_weight"));
        order.setCoal_price(obj.optString("coal_price"));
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
        shipper.setSenderName(obj.optString("send_user_name"));
        shipper.setSenderPhone(obj.optString("send_user_mobile"));
        shipper.setSendertel(obj.optString("send_user_tel"));
        shipper.setAccepterName(obj.optString("receive_user_name"));
        shipper.setAccepterPhone(obj.optString("receive_user_mobile"));
        shipper.setAcceptel(obj.optString("receive_user_tel"));
        order.setShipper(shipper);
        order.setDeal_available_num(obj.optString("delivery_size"));
        order.setTotal_order_num(obj.optString("total_order_num"));

        return order;
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Every lookup is repeated on each resume; these fields are only usable after this runs,
        // so initListeners and initViewDatas must follow it.
        sv_receiveoder = (PullToRefreshScrollView) findViewById(R.id.sv_receiveoder);
        left_btn = (ImageView) findViewById(R.id.left_btn);
        ((TextView) findViewById(R.id.title)).setText("合同详情");
        user_img = (ImageView) findViewById(R.id.user_img);
        user_name = (TextView) findViewById(R.id.user_name);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        call_phone = (Button) findViewById(R.id.call_phone);
        order_number = (TextView) findViewById(R.id.order_number);
        goods_type = (TextView) findViewById(R.id.goods_type);
        task_from_address = (TextView) findViewById(R.id.task_from_address);
        // Allowed to wrap so a long address is shown in full over several lines.
        task_from_address.setSingleLine(false);
        task_to_address = (TextView) findViewById(R.id.task_to_address);
        task_to_address.setSingleLine(false);

        imgFromGps = (ImageView) findViewById(R.id.task_from_gps);
        imgToGps = (ImageView) findViewById(R.id.task_to_gps);

        uploading_date = (TextView) findViewById(R.id.uploading_date);
        uploading_time = (TextView) findViewById(R.id.uploading_time);
        downloading_time = (TextView) findViewById(R.id.downloading_time);
        task_detail_senderlay = (LinearLayout) findViewById(R.id.task_detail_senderlay);
        task_detail_accepterlay = (LinearLayout) findViewById(R.id.task_detail_accepterlay);
        task_detail_accepter = (TextView) findViewById(R.id.task_detail_accepter);
        accepter_phone_img = (ImageView) findViewById(R.id.accepter_phone_img);
        task_detail_sender = (TextView) findViewById(R.id.task_detail_sender);
        task_details_weight = (TextView) findViewById(R.id.task_details_weight);
        taskdetail_accepterstatus_tv = (TextView) findViewById(R.id.taskdetail_accepterstatus_tv);
        taskdetail_taskstatus_tv = (TextView) findViewById(R.id.taskdetail_taskstatus_tv);
        sender_phone_img = (ImageView) findViewById(R.id.sender_phone_img);
        taskdetail_unit_price = (TextView) findViewById(R.id.taskdetail_unit_price);
        taskdetail_tuhaolv = (TextView) findViewById(R.id.taskdetail_tuhaolv);
        task_details_remark = (TextView) findViewById(R.id.task_details_remark);
        task_details_coalprice = (TextView) findViewById(R.id.task_details_coalprice);

        taskdetail_truck_type = (TextView) findViewById(R.id.taskdetail_truck_type);
        taskdetail_truck_size = (TextView) findViewById(R.id.taskdetail_truck_size);
        taskdetail_loadingtruck_freight = (TextView) findViewById(R.id.taskdetail_loadingtruck_freight);
        taskdetail_uploadingtruck_freight = (TextView) findViewById(R.id.taskdetail_uploadingtruck_freight);
        task_detail_lay4 = (LinearLayout) findViewById(R.id.task_detail_lay4);

        other_lay = (LinearLayout) findViewById(R.id.other_lay);
        other_info_tv = (TextView) findViewById(R.id.other_info_tv);
        down_arrows = (ImageView) findViewById(R.id.down_arrows);
        taskdetail_suborder_lv = (MeasuredListview) findViewById(R.id.taskdetail_suborder_lv);
        ll_listview = (LinearLayout) findViewById(R.id.ll_listview);
    }

    /**
     * 添加监听
     */
    public void initListeners() {
        left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        // BOTH enables pull-down and pull-up; the proxy requested with (false, true) targets only
        // the bottom loading layout, so only the pull-up labels are replaced.
        sv_receiveoder.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout loadingLayout = sv_receiveoder.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("上拉加载更多...");
        loadingLayout.setReleaseLabel("放开以加载更多");
        sv_receiveoder.setOnRefreshListener(this);

        // The sender and accepter phone icons are hidden in initViewDatas, and onClick has no case
        // for their ids, so their clicks reach the default branch.
        sender_phone_img.setOnClickListener(this);
        accepter_phone_img.setOnClickListener(this);
        other_lay.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        imgFromGps.setOnClickListener(this);
        imgToGps.setOnClickListener(this);
    }

    /**
     * Writes the Order into the views found by initViews, so it must run after that call. Numeric
     * strings show only the part before the first dot, e.g. a unit price of 350.50 shows as 350
     * 元/吨.
     */
    @SuppressWarnings("deprecation")
    public void initViewDatas() {
        // 货主
        String userImgUrl = order.getShipper().getShipper_usr_img();
        if (userImgUrl != null && !userImgUrl.isEmpty()) {
            // The image arrives later through a callback; a null bitmap leaves the layout's
            // default image in place.
            ImageUtil.loadThumbnailImage("", userImgUrl, new ImageUtil.ImageCallback() {
                @Override
                public void loadImage(Bitmap bitmap, String path) {
                    if (bitmap != null)
                        user_img.setImageBitmap(bitmap);
                }

            });
        }
        user_name.setText(order.getShipper().getShipper_name());
        ratingBar.setRating(order.getShipper().getShipperRatingbar());
        // The shipper phone is kept on the button's tag and read back in onClick, so the dial
        // target follows whichever Order was bound last.
        call_phone.setTag(order.getShipper().getShipper_phone());
        // 合同
        order_number.setText("合同号  " + order.getContractId());
        goods_type.setText(order.getGoods_type());
        task_from_address.setText(order.getFrom_address());
        task_to_address.setText(order.getTo_address());
        uploading_date.setText(order.getLoadingDate());
        uploading_time.setText(order.getLoadingTime());
        downloading_time.setText(order.getDownloadingTime());
        // 隐藏电话
        sender_phone_img.setVisibility(View.GONE);
        accepter_phone_img.setVisibility(View.GONE);

        task_detail_accepter.setText("收货人  " + order.getShipper().getAccepterName());
        task_detail_sender.setText("发货人  " + order.getShipper().getSenderName());
        taskdetail_accepterstatus_tv.setVisibility(View.VISIBLE);
        taskdetail_accepterstatus_tv.setText("接单成功后才能拨打");
        taskdetail_taskstatus_tv.setVisibility(View.VISIBLE);
        taskdetail_taskstatus_tv.setText("接单成功后才能拨打");

        // 运费单价只取整数部分
        String[] unitPrice = order.getUnitPrice().toString().trim().split("\\.");
        // Splitting an empty string yields one empty element, so an empty price shows as a blank
        // number instead of failing on index 0.
        taskdetail_unit_price.setText("运费单价  " + unitPrice[0] + "元" + "/" + "吨");
        taskdetail_tuhaolv.setText("途耗率  " + order.getLoss() + " ‰");
        String remark = order.getRemark().trim();
        if (remark == null || remark.equals("")) {
            remark = "无";
        }
        task_details_remark.setText("备注  " + remark);
        // An empty weight is shown as 0 吨; otherwise, e.g., 32.6 is shown as 32 吨.
        String weight = order.getWeight().trim();
        if (weight.equals("") || weight == null) {
            task_details_weight.setText("货物重量  " + "0" + "  " + "吨");
        } else {
            // 货物重量只取整数部分
            String[] weightParts = weight.split("\\.");
            task_details_weight.setText("货物重量  " + weightParts[0] + " " + "吨");
        }
        taskdetail_truck_type.setText("车型   " + order.getTruck_type());
        taskdetail_truck_size.setText("车长   " + order.getTruck_size());
        // 装车费用只取整数部分
        String loadingFreight = order.getLoadingFreight().trim();
        // An empty loading fee shows 0 元/车; otherwise only the integer part is shown, e.g. 150.00
        // becomes 150.
        if (loadingFreight == null || TextUtils.isEmpty(loadingFreight)) {
            taskdetail_loadingtruck_freight.setText("装车费用  " + "0" + "  " + "元" + "/" + "车");
        } else {
            String[] loadingParts = loadingFreight.split("\\.");
            taskdetail_loadingtruck_freight.setText("装车费用  " + loadingParts[0] + " " + "元" + "/" + "车");
        }
        // 卸车费用只取整数部分
        String uploadingFreight = order.getUploadingFreight().trim();
        if (uploadingFreight == null || TextUtils.isEmpty(uploadingFreight)) {
            taskdetail_uploadingtruck_freight.setText("卸车费用  " + "0" + "  " + "元" + "/" + "车");
        } else {
            String[] unloadingParts = uploadingFreight.split("\\.");
            taskdetail_uploadingtruck_freight.setText("卸车费用  " + unloadingParts[0] + " " + "元" + "/" + "车");
        }
        // 煤价只取整数部分
        String[] coalPrice = order.getCoal_price().toString().trim().split("\\.");
        // Coal price is shown the same way, integer part only, and the row is then made visible.
        task_details_coalprice.setText("煤价  " + coalPrice[0] + " " + "元/吨");
        if (order.getCoal_price().toString() != null) {
            task_details_coalprice.setVisibility(View.VISIBLE);
        }
        // 子订单适配器
        orderList = new ArrayList<JSONObject>();
        // Each call starts a new empty list and adapter, so sub-orders loaded before this point
        // are no longer shown, and the pages are read again from the first.
        currPageNum = 1;
        // The adapter receives the list, this activity, the bound Order and the from value, and
        // renders whatever the list holds when notified.
        adapter = new ReceiveContactDetailAdapter(orderList, this, order, from);
        taskdetail_suborder_lv.setFocusable(false);
        taskdetail_suborder_lv.setAdapter(adapter);
    }

    /**
     * 获取子订单列表
     */
    private void getOrderDetails() {
        // Requests one page of ten sub-orders for the bound contract, using currPageNum as it
        // stands at send time. The data body must be an object whose data key holds a JSON array;
        // e.g. after pages 1 and 2 of ten rows each, the list holds twenty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("contract_id", order.getContractId());
        params.put("page_num", currPageNum + "");
        params.put("page_size", "10");
        params.put("type", "1");
        params.put("user_id", SpUtil.getString("user_id", ""));
        params.put("access_token", SpUtil.getString("access_token", ""));
        String url = Contants.ORDER_LIST;

        // A fresh HttpData is made for every request and kept in httpData, replacing the previous
        // one.
        httpData = new HttpData(this);
        httpData.initRequest(HttpRequest.HttpMethod.POST, url, new HttpBase.HttpCallBack() {

            @Override
            public void onSuccess(RpcResult rpcResult) {
                System.out.println("onSuccess" + rpcResult.getDatabody());
                JSONArray response;
                try {
                    response = new JSONArray(new JSONObject(rpcResult.getDatabody()).get("data")
                            .toString());
                    // The clear happens only after the new page has parsed, so a response that
                    // fails to parse leaves the old rows on screen.
                    if (currPageNum == 1) {
                        orderList.clear();
                    }
                    // A row that is not a JSON object is skipped on its own; the rest of the page
                    // is still added.
                    for (int x = 0; x < response.length(); x++) {
                        JSONObject obj = null;
                        try {
                            obj = response.getJSONObject(x);
                            orderList.add(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            // Failures and error results change neither orderList nor currPageNum, so a pull-up
            // whose request fails still leaves the page counter advanced.
            @Override
            public void onFailure(HttpException exception, String arg1) {
                System.out.println("onFailure!");
            }

            @Override
            public void onError(RpcResult rpcResult) {
            }
        });
        // Sends the parameter map built above as the POST body to the sub-order list endpoint.
        httpData.doSend(params, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an "order" extra the contract is fetched by "orderId", and the views are built
        // only after that call succeeds. With an extra they are built straight away. Either way
        // views, listeners and adapter are set up again on every resume, and the adapter gets a
        // new empty list before the first sub-order page is reloaded.
        if (order == null) {
            orderId = getIntent().getStringExtra("orderId");
            getOrder();
        } else {
            initViews();
            initListeners();
            initViewDatas();
            getOrderDetails();// 合同子订单
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the clicks registered in initListeners; the call button reads its number from the
     * tag set in initViewDatas.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_lay:// 附加信息 显示 隐藏
                // The label text is the toggle state: 附加信息 means the extra section is collapsed,
                // any other text means it is expanded.
                if (other_info_tv.getText().equals("附加信息")) {
                    task_detail_lay4.setVisibility(View.VISIBLE);
                    down_arrows.setImageResource(R.drawable.common_arrow_up);
                    other_info_tv.setText("点击收起");

                } else {
                    down_arrows.setImageResource(R.drawable.common_arrow_down);
                    task_detail_lay4.setVisibility(View.GONE);
                    other_info_tv.setText("附加信息");
                }
                break;

            case R.id.task_from_gps: // 导航
                // Navigation receives the street address together with the province-plus-city
                // string built in getOrder(JSONObject).
                new NaviHelper(this).jump2Nav(order.getFrom_address(), order.getFrom_city());
                break;
            case R.id.task_to_gps: // 导航
                new NaviHelper(this).jump2Nav(order.getTo_address(), order.getTo_city());
                break;
            case R.id.call_phone:// 打电话给货主
                // Appending an empty string turns the tag object into the String the dial dialog
                // takes.
                new DialUtil().showDialDialog(this, v.getTag() + "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // E.g. first visible row 3 with 5 rows visible gives index 7.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        LogUtils.e(lastVisibleIndex + "");
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Requests sub-orders only when scrolling stops with the last visible index equal to the
        // adapter count plus one; currPageNum is not changed here, so the page requested is
        // whichever is currently set.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() + 1) {
            // UI的查询动作放在这里执行!
            getOrderDetails();
        }
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus one divider between
     * each pair of rows, so the list can sit fully expanded inside a scroll view. E.g. three rows
     * of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ReceiveContactDetailAdapter listAdapter = (ReceiveContactDetailAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh with no recycled view, then measured with unspecified
            // constraints (0, 0) to get its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Resetting to page 1 makes the next successful response replace orderList instead of
        // appending to it.
        currPageNum = 1;
        getOrderDetails();
        // The pull indicator is closed as soon as the request is sent, not when its response
        // arrives.
        sv_receiveoder.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The page advances before the request, e.g. from 1 to 2, so the response is appended
        // after the rows already loaded.
        currPageNum += 1;
        getOrderDetails();
        sv_receiveoder.onRefreshComplete();
    }
}
