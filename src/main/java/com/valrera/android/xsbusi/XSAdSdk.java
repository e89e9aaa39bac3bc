/*
 * Entry point for playing ads through the single AdVideoHelper. showAd applies the video cooldown
 * before it plays the request's type. showInterVideo logs an event and then plays an interstitial
 * whose callbacks do nothing.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.topon.ATAdID;

public class XSAdSdk {
    /**
     * Every method has an empty default, so a caller overrides only the answers it needs.
     */
    public interface VideoRewardCallback {
        default void onAdPlay() {
        }

        default void onAdOver() {
        }

        default void onAdError() {
        }

        default void onAdCD() {
        }
    }

    /**
     * Plays the AdData's video type; within the video cooldown only a cdIgnor request plays.
     */
    public static void showAd(AdData data, VideoRewardCallback callback) {
        if (!data.isCdIgnor() && AdVideoHelper.getInstance().isInCD()) {
            // The ad is not played; the caller learns of the cooldown through onAdCD.
            callback.onAdCD();
            return;
        }
        AdVideoHelper.getInstance().show(data.getType(), callback);
    }

    public static void showInterVideo(String pos) {
        XSSdk.onEvent("inter_video", "{\"pos\":\"" + pos + "\"}");
        AdVideoHelper.getInstance().show(ATAdID.INTERSTITIAL, new VideoRewardCallback() {
        });
    }
}
