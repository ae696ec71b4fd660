// Stand-in for the uni-app / Weex host API: the host's singleton that holds the render tree.
package com.taobao.weex;

import com.taobao.weex.ui.WXRenderManager;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    private final WXRenderManager renderManager = new WXRenderManager();

    public static WXSDKManager getInstance() {
        return instance;
    }

    public WXRenderManager getWXRenderManager() {
        return renderManager;
    }
}
