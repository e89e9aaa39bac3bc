package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.view.CDRedPacketView;

import java.lang.ref.WeakReference;

/**
 * The SDK's start: the game calls init with its main activity before any other call.
 */
public class XSBusi {
    public static Context context;

    public static void init(Activity activity) {
        // The application context outlives the activity, so the static field and DataCenter can
        // keep using it.
        context = activity.getApplicationContext();
        AdVideoHelper.mainActivity = new WeakReference<>(activity);
    }

    /**
     * Puts one CD red packet over the activity's content, in place of an earlier one.
     */
    public static void addCDRedPacket(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Walking from the end keeps indices valid while removing, so every earlier CD red packet
        // goes, not just one.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof CDRedPacketView) {
                content.removeViewAt(i);
            }
        }
        content.addView(new CDRedPacketView(activity));
    }
}
