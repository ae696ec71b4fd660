/*
 * Exposes the SDK licence setup and licence query to Weex JavaScript, both on the UI thread with
 * the instance's context. Each method reports back through a one-shot callback whose result
 * carries a "type" field.
 */
package com.tx.litelivesdk;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.rtmp.TXLiveBase;

public class NativeLiveBase extends WXSDKEngine.DestroyableModule {
    /**
     * Holds no state, so there is nothing to release.
     */
    @Override
    public void destroy() {
    }

    @JSMethod(uiThread = true)
    public void getLicenceInfo(JSONObject option,JSCallback callback){
        // Read synchronously and returned even if null; the callback is the only way the value
        // reaches JS.
        String licenceInfo = TXLiveBase.getInstance().getLicenceInfo(mWXSDKInstance.getContext());

        if (null != callback) {
            JSONObject result = new JSONObject();
            result.put("licenceInfo", licenceInfo);
            result.put("type","getLicenceInfo");

            callback.invoke(result);
        }

    }

    @JSMethod(uiThread = true)
    public void setLicence(JSONObject option,JSCallback callback){
        // Missing keys give null, which is passed straight to setLicence.
        String licenceURL = option.getString("licenceURL");
        String key = option.getString("key");

        TXLiveBase.getInstance().setLicence(mWXSDKInstance.getContext(), licenceURL, key);
        // Fires as soon as setLicence returns and carries no status, so it does not confirm that
        // the licence is valid.
        if (null != callback) {
            JSONObject result = new JSONObject();
            result.put("type","setLicence");

            callback.invoke(result);
        }
    }
}
