package com.zenbenex.squaredance.signdate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 签到日历：按月显示日期，已签到的日期用 highlightColor 的实心圆标出，左右滑动切换月份。
 * Dates are "yyyy-MM-dd" strings; the week starts on Sunday as in SignDateCalculator.
 */
public class SignCalendar extends View {

    /**
     * 月份切换的回调，month 从 1 开始
     */
    public interface OnCalendarDateChangedListener {
        void onDateChanged(int year, int month);
    }

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /** 签到日期的标记颜色 */
    public int highlightColor = Color.parseColor("#FF0033");

    private SignDateCalculator calculator = new SignDateCalculator();
    private int calendarYear;
    private int calendarMonth;
    private String today;
    private List<String> signedDates = new ArrayList<String>();
    private int signedMarkRes = 0;
    private String focusedDate;
    private int focusedRes = 0;
    private OnCalendarDateChangedListener listener;
    private GestureDetector gestureDetector;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignCalendar(Context context) {
        this(context, null);
    }

    public SignCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar c = Calendar.getInstance();
        calendarYear = c.get(Calendar.YEAR);
        calendarMonth = c.get(Calendar.MONTH) + 1;
        today = formatDate(calendarYear, calendarMonth, c.get(Calendar.DAY_OF_MONTH));
        textPaint.setTextSize(15 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 向左滑动显示下个月，向右滑动显示上个月
                if (e1.getX() - e2.getX() > 80) {
                    changeMonth(1);
                    return true;
                } else if (e2.getX() - e1.getX() > 80) {
                    changeMonth(-1);
                    return true;
                }
                return false;
            }
        });
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public int getCalendarMonth() {
        return calendarMonth;
    }

    public void setYearMonth(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        invalidate();
    }

    /**
     * 标记已签到的日期
     * @param dates    "yyyy-MM-dd" 日期
     * @param markRes  标记图片，0 时画实心圆
     */
    public void setSignedDates(List<String> dates, int markRes) {
        signedDates = new ArrayList<String>(dates);
        signedMarkRes = markRes;
        invalidate();
    }

    /**
     * 突出显示某一天
     */
    public void highlightDate(String date, int drawableRes) {
        focusedDate = date;
        focusedRes = drawableRes;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.listener = listener;
    }

    private void changeMonth(int delta) {
        calendarMonth += delta;
        if (calendarMonth > 12) {
            calendarMonth = 1;
            calendarYear++;
        } else if (calendarMonth < 1) {
            calendarMonth = 12;
            calendarYear--;
        }
        invalidate();
        if (listener != null) {
            listener.onDateChanged(calendarYear, calendarMonth);
        }
    }

    private static String formatDate(int year, int month, int day) {
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 一行星期加六行日期，每行高度为格宽的 0.8
        int height = (int) (width / 7f * 0.8f * 7);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 7f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textOffset = -(fm.ascent + fm.descent) / 2;
        textPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellW * (i + 0.5f), cellH / 2 + textOffset, textPaint);
        }
        int firstWeekday = calculator.getFirstWeekday(calendarYear, calendarMonth);
        int days = calculator.getDaysInMonth(calculator.isLeapYear(calendarYear), calendarMonth);
        float radius = Math.min(cellW, cellH) * 0.4f;
        for (int day = 1; day <= days; day++) {
            int index = firstWeekday + day - 1;
            float cx = cellW * (index % 7 + 0.5f);
            float cy = cellH * (index / 7 + 1.5f);
            String date = formatDate(calendarYear, calendarMonth, day);
            boolean signed = signedDates.contains(date);
            if (date.equals(focusedDate) && focusedRes != 0) {
                drawMark(canvas, focusedRes, cx, cy, radius);
            }
            if (signed) {
                if (signedMarkRes != 0) {
                    drawMark(canvas, signedMarkRes, cx, cy, radius);
                } else {
                    markPaint.setStyle(Paint.Style.FILL);
                    markPaint.setColor(highlightColor);
                    canvas.drawCircle(cx, cy, radius, markPaint);
                }
                textPaint.setColor(Color.WHITE);
            } else if (date.equals(today)) {
                // 今天未签到时画一个圆圈
                markPaint.setStyle(Paint.Style.STROKE);
                markPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
                markPaint.setColor(highlightColor);
                canvas.drawCircle(cx, cy, radius, markPaint);
                textPaint.setColor(highlightColor);
            } else {
                textPaint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
        }
    }

    private void drawMark(Canvas canvas, int res, float cx, float cy, float radius) {
        Drawable drawable = getResources().getDrawable(res);
        drawable.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
        drawable.draw(canvas);
    }
}
