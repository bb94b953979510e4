/*
 * Writes to logcat under one tag; String.valueOf makes a null message print as the text null.
 */
package cn.lannevo.baba.util.logger;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    private static final String TAG = "BaBa";

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
