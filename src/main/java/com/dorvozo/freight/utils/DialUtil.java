package com.dorvozo.freight.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Asks before calling a number, then calls it. Without the call permission granted the dialer
 * opens with the number filled in instead.
 */
public class DialUtil {

	/** @param context an Activity (the dialog needs a window) */
	public void showDialDialog(final Context context, String phone) {
		// Null becomes empty, so the check below rejects it.
		final String number = phone == null ? "" : phone.trim();
		// callers pass "null" when no number was set on the view
		if (TextUtils.isEmpty(number) || "null".equals(number)) {
			Toast.makeText(context, "没有可拨打的电话号码", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("拨打电话")
				.setMessage(number)
				.setNegativeButton("取消", null)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dial(context, number);
					}
				})
				.show();
	}

	private void dial(Context context, String number) {
		// ACTION_CALL without CALL_PHONE would throw SecurityException. Without the permission,
		// the dialer opens with the number and the user presses call.
		boolean canCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED;
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
				Uri.parse("tel:" + number));
		// NEW_TASK lets the call start from any context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// This is reached when no app on the device handles tel: URIs.
			Toast.makeText(context, "本机无法拨打电话", Toast.LENGTH_SHORT).show();
		}
	}
}
