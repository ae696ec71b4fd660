// Stand-in for the live SDK: the legacy pusher, only as far as LivePushManager uses it.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.liteav.SdkStub;

public class TXLivePusher {
    public TXLivePusher(Context context) {
        SdkStub.log("TXLivePusher.<init>", null);
    }

    public void stopPusher() {
        SdkStub.log("TXLivePusher.stopPusher", null);
    }
}
