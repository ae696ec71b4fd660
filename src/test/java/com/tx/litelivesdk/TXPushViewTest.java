package com.tx.litelivesdk;

import static org.junit.Assert.assertEquals;

import com.taobao.weex.TestHost;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start registers no push view, so the component is shown on a page through its own constructor. */
@RunWith(RobolectricTestRunner.class)
public class TXPushViewTest {
    @Rule
    public final SdkLines sdk = new SdkLines();

    @Test
    public void frontCameraSwitchesOnlyToTheOtherCamera() throws Exception {
        TXPushView view = new TXPushView(new TestHost().instance, null, new BasicComponentData("push", "push"));
        view.createView();
        // the pusher starts on the front camera
        view.setFrontCamera(true);
        view.setFrontCamera(false);
        view.setFrontCamera(false);
        view.setFrontCamera(true);
        assertEquals(3, sdk.all().split("TXLivePusher.switchCamera", -1).length);
    }
}
