/*
 * Shows the static FAQ page inflated from activity_faq_child; its only behaviour is a back control
 * that finishes the activity and returns to the previous screen, with nothing loaded or saved.
 */
package com.zenbenex.squaredance.activity.faqchild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;

public class FaqChildActivity extends Activity {

	private RelativeLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_child);
		backLayout = (RelativeLayout) findViewById(R.id.rl_faq_child_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    finish();
			}
		});
	}
}
