// Stand-in for UGCKit, the short-video UI kit that the live plugin's start initialises: it prints
// the application context it is given.
package com.tencent.qcloud.ugckit;

import android.content.Context;

import com.tencent.liteav.SdkStub;

public class UGCKit {
    public static void init(Context context) {
        SdkStub.log("UGCKit.init", null, context.getApplicationContext().getClass().getName());
    }
}
