/*
 * Static helpers that move dates between millisecond times, patterned strings and calendar fields.
 * Most methods parse with getStringToDate, shift or compare the millisecond values, and then
 * format back with getDateToString or read a field through Calendar. Each SimpleDateFormat and
 * Calendar is created per call, so calls share no state. Parsing and formatting use the default
 * time zone. A string that fails to parse is logged and replaced by the current time, so callers
 * get a result for now instead of an exception.
 */
package com.elrifen.wifi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static long getCurTimeLong(){
        return System.currentTimeMillis();
    }

    // 获得当前年月日
    public static String getCurDate(String patten) {
        SimpleDateFormat format = new SimpleDateFormat(patten);
        return format.format(new Date());
    }

    // 获得当前年、月及当月总天数
    public static String[] getCurMonth() {
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String[] times=dateString.split("-");
        // times holds year, month and day; the day slot is overwritten with the month's length,
        // e.g. a date in February 2024 gives ["2024", "02", "29"].
        times[2]=""+getMonthOfDay(Integer.valueOf(times[0]),Integer.valueOf(times[1]));
        return times;
    }

    // 根据年月，获得月份总天数
    public static int getMonthOfDay(int year, int month) {
        int dayOfMonth = 0;
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        boolean isLeapYear = (year % 4 == 0 && year % 100 != 0)
                || (year % 400 == 0);

        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayOfMonth = 30;
                break;
            case 2:
                dayOfMonth = isLeapYear ? 29 : 28;
                break;
        }

        // A month outside 1 to 12 matches no case, so the result is 0.
        return dayOfMonth;
    }

    // 将long 转换为 String
    public static String getDateToString(long time,String patten) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(patten);
        return sf.format(d);
    }

    // 将String 转换为 Long
    public static long getStringToDate(String strDate,String patten) {
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        Date d = new Date();
        try {
            d = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    // 给定时间是否晚于当前时间
    public static boolean getIsBigTime(String strDate, String patten) {
        boolean bool = false;
        Date d = new Date();
        // The comparison is strict: a time equal to now, to the millisecond, gives false.
        if (DateUtil.getStringToDate(strDate,patten) > d.getTime()) {
            bool = true;
        }
        return bool;
    }

    // 第一个日期是否晚于第二个日期
    public static boolean getContrast(String beforeActiveTime,
                                  String currentTime) {
        boolean bool = false;
        // Both strings are parsed as yyyy-MM-dd, so any time of day is ignored; two equal dates
        // give false.
        if (DateUtil.getStringToDate(beforeActiveTime,"yyyy-MM-dd") > DateUtil.getStringToDate(currentTime,"yyyy-MM-dd")) {
            bool = true;
        }
        return bool;
    }

    // 通过年月日计算星期
    public static String getWeekDayFromeString(String strDate, String patten) {
        return getWeekDay(getStringToDate(strDate,patten));
    }

    // 通过时间差，算出剩余天数
    public static String getTimeFromDay(String strDate, String patten) {
        String day = "";
        long diff = DateUtil.getStringToDate(strDate,patten) - DateUtil.getCurTimeLong();
        // The integer division truncates toward zero: 36 hours ahead gives "1", and 36 hours in
        // the past gives "-1".
        day = "" + (int) (diff / (24 * 60 * 60 * 1000));
        return day;
    }

    // 给定日期添加几天后的日期
    public static int[] getAddDate(String strDate, int addDay,String patten) {
        String afterDate = "";
        long date = DateUtil.getStringToDate(strDate,patten);
        // The long cast before multiplying keeps a large addDay from overflowing int. For example,
        // 25 days is 2,160,000,000 ms, which is above Integer.MAX_VALUE.
        long time = date + (long) addDay * 24 * 60 * 60 * 1000;
        afterDate = getDateToString(time,patten);
        // The split assumes that patten produces year, month and day separated by '-', as
        // yyyy-MM-dd does; the result is {year, month, day}.
        String temArr[] = afterDate.split("-");
        int i_time[] = { Integer.parseInt(temArr[0]),
                Integer.parseInt(temArr[1]), Integer.parseInt(temArr[2]) };
        return i_time;
    }

    // 当前年月日添加几天后的日期
    public static String getAddCurDate(int addDay,String patten) {
        long time = DateUtil.getCurTimeLong() + (long) addDay
                * 24 * 60 * 60 * 1000;
        return DateUtil.getDateToString(time,patten);
    }

    // 返回给定日期是周几
    public static int getWeek(String strDate,String patten){
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        Date d = new Date();
        try {
            d = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so isWeekend tests 1 and 7.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    // 通过年月日计算星期
    public static String getWeekDay(String strDate) {
        return getWeekDay(getStringToDate(strDate,"yyyy-MM-dd"));
    }

    public static boolean isWeekend(String strDate) {
        Date data = new Date(getStringToDate(strDate,"yyyy-MM-dd"));
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        if(cal.get(Calendar.DAY_OF_WEEK)==1||cal.get(Calendar.DAY_OF_WEEK)==7){
            return true;
        }else{
            return false;
        }
    }
    // 通过long计算星期
    public static String getWeekDay(long time) {
        String weekDay = "";
        Date data = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        // The seven checks test distinct values, so exactly one name is appended.
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            weekDay += "星期日";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
            weekDay += "星期一";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
            weekDay += "星期二";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
            weekDay += "星期三";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
            weekDay += "星期四";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
            weekDay += "星期五";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            weekDay += "星期六";
        }
        return weekDay;
    }

    // 计算月份共几周
    public static int getWeekLine(int year, int month){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        try {
            // The month is not zero-padded, e.g. "2024-3-1"; lenient numeric parsing still reads
            // it as 1 March.
            d = sdf.parse(year+"-"+month+"-1");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int dDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // dWeek becomes the number of blank days before day 1 in a Sunday-first grid, with Sunday
        // as 0 and Saturday as 6.
        dWeek = (dWeek - 1) % 7;
        // Rows = ceil((blanks + days) / 7); for example, a 31-day month starting on a Saturday
        // gives (6 + 31) / 7 = 5.29, which rounds up to 6.
        return (int)Math.ceil(((float)dWeek + dDay) / 7);
    }

    // 两个日期是否同一天
    public static boolean isSame(String user_sign_time, String today) {
        boolean bool = false;

        // Both strings parse to midnight of their date, and the pattern ignores any trailing time,
        // so equal values mean the same calendar day.
        if (DateUtil.getStringToDate(user_sign_time,"yyyy-MM-dd") ==  DateUtil.getStringToDate(today,"yyyy-MM-dd")) {
            bool = true;
        }

        return bool;
    }

    public static int getNowTimeWeek(String today) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK,
                Calendar.MONDAY);
        // Weeks start on Monday, and week 1 is the first week lying wholly in the new year, so the
        // January days before the first Monday count as the last week of the previous year.
        calendar.setMinimalDaysInFirstWeek(7);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        try {
            d = sdf.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(d);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

}
