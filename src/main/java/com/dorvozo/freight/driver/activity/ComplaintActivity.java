/*
 * Collects a complaint about one order and posts it to the complaint endpoint. The order id
 * arrives as the "orderId" intent extra, the radio group picks a category number from 1 to 5, and
 * the optional text comes from the edit box. On commit these are sent with the stored user id and
 * access token. The screen closes only when the request succeeds.
 */
package com.dorvozo.freight.driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ComplaintActivity extends Activity implements View.OnClickListener {
	private ImageView btnLeft;
	private TextView title;
	private Button btnCommit;
	private EditText mContent;
	private String mOrderId;
	/**
	 * Starts at 1, so a complaint sent without touching the radio group carries category 1. The
	 * listener overwrites it with 1–5 for rb1–rb5 and leaves it unchanged for any other id.
	 */
	private int mChecked=1;
	private RadioGroup mRadioGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		mOrderId=getIntent().getStringExtra("orderId");
		initView();
	}
	@SuppressLint("NewApi")
	private void initView() {
		mContent=(EditText) findViewById(R.id.content);
		title=(TextView) findViewById(R.id.title);
		btnLeft=(ImageView) findViewById(R.id.left_btn);
		btnCommit=(Button) findViewById(R.id.btn_commit);
		mRadioGroup=(RadioGroup) findViewById(R.id.radiogroup);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					mChecked=1;
					break;
				case R.id.rb2:
					mChecked=2;
					break;
				case R.id.rb3:
					mChecked=3;
					break;
				case R.id.rb4:
					mChecked=4;
					break;
				case R.id.rb5:
					mChecked=5;
					break;

				default:
					break;
				}
				
			}
		});
		title.setText(R.string.complaint);
		btnLeft.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
	}
	
	long lastClick;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// Ignores taps within 1000 ms of the last accepted one: if a tap is accepted at 5000
			// ms, a tap at 5800 is dropped and one at 6100 goes through, so a double tap does not
			// post twice.
			if (System.currentTimeMillis() - lastClick <= 1000) {
				break;
			}
			lastClick = System.currentTimeMillis();
			commit();
			break;

		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private void commit() {
		String content=mContent.getText().toString().trim();
		String userId=SpUtil.getString("user_id", "");
		String access_token=SpUtil.getString("access_token", "");
		RequestParams params=new RequestParams();
		params.addBodyParameter("keyid", mChecked+"");
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("access_token", access_token);
		params.addBodyParameter("order_id", mOrderId);
		// The "context" field is sent only when the trimmed text is non-empty, so whitespace-only
		// input sends no text at all.
		if (!TextUtils.isEmpty(content)) {
			params.addBodyParameter("context", content);
		}
		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Contants.CONTRACT_COMPLAIN, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToast("提交失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ToastUtils.showToast("提交成功");
				finish();
			}
		});
	}
}
