/*
 * Serves as a hub screen for driver verification: onCreate inflates the layout, sets the title and
 * wires four views to navigation. One view opens the main index and closes this screen, and one
 * only closes it. The other two open the personal and company verification screens and keep this
 * one on the back stack.
 */
package com.dorvozo.freight.driver.activity.authDriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.MainIndexActivity;

public class SubmitDriverMessageActivity extends Activity {
	TextView title;
    private ImageView left_btn;
	private TextView right_btn;
	TextView cititext,alwayscitylistgone;
	private Button submitperson,submitdriver;
	TextView AuthAfter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitdrivermain);
		title = (TextView) findViewById(R.id.title);
        title.setText("提交司机认证");
        left_btn=(ImageView) findViewById(R.id.left_btn);
        AuthAfter= (TextView) findViewById(R.id.AuthAfter);
        submitperson=(Button) findViewById(R.id.submitperson);
		submitdriver=(Button) findViewById(R.id.submitdriver);
		AuthAfter.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Finishing right after the launch removes this screen, so pressing back from the
    			// main index does not return here.
    			Intent intent=new Intent(SubmitDriverMessageActivity.this,MainIndexActivity.class);
    			startActivity(intent);
    			finish();
    		}
    	});
		left_btn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
		submitperson.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// There is no finish here, so leaving the personal verification screen lands back
    			// on this activity; the company button below behaves the same way.
    			Intent intent=new Intent(SubmitDriverMessageActivity.this,AuthDriverActivity.class);
    			startActivity(intent);
    		}
    	});
		submitdriver.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent intent=new Intent(SubmitDriverMessageActivity.this,AuthCompany.class);
    			startActivity(intent);
    		}
    	});
	}
}
