/*
 * Checks that RedPacketServiceV3 loads its red-packet config on first access. With the server
 * stopped, the service stays unready and answers a config request with code -1 and a failure
 * message.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.xsbusi.ServiceManager;

import org.junit.Test;

public class RedPacketConfigTest extends SdkTestBase {
    @Test
    public void configLoadsOnFirstAccess() throws Exception {
        RedPacketServiceV3 service = ServiceManager.getService(RedPacketServiceV3.class);
        // The load runs on a pool thread and answers on the main looper, so the test waits for
        // readiness.
        waitFor(service::isConfigReady);
        JSONObject data = JSON.parseObject(service.getConfig()).getJSONObject("data");
        assertEquals(3, data.getIntValue("fullvideo"));
        assertEquals(10, data.getIntValue("playTime"));
    }

    @Test
    public void configStaysUnreadyWithoutServer() throws Exception {
        server.stop();
        RedPacketServiceV3 service = ServiceManager.getService(RedPacketServiceV3.class);
        // Gives the failed request time to finish before idleFor runs the main looper.
        Thread.sleep(200);
        idleFor(0);
        assertFalse(service.isConfigReady());
        service.getWinRewardConfig(1);
        JSONObject result = callback("redpacket_config");
        assertEquals(-1, result.getIntValue("code"));
        assertEquals("红包配置读取失败", result.getString("msg"));
    }
}
