package com.tx.video;

import static com.taobao.weex.TestHost.idleUntil;
import static com.taobao.weex.TestHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.TestHost;
import com.tx.litelivesdk.SdkLines;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TXUGCRecordModuleTest {
    @Rule
    public final SdkLines sdk = new SdkLines();
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestHost.Callback callback = new TestHost.Callback();
    private TestHost host;
    private TXUGCRecordModule record;

    @Before
    public void registerAsTheStartDoes() throws Exception {
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        host = new TestHost();
        // The module instance is looked up by the name it was registered under.
        record = host.module("TX-UGCRecord");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void recordsIntoARecordViewWithItsListener() throws Exception {
        TXRecordView view = host.component("TX-RecordView", "rv", true);
        TestHost.Callback preview = new TestHost.Callback();
        record.setVideoRecordListener(callback);

        record.startCameraSimplePreview(new JSONObject(), "rv", preview);
        assertEquals(0, preview.last().getIntValue("ret"));
        assertEquals(1, view.getHostView().getChildCount());

        assertEquals(-5, record.startRecord());
        assertEquals(-1, record.pauseRecord());
        record.setBeautyLevel(json("beautyLevel", 6));
        // A beautyLevel of 6 reaches the beauty manager as the float 6.0.
        assertEquals("6.0", sdk.args("TXBeautyManager.BeautyLevel"));
        assertTrue(record.switchCamera(json("isFront", false)));

        record.stopRecord();
        // The completion reaches the listener only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // With startRecord having returned -5, the stop reports retCode -1 and "not recording",
        // tagged with type onRecordComplete.
        assertEquals(json("retCode", -1, "descMsg", "not recording", "type", "onRecordComplete"), callback.last());

        TestHost.Callback shot = new TestHost.Callback();
        record.snapshot(json("saveName", "cover"), shot);
        // The snapshot answers asynchronously, so the test waits until a result arrives; success
        // carries a path to a non-empty file.
        idleUntil(() -> shot.last() != null);
        assertEquals("截图成功", shot.last().getString("msg"));
        assertTrue(new File(shot.last().getString("path")).length() > 0);

        record.stopCameraPreview(new JSONObject());
        assertEquals(0, view.getHostView().getChildCount());
        // With the preview stopped, the torch cannot be turned on.
        assertFalse(record.toggleTorch(json("enable", true)));
    }

    @Test
    public void previewOptionsHaveTheirDefaultsAndTheSettersMapTheirKeys() throws Exception {
        // Created with false, the view does not exist yet, so the preview waits and the callback
        // stays empty until createView.
        TXRecordView later = host.component("TX-RecordView", "later", false);
        record.startCameraCustomPreview(json("bps", 1200, "frontCamera", false), "later", callback);
        assertTrue(callback.results.isEmpty());
        later.createView();
        String preview = sdk.args("TXUGCRecord.startCameraCustomPreview");
        // Defaults traced: fps 20, gop 3, min 5, max 60; bps 1200 becomes videoBitrate and
        // frontCamera false becomes isFront.
        assertTrue(preview, preview.startsWith("videoFps=20, videoBitrate=1200, videoGop=3, "
                + "minDuration=5, maxDuration=60, isFront=false, TXCloudVideoView"));
        assertEquals(Collections.singletonList(json("ret", 0)), callback.results);

        // Empty options fall back to zoom 1, aspect 1, rotation 1, BGM from 0 to 0 and volume 0.0;
        // resolution 2 and speed 3 go through as given.
        record.setZoom(new JSONObject());
        record.setAspectRatio(new JSONObject());
        record.setRenderRotation(new JSONObject());
        record.setVideoResolution(json("resolution", 2));
        record.setRecordSpeed(json("speed", 3));
        record.playBGM(new JSONObject());
        record.setBGMVolume(new JSONObject());
        String[] sent = {"setZoom", "1", "setAspectRatio", "1", "setRenderRotation", "1", "setVideoResolution", "2",
                "setRecordSpeed", "3", "playBGMFromTime", "0, 0", "setBGMVolume", "0.0"};
        for (int i = 0; i < sent.length; i += 2) {
            // The SDK method name is the assertion message.
            assertEquals(sent[i], sent[i + 1], sdk.args("TXUGCRecord." + sent[i]));
        }

        record.setFaceSlimLevel(json("faceSlimLevel", 4));
        record.setChinLevel(new JSONObject());
        record.setMotionMute(new JSONObject());
        record.setGreenScreenFile(new JSONObject());
        // The face slim level goes through as 4.0; empty options give 0.0, false and an empty file
        // name.
        assertEquals("4.0", sdk.args("TXBeautyManager.FaceSlimLevel"));
        assertEquals("0.0", sdk.args("TXBeautyManager.ChinLevel"));
        assertEquals("false", sdk.args("TXBeautyManager.MotionMute"));
        assertEquals("", sdk.args("TXBeautyManager.setGreenScreenFile"));
    }

    @Test
    public void partsAreAnsweredFromInsertsAndDeletesWithIndexDefaultingToTheFirst() throws Exception {
        // Parts lasting 3000, 1500 and 500 ms through the metadata shadow.
        File a = part("a.mp4", "3000");
        File b = part("b.mp4", "1500");
        File c = part("c.mp4", "500");
        // Starts from no parts, whatever the recorder held before.
        record.deleteAllParts();

        // Trace: a gives [a]; b with no index goes first, giving [b,a]; c at 2 gives [b,a,c]; no
        // path, or a missing file, adds nothing; 3000+1500+500=5000.
        record.insertPart(json("videoPath", a.getPath()));
        record.insertPart(json("videoPath", b.getPath()));
        record.insertPart(json("videoPath", c.getPath(), "index", 2));
        record.insertPart(json("index", 0));
        record.insertPart(json("videoPath", new File(app.getFilesDir(), "none.mp4").getPath()));
        assertEquals(Arrays.asList(b.getPath(), a.getPath(), c.getPath()), record.getVideoPathList());
        assertEquals(5000, record.getDuration());

        // No index deletes the first part (b), deleteLastPart drops c, and index 5 is out of range
        // and changes nothing, leaving [a] at 3000.
        record.deletePart(new JSONObject());
        record.deleteLastPart();
        record.deletePart(json("index", 5));
        assertEquals(Collections.singletonList(a.getPath()), record.getVideoPathList());
        assertEquals(3000, record.getDuration());

        record.deleteAllParts();
        assertTrue(record.getVideoPathList().isEmpty());
        assertEquals(0, record.getDuration());
    }

    private File part(String name, String millis) throws Exception {
        File file = new File(app.getFilesDir(), name);
        assertTrue(file.createNewFile());
        // The shadow retriever answers this duration for this path.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        return file;
    }

    @Test
    public void listenerEventsReachTheNewestCallbackAsJson() throws Exception {
        TestHost.Callback first = new TestHost.Callback();
        record.setVideoRecordListener(first);
        // A second instance under the other name replaces the listener, so only the newest
        // callback gets events and the first stays empty.
        TXUGCRecordModule other = host.module("TXUGCRecord");
        other.setVideoRecordListener(callback);
        // Reads the listener the module set on the SDK singleton.
        TXRecordCommon.ITXVideoRecordListener listener = recorderListener();

        Bundle param = new Bundle();
        param.putString("msg", "paused");
        param.putInt("EvtID", 99);
        // The event id 7 replaces the bundle's EvtID 99; the event with a null bundle produces no
        // result at all.
        listener.onRecordEvent(7, param);
        listener.onRecordEvent(8, null);
        listener.onRecordProgress(1234);
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.videoPath = "/v.mp4";
        listener.onRecordComplete(result);

        assertEquals(Arrays.asList(
                json("msg", "paused", "EvtID", 7),
                json("milliSecond", 1234L, "type", "onRecordProgress"),
                json("videoPath", "/v.mp4", "retCode", 0, "type", "onRecordComplete")), callback.results);
        assertTrue(first.results.isEmpty());
    }

    private static TXRecordCommon.ITXVideoRecordListener recorderListener() throws Exception {
        Field field = TXUGCRecord.class.getDeclaredField("listener");
        field.setAccessible(true);
        return (TXRecordCommon.ITXVideoRecordListener) field.get(TXUGCRecord.getInstance(null));
    }

    @Test
    public void snapshotFailsWithoutAPreviewOrForANameOutsideTheFilesFolder() throws Exception {
        host.component("TX-RecordView", "rv", true);
        // Without a preview, the snapshot reports the failure message.
        record.stopCameraPreview(new JSONObject());
        record.snapshot(new JSONObject(), callback);
        idleUntil(() -> callback.last() != null);
        assertEquals(json("msg", "截图失败"), callback.last());

        record.startCameraSimplePreview(new JSONObject(), "rv", new TestHost.Callback());
        // A name reaching outside the external files folder fails, and nothing is written there.
        record.snapshot(json("saveName", "../escape"), callback);
        idleUntil(() -> callback.results.size() == 2);
        assertEquals(json("msg", "截图失败"), callback.last());
        assertFalse(new File(app.getExternalFilesDir(null).getParentFile(), "escape.png").exists());

        // A subfolder name is allowed: ".png" is added and the path lies under the external files
        // folder.
        record.snapshot(json("saveName", "shots/a"), callback);
        idleUntil(() -> callback.results.size() == 3);
        assertEquals(new File(app.getExternalFilesDir(null), "shots/a.png").getAbsolutePath(), callback.last().getString("path"));
    }
}
