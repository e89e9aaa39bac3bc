package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the game's server, which is not rebuilt here. It answers the SDK's POSTs on
 * loopback as {"code":0,"msg":"","data":{...}}: the configs from its public fields (which a caller
 * may set before the SDK loads them), and red-packet amounts and the balance computed from the
 * gates it is sent.
 */
public class GameServer {
    public final Map<String, Object> initConfig = new HashMap<>();
    public final Map<String, Object> redPacketConfig = new HashMap<>(Map.of("fullvideo", 3, "playTime", 10));
    public boolean warning;
    public int antiTag;
    public int videoMultipleTag = 1;
    public boolean huanChongStatus;
    //每关上报时定下的金额，领取后移除
    public final Map<Integer, Double> gateAmounts = new HashMap<>();
    public double balance;
    private final HttpServer server;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Object> data = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", "");
        reply.put("data", data);
        switch (exchange.getRequestURI().getPath().substring(1)) {
            case "base/tv/config/v4":
                data.putAll(redPacketConfig);
                break;
            case "base/init/config":
                data.putAll(initConfig);
                break;
            case "xigua/luckDraw/configV3":
            case "xigua/luckDraw/configV4":
                data.put("warning", warning);
                break;
            case "xigua/gate/reportV1": {
                // Each gate is worth 0.50 plus 0.10 per gate number; ten gates make a level.
                int gate = body.get("gateNumber").getAsInt();
                double amount = 0.5 + 0.1 * gate;
                gateAmounts.put(gate, amount);
                data.put("amount", money(amount));
                data.put("level", (gate - 1) / 10 + 1);
                data.put("nextLevelTitleCount", 10 - (gate - 1) % 10);
                data.put("antiTag", antiTag);
                data.put("videoMultipleTag", videoMultipleTag);
                data.put("huanChongStatus", huanChongStatus);
                break;
            }
            case "xigua/gate/rewardV1": {
                // Pays the gate's amount once, doubled for a video (rewardType 1).
                Double amount = gateAmounts.remove(body.get("gateNumber").getAsInt());
                if (amount == null) {
                    reply.put("code", 1001);
                    reply.put("msg", "该关卡没有可领取的红包");
                    break;
                }
                amount *= body.get("rewardType").getAsInt() == 1 ? 2 : 1;
                balance += amount;
                data.put("amount", money(amount));
                data.put("balance", money(balance));
                break;
            }
            case "xigua/reportSpecialGateCount":
                break;
            default:
                reply.put("code", 404);
                reply.put("msg", "unknown action");
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
