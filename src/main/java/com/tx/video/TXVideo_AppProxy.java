package com.tx.video;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.litelivesdk.TXContainerView;
import com.tencent.qcloud.ugckit.UGCKit;
import com.tencent.video.TXUGCPublishModule;
import com.tx.litelivesdk.LivePlayer;
import com.tx.litelivesdk.LivePusher;
import com.tx.litelivesdk.NativeLiveBase;
import com.tx.litelivesdk.NativeLivePusher;
import com.tx.litelivesdk.TXScreenView;

import io.dcloud.weex.AppHookProxy;

/**
 * Runs at application start to register native modules and components under their JS names.
 */
public class TXVideo_AppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        // UGCKit is initialised before registration so modules created later find it ready.
        UGCKit.init(application.getApplicationContext());

        // All registrations share one try, so a WXException stops every registration after the
        // failing one.
        try {
            // The "TX-" names and the names without the prefix further down are separate
            // registrations; LivePusher is backed by another class than TX-LivePusher, the other
            // pairs share one class. JS code picks one set by name.
            WXSDKEngine.registerModule("TX-UGCRecord", TXUGCRecordModule.class);
            WXSDKEngine.registerModule("TX-UGCPublish", TXUGCPublishModule.class);
            WXSDKEngine.registerComponent("TX-RecordView", TXRecordView.class);
            //推流
            WXSDKEngine.registerModule("TX-LivePusher", LivePusher.class);
            WXSDKEngine.registerComponent("tx-screenview", TXScreenView.class);
            //播放
            WXSDKEngine.registerModule("TX-LivePlayer", LivePlayer.class);
            //基础
            WXSDKEngine.registerModule("TX-LiveBase", NativeLiveBase.class);
            //基础容器
            WXSDKEngine.registerComponent("TX-View", TXContainerView.class);

            //推流相关
            WXSDKEngine.registerModule("LivePusher", NativeLivePusher.class);
            //播放相关
            WXSDKEngine.registerModule("LivePlayer", LivePlayer.class);
            //基础通用
            WXSDKEngine.registerModule("LiveBase", NativeLiveBase.class);

            //小视频录制
            WXSDKEngine.registerModule("TXUGCRecord",TXUGCRecordModule.class);
            // Registration failures are only printed; the app keeps starting without the remaining
            // modules.
            WXSDKEngine.registerModule("TXUGCPublish",TXUGCPublishModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
