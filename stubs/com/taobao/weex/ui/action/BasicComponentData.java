// Stand-in for the uni-app / Weex host API: what the render tree knows of a component when it
// creates it (its ref).
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String mRef;

    /**
     * The type is dropped in this stub; Weex's class keeps it.
     */
    public BasicComponentData(String ref, String componentType) {
        mRef = ref;
    }
}
