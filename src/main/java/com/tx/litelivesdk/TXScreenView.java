/*
 * Hosts a Weex component that pushes the device screen as a live stream through a pusher shared
 * via LivePushManager, optionally with a floating camera window on top. startScreen reads the
 * audio and video options and checks the microphone, camera and overlay permissions in that order.
 * When one is missing it asks Android and returns, and onRequestPermissionsResult or
 * onActivityResult later resumes the flow at the matching step. Each path that gets through ends
 * the same way: it stops any running push, attaches this component as listener and applies
 * mPushConfig. It then starts pushing to _url, reports the code to JS and starts screen capture.
 * Pusher events reach JS as "statechange" events, and onActivityDestroy undoes the service, the
 * push and the camera window.
 */
package com.tx.litelivesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;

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
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.io.InputStream;

import talsatia.talsatia.live.CameraFloatWindow;
import talsatia.talsatia.live.LivePushManager;
import talsatia.talsatia.live.PushService;

public class TXScreenView extends WXComponent<TXCloudVideoView> implements ITXLivePushListener {


    /**
     * Set by startScreen; it receives {"ret": code} from startPusher on whichever path the push
     * finally starts.
     */
    private JSCallback mCallback;

    /**
     * Request code for the overlay settings screen; onActivityResult acts only on results carrying
     * this value.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Push address from the "url" prop. When it is null or empty, startPusher is skipped and no
     * callback is sent, yet screen capture still starts.
     */
    private String _url;
    private String _pauseImg;
    private Boolean _mute;

    /**
     * Request codes for the camera and microphone prompts, matched in onRequestPermissionsResult
     * to pick where the flow resumes.
     */
    private static final int RESULT_CODE_STARTCAMERA = 1;
    private static final int RESULT_CODE_STARTAUDIO = 2;

    /**
     * Unused here.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Created in initComponentHostView; it is shown only once the camera and overlay checks have
     * passed.
     */
    private CameraFloatWindow mFloatingCameraView;
    /**
     * Flipped on each successful show of the floating camera.
     */
    private boolean mInCamera = false;

    /**
     * Created in initComponentHostView and handed to the shared pusher before every start, so the
     * pause image set through pauseImg goes along with it.
     */
    private TXLivePushConfig mPushConfig;

    /**
     * Kept so the microphone result path can read the "video" option again after startScreen has
     * returned.
     */
    public JSONObject mOptions;

    /**
     * Built in initComponentHostView and used again in onActivityDestroy to stop the same service.
     */
    private Intent serviceIntent;

    /**
     * Stops the push service, the screen push that startScreen began (which also detaches this
     * listener from the shared pusher), and tears down the floating camera. The receiver may
     * already be unregistered, or never registered, so the exception from unregisterReceiver is
     * swallowed.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        getContext().stopService(serviceIntent);
        // mCallback is set in startScreen, so this stops only a push that this component began.
        if (mCallback != null) {
            stopScreen();
        }
        if (mFloatingCameraView != null) {
            if (mFloatingCameraView.isShown()) {
                mFloatingCameraView.hide();
            }
            if (mFloatingCameraView.camera != null) {
                mFloatingCameraView.camera.release();
            }
            try {
                mFloatingCameraView.context.unregisterReceiver(mFloatingCameraView.receiver);
            } catch (Exception e) {
            }

        }
    }

    public TXScreenView(WXSDKInstance instance, WXVContainer container, int type, BasicComponentData basicComponentData) {
        super(instance, container, type, basicComponentData);
    }

    public TXScreenView(WXSDKInstance instance, WXVContainer container, BasicComponentData basicComponentData) {
        super(instance, container, basicComponentData);
    }

    /**
     * Loads a drawable without density scaling. openRawResource fills value with the resource's
     * density, and using that as inTargetDensity makes the source and target densities equal for a
     * density-qualified resource, so BitmapFactory keeps the native pixel size.
     */
    private Bitmap decodeResource(Resources resources, int id)

    {

        TypedValue value = new TypedValue();

        resources.openRawResource(id, value);

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inTargetDensity = value.density;

        return BitmapFactory.decodeResource(resources, id, opts);

    }

    /**
     * Starts the push service, as a foreground service on Android O and later where background
     * starts are restricted. It also creates the camera window and push config that the other
     * methods rely on, then returns the view the component hosts.
     */
    @Override
    public TXCloudVideoView initComponentHostView(Context context) {


        mFloatingCameraView = new CameraFloatWindow(context);

        serviceIntent = new Intent();
        serviceIntent.setClassName(context, PushService.class.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }


        mPushConfig = new TXLivePushConfig();
        return new TXCloudVideoView(context);
    }

    /**
     * Resumes startScreen after the user leaves the overlay settings screen. The push starts
     * whatever the overlay answer was. Only a granted overlay plus camera permission adds the
     * floating camera, and if showing it fails the method returns without pushing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // Devices below M need no runtime overlay permission, the same check that
            // requestDrawOverLays makes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getContext())) {

                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (mFloatingCameraView.show()) {
                        mInCamera = !mInCamera;
                    } else {
                        return;
                    }
                }
            }

            // Same ending as startScreen: because the pusher is shared, a push already running is
            // stopped before this component's listener and config are applied.
            if (LivePushManager.getInstance().getPusher(getContext()).isPushing()) {
                stopScreen();
            }
            LivePushManager.getInstance().getPusher(getContext()).setPushListener(this);

            LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);

            if (_url != null && _url.length() > 0) {
                int ret = LivePushManager.getInstance().getPusher(getContext()).startPusher(_url);

                JSONObject result = new JSONObject();
                result.put("ret", ret);
                mCallback.invoke(result);
            }

            // Capture starts even when no URL was set.
            LivePushManager.getInstance().getPusher(getContext()).startScreenCapture();
        }

    }

    /**
     * Returns true when overlays can be drawn now. Otherwise it opens the system overlay settings
     * page for this package and returns false, and the answer arrives in onActivityResult under
     * OVERLAY_PERMISSION_REQ_CODE. The context must be an Activity for the cast to succeed.
     */
    public boolean requestDrawOverLays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            ((Activity) getContext()).startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);

            return false;
        } else {
            return true;
        }

    }

    /**
     * Returns true if the microphone is already granted. Otherwise it asks for it under
     * RESULT_CODE_STARTAUDIO and returns false, and onRequestPermissionsResult continues the flow.
     */
    public boolean requestAudio() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {
            String[] permissions = {Manifest.permission.RECORD_AUDIO};

            ActivityCompat.requestPermissions((Activity) getContext(), permissions, RESULT_CODE_STARTAUDIO);

            return false;
        }

    }


    /**
     * Continues startScreen after a permission prompt. Only the first grant result is read because
     * each request asks for one permission; an empty array, as from a cancelled prompt, counts as
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RESULT_CODE_STARTCAMERA && requestCode != RESULT_CODE_STARTAUDIO) {
            return;
        }
        boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case RESULT_CODE_STARTAUDIO:
                // A denial here leaves the mute setting as it was, and the push still goes ahead.
                if (isGranted) {
                    LivePushManager.getInstance().getPusher(getContext()).setMute(false);
                }

                int video = 0;

                // Video is checked here because startScreen returned at the microphone step before
                // reaching it; a missing key means no camera.
                if (mOptions.containsKey("video")) {
                    video = mOptions.getInteger("video");
                }

                if (video == 1) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        String[] cameraPermissions = {Manifest.permission.CAMERA};

                        // Once this prompt is answered, the flow moves on to the camera case
                        // below.
                        ActivityCompat.requestPermissions((Activity) getContext(), cameraPermissions, RESULT_CODE_STARTCAMERA);

                        return;
                    }

                    // A false result means the settings page was opened and onActivityResult takes
                    // over.
                    if (!requestDrawOverLays()) {
                        return;
                    }
                    if (mFloatingCameraView.show()) {
                        mInCamera = !mInCamera;
                    } else {
                        return;
                    }
                }

                if (LivePushManager.getInstance().getPusher(getContext()).isPushing()) {
                    stopScreen();
                }

                LivePushManager.getInstance().getPusher(getContext()).setPushListener(this);

                LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);

                if (_url != null && _url.length() > 0) {
                    int ret = LivePushManager.getInstance().getPusher(getContext()).startPusher(_url);

                    JSONObject result = new JSONObject();
                    result.put("ret", ret);
                    mCallback.invoke(result);
                }

                break;
            case RESULT_CODE_STARTCAMERA:
                // With the camera denied, the floating window is skipped and only the screen is
                // pushed.
                if (isGranted) {
                    if (!requestDrawOverLays()) {
                        return;
                    }
                    if (mFloatingCameraView.show()) {
                        mInCamera = !mInCamera;
                    } else {
                        return;
                    }
                }
                if (LivePushManager.getInstance().getPusher(getContext()).isPushing()) {
                    stopScreen();
                }

                LivePushManager.getInstance().getPusher(getContext()).setPushListener(this);

                LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);

                if (_url != null && _url.length() > 0) {
                    int ret = LivePushManager.getInstance().getPusher(getContext()).startPusher(_url);

                    JSONObject result = new JSONObject();
                    result.put("ret", ret);
                    mCallback.invoke(result);
                }
                break;
            default:
                break;
        }

        // Reached after either case breaks, so capture starts whenever the flow did not return
        // early.
        LivePushManager.getInstance().getPusher(getContext()).startScreenCapture();

    }

    @WXComponentProp(name = "url")
    public void setUrl(String url) {
        this._url = url;
    }

    /**
     * pauseImg names a file in the app's assets. The decoded bitmap is stored in mPushConfig and
     * applied to the shared pusher at once. If the asset cannot be opened, the error is printed
     * and the config keeps its earlier image.
     */
    @WXComponentProp(name = "pauseImg")
    public void setPauseImg(String pauseImg) {
        this._pauseImg = pauseImg;

        AssetManager am = getContext().getAssets();
        try (InputStream in = am.open(_pauseImg)) {
            Bitmap bm = BitmapFactory.decodeStream(in);

            mPushConfig.setPauseImg(bm);
            LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts on the shared pusher, whichever component started its push.
     */
    @JSMethod(uiThread = true)
    public void resumePusher() {
        LivePushManager.getInstance().getPusher(getContext()).resumePusher();
    }

    @JSMethod(uiThread = true)
    public void pausePusher() {
        LivePushManager.getInstance().getPusher(getContext()).pausePusher();
    }

    /**
     * Entry point from JS. The options "audio" and "video" are integers where 1 enables the
     * feature and a missing key counts as 0. For example, {"audio":1,"video":0} needs only the
     * microphone: if it is granted, the pusher is unmuted and the push starts at once; if not, the
     * method returns and onRequestPermissionsResult resumes it. Any audio value other than 1 mutes
     * the pusher.
     */
    @JSMethod(uiThread = true)
    public void startScreen(JSONObject options, JSCallback callback) {

        mOptions = options;
        mCallback = callback;

        int audio = 0;
        int video = 0;
        if (options.containsKey("audio")) {
            audio = options.getInteger("audio");
        }
        if (options.containsKey("video")) {
            video = options.getInteger("video");
        }

        if (audio == 1) {

            if (!requestAudio()) {
                return;
            }

            LivePushManager.getInstance().getPusher(getContext()).setMute(false);

        } else {
            LivePushManager.getInstance().getPusher(getContext()).setMute(true);
        }

        if (video == 1) {

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {

            } else {
                String[] permissions = {Manifest.permission.CAMERA};

                ActivityCompat.requestPermissions((Activity) getContext(), permissions, RESULT_CODE_STARTCAMERA);

                return;
            }

            //float window
            if (!requestDrawOverLays()) {
                return;
            }
            // Skipping show when the window is already visible stops a repeated startScreen from
            // showing it again and flipping mInCamera a second time.
            if (!mFloatingCameraView.isShown()) {
                if (mFloatingCameraView.show()) {
                    mInCamera = !mInCamera;
                } else {
                    return;
                }
            }
        }

        if (LivePushManager.getInstance().getPusher(getContext()).isPushing()) {
            stopScreen();
        }

        LivePushManager.getInstance().getPusher(getContext()).setPushListener(this);

        LivePushManager.getInstance().getPusher(getContext()).setConfig(mPushConfig);

        if (_url != null && _url.length() > 0) {
            int ret = LivePushManager.getInstance().getPusher(getContext()).startPusher(_url);

            JSONObject result = new JSONObject();
            result.put("ret", ret);
            mCallback.invoke(result);
        }

        LivePushManager.getInstance().getPusher(getContext()).startScreenCapture();
    }

    /**
     * Capture stops first, and the listener is detached before stopPusher, so events from the
     * stopping push no longer reach this component.
     */
    @JSMethod(uiThread = true)
    public void stopScreen() {
        LivePushManager.getInstance().getPusher(getContext()).stopScreenCapture();
        LivePushManager.getInstance().getPusher(getContext()).setPushListener(null);
        LivePushManager.getInstance().getPusher(getContext()).stopPusher();

    }

    /**
     * Copies every key of the event bundle into detail and fires "statechange" with {"detail":
     * {...}} to JS; eventCode itself is not included. A value that fails to convert is skipped so
     * the other keys still go out.
     */
    @Override
    public void onPushEvent(int eventCode, Bundle param) {
        JSONObject detail = new JSONObject();

        try {

            for (String keyStr : param.keySet()) {
                try {
                    detail.put(keyStr, param.get(keyStr));
                } catch (JSONException e) {

                }

            }

            JSONObject result = new JSONObject();
            result.put("detail", detail);

            fireEvent("statechange", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Network statistics are not forwarded to JS.
     */
    @Override
    public void onNetStatus(Bundle status) {

    }
}
