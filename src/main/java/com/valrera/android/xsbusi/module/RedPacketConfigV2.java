/*
 * Server reply carrying the full-screen video rules for red packets.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketConfigV2 extends BaseRespBean {
    public Data data;

    public static class Data {
        //不超过该等级的红包用全屏视频
        public int fullvideo;
        //全屏视频至少观看的秒数
        public int playTime;
    }
}
