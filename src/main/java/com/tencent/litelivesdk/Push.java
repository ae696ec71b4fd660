/*
 * Wraps one shared live pusher behind a lazily created singleton and exposes its camera, audio,
 * music, recording and push controls as methods that take JSON options and JS callbacks. Most
 * methods reach the pusher through getPusher, so the first Context passed creates it and later
 * contexts are ignored. Cohost mixing runs apart from the pusher: setCohostConfig or
 * cancelCohostConfig store options in instance fields and build a fresh HTTP client and
 * StreamMixturer. On a background thread the mixer then turns stream URLs into stream IDs, builds
 * a JSON mixing request and posts it, signed with the key and a timestamp, retrying on failure.
 * Push events, music progress, recording events and mixing logs reach the script side through
 * invokeAndKeepAlive on stored callbacks, so each callback can be fired many times.
 */
package com.tencent.litelivesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.http.HttpRequests;
import com.tencent.http.HttpResponse;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.utils.TCUtils;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Implements the push listener so that onPushEvent can relay pusher events to the callback stored
 * by setPushListener.
 */
public class Push implements ITXLivePushListener {

    /**
     * Log tag used by the mixing code's Log.e calls.
     */
    protected static final String TAG = TXPush.class.getName();
    /**
     * Last values passed to setVideoQuality; they are stored here and forwarded to the pusher in
     * the same call.
     */
    Integer _quality;
    Boolean _adjustBitrate;
    Boolean _adjustResolution;
    TXLivePushConfig _config;
    /**
     * Null until the first getPusher call and never reset afterwards, so stopPush only stops it
     * and later calls reuse the same pusher.
     */
    TXLivePusher _pusher;
    /**
     * Replaced on every setCohostConfig and cancelCohostConfig call; internalSendRequest skips the
     * HTTP step while this is null.
     */
    protected HttpRequests mHttpRequest = null;
    /**
     * Also replaced on every cohost call, so the main stream ID and the sub stream list of an
     * earlier mixer never carry over into a new request.
     */
    protected Push.StreamMixturer mStreamMixturer = null;
    /**
     * Lazy singleton; getInstance has no locking, so creation assumes calls from a single thread.
     */
    private static Push instance;
    private Context context;
    /**
     * The fields from here through _offsetHeight are written by the cohost methods on the caller's
     * thread and read later by the mixing threads and request builders.
     */
    private Integer _appId;
    private Integer _retryCount;
    private String _key;
    private String _urls;
    private String[] _playUrlArray;
    private Integer _model;
    private String _pushUrl;
    /**
     * Sub stream tile size and its bottom offset for createRequestParam; the defaults are 160x240
     * with a 90 pixel offset.
     */
    private Integer _subWidth;
    private Integer _subHeight;
    private Integer _offsetHeight;
    /**
     * Set by setPushListener, which also registers this object as the listener, so the callback is
     * in place before any event reaches onPushEvent.
     */
    private JSCallback pushCallback;
    private JSCallback videoRecordCallback;

    /**
     * Receives the mixing log line before each send and the server response after it; both cohost
     * methods set it before starting their threads.
     */
    private JSCallback jsCallback;


    /**
     * Values of the "model" option: 0 stacks sub streams over the main picture, 1 puts one PK
     * stream beside it.
     */
    private static final int STREAM_MIX_MODE_JOIN_ANCHOR = 0;
    private static final int STREAM_MIX_MODE_PK = 1;


    public static Push getInstance() {
        if (instance == null) {
            instance = new Push();
        }
        return instance;
    }

    /**
     * The first call stores the context and builds the pusher; every later call returns that same
     * pusher whatever context it is given.
     */
    public TXLivePusher getPusher(Context context) {
        if (_pusher == null) {
            this.context = context;
            _pusher = new TXLivePusher(context);
        }
        return _pusher;
    }

    public boolean isPushing(Context context) {
        TXLivePusher mLivePusher = getPusher(context);
        return mLivePusher.isPushing();
    }

    /**
     * Passes the licenceURL and key option values to the SDK base unchanged.
     */
    public void setLicence(JSONObject options, Context context) {
        String leienceUrl = options.getString("licenceURL");
        String key = options.getString("key");
        TXLiveBase.getInstance().setLicence(context, leienceUrl, key);
    }

    /**
     * Reads the pusher's current config, turns on pure audio push and writes the config back, so
     * the other settings in it are kept.
     */
    public void startMicrophone(Context context) {
        TXLivePusher pusher = getPusher(context);
        TXLivePushConfig config = pusher.getConfig();
        config.enablePureAudioPush(true);
        getPusher(context).setConfig(config);
    }

    /**
     * Uses the singleton's pusher, which is this same object's pusher whenever this object is the
     * singleton.
     */
    public void setPushListener(Context context, JSCallback callback) {
        this.pushCallback = callback;
        getInstance().getPusher(context).setPushListener(this);
    }

    /**
     * Returns the SDK's start result code to the caller unchanged.
     */
    public int startPush(Context context, String url) {
        return getPusher(context).startPusher(url);
    }


    /**
     * The callback is parked in SingletonCallBack so the screen capture activity started below can
     * reach it; "audio" must be present, because its Integer is unboxed to an int.
     */
    public void startScreen(JSONObject options, JSCallback callback, Context context) {
        SingletonCallBack.getInstance().setCallBack(callback);
        String url = options.getString("url");
        int audio = options.getInteger("audio");
        Intent intent = new Intent(context, TCScreenAnchorActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("audio", audio);
        context.startActivity(intent);
    }


    /**
     * All three options are stored in fields before being handed to the pusher.
     */
    public void setVideoQuality(JSONObject options, Context context) {
        //  画面质量
        _quality = options.getInteger("quality");
        _adjustBitrate = options.getBoolean("adjustBitrate");
        _adjustResolution = options.getBoolean("adjustResolution");
        getPusher(context).setVideoQuality(_quality, _adjustBitrate, _adjustResolution);
    }


    // 设置合流配置
    public void setCohostConfig(JSONObject options, JSCallback callback) {
        // A new client and mixer are built on every call, which also empties the sub stream list
        // held by any earlier mixer.
        mHttpRequest = new HttpRequests("http://fcgi.video.qcloud.com/");
        mStreamMixturer = new Push.StreamMixturer();

        _appId = options.getInteger("appId");
        // Number of send attempts in total: 5 means the first send plus up to four retries,
        // because each failure sends again with the count lowered by one until it would reach 0.
        Integer retryCount = 5;
        if (options.containsKey("retryCount")) {
            retryCount = options.getInteger("retryCount");
        }
        _retryCount = retryCount;

        String key = "";
        if (options.containsKey("key")) {
            key = options.getString("key");
        }
        _key = key;


        // Comma-separated play URLs, e.g. "a/s1.flv?t=1,b/s2" gives two entries; without the key
        // the array stays null and the mixer returns without sending anything.
        String urls = "";
        String[] playUrlArray = null;
        if (options.containsKey("urls")) {
            urls = options.getString("urls");
            playUrlArray = urls.split(",");
        }
        _urls = urls;
        _playUrlArray = playUrlArray;

        // Defaults to the sub stream layout when "model" is absent.
        Integer model = STREAM_MIX_MODE_JOIN_ANCHOR;
        if (options.containsKey("model")) {
            model = options.getInteger("model");
        }
        _model = model;

        // Without pushUrl the main stream ID stays empty, and both sendStreamMergeRequest and
        // addPKVideoStream then return without sending.
        String pushUrl = "";
        if (options.containsKey("pushUrl")) {
            pushUrl = options.getString("pushUrl");
            mStreamMixturer.setMainVideoStream(pushUrl);
        }
        _pushUrl = pushUrl;

        Integer subWidth = 160;
        if (options.containsKey("subWidth")) {
            subWidth = options.getInteger("subWidth");
        }
        _subWidth = subWidth;

        Integer subHeight = 240;
        if (options.containsKey("subHeight")) {
            subHeight = options.getInteger("subHeight");
        }
        _subHeight = subHeight;

        Integer offsetHeight = 90;
        if (options.containsKey("offsetHeight")) {
            offsetHeight = options.getInteger("offsetHeight");
        }
        _offsetHeight = offsetHeight;

        jsCallback = callback;

        // requestMergeStream only builds the request body; the HTTP send itself runs on another
        // thread started by internalSendRequest.
        new Thread() {
            @Override
            public void run() {
                super.run();
                requestMergeStream(_retryCount, _playUrlArray, _model);
            }
        }.start();

    }


    // 取消合流配置
    public void cancelCohostConfig(JSONObject options, JSCallback callback) {
        // As in setCohostConfig, the mixer is new, so without pushUrl the cancel request is built
        // with an empty main stream ID.
        mHttpRequest = new HttpRequests("http://fcgi.video.qcloud.com/");
        mStreamMixturer = new Push.StreamMixturer();

        _appId = options.getInteger("appId");
        Integer retryCount = 5;
        if (options.containsKey("retryCount")) {
            retryCount = options.getInteger("retryCount");
        }
        _retryCount = retryCount;

        // When absent, the key from an earlier call stays in place for the signature.
        if (options.containsKey("key")) {
            _key = options.getString("key");
        }

        if (options.containsKey("pushUrl")) {
            String pushUrl = options.getString("pushUrl");
            _pushUrl = pushUrl;
            mStreamMixturer.setMainVideoStream(pushUrl);
        }

        jsCallback = callback;
        new Thread() {
            @Override
            public void run() {
                super.run();
                cancelMergeStream();
            }
        }.start();
    }


    /**
     * ID names the music track; stopPlayMusic, pausePlayMusic, resumePlayMusic and the volume
     * methods act on the same ID, and all of them default it to 0.
     */
    public void startPlayMusic(Context context, JSONObject options, JSCallback callback) {
        String path = "";
        if (options.containsKey("path")) {
            path = options.getString("path");
        }
        // 0 when absent; the value is set on the music parameter unchanged.
        int loopCount = 0;
        if (options.containsKey("loopCount")) {
            loopCount = options.getIntValue("loopCount");
        }

        int ID = 0;
        if (options.containsKey("ID")) {
            ID = options.getIntValue("ID");
        }
        boolean publish = false;
        if (options.containsKey("publish")) {
            publish = options.getBoolean("publish");
        }
        TXAudioEffectManager.AudioMusicParam musicParam = new TXAudioEffectManager.AudioMusicParam(ID, path);
        //设置音乐播放次数
        musicParam.loopCount = loopCount;
        //设置音乐是否随推流发布
        musicParam.publish = publish;
        getPusher(context).getAudioEffectManager().startPlayMusic(musicParam);
        // The observer is attached after playback starts and keyed by the same ID, then forwards
        // each event as JSON whose "type" is onStart, onProgress or onComplete.
        getPusher(context).getAudioEffectManager().setMusicObserver(ID, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int err) {
                //开始播放音乐
                JSONObject jsonResult = new JSONObject();
                try {
                    jsonResult.put("type", "onStart");
                    jsonResult.put("code", err);
                    if (callback != null) {
                        // invokeAndKeepAlive keeps the callback usable, so the same callback can
                        // receive the start, every progress tick and completion.
                        callback.invokeAndKeepAlive(jsonResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                JSONObject jsonResult = new JSONObject();
                try {
                    jsonResult.put("type", "onProgress");
                    // Playback position and total length, both in milliseconds, as the SDK reports
                    // them.
                    jsonResult.put("progressMS", curPtsMS);
                    jsonResult.put("durationMS", durationMS);
                    if (callback != null) {
                        callback.invokeAndKeepAlive(jsonResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(int id, int err) {
                //播放音乐结束
                JSONObject jsonResult = new JSONObject();
                try {
                    jsonResult.put("type", "onComplete");
                    jsonResult.put("code", err);
                    if (callback != null) {
                        callback.invokeAndKeepAlive(jsonResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With no "ID" in the options this stops track 0, the same ID startPlayMusic uses when it is
     * given no ID.
     */
    public void stopPlayMusic(Context context, JSONObject options) {
        int ID = 0;
        if (options.containsKey("ID")) {
            ID = options.getIntValue("ID");
        }
        getPusher(context).getAudioEffectManager().stopPlayMusic(ID);
    }

    public void pausePlayMusic(Context context, JSONObject options) {
        int ID = 0;
        if (options.containsKey("ID")) {
            ID = options.getIntValue("ID");
        }
        getPusher(context).getAudioEffectManager().pausePlayMusic(ID);
    }

    public void resumePlayMusic(Context context, JSONObject options) {
        int ID = 0;
        if (options.containsKey("ID")) {
            ID = options.getIntValue("ID");
        }
        getPusher(context).getAudioEffectManager().resumePlayMusic(ID);
    }

    /**
     * Both the track ID and the volume default to 0 when missing from the options.
     */
    public void setMusicPublishVolume(Context context, JSONObject options) {
        int ID = 0;
        if (options.containsKey("ID")) {
            ID = options.getIntValue("ID");
        }
        int volume = 0;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        getPusher(context).getAudioEffectManager().setMusicPublishVolume(ID, volume);
    }

    public void setMusicPlayoutVolume(Context context, JSONObject options) {
        int ID = 0;
        if (options.containsKey("ID")) {
            ID = options.getIntValue("ID");
        }
        int volume = 0;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        getPusher(context).getAudioEffectManager().setMusicPlayoutVolume(ID, volume);
    }

    /**
     * Sets a single volume for all music tracks; it is 0 when "volume" is absent.
     */
    public void setAllMusicVolume(Context context, JSONObject options) {
        int volume = 0;
        if (options.containsKey("volume")) {
            volume = options.getIntValue("volume");
        }
        getPusher(context).getAudioEffectManager().setAllMusicVolume(volume);
    }


    /**
     * Mode 1 sends only the first URL as a PK stream; any other mode sends every URL as a sub
     * stream.
     */
    private void requestMergeStream(Integer retryCount, final String[] playUrlArray, Integer _model) {
        int mode = _model;
        if (mode == STREAM_MIX_MODE_PK) {
            mStreamMixturer.addPKVideoStream(playUrlArray);
        } else {
            mStreamMixturer.addSubVideoStream(playUrlArray);
        }
    }

    // 停止合流请求
    private void cancelMergeStream() {
        // Null means building the body threw an exception, in which case nothing is sent.
        org.json.JSONObject bodyJSON = mStreamMixturer.createCancelRequestParam();
        if (bodyJSON == null) {
            return;
        }
        // isFirstFire is true, so the first attempt goes out without the two second retry delay.
        mStreamMixturer.internalSendRequest(_retryCount, true, bodyJSON);
    }

    /**
     * Does nothing if no pusher was created; the listener is cleared before stopPusher, so events
     * raised while stopping do not reach onPushEvent.
     */
    public void stopPush() {
        if (_pusher != null) {
            _pusher.stopBGM();
            _pusher.stopCameraPreview(true);
            _pusher.setPushListener(null);
            _pusher.stopPusher();
        }
    }


    public void switchCamera(Context context) {
        getPusher(context).switchCamera();
    }

    public void setMirror(Context context, boolean enable) {
        getPusher(context).setMirror(enable);
    }

    public void setRenderRotation(Context context, int rotation) {
        getPusher(context).setRenderRotation(rotation);
    }

    /**
     * Reports the SDK's boolean result for the torch request back to the caller.
     */
    public void turnOnFlashLight(Context context, boolean torch, JSCallback callback) {
        boolean status = getPusher(context).turnOnFlashLight(torch);
        if (callback != null) {
            callback.invoke(status);
        }
    }

    /**
     * Always reports true, since the zoom call returns nothing to check.
     */
    public void setZoom(Context context, int distance, JSCallback callback) {
        getPusher(context).setZoom(distance);
        if (callback != null) {
            callback.invoke(true);
        }
    }


    public void setFocusPosition(Context context, float x, float y) {
        getPusher(context).setFocusPosition(x, y);
    }


    public void setMusicPitch(Context context, int ID, float pitch) {
        getPusher(context).getAudioEffectManager().setMusicPitch(ID, pitch);
    }

    public void setVoiceReverbType(Context context, int type) {
        // Type 0 is the starting value, so values outside 0 to 7 fall through the switch and keep
        // reverb type 0.
        TXAudioEffectManager.TXVoiceReverbType reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
        switch (type) {
            case 0:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
                break;

            case 1:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1;
                break;

            case 2:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2;
                break;
            case 3:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3;
                break;
            case 4:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4;
                break;
            case 5:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_5;
                break;
            case 6:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6;
                break;
            case 7:
                reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7;
                break;
        }

        getPusher(context).getAudioEffectManager().setVoiceReverbType(reverbType);
    }

    public void setVoiceChangerType(Context context, int type) {
        // Values outside 0 to 11 match no case and keep changer type 0.
        TXAudioEffectManager.TXVoiceChangerType changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0;
        switch (type) {
            case 0:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0;
                break;
            case 1:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_1;
                break;
            case 2:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_2;
                break;
            case 3:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3;
                break;
            case 4:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_4;
                break;
            case 5:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_5;
                break;
            case 6:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_6;
                break;
            case 7:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_7;
                break;
            case 8:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_8;
                break;
            case 9:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_9;
                break;
            case 10:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_10;
                break;
            case 11:
                changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11;
                break;
        }

        getPusher(context).getAudioEffectManager().setVoiceChangerType(changerType);
    }


    /**
     * The listener reads videoRecordCallback when each event fires, so a later call to this method
     * replaces both the callback and the listener.
     */
    public void setVideoRecordListener(Context context, JSCallback cb) {
        videoRecordCallback = cb;
        getPusher(context).setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {

            @Override
            public void onRecordEvent(int event, Bundle param) {
                JSONObject res = new JSONObject();
                try {
                    // Copies each bundle entry into the JSON; an entry that cannot be added is
                    // skipped, and "type" is written after the loop, so it overrides any bundle
                    // key of that name.
                    for (String key : param.keySet()) {
                        try {
                            res.put(key, param.get(key));
                        } catch (JSONException e) {

                        }
                    }
                    res.put("type", "onRecordEvent");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (videoRecordCallback != null) {
                    videoRecordCallback.invokeAndKeepAlive(res);
                }
            }

            @Override
            public void onRecordProgress(long milliSecond) {
                JSONObject res = new JSONObject();
                res.put("progress", milliSecond);
                res.put("type", "onRecordProgress");
                if (videoRecordCallback != null) {
                    videoRecordCallback.invokeAndKeepAlive(res);
                }
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
                JSONObject res = new JSONObject();
                // With a null result only the "type" field is sent.
                if (result != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("retCode", result.retCode);
                    if (result.descMsg != null) {
                        jsonObject.put("descMsg", result.descMsg);
                    }
                    if (result.videoPath != null) {
                        jsonObject.put("videoPath", result.videoPath);
                    }
                    res.put("result", jsonObject);
                }
                res.put("type", "onRecordComplete");
                if (videoRecordCallback != null) {
                    videoRecordCallback.invokeAndKeepAlive(res);
                }
            }
        });
    }

    /**
     * Passes the SDK's start status code straight to the callback.
     */
    public void startRecord(Context context, String path, JSCallback callback) {
        int status = getPusher(context).startRecord(path);
        if (callback != null) {
            callback.invoke(status);
        }
    }

    /**
     * Always reports 0, since stopRecord gives no result to forward.
     */
    public void stopRecord(Context context, JSCallback callback) {
        getPusher(context).stopRecord();
        if (callback != null) {
            callback.invoke(0);
        }
    }


    public void setMute(Context context, boolean mute) {
        getPusher(context).setMute(mute);
    }

    @Override
    public void onPushEvent(int event, Bundle bundle) {
        JSONObject res = new JSONObject();
        try {
            // Same copying as the record events: unaddable entries are skipped and "EvtID" is
            // written last, overriding any bundle key of that name.
            for (String key : bundle.keySet()) {
                try {
                    res.put(key, bundle.get(key));
                } catch (JSONException err) {

                }
            }
            res.put("EvtID", event);
            pushCallback.invokeAndKeepAlive(res);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * Network status updates are received but not forwarded.
     */
    @Override
    public void onNetStatus(Bundle bundle) {
    }

    /**
     * 云通信混流服务类
     */
    private class StreamMixturer {
        /**
         * Starts as ""; resetMergeState sets it to null, and every check treats null and empty
         * alike as "no main stream".
         */
        private String mMainStreamId = "";
        private String mPKStreamId = "";
        /**
         * Vector, because the send thread iterates it for the log line while the mixer may be
         * changing it.
         */
        private Vector<String> mSubStreamIds;
        /**
         * Canvas size used to place sub stream tiles; it stays 540x960 unless
         * setMainVideoStreamResolution is called with positive values.
         */
        private int mMainStreamWidth = 540;
        private int mMainStreamHeight = 960;

        public StreamMixturer() {
            mSubStreamIds = new Vector<>();
        }

        // 设置主流的url
        public void setMainVideoStream(String url) {
            // Stores only the ID part of the URL, e.g. "a/live/abc.flv?x=1" becomes "abc".
            mMainStreamId = getStreamIDByStreamUrl(url);
            Log.e(TAG, "MergeVideoStream: setMainVideoStream " + mMainStreamId);
        }


        /**
         * Non-positive sizes are ignored, leaving the previous canvas size in place.
         */
        public void setMainVideoStreamResolution(int width, int height) {
            if (width > 0 && height > 0) {
                mMainStreamWidth = width;
                mMainStreamHeight = height;
            }
        }

        // 添加副流，同时重新请求混流服务器
        public void addSubVideoStream(String[] playUrlArray) {
            // The guard counts the IDs already held, not the new array: with four or more stored
            // it returns, otherwise the list is replaced wholesale by the new IDs.
            if (mSubStreamIds.size() > 3) {
                return;
            }
            if (playUrlArray == null || playUrlArray.length == 0) {
                return;
            }

            mSubStreamIds.clear();
            for (String playUrl : playUrlArray) {
                // An URL that yields no ID adds a null entry rather than being skipped.
                String subStream = getStreamIDByStreamUrl(playUrl);
                mSubStreamIds.add(subStream);
            }
            sendStreamMergeRequest(_retryCount);

        }

        // 删除一支副流，同时重新请求混流服务器
        public void delSubVideoStream(String playUrl) {
            // Only an ID found in the list triggers a new request, which is sent with a count of
            // 1, so it is tried once without retries.
            String subStream = getStreamIDByStreamUrl(playUrl);
            Log.e(TAG, "MergeVideoStream: delSubVideoStream " + subStream);
            boolean isExist = false;
            for (String str : mSubStreamIds) {
                if (str.equalsIgnoreCase(subStream)) {
                    isExist = true;
                    break;
                }
            }
            if (isExist == true) {
                mSubStreamIds.remove(subStream);
                sendStreamMergeRequest(1);
            }
        }


        // PK流接口
        public void addPKVideoStream(String[] playUrlArray) {
            if (playUrlArray == null || playUrlArray.length == 0) {
                return;
            }

            // Only the first URL is used; the PK ID is stored before the checks below, so it is
            // kept even when sending is skipped.
            mPKStreamId = getStreamIDByStreamUrl(playUrlArray[0]);

            if (mMainStreamId == null || mMainStreamId.length() == 0) {
                return;
            }

            if (mPKStreamId == null || mPKStreamId.length() == 0) {
                return;
            }

            Log.e(TAG, "MergeVideoStream: addPKVideoStream " + mPKStreamId);
            org.json.JSONObject bodyJSON = createPKRequestParam();
            if (bodyJSON == null) {
                return;
            }

            // Uses a fixed count of 5 attempts rather than the configured retry count.
            internalSendRequest(5, true, bodyJSON);

        }

        /**
         * Clearing the PK ID first makes createPKRequestParam build the main-only layout, which is
         * sent once.
         */
        public void delPKVideoStream(String playUrl) {
            mPKStreamId = null;
            if (mMainStreamId != null && mMainStreamId.length() != 0) {
                getStreamIDByStreamUrl(playUrl);
                Log.e(TAG, "MergeVideoStream: delPKStream");
                org.json.JSONObject bodyJSON = createPKRequestParam();

                if (bodyJSON == null) {
                    return;
                }

                internalSendRequest(1, true, bodyJSON);
            }
        }


        // 重置混流状态
        public void resetMergeState() {
            // Restores the same empty state and 540x960 canvas as a new mixer, except that the IDs
            // become null instead of "".
            Log.e(TAG, "MergeVideoStream: resetMergeState");
            mSubStreamIds.clear();
            mMainStreamId = null;
            mPKStreamId = null;
            mMainStreamWidth = 540;
            mMainStreamHeight = 960;
        }

        // 发送混流请求
        private void sendStreamMergeRequest(final int retryCount) {
            // Without a main stream ID there is no session to mix into, so nothing is sent.
            if (mMainStreamId == null || mMainStreamId.length() == 0) {
                return;
            }

            org.json.JSONObject bodyJSON = createRequestParam();
            if (bodyJSON == null) {
                return;
            }

            internalSendRequest(retryCount, true, bodyJSON);
        }


        // 内部用于发送的函数
        private void internalSendRequest(final int retryCount, final boolean isFirstFire, final org.json.JSONObject bodyJSON) {
            new Thread() {
                public void run() {

                    // 重试请求先等待2秒
                    if (!isFirstFire) {
                        try {
                            Thread.sleep(2 * 1000, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // [步骤1]:拼接日志中的流信息
                    String streamStrInLog = "mainStream: " + mMainStreamId;
                    for (int i = 0; i < mSubStreamIds.size(); ++i) {
                        streamStrInLog += " subStream" + i + ": " + mSubStreamIds.get(i);
                    }
                    // [步骤2]:用 _key 和当前时间戳计算MD5签名
                    long now = System.currentTimeMillis() / 1000;
                    String result = null;
                    try {
                        result = TCUtils.getMD5Encryption(String.format("%s%d", _key, now));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // 发送“合流请求”日志
                    String strLog = "" + " send request, " + streamStrInLog + " retryIndex: " + retryCount + "    " + bodyJSON.toString();
                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put("msg", strLog);
                    // jsCallback is called without a null check, so a cohost method must have set
                    // it before any send.
                    jsCallback.invokeAndKeepAlive(jsonResult);
                    Log.e(TAG, strLog);

                    // [步骤3]:真正向云通信后台发送HTTP请求
                    if (mHttpRequest != null) {
                        // 这一步真正去请求腾讯云，然后回调
                        mHttpRequest.mergeStream(_appId, result, bodyJSON,
                                new HttpRequests.OnResponseCallback<HttpResponse.MergeStream>() {
                                    @Override
                                    public void onResponse(int retCode, String retMsg, HttpResponse.MergeStream response) {
                                        // 发送“合流请求响应”日志
                                        String touchDownLog = "recv response, message = " + (response != null ? ("[code = " + response.code + " msg = " + response.message + "code = " + response.merge_code + "]") : "null");
                                        JSONObject jsonResult = new JSONObject();
                                        if (response != null) {
                                            jsonResult.put("msg", response.message);
                                        }
                                        if (response != null) {
                                            jsonResult.put("code", response.code);
                                        }
                                        if (retMsg != null) {
                                            jsonResult.put("message", retMsg);
                                        }

                                        jsCallback.invokeAndKeepAlive(jsonResult);
                                        Log.e(TAG, touchDownLog);
                                        // Success needs both codes to be 0; a null response or any
                                        // nonzero code counts as a failure.
                                        if (response != null && response.code == 0 && response.merge_code == 0) {
                                            return;
                                        }

                                        // [步骤4]: 请求失败时进行一定次数的重试
                                        int newRetryCount = retryCount - 1;
                                        if (newRetryCount > 0) {
                                            // 根据需要再次发起请求
                                            internalSendRequest(newRetryCount, false, bodyJSON);
                                        }
                                    }
                                }
                        );
                    }
                }
            }.start();

        }

        /**
         * The main stream fills layer 1; each sub stream takes the next layer and is placed at the
         * right edge, stacked upward from near the bottom.
         */
        private org.json.JSONObject createRequestParam() {
            org.json.JSONObject finalJSONObject = null;
            try {
                JSONArray videoArray = new JSONArray();

                org.json.JSONObject viedeoParam = new org.json.JSONObject();
                viedeoParam.put("image_layer", 1);

                org.json.JSONObject mainStreamJSON = new org.json.JSONObject();
                mainStreamJSON.put("input_stream_id", mMainStreamId);
                mainStreamJSON.put("layout_params", viedeoParam);
                videoArray.put(mainStreamJSON);

                int subWidth = _subWidth;
                int subHeight = _subHeight;
                int offsetHeight = _offsetHeight;

                // On a canvas smaller than 540x960 the configured sizes are replaced by 120x180
                // with a 60 pixel offset, e.g. a 360x640 canvas puts the first tile at x 240, y
                // 400.
                if (mMainStreamWidth < 540 || mMainStreamHeight < 960) {
                    subWidth = 120;
                    subHeight = 180;
                    offsetHeight = 60;
                }

                // With the defaults on 540x960, x = 540 - 160 = 380 and y = 960 - 240 - 90 = 630.
                int x = mMainStreamWidth - subWidth;
                int y = mMainStreamHeight - subHeight - offsetHeight;



                int i = 0;
                for (String subStreamId : mSubStreamIds) {
                    org.json.JSONObject subItemParams = new org.json.JSONObject();
                    subItemParams.put("image_layer", i + 2);
                    subItemParams.put("image_width", subWidth);
                    subItemParams.put("image_height", subHeight);
                    subItemParams.put("location_x", x);
                    // Each tile sits one tile height above the previous one, e.g. y = 630, 390 and
                    // 150 for the first three default tiles.
                    subItemParams.put("location_y", y - i * subHeight);

                    org.json.JSONObject subStreamJSON = new org.json.JSONObject();
                    subStreamJSON.put("input_stream_id", subStreamId);
                    subStreamJSON.put("layout_params", subItemParams);

                    videoArray.put(subStreamJSON);

                    i += 1;
                }

                org.json.JSONObject paraJSON = new org.json.JSONObject();
                paraJSON.put("app_id", _appId);
                paraJSON.put("interface", "mix_streamv2.start_mix_stream_advanced");
                // Session and output both use the main stream ID, which the cancel and PK requests
                // also use, so they all address the same mixing session.
                paraJSON.put("mix_stream_session_id", mMainStreamId);
                paraJSON.put("output_stream_id", mMainStreamId);
                paraJSON.put("input_stream_list", videoArray);

                org.json.JSONObject interfaceParam = new org.json.JSONObject();
                interfaceParam.put("interfaceName", "Mix_StreamV2");
                interfaceParam.put("para", paraJSON);

                finalJSONObject = new org.json.JSONObject();
                // Timestamp and eventId both hold the same Unix time in seconds.
                finalJSONObject.put("timestamp", System.currentTimeMillis() / 1000);
                finalJSONObject.put("eventId", System.currentTimeMillis() / 1000);
                finalJSONObject.put("interface", interfaceParam);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return finalJSONObject;
        }

        // 构造取消合流的请求体
        private org.json.JSONObject createCancelRequestParam() {
            // The cancel body carries no input list, only the session and output IDs taken from
            // the main stream ID.
            org.json.JSONObject finalJSONObject = null;
            try {
                org.json.JSONObject paraJSON = new org.json.JSONObject();
                paraJSON.put("app_id", _appId);
                paraJSON.put("interface", "mix_streamv2.cancel_mix_stream");
                paraJSON.put("mix_stream_session_id", mMainStreamId);
                paraJSON.put("output_stream_id", mMainStreamId);

                org.json.JSONObject interfaceParam = new org.json.JSONObject();
                interfaceParam.put("interfaceName", "Mix_StreamV2");
                interfaceParam.put("para", paraJSON);

                finalJSONObject = new org.json.JSONObject();
                finalJSONObject.put("timestamp", System.currentTimeMillis() / 1000);
                finalJSONObject.put("eventId", System.currentTimeMillis() / 1000);
                finalJSONObject.put("interface", interfaceParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return finalJSONObject;

        }

        // 构造PK的请求体
        private org.json.JSONObject createPKRequestParam() {
            // Returns null without a main stream, and each caller then skips sending.
            if (mMainStreamId == null || mMainStreamId.length() == 0) {
                return null;
            }

            org.json.JSONObject finalJSONObject = null;
            try {
                JSONArray videoArray = new JSONArray();

                // With a PK stream, layer 1 is a 720x640 entry keyed to the main stream ID, and
                // layers 2 and 3 split it into two 360x640 halves: main on the left at x 0, PK on
                // the right at x 360.
                if (mPKStreamId != null && mPKStreamId.length() > 0) {
                    // 画布层
                    org.json.JSONObject mainStreamParams = new org.json.JSONObject();
                    mainStreamParams.put("image_layer", 1);
                    mainStreamParams.put("input_type", 3);

                    mainStreamParams.put("image_width", 720);
                    mainStreamParams.put("image_height", 640);

                    org.json.JSONObject mainStreamJSON = new org.json.JSONObject();
                    mainStreamJSON.put("input_stream_id", mMainStreamId);
                    mainStreamJSON.put("layout_params", mainStreamParams);
                    videoArray.put(mainStreamJSON);

                    // 主播画面，占左半边
                    org.json.JSONObject mainStreamParams2 = new org.json.JSONObject();
                    mainStreamParams2.put("image_layer", 2);
                    mainStreamParams2.put("image_width", 360);
                    mainStreamParams2.put("image_height", 640);
                    mainStreamParams2.put("location_x", 0);
                    mainStreamParams2.put("location_y", 0);

                    org.json.JSONObject mainStreamJSON2 = new org.json.JSONObject();
                    mainStreamJSON2.put("input_stream_id", mMainStreamId);
                    mainStreamJSON2.put("layout_params", mainStreamParams2);
                    videoArray.put(mainStreamJSON2);

                    // PK连麦用户，占右半边
                    org.json.JSONObject pkStreamParams = new org.json.JSONObject();
                    pkStreamParams.put("image_layer", 3);
                    pkStreamParams.put("image_width", 360);
                    pkStreamParams.put("image_height", 640);
                    pkStreamParams.put("location_x", 360);
                    pkStreamParams.put("location_y", 0);

                    org.json.JSONObject PKStreamJSON = new org.json.JSONObject();
                    PKStreamJSON.put("input_stream_id", mPKStreamId);
                    PKStreamJSON.put("layout_params", pkStreamParams);
                    videoArray.put(PKStreamJSON);

                } else {
                    // Without a PK stream the main stream alone fills layer 1, which returns the
                    // output to a single picture.
                    org.json.JSONObject mainStreamParams2 = new org.json.JSONObject();
                    mainStreamParams2.put("image_layer", 1);

                    org.json.JSONObject mainStreamJSON2 = new org.json.JSONObject();
                    mainStreamJSON2.put("input_stream_id", mMainStreamId);
                    mainStreamJSON2.put("layout_params", mainStreamParams2);
                    videoArray.put(mainStreamJSON2);
                }

                org.json.JSONObject paraJSON = new org.json.JSONObject();
                paraJSON.put("app_id", "");
                paraJSON.put("interface", "mix_streamv2.start_mix_stream_advanced");
                paraJSON.put("mix_stream_session_id", mMainStreamId);
                paraJSON.put("output_stream_id", mMainStreamId);
                paraJSON.put("input_stream_list", videoArray);

                org.json.JSONObject interfaceParam = new org.json.JSONObject();
                interfaceParam.put("interfaceName", "Mix_StreamV2");
                interfaceParam.put("para", paraJSON);

                finalJSONObject = new org.json.JSONObject();
                finalJSONObject.put("timestamp", System.currentTimeMillis() / 1000);
                finalJSONObject.put("eventId", System.currentTimeMillis() / 1000);
                finalJSONObject.put("interface", interfaceParam);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return finalJSONObject;

        }

        // 从流地址中提取流ID
        private String getStreamIDByStreamUrl(String strStreamUrl) {
            // Null or empty input yields null, as does any step below that leaves nothing, e.g.
            // "a/live/" is empty once the path is removed.
            if (strStreamUrl == null || strStreamUrl.length() == 0) {
                return null;
            }

            String strResult = null;
            //1. 去掉参数部分
            int nPosStart = strStreamUrl.indexOf("?");
            if (nPosStart != -1) {
                strResult = strStreamUrl.substring(0, nPosStart);
            } else {
                strResult = strStreamUrl;
            }
            if (strResult == null || strResult.length() == 0) {
                return null;
            }

            //2. 去掉路径部分
            nPosStart = strResult.lastIndexOf("/");
            if (nPosStart != -1) {
                strResult = strResult.substring(nPosStart + 1);
            }

            if (strResult == null || strResult.length() == 0) {
                return null;
            }

            //3. 去掉扩展名
            nPosStart = strResult.indexOf(".");
            // Cuts at the first dot, so "abc.v2.flv" also yields "abc".
            if (nPosStart != -1) {
                strResult = strResult.substring(0, nPosStart);
            }

            if (strResult == null || strResult.length() == 0) {
                return null;
            }

            return strResult;
        }
    }


}
