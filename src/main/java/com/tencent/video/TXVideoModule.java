/*
 * Bridges JavaScript calls from a Weex page to the video picker, cut, record and publish screens,
 * and to a direct publish path. Each exposed method reads optional keys from the options object
 * and falls back to defaults for absent ones. It copies some values onto the SingletonCallBack
 * instance and then either starts an activity with the rest as intent extras or publishes in
 * place. Every call stores its callback in that singleton, replacing whatever an earlier call
 * stored, so anything reading the callback from there gets the most recent caller's one.
 * canclePublish acts only on the publisher kept by a prior upload with consoleLog set.
 */
package com.tencent.video;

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
     * Kept between calls so canclePublish can reach the publisher that upload creates; it is null
     * until upload runs with consoleLog true, and each such upload replaces it.
     */
    private TXUGCPublish  mTXugcPublish;
    /**
     * Set by edit on every call and passed to the picker or cut activity; it stays 0 unless a
     * positive videoBitrate is given.
     */
    private int _videoBitrate;
    /**
     * Set by edit on every call, with a default of 3, and passed as the resolution extra.
     */
    private int _compressResolution;
    // 编辑
    @JSMethod
    public void edit(JSONObject options, final JSCallback callback) {

        // Stored first, so code that later reads the singleton answers this caller rather than an
        // earlier one.
        SingletonCallBack.getInstance().setCallBack(callback);

        String musicAddress = "";
        if (options.containsKey("musicAddress")) {
            musicAddress = options.getString("musicAddress");
        }
        SingletonCallBack.getInstance().musicAddress = musicAddress;

        Boolean showMusicOption  = true;
        if (options.containsKey("showMusicOption")) {
            showMusicOption = options.getBoolean("showMusicOption");
        }
        SingletonCallBack.getInstance().showMusicOption = showMusicOption;

        // The singleton outlives each call, so every duration field is reset here; otherwise a
        // maxDuration from an earlier call would carry over when this call omits the key.
        SingletonCallBack.getInstance().maxDuration = 100000000;
        if (options.containsKey("maxDuration")) {
            SingletonCallBack.getInstance().maxDuration = options.getIntValue("maxDuration");
        }

        // -1 when the key is absent; a given value is taken as is, with no range check.
        SingletonCallBack.getInstance().pickerMinDuration = -1;
        if (options.containsKey("pickerMinDuration")) {
            SingletonCallBack.getInstance().pickerMinDuration = options.getIntValue("pickerMinDuration");
        }

        SingletonCallBack.getInstance().pickerMaxDuration = -1;
        if (options.containsKey("pickerMaxDuration")) {
            SingletonCallBack.getInstance().pickerMaxDuration = options.getIntValue("pickerMaxDuration");
        }

        Boolean saveAlert = true;
        if (options.containsKey("saveAlert")) {
            saveAlert = options.getBoolean("saveAlert");
        }
        SingletonCallBack.getInstance().saveAlert = saveAlert;

        String filePath = "";
        if (options.containsKey("filePath")) {
            filePath = options.getString("filePath");
        }

        Boolean go_editer = false;
        if (options.containsKey("edit")) {
            go_editer = options.getBoolean("edit");
        }
        // Only a positive value replaces the 0 default: videoBitrate 0 or -500 leaves 0, while
        // 2000 is kept. compressResolution below is taken without such a check.
        _videoBitrate = 0;
        if (options.containsKey("videoBitrate")) {
            int videoBitrate = options.getIntValue("videoBitrate");
            if (videoBitrate > 0) {
                _videoBitrate = videoBitrate;
            }
        }
        _compressResolution = 3;
        if (options.containsKey("compressResolution")) {
            _compressResolution = options.getIntValue("compressResolution");
        }

        // An empty filePath, which is also the default when the key is absent, opens the picker;
        // any other path opens the cut screen with that path.
        if (filePath.equals("")) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoPickerActivity.class);
            intent.putExtra("resolution", _compressResolution);
            intent.putExtra("record_config_bite_rate", _videoBitrate);
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoCutActivity.class);
            File file = new File(filePath);
            // A path that does not exist ends the call with no activity started and answers the
            // callback with a failure.
            if (!file.exists()) {
                JSONObject json = new JSONObject();
                json.put("code", -1);
                json.put("msg", "文件不存在");
                callback.invoke(json);
                return;
            }
            // The path is sent together with resolution and bitrate, the last two under the same
            // extra keys that the picker branch uses.
            intent.putExtra("key_video_editer_path", filePath);
            intent.putExtra("resolution", _compressResolution);
            intent.putExtra("record_config_bite_rate", _videoBitrate);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    // 录制
    @JSMethod(uiThread = true)
    public void record(JSONObject options, final JSCallback callback) {

        SingletonCallBack.getInstance().setCallBack(callback);

        boolean touchFocus = true;
        if (options.containsKey("touchFocus")) {
            touchFocus = options.getBoolean("touchFocus");
        }

        String musicAddress = "";
        if (options.containsKey("musicAddress")) {
            musicAddress = options.getString("musicAddress");
        }
        SingletonCallBack.getInstance().musicAddress = musicAddress;

        Boolean showMusicOption  = true;
        if (options.containsKey("showMusicOption")) {
            showMusicOption = options.getBoolean("showMusicOption");
        }
        SingletonCallBack.getInstance().showMusicOption = showMusicOption;

        Boolean showRatio  = true;
        if (options.containsKey("showRatio")) {
            showRatio = options.getBoolean("showRatio");
        }
        SingletonCallBack.getInstance().showRatio = showRatio;

        Boolean showBeauty  = true;
        if (options.containsKey("showBeauty")) {
            showBeauty = options.getBoolean("showBeauty");
        }
        SingletonCallBack.getInstance().showBeauty = showBeauty;

        Boolean showAudioEffect  = true;
        if (options.containsKey("showAudioEffect")) {
            showAudioEffect = options.getBoolean("showAudioEffect");
        }
        SingletonCallBack.getInstance().showAudioEffect = showAudioEffect;

        Boolean showSpeed  = true;
        if (options.containsKey("showSpeed")) {
            showSpeed = options.getBoolean("showSpeed");
        }
        SingletonCallBack.getInstance().showSpeed = showSpeed;

        Boolean showDelete  = true;
        if (options.containsKey("showDelete")) {
            showDelete = options.getBoolean("showDelete");
        }
        SingletonCallBack.getInstance().showDelete = showDelete;

        Boolean saveAlert  = true;
        if (options.containsKey("saveAlert")) {
            saveAlert = options.getBoolean("saveAlert");
        }
        SingletonCallBack.getInstance().saveAlert = saveAlert;

        Boolean isEnterprise  = false;
        if (options.containsKey("isEnterprise")) {
            isEnterprise = options.getBoolean("isEnterprise");
        }
        SingletonCallBack.getInstance().isEnterprise = isEnterprise;

        // Unlike in edit, the edit option here defaults to true and is forwarded as
        // record_config_go_editer.
        boolean go_editer = true;
        if (options.containsKey("edit")) {
            go_editer = options.getBoolean("edit");
        }
        String quality = "";
        if (options.containsKey("quality")) {
            quality = options.getString("quality");
        }

        // Ratio strings map to codes passed on as is: 9_16 to 0, 3_4 to 1, 1_1 to 2, 16_9 to 3 and
        // 4_3 to 4. An unknown string or a missing key leaves 1, the same as 3_4.
        int ratio = 1;
        if (options.containsKey("ratio")) {
            String ratioValue = options.getString("ratio");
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

        // min and max default to 5 and 60 and are multiplied by 1000 when put on the intent, so
        // the defaults arrive as 5000 and 60000.
        int min=5;
        if (options.containsKey("min")) {
            min = options.getIntValue("min");
        }
        int max=60;
        if (options.containsKey("max")) {
            max = options.getIntValue("max");
        }
        if (options.containsKey("max")) {
            max = options.getIntValue("max");
        }

        // Only standard, medium and high pick a recommended quality code (0, 2 and 3). Any other
        // value, including the empty default, leaves -1, which selects the custom settings below.
        int recommendQuality = -1;
        if (quality.equals("standard")) {
            recommendQuality = 0;
        } else if (quality.equals("medium")) {
            recommendQuality = 2;
        } else if (quality.equals("high")) {
            recommendQuality = 3;
        }

        int resolution = 1;
        int bps = 6500;
        int fps = 30;
        int gop = 3;
        // custom keys override resolution 1, bps 6500, fps 30 and gop 3 one at a time. They are
        // read even when a quality preset is chosen, but in that case they never reach the intent.
        if (options.containsKey("custom")) {
            JSONObject custom = options.getJSONObject("custom");
            if (custom.containsKey("resolution")) {
                resolution = custom.getIntValue("resolution");
            }
            if (custom.containsKey("bps")) {
                bps = custom.getIntValue("bps");
            }
            if (custom.containsKey("fps")) {
                fps = custom.getIntValue("fps");
            }
            if (custom.containsKey("gop")) {
                gop = custom.getIntValue("gop");
            }
        }

        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoRecordActivity.class);

        intent.putExtra("record_config_min_duration", min * 1000);
        intent.putExtra("record_config_max_duration", max * 1000);
        intent.putExtra("record_config_aspect_ratio", ratio);

        intent.putExtra("record_config_go_editer", go_editer);

        // The preset and the custom settings exclude each other: with quality high the intent
        // carries record_config_recommend_quality 3 and no resolution, bit rate, fps or gop
        // extras.
        if (recommendQuality != -1) {
            intent.putExtra("record_config_recommend_quality", recommendQuality);
        } else {
            intent.putExtra("record_config_resolution", resolution);
            intent.putExtra("record_config_bite_rate", bps);
            intent.putExtra("record_config_fps", fps);
            intent.putExtra("record_config_gop", gop);
        }
        // The home orientation extra is always 1, whatever the options say.
        intent.putExtra("record_config_home_orientation", 1);
        intent.putExtra("record_config_touch_focus", touchFocus);

        mWXSDKInstance.getContext().startActivity(intent);
    }

    // 上传
    @JSMethod
    public void upload(JSONObject options, final JSCallback callback) {

        SingletonCallBack.getInstance().setCallBack(callback);

        Boolean consoleLog  = false;
        if (options.containsKey("consoleLog")) {
            consoleLog = options.getBoolean("consoleLog");
        }
        String fileName = "";
        if (options.containsKey("fileName")) {
            fileName = options.getString("fileName");
        }
        // userid defaults to customId and is passed both to the publish screen as CUSTOM_KEY and
        // to the TXUGCPublish constructor.
        String userid = "customId";
        if (options.containsKey("userid")) {
            userid = options.getString("userid");
        }
        String signature = "";
        if (options.containsKey("signature")) {
            signature = options.getString("signature");
        }
        String coverPath = "";
        if (options.containsKey("coverPath")) {
            coverPath = options.getString("coverPath");
        }
        String videoPath = "";
        if (options.containsKey("videoPath")) {
            videoPath = options.getString("videoPath");
        }

        // consoleLog false, the default, hands every value to the publish screen and returns. True
        // publishes from this module and reports through the listener below.
        if (!consoleLog) {
            Intent videoUploadIntent = new Intent(mWXSDKInstance.getContext(), TCVideoPublishActivity.class);

            videoUploadIntent.putExtra("coverpath", coverPath);
            videoUploadIntent.putExtra("key_video_editer_path", videoPath);
            videoUploadIntent.putExtra("video_upload_file_name", fileName);
            videoUploadIntent.putExtra("CUSTOM_KEY", userid);
            videoUploadIntent.putExtra("SIGNATURE", signature);

            mWXSDKInstance.getContext().startActivity(videoUploadIntent);
        } else {
            // A new publisher replaces any earlier one, so a later canclePublish reaches only the
            // latest upload.
            mTXugcPublish = new TXUGCPublish(mWXSDKInstance.getContext(), userid);
            mTXugcPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
                // 发布进度回调
                @Override
                public void onPublishProgress(long uploadBytes, long totalBytes) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("type", "onPublishProgress");
                        object.put("uploadBytes", uploadBytes);
                        object.put("totalBytes", totalBytes);
                        // invokeAndKeepAlive keeps the JS callback usable, so progress can arrive
                        // many times before completion. The callback is looked up on the singleton
                        // when each event fires, not taken from this call's argument.
                        SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 发布结果回调
                @Override
                public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {

                    // Results take three shapes. retCode 0 sends type, both URLs, video id, code
                    // and msg. A failure whose descMsg names UnknownHostException or
                    // ConnectException sends msg alone. Any other failure sends code and msg,
                    // without type.
                    if (result.retCode == 0) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type", "onPublishComplete");
                            object.put("playUrl", result.videoURL);
                            object.put("coverUrl", result.coverURL);
                            object.put("videoId", result.videoId);
                            object.put("code", result.retCode);
                            object.put("msg", result.descMsg);
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (result.descMsg.contains("java.net.UnknownHostException") || result.descMsg.contains("java.net.ConnectException")) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("msg", result.descMsg);
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("code", result.retCode);
                            object.put("msg", result.descMsg);
                            SingletonCallBack.getInstance().getCallBack().invokeAndKeepAlive(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            //设置发布参数
            TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
            param.signature = signature;
            param.videoPath = videoPath;
            param.coverPath = coverPath;
            // An empty or null fileName falls back to this default name: with fileName absent the
            // default is used, while fileName clip gives clip.
            String videoName = "测试";
            if (!TextUtils.isEmpty(fileName)) {
                videoName = fileName;
            }
            param.fileName = videoName;
            // The listener is set before publishVideo, so it is already in place when events
            // begin.
            mTXugcPublish.publishVideo(param);
        }
    }

    // 取消上传
    @JSMethod(uiThread = true)
    public void canclePublish() {
        // Does nothing before an upload with consoleLog true, since only that path creates the
        // publisher.
        if (mTXugcPublish != null) {
            mTXugcPublish.canclePublish();
        }
    }

    @JSMethod
    public void join(JSONObject options, final JSCallback callback) {
    //不使用
    }

    @JSMethod
    public void setLicence(JSONObject options) {
        // licenceURL and key are read with getString, which yields null for an absent key, and
        // passed straight to the TXUGCBase singleton with the page's context.
        String url = options.getString("licenceURL");
        String key = options.getString("key");
        final TXUGCBase instance = TXUGCBase.getInstance();
        instance.setLicence(mWXSDKInstance.getContext(), url, key);
    }

    @Override
    public void destroy() {

    }
}
