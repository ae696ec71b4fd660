/*
 * Runs at application start to initialise UGCKit and register the record, publish and live modules
 * and two view components with the Weex engine under their TX- names.
 */
package com.tencent.video;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.litelivesdk.LiveBase;
import com.tencent.litelivesdk.LivePlayer;
import com.tencent.litelivesdk.LivePusher;
import com.tencent.litelivesdk.TXContainerView;
import com.tencent.qcloud.ugckit.UGCKit;

import io.dcloud.weex.AppHookProxy;

public class TXVideo_AppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application app) {

        // UGCKit is initialised with the application context before any module is registered.
        UGCKit.init(app.getApplicationContext());

        // All registrations share one try block, so a WXException from one skips those after it
        // and is only printed.
        try {
            WXSDKEngine.registerModule("TX-UGCRecord", TXUGCRecordModule.class);
            WXSDKEngine.registerModule("TX-UGCPublish", TXUGCPublishModule.class);
            WXSDKEngine.registerComponent("TX-RecordView", TXRecordView.class);

            WXSDKEngine.registerModule("TX-LivePusher", LivePusher.class);
            WXSDKEngine.registerModule("TX-LivePlayer", LivePlayer.class);
            WXSDKEngine.registerModule("TX-LiveBase", LiveBase.class);
            WXSDKEngine.registerComponent("TX-View", TXContainerView.class);

        } catch (WXException e) {
            e.printStackTrace();
        }
    }

}
