/*
 * Shows only the activity_usehb layout, with no listeners, state or navigation of its own.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zenbenex.squaredance.R;

public class UseHbActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usehb);
    }
}
