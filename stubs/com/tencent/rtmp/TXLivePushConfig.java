// Stand-in for the live / short-video SDK: the settings of the legacy pusher (TXLivePusher). It
// keeps what the setters set, and the pusher takes them over in setConfig.
package com.tencent.rtmp;

import android.graphics.Bitmap;

import com.tencent.liteav.SdkStub;

public class TXLivePushConfig {
    Bitmap pauseImg;
    int pauseTime;
    int pauseFps;
    boolean enableZoom;
    int connectRetryCount;
    int connectRetryInterval;
    boolean audioEarMonitoring;
    int homeOrientation;
    boolean aec;
    boolean touchFocus;
    int videoEncodeGop;

    /** The image pushed while the push is paused. */
    public void setPauseImg(Bitmap image) {
        pauseImg = image;
        SdkStub.log("TXLivePushConfig.setPauseImg", null, image == null ? null : image.getWidth() + "x" + image.getHeight());
    }

    /** How long (seconds) and at which frame rate the pause image is pushed. */
    public void setPauseImg(int time, int fps) {
        pauseTime = time;
        pauseFps = fps;
        SdkStub.log("TXLivePushConfig.setPauseImg", null, time, fps);
    }

    public void setEnableZoom(boolean enable) {
        enableZoom = enable;
        SdkStub.log("TXLivePushConfig.setEnableZoom", null, enable);
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
        SdkStub.log("TXLivePushConfig.setConnectRetryCount", null, count);
    }

    public void setConnectRetryInterval(int interval) {
        connectRetryInterval = interval;
        SdkStub.log("TXLivePushConfig.setConnectRetryInterval", null, interval);
    }

    public void enableAudioEarMonitoring(boolean enable) {
        audioEarMonitoring = enable;
        SdkStub.log("TXLivePushConfig.enableAudioEarMonitoring", null, enable);
    }

    public void setHomeOrientation(int orientation) {
        homeOrientation = orientation;
        SdkStub.log("TXLivePushConfig.setHomeOrientation", null, orientation);
    }

    public void enableAEC(boolean enable) {
        aec = enable;
        SdkStub.log("TXLivePushConfig.enableAEC", null, enable);
    }

    public void setTouchFocus(boolean enable) {
        touchFocus = enable;
        SdkStub.log("TXLivePushConfig.setTouchFocus", null, enable);
    }

    public void setVideoEncodeGop(int gop) {
        videoEncodeGop = gop;
        SdkStub.log("TXLivePushConfig.setVideoEncodeGop", null, gop);
    }
}
