// Stand-in for the short-video SDK: the shared recorder (camera preview, recording, background
// music, settings). The device's camera, encoder and the licence server can't be had: it keeps the
// state that its answers rest on, shows a plain surface in the preview view, and since
// the licence server always refuses, a recording never starts (startRecord returns -5).
package com.tencent.ugc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.liteav.SdkStub;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class TXUGCRecord {
    /** The code of a call that the recorder's state refuses. */
    private static final int ERR = -1;
    /** The event that tells the camera can't be opened (its permission isn't held). */
    private static final int EVT_CAMERA_CANNOT_USE = -1;

    private enum Bgm { NONE, STOPPED, PLAYING, PAUSED }

    private static TXUGCRecord instance;

    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXCloudVideoView previewView;
    private View surface;
    private Bgm bgm = Bgm.NONE;

    private TXUGCRecord() {
    }

    /** The one recorder of the app. */
    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord();
        }
        return instance;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
        SdkStub.log("TXUGCRecord.setVideoRecordListener", null, listener == null ? null : listener.getClass().getName());
    }

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        return SdkStub.log("TXUGCRecord.startCameraSimplePreview", startPreview(view),
                "videoQuality=" + config.videoQuality, "isFront=" + config.isFront, "minDuration=" + config.minDuration,
                "maxDuration=" + config.maxDuration, "touchFocus=" + config.touchFocus, shown(view));
    }

    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        return SdkStub.log("TXUGCRecord.startCameraCustomPreview", startPreview(view),
                "videoFps=" + config.videoFps, "videoBitrate=" + config.videoBitrate, "videoGop=" + config.videoGop,
                "minDuration=" + config.minDuration, "maxDuration=" + config.maxDuration, "isFront=" + config.isFront, shown(view));
    }

    private static String shown(View view) {
        return view == null ? null : view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight();
    }

    /** Shows the camera's surface in the view; without the camera permission the camera event is sent. */
    private int startPreview(TXCloudVideoView view) {
        if (view == null) {
            return ERR;
        }
        if (view.getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            final Bundle param = new Bundle();
            param.putString("description", "camera permission not granted");
            final TXRecordCommon.ITXVideoRecordListener target = listener;
            if (target != null) {
                SdkStub.post(() -> target.onRecordEvent(EVT_CAMERA_CANNOT_USE, param));
            }
            return ERR;
        }
        removeSurface();
        previewView = view;
        surface = new View(view.getContext());
        view.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return 0;
    }

    private void removeSurface() {
        if (previewView != null) {
            previewView.removeView(surface);
        }
        previewView = null;
        surface = null;
    }

    public void stopCameraPreview() {
        removeSurface();
        SdkStub.log("TXUGCRecord.stopCameraPreview", null);
    }

    /** The preview's picture, of the preview view's size (the screen's while it isn't laid out); null without a preview. */
    public void snapshot(final TXRecordCommon.ITXSnapshotListener snapshotListener) {
        final TXCloudVideoView view = previewView;
        SdkStub.log("TXUGCRecord.snapshot", null, shown(view));
        SdkStub.post(() -> {
            Bitmap bitmap = null;
            if (view != null) {
                DisplayMetrics screen = view.getResources().getDisplayMetrics();
                boolean laidOut = view.getWidth() > 0 && view.getHeight() > 0;
                bitmap = Bitmap.createBitmap(laidOut ? view.getWidth() : screen.widthPixels,
                        laidOut ? view.getHeight() : screen.heightPixels, Bitmap.Config.ARGB_8888);
                // In this stub the bitmap is the preview view drawn onto a canvas, unlike the SDK,
                // whose snapshot gives the camera's picture.
                view.draw(new Canvas(bitmap));
            }
            snapshotListener.onSnapshot(bitmap);
        });
    }

    /** The licence server always refuses, so no recording starts. */
    public int startRecord() {
        return SdkStub.log("TXUGCRecord.startRecord", SdkStub.ERR_INVALID_LICENSE);
    }

    /** No recording runs: it ends at once with an error result. */
    public int stopRecord() {
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.retCode = ERR;
        result.descMsg = "not recording";
        final TXRecordCommon.ITXVideoRecordListener target = listener;
        if (target != null) {
            SdkStub.post(() -> target.onRecordComplete(result));
        }
        return SdkStub.log("TXUGCRecord.stopRecord", ERR);
    }

    public int pauseRecord() {
        return SdkStub.log("TXUGCRecord.pauseRecord", ERR);
    }

    public int resumeRecord() {
        return SdkStub.log("TXUGCRecord.resumeRecord", ERR);
    }

    /** Needs a running preview. */
    public boolean switchCamera(boolean isFront) {
        // In this stub no camera is switched, and the result rests only on whether a preview runs,
        // unlike the SDK, which switches between the front and back camera.
        return SdkStub.log("TXUGCRecord.switchCamera", previewView != null, isFront);
    }

    /** Needs a running preview. */
    public boolean toggleTorch(boolean enable) {
        return SdkStub.log("TXUGCRecord.toggleTorch", previewView != null, enable);
    }

    /**
     * In this stub this setter and the ones after it through setVoiceChangerType only log their
     * argument, unlike the SDK, which applies the zoom, mute, resolution, bitrate, aspect ratio,
     * rotation, orientation, speed or voice change to the camera and recording.
     */
    public void setZoom(int distance) {
        SdkStub.log("TXUGCRecord.setZoom", null, distance);
    }

    public void setMute(boolean isMute) {
        SdkStub.log("TXUGCRecord.setMute", null, isMute);
    }

    public void setVideoResolution(int resolution) {
        SdkStub.log("TXUGCRecord.setVideoResolution", null, resolution);
    }

    public void setVideoBitrate(int bitrate) {
        SdkStub.log("TXUGCRecord.setVideoBitrate", null, bitrate);
    }

    public void setAspectRatio(int ratio) {
        SdkStub.log("TXUGCRecord.setAspectRatio", null, ratio);
    }

    public void setRenderRotation(int rotation) {
        SdkStub.log("TXUGCRecord.setRenderRotation", null, rotation);
    }

    public void setHomeOrientation(int orientation) {
        SdkStub.log("TXUGCRecord.setHomeOrientation", null, orientation);
    }

    public void setRecordSpeed(int speed) {
        SdkStub.log("TXUGCRecord.setRecordSpeed", null, speed);
    }

    public void setVoiceChangerType(int type) {
        SdkStub.log("TXUGCRecord.setVoiceChangerType", null, type);
    }

    /** Fails for a file that doesn't exist. */
    public int setBGM(String path) {
        int ret = ERR;
        if (path != null && new File(path).isFile()) {
            bgm = Bgm.STOPPED;
            ret = 0;
        }
        return SdkStub.log("TXUGCRecord.setBGM", ret, path);
    }

    /** Needs a BGM set. */
    public boolean playBGMFromTime(int startTime, int endTime) {
        boolean ok = bgm != Bgm.NONE;
        if (ok) {
            bgm = Bgm.PLAYING;
        }
        return SdkStub.log("TXUGCRecord.playBGMFromTime", ok, startTime, endTime);
    }

    public boolean pauseBGM() {
        return SdkStub.log("TXUGCRecord.pauseBGM", moveBgm(Bgm.PLAYING, Bgm.PAUSED));
    }

    public boolean resumeBGM() {
        return SdkStub.log("TXUGCRecord.resumeBGM", moveBgm(Bgm.PAUSED, Bgm.PLAYING));
    }

    public boolean stopBGM() {
        boolean ok = moveBgm(Bgm.PLAYING, Bgm.STOPPED) || moveBgm(Bgm.PAUSED, Bgm.STOPPED);
        return SdkStub.log("TXUGCRecord.stopBGM", ok);
    }

    private boolean moveBgm(Bgm from, Bgm to) {
        if (bgm != from) {
            return false;
        }
        bgm = to;
        return true;
    }

    public boolean setBGMVolume(float volume) {
        // In this stub the volume is ignored and the result is always true, unlike the SDK, which
        // sets the background music's volume.
        return SdkStub.log("TXUGCRecord.setBGMVolume", true, volume);
    }
}
