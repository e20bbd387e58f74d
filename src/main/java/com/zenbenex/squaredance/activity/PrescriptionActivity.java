/*
 * Only shows the activity_prescription layout; it reads no intent data and registers no listeners.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zenbenex.squaredance.R;

public class PrescriptionActivity extends Activity {
	/**
	 * 设计处方
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prescription);
	}
}
