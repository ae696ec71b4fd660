// Stand-in for the live / short-video SDK: the settings of the legacy pusher (TXLivePusher). Each
// setter prints the value it is given; nothing in the stand-in reads them.
package com.tencent.rtmp;

import android.graphics.Bitmap;

import com.tencent.liteav.SdkStub;

public class TXLivePushConfig {
    /** The image pushed while the push is paused. */
    public void setPauseImg(Bitmap image) {
        SdkStub.log("TXLivePushConfig.setPauseImg", null, image == null ? null : image.getWidth() + "x" + image.getHeight());
    }

    /** How long (seconds) and at which frame rate the pause image is pushed. */
    public void setPauseImg(int time, int fps) {
        SdkStub.log("TXLivePushConfig.setPauseImg", null, time, fps);
    }

    public void setEnableZoom(boolean enable) {
        SdkStub.log("TXLivePushConfig.setEnableZoom", null, enable);
    }

    public void setConnectRetryCount(int count) {
        SdkStub.log("TXLivePushConfig.setConnectRetryCount", null, count);
    }

    public void setConnectRetryInterval(int interval) {
        SdkStub.log("TXLivePushConfig.setConnectRetryInterval", null, interval);
    }

    public void enableAudioEarMonitoring(boolean enable) {
        SdkStub.log("TXLivePushConfig.enableAudioEarMonitoring", null, enable);
    }

    public void setHomeOrientation(int orientation) {
        SdkStub.log("TXLivePushConfig.setHomeOrientation", null, orientation);
    }

    public void enableAEC(boolean enable) {
        SdkStub.log("TXLivePushConfig.enableAEC", null, enable);
    }

    public void setTouchFocus(boolean enable) {
        SdkStub.log("TXLivePushConfig.setTouchFocus", null, enable);
    }

    public void setVideoEncodeGop(int gop) {
        SdkStub.log("TXLivePushConfig.setVideoEncodeGop", null, gop);
    }
}
