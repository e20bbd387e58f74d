package com.zenbenex.squaredance.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：圆角底条加圆形滑块，开时滑块在右、底条为绿色。
 * It does not toggle itself on touch; the screen flips it with setIsToggleOn from its click
 * listener, and every change is reported to the OnToggleChangeListener.
 */
public class SwitchButtonView extends View {

    public interface OnToggleChangeListener {
        void onChange(boolean isToggleOn);
    }

    private boolean isToggleOn = false;
    private OnToggleChangeListener listener;
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchButtonView(Context context) {
        this(context, null);
    }

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public boolean getIsToggleOn() {
        return isToggleOn;
    }

    public void setIsToggleOn(boolean isToggleOn) {
        if (this.isToggleOn == isToggleOn) {
            return;
        }
        this.isToggleOn = isToggleOn;
        invalidate();
        if (listener != null) {
            listener.onChange(isToggleOn);
        }
    }

    public void setOnToggleChangeListener(OnToggleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        trackPaint.setColor(isToggleOn ? Color.parseColor("#19d9bc") : Color.parseColor("#dddddd"));
        canvas.drawRoundRect(rect, h / 2, h / 2, trackPaint);
        float radius = h / 2 - 2 * getResources().getDisplayMetrics().density;
        float cx = isToggleOn ? getWidth() - h / 2 : h / 2;
        canvas.drawCircle(cx, h / 2, radius, thumbPaint);
    }
}
