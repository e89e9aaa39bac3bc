/*
 * Drives RedPacketServiceV3 against a local game server and checks the callbacks it sends, the
 * counters it keeps in DataCenter and the ads it plays. The cases cover the merge countdown to the
 * first config, combine rules, claims and their errors, and replies without data. They also cover
 * the newcomer reward, the daily reset, the 2048 counts and key-level events.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import adnetwork.AdNetwork;
import gameserver.GameServer;

public class RedPacketServiceV3Test extends SdkTestBase {
    @Test
    public void fifthMergeGetsNewcomerConfig() throws Exception {
        RedPacketServiceV3 service = redPacket();
        // The countdown reads 4, 3, 2 and then 1 after the first four merges, and no callback goes
        // out.
        for (int left = 4; left >= 1; left--) {
            service.reportSynthetic();
            assertEquals(left, DataCenter.getInt("remaining_count", -1));
        }
        assertTrue(callbacks.isEmpty());
        // The fifth merge yields the first config: realSource 7, times 1 and value 0.6, with user
        // level 1 and 10 level titles.
        service.reportSynthetic();
        JSONObject result = callback("redpacket_config");
        assertEquals(0, result.getIntValue("code"));
        JSONObject config = result.getJSONObject("config");
        assertEquals(7, config.getIntValue("realSource"));
        assertEquals(1, config.getIntValue("times"));
        assertEquals(0.6f, config.getFloatValue("value"), 0.001f);
        assertEquals(1, service.getUserLevel());
        assertEquals(10, service.getLevelTitleCount());
    }

    @Test
    public void combineRulesSetTheRateBySuccessCount() throws Exception {
        // Two rules: success counts up to 0 give a rate of 2, and counts of 1 and above give a
        // rate of 3.
        server.initConfig.put("combineRules", List.of(Map.of("times", List.of(-1, 0), "rate", 2),
                Map.of("times", List.of(1, -1), "rate", 3)));
        RedPacketServiceV3 service = redPacket();
        service.reportSynthetic();
        service.reportSynthetic();
        String configId = callback("redpacket_config").getJSONObject("config").getString("configId");
        service.getRedPacketReward(configId, false);
        callback("redpacket_got");
        // After the claim the success count is 1, so the second rule sets the countdown to 3.
        assertEquals(3, DataCenter.getInt("remaining_count", -1));
    }

    @Test
    public void claimPaysAndMovesCounters() throws Exception {
        RedPacketServiceV3 service = redPacket();
        JSONObject config = nextConfig(service, 1);
        service.getRedPacketReward(config.getString("configId"), false);
        JSONObject got = callback("redpacket_got");
        assertEquals(0, got.getIntValue("code"));
        assertEquals(0.6f, got.getFloatValue("amount"), 0.001f);
        assertFalse(got.getBooleanValue("isVideo"));
        // The balance from the server is stored as is, read back through XSBusiSdk and pushed to
        // the game by refresh_account.
        assertEquals("0.60", XSBusiSdk.getUserAmount());
        assertEquals("0.60", callback("refresh_account").getString("amount"));
        assertEquals(1, service.getSUCCount());
        assertEquals(1, service.getDailySUCCount());
        assertTrue(AdNetwork.played.isEmpty());
        // After one successful claim, the next config has times 2.
        assertEquals(2, nextConfig(service, 1).getIntValue("times"));
    }

    @Test
    public void claimErrors() throws Exception {
        RedPacketServiceV3 service = redPacket();
        service.getRedPacketReward("no-such-id", false);
        JSONObject got = callback("redpacket_got");
        assertEquals(-1, got.getIntValue("code"));
        assertEquals("未找到红包配置", got.getString("msg"));

        String configId = nextConfig(service, 1).getString("configId");
        // With no gate amounts on the server the claim is refused, and the countdown stays at its
        // starting 5.
        server.gateAmounts.clear();
        service.getRedPacketReward(configId, false);
        got = callback("redpacket_got");
        assertEquals(-1, got.getIntValue("code"));
        assertEquals("该关卡没有可领取的红包", got.getString("msg"));
        assertEquals(5, DataCenter.getInt("remaining_count", -1));
    }

    /** A server that answers code 0 with no data fails the claim and the config, and merges go on. */
    @Test
    public void repliesWithoutData() throws Exception {
        RedPacketServiceV3 service = redPacket();
        String configId = nextConfig(service, 1).getString("configId");
        // Reuses the port of the configured server URL, so the service's requests reach this
        // server without data.
        int port = Uri.parse(activity.getString(R.string.server_url)).getPort();
        server.stop();
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        empty.createContext("/", exchange -> {
            // Code 0 with no data field: the frame parses, so BaseService reports success with a
            // bean whose data is null.
            byte[] out = "{\"code\":0,\"msg\":\"\"}".getBytes();
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        empty.start();
        try {
            service.getRedPacketReward(configId, false);
            assertEquals(-1, callback("redpacket_got").getIntValue("code"));
            // Five merges reach the end of the countdown, but the config request fails on the
            // empty reply.
            for (int i = 0; i < 5; i++) {
                service.reportSynthetic();
            }
            assertEquals(-1, callback("redpacket_config").getIntValue("code"));
        } finally {
            empty.stop(0);
            // Brings back a normal server on the same port for the rest of the test.
            server = new GameServer(port);
        }
        // Merges keep working afterwards: five more give a config with code 0.
        for (int i = 0; i < 5; i++) {
            service.reportSynthetic();
        }
        assertEquals(0, callback("redpacket_config").getIntValue("code"));
    }

    @Test
    public void newcomerRewardOnlyOnce() throws Exception {
        RedPacketServiceV3 service = redPacket();
        JSONObject config = nextConfig(service, 7);
        service.getRedPacketReward(config.getString("configId"), true);
        JSONObject got = callback("redpacket_got");
        assertEquals(0.6f, got.getFloatValue("amount"), 0.001f);
        assertFalse(got.getBooleanValue("isVideo"));
        assertTrue(AdNetwork.played.isEmpty());

        // A second config request for 7 is refused once the newcomer reward has been taken.
        service.getWinRewardConfig(7);
        JSONObject result = callback("redpacket_config");
        assertEquals(-1, result.getIntValue("code"));
        assertEquals("您已领取过新人奖励", result.getString("msg"));
    }

    @Test
    public void dailyCountAndAntiModeResetOnNewDay() throws Exception {
        // An antiTag of 1 from the server puts the service into anti mode with the next config.
        server.antiTag = 1;
        RedPacketServiceV3 service = redPacket();
        nextConfig(service, 1);
        assertEquals(1, service.getDailySUCCount());
        assertTrue(service.getAntiMode());
        // Backdating the stored day makes the next read treat today as a new day. The daily count
        // and anti mode reset, and the total count stays.
        DataCenter.putString("SUC_DAILY_DATE", "00-01-01");
        assertEquals(0, service.getDailySUCCount());
        assertFalse(service.getAntiMode());
        assertEquals(1, service.getSUCCount());
    }

    @Test
    public void count2048() throws Exception {
        RedPacketServiceV3 service = redPacket();
        service.add2048Count();
        callback("synthetic_count");
        assertEquals(1, service.get2048Count());
        assertEquals(1, service.getDaily2048Count());
        service.sub2048Count(1);
        callback("synthetic_count");
        assertEquals(0, service.get2048Count());

        // With the server down, an add still raises the daily count but not the total, and the
        // game still receives synthetic_count.
        server.stop();
        service.add2048Count();
        callback("synthetic_count");
        assertEquals(0, service.get2048Count());
        assertEquals(1, service.getDaily2048Count());
    }

    @Test
    public void reportLevelSendsKeyLevelEvent() throws Exception {
        redPacket().reportLevel(3);
        // The event reaches the log through XSSdk.onEvent, and ShadowLog records it.
        assertTrue(ShadowLog.getLogsForTag("XSSdk").stream().anyMatch(l -> l.msg.equals("key_level {\"level\":3}")));
    }
}
