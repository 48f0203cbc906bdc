/*
 * Lets a driver rate and comment on a shipper for a task. The task and shipper ids arrive as
 * intent extras, and the submit button passes them, the rating and the comment text to
 * evaluateShipper. That method packs the values into request parameters and cancels any request
 * handle left from an earlier submission.
 */
package com.dorvozo.freight.driver.activity.taskDetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class EvaluateShipper extends Activity {

	
	TextView left_btn;
	TextView title;
	
	String task_id;
	String shipper_id;
	EditText comment;
	RatingBar rating;
	Button button;
	int score;
	RequestHandle dealtaskRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_shipper);
		
		// Both ids are kept in fields so the click listener can pass them on later; a missing
		// extra leaves its field null.
		task_id = this.getIntent().getStringExtra("task_id");
		shipper_id = this.getIntent().getStringExtra("shipper_id");
		
		title=(TextView) findViewById(R.id.title);
		left_btn=(TextView) findViewById(R.id.left_btn);
	  	title.setText(R.string.evaluate_shipper);
		left_btn.setBackgroundResource(R.drawable.btn_common_back);
        left_btn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
		
        comment = (EditText) findViewById(R.id.comment);
        rating = (RatingBar) findViewById(R.id.ratingbar);
        
        button = (Button) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String editContent = comment.getText().toString();
				if(editContent == null)
					editContent= "";
				// Casting the float rating to int drops the fraction, so 3.5 stars becomes a score
				// of 3.
				evaluateShipper(task_id, shipper_id, (int) rating.getRating(), editContent);
			}
		});
        
	}
	
	
	private void evaluateShipper(String task_id,String shipper_id,int score,String editContent) {
		RequestParams params = new RequestParams();
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("access_token", "");
		params.put("task_id", task_id);
		params.put("shipper_id", shipper_id);
		params.put("score", score);
		params.put("comment", editContent);
		
		// An earlier request still held is cancelled, interrupting it if it is running, and the
		// reference is cleared so a new handle can replace it.
		if(dealtaskRequest != null){
			dealtaskRequest.cancel(true);
			dealtaskRequest = null;
		}
		
	}
	
}
