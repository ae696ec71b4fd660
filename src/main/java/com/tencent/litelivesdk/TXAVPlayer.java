/*
 * Plays a live stream from JS. The component renders into a TXCloudVideoView host and drives one
 * TXLivePlayer, which is created when that host is initialized and has this component as its
 * listener. Setting the url prop validates the address through checkPlayUrl and starts playback at
 * once, while startPlayWithUrl and startCohostPlay skip that check. One TXLivePlayConfig is
 * rewritten by setCacheStrategy and setConfig and handed to the player after each change. Player
 * events go back to JS as statechange events that carry the event's Bundle entries plus EvtID, and
 * destroying the activity stops playback.
 */
package com.tencent.litelivesdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXAVPlayer extends WXComponent<TXCloudVideoView> implements ITXLivePlayListener{

    private Integer _playModel;
    private Integer _playRotation;
    /**
     * Written by the url prop and read by startPlay and startCohostPlay; startPlayWithUrl neither
     * reads nor changes it.
     */
    private String _url;
    /**
     * Set only inside checkPlayUrl; a failed check leaves the previous value in place.
     */
    private Integer _playType;

    private TXLivePlayer mLivePlayer;
    private JSCallback callback;
    private Boolean _statechange;

    /**
     * Shared by setCacheStrategy and setConfig, so the later call wins for the fields both write:
     * setConfig rewrites all of them, while setCacheStrategy rewrites only auto-adjust and its two
     * bounds.
     */
    private TXLivePlayConfig mPlayConfig;
    private static final float CACHE_TIME_FAST = 1f;
    private static final float CACHE_TIME_SMOOTH = 5f;

    public TXAVPlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public TXAVPlayer(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        return new TXCloudVideoView(context);
    }

    @Override
    protected void onHostViewInitialized(final TXCloudVideoView host) {
        super.onHostViewInitialized(host);
        // The guard keeps one player across repeated host initialisations, so a playing stream and
        // its listener are not replaced.
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(getContext());
            mLivePlayer.setPlayListener(this);
        }
        // Recreated on every call, unlike the player, so later setCacheStrategy calls start from a
        // fresh object rather than from earlier setConfig values.
        mPlayConfig = new TXLivePlayConfig();
    }

    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        if (event.equals("statechange")) {
            _statechange = true;
            return;
        }
    }

    @Override
    public void removeEvent(String event) {
        super.removeEvent(event);
        if (event.equals("statechange")) {
            _statechange = false;
            return;
        }
    }

    @WXComponentProp(name = "url")
    public void setUrl(String value) {
        this._url = value;
        startPlay();
    }

    @WXComponentProp(name = "playModel")
    public void setPlayModel(Integer value) {
        this._playModel = value;
        setRenderMode(value);
    }

    @WXComponentProp(name = "playRotation")
    public void setPlayRotation(Integer value) {
        this._playRotation = value;
        setRenderRotation(value);
    }




    @JSMethod
    public void startPlay() {
        // _playType is set inside checkPlayUrl, so the check must run before startPlay reads it. A
        // "/" path or an http url without .flv or .m3u8 fails the check, as no play type fits it.
        if (checkPlayUrl(_url)) {
            mLivePlayer.setPlayListener(this);
            mLivePlayer.setPlayerView(getHostView());
            mLivePlayer.startPlay(_url,_playType);
        }
    }

    @JSMethod
    public void startPlayWithUrl(String url,int playType){
        mLivePlayer.setPlayListener(this);
        mLivePlayer.setPlayerView(getHostView());
        mLivePlayer.startPlay(url,playType);
    }

    @JSMethod
    public void startCohostPlay() {
        mLivePlayer.setPlayListener(this);
        mLivePlayer.setPlayerView(getHostView());
        // play type 5: low-latency play for co-hosting
        mLivePlayer.startPlay(_url,5);
    }

    // play types: 0 = RTMP live, 1 = FLV live, 3 = HLS
    private boolean checkPlayUrl(final String url) {
        boolean result = true;
        // The do/while(false) lets the empty-url case, and a url that no play type fits, leave
        // early with break.
        do {
            if (TextUtils.isEmpty(url)) {
                result = false;
                break;
            }
            if (url.startsWith("http://") || url.startsWith("https://") ||
                    url.startsWith("rtmp://") || url.startsWith("/")) {
                if (url.startsWith("rtmp://")) {
                    _playType = 0;
                } else if ((url.startsWith("http://") || url.startsWith("https://")) && url.contains(".flv")) {
                    _playType = 1;
                } else if ((url.startsWith("http://") || url.startsWith("https://")) && url.contains(".m3u8")) {
                    _playType = 3;
                } else {
                    result = false;
                    break;
                }
                result = true;
            } else {
                result = false;
            }
        }while (false);
        return result;
    }

    @JSMethod
    public void setRenderRotation(Integer value) {
        if (mLivePlayer != null) {
            mLivePlayer.setRenderRotation(value);
        }
    }

    @JSMethod
    public void setRenderMode(Integer value) {
        if (mLivePlayer != null) {
            mLivePlayer.setRenderMode(value);
        }
    }

    @JSMethod
    public void setCacheStrategy(Integer cacheStrategy) {
        switch (cacheStrategy) {
            case 0:
                //极速
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_FAST);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                mLivePlayer.setConfig(mPlayConfig);
                break;
            case 1:
                //流畅
                mPlayConfig.setAutoAdjustCacheTime(false);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mLivePlayer.setConfig(mPlayConfig);
                break;
            case 2:
                //自动
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                mLivePlayer.setConfig(mPlayConfig);
                break;
            default:
                break;
        }
    }

    @JSMethod
    public void setConfig(JSONObject jsonObject) {
        boolean enableAEC = jsonObject.containsKey("enableAEC")?jsonObject.getBoolean("enableAEC"):false;
        float cacheTime = jsonObject.containsKey("cacheTime")?jsonObject.getFloat("cacheTime"):0;
        boolean bAutoAdjustCacheTime = jsonObject.containsKey("bAutoAdjustCacheTime")?jsonObject.getBoolean("bAutoAdjustCacheTime"):false;
        float maxAutoAdjustCacheTime = jsonObject.containsKey("maxAutoAdjustCacheTime")?jsonObject.getFloat("maxAutoAdjustCacheTime"):5;
        float minAutoAdjustCacheTime = jsonObject.containsKey("minAutoAdjustCacheTime")?jsonObject.getFloat("minAutoAdjustCacheTime"):1;
        int videoBlockThreshold = jsonObject.containsKey("videoBlockThreshold")?jsonObject.getInteger("videoBlockThreshold"):800;
        int connectRetryCount = jsonObject.containsKey("connectRetryCount")?jsonObject.getInteger("connectRetryCount"):3;
        int connectRetryInterval = jsonObject.containsKey("connectRetryInterval")?jsonObject.getInteger("connectRetryInterval"):3;
        boolean enableMessage = jsonObject.containsKey("enableMessage")?jsonObject.getBoolean("enableMessage"):false;
        boolean enableMetaData = jsonObject.containsKey("enableMetaData")?jsonObject.getBoolean("enableMetaData"):false;
        mPlayConfig.enableAEC(enableAEC);
        mPlayConfig.setCacheTime(cacheTime);
        mPlayConfig.setAutoAdjustCacheTime(bAutoAdjustCacheTime);
        mPlayConfig.setMaxAutoAdjustCacheTime(maxAutoAdjustCacheTime);
        mPlayConfig.setMinAutoAdjustCacheTime(minAutoAdjustCacheTime);
        mPlayConfig.setVideoBlockThreshold(videoBlockThreshold);
        mPlayConfig.setConnectRetryCount(connectRetryCount);
        mPlayConfig.setConnectRetryInterval(connectRetryInterval);
        mPlayConfig.setEnableMessage(enableMessage);
        mPlayConfig.setEnableMetaData(enableMetaData);
        mLivePlayer.setConfig(mPlayConfig);
    }

    @JSMethod
    public void stopPlay() {
        if (mLivePlayer != null) {
            mLivePlayer.stopRecord();
            // The listener is cleared before stopping, so no further statechange events reach JS
            // for this stop. Each start attaches it again.
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
    }

    @JSMethod
    public void pause() {
        if (mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    @JSMethod
    public void resume() {
        if (mLivePlayer != null) {
            mLivePlayer.resume();
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        JSONObject jsonParam = new JSONObject();
        try {
            for (String key: param.keySet()) {
                try {
                    jsonParam.put(key, param.get(key));
                } catch (JSONException e) {
                    //ignore
                }
            }
            jsonParam.put("EvtID", event);

            JSONObject jsonResult = new JSONObject();
            jsonResult.put("detail", jsonParam);
            fireEvent("statechange", jsonResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetStatus(Bundle status) {

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        stopPlay();
    }

}
