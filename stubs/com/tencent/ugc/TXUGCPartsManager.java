// Stand-in for the short-video SDK: the recorder's list of recorded parts (video files). It keeps
// the list that the calls make and answers the total duration from the parts' files.
package com.tencent.ugc;


import com.tencent.liteav.SdkStub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private static final int ERR_PART = -1;

    /**
     * Only insertPart adds parts in this stub; in the SDK, each segment the recorder records is
     * also added to this list.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();

    /** The parts' paths, in order. */
    public List<String> getPartsPathList() {
        return SdkStub.log("TXUGCPartsManager.getPartsPathList", new ArrayList<>(paths));
    }

    /** The parts' total duration in milliseconds. */
    public int getDuration() {
        int total = 0;
        for (int duration : durations) {
            total += duration;
        }
        return SdkStub.log("TXUGCPartsManager.getDuration", total);
    }

    /** Inserts an existing video file as the part at index (0 to the number of parts). */
    public int insertPart(String videoPath, int index) {
        int ret = ERR_PART;
        if (videoPath != null && new File(videoPath).isFile() && index >= 0 && index <= paths.size()) {
            paths.add(index, videoPath);
            durations.add(index, (int) SdkStub.mediaDuration(videoPath));
            ret = 0;
        }
        return SdkStub.log("TXUGCPartsManager.insertPart", ret, videoPath, index);
    }

    public int deletePart(int index) {
        return SdkStub.log("TXUGCPartsManager.deletePart", remove(index), index);
    }

    public int deleteLastPart() {
        return SdkStub.log("TXUGCPartsManager.deleteLastPart", remove(paths.size() - 1));
    }

    public void deleteAllParts() {
        paths.clear();
        durations.clear();
        SdkStub.log("TXUGCPartsManager.deleteAllParts", null);
    }

    private int remove(int index) {
        if (index < 0 || index >= paths.size()) {
            return ERR_PART;
        }
        paths.remove(index);
        durations.remove(index);
        return 0;
    }
}
