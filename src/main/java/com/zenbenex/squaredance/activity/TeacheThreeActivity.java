/*
 * Shows the guide image of its layout and closes the screen when the image is tapped.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenbenex.squaredance.R;

public class TeacheThreeActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teachthree);
		ImageView iv_three = (ImageView) findViewById(R.id.iv_three);
		iv_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image closes only this activity.
				TeacheThreeActivity.this.finish();

			}
		});
	}

}
