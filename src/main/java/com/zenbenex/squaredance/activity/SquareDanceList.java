/*
 * Shows the activity_square_dance_list layout and nothing more; it has no fields, listeners or
 * data loading of its own.
 */
package com.zenbenex.squaredance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenbenex.squaredance.R;

public class SquareDanceList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_dance_list);
    }
}
