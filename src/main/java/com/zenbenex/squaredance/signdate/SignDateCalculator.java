package com.zenbenex.squaredance.signdate;

import java.util.Calendar;

/**
 * 计算类，和日期相关的一些计算公用方法<br>
 * 实现的方法：<br>
 * 这一年是否为闰年<br>
 * 这个月的天数<br>
 * 这个月的第一天是星期几<br>
 * 这个月的特定日期是星期几<br>
 *
 */

public class SignDateCalculator {
    //某月的天数、某月第一天的星期  
    private int daysInMonth = 0;
    private int firstWeekday = 0;
    //某天的星期  
    private int weekday = 0;


    public SignDateCalculator() {
    }

    //判断某年是否为闰年  
    public boolean isLeapYear(int year) {
        // Leap year if divisible by 400, or by 4 but not by 100. For example, 1900 gives false and
        // 2000 gives true.
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0) ? true : false;
    }


    /**
     * 获得这个月的天数<br>
     * Obtain the number of days of the month
     *
     * @param isLeapYear Whether is 'yeap year'
     * @param month      which month to be got
     * @return int num of days
     */
    public int getDaysInMonth(boolean isLeapYear, int month) {

        // month is 1-based, 1 to 12.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonth = 30;
                break;
            case 2:
                daysInMonth = (isLeapYear) ? 29 : 28;

                break;
        }

        // The result is kept in a field, so a month outside 1–12 returns the previous call's value
        // (0 before any call).
        return daysInMonth;
    }

    //获得某月的第一天的星期 使用的     api  
    public int getFirstWeekday(int year, int month) {

        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence month − 1. The time of day stays at the current time,
        // which does not affect the weekday.
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this returns 0 (Sunday) to 6
        // (Saturday).
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekday;
    }

    //获得特定日期的星期 使用的     api  
    public int getWeekday(int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);// 获取一个表示对应日期的 Calendar 对象  
        // Same 0 = Sunday to 6 = Saturday scale as getFirstWeekday.
        weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        return weekday;
    }
}
