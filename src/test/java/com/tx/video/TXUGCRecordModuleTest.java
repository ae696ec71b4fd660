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
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TXUGCRecordModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestHost.Callback callback = new TestHost.Callback();
    private TestHost host;
    private TXUGCRecordModule record;

    @Before
    public void registerAsTheStartDoes() throws Exception {
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        host = new TestHost();
        record = host.module("TX-UGCRecord");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The lines that the stand-in SDK prints while the calls run. */
    private static String sdk(Runnable calls) {
        PrintStream out = System.out;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        System.setOut(new PrintStream(lines, true));
        try {
            calls.run();
        } finally {
            System.setOut(out);
        }
        return lines.toString();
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
        assertEquals(6f, TXUGCRecord.getInstance(app).getBeautyManager().get("BeautyLevel"));
        assertTrue(record.switchCamera(json("isFront", false)));

        record.stopRecord();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(json("retCode", -1, "descMsg", "not recording", "type", "onRecordComplete"), callback.last());

        TestHost.Callback shot = new TestHost.Callback();
        record.snapshot(json("saveName", "cover"), shot);
        idleUntil(() -> shot.last() != null);
        assertEquals("截图成功", shot.last().getString("msg"));
        assertTrue(new File(shot.last().getString("path")).length() > 0);

        record.stopCameraPreview(new JSONObject());
        assertEquals(0, view.getHostView().getChildCount());
        assertFalse(record.toggleTorch(json("enable", true)));
    }

    @Test
    public void previewOptionsHaveTheirDefaultsOnBothPathsAndTheSettersMapTheirKeys() throws Exception {
        host.component("TX-RecordView", "now", true);
        TXRecordView later = host.component("TX-RecordView", "later", false);
        String lines = sdk(() -> record.startCameraCustomPreview(json("bps", 1200, "frontCamera", false), "later", callback));
        assertTrue(callback.results.isEmpty());
        lines += sdk(later::createView);
        assertTrue(lines, lines.contains("startCameraCustomPreview(videoFps=20, videoBitrate=1200, videoGop=3, "
                + "minDuration=5, maxDuration=60, isFront=false, TXCloudVideoView"));
        assertEquals(Collections.singletonList(json("ret", 0)), callback.results);

        TestHost.Callback simple = new TestHost.Callback();
        lines = sdk(() -> record.startCameraSimplePreview(new JSONObject(), "now", simple));
        assertTrue(lines, lines.contains("startCameraSimplePreview(videoQuality=1, isFront=true"));
        assertEquals(json("ret", 0), simple.last());

        lines = sdk(() -> {
            record.setZoom(new JSONObject());
            record.setAspectRatio(new JSONObject());
            record.setRenderRotation(new JSONObject());
            record.setVideoResolution(json("resolution", 2));
            record.setRecordSpeed(json("speed", 3));
            record.playBGM(new JSONObject());
            record.setBGMVolume(new JSONObject());
        });
        for (String call : new String[]{"setZoom(1)", "setAspectRatio(1)", "setRenderRotation(1)", "setVideoResolution(2)",
                "setRecordSpeed(3)", "playBGMFromTime(0, 0)", "setBGMVolume(0.0)"}) {
            assertTrue(call, lines.contains("TXUGCRecord." + call));
        }

        record.setFaceSlimLevel(json("faceSlimLevel", 4));
        record.setChinLevel(new JSONObject());
        record.setMotionMute(new JSONObject());
        record.setGreenScreenFile(new JSONObject());
        TXBeautyManager beauty = TXUGCRecord.getInstance(app).getBeautyManager();
        assertEquals(4f, beauty.get("FaceSlimLevel"));
        assertEquals(0f, beauty.get("ChinLevel"));
        assertEquals(false, beauty.get("MotionMute"));
        assertEquals("", beauty.get("GreenScreenFile"));
    }

    @Test
    public void partsAreAnsweredFromInsertsAndDeletesWithIndexDefaultingToTheFirst() throws Exception {
        File a = part("a.mp4", "3000");
        File b = part("b.mp4", "1500");
        File c = part("c.mp4", "500");
        record.deleteAllParts();

        record.insertPart(json("videoPath", a.getPath()));
        record.insertPart(json("videoPath", b.getPath()));
        record.insertPart(json("videoPath", c.getPath(), "index", 2));
        record.insertPart(json("index", 0));
        record.insertPart(json("videoPath", new File(app.getFilesDir(), "none.mp4").getPath()));
        assertEquals(Arrays.asList(b.getPath(), a.getPath(), c.getPath()), record.getVideoPathList());
        assertEquals(5000, record.getDuration());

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
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        return file;
    }

    @Test
    public void listenerEventsReachTheNewestCallbackAsJson() throws Exception {
        TestHost.Callback first = new TestHost.Callback();
        record.setVideoRecordListener(first);
        TXUGCRecordModule other = host.module("TXUGCRecord");
        other.setVideoRecordListener(callback);
        TXRecordCommon.ITXVideoRecordListener listener = recorderListener();

        Bundle param = new Bundle();
        param.putString("msg", "paused");
        param.putInt("EvtID", 99);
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

        host.component("TX-RecordView", "cam", true);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        other.startCameraSimplePreview(new JSONObject(), "cam", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(json("ret", -1), callback.results.get(3));
        assertEquals(-1, callback.last().getIntValue("EvtID"));
    }

    private static TXRecordCommon.ITXVideoRecordListener recorderListener() throws Exception {
        Field field = TXUGCRecord.class.getDeclaredField("listener");
        field.setAccessible(true);
        return (TXRecordCommon.ITXVideoRecordListener) field.get(TXUGCRecord.getInstance(null));
    }

    @Test
    public void snapshotFailsWithoutAPreviewOrForANameOutsideTheFilesFolder() throws Exception {
        host.component("TX-RecordView", "rv", true);
        record.stopCameraPreview(new JSONObject());
        record.snapshot(new JSONObject(), callback);
        idleUntil(() -> callback.last() != null);
        assertEquals(json("msg", "截图失败"), callback.last());

        record.startCameraSimplePreview(new JSONObject(), "rv", new TestHost.Callback());
        record.snapshot(json("saveName", "../escape"), callback);
        idleUntil(() -> callback.results.size() == 2);
        assertEquals(json("msg", "截图失败"), callback.last());
        assertFalse(new File(app.getExternalFilesDir(null).getParentFile(), "escape.png").exists());

        record.snapshot(json("saveName", "shots/a"), callback);
        idleUntil(() -> callback.results.size() == 3);
        assertEquals(new File(app.getExternalFilesDir(null), "shots/a.png").getAbsolutePath(), callback.last().getString("path"));
    }
}
