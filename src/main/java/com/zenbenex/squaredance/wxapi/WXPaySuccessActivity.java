/*
 * Screen shown after a successful WeChat payment. It uses the dialog_wxpay_success layout and
 * closes when its cancel image is tapped.
 */
package com.zenbenex.squaredance.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.ui.BaseActivity;

public class WXPaySuccessActivity extends BaseActivity{

    private ImageView iv_wxpaysuccess_cancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wxpay_success);

        iv_wxpaysuccess_cancel = (ImageView) findViewById(R.id.iv_wxpaysuccess_cancel);

        iv_wxpaysuccess_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WXPayEntryActivity finished after starting this screen, so closing here returns
                // to the activity beneath.
                WXPaySuccessActivity.this.finish();
            }
        });
    }
}
