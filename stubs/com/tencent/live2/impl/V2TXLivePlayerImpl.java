// Stand-in for the live SDK (V2 API): the live player. It accepts a URL of a scheme it plays (rtmp,
// http, https, trtc, webrtc); its servers can't be reached, so a started play reports loading and
// no picture or sound arrives. Settings are only printed, as nothing is decoded that they'd change.
// Events go to the observer on the main thread.
package com.tencent.live2.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.liteav.SdkStub;
import com.tencent.live2.V2TXLiveCode;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Arrays;
import java.util.List;

public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    private static final List<String> SCHEMES = Arrays.asList("rtmp", "http", "https", "trtc", "webrtc");

    private V2TXLivePlayerObserver observer;
    private TXCloudVideoView renderView;
    private String url;

    public V2TXLivePlayerImpl(Context context) {
        SdkStub.log("V2TXLivePlayerImpl.<init>", null);
    }

    private static int log(String method, int result, Object... args) {
        return SdkStub.log("V2TXLivePlayerImpl." + method, result, args);
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
        SdkStub.log("V2TXLivePlayerImpl.setObserver", null, observer);
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        renderView = view;
        return log("setRenderView", V2TXLiveCode.V2TXLIVE_OK, view);
    }

    @Override
    public int startPlay(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null || !SCHEMES.contains(scheme.toLowerCase())) {
            return log("startPlay", V2TXLiveCode.V2TXLIVE_ERROR_INVALID_PARAMETER, url);
        }
        this.url = url;
        SdkStub.post(() -> {
            if (observer != null && url.equals(this.url)) {
                observer.onVideoLoading(this, extraInfo());
                observer.onAudioLoading(this, extraInfo());
            }
        });
        return log("startPlay", V2TXLiveCode.V2TXLIVE_OK, url);
    }

    private Bundle extraInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return bundle;
    }

    @Override
    public int stopPlay() {
        int result = url == null ? V2TXLiveCode.V2TXLIVE_ERROR_REFUSED : V2TXLiveCode.V2TXLIVE_OK;
        url = null;
        return log("stopPlay", result);
    }

    @Override
    public int isPlaying() {
        return log("isPlaying", url == null ? 0 : 1);
    }

    @Override
    public int pauseAudio() {
        return log("pauseAudio", V2TXLiveCode.V2TXLIVE_OK);
    }

    @Override
    public int resumeAudio() {
        return log("resumeAudio", V2TXLiveCode.V2TXLIVE_OK);
    }

    @Override
    public int pauseVideo() {
        return log("pauseVideo", V2TXLiveCode.V2TXLIVE_OK);
    }

    @Override
    public int resumeVideo() {
        return log("resumeVideo", V2TXLiveCode.V2TXLIVE_OK);
    }

    @Override
    public int setPlayoutVolume(int volume) {
        return log("setPlayoutVolume", V2TXLiveCode.V2TXLIVE_OK, volume);
    }

    @Override
    public int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) {
        return log("setRenderFillMode", V2TXLiveCode.V2TXLIVE_OK, mode);
    }

    @Override
    public int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation) {
        return log("setRenderRotation", V2TXLiveCode.V2TXLIVE_OK, rotation);
    }

    /** Seconds of cache; a minimum above the maximum is refused. */
    @Override
    public int setCacheParams(int minTime, int maxTime) {
        if (minTime > maxTime) {
            return log("setCacheParams", V2TXLiveCode.V2TXLIVE_ERROR_INVALID_PARAMETER, minTime, maxTime);
        }
        return log("setCacheParams", V2TXLiveCode.V2TXLIVE_OK, minTime, maxTime);
    }

    /** Volume updates come from decoded sound, which never arrives here. */
    @Override
    public int enableVolumeEvaluation(int intervalMs) {
        return log("enableVolumeEvaluation", V2TXLiveCode.V2TXLIVE_OK, intervalMs);
    }

    @Override
    public int enableReceiveSeiMessage(boolean enable, int payloadType) {
        return log("enableReceiveSeiMessage", V2TXLiveCode.V2TXLIVE_OK, enable, payloadType);
    }

    /** Refused unless playing; the picture is the render view's size, blank as nothing was decoded. */
    @Override
    public int snapshot() {
        if (url == null) {
            return log("snapshot", V2TXLiveCode.V2TXLIVE_ERROR_REFUSED);
        }
        int width = renderView == null ? 1 : Math.max(1, renderView.getWidth());
        int height = renderView == null ? 1 : Math.max(1, renderView.getHeight());
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        SdkStub.post(() -> {
            if (observer != null) {
                observer.onSnapshotComplete(this, image);
            }
        });
        return log("snapshot", V2TXLiveCode.V2TXLIVE_OK);
    }
}
