/*
 * Robolectric tests for the LivePusher module reached as TX-LivePusher, where each call returns
 * its result directly. The tests compare those results, the SDK calls recorded by SdkLines and the
 * events that reach the observer callback. initWithLiveMode must come first; before it, calls
 * return -1 or false, or nothing, and nothing reaches the SDK. Code-to-enum mappings are checked
 * in loops in which out-of-range codes fall back to a default. Pushing here fails with code -5,
 * and the tests use that to check the onError and status events after idle().
 */
package com.tx.litelivesdk;

import static com.taobao.weex.TestHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.TestHost;
import com.tencent.litelivesdk.TXContainerView;
import com.tencent.live2.V2TXLiveDef;
import com.tx.video.TXVideo_AppProxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;
import java.util.function.IntConsumer;

@RunWith(RobolectricTestRunner.class)
public class LivePusherTest {
    @Rule
    public final SdkLines sdk = new SdkLines();
    private final TestHost.Callback events = new TestHost.Callback();
    private TestHost host;
    private LivePusher pusher;

    /**
     * Runs the app proxy's onCreate as app start does, then clears the record so only this test's
     * SDK calls are seen.
     */
    @Before
    public void registerAsTheStartDoes() throws Exception {
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        sdk.clear();
        host = new TestHost();
        pusher = host.module("TX-LivePusher");
    }

    /**
     * Passes the mode under the liveMode key; 1 creates an RTC pusher and an unknown code such as
     * 7 an RTMP one.
     */
    private void init(int liveMode) {
        pusher.initWithLiveMode(json("liveMode", liveMode));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesWithReturnValues() throws Exception {
        TXContainerView preview = host.component("TX-View", "preview", true);
        TestHost.Callback bound = new TestHost.Callback();

        init(1);
        assertEquals("TXLiveMode_RTC", sdk.args("V2TXLivePusherImpl.<init>"));
        pusher.setObserver(events);
        pusher.setRenderView("preview", bound);
        assertEquals(String.valueOf(preview.getHostView()), sdk.args("V2TXLivePusherImpl.setRenderView"));
        assertEquals("{\"code\":0,\"type\":\"setRenderView\"}", bound.last().toJSONString());

        // Resolution 11 maps to 1280x720 and mode 1 to portrait; fps and bitrate reach the SDK
        // unchanged.
        assertEquals(0, pusher.setVideoQuality(
                json("resolution", 11, "videoResolutionMode", 1, "videoFps", 25, "videoBitrate", 1800)));
        assertEquals("{\"videoBitrate\":1800,\"videoFps\":25,\"videoResolution\":\"V2TXLiveVideoResolution1280x720\","
                + "\"videoResolutionMode\":\"V2TXLiveVideoResolutionModePortrait\"}", sdk.args("V2TXLivePusherImpl.setVideoQuality"));
        assertEquals(0, pusher.setAudioQuality(2));
        assertEquals(0, pusher.startCamera(false));
        // isFrontCamera reports the side last chosen, not its argument: after startCamera(false)
        // it is false, and after switchCamera(true) it is true.
        assertFalse(pusher.isFrontCamera(true));
        assertEquals(0, pusher.startMicrophone());
        assertEquals(0, pusher.snapshot());
        // Nothing is being pushed, so sendSeiMessage and stopPush return -3; startPush returns -5
        // and also queues an onError event.
        assertEquals(-3, pusher.sendSeiMessage(5, "hi"));
        assertEquals(-5, pusher.startPush(json("url", "rtmp://host/live/a")));
        assertEquals(-3, pusher.stopPush());
        assertEquals(0, pusher.stopMicrophone());
        assertEquals(0, pusher.stopCamera());
        assertEquals(0, pusher.switchCamera(true));
        assertTrue(pusher.isFrontCamera(false));
        // The zoom limit reads 5 and setting a ratio of 2.5 returns 0.
        assertEquals(5f, pusher.getCameraZoomMaxRatio(0, 0), 0);
        assertEquals(0f, pusher.setCameraZoomRatio(2.5f), 0);
        assertEquals(0, pusher.setCameraFocusPosition(10, 20));
        assertEquals(0, pusher.enableCameraAutoFocus(false));
        assertFalse(pusher.isAutoFocusEnabled());
        // The torch cannot be enabled here, so the call returns false; autofocus reports the last
        // value passed to enableCameraAutoFocus.
        assertFalse(pusher.enableCameraTorch(true));
        pusher.setBeautyStyle(1);
        // The beauty level reaches the SDK as a float, so 6 is recorded as 6.0.
        pusher.setBeautyLevel(6);
        assertEquals("6.0", sdk.args("TXBeautyManager.BeautyLevel"));
        assertEquals("trtc://cloud.tencent.com/push/s1?sdkappid=1400&userid=u1",
                pusher.generateTRTCPushUrl(json("streamId", "s1", "userId", "u1", "sdkAppId", 1400)));

        // The onError from the failed startPush is delivered only after idle and carries the same
        // -5.
        idle();
        assertEquals("onError", events.results.get(0).getString("type"));
        assertEquals(-5, events.results.get(0).getIntValue("code"));
    }

    @Test
    public void resolutionModeAndQualityMapToTheSdkWithTheirFallbacks() {
        init(0);
        // sizes holds the SDK size for codes 1 to 12 in order, so code 11 reads sizes[10],
        // 1280x720; codes 0 and 13 and an absent resolution fall back to 640x360.
        String[] sizes = {"160x160", "270x270", "480x480", "320x240", "480x360", "640x480", "320x180",
                "480x270", "640x360", "960x540", "1280x720", "1920x1080"};
        for (int code = 0; code <= 13; code++) {
            pusher.setVideoQuality(json("resolution", code));
            String expected = code >= 1 && code <= 12 ? sizes[code - 1] : "640x360";
            assertEquals("V2TXLiveVideoResolution" + expected, videoParam().getString("videoResolution"));
        }
        pusher.setVideoQuality(new JSONObject());
        assertEquals("V2TXLiveVideoResolution640x360", videoParam().getString("videoResolution"));
        // With no videoResolutionMode, the portrait mode from the pusher's construction is sent;
        // mode 0 gives landscape, 1 portrait, and the unknown 7 falls back to landscape.
        assertEquals("absent: the constructor's mode", "V2TXLiveVideoResolutionModePortrait", videoParam().getString("videoResolutionMode"));
        String[] modes = {"Landscape", "Portrait", "Landscape"};
        int[] modeCodes = {0, 1, 7};
        for (int i = 0; i < modes.length; i++) {
            pusher.setVideoQuality(json("videoResolutionMode", modeCodes[i]));
            assertEquals("V2TXLiveVideoResolutionMode" + modes[i], videoParam().getString("videoResolutionMode"));
        }
        // Audio quality 0 is Speech, 1 Default and 2 Music, and 5 falls back to Speech.
        maps(pusher::setAudioQuality, "V2TXLivePusherImpl.setAudioQuality", "V2TXLiveAudioQuality",
                new int[]{0, 1, 2, 5}, "Speech", "Default", "Music", "Speech");
        init(7);
        assertEquals("TXLiveMode_RTMP", sdk.args("V2TXLivePusherImpl.<init>"));
    }

    /**
     * setVideoQuality is recorded as JSON, so parsing it lets single fields be compared.
     */
    private JSONObject videoParam() {
        return JSON.parseObject(sdk.args("V2TXLivePusherImpl.setVideoQuality"));
    }

    @Test
    public void mirrorRotationRouteAndVolumeTypeMapWithTheirFallbacks() {
        init(0);
        // Mirror 0, 1 and 2 map to Auto, Enable and Disable, rotation 0 to 3 to 0, 90, 180 and 270
        // degrees, audio route 0 and 1 to Speakerphone and Earpiece, and volume type 0 to 2 to
        // Auto, Media and VOIP; each 9 falls back to the first entry.
        maps(pusher::setRenderMirror, "V2TXLivePusherImpl.setRenderMirror", "V2TXLiveMirrorType",
                new int[]{0, 1, 2, 9}, "Auto", "Enable", "Disable", "Auto");
        maps(pusher::setRenderRotation, "V2TXLivePusherImpl.setRenderRotation", "V2TXLiveRotation",
                new int[]{0, 1, 2, 3, 9}, "0", "90", "180", "270", "0");
        maps(pusher::setAudioRoute, "TXDeviceManager.setAudioRoute", "TXAudioRoute",
                new int[]{0, 1, 9}, "Speakerphone", "Earpiece", "Speakerphone");
        maps(pusher::setSystemVolumeType, "TXDeviceManager.setSystemVolumeType", "TXSystemVolumeType",
                new int[]{0, 1, 2, 9}, "Auto", "Media", "VOIP", "Auto");
    }

    /**
     * Calls the setter with each code and checks that the latest recorded argument of sdkCall is
     * prefix plus the matching name. expected is indexed like codes, so both must have the same
     * length and order, and the code is in the failure message to show which input failed.
     */
    private void maps(IntConsumer call, String sdkCall, String prefix, int[] codes, String... expected) {
        for (int i = 0; i < codes.length; i++) {
            call.accept(codes[i]);
            assertEquals("code " + codes[i], prefix + expected[i], sdk.args(sdkCall));
        }
    }

    @Test
    public void mixTranscodingParsesStreamsAndConfigAndNoConfigClearsIt() {
        init(1);
        pusher.setObserver(events);
        JSONArray streams = new JSONArray(List.of(
                json("streamId", "s2", "userId", "u2", "width", 180, "height", 320, "x", 10, "y", 20, "zOrder", 1),
                json("userId", "u3")));
        JSONObject config = json("videoWidth", 720, "videoHeight", 1280, "videoBitrate", 1500, "videoFramerate", 20,
                "videoGOP", 3, "audioSampleRate", 44100, "audioChannels", 2, "audioBitrate", 96);
        // The SDK refuses with -3 while nothing is pushed, yet both streams are still parsed and
        // sent; the stream with only userId gets 0 for its size, position and zOrder and no
        // streamId key.
        assertEquals("refused while nothing is pushed", -3,
                pusher.setMixTranscodingConfig(json("liveMixStreamList", streams, "config", config)));
        assertEquals("{\"audioBitrate\":96,\"audioChannels\":2,\"audioSampleRate\":44100,\"mixStreams\":["
                        + "{\"height\":320,\"streamId\":\"s2\",\"userId\":\"u2\",\"width\":180,\"x\":10,\"y\":20,\"zOrder\":1},"
                        + "{\"height\":0,\"userId\":\"u3\",\"width\":0,\"x\":0,\"y\":0,\"zOrder\":0}],\"videoBitrate\":1500,"
                        + "\"videoFramerate\":20,\"videoGOP\":3,\"videoHeight\":1280,\"videoWidth\":720}",
                sdk.args("V2TXLivePusherImpl.setMixTranscodingConfig"));

        // Without a config key the pusher sends null and returns 0, and after idle the observer
        // gets onSetMixTranscodingConfig with code 0 and an empty msg.
        assertEquals(0, pusher.setMixTranscodingConfig(json("liveMixStreamList", new JSONArray(List.of(json("userId", "u4"))))));
        assertEquals("null", sdk.args("V2TXLivePusherImpl.setMixTranscodingConfig"));
        idle();
        assertEquals("{\"msg\":\"\",\"code\":0,\"type\":\"onSetMixTranscodingConfig\"}", events.last().toJSONString());
    }

    @Test
    public void observerEventsReachTheScriptUntilRemoved() {
        // An observer set before init is not kept by the pusher init creates, so the first push
        // adds no events.
        pusher.setObserver(events);
        init(0);
        pusher.startPush(json("url", "rtmp://host/live/a"));
        idle();
        assertTrue("a callback given before init is attached to no pusher", events.results.isEmpty());

        // Set again after init, the observer gets two events from the failed push: onError with -5
        // and the licence message, then a disconnected status, both with the url in extraInfo.
        pusher.setObserver(events);
        pusher.startPush(json("url", "rtmp://host/live/a"));
        idle();
        assertEquals(2, events.results.size());
        JSONObject error = events.results.get(0);
        assertEquals("onError", error.getString("type"));
        assertEquals(-5, error.getIntValue("code"));
        assertEquals("invalid licence", error.getString("msg"));
        assertEquals("rtmp://host/live/a", error.getJSONObject("extraInfo").getString("url"));
        JSONObject status = events.results.get(1);
        assertEquals("onPushStatusUpdate", status.getString("type"));
        assertEquals(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusDisconnected, status.get("status"));
        assertEquals("rtmp://host/live/a", status.getJSONObject("extraInfo").getString("url"));

        // After removeObserver no event arrives, and an absent url reaches startPush as an empty
        // string.
        pusher.removeObserver();
        pusher.startPush(new JSONObject());
        assertEquals("", sdk.args("V2TXLivePusherImpl.startPush"));
        idle();
        assertEquals(2, events.results.size());
    }

    @Test
    public void bindsOnlyTheNamedViewAlsoWhenItComesLater() throws Exception {
        init(0);
        TestHost.Callback bound = new TestHost.Callback();
        // The view is named before it exists; creating the preview component binds it, and the
        // other component neither rebinds nor answers again.
        pusher.setRenderView("preview", bound);
        TXContainerView preview = host.component("TX-View", "preview", true);
        host.component("TX-View", "other", true);
        assertEquals(String.valueOf(preview.getHostView()), sdk.args("V2TXLivePusherImpl.setRenderView"));
        assertEquals(1, bound.results.size());
    }

    @Test
    public void thePageEndingStopsPushCameraAndMicrophone() {
        init(0);
        pusher.startCamera(true);
        pusher.startMicrophone();
        // destroy, as at page end, calls stopPush, stopCamera and stopMicrophone, each recorded
        // with no arguments.
        pusher.destroy();
        for (String call : new String[]{"stopPush", "stopCamera", "stopMicrophone"}) {
            assertEquals(call, "", sdk.args("V2TXLivePusherImpl." + call));
        }
    }

    @Test
    public void everyCallBeforeInitTakesTheNoPusherPath() throws Exception {
        // The named view exists and the object holds keys for every call, so any refusal comes
        // from the missing pusher: number results are -1, boolean ones false, and void calls
        // neither reach the SDK nor answer the callback.
        host.component("TX-View", "preview", true);
        JSONObject any = json("url", "rtmp://host/live/a", "path", "x", "waterMark", "filter.png");
        assertEquals(-1, pusher.startPush(any));
        assertEquals(-1, pusher.stopPush());
        assertEquals(-1, pusher.startCamera(true));
        assertEquals(-1, pusher.setVideoQuality(any));
        assertEquals(-1, pusher.setAudioQuality(1));
        assertEquals(-1, pusher.setRenderMirror(1));
        assertEquals(-1, pusher.setMixTranscodingConfig(any));
        assertEquals(-1, pusher.setWatermark(any));
        assertEquals(-1, pusher.startVirtualCamera("filter.png"));
        assertEquals(-1, pusher.snapshot());
        assertEquals(-1, pusher.setAudioRoute(1));
        assertEquals(-1f, pusher.getCameraZoomMaxRatio(0, 0), 0);
        assertEquals(-1f, pusher.setCameraZoomRatio(2), 0);
        assertFalse(pusher.enableCameraTorch(true));
        assertFalse(pusher.isFrontCamera(true));
        pusher.setFilter("filter.png");
        pusher.setBeautyLevel(3);
        pusher.startPlayMusic(any, events);
        pusher.setRenderView("preview", events);
        idle();
        assertFalse(sdk.all().contains("[SDK]"));
        assertTrue(events.results.isEmpty());
    }

    @Test
    public void imagesComeFromTheAssetsAndAMissingOneTakesTheErrorPath() {
        init(0);
        // Images are loaded from the app assets, and the filter is recorded as its pixel size,
        // width x height. A missing image leaves the previous filter in place and makes
        // setWatermark and startVirtualCamera return -1.
        pusher.setFilter("filter.png");
        String filter = sdk.args("TXBeautyManager.Filter");
        assertTrue(filter, filter.matches("\\d+x\\d+"));
        pusher.setFilter("none.png");
        assertEquals("the filter stays", filter, sdk.args("TXBeautyManager.Filter"));
        assertEquals(0, pusher.setWatermark(json("waterMark", "filter.png", "x", 0.1, "y", 0.2)));
        // The watermark is recorded as the image size, x, y and a third value of 1.0 that the call
        // did not supply.
        assertEquals(filter + ", 0.1, 0.2, 1.0", sdk.args("V2TXLivePusherImpl.setWatermark"));
        assertEquals(-1, pusher.setWatermark(json("waterMark", "none.png")));
        assertEquals(0, pusher.startVirtualCamera("filter.png"));
        assertEquals(-1, pusher.startVirtualCamera("none.png"));
        assertEquals(filter, sdk.args("V2TXLivePusherImpl.startVirtualCamera"));
    }

    @Test
    public void musicEventsReachTheCallbackOfItsId() throws Exception {
        // The empty file is given a 3000 ms duration through the metadata shadow, which the
        // progress event later reports.
        File music = new File(host.activity.getFilesDir(), "music.mp3");
        assertTrue(music.createNewFile());
        ShadowMediaMetadataRetriever.addMetadata(music.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        init(0);
        TestHost.Callback missing = new TestHost.Callback();

        // The ID key becomes the SDK music id. While the music is paused only onStart arrives, and
        // the path that does not exist answers its own callback with onStart code -1.
        pusher.startPlayMusic(json("path", music.getPath(), "ID", 2, "loopCount", 1, "publish", true), events);
        assertEquals("{id=2, path=" + music.getPath() + ", loopCount=1, publish=true}", sdk.args("TXAudioEffectManager.startPlayMusic"));
        pusher.pausePlayMusic(json("ID", 2));
        pusher.startPlayMusic(json("path", music.getPath() + ".none"), missing);
        idle();
        assertEquals("[{\"code\":0,\"type\":\"onStart\"}]", events.results.toString());
        assertEquals("[{\"code\":-1,\"type\":\"onStart\"}]", missing.results.toString());

        // After resume the music runs to its end: progress reports 3000 of 3000 ms and onComplete
        // comes last.
        pusher.resumePlayMusic(json("ID", 2));
        idle();
        assertEquals("{\"type\":\"onProgress\",\"durationMS\":3000,\"progressMS\":3000}", events.results.get(1).toJSONString());
        assertEquals("{\"code\":0,\"type\":\"onComplete\"}", events.last().toJSONString());
        pusher.setMusicPlayoutVolume(json("ID", 2, "volume", 40));
        assertEquals("2, 40", sdk.args("TXAudioEffectManager.setMusicPlayoutVolume"));
        // Without an ID the publish volume goes to music id 0.
        pusher.setMusicPublishVolume(json("volume", 30));
        assertEquals("0, 30", sdk.args("TXAudioEffectManager.setMusicPublishVolume"));
    }
}
