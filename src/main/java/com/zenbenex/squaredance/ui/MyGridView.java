/*
 * Makes a GridView report its full content height and refuse move events, so it can sit inside a
 * scrolling parent.
 */
package com.zenbenex.squaredance.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重写onMeasure方法，如果不做这一步，只会显示一行*/
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so the largest size that fits is
        // MAX_VALUE shifted right by two.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //移动事件不交给GridView处理
        return ev.getAction() == MotionEvent.ACTION_MOVE ? false : super.dispatchTouchEvent(ev);
    }
}
