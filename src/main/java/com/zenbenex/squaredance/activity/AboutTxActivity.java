/*
 * Shows a fixed screen from its layout, and tapping the back area ends the activity. No state is
 * kept, and nothing is passed back to the caller.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;

public class AboutTxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abouttx);
        // The view is held only in this local, since the listener is the one place it is used.
        RelativeLayout rl= (RelativeLayout)findViewById(R.id.rl_abouttx_back);
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }
}
