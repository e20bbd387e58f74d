/*
 * Displays the static FAQ page from activity_faq_perfect; the back control finishes the activity
 * and returns to the previous screen, and no data is loaded or saved here.
 */
package com.zenbenex.squaredance.activity.faqchild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;

public class FaqPerfectActivity extends Activity {
	private RelativeLayout backLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_perfect);
		backLayout = (RelativeLayout) findViewById(R.id.rl_faq_perfect_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}
}
