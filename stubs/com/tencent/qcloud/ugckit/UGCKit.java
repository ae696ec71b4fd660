// Stand-in for UGCKit, the short-video UI kit that the live plugin's start initialises: it keeps
// the application context it is given.
package com.tencent.qcloud.ugckit;

import android.content.Context;

import com.tencent.liteav.SdkStub;

public class UGCKit {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        SdkStub.log("UGCKit.init", null, appContext.getClass().getName());
    }

    /** The application context given to init, or null before it. */
    public static Context getAppContext() {
        return appContext;
    }
}
