/*
 * Shows the calendar layout and does nothing else.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zenbenex.squaredance.R;

public class CalendarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
	}

}
