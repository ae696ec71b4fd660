/*
 * Exposes live-stream pushing to Weex scripts as a module. Its methods read arguments, often from
 * a JSON object with defaults for missing keys, and forward them to the TXLivePusher kept on the
 * object returned by LivePushManager.getInstance(). Most methods first create that pusher under a
 * lock on the manager if it is still null, so script calls work in any order and later calls reuse
 * the same pusher, music and recording state. Script callbacks are stored on the manager or on
 * CallbackHolder before the work that reports to them starts. Co-host mixing settings are copied
 * into manager fields and handed to a background thread, and screen pushing is started in its own
 * activity.
 */
package com.tx.litelivesdk;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import talsatia.talsatia.live.CallbackHolder;
import talsatia.talsatia.live.LivePushManager;
import talsatia.talsatia.live.MixStreamCancelThread;
import talsatia.talsatia.live.MixStreamUpdateThread;
import talsatia.talsatia.live.MusicPlayCallbackBridge;
import talsatia.talsatia.live.RecordCallbackBridge;
import talsatia.talsatia.live.ScreenAnchorActivity;
import txlive.plugin.net.ApiClient;

public class TXPush extends WXSDKEngine.DestroyableModule {

    @Override
    public void destroy() {

    }

    @JSMethod(uiThread = true)
    public void cancelCohostConfig(JSONObject param, JSCallback cb) {
        // Builds a fresh request context on the shared manager: a new ApiClient and an empty
        // PushUrlInfo, which is filled only if pushUrl is given.
        LivePushManager manager = LivePushManager.getInstance();
        manager.apiClient = new ApiClient("http://fcgi.video.qcloud.com/");
        manager.pushUrlInfo = manager.new PushUrlInfo();
        manager.appId = param.getInteger("appId");
        // Retry count falls back to 5 when the script omits it, for example {"appId":1} leaves
        // retryCount at 5.
        manager.retryCount = 5;
        if (param.containsKey("retryCount")) {
            manager.retryCount = param.getInteger("retryCount");
        }
        // Unlike setCohostConfig, a missing key or pushUrl is not reset here, so values left on
        // the manager by an earlier setCohostConfig call stay in effect for the cancel.
        if (param.containsKey("key")) {
            manager.key = param.getString("key");
        }
        if (param.containsKey("pushUrl")) {
            String pushUrl = manager.pushUrl = param.getString("pushUrl");
            manager.pushUrlInfo.parsePushUrl(pushUrl);
        }
        // The callback must be on the manager before the thread starts, since the cancel thread
        // only receives the manager and reports through its fields.
        manager.mixStreamCallback = cb;
        new MixStreamCancelThread(manager).start();
    }

    /**
     * Declared with uiThread false and returns a value, so the script gets the pushing state
     * directly instead of through a callback.
     */
    @JSMethod(uiThread = false)
    public boolean isPublishing() {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        // The boolean comes from a freshly created pusher when none existed yet, which has not
        // started pushing.
        return manager.pusher.isPushing();
    }

    /**
     * Same lookup as isPublishing; both names give the same result from the pusher's isPushing.
     */
    @JSMethod(uiThread = false)
    public boolean isPushing() {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        return manager.pusher.isPushing();
    }

    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject param) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        // A missing ID selects music track 0, the same default that startPlayMusic uses, so
        // scripts that never pass IDs still address the same track.
        int id = param.containsKey("ID") ? param.getIntValue("ID") : 0;
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.getAudioEffectManager().pausePlayMusic(id);
    }

    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject param) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        int id = param.containsKey("ID") ? param.getIntValue("ID") : 0;
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.getAudioEffectManager().resumePlayMusic(id);
    }

    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject param) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        // A missing volume key sets the volume to 0 rather than leaving it unchanged.
        int volume = param.containsKey("volume") ? param.getIntValue("volume") : 0;
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.getAudioEffectManager().setAllMusicVolume(volume);
    }

    /**
     * Every co-host field is reset to a default before the optional key overrides it, so settings
     * from an earlier call never leak into this one.
     */
    @JSMethod(uiThread = true)
    public void setCohostConfig(JSONObject param, JSCallback cb) {
        LivePushManager manager = LivePushManager.getInstance();
        manager.apiClient = new ApiClient("http://fcgi.video.qcloud.com/");
        manager.pushUrlInfo = manager.new PushUrlInfo();
        manager.appId = param.getInteger("appId");
        manager.retryCount = 5;
        if (param.containsKey("retryCount")) {
            manager.retryCount = param.getInteger("retryCount");
        }
        manager.key = "";
        if (param.containsKey("key")) {
            manager.key = param.getString("key");
        }
        // Clearing urls and urlList first means a call without urls leaves urlList null rather
        // than keeping a previous list.
        manager.urls = "";
        manager.urlList = null;
        // "urls" is a comma separated list of streams to mix
        if (param.containsKey("urls")) {
            // Stores the raw string and its split form, for example "s1,s2" gives urlList
            // ["s1","s2"]; an empty string splits into one empty entry.
            manager.urlList = (manager.urls = param.getString("urls")).split(",");
        }
        manager.model = 0;
        if (param.containsKey("model")) {
            manager.model = param.getInteger("model");
        }
        manager.pushUrl = "";
        if (param.containsKey("pushUrl")) {
            String pushUrl = manager.pushUrl = param.getString("pushUrl");
            // Parsing fills the PushUrlInfo created above; without pushUrl that object stays empty
            // and pushUrl stays "".
            manager.pushUrlInfo.parsePushUrl(pushUrl);
        }
        // Default small-window layout is 160 wide, 240 high and offset 90, each replaced only when
        // the matching key is present.
        manager.subWidth = 160;
        if (param.containsKey("subWidth")) {
            manager.subWidth = param.getInteger("subWidth");
        }
        manager.subHeight = 240;
        if (param.containsKey("subHeight")) {
            manager.subHeight = param.getInteger("subHeight");
        }
        manager.offsetHeight = 90;
        if (param.containsKey("offsetHeight")) {
            manager.offsetHeight = param.getInteger("offsetHeight");
        }
        // Set before the update thread starts, since the thread reads the callback from the
        // manager it is given.
        manager.mixStreamCallback = cb;
        new MixStreamUpdateThread(manager).start();
    }

    @JSMethod(uiThread = true)
    public void setFocusPosition(int x, int y) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.setFocusPosition(x, y);
    }

    @JSMethod(uiThread = true)
    public void setLicence(JSONObject param) {
        Context context = mWXSDKInstance.getContext();
        // Licence setup goes straight to TXLiveBase and needs no pusher, so it can be called
        // before anything else.
        String licenceUrl = param.getString("licenceURL");
        String key = param.getString("key");
        TXLiveBase.getInstance().setLicence(context, licenceUrl, key);
    }

    @JSMethod(uiThread = true)
    public void setMirror(boolean isMirror) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.setMirror(isMirror);
    }

    @JSMethod(uiThread = true)
    public void setMusicPitch(int id, float pitch) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.getAudioEffectManager().setMusicPitch(id, pitch);
    }

    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject param) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        // Volume defaults to 0 when absent, so omitting it mutes this track's local playout.
        int volume = 0;
        int id = param.containsKey("ID") ? param.getIntValue("ID") : 0;
        if (param.containsKey("volume")) {
            volume = param.getIntValue("volume");
        }
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        // Changes how loud track id plays on the device; setMusicPublishVolume below sets the
        // level sent in the stream.
        manager.pusher.getAudioEffectManager().setMusicPlayoutVolume(id, volume);
    }

    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject param) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        int volume = 0;
        int id = param.containsKey("ID") ? param.getIntValue("ID") : 0;
        if (param.containsKey("volume")) {
            volume = param.getIntValue("volume");
        }
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.getAudioEffectManager().setMusicPublishVolume(id, volume);
    }

    @JSMethod(uiThread = true)
    public void setMute(boolean mute) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.setMute(mute);
    }

    @JSMethod(uiThread = true)
    public void setPushListener(JSCallback cb) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        // The callback is stored first so that events arriving right after the listener is
        // attached find it on the manager.
        manager.pushCallback = cb;
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        // the manager itself forwards push events to the callback
        manager.pusher.setPushListener(manager);
    }

    @JSMethod(uiThread = true)
    public void setRenderRotation(int rotation) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.setRenderRotation(rotation);
    }

    @JSMethod(uiThread = true)
    public void setVideoQuality(JSONObject param) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        // Values are kept on the manager as well as applied, so the last chosen quality and adjust
        // flags stay readable there.
        manager.videoQuality = param.getInteger("quality");
        manager.adjustBitrate = param.getBoolean("adjustBitrate");
        manager.adjustResolution = param.getBoolean("adjustResolution");
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.setVideoQuality(manager.videoQuality, manager.adjustBitrate, manager.adjustResolution);
    }

    @JSMethod(uiThread = true)
    public void setVideoRecordListener(JSCallback cb) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        // Stored before the bridge is attached, since RecordCallbackBridge is built from the
        // manager and forwards record events to this callback.
        manager.recordCallback = cb;
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.setVideoRecordListener(new RecordCallbackBridge(manager));
    }

    @JSMethod(uiThread = true)
    public void setVoiceChangerType(int type) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        // Numbers 1 to 11 pick the matching changer constant; 0 and any other value, such as -1 or
        // 12, fall through to TXLiveVoiceChangerType_0.
        TXAudioEffectManager.TXVoiceChangerType changerType = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0;
        switch (type) {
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
            default:
                break;
        }
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.getAudioEffectManager().setVoiceChangerType(changerType);
    }

    @JSMethod(uiThread = true)
    public void setVoiceReverbType(int type) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        // Numbers 1 to 7 pick the matching reverb constant; 0 and any other value, such as 8, keep
        // TXLiveVoiceReverbType_0.
        TXAudioEffectManager.TXVoiceReverbType reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
        switch (type) {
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
            default:
                break;
        }
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.getAudioEffectManager().setVoiceReverbType(reverbType);
    }

    @JSMethod(uiThread = true)
    public void setZoom(int zoom, JSCallback cb) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.setZoom(zoom);
        // The callback always receives true once setZoom has been called; it does not reflect
        // whether the zoom level was accepted.
        if (cb != null) {
            cb.invoke(Boolean.TRUE);
        }
    }

    @JSMethod(uiThread = true)
    public void startMicrophone() {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        // The config is read, switched to audio-only push and written back, because changing the
        // object alone is not applied until setConfig is called.
        TXLivePushConfig config = manager.pusher.getConfig();
        config.enablePureAudioPush(true);
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.setConfig(config);
    }

    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject param, JSCallback cb) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        // Defaults when keys are missing: empty path, loopCount 0, track ID 0 and publish false,
        // so the music plays locally without being sent in the stream.
        String path = param.containsKey("path") ? param.getString("path") : "";
        int loopCount = param.containsKey("loopCount") ? param.getIntValue("loopCount") : 0;
        int id;
        if (param.containsKey("ID")) {
            id = param.getIntValue("ID");
        } else {
            id = 0;
        }
        boolean publish = param.containsKey("publish") ? param.getBoolean("publish") : false;
        // The same id is used for the track and for the observer below, which is how playback
        // events are tied to this call's callback.
        TXAudioEffectManager.AudioMusicParam musicParam = new TXAudioEffectManager.AudioMusicParam(id, path);
        musicParam.loopCount = loopCount;
        musicParam.publish = publish;
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.getAudioEffectManager().startPlayMusic(musicParam);
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        // The observer is set after playback starts; MusicPlayCallbackBridge wraps the script
        // callback together with the manager.
        manager.pusher.getAudioEffectManager().setMusicObserver(id, new MusicPlayCallbackBridge(manager, cb));
    }

    /**
     * Runs on the script thread and returns the pusher's start code directly to the script.
     */
    @JSMethod(uiThread = false)
    public int startPush(JSONObject param) {
        // A missing url key is passed on as an empty string, and the pusher's own return code then
        // reports the outcome.
        String url = param.containsKey("url") ? param.getString("url") : "";
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        return manager.pusher.startPusher(url);
    }

    @JSMethod(uiThread = true)
    public void startRecord(String path, JSCallback cb) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        // The record start code is returned through the callback only, since this method itself
        // runs on the UI thread and returns nothing.
        int result = manager.pusher.startRecord(path);
        if (cb != null) {
            cb.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void startScreen(JSONObject param, JSCallback cb) {
        Context context = mWXSDKInstance.getContext();
        // The callback goes into CallbackHolder because the pushing happens in
        // ScreenAnchorActivity, which has no reference to this module.
        CallbackHolder.getInstance().screenCallback = cb;
        String url = param.getString("url");
        int audio = param.getInteger("audio");
        // The stream address and audio flag travel to the activity as intent extras named url and
        // audio.
        Intent intent = new Intent(context, ScreenAnchorActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("audio", audio);
        context.startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject param) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        int id = param.containsKey("ID") ? param.getIntValue("ID") : 0;
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.getAudioEffectManager().stopPlayMusic(id);
    }

    @JSMethod(uiThread = true)
    public void stopPush() {
        // Stopping is left to the manager, and unlike most methods here no pusher is created
        // first.
        LivePushManager.getInstance().stopPushing();
    }

    @JSMethod(uiThread = true)
    public void stopRecord(JSCallback cb) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.stopRecord();
        if (cb != null) {
            // The callback always receives 0 after stopRecord is called, whatever the recorder
            // does.
            cb.invoke(0);
        }
    }

    @JSMethod(uiThread = true)
    public void switchCamera() {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        manager.pusher.switchCamera();
    }

    @JSMethod(uiThread = true)
    public void toggleTorch(boolean status, JSCallback cb) {
        LivePushManager manager = LivePushManager.getInstance();
        Context context = mWXSDKInstance.getContext();
        synchronized (manager) {
            if (manager.pusher == null) {
                manager.pusher = new TXLivePusher(context);
            }
        }
        // The callback gets the value turnOnFlashLight returns, so the script learns whether the
        // torch change took effect.
        boolean turnedOn = manager.pusher.turnOnFlashLight(status);
        if (cb != null) {
            cb.invoke(turnedOn);
        }
    }

}
