// Stand-in for the uni-app / Weex host API: a native component of a page. The host creates it,
// calls createView to make its view, applies props through its @WXComponentProp setters and
// hands it the activity's results and end.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.ComponentObserver;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final BasicComponentData mBasicComponentData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mBasicComponentData = basicComponentData;
        WXSDKManager.getInstance().getWXRenderManager()
                .registerComponent(instance.getInstanceId(), getRef(), this);
        ComponentObserver observer = instance.getComponentObserver();
        if (observer != null) {
            observer.onCreate(this);
        }
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected abstract T initComponentHostView(Context context);

    protected void onHostViewInitialized(T host) {
    }

    /** The host's side: makes the component's view and tells the instance's observer. */
    public void createView() {
        mHost = initComponentHostView(getContext());
        onHostViewInitialized(mHost);
        ComponentObserver observer = mInstance.getComponentObserver();
        if (observer != null) {
            observer.onViewCreated(this, mHost);
        }
    }

    public String getRef() {
        return mBasicComponentData.mRef;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public T getHostView() {
        return mHost;
    }

    public void addEvent(String type) {
    }

    public void removeEvent(String type) {
    }

    /** The host's side: a page changed attributes; the props among them reach their setters from the host. */
    public void updateAttrs(Map<String, Object> attrs) {
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityDestroy() {
    }
}
