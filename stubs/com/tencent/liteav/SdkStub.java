// Stand-in for the live / short-video SDK: the shared helpers of its stand-in classes. Every
// stand-in call prints one line, "[SDK] Class.method(args) -> result", and the events that a call
// implies are posted to the main thread, as the SDK delivers them.
package com.tencent.liteav;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class SdkStub {
    /** The SDK's code for a call refused because no valid licence is held. */
    public static final int ERR_INVALID_LICENSE = -5;

    private SdkStub() {
    }

    /** Prints the call and returns its result. */
    public static <T> T log(String call, T result, Object... args) {
        List<String> shown = new ArrayList<>();
        for (Object arg : args) {
            shown.add(String.valueOf(arg));
        }
        System.out.println("[SDK] " + call + "(" + String.join(", ", shown) + ") -> " + result);
        return result;
    }

    /** Delivers an event on the main thread. */
    public static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /** A media file's duration in milliseconds as its metadata tells it, 0 where it tells none. */
    public static long mediaDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
