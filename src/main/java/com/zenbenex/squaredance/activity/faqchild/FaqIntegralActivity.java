/*
 * Displays the static FAQ page from activity_faq_integra; tapping the back control finishes the
 * activity and returns to the previous screen, with no data loaded or saved.
 */
package com.zenbenex.squaredance.activity.faqchild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;

public class FaqIntegralActivity extends Activity {
	private RelativeLayout backLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_integra);
		backLayout = (RelativeLayout) findViewById(R.id.rl_faq_integra_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
