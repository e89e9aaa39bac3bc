/*
 * Shows a short toast through SafeToast, which posts it to the main thread; the text depends on
 * which kind of video was watched.
 */
package com.valrera.android.sdk.view;

import android.widget.Toast;

import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusi;

public class RewardToast {
    //提示看完视频红包奖励翻倍
    public static void showRewardToast(boolean isFullVideo) {
        SafeToast.show(XSBusi.context, isFullVideo ? "看完全屏视频，红包奖励翻倍" : "看完激励视频，红包奖励翻倍", Toast.LENGTH_SHORT);
    }
}
