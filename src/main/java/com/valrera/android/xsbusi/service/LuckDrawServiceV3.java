package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.BaseRespBean;

/**
 * The lucky-draw config; in warning mode red packets show a fixed small value.
 */
public class LuckDrawServiceV3 extends BaseService<LuckDrawServiceV3.Config> {
    public static class Config extends BaseRespBean {
        public Data data;

        public static class Data {
            public boolean warning;
        }
    }

    @Override
    protected String getRequestAction() {
        return "xigua/luckDraw/configV3";
    }

    public boolean isWarning() {
        // False until the config has loaded, and when the reply has no data.
        return config != null && config.data != null && config.data.warning;
    }
}
