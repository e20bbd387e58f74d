/*
 * Shows the experience points passed in the "exp" extra, together with the current level badge and
 * the threshold of the next level; the back image closes the screen. updateExpDisplay picks both
 * the badge and the threshold from a fixed table of ranges.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenex.squaredance.R;

public class ExpActivity extends Activity {

	private TextView expText, expMaxText;
	private ImageView backButton, expIcon;
	private Integer exp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// setContentView comes only after the window feature request above, because Android
		// rejects requestWindowFeature once the content is set.
		setContentView(R.layout.activity_exp);

		// The extra is read as a Serializable and cast, so the sender must store an Integer under
		// "exp".
		exp = (Integer) getIntent().getSerializableExtra("exp");

		expIcon = (ImageView) findViewById(R.id.iv_exp_icon);
		backButton = (ImageView) findViewById(R.id.iv_exp_back);
		expText = (TextView) findViewById(R.id.tv_exp);
		expMaxText = (TextView) findViewById(R.id.tv_exp_all);

		expText.setText(exp + "");
		updateExpDisplay();
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void updateExpDisplay() {
		// Each band shows one more than its upper bound as the target. For example, exp 150 falls
		// in 101 to 200, which shows "/201" with exp_two. Values above 100000 keep "/100001" with
		// the top badge, and negative values match no branch, leaving the layout's defaults in
		// place.
		if (exp >= 0 && exp <= 100) {
			expMaxText.setText("/101");
			expIcon.setImageResource(R.drawable.exp_one);
		} else if (exp >= 101 && exp <= 200) {
			expMaxText.setText("/201");
			expIcon.setImageResource(R.drawable.exp_two);
		} else if (exp >= 201 && exp <= 500) {
			expMaxText.setText("/501");
			expIcon.setImageResource(R.drawable.exp_three);
		} else if (exp >= 501 && exp <= 1000) {
			expMaxText.setText("/1001");
			expIcon.setImageResource(R.drawable.exp_four);
		} else if (exp >= 1001 && exp <= 2000) {
			expMaxText.setText("/2001");
			expIcon.setImageResource(R.drawable.exp_five);
		} else if (exp >= 2001 && exp <= 5000) {
			expMaxText.setText("/5001");
			expIcon.setImageResource(R.drawable.exp_six);
		} else if (exp >= 5001 && exp <= 10000) {
			expMaxText.setText("/10001");
			expIcon.setImageResource(R.drawable.exp_seven);
		} else if (exp >= 10001 && exp <= 20000) {
			expMaxText.setText("/20001");
			expIcon.setImageResource(R.drawable.exp_eight);
		} else if (exp >= 20001 && exp <= 50000) {
			expMaxText.setText("/50001");
			expIcon.setImageResource(R.drawable.exp_nine);
		} else if (exp >= 50001 && exp <= 100000) {
			expMaxText.setText("/100001");
			expIcon.setImageResource(R.drawable.exp_ten);
		} else if (exp >= 100001) {
			expMaxText.setText("/100001");
			expIcon.setImageResource(R.drawable.exp_top);
		}
	}
}
