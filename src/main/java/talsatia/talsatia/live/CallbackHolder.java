/*
 * Holds one shared instance, created on the first getInstance call, whose public callback field
 * any caller may set or read.
 */
package talsatia.talsatia.live;

import com.taobao.weex.bridge.JSCallback;

public class CallbackHolder {
    public JSCallback callback;

    public static CallbackHolder instance;

    public static CallbackHolder getInstance() {
        if (instance == null) {
            instance = new CallbackHolder();
        }
        return instance;
    }
}
