// Stand-in for the uni-app / Weex host API: the render tree's components, by instance and ref.
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXRenderManager {
    private final Map<String, WXComponent> components = new HashMap<>();

    public WXComponent getWXComponent(String instanceId, String ref) {
        return components.get(instanceId + "/" + ref);
    }

    public void registerComponent(String instanceId, String ref, WXComponent component) {
        components.put(instanceId + "/" + ref, component);
    }
}
