/*
 * Displays a fixed layout screen whose only behavior is a tapped back area that finishes the
 * activity and returns to whichever screen started it.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;

public class AboutPointActivity extends Activity {
    private RelativeLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutpoint);

        // The lookup has to come after setContentView, because before that the view does not exist
        // yet.
        backButton = (RelativeLayout) findViewById(R.id.rl_point_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();


            }
        });

    }
}
