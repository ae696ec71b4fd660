/*
 * Exposes a live-stream player to Weex JavaScript as a module: JS calls initLivePlayer to create
 * the player in livePlayer, setRenderView to bind a TXCloudVideoView, then startPlay with a URL,
 * which generateTRTCPlayUrl can build from plain config values. setObserver forwards player events
 * to one JS callback as JSON objects, each tagged with a "type" key, and removeObserver only stops
 * that delivery. livePlayer and playCallback are the shared state read by every method, and every
 * int-returning player method returns -1 while no player exists.
 */
package com.tencent.litelivesdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ComponentObserver;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.utils.AddressUtils;

/**
 * destroy() is the teardown hook of this module type; here it only stops playback and keeps the
 * player reference and callback.
 */
public class LivePlayer extends WXSDKEngine.DestroyableModule {

    /**
     * Null until initLivePlayer; each null check below reads this field at call time.
     */
    V2TXLivePlayer livePlayer;
    /**
     * Read by the observer at the moment each event fires, not captured when the observer is
     * built, so clearing it silences events without touching the player's observer.
     */
    private JSCallback playCallback;

    @JSMethod(uiThread = false)
    public String generateTRTCPlayUrl(JSONObject config){
        int sdkAppId = 0;
        String userId = "";
        String streamId = "";
        if (config.containsKey("streamId")){
            streamId = config.getString("streamId");
        }
        if (config.containsKey("userId")){
            userId = config.getString("userId");
        }
        if (config.containsKey("sdkAppId")){
            // getIntValue also yields 0 when the key is present but its value is null.
            sdkAppId = config.getIntValue("sdkAppId");
        }
        return AddressUtils.generatePlayUrl(streamId, userId, sdkAppId, 0);
    }

    /**
     * Must run before every other player method. Until then they return -1, and setObserver
     * does nothing.
     */
    @JSMethod(uiThread = true)
    public void initLivePlayer(){
        // Each call stops and replaces the previous player, and any observer or render view set
        // earlier stays on the old instance.
        stopPlay();
        // Built on the context of the owning Weex instance.
        livePlayer = new V2TXLivePlayerImpl(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void setRenderView(final String viewRef, final JSCallback callback){
        // component is null if viewRef names no component in this instance yet.
        WXComponent<?> component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), viewRef);
        // Sets the observer on the whole Weex instance, not on this component, so each call
        // replaces any observer set before. onViewCreated binds only the TXCloudVideoView of the
        // component named by viewRef, when it is created later.
        mWXSDKInstance.setComponentObserver(new ComponentObserver() {

            @Override
            public void onCreate(WXComponent component) {

            }

            @Override
            public void onViewCreated(WXComponent component, View view) {

                // Matches by ref and by view type, so a component with this ref whose view is not
                // a TXCloudVideoView is ignored.
                if (viewRef.equals(component.getRef()) && view instanceof TXCloudVideoView) {
                    // The player is checked when the view is created, so if it was still null
                    // then, a later initLivePlayer does not bind this view.
                    if (livePlayer != null){
                        livePlayer.setRenderView((TXCloudVideoView)view);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", 0);
                        jsonObject.put("type", "setRenderView");
                        if (callback != null) {
                            callback.invoke(jsonObject);
                        }
                    }
                }
            }

            @Override
            public void onPreDestory(WXComponent component) {

            }
        });

        // The host view may already exist, so bind it right away as well
        if (component != null && component.getHostView() instanceof  TXCloudVideoView){
            if (livePlayer != null){
                livePlayer.setRenderView((TXCloudVideoView)component.getHostView());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("type", "setRenderView");
                if (callback != null) {
                    callback.invoke(jsonObject);
                }
            }
        }
    }

    @JSMethod(uiThread = false)
    public int startPlay(JSONObject config){
        String url = "";
        if (config.containsKey("url")){
            url = config.getString("url");
        }
        if (livePlayer != null){
            return livePlayer.startPlay(url);
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int setPlayoutVolume(JSONObject config){
        // Defaults to 0 when the key is absent, so calling with {} sets the volume to 0 rather
        // than leaving it as it was.
        int volume = 0;
        if (config.containsKey("playoutVolume")){
            volume = config.getIntValue("playoutVolume");
        }
        if (livePlayer != null){
            return livePlayer.setPlayoutVolume(volume);
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int setRenderFillMode(int mode){
        // 0 maps to Fill and 1 to Fit; any other value, e.g. 5, also falls back to Fill.
        V2TXLiveDef.V2TXLiveFillMode fillMode = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill;
        if (mode == 0) {
            fillMode = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill;
        } else if (mode == 1) {
            fillMode = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit;
        }

        if (livePlayer != null){
            return livePlayer.setRenderFillMode(fillMode);
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int setRenderRotation(int mode){
        // 0..3 map to 0, 90, 180 and 270 degrees, e.g. mode 2 gives 180; any other value falls
        // back to 0 degrees.
        V2TXLiveDef.V2TXLiveRotation rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
        if (mode == 0) {
            rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
        } else if (mode == 1) {
            rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90;
        } else if (mode == 2) {
            rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180;
        } else if (mode == 3) {
            rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270;
        }

        if (livePlayer != null){
            return livePlayer.setRenderRotation(rotation);
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int enableVolumeEvaluation(int interval){
        if (livePlayer != null){
            // The interval is passed through unchecked; any range rule is the player's.
            return livePlayer.enableVolumeEvaluation(interval);
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int enableReceiveSeiMessage(boolean enable, int messageType){
        if (livePlayer != null){
            return livePlayer.enableReceiveSeiMessage(enable, messageType);
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int snapshot(){
        if (livePlayer != null){
            return livePlayer.snapshot();
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int stopPlay(){
        if (livePlayer != null){
            return livePlayer.stopPlay();
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int isPlaying(){
        if (livePlayer != null){
            return livePlayer.isPlaying();
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int pauseAudio(){
        if (livePlayer != null){
            return livePlayer.pauseAudio();
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int resumeAudio(){
        if (livePlayer != null){
            return livePlayer.resumeAudio();
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int pauseVideo(){
        if (livePlayer != null){
            return livePlayer.pauseVideo();
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int resumeVideo(){
        if (livePlayer != null){
            return livePlayer.resumeVideo();
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = false)
    public int setCacheParams(JSONObject config){
        // Each bound defaults to 1 when its key is absent, e.g. {"maxTime":5} calls
        // setCacheParams(1, 5).
        int minTime = 1;
        int maxTime = 1;
        if (config.containsKey("minTime")){
            minTime = config.getIntValue("minTime");
        }
        if (config.containsKey("maxTime")){
            maxTime = config.getIntValue("maxTime");
        }
        if (livePlayer != null){
            return livePlayer.setCacheParams(minTime, maxTime);
        } else {
            return -1;
        }
    }

    @JSMethod(uiThread = true)
    public void setObserver(final JSCallback callback){
        // Does nothing if initLivePlayer has not been called first, as the other methods return -1
        // on a null player.
        if (livePlayer == null) {
            return;
        }
        playCallback = callback;
        livePlayer.setObserver(new V2TXLivePlayerObserver() {
            @Override
            public void onError(V2TXLivePlayer v2TXLivePlayer, int code, String msg, Bundle bundle) {
                JSONObject jsonObject = new JSONObject();
                JSONObject bundleJson = new JSONObject();
                try {
                    // Every bundle entry is copied into extraInfo, and the inner catch skips only
                    // the failing key, so one bad value does not drop the whole event.
                    for (String key : bundle.keySet()) {
                        try {
                            bundleJson.put(key, bundle.get(key));
                        } catch (JSONException e) {
                        }
                    }
                    jsonObject.put("extraInfo", bundleJson);
                    jsonObject.put("code", code);
                    jsonObject.put("type", "onError");
                    // The "msg" key is omitted when the player sends no message.
                    if (msg != null){
                        jsonObject.put("msg", msg);
                    }
                    // Checked at event time, so events after removeObserver are dropped here.
                    if (playCallback != null){
                        playCallback.invokeAndKeepAlive(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWarning(V2TXLivePlayer v2TXLivePlayer, int code, String msg, Bundle bundle) {
                JSONObject jsonObject = new JSONObject();
                JSONObject bundleJson = new JSONObject();
                try {
                    for (String key : bundle.keySet()) {
                        try {
                            bundleJson.put(key, bundle.get(key));
                        } catch (JSONException e) {
                        }
                    }
                    jsonObject.put("extraInfo", bundleJson);
                    jsonObject.put("code", code);
                    if (msg != null){
                        jsonObject.put("msg", msg);
                    }
                    jsonObject.put("type", "onWarning");
                    if (playCallback != null){
                        playCallback.invokeAndKeepAlive(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoPlayStatusUpdate(V2TXLivePlayer v2TXLivePlayer, V2TXLiveDef.V2TXLivePlayStatus v2TXLivePlayStatus, V2TXLiveDef.V2TXLiveStatusChangeReason v2TXLiveStatusChangeReason, Bundle bundle) {
                JSONObject jsonObject = new JSONObject();
                JSONObject bundleJson = new JSONObject();
                try {
                    for (String key : bundle.keySet()) {
                        try {
                            bundleJson.put(key, bundle.get(key));
                        } catch (JSONException e) {
                        }
                    }
                    jsonObject.put("extraInfo", bundleJson);
                    jsonObject.put("status", v2TXLivePlayStatus);
                    jsonObject.put("reason", v2TXLiveStatusChangeReason);
                    jsonObject.put("type", "onVideoPlayStatusUpdate");
                    if (playCallback != null){
                        playCallback.invokeAndKeepAlive(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAudioPlayStatusUpdate(V2TXLivePlayer v2TXLivePlayer, V2TXLiveDef.V2TXLivePlayStatus v2TXLivePlayStatus, V2TXLiveDef.V2TXLiveStatusChangeReason v2TXLiveStatusChangeReason, Bundle bundle) {
                JSONObject jsonObject = new JSONObject();
                JSONObject bundleJson = new JSONObject();
                try {
                    for (String key : bundle.keySet()) {
                        try {
                            bundleJson.put(key, bundle.get(key));
                        } catch (JSONException e) {
                        }
                    }
                    jsonObject.put("extraInfo", bundleJson);
                    jsonObject.put("status", v2TXLivePlayStatus);
                    jsonObject.put("reason", v2TXLiveStatusChangeReason);
                    jsonObject.put("type", "onAudioPlayStatusUpdate");
                    if (playCallback != null){
                        playCallback.invokeAndKeepAlive(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayoutVolumeUpdate(V2TXLivePlayer v2TXLivePlayer, int volume) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("volume", volume);
                    jsonObject.put("type", "onPlayoutVolumeUpdate");
                    if (playCallback != null){
                        playCallback.invokeAndKeepAlive(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStatisticsUpdate(V2TXLivePlayer v2TXLivePlayer, V2TXLiveDef.V2TXLivePlayerStatistics v2TXLivePlayerStatistics) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The statistics object is put whole, with no fields picked out.
                    jsonObject.put("statistics", v2TXLivePlayerStatistics);
                    jsonObject.put("type", "onStatisticsUpdate");
                    if (playCallback != null){
                        playCallback.invokeAndKeepAlive(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSnapshotComplete(V2TXLivePlayer v2TXLivePlayer, Bitmap bitmap) {

            }

            @Override
            public void onReceiveSeiMessage(V2TXLivePlayer v2TXLivePlayer, int payloadType, byte[] bytes) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (bytes != null){
                        // Bytes are decoded with the platform default charset; when bytes is null,
                        // "data" is left out but payloadType is still sent.
                        jsonObject.put("data", new String(bytes));
                    }
                    jsonObject.put("payloadType", payloadType);
                    jsonObject.put("type", "onReceiveSeiMessage");
                    if (playCallback != null){
                        playCallback.invokeAndKeepAlive(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRenderVideoFrame(V2TXLivePlayer v2TXLivePlayer, V2TXLiveDef.V2TXLiveVideoFrame v2TXLiveVideoFrame) {

            }
        });
    }

    @JSMethod(uiThread = true)
    public void removeObserver(){
        playCallback = null;
    }

    @Override
    public void destroy() {
        stopPlay();
    }
}
