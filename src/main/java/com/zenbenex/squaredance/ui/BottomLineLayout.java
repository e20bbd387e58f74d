package com.zenbenex.squaredance.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面指示器：一排横线，当前页的线高亮，居中画在底部。
 */
public class BottomLineLayout extends View {

    private int count = 0;
    private int lineWidth = 40;
    private int lineSpace = 20;
    private int position = 0;
    private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BottomLineLayout(Context context) {
        this(context, null);
    }

    public BottomLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float lineHeight = 3 * getResources().getDisplayMetrics().density;
        normalPaint.setColor(Color.parseColor("#cccccc"));
        normalPaint.setStrokeWidth(lineHeight);
        selectedPaint.setColor(Color.parseColor("#19d9bc"));
        selectedPaint.setStrokeWidth(lineHeight);
    }

    /**
     * @param count     线的条数（页数）
     * @param lineWidth 每条线的长度 px
     * @param lineSpace 线之间的间距 px
     */
    public void initViews(int count, int lineWidth, int lineSpace) {
        this.count = count;
        this.lineWidth = lineWidth;
        this.lineSpace = lineSpace;
        this.position = 0;
        invalidate();
    }

    public void changePosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        int total = count * lineWidth + (count - 1) * lineSpace;
        float x = (getWidth() - total) / 2f;
        float y = getHeight() - normalPaint.getStrokeWidth();
        for (int i = 0; i < count; i++) {
            canvas.drawLine(x, y, x + lineWidth, y, i == position ? selectedPaint : normalPaint);
            x += lineWidth + lineSpace;
        }
    }
}
