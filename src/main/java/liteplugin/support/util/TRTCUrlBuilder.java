package liteplugin.support.util;

/**
 * Builds the addresses that push a stream into, or play it from, a TRTC room.
 */
public class TRTCUrlBuilder {

    /**
     * trtc://cloud.tencent.com/push/STREAMID?sdkappid=SDKAPPID&userid=USERID. type 0 is this
     * trtc:// form, the only one built.
     */
    public static String buildPushUrl(String streamId, String userId, int sdkAppId, int type) {
        return build("push", streamId, userId, sdkAppId);
    }

    /**
     * trtc://cloud.tencent.com/play/STREAMID?sdkappid=SDKAPPID&userid=USERID. type 0 is this
     * trtc:// form, the only one built.
     */
    public static String buildPlayUrl(String streamId, String userId, int sdkAppId, int type) {
        return build("play", streamId, userId, sdkAppId);
    }

    private static String build(String action, String streamId, String userId, int sdkAppId) {
        return "trtc://cloud.tencent.com/" + action + "/" + streamId + "?sdkappid=" + sdkAppId + "&userid=" + userId;
    }
}
