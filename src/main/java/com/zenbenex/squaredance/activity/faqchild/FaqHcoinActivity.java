/*
 * Shows the static FAQ page from activity_faq_hcoin; the back control finishes the activity,
 * returning to the previous screen, and nothing else is loaded or stored.
 */
package com.zenbenex.squaredance.activity.faqchild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;

public class FaqHcoinActivity extends Activity {
	private RelativeLayout backLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_hcoin);
		backLayout = (RelativeLayout) findViewById(R.id.rl_faq_hcoin_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
