/*
 * Forwards each JS call on this Weex module to the object returned by Push.getInstance(), which is
 * fetched afresh on every call; the module keeps no state of its own. Return values and
 * JSCallbacks pass through unchanged, and most methods add the Weex instance's Context as an
 * argument. Methods with uiThread = true run on the main thread and return nothing to JS, while
 * startPush, isPublishing and isPushing use uiThread = false so their results come back to JS
 * directly.
 */
package com.tencent.litelivesdk;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class TXPush extends WXSDKEngine.DestroyableModule {

    @JSMethod(uiThread = true)
    public void setPushListener(JSCallback callback) {
        Push.getInstance().setPushListener(mWXSDKInstance.getContext(),callback);
    }

    @JSMethod(uiThread = true)
    public void startMicrophone() {
        Push.getInstance().startMicrophone(mWXSDKInstance.getContext());
    }

    /**
     * A missing url key sends an empty string, and Push's int result is returned to JS unchanged;
     * jsonObject itself must not be null, since containsKey is called on it.
     */
    @JSMethod(uiThread = false)
    public int startPush(JSONObject jsonObject) {
        String url = jsonObject.containsKey("url")?jsonObject.getString("url"):"";
        return Push.getInstance().startPush(mWXSDKInstance.getContext(),url);
    }

    /**
     * Makes the same Push call as isPushing, so both names give the same answer.
     */
    @JSMethod(uiThread = false)
    public boolean isPublishing() {
        return Push.getInstance().isPushing(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = false)
    public boolean isPushing() {
        return Push.getInstance().isPushing(mWXSDKInstance.getContext());
    }

    /**
     * Here and in startScreen and setVideoQuality, the Context is the last argument, unlike in the
     * other forwarders.
     */
    @JSMethod(uiThread = true)
    public void setLicence(JSONObject jsonObject) {
        Push.getInstance().setLicence(jsonObject,mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void startScreen(JSONObject jsonObject,JSCallback callback) {
        Push.getInstance().startScreen(jsonObject,callback,mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void setVideoQuality(JSONObject jsonObject) {
        Push.getInstance().setVideoQuality(jsonObject,mWXSDKInstance.getContext());
    }

    /**
     * setCohostConfig, cancelCohostConfig and stopPush are the only forwarders that pass no
     * Context.
     */
    @JSMethod(uiThread = true)
    public void setCohostConfig(JSONObject jsonObject,JSCallback callback) {
        Push.getInstance().setCohostConfig(jsonObject,callback);
    }

    @JSMethod(uiThread = true)
    public void cancelCohostConfig(JSONObject jsonObject,JSCallback callback) {
        Push.getInstance().cancelCohostConfig(jsonObject,callback);
    }

    @JSMethod(uiThread = true)
    public void stopPush() {
        Push.getInstance().stopPush();
    }

    @JSMethod(uiThread = true)
    public void switchCamera() {
        Push.getInstance().switchCamera(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject jsonObject,JSCallback callback) {
        Push.getInstance().startPlayMusic(mWXSDKInstance.getContext(),jsonObject,callback);
    }

    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject jsonObject) {
        Push.getInstance().stopPlayMusic(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject jsonObject) {
        Push.getInstance().pausePlayMusic(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject jsonObject) {
        Push.getInstance().resumePlayMusic(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject jsonObject) {
        Push.getInstance().setMusicPublishVolume(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject jsonObject) {
        Push.getInstance().setMusicPlayoutVolume(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject jsonObject) {
        Push.getInstance().setAllMusicVolume(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void setMirror(boolean isMirror) {
        Push.getInstance().setMirror(mWXSDKInstance.getContext(),isMirror);
    }

    @JSMethod(uiThread = true)
    public void setRenderRotation(int rotation) {
        Push.getInstance().setRenderRotation(mWXSDKInstance.getContext(),rotation);
    }

    /**
     * The JS name toggleTorch maps to Push.turnOnFlashLight, with isTorch and the callback passed
     * straight through.
     */
    @JSMethod(uiThread = true)
    public void toggleTorch(boolean isTorch,JSCallback callback) {
        Push.getInstance().turnOnFlashLight(mWXSDKInstance.getContext(),isTorch,callback);
    }

    /**
     * Values such as zoom, the focus x and y, and the pitch index reach Push without any check
     * here.
     */
    @JSMethod(uiThread = true)
    public void setZoom(int zoom,JSCallback callback) {
        Push.getInstance().setZoom(mWXSDKInstance.getContext(),zoom,callback);
    }

    @JSMethod(uiThread = true)
    public void setFocusPosition(int x,int y) {
        Push.getInstance().setFocusPosition(mWXSDKInstance.getContext(),x,y);
    }

    @JSMethod(uiThread = true)
    public void setMusicPitch(int index,float val) {
        Push.getInstance().setMusicPitch(mWXSDKInstance.getContext(),index,val);
    }

    /**
     * The index is forwarded as an int without any mapping, so its meaning is defined in Push;
     * setVoiceChangerType works the same way.
     */
    @JSMethod(uiThread = true)
    public void setVoiceReverbType(int index) {
        Push.getInstance().setVoiceReverbType(mWXSDKInstance.getContext(),index);
    }

    @JSMethod(uiThread = true)
    public void setVoiceChangerType(int index) {
        Push.getInstance().setVoiceChangerType(mWXSDKInstance.getContext(),index);
    }

    /**
     * The record listener and the callbacks of startRecord and stopRecord are separate
     * JSCallbacks, each handed to Push on its own.
     */
    @JSMethod(uiThread = true)
    public void setVideoRecordListener(JSCallback callback) {
        Push.getInstance().setVideoRecordListener(mWXSDKInstance.getContext(),callback);
    }

    /**
     * The path and callback are passed on as given; an empty or null path is not filtered here.
     */
    @JSMethod(uiThread = true)
    public void startRecord(String path,JSCallback callback) {
        Push.getInstance().startRecord(mWXSDKInstance.getContext(),path,callback);
    }

    @JSMethod(uiThread = true)
    public void stopRecord(JSCallback callback) {
        Push.getInstance().stopRecord(mWXSDKInstance.getContext(),callback);
    }

    @JSMethod(uiThread = true)
    public void setMute(boolean isMute) {
        Push.getInstance().setMute(mWXSDKInstance.getContext(),isMute);
    }

    @Override
    public void destroy() {

    }
}
