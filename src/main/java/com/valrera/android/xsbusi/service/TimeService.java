/*
 * Gives the wall-clock time in milliseconds since the epoch.
 */
package com.valrera.android.xsbusi.service;

public class TimeService {
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
