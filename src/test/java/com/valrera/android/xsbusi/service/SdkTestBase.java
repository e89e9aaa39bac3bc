package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.bridge.BridgeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adnetwork.AdNetwork;
import gameserver.GameServer;

/**
 * Joins the SDK as the game does: an Activity, XSBusi.init, a bridge that records each callback,
 * and the game server stand-in on the server setting's port. The SDK's singletons start anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;
    protected Activity activity;
    protected final List<String[]> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // Empties ServiceManager's static services map so each test gets new services bound to its
        // own Activity and server, not ones left by an earlier test.
        Field services = ServiceManager.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
        // Drops the AdVideoHelper singleton so the video count starts from 0 in every test.
        Field helper = AdVideoHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // These statics outlive a test, and the tests set them (ad meet flag, ad length, channel
        // ad ids), so each is put back here.
        UnityNative.setAdMeet(false);
        AdNetwork.played.clear();
        AdNetwork.adLengthMs = 15000;
        ATAdID.hashMapFull.clear();
        ATAdID.hashMapReward.clear();
        ATAdID.hashMapInterstitial.clear();

        // Builds a resumed Activity first, since XSBusi.init takes it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSBusi.init(activity);
        BridgeHelper.setBridge((name, json) -> callbacks.add(new String[]{name, json}));
        // Listens on the port of server_url, so the SDK's requests reach this server.
        server = new GameServer(Uri.parse(activity.getString(R.string.server_url)).getPort());
    }

    @After
    public void stopServer() {
        // Frees the port, so the next test can bind the same one.
        server.stop();
    }

    /** Runs the main looper until cond holds, while replies come in from background threads. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // 500 tries of at least 10 ms give up after about 5 s of real time, then the assertion
        // fails.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Replies come from background threads and are posted to the main looper; they are
            // delivered only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock on without real sleeping, so delayed tasks such as an ad's close
        // run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Takes the first callback of that name, waiting for it. */
    protected JSONObject callback(String name) throws InterruptedException {
        waitFor(() -> callbacks.stream().anyMatch(c -> c[0].equals(name)));
        // Takes the earliest callback of that name. Removing it makes a later call with the same
        // name wait for a new one.
        String[] found = callbacks.stream().filter(c -> c[0].equals(name)).findFirst().get();
        callbacks.remove(found);
        return JSON.parseObject(found[1]);
    }

    /** The red-packet service once its config and the init config have loaded. */
    protected RedPacketServiceV3 redPacket() throws InterruptedException {
        RedPacketServiceV3 service = ServiceManager.getService(RedPacketServiceV3.class);
        InitConfigService init = ServiceManager.getService(InitConfigService.class);
        waitFor(() -> service.isConfigReady() && !init.isExpired());
        return service;
    }

    /** A red-packet config from the server; its level is the success count + 1. */
    protected JSONObject nextConfig(RedPacketServiceV3 service, int source) throws InterruptedException {
        service.getWinRewardConfig(source);
        JSONObject result = callback("redpacket_config");
        // On failure the message holds the whole reply.
        assertTrue(result.toString(), result.getIntValue("code") == 0);
        return result.getJSONObject("config");
    }
}
