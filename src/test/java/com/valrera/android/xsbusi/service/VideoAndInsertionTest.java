/*
 * Checks how red-packet claims drive ads: video doubling, an early-closed full-screen video, a
 * failed ad and the cooldown, interstitials by level, and placement ids by channel. The stub
 * AdNetwork logs each played id in AdNetwork.played and posts its close adLengthMs later on the
 * main looper, so a video finishes only when the looper clock is advanced that far.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import adnetwork.AdNetwork;

public class VideoAndInsertionTest extends SdkTestBase {
    /** Claims the next red packet (its level is count + 1), plays its video through, and answers its result. */
    private JSONObject claim(RedPacketServiceV3 service, int count, boolean isVideo) throws Exception {
        // Count 0 asks for level 1, and count n asks for level n + 1.
        service.setSUCCCount(count);
        service.getRedPacketReward(nextConfig(service, 1).getString("configId"), isVideo);
        if (isVideo) {
            // idle() in waitFor never moves the looper clock, so this advance is what lets the
            // stub's delayed onClose run before redpacket_got is awaited.
            idleFor(AdNetwork.adLengthMs);
        }
        return callback("redpacket_got");
    }

    @Test
    public void videoClaimDoublesTheReward() throws Exception {
        server.initConfig.put("qtsOpen", true);
        server.redPacketConfig.put("fullvideo", 0);
        RedPacketServiceV3 service = redPacket();
        JSONObject config = nextConfig(service, 1);
        assertTrue(config.getBooleanValue("hasExtraRewardv2"));
        // The claim is plain (isVideo false), but with hasExtraRewardv2 set, the asserts below
        // expect the reward placement to play anyway.
        service.getRedPacketReward(config.getString("configId"), false);
        assertEquals(List.of(ATAdID.getRewardAdId()), AdNetwork.played);
        assertEquals(1, AdVideoHelper.getInstance().getVideoCount());
        idleFor(0);
        assertTrue(ShadowToast.showedToast("看完激励视频，红包奖励翻倍"));
        idleFor(AdNetwork.adLengthMs);
        JSONObject got = callback("redpacket_got");
        // The stub server's gate-1 amount is 0.5 + 0.1 × 1 = 0.6, doubled here for a video reward.
        assertEquals(1.2f, got.getFloatValue("amount"), 0.001f);
        assertTrue(got.getBooleanValue("isVideo"));
    }

    @Test
    public void fullVideoClosedEarlyIsNotDoubled() throws Exception {
        server.initConfig.put("qtsOpen", true);
        AdNetwork.adLengthMs = 5000;
        JSONObject got = claim(redPacket(), 0, true);
        assertEquals(List.of(ATAdID.getAdID(ATAdID.FULL_VIDEO)), AdNetwork.played);
        // Gate 1's 0.6 is left undoubled.
        assertEquals(0.6f, got.getFloatValue("amount"), 0.001f);
        assertFalse(got.getBooleanValue("isVideo"));
    }

    @Test
    public void adErrorAndCooldown() throws Exception {
        RedPacketServiceV3 service = redPacket();
        // An empty id for this channel makes the stub AdNetwork post onError instead of playing,
        // which comes back as code -2.
        ATAdID.hashMapReward.put(ChannelTools.getChannel(), "");
        JSONObject got = claim(service, 0, true);
        assertEquals(-2, got.getIntValue("code"));
        assertEquals("视频播放失败，请重试领取", got.getString("msg"));

        ATAdID.hashMapReward.clear();
        assertEquals(0, claim(service, 1, true).getIntValue("code"));
        // Count 1 (level 2) played a video, and the video claim straight after it at level 3 is
        // refused with -3.
        assertEquals(-3, claim(service, 2, true).getIntValue("code"));
        AdData full = new AdData();
        full.setType(ATAdID.FULL_VIDEO);
        full.setCdIgnor(true);
        // With cdIgnor set, this ad is expected to play despite that refusal, bringing the video
        // count to 2.
        XSAdSdk.showAd(full, new XSAdSdk.VideoRewardCallback() {
        });
        assertEquals(2, AdVideoHelper.getInstance().getVideoCount());
    }

    @Test
    public void interstitialOnMatchingLevels() throws Exception {
        server.initConfig.put("insertion", true);
        server.initConfig.put("insertionConfig", "10_2,30_5");
        RedPacketServiceV3 service = redPacket();
        String inter = ATAdID.getInterAdId();
        // Each pair is a level and the number of interstitials it plays: 2 and 15 play one, while
        // 3, 16 and 35 play none, fitting levels up to 10 divisible by 2 and up to 30 divisible by
        // 5.
        int[][] levelAndShown = {{2, 1}, {3, 0}, {15, 1}, {16, 0}, {35, 0}};
        for (int[] c : levelAndShown) {
            AdNetwork.played.clear();
            claim(service, c[0] - 1, false);
            assertEquals("level " + c[0], List.of(inter).subList(0, c[1]), AdNetwork.played);
        }
        // After a video claim on such a level the interstitial waits for the next plain claim.
        AdNetwork.played.clear();
        claim(service, 3, true);
        assertFalse(AdNetwork.played.contains(inter));
        assertTrue(UnityNative.getAdMeet());
        // Level 5 would not match on its own, so this play is the pending one.
        claim(service, 4, false);
        assertTrue(AdNetwork.played.contains(inter));
        assertFalse(UnityNative.getAdMeet());
    }

    @Test
    public void singleInsertionRuleNeverMatches() throws Exception {
        server.initConfig.put("insertion", true);
        server.initConfig.put("insertionConfig", "10_2");
        claim(redPacket(), 1, false);
        assertTrue(AdNetwork.played.isEmpty());
    }

    @Test
    public void adIdsByTypeAndChannel() throws Exception {
        String[] types = {ATAdID.FULL_VIDEO, ATAdID.REWARD_VIDEO, ATAdID.INTERSTITIAL, ATAdID.NATIVE_AD, ATAdID.BANNER_AD};
        String[] ids = {"b1er3iodvhb1f5", "b1er3iodvhas84", "b1er3iodvhakfo", "b6221b270ef682", "b6221b271eda6d"};
        for (int i = 0; i < types.length; i++) {
            // With the channel maps cleared by the base setup, each type gets its default id.
            assertEquals(ids[i], ATAdID.getAdID(types[i]));
        }
        ATAdID.hashMapFull.put(ChannelTools.getChannel(), "full_ch");
        ATAdID.hashMapReward.put(ChannelTools.getChannel(), "reward_ch");
        assertEquals("full_ch", ATAdID.getAdID(ATAdID.FULL_VIDEO));
        assertEquals("reward_ch", ATAdID.getAdID(ATAdID.REWARD_VIDEO));
        for (int i = 2; i < types.length; i++) {
            assertEquals(ids[i], ATAdID.getAdID(types[i]));
        }
        ATAdID.hashMapInterstitial.put(ChannelTools.getChannel(), "inter_ch");
        assertEquals("inter_ch", ATAdID.getAdID(ATAdID.INTERSTITIAL));
        // These getters keep the default ids even when channel entries for reward and interstitial
        // are present.
        assertEquals("b1er3iodvhas84", ATAdID.getRewardAdId());
        assertEquals("b1er3iodvhav99", ATAdID.getReward2AdId());
        assertEquals("b1er3iodvhakfo", ATAdID.getInterAdId());
    }
}
