/*
 * Exposes a short-video recorder to Weex page script. It covers camera preview bound to a page
 * component's TXCloudVideoView, recording, background music, beauty and face settings,
 * recorded-part management and snapshots. Each script-facing method reads its settings from a JSON
 * options object, uses a fixed default for each absent key, and forwards them to the recorder that
 * TXUGCRecord.getInstance returns for the page context. Recording events, progress and the final
 * result go back through the one callback kept by setVideoRecordListener, which destroy detaches.
 * Snapshots are written as PNG files under the app's external files directory on a background
 * task, and script receives a message, with the file path on success.
 */
package com.tx.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Extends DestroyableModule so the Weex runtime calls destroy when the module goes away. Every
 * method uses the inherited mWXSDKInstance, the page instance this module is bound to, both to get
 * a Context for the recorder and to look up components.
 */
public class TXUGCRecordModule extends WXSDKEngine.DestroyableModule {

    /**
     * Holds the callback from the latest setVideoRecordListener call. The recorder listener reads
     * this field each time it fires, not a captured copy, so replacing it moves all later messages
     * to the new callback. destroy also checks it to decide whether a listener was registered.
     */
    private JSCallback recordCallback;

    /**
     * Asks the recorder for a frame of the current preview and replies through callback with
     * invokeAndKeepAlive, so the same callback can answer later snapshots as well. A null bitmap
     * gets the failure message at once; a real bitmap goes to saveAndSharePic, which replies later
     * from a background task. options must not be null, because containsKey is called on it
     * directly.
     */
    @JSMethod
    public void snapshot(final JSONObject options, final JSCallback callback) {
        // saveName stays empty when the key is absent, and saveAndSharePic then picks a random
        // UUID name. So {"saveName":"cover"} gives cover.png, while {} gives a new random name on
        // each call.
        String saveName = "";
        if (options.containsKey("saveName")) {
            saveName = options.getString("saveName");
        }
        // saveName is reassigned above, so it is not effectively final; the anonymous listener can
        // only capture this final copy.
        final String finalSaveName = saveName;
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).snapshot(new TXRecordCommon.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                if (bitmap != null) {
                    saveAndSharePic(finalSaveName, bitmap, callback);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(jsonObject);
                }
            }
        });
    }

    /**
     * Runs on the UI thread because it works with the component's view. It finds the component by
     * componentId within this page, then starts a preview with a custom video config. That happens
     * at once if the host view already is a TXCloudVideoView, or later from the page observer when
     * that view is created. The SDK return code reaches script through callback.invoke, the
     * single-reply form, unlike the invokeAndKeepAlive replies used elsewhere. componentId must
     * name a component of this page whose host view is, or will become, a TXCloudVideoView.
     */
    @JSMethod(uiThread = true)
    public void startCameraCustomPreview(final JSONObject options, final String componentId, final JSCallback callback) {
        final WXComponent txCloudVideo =
                WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), componentId);
        // The observer is set on the whole page instance, not on this component. It replaces any
        // observer set earlier, including the one from the other preview method, and it reacts
        // only to this component's TXCloudVideoView.
        txCloudVideo.getInstance().setComponentObserver(new ComponentObserver() {
            @Override
            public void onCreate(WXComponent component) {

            }


            @Override
            public void onViewCreated(WXComponent component, View view) {
                // The observer sees every component view created on the page, so both checks are
                // needed. The identity test picks out this component, and the instanceof test
                // guards the cast to TXCloudVideoView further down.
                if (component == txCloudVideo && view instanceof TXCloudVideoView) {
                    // Each setting falls back to a fixed default when its key is absent: fps 20,
                    // bps 2400, gop 3, minDuration 5, maxDuration 60 and the front camera. For
                    // example {"fps":30,"frontCamera":false} yields 30, 2400, 3, 5, 60 and the
                    // back camera.
                    int fps = 20;
                    if (options.containsKey("fps")) {
                        fps = options.getInteger("fps");
                    }
                    int bps = 2400;
                    if (options.containsKey("bps")) {
                        bps = options.getInteger("bps");
                    }
                    int gop = 3;
                    if (options.containsKey("gop")) {
                        gop = options.getInteger("gop");
                    }
                    // The local is spelled mindDuration, but script must send the key minDuration.
                    int mindDuration = 5;
                    if (options.containsKey("minDuration")) {
                        mindDuration = options.getInteger("minDuration");
                    }
                    int maxDuration = 60;
                    if (options.containsKey("maxDuration")) {
                        maxDuration = options.getInteger("maxDuration");
                    }
                    boolean isFront = true;
                    if (options.containsKey("frontCamera")) {
                        isFront = options.getBoolean("frontCamera");
                    }
                    // A new config is built on every call, so nothing from an earlier preview
                    // carries over; only this call's keys, or the defaults, apply.
                    TXRecordCommon.TXUGCCustomConfig customConfig = new TXRecordCommon.TXUGCCustomConfig();
                    customConfig.videoFps = fps;
                    customConfig.videoBitrate = bps;
                    customConfig.videoGop = gop;
                    customConfig.minDuration = mindDuration;
                    customConfig.maxDuration = maxDuration;
                    customConfig.isFront = isFront;
                    // The preview binds to this component's host view. The SDK result code is
                    // passed back to script unchanged as "ret".
                    int rst = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraCustomPreview(customConfig, (TXCloudVideoView) txCloudVideo.getHostView());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", rst);
                    callback.invoke(jsonObject);
                }
            }

            @Override
            public void onPreDestory(WXComponent component) {

            }
        });

        // This covers the case where the view was created before the observer was set.
        if (txCloudVideo.getHostView() instanceof TXCloudVideoView) {
            // Same keys and defaults as the observer path above. A change to one block must be
            // copied to the other, or the two start paths would configure the camera differently.
            int fps = 20;
            if (options.containsKey("fps")) {
                fps = options.getInteger("fps");
            }
            int bps = 2400;
            if (options.containsKey("bps")) {
                bps = options.getInteger("bps");
            }
            int gop = 3;
            if (options.containsKey("gop")) {
                gop = options.getInteger("gop");
            }
            int mindDuration = 5;
            if (options.containsKey("minDuration")) {
                mindDuration = options.getInteger("minDuration");
            }
            int maxDuration = 60;
            if (options.containsKey("maxDuration")) {
                maxDuration = options.getInteger("maxDuration");
            }
            boolean isFront = true;
            if (options.containsKey("frontCamera")) {
                isFront = options.getBoolean("frontCamera");
            }
            TXRecordCommon.TXUGCCustomConfig customConfig = new TXRecordCommon.TXUGCCustomConfig();
            customConfig.videoFps = fps;
            customConfig.videoBitrate = bps;
            customConfig.videoGop = gop;
            customConfig.minDuration = mindDuration;
            customConfig.maxDuration = maxDuration;
            customConfig.isFront = isFront;
            int rst = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraCustomPreview(customConfig, (TXCloudVideoView) txCloudVideo.getHostView());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", rst);
            callback.invoke(jsonObject);
        }

    }

    /**
     * Works like startCameraCustomPreview, but with the simple config, which takes only a quality
     * level and the camera side. It also replaces the page's component observer, so whichever
     * preview method ran last decides which component and config a later view creation starts.
     */
    @JSMethod(uiThread = true)
    public void startCameraSimplePreview(final JSONObject options, final String componentId,
                                         final JSCallback callback) {
        final WXComponent txCloudVideo = WXSDKManager.getInstance().getWXRenderManager()
                .getWXComponent(mWXSDKInstance.getInstanceId(), componentId);
        txCloudVideo.getInstance().setComponentObserver(new ComponentObserver() {
            @Override
            public void onCreate(WXComponent component) {

            }


            @Override
            public void onViewCreated(WXComponent component, View view) {
                if (component == txCloudVideo && view instanceof TXCloudVideoView) {
                    // videoQuality defaults to 1 and the camera to the front one;
                    // {"videoQuality":2} keeps the front camera and passes 2 to the SDK unchanged.
                    int videoQuality = 1;
                    if (options.containsKey("videoQuality")) {
                        videoQuality = options.getInteger("videoQuality");
                    }
                    boolean isFront = true;
                    if (options.containsKey("frontCamera")) {
                        isFront = options.getBoolean("frontCamera");
                    }
                    TXRecordCommon.TXUGCSimpleConfig simpleConfig = new TXRecordCommon.TXUGCSimpleConfig();
                    simpleConfig.videoQuality = videoQuality;
                    simpleConfig.isFront = isFront;
                    int rst = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraSimplePreview(simpleConfig
                            , (TXCloudVideoView) txCloudVideo.getHostView());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", rst);
                    callback.invoke(jsonObject);
                }
            }

            @Override
            public void onPreDestory(WXComponent component) {

            }
        });


        // Immediate path for a host view that already exists, with the same keys and defaults as
        // the observer path above.
        if (txCloudVideo.getHostView() instanceof TXCloudVideoView) {
            int videoQuality = 1;
            if (options.containsKey("videoQuality")) {
                videoQuality = options.getInteger("videoQuality");
            }
            boolean isFront = true;
            if (options.containsKey("frontCamera")) {
                isFront = options.getBoolean("frontCamera");
            }
            TXRecordCommon.TXUGCSimpleConfig simpleConfig = new TXRecordCommon.TXUGCSimpleConfig();
            simpleConfig.videoQuality = videoQuality;
            simpleConfig.isFront = isFront;
            int rst = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraSimplePreview(simpleConfig
                    , (TXCloudVideoView) txCloudVideo.getHostView());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", rst);
            callback.invoke(jsonObject);
        }
    }

    /**
     * Stops the preview on the recorder from getInstance. It names no component, so it acts on
     * whichever preview that recorder is running.
     */
    @JSMethod(uiThread = true)
    public void stopCameraPreview(final JSONObject options) {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopCameraPreview();
    }

    /**
     * Stores callback in recordCallback and registers one recorder listener that turns each SDK
     * report into a JSON object for script. Replies use invokeAndKeepAlive because events,
     * progress ticks and the completion all reuse the same callback. A second call replaces both
     * the listener and the field.
     */
    @JSMethod(uiThread = true)
    public void setVideoRecordListener(final JSCallback callback) {
        recordCallback = callback;
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int event, Bundle bundle) {
                JSONObject jsonObject = new JSONObject();
                // With a null bundle nothing is sent, so script gets no message for that event,
                // not even its EvtID.
                if (bundle != null) {
                    // Each bundle entry is copied under its own key with the value Bundle.get
                    // returns. A key whose put fails is skipped and the remaining keys still go
                    // out.
                    Set<String> keys = bundle.keySet();
                    try {
                        for (String key : keys) {
                            try {
                                jsonObject.put(key, bundle.get(key));
                            } catch (JSONException e) {
                            }
                        }
                        // EvtID is written after the bundle entries, so it overrides a bundle key
                        // of the same name. Event messages carry EvtID and no type field, which
                        // lets script tell them apart from the two typed messages below.
                        jsonObject.put("EvtID", event);
                        if (recordCallback != null) {
                            recordCallback.invokeAndKeepAlive(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
                // Only non-null result fields are copied, so a message may arrive with just
                // retCode and type. Script has to check retCode rather than count on videoPath
                // being there.
                JSONObject jsonObject = new JSONObject();
                if (txRecordResult.coverPath != null) {
                    jsonObject.put("coverPath", txRecordResult.coverPath);
                }
                if (txRecordResult.videoPath != null) {
                    jsonObject.put("videoPath", txRecordResult.videoPath);
                }
                if (txRecordResult.descMsg != null) {
                    jsonObject.put("descMsg", txRecordResult.descMsg);
                }
                jsonObject.put("retCode", txRecordResult.retCode);
                jsonObject.put("type", "onRecordComplete");
                if (recordCallback != null) {
                    recordCallback.invokeAndKeepAlive(jsonObject);
                }
            }

            @Override
            public void onRecordProgress(long milliSecond) {
                JSONObject jsonObject = new JSONObject();
                // The recorded time in milliseconds.
                jsonObject.put("milliSecond", milliSecond);
                // The type tag lets script route progress ticks apart from the onRecordComplete
                // message that shares this callback.
                jsonObject.put("type", "onRecordProgress");
                if (recordCallback != null) {
                    recordCallback.invokeAndKeepAlive(jsonObject);
                }
            }
        });
    }

    /**
     * The beauty and face setters from here on share one pattern: read one integer from options,
     * use 0 when the key is absent, and pass it unchanged to the recorder's beauty manager. None
     * of them checks ranges, so the SDK alone decides what happens with out-of-range values.
     */
    @JSMethod(uiThread = true)
    public void setBeautyStyle(final JSONObject options) {
        int beautyStyle = 0;
        if (options.containsKey("beautyStyle")) {
            beautyStyle = options.getInteger("beautyStyle");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyStyle(beautyStyle);
    }

    @JSMethod(uiThread = true)
    public void setBeautyLevel(final JSONObject options) {
        int beautyLevel = 0;
        if (options.containsKey("beautyLevel")) {
            beautyLevel = options.getInteger("beautyLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyLevel(beautyLevel);
    }

    @JSMethod(uiThread = true)
    public void setFilterStrength(final JSONObject options) {
        int filterStrength = 0;
        if (options.containsKey("filterStrength")) {
            filterStrength = options.getInteger("filterStrength");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilterStrength(filterStrength);
    }

    /**
     * Goes to the recorder itself, not its beauty manager. The key is resolution, not
     * videoResolution, and the value defaults to 0.
     */
    @JSMethod(uiThread = true)
    public void setVideoResolution(final JSONObject options) {
        int videoResolution = 0;
        if (options.containsKey("resolution")) {
            videoResolution = options.getInteger("resolution");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoResolution(videoResolution);
    }

    /**
     * Defaults to 1 rather than 0 when aspectRatio is absent; the value is passed through
     * unchanged.
     */
    @JSMethod(uiThread = true)
    public void setAspectRatio(final JSONObject options) {
        int aspectRaio = 1;
        if (options.containsKey("aspectRatio")) {
            aspectRaio = options.getInteger("aspectRatio");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setAspectRatio(aspectRaio);
    }

    /**
     * renderRotation also defaults to 1 rather than 0.
     */
    @JSMethod(uiThread = true)
    public void setRenderRotation(final JSONObject options) {
        int rotation = 1;
        if (options.containsKey("renderRotation")) {
            rotation = options.getInteger("renderRotation");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setRenderRotation(rotation);
    }

    @JSMethod(uiThread = true)
    public void setFaceBeautyLevel(final JSONObject options) {
        int level = 0;
        if (options.containsKey("faceBeautyLevel")) {
            level = options.getInteger("faceBeautyLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceBeautyLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceSlimLevel(final JSONObject options) {
        int level = 0;
        if (options.containsKey("faceSlimLevel")) {
            level = options.getInteger("faceSlimLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceSlimLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setEyeScaleLevel(final JSONObject options) {
        int level = 0;
        if (options.containsKey("eyeScaleLevel")) {
            level = options.getInteger("eyeScaleLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setEyeScaleLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setChinLevel(final JSONObject options) {
        int level = 0;
        if (options.containsKey("chinLevel")) {
            level = options.getInteger("chinLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setChinLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setNoseSlimLevel(final JSONObject options) {
        int level = 0;
        if (options.containsKey("noseSlimLevel")) {
            level = options.getInteger("noseSlimLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setNoseSlimLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceVLevel(final JSONObject options) {
        int level = 0;
        if (options.containsKey("faceVLevel")) {
            level = options.getInteger("faceVLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceVLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceShortLevel(final JSONObject options) {
        int level = 0;
        if (options.containsKey("faceShortLevel")) {
            level = options.getInteger("faceShortLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceShortLevel(level);
    }

    /**
     * The path is passed as given, with no check that the file exists; an absent key sends the
     * empty string.
     */
    @JSMethod(uiThread = true)
    public void setGreenScreenFile(final JSONObject options) {
        String path = "";
        if (options.containsKey("greenScreenFile")) {
            path = options.getString("greenScreenFile");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setGreenScreenFile(path);
    }

    /**
     * Reads the same isMute key as setMute further down, but this one goes to the beauty manager's
     * motion mute, while setMute calls the recorder's own setMute.
     */
    @JSMethod(uiThread = true)
    public void setMotionMute(final JSONObject options) {
        boolean mute = false;
        if (options.containsKey("isMute")) {
            mute = options.getBoolean("isMute");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setMotionMute(mute);
    }

    /**
     * distance defaults to 1 and is read as an integer.
     */
    @JSMethod(uiThread = true)
    public void setZoom(final JSONObject options) {
        int distance = 1;
        if (options.containsKey("distance")) {
            distance = options.getInteger("distance");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setZoom(distance);
    }

    @JSMethod(uiThread = true)
    public void setVoiceChangerType(final JSONObject options) {
        int type = 0;
        if (options.containsKey("voiceChangerType")) {
            type = options.getInteger("voiceChangerType");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVoiceChangerType(type);
    }

    @JSMethod(uiThread = true)
    public void setHomeOrientation(final JSONObject options) {
        int orientation = 0;
        if (options.containsKey("homeOrientation")) {
            orientation = options.getInteger("homeOrientation");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setHomeOrientation(orientation);
    }

    /**
     * bitrate defaults to 0 when absent. That differs from the preview methods, whose bps defaults
     * to 2400.
     */
    @JSMethod(uiThread = true)
    public void setVideoBitrate(final JSONObject options) {
        int bitrate = 0;
        if (options.containsKey("bitrate")) {
            bitrate = options.getInteger("bitrate");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoBitrate(bitrate);
    }

    /**
     * This method and the other value-returning methods below run with uiThread = false, so script
     * receives the SDK's result directly. volume is read as a float and defaults to 0.
     */
    @JSMethod(uiThread = false)
    public boolean setBGMVolume(final JSONObject options) {
        float volume = 0;
        if (options.containsKey("volume")) {
            volume = options.getFloat("volume");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setBGMVolume(volume);
    }

    /**
     * The int from startRecord goes straight to script and is not interpreted here. Progress and
     * completion reach script only if setVideoRecordListener has been called.
     */
    @JSMethod(uiThread = false)
    public int startRecord() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startRecord();
    }

    /**
     * Returns nothing to script; the results of recording reach script only through the listener
     * messages.
     */
    @JSMethod(uiThread = true)
    public void stopRecord() {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopRecord();
    }

    @JSMethod(uiThread = false)
    public int pauseRecord() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).pauseRecord();
    }

    @JSMethod(uiThread = false)
    public int resumeRecord() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).resumeRecord();
    }

    /**
     * enable defaults to false, so a call without the key passes false to toggleTorch.
     */
    @JSMethod(uiThread = false)
    public boolean toggleTorch(final JSONObject options) {
        boolean enable = false;
        if (options.containsKey("enable")) {
            enable = options.getBoolean("enable");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).toggleTorch(enable);
    }

    /**
     * playBGM is marked uiThread = false, like the other methods that return a value, so script
     * gets the boolean. Both times default to 0 when absent.
     */
    @JSMethod(uiThread = false)
    public boolean playBGM(final JSONObject options) {
        int fromTime = 0;
        if (options.containsKey("fromTime")) {
            fromTime = options.getInteger("fromTime");
        }
        int toTime = 0;
        if (options.containsKey("toTime")) {
            toTime = options.getInteger("toTime");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).playBGMFromTime(fromTime, toTime);
    }

    @JSMethod(uiThread = false)
    public boolean resumeBGM() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).resumeBGM();
    }

    @JSMethod(uiThread = false)
    public boolean pauseBGM() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).pauseBGM();
    }

    @JSMethod(uiThread = false)
    public boolean stopBGM() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopBGM();
    }

    /**
     * isFront defaults to true, the same as the preview methods' frontCamera, so a bare call asks
     * for the front camera.
     */
    @JSMethod(uiThread = false)
    public boolean switchCamera(final JSONObject options) {
        boolean isFront = true;
        if (options.containsKey("isFront")) {
            isFront = options.getBoolean("isFront");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).switchCamera(isFront);
    }

    @JSMethod(uiThread = true)
    public void setMute(final JSONObject options) {
        boolean mute = false;
        if (options.containsKey("isMute")) {
            mute = options.getBoolean("isMute");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setMute(mute);
    }

    /**
     * path defaults to the empty string, and the SDK's int result is returned to script unchanged.
     */
    @JSMethod(uiThread = false)
    public int setBGM(final JSONObject options) {
        String path = "";
        if (options.containsKey("path")) {
            path = options.getString("path");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setBGM(path);
    }

    /**
     * Both reads go through the recorder's parts manager. getDuration returns its int total and
     * getVideoPathList returns the part paths to script as a list.
     */
    @JSMethod(uiThread = false)
    public int getDuration() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().getDuration();
    }

    @JSMethod(uiThread = false)
    public List<String> getVideoPathList() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().getPartsPathList();
    }

    /**
     * The part-editing calls run on the UI thread and return nothing, so script must call
     * getDuration or getVideoPathList afterwards to see the effect.
     */
    @JSMethod(uiThread = true)
    public void deleteLastPart() {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deleteLastPart();
    }

    /**
     * index defaults to 0, so a bare deletePart call targets index 0.
     */
    @JSMethod(uiThread = true)
    public void deletePart(final JSONObject options) {
        int index = 0;
        if (options.containsKey("index")) {
            index = options.getInteger("index");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deletePart(index);
    }

    @JSMethod(uiThread = true)
    public void deleteAllParts() {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deleteAllParts();
    }

    /**
     * videoPath stays null when absent and index defaults to 0; both go to insertPart unchanged.
     */
    @JSMethod(uiThread = true)
    public void insertPart(final JSONObject options) {
        String videoPath = null;
        if (options.containsKey("videoPath")) {
            videoPath = options.getString("videoPath");
        }
        int index = 0;
        if (options.containsKey("index")) {
            index = options.getInteger("index");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().insertPart(videoPath, index);
    }

    /**
     * speed defaults to 0 and is passed through unchanged.
     */
    @JSMethod(uiThread = true)
    public void setRecordSpeed(final JSONObject options) {
        int speed = 0;
        if (options.containsKey("speed")) {
            speed = options.getInteger("speed");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setRecordSpeed(speed);
    }

    /**
     * Writes the bitmap as a PNG under the app's external files directory, using AsyncTask's
     * default serial executor so disk work stays off the calling thread. The two early returns and
     * the final block each send one reply with invokeAndKeepAlive. The failure message goes out
     * when storage is missing, when the name leads outside the directory, or when the write fails;
     * otherwise the success message and the absolute path go out.
     */
    private void saveAndSharePic(final String name, final Bitmap bm, final JSCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A random UUID keeps unnamed snapshots from clashing with each other. A supplied
                // name is used as is, so sending the same name again reuses the same file.
                String fileName = UUID.randomUUID().toString();
                if (name.length() > 0) {
                    fileName = name;
                }
                Context context = mWXSDKInstance.getContext();
                File externalFilesDir = context.getExternalFilesDir(null);
                // With no external storage mounted there is nowhere to write. This path replies
                // with the failure message, as a null bitmap does.
                if (externalFilesDir == null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(jsonObject);
                    return;
                }
                // Worked example: saveName cover gives dir/cover.png, while ../cover gives a
                // joined path that leads out of the directory, which the check below rejects.
                final String path = externalFilesDir + File.separator + fileName + ".png";
                File f = new File(path);
                // The name comes from script and may hold separators or .. segments, so the check
                // runs on the final path before any directory or file is created.
                if (!isInsideDir(externalFilesDir, f)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(jsonObject);
                    return;
                }
                boolean saved = false;
                FileOutputStream out = null;
                try {
                    // A name such as sub/cover passes the check and lands in a subdirectory, which
                    // mkdirs creates. For a plain name the parent is the files directory itself.
                    f.getParentFile().mkdirs();
                    if (!f.exists()) {
                        f.createNewFile();
                    }

                    // FileOutputStream truncates an existing file, so a reused name replaces the
                    // old image instead of appending to it.
                    out = new FileOutputStream(f);
                    // PNG is lossless, so the quality of 100 does not change the output. compress
                    // returns false when encoding fails, which leaves saved false.
                    saved = bm.compress(Bitmap.CompressFormat.PNG, 100,
                            out);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Flush and close run in finally, so the stream is released even when compress
                    // throws. A close failure counts as a failed write.
                    try {
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        saved = false;
                        e.printStackTrace();
                    }

                }
                JSONObject jsonObject = null;
                // Success needs compress to have written the whole file and a non-empty file on
                // disk. A stream that failed, a failed write or a file left empty reports failure,
                // even when a file from an earlier write with the same name is left.
                if (saved && f.exists() && f.length() > 0) {
                    jsonObject = new JSONObject();
                    jsonObject.put("msg", "截图成功");
                    jsonObject.put("path", f.getAbsolutePath());
                } else {
                    jsonObject = new JSONObject();
                    jsonObject.put("msg", "截图失败");
                }
                // Sent from the background thread, with invokeAndKeepAlive so the snapshot
                // callback stays usable for the next call.
                callback.invokeAndKeepAlive(jsonObject);
            }
        });
    }

    /**
     * Resolves both paths canonically, which removes .. segments and follows symbolic links, then
     * requires the file's path to begin with the directory's path plus a separator. The separator
     * stops a sibling from matching: for a directory files, the base files/ is not a prefix of
     * files2/x.png. The directory itself does not count as inside. Any IOException while resolving
     * returns false, so the caller reports a failed snapshot.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clears the recorder listener set by setVideoRecordListener, so the shared recorder no longer
     * keeps this module and its callback.
     */
    @Override
    public void destroy() {
        // The listener is removed only when this module registered one through
        // setVideoRecordListener; the recordCallback field itself is left unchanged.
        if (recordCallback != null) {
            TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRecordListener(null);
        }
    }
}
