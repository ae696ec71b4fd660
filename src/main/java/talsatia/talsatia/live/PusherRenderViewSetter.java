/*
 * Attaches a video view to a live pusher and then, if a callback was given, notifies JavaScript
 * with a setRenderView event.
 */
package talsatia.talsatia.live;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 设置推流渲染view
 */
public class PusherRenderViewSetter implements RenderViewSetter {

    public final V2TXLivePusherImpl pusher;
    public final JSCallback callback;

    /**
     * The manager argument is unused. pusher must be non-null because setRenderView calls it
     * directly.
     */
    public PusherRenderViewSetter(LivePushManager livePushManager, V2TXLivePusherImpl pusher, JSCallback callback) {
        this.pusher = pusher;
        this.callback = callback;
    }


    @Override
    public void setRenderView(TXCloudVideoView renderView) {
        pusher.setRenderView(renderView);
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "setRenderView");
            callback.invoke(jsonObject);
        }
    }
}
