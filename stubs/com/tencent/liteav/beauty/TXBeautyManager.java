// Stand-in for the live / short-video SDK: the beauty and filter settings of a pusher or recorder.
// It prints what the calls set; the SDK's image processing is not rebuilt.
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

import com.tencent.liteav.SdkStub;

import java.io.File;

public class TXBeautyManager {
    private void set(String name, Object value) {
        SdkStub.log("TXBeautyManager." + name, null, value);
    }

    public void setBeautyStyle(int style) {
        set("BeautyStyle", style);
    }

    public void setBeautyLevel(float level) {
        set("BeautyLevel", level);
    }

    public void setWhitenessLevel(float level) {
        set("WhitenessLevel", level);
    }

    public void setRuddyLevel(float level) {
        set("RuddyLevel", level);
    }

    public void setFilter(Bitmap image) {
        set("Filter", image == null ? null : image.getWidth() + "x" + image.getHeight());
    }

    public void setFilterStrength(float strength) {
        set("FilterStrength", strength);
    }

    public void setFaceBeautyLevel(float level) {
        set("FaceBeautyLevel", level);
    }

    public void setFaceSlimLevel(float level) {
        set("FaceSlimLevel", level);
    }

    public void setFaceShortLevel(float level) {
        set("FaceShortLevel", level);
    }

    public void setFaceVLevel(float level) {
        set("FaceVLevel", level);
    }

    public void setEyeScaleLevel(float level) {
        set("EyeScaleLevel", level);
    }

    public void setChinLevel(float level) {
        set("ChinLevel", level);
    }

    public void setNoseSlimLevel(float level) {
        set("NoseSlimLevel", level);
    }

    public void setMotionMute(boolean mute) {
        set("MotionMute", mute);
    }

    /** -1 for a file that doesn't exist; an empty path turns green screen off. */
    public int setGreenScreenFile(String path) {
        int ret = path == null || path.isEmpty() || new File(path).isFile() ? 0 : -1;
        return SdkStub.log("TXBeautyManager.setGreenScreenFile", ret, path);
    }
}
