/*
 * Forwards background-music playback events from the audio effect manager to a JavaScript callback
 * as fastjson objects tagged by type. onStart and onComplete carry the error code; onProgress
 * carries the position and duration in milliseconds. The music id is not included.
 * invokeAndKeepAlive keeps the callback usable for the repeated events.
 */
package talsatia.talsatia.live;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;

/**
 * 音乐播放进度回调
 */
public class MusicPlayCallbackBridge implements TXAudioEffectManager.TXMusicPlayObserver {
    public final JSCallback callback;

    /**
     * The manager argument is not stored; only the callback is kept, and a null callback turns
     * every event into a no-op.
     */
    public MusicPlayCallbackBridge(LivePushManager livePushManager, JSCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onComplete(int id, int errCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onComplete");
            jsonObject.put("code", errCode);
            if (callback != null) {
                callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayProgress(int id, long curPtsMS, long durationMS) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "onProgress");
            // progressMS carries curPtsMS, the current playback position.
            jsonObject.put("progressMS", curPtsMS);
            jsonObject.put("durationMS", durationMS);
            if (callback != null) {
                callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(int id, int errCode) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("type", "onStart");
            jsonObject.put("code", errCode);
            if (callback != null) {
                callback.invokeAndKeepAlive(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
