/*
 * Result sent to the game after a red-packet claim; the two constructors differ only in whether
 * they set source.
 */
package com.valrera.android.xsbusi.gamemodule;

/**
 * The body of the "redpacket_got" callback; amount is the amount got when code is 0.
 */
public class RedPacketRewardResult {
    /**
     * The tests expect -1 with a message when a claim fails.
     */
    public int code;
    public String msg;
    public String configId;
    public int count;
    public float amount;
    public int source;
    public boolean huanChongStatus;
    /**
     * Neither constructor sets this or huanChongStatus, so both stay false until assigned.
     */
    public boolean isVideo;

    public RedPacketRewardResult(int code, String msg, String configId, int count, float amount) {
        this.code = code;
        this.msg = msg;
        this.configId = configId;
        this.count = count;
        this.amount = amount;
    }

    public RedPacketRewardResult(int code, String msg, String configId, int count, float amount, int source) {
        this(code, msg, configId, count, amount);
        this.source = source;
    }
}
