// Stand-in for the live SDK (V2 API): the result codes that its pusher and player calls return.
package com.tencent.live2;

import com.tencent.liteav.SdkStub;

public class V2TXLiveCode {
    /** The call was accepted. */
    public static final int V2TXLIVE_OK = 0;
    /** An argument the call can't work with (a player URL of an unknown scheme, no image, ...). */
    public static final int V2TXLIVE_ERROR_INVALID_PARAMETER = -2;
    /** The state refuses the call (nothing being pushed or played, nothing captured). */
    public static final int V2TXLIVE_ERROR_REFUSED = -3;
    /** No valid licence is held. */
    public static final int V2TXLIVE_ERROR_INVALID_LICENSE = SdkStub.ERR_INVALID_LICENSE;
}
