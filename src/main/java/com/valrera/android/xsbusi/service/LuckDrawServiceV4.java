package com.valrera.android.xsbusi.service;

/**
 * The lucky-draw config of the real-withdraw mode.
 */
public class LuckDrawServiceV4 extends LuckDrawServiceV3 {
    @Override
    protected String getRequestAction() {
        // Only the action differs; the config type and isWarning come from LuckDrawServiceV3.
        return "xigua/luckDraw/configV4";
    }
}
