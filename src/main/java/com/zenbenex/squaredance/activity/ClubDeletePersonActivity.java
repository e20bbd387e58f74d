/*
 * Acts as a confirm dialog for removing a person. The delete button finishes with result code 1
 * and the back button with result code 2, each with an empty Intent, and the caller tells the
 * choice apart by that code.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbenex.squaredance.R;

public class ClubDeletePersonActivity extends Activity implements View.OnClickListener {
	/* 删除按钮 */
	private TextView club_deleteperson_del;
	/* 返回按钮 */
	private TextView club_deleteperson_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_club_deleteperson);
		club_deleteperson_del = (TextView) findViewById(R.id.club_deleteperson_del);
		club_deleteperson_back = (TextView) findViewById(R.id.club_deleteperson_back);
		club_deleteperson_del.setOnClickListener(this);
		club_deleteperson_back.setOnClickListener(this);
	}

	/**
	 * Codes 1 and 2 are plain values, not RESULT_OK; leaving with the system back key instead
	 * gives the caller RESULT_CANCELED.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.club_deleteperson_del:
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
				break;
			case R.id.club_deleteperson_back:
				Intent intent2 = new Intent();
				setResult(2, intent2);
				finish();
				break;
		}
	}
}
