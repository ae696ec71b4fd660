/*
 * Checks that TXVideo_AppProxy.onCreate initialises UGCKit with the application and registers
 * every module and component name with the Weex engine.
 */
package com.tx.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.tencent.litelivesdk.TXContainerView;
import com.tencent.video.TXUGCPublishModule;
import com.tx.litelivesdk.LivePlayer;
import com.tx.litelivesdk.LivePusher;
import com.tx.litelivesdk.NativeLiveBase;
import com.tx.litelivesdk.NativeLivePusher;
import com.tx.litelivesdk.SdkLines;
import com.tx.litelivesdk.TXScreenView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TXVideo_AppProxyTest {
    @Rule
    public final SdkLines sdk = new SdkLines();

    @Test
    public void startRegistersEveryJobAndInitialisesUGCKit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new TXVideo_AppProxy().onCreate(app);
        // The application UGCKit.init got is printed as its class name.
        assertEquals(app.getClass().getName(), sdk.args("UGCKit.init"));

        // Each module has a "TX-" name and a plain one; both usually map to one class, but the two
        // LivePusher names map to different classes.
        Map<String, Class<?>> modules = Map.of(
                "TX-LivePusher", LivePusher.class, "LivePusher", NativeLivePusher.class,
                "TX-LivePlayer", LivePlayer.class, "LivePlayer", LivePlayer.class,
                "TX-LiveBase", NativeLiveBase.class, "LiveBase", NativeLiveBase.class,
                "TX-UGCRecord", TXUGCRecordModule.class, "TXUGCRecord", TXUGCRecordModule.class,
                "TX-UGCPublish", TXUGCPublishModule.class, "TXUGCPublish", TXUGCPublishModule.class);
        // The module name is the assertion message, so a failure names the entry that is wrong.
        modules.forEach((name, type) -> assertEquals(name, type, WXSDKEngine.getModuleClass(name)));
        assertEquals(TXScreenView.class, WXSDKEngine.getComponentClass("tx-screenview"));
        assertEquals(TXContainerView.class, WXSDKEngine.getComponentClass("TX-View"));
        assertEquals(TXRecordView.class, WXSDKEngine.getComponentClass("TX-RecordView"));
    }
}
