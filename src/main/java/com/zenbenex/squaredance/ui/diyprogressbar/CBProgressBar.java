package com.zenbenex.squaredance.ui.diyprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色底圈上画出进度弧（中间留给页面自己的文字）。
 * With a render rate above 0 the arc moves one percent every renderRate ms toward the target;
 * with 0 it jumps straight there.
 */
public class CBProgressBar extends View {

    private int progress = 0;
    private int targetProgress = 0;
    private int renderRate = 0;
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    private Runnable stepper = new Runnable() {
        @Override
        public void run() {
            if (progress == targetProgress) {
                return;
            }
            progress += progress < targetProgress ? 1 : -1;
            invalidate();
            postDelayed(this, renderRate);
        }
    };

    public CBProgressBar(Context context) {
        this(context, null);
    }

    public CBProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(6 * density);
        bgPaint.setColor(Color.parseColor("#e5e5e5"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#19d9bc"));
    }

    /** 进度条刷新间隔 ms，0 为直接跳到目标进度 */
    public void setRenderRate(int renderRate) {
        this.renderRate = renderRate;
    }

    /** @param progress 0-100 */
    public void updateProgress(int progress) {
        targetProgress = Math.max(0, Math.min(100, progress));
        removeCallbacks(stepper);
        if (renderRate <= 0) {
            this.progress = targetProgress;
            invalidate();
        } else {
            post(stepper);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = bgPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0, 360, false, bgPaint);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, arcPaint);
    }
}
