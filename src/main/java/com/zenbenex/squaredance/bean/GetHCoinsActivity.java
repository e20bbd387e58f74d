/*
 * An Android screen whose onCreate calls the framework's onCreate first and then only inflates the
 * activity_get_hcoins layout; it keeps no state of its own.
 */
package com.zenbenex.squaredance.bean;

import android.app.Activity;
import android.os.Bundle;

import com.zenbenex.squaredance.R;

public class GetHCoinsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_hcoins);
    }
}
