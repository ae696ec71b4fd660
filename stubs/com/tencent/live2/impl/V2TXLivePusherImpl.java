// Stand-in for the live SDK (V2 API): the live pusher. It keeps what it captures (camera or a
// virtual camera's image) and the encoder settings, with its beauty, music and device managers.
// The licence server always refuses, so startPush returns the invalid-licence code and nothing is
// ever pushed: calls that need a running push are refused. Events go to the observer on the main
// thread.
package com.tencent.live2.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.liteav.SdkStub;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.live2.V2TXLiveCode;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.function.Consumer;

public class V2TXLivePusherImpl {
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private V2TXLivePusherObserver observer;
    private V2TXLiveDef.V2TXLiveVideoEncoderParam videoParam =
            new V2TXLiveDef.V2TXLiveVideoEncoderParam(V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360);
    private boolean camera;
    private Bitmap virtualImage;

    public V2TXLivePusherImpl(Context context, V2TXLiveDef.V2TXLiveMode mode) {
        SdkStub.log("V2TXLivePusherImpl.<init>", null, mode);
    }

    private static int log(String method, int result, Object... args) {
        return SdkStub.log("V2TXLivePusherImpl." + method, result, args);
    }

    private static String size(Bitmap image) {
        return image == null ? null : image.getWidth() + "x" + image.getHeight();
    }

    private void tell(Consumer<V2TXLivePusherObserver> event) {
        SdkStub.post(() -> {
            if (observer != null) {
                event.accept(observer);
            }
        });
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void setObserver(V2TXLivePusherObserver observer) {
        this.observer = observer;
        SdkStub.log("V2TXLivePusherImpl.setObserver", null, observer);
    }

    /**
     * The real pusher draws the local preview into this view; this stub keeps no reference to it
     * and draws nothing.
     */
    public int setRenderView(TXCloudVideoView view) {
        return log("setRenderView", V2TXLiveCode.V2TXLIVE_OK, view);
    }

    public int setRenderMirror(V2TXLiveDef.V2TXLiveMirrorType type) {
        return log("setRenderMirror", V2TXLiveCode.V2TXLIVE_OK, type);
    }

    public int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation) {
        return log("setRenderRotation", V2TXLiveCode.V2TXLIVE_OK, rotation);
    }

    public int setVideoQuality(V2TXLiveDef.V2TXLiveVideoEncoderParam param) {
        videoParam = param;
        return log("setVideoQuality", V2TXLiveCode.V2TXLIVE_OK, param);
    }

    public int setAudioQuality(V2TXLiveDef.V2TXLiveAudioQuality quality) {
        return log("setAudioQuality", V2TXLiveCode.V2TXLIVE_OK, quality);
    }

    public int startCamera(boolean frontCamera) {
        camera = true;
        deviceManager.cameraStarted(frontCamera);
        tell(V2TXLivePusherObserver::onCaptureFirstVideoFrame);
        return log("startCamera", V2TXLiveCode.V2TXLIVE_OK, frontCamera);
    }

    public int stopCamera() {
        camera = false;
        return log("stopCamera", V2TXLiveCode.V2TXLIVE_OK);
    }

    public int startMicrophone() {
        tell(V2TXLivePusherObserver::onCaptureFirstAudioFrame);
        return log("startMicrophone", V2TXLiveCode.V2TXLIVE_OK);
    }

    public int stopMicrophone() {
        return log("stopMicrophone", V2TXLiveCode.V2TXLIVE_OK);
    }

    /** Captures the image in place of the camera; without an image it is refused. */
    public int startVirtualCamera(Bitmap image) {
        if (image == null) {
            return log("startVirtualCamera", V2TXLiveCode.V2TXLIVE_ERROR_INVALID_PARAMETER, (Object) null);
        }
        virtualImage = image;
        tell(V2TXLivePusherObserver::onCaptureFirstVideoFrame);
        return log("startVirtualCamera", V2TXLiveCode.V2TXLIVE_OK, size(image));
    }

    public int stopVirtualCamera() {
        virtualImage = null;
        return log("stopVirtualCamera", V2TXLiveCode.V2TXLIVE_OK);
    }

    public int pauseAudio() {
        return log("pauseAudio", V2TXLiveCode.V2TXLIVE_OK);
    }

    public int resumeAudio() {
        return log("resumeAudio", V2TXLiveCode.V2TXLIVE_OK);
    }

    public int pauseVideo() {
        return log("pauseVideo", V2TXLiveCode.V2TXLIVE_OK);
    }

    public int resumeVideo() {
        return log("resumeVideo", V2TXLiveCode.V2TXLIVE_OK);
    }

    /** A null image takes the watermark off. */
    public int setWatermark(Bitmap image, float x, float y, float scale) {
        // The real pusher overlays the image on the pushed video; this stub only prints the
        // image's size.
        return log("setWatermark", V2TXLiveCode.V2TXLIVE_OK, size(image), x, y, scale);
    }

    /**
     * The captured picture: the virtual camera's image, or a blank camera frame of the encoder's
     * size; refused while nothing is captured.
     */
    public int snapshot() {
        Bitmap image;
        if (virtualImage != null) {
            image = virtualImage.copy(Bitmap.Config.ARGB_8888, false);
        } else if (camera) {
            V2TXLiveDef.V2TXLiveVideoResolution resolution = videoParam.videoResolution;
            boolean portrait = videoParam.videoResolutionMode == V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;
            image = Bitmap.createBitmap(portrait ? resolution.height() : resolution.width(),
                    portrait ? resolution.width() : resolution.height(), Bitmap.Config.ARGB_8888);
        } else {
            return log("snapshot", V2TXLiveCode.V2TXLIVE_ERROR_REFUSED);
        }
        tell(observer -> observer.onSnapshotComplete(image));
        return log("snapshot", V2TXLiveCode.V2TXLIVE_OK);
    }

    /** Refused by the licence check: the observer hears the error and that the push is disconnected. */
    public int startPush(String url) {
        String msg = "invalid licence";
        Bundle extraInfo = new Bundle();
        extraInfo.putString("url", url);
        tell(observer -> observer.onError(V2TXLiveCode.V2TXLIVE_ERROR_INVALID_LICENSE, msg, extraInfo));
        tell(observer -> observer.onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusDisconnected, msg, extraInfo));
        return log("startPush", V2TXLiveCode.V2TXLIVE_ERROR_INVALID_LICENSE, url);
    }

    /** Refused: no push is running. */
    public int stopPush() {
        return log("stopPush", V2TXLiveCode.V2TXLIVE_ERROR_REFUSED);
    }

    /** Refused: no push is running to carry the message. */
    public int sendSeiMessage(int payloadType, byte[] data) {
        return log("sendSeiMessage", V2TXLiveCode.V2TXLIVE_ERROR_REFUSED, payloadType, data == null ? null : new String(data));
    }

    /** No config ends the mixing, which is accepted; a config is refused, as no push is running to mix. */
    public int setMixTranscodingConfig(V2TXLiveDef.V2TXLiveTranscodingConfig config) {
        if (config != null) {
            return log("setMixTranscodingConfig", V2TXLiveCode.V2TXLIVE_ERROR_REFUSED, config);
        }
        tell(observer -> observer.onSetMixTranscodingConfig(V2TXLiveCode.V2TXLIVE_OK, ""));
        return log("setMixTranscodingConfig", V2TXLiveCode.V2TXLIVE_OK, (Object) null);
    }
}
