// Stand-in for the live / short-video SDK: the legacy pusher (camera or screen capture pushed to
// a URL). It keeps the state that its checks and events read and posts the events that calls imply
// to the listener on the main thread. The licence server always refuses, so startPusher returns
// -5 and a push never begins.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.tencent.liteav.SdkStub;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    // This stand-in's own event codes, for what a call starts on the device.
    private static final int EVT_CAMERA_OPENED = 1;
    private static final int EVT_SCREEN_CAPTURE_STARTED = 2;

    /** Receives the frame that snapshot asked for, or null when nothing is captured. */
    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    private final Context context;
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private ITXLivePushListener listener;
    private boolean capturing;
    private TXCloudVideoView previewView;

    public TXLivePusher(Context context) {
        this.context = context;
        SdkStub.log("TXLivePusher.<init>", null, context);
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
        SdkStub.log("TXLivePusher.setPushListener", null, listener);
    }

    /**
     * The real pusher applies the config's settings; this stub only prints the object and applies
     * nothing.
     */
    public void setConfig(TXLivePushConfig config) {
        SdkStub.log("TXLivePusher.setConfig", null, config);
    }

    /** -5: the licence server refuses, so no push begins. */
    public int startPusher(String url) {
        return SdkStub.log("TXLivePusher.startPusher", SdkStub.ERR_INVALID_LICENSE, url);
    }

    public void stopPusher() {
        SdkStub.log("TXLivePusher.stopPusher", null);
    }

    /** False: startPusher never begins a push. */
    public boolean isPushing() {
        return SdkStub.log("TXLivePusher.isPushing", false);
    }

    public void pausePusher() {
        SdkStub.log("TXLivePusher.pausePusher", null);
    }

    public void resumePusher() {
        SdkStub.log("TXLivePusher.resumePusher", null);
    }

    public void startScreenCapture() {
        if (!capturing) {
            capturing = true;
            fire(EVT_SCREEN_CAPTURE_STARTED, "screen capture started");
        }
        SdkStub.log("TXLivePusher.startScreenCapture", null);
    }

    public void stopScreenCapture() {
        capturing = false;
        SdkStub.log("TXLivePusher.stopScreenCapture", null);
    }

    /**
     * The real pusher opens the camera and draws its preview into the view; this stub draws
     * nothing and only posts its own event when a view first arrives.
     */
    public void startCameraPreview(TXCloudVideoView view) {
        if (previewView == null && view != null) {
            fire(EVT_CAMERA_OPENED, "camera opened");
        }
        previewView = view;
        SdkStub.log("TXLivePusher.startCameraPreview", null, view);
    }

    public void stopCameraPreview(boolean clearLastImage) {
        previewView = null;
        SdkStub.log("TXLivePusher.stopCameraPreview", null, clearLastImage);
    }

    public void setMute(boolean mute) {
        SdkStub.log("TXLivePusher.setMute", null, mute);
    }

    public void switchCamera() {
        SdkStub.log("TXLivePusher.switchCamera", null);
    }

    /** The torch needs a running camera; false without one. */
    public boolean turnOnFlashLight(boolean enable) {
        return SdkStub.log("TXLivePusher.turnOnFlashLight", previewView != null, enable);
    }

    public void setMirror(boolean enable) {
        SdkStub.log("TXLivePusher.setMirror", null, enable);
    }

    public void setRenderRotation(int rotation) {
        SdkStub.log("TXLivePusher.setRenderRotation", null, rotation);
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        SdkStub.log("TXLivePusher.setVideoQuality", null, quality, adjustBitrate, adjustResolution);
    }

    public void setBeautyFilter(int style, int beauty, int whiteness, int ruddiness) {
        SdkStub.log("TXLivePusher.setBeautyFilter", null, style, beauty, whiteness, ruddiness);
    }

    public TXBeautyManager getBeautyManager() {
        return SdkStub.log("TXLivePusher.getBeautyManager", beautyManager);
    }

    /** The frame comes on the main thread: the preview's or the screen's size, null with neither. */
    public void snapshot(final ITXSnapshotListener snapshotListener) {
        final Bitmap frame;
        if (previewView != null) {
            frame = Bitmap.createBitmap(Math.max(1, previewView.getWidth()), Math.max(1, previewView.getHeight()), Bitmap.Config.ARGB_8888);
        } else if (capturing) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        } else {
            frame = null;
        }
        SdkStub.post(() -> snapshotListener.onSnapshot(frame));
        SdkStub.log("TXLivePusher.snapshot", null, snapshotListener);
    }

    /** Posts an event; it reaches the listener set when it is delivered. */
    private void fire(final int event, final String message) {
        SdkStub.post(() -> {
            if (listener != null) {
                Bundle param = new Bundle();
                param.putString("message", message);
                param.putLong("time", System.currentTimeMillis());
                listener.onPushEvent(event, param);
            }
        });
    }
}
