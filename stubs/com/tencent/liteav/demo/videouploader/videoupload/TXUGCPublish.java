// Stand-in for the short-video upload client. The upload server can't be had: a publish reads the
// given files on a background thread, reports progress over their real size and completes with a
// result made from the input (an id and URLs from the file name, or an error for an empty
// signature or a missing file). Listener calls come on the main thread; canclePublish stops a
// running publish, after which its listener hears nothing more.
package com.tencent.liteav.demo.videouploader.videoupload;

import android.content.Context;

import com.tencent.liteav.SdkStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPublish {
    private static final int ERR_SIGNATURE = -1;
    private static final int ERR_FILE = -2;
    private static final String URL_BASE = "https://vod.invalid/";
    private static final int CHUNK = 64 * 1024;

    private final String userId;
    private TXUGCPublishTypeDef.ITXVideoPublishListener videoListener;
    private TXUGCPublishTypeDef.ITXMediaPublishListener mediaListener;
    private Upload running;

    public TXUGCPublish(Context context, String userId) {
        this.userId = userId;
        SdkStub.log("TXUGCPublish.<init>", null, userId);
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        videoListener = listener;
        SdkStub.log("TXUGCPublish.setListener", null, "video listener");
    }

    public void setListener(TXUGCPublishTypeDef.ITXMediaPublishListener listener) {
        mediaListener = listener;
        SdkStub.log("TXUGCPublish.setListener", null, "media listener");
    }

    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        SdkStub.log("TXUGCPublish.publishVideo", 0, param.signature, param.videoPath, param.coverPath, param.fileName);
        final File video = file(param.videoPath);
        final File cover = file(param.coverPath);
        final String name = name(param.fileName, video);
        // Nothing leaves the device here, because the files are only read from disk, whereas the
        // real client uploads them to the video service.
        start(new Upload(param.signature, cover == null ? new File[]{video} : new File[]{video, cover}) {
            @Override
            void progress(long done, long total) {
                if (videoListener != null) {
                    videoListener.onPublishProgress(done, total);
                }
            }

            @Override
            void complete(int code, String msg) {
                TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                result.retCode = code;
                result.descMsg = msg;
                if (code == 0) {
                    // The real client reports the id and URLs that its server assigns, but here
                    // the same name always gives the same id and URLs.
                    result.videoId = id(name);
                    result.videoURL = url(name);
                    result.coverURL = cover == null ? null : url(cover.getName());
                }
                if (videoListener != null) {
                    videoListener.onPublishComplete(result);
                }
            }
        });
        return 0;
    }

    public int publishMedia(TXUGCPublishTypeDef.TXMediaPublishParam param) {
        SdkStub.log("TXUGCPublish.publishMedia", 0, param.signature, param.mediaPath, param.fileName);
        final File media = file(param.mediaPath);
        final String name = name(param.fileName, media);
        start(new Upload(param.signature, new File[]{media}) {
            @Override
            void progress(long done, long total) {
                if (mediaListener != null) {
                    mediaListener.onMediaPublishProgress(done, total);
                }
            }

            @Override
            void complete(int code, String msg) {
                TXUGCPublishTypeDef.TXMediaPublishResult result = new TXUGCPublishTypeDef.TXMediaPublishResult();
                result.retCode = code;
                result.descMsg = msg;
                if (code == 0) {
                    result.mediaId = id(name);
                    result.mediaURL = url(name);
                }
                if (mediaListener != null) {
                    mediaListener.onMediaPublishComplete(result);
                }
            }
        });
        return 0;
    }

    public void canclePublish() {
        if (running != null) {
            running.cancelled = true;
        }
        SdkStub.log("TXUGCPublish.canclePublish", null);
    }

    private void start(Upload upload) {
        running = upload;
        new Thread(upload, "TXUGCPublish").start();
    }

    private static File file(String path) {
        return path == null || path.isEmpty() ? null : new File(path);
    }

    /** The name given, or else the file's own. */
    private static String name(String fileName, File file) {
        return fileName != null && !fileName.isEmpty() ? fileName : file == null ? "" : file.getName();
    }

    /** The id is the name without its extension. */
    private static String id(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private String url(String name) {
        return URL_BASE + (userId == null || userId.isEmpty() ? "" : encode(userId) + "/") + encode(name);
    }

    private static String encode(String part) {
        return URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** One publish: checks its input, reads its files and reports on the main thread unless cancelled. */
    private abstract static class Upload implements Runnable {
        private final String signature;
        private final File[] files;
        volatile boolean cancelled;

        Upload(String signature, File[] files) {
            this.signature = signature;
            this.files = files;
        }

        abstract void progress(long done, long total);

        abstract void complete(int code, String msg);

        @Override
        public void run() {
            // Only an empty signature is refused here, while the real service also rejects a
            // signature that it cannot verify.
            if (signature == null || signature.isEmpty()) {
                finish(ERR_SIGNATURE, "signature is empty");
                return;
            }
            List<String> missing = new ArrayList<>();
            long total = 0;
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    missing.add(file == null ? "(no path)" : file.getPath());
                } else {
                    total += file.length();
                }
            }
            if (!missing.isEmpty()) {
                finish(ERR_FILE, "file not found: " + String.join(", ", missing));
                return;
            }
            long done = 0;
            byte[] buffer = new byte[CHUNK];
            for (File file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        if (cancelled) {
                            return;
                        }
                        done += n;
                        final long uploaded = done;
                        final long size = total;
                        deliver(() -> progress(uploaded, size));
                    }
                } catch (IOException e) {
                    finish(ERR_FILE, "file not readable: " + file.getPath());
                    return;
                }
            }
            finish(0, null);
        }

        private void finish(int code, String msg) {
            deliver(() -> complete(code, msg));
        }

        private void deliver(Runnable event) {
            SdkStub.post(() -> {
                if (!cancelled) {
                    event.run();
                }
            });
        }
    }
}
