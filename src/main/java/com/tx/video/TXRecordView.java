/*
 * Hosts a Weex component that shows a front-camera preview from the shared TXUGCRecord in its
 * TXCloudVideoView. startPreview starts the preview at once if the camera is granted; otherwise it
 * asks Android, and onRequestPermissionsResult starts the same preview once the grant arrives.
 * Record callbacks are received but ignored, and onActivityDestroy stops the preview.
 */
package com.tx.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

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

    /**
     * Request code for the camera prompt; onRequestPermissionsResult acts only on this value.
     */
    private static final int RESULT_CODE_STARTCAMERA = 1;

    public TXRecordView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public TXRecordView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public TXCloudVideoView initComponentHostView(Context context) {

        return new TXCloudVideoView(context);
    }

    /**
     * The request code is the one startPreview passes. A denied permission shows no preview and
     * sends no notice to JS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RESULT_CODE_STARTCAMERA:
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    // Same settings as startPreview, but this path does not register the record
                    // listener.
                    TXRecordCommon.TXUGCSimpleConfig param = new TXRecordCommon.TXUGCSimpleConfig();
                    param.videoQuality = 2;
                    param.isFront = true;
                    param.minDuration = 5 * 1000;
                    param.maxDuration = 60 * 1000;
                    param.touchFocus = false;

                    TXUGCRecord.getInstance(getContext()).startCameraSimplePreview(param, getHostView());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the front camera with touch focus off and bounds recording length between 5000 and
     * 60000 milliseconds. The context must be an Activity for the permission request cast to
     * succeed.
     */
    @JSMethod
    public void startPreview() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {

            TXRecordCommon.TXUGCSimpleConfig param = new TXRecordCommon.TXUGCSimpleConfig();
            param.videoQuality = 2;
            param.isFront = true;
            param.minDuration = 5 * 1000;
            param.maxDuration = 60 * 1000;
            param.touchFocus = false;

            TXUGCRecord.getInstance(getContext()).setVideoRecordListener(this);
            TXUGCRecord.getInstance(getContext()).startCameraSimplePreview(param, getHostView());

        } else {
            String[] permissions = {Manifest.permission.CAMERA};

            ActivityCompat.requestPermissions((Activity) getContext(), permissions, RESULT_CODE_STARTCAMERA);
        }
    }

    /**
     * Record events, progress and completion are accepted but not forwarded to JS.
     */
    @Override
    public void onRecordEvent(int event, Bundle param) {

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
        super.onActivityDestroy();
        TXUGCRecord.getInstance(getContext()).stopCameraPreview();
        TXUGCRecord.getInstance(getContext()).setVideoRecordListener(null);
    }
}
