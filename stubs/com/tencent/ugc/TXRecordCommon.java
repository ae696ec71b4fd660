// Stand-in for the short-video SDK: the recorder's configs, its listeners and its result.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.os.Bundle;

public class TXRecordCommon {

    /** A preview set up by quality level. */
    public static class TXUGCSimpleConfig {
        public int videoQuality;
        public boolean isFront;
        public int minDuration;
        public int maxDuration;
        public boolean touchFocus;
    }

    /** A preview set up by frame rate, bitrate and key-frame interval. */
    public static class TXUGCCustomConfig {
        public int videoFps;
        public int videoBitrate;
        public int videoGop;
        public int minDuration;
        public int maxDuration;
        public boolean isFront;
    }

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }
}
