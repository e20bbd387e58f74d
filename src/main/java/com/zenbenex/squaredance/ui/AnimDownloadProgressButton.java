package com.zenbenex.squaredance.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带进度的下载按钮：圆角边框，按进度从左向右填充，中间显示文字。
 * State 0 is the plain button, state 1 (downloading) fills by progress and shows "text progress%".
 */
public class AnimDownloadProgressButton extends View {

    public static final int NORMAL = 0;
    public static final int DOWNLOADING = 1;

    private int state = NORMAL;
    private int progress = 0;
    /** 动画中的进度，用于平滑填充 */
    private float shownProgress = 0;
    private String progressText = "";
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private ValueAnimator animator;

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.parseColor("#19d9bc"));
        borderPaint.setColor(Color.parseColor("#19d9bc"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgressText(String text, int progress) {
        this.progressText = text;
        setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(shownProgress, this.progress);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = borderPaint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = rect.height() / 2;
        String text;
        if (state == DOWNLOADING) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * shownProgress / 100, getHeight());
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.restore();
            text = progressText + " " + progress + "%";
        } else {
            text = progressText;
        }
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text.trim(), getWidth() / 2f, baseline, textPaint);
    }
}
