/*
 * Draws up to seven integer values as white dots joined by line segments, with a horizontal rule
 * and a row of text labels under the points. setWidthHeight must run before drawing, because it
 * fills the x positions and the centre height that onDraw uses. setTemperature and setTime supply
 * the values and labels, and each schedules a redraw. The value and label lists must each hold at
 * most seven entries, the size of x.
 */
package com.zenbenex.squaredance.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {
    private Context context;
    private Paint mPointPaint,mLinePaint,mLinePaint2,mTextPaint,mTimePaint;
    private List<Integer> lowTem;
    private List<String> timeWeak;
    private int width,height;
    private int chartHeight;
    private int[] x  = new int[7];
    private float radius = 4;
    public LineChartView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    private void init(){
        lowTem = new ArrayList<>();
        timeWeak = new ArrayList<>();
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(Color.WHITE);
        mLinePaint2 = new Paint();
        mLinePaint2.setColor(Color.WHITE);
        mLinePaint2.setAntiAlias(true);
        mLinePaint2.setStrokeWidth(2);
        mLinePaint2.setStyle(Paint.Style.FILL);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(25);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimePaint = new Paint();
        mTimePaint.setAntiAlias(true);
        mTimePaint.setColor(Color.WHITE);
        mTimePaint.setTextSize(20);
        mTimePaint.setTextAlign(Paint.Align.CENTER);
    }
    public void setWidthHeight(int width,int height){
        // The points sit at odd thirteenths of the width, except the last, which is at twelve. For
        // width 1300 this gives 100, 300, 500, 700, 900, 1100 and 1200. Multiplying before
        // dividing keeps the integer rounding small.
        x[0] = width / 13;
        x[1] = width * 3/13;
        x[2] = width * 5/13;
        x[3] = width * 7/13;
        x[4] = width * 9/13;
        x[5] = width * 11/13;
        x[6] = width * 12/13;
        this.chartHeight = height;
    }
    public void setTemperature(List<Integer> lowTem, int width, int height){
        this.lowTem = lowTem;
        // width only sets the extent of the horizontal rule in onDraw.
        this.width = width;
        this.height = height;
        postInvalidate();
    }
    public void setTime(List<String> timeWeak){
        this.timeWeak = timeWeak;
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;

        // yFir is the centre line plus one font height and serves as the starting minimum for the
        // label baseline.
        int yFir = (int) (chartHeight / 2 + fontHeight);
        int yFin = yFir;
        float y2 = 0;
        for (int i = 0; i < lowTem.size() ; i++) {
            // Each unit moves the point 12 px above the centre line, and negative values fall
            // below it. For example, chartHeight 300 and value 5 put the dot at y 90.
            y2 = -lowTem.get(i) * 12;
            if (i != lowTem.size() -1 ){
                float y3 = -lowTem.get(i+1)*12 ;
                canvas.drawLine(x[i], chartHeight / 2 + y2, x[i+1], chartHeight / 2 + y3,mLinePaint2);
            }

            canvas.drawCircle(x[i],chartHeight / 2 + y2,radius,mPointPaint);
            //最下面的一个点的Y坐标
            int textHeight = (int) (yFir + y2 + fontHeight);
            yFin = yFin < textHeight ? textHeight : yFin;

        }
        // The rule is fixed at y 150 and inset 20 px from each side, whatever chartHeight is.
        canvas.drawLine(20,150,width-20,150,mLinePaint);//画横线

        // y2 still holds the last point's offset. With chartHeight 300, fontHeight 30 and values
        // [5, -2], yFin becomes 234 and textY becomes 234 - 24 = 210. An empty list leaves textY
        // at yFir.
        int textY = (int) (yFin - y2);
        for (int i = 0; i< timeWeak.size() ; i++){
            canvas.drawText(timeWeak.get(i),x[i],textY,mTimePaint);
        }

    }
}
