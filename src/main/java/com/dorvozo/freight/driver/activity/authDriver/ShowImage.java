/*
 * Displays the image file whose path arrives in the launching intent's "path" extra, decoding it
 * in onCreate and setting the bitmap on the layout's image view.
 */
package com.dorvozo.freight.driver.activity.authDriver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorvozo.freight.driver.R;

public class ShowImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_show_image);
		
		String path = getIntent().getExtras().getString("path");
		BitmapFactory.Options option = new BitmapFactory.Options();

		 // A sample size of 1 decodes the file at full resolution, with no downscaling.
		 option.inSampleSize = 1;
		Bitmap bm = BitmapFactory.decodeFile( path, option);
		ImageView img = (ImageView) findViewById(R.id.dlg_show_img);
		img.setImageBitmap(bm);
	}
}
