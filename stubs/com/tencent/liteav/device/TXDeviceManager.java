// Stand-in for the live SDK: the camera and audio devices of a pusher. It keeps the camera that is
// in use and the auto-focus setting; the front camera has no torch, and the zoom goes from 1 to
// MAX_ZOOM_RATIO. Nothing reaches a real device.
package com.tencent.liteav.device;

import com.tencent.liteav.SdkStub;

public class TXDeviceManager {
    private static final float MAX_ZOOM_RATIO = 5;

    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone, TXAudioRouteEarpiece
    }

    public enum TXSystemVolumeType {
        TXSystemVolumeTypeAuto, TXSystemVolumeTypeMedia, TXSystemVolumeTypeVOIP
    }

    private boolean frontCamera = true;
    private boolean autoFocus = true;

    private static <T> T log(String method, T result, Object... args) {
        return SdkStub.log("TXDeviceManager." + method, result, args);
    }

    /** The pusher's side: the camera that it opened. */
    public void cameraStarted(boolean front) {
        frontCamera = front;
    }

    public boolean isFrontCamera() {
        return log("isFrontCamera", frontCamera);
    }

    public int switchCamera(boolean front) {
        frontCamera = front;
        return log("switchCamera", 0, front);
    }

    /** false where the camera in use has no torch (the front one). */
    public boolean enableCameraTorch(boolean enable) {
        return log("enableCameraTorch", !(enable && frontCamera), enable);
    }

    /**
     * Fixed at 5 in this stub; the SDK reads it from the camera in use.
     */
    public float getCameraZoomMaxRatio() {
        return log("getCameraZoomMaxRatio", MAX_ZOOM_RATIO);
    }

    /** -1 for a ratio outside the camera's zoom range. */
    public int setCameraZoomRatio(float ratio) {
        return log("setCameraZoomRatio", ratio >= 1 && ratio <= MAX_ZOOM_RATIO ? 0 : -1, ratio);
    }

    public int enableCameraAutoFocus(boolean enable) {
        autoFocus = enable;
        return log("enableCameraAutoFocus", 0, enable);
    }

    public boolean isAutoFocusEnabled() {
        return log("isAutoFocusEnabled", autoFocus);
    }

    public int setCameraFocusPosition(int x, int y) {
        return log("setCameraFocusPosition", 0, x, y);
    }

    public int setAudioRoute(TXAudioRoute route) {
        return log("setAudioRoute", 0, route);
    }

    public int setSystemVolumeType(TXSystemVolumeType type) {
        return log("setSystemVolumeType", 0, type);
    }
}
