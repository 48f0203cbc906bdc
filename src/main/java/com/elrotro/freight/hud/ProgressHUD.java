package com.elrotro.freight.hud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrotro.freight.utils.ResourceHelper;

/**
 * Modal "please wait" box: a spinner with a message (layout fc_progress_hud). Close it with
 * dismiss().
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	/**
	 * @param indeterminate show the spinning wheel; false shows the message alone
	 * @param cancelable whether the back key closes it (then cancelListener is called)
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD hud = new ProgressHUD(context);
		// Must come before setContentView, or Android throws.
		hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hud.setContentView(ResourceHelper.resourceIdByName(context, "layout", "fc_progress_hud"));

		View spinner = hud.findViewById(ResourceHelper.resourceIdByName(context, "id", "fc_hud_spinner"));
		spinner.setVisibility(indeterminate ? View.VISIBLE : View.GONE);

		TextView messageView = (TextView) hud.findViewById(ResourceHelper.resourceIdByName(context, "id", "fc_hud_message"));
		// A null or empty message hides the text, leaving the spinner alone.
		if (message == null || message.length() == 0) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}

		hud.setCancelable(cancelable);
		// Touches outside never close it; only the back key does, and only when cancelable.
		hud.setCanceledOnTouchOutside(false);
		// Runs on a cancel only, never on dismiss().
		hud.setOnCancelListener(cancelListener);
		// the layout draws its own box
		hud.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		hud.show();
		return hud;
	}
}
