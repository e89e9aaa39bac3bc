/*
 * Reads the channel name from a string resource, so XSBusi.init must have set the context before
 * the first call.
 */
package com.valrera.android.sdk.utils;

import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.XSBusi;

public class ChannelTools {
    //渠道名，取自资源 channel
    public static String getChannel() {
        return XSBusi.context.getString(R.string.channel);
    }
}
