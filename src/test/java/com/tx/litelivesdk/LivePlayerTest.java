/*
 * Robolectric tests that drive the LivePlayer module through a TestHost and check three things:
 * each call's return code, the arguments the SdkLines rule records for player SDK calls, and the
 * events posted to the script callback. Each test starts from a fresh host after the app proxy's
 * onCreate and a cleared record, so recorded lines come only from the test itself. Observer events
 * are queued on the main looper, so tests call idle() before reading them.
 */
package com.tx.litelivesdk;

import static com.taobao.weex.TestHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.TestHost;
import com.tencent.litelivesdk.TXContainerView;
import com.tx.video.TXVideo_AppProxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    @Rule
    public final SdkLines sdk = new SdkLines();
    private final TestHost.Callback events = new TestHost.Callback();
    private TestHost host;
    private LivePlayer player;

    /**
     * Runs the app proxy's onCreate first, as app start does, then clears the record so
     * registration lines do not reach the assertions. The module is looked up as LivePlayer here
     * and as TX-LivePlayer in plays, so both names give a player.
     */
    @Before
    public void registerAsTheStartDoes() throws Exception {
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        sdk.clear();
        host = new TestHost();
        player = host.module("LivePlayer");
    }

    /**
     * Wraps the url in a one-key JSON object, as the script passes it.
     */
    private int play(String url) {
        return player.startPlay(json("url", url));
    }

    /**
     * Runs everything queued on the paused main looper; callback events from the player are
     * delivered only by this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plays() throws Exception {
        // The view named video exists before setRenderView, so the player binds it at once and the
        // callback gets code 0.
        TXContainerView view = host.component("TX-View", "video", true);
        TestHost.Callback bound = new TestHost.Callback();
        player = host.module("TX-LivePlayer");
        player.initLivePlayer();
        player.setObserver(events);
        player.setRenderView("video", bound);
        assertEquals(String.valueOf(view.getHostView()), sdk.args("V2TXLivePlayerImpl.setRenderView"));
        assertEquals("{\"code\":0,\"type\":\"setRenderView\"}", bound.last().toJSONString());

        // A url with a scheme the player does not take is refused with -2 and leaves isPlaying at
        // 0, while rtmp is accepted.
        assertEquals("unknown scheme", -2, play("ftp://host/live/a"));
        assertEquals(0, player.isPlaying());
        assertEquals(0, play("rtmp://host/live/a"));
        assertEquals(1, player.isPlaying());
        // Loading events reach the callback only after idle: onVideoLoading first, onAudioLoading
        // last.
        idle();
        assertEquals("onVideoLoading", events.results.get(0).getString("type"));
        assertEquals("onAudioLoading", events.last().getString("type"));
        assertEquals(0, player.pauseAudio());
        assertEquals(0, player.resumeAudio());
        assertEquals(0, player.pauseVideo());
        assertEquals(0, player.resumeVideo());
        assertEquals(0, player.setPlayoutVolume(json("playoutVolume", 60)));
        assertEquals("60", sdk.args("V2TXLivePlayerImpl.setPlayoutVolume"));
        assertEquals(0, player.setCacheParams(json("minTime", 1, "maxTime", 5)));
        assertEquals(0, player.enableVolumeEvaluation(300));
        assertEquals(0, player.enableReceiveSeiMessage(true, 242));
        assertEquals("true, 242", sdk.args("V2TXLivePlayerImpl.enableReceiveSeiMessage"));
        assertEquals(0, player.snapshot());
        assertEquals(0, player.stopPlay());
        assertEquals(0, player.isPlaying());
        // The play URL is built from streamId, sdkAppId and userId; with an empty object the
        // stream path and userid stay empty and sdkappid becomes 0.
        assertEquals("trtc://cloud.tencent.com/play/s1?sdkappid=1400&userid=u2",
                player.generateTRTCPlayUrl(json("streamId", "s1", "userId", "u2", "sdkAppId", 1400)));
        assertEquals("trtc://cloud.tencent.com/play/?sdkappid=0&userid=", player.generateTRTCPlayUrl(new JSONObject()));
    }

    @Test
    public void fillModeAndRotationMapWithTheirFallbacks() {
        player.initLivePlayer();
        // Fill code 0 maps to Fill, 1 to Fit and the unknown 4 falls back to Fill; rotation codes
        // 0 to 3 map to 0, 90, 180 and 270 degrees and 6 falls back to 0.
        int[] fills = {0, 1, 4};
        String[] fillModes = {"Fill", "Fit", "Fill"};
        for (int i = 0; i < fills.length; i++) {
            assertEquals(0, player.setRenderFillMode(fills[i]));
            assertEquals("V2TXLiveFillMode" + fillModes[i], sdk.args("V2TXLivePlayerImpl.setRenderFillMode"));
        }
        int[] rotations = {0, 1, 2, 3, 6};
        String[] degrees = {"0", "90", "180", "270", "0"};
        for (int i = 0; i < rotations.length; i++) {
            assertEquals(0, player.setRenderRotation(rotations[i]));
            assertEquals("V2TXLiveRotation" + degrees[i], sdk.args("V2TXLivePlayerImpl.setRenderRotation"));
        }
        // Only minTime is given, so maxTime defaults to 1 and the SDK gets 3, 1; the call returns
        // -2.
        assertEquals("both bounds default to 1", -2, player.setCacheParams(json("minTime", 3)));
        assertEquals("3, 1", sdk.args("V2TXLivePlayerImpl.setCacheParams"));
        // A missing playoutVolume is sent as 0, and a missing url reaches startPlay as an empty
        // string and returns -2.
        player.setPlayoutVolume(new JSONObject());
        assertEquals("0", sdk.args("V2TXLivePlayerImpl.setPlayoutVolume"));
        assertEquals(-2, player.startPlay(new JSONObject()));
        assertEquals("", sdk.args("V2TXLivePlayerImpl.startPlay"));
    }

    @Test
    public void observerEventsCopyTheirExtraInfoUntilRemoved() {
        player.initLivePlayer();
        player.setObserver(events);
        // One play gives two events, and the last one carries the played url in extraInfo.
        play("http://host/live/a.flv");
        idle();
        assertEquals(2, events.results.size());
        JSONObject extraInfo = events.last().getJSONObject("extraInfo");
        assertEquals("http://host/live/a.flv", extraInfo.getString("url"));

        // After removeObserver a new play adds no events, so the count stays at 2.
        player.removeObserver();
        player.stopPlay();
        play("trtc://cloud.tencent.com/play/s1");
        idle();
        assertEquals(2, events.results.size());
    }

    @Test
    public void bindsOnlyTheNamedViewAlsoWhenItComesLater() throws Exception {
        player.initLivePlayer();
        TestHost.Callback bound = new TestHost.Callback();
        // The view is named before it exists; it is bound when the video component is created, and
        // the later other component neither rebinds nor adds a second callback result.
        player.setRenderView("video", bound);
        TXContainerView view = host.component("TX-View", "video", true);
        host.component("TX-View", "other", true);
        assertEquals(String.valueOf(view.getHostView()), sdk.args("V2TXLivePlayerImpl.setRenderView"));
        assertEquals(1, bound.results.size());
    }

    @Test
    public void destroyStopsThePlay() {
        player.initLivePlayer();
        play("rtmp://host/live/a");
        player.destroy();
        assertEquals(0, player.isPlaying());
    }

    @Test
    public void everyCallBeforeInitReturnsMinusOne() throws Exception {
        // One object holds keys for every call, so the -1 results come from the missing init, not
        // from missing input.
        JSONObject any = json("url", "rtmp://host/live/a", "playoutVolume", 5);
        host.component("TX-View", "video", true);
        int[] results = {player.startPlay(any), player.stopPlay(), player.isPlaying(), player.pauseAudio(),
                player.resumeAudio(), player.pauseVideo(), player.resumeVideo(), player.setPlayoutVolume(any),
                player.setRenderFillMode(1), player.setRenderRotation(1), player.setCacheParams(any),
                player.enableVolumeEvaluation(100), player.enableReceiveSeiMessage(true, 5), player.snapshot()};
        for (int result : results) {
            assertEquals(-1, result);
        }
        // Without a player, setRenderView answers nothing and no SDK line is recorded, though the
        // named view exists.
        player.setRenderView("video", events);
        assertTrue(events.results.isEmpty());
        assertTrue(sdk.all().isEmpty());
    }
}
