/*
 * Exposes one live-stream player to Weex JavaScript as a module: almost every JS method forwards
 * to the V2TXLivePlayer held in livePlayer and returns -1 while no player exists. initLivePlayer
 * must therefore run before any other call has effect. setObserver turns player events into JSON
 * objects tagged with a "type" field and sends them to one stored JS callback. setRenderView
 * attaches a native TXCloudVideoView either at once or when the component's view is created later.
 * destroy ties the module's lifetime to playback by stopping the stream.
 */
package com.tx.litelivesdk;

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

import java.util.Set;

import liteplugin.support.util.TRTCUrlBuilder;

public class LivePlayer extends WXSDKEngine.DestroyableModule {
    /**
     * Created only by initLivePlayer, and never released or nulled inside this class. Calling
     * initLivePlayer again stops the previous player before replacing the reference.
     */
    public V2TXLivePlayer livePlayer;
    /**
     * Shared by the setObserver listener and removeObserver. Each event handler reads this field
     * at the moment the event fires, so changing or clearing it redirects or silences events
     * without touching the player's observer.
     */
    private JSCallback playCallback;
    @Override
    public void destroy() {
        // Only stops playback when the Weex instance tears the module down; livePlayer itself
        // keeps its reference.
        stopPlay();
    }

    @JSMethod(uiThread = false)
    public int enableReceiveSeiMessage(boolean enabled, int payloadType) {
        // Same guard as the other forwarding methods: the SDK's own return code when a player
        // exists, otherwise -1.
        if (null != livePlayer) {
            return livePlayer.enableReceiveSeiMessage(enabled,payloadType);
        }
        return -1;
    }

    @JSMethod(uiThread = false)
    public int enableVolumeEvaluation(int intervalMs) {
        if (null != livePlayer) {
            return livePlayer.enableVolumeEvaluation(intervalMs);
        }
        return -1;
    }

    /**
     * Missing keys fall back to an empty streamId and userId and an sdkAppId of 0, and those
     * defaults are still passed on. The trailing 0 is a fixed argument to TRTCUrlBuilder.buildPlayUrl.
     */
    @JSMethod(uiThread = false)
    public String generateTRTCPlayUrl(JSONObject option) {
        String streamId = option.containsKey("streamId")?option.getString("streamId"):"";
        String userId = option.containsKey("userId")?option.getString("userId"):"";
        int sdkAppId = option.containsKey("sdkAppId")?option.getIntValue("sdkAppId"):0;
        return TRTCUrlBuilder.buildPlayUrl(streamId,userId,sdkAppId,0);
    }

    @JSMethod(uiThread = true)
    public void initLivePlayer() {
            // On the first call livePlayer is still null, so stopPlay just returns -1 and nothing
            // else happens.
            stopPlay();
            // Built from the Weex instance's context. An observer or render view set on an earlier
            // player is not moved to this one, so setObserver and setRenderView must be called
            // again afterwards.
            livePlayer = new V2TXLivePlayerImpl(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = false)
    public int isPlaying() {
        if (null != livePlayer) {
            return livePlayer.isPlaying();
        }
        return -1;
    }

    @JSMethod(uiThread = false)
    public int pauseAudio() {
        if (null != livePlayer) {
            return livePlayer.pauseAudio();
        }
        return -1;
    }

    @JSMethod(uiThread = false)
    public int pauseVideo() {
        if (null != livePlayer) {
            return livePlayer.pauseVideo();
        }
        return -1;
    }

    @JSMethod(uiThread = true)
    public void removeObserver() {
        // The observer stays registered on the player and still builds a JSON object for each
        // event, but the null check in every handler stops delivery.
        playCallback = null;
    }

    @JSMethod(uiThread = false)
    public int resumeAudio() {
        if (null != livePlayer) {
            return livePlayer.resumeAudio();
        }
        return -1;
    }

    @JSMethod(uiThread = false)
    public int resumeVideo() {
        if (null != livePlayer) {
            return livePlayer.resumeVideo();
        }
        return -1;
    }

    @JSMethod(uiThread = false)
    public int setCacheParams(JSONObject cacheParams) {
        // Each bound defaults to 1 on its own. For example {"maxTime":5} gives (1,5), and {} gives
        // (1,1). Values are passed on without range checks, and they are read even when there is
        // no player.
        int minTime = 1;
        int maxTime = 1;
        if (cacheParams.containsKey("minTime"))
            minTime = cacheParams.getIntValue("minTime");
        if (cacheParams.containsKey("maxTime"))
            maxTime = cacheParams.getIntValue("maxTime");
        if (null != livePlayer) {
           return livePlayer.setCacheParams(minTime,maxTime);
        }
        return -1;
    }

    /**
     * Does nothing before initLivePlayer. Calling it again replaces both the callback and the
     * observer.
     */
    @JSMethod(uiThread = true)
    public void setObserver(final JSCallback callback) {
        if (null == livePlayer) return;
        playCallback = callback;
        // The callback parameter is used only through playCallback. A later setObserver installs a
        // fresh observer and callback, and removeObserver silences this one.
        livePlayer.setObserver(new V2TXLivePlayerObserver() {
            @Override
            public void onAudioLoading(V2TXLivePlayer player, Bundle extraInfo) {
                JSONObject obj = new JSONObject();
                JSONObject jsonExtraInfo = new JSONObject();
                try {
                    // Copies each Bundle entry into JSON as its raw object. The inner try means
                    // one entry that fails to convert drops only that key, not the whole event.
                    Set<String> keys = extraInfo.keySet();
                    for(String key : keys){
                        try {
                            jsonExtraInfo.put(key, extraInfo.get(key));
                        } catch (JSONException e) {}
                    }
                    obj.put("extraInfo",jsonExtraInfo);
                    obj.put("type","onAudioLoading");

                    // invokeAndKeepAlive keeps the Weex callback alive for repeated events,
                    // whereas setRenderView uses the one-shot invoke.
                    if (playCallback != null)
                        playCallback.invokeAndKeepAlive(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAudioPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
                JSONObject obj = new JSONObject();
                JSONObject jsonExtraInfo = new JSONObject();
                try {
                    Set<String> keys = extraInfo.keySet();
                    for(String key : keys){
                        try {
                            jsonExtraInfo.put(key, extraInfo.get(key));
                        } catch (JSONException e) {}
                    }
                    obj.put("extraInfo",jsonExtraInfo);
                    // firstPlay lets JS tell the first audio start apart from a resume after
                    // loading.
                    obj.put("firstPlay",firstPlay);
                    obj.put("type","onAudioPlaying");

                    if (playCallback != null)
                        playCallback.invokeAndKeepAlive(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(V2TXLivePlayer player, int errcode, String errmsg, Bundle extraInfo) {
                JSONObject obj = new JSONObject();
                JSONObject jsonExtraInfo = new JSONObject();
                try {
                    Set<String> keys = extraInfo.keySet();
                    for(String key : keys){
                        try {
                            jsonExtraInfo.put(key, extraInfo.get(key));
                        } catch (JSONException e) {}
                    }
                    obj.put("extraInfo",jsonExtraInfo);
                    // The code is always present. The message is added only when the SDK supplies
                    // one, so JS must handle a missing "msg".
                    obj.put("code",errcode);
                    obj.put("type","onError");
                    if (null!=errmsg) obj.put("msg",errmsg);
                    if (playCallback != null)
                        playCallback.invokeAndKeepAlive(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayoutVolumeUpdate(V2TXLivePlayer player, int volume) {
                JSONObject obj = new JSONObject();
                try {
                    // Volume events carry no extraInfo, only the level and the type.
                    obj.put("volume",volume);
                    obj.put("type","onPlayoutVolumeUpdate");
                    if (playCallback != null)
                        playCallback.invokeAndKeepAlive(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }



            @Override
            public void onReceiveSeiMessage(V2TXLivePlayer player, int payloadType, byte[] data) {
                JSONObject obj = new JSONObject();
                try {
                    if (null != data)
                        obj.put("data", new String(data));
                    obj.put("payloadType",payloadType);
                    obj.put("type","onReceiveSeiMessage");
                    if (playCallback != null)
                        playCallback.invokeAndKeepAlive(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Video frames are not forwarded to JS.
            @Override
            public void onRenderVideoFrame(V2TXLivePlayer player, V2TXLiveDef.V2TXLiveVideoFrame videoFrame) {

            }

            // The bitmap is not forwarded, so snapshot() gives JS only the SDK's int return code.
            @Override
            public void onSnapshotComplete(V2TXLivePlayer player, Bitmap image) {

            }

            @Override
            public void onStatisticsUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayerStatistics statistics) {
                JSONObject obj = new JSONObject();
                try {
                    // The statistics object goes into the JSON as is, with no field-by-field
                    // conversion.
                    obj.put("statistics",statistics);
                    obj.put("type","onStatisticsUpdate");
                    if (playCallback != null)
                        playCallback.invokeAndKeepAlive(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
                JSONObject obj = new JSONObject();
                JSONObject jsonExtraInfo = new JSONObject();
                try {
                    Set<String> keys = extraInfo.keySet();
                    for(String key : keys){
                        try {
                            jsonExtraInfo.put(key, extraInfo.get(key));
                        } catch (JSONException e) {}
                    }
                    obj.put("extraInfo",jsonExtraInfo);
                    obj.put("type","onVideoLoading");

                    if (playCallback != null)
                        playCallback.invokeAndKeepAlive(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
                JSONObject obj = new JSONObject();
                JSONObject jsonExtraInfo = new JSONObject();
                try {
                    Set<String> keys = extraInfo.keySet();
                    for(String key : keys){
                        try {
                            jsonExtraInfo.put(key, extraInfo.get(key));
                        } catch (JSONException e) {}
                    }
                    obj.put("extraInfo",jsonExtraInfo);
                    obj.put("firstPlay",firstPlay);
                    obj.put("type","onVideoPlaying");

                    if (playCallback != null)
                        playCallback.invokeAndKeepAlive(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWarning(V2TXLivePlayer player, int warningCode, String warningMsg, Bundle extraInfo) {
                JSONObject obj = new JSONObject();
                JSONObject jsonExtraInfo = new JSONObject();
                try {
                    Set<String> keys = extraInfo.keySet();
                    for(String key : keys){
                        try {
                            jsonExtraInfo.put(key, extraInfo.get(key));
                        } catch (JSONException e) {}
                    }
                    obj.put("extraInfo",jsonExtraInfo);
                    // Same shape as onError: the code is always present and "msg" only when
                    // non-null.
                    obj.put("code",warningCode);
                    if (null!=warningMsg)  obj.put("msg",warningMsg);
                    obj.put("type","onWarning");
                    if (playCallback != null)
                        playCallback.invokeAndKeepAlive(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public int setPlayoutVolume(JSONObject option) {
        // A missing key means volume 0. The value is forwarded unchecked even when a player
        // exists.
        int volume = option.containsKey("playoutVolume")?option.getIntValue("playoutVolume"):0;
        if (null != livePlayer) {
            return livePlayer.setPlayoutVolume(volume);
        }
        return -1;
    }

    @JSMethod(uiThread = false)
    public int setRenderFillMode(int fillMode) {
        // Fill is the fallback. Only 1 selects Fit, and any other number, such as 5 or -1, plays
        // as Fill.
        V2TXLiveDef.V2TXLiveFillMode mode = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill;
        switch (fillMode) {
            case 0:
                mode  = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill;
                break;
            case 1:
                mode  = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit;
                break;
        }
        if (null != livePlayer) {
            return livePlayer.setRenderFillMode(mode);
        }
        return -1;
    }

    @JSMethod(uiThread = false)
    public int setRenderRotation(int rotation) {
        // 0 to 3 map to quarter turns; for example, 2 selects 180 degrees. Out-of-range input such
        // as 4 silently keeps 0 degrees.
        V2TXLiveDef.V2TXLiveRotation rotationMode = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
        switch (rotation){
            case 0:
                rotationMode = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
                break;
            case 1:
                rotationMode = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90;
                break;
            case 2:
                rotationMode = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180;
                break;
            case 3:
                rotationMode = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270;
                break;
        }
        if (null != livePlayer) {
            return livePlayer.setRenderRotation(rotationMode);
        }
        return -1;
    }

    /**
     * componentId is a component ref inside this module's Weex instance. If no component matches
     * yet, only the observer below can bind it.
     */
    @JSMethod(uiThread = true)
    public void setRenderView(String componentId, final JSCallback callback) {
        // Looks the component up now. It is null if the template has not created it yet, and the
        // observer below covers that case.
        WXComponent comp = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), componentId);
        // Bind the view once it gets created, in case it does not exist yet
        mWXSDKInstance.setComponentObserver(new ComponentObserver() {
            @Override
            public void onCreate(WXComponent component) {

            }

            @Override
            public void onViewCreated(WXComponent component, View view) {
                // Only the named component's TXCloudVideoView can be bound. Other views are
                // ignored and the callback is never called.
                if (componentId.equals(component.getRef()) && view instanceof TXCloudVideoView){
                    // If the player has not been created when the view appears, binding is skipped
                    // and the callback never fires, even for a matching view.
                    if (null != livePlayer) {
                        livePlayer.setRenderView((TXCloudVideoView)view);
                        JSONObject obj = new JSONObject();
                        obj.put("code", 0);
                        obj.put("type","setRenderView");

                        if (callback != null)
                            callback.invoke(obj);

                    }
                }
            }

            @Override
            public void onPreDestory(WXComponent component) {

            }
        });

        // Immediate path: it binds only when the component exists and its host view is already a
        // TXCloudVideoView. Any other host view type is ignored here.
        if (null != comp && comp.getHostView() instanceof TXCloudVideoView) {
            if (null != livePlayer) {
                livePlayer.setRenderView((TXCloudVideoView)comp.getHostView());
                JSONObject obj = new JSONObject();
                obj.put("code", 0);
                obj.put("type","setRenderView");

                // One-shot invoke, so JS receives a single success result from this path.
                if (callback != null)
                    callback.invoke(obj);

            }
        }
    }


    @JSMethod(uiThread = false)
    public int snapshot() {
        if (null != livePlayer) {
            // Returns only the request code. The captured image would arrive in
            // onSnapshotComplete, which ignores it.
            return livePlayer.snapshot();
        }
        return -1;
    }

    @JSMethod(uiThread = false)
    public int startPlay(JSONObject option) {
        // A missing "url" key sends an empty string to startPlay, and the SDK decides the outcome.
        String url = option.containsKey("url")?option.getString("url"):"";
        if (null != livePlayer) {
            return livePlayer.startPlay(url);
        }
        return -1;
    }

    @JSMethod(uiThread = false)
    public int stopPlay() {
        // Stopping leaves livePlayer set, so startPlay can reuse the same player, observer and
        // view.
        if (null != livePlayer) {
            return livePlayer.stopPlay();
        }
        return -1;
    }
}
