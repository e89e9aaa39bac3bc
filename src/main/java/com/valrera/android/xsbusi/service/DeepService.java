/*
 * Reports a key level the player reached as a key_level log event.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.XSSdk;

public class DeepService {
    //上报达到的关键等级
    public void onKeyLevel(int level) {
        XSSdk.onEvent("key_level", "{\"level\":" + level + "}");
    }
}
