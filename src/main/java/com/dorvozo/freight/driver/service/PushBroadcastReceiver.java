/*
 * Handles JPush broadcasts: stores the registration id, speaks grab-order alerts and opens the
 * matching detail screen when a notification is tapped. Any broadcast carrying EXTRA_EXTRA JSON
 * first overwrites the static state and id fields, and the action branches below read them, so a
 * tap without extras reuses the previous push's values.
 */
package com.dorvozo.freight.driver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dorvozo.freight.driver.activity.taskDetail.ReceiveContactDetailActivity;
import com.dorvozo.freight.driver.activity.taskDetail.TaskDetailActivity;
import com.dorvozo.freight.driver.map.TTSController;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static so the values survive between broadcasts, which may each get a new receiver instance.
	 */
	private static String message_id;
	private static String contractId;
	private static String orderId;
	private static String state;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("TAG", "onReceive - " + intent.getAction());
		try {

			// Only pushes with EXTRA_EXTRA refresh state and the ids; optString turns missing keys
			// into "", and a missing order or message id into "-1", the order screen's "none".
			if(bundle.getString(JPushInterface.EXTRA_EXTRA) != null){

			JSONObject obj = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
			state = obj.optString("state");
			contractId=obj.optString("contractId");
				orderId=obj.optString("orderId", "-1");
				message_id=obj.optString("messageId", "-1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The registration id is saved under "registerid" only when non-blank, both on reconnect
		// and when JPush reports the id.
		if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			if(connected){
				JPushInterface.getRegistrationID(context);
				if(JPushInterface.getRegistrationID(context) != null && JPushInterface.getRegistrationID(context).trim().length() > 0) {
					SpUtil.putString("registerid", JPushInterface.getRegistrationID(context));
				}
			}
		} else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			JPushInterface.getRegistrationID(context);
			if(JPushInterface.getRegistrationID(context) != null && JPushInterface.getRegistrationID(context).trim().length() > 0) {
				SpUtil.putString("registerid", JPushInterface.getRegistrationID(context));
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");
			// State "1" is read aloud with the alert text after a fixed prefix; other states are
			// not spoken.
			if(state!=null) {
				if (state.equals("1")) {
					TTSController ttsManager = TTSController.getInstance(context);
					ttsManager.readText("师傅抢单啦," + bundle.getString(JPushInterface.EXTRA_ALERT));
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");

				if(state!=null) {
					// A blank state ends handling; Integer.valueOf then needs a numeric string.
					if (state.trim().isEmpty())
						return;
					switch (Integer.valueOf(state)) {

						case 1:
							if (SpUtil.getBoolean("login_status", false)) {
								Intent intent1 = new Intent(context, ReceiveContactDetailActivity.class);
								// The contract id travels under the "orderId" extra; nothing
								// happens at all when not logged in.
								intent1.putExtra("orderId", contractId);
								intent1.putExtra("from", "receiveForm");
								// NEW_TASK is required to start an activity from a receiver's
								// context.
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								SharedPreferences  sp_message = context.getSharedPreferences("MyMessage", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit_mesage = sp_message.edit();
								edit_mesage.putBoolean(contractId,true);
								// commit writes synchronously, so the true flag under the contract
								// id in MyMessage is stored before the screen opens.
								edit_mesage.commit();

								context.startActivity(intent1);
							}

							break;
						case -1:
							break;
						default:
							if (SpUtil.getBoolean("login_status", false)) {
								Intent intent2 = new Intent(context, TaskDetailActivity.class);
								// Ids missing from the JSON become -1L here, e.g. state "2" with
								// no orderId gives orderId -1.
								intent2.putExtra("message_id",Long.parseLong(message_id));
								intent2.putExtra("orderId", Long.valueOf(orderId));
								intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								SharedPreferences  sp_message = context.getSharedPreferences("MyMessage", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit_mesage = sp_message.edit();
								edit_mesage.putBoolean(orderId,true);
								edit_mesage.commit();
								context.startActivity(intent2);
							}else{
								// Unlike case 1, a logged-out user gets a toast here.
								ToastUtils.showLongToast("请登录司机端查看具体信息！");
							}

							break;
					}
				}

		} else {
			Log.d("TAG", "Unhandled intent - " + intent.getAction());
		}
	}


}
