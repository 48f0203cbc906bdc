/*
 * Shows the evaluation screen: it inflates the layout, sets the title and looks up the input
 * field, submit button and header buttons, but attaches no listeners and sends nothing, so taps on
 * these views do nothing here.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;

public class AppraiseActivity extends Activity {
	private ImageView left_btn;
	private TextView right_btn;
	TextView cititext;
	TextView alwayscitylistgone;
	TextView title;
	private EditText appraiseedit;
    private Button  appraiseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraisemain);
		appraiseedit = (EditText) findViewById(R.id.appraiseedit);
		appraiseButton = (Button) findViewById(R.id.appraisebutton);
		title = (TextView) findViewById(R.id.title);
	   title.setText("评价");
	      left_btn = (ImageView) findViewById(R.id.left_btn);
	      right_btn = (TextView) findViewById(R.id.right_btn);
	  
	}
	  
	
}
