/*
 * Bridges Weex JavaScript calls to a single V2TXLivePusherImpl, which captures the camera and
 * microphone and pushes a stream to a URL. initWithLiveMode must run first, because it creates the
 * pusher in the livePusher field that every other pusher call reads. Until it runs, the methods
 * that need a pusher return -1 or false, or return nothing. Options arrive as fastjson objects in
 * which a missing key falls back to a fixed default, and small integers are mapped onto the SDK's
 * enum values. Results flow back through JSCallbacks: setObserver and startPlayMusic turn SDK
 * events into JSON objects tagged with a type field, and setRenderView binds the preview to a
 * TXCloudVideoView component.
 */
package com.tencent.litelivesdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ComponentObserver;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.utils.AddressUtils;

import java.util.ArrayList;

/**
 * As a DestroyableModule, this module has destroy called by Weex when its instance is torn down,
 * and initWithLiveMode also calls destroy before it replaces the pusher.
 */
public class LivePusher extends WXSDKEngine.DestroyableModule {

    /**
     * Created only by initWithLiveMode. Calling that again stops the old pusher, as destroy does,
     * and replaces this reference with a new one.
     */
    private V2TXLivePusherImpl livePusher;

    /**
     * The JS callback that receives the push events converted by the observer from setObserver.
     * That observer reads this field at each event, so clearing it silences events without
     * detaching anything from the SDK.
     */
    private JSCallback pushCallBack;

    /**
     * Runs on the JS thread (uiThread = false), so the URL goes straight back to JavaScript as the
     * return value. It needs no pusher. A missing streamId or userId becomes an empty string and a
     * missing sdkAppId becomes 0 before AddressUtils builds the URL.
     */
    @JSMethod(uiThread = false)
    public String generateTRTCPushUrl(JSONObject options) {
        String streamId = options.containsKey("streamId") ? options.getString("streamId") : "";
        String userId = options.containsKey("userId") ? options.getString("userId") : "";
        int sdkAppId = options.containsKey("sdkAppId") ? options.getIntValue("sdkAppId") : 0;

        return AddressUtils.generatePushUrl(streamId, userId, sdkAppId, 0);
    }

    /**
     * Builds a mixed-stream layout from options.liveMixStreamList and the encoding settings in
     * options.config, then hands it to the pusher. Returns -1 without a pusher, otherwise the
     * SDK's return code. The outcome is also reported later as an onSetMixTranscodingConfig event
     * through setObserver's callback.
     */
    @JSMethod(uiThread = false)
    public int setMixTranscodingConfig(JSONObject options) {

        if (livePusher == null) {
            return -1;
        }

        JSONArray liveMixStreams = new JSONArray();
        // An absent list leaves the empty array in place, so the loops below produce no mix
        // streams.
        liveMixStreams = options.containsKey("liveMixStreamList") ? options.getJSONArray("liveMixStreamList") : liveMixStreams;

        ArrayList<JSONObject> streamList = new ArrayList<>();
        // Each element must be a JSON object, because the cast below fails on any other kind of
        // element.
        for (Object obj : liveMixStreams) {
            JSONObject jsonObject = (JSONObject)obj;
            streamList.add(jsonObject);
        }

        ArrayList<V2TXLiveDef.V2TXLiveMixStream> mixStreams = new ArrayList<>();
        // Every field keeps the default of a fresh V2TXLiveMixStream unless the entry supplies it.
        // For example, {streamId:"a", x:0, y:0, width:360, height:640} yields one stream at the
        // top-left corner, 360 by 640, with userId and zOrder left at their defaults.
        for (JSONObject object : streamList) {
            V2TXLiveDef.V2TXLiveMixStream mixStream = new V2TXLiveDef.V2TXLiveMixStream();

            mixStream.streamId = object.containsKey("streamId") ? object.getString("streamId") : mixStream.streamId;
            mixStream.userId = object.containsKey("userId") ? object.getString("userId") : mixStream.userId;
            mixStream.height = object.containsKey("height") ? object.getIntValue("height") : mixStream.height;
            mixStream.width = object.containsKey("width") ? object.getIntValue("width") : mixStream.width;
            mixStream.x = object.containsKey("x") ? object.getIntValue("x") : mixStream.x;
            mixStream.y = object.containsKey("y") ? object.getIntValue("y")  : mixStream.y;
            mixStream.zOrder = object.containsKey("zOrder") ? object.getIntValue("zOrder") : mixStream.zOrder;

            mixStreams.add(mixStream);
        }

        // A transcoding config is sent only when a config key exists. Without that key, null is
        // passed and the mix streams built above are not sent.
        if (options.containsKey("config")) {
            V2TXLiveDef.V2TXLiveTranscodingConfig config = new V2TXLiveDef.V2TXLiveTranscodingConfig();
            config.mixStreams = mixStreams; // 设置每一路子画面的显示位置


            JSONObject theConfig = options.getJSONObject("config");

            // Each encoding value overrides the default of a new V2TXLiveTranscodingConfig only
            // when config names it. For example, config {videoWidth:720, videoHeight:1280} changes
            // just those two fields and keeps the SDK defaults for bitrate, frame rate, GOP and
            // audio.
            config.videoWidth = theConfig.containsKey("videoWidth") ? theConfig.getIntValue("videoWidth") : config.videoWidth;
            config.videoHeight = theConfig.containsKey("videoHeight") ? theConfig.getIntValue("videoHeight") : config.videoHeight;
            config.videoBitrate = theConfig.containsKey("videoBitrate") ? theConfig.getIntValue("videoBitrate") : config.videoBitrate;
            config.videoFramerate = theConfig.containsKey("videoFramerate") ? theConfig.getIntValue("videoFramerate") : config.videoFramerate;
            config.videoGOP = theConfig.containsKey("videoGOP") ? theConfig.getIntValue("videoGOP") : config.videoGOP;
            config.audioSampleRate = theConfig.containsKey("audioSampleRate") ? theConfig.getIntValue("audioSampleRate") : config.audioSampleRate;
            config.audioChannels = theConfig.containsKey("audioChannels") ? theConfig.getIntValue("audioChannels") : config.audioChannels;
            config.audioBitrate = theConfig.containsKey("audioBitrate") ? theConfig.getIntValue("audioBitrate") : config.audioBitrate;

            return livePusher.setMixTranscodingConfig(config);
        } else {
            return livePusher.setMixTranscodingConfig(null);
        }
    }

    /**
     * Runs on the UI thread. liveMode 1 selects RTC; 0, a missing key or any other number selects
     * RTMP. For example, {liveMode:5} still creates an RTMP pusher.
     */
    @JSMethod(uiThread = true)
    public void initWithLiveMode(JSONObject options) {

        int liveModeInt = options.containsKey("liveMode") ? options.getIntValue("liveMode") : 0;
        V2TXLiveDef.V2TXLiveMode liveMode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP;

        if (liveModeInt == 0) {
            liveMode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP;
        } else if (liveModeInt == 1) {
            liveMode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC;
        }

        // The new pusher starts without the observer, render view or music observers set on the
        // old one. setObserver and setRenderView therefore have to be called again after each
        // re-initialisation.
        destroy();
        // The pusher is built with the context of this module's Weex instance.
        livePusher = new V2TXLivePusherImpl(mWXSDKInstance.getContext(), liveMode);
    }

    /**
     * Maps options.resolution from 1 to 12 onto a fixed resolution. A value of 9, a missing key or
     * any number outside 1 to 12 gives 640x360. For example, 11 gives 1280x720 and 6 gives
     * 640x480. Returns -1 without a pusher, otherwise the SDK's return code.
     */
    @JSMethod(uiThread = false)
    public int setVideoQuality(JSONObject options) {

        if (livePusher == null) {
            return -1;
        }

        int resolution = options.containsKey("resolution") ? options.getIntValue("resolution") : 9;

        V2TXLiveDef.V2TXLiveVideoResolution videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360;

        switch (resolution) {
            case 1:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution160x160;
                break;
            case 2:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution270x270;
                break;
            case 3:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x480;
                break;
            case 4:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution320x240;
                break;
            case 5:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x360;
                break;
            case 6:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x480;
                break;
            case 7:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution320x180;
                break;
            case 8:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x270;
                break;
            case 9:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360;
                break;
            case 10:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540;
                break;
            case 11:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720;
                break;
            case 12:
                videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1920x1080;
                break;
            default:
                break;
        }

        // 视频编码参数
        V2TXLiveDef.V2TXLiveVideoEncoderParam videoEncoderParam = new V2TXLiveDef.V2TXLiveVideoEncoderParam(videoResolution);

        // A value of 0 means landscape, 1 means portrait and any other number also means
        // landscape. Without the key, the encoder param keeps the mode its constructor set.
        if (options.containsKey("videoResolutionMode")) {   //视频分辨率模式（横屏分辨率 or 竖屏分辨率）

            int videoResolutionModeInt = options.getIntValue("videoResolutionMode");
            V2TXLiveDef.V2TXLiveVideoResolutionMode videoResolutionMode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape;

            if (videoResolutionModeInt == 0) {
                videoResolutionMode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape;
            } else if (videoResolutionModeInt == 1) {
                videoResolutionMode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;
            }

            videoEncoderParam.videoResolutionMode = videoResolutionMode;
        }

        // Frame rate and bitrate replace the constructor's values only when options supply them.
        videoEncoderParam.videoFps = options.containsKey("videoFps") ? options.getIntValue("videoFps") : videoEncoderParam.videoFps;
        videoEncoderParam.videoBitrate = options.containsKey("videoBitrate") ? options.getIntValue("videoBitrate") : videoEncoderParam.videoBitrate;

        return livePusher.setVideoQuality(videoEncoderParam);
    }

    /**
     * Binds the pusher's local preview to the TXCloudVideoView whose Weex ref equals render. The
     * lookup above handles a view that already exists, and the observer handles one created later.
     * On success the callback gets {code:0, type:"setRenderView"}. It is never called when there
     * is no pusher or when that ref never yields a TXCloudVideoView.
     */
    @JSMethod(uiThread = true)
    public void setRenderView(String render, JSCallback callback) {
        if (livePusher == null) {
            return;
        }

        // The render id is looked up in this module's own instance. An id not rendered yet yields
        // a null component, which only the observer below can bind.
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), render);
        // The observer is registered before the immediate check below, so a view created after
        // this call is still caught.
        mWXSDKInstance.setComponentObserver(new ComponentObserver() {
            @Override
            public void onViewCreated(WXComponent wxComponent, View view) {
                // Fires for every view created in the instance, so only the TXCloudVideoView of
                // the component named by render is bound.
                if (render.equals(wxComponent.getRef()) && view instanceof TXCloudVideoView && livePusher != null) {
                    TXCloudVideoView renderView = (TXCloudVideoView)view;
                    livePusher.setRenderView(renderView);

                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("type", "setRenderView");
                    if (callback != null) {
                        // invoke is Weex's one-shot callback form, unlike the invokeAndKeepAlive
                        // used for repeated events elsewhere in this module.
                        callback.invoke(json);
                    }
                }
            }

            @Override
            public void onCreate(WXComponent wxComponent) {

            }

            @Override
            public void onPreDestory(WXComponent wxComponent) {

            }
        });

        // Covers a component whose host view already exists. The observer stays registered
        // afterwards, so a recreated view with the same ref is bound again.
        if (component != null && component.getHostView() instanceof TXCloudVideoView && livePusher != null) {
            TXCloudVideoView renderView = (TXCloudVideoView)component.getHostView();
            livePusher.setRenderView(renderView);

            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("type", "setRenderView");
            if (callback != null) {
                callback.invoke(json);
            }
        }
    }

    /**
     * 0 selects speech, 1 default and 2 music; any other number keeps the speech value set before
     * the null check. Returns -1 without a pusher.
     */
    @JSMethod(uiThread = false)
    public int setAudioQuality(int audioQuality) {
        
        V2TXLiveDef.V2TXLiveAudioQuality quality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech;

        if (livePusher == null) {
            return -1;
        }

        switch (audioQuality) {
            case 0:
                quality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech;
                break;
            case 1:
                quality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault;
                break;
            case 2:
                quality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityMusic;
                break;
            default:
                break;
        }

        return livePusher.setAudioQuality(quality);
    }

    /**
     * Returns -1 without a pusher, otherwise the camera-start code from the SDK. frontCamera
     * chooses which camera opens.
     */
    @JSMethod(uiThread = false)
    public int startCamera(boolean frontCamera) {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.startCamera(frontCamera);
    }

    @JSMethod(uiThread = false)
    public int startMicrophone() {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.startMicrophone();
    }

    /**
     * A missing url is passed to the SDK as an empty string. The SDK's code is returned unchanged,
     * and later progress arrives as onPushStatusUpdate events.
     */
    @JSMethod(uiThread = false)
    public int startPush(JSONObject options) {

        if (livePusher == null) {
            return -1;
        }

        String pushUrl = options.containsKey("url") ? options.getString("url") : "";

        return livePusher.startPush(pushUrl);
    }

    /**
     * Stops only the stream. Camera and microphone keep running until stopCamera and
     * stopMicrophone, or destroy, are called.
     */
    @JSMethod(uiThread = false)
    public int stopPush() {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.stopPush();
    }

    @JSMethod(uiThread = false)
    public int stopCamera() {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.stopCamera();
    }

    @JSMethod(uiThread = false)
    public int stopMicrophone() {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.stopMicrophone();
    }

    @JSMethod(uiThread = false)
    public int setRenderMirror(int mirror) {
        if (livePusher == null) {
            return -1;
        }
        V2TXLiveDef.V2TXLiveMirrorType mirrorType = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto;

        switch (mirror) {
            case 0:
                mirrorType = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto;
                break;
            case 1:
                mirrorType = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeEnable;
                break;
            case 2:
                mirrorType = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeDisable;
                break;
            default:
                break;
        }

        return livePusher.setRenderMirror(mirrorType);
    }

    /**
     * Stores the callback before the null check, so it is kept even with no pusher. The SDK
     * observer, however, is attached only to the pusher that exists now, so this must follow
     * initWithLiveMode. Only onError, onWarning, onPushStatusUpdate and onSetMixTranscodingConfig
     * reach JavaScript. Every other callback does nothing, and onProcessVideoFrame returns 0.
     */
    @JSMethod(uiThread = true)
    public void setObserver(JSCallback callback) {

        pushCallBack = callback;

        if (livePusher == null) {
            return;
        }

        livePusher.setObserver(new V2TXLivePusherObserver() {
            @Override
            public void onError(int code, String msg, Bundle extraInfo) {

                JSONObject retJson = new JSONObject();
                JSONObject infoJson = new JSONObject();
                try {
                    // Copies every Bundle entry into extraInfo. The inner catch drops only the
                    // entry that throws and keeps copying the rest.
                    for (String key : extraInfo.keySet()) {
                        Object value = null;
                        try {
                            value = extraInfo.get(key);
                            infoJson.put(key, value);
                        } catch (JSONException e) {

                        }
                    }
                    retJson.put("extraInfo", infoJson);
                    // Sent to JavaScript as {extraInfo, code, msg, type:"onError"}; msg is left
                    // out when the SDK gives null.
                    retJson.put("code", code);
                    if (msg != null) {
                        retJson.put("msg", msg);
                    }
                    retJson.put("type", "onError");

                    if (pushCallBack != null) {
                        // invokeAndKeepAlive keeps the JS callback alive, so the same function
                        // receives every later event.
                        pushCallBack.invokeAndKeepAlive(retJson);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWarning(int code, String msg, Bundle extraInfo) {
                JSONObject retJson = new JSONObject();
                JSONObject infoJson = new JSONObject();
                try {
                    // Uses the same conversion as onError, and the result is tagged onWarning
                    // instead.
                    for (String key : extraInfo.keySet()) {
                        Object value = null;
                        try {
                            value = extraInfo.get(key);
                            infoJson.put(key, value);
                        } catch (JSONException e) {

                        }
                    }
                    retJson.put("extraInfo", infoJson);
                    retJson.put("code", code);
                    if (msg != null) {
                        retJson.put("msg", msg);
                    }
                    retJson.put("type", "onWarning");

                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(retJson);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCaptureFirstAudioFrame() {

            }

            @Override
            public void onCaptureFirstVideoFrame() {

            }

            @Override
            public void onMicrophoneVolumeUpdate(int volume) {

            }

            @Override
            public void onGLContextCreated() {

            }

            @Override
            public int onProcessVideoFrame(V2TXLiveDef.V2TXLiveVideoFrame srcFrame, V2TXLiveDef.V2TXLiveVideoFrame dstFrame) {
                return 0;
            }

            @Override
            public void onGLContextDestroyed() {

            }

            @Override
            public void onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus status, String msg, Bundle extraInfo) {

                JSONObject retJson = new JSONObject();
                JSONObject infoJson = new JSONObject();
                try {
                    for (String key : extraInfo.keySet()) {
                        Object value = null;
                        try {
                            value = extraInfo.get(key);
                            infoJson.put(key, value);
                        } catch (JSONException e) {

                        }
                    }
                    retJson.put("extraInfo", infoJson);
                    // The status enum object is stored as it is, not mapped to an integer the way
                    // the setters map their inputs.
                    retJson.put("status", status);
                    if (msg != null) {
                        retJson.put("msg", msg);
                    }
                    retJson.put("type", "onPushStatusUpdate");

                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(retJson);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSnapshotComplete(Bitmap image) {

            }

            @Override
            public void onSetMixTranscodingConfig(int code, String msg) {
                // Carries only code, msg and type, because this SDK callback has no extraInfo
                // bundle.
                JSONObject retJson = new JSONObject();
                try {
                    retJson.put("code", code);
                    if (msg != null) {
                        retJson.put("msg", msg);
                    }
                    retJson.put("type", "onSetMixTranscodingConfig");

                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(retJson);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStatisticsUpdate(V2TXLiveDef.V2TXLivePusherStatistics statistics) {

            }
        });
    }

    /**
     * Only clears pushCallBack. The SDK observer stays attached, and its events are dropped at the
     * null checks inside the observer.
     */
    @JSMethod(uiThread = true)
    public void removeObserver() {
        pushCallBack = null;
    }

    /**
     * Values 0 to 3 select 0, 90, 180 and 270 degrees; any other number gives 0. For example,
     * rotate 2 gives 180. Returns -1 without a pusher.
     */
    @JSMethod(uiThread = false)
    public int setRenderRotation(int rotate) {

        if (livePusher == null) {
            return -1;
        }

        V2TXLiveDef.V2TXLiveRotation rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;

        switch (rotate) {
            case 0:
                rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
                break;
            case 1:
                rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90;
                break;
            case 2:
                rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180;
                break;
            case 3:
                rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270;
                break;
            default:
                break;
        }

        return livePusher.setRenderRotation(rotation);
    }

    /**
     * msg must be non-null. It is turned into bytes with the platform's default charset before it
     * is handed to the SDK with payloadType.
     */
    @JSMethod(uiThread = false)
    public int sendSeiMessage(int payloadType, String msg) {
        if (livePusher == null) {
            return -1;
        }

        return livePusher.sendSeiMessage(payloadType, msg.getBytes());
    }

    /**
     * Returns only the SDK's code for the request. The image itself goes to onSnapshotComplete,
     * which the observer in setObserver leaves empty.
     */
    @JSMethod(uiThread = false)
    public int snapshot() {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.snapshot();
    }

    /**
     * Starts a music track through the pusher's audio effect manager and reports to jsCallback as
     * {type:"onStart", code}, {type:"onProgress", progressMS, durationMS} and {type:"onComplete",
     * code}. Missing keys give an empty path, loopCount 0, ID 0 and publish false.
     */
    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject options, JSCallback jsCallback) {
        if (livePusher == null) {
            return;
        }

        String urlPath = options.containsKey("path") ? options.getString("path") : "";
        int loopCount = options.containsKey("loopCount") ? options.getIntValue("loopCount") : 0;
        int musicId = options.containsKey("ID") ? options.getIntValue("ID") : 0;
        boolean publish = options.containsKey("publish") ? options.getBoolean("publish") : false;

        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(musicId, urlPath);
        audioMusicParam.loopCount = loopCount;
        audioMusicParam.publish = publish;
        // Playback starts before its observer is set, and both are keyed by the same ID. The stop,
        // pause, resume and volume methods below find the track by that ID.
        livePusher.getAudioEffectManager().startPlayMusic(audioMusicParam);

        livePusher.getAudioEffectManager().setMusicObserver(musicId, new TXAudioEffectManager.TXMusicPlayObserver() {

            @Override
            public void onStart(int id, int errCode) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "onStart");
                    json.put("code", errCode);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            // 更新播放进度
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                JSONObject json = new JSONObject();
                try {
                    // The type sent is onProgress, not the name of the SDK method.
                    json.put("type", "onProgress");
                    json.put("progressMS", curPtsMS);
                    json.put("durationMS", durationMS);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(int id, int errCode) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "onComplete");
                    json.put("code", errCode);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ID defaults to 0, so a call without it targets the track that startPlayMusic started without
     * an ID. The same default applies to pause, resume and both per-track volume calls.
     */
    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject options) {
        if (livePusher == null) {
            return;
        }

        int musicId = options.containsKey("ID") ? options.getIntValue("ID") : 0;
        livePusher.getAudioEffectManager().stopPlayMusic(musicId);
    }

    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject options) {
        if (livePusher == null) {
            return;
        }

        int musicId = options.containsKey("ID") ? options.getIntValue("ID") : 0;
        livePusher.getAudioEffectManager().pausePlayMusic(musicId);
    }

    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject options) {
        if (livePusher == null) {
            return;
        }

        int musicId = options.containsKey("ID") ? options.getIntValue("ID") : 0;
        livePusher.getAudioEffectManager().resumePlayMusic(musicId);
    }

    /**
     * A missing volume sends 0 rather than leaving the track's volume as it was.
     */
    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject options) {
        if (livePusher == null) {
            return;
        }

        int musicId = options.containsKey("ID") ? options.getIntValue("ID") : 0;
        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 0;
        livePusher.getAudioEffectManager().setMusicPublishVolume(musicId, volume);
    }

    /**
     * As with the publish volume, a missing ID or volume becomes 0 before the call.
     */
    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject options) {
        if (livePusher == null) {
            return;
        }

        int musicId = options.containsKey("ID") ? options.getIntValue("ID") : 0;
        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 0;
        livePusher.getAudioEffectManager().setMusicPlayoutVolume(musicId, volume);
    }

    /**
     * Applies one volume to all music. A missing key sends 0.
     */
    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject options) {
        if (livePusher == null) {
            return;
        }

        int volume = options.containsKey("volume") ? options.getIntValue("volume") : 0;
        livePusher.getAudioEffectManager().setAllMusicVolume(volume);
    }

    /**
     * style is passed to the beauty manager without being mapped, unlike the enum-mapped setters
     * above.
     */
    @JSMethod(uiThread = true)
    public void setBeautyStyle(int style) {
        if (livePusher == null) {
            return;
        }
        livePusher.getBeautyManager().setBeautyStyle(style);
    }

    /**
     * The level is forwarded without a range check. Like the whiteness and ruddy setters below,
     * nothing is reported back.
     */
    @JSMethod(uiThread = true)
    public void setBeautyLevel(float beautyLevel) {
        if (livePusher == null) {
            return;
        }
        livePusher.getBeautyManager().setBeautyLevel(beautyLevel);
    }

    @JSMethod(uiThread = true)
    public void setWhitenessLevel(float whitenessLevel) {
        if (livePusher == null) {
            return;
        }
        livePusher.getBeautyManager().setWhitenessLevel(whitenessLevel);
    }

    @JSMethod(uiThread = true)
    public void setRuddyLevel(float ruddyLevel) {
        if (livePusher == null) {
            return;
        }
        livePusher.getBeautyManager().setRuddyLevel(ruddyLevel);
    }

    /**
     * Returns -1 without a pusher, otherwise the device manager's code for the switch.
     */
    @JSMethod(uiThread = false)
    public int switchCamera(boolean frontCamera) {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.getDeviceManager().switchCamera(frontCamera);
    }

    /**
     * Returns false both when there is no pusher and when the back camera is active, so the caller
     * cannot tell the two apart here. The argument is not read.
     */
    @JSMethod(uiThread = false)
    public boolean isFrontCamera(boolean fontCamera) {
        if (livePusher == null) {
            return false;
        }
        return livePusher.getDeviceManager().isFrontCamera();
    }

    /**
     * Returns false without a pusher, otherwise the device manager's answer to the torch request.
     */
    @JSMethod(uiThread = false)
    public boolean enableCameraTorch(boolean enable) {
        if (livePusher == null) {
            return false;
        }
        return livePusher.getDeviceManager().enableCameraTorch(enable);

    }

    /**
     * 0 routes audio to the speakerphone, 1 to the earpiece, and any other number keeps the
     * speakerphone. Returns -1 without a pusher.
     */
    @JSMethod(uiThread = false)
    public int setAudioRoute(int route) {
        if (livePusher == null) {
            return -1;
        }

        TXDeviceManager.TXAudioRoute txAudioRoute = TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone;
        switch (route) {
            case 0:
                txAudioRoute = TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone;
                break;
            case 1:
                txAudioRoute = TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece;
            default:
                break;
        }

        return livePusher.getDeviceManager().setAudioRoute(txAudioRoute);
    }

    /**
     * 0 selects auto, 1 media and 2 VOIP; any other number keeps auto. Returns -1 without a
     * pusher.
     */
    @JSMethod(uiThread = false)
    public int setSystemVolumeType(int type) {
        if (livePusher == null) {
            return -1;
        }

        TXDeviceManager.TXSystemVolumeType volumeType = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeAuto;
        switch (type) {
            case 0:
                volumeType = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeAuto;
                break;
            case 1:
                volumeType = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeMedia;
                break;
            case 2:
                volumeType = TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeVOIP;
            default:
                break;
        }

        return livePusher.getDeviceManager().setSystemVolumeType(volumeType);
    }

    /**
     * x and y go to the device manager as given. Returns -1 without a pusher.
     */
    @JSMethod(uiThread = false)
    public int setCameraFocusPosition(int x, int y) {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.getDeviceManager().setCameraFocusPosition(x, y);
    }

    /**
     * Returns -1 as a float without a pusher, otherwise the device manager's maximum ratio. x and
     * y do not take part.
     */
    @JSMethod(uiThread = false)
    public float getCameraZoomMaxRatio(int x, int y) {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.getDeviceManager().getCameraZoomMaxRatio();
    }

    /**
     * Returns -1 without a pusher, otherwise the device manager's result as a float.
     */
    @JSMethod(uiThread = false)
    public float setCameraZoomRatio(float ratio) {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.getDeviceManager().setCameraZoomRatio(ratio);
    }

    /**
     * Returns false without a pusher, the same value as when autofocus is off.
     */
    @JSMethod(uiThread = false)
    public boolean isAutoFocusEnabled() {
        if (livePusher == null) {
            return false;
        }
        return livePusher.getDeviceManager().isAutoFocusEnabled();
    }

    /**
     * Returns -1 without a pusher, otherwise the device manager's code.
     */
    @JSMethod(uiThread = false)
    public int enableCameraAutoFocus(boolean enable) {
        if (livePusher == null) {
            return -1;
        }
        return livePusher.getDeviceManager().enableCameraAutoFocus(enable);
    }

    /**
     * Stops the push, the camera and the microphone of the pusher, if one was created.
     */
    @Override
    public void destroy() {
        // The reference is kept afterwards, so calls made after destroy still reach this stopped
        // pusher until initWithLiveMode replaces it.
        if (livePusher != null) {
            livePusher.stopPush();
            livePusher.stopCamera();
            livePusher.stopMicrophone();
        }
    }
}
