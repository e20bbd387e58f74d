/*
 * Shows the join-success layout as a screen with nothing to set up except its cancel image, whose
 * click finishes the activity.
 */
package com.zenbenex.squaredance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.ui.BaseActivity;

public class JionSuccessActivity extends BaseActivity {

	private ImageView ivCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_jion_success);

		ivCancel = (ImageView) findViewById(R.id.iv_joinsuccess_cancel);
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JionSuccessActivity.this.finish();
			}
		});

	}
}
