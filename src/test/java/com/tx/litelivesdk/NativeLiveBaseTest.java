/*
 * Checks the licence module reached as TX-LiveBase and as LiveBase: setLicence forwards licenceURL
 * and key to the SDK and answers with its type, and getLicenceInfo answers with an empty
 * licenceInfo because no licence is held.
 */
package com.tx.litelivesdk;

import static com.taobao.weex.TestHost.json;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.TestHost;
import com.tx.video.TXVideo_AppProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeLiveBaseTest {
    @Rule
    public final SdkLines sdk = new SdkLines();

    @Test
    public void setsTheLicenceAndReportsThatNoneIsHeld() throws Exception {
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        TestHost host = new TestHost();
        TestHost.Callback callback = new TestHost.Callback();
        NativeLiveBase base = host.module("TX-LiveBase");

        base.setLicence(json("licenceURL", "https://lic.example/x.licence", "key", "k1"), callback);
        assertEquals("{\"type\":\"setLicence\"}", callback.last().toJSONString());
        assertEquals("https://lic.example/x.licence, k1", sdk.args("TXLiveBase.setLicence"));
        base.getLicenceInfo(null, callback);
        assertEquals("", callback.last().getString("licenceInfo"));
        assertEquals("getLicenceInfo", callback.last().getString("type"));

        // An empty object with a null callback still reaches the SDK, with both values null rather
        // than defaults.
        host.<NativeLiveBase>module("LiveBase").setLicence(new JSONObject(), null);
        assertEquals("no defaults", "null, null", sdk.args("TXLiveBase.setLicence"));
    }
}
