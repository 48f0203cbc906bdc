/*
 * Loads one transaction by the id passed in the intent and fills a fixed set of detail fields from
 * the server response. initCtrl collects seven TextViews into dingdanxiangqingList in a set order.
 * The success callback of getJiaoYiMingXiXiangQing writes into those views by index, so that order
 * is the contract between the two methods. Withdrawals (type 5) also show a fee and the amount
 * reaching the bank card, and they drop the order-number row. checkNetwork runs after the request
 * is sent and only shows a toast when neither mobile nor wifi is connected.
 */
package com.dorvozo.freight.driver.activity.account;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiaoYiMingXiXiangQing extends Activity implements View.OnClickListener {//交易明细详情
	TextView title;//标题
	TextView chuzhangedu;//金额
	TextView edu_type;//金额标题
	TextView leixing;//类型
	TextView shijian;//时间
	TextView zhuangtai;//状态
	TextView dingdanhao;
	TextView jiaoyidanhao;//交易订单号
	TextView shengyuzongjine;//剩余总金额
	List<TextView> dingdanxiangqingList;
	List<String> dingdanxiangqingdataList;
	LinearLayout chuangzhangxiangqing_layout;
	RelativeLayout dingdanhao_layout;
	/**
	 * Shared between fields: it first holds the rounded transaction amount used for the fee, and
	 * is later overwritten with the remaining balance.
	 */
	BigDecimal money;
	ImageView leftbtn;
	Long jiaoyimixiId;
    private TextView tv_yinhangkadaozhang;//银行卡到账
    private TextView tv_shouxufei;//手续费
    private LinearLayout ll_tixianxianshi;//提现显示容器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaoyimingxixiangqing);
		// Is -1 when the caller passed no id; that value is then sent as "-1".
		jiaoyimixiId = getIntent().getLongExtra("id", -1);
		// initCtrl must run first, because initData writes the title and the callback writes into
		// the views it looks up.
		initCtrl();
		initData();
		checkNetwork();
	}

	// 无网络连接时提示并返回true
	private boolean checkNetwork() {
		boolean noNetwork = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 获取wifi连接状态
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 如果移动网络或wifi是连接的，则不提示，否则显示提示信息
		if ((mobile != null && mobile.isConnected())
				|| (wifi != null && wifi.isConnected())) {
			noNetwork = false;
		} else {
			noNetwork = true;
			// Only shows a toast; it does not cancel or resend the request already started by
			// initData.
			ToastUtils.showLongToast("网络连接失败");
		}
		return noNetwork;

	};

	private void initData() {
		title.setText("交易明细");
		getJiaoYiMingXiXiangQing();
	}

	private void getJiaoYiMingXiXiangQing() {
		dingdanxiangqingdataList=new ArrayList<String>();
		String user_id = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");
		HttpData http = new HttpData(this);
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(user_id)) {
			params.put("user_id", user_id);
		}

		if (!TextUtils.isEmpty(access_token)) {
			params.put("access_token", access_token);
		}
		// The id is added under the access_token check too, so when no token is stored neither
		// access_token nor id is sent.
		if (!TextUtils.isEmpty(access_token)) {
			params.put("id", String.valueOf(jiaoyimixiId));
		}

		http.initRequest(HttpRequest.HttpMethod.POST, Contants.JYMXXQ,
				new HttpBase.HttpCallBack() {

			@Override
			public void onSuccess(RpcResult rpcResult) {
				Map<String, Object> databody = rpcResult.getDatabody();
				// The server title replaces the fixed title set in initData; a missing title key
				// throws on toString.
				String titleStr = databody.get("title").toString();
				
				title.setText(titleStr);
				
				
				
				// A missing, empty or literal "null" money_str shows 未知 and leaves money
				// unchanged.
				if(databody.get("money_str")==null||databody.get("money_str").equals("null")||databody.get("money_str").equals("")){
					dingdanxiangqingList.get(0).setText("未知");
					
				}else{
					// Rounded half-up to two places; for example, "12.345" becomes 12.35 and is
					// shown as "12.35元".
					money = new BigDecimal(databody.get("money_str")
							.toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
					dingdanxiangqingList.get(0).setText(money+"元");
					
				}
				
				// The type branches must come after money is parsed, because the type 5 branch
				// computes the fee from it.
				if(Integer.valueOf(databody.get("type").toString())==3){
					dingdanxiangqingList.get(1).setText("货主付款");
					edu_type.setText("入账金额");
				}else if(Integer.valueOf(databody.get("type").toString())==5){
					ll_tixianxianshi.setVisibility(View.VISIBLE);
					dingdanxiangqingList.get(1).setText("提现");
					// Removes the order-number row from its parent for withdrawals; the later
					// write to index 6 still updates the detached view.
					chuangzhangxiangqing_layout.removeView(dingdanhao_layout);
					
					// 提现金额低于500元收取2元手续费
					if(money==null){
						tv_shouxufei.setText("未知");
						tv_yinhangkadaozhang.setText("未知");
					}else if(money.intValue()<500){
						
						// intValue truncates, so 499.99 still counts as under 500: the fee is 2.00
						// and 497.99元 arrives. For 300.00, 298.00元 arrives.
						tv_shouxufei.setText("2.00元");
						tv_yinhangkadaozhang.setText(new BigDecimal(money.doubleValue()-2).setScale(2, BigDecimal.ROUND_HALF_UP)+"元");
					}else{
						// From exactly 500.00 upward, the fee is 0.00 and the full amount is shown
						// as arriving.
						tv_shouxufei.setText("0.00元");
						tv_yinhangkadaozhang.setText(new BigDecimal(money.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP)+"元");
					}
					
					
				}else if(Integer.parseInt(databody.get("type").toString())==6){
					dingdanxiangqingList.get(1).setText("银行卡校验");
					
				}else{
					
					dingdanxiangqingList.get(1).setText("其它");
				}
				
				// Without a usable date_str, the time view keeps the text it has from the layout.
				if(databody.get("date_str")!=null&&!databody.get("date_str").toString().equals("null")){
					dingdanxiangqingList.get(2).setText( databody.get("date_str").toString());
				}
				
				if(databody.get("dealno")==null||databody.get("dealno").toString().equals("null")||databody.get("dealno").toString().equals("")){
					dingdanxiangqingList.get(3).setText( "未知");
				}else{
					dingdanxiangqingList.get(3).setText( databody.get("dealno").toString());
				}
				
				
				if(databody.get("surplus_money")==null||databody.get("surplus_money").toString().equals("null")||databody.get("surplus_money").equals("")){
					dingdanxiangqingList.get(4).setText("未知");
				}else{
					// The balance rounds down rather than half-up, so 10.129 shows as 10.12元. This
					// overwrites money after the fee has already been computed.
					money = new BigDecimal(databody.get("surplus_money")
							.toString()).setScale(2, BigDecimal.ROUND_DOWN);
					dingdanxiangqingList.get(4).setText( money+"元");
				}
				
				
				if(databody.get("status_str")==null||databody.get("status_str").toString().equals("null")||databody.get("status_str").toString().equals("")){
					dingdanxiangqingList.get(5).setText("未知");
				}else{
					// Same status rewrite as in the list rows: "完成" becomes "已完成".
					if("完成".equals(databody.get("status_str").toString())){
						dingdanxiangqingList.get(5).setText("已完成");
					}else{
						dingdanxiangqingList.get(5).setText( databody.get("status_str").toString());
					}
				}
				
				// The order number shows only when it is present, non-empty and not "null";
				// otherwise the view shows 未知.
				if(databody.get("orderno")!=null&&!databody.get("orderno").toString().equals("null")&&!databody.get("orderno").toString().equals("")){
					dingdanxiangqingList.get(6).setText(databody.get("orderno").toString());
				}else{
					dingdanxiangqingList.get(6).setText("未知");
				}
				
			}

			@Override
			public void onError(RpcResult rpcResult) {

			}

			@Override
			public void onFailure(HttpException exception,
					String message) {

			}
		});
		http.doSend(params, true);
	}

	private void initCtrl() {
		// The order of the adds sets the indexes used by the callback: 0 amount, 1 type, 2 time, 3
		// deal number, 4 remaining balance, 5 status, 6 order number.
		dingdanxiangqingList=new ArrayList<TextView>();
		leftbtn = (ImageView) this.findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(this);
		title = (TextView) this.findViewById(R.id.title);
		ll_tixianxianshi = (LinearLayout) this.findViewById(R.id.ll_tixianxianshi);
		tv_yinhangkadaozhang = (TextView) this.findViewById(R.id.tv_yinhangkadaozhang);
		tv_shouxufei = (TextView) this.findViewById(R.id.tv_shouxufei);
		edu_type= (TextView) this.findViewById(R.id.edu_type);
		chuzhangedu	=(TextView) this.findViewById(R.id.chuzhangedu);
		dingdanxiangqingList.add(chuzhangedu);
		leixing	=(TextView) this.findViewById(R.id.leixing);
		dingdanxiangqingList.add(leixing);
		shijian	=(TextView) this.findViewById(R.id.shijian);
		dingdanxiangqingList.add(shijian);
		jiaoyidanhao	=(TextView) this.findViewById(R.id.jiaoyidanhao);
		dingdanxiangqingList.add(jiaoyidanhao);
		shengyuzongjine	=(TextView) this.findViewById(R.id.shengyuzongjine);
		dingdanxiangqingList.add(shengyuzongjine);
		zhuangtai	=(TextView) this.findViewById(R.id.zhuangtai);
		dingdanxiangqingList.add(zhuangtai);
		dingdanhao	=(TextView) this.findViewById(R.id.dingdanhao);
		dingdanxiangqingList.add(dingdanhao);
		dingdanhao_layout = (RelativeLayout) this.findViewById(R.id.dingdanhao_layout);
		chuangzhangxiangqing_layout = (LinearLayout) this.findViewById(R.id.chuangzhangxiangqing_layout);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;


		default:
			break;
		}

	}

}
