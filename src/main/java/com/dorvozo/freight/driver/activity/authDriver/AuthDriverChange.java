/*
 * Shows the driver detail layout and replaces the action bar's title and home area with a custom
 * view inflated from actionbarmain. The edit text and image found in onCreate, and the linear
 * layout from the custom view, are only kept in fields. The setup must follow setContentView,
 * since findViewById searches the installed layout.
 */
package com.dorvozo.freight.driver.activity.authDriver;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvozo.freight.driver.R;

public class AuthDriverChange extends Activity {
	private LinearLayout detaillinearlayout;
	private EditText editdetailText;
	private ImageView detailimageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authdriverdetail);
		editdetailText = (EditText) findViewById(R.id.editdetailText);
		detailimageView = (ImageView) findViewById(R.id.detailimageView);
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(null);
		View mLogoView = LayoutInflater.from(this).inflate(R.layout.actionbarmain, null);
		// This view is looked up in the inflated action-bar view, not in the content layout.
		detaillinearlayout = (LinearLayout) mLogoView.findViewById(R.id.detaillinearlayout);
		actionBar.setCustomView(mLogoView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
	}

}
