/*
 * Attaches a video view to a live player and then, if a callback was given, notifies JavaScript
 * with a setRenderView event.
 */
package talsatia.talsatia.live;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 设置拉流渲染View
 */
public class PlayerRenderViewSetter implements RenderViewSetter{

    public final V2TXLivePlayer player;
    public final JSCallback callback;

    /**
     * The manager argument is unused. player must be non-null because setRenderView calls it
     * directly.
     */
    public PlayerRenderViewSetter(LivePushManager livePushManager, V2TXLivePlayer player, JSCallback callback) {
        this.player = player;
        this.callback = callback;
    }


    @Override
    public void setRenderView(TXCloudVideoView renderView) {
        player.setRenderView(renderView);
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "setRenderView");
            // invoke is used rather than invokeAndKeepAlive, because this is a one-shot
            // notification.
            callback.invoke(jsonObject);
        }
    }
}
