/*
 * Turns screen-recording results, events and progress into fastjson objects with a type field and
 * passes them to the manager's recordCallback. The callback is read from the manager on every
 * event, so replacing or clearing it there takes effect at once. Events are dropped while it is
 * null.
 */
package talsatia.talsatia.live;

import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.ugc.TXRecordCommon;

/**
 * 录屏回调
 */
public class RecordCallbackBridge implements TXRecordCommon.ITXVideoRecordListener {
    public final LivePushManager manager;

    public RecordCallbackBridge(LivePushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        JSONObject data = new JSONObject();
        // A null result still produces an object, carrying only the type.
        if (result != null) {
            JSONObject sub = new JSONObject();
            sub.put("retCode", result.retCode);
            if (result.descMsg != null) {
                sub.put("descMsg", result.descMsg);
            }
            if (result.videoPath != null) {
                sub.put("videoPath", result.videoPath);
            }
            data.put("result", sub);
        }

        data.put("type", "onRecordComplete");
        JSCallback recordCallback = manager.recordCallback;
        if (recordCallback != null) {
            recordCallback.invokeAndKeepAlive(data);
        }
    }

    @Override
    public void onRecordEvent(int event, Bundle bundle) {
        JSONObject data = new JSONObject();
        try {
            // Bundle entries are copied one by one; a value that fails to be put is skipped, and
            // the event code itself is not added. A null bundle throws here and is caught, so the
            // callback then receives an empty object with no type.
            for (String key : bundle.keySet()) {
                try {
                    data.put(key, bundle.get(key));
                } catch (JSONException ignore) {
                }
            }

            data.put("type", "onRecordEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSCallback recordCallback = manager.recordCallback;
        if (recordCallback != null) {
            recordCallback.invokeAndKeepAlive(data);
        }
    }

    @Override
    public void onRecordProgress(long milliSecond) {
        JSONObject data = new JSONObject();
        data.put("progress", milliSecond);
        data.put("type", "onRecordProgress");
        JSCallback recordCallback = manager.recordCallback;
        if (recordCallback != null) {
            recordCallback.invokeAndKeepAlive(data);
        }
    }
}
