package adnetwork;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network (TopOn), which is not rebuilt here. "Playing" an ad for a placement
 * id reports the start at once and the close adLengthMs later on the main looper; an empty
 * placement id gets a load error instead.
 */
public class AdNetwork {
    public static long adLengthMs = 15000;
    //每次播放的广告位id
    public static final List<String> played = new ArrayList<>();

    public interface Listener {
        void onStart();

        void onClose();

        void onError(String error);
    }

    public static void show(String placementId, Listener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (placementId == null || placementId.isEmpty()) {
            handler.post(() -> listener.onError("no ad for placement '" + placementId + "'"));
            return;
        }
        played.add(placementId);
        listener.onStart();
        handler.postDelayed(listener::onClose, adLengthMs);
    }
}
