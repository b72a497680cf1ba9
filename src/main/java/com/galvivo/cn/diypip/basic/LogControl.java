/*
 * Static wrappers: i and e pass any object through String.valueOf, so a null message logs as the
 * text "null" rather than failing.
 */
package com.galvivo.cn.diypip.basic;

import android.util.Log;

/**
 * The app's log: i and e go to the Android log at those levels, out to standard output.
 */
public class LogControl {
    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void out(String msg) {
        System.out.println(msg);
    }
}
