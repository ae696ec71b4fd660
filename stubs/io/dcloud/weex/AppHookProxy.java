// Stand-in for the uni-app host API: a plug-in's hook class, called by the host at app start.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
