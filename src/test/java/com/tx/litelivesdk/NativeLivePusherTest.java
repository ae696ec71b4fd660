/*
 * Tests the callback-based pusher module reached as LivePusher, where each method takes a JSON
 * argument and a callback. Each answer is an object whose type names the method, plus a code where
 * the SDK returns one. SDK events reach the observer callback only after idle(). Calls made before
 * initWithLiveMode are left unanswered and nothing reaches the SDK. The tests cover the JSON keys
 * with their defaults and fallbacks, view binding by component name, and cleanup on destroy.
 */
package com.tx.litelivesdk;

import static com.taobao.weex.TestHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.TestHost;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.litelivesdk.TXContainerView;
import com.tx.video.TXVideo_AppProxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class NativeLivePusherTest {
    @Rule
    public final SdkLines sdk = new SdkLines();
    private final TestHost.Callback reply = new TestHost.Callback();
    private final TestHost.Callback events = new TestHost.Callback();
    private TestHost host;
    private NativeLivePusher pusher;

    @Before
    public void registerAsTheStartDoes() throws Exception {
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        sdk.clear();
        host = new TestHost();
        pusher = host.module("LivePusher");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesWithCallbacks() throws Exception {
        // liveMode 1 creates an RTC pusher; the init answer has no code.
        pusher.initWithLiveMode(json("liveMode", 1), reply);
        assertEquals("{\"type\":\"initWithLiveMode\"}", reply.last().toJSONString());
        assertEquals("TXLiveMode_RTC", sdk.args("V2TXLivePusherImpl.<init>"));
        pusher.setObserver(events, reply);
        assertEquals("setObserver", reply.last().getString("type"));

        // Resolution 7 maps to 320x180 and mode 0 to landscape.
        pusher.setVideoQuality(json("resolution", 7, "videoResolutionMode", 0, "videoFps", 20, "videoBitrate", 900), reply);
        assertEquals("{\"code\":0,\"type\":\"setVideoQuality\"}", reply.last().toJSONString());
        assertEquals("{\"videoBitrate\":900,\"videoFps\":20,\"videoResolution\":\"V2TXLiveVideoResolution320x180\","
                + "\"videoResolutionMode\":\"V2TXLiveVideoResolutionModeLandscape\"}", sdk.args("V2TXLivePusherImpl.setVideoQuality"));
        // An empty object starts the front camera.
        pusher.startCamera(new JSONObject(), reply);
        assertEquals("front camera by default", "true", sdk.args("V2TXLivePusherImpl.startCamera"));
        pusher.startMicrophone(new JSONObject(), reply);
        assertEquals("{\"code\":0,\"type\":\"startMicrophone\"}", reply.last().toJSONString());
        // The answer reports enable as false even though true was asked, because the torch cannot
        // be turned on here.
        pusher.enableCameraTorch(json("enable", true), reply);
        assertEquals("{\"enable\":false,\"type\":\"enableCameraTorch\"}", reply.last().toJSONString());
        // A ratio of 1.5 reaches the device manager as 1.0.
        pusher.setCameraZoomRatio(json("ratio", 1.5), reply);
        assertEquals("1.0", sdk.args("TXDeviceManager.setCameraZoomRatio"));
        // The code and msg keys are passed to the SDK as they are, and the SDK's -3 comes back.
        pusher.sendSeiMessage(json("code", 242, "msg", "hi"), reply);
        assertEquals("{\"code\":-3,\"type\":\"sendSeiMessage\"}", reply.last().toJSONString());
        assertEquals("242, hi", sdk.args("V2TXLivePusherImpl.sendSeiMessage"));
        pusher.setBeautyStyle(json("style", 2), reply);
        assertEquals("2", sdk.args("TXBeautyManager.BeautyStyle"));
        // virtualImage names an asset; when the asset is found the answer has code 0.
        pusher.startVirtualCamera(json("virtualImage", "filter.png"), reply);
        assertEquals("{\"code\":0,\"type\":\"startVirtualCamera\"}", reply.last().toJSONString());

        // startPush answers -5 and stopPush -3; after idle the observer holds onError first and,
        // last, an event with the url in extraInfo.
        pusher.startPush(json("url", "trtc://cloud.tencent.com/push/s1"), reply);
        assertEquals("{\"code\":-5,\"type\":\"startPush\"}", reply.last().toJSONString());
        pusher.stopPush(new JSONObject(), reply);
        assertEquals("{\"code\":-3,\"type\":\"stopPush\"}", reply.last().toJSONString());
        idle();
        assertEquals("onError", events.results.get(0).getString("type"));
        assertEquals("trtc://cloud.tencent.com/push/s1", events.last().getJSONObject("extraInfo").getString("url"));

        // After removeObserver a second failing push adds no events; generating the URL needs no
        // observer.
        pusher.removeObserver(null, reply);
        pusher.startPush(new JSONObject(), reply);
        idle();
        assertEquals(2, events.results.size());
        assertEquals("trtc://cloud.tencent.com/push/s1?sdkappid=7&userid=u1",
                pusher.generateTRTCPushUrl(json("streamId", "s1", "userId", "u1", "sdkAppId", 7)));
    }

    @Test
    public void renderViewIsBoundThroughATXViewNowOrWhenItsViewIsCreated() throws Exception {
        // The view named later exists but its host view is not created, so nothing is bound and no
        // answer is sent. A created component with another name is ignored, and createView then
        // binds later and sends the single answer.
        pusher.initWithLiveMode(new JSONObject(), null);
        TXContainerView later = host.component("TX-View", "later", false);
        pusher.setRenderView(json("view", "later"), reply);
        assertNull(sdk.args("V2TXLivePusherImpl.setRenderView"));

        TXContainerView other = host.component("TX-View", "other", true);
        assertNull("another component's view is not bound", sdk.args("V2TXLivePusherImpl.setRenderView"));
        later.createView();
        assertEquals(String.valueOf(later.getHostView()), sdk.args("V2TXLivePusherImpl.setRenderView"));
        assertEquals("[{\"type\":\"setRenderView\"}]", reply.results.toString());

        // A view that already exists and is created is bound at once and answered again.
        pusher.setRenderView(json("view", "other"), reply);
        assertEquals(String.valueOf(other.getHostView()), sdk.args("V2TXLivePusherImpl.setRenderView"));
        assertEquals(2, reply.results.size());
    }

    @Test
    public void thePageEndingStopsPushCameraAndMicrophone() {
        pusher.initWithLiveMode(new JSONObject(), null);
        pusher.startCamera(new JSONObject(), null);
        pusher.startMicrophone(new JSONObject(), null);
        // destroy calls stopPush, stopCamera and stopMicrophone, each recorded with no arguments.
        pusher.destroy();
        for (String call : new String[]{"stopPush", "stopCamera", "stopMicrophone"}) {
            assertEquals(call, "", sdk.args("V2TXLivePusherImpl." + call));
        }
    }

    @Test
    public void everyCallBeforeInitIsLeftUnanswered() throws Exception {
        // The view exists and the object holds the keys, yet before init nothing is answered,
        // setObserver included, and nothing reaches the SDK. generateTRTCPushUrl needs no pusher:
        // with an empty stream and user it gives sdkappid 0.
        host.component("TX-View", "preview", true);
        JSONObject any = json("url", "rtmp://host/live/a", "filter", "filter.png", "view", "preview");
        pusher.startPush(any, reply);
        pusher.stopPush(any, reply);
        pusher.startCamera(any, reply);
        pusher.setVideoQuality(any, reply);
        pusher.setFilter(any, reply);
        pusher.setRenderView(any, reply);
        pusher.startPlayMusic(any, reply);
        pusher.getCameraZoomMaxRatio(any, reply);
        pusher.setMixTranscodingConfig(any, reply);
        pusher.setObserver(events, reply);
        idle();
        assertTrue(reply.results.isEmpty());
        assertTrue(sdk.all().isEmpty());
        assertEquals("trtc://cloud.tencent.com/push/?sdkappid=0&userid=", pusher.generateTRTCPushUrl(new JSONObject()));
    }

    @Test
    public void qualityMirrorRotationRouteAndVolumeTypeFallBack() {
        // liveMode 3 is not the RTC code, so an RTMP pusher is created.
        pusher.initWithLiveMode(json("liveMode", 3), null);
        assertEquals("TXLiveMode_RTMP", sdk.args("V2TXLivePusherImpl.<init>"));
        String quality = "V2TXLivePusherImpl.setVideoQuality";
        // Resolution 12 is 1920x1080 and 0 falls back to 640x360; mode 4 falls back to landscape,
        // and an empty object keeps portrait.
        maps(pusher::setVideoQuality, json("resolution", 12), quality, "V2TXLiveVideoResolution1920x1080");
        maps(pusher::setVideoQuality, json("resolution", 0), quality, "V2TXLiveVideoResolution640x360");
        maps(pusher::setVideoQuality, json("videoResolutionMode", 4), quality, "ModeLandscape");
        maps(pusher::setVideoQuality, new JSONObject(), quality, "ModePortrait");
        // Quality 8, mirror 5, rotation 4, route 2 and volume type 3 fall back to Speech, Auto, 0
        // degrees, Speakerphone and Auto.
        maps(pusher::setAudioQuality, json("quality", 2), "V2TXLivePusherImpl.setAudioQuality", "V2TXLiveAudioQualityMusic");
        maps(pusher::setAudioQuality, json("quality", 8), "V2TXLivePusherImpl.setAudioQuality", "V2TXLiveAudioQualitySpeech");
        maps(pusher::setRenderMirror, json("mirrorType", 2), "V2TXLivePusherImpl.setRenderMirror", "V2TXLiveMirrorTypeDisable");
        maps(pusher::setRenderMirror, json("mirrorType", 5), "V2TXLivePusherImpl.setRenderMirror", "V2TXLiveMirrorTypeAuto");
        maps(pusher::setRenderRotation, json("rotation", 3), "V2TXLivePusherImpl.setRenderRotation", "V2TXLiveRotation270");
        maps(pusher::setRenderRotation, json("rotation", 4), "V2TXLivePusherImpl.setRenderRotation", "V2TXLiveRotation0");
        maps(pusher::setAudioRoute, json("route", 1), "TXDeviceManager.setAudioRoute", "TXAudioRouteEarpiece");
        maps(pusher::setAudioRoute, json("route", 2), "TXDeviceManager.setAudioRoute", "TXAudioRouteSpeakerphone");
        maps(pusher::setSystemVolumeType, json("type", 2), "TXDeviceManager.setSystemVolumeType", "TXSystemVolumeTypeVOIP");
        maps(pusher::setSystemVolumeType, json("type", 3), "TXDeviceManager.setSystemVolumeType", "TXSystemVolumeTypeAuto");
    }

    /**
     * Checks containment rather than equality because setVideoQuality is recorded as a whole JSON
     * object; each mapped call must also answer with code 0.
     */
    private void maps(BiConsumer<JSONObject, JSCallback> call, JSONObject arg, String sdkCall, String expected) {
        call.accept(arg, reply);
        String args = sdk.args(sdkCall);
        assertTrue(arg + ": " + args, args.contains(expected));
        assertEquals(0, reply.last().getIntValue("code"));
    }

    @Test
    public void mixTranscodingSendsTheParsedConfigOrNullWithoutOne() {
        pusher.initWithLiveMode(json("liveMode", 1), null);
        // A config with only videoWidth and audioChannels keeps the other defaults, such as
        // videoHeight 640. The stream keeps streamId and zOrder and has no userId, and the SDK's
        // -3 comes back because nothing is pushed.
        pusher.setMixTranscodingConfig(json("liveMixStreamList", new JSONArray(List.of(json("streamId", "s2", "zOrder", 2))),
                "config", json("videoWidth", 540, "audioChannels", 2)), reply);
        assertEquals("{\"code\":-3,\"type\":\"setMixTranscodingConfig\"}", reply.last().toJSONString());
        JSONObject config = JSON.parseObject(sdk.args("V2TXLivePusherImpl.setMixTranscodingConfig"));
        assertEquals(540, config.getIntValue("videoWidth"));
        assertEquals("kept default", 640, config.getIntValue("videoHeight"));
        assertEquals(2, config.getIntValue("audioChannels"));
        JSONObject stream = config.getJSONArray("mixStreams").getJSONObject(0);
        assertEquals("s2", stream.getString("streamId"));
        assertEquals(2, stream.getIntValue("zOrder"));
        assertNull(stream.get("userId"));

        // Without config, null is sent and code 0 is answered.
        pusher.setMixTranscodingConfig(json("liveMixStreamList", new JSONArray(List.of(json("streamId", "s2")))), reply);
        assertEquals("{\"code\":0,\"type\":\"setMixTranscodingConfig\"}", reply.last().toJSONString());
        assertEquals("null", sdk.args("V2TXLivePusherImpl.setMixTranscodingConfig"));
    }

    @Test
    public void musicIsStoppedUnderTheIdItStartedWithAndAMissingAssetIsAnsweredWithCodeMinusOne() throws Exception {
        File music = new File(host.activity.getFilesDir(), "music.mp3");
        assertTrue(music.createNewFile());
        pusher.initWithLiveMode(new JSONObject(), null);
        // This module reads the music id from a lower-case id key; stopping id 3 before idle
        // leaves the observer without any event.
        pusher.startPlayMusic(json("path", music.getPath(), "id", 3), events);
        pusher.stopPlayMusic(json("id", 3), reply);
        idle();
        assertEquals("3", sdk.args("TXAudioEffectManager.stopPlayMusic"));
        assertTrue("stopped before it started", events.results.isEmpty());

        // A missing asset answers code -1 for setFilter, setWatermark and startVirtualCamera,
        // while stopPlayMusic's answer has no code.
        pusher.setFilter(json("filter", "none.png"), reply);
        pusher.setWatermark(json("waterMark", "none.png"), reply);
        pusher.startVirtualCamera(json("virtualImage", "none.png"), reply);
        assertEquals("[{\"type\":\"stopPlayMusic\"}, {\"code\":-1,\"type\":\"setFilter\"}, {\"code\":-1,\"type\":\"setWatermark\"}, "
                + "{\"code\":-1,\"type\":\"startVirtualCamera\"}]", reply.results.toString());
        pusher.setFilter(json("filter", "filter.png"), reply);
        assertEquals("setFilter", reply.last().getString("type"));
    }
}
