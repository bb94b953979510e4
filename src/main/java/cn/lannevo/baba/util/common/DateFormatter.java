/*
 * Static helpers that turn millisecond timestamps into fixed Chinese-style date texts and read a
 * yyyy-MM-dd text back into a Date. Every call builds its own SimpleDateFormat, which uses the
 * device's default time zone.
 */
package cn.lannevo.baba.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，时间戳为毫秒
 */
public class DateFormatter {

    /**
     * e.g. 2018-05-02 14:03
     */
    public static String format(long time) {
        // A fresh formatter per call, because SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * e.g. 2018年05月02日
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(time));
    }

    /**
     * e.g. 2018-05-02 14:03:09
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * e.g. 2018年05月
     */
    public static String formatMonth(Date date) {
        return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(date);
    }

    /**
     * Reads a date written as yyyy-MM-dd; a time after the date is ignored.
     */
    public static Date parseDate(String text) {
        try {
            // The parser is lenient by default, so an out-of-range field rolls over, e.g.
            // 2018-02-30 reads as 2018-03-02.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            // The checked ParseException becomes an unchecked one, so callers must catch
            // IllegalArgumentException to survive bad text.
            throw new IllegalArgumentException("bad date: " + text, e);
        }
    }
}
