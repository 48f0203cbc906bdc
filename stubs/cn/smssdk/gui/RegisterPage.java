/*
 * Stand-in for the SMS verification SDK's RegisterPage. There is no SMS service to send a code
 * through, so the page only asks for the mobile number: on confirm with a number the callback gets
 * afterEvent(submit verification code, complete, {"country": "86", "phone": number}).
 */
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import cn.smssdk.EventHandler;

import java.util.HashMap;

public class RegisterPage {
	private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static final int RESULT_COMPLETE = -1;

	private EventHandler mCallback;

	public void setRegisterCallback(EventHandler callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		final EditText phoneView = new EditText(context);
		phoneView.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneView.setHint("请输入手机号码");
		new AlertDialog.Builder(context)
				.setTitle("验证手机号码")
				.setView(phoneView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String phone = phoneView.getText().toString().trim();
						if (phone.length() > 0 && mCallback != null) {
							HashMap<String, Object> data = new HashMap<String, Object>();
							// This is fixed in this stub. The SDK page lets the user pick the
							// country.
							data.put("country", "86");
							data.put("phone", phone);
							mCallback.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
