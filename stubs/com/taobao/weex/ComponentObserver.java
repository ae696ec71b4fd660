// Stand-in for the uni-app / Weex host API: told by the render tree as components and their views
// are created and destroyed in an instance.
package com.taobao.weex;

import android.view.View;

import com.taobao.weex.ui.component.WXComponent;

public interface ComponentObserver {
    void onCreate(WXComponent component);

    void onPreDestory(WXComponent component);

    void onViewCreated(WXComponent component, View view);
}
