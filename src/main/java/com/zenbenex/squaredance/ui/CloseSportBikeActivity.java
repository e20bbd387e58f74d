package com.zenbenex.squaredance.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbenex.squaredance.R;

/**
 * 单车运动的退出确认页，以对话框样式显示，按用户的选择返回结果码：
 * 0x63 继续运动，81 结束运动（暂停中的数据会提交），0x61 直接退出不保留数据。
 * Back returns RESULT_CANCELED, which the callers ignore, so the sport stays paused.
 */
public class CloseSportBikeActivity extends Activity implements View.OnClickListener {

    /** BikeSportActivity.RESULT_CLOSE_SPORT / BikeSportFragment.RESULT_CLOSE_BIKE */
    public static final int RESULT_CLOSE_SPORT = 81;
    /** SportBicycleActivity.RESULT_FINISH */
    public static final int RESULT_FINISH = 0x61;
    /** BikeSportFragment.handleResult: resume */
    public static final int RESULT_CONTINUE = 0x63;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_sport_bike);
        setFinishOnTouchOutside(false);
        ((TextView) findViewById(R.id.tv_closebike_continue)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_closebike_end)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_closebike_exit)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_closebike_continue:
                setResult(RESULT_CONTINUE);
                break;
            case R.id.tv_closebike_end:
                setResult(RESULT_CLOSE_SPORT);
                break;
            case R.id.tv_closebike_exit:
                setResult(RESULT_FINISH);
                break;
        }
        finish();
    }
}
