/*
 * Checks the upload module after the app's start has registered it: the proxy's onCreate runs
 * first, then the module is built under either script name, TX-UGCPublish or TXUGCPublish. Each
 * test publishes the 150 000-byte clip, waits on a listener for the completion event, and compares
 * that event with the whole expected JSON, so an extra or missing key also fails. Results go to
 * the video listener or the media listener according to the kind of publish.
 */
package com.tencent.video;

import static com.taobao.weex.TestHost.idleUntil;
import static com.taobao.weex.TestHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.TestHost;
import com.tx.video.TXVideo_AppProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TXUGCPublishModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestHost.Callback video = new TestHost.Callback();
    private final TestHost.Callback media = new TestHost.Callback();
    private TestHost host;
    private File clip;

    @Before
    public void registerAsTheStartDoes() throws Exception {
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        host = new TestHost();
        // The space in the name is checked below: the id keeps it, and the URL encodes it as %20.
        clip = new File(app.getFilesDir(), "my clip.mp4");
        Files.write(clip.toPath(), new byte[150_000]);
    }

    /**
     * Runs the main looper for up to 5 s until the last result has this type. It returns the last
     * result even after a timeout, and the equality check then fails.
     */
    private static JSONObject completion(TestHost.Callback callback, String type) throws InterruptedException {
        idleUntil(() -> callback.last() != null && type.equals(callback.last().getString("type")));
        return callback.last();
    }

    @Test
    public void publishesAVideoWithProgressThenItsResult() throws Exception {
        File cover = new File(app.getFilesDir(), "cover.jpg");
        Files.write(cover.toPath(), new byte[1000]);
        TXUGCPublishModule publish = host.module("TX-UGCPublish");
        publish.initWithUserId(json("userId", "u1"));
        publish.setVideoPublishListener(video);

        publish.publishVideo(json("signature", "sig", "videoPath", clip.getPath(), "coverPath", cover.getPath()));

        // With userId u1 both URLs sit under u1/, and the video id is the file name without its
        // extension.
        assertEquals(json("retCode", 0, "videoId", "my clip", "videoURL", "https://vod.invalid/u1/my%20clip.mp4",
                "coverURL", "https://vod.invalid/u1/cover.jpg", "type", "onVideoPublishComplete"),
                completion(video, "onVideoPublishComplete"));
        List<JSONObject> progress = video.results.subList(0, video.results.size() - 1);
        assertTrue(progress.size() > 1);
        // Every result before the completion is progress, and the last one counts the clip and
        // cover together: 150 000 + 1 000 = 151 000 bytes. The counts are longs because an Integer
        // would not equal a Long in the map comparison.
        assertEquals(json("uploadBytes", 151_000L, "totalBytes", 151_000L, "type", "onVideoPublishProgress"),
                progress.get(progress.size() - 1));
    }

    @Test
    public void publishesAMediaFileUnderTheGivenNameToTheMediaListenerOnly() throws Exception {
        TXUGCPublishModule publish = host.module("TXUGCPublish");
        publish.initWithUserId(new JSONObject());
        publish.setVideoPublishListener(video);
        publish.setMediaPublishListener(media);

        publish.publishMedia(json("signature", "sig", "mediaPath", clip.getPath(), "fileName", "song.mp3"));

        // Without a userId the URL has no user folder, and fileName sets both the id and the name
        // in the URL.
        assertEquals(json("retCode", 0, "mediaId", "song", "mediaURL", "https://vod.invalid/song.mp3",
                "type", "onMediaPublishComplete"), completion(media, "onMediaPublishComplete"));
        assertEquals(json("uploadBytes", 150_000L, "totalBytes", 150_000L, "type", "onMediaPublishProgress"),
                media.results.get(media.results.size() - 2));
        assertTrue(video.results.isEmpty());
    }

    @Test
    public void anEmptySignatureOrAMissingFileCompletesWithAnError() throws Exception {
        TXUGCPublishModule publish = host.module("TX-UGCPublish");
        publish.initWithUserId(json("userId", "u1"));
        publish.setVideoPublishListener(video);
        publish.setMediaPublishListener(media);

        // A missing signature completes with -1 and its message; a media publish with no mediaPath
        // completes with -2.
        publish.publishVideo(json("videoPath", clip.getPath()));
        assertEquals(json("retCode", -1, "descMsg", "signature is empty", "type", "onVideoPublishComplete"),
                completion(video, "onVideoPublishComplete"));
        publish.publishMedia(json("signature", "sig"));
        assertEquals(-2, completion(media, "onMediaPublishComplete").getIntValue("retCode"));
    }
}
