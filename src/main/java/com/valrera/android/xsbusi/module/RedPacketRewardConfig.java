package com.valrera.android.xsbusi.module;

import java.util.UUID;

/**
 * One red packet offered to the game, claimed later by its configId.
 */
public class RedPacketRewardConfig {
    /**
     * Each new object gets its own random id, the key a later claim looks it up by.
     */
    public String configId = UUID.randomUUID().toString();
    public int realSource;
    public int source;
    public float value;
    public int type;
    public boolean antiMode;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public int times;
    public int index;
    public boolean showRedUI;
    public int nextLevelTitleCount;
    public int level;
    public boolean huanChongStatus;
}
