package com.dorlevex.quick_add.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.dorlevex.R;

/**
 * Shows the Bitmap in the "SELECTED_IMAGE" extra over the whole screen. An empty slot sends no
 * picture; then the add_photo placeholder is shown. Back closes it.
 */
public class ViewPicture extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		Bitmap picture = getIntent().getParcelableExtra("SELECTED_IMAGE");
		if (picture != null) {
			image.setImageBitmap(picture);
		} else {
			image.setImageResource(R.drawable.add_photo);
		}
		setContentView(image);
	}
}
