package com.valrera.android.xsbusi.module;

/**
 * The body of the "redpacket_config" callback; config is null unless code is 0.
 */
public class RedPacketConfigResult {
    public int code;
    public String msg;
    /**
     * The game later claims the packet by config.configId.
     */
    public RedPacketRewardConfig config;

    public RedPacketConfigResult(int code, String msg, RedPacketRewardConfig config) {
        this.code = code;
        this.msg = msg;
        this.config = config;
    }
}
