/*
 * Shows accepted orders, each row with its order number, weight, status and a call button that
 * also shows a countdown. Every bind starts a ten-second CountDownTimer that writes the remaining
 * time into the button. When the timer ends it greys out and disables the button, then posts a
 * cancel request for that row's order. A cancel the server reports as successful finishes the
 * hosting Activity. Tapping the button checks login through taskOrder. A logged-in driver gets a
 * popup with the shipper's number, and dialing stops the timer. Otherwise the popup offers the
 * login screen.
 */
package com.dorvozo.freight.driver.activity.taskDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.AndroidHttpUtils;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经接受 运单列表
 *
 */
public class ReceiveOrderDetailAdapter extends BaseAdapter {
    /**
     * Held by reference as passed in; binding, calling and cancelling all read the row's JSON at a
     * captured position.
     */
    private List<JSONObject> list;
    /**
     * Must be an Activity, because a successful cancel casts it to Activity to finish it.
     */
    private Context context;
    /**
     * Written by taskOrder (the stored login state) and its request callback, and read back as that
     * method's return value.
     */
    private boolean istask;
    public ReceiveOrderDetailAdapter(List<JSONObject> list, Context context) {
        super();
        this.list = list;
        this.context = context;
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
        // The row position serves as the id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // New rows inflate the layout and store the holder in the tag; recycled rows reuse it
        // along with any timer it still holds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_receive_detail_item, parent, false);
             holder = new ViewHolder();
            holder.order_number = (TextView) convertView.findViewById(R.id.taskdetail_suborder_number_tv);
            holder.weight = (TextView) convertView.findViewById(R.id.taskdetail_weight_tv);
            holder.taskdetail_orderstatus_tv = (TextView) convertView.findViewById(R.id.taskdetail_orderstatus_tv);
            holder.tv_callphone = (TextView) convertView.findViewById(R.id.tv_callphone);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // For id "12" and order_num "3" the label reads "订单号  12-3", built from the row's id key,
        // while cancellation reads order_id.
        holder.order_number.setText("订单号  "+list.get(position).optString("id")+"-"+list.get(position).optString("order_num"));
        holder.weight.setText("货物重量  "+list.get(position).optString("weight"));
        holder.taskdetail_orderstatus_tv.setText(list.get(position).optString("order_status_info").toString());

        //开启定时器
        // A recycled holder's timer belongs to the row it showed before; it stops here, so only
        // this row's timer writes to the holder and cancels an order.
        if (holder.timer != null) {
            holder.timer.cancel();
        }
        // Ten seconds in one-second ticks, so the button counts down from about "0分10秒" and the
        // order is cancelled when it reaches the end.
        final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(holder,10*1000,1000,position);
        myCountDownTimer.start();
        // Kept on the holder so the next bind of this row view can stop it.
        holder.timer = myCountDownTimer;
        //拨打电话监听
        holder.tv_callphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v1) {

                // taskOrder returns at once with the stored login state, which picks between the
                // call popup and the login popup.
                if(taskOrder()){
                    View contentView = LayoutInflater.from(context).inflate(
                            R.layout.popupwindow_receiver_order, null);
                    // Unlike the other adapter, each tap builds a new popup, so its buttons are
                    // bound only to this row's position and timer.
                    final PopupWindow phonePopup = new PopupWindow(contentView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000)); // 黑色背景部分
                    TextView tv_popup_phone_num = (TextView) contentView.findViewById(R.id.tv_popup_phone_num);
                    TextView tvServiceCancel = (TextView) contentView.findViewById(R.id.tv_popup_phone_cancel);
                    TextView tvServiceSure = (TextView) contentView.findViewById(R.id.tv_popup_phone_sure);
                    // The number shown and later dialed is the row's shipper_mobile.
                    tv_popup_phone_num.setText(list.get(position).optString("shipper_mobile").toString());
                    tvServiceSure.setText("拨打");
                    phonePopup.showAtLocation(v1, Gravity.CENTER_VERTICAL, 0, 0);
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
                            Intent intent = new Intent();
                            // Stopping the timer first keeps onFinish from greying the button and
                            // cancelling the order once the driver has called.
                            myCountDownTimer.cancel();
                            // v1 is the tapped call button; it is greyed and disabled just as an
                            // expired countdown would leave it.
                            v1.setBackgroundColor(Color.GRAY);
                            v1.setClickable(false);
                            // ACTION_CALL dials without a confirmation screen, which Android
                            // permits only when the CALL_PHONE permission has been granted.
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + list.get(position).optString("shipper_mobile").toString()));
                            context.startActivity(intent);
                        }
                    });
                }else {
                    View contentView = LayoutInflater.from(context).inflate(
                            R.layout.popupwindow_receiver_order, null);
                    final PopupWindow phonePopup = new PopupWindow(contentView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000)); // 黑色背景部分
                    TextView tv_popup_phone_num = (TextView) contentView.findViewById(R.id.tv_popup_phone_num);
                    TextView tvServiceCancel = (TextView) contentView.findViewById(R.id.tv_popup_phone_cancel);
                    TextView tvServiceSure = (TextView) contentView.findViewById(R.id.tv_popup_phone_sure);
                    tv_popup_phone_num.setText("登录后才可继续操作");
                    tvServiceSure.setText("去登录");
                    phonePopup.showAtLocation(v1, Gravity.CENTER_VERTICAL, 0, 0);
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
                            // Opens the login screen from the adapter's context.
                            Intent intent = new Intent(context,Login_Activity.class);
                            context.startActivity(intent);
                        }
                    });
                }

            }
        });
        return convertView;
    }

    private boolean taskOrder(){
        // The request answers only after this method returns, so the stored login state decides
        // the popup; an earlier success does not carry over.
        istask = SpUtil.getBoolean("login_status", false);
        // Credentials come from stored preferences and default to empty strings.
        String userId = SpUtil.getString("user_id", "");
        String access_token = SpUtil.getString("access_token", "");
        String url = Contants.AUTH_STATUS;
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id",userId);
        params.addBodyParameter("access_token",access_token);
        AndroidHttpUtils androidHttpUtils = new AndroidHttpUtils(context, url,
                params, HttpRequest.HttpMethod.POST,
                new AndroidHttpUtils.HttpCallBack() {
                    @Override
                    public void onSuccess(RpcResult result) {
                        // Set inside the request callback, after the method has returned; an
                        // expired session is sent to the login screen by AndroidHttpUtils itself.
                        istask = true;

                    }

                });
        androidHttpUtils.doRequest(true);
        return istask;
    }
    /**
     * Static, so it holds only views and the row's timer and no reference to the adapter.
     */
    static class ViewHolder{
        TextView order_number;
        TextView weight;
        TextView taskdetail_orderstatus_tv;
        TextView tv_callphone;
        /**
         * The countdown currently writing to this holder, or null before its first bind.
         */
        CountDownTimer timer;
    }
    // 取消运单
    private  void cancelOrder(String orderId) {
        String userId = SpUtil.getString("user_id","");
        String access_token = SpUtil.getString("access_token","");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("access_token", access_token);
        params.addBodyParameter("order_id", orderId);
        http.send(HttpRequest.HttpMethod.POST, Contants.ORDER_CANCEL, params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // The raw reply is parsed into an RpcResult; a malformed body only prints a
                    // stack trace and shows no toast.
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    RpcResult parsing = RpcResult.parsing(jsonObject);

                    int code = parsing.getCode();
                    // A positive code counts as success. A code of 1 toasts success and finishes
                    // the hosting Activity, while 0 or any negative code toasts failure.
                    if (code > 0) {
                        ToastUtils.showToast("取消成功");
                        ((Activity) context).finish();
                    }else {
                        ToastUtils.showToast("取消失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });
    }
    /**
     * Ties one countdown to the holder and the position bound when it started, so each tick and
     * the final cancel apply to that row.
     */
    class MyCountDownTimer extends CountDownTimer {
        private ViewHolder holder;
        private int position;
        public MyCountDownTimer(ViewHolder holder, long millisInFuture, long countDownInterval,int position) {
            super(millisInFuture, countDownInterval);
            this.holder = holder;
            this.position=position;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining milliseconds into whole minutes and seconds. 75000 gives minute
            // 1 and second 15, shown as "1分15秒".
            long minute = millisUntilFinished / 1000 / 60;
            long second = millisUntilFinished / 1000 % 60;
            holder.tv_callphone.setText(minute+"分" + second+"秒");
        }

        @Override
        public void onFinish() {
            // Once time runs out, the button is greyed and disabled so it can no longer be tapped.
            holder.tv_callphone.setBackgroundColor(Color.GRAY);
            holder.tv_callphone.setClickable(false);
            // Cancels using the row's order_id key, read when the timer finishes.
            cancelOrder(list.get(position).optString("order_id").toString());
        }
    }
}
