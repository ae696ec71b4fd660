// Stand-in for the uni-app / Weex host API: the registry of native modules and components that
// plug-ins fill at start and that the host reads when a page uses a name.
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends DestroyableModule>> modules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();

    public static boolean registerModule(String name, Class<? extends DestroyableModule> clazz) throws WXException {
        modules.put(name, clazz);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        components.put(type, clazz);
        return true;
    }

    /** The host's side: the class registered under a module name, or null. */
    public static Class<? extends DestroyableModule> getModuleClass(String name) {
        return modules.get(name);
    }

    /** The host's side: the class registered under a component type, or null. */
    public static Class<? extends WXComponent> getComponentClass(String type) {
        return components.get(type);
    }

    /** A module that the host creates once per page instance and destroys with it. */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
