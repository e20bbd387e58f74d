/*
 * Shows the terms layout; its back area only finishes the activity, which returns the user to the
 * screen that opened it.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;

public class ClauseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clause);

		//返回点击事件
		((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
