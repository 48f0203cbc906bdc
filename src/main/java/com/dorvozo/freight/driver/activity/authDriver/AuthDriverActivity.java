package com.dorvozo.freight.driver.activity.authDriver;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.MainIndexActivity;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 司机认证(可编辑): the read-only screen's record and photo pick/upload, plus name, ID number and
 * a submit. Photos are uploaded by the parent as soon as they are picked; their file ids sit in
 * SpUtil.ImageInfo under "path2" (img_run_license) and "path3" (img_driver_license), the keys the
 * parent also fills from the record's driver_license and driver_card.
 */
public class AuthDriverActivity extends NoChangeAuthDriverActivity {

	private EditText ownerName;
	private EditText idCard;
	/** Opened right after registering: on success or back the app goes on to the main screen. */
	private boolean zhuce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Ids left by an earlier upload must not pass for this form's photos; a record on file
		// puts its own ids back when AUTH_INFO answers.
		SpUtil.ImageInfo.remove("path2");
		SpUtil.ImageInfo.remove("path3");
		super.onCreate(savedInstanceState);
		// Either the boolean extra or from="zhuce" marks the flow that follows registration.
		zhuce = getIntent().getBooleanExtra("zhuce", false)
				|| "zhuce".equals(getIntent().getStringExtra("from"));

		findViewById(R.id.ll_owner_info).setVisibility(View.VISIBLE);
		ownerName = (EditText) findViewById(R.id.owner_name);
		idCard = (EditText) findViewById(R.id.id_card);
		((TextView) findViewById(R.id.tv_msg_type)).setText("点击图片拍照或从相册选择");
		// The parent's click handling (this) opens the photo picker and uploads the photo for
		// these two images.
		findViewById(R.id.img_driver_license).setOnClickListener(this);
		findViewById(R.id.img_run_license).setOnClickListener(this);

		Button submit = (Button) findViewById(R.id.submitbtlayout);
		submit.setBackgroundColor(Color.parseColor("#E04948"));
		submit.setTextColor(Color.WHITE);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** Also fills the name and ID number of a record on file. */
	@Override
	public void setUserText(Map<String, Object> dataBodyMap) {
		super.setUserText(dataBodyMap);
		fill(ownerName, dataBodyMap.get("owner_name"));
		fill(idCard, dataBodyMap.get("id_card"));
	}

	private void fill(EditText view, Object value) {
		// Only an empty field is filled, so a late AUTH_INFO answer never overwrites what the user
		// typed. Null and the literal text "null" are skipped.
		if (view != null && value != null && !value.toString().equals("null")
				&& view.getText().length() == 0) {
			view.setText(value.toString());
		}
	}

	private void submit() {
		String name = ownerName.getText().toString().trim();
		if (!isRealName(name)) {
			ToastUtils.showToast("请输入真实姓名");
			return;
		}
		String card = idCard.getText().toString().trim();
		if (!isIdCardNO(card)) {
			ToastUtils.showToast("请输入正确的身份证号");
			return;
		}
		// Checks run in order: name, ID number, 驾驶证, 行驶证. The first one that fails shows its toast
		// and stops the submit.
		String driverCard = SpUtil.ImageInfo.get("path3");
		if (TextUtils.isEmpty(driverCard)) {
			ToastUtils.showToast("请上传驾驶证照片");
			return;
		}
		String driverLicense = SpUtil.ImageInfo.get("path2");
		if (TextUtils.isEmpty(driverLicense)) {
			ToastUtils.showToast("请上传行驶证照片");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("access_token", SpUtil.getString("access_token", ""));
		params.put("owner_name", name);
		params.put("id_card", card);
		params.put("driver_license", driverLicense);
		params.put("driver_card", driverCard);
		HttpData httpData = new HttpData(this);
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.POST_DRIVER_AUTH, new HttpBase.HttpCallBack() {
			@Override
			public void onSuccess(RpcResult rpcResult) {
				ToastUtils.showToast("认证提交成功，请等待审核");
				goOn();
			}

			@Override
			public void onError(RpcResult rpcResult) {
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtils.showToast("提交认证信息失败");
			}
		});
		httpData.doSend(params, true);
	}

	/** Back leaves the form; not the read-only screen's return to a new UserCenterActivity. */
	@Override
	public void onBackPressed() {
		goOn();
	}

	/**
	 * After registration this goes on to the home screen. Otherwise, finishing returns to whatever
	 * opened the form.
	 */
	private void goOn() {
		if (zhuce) {
			startActivity(new Intent(this, MainIndexActivity.class));
		}
		finish();
	}
}
