/*
 * Menu of FAQ topics: each row opens its own child activity, and the back row closes the screen.
 * onCreate registers this activity as the click listener of all eight rows, and onClick dispatches
 * on the clicked view's id.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.faqchild.FaqChildActivity;
import com.zenbenex.squaredance.activity.faqchild.FaqHcoinActivity;
import com.zenbenex.squaredance.activity.faqchild.FaqIntegralActivity;
import com.zenbenex.squaredance.activity.faqchild.FaqOtherActivity;
import com.zenbenex.squaredance.activity.faqchild.FaqPayActivity;
import com.zenbenex.squaredance.activity.faqchild.FaqPerfectActivity;
import com.zenbenex.squaredance.activity.faqchild.FaqPointActivity;

public class FaqActivity extends Activity implements View.OnClickListener {

	/**
	 * Package-private fields holding the back row and the seven topic rows; here they serve only
	 * to attach listeners.
	 */
	RelativeLayout backLayout, programUsesLayout, hcoinLayout, payLayout,
			perfectLayout, integralLayout, pointLayout, otherProblemsLayout;

	@Override
	protected void onCreate(Bundle sa) {
		super.onCreate(sa);
		setContentView(R.layout.activity_faq);

	    // Each id here must match the id tested in onClick, including the doubled prefix of
	    // rl_rl_faq_hcoin; otherwise taps on that row fall through to default.
	    programUsesLayout = (RelativeLayout) findViewById(R.id.rl_faq_program_uses);
		hcoinLayout = (RelativeLayout) findViewById(R.id.rl_rl_faq_hcoin);
		payLayout =(RelativeLayout) findViewById(R.id.rl_faq_pay);
		perfectLayout = (RelativeLayout) findViewById(R.id.rl_faq_perfect);
		integralLayout = (RelativeLayout) findViewById(R.id.rl_faq_integral_and_experience);
		pointLayout = (RelativeLayout) findViewById(R.id.rl_faq_point);
		otherProblemsLayout = (RelativeLayout) findViewById(R.id.rl_faq_otherproblems);
		backLayout = (RelativeLayout) findViewById(R.id.rl_faq_back);

		// Registering this activity on every row routes all taps to onClick, so adding a topic
		// needs both a listener here and a case there.
		backLayout.setOnClickListener(this);
		programUsesLayout.setOnClickListener(this);
		hcoinLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		perfectLayout.setOnClickListener(this);
		integralLayout.setOnClickListener(this);
		pointLayout.setOnClickListener(this);
		otherProblemsLayout.setOnClickListener(this);

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Back finishes rather than starting an activity, which returns to whatever launched the
		// FAQ.
		case R.id.rl_faq_back:
			finish();
			break;

		case R.id.rl_faq_program_uses:
			startActivity(new Intent(this, FaqChildActivity.class));
			break;

		case R.id.rl_rl_faq_hcoin:
			startActivity(new Intent(this, FaqHcoinActivity.class));
			break;

		case R.id.rl_faq_pay:
			startActivity(new Intent(this, FaqPayActivity.class));
			break;

		case R.id.rl_faq_perfect:
			startActivity(new Intent(this, FaqPerfectActivity.class));
			break;

		case R.id.rl_faq_integral_and_experience:
			startActivity(new Intent(this, FaqIntegralActivity.class));
			break;

		case R.id.rl_faq_point:
			startActivity(new Intent(this, FaqPointActivity.class));
			break;

		case R.id.rl_faq_otherproblems:
			startActivity(new Intent(this, FaqOtherActivity.class));
			break;

		// Ids without a case are ignored.
		default:
			break;

		}

	}

}
