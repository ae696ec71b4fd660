/*
 * Exposes a camera live-streaming view to Weex scripts. The host view is a TXCloudVideoView,
 * created together with a fresh TXLivePushConfig, and all work goes through LivePushManager and
 * the pusher it returns for the context. Props either change that config, which is then re-applied
 * as a whole, or call the pusher directly; the four beauty props wait until all of them are set.
 * Starting a preview or a push first checks camera permission. If it is missing, the request goes
 * out and onRequestPermissionsResult resumes the flow from the isStartUrl, _url and mCallback
 * saved beforehand, then asks for the microphone. Pusher events reach scripts as "statechange"
 * events, and snapshots are saved as PNG files off the UI thread.
 */
package com.tx.litelivesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import talsatia.talsatia.live.LivePushManager;

/**
 * Acts as both the Weex component and the pusher's listener, so push events come back to this
 * instance once a start method registers it.
 */
public class TXPushView extends WXComponent<TXCloudVideoView> implements ITXLivePushListener {
    public static final String TAG = TXPushView.class.getName();
    /**
     * Defaults of 0 here are what setPauseImg(time, fps) receives for whichever of pauseTime and
     * pauseFps has not been set yet.
     */
    private Integer _pauseFps = 0;
    private Integer _beatyStyle;
    private String _pauseImg;
    private Integer _pauseTime = 0;
    private Integer _videoEncodeGop = 3;
    private Boolean _touchFocus;
    private Boolean _enableZoom;
    private Boolean _frontCamera;
    /**
     * Set by addEvent and removeEvent, so it is true while a "statechange" listener is attached
     * and false after it is removed.
     */
    private Boolean _statechange;
    /**
     * The only record of torch state; it starts false, so the first toggleTorch call turns the
     * torch on.
     */
    private Boolean _toggle = false;
    private String _url;
    private String _filterFile;
    /**
     * Kept so that a push started after a permission prompt can still report its return code to
     * the script that asked for it.
     */
    private JSCallback mCallback;
    private Integer _beauty;
    private Integer _whiteness;
    private Integer _ruddiness;
    private Integer _homeOrientation = 1;
    private Boolean _mirror;
    private Boolean _mute;
    private Integer _renderRotation = 0;
    private Boolean _enableAudioPreview;
    private Boolean _enableAEC;

    public Integer _quality;
    public Boolean _adjustBitrate;
    public Boolean _adjustResolution;
    /**
     * Chooses what a granted camera permission resumes: false means preview only, true means
     * preview plus push to _url.
     */
    private boolean isStartUrl;


    @JSMethod(uiThread = true)
    public void stopPreview() {
        LivePushManager.getInstance().getPusher(getContext()).stopCameraPreview(true);
    }

    /**
     * Clears isStartUrl, so if permission has to be requested, the grant starts only the preview
     * and no push.
     */
    @JSMethod(uiThread = true)
    public void startPreview() {
        isStartUrl = false;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA
            };
            // The cast assumes the component's context is an Activity, since a permission request
            // needs one.
            ActivityCompat.requestPermissions((Activity) getContext(),
                    permissions,
                    RESULT_CODE_STARTCAMERA);
        } else {
            LivePushManager.getInstance().getPusher(getContext()).startCameraPreview(getHostView());
        }
    }

    @JSMethod(uiThread = true)
    public void pausePush() {
        LivePushManager.getInstance().getPusher(getContext()).pausePusher();
    }

    /**
     * Returns -1 while a permission prompt is pending; in that case the real return code reaches
     * only the callback, from onRequestPermissionsResult.
     */
    @JSMethod(uiThread = true)
    public int startPushUrl(JSCallback callback) {
        isStartUrl = true;
        mCallback = callback;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA
            };
            ActivityCompat.requestPermissions((Activity) getContext(),
                    permissions,
                    RESULT_CODE_STARTCAMERA);
            return -1;
        } else {
            // The listener is registered before the push starts, so events raised while starting
            // already reach onPushEvent.
            LivePushManager.getInstance().getPusher(getContext()).setPushListener(this);
            LivePushManager.getInstance().getPusher(getContext()).startCameraPreview(getHostView());
            // _url comes only from the "url" prop here; unlike startPusher this method does not
            // take a URL, so a missing prop is pushed as an empty URL and the pusher's answer to
            // it reaches the callback.
            int ret = LivePushManager.getInstance().getPusher(getContext()).startPusher(_url == null ? "" : _url.trim());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", ret);
            // The keep-alive form lets the same callback be invoked again later, for example by a
            // snapshot or a later start.
            mCallback.invokeAndKeepAlive(jsonObject);

            return ret;
        }
    }

    @JSMethod(uiThread = true)
    public void resumePush() {
        LivePushManager.getInstance().getPusher(getContext()).resumePusher();
    }


    /**
     * Stores the given URL in _url over any "url" prop, so a push resumed after the permission
     * prompt uses this URL.
     */
    @JSMethod(uiThread = true)
    public int startPusher(String url, JSCallback callback) {
        _url = url;
        isStartUrl = true;
        mCallback = callback;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA
            };
            ActivityCompat.requestPermissions((Activity) getContext(),
                    permissions,
                    RESULT_CODE_STARTCAMERA);
            return -1;
        } else {
            LivePushManager.getInstance().getPusher(getContext()).setPushListener(this);
            LivePushManager.getInstance().getPusher(getContext()).startCameraPreview(getHostView());
            int ret = LivePushManager.getInstance().getPusher(getContext()).startPusher(_url.trim());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", ret);
            mCallback.invokeAndKeepAlive(jsonObject);

            return ret;
        }
    }

    @JSMethod(uiThread = true)
    public void stopPush() {
        // Stopping goes through the manager itself rather than through the pusher, unlike the
        // pause and resume calls.
        LivePushManager.getInstance().stopPush();
    }

    @JSMethod(uiThread = true)
    public void toggleTorch() {
        _toggle = !_toggle;
        LivePushManager.getInstance().getPusher(getContext()).turnOnFlashLight(_toggle);
    }


    /**
     * The camera code is the one onRequestPermissionsResult matches. The audio code tags the
     * microphone request made by requestAudio.
     */
    private static final int RESULT_CODE_STARTCAMERA = 1;
    private static final int RESULT_CODE_STARTAUDIO = 2;
    /**
     * Created in initComponentHostView, so the prop setters that use it depend on the host view
     * having been built first.
     */
    private TXLivePushConfig mPushConfig;


    @Override
    public void addEvent(String name) {
        super.addEvent(name);
        if (name.equals("statechange")) {
            _statechange = true;
        }
    }

    public TXPushView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }


    public TXPushView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);

    }


    /**
     * Builds the config and the view together; the view is later handed to startCameraPreview as
     * the preview surface.
     */
    @Override
    public TXCloudVideoView initComponentHostView(Context context) {
        this.mPushConfig = new TXLivePushConfig();
        return new TXCloudVideoView(context);
    }

    /**
     * Mirrors the granted branches of startPreview and the start methods, choosing between them
     * with isStartUrl.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == RESULT_CODE_STARTCAMERA) {
            // Only the first grant result is read, so this relies on the camera request asking for
            // exactly one permission; an empty result (an interrupted request) counts as denied.
            boolean startCameraSuc = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (startCameraSuc) {
                if (!isStartUrl) {
                    LivePushManager.getInstance().getPusher(getContext()).startCameraPreview(getHostView());
                } else {
                    LivePushManager.getInstance().getPusher(getContext()).setPushListener(this);
                    LivePushManager.getInstance().getPusher(getContext()).startCameraPreview(getHostView());
                    // _url is set by now through the "url" prop or startPusher; without either it
                    // is pushed as an empty URL, as startPushUrl does.
                    int ret = LivePushManager.getInstance().getPusher(getContext()).startPusher(_url == null ? "" : _url.trim());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", ret);
                    mCallback.invokeAndKeepAlive(jsonObject);
                }
            } else {
                // Tells the user to enable camera permission; nothing is started and the callback
                // is not invoked.
                Toast.makeText(getContext(), "请开启拍照权限", Toast.LENGTH_SHORT).show();
            }
            // Reached whether the camera was granted or denied, so the microphone is asked for
            // right after the camera prompt either way.
            requestAudio();
        }
    }


    /**
     * Asks for the microphone only when it is not yet granted; otherwise it does nothing.
     */
    public void requestAudio() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
            ActivityCompat.requestPermissions((Activity) getContext(),
                    permissions,
                    RESULT_CODE_STARTAUDIO);
        }
    }


    @Override
    public void removeEvent(String name) {
        super.removeEvent(name);
        if (name.equals("statechange")) {
            _statechange = false;
        }
    }


    @Override
    public void onPushEvent(int event, Bundle bundle) {
        // Builds {"detail": {...bundle entries..., "EvtID": event}} and fires it as "statechange".
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                try {
                    // A value the JSON object rejects is skipped on its own, so one bad entry does
                    // not drop the whole event.
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {
                }
            }
            // Put after the loop, so it replaces any "EvtID" key that came from the bundle.
            json.put("EvtID", event);

            JSONObject wrapper = new JSONObject();
            wrapper.put("detail", json);
            fireEvent("statechange", wrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    /**
     * Like the other config props, this writes into mPushConfig and sends the whole config again,
     * so values from earlier props are re-applied each time.
     */
    @WXComponentProp(name = "enableZoom")
    public void setEnableZoom(Boolean _enableZoom) {
        this._enableZoom = _enableZoom;
        mPushConfig.setEnableZoom(_enableZoom);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }


    @WXComponentProp(name = "connectRetryCount")
    public void setConnectRetryCount(int count) {
        mPushConfig.setConnectRetryCount(count);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }


    @WXComponentProp(name = "connectRetryInterval")
    public void setConnectRetryInterval(int interval) {
        mPushConfig.setConnectRetryInterval(interval);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }

    @WXComponentProp(name = "enableAudioPreview")
    public void setEnableAudioPreview(Boolean enableAudioPreview) {
        _enableAudioPreview = enableAudioPreview;
        mPushConfig.enableAudioEarMonitoring(enableAudioPreview);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }

    @WXComponentProp(name = "homeOrientation")
    public void setHomeOrientation(Integer homeOrientation) {
        this._homeOrientation = homeOrientation;
        mPushConfig.setHomeOrientation(_homeOrientation);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }

    /**
     * Rotation, mirror and mute go straight to the pusher and are not kept in mPushConfig.
     */
    @WXComponentProp(name = "renderRotation")
    public void setRenderRotation(Integer renderRotation) {
        this._renderRotation = renderRotation;
        LivePushManager.getInstance().getPusher(getContext()).setRenderRotation(_renderRotation);
    }


    @WXComponentProp(name = "mirror")
    public void setMirror(Boolean mirror) {
        this._mirror = mirror;
        LivePushManager.getInstance().getPusher(getContext()).setMirror(_mirror);
    }

    @WXComponentProp(name = "enableAEC")
    public void setEnableAEC(Boolean enableAEC) {
        this._enableAEC = enableAEC;
        mPushConfig.enableAEC(_enableAEC);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }


    @WXComponentProp(name = "mute")
    public void setMute(Boolean mute) {
        this._mute = mute;
        LivePushManager.getInstance().getPusher(getContext()).setMute(_mute);
    }


    /**
     * Treats the value as a path inside the app's assets. A missing asset only logs the
     * IOException and leaves the current filter as it was, though _filterFile is still updated.
     */
    @WXComponentProp(name = "filterFileName")
    public void setFilterFileName(String filterFile) {
        this._filterFile = filterFile;
        AssetManager assetManager = getContext().getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open(filterFile);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            LivePushManager.getInstance().getPusher(getContext()).getBeautyManager().setFilter(bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The four beauty setters share one rule: setBeautyFilter runs only when style, beauty,
     * whiteness and ruddiness are all non-null. For example, if style, beauty and whiteness arrive
     * first, nothing is applied until ruddiness comes; after that, each change re-applies all four
     * stored values.
     */
    @WXComponentProp(name = "beauty")
    public void setBeauty(Integer beauty) {
        this._beauty = beauty;
        if (_beatyStyle != null && beauty != null && _whiteness != null && _ruddiness != null) {
            LivePushManager.getInstance().getPusher(getContext()).setBeautyFilter(_beatyStyle, _beauty, _whiteness, _ruddiness);
        }
    }

    @WXComponentProp(name = "whiteness")
    public void setWhiteness(Integer whiteness) {
        this._whiteness = whiteness;
        if (_beatyStyle != null && _beauty != null && _whiteness != null && _ruddiness != null) {
            LivePushManager.getInstance().getPusher(getContext()).setBeautyFilter(_beatyStyle, _beauty, _whiteness, _ruddiness);
        }
    }

    @WXComponentProp(name = "beatyStyle")
    public void setBeatyStyle(Integer beatyStyle) {
        this._beatyStyle = beatyStyle;
        if (_beatyStyle != null && _beauty != null && _whiteness != null && _ruddiness != null) {
            LivePushManager.getInstance().getPusher(getContext()).setBeautyFilter(_beatyStyle, _beauty, _whiteness, _ruddiness);
        }
    }

    @WXComponentProp(name = "ruddiness")
    public void setRuddiness(Integer ruddiness) {
        this._ruddiness = ruddiness;
        if (_beatyStyle != null && _beauty != null && _whiteness != null && _ruddiness != null) {
            LivePushManager.getInstance().getPusher(getContext()).setBeautyFilter(_beatyStyle, _beauty, _whiteness, _ruddiness);
        }
    }

    @WXComponentProp(name = "url")
    public void setUrl(String url) {
        // Only stored; it is read when a push starts from startPushUrl or from a granted
        // permission.
        this._url = url;
    }


    /**
     * Each of the two pause props sends its new value together with the other's current one. For
     * example, pauseTime 300 set first sends (300, 0), and a later pauseFps of 10 sends (300, 10).
     */
    @WXComponentProp(name = "pauseFps")
    public void setPauseFps(Integer fps) {
        this._pauseFps = fps;
        mPushConfig.setPauseImg(_pauseTime, _pauseFps);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }

    @WXComponentProp(name = "pauseTime")
    public void setPauseTime(Integer pauseTime) {
        this._pauseTime = pauseTime;
        mPushConfig.setPauseImg(_pauseTime, _pauseFps);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }

    @WXComponentProp(name = "touchFocus")
    public void setTouchFocus(Boolean touchFocus) {
        this._touchFocus = touchFocus;
        mPushConfig.setTouchFocus(touchFocus);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }

    @WXComponentProp(name = "videoEncodeGop")
    public void setVideoEncodeGop(Integer videoEncodeGop) {
        this._videoEncodeGop = videoEncodeGop;
        mPushConfig.setVideoEncodeGop(_videoEncodeGop);
        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
    }

    /**
     * Loads the asset the same way as the filter prop, but puts the bitmap into the config as the
     * pause image; on an IOException the config is not sent again.
     */
    @WXComponentProp(name = "pauseImg")
    public void setPauseImg(String filterFile) {
        this._pauseImg = filterFile;
        AssetManager assetManager = getContext().getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open(filterFile);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            mPushConfig.setPauseImg(bmp);
            LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "frontCamera")
    public void setFrontCamera(Boolean frontCamera) {
        // The pusher starts on the front camera, so no value yet counts as front; the camera is
        // switched only when the requested one differs from the one in use.
        boolean front = _frontCamera == null || _frontCamera;
        this._frontCamera = frontCamera;
        // For example, false on the first set switches to the back camera; false again does
        // nothing, and true then switches back.
        if (frontCamera != null && frontCamera != front) {
            LivePushManager.getInstance().getPusher(getContext()).switchCamera();
        }
    }


    /**
     * Renders a drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 when the
     * drawable reports any transparency and the smaller RGB_565 when it is opaque, so the drawable
     * needs a positive intrinsic width and height.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        //取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }


    /**
     * Missing keys give quality 0 and both adjust flags false, which go to the pusher as is; the
     * values are also kept in the public fields.
     */
    @JSMethod
    public void setVideoQuality(JSONObject data) {
         // getIntValue and getBooleanValue give 0 and false for a missing key, so no null reaches
         // the int and boolean parameters.
         _quality = data.getIntValue("quality");
        _adjustBitrate = data.getBooleanValue("adjustBitrate");
        _adjustResolution = data.getBooleanValue("adjustResolution");
        LivePushManager.getInstance().getPusher(getContext()).setVideoQuality(_quality, _adjustBitrate, _adjustResolution);
    }

    @JSMethod
    public void snapshot(JSCallback callback) {
        // Whether the pusher is pushing is checked when the snapshot arrives, so a frame captured
        // after the push has stopped is still reported as a failure.
        TXLivePusher.ITXSnapshotListener listener = new TXLivePusher.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {

                if (LivePushManager.getInstance().getPusher(getContext()).isPushing()) {
                    if (bitmap != null) {
                        saveAndSharePic(bitmap, callback);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        // Reports that the snapshot failed.
                        jsonObject.put("msg", "截图失败");
                        callback.invokeAndKeepAlive(jsonObject);
                    }

                } else {
                    JSONObject jsonObject = new JSONObject();
                    // Reports that the snapshot failed and that a push must be started first.
                    jsonObject.put("msg", "截图失败，请先发起推流");
                    callback.invokeAndKeepAlive(jsonObject);
                }
            }
        };
        LivePushManager.getInstance().getPusher(getContext()).snapshot(listener);
    }

    /**
     * Writes the bitmap as a PNG on AsyncTask's background executor and reports the result through
     * the callback from that thread.
     */
    private void saveAndSharePic(final Bitmap bmp, JSCallback callback) {

        AsyncTask.execute(new Runnable() {

            @Override

            public void run() {
                // 首先保存图片
                String fileName = UUID.randomUUID().toString();
                FileOutputStream fos = null;
                File sdcardDir = getContext().getExternalFilesDir(null);
                if (sdcardDir == null) {
                    // Returns here without invoking the callback, so the script gets no answer
                    // when the app's external files directory is unavailable.
                    Log.e(TAG, "sdcardDir is null");
                    return;
                }
                // Concatenating the File uses its path string, giving <external files
                // dir>/<uuid>.png.
                String path = sdcardDir + File.separator + fileName + ".png";

                File file = new File(path);
                try {
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                JSONObject jsonObject;
                // Success is judged by the file on disk rather than by the compress call, so an
                // empty or missing file is reported as a failure.
                if (file.exists() && file.length() > 0) {
                    jsonObject = new JSONObject();
                    // Reports success; the absolute file path goes along under "path".
                    jsonObject.put("msg", "截图成功");
                    jsonObject.put("path", file.getAbsolutePath());
                    callback.invokeAndKeepAlive(jsonObject);
                } else {
                    jsonObject = new JSONObject();
                    jsonObject.put("msg", "截图失败");
                    callback.invokeAndKeepAlive(jsonObject);
                }

            }
        });
    }


    @Override
    public void updateAttrs(Map<String, Object> attrs) {
        super.updateAttrs(attrs);

        // Each branch returns, so one call records at most one key, taken in this order. For
        // example, attributes holding both pauseTime and url update only _pauseTime here.
        if (attrs.containsKey("pauseFps")) {
            _pauseFps = (Integer) attrs.get("pauseFps");
            return;
        }
        if (attrs.containsKey("pauseTime")) {
            _pauseTime = (Integer) attrs.get("pauseTime");
            return;
        }

        if (attrs.containsKey("pauseImg")) {
            _pauseImg = (String) attrs.get("pauseImg");
            return;
        }

        if (attrs.containsKey("touchFocus")) {
            // The value is cast to String and parsed, so only a case-insensitive "true" gives true
            // and any other string gives false.
            _touchFocus = Boolean.parseBoolean((String) attrs.get("touchFocus"));
            return;
        }

        if (attrs.containsKey("enableZoom")) {
            _enableZoom = Boolean.parseBoolean((String) attrs.get("enableZoom"));
            return;
        }

        if (attrs.containsKey("frontCamera")) {
            _frontCamera = Boolean.parseBoolean((String) attrs.get("frontCamera"));
            return;
        }
        if (attrs.containsKey("url")) {
            _url = (String) attrs.get("url");
            return;
        }

    }

}
