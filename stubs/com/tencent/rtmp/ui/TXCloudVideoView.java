// Stand-in for the live / short-video SDK: the view that the SDK renders video into. Here it is a
// plain frame that the stand-in pushers, players and recorder are bound to.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
