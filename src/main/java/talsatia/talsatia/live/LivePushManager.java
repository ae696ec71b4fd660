package talsatia.talsatia.live;

import android.content.Context;

import com.tencent.rtmp.TXLivePusher;

/**
 * The shared owner of one legacy pusher, used by the push components.
 */
public class LivePushManager {
    private static LivePushManager instance;

    private TXLivePusher pusher;

    public static LivePushManager getInstance() {
        if (instance == null) {
            instance = new LivePushManager();
        }
        return instance;
    }

    /**
     * The pusher is created once, with the first context asked for it.
     */
    public TXLivePusher getPusher(Context context) {
        if (pusher == null) {
            pusher = new TXLivePusher(context);
        }
        return pusher;
    }

    /**
     * Stops the push of the pusher, if one was created.
     */
    public void stopPush() {
        if (pusher != null) {
            pusher.stopPusher();
        }
    }
}
