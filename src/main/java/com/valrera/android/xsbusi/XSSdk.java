/*
 * Event reports go only to the Android log, tagged XSSdk.
 */
package com.valrera.android.xsbusi;

import android.util.Log;

public class XSSdk {
    //埋点事件，写入 Android 日志
    public static void onEvent(String event, String json) {
        Log.i("XSSdk", event + " " + json);
    }
}
