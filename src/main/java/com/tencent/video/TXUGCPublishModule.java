/*
 * Weex module that bridges JavaScript to the TXUGCPublish uploader for videos and other media.
 * initWithUserId must run first, because it creates the publish instance that the listener,
 * publish and cancel methods dereference; calling them before it throws NullPointerException. Each
 * set*PublishListener stores a JSCallback and installs a listener on the uploader. That listener
 * turns every progress or completion event into a JSON object tagged with a "type" field and
 * passes it to the stored callback. The remove* methods only null the stored callback, so events
 * are still produced but dropped. publishVideo and publishMedia copy option keys into parameter
 * objects, and results arrive later through those listeners.
 */
package com.tencent.video;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublish;
import com.tencent.liteav.demo.videouploader.videoupload.TXUGCPublishTypeDef;

/**
 * 腾讯短视频上传 Weex 模块
 * 使用 initWithUserId 初始化上传器后，注册回调并发布视频或媒体
 */
public class TXUGCPublishModule extends WXSDKEngine.DestroyableModule {
    /**
     * Null until initWithUserId. Calling initWithUserId again replaces it, and listeners set
     * earlier stay on the previous instance.
     */
    private TXUGCPublish publish;
    /**
     * The listeners read these fields when each event fires, not when they are installed. Nulling
     * a field silences its events without uninstalling the listener.
     */
    private JSCallback videoCallback;
    private JSCallback mediaCallback;
    @JSMethod(uiThread = true)
    public void initWithUserId(JSONObject options) {
        // A missing userId becomes an empty string rather than null.
        String userId = options.containsKey("userId") ? options.getString("userId") : "";
        publish = new TXUGCPublish(this.mWXSDKInstance.getContext(), userId);
    }

    /**
     * 设置视频上传器监听器
     */
    @JSMethod(uiThread = true)
    public void setVideoPublishListener(JSCallback callback) {
        this.videoCallback = callback;
        publish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                // For example, 512 of 2048 bytes sent yields
                // {"uploadBytes":512,"totalBytes":2048,"type":"onVideoPublishProgress"}.
                JSONObject params = new JSONObject();
                params.put("uploadBytes", uploadBytes);
                params.put("totalBytes", totalBytes);
                params.put("type", "onVideoPublishProgress");
                if (videoCallback != null) {
                    // invokeAndKeepAlive keeps the JS callback usable, so the same callback can
                    // receive every progress event and the final completion.
                    videoCallback.invokeAndKeepAlive(params);
                }
            }

            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                JSONObject params = new JSONObject();
                // retCode is always sent. Null string fields are left out, so JavaScript sees the
                // key absent rather than null.
                params.put("retCode", result.retCode);
                if (result.descMsg != null) {
                    params.put("descMsg", result.descMsg);
                }
                if (result.videoURL != null) {
                    params.put("videoURL", result.videoURL);
                }
                if (result.videoId != null) {
                    params.put("videoId", result.videoId);
                }
                if (result.coverURL != null) {
                    params.put("coverURL", result.coverURL);
                }
                params.put("type","onVideoPublishComplete");
                if (videoCallback != null) {
                    videoCallback.invokeAndKeepAlive(params);
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void removeVideoPublishListener() {
        // The uploader listener stays installed; its null check now drops video events.
        this.videoCallback = null;
    }
    /**
     * 设置媒体上传器监听器
     */
    @JSMethod(uiThread = true)
    public void setMediaPublishListener(JSCallback callback) {
        this.mediaCallback = callback;
        // The same publish instance receives this media listener through its media-listener
        // overload of setListener.
        publish.setListener(new TXUGCPublishTypeDef.ITXMediaPublishListener() {
            @Override
            public void onMediaPublishProgress(long uploadBytes, long totalBytes) {
                JSONObject params = new JSONObject();
                params.put("uploadBytes", uploadBytes);
                params.put("totalBytes", totalBytes);
                params.put("type", "onMediaPublishProgress");
                if (mediaCallback != null) {
                    // The media callback is kept alive across calls, like the video one.
                    mediaCallback.invokeAndKeepAlive(params);
                }
            }

            @Override
            public void onMediaPublishComplete(TXUGCPublishTypeDef.TXMediaPublishResult result) {
                JSONObject params = new JSONObject();
                params.put("retCode", result.retCode);
                if (result.descMsg != null) {
                    params.put("descMsg", result.descMsg);
                }
                if (result.mediaURL != null) {
                    params.put("mediaURL", result.mediaURL);
                }
                if (result.mediaId != null) {
                    params.put("mediaId", result.mediaId);
                }
                params.put("type","onMediaPublishComplete");
                if (mediaCallback != null) {
                    mediaCallback.invokeAndKeepAlive(params);
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void removeMediaPublishListener() {
        // Only the callback is cleared; media events are still delivered to the listener and
        // ignored there.
        this.mediaCallback = null;
    }
    /**
     * 发布视频接口
     */
    @JSMethod(uiThread = true)
    public void publishVideo(JSONObject options) {
        // Each missing key defaults to an empty string, so the uploader never receives null for
        // these fields.
        String signature = options.containsKey("signature") ? options.getString("signature") : "";

        String coverPath = options.containsKey("coverPath") ? options.getString("coverPath") : "";

        String fileName = options.containsKey("fileName") ? options.getString("fileName") : "";

        String videoPath = options.containsKey("videoPath") ? options.getString("videoPath") : "";

        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = signature;
        param.coverPath = coverPath;
        param.fileName = fileName;
        param.videoPath = videoPath;
        // Nothing is returned; the outcome arrives through onPublishComplete of the video
        // listener.
        publish.publishVideo(param);
    }
    /**
     * 发布媒体接口
     */
    @JSMethod(uiThread = true)
    public void publishMedia(JSONObject options) {
        String signature = options.containsKey("signature") ? options.getString("signature") : "";

        String mediaPath = options.containsKey("mediaPath") ? options.getString("mediaPath") : "";

        String fileName = options.containsKey("fileName") ? options.getString("fileName") : "";

        TXUGCPublishTypeDef.TXMediaPublishParam param = new TXUGCPublishTypeDef.TXMediaPublishParam();
        param.signature = signature;
        param.fileName = fileName;
        param.mediaPath = mediaPath;
        // The outcome arrives through onMediaPublishComplete of the media listener.
        publish.publishMedia(param);
    }

    @JSMethod(uiThread = true)
    public void canclePublish() {
        // Forwards cancellation to the current uploader instance.
        publish.canclePublish();
    }

    /**
     * The body is empty, so the uploader and the stored callbacks are left as they are when the
     * module is destroyed.
     */
    @Override
    public void destroy() {

    }
}
