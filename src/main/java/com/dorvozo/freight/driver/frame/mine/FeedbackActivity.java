/*
 * Collects feedback text and posts it with the stored user id, access token and mobile through
 * HttpData. The submit button trims the text and sends it only when it is non-empty and at most
 * 100 characters, while a counter under the field shows how many of the 100 remain as the user
 * types. On success a non-cancelable dialog thanks the user, and its button closes both the dialog
 * and the screen.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends Activity {

	private ImageView left_btn;
	TextView cititext;
	TextView alwayscitylistgone;
	TextView title;
	private EditText feedbackedit;
	Button feedbackbutton;
	private String feedbackContent;
	private TextView leave_count;
	private HttpData httpData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedbackmain);
		ViewUtils.inject(this);

		httpData = new HttpData(this);
		feedbackedit = (EditText) findViewById(R.id.feedbackedit);
		title = (TextView) findViewById(R.id.title);
		title.setText("反馈");

		left_btn = (ImageView) findViewById(R.id.left_btn);
		feedbackbutton = (Button) findViewById(R.id.feedbackbutton);

		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		feedbackbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in a field because PostFeedback reads it from there as the remark, so it
				// must be set before that call.
				feedbackContent = feedbackedit.getText().toString().trim();

				// Length is checked after trimming: "  abc  " is sent as "abc", while 101
				// non-space characters are refused with a toast.
				if ((TextUtils.isEmpty(feedbackContent))) {
					ToastUtils.showToast("请输入100字以内的反馈信息");
				} else if (feedbackContent.length() > 100){
					ToastUtils.showToast("不能超过100个字符");
				} else {
					PostFeedback(true);
				}
			}
		});

		leave_count = (TextView) findViewById(R.id.leave_count);
		// 设置监听事件
		feedbackedit.addTextChangedListener(new TextWatcher() {
			// EditText中文本 改变后的回调方法。
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter counts the untrimmed text: 30 characters show 70 remaining, and 105
				// characters show -5.
				int num = feedbackedit.getText().length();
				leave_count.setText("您还能输入" + (100 - num) + "个字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent resume and pause calls are paired so the analytics library can time
		// this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void PostFeedback(boolean flag) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", SpUtil.getString("user_id", ""));
		map.put("access_token", SpUtil.getString("access_token", ""));
		map.put("mobile", SpUtil.getString("mobile", ""));
		map.put("remark", feedbackContent);

		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.FEED_BACK,
				new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {
						LinearLayout layout = (LinearLayout) LayoutInflater
								.from(FeedbackActivity.this).inflate(
										R.layout.popup_window_feedback, null);
						// 创建对话框 及其BUILDER
						final Dialog dialog = new AlertDialog.Builder(
								FeedbackActivity.this).create();
						// Not cancelable, so the only way out is the button, which also finishes
						// the activity.
						dialog.setCancelable(false);
						dialog.show();

						// The custom layout is set on the window after show(), because AlertDialog
						// installs its own content when first shown and would otherwise replace
						// this one.
						dialog.getWindow().setContentView(layout);
						
						TextView tvMessage = (TextView) layout
								.findViewById(R.id.btn_2);
						tvMessage.setText("谢谢您的宝贵意见，您的建议将有助于我们的产品更加成熟。");
						Button btnOK = (Button) layout
								.findViewById(R.id.btn_1);
						btnOK.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								FeedbackActivity.this.finish();
							}
						});

					}

					// These callbacks do nothing, so after a failed or rejected send the form
					// stays open with its text.
					@Override
					public void onFailure(HttpException exception,
							String errorMsg) {
					}

					@Override
					public void onError(RpcResult rpcResult) {
					}
				});
		// The flag goes straight to HttpData.doSend; the submit button always passes true.
		httpData.doSend(map, flag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
