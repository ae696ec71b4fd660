package com.tx.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.TestHost;
import com.taobao.weex.WXSDKEngine;
import com.tencent.litelivesdk.TXContainerView;
import com.tencent.qcloud.ugckit.UGCKit;
import com.tencent.video.TXUGCPublishModule;
import com.tx.litelivesdk.LivePlayer;
import com.tx.litelivesdk.LivePusher;
import com.tx.litelivesdk.NativeLiveBase;
import com.tx.litelivesdk.NativeLivePusher;
import com.tx.litelivesdk.TXScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TXVideo_AppProxyTest {

    @Test
    public void startRegistersEveryJobAndItsModulesAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new TXVideo_AppProxy().onCreate(app);
        assertSame(app, UGCKit.getAppContext());

        Map<String, Class<?>> modules = Map.of(
                "TX-LivePusher", LivePusher.class, "LivePusher", NativeLivePusher.class,
                "TX-LivePlayer", LivePlayer.class, "LivePlayer", LivePlayer.class,
                "TX-LiveBase", NativeLiveBase.class, "LiveBase", NativeLiveBase.class,
                "TX-UGCRecord", TXUGCRecordModule.class, "TXUGCRecord", TXUGCRecordModule.class,
                "TX-UGCPublish", TXUGCPublishModule.class, "TXUGCPublish", TXUGCPublishModule.class);
        modules.forEach((name, type) -> assertEquals(name, type, WXSDKEngine.getModuleClass(name)));
        assertEquals(TXScreenView.class, WXSDKEngine.getComponentClass("tx-screenview"));
        assertEquals(TXContainerView.class, WXSDKEngine.getComponentClass("TX-View"));
        assertEquals(TXRecordView.class, WXSDKEngine.getComponentClass("TX-RecordView"));

        TestHost host = new TestHost();
        JSONObject ids = new JSONObject();
        ids.put("streamId", "s1");
        ids.put("userId", "u1");
        ids.put("sdkAppId", 7);
        String push = "trtc://cloud.tencent.com/push/s1?sdkappid=7&userid=u1";
        assertEquals(push, host.<LivePusher>module("TX-LivePusher").generateTRTCPushUrl(ids));
        assertEquals(push, host.<NativeLivePusher>module("LivePusher").generateTRTCPushUrl(ids));
        for (String name : new String[]{"TX-LivePlayer", "LivePlayer"}) {
            assertEquals("trtc://cloud.tencent.com/play/s1?sdkappid=7&userid=u1",
                    host.<LivePlayer>module(name).generateTRTCPlayUrl(ids));
        }
        for (String name : new String[]{"TX-LiveBase", "LiveBase"}) {
            TestHost.Callback licence = new TestHost.Callback();
            host.<NativeLiveBase>module(name).getLicenceInfo(new JSONObject(), licence);
            assertEquals("getLicenceInfo", licence.last().getString("type"));
        }
        for (String name : new String[]{"TX-UGCRecord", "TXUGCRecord"}) {
            assertEquals(0, host.<TXUGCRecordModule>module(name).getDuration());
        }
        for (String name : new String[]{"TX-UGCPublish", "TXUGCPublish"}) {
            TXUGCPublishModule publish = host.module(name);
            TestHost.Callback result = new TestHost.Callback();
            publish.initWithUserId(ids);
            publish.setVideoPublishListener(result);
            publish.publishVideo(new JSONObject());
            TestHost.idleUntil(() -> result.last() != null);
            assertEquals("onVideoPublishComplete", result.last().getString("type"));
        }
    }
}
