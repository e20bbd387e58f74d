/*
 * Shows the join-error layout as a screen whose text view displays the "message" string from the
 * starting intent; tapping the cancel image closes the activity.
 */
package com.zenbenex.squaredance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.ui.BaseActivity;

public class JionErrActivity extends BaseActivity {

	private TextView tvMessage;
	private ImageView ivCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_jion_err);

		// If the extra is missing, this is null and the text view shows empty text.
		String message = getIntent().getStringExtra("message");
		tvMessage = (TextView) findViewById(R.id.tv_joinerr);
		tvMessage.setText(message);
		ivCancel = (ImageView) findViewById(R.id.iv_joinerr_cancel);
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JionErrActivity.this.finish();
			}
		});
	}
}
