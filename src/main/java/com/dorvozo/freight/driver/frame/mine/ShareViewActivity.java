/*
 * A share screen with two pairs of buttons. In each pair, tapping the shown button hides it and
 * shows its partner, so the pair works as an on/off switch. Which button shows is kept only in the
 * views and is not saved or sent anywhere.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;

public class ShareViewActivity extends Activity {
	Button sharebt;
	Button nosharebt;
	Button sharebt1;
	Button nosharebt1;


	TextView title;
	private TextView right_btn;
	private ImageView left_btn;
TextView alwayscitylistgone,cititext;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		sharebt = (Button) findViewById(R.id.sharebt);
		nosharebt = (Button) findViewById(R.id.nosharebt);
		sharebt1 = (Button) findViewById(R.id.sharebt1);
		nosharebt1 = (Button) findViewById(R.id.nosharebt1);
		

		title = (TextView)findViewById(R.id.title);
		title.setText("分享");
		left_btn = (ImageView)findViewById(R.id.left_btn);
		right_btn = (TextView)findViewById(R.id.right_btn);
		
		// The first pair: share hides itself and shows no-share, and no-share does the reverse.
		sharebt.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					sharebt.setVisibility(View.GONE);
					nosharebt.setVisibility(View.VISIBLE);

				}
			});
		nosharebt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					nosharebt.setVisibility(View.GONE);
					sharebt.setVisibility(View.VISIBLE);

				}
			});
		// The second pair works the same way and does not affect the first.
		sharebt1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					sharebt1.setVisibility(View.GONE);
					nosharebt1.setVisibility(View.VISIBLE);

				}
			});

			
		nosharebt1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					nosharebt1.setVisibility(View.GONE);
					sharebt1.setVisibility(View.VISIBLE);

				}
			});

		

	}

	
	
}
