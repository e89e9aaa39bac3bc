package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import adnetwork.AdNetwork;
import gameserver.GameServer;

/**
 * Does the game's part, as the Unity game would (it is not rebuilt here): starts an Activity and
 * the SDK, hands in a bridge that prints each callback, merges until a red packet is offered,
 * claims it, claims the next one with a video, and prints the balance. The game server and the
 * ad network are the stand-ins of stubs/. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Holds the latest callback JSON per name; a repeat overwrites the earlier one.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    /** Lets the main looper run for a while, so replies from the server come in. */
    private static void pump() throws InterruptedException {
        // About 200 ms of real time per call, letting replies from background threads arrive and
        // run on the main looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String await(String name) throws InterruptedException {
        // There is no time limit here; a callback that never comes keeps this loop running.
        while (!answers.containsKey(name)) {
            pump();
        }
        // Removes the answer, so the next round waits for a new one.
        return answers.remove(name);
    }

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Listens on the port of server_url, so the SDK's requests reach it.
        GameServer server = new GameServer(Uri.parse(activity.getString(R.string.server_url)).getPort());
        XSBusi.init(activity);
        BridgeHelper.setBridge((name, json) -> {
            System.out.println("bridge: " + name + " " + json);
            answers.put(name, json);
        });
        RedPacketServiceV3 redPacket = ServiceManager.getService(RedPacketServiceV3.class);
        for (boolean video : new boolean[]{false, true}) {
            int merges = 0;
            // Reports one merge per pass until the SDK offers a red packet through the bridge.
            while (!answers.containsKey("redpacket_config")) {
                redPacket.reportSynthetic();
                System.out.println("merge " + ++merges);
                pump();
            }
            String configId = JSON.parseObject(await("redpacket_config")).getJSONObject("config").getString("configId");
            System.out.println("claim " + configId + (video ? " with a video" : ""));
            redPacket.getRedPacketReward(configId, video);
            if (video) {
                // Runs the ad's delayed close, so the video claim can finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdNetwork.adLengthMs));
            }
            await("redpacket_got");
        }
        System.out.println("balance: " + XSBusiSdk.getUserAmount() + " (red packets: " + XSBusiSdk.getSUCCCount() + ")");
        // Frees the port; it is not reached if an earlier step throws.
        server.stop();
    }
}
