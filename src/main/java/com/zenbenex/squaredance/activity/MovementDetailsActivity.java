/*
 * Shows one finished movement's details on a fullscreen screen. onCreate reads the launching
 * Intent's extras into fields, looks up the views, fills the texts, and lists the names from the
 * "namestr" extra through MovementDetailsAdapter. readIntentExtras and bindViews must both run
 * before any setText, because the fields and views they fill are null until then. Tapping the
 * finish text view closes the screen.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.adapter.MovementDetailsAdapter;

import java.util.ArrayList;

public class MovementDetailsActivity extends Activity {

	private TextView typeText,timeText,perfectText,integralText,empiricalText,countText,finishButton;
	private ListView listView;
	/**
	 * Filled once by readIntentExtras from the "namestr" string list. The same list object is
	 * handed to the adapter and also drives the count text.
	 */
	private ArrayList<String> nameList = new ArrayList<>();;
	String perfectScore,empiricalPoints,integralPoints,movementName,movementTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView adds content, so the title
		// removal comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_movement_details);
		readIntentExtras();
		bindViews();
		typeText.setText(movementName);
		timeText.setText(movementTime);
		// The score gets the 分 suffix, while the two point values get a leading "+", e.g. "12"
		// shows as "+12".
		perfectText.setText(perfectScore+"分");
		integralText.setText("+"+integralPoints);
		empiricalText.setText("+"+empiricalPoints);
		String content = getApplicationContext().getResources().getString(R.string.movementdetails_count);
		// The count format string receives the size as text, e.g. three names give "3". The branch
		// below falls back to "0" when the list is empty or its first entry is null.
		String content2 = String.format(content, nameList.size() + "");
		if(!nameList.isEmpty() && nameList.get(0)!=null){
			countText.setText("" + content2);
		}else{
			String content3 = String.format(content, "0");
			countText.setText("" + content3);
		}

		MovementDetailsAdapter movementDetailsAdapter = new MovementDetailsAdapter(MovementDetailsActivity.this, nameList);
		listView.setAdapter(movementDetailsAdapter);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindViews() {

		listView = (ListView)findViewById(R.id.lv_movementdetails_listview);
		typeText = (TextView)findViewById(R.id.tv_movementdetails_type);
		timeText = (TextView)findViewById(R.id.tv_movementdetails_time);
		perfectText = (TextView)findViewById(R.id.tv_movementdetails_perfect);
		integralText = (TextView)findViewById(R.id.tv_movementdetails_integral);
		empiricalText = (TextView)findViewById(R.id.tv_movementdetails_empirical);
		countText = (TextView)findViewById(R.id.tv_movementdetails_count);
		finishButton = (TextView)findViewById(R.id.tv_movementdetails_finish);
	}

	private void readIntentExtras() {

        Intent in = getIntent();
		perfectScore = in.getStringExtra("perfect");
		// The "integral" extra goes to empiricalPoints and the "score" extra goes to
		// integralPoints. onCreate shows them under those field names.
		empiricalPoints = in.getStringExtra("integral");
		integralPoints = in.getStringExtra("score");
		movementName = in.getStringExtra("name");
		movementTime = in.getStringExtra("time");
		nameList.addAll(in.getStringArrayListExtra("namestr"));
	}
}
