/*
 * Static hooks for the game: a shared ad flag, volatile so that a write on one thread is seen on
 * others, and event reports passed on to XSSdk.onEvent.
 */
package com.valrera.android.sdk.utils;

import com.valrera.android.xsbusi.XSSdk;

public class UnityNative {
    //视频领取后延后到下次普通领取的插屏
    private static volatile boolean adMeet;

    public static boolean getAdMeet() {
        return adMeet;
    }

    public static void setAdMeet(boolean meet) {
        adMeet = meet;
    }

    public static void OnEvent(String event) {
        // An event without a body is sent as an empty JSON object.
        XSSdk.onEvent(event, "{}");
    }

    public static void OnEventString(String event, String json) {
        XSSdk.onEvent(event, json);
    }
}
