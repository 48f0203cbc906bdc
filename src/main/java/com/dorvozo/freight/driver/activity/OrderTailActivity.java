/*
 * Shows the tracking history of a single order. onCreate injects the views, then initData reads
 * "order_id" from the launching Intent and posts it with the stored credentials to
 * Contants.ORDER_TAIL. The response callback appends one OrderTrace per returned record to
 * mTraceList, which the inner adapter reads directly. ViewHolder styles each row by its position:
 * the first row is red with its own icon, the last row has a closing icon, and the rows between
 * share a third icon.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.OrderTrace;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.KCRequestCallBack;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单跟踪
 */
public class OrderTailActivity extends Activity implements View.OnClickListener{
    @ViewInject(R.id.title)
    private TextView tvTitle;
    @ViewInject(R.id.lv_order_trace)
    private ListView lvOrderTrace;
    /**
     * Taken from the "order_id" Intent extra; it is null if the extra is missing.
     */
    private String mOrderId;
    /**
     * Shared by the request callback, which appends to it, and by the adapter, which reads it. It
     * is created in initData before the request goes out.
     */
    private List<OrderTrace> mTraceList;
    private OrderTraceAdapter mAdapter;
	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tail);
        ViewUtils.inject(this);
        initData();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    private void initData() {
        tvTitle.setText("订单跟踪");
        mOrderId = getIntent().getStringExtra("order_id");
        String userId = SpUtil.getString("user_id", "");
        String access_token = SpUtil.getString("access_token", "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id", mOrderId);
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("access_token", access_token);
        // The list and adapter must exist before requestTailInfo runs, because the callback
        // appends and notifies without checking for null.
        mTraceList = new ArrayList<OrderTrace>();
        mAdapter = new OrderTraceAdapter();
        lvOrderTrace.setAdapter(mAdapter);
        left_btn.setOnClickListener(this);
        requestTailInfo(params);
    }
    /**
     * Each call creates its own HttpUtils. The response body arrives as a string in dealResult and
     * is parsed into an RpcResult.
     */
    private void requestTailInfo(RequestParams params){
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Contants.ORDER_TAIL, params, new KCRequestCallBack() {
            @Override
            public void dealResult(ResponseInfo<String> responseInfo) {
                try {
                    RpcResult result = RpcResult.parsing(
                            new JSONObject(responseInfo.result));
                    // A positive code counts as success; each map in the databodies becomes one
                    // trace, and a missing key leaves that field null.
                    if (result.getCode()>0){
                        List<Map<String,Object>> databodies = result.getDatabodies();
                        for (Map<String,Object> data:databodies){
                            OrderTrace trace = new OrderTrace();
                            trace.setContent((String) data.get("trace_content"));
                            trace.setUserName((String) data.get("trace_userName"));
                            trace.setTime((String) data.get("trace_traceTime"));
                            trace.setMobile((String) data.get("trace_mobile"));
                            mTraceList.add(trace);
                        }
                        mAdapter.notifyDataSetChanged();
                    }else if(result.getCode()==-541) {
    					startActivity(new Intent(getApplicationContext(),
    							MainIndexActivity.class));
    					ToastUtils.showLongToast(result.getMessage());
    					LogUtils.w("请求错误：" + result.getMessage());
    					SpUtil.putString("user_id", "");
    					SpUtil.putString("access_token", "");
    				}
                    // Runs for every parsed response, so the list redraws even when the code
                    // matched neither branch.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast("返回数据错误");
                }
            }

            // Network errors leave the list empty, with no message.
            @Override
            public void onError(HttpException exception, String message) {
            }
        });
    }
    /**
     * Reads mTraceList directly, so any change to that list must be followed by
     * notifyDataSetChanged. Item ids are simply the row positions.
     */
    private class OrderTraceAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mTraceList.size();
        }
        @Override
        public Object getItem(int position) {
            return mTraceList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so the views are inflated and looked
            // up only once per row view.
            if (convertView==null){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_order_trace, null);
                holder = new ViewHolder();
                holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_trace_content);
                holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_trace_username);
                holder.tvMobile = (TextView) convertView.findViewById(R.id.tv_trace_mobile);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_trace_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setData(mTraceList.get(position),position);
            return convertView;
        }
    }
    private class ViewHolder{
        ImageView ivStatus;
        TextView tvContent;
        TextView tvUsername;
        TextView tvMobile;
        TextView tvTime;
        /**
         * Every branch sets the icon and all three colours, because a recycled view still carries
         * the previous row's style. With three rows, row 0 gets trace_wuliu1 in red, row 1 gets
         * trace_wuliu2 and row 2 gets trace_wuliu3. A single row is styled as the first, since
         * position 0 is checked first.
         */
        public void setData(OrderTrace trace,int position){
            if (position==0){
                ivStatus.setImageResource(R.drawable.trace_wuliu1);;
                tvContent.setTextColor(Color.RED);
                tvUsername.setTextColor(Color.RED);
                tvTime.setTextColor(Color.RED);
            }else if (position==mTraceList.size()-1){
                ivStatus.setImageResource(R.drawable.trace_wuliu3);;
                tvContent.setTextColor(getResources().getColor(R.color.hui));
                tvUsername.setTextColor(getResources().getColor(R.color.hui));
                tvTime.setTextColor(getResources().getColor(R.color.hui));
            }else{
                ivStatus.setImageResource(R.drawable.trace_wuliu2);;
                tvContent.setTextColor(getResources().getColor(R.color.hui));
                tvUsername.setTextColor(getResources().getColor(R.color.hui));
                tvTime.setTextColor(getResources().getColor(R.color.hui));
            }
            tvContent.setText(trace.getContent());
            tvUsername.setText("信息来源： "+trace.getUserName());
            tvTime.setText(trace.getTime());
            // The mobile view is hidden when the number is null or empty, and shown otherwise.
            if (!TextUtils.isEmpty(trace.getMobile())){
                tvMobile.setVisibility(View.VISIBLE);
                tvMobile.setText(trace.getMobile());
            }else{
                tvMobile.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Only left_btn registers this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View v) {
    	finish();
    }
}
