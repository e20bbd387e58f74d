/*
 * Shows the activity_teachtwo layout and waits for a tap on the iv_two image, which opens
 * TeacheThreeActivity.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenbenex.squaredance.R;

public class TeacheTwoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachtwo);
        ImageView iv_two=(ImageView)this.findViewById(R.id.iv_two);
        iv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(TeacheTwoActivity.this,TeacheThreeActivity.class);
                startActivity(intent);
                // Finishing right after starting the next screen takes this one off the back
                // stack, so Back from TeacheThreeActivity does not return here.
                finish();
            }
        });
    }
}
