// Stand-in for the live SDK: the music player of a pusher. A track whose file exists starts, reports
// its progress to the end of the file (its real duration, where the device can read it) and
// completes; a missing file starts with an error. Events go to the track's observer on the main
// thread, as they play: a paused track waits for its resume, a stopped one ends silently.
package com.tencent.liteav.audio;


import com.tencent.liteav.SdkStub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class TXAudioEffectManager {
    /** The code of a start whose file can't be opened. */
    private static final int ERR_FILE_NOT_FOUND = -1;

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }

        @Override
        public String toString() {
            return "{id=" + id + ", path=" + path + ", loopCount=" + loopCount + ", publish=" + publish + "}";
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    /** A track that started: its duration, and whether it is paused or waits for its resume. */
    private static class Track {
        long durationMS;
        boolean paused;
        boolean waiting;
    }

    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Track> tracks = new HashMap<>();

    private static void log(String method, Object... args) {
        SdkStub.log("TXAudioEffectManager." + method, null, args);
    }

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        observers.put(id, observer);
        log("setMusicObserver", id, observer);
    }

    public void startPlayMusic(AudioMusicParam param) {
        log("startPlayMusic", param);
        int id = param.id;
        if (param.path == null || !new File(param.path).isFile()) {
            tracks.remove(id);
            SdkStub.post(() -> tell(id, observer -> observer.onStart(id, ERR_FILE_NOT_FOUND)));
            return;
        }
        Track track = new Track();
        track.durationMS = SdkStub.mediaDuration(param.path);
        tracks.put(id, track);
        SdkStub.post(() -> {
            if (tracks.get(id) == track) {
                tell(id, observer -> observer.onStart(id, 0));
                play(id, track);
            }
        });
    }

    /** Plays the track to its end, unless it is paused (then it waits) or was stopped. */
    private void play(int id, Track track) {
        SdkStub.post(() -> {
            if (tracks.get(id) != track) {
                return;
            }
            if (track.paused) {
                track.waiting = true;
                return;
            }
            tracks.remove(id);
            tell(id, observer -> observer.onPlayProgress(id, track.durationMS, track.durationMS));
            tell(id, observer -> observer.onComplete(id, 0));
        });
    }

    private void tell(int id, Consumer<TXMusicPlayObserver> event) {
        TXMusicPlayObserver observer = observers.get(id);
        if (observer != null) {
            event.accept(observer);
        }
    }

    public void pausePlayMusic(int id) {
        Track track = tracks.get(id);
        if (track != null) {
            track.paused = true;
        }
        log("pausePlayMusic", id);
    }

    public void resumePlayMusic(int id) {
        Track track = tracks.get(id);
        if (track != null) {
            track.paused = false;
            if (track.waiting) {
                track.waiting = false;
                play(id, track);
            }
        }
        log("resumePlayMusic", id);
    }

    public void stopPlayMusic(int id) {
        tracks.remove(id);
        log("stopPlayMusic", id);
    }

    public void setAllMusicVolume(int volume) {
        log("setAllMusicVolume", volume);
    }

    public void setMusicPlayoutVolume(int id, int volume) {
        log("setMusicPlayoutVolume", id, volume);
    }

    public void setMusicPublishVolume(int id, int volume) {
        log("setMusicPublishVolume", id, volume);
    }
}
