// Stand-in for the live SDK: its SDK-wide settings, here the licence. The licence server always
// refuses, so setLicence never yields a licence and getLicenceInfo has none to describe.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.liteav.SdkStub;

public class TXLiveBase {
    private static final TXLiveBase instance = new TXLiveBase();

    public static TXLiveBase getInstance() {
        return instance;
    }

    public void setLicence(Context context, String url, String key) {
        SdkStub.log("TXLiveBase.setLicence", null, url, key);
    }

    /** The held licence's info: empty, as none is held. */
    public String getLicenceInfo(Context context) {
        return SdkStub.log("TXLiveBase.getLicenceInfo", "");
    }
}
