/*
 * Shows one guide image; tapping it opens TeacheTwoActivity and closes this screen.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenbenex.squaredance.R;

public class TeacheOneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacheone);
        ImageView iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacheOneActivity.this, TeacheTwoActivity.class);
                TeacheOneActivity.this.startActivity(intent);
                // Finishing after the launch removes this step from the back stack, so Back does
                // not return to it.
                TeacheOneActivity.this.finish();

            }
        });
    }

}
