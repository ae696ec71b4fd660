// Stand-in for the live / short-video SDK: the listener of the legacy pusher (TXLivePusher). Push
// events and network status arrive on the main thread, each as a Bundle of named entries.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
