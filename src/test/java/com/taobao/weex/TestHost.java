package com.taobao.weex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in tests: one page instance on an activity, its modules and components. */
public class TestHost {
    /**
     * setup runs the activity through to resumed.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final WXSDKInstance instance = new WXSDKInstance(activity);

    /** Creates the module registered under a JS name, as the host does on a page's first call. */
    @SuppressWarnings("unchecked")
    public <T extends WXSDKEngine.DestroyableModule> T module(String name) throws Exception {
        // The instance is set after construction, as the host does, so the constructor can't see
        // it.
        T module = (T) WXSDKEngine.getModuleClass(name).getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = instance;
        return module;
    }

    /** Shows the component registered under a type with a ref; its view is made when createView is true. */
    @SuppressWarnings("unchecked")
    public <T extends WXComponent<?>> T component(String type, String ref, boolean createView) throws Exception {
        T component = (T) WXSDKEngine.getComponentClass(type)
                .getConstructor(WXSDKInstance.class, com.taobao.weex.ui.component.WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData(ref, type));
        // Without createView, a test can set props before the component has a view.
        if (createView) {
            component.createView();
        }
        return component;
    }

    /** A JSON object of key, value pairs. */
    public static JSONObject json(Object... pairs) {
        JSONObject options = new JSONObject();
        // Keys and values alternate, and keys must be Strings: json("a", 1, "b", 2) gives
        // {"a":1,"b":2}. An odd count throws at the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            options.put((String) pairs[i], pairs[i + 1]);
        }
        return options;
    }

    /** Runs the main thread until done, for at most 5 s of background work. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, 5 s. It returns quietly if done never holds, so callers
        // check the result themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A script callback that records what reaches it. */
    public static class Callback implements JSCallback {
        public final List<JSONObject> results = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            // Anything other than a JSONObject throws ClassCastException.
            results.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive calls are recorded like any other; this callback is never released.
            invoke(data);
        }

        public JSONObject last() {
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }
    }
}
