/*
 * Exposes a camera video recorder to Weex JavaScript as a module. Each JS-callable method reads
 * optional keys from a JSON options object, falls back to a fixed default when a key is absent,
 * and forwards the value to the recorder returned by TXUGCRecord.getInstance for the page's
 * context. Part editing and beauty settings go through managers obtained from that same recorder.
 * Preview starts either at once, when the component's host view is already a TXCloudVideoView, or
 * later from a component observer when that view is created. Recorder events return through one
 * stored callback that is kept alive for repeated calls and unregistered in destroy, while
 * snapshots are saved as PNG files under the app's external files directory on a background
 * thread.
 */
package com.tencent.video;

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
import java.util.UUID;

public class TXUGCRecordModule extends WXSDKEngine.DestroyableModule {

    /**
     * Latest callback given to setVideoRecordListener. The listener methods read this field at
     * each event instead of capturing the argument, so a later registration redirects all events.
     * destroy also uses its non-null state to tell that a listener was installed.
     */
    private JSCallback recordCallback;

    @JSMethod(uiThread = true)
    public void setAspectRatio(JSONObject options) {
        // Default used when "aspectRatio" is absent; any value present is passed on unchecked, and
        // the same read-or-default pattern repeats in the setters below.
        int ratio = 1;
        if (options.containsKey("aspectRatio")) {
            ratio = options.getInteger("aspectRatio");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setAspectRatio(ratio);
    }

    @JSMethod(uiThread = true)
    public void setRenderRotation(JSONObject options) {
        // Falls back to 1 when "renderRotation" is missing; no range check is done here.
        int rotation = 1;
        if (options.containsKey("renderRotation")) {
            rotation = options.getInteger("renderRotation");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setRenderRotation(rotation);
    }

    @JSMethod(uiThread = true)
    public void stopCameraPreview(JSONObject options) {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopCameraPreview();
    }

    /**
     * Clears every recorded part at once, whereas deleteLastPart below removes only the newest.
     */
    @JSMethod(uiThread = true)
    public void deleteAllParts() {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deleteAllParts();
    }

    @JSMethod(uiThread = true)
    public void deleteLastPart() {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deleteLastPart();
    }

    @JSMethod(uiThread = true)
    public void deletePart(JSONObject options) {
        // Without an "index" key the part at index 0 is the one deleted.
        int index = 0;
        if (options.containsKey("index")) {
            index = options.getInteger("index");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().deletePart(index);
    }

    @JSMethod(uiThread = true)
    public void insertPart(JSONObject options) {
        // Stays null when "videoPath" is missing and is then passed to insertPart as null, with
        // index defaulting to 0.
        String path = null;
        if (options.containsKey("videoPath")) {
            path = options.getString("videoPath");
        }

        int index = 0;
        if (options.containsKey("index")) {
            index = options.getInteger("index");
        }

        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().insertPart(path, index);

    }

    /**
     * Marked uiThread false so Weex runs it on the JS thread and the int is returned to the caller
     * as the call's result; the other value-returning methods in this module use the same setting.
     */
    @JSMethod(uiThread = false)
    public int getDuration() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().getDuration();
    }

    /**
     * Returns the parts manager's list of part file paths directly to JavaScript.
     */
    @JSMethod(uiThread = false)
    public List<String> getVideoPathList() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getPartsManager().getPartsPathList();
    }

    @JSMethod(uiThread = true)
    public void setVideoRecordListener(JSCallback callback) {
        this.recordCallback = callback;
        // Installs a new recorder listener on every call, replacing whatever listener the recorder
        // held before.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int event, Bundle param) {
                // Builds a flat JSON copy of the event Bundle. When param is null nothing at all
                // is sent for that event.
                JSONObject paramJSON = new JSONObject();
                if (param != null) {
                    try {
                        for (String key : param.keySet()) {
                            // Per-key try, so one value fastjson rejects is skipped without
                            // dropping the remaining keys.
                            try {
                                paramJSON.put(key, param.get(key));
                            } catch (JSONException e) {
                            }
                        }
                        // Put after the copy, so it overrides any Bundle key with the same name;
                        // for event 1 and a Bundle {a: 2} the payload is {"a": 2, "EvtID": 1}.
                        // Unlike the other two listener methods, no "type" key is added here.
                        paramJSON.put("EvtID", event);
                        if (recordCallback != null) {
                            // invokeAndKeepAlive lets the same callback fire again for later
                            // events, which a plain invoke would not allow.
                            recordCallback.invokeAndKeepAlive(paramJSON);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRecordProgress(long milliSecond) {
                // For 1500 ms of recording the payload is {"milliSecond": 1500, "type":
                // "onRecordProgress"}.
                JSONObject paramJSON = new JSONObject();
                paramJSON.put("milliSecond", milliSecond);
                paramJSON.put("type", "onRecordProgress");
                if (recordCallback != null) {
                    recordCallback.invokeAndKeepAlive(paramJSON);
                }
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult result) {

                // Null path or message fields are left out of the payload, while retCode and type
                // are always present.
                JSONObject paramJSON = new JSONObject();
                if (result.coverPath != null) {
                    paramJSON.put("coverPath", result.coverPath);
                }
                if (result.videoPath != null) {
                    paramJSON.put("videoPath", result.videoPath);
                }
                if (result.descMsg != null) {
                    paramJSON.put("descMsg", result.descMsg);
                }
                paramJSON.put("retCode", result.retCode);
                paramJSON.put("type", "onRecordComplete");
                if (recordCallback != null) {
                    recordCallback.invokeAndKeepAlive(paramJSON);
                }
            }
        });
    }

    /**
     * Returns the recorder's status code unchanged so the caller can check whether recording
     * began.
     */
    @JSMethod(uiThread = false)
    public int startRecord() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startRecord();
    }

    @JSMethod(uiThread = true)
    public void stopRecord() {
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopRecord();
    }

    /**
     * Looks up the Weex component by componentId and starts a custom-configured preview on its
     * TXCloudVideoView, answering jsCallback with {"ret": status}.
     */
    @JSMethod(uiThread = true)
    public void startCameraCustomPreview(final JSONObject options, final String componentId, final JSCallback jsCallback) {
        // Resolves the component within this page's instance, using the instance id together with
        // the ref passed from JavaScript.
        final WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), componentId);
        // Start the preview once the host view is created, or right away if it already exists
        component.getInstance().setComponentObserver(new ComponentObserver() {
            @Override
            public void onCreate(WXComponent wxComponent) {

            }
            @Override
            public void onViewCreated(WXComponent wxComponent, View view) {
                // The observer is set on the whole instance, so views from other components also
                // arrive here. Only this component's TXCloudVideoView may be passed to the
                // recorder.
                if (wxComponent == component && view instanceof TXCloudVideoView) {
                    // Defaults when a key is missing: fps 20, bps 2400, gop 3, minDuration 5,
                    // maxDuration 60 and the front camera. Options {"fps": 30} therefore give fps
                    // 30 with every other field left at its default.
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

                    int minDuration = 5;
                    if (options.containsKey("minDuration")) {
                        minDuration = options.getInteger("minDuration");
                    }

                    int maxDuration = 60;
                    if (options.containsKey("maxDuration")) {
                        maxDuration = options.getInteger("maxDuration");
                    }

                    boolean isFront = true;
                    if (options.containsKey("frontCamera")) {
                        isFront = options.getBoolean("frontCamera");
                    }

                    TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
                    config.videoFps = fps;
                    config.videoBitrate = bps;
                    config.videoGop = gop;
                    config.minDuration = minDuration;
                    config.maxDuration = maxDuration;
                    config.isFront = isFront;
                    // The recorder renders into the component's host view, which the check above
                    // ensures is a TXCloudVideoView.
                    int status = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraCustomPreview(config, (TXCloudVideoView) component.getHostView());

                    JSONObject result = new JSONObject();
                    result.put("ret", status);
                    // A plain invoke is used because the preview result is reported only once.
                    jsCallback.invoke(result);
                }
            }

            @Override
            public void onPreDestory(WXComponent wxComponent) {

            }
        });
        // Immediate path for a view that already exists. When the host view is not yet a
        // TXCloudVideoView, only the observer above can reply to jsCallback.
        if (component.getHostView() instanceof TXCloudVideoView) {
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

            int minDuration = 5;
            if (options.containsKey("minDuration")) {
                minDuration = options.getInteger("minDuration");
            }

            int maxDuration = 60;
            if (options.containsKey("maxDuration")) {
                maxDuration = options.getInteger("maxDuration");
            }

            boolean isFront = true;
            if (options.containsKey("frontCamera")) {
                isFront = options.getBoolean("frontCamera");
            }

            TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
            config.videoFps = fps;
            config.videoBitrate = bps;
            config.videoGop = gop;
            config.minDuration = minDuration;
            config.maxDuration = maxDuration;
            config.isFront = isFront;
            int status = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraCustomPreview(config, (TXCloudVideoView) component.getHostView());

            JSONObject result = new JSONObject();
            result.put("ret", status);
            jsCallback.invoke(result);
        }
    }

    /**
     * Same two-path start as startCameraCustomPreview, but it builds a simple config holding only
     * quality and camera side.
     */
    @JSMethod(uiThread = true)
    public void startCameraSimplePreview(final JSONObject options, final String componentId, final JSCallback jsCallback) {
        final WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), componentId);
        // Replaces any observer already set on the page instance, including one set by a previous
        // preview call.
        component.getInstance().setComponentObserver(new ComponentObserver() {
            @Override
            public void onCreate(WXComponent wxComponent) {

            }

            @Override
            public void onViewCreated(WXComponent wxComponent, View view) {
                if (wxComponent == component && view instanceof TXCloudVideoView) {
                    // videoQuality defaults to 1 and frontCamera to true when their keys are
                    // absent.
                    int videoQuality = 1;
                    if (options.containsKey("videoQuality")) {
                        videoQuality = options.getInteger("videoQuality");
                    }

                    boolean isFront = true;
                    if (options.containsKey("frontCamera")) {
                        isFront = options.getBoolean("frontCamera");
                    }

                    TXRecordCommon.TXUGCSimpleConfig config = new TXRecordCommon.TXUGCSimpleConfig();
                    config.videoQuality = videoQuality;
                    config.isFront = isFront;
                    // Reports the recorder's status through jsCallback once the component's view
                    // is ready.
                    int status = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraSimplePreview(config, (TXCloudVideoView) component.getHostView());

                    JSONObject result = new JSONObject();
                    result.put("ret", status);
                    jsCallback.invoke(result);
                }
            }

            @Override
            public void onPreDestory(WXComponent wxComponent) {

            }
        });
        // Runs when the host view already exists, mirroring the observer branch with the same
        // defaults.
        if (component.getHostView() instanceof TXCloudVideoView) {
            int videoQuality = 1;
            if (options.containsKey("videoQuality")) {
                videoQuality = options.getInteger("videoQuality");
            }

            boolean isFront = true;
            if (options.containsKey("frontCamera")) {
                isFront = options.getBoolean("frontCamera");
            }

            TXRecordCommon.TXUGCSimpleConfig config = new TXRecordCommon.TXUGCSimpleConfig();
            config.videoQuality = videoQuality;
            config.isFront = isFront;
            int status = TXUGCRecord.getInstance(mWXSDKInstance.getContext()).startCameraSimplePreview(config, (TXCloudVideoView) component.getHostView());

            JSONObject result = new JSONObject();
            result.put("ret", status);
            jsCallback.invoke(result);
        }
    }

    @JSMethod(uiThread = true)
    public void setVideoResolution(JSONObject options) {
        // Missing "resolution" sends 0 to the recorder rather than leaving the current resolution
        // in place.
        int resolution = 0;
        if (options.containsKey("resolution")) {
            resolution = options.getInteger("resolution");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoResolution(resolution);
    }

    @JSMethod(uiThread = true)
    public void setVideoBitrate(JSONObject options) {
        // A missing "bitrate" likewise sends 0.
        int bitrate = 0;
        if (options.containsKey("bitrate")) {
            bitrate = options.getInteger("bitrate");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoBitrate(bitrate);
    }

    @JSMethod(uiThread = true)
    public void setZoom(JSONObject options) {
        // Zoom distance defaults to 1 when no "distance" key is given.
        int distance = 1;
        if (options.containsKey("distance")) {
            distance = options.getInteger("distance");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setZoom(distance);
    }

    @JSMethod(uiThread = false)
    public boolean switchCamera(JSONObject options) {
        // The key here is "isFront", not the "frontCamera" key read by the preview methods; the
        // recorder's boolean result goes back to the caller.
        boolean isFront = true;
        if (options.containsKey("isFront")) {
            isFront = options.getBoolean("isFront");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).switchCamera(isFront);
    }

    @JSMethod(uiThread = false)
    public boolean toggleTorch(JSONObject options) {
        // Without "enable" the request is false, so a bare call asks for the torch to be turned
        // off.
        boolean enable = false;
        if (options.containsKey("enable")) {
            enable = options.getBoolean("enable");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).toggleTorch(enable);
    }

    @JSMethod(uiThread = true)
    public void setHomeOrientation(JSONObject options) {
        // homeOrientation defaults to 0 and is passed on unchecked.
        int homeOrientation = 0;
        if (options.containsKey("homeOrientation")) {
            homeOrientation = options.getInteger("homeOrientation");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setHomeOrientation(homeOrientation);
    }

    @JSMethod(uiThread = true)
    public void setRecordSpeed(JSONObject options) {
        // speed defaults to 0 when the key is missing.
        int speed = 0;
        if (options.containsKey("speed")) {
            speed = options.getInteger("speed");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setRecordSpeed(speed);
    }

    @JSMethod(uiThread = true)
    public void setMute(JSONObject options) {
        // Mutes the recording itself; setMotionMute below reads the same "isMute" key but sends it
        // to the beauty manager instead.
        boolean isMute = false;
        if (options.containsKey("isMute")) {
            isMute = options.getBoolean("isMute");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setMute(isMute);
    }

    @JSMethod(uiThread = false)
    public int resumeRecord() {
        // resumeRecord and pauseRecord pass the recorder's int status straight back to JavaScript.
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).resumeRecord();
    }

    @JSMethod(uiThread = false)
    public int pauseRecord() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).pauseRecord();
    }

    @JSMethod(uiThread = true)
    public void setBeautyStyle(JSONObject options) {
        // The beauty setters from here on each default to 0 when their key is missing, so calling
        // without the key sends 0 instead of keeping the current level.
        int style = 0;
        if (options.containsKey("beautyStyle")) {
            style = options.getInteger("beautyStyle");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyStyle(style);
    }

    @JSMethod(uiThread = true)
    public void setBeautyLevel(JSONObject options) {
        int level = 0;
        if (options.containsKey("beautyLevel")) {
            level = options.getInteger("beautyLevel");
        }
        // Sent to the beauty manager obtained from the same recorder instance.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setBeautyLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceBeautyLevel(JSONObject options) {
        int level = 0;
        if (options.containsKey("faceBeautyLevel")) {
            level = options.getInteger("faceBeautyLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceBeautyLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFilterStrength(JSONObject options) {
        int level = 0;
        if (options.containsKey("filterStrength")) {
            level = options.getInteger("filterStrength");
        }
        // Filter strength follows the same read-or-zero pattern, under the key "filterStrength".
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFilterStrength(level);
    }

    @JSMethod(uiThread = true)
    public void setEyeScaleLevel(JSONObject options) {
        int level = 0;
        if (options.containsKey("eyeScaleLevel")) {
            level = options.getInteger("eyeScaleLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setEyeScaleLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceSlimLevel(JSONObject options) {
        int level = 0;
        if (options.containsKey("faceSlimLevel")) {
            level = options.getInteger("faceSlimLevel");
        }
        // Face slimming level: key "faceSlimLevel", 0 when absent.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceSlimLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceVLevel(JSONObject options) {
        int level = 0;
        if (options.containsKey("faceVLevel")) {
            level = options.getInteger("faceVLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceVLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setChinLevel(JSONObject options) {
        int level = 0;
        if (options.containsKey("chinLevel")) {
            level = options.getInteger("chinLevel");
        }
        // Chin level: key "chinLevel", 0 when absent.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setChinLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setFaceShortLevel(JSONObject options) {
        int level = 0;
        if (options.containsKey("faceShortLevel")) {
            level = options.getInteger("faceShortLevel");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setFaceShortLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setNoseSlimLevel(JSONObject options) {
        int level = 0;
        if (options.containsKey("noseSlimLevel")) {
            level = options.getInteger("noseSlimLevel");
        }
        // Nose slimming level: key "noseSlimLevel", 0 when absent.
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setNoseSlimLevel(level);
    }

    @JSMethod(uiThread = true)
    public void setGreenScreenFile(JSONObject options) {
        // The path falls back to an empty string that is passed on as it is.
        String filePath = "";
        if (options.containsKey("greenScreenFile")) {
            filePath = options.getString("greenScreenFile");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setGreenScreenFile(filePath);
    }

    @JSMethod(uiThread = true)
    public void setMotionMute(JSONObject options) {
        // Default false, so a call without "isMute" requests sound for motion effects.
        boolean isMute = false;
        if (options.containsKey("isMute")) {
            isMute = options.getBoolean("isMute");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).getBeautyManager().setMotionMute(isMute);
    }

    @JSMethod(uiThread = false)
    public int setBGM(JSONObject options) {
        // The path falls back to an empty string, and the recorder's int result is returned to
        // JavaScript.
        String path = "";
        if (options.containsKey("path")) {
            path = options.getString("path");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setBGM(path);
    }

    @JSMethod(uiThread = false)
    public boolean playBGM(JSONObject options) {
        // Both times default to 0 and go to playBGMFromTime in that order, from then to.
        int fromTime = 0;
        int toTime = 0;
        if (options.containsKey("fromTime")) {
            fromTime = options.getInteger("fromTime");
        }
        if (options.containsKey("toTime")) {
            toTime = options.getInteger("toTime");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).playBGMFromTime(fromTime, toTime);
    }

    @JSMethod(uiThread = false)
    public boolean stopBGM() {
        // stopBGM, pauseBGM and resumeBGM return the recorder's boolean result without changing
        // it.
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).stopBGM();
    }

    @JSMethod(uiThread = false)
    public boolean pauseBGM() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).pauseBGM();
    }

    @JSMethod(uiThread = false)
    public boolean resumeBGM() {
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).resumeBGM();
    }

    @JSMethod(uiThread = false)
    public boolean setBGMVolume(JSONObject options) {
        // A missing "volume" sends 0.0.
        float volume = 0;
        if (options.containsKey("volume")) {
            volume = options.getFloat("volume");
        }
        return TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setBGMVolume(volume);
    }

    @JSMethod(uiThread = true)
    public void setVoiceChangerType(JSONObject options) {
        // voiceChangerType defaults to 0.
        int voiceChangerType = 0;
        if (options.containsKey("voiceChangerType")) {
            voiceChangerType = options.getInteger("voiceChangerType");
        }
        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVoiceChangerType(voiceChangerType);
    }

    /**
     * Clears the recorder listener set by setVideoRecordListener, so the shared recorder no longer
     * keeps this module and its callback.
     */
    @Override
    public void destroy() {
        // The listener is cleared only when this module registered one through
        // setVideoRecordListener.
        if (recordCallback != null) {
            TXUGCRecord.getInstance(mWXSDKInstance.getContext()).setVideoRecordListener(null);
        }
    }

    /**
     * Takes a frame from the recorder and reports through jsFinalCallback either the saved file
     * path or a failure message.
     */
    @JSMethod
    public void snapshot(JSONObject options, final JSCallback jsFinalCallback) {
        final String finalSaveName;
        // An absent "saveName" becomes an empty string, which saveAndSharePic replaces with a
        // random UUID.
        if (options.containsKey("saveName")) {
            finalSaveName = options.getString("saveName");
        } else {
            finalSaveName = "";
        }

        TXUGCRecord.getInstance(mWXSDKInstance.getContext()).snapshot(new TXRecordCommon.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp) {
                // Only a non-null bitmap is written to disk; a null one gets the failure message
                // at once.
                if (bmp != null) {
                    saveAndSharePic(finalSaveName, bmp, jsFinalCallback);
                } else {
                    JSONObject param = new JSONObject();
                    param.put("msg", "截图失败");
                    jsFinalCallback.invokeAndKeepAlive(param);
                }
            }
        });
    }

    /**
     * Writes the bitmap as a PNG named after saveName, or a random UUID when saveName is empty,
     * under the external files directory, and reports success with the absolute path or failure
     * with a message.
     */
    private void saveAndSharePic(final String saveName, final Bitmap bitmap, final JSCallback callback) {
        // AsyncTask.execute runs the work on a background executor, so file I/O stays off the UI
        // thread and the callback is invoked from that background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A random name is prepared first and kept only when saveName is empty; saveName
                // "clip" gives the name "clip".
                String imgName = UUID.randomUUID().toString();
                if (saveName.length() > 0) {
                    imgName = saveName;
                }
                File dir = mWXSDKInstance.getContext().getExternalFilesDir(null);
                // getExternalFilesDir returns null when external storage is unavailable. This
                // branch replies with the failure message, as a null bitmap does.
                if (dir == null) {
                    JSONObject param = new JSONObject();
                    param.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(param);
                    return;
                }
                // For saveName "clip" the file becomes <external files dir>/clip.png; ".png" is
                // always appended.
                String fileName = dir + File.separator + imgName + ".png";
                File file = new File(fileName);
                // Names with parent segments such as "../x" resolve outside dir and are refused
                // before anything is written.
                if (!isInsideDir(dir, file)) {
                    JSONObject param = new JSONObject();
                    param.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(param);
                    return;
                }
                boolean saved = false;
                FileOutputStream fos = null;
                try {
                    // Creates any subfolders named in saveName; for "sub/shot" this creates
                    // dir/sub so that dir/sub/shot.png can be opened.
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    // compress returns false when the bitmap could not be written, and that result
                    // becomes the success flag.
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // flush and close run even after an exception, and a failure in either turns
                    // the result into a failure.
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        saved = false;
                        e.printStackTrace();
                    }
                }
                // Success needs compress to have written the whole file and a non-empty file on
                // disk. An IOException or a failed write above therefore falls through to the
                // failure message.
                if (saved && file.exists() && file.length() > 0) {
                    JSONObject param = new JSONObject();
                    param.put("msg", "截图成功");
                    param.put("path", file.getAbsolutePath());
                    callback.invokeAndKeepAlive(param);
                } else {
                    JSONObject param = new JSONObject();
                    param.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(param);
                }
            }
        });
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Requiring the separator after the base rejects the directory itself and any sibling
            // sharing its prefix; with base /a/files, the path /a/files2/x.png does not match but
            // /a/files/x.png does.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so the caller reports failure.
            return false;
        }
    }

}
