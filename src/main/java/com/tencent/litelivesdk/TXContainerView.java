/*
 * Provides a Weex component whose host view is a bare TXCloudVideoView, with no player, props or
 * methods of its own.
 */
package com.tencent.litelivesdk;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXContainerView extends WXComponent<TXCloudVideoView> {

    public TXContainerView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public TXContainerView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    /**
     * Each instance gets its own fresh TXCloudVideoView built from the Weex context, and nothing
     * in this class writes to it.
     */
    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        return new TXCloudVideoView(context);
    }

}
