/*
 * Exposes one live-stream pusher to Weex JavaScript as a module: initWithLiveMode creates the
 * pusher, and nearly every other method first checks for it and returns -1, false or nothing while
 * it is absent. Numbers and JSON keys from script are mapped onto the pusher's enums and parameter
 * objects, with a default for each missing key or unknown code, then forwarded to the pusher or to
 * its device, beauty and audio-effect managers. Every method that returns a value runs with
 * uiThread = false so the result reaches script synchronously, and each void method runs on the UI
 * thread. Events come back through callbacks: the push observer built by setObserver reads the
 * shared pushCallBack field, startPlayMusic reports per-track playback, and setRenderView answers
 * once its preview view is bound.
 */
package com.tx.litelivesdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import liteplugin.support.util.TRTCUrlBuilder;

public class LivePusher extends WXSDKEngine.DestroyableModule {
    /**
     * The one pusher all methods share; it is null until initWithLiveMode runs and is replaced
     * with a new object, not reused, on each later call. destroy stops it but leaves the reference
     * set.
     */
    private V2TXLivePusherImpl livePusher;
    /**
     * 接口回调
     */
    private JSCallback pushCallBack;

    /**
     * Stops the push, the camera and the microphone of the pusher, if one was created.
     */
    @Override
    public void destroy() {
        // Also called by initWithLiveMode before it builds a new pusher. The field is not cleared,
        // so after destroy the other methods still reach the stopped pusher instead of returning
        // their not-initialised values.
        if (livePusher != null) {
            livePusher.stopPush();
            livePusher.stopCamera();
            livePusher.stopMicrophone();
        }
    }

    /**
     * 开启摄像头自动对焦
     *
     * @param enable 是否开启摄像头自动对焦
     * @return int 未初始化时返回 -1
     */
    @JSMethod(uiThread = false)
    public int enableCameraAutoFocus(boolean enable){
        // -1 marks only a missing pusher; any other value is whatever the device manager returns.
        if (livePusher == null) {
            return -1;
        }
        // Camera calls go through the pusher's device manager, so they act on the camera state
        // that pusher holds at the moment of the call.
        return livePusher.getDeviceManager().enableCameraAutoFocus(enable);
    }


    /**
     * 开启闪光灯
     *
     * @param enable true:打开闪光灯；false:关闭闪光灯；
     * @return boolean: 开启是否成功
     */
    @JSMethod(uiThread = false)
    public boolean enableCameraTorch(boolean enable){
        // false covers both a missing pusher and a torch request the device manager rejected, so
        // script cannot tell the two cases apart.
        if (livePusher == null) {
            return false;
        }
        return livePusher.getDeviceManager().enableCameraTorch(enable);
    }


    /**
     * 生成 TRTC 的推流地址。
     *
     * @param json JSONObject对象
     *             sdkAppId TRTC 的 sdkAppId
     *             userId 用户 ID
     *             streamId 流 ID
     * @return String
     */
    @JSMethod(uiThread = false)
    public String generateTRTCPushUrl(JSONObject json){
        // Every key is optional and values pass on unchecked, but json itself must not be null,
        // since containsKey is called on it directly. No pusher is needed, so this works before
        // initWithLiveMode.
        String streamId = "";
        if (json.containsKey("streamId")) {
            streamId = json.getString("streamId");
        }
        String userId = "";
        if (json.containsKey("userId")) {
            userId = json.getString("userId");
        }
        int sdkAppId = 0;
        if (json.containsKey("sdkAppId")) {
            // A missing sdkAppId becomes 0; getIntValue also gives 0 when the key is present with
            // a null value.
            sdkAppId = json.getIntValue("sdkAppId");
        }
        // The fourth argument is always 0 here; the layout of the returned URL is decided entirely
        // by TRTCUrlBuilder.
        return TRTCUrlBuilder.buildPushUrl(streamId,userId,sdkAppId,0);
    }

    /**
     * 获取摄像头的最大缩放因子。
     *
     * @param x 未使用
     * @param y 未使用
     * @return float 返回摄像头最大缩放因子，未初始化时返回 -1
     */
    @JSMethod(uiThread = false)
    public float getCameraZoomMaxRatio(int x,int y){
        // x and y only match the call shape from script and are never read; the float -1 signals a
        // missing pusher.
        if (livePusher == null) {
            return -1;
        }
        return livePusher.getDeviceManager().getCameraZoomMaxRatio();
    }

    /**
     * 初始化实例
     *
     * @param json JSONObject对象
     *             liveMode 直播类型 0: RTMP 协议<br> 1: RTC 协议
     */
    @JSMethod(uiThread = true)
    public void initWithLiveMode(JSONObject json){
        // liveMode 0 or a missing key gives RTMP and 1 gives RTC; any other number, such as 2,
        // matches neither branch and keeps the RTMP default set here.
        V2TXLiveDef.V2TXLiveMode mode = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP;
        int index = 0;
        if (json.containsKey("liveMode")) {
            index = json.getIntValue("liveMode");
        }
        if (index == 0) {
            mode  = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP;
        } else if (index == 1) {
            mode  = V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC;
        }
        // Stops any earlier instance, as destroy does, and replaces it. The new pusher starts with
        // no observer and no render view from this module.
        destroy();
        // The new pusher is bound to the Weex instance's context. Settings made on the old one
        // (quality, mirror, beauty, render view) do not carry over, so script has to apply them
        // again after re-initialising.
        livePusher = new V2TXLivePusherImpl(mWXSDKInstance.getContext(),mode);
    }


    /**
     * 查询摄像头自动对焦是否开启。
     *
     * @return boolean 是否开启摄像头自动对焦
     */
    @JSMethod(uiThread = false)
    public boolean isAutoFocusEnabled() {
        // false here also stands for a missing pusher, which reads the same as autofocus being
        // off.
        if(livePusher == null){
            return false;
        }
        return livePusher.getDeviceManager().isAutoFocusEnabled();
    }

    /**
     * 查询当前摄像头是否为前置摄像头。
     *
     * @param front 未使用
     * @return boolean 是否是前置摄像头
     */
    @JSMethod(uiThread = false)
    public boolean isFrontCamera(boolean front){
        // The front argument is ignored; the answer comes only from the device manager's current
        // camera.
        if(livePusher == null){
            return false;
        }
        return livePusher.getDeviceManager().isFrontCamera();
    }

    /**
     * 停止推送音频。
     *
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int pauseAudio(){
        // Pairs with resumeAudio; -1 only means no pusher exists, other codes come from the
        // pusher.
        if (livePusher == null) {
            return -1;
        }
        return livePusher.pauseAudio();
    }

    /**
     * 暂停播放指定音效。
     *
     * @param json JSONObject对象
     *             ID 音效 ID。
     */
    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject json){
        if (livePusher == null) {
            return;
        }
        // A missing ID falls back to 0, so a call without an ID acts on the track that
        // startPlayMusic started with ID 0.
        int ID = 0;
        if (json.containsKey("ID")) {
            ID = json.getIntValue("ID");
        }
        livePusher.getAudioEffectManager().pausePlayMusic(ID);
    }

    /**
     * 停止推送视频画面。
     *
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int pauseVideo(){
        // Pairs with resumeVideo; the same -1 convention for a missing pusher applies.
        if (livePusher == null) {
            return -1;
        }
        return livePusher.pauseVideo();
    }

    /**
     * 移除观察者
     */
    @JSMethod(uiThread = true)
    public void removeObserver() {
         // Only clears the field. The observer installed by setObserver stays registered with the
         // pusher but drops each event, because every forwarding handler checks pushCallBack for
         // null first; a later setObserver fills the field again and events resume.
         pushCallBack = null;
    }

    /**
     * 恢复推送音频
     *
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int resumeAudio(){
        if (livePusher == null) {
            return -1;
        }
        // Undoes pauseAudio; calling it without an earlier pause just forwards to the pusher.
        return livePusher.resumeAudio();
    }

    /**
     * 恢复播放指定音效。
     *
     * @param json JSONObject对象
     *             ID 音效 ID。
     */
    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject json){
        if (livePusher == null) {
            return;
        }
        // Uses the same ID default of 0 as pausePlayMusic, so both calls must name the same track
        // for resume to undo pause.
        int ID = 0;
        if (json.containsKey("ID")) {
            ID = json.getIntValue("ID");
        }
        livePusher.getAudioEffectManager().resumePlayMusic(ID);
    }


    /**
     * 恢复推送视频画面
     *
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int resumeVideo(){
        if (livePusher == null) {
            return -1;
        }
        // Undoes pauseVideo with the same return convention.
        return livePusher.resumeVideo();
    }


    /**
     * 将 SEI 消息嵌入视频帧
     *
     * @param payloadType SEI 消息所属协议的 PayloadType
     * @param payloadData SEI 消息的内容
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int sendSeiMessage(int payloadType,String payloadData){
        if (livePusher == null) {
            return -1;
        }
        // payloadData must not be null. getBytes() encodes with the platform default charset, so
        // the byte count can exceed the string length for non-ASCII text, for example one CJK
        // character becomes three bytes under UTF-8.
        return livePusher.sendSeiMessage(payloadType, payloadData.getBytes());
    }

    /**
     * 设置全部音乐的本机音量和远端音量大小
     *
     * @param json JSONObject对象
     *             volume 音量大小
     */
    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject json){
        if (livePusher == null) {
            return;
        }
        // A missing volume key yields 0 rather than leaving the volumes unchanged, so a call
        // without volume sets every music volume to 0.
        int volume = 0;
        if (json.containsKey("volume")) {
            volume = json.getIntValue("volume");
        }
        livePusher.getAudioEffectManager().setAllMusicVolume(volume);
    }


    /**
     * 设置音频质量。
     *
     * @param quality 音频质量：语音：0  默认：1  音乐：2
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int setAudioQuality(int quality){
        // Speech is both the starting value and the default branch, so quality 5 or -1 selects
        // speech just as 0 does.
        V2TXLiveDef.V2TXLiveAudioQuality audioQuality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech;
        if (livePusher == null) {
            return -1;
        }
        switch (quality) {
            case 0:
                audioQuality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech;
                break;
            case 1:
                audioQuality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault;
                break;
            case 2:
                audioQuality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityMusic;
                break;
            default:
                audioQuality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech;
        }
        return livePusher.setAudioQuality(audioQuality);
    }


    /**
     * 设置音频路由：扬声器/听筒。
     *
     * @param route 欲设置的音频路由：扬声器：0  听筒：1
     * @return 函数调用结果：0：成功。 非0：失败。
     */
    @JSMethod(uiThread = false)
    public int setAudioRoute(int route){
        if (livePusher == null) {
            return -1;
        }
        // Route 0 and any unknown value, such as 7, select the speakerphone; only 1 selects the
        // earpiece.
        TXDeviceManager.TXAudioRoute audioRoute = TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone;
        switch (route) {
            case 0:
                audioRoute = TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone;
                break;
            case 1:
                audioRoute = TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece;
                break;
            default:
                audioRoute = TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone;
        }
        return livePusher.getDeviceManager().setAudioRoute(audioRoute);
    }


    /**
     * 设置美颜级别。
     *
     * @param beautyLevel 美颜级别
     */
    @JSMethod(uiThread = true)
    public void setBeautyLevel(float beautyLevel){
        if (livePusher == null) {
            return;
        }
        // The float is passed through with no range check.
        livePusher.getBeautyManager().setBeautyLevel(beautyLevel);
    }

    /**
     * 设置美颜风格
     *
     * @param beautyStyle 美颜风格，直接传给美颜管理器
     */
    @JSMethod(uiThread = true)
    public void setBeautyStyle(int beautyStyle){
        if (livePusher == null) {
            return;
        }
        // The integer is forwarded as is, with no mapping to an enum, so its meaning rests with
        // the beauty manager.
        livePusher.getBeautyManager().setBeautyStyle(beautyStyle);
    }

    /**
     * 聚焦和测光。
     *
     * @param x 屏幕上希望被聚焦的点的横坐标
     * @param y 屏幕上希望被聚焦的点的纵坐标
     * @return int 未初始化时返回 -1
     */
    @JSMethod(uiThread = false)
    public int setCameraFocusPosition(int x,int y){
        if (livePusher == null) {
            return -1;
        }
        // x and y are forwarded untouched, so script must supply them in the coordinate space the
        // device manager expects.
        return livePusher.getDeviceManager().setCameraFocusPosition(x, y);
    }


    /**
     * 设置摄像头的缩放因子。
     *
     * @param zoomRatio 缩放因子
     * @return float 设置结果，未初始化时返回 -1
     */
    @JSMethod(uiThread = false)
    public float setCameraZoomRatio(float zoomRatio){
        if (livePusher == null) {
            return -1;
        }
        // zoomRatio is not clamped here; getCameraZoomMaxRatio gives the upper bound script can
        // check first.
        return livePusher.getDeviceManager().setCameraZoomRatio(zoomRatio);
    }


    /**
     * 设置视频滤镜效果
     *
     * @param path 滤镜图片的路径，仅支持 assets 路径。
     */
    @JSMethod(uiThread = true)
    public void setFilter(String path){
        if (livePusher == null) {
            return;
        }
        // path is opened relative to the app's assets, so a file-system path fails to open. On
        // IOException the error is only printed and the current filter stays; try-with-resources
        // closes the stream once decoding ends.
        AssetManager assetManager = mWXSDKInstance.getContext().getAssets();
        try (InputStream stream = assetManager.open(path)) {
            // decodeStream returns null for data it cannot decode, and that null is handed to
            // setFilter as is.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            livePusher.getBeautyManager().setFilter(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置云端的混流转码参数
     *
     * @param json JSONObject对象
     *             liveMixStreamList 直播流的信息
     *             config 音视频参数
     */
    @JSMethod(uiThread = false)
    public int setMixTranscodingConfig(JSONObject json){
        if (livePusher == null) {
            return -1;
        }
        // A missing liveMixStreamList leaves this empty array, so the mix list becomes empty
        // rather than null.
        JSONArray liveMixStreamList = new JSONArray();
        if (json.containsKey("liveMixStreamList")) {
            liveMixStreamList = json.getJSONArray("liveMixStreamList");
        }
        List<JSONObject> array = new ArrayList<>();
        // Each element must be a JSON object; any other value, such as a bare string, throws
        // ClassCastException here and aborts the whole call.
        for (Object s : liveMixStreamList) {
            array.add((JSONObject) s);
        }
        List<V2TXLiveDef.V2TXLiveMixStream> mixStreams = new ArrayList<>();
        for (JSONObject dic : array) {
            // Keys absent from an entry leave the mix stream's own field defaults; present keys
            // overwrite them. Example: {"userId":"a","x":10} sets only userId and x.
            V2TXLiveDef.V2TXLiveMixStream mixStream = new V2TXLiveDef.V2TXLiveMixStream();
            if (dic.containsKey("streamId")) {
                mixStream.streamId = dic.getString("streamId");
            }
            if (dic.containsKey("userId")) {
                mixStream.userId = dic.getString("userId");
            }
            if (dic.containsKey("height")) {
                mixStream.height = dic.getIntValue("height");
            }
            if (dic.containsKey("width")) {
                mixStream.width = dic.getIntValue("width");
            }
            if (dic.containsKey("x")) {
                mixStream.x = dic.getIntValue("x");
            }
            if (dic.containsKey("y")) {
                mixStream.y = dic.getIntValue("y");
            }
            if (dic.containsKey("zOrder")) {
                mixStream.zOrder = dic.getIntValue("zOrder");
            }
            mixStreams.add(mixStream);
        }
        // The stream list takes effect only together with a config object: without a "config" key
        // the built mixStreams list is discarded and null is passed, even if liveMixStreamList had
        // entries.
        if (json.containsKey("config")) {
            V2TXLiveDef.V2TXLiveTranscodingConfig config = new V2TXLiveDef.V2TXLiveTranscodingConfig();
            config.mixStreams = mixStreams;
            JSONObject configDic = json.getJSONObject("config");
            if (configDic.containsKey("videoWidth")) {
                config.videoWidth = configDic.getIntValue("videoWidth");
            }
            if (configDic.containsKey("videoHeight")) {
                config.videoHeight = configDic.getIntValue("videoHeight");
            }
            if (configDic.containsKey("videoBitrate")) {
                config.videoBitrate = configDic.getIntValue("videoBitrate");
            }
            if (configDic.containsKey("videoFramerate")) {
                config.videoFramerate = configDic.getIntValue("videoFramerate");
            }
            if (configDic.containsKey("videoGOP")) {
                config.videoGOP = configDic.getIntValue("videoGOP");
            }
            if (configDic.containsKey("audioSampleRate")) {
                config.audioSampleRate = configDic.getIntValue("audioSampleRate");
            }
            if (configDic.containsKey("audioChannels")) {
                config.audioChannels = configDic.getIntValue("audioChannels");
            }
            if (configDic.containsKey("audioBitrate")) {
                config.audioBitrate = configDic.getIntValue("audioBitrate");
            }
            // The return value reports only the local call; the later result arrives through
            // onSetMixTranscodingConfig on the observer registered by setObserver.
            return livePusher.setMixTranscodingConfig(config);
        } else {
            return livePusher.setMixTranscodingConfig(null);
        }
    }

    /**
     * 设置指定音乐本地音量大小，即主播本地是否能听到该音乐以及听到的音量大小。
     *
     * @param json JSONObject对象
     *             ID 音效 ID。
     *             volume 音量大小
     */
    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject json){
        if (livePusher == null) {
            return;
        }
        int ID = 0;
        if (json.containsKey("ID")) {
            ID = json.getIntValue("ID");
        }
        // ID and volume both fall back to 0 when absent.
        int volume = 0;
        if (json.containsKey("volume")) {
            volume = json.getIntValue("volume");
        }
        livePusher.getAudioEffectManager().setMusicPlayoutVolume(ID,volume);
    }

    /**
     * 设置指定音乐远端音量大小，即主播是否能把指定音乐传到远端，以及传到远端的音量大小。
     *
     * @param json JSONObject对象
     *             ID 音效 ID。
     *             volume 音量大小
     */
    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject json){
        if (livePusher == null) {
            return;
        }
        int ID = 0;
        if (json.containsKey("ID")) {
            ID = json.getIntValue("ID");
        }
        // Same defaults as setMusicPlayoutVolume: a missing ID targets track 0 and a missing
        // volume sends 0.
        int volume = 0;
        if (json.containsKey("volume")) {
            volume = json.getIntValue("volume");
        }
        livePusher.getAudioEffectManager().setMusicPublishVolume(ID,volume);
    }

    /**
     * 设置推流观察者
     */
    @JSMethod(uiThread = true)
    public void setObserver(JSCallback callback){
        // The callback is stored before the null check, so it is kept even without a pusher; it
        // still receives nothing until setObserver runs again after initWithLiveMode, because only
        // this method registers the pusher observer.
        this.pushCallBack = callback;
        if (livePusher == null) {
            return;
        }
        // Handlers read the pushCallBack field when each event fires rather than the callback
        // argument, so removeObserver or a later setObserver changes delivery without registering
        // a new observer.
        livePusher.setObserver(new V2TXLivePusherObserver() {
            /**
             * 推流器连接状态通知
             *
             * @param status 当前 PUSH 状态
             * @param msg status 变更时 msg
             * @param extraInfo extraInfo
             */
            @Override
            public void onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus status,String msg,Bundle extraInfo){
                // Each event becomes one JSON object with a "type" key naming the handler.
                // Example: a status change with an empty Bundle and null msg sends extraInfo {},
                // the status and type "onPushStatusUpdate", with no msg key.
                JSONObject json = new JSONObject();
                JSONObject info = new JSONObject();
                try {
                    // extraInfo must be non-null, since keySet is called on it directly. Each key
                    // is copied in its own try, so a failed put skips that key and the event is
                    // still sent.
                    for(String key: extraInfo.keySet()) {
                        try {
                            info.put(key, extraInfo.get(key));
                        } catch(JSONException e) {
                        }
                    }
                    json.put("extraInfo", info);
                    // The enum object itself is stored, so the form script sees depends on how
                    // fastjson serialises it.
                    json.put("status", status);
                    // msg is left out rather than stored as null, so script has to treat a missing
                    // msg key as no message.
                    if (msg != null) {
                        json.put("msg", msg);
                    }
                    json.put("type", "onPushStatusUpdate");
                    if (pushCallBack != null) {
                        // invokeAndKeepAlive keeps the JS callback usable for later events; a
                        // plain invoke would allow only one call.
                        pushCallBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 推流器错误
             *
             * @param code 错误码 详见 V2TXLiveCode.java
             * @param msg  错误信息
             * @param extraInfo 扩展信息字段
             */
            @Override
            public void onError(int code,String msg,Bundle extraInfo){
                JSONObject json = new JSONObject();
                JSONObject info = new JSONObject();
                try {
                    // Same per-key copy of extraInfo as in onPushStatusUpdate; here a numeric code
                    // takes the place of status.
                    for(String key: extraInfo.keySet()) {
                        try {
                            info.put(key, extraInfo.get(key));
                        } catch(JSONException e) {
                        }
                    }
                    json.put("extraInfo", info);
                    json.put("code", code);
                    if (msg != null) {
                        json.put("msg", msg);
                    }
                    json.put("type", "onError");
                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 推流器警告
             *
             * @param code      警告码 详见 V2TXLiveCode.java
             * @param msg       警告信息
             * @param extraInfo 扩展信息字段
             */
            @Override
            public void onWarning(int code, String msg, Bundle extraInfo){
                JSONObject json = new JSONObject();
                JSONObject info = new JSONObject();
                try {
                    // Warnings use the same object shape as errors and differ only in the "type"
                    // value.
                    for(String key: extraInfo.keySet()) {
                        try {
                            info.put(key, extraInfo.get(key));
                        } catch(JSONException e) {
                        }
                    }
                    json.put("extraInfo", info);
                    json.put("code", code);
                    if (msg != null) {
                        json.put("msg", msg);
                    }
                    json.put("type", "onWarning");
                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 设置云端混流转码的结果
             *
             * @param code      设置结果 0：成功
             * @param msg       设置结果错误信息，有可能为空
             */
            @Override
            public void onSetMixTranscodingConfig(int code,String msg){
                JSONObject json = new JSONObject();
                try {
                    // This event carries no Bundle, so only code, an optional msg and type are
                    // sent.
                    json.put("code", code);
                    if (msg != null) {
                        json.put("msg", msg);
                    }
                    json.put("type", "onSetMixTranscodingConfig");
                    if (pushCallBack != null) {
                        pushCallBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 视频采集的第一帧回调
             */
            @Override
            public void onCaptureFirstVideoFrame(){
            }

            /**
             * 音频采集的第一帧回调
             */
            @Override
            public void onCaptureFirstAudioFrame(){
            }

            /**
             * 麦克风音量大小回调
             *
             * @param volume 音量大小
             */
            @Override
            public void onMicrophoneVolumeUpdate(int volume){
            }

            /**
             * 自定义视频处理回调
             *
             * @param srcFrame 原始的视频帧
             * @param dstFrame 目标视频帧
             * @return int 始终返回 0
             */
            @Override
            public int onProcessVideoFrame(V2TXLiveDef.V2TXLiveVideoFrame srcFrame, V2TXLiveDef.V2TXLiveVideoFrame dstFrame){
                // dstFrame is left untouched and 0 is returned for every frame.
                return 0;
            }

            /**
             * GLContext 创建回调
             */
            @Override
            public void onGLContextCreated(){
            }

            /**
             * GLContext 销毁回调
             */
            @Override
            public void onGLContextDestroyed(){
            }

            /**
             * 快照回调
             *
             * @param image 返回的快照
             */
            @Override
            public void onSnapshotComplete(Bitmap image){
            }

            /**
             * 推流器统计数据回调
             *
             * @param statistics 统计信息
             */
            @Override
            public void onStatisticsUpdate(V2TXLiveDef.V2TXLivePusherStatistics statistics){
            }
        });
    }

    /**
     * 设置本地摄像头预览画面的镜像模式。
     *
     * @param mirrorType 镜像模式：自动：0  开启：1  关闭：2
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int setRenderMirror(int mirrorType){
        if (livePusher == null) {
            return -1;
        }
        // Auto is the starting value and there is no default branch, so any value outside 0 to 2,
        // such as 5, keeps Auto.
        V2TXLiveDef.V2TXLiveMirrorType type = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto;
        switch (mirrorType) {
            case 0:
                type = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto;
                break;
            case 1:
                type = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeEnable;
                break;
            case 2:
                type = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeDisable;
                break;
        }
        return livePusher.setRenderMirror(type);
    }


    /**
     * 设置本地摄像头预览画面的顺时针旋转角度。
     *
     * @param rotationType 顺时针旋转的角度: 0度：0  90度：1  180度：2  270度：3
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int setRenderRotation(int rotationType){
        if (livePusher == null) {
            return -1;
        }
        // Codes count quarter turns clockwise; unknown values such as 4 or -1 keep the 0-degree
        // start.
        V2TXLiveDef.V2TXLiveRotation type = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
        switch (rotationType) {
            case 0:
                type = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
                break;
            case 1:
                type = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90;
                break;
            case 2:
                type = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180;
                break;
            case 3:
                type = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270;
                break;
        }
        return livePusher.setRenderRotation(type);
    }

    /**
     * 设置预览View。View 就绪后通过 callback 通知。
     *
     * @param componentId componentId
     */
    @JSMethod(uiThread = true)
    public void setRenderView(String componentId,JSCallback callback){
        // Without a pusher no component observer is installed and the callback never fires.
        if (livePusher == null) {
            return;
        }
        // componentId names a component of this Weex instance; before it is rendered the lookup
        // is null and only the observer below can bind it.
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), componentId);
        // The observer is set on the whole instance, not on this component. Only the
        // TXCloudVideoView of the component named by componentId is bound when it is created later.
        mWXSDKInstance.setComponentObserver(new ComponentObserver() {
            @Override
            public void onCreate(WXComponent wxComponent) {

            }
            @Override
            public void onViewCreated(WXComponent wxComponent, View view) {
                // Binds only when the created view's ref equals componentId and the view is a
                // TXCloudVideoView; a view of another type for the same ref is skipped with no
                // reply.
                if (componentId.equals(wxComponent.getRef()) && view instanceof TXCloudVideoView) {
                    // The field is read when the view appears, so if initWithLiveMode replaced the
                    // pusher in the meantime the new one receives the view.
                    if (livePusher != null) {
                        livePusher.setRenderView((TXCloudVideoView)view);
                        JSONObject json = new JSONObject();
                        json.put("code", 0);
                        json.put("type", "setRenderView");
                        if (callback != null) {
                            // invoke releases the JS callback after one call; code 0 is the only
                            // result ever sent, and a failed bind shows up only as no reply.
                            callback.invoke(json);
                        }
                    }
                }
            }

            @Override
            public void onPreDestory(WXComponent wxComponent) {

            }
        });
        // An already-rendered component is bound at once below; a missing component or a host view
        // of another type returns here and leaves binding to the observer.
        if (component == null || !(component.getHostView() instanceof TXCloudVideoView)) {
            return;
        }
        if (livePusher != null) {
            // Same binding and reply as in onViewCreated; the component observer set above stays
            // installed after this immediate bind.
            livePusher.setRenderView((TXCloudVideoView)component.getHostView());
            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("type", "setRenderView");
            if (callback != null) {
                callback.invoke(json);
            }
        }
    }



    /**
     * 设置红润等级。
     *
     * @param ruddyLevel 红润级别
     */
    @JSMethod(uiThread = true)
    public void setRuddyLevel(float ruddyLevel){
        if (livePusher == null) {
            return;
        }
        // The float is passed through with no range check, like the other beauty levels.
        livePusher.getBeautyManager().setRuddyLevel(ruddyLevel);
    }

    /**
     * 设置系统音量类型：媒体音量和通话音量。
     *
     * @param type 自动：0  媒体音量：1  通话音量：2
     * @return 函数调用结果：0：成功。 非0：失败。
     */
    @JSMethod(uiThread = false)
    public int setSystemVolumeType(int type){
        if (livePusher == null) {
            return -1;
        }
        // Auto is both the start and the fallback: a type of 3 or -1 keeps it.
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
                break;
        }
        return livePusher.getDeviceManager().setSystemVolumeType(volumeType);
    }

    /**
     * 设置视频质量。
     *
     * @param json JSONObject对象
     *             resolution 视频分辨率（默认 9）<br> 1: 160x160<br> 2: 270x270<br> 3: 480x480<br> 4: 320x240<br> 5: 480x360<br> 6: 640x480<br> 7: 320x180<br> 8: 480x270<br> 9: 640x360<br> 10: 960x540<br> 11: 1280x720<br> 12: 1920x1080<br>
     *             videoResolutionMode 视频分辨率模式 <br> 0: 横屏模式 <br> 1: 竖屏模式<br>
     *             videoFps 视频帧率<br>
     *             videoBitrate 视频码率, 单位kbps
     * @return 返回值为0时表示调用成功，未初始化时返回 -1
     */
    @JSMethod(uiThread = false)
    public int setVideoQuality(JSONObject json){
        if (livePusher == null) {
            return -1;
        }
        // 640x360 wins twice over: a missing key gives code 9, and a code with no case, such as 0
        // or 13, leaves this initial value.
        V2TXLiveDef.V2TXLiveVideoResolution resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360;
        int videoResolution = 9;
        if (json.containsKey("resolution")) {
            videoResolution = json.getIntValue("resolution");
        }
        switch (videoResolution) {
            case 1:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution160x160;
                break;
            case 2:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution270x270;
                break;
            case 3:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x480;
                break;
            case 4:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution320x240;
                break;
            case 5:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x360;
                break;
            case 6:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x480;
                break;
            case 7:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution320x180;
                break;
            case 8:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution480x270;
                break;
            case 9:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360;
                break;
            case 10:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540;
                break;
            case 11:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720;
                break;
            case 12:
                resolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1920x1080;
                break;
        }
        // The encoder param is built from the resolution first; the optional keys below then
        // overwrite only fields whose keys are present, keeping the constructor's values for the
        // rest.
        V2TXLiveDef.V2TXLiveVideoEncoderParam param = new V2TXLiveDef.V2TXLiveVideoEncoderParam(resolution);
        if (json.containsKey("videoResolutionMode")) {
            int mode = json.getIntValue("videoResolutionMode");
            // Any mode other than 1 selects landscape, so 2 behaves like 0; without the key the
            // param keeps the mode its constructor chose.
            V2TXLiveDef.V2TXLiveVideoResolutionMode resolutionMode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape;
            switch (mode) {
                case 0:
                    resolutionMode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape;
                    break;
                case 1:
                    resolutionMode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;
                    break;
            }
            param.videoResolutionMode = resolutionMode;
        }
        if (json.containsKey("videoFps")) {
            param.videoFps = json.getIntValue("videoFps");
        }
        if (json.containsKey("videoBitrate")) {
            // The bitrate is taken as given, with no check against the chosen resolution or frame
            // rate.
            param.videoBitrate = json.getIntValue("videoBitrate");
        }
        return livePusher.setVideoQuality(param);
    }


    /**
     * 给预览添加水印
     *
     * @param json JSONObject对象
     *             waterMark 水印图片，仅支持 assets 路径
     *             x 水印的左上角 x 坐标
     *             y 水印的左上角 y 坐标
     *             scale 水印图片的缩放系数，默认 1
     */
    @JSMethod(uiThread = false)
    public int setWatermark(JSONObject json){
        if (livePusher == null) {
            return -1;
        }
        String waterMark = "";
        if (json.containsKey("waterMark")) {
            waterMark = json.getString("waterMark");
        }
        // Missing x and y place the watermark at 0, and a missing scale keeps 1.
        float x = 0;
        if (json.containsKey("x")) {
            x = json.getFloat("x");
        }
        float y = 0;
        if (json.containsKey("y")) {
            y = json.getFloat("y");
        }
        float scale = 1;
        if (json.containsKey("scale")) {
            scale = json.getFloat("scale");
        }
        // Same asset-only path handling as setFilter, except that an IOException returns -1, the
        // same value as a missing pusher.
        AssetManager assetManager = mWXSDKInstance.getContext().getAssets();
        try (InputStream stream = assetManager.open(waterMark)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // The result is returned from inside the try; try-with-resources closes the stream
            // after setWatermark returns.
            return livePusher.setWatermark(bitmap,x,y,scale);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 设置美白等级。
     *
     * @param beautyLevel 美白级别
     */
    @JSMethod(uiThread = true)
    public void setWhitenessLevel(float beautyLevel){
        if (livePusher == null) {
            return;
        }
        // The value named beautyLevel goes to the whiteness setting, not to setBeautyLevel.
        livePusher.getBeautyManager().setWhitenessLevel(beautyLevel);
    }

    /**
     * 截图操作，结果通过 onSnapshotComplete 回调返回。
     *
     * @return 返回值为0时表示调用成功，未初始化时返回 -1
     */
    @JSMethod(uiThread = false)
    public int snapshot(){
        if (livePusher == null) {
            return -1;
        }
        // 0 here means only that the request was accepted; the image arrives in onSnapshotComplete
        // on the push observer, which passes nothing to script.
        return livePusher.snapshot();
    }

    /**
     * 开启摄像头。
     *
     * @param enable 是否使用前置摄像头
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int startCamera(boolean enable){
        if (livePusher == null) {
            return -1;
        }
        // true selects the front camera. Preview is a separate step: setRenderView binds the view
        // that shows it.
        return livePusher.startCamera(enable);
    }



    /**
     * 开启麦克风采集。
     *
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int startMicrophone(){
        if (livePusher == null) {
            return -1;
        }
        // Audio capture is independent of startCamera; each can start or stop on its own.
        return livePusher.startMicrophone();
    }

    /**
     * 播放音效。
     *
     * @param json JSONObject对象
     *             loopCount 播放次数
     *             publish 是否上行到云端，true：上行；false：不上行，默认为 false
     *             path 音乐文件的路径
     *             ID 音效的ID
     * @param callBack 播放开始、进度和结束的回调
     */
    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject json,JSCallback callBack){
        if (livePusher == null) {
            return;
        }
        String path = "";
        if (json.containsKey("path")) {
            path = json.getString("path");
        }
        // Missing loopCount and ID become 0 and a missing publish stays false.
        int loopCount = 0;
        if (json.containsKey("loopCount")) {
            loopCount = json.getIntValue("loopCount");
        }
        int ID = 0;
        if (json.containsKey("ID")) {
            ID = json.getIntValue("ID");
        }
        boolean publish = false;
        if (json.containsKey("publish")) {
            publish = json.getBoolean("publish");
        }
        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(ID,path);
        param.loopCount = loopCount;
        param.publish = publish;
        livePusher.getAudioEffectManager().startPlayMusic(param);
        // The observer is registered under the same ID the track was started with, so events for
        // this track go to the callBack of this call.
        livePusher.getAudioEffectManager().setMusicObserver(ID, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int errCode) {
                JSONObject json = new JSONObject();
                try {
                    // onStart and onComplete send errCode under "code". The id argument is never
                    // included, so script tells tracks apart only by which callBack fires.
                    json.put("type", "onStart");
                    json.put("code", errCode);
                    if (callBack != null) {
                        callBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "onProgress");
                    // Progress is sent as "onProgress" with progressMS and durationMS, for example
                    // 1500 and 60000 for 1.5 s into a 60 s track.
                    json.put("progressMS", curPtsMS);
                    json.put("durationMS", durationMS);
                    if (callBack != null) {
                        // invokeAndKeepAlive lets the same callBack take many progress events and
                        // then the completion event.
                        callBack.invokeAndKeepAlive(json);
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
                    if (callBack != null) {
                        callBack.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 开始推流
     *
     * @param json JSONObject对象
     *             url 推流地址
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int startPush(JSONObject json){
        if (livePusher == null) {
            return -1;
        }
        String url = "";
        if (json.containsKey("url")) {
            url = json.getString("url");
        }
        // The URL goes unchecked to the pusher; generateTRTCPushUrl in this module can build one
        // from its keys.
        return livePusher.startPush(url);
    }

    /**
     * 开启虚拟摄像头，该摄像头会采集自己设定的图像数据。
     *
     * @param path 本地图片地址，仅支持 assets 路径
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int startVirtualCamera(String path){
        if (livePusher == null) {
            return -1;
        }
        AssetManager assetManager = mWXSDKInstance.getContext().getAssets();
        // Same asset handling as setWatermark: on IOException the error is printed and -1 is
        // returned, matching a missing pusher.
        try (InputStream stream = assetManager.open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            return livePusher.startVirtualCamera(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 关闭摄像头采集。
     *
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int stopCamera(){
        if (livePusher == null) {
            return -1;
        }
        // Camera capture stops here, but the pusher object remains and startCamera can reopen it.
        return livePusher.stopCamera();
    }

    /**
     * 关闭麦克风采集。
     *
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int stopMicrophone(){
        if (livePusher == null) {
            return -1;
        }
        // Stops only microphone capture; music started by startPlayMusic is handled separately
        // through the audio-effect manager.
        return livePusher.stopMicrophone();
    }

    /**
     * 停止播放音效。
     *
     * @param json JSONObject对象
     *             ID 音效的ID
     */
    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject json){
        if (livePusher == null) {
            return;
        }
        int ID = 0;
        if (json.containsKey("ID")) {
            ID = json.getIntValue("ID");
        }
        // A missing ID stops track 0, the same default the other music calls use.
        livePusher.getAudioEffectManager().stopPlayMusic(ID);
    }

    /**
     * 停止推流
     *
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int stopPush(){
        if (livePusher == null) {
            return -1;
        }
        // Stops only the push; camera and microphone keep running until their own stop calls,
        // unlike destroy, which stops all three.
        return livePusher.stopPush();
    }

    /**
     * 关闭虚拟摄像头。
     *
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int stopVirtualCamera(){
        if (livePusher == null) {
            return -1;
        }
        // Ends the image source started by startVirtualCamera.
        return livePusher.stopVirtualCamera();
    }

    /**
     * 切换摄像头
     *
     * @param front 是否切换为前置摄像头
     * @return 返回值为0时表示调用成功，更详细信息可以参考 V2TXLiveCode 的定义。
     */
    @JSMethod(uiThread = false)
    public int switchCamera(boolean front){
        if (livePusher == null) {
            return -1;
        }
        // front is passed through to the device manager; isFrontCamera reads back the camera then
        // in use.
        return livePusher.getDeviceManager().switchCamera(front);
    }

}
