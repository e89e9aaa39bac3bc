/*
 * Static helpers for click throttling, countdown text and lenient number parsing.
 */
package com.valrera.android.xsbusi.utils;

import android.os.SystemClock;

public class Utils {
    private static final long MIN_CLICK_DELAY = 500;
    private static long lastClickTime;

    /**
     * True for a click within MIN_CLICK_DELAY ms of the last one.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_CLICK_DELAY;
        // Updated even on a fast click, so steady taps 300 ms apart all count as fast after the
        // first.
        lastClickTime = now;
        return fast;
    }

    //秒数转 "mm:ss"
    public static String getCountDownStr(long seconds) {
        // For 125 seconds this gives "02:05"; minutes are not capped at 59, so 3600 gives "60:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static float getFloatValue(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            // Null, empty or malformed input gives 0.
            return 0f;
        }
    }

    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    //保留两位小数
    public static float formatFloatValue(float value) {
        // Rounds to cents: 0.126 becomes 12.6 hundredths, rounds to 13, and returns 0.13.
        return Math.round(value * 100) / 100f;
    }
}
