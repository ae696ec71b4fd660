/*
 * Weex component that shows a front-camera preview from the shared TXUGCRecord recorder on a
 * TXCloudVideoView host view. JavaScript calls startPreview: if camera permission is already
 * granted, it builds a fixed preview config, registers this component as the recorder listener and
 * starts the preview. Otherwise it asks the hosting Activity for the permission, and
 * onRequestPermissionsResult starts the same preview once a grant arrives. The recorder callbacks
 * have empty bodies, and onActivityDestroy tears the preview down.
 */
package com.tencent.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

public class TXRecordView extends WXComponent<TXCloudVideoView> implements TXRecordCommon.ITXVideoRecordListener {

    public TXRecordView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public TXRecordView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected TXCloudVideoView initComponentHostView(@NonNull Context context) {
        // This view is the surface that startCameraSimplePreview draws into through getHostView().
        return new TXCloudVideoView(context);
    }

    /**
     * onRequestPermissionsResult compares against this code to recognise the reply to this
     * component's own camera request.
     */
    private static final int RESULT_CODE_STARTCAMERA = 1;

    @JSMethod
    public void startPreview () {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            TXRecordCommon.TXUGCSimpleConfig mCameraRecordConfig = new TXRecordCommon.TXUGCSimpleConfig();
            mCameraRecordConfig.videoQuality = 2;
            mCameraRecordConfig.isFront = true;
            // 5 * 1000 = 5000 and 60 * 1000 = 60000.
            mCameraRecordConfig.minDuration = 5 * 1000;
            mCameraRecordConfig.maxDuration = 60 * 1000;
            mCameraRecordConfig.touchFocus = false;
            // The listener is registered before the preview starts.
            TXUGCRecord.getInstance(getContext()).setVideoRecordListener(this);
            TXUGCRecord.getInstance(getContext()).startCameraSimplePreview(mCameraRecordConfig, getHostView());
        } else {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            // The context must be an Activity or this cast throws ClassCastException. The answer
            // comes back asynchronously in onRequestPermissionsResult, not here.
            ActivityCompat.requestPermissions((Activity) getContext(), permissions, RESULT_CODE_STARTCAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android can deliver an empty grantResults array when the request is interrupted, so the
        // length check comes first. Only index 0 is read because exactly one permission was
        // requested. On denial nothing happens, and startPreview must be called again.
        if (requestCode == RESULT_CODE_STARTCAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // This repeats the config from startPreview; change both together so the preview looks
            // the same whichever path starts it.
            TXRecordCommon.TXUGCSimpleConfig mCameraRecordConfig = new TXRecordCommon.TXUGCSimpleConfig();
            mCameraRecordConfig.videoQuality = 2;
            mCameraRecordConfig.isFront = true;
            mCameraRecordConfig.minDuration = 5 * 1000;
            mCameraRecordConfig.maxDuration = 60 * 1000;
            mCameraRecordConfig.touchFocus = false;
            TXUGCRecord.getInstance(getContext()).startCameraSimplePreview(mCameraRecordConfig, getHostView());
        }
    }

    /**
     * Recorder events, progress and completion are received but discarded.
     */
    @Override
    public void onRecordEvent(int event, Bundle bundle) {

    }

    @Override
    public void onRecordProgress(long milliSecond) {

    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {

    }

    /**
     * The recorder is shared and outlives the page, so the preview is stopped and the listener
     * cleared here; otherwise the camera stays open and the recorder keeps this component.
     */
    @Override
    public void onActivityDestroy() {
        // super runs first, then the shared recorder is stopped and detached from this component.
        super.onActivityDestroy();
        TXUGCRecord.getInstance(getContext()).stopCameraPreview();
        TXUGCRecord.getInstance(getContext()).setVideoRecordListener(null);
    }

}
