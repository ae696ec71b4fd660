/*
 * A shared interface that lets the player and pusher setters attach a video view the same way.
 */
package talsatia.talsatia.live;

import com.tencent.rtmp.ui.TXCloudVideoView;

public interface RenderViewSetter {
    /**
     * 设置渲染view
     */
    void setRenderView(TXCloudVideoView renderView);
}
