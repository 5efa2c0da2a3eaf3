/*
 * Static helpers that convert between Date objects, millisecond timestamps and date strings using
 * the numbered pattern constants, plus arithmetic on times of day and duration text. Parsing goes
 * through stringToDate in the GMT0 zone, while most formatting uses the device default zone, so a
 * UTC string passed through stringToString comes out in local time. The time-of-day helpers take
 * the remainder by DAY, which counts from UTC midnight. No state is shared, and each call builds
 * its own SimpleDateFormat.
 */
package com.wq.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil
{
    /**
     * Millisecond lengths used by the arithmetic below; the L suffix makes each product a long.
     */
    private static final long DAY      = 24 * 60 * 60 * 1000L;

    private static final long HOUR     = 60 * 60 * 1000L;

    private static final long MINUTE   = 60 * 1000L;

    private static final long HALFANHOUR = 30 * 60 * 1000L;

    /**
     * Public wrappers are suffixed with the numbers of the patterns they use; for example,
     * stringToString_1_3 parses with TIME_FORMAT_1 and formats with TIME_FORMAT_3.
     */
    private static final String TIME_FORMAT_9 = "yyyy年MM月dd日";
    private static final String TIME_FORMAT_12 = "MM月dd日";
    private static final String TIME_FORMAT_6 = "yyyy年MM月dd日 HH:mm";
    private static final String TIME_FORMAT_5 = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME_FORMAT_13 = "MM-dd";
    private static final String TIME_FORMAT_10 = "yyyy-MM-dd";
    private static final String TIME_FORMAT_7 = "yyyy/MM/dd/HH:mm:ss";
    private static final String TIME_FORMAT_15 = "HH时mm分";
    private static final String TIME_FORMAT_14 = "HH:mm:ss";
    private static final String TIME_FORMAT_17 = "mm:ss";
    private static final String TIME_FORMAT_11 = "yyyy年MM月";
    private static final String TIME_FORMAT_18 = "MM-dd HH:mm";

    private static final String TIME_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; //UTC时间格式(0 时区)
    private static final String TIME_FORMAT_2 = "yyyy-MM-dd'T'HH:mm:ss.SSS'+'";
    private static final String TIME_FORMAT_3 = "yyyy年MM月dd日 HH:mm:ss";
    private static final String TIME_FORMAT_4 = "yyyy年MM月dd日 HH时mm分";
    private static final String TIME_FORMAT_8 = "yyyy-MM-dd HH:mm";
    private static final String TIME_FORMAT_16 = "HH:mm";
    private static final String TIME_FORMAT_19 = "yyyy-MM-dd-HH-mm-ss.SSS";


    private static final int ZONE = 0; //0 时区


    /**
     * No zone is set, so the Date is formatted in the device default time zone.
     */
    private static String dateToString(String timeFormat, Date date) {
        return new SimpleDateFormat(timeFormat).format(date);
    }

    public static String dateToString_1(Date date) {
        return TimeUtil.dateToString(TIME_FORMAT_1, date);
    }

    public static String dateToString_8(Date date) {
        return TimeUtil.dateToString(TIME_FORMAT_8, date);
    }

    public static String dateToString_2(Date date){
        return TimeUtil.dateToString(TIME_FORMAT_2, date);
    }

    public static String dateToString_3(Date date){
        return TimeUtil.dateToString(TIME_FORMAT_3, date);
    }


    //------------------------------ 字符串转Date ---------------------------------------------------------------------------------

    /**
     * String转Date
     * @param timeFormat 输入日期的格式
     * @param date 输入的日期
     * @return Date
     */
    private static Date stringToDate(String timeFormat, String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT" + ZONE)); //0 时区
        try {
            // Quoted letters such as 'Z' and '+' in a pattern are matched as plain text, so the
            // zone comes only from the GMT0 setting above and not from the input.
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a ParseException the stack trace is printed and the current time is returned instead,
        // so StringToLong and stringToString get the current moment for any unparseable input.
        return new Date();
    }

    public static Date stringToDate_1(String date) {
        return TimeUtil.stringToDate(TIME_FORMAT_1, date);
    }


    //------------------------------ 长整型转字符串 --------------------------------------------------------------------------------

    /**
     * 长整型转字符串
     * @param timeFormat 输出日期的格式
     * @param date 长整型表示的日期(毫秒)
     * @return date => 格式化后的日期
     */
    private static String longToString(String timeFormat, long date) {
        // Uses the device default zone; the quoted Z in TIME_FORMAT_1 is printed as text whatever
        // that zone is.
        return new SimpleDateFormat(timeFormat).format(new Date(date));
    }

    private static String longToStringGMT8(String timeFormat, long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        // A fixed GMT+8 offset, independent of the device zone; longToString_1GMT8 is its only
        // caller here.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+" + 8));
        return sdf.format(new Date(date));
    }

    public static String longToString_1(long date) {
        return TimeUtil.longToString(TIME_FORMAT_1, date);
    }


    public static String longToString_1GMT8(long date) {
        return TimeUtil.longToStringGMT8(TIME_FORMAT_1, date);
    }

    public static String longToString_2(long date){
        return TimeUtil.longToString(TIME_FORMAT_2, date);
    }

    public static String longToString_3(long date) {
        return TimeUtil.longToString(TIME_FORMAT_3, date);
    }

    public static String longToString_8(long date) {
        return TimeUtil.longToString(TIME_FORMAT_8, date);
    }

    public static String longToString_16(long date)
    {
        return TimeUtil.longToString(TIME_FORMAT_16,date);
    }

    public static String longToString_19(long date)
    {
        return TimeUtil.longToString(TIME_FORMAT_19,date);
    }

    //------------------------------ 字符串转长整型 -------------------------------------------------------------------------------

    /**
     *  字符串转长整型
     * @param timeFormat 输入日期的格式
     * @param date 输入的日期
     */
    private static long StringToLong(String timeFormat, String date) {
        Date tmp = TimeUtil.stringToDate(timeFormat, date);
        // For unparseable input this is the current time in milliseconds, because stringToDate
        // falls back to new Date().
        return tmp.getTime();
    }

    public static long StringToLong_1(String date) {
        return TimeUtil.StringToLong(TIME_FORMAT_1, date);
    }

    public static long StringToLong_5(String date) {
        return TimeUtil.StringToLong(TIME_FORMAT_5, date);
    }

    public static long StringToLong_8(String date) {
        return TimeUtil.StringToLong(TIME_FORMAT_8, date);
    }

    //-------------------------- 字符串A转字符串B ----------------------------------------------------------------------------------

    /**
     * 字符串A转字符串B
     * @param timeFormat1 输入日期的格式
     * @param timeFormat2 输出日期的格式
     * @param date 输入的日期
     */
    private static String stringToString(String timeFormat1, String timeFormat2, String date) {
        SimpleDateFormat sdf2 = new SimpleDateFormat(timeFormat2);

        // The input is parsed in GMT0, but sdf2 keeps the default zone. On a device at GMT+8, a
        // value ending in T16:00:00.000Z passed through stringToString_1_14 gives "00:00:00".
        return sdf2.format(stringToDate(timeFormat1, date));
    }

    public static String stringToString_1_3(String date) {
        return TimeUtil.stringToString(TIME_FORMAT_1, TIME_FORMAT_3, date);
    }

    public static String stringToString_1_4(String date) {
        return TimeUtil.stringToString(TIME_FORMAT_1, TIME_FORMAT_4, date);
    }


    public static String stringToString_1_5(String date) {
        return TimeUtil.stringToString(TIME_FORMAT_1, TIME_FORMAT_5, date);
    }


    public static String stringToString_1_8(String date) {
        return TimeUtil.stringToString(TIME_FORMAT_1, TIME_FORMAT_8, date);
    }


    public static String stringToString_1_9(String date) {
        return TimeUtil.stringToString(TIME_FORMAT_1, TIME_FORMAT_9, date);
    }

    public static String stringToString_1_10(String date) {
        return TimeUtil.stringToString(TIME_FORMAT_1, TIME_FORMAT_10, date);
    }

    public static String stringToString_1_14(String date) {
        return TimeUtil.stringToString(TIME_FORMAT_1, TIME_FORMAT_14, date);
    }

    public static String stringToString_1_18(String date) {
        return TimeUtil.stringToString(TIME_FORMAT_1, TIME_FORMAT_18, date);
    }

    public static String stringToString_2_4(String date) {
        return TimeUtil.stringToString(TIME_FORMAT_2, TIME_FORMAT_4, date);
    }


    //-------------------------- 时间操作 ------------------------------------------------------------------------------------------

    /**
     * 得到当天0点.
     * @param date 毫秒时间戳
     * @return date 当天0点的毫秒时间戳
     */
    public static Long getZero(long date) {
        // date % DAY is the time since UTC midnight, so the result is UTC midnight, not local
        // midnight: 90,000,000 ms (25 h) gives 86,400,000. For negative input the Java remainder
        // is also negative, so the result moves up toward zero; -1,000 gives 0.
        return date - (date % DAY);
    }

    /**
     * 字符串转常时
     * @param date "11:00"
     * @return Long 39600000
     */
    public static Long getLongOfString(String date) {
        String[] dates = date.split(":");
        // Needs at least two colon-separated parts, and only the first two are read, so "11:00:59"
        // also gives 39,600,000. A missing part throws ArrayIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException.
        return (Long.parseLong(dates[0]) * HOUR + Long.parseLong(dates[1]) * MINUTE);
    }

    /**
     * 长整型转字符串
     * @param date L 39600000
     */
    public static String getStringOfLong(long date) {
        long hour = 0;
        long minute = 0;
        hour = date / HOUR;
        minute = (date % HOUR) / MINUTE;

        // Only minutes are zero-padded, seconds are dropped and hours are not wrapped at 24:
        // 5,400,000 gives "1:30" and 90,000,000 gives "25:00".
        return hour + ":" + (minute < 10 ? "0" + minute : minute);
    }

    /**
     * 得到当前时间之后最近的半个小时
     * @param date 毫秒时间戳
     * @return String 例如 2:00
     */
    public static String get30AfterNow(long date) {
        // Keeps only the time since UTC midnight, so the hour in the result is a UTC hour.
        date = date % DAY;
        long hour = date / HOUR;

        // Rounds up to a half hour. Exactly on the hour stays as it is, anything up to and
        // including 30 minutes past becomes :30, and anything later becomes the next hour. So
        // 09:40 gives "10:00", 09:30 gives "9:30", and 23:45 gives "24:00" because the hour is not
        // wrapped.
        if ((date % HOUR) == 0) {
            return hour + ":00";
        } else if ((date % HOUR) > HALFANHOUR) {
            return (hour + 1) + ":00";
        } else {
            return hour + ":30";
        }
    }

    /**
     * 得到当前时间之前最近的半个小时
     * @param date 毫秒时间戳
     * @return String 例如 1:30
     */
    public static String get30BeforeNow(long date) {
        date = date % DAY;
        long hour = date / HOUR;

        // Rounds down. More than 30 minutes past gives :30, and anything up to exactly 30 minutes
        // gives :00, so 09:30 gives "9:00" and 09:31 gives "9:30".
        if ((date % HOUR) > HALFANHOUR) {
            return hour + ":30";
        } else {
            return hour + ":00";
        }
    }


    /**
     * 根据时间戳计算和当前时间的间隔，进行日期计算
     * @param format 时间戳格式
     * @param time 时间字符串
     */
    public static long getDayBetweenStampAndNow(String format, String time){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT" + ZONE)); //0 时区

        long interval = 0;

        //1.获取当前时间长整型类型
        long nowDate = System.currentTimeMillis();

        //2.获取long形式的结束日期
        try {
            long endDate = sdf.parse(time).getTime();
            // The day difference as a float, rounded up. An end 1.2 days ahead gives 2, and one
            // 0.5 days behind gives 0, so the result turns negative only once the end is at least
            // a full day in the past.
            interval = (int) Math.ceil(((endDate-nowDate) / (float) DAY));

        } catch (ParseException e) {
        }

        // A ParseException is swallowed, so unparseable input reads as 0 days, the same as a time
        // less than a day in the past.
        return interval; //3.得到的interval就是两个日期之间的相差天数
    }

    public static long getDayBetweenStampAndNow_1(String time){
        return TimeUtil.getDayBetweenStampAndNow(TIME_FORMAT_1, time);
    }


    /**
     * 判断时间是否在早上8点到晚上9点之间
     * @return true 在时间段内
     */
    public static boolean isBelongDate(){
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        Date now = null;
        Date beginTime = null;
        Date endTime = null;
        try {
            // Formatting and then reparsing with HH:mm drops the date and seconds. As a result,
            // now, beginTime and endTime all fall on the same epoch day in the default zone and
            // compare by time of day alone.
            now = df.parse(df.format(new Date()));
            beginTime = df.parse("08:00");
            endTime = df.parse("21:00");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both ends are exclusive at minute precision, so any moment within the 08:00 or 21:00
        // minute returns false.
        return belongCalendar(now, beginTime, endTime);
    }

    /**
     * 判断时间是否在时间段内
     */
    public static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        // Strict on both sides, so a time equal to either bound counts as outside the range.
        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 给定时间是否在当前时间之前的hourTime小时之内
     * @param time 需要对比的时间
     * @param hourTime 小时数
     */
    public static boolean isBelongToHour(String time, int hourTime){
        long noWTime = System.currentTimeMillis();
        long limitTime = StringToLong_1(time);

        // True for any time no older than hourTime hours, including times in the future. An
        // unparseable time falls back to now in StringToLong_1, so it also returns true.
        if(noWTime - limitTime <= hourTime*60*60*1000){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 日期字符串转时间戳
     */
    public static Long date2TimeStamp(String sdate) {
        Long mDate = null;
        // Like stringToDate, this parses in GMT0, so the quoted 'Z' is read as UTC. It returns
        // null when parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT" + ZONE)); //0 时区
        try {
            mDate = sdf.parse(sdate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate;
    }

    /** 获取当前时间戳 */
    public static Long timeStamp() {
        long time = System.currentTimeMillis();
        return time;
    }
    /** 时间戳转日期格式(仅到时间) */
    public static String timeStamp2Date(Long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        // Formats in the device default zone and keeps only hours, minutes and seconds.
        return format.format(new Date(timestamp));
    }

    /**
     * 秒转时长
     */
    public static String secToTime(int time) {
        // Zero and negative input give the two-field "00:00", while positive input always gives
        // three fields.
        if (time <= 0) {
            return "00:00";
        }
        int hour = 0;
        int minute = 0;
        int second;
        // 3725 s traces as hour 1, remainder 125, minute 2 and second 5, giving "01:02:05"; hours
        // of 100 or more are printed in full.
        if (time >= 3600) {
            hour = time / 3600;
            time %= 3600;
        }
        if (time >= 60) {
            minute = time / 60;
            second = time % 60;
        } else {
            second = time;
        }
        return timeFormat(hour) + ":" + timeFormat(minute) + ":" + timeFormat(second);
    }

    public static String  timeFormat(int time) {
        // Pads 0 to 9 with a leading zero; negative values and values of 10 or more are printed as
        // they are.
        return time >= 0 && time < 10 ? "0" + Integer.toString(time) : "" + time;
    }
}
