/*
 * Loads the init config from base/init/config through BaseService and exposes its rules and
 * switches. Every getter goes through getData, which substitutes an empty Data while the reply or
 * its data is absent. Before loading, the switches therefore read false, the rule lists are null
 * and getInsertionConfig returns "".
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.CombineRule;

import java.util.List;

/**
 * The init config from the server: rules and switches; all off until it has loaded.
 */
public class InitConfigService extends BaseService<InitConfigService.Config> {
    public static class Config extends BaseRespBean {
        public Data data;

        public static class Data {
            public boolean qtsOpen;
            public boolean cdOpen;
            //插屏规则 "等级_间隔,等级_间隔"
            public String insertionConfig;
            public List<CombineRule> combineRules;
            public List<AdRule> forceCfgs;
            public boolean realWd;
            public boolean moreWd;
            public boolean insertion;
            public boolean optimizePop;
            public boolean popTip;
            public List<String> coopChannels;
            public boolean attr;
        }
    }

    @Override
    protected String getRequestAction() {
        return "base/init/config";
    }

    public Config.Data getData() {
        // Returns a new empty Data on each call while the config is absent, so writes to it are
        // lost; once loaded, all callers share the same Data.
        return config == null || config.data == null ? new Config.Data() : config.data;
    }

    public boolean isQtsOpen() {
        return getData().qtsOpen;
    }

    public boolean cdOpen() {
        return getData().cdOpen;
    }

    public String getInsertionConfig() {
        return getData().insertionConfig == null ? "" : getData().insertionConfig;
    }

    /**
     * May be null when the server sends no rules.
     */
    public List<CombineRule> getCombineRules() {
        return getData().combineRules;
    }

    public List<AdRule> getForceCfgs() {
        return getData().forceCfgs;
    }
}
