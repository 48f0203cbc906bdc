/*
 * Shows a list of orders, each row built from one JSON object with its weight, an order number
 * prefixed by the shared Order's contract id, and a grab button. The constructor builds one
 * full-screen confirmation popup that every row shares. Tapping a row's button shows that popup
 * and rebinds its cancel and confirm buttons to that row's id. Confirming logs an analytics event
 * and posts an order-state change. A successful reply toasts the server message and opens
 * TaskDetailActivity for that order id.
 */
package com.dorvozo.freight.driver.activity.taskDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.speech.util.LogUtils;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已经接受 运单列表
 *
 */
public class ReceiveContactDetailAdapter extends BaseAdapter {
    /**
     * Held by reference as passed in, so the rows shown are whatever the caller's list holds when
     * the view is asked to refresh.
     */
    private List<JSONObject> list;
    private Context context;
    private Order order;
    private String from;
    /**
     * One popup for the whole adapter; its two buttons get new listeners on every tap, so they
     * always act for the row tapped most recently.
     */
    private  PopupWindow phonePopup;
    private TextView tvServiceCancel;
    private TextView tvServiceSure;

    public ReceiveContactDetailAdapter(List<JSONObject> list, Context context, Order order, String from) {
        super();
        this.list = list;
        this.order = order;
        this.context = context;
        this.from = from;

        // Inflated with no parent because PopupWindow supplies the size, which is full width and
        // height.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_receiver_order, null);
        phonePopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000)); // 黑色背景部分
        tvServiceCancel = (TextView) contentView.findViewById(R.id.tv_popup_phone_cancel);
        tvServiceSure = (TextView) contentView.findViewById(R.id.tv_popup_phone_sure);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so only a new row inflates the
        // layout and looks up its views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_receive_contact_detail_item, parent, false);
            holder = new ViewHolder();
            holder.taskdetail_suborder_number_tv = (TextView) convertView.findViewById(R.id.taskdetail_suborder_number_tv);//订单号
            holder.taskdetail_orderstatus_tv = (TextView) convertView.findViewById(R.id.taskdetail_orderstatus_tv);//运单状态
            holder.taskdetail_weight_tv = (TextView) convertView.findViewById(R.id.taskdetail_weight_tv);//货物重量
            holder.tv_qiangdan = (TextView) convertView.findViewById(R.id.tv_qiangdan);//抢单

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // optString and optLong return an empty string or 0 for a missing key, so a row with
        // absent fields shows blank text instead of throwing.
        final JSONObject dataBodyMap = list.get(position);

        String weight = dataBodyMap.optString("weight");
        holder.taskdetail_weight_tv.setText("货物重量：" + weight + " 吨");

        String orderStatusInfo = dataBodyMap.optString("order_status_info");
        holder.taskdetail_orderstatus_tv.setText(orderStatusInfo);
        // The status text is filled in but the view is hidden, so it never appears.
        holder.taskdetail_orderstatus_tv.setVisibility(View.GONE);
        // Each bind overwrites the shared Order's order number, so it ends up holding the value of
        // the row bound last, not the row tapped.
        order.setOrderNum(dataBodyMap.optString("order_num"));
        // For a contract id "C1" and an order_num of "7" the label reads "订单号：C1-7".
        holder.taskdetail_suborder_number_tv.setText("订单号：" + order.getContractId() + "-" + dataBodyMap.optString("order_num"));
        // A fresh listener is attached on every bind, so a recycled row's button carries the id of
        // the row it now shows.
        holder.tv_qiangdan.setOnClickListener(new QDClickListener(dataBodyMap.optLong("id")));
        return convertView;
    }
    class QDClickListener implements View.OnClickListener{
        /**
         * Comes from optLong, so it is 0 when the row has no id.
         */
        private Long orderId;
        public QDClickListener(Long orderId){
            this.orderId = orderId;
        }
        @Override
        public void onClick(View v) {
            // The anchor view only supplies a window token: the tapped button, which is in the
            // shown window. The popup fills the screen, so the offsets of 0 leave it covering
            // everything.
            phonePopup.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
            tvServiceCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (phonePopup.isShowing()) {
                        phonePopup.dismiss();
                    }
                }
            });
            //确定
            tvServiceSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (phonePopup.isShowing()) {
                        phonePopup.dismiss();
                    }
                    //umeng
                    MobclickAgent.onEvent(context, "201");
                    // The order id captured by this row's listener selects which order changes.
                    dealTaskGroupClick(order,orderId);
                }
            });
        }
    }
    class ViewHolder {
        TextView taskdetail_suborder_number_tv;//运单号
        TextView taskdetail_orderstatus_tv;//运单状态
        TextView taskdetail_weight_tv;
        TextView tv_qiangdan;
    }

    /**
     * 运单抢单
     */
    private void dealTaskGroupClick(Order order, final Long orderId) {

        // Credentials come from stored preferences and default to empty strings when absent.
        String userId = SpUtil.getString("user_id", "");
        String access_token = SpUtil.getString("access_token", "");
        String url = Contants.CHANGE_ORDER_STATE;
        HttpData httpData = new HttpData(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("access_token", access_token);
        // Sent as text, so a missing id goes out as "0".
        params.put("order_id", orderId+"");
        params.put("order_code", "1");
        httpData.initRequest(HttpRequest.HttpMethod.POST, url, new HttpBase.HttpCallBack() {

            @Override
            public void onSuccess(RpcResult rpcResult) {
                ToastUtils.showLongToast(rpcResult.getMessage());
                // The detail screen receives the order id as a long extra, with "receiveOrder" as
                // the from value.
                Intent in = new Intent(context, TaskDetailActivity.class);
                in.putExtra("from", "receiveOrder");
                in.putExtra("orderId", orderId);
                context.startActivity(in);
            }

            @Override
            public void onFailure(HttpException exc, String msg) {
                // A network failure is only logged, and the user sees nothing.
                LogUtils.e(msg.toString());
            }

            @Override
            public void onError(RpcResult rpcResult) {
            }

        });
        httpData.doSend(params, true);

    }
}
