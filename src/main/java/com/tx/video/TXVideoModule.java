/*
 * Exposes video recording, editing, licence setup and upload to Weex JavaScript, and cancels a
 * direct upload. The record, edit and upload calls each store the JS callback and screen options
 * in the shared SingletonCallBack instance before they start an activity. The screens they open
 * read those options and report back through that shared callback, while per-call values travel as
 * intent extras. Upload either opens a publish screen or publishes directly through TXUGCPublish.
 * The direct path keeps its publisher in a field so that canclePublish can reach it later.
 */
package com.tx.video;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.common.SingletonCallBack;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.videoediter.TCVideoCutActivity;
import com.tencent.liteav.demo.videoediter.TCVideoPickerActivity;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.liteav.demo.videouploader.videopublish.TCVideoPublishActivity;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublish;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublishTypeDef;
import com.tencent.ugc.TXUGCBase;

import java.io.File;

public class TXVideoModule extends WXSDKEngine.DestroyableModule {

    /**
     * Set only by edit and passed on as "record_config_bite_rate"; 0 means no positive bitrate was
     * given.
     */
    private int _videoBitrate;
    /**
     * Set only by edit and passed on as "resolution"; it is 3 when the caller gives no value.
     */
    private int _compressResolution;
    /**
     * Null until an upload runs with consoleLog true; each such upload replaces it, so
     * canclePublish acts only on the latest direct upload.
     */
    private TXUGCPublish mTXugcPublish;

    @Override
    public void destroy() {

    }

    //canclePublish
    @JSMethod(uiThread = true)
    public void canclePublish() {
        // A cancel that arrives before any direct upload has started finds no publisher and does
        // nothing.
        if (mTXugcPublish != null) {
            mTXugcPublish.canclePublish();
        }
    }

    //record
    @JSMethod(uiThread = true)
    public void record(JSONObject config, JSCallback callback) {
        // Stored first so the record screen reports through this callback; any later record, edit
        // or upload call replaces it, because all three share one singleton.
        SingletonCallBack.getInstance().setCallBack(callback);
        // Any key missing from config falls back to a default; for touchFocus that is true.
        boolean touchFocus = config.containsKey("touchFocus") ? config.getBoolean("touchFocus") : true;
        String music = config.containsKey("musicAddress") ? config.getString("musicAddress") : "";
        SingletonCallBack.getInstance().musicAddress = music;
        // Every show flag and saveAlert default to TRUE, and isEnterprise defaults to FALSE; all
        // are put on the singleton rather than the intent.
        Boolean showMusicOption = config.containsKey("showMusicOption") ? config.getBoolean("showMusicOption") : Boolean.TRUE;
        SingletonCallBack.getInstance().showMusicOption = showMusicOption;
        Boolean showRatio = config.containsKey("showRatio") ? config.getBoolean("showRatio") : Boolean.TRUE;
        SingletonCallBack.getInstance().showRatio = showRatio;
        Boolean showBeauty = config.containsKey("showBeauty") ? config.getBoolean("showBeauty") : Boolean.TRUE;
        SingletonCallBack.getInstance().showBeauty = showBeauty;
        Boolean showAudioEffect = config.containsKey("showAudioEffect") ? config.getBoolean("showAudioEffect") : Boolean.TRUE;
        SingletonCallBack.getInstance().showAudioEffect = showAudioEffect;
        Boolean showSpeed = config.containsKey("showSpeed") ? config.getBoolean("showSpeed") : Boolean.TRUE;
        SingletonCallBack.getInstance().showSpeed = showSpeed;
        Boolean showDelete = config.containsKey("showDelete") ? config.getBoolean("showDelete") : Boolean.TRUE;
        SingletonCallBack.getInstance().showDelete = showDelete;
        Boolean saveAlert = config.containsKey("saveAlert") ? config.getBoolean("saveAlert") : Boolean.TRUE;
        SingletonCallBack.getInstance().saveAlert = saveAlert;
        Boolean isEnterprise = config.containsKey("isEnterprise") ? config.getBoolean("isEnterprise") : Boolean.FALSE;
        SingletonCallBack.getInstance().isEnterprise = isEnterprise;
        boolean edit = config.containsKey("edit") ? config.getBoolean("edit") : true;
        String quality = config.containsKey("quality") ? config.getString("quality") : "";
        // Maps the ratio name to the extra's number: 9_16 to 0, 3_4 to 1, 1_1 to 2, 16_9 to 3 and
        // 4_3 to 4. A missing or unknown name keeps 1, the same as 3_4.
        int ratio = 1;
        if (config.containsKey("ratio")) {
            String ratioValue = config.getString("ratio");
            if (ratioValue.equals("VIDEO_ASPECT_RATIO_3_4")) {
                ratio = 1;
            } else if (ratioValue.equals("VIDEO_ASPECT_RATIO_9_16")) {
                ratio = 0;
            } else if (ratioValue.equals("VIDEO_ASPECT_RATIO_1_1")) {
                ratio = 2;
            } else if (ratioValue.equals("VIDEO_ASPECT_RATIO_16_9")) {
                ratio = 3;
            } else if (ratioValue.equals("VIDEO_ASPECT_RATIO_4_3")) {
                ratio = 4;
            }
        }
        // min and max are scaled by 1000 before they go into the intent, so the defaults 5 and 60
        // become 5000 and 60000.
        int min = config.containsKey("min") ? config.getIntValue("min") : 5;
        int max = config.containsKey("max") ? config.getIntValue("max") : 60;
        // -1 marks that no preset was chosen. "standard" gives 0, "medium" 2 and "high" 3, while
        // any other text, including the empty default, leaves -1.
        int realQuality = -1;
        if (quality.equals("standard")) {
            realQuality = 0;
        } else if (quality.equals("medium")) {
            realQuality = 2;
        } else if (quality.equals("high")) {
            realQuality = 3;
        }
        // These defaults apply when "custom" is absent, and each key missing inside "custom" falls
        // back to the same value.
        int customResolution = 1;
        int customBitrate = 6500;
        int customFps = 30;
        int customGop = 3;
        if (config.containsKey("custom")) {
            JSONObject custom = config.getJSONObject("custom");
            customResolution = custom.containsKey("resolution") ? custom.getIntValue("resolution") : 1;
            customBitrate = custom.containsKey("bps") ? custom.getIntValue("bps") : 6500;
            customFps = custom.containsKey("fps") ? custom.getIntValue("fps") : 30;
            customGop = custom.containsKey("gop") ? custom.getIntValue("gop") : 3;
        }
        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoRecordActivity.class);
        //最短录制时间
        intent.putExtra("record_config_min_duration", min * 1000);
        //最长录制时间
        intent.putExtra("record_config_max_duration", max * 1000);
        //视频的宽高比
        intent.putExtra("record_config_aspect_ratio", ratio);
        //是否需要进入编辑
        intent.putExtra("record_config_go_editer", edit);
        //是否按照推荐参数录制
        if (realQuality != -1) {
            // Only one set of settings is sent. For quality "high" only
            // record_config_recommend_quality = 3 goes out and any "custom" object is ignored;
            // with no recognised quality the four custom values go out instead.
            intent.putExtra("record_config_recommend_quality", realQuality);
        } else {
            intent.putExtra("record_config_resolution", customResolution);
            intent.putExtra("record_config_bite_rate", customBitrate);
            intent.putExtra("record_config_fps", customFps);
            intent.putExtra("record_config_gop", customGop);
        }
        //录制界面方向
        intent.putExtra("record_config_home_orientation", 1);
        intent.putExtra("record_config_touch_focus", touchFocus);
        // Returns right after the launch; the recording outcome reaches JS later through the
        // singleton callback, not from this method.
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod
    public void setLicence(JSONObject param) {
        String url = param.getString("licenceURL");
        String key = param.getString("key");
        // Passes licenceURL and key through as read; no result is reported to JS.
        TXUGCBase.getInstance().setLicence(mWXSDKInstance.getContext(), url, key);
    }

    //edit
    @JSMethod
    public void edit(JSONObject param, JSCallback callback) {
        // Replaces any callback left by an earlier record or upload call.
        SingletonCallBack.getInstance().setCallBack(callback);
        String music = param.containsKey("musicAddress") ? param.getString("musicAddress") : "";
        SingletonCallBack.getInstance().musicAddress = music;
        Boolean showMusicOption = param.containsKey("showMusicOption") ? param.getBoolean("showMusicOption") : Boolean.TRUE;
        SingletonCallBack.getInstance().showMusicOption = showMusicOption;
        // Without maxDuration the singleton gets 100000000, so the value is always reset and never
        // kept from an earlier call.
        SingletonCallBack.getInstance().maxDuration = 100000000;
        if (param.containsKey("maxDuration")) {
            SingletonCallBack.getInstance().maxDuration = param.getIntValue("maxDuration");
        }
        // Picker bounds are reset to -1 on every call when the caller omits them.
        SingletonCallBack.getInstance().pickerMinDuration = -1;
        if (param.containsKey("pickerMinDuration")) {
            SingletonCallBack.getInstance().pickerMinDuration = param.getIntValue("pickerMinDuration");
        }
        SingletonCallBack.getInstance().pickerMaxDuration = -1;
        if (param.containsKey("pickerMaxDuration")) {
            SingletonCallBack.getInstance().pickerMaxDuration = param.getIntValue("pickerMaxDuration");
        }
        Boolean saveAlert = param.containsKey("saveAlert") ? param.getBoolean("saveAlert") : Boolean.TRUE;
        SingletonCallBack.getInstance().saveAlert = saveAlert;
        String path = param.containsKey("filePath") ? param.getString("filePath") : "";
        if (param.containsKey("edit")) {
            param.getBoolean("edit");
        }
        // Reset on every call so an earlier edit's bitrate does not carry over; only positive
        // input is kept, so a videoBitrate of -5 leaves 0.
        _videoBitrate = 0;
        if (param.containsKey("videoBitrate")) {
            int bitrate = param.getIntValue("videoBitrate");
            if (bitrate > 0) {
                _videoBitrate = bitrate;
            }
        }
        // Reset to 3 on every call; a given value is taken as is, with no range check.
        _compressResolution = 3;
        if (param.containsKey("compressResolution")) {
            _compressResolution = param.getIntValue("compressResolution");
        }
        Intent intent = null;
        // An empty or missing filePath opens the picker; any other path opens the cut screen for
        // that file.
        if (path.equals("")) {
            //显示视频选择页面
            intent = new Intent(mWXSDKInstance.getContext(), TCVideoPickerActivity.class);
        } else {
            //显示视频裁剪页面
            intent = new Intent(mWXSDKInstance.getContext(), TCVideoCutActivity.class);
            File file = new File(path);
            // A path to a missing file opens nothing and answers the callback with a failure.
            if (!file.exists()) {
                JSONObject json = new JSONObject();
                json.put("code", -1);
                json.put("msg", "文件不存在");
                callback.invoke(json);
                return;
            }
            // Only the cut screen receives the source path; the picker gets no path extra.
            intent.putExtra("key_video_editer_path", path);
        }
        // Both the picker and the cut screen receive the compression resolution and bitrate chosen
        // above.
        intent.putExtra("resolution", _compressResolution);
        intent.putExtra("record_config_bite_rate", _videoBitrate);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod
    public void join(JSONObject param, JSCallback callback) {

    }

    //upload
    @JSMethod
    public void upload(JSONObject param, JSCallback callback) {
        // The direct-upload listener reads the callback from the singleton each time an event
        // fires. If another module call replaces it during an upload, later progress and results
        // go to the newer callback.
        SingletonCallBack.getInstance().setCallBack(callback);
        // consoleLog false, which is also the default, selects the publish screen; true uploads
        // directly and reports through the callback.
        Boolean consoleLog = false;
        if (param.containsKey("consoleLog")) {
            consoleLog = param.getBoolean("consoleLog");
        }
        String fileName = param.containsKey("fileName") ? param.getString("fileName") : "";
        // userid falls back to "customId", and the other string fields fall back to empty text.
        String userid = param.containsKey("userid") ? param.getString("userid") : "customId";
        String signature = param.containsKey("signature") ? param.getString("signature") : "";
        String coverPath = param.containsKey("coverPath") ? param.getString("coverPath") : "";
        String videoPath = param.containsKey("videoPath") ? param.getString("videoPath") : "";
        if (!consoleLog) {
            //通过发布页面上传
            Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoPublishActivity.class);
            // The publish screen gets all five values as extras and handles the upload itself.
            intent.putExtra("coverpath", coverPath);
            intent.putExtra("key_video_editer_path", videoPath);
            intent.putExtra("video_upload_file_name", fileName);
            intent.putExtra("CUSTOM_KEY", userid);
            intent.putExtra("SIGNATURE", signature);
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            //直接上传，进度和结果通过回调返回
            mTXugcPublish = new TXUGCPublish(mWXSDKInstance.getContext(), userid);
            mTXugcPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
                @Override
                public void onPublishProgress(long uploadBytes, long totalBytes) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "onPublishProgress");
                        json.put("uploadBytes", uploadBytes);
                        json.put("totalBytes", totalBytes);
                        // invokeAndKeepAlive keeps the callback usable, so one JS callback can
                        // receive many progress events followed by the completion event.
                        SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                    // Results take three shapes. retCode 0 sends type, playUrl, code, videoId, msg
                    // and coverUrl. A failure whose descMsg names neither UnknownHostException nor
                    // ConnectException sends code and msg. A failure naming either exception sends
                    // only msg, with no code or type.
                    if (result.retCode == 0) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("type", "onPublishComplete");
                            json.put("playUrl", result.videoURL);
                            json.put("code", result.retCode);
                            json.put("videoId", result.videoId);
                            json.put("msg", result.descMsg);
                            json.put("coverUrl", result.coverURL);
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!result.descMsg.contains("java.net.UnknownHostException") && !result.descMsg.contains("java.net.ConnectException")) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", result.retCode);
                            json.put("msg", result.descMsg);
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("msg", result.descMsg);
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            TXUGCPublishTypeDef.TXPublishParam publishParam = new TXUGCPublishTypeDef.TXPublishParam();
            publishParam.signature = signature;
            publishParam.videoPath = videoPath;
            publishParam.coverPath = coverPath;
            // An empty or null fileName is replaced by a fixed default name, so
            // publishParam.fileName is never empty.
            if (TextUtils.isEmpty(fileName)) {
                publishParam.fileName = "测试";
            } else {
                publishParam.fileName = fileName;
            }
            // Starts the upload using the listener set above; progress and the final result arrive
            // through that listener after this method returns.
            mTXugcPublish.publishVideo(publishParam);
        }
    }

}
