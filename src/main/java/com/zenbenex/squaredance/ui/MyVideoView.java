/*
 * Lets a VideoView fill exactly the width and height it is given, instead of sizing itself to the
 * video's aspect ratio, whenever both dimensions are fixed.
 */
package com.zenbenex.squaredance.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //重写onMeasure方法。主动测量我们需要的屏幕尺寸大小，然后通过MeasureSpec给测量出宽高对象mMeasuredWidth和mMeasuredHeight传值
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //MeasureSpec是由SpecMode和SpecSize组成
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        //如果Mode都是EXACTLY
        if(widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY){
            //设置这个View的大小
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        }
        else{
            // Any other mode combination, such as wrap_content, falls back to VideoView's own
            // sizing.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
