/*
 * Builds a request to cancel the mix session of the manager's current stream and sends it through
 * the manager's push URL resolver on a background thread. Both the session id and the output
 * stream id are the resolver's streamId. The request is sent only if building the JSON succeeded.
 */
package talsatia.talsatia.live;

import org.json.JSONObject;

/**
 * 取消混流线程
 */
public class MixStreamCancelThread extends Thread {
    public final LivePushManager manager;

    public MixStreamCancelThread(LivePushManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        super.run();
        LivePushManager.PushUrlResolver pushUrlResolver = manager.pushUrlResolver;
        JSONObject info = null;
        try {
            JSONObject para = new JSONObject();
            para.put("app_id", pushUrlResolver.outer.appId);
            para.put("interface", "mix_streamv2.cancel_mix_stream"); // 接口名称
            para.put("mix_stream_session_id", pushUrlResolver.streamId); // 唯一 id
            para.put("output_stream_id", pushUrlResolver.streamId); // 输出流名称
            JSONObject interfaceObj = new JSONObject();
            interfaceObj.put("interfaceName", "Mix_StreamV2");
            interfaceObj.put("para", para);
            info = new JSONObject();
            // timestamp and eventId both hold the current Unix time in seconds.
            info.put("timestamp", System.currentTimeMillis() / 1000);
            info.put("eventId", System.currentTimeMillis() / 1000);
            info.put("interface", interfaceObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // info stays null when any put above throws, so a failed build sends nothing.
        if (info != null) {
            manager.pushUrlResolver.sendMixStreamRequest(manager.pusherId, true, info);
        }
    }
}
