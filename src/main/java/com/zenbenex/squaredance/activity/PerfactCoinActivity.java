/*
 * Shows the number passed in the "perfectscore" intent extra and closes the screen when the stop
 * image is tapped.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenex.squaredance.R;

public class PerfactCoinActivity extends Activity implements View.OnClickListener {
    private ImageView stop;
    private TextView perfact_hcoin;

    private int score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfact_hcoin);

        // If the extra is absent the default 0 is shown.
        score = getIntent().getIntExtra("perfectscore", 0);

        stop = (ImageView) findViewById(R.id.iv_stop);
        perfact_hcoin = (TextView) findViewById(R.id.tv_perfact_hcoin);
        // Concatenating with an empty string turns the int into text; passing the int alone would
        // be treated as a resource id.
        perfact_hcoin.setText("" + score);

        stop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_stop:

                finish();
                break;
        }
    }

}
