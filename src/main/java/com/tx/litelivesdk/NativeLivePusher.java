/*
 * Exposes a live-streaming pusher to Weex JavaScript as a module. Each @JSMethod reads its
 * arguments from a fastjson JSONObject, with a default for every missing key, then calls the
 * single V2TXLivePusherImpl in livePusher or its device, beauty or audio-effect manager. It
 * answers through the JSCallback with a JSONObject whose "type" names the method and, where the
 * SDK returns one, a "code" or value. initWithLiveMode must run first, because every method except
 * initWithLiveMode, generateTRTCPushUrl and removeObserver returns without calling its callback
 * while livePusher is null. Push events reach JS through the callback stored by setObserver, and
 * music events go to the callback given to startPlayMusic.
 */
package com.tx.litelivesdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.audio.TXAudioEffectManager.AudioMusicParam;
import com.tencent.liteav.device.TXDeviceManager.TXAudioRoute;
import com.tencent.liteav.device.TXDeviceManager.TXSystemVolumeType;
import com.tencent.live2.V2TXLiveDef.V2TXLiveAudioQuality;
import com.tencent.live2.V2TXLiveDef.V2TXLiveMirrorType;
import com.tencent.live2.V2TXLiveDef.V2TXLiveMixStream;
import com.tencent.live2.V2TXLiveDef.V2TXLiveMode;
import com.tencent.live2.V2TXLiveDef.V2TXLivePushStatus;
import com.tencent.live2.V2TXLiveDef.V2TXLivePusherStatistics;
import com.tencent.live2.V2TXLiveDef.V2TXLiveRotation;
import com.tencent.live2.V2TXLiveDef.V2TXLiveTranscodingConfig;
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoEncoderParam;
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoFrame;
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoResolution;
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoResolutionMode;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.live2.impl.V2TXLivePusherImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import talsatia.talsatia.live.PusherRenderViewSetter;
import talsatia.talsatia.live.LivePushManager;
import liteplugin.support.util.TRTCUrlBuilder;

public class NativeLivePusher extends WXSDKEngine.DestroyableModule{

    /**
     * The one pusher behind every call. It is null until initWithLiveMode runs, and each later
     * initWithLiveMode replaces it with a new instance rather than reusing it.
     */
    private V2TXLivePusherImpl livePusher;

    /**
     * JS callback for push events. The observer registered in setObserver reads this field each
     * time an event fires. Clearing it in removeObserver therefore silences events without
     * unregistering the observer.
     */
    private JSCallback pushCallBack;

    /**
     * Looks up the render target by the "view" id, or an empty string when absent, through the
     * LivePushManager singleton. It hands the manager a PusherRenderViewSetter holding this pusher
     * and the callback. This method never invokes the callback itself, so any reply comes from
     * that setter.
     */
    @JSMethod(uiThread = true)
    public void setRenderView(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        LivePushManager manager = LivePushManager.getInstance();
        String renderId = val.containsKey("view") ? val.getString("view") : "";
        manager.setRenderView(mWXSDKInstance,renderId,new PusherRenderViewSetter(manager, livePusher, callback));
    }

    /**
     * Stops the push, the camera and the microphone of the pusher, if one was created.
     */
    @Override
    public void destroy() {
        // The pusher is stopped but not released, and livePusher stays set, so methods called
        // after destroy still reach the stopped instance.
        if (livePusher != null) {
            livePusher.stopPush();
            livePusher.stopCamera();
            livePusher.stopMicrophone();
        }
    }


    /**
     * A missing "enable" turns autofocus on. The device manager's int result is returned as
     * "code".
     */
    @JSMethod(uiThread = true)
    public void enableCameraAutoFocus(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        boolean enabled = val.containsKey("enable") ? val.getBoolean("enable") : true;
        int code = livePusher.getDeviceManager().enableCameraAutoFocus(enabled);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "enableCameraAutoFocus");
            callback.invoke(ret);
        }
    }

    /**
     * Unlike the code-returning methods, this replies with the boolean the device manager returns,
     * under "enable", so JS sees the manager's result rather than the requested value. A missing
     * "enable" asks for the torch on.
     */
    @JSMethod(uiThread = true)
    public void enableCameraTorch(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        boolean enable = val.containsKey("enable") ? val.getBoolean("enable") : true;
        boolean enabled = livePusher.getDeviceManager().enableCameraTorch(enable);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("enable", enabled);
            ret.put("type", "enableCameraTorch");
            callback.invoke(ret);
        }
    }

    /**
     * Synchronous: the URL is returned straight to the JS caller, with no callback. Because it
     * never touches livePusher, it works before initWithLiveMode. Missing streamId and userId
     * become empty strings, a missing sdkAppId becomes 0, and the last argument to buildPushUrl is
     * always 0.
     */
    @JSMethod(uiThread = false)
    public String generateTRTCPushUrl(JSONObject val) {
        String streamId = val.containsKey("streamId") ? val.getString("streamId") : "";
        String userId = val.containsKey("userId") ? val.getString("userId") : "";
        int sdkAppId = val.containsKey("sdkAppId") ? val.getIntValue("sdkAppId") : 0;
        return TRTCUrlBuilder.buildPushUrl(streamId, userId, sdkAppId, 0);
    }

    /**
     * Replies with the float maximum zoom under "ratio". The argument object is not read.
     */
    @JSMethod(uiThread = true)
    public void getCameraZoomMaxRatio(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        float ratio = livePusher.getDeviceManager().getCameraZoomMaxRatio();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("ratio", ratio);
            ret.put("type", "getCameraZoomMaxRatio");
            callback.invoke(ret);
        }
    }

    /**
     * Maps "liveMode" 0 to RTMP and 1 to RTC. Any other number, such as 2, and a missing key both
     * leave RTMP. The reply carries only the type, with no code.
     */
    @JSMethod(uiThread = true)
    public void initWithLiveMode(JSONObject val, JSCallback callback) {
        V2TXLiveMode liveMode = V2TXLiveMode.TXLiveMode_RTMP;
        int liveModeI = val.containsKey("liveMode") ? val.getIntValue("liveMode") : 0;
        if (liveModeI == 0) {
            liveMode = V2TXLiveMode.TXLiveMode_RTMP;
        } else if (liveModeI == 1) {
            liveMode = V2TXLiveMode.TXLiveMode_RTC;
        }
        // Each call stops any earlier pusher instance, as destroy does, and replaces it. Settings
        // and the observer applied to the old instance do not carry over.
        destroy();
        // Built on the Weex instance's context. A pusher created here has no observer yet, so
        // setObserver must be called after this call for push events to reach JS.
        livePusher = new V2TXLivePusherImpl(mWXSDKInstance.getContext(), liveMode);

        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "initWithLiveMode");
            callback.invoke(ret);
        }
    }

    /**
     * Replies with the device manager's current autofocus state under "enable". The argument
     * object is not read.
     */
    @JSMethod(uiThread = true)
    public void isAutoFocusEnabled(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        boolean enabled = livePusher.getDeviceManager().isAutoFocusEnabled();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("enable", enabled);
            ret.put("type", "isAutoFocusEnabled");
            callback.invoke(ret);
        }
    }

    /**
     * Replies under "isFrontCamera" with which camera the device manager reports as active.
     */
    @JSMethod(uiThread = true)
    public void isFrontCamera(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        boolean front = livePusher.getDeviceManager().isFrontCamera();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("isFrontCamera", front);
            ret.put("type", "isFrontCamera");
            callback.invoke(ret);
        }
    }

    /**
     * Replies with the pusher's int result as "code". The same pattern holds for resumeAudio,
     * pauseVideo and resumeVideo.
     */
    @JSMethod(uiThread = true)
    public void pauseAudio(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.pauseAudio();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "pauseAudio");
            callback.invoke(ret);
        }
    }

    /**
     * Pauses the music track whose id was given to startPlayMusic; a missing id means 0. The reply
     * has no code.
     */
    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int id = val.containsKey("id") ? val.getIntValue("id") : 0;
        livePusher.getAudioEffectManager().pausePlayMusic(id);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "pausePlayMusic");
            callback.invoke(ret);
        }
    }

    /**
     * Replies with the code from pausing the video stream; the argument object is not read.
     */
    @JSMethod(uiThread = true)
    public void pauseVideo(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.pauseVideo();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "pauseVideo");
            callback.invoke(ret);
        }
    }

    /**
     * Only clears pushCallBack. The first argument is ignored and the observer stays registered on
     * the pusher, dropping events while the field is null. It needs no pusher and always replies.
     */
    @JSMethod(uiThread = true)
    public void removeObserver(JSCallback observerCallBack, JSCallback callback) {
        pushCallBack = null;
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "removeObserver");
            callback.invoke(ret);
        }
    }

    /**
     * Replies with the code from resuming audio; the argument object is not read.
     */
    @JSMethod(uiThread = true)
    public void resumeAudio(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.resumeAudio();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "resumeAudio");
            callback.invoke(ret);
        }
    }

    /**
     * Resumes the track with that id, 0 when absent. The reply has no code.
     */
    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int id = val.containsKey("id") ? val.getIntValue("id") : 0;
        livePusher.getAudioEffectManager().resumePlayMusic(id);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "resumePlayMusic");
            callback.invoke(ret);
        }
    }

    /**
     * Replies with the code from resuming video; the argument object is not read.
     */
    @JSMethod(uiThread = true)
    public void resumeVideo(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.resumeVideo();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "resumeVideo");
            callback.invoke(ret);
        }
    }

    @JSMethod(uiThread = true)
    public void sendSeiMessage(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        // The payload type is read from the key "code", not from a key named after it.
        int payloadType = val.containsKey("code") ? val.getIntValue("code") : 0;
        String data = val.containsKey("msg") ? val.getString("msg") : "";

        // The "msg" string is sent as bytes in the platform default charset, since getBytes is
        // called with no charset. A missing msg sends zero bytes.
        int code = livePusher.sendSeiMessage(payloadType, data.getBytes());
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "sendSeiMessage");
            callback.invoke(ret);
        }
    }

    /**
     * Applies one volume to every music track at once. A missing "volume" sets 0 rather than
     * leaving the level unchanged.
     */
    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int volume = val.containsKey("volume") ? val.getIntValue("volume") : 0;
        livePusher.getAudioEffectManager().setAllMusicVolume(volume);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "setAllMusicVolume");
            callback.invoke(ret);
        }
    }

    /**
     * Maps "quality" 0 to speech, 1 to default and 2 to music. Any other value, or a missing key,
     * gives speech; for example, 5 selects speech.
     */
    @JSMethod(uiThread = true)
    public void setAudioQuality(JSONObject val, JSCallback callback) {
        V2TXLiveAudioQuality quality = V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech;
        if (livePusher == null) return;
        int qualityI = val.containsKey("quality") ? val.getIntValue("quality") : 0;
        if (qualityI == 0) {
            quality = V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech;
        } else if (qualityI == 1) {
            quality = V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault;
        } else if (qualityI == 2) {
            quality = V2TXLiveAudioQuality.V2TXLiveAudioQualityMusic;
        }

        int code = livePusher.setAudioQuality(quality);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "setAudioQuality");
            callback.invoke(ret);
        }
    }

    /**
     * Declared with uiThread false, so Weex does not dispatch it to the UI thread, unlike the
     * other callback methods. Route 1 selects the earpiece; 0, a missing key or any other value
     * selects the speakerphone.
     */
    @JSMethod(uiThread = false)
    public void setAudioRoute(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        TXAudioRoute txAudioRoute = TXAudioRoute.TXAudioRouteSpeakerphone;
        int route = val.containsKey("route") ? val.getIntValue("route") : 0;
        if (route == 0) {
            txAudioRoute = TXAudioRoute.TXAudioRouteSpeakerphone;
        } else if (route == 1) {
            txAudioRoute = TXAudioRoute.TXAudioRouteEarpiece;
        }
        int code = livePusher.getDeviceManager().setAudioRoute(txAudioRoute);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "setAudioRoute");
            callback.invoke(ret);
        }
    }

    /**
     * The level is read as a float, 0 when absent, and passed on unchanged; no range is checked
     * here.
     */
    @JSMethod(uiThread = true)
    public void setBeautyLevel(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        float level = val.containsKey("level") ? val.getFloat("level") : 0;
        livePusher.getBeautyManager().setBeautyLevel(level);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "setBeautyLevel");
            callback.invoke(ret);
        }
    }

    /**
     * The style is read as an int, 0 when absent, and passed to the beauty manager unchanged. The
     * reply has no code.
     */
    @JSMethod(uiThread = true)
    public void setBeautyStyle(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int style = val.containsKey("style") ? val.getIntValue("style") : 0;
        livePusher.getBeautyManager().setBeautyStyle(style);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "setBeautyStyle");
            callback.invoke(ret);
        }
    }

    /**
     * x and y are ints, each 0 when absent, passed to the device manager unchanged.
     */
    @JSMethod(uiThread = true)
    public void setCameraFocusPosition(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int x = val.containsKey("x") ? val.getIntValue("x") : 0;
        int y = val.containsKey("y") ? val.getIntValue("y") : 0;
        int code = livePusher.getDeviceManager().setCameraFocusPosition(x, y);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "setCameraFocusPosition");
            callback.invoke(ret);
        }
    }

    /**
     * Reads the ratio with getIntValue, so it is an int even though getCameraZoomMaxRatio reports
     * a float. A missing ratio sends 0.
     */
    @JSMethod(uiThread = true)
    public void setCameraZoomRatio(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int ratio = val.containsKey("ratio") ? val.getIntValue("ratio") : 0;
        int code = livePusher.getDeviceManager().setCameraZoomRatio(ratio);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "setCameraZoomRatio");
            callback.invoke(ret);
        }
    }

    /**
     * The filter value is a path inside the APK assets. If opening it throws IOException, the
     * stack trace is printed and the callback gets code -1.
     */
    @JSMethod(uiThread = true)
    public void setFilter(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        String filter = val.containsKey("filter") ? val.getString("filter") : "";
        AssetManager assetManager = mWXSDKInstance.getContext().getAssets();
        // Try-with-resources closes the asset stream once the bitmap is decoded and handed on.
        try (InputStream stream = assetManager.open(filter)) {
            // BitmapFactory.decodeStream returns null for data it cannot decode. That null is
            // passed to setFilter unchanged, and the reply is the plain form without a code.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            livePusher.getBeautyManager().setFilter(bitmap);
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("type", "setFilter");
                callback.invoke(ret);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", -1);
                ret.put("type", "setFilter");
                callback.invoke(ret);
            }
        }

    }

    @JSMethod(uiThread = true)
    public void setMixTranscodingConfig(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        // A missing list becomes an empty array. Each element is cast to JSONObject, so a
        // non-object element throws ClassCastException and no reply is sent.
        JSONArray liveMixStreamList = val.containsKey("liveMixStreamList") ? val.getJSONArray("liveMixStreamList") : new JSONArray();
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        for (Object o : liveMixStreamList) {
            arrayList.add((JSONObject) o);
        }
        // Streams are added in input order.
        ArrayList<V2TXLiveMixStream> mixStreams = new ArrayList<>();
        for (JSONObject jsonObject : arrayList) {
            // Each key is copied only when present, and omitted fields keep what the
            // V2TXLiveMixStream constructor set. For example, {"streamId":"a","x":10} yields a
            // stream with streamId "a" and x 10, with default size and zOrder.
            V2TXLiveMixStream v2TXLiveMixStream = new V2TXLiveMixStream();
            if (jsonObject.containsKey("streamId")) {
                v2TXLiveMixStream.streamId = jsonObject.getString("streamId");
            }
            if (jsonObject.containsKey("userId")) {
                v2TXLiveMixStream.userId = jsonObject.getString("userId");
            }
            if (jsonObject.containsKey("height")) {
                v2TXLiveMixStream.height = jsonObject.getIntValue("height");
            }
            if (jsonObject.containsKey("width")) {
                v2TXLiveMixStream.width = jsonObject.getIntValue("width");
            }
            if (jsonObject.containsKey("x")) {
                v2TXLiveMixStream.x = jsonObject.getIntValue("x");
            }
            if (jsonObject.containsKey("y")) {
                v2TXLiveMixStream.y = jsonObject.getIntValue("y");
            }
            if (jsonObject.containsKey("zOrder")) {
                v2TXLiveMixStream.zOrder = jsonObject.getIntValue("zOrder");
            }
            mixStreams.add(v2TXLiveMixStream);
        }
        // The mix is applied only when "config" is present. Without it, the parsed stream list is
        // not passed and setMixTranscodingConfig receives null.
        if (val.containsKey("config")) {
            V2TXLiveTranscodingConfig transcodingConfig = new V2TXLiveTranscodingConfig();
            // The list built above becomes the config's stream list. The output video and audio
            // fields below are likewise copied only when their keys are present.
            transcodingConfig.mixStreams = mixStreams;

            JSONObject config = val.getJSONObject("config");
            if (config.containsKey("videoWidth")) {
                transcodingConfig.videoWidth = config.getIntValue("videoWidth");
            }
            if (config.containsKey("videoHeight")) {
                transcodingConfig.videoHeight = config.getIntValue("videoHeight");
            }
            if (config.containsKey("videoBitrate")) {
                transcodingConfig.videoBitrate = config.getIntValue("videoBitrate");
            }
            if (config.containsKey("videoFramerate")) {
                transcodingConfig.videoFramerate = config.getIntValue("videoFramerate");
            }
            if (config.containsKey("videoGOP")) {
                transcodingConfig.videoGOP = config.getIntValue("videoGOP");
            }
            if (config.containsKey("audioSampleRate")) {
                transcodingConfig.audioSampleRate = config.getIntValue("audioSampleRate");
            }
            if (config.containsKey("audioChannels")) {
                transcodingConfig.audioChannels = config.getIntValue("audioChannels");
            }
            if (config.containsKey("audioBitrate")) {
                transcodingConfig.audioBitrate = config.getIntValue("audioBitrate");
            }

            int code = livePusher.setMixTranscodingConfig(transcodingConfig);
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", code);
                ret.put("type", "setMixTranscodingConfig");
                callback.invoke(ret);
            }
        } else {
            int code = livePusher.setMixTranscodingConfig(null);
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", code);
                ret.put("type", "setMixTranscodingConfig");
                callback.invoke(ret);
            }
        }

    }

    /**
     * Sets the playout volume of one music track by id. Both id and volume default to 0, and the
     * reply has no code.
     */
    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int id = val.containsKey("id") ? val.getIntValue("id") : 0;
        int volume = val.containsKey("volume") ? val.getIntValue("volume") : 0;
        livePusher.getAudioEffectManager().setMusicPlayoutVolume(id, volume);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "setMusicPlayoutVolume");
            callback.invoke(ret);
        }
    }

    /**
     * Same argument handling as setMusicPlayoutVolume, applied to the publish volume of the track.
     */
    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int id = val.containsKey("id") ? val.getIntValue("id") : 0;
        int volume = val.containsKey("volume") ? val.getIntValue("volume") : 0;
        livePusher.getAudioEffectManager().setMusicPublishVolume(id, volume);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "setMusicPublishVolume");
            callback.invoke(ret);
        }
    }

    /**
     * Stores observerCallBack before checking the pusher. With no pusher, the callback is kept but
     * no observer is registered and no reply is sent, so the call must be repeated after
     * initWithLiveMode. Each call registers a fresh anonymous observer on the current pusher.
     */
    @JSMethod(uiThread = true)
    public void setObserver(JSCallback observerCallBack, JSCallback callback) {
        pushCallBack = observerCallBack;
        if (livePusher == null) return;
        // Only onError, onWarning, onPushStatusUpdate and onSetMixTranscodingConfig forward
        // anything. The other overrides are empty, and onProcessVideoFrame returns 0 without
        // touching the frames.
        livePusher.setObserver(new V2TXLivePusherObserver() {
            @Override
            public void onError(int code, String msg, Bundle bundle) {
                JSONObject ret = new JSONObject();
                JSONObject extraInfo = new JSONObject();
                try {
                    // Every Bundle entry is copied into extraInfo. A JSONException on one key
                    // skips just that key, while one anywhere else in the block prints the stack
                    // trace and drops the whole event.
                    for (String key : bundle.keySet()) {
                        try {
                            extraInfo.put(key, bundle.get(key));
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                    ret.put("extraInfo", extraInfo);
                    ret.put("code", code);
                    if (msg != null) {
                        ret.put("msg", msg);
                    }
                    ret.put("type", "onError");
                    // pushCallBack is read when the event fires, not when the observer was built,
                    // so removeObserver takes effect at once. invokeAndKeepAlive keeps the JS
                    // callback usable for later events.
                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(ret);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onWarning(int code, String msg, Bundle bundle) {
                // Same shape as onError, with type "onWarning": extraInfo from the bundle, the
                // code, and msg only when it is non-null.
                JSONObject ret = new JSONObject();
                JSONObject extraInfo = new JSONObject();
                try {
                    for (String key : bundle.keySet()) {
                        try {
                            extraInfo.put(key, bundle.get(key));
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                    ret.put("extraInfo", extraInfo);
                    ret.put("code", code);
                    if (msg != null) {
                        ret.put("msg", msg);
                    }
                    ret.put("type", "onWarning");
                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(ret);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPushStatusUpdate(V2TXLivePushStatus status, String msg, Bundle bundle) {
                // Reports "status" instead of "code". The V2TXLivePushStatus enum value is put
                // into the JSON object as is, so fastjson decides how it is serialized.
                JSONObject ret = new JSONObject();
                JSONObject extraInfo = new JSONObject();
                try {
                    for (String key : bundle.keySet()) {
                        try {
                            extraInfo.put(key, bundle.get(key));
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                    ret.put("extraInfo", extraInfo);
                    ret.put("status", status);
                    if (msg != null) {
                        ret.put("msg", msg);
                    }
                    ret.put("type", "onPushStatusUpdate");
                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(ret);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStatisticsUpdate(V2TXLivePusherStatistics v2TXLivePusherStatistics) {

            }

            // Left empty, so the image produced by snapshot is not forwarded. JS only sees the
            // code returned by the snapshot method.
            @Override
            public void onSnapshotComplete(Bitmap bitmap) {

            }

            @Override
            public void onCaptureFirstAudioFrame() {

            }

            @Override
            public void onCaptureFirstVideoFrame() {

            }

            @Override
            public int onProcessVideoFrame(V2TXLiveVideoFrame v2TXLiveVideoFrame, V2TXLiveVideoFrame v2TXLiveVideoFrame1) {
                return 0;
            }

            @Override
            public void onMicrophoneVolumeUpdate(int i) {

            }

            @Override
            public void onSetMixTranscodingConfig(int code, String msg) {
                // Reports the outcome of setMixTranscodingConfig to the event callback, separate
                // from the immediate code that method replies with. There is no extraInfo here.
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", code);
                    if (msg != null) {
                        ret.put("msg", msg);
                    }
                    ret.put("type", "onSetMixTranscodingConfig");
                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(ret);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGLContextCreated() {

            }

            @Override
            public void onGLContextDestroyed() {

            }
        });
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "setObserver");
            callback.invoke(ret);
        }
    }

    /**
     * Maps 0 to auto, 1 to enable and 2 to disable. Other values and a missing key keep auto.
     */
    @JSMethod(uiThread = true)
    public void setRenderMirror(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int mirrorTypeI = val.containsKey("mirrorType") ? val.getIntValue("mirrorType") : 0;
        V2TXLiveMirrorType mirrorType = V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto;
        if (mirrorTypeI == 0) {
            mirrorType = V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto;
        } else if (mirrorTypeI == 1) {
            mirrorType = V2TXLiveMirrorType.V2TXLiveMirrorTypeEnable;
        } else if (mirrorTypeI == 2) {
            mirrorType = V2TXLiveMirrorType.V2TXLiveMirrorTypeDisable;
        }
        int code = livePusher.setRenderMirror(mirrorType);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "setRenderMirror");
            callback.invoke(ret);
        }
    }

    /**
     * Values 0 to 3 count quarter turns, so 2 selects 180 degrees and 3 selects 270. Anything
     * else, such as 4, stays at 0 degrees.
     */
    @JSMethod(uiThread = true)
    public void setRenderRotation(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        V2TXLiveRotation rotate = V2TXLiveRotation.V2TXLiveRotation0;
        int rotation = val.containsKey("rotation") ? val.getIntValue("rotation") : 0;
        if (rotation == 0) {
            rotate = V2TXLiveRotation.V2TXLiveRotation0;
        } else if (rotation == 1) {
            rotate = V2TXLiveRotation.V2TXLiveRotation90;
        } else if (rotation == 2) {
            rotate = V2TXLiveRotation.V2TXLiveRotation180;
        } else if (rotation == 3) {
            rotate = V2TXLiveRotation.V2TXLiveRotation270;
        }
        int code = livePusher.setRenderRotation(rotate);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "setRenderRotation");
            callback.invoke(ret);
        }
    }

    @JSMethod(uiThread = true)
    public void setRuddyLevel(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        float level = val.containsKey("level") ? val.getFloat("level") : 0;
        livePusher.getBeautyManager().setRuddyLevel(level);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "setRuddyLevel");
            callback.invoke(ret);
        }
    }

    /**
     * The input key "type" holds the volume type, while the reply's "type" names the method, as
     * everywhere else. 1 selects media and 2 VOIP; 0 or any other value selects auto.
     */
    @JSMethod(uiThread = true)
    public void setSystemVolumeType(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int typeI = val.containsKey("type") ? val.getIntValue("type") : 0;
        TXSystemVolumeType type = TXSystemVolumeType.TXSystemVolumeTypeAuto;
        if (typeI == 0) {
            type = TXSystemVolumeType.TXSystemVolumeTypeAuto;
        } else if (typeI == 1) {
            type = TXSystemVolumeType.TXSystemVolumeTypeMedia;
        } else if (typeI == 2) {
            type = TXSystemVolumeType.TXSystemVolumeTypeVOIP;
        }
        int code = livePusher.getDeviceManager().setSystemVolumeType(type);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "setSystemVolumeType");
            callback.invoke(ret);
        }
    }

    /**
     * A missing "resolution" defaults to 9, which gives 640x360. Values 1 to 12 pick a fixed size,
     * while out-of-range numbers such as 0 or 13 fall to the default branch and keep 640x360. For
     * example, resolution 11 with videoResolutionMode 1 yields a 1280x720 encoder in portrait
     * mode.
     */
    @JSMethod(uiThread = true)
    public void setVideoQuality(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        V2TXLiveVideoResolution resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360;
        int resolutionI = val.containsKey("resolution") ? val.getIntValue("resolution") : 9;
        switch (resolutionI) {
            case 1:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution160x160;
                break;
            case 2:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution270x270;
                break;
            case 3:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution480x480;
                break;
            case 4:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution320x240;
                break;
            case 5:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution480x360;
                break;
            case 6:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution640x480;
                break;
            case 7:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution320x180;
                break;
            case 8:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution480x270;
                break;
            case 9:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360;
                break;
            case 10:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540;
                break;
            case 11:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720;
                break;
            case 12:
                resolution = V2TXLiveVideoResolution.V2TXLiveVideoResolution1920x1080;
                break;
            default:
                break;
        }
        // Fps and bitrate are overwritten only when given. Otherwise, whatever the
        // V2TXLiveVideoEncoderParam constructor set for the chosen resolution stays.
        V2TXLiveVideoEncoderParam encoderParam = new V2TXLiveVideoEncoderParam(resolution);
        if (val.containsKey("videoResolutionMode")) {
            // Mode 1 is portrait, and 0 or any other number is landscape. When the key is absent,
            // the field keeps the constructor's value.
            int mode = val.getIntValue("videoResolutionMode");
            V2TXLiveVideoResolutionMode resolutionMode = V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape;
            if (mode == 0) {
                resolutionMode = V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape;
            } else if (mode == 1) {
                resolutionMode = V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;
            }
            encoderParam.videoResolutionMode = resolutionMode;
        }
        if (val.containsKey("videoFps")) {
            encoderParam.videoFps = val.getIntValue("videoFps");
        }
        if (val.containsKey("videoBitrate")) {
            encoderParam.videoBitrate = val.getIntValue("videoBitrate");
        }
        int code = livePusher.setVideoQuality(encoderParam);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "setVideoQuality");
            callback.invoke(ret);
        }
    }

    /**
     * The watermark is an asset path. x and y default to 0 and scale defaults to 1. On IOException
     * the callback gets code -1.
     */
    @JSMethod(uiThread = true)
    public void setWatermark(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        // The key is "waterMark" with a capital M. x, y and scale are passed to the pusher as
        // floats, unchanged.
        String watermark = val.containsKey("waterMark") ? val.getString("waterMark") : "";
        float x = val.containsKey("x") ? val.getFloat("x") : 0;
        float y = val.containsKey("y") ? val.getFloat("y") : 0;
        float scale = val.containsKey("scale") ? val.getFloat("scale") : 1;
        AssetManager assetManager = mWXSDKInstance.getContext().getAssets();

        try (InputStream stream = assetManager.open(watermark)) {
            // As in setFilter, an undecodable asset yields a null bitmap, which is passed on. The
            // reply then carries whatever code the pusher returns.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            int code = livePusher.setWatermark(bitmap, x, y, scale);
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", code);
                ret.put("type", "setWatermark");
                callback.invoke(ret);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", -1);
                ret.put("type", "setWatermark");
                callback.invoke(ret);
            }
        }

    }

    @JSMethod(uiThread = true)
    public void setWhitenessLevel(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        float level = val.containsKey("level") ? val.getFloat("level") : 0;
        livePusher.getBeautyManager().setWhitenessLevel(level);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "setWhitenessLevel");
            callback.invoke(ret);
        }
    }

    /**
     * Replies with the immediate code only; the argument object is not read.
     */
    @JSMethod(uiThread = true)
    public void snapshot(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.snapshot();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "snapshot");
            callback.invoke(ret);
        }
    }

    /**
     * A missing "frontCamera" opens the front camera. The camera is chosen on the pusher itself
     * here, while switchCamera goes through the device manager.
     */
    @JSMethod(uiThread = true)
    public void startCamera(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        boolean isFront = val.containsKey("frontCamera") ? val.getBoolean("frontCamera") : true;
        int code = livePusher.startCamera(isFront);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "startCamera");
            callback.invoke(ret);
        }
    }

    /**
     * Replies with the code from starting the microphone; the argument object is not read.
     */
    @JSMethod(uiThread = true)
    public void startMicrophone(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.startMicrophone();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "startMicrophone");
            callback.invoke(ret);
        }
    }


    /**
     * The callback is never invoked for the call itself. It is kept alive and receives onStart,
     * onProgress and onComplete events for this track. loopCount defaults to 0 and publish to
     * false.
     */
    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject val, JSCallback progressCallback) {
        if (livePusher == null) return;
        String path = val.containsKey("path") ? val.getString("path") : "";
        int loopCount = val.containsKey("loopCount") ? val.getIntValue("loopCount") : 0;
        // The id is read from the key "id", as the pause, resume, stop and volume methods read it.
        int id = val.containsKey("id") ? val.getIntValue("id") : 0;
        boolean publish = val.containsKey("publish") ? val.getBoolean("publish") : false;
        AudioMusicParam audioMusicParam = new AudioMusicParam(id, path);
        audioMusicParam.loopCount = loopCount;
        audioMusicParam.publish = publish;
        // Playback is requested before the observer is attached. The observer is registered under
        // the same id that pause, resume, stop and the volume setters address.
        livePusher.getAudioEffectManager().startPlayMusic(audioMusicParam);
        livePusher.getAudioEffectManager().setMusicObserver(id, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int errCode) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("type", "onStart");
                    ret.put("code", errCode);
                    if (progressCallback != null) {
                        progressCallback.invokeAndKeepAlive(ret);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("type", "onProgress");
                    ret.put("progressMS", curPtsMS);
                    ret.put("durationMS", durationMS);
                    if (progressCallback != null) {
                        progressCallback.invokeAndKeepAlive(ret);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onComplete(int id, int errCode) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("type", "onComplete");
                    ret.put("code", errCode);
                    if (progressCallback != null) {
                        progressCallback.invokeAndKeepAlive(ret);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A missing url is sent as an empty string. The pusher's code is the only report here; later
     * state changes arrive through onPushStatusUpdate, but only if setObserver was called on this
     * pusher.
     */
    @JSMethod(uiThread = true)
    public void startPush(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        String url = val.containsKey("url") ? val.getString("url") : "";
        int code = livePusher.startPush(url);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "startPush");
            callback.invoke(ret);
        }
    }

    /**
     * The virtualImage value is an asset path decoded into a Bitmap. If opening it throws
     * IOException, the callback gets code -1.
     */
    @JSMethod(uiThread = true)
    public void startVirtualCamera(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        String virtualImage = val.containsKey("virtualImage") ? val.getString("virtualImage") : "";
        AssetManager assetManager = mWXSDKInstance.getContext().getAssets();
        try (InputStream stream = assetManager.open(virtualImage)) {
            // An undecodable asset gives a null bitmap, which is passed to startVirtualCamera
            // unchanged.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            int code = livePusher.startVirtualCamera(bitmap);
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", code);
                ret.put("type", "startVirtualCamera");
                callback.invoke(ret);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", -1);
                ret.put("type", "startVirtualCamera");
                callback.invoke(ret);
            }
        }
    }

    /**
     * Stops only the camera; push and microphone keep running.
     */
    @JSMethod(uiThread = true)
    public void stopCamera(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.stopCamera();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "stopCamera");
            callback.invoke(ret);
        }
    }

    /**
     * Stops only the microphone; push and camera keep running.
     */
    @JSMethod(uiThread = true)
    public void stopMicrophone(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.stopMicrophone();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "stopMicrophone");
            callback.invoke(ret);
        }
    }

    /**
     * Stops the track with that id, 0 when absent. The reply has no code.
     */
    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int id = val.containsKey("id") ? val.getIntValue("id") : 0;
        livePusher.getAudioEffectManager().stopPlayMusic(id);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", "stopPlayMusic");
            callback.invoke(ret);
        }
    }

    /**
     * Stops only the push, while camera and microphone keep running, unlike destroy.
     */
    @JSMethod(uiThread = true)
    public void stopPush(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.stopPush();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "stopPush");
            callback.invoke(ret);
        }
    }

    /**
     * Replies with the code from stopping the virtual camera; the argument object is not read.
     */
    @JSMethod(uiThread = true)
    public void stopVirtualCamera(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        int code = livePusher.stopVirtualCamera();
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "stopVirtualCamera");
            callback.invoke(ret);
        }
    }

    /**
     * frontCamera true or absent selects the front camera, and false the back one.
     */
    @JSMethod(uiThread = true)
    public void switchCamera(JSONObject val, JSCallback callback) {
        if (livePusher == null) return;
        boolean front = val.containsKey("frontCamera") ? val.getBoolean("frontCamera") : true;
        int code = livePusher.getDeviceManager().switchCamera(front);
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("code", code);
            ret.put("type", "switchCamera");
            callback.invoke(ret);
        }
    }
}
