package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.os.SystemClock;

import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.xsbusi.XSAdSdk;

import java.lang.ref.WeakReference;

import adnetwork.AdNetwork;

/**
 * Plays ads through the ad network with the placement ids of ATAdID, and counts the videos played.
 */
public class AdVideoHelper {
    /**
     * Set by XSBusi.init. Held weakly, so it does not keep the activity from being collected;
     * get() may return null.
     */
    public static WeakReference<Activity> mainActivity;
    /**
     * Cooldown in ms, measured on elapsedRealtime, so changing the wall clock neither shortens nor
     * extends it.
     */
    private static final long VIDEO_CD = 30000;
    private static AdVideoHelper instance;

    private int videoCount;
    private long lastVideoTime;

    public static synchronized AdVideoHelper getInstance() {
        if (instance == null) {
            instance = new AdVideoHelper();
        }
        return instance;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * True within VIDEO_CD ms after the start of the last video.
     */
    public boolean isInCD() {
        // videoCount > 0 keeps the cooldown off before the first video, while lastVideoTime is
        // still 0.
        return videoCount > 0 && SystemClock.elapsedRealtime() - lastVideoTime < VIDEO_CD;
    }

    /**
     * type is one of ATAdID's ad types; an interstitial is not counted as a video.
     */
    public void show(String type, XSAdSdk.VideoRewardCallback callback) {
        AdNetwork.show(ATAdID.getAdID(type), new AdNetwork.Listener() {
            @Override
            public void onStart() {
                // Count and cooldown start at onStart, not onClose, so a video closed early still
                // counts and still starts the cooldown.
                if (!ATAdID.INTERSTITIAL.equals(type)) {
                    videoCount++;
                    lastVideoTime = SystemClock.elapsedRealtime();
                }
                callback.onAdPlay();
            }

            @Override
            public void onClose() {
                callback.onAdOver();
            }

            @Override
            public void onError(String error) {
                callback.onAdError();
            }
        });
    }
}
