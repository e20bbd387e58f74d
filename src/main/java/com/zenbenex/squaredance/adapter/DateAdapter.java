package com.zenbenex.squaredance.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.signdate.SignDateCalculator;

import java.util.Calendar;

/**
 * 一周的日期条（周日到周六七格），用于任务日历的 GridView。
 * week is the 1-based row of the month with Sunday-first columns (as SignDateCalculator
 * counts weekdays); cells before the 1st or after the last day belong to the neighbouring month,
 * which getCurrentYear/getCurrentMonth report per column. The week alone fixes the dates, so the
 * resources, the month's week count and the first-week flag the caller passes are not needed.
 */
public class DateAdapter extends BaseAdapter {

    private Activity activity;
    private String[] dayNumbers = new String[7];
    private int[] years = new int[7];
    private int[] months = new int[7];
    private int todayPosition = -1;
    private int selectedPosition;
    /** 当前显示的月份，用来把相邻月份的日期画成灰色 */
    private int month;

    /**
     * @param year           显示的年
     * @param month          显示的月，1-12
     * @param week           本月的第几周，从 1 开始
     * @param weeksOfMonth   本月共有几周
     * @param selectedColumn 选中的列
     * @param isFirstWeek    是否本月第一周
     */
    public DateAdapter(Activity activity, Resources resources, int year, int month, int week,
                       int weeksOfMonth, int selectedColumn, boolean isFirstWeek) {
        this.activity = activity;
        this.selectedPosition = selectedColumn;
        SignDateCalculator calculator = new SignDateCalculator();
        int firstWeekday = calculator.getFirstWeekday(year, month);
        int daysInMonth = calculator.getDaysInMonth(calculator.isLeapYear(year), month);
        int prevYear = month == 1 ? year - 1 : year;
        int prevMonth = month == 1 ? 12 : month - 1;
        int daysInPrevMonth = calculator.getDaysInMonth(calculator.isLeapYear(prevYear), prevMonth);
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            int day = (week - 1) * 7 + i - firstWeekday + 1;
            if (day < 1) {
                years[i] = prevYear;
                months[i] = prevMonth;
                day += daysInPrevMonth;
            } else if (day > daysInMonth) {
                years[i] = month == 12 ? year + 1 : year;
                months[i] = month == 12 ? 1 : month + 1;
                day -= daysInMonth;
            } else {
                years[i] = year;
                months[i] = month;
            }
            dayNumbers[i] = String.valueOf(day);
            if (years[i] == today.get(Calendar.YEAR) && months[i] == today.get(Calendar.MONTH) + 1
                    && day == today.get(Calendar.DAY_OF_MONTH)) {
                todayPosition = i;
            }
        }
        this.month = month;
    }

    public String[] getDayNumbers() {
        return dayNumbers;
    }

    /** @return 今天所在的列，不在本周时为 -1 */
    public int getTodayPosition() {
        return todayPosition;
    }

    public void setSeclection(int position) {
        selectedPosition = position;
    }

    public int getCurrentYear(int position) {
        return years[position];
    }

    public int getCurrentMonth(int position) {
        return months[position];
    }

    @Override
    public int getCount() {
        return dayNumbers.length;
    }

    @Override
    public String getItem(int position) {
        return dayNumbers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_calendar_date, null);
        }
        TextView dayText = (TextView) convertView.findViewById(R.id.tv_calendar_date);
        dayText.setText(dayNumbers[position]);
        if (position == selectedPosition) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#2DB7F5"));
            dayText.setBackgroundDrawable(circle);
            dayText.setTextColor(Color.WHITE);
        } else {
            dayText.setBackgroundDrawable(null);
            if (position == todayPosition) {
                dayText.setTextColor(Color.parseColor("#2DB7F5"));
            } else if (months[position] != month) {
                dayText.setTextColor(Color.parseColor("#CCCCCC"));
            } else {
                dayText.setTextColor(Color.parseColor("#333333"));
            }
        }
        return convertView;
    }
}
