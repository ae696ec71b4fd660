// Stand-in for the uni-app / Weex host API: one page instance, with its context, its id and the
// observer told of its components; the host overrides fireEvent to deliver events to the page.
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {
    private static int lastId;
    private final Context mContext;
    private final String mInstanceId;
    private ComponentObserver mComponentObserver;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(++lastId);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void setComponentObserver(ComponentObserver observer) {
        mComponentObserver = observer;
    }

    public ComponentObserver getComponentObserver() {
        return mComponentObserver;
    }

    /**
     * Empty here; Weex's instance passes the event on to the page.
     */
    public void fireEvent(String ref, String type, Map<String, Object> data) {
    }
}
