/*
 * Screen shown after a failed payment has been reported. It uses the dialog_wxpay_err layout and
 * closes when its cancel image is tapped.
 */
package com.zenbenex.squaredance.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.ui.BaseActivity;

public class WXPayErrorActivity extends BaseActivity{
    private ImageView iv_wxpayerr_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wxpay_err);

        iv_wxpayerr_cancel =  (ImageView) findViewById(R.id.iv_wxpayerr_cancel);

        iv_wxpayerr_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WXPayEntryActivity has already finished by the time this screen appears, so
                // closing it returns to the activity beneath.
                WXPayErrorActivity.this.finish();
            }
        });
    }
}
