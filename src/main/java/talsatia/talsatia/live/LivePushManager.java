package talsatia.talsatia.live;

import android.content.Context;
import android.view.View;

import com.taobao.weex.ComponentObserver;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Shared by the push modules and views: one legacy pusher for the whole app, the binding of a
 * component's render view, and the script callback for recording events.
 */
public class LivePushManager {
    private static LivePushManager manager;

    private TXLivePusher pusher;

    /**
     * Read by RecordCallbackBridge on every recording event.
     */
    public JSCallback recordCallback;

    public static LivePushManager getInstance() {
        // Created on first use; every later call gets the same manager.
        if (manager == null) {
            manager = new LivePushManager();
        }
        return manager;
    }

    /**
     * Created on the first call with that call's context; later calls get the same pusher.
     */
    public TXLivePusher getPusher(Context context) {
        if (pusher == null) {
            pusher = new TXLivePusher(context);
        }
        return pusher;
    }

    /**
     * Stops the shared pusher's push, if the pusher was created.
     */
    public void stopPush() {
        if (pusher != null) {
            // Only the push stops; the pusher is kept for the next push.
            pusher.stopPusher();
        }
    }

    /**
     * Binds the TXCloudVideoView of the component with this ref in the instance through the setter:
     * now if its view exists, and again whenever its view is created. The observer replaces any
     * other on the instance.
     */
    public void setRenderView(WXSDKInstance instance, String ref, RenderViewSetter setter) {
        // The observer is set before the existing component is looked up, so a view made between
        // the two isn't missed. The setter may then get the same view twice.
        instance.setComponentObserver(new ComponentObserver() {
            @Override
            public void onCreate(WXComponent component) {
            }

            @Override
            public void onPreDestory(WXComponent component) {
            }

            @Override
            public void onViewCreated(WXComponent component, View view) {
                // Views of other refs, and views that are not a TXCloudVideoView, are ignored.
                if (ref.equals(component.getRef()) && view instanceof TXCloudVideoView) {
                    setter.setRenderView((TXCloudVideoView) view);
                }
            }
        });
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(instance.getInstanceId(), ref);
        // A component with no view yet is bound later by onViewCreated.
        if (component != null && component.getHostView() instanceof TXCloudVideoView) {
            setter.setRenderView((TXCloudVideoView) component.getHostView());
        }
    }
}
