package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class SafeToast {
    /**
     * Shown on the main thread from any caller; a failure to show is swallowed.
     */
    public static void show(Context context, String text, int duration) {
        // Posting to the main looper lets worker threads show toasts, which need a Looper thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Toast.makeText(context, text, duration).show();
            } catch (Exception e) {
            }
        });
    }
}
