// Stand-in for the live SDK (V2 API): the enums and value classes of its pusher and player. The
// value classes print their fields (as JSON) so that the stand-in's call lines show what arrived.
package com.tencent.live2;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class V2TXLiveDef {
    public enum V2TXLiveMode {
        TXLiveMode_RTMP, TXLiveMode_RTC
    }

    public enum V2TXLiveAudioQuality {
        V2TXLiveAudioQualitySpeech, V2TXLiveAudioQualityDefault, V2TXLiveAudioQualityMusic
    }

    public enum V2TXLiveMirrorType {
        V2TXLiveMirrorTypeAuto, V2TXLiveMirrorTypeEnable, V2TXLiveMirrorTypeDisable
    }

    public enum V2TXLiveRotation {
        V2TXLiveRotation0, V2TXLiveRotation90, V2TXLiveRotation180, V2TXLiveRotation270
    }

    public enum V2TXLiveFillMode {
        V2TXLiveFillModeFill, V2TXLiveFillModeFit
    }

    public enum V2TXLiveVideoResolutionMode {
        V2TXLiveVideoResolutionModeLandscape, V2TXLiveVideoResolutionModePortrait
    }

    /**
     * Only the disconnected status exists in this stub; the SDK's enum also has connecting,
     * connected and reconnecting states.
     */
    public enum V2TXLivePushStatus {
        V2TXLivePushStatusDisconnected
    }

    /** Landscape sizes; portrait mode swaps them. */
    public enum V2TXLiveVideoResolution {
        V2TXLiveVideoResolution160x160(160, 160),
        V2TXLiveVideoResolution270x270(270, 270),
        V2TXLiveVideoResolution480x480(480, 480),
        V2TXLiveVideoResolution320x240(320, 240),
        V2TXLiveVideoResolution480x360(480, 360),
        V2TXLiveVideoResolution640x480(640, 480),
        V2TXLiveVideoResolution320x180(320, 180),
        V2TXLiveVideoResolution480x270(480, 270),
        V2TXLiveVideoResolution640x360(640, 360),
        V2TXLiveVideoResolution960x540(960, 540),
        V2TXLiveVideoResolution1280x720(1280, 720),
        V2TXLiveVideoResolution1920x1080(1920, 1080);

        private final int width;
        private final int height;

        V2TXLiveVideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }
    }

    /** The encoder settings; the constructor gives the defaults for a resolution. */
    public static class V2TXLiveVideoEncoderParam {
        public V2TXLiveVideoResolution videoResolution;
        public V2TXLiveVideoResolutionMode videoResolutionMode = V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;
        public int videoFps = 15;
        /** kbps, from the picture's size. */
        public int videoBitrate;

        public V2TXLiveVideoEncoderParam(V2TXLiveVideoResolution resolution) {
            videoResolution = resolution;
            videoBitrate = resolution.width * resolution.height / 400;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

    /** One stream placed in the cloud's mixed picture. */
    public static class V2TXLiveMixStream {
        public String userId;
        public String streamId;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

    /** The cloud's mix-transcoding settings and the streams it mixes. */
    public static class V2TXLiveTranscodingConfig {
        public int videoWidth = 360;
        public int videoHeight = 640;
        public int videoBitrate;
        public int videoFramerate = 15;
        public int videoGOP = 2;
        public int audioSampleRate = 48000;
        public int audioBitrate = 64;
        public int audioChannels = 1;
        public List<V2TXLiveMixStream> mixStreams = new ArrayList<>();

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

    /**
     * Empty in this stub; the SDK's frame carries its pixel data, format, size and rotation.
     */
    public static class V2TXLiveVideoFrame {
    }

    /**
     * Empty in this stub, unlike the SDK, whose push statistics report CPU use, picture size,
     * frame rate and bitrates.
     */
    public static class V2TXLivePusherStatistics {
    }

    /**
     * Empty in this stub, unlike the SDK, whose play statistics report similar figures.
     */
    public static class V2TXLivePlayerStatistics {
    }
}
