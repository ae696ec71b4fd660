/*
 * Checks the VideoCover module through two methods. setVideoPath answers on the callback with a
 * code and, on success, a JPEG cover in the VideoCover folder of the external cache. deleteCache
 * empties that folder of files. The module is registered under its script name and built with the
 * instance set, as the host builds it.
 */
package com.quanovex.uni_video_cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.TestHost;
import com.taobao.weex.WXSDKEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoCoverPlugTest {
    private final TestHost.Callback callback = new TestHost.Callback();
    private Application app;
    private VideoCoverPlug plug;

    @Before
    public void loadAsTheHostDoes() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WXSDKEngine.registerModule("VideoCover", VideoCoverPlug.class);
        plug = new TestHost().module("VideoCover");
    }

    /**
     * Returns the last answer present when setVideoPath returns, or null if none has come by then.
     */
    private JSONObject ask(String url, int time) {
        callback.results.clear();
        plug.setVideoPath(TestHost.json("url", url, "time", time), callback);
        return callback.last();
    }

    private File coverDir() {
        return new File(app.getExternalCacheDir(), "VideoCover");
    }

    /**
     * Deletion may finish after deleteCache returns, so the folder is polled every 20 ms, for at
     * most 2 s, until it holds no plain files.
     */
    private void deleteAndWait() throws InterruptedException {
        plug.deleteCache();
        for (int i = 0; i < 100 && coverDir().listFiles(File::isFile).length > 0; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void grabsTheFrameAtTheSecondAsJpeg() throws Exception {
        File video = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(video.createNewFile());
        // 2 000 000 µs is the 2 seconds asked for below, so the frame is found.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 2_000_000L,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        JSONObject res = ask("file://" + video.getPath(), 2);

        assertEquals(0, res.getIntValue("code"));
        File cover = new File(res.getString("image").replace("file://", ""));
        assertEquals(coverDir(), cover.getParentFile());
        byte[] jpeg = Files.readAllBytes(cover.toPath());
        // Every JPEG file starts with the bytes FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void emptyPathMissingFileAndNoFrameGiveTheirCodes() throws Exception {
        // An empty url gives -1, a missing file gives -3, and an existing file with no frame at 9
        // s gives -2.
        assertEquals(-1, ask("", 2).getIntValue("code"));
        assertEquals(-3, ask("file://" + new File(app.getFilesDir(), "none.mp4").getPath(), 2).getIntValue("code"));
        File video = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(video.createNewFile());
        assertNotNull("no answer without a frame", ask("file://" + video.getPath(), 9));
        assertEquals(-2, callback.last().getIntValue("code"));
    }

    @Test
    public void deleteCacheRemovesFilesButLeavesFolders() throws Exception {
        // The subfolder must survive the delete; only plain files are removed.
        File folder = new File(coverDir(), "kept");
        assertTrue(folder.mkdirs());
        File cover = new File(coverDir(), "1.jpg");
        assertTrue(cover.createNewFile());

        deleteAndWait();

        assertFalse(cover.exists());
        assertTrue(folder.isDirectory());
    }
}
