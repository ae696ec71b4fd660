package com.tx.litelivesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.TestHost;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;
import com.tx.video.TXVideo_AppProxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import talsatia.talsatia.live.CameraFloatWindow;
import talsatia.talsatia.live.PushService;

@RunWith(RobolectricTestRunner.class)
public class TXScreenViewTest {
    /**
     * The push address: show() sets it and assertPushed looks for it inside the startPusher line,
     * so both must use this same value.
     */
    private static final String URL = "rtmp://push.example.com/live/screen";
    /**
     * One-element result arrays for onRequestPermissionsResult, matching the single permission
     * that each request in these tests asks for.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    @Rule
    public final SdkLines sdk = new SdkLines();
    /**
     * Shadow of the application, used to grant permissions and to list the receivers still
     * registered.
     */
    private final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
    private TestHost host;
    /**
     * Collects what startScreen sends back; last() stays null while a call is still waiting on a
     * request, which is how the tests tell that no push happened yet.
     */
    private TestHost.Callback callback;

    @Before
    public void setUp() throws Exception {
        // Registers the component names as the app start does, so host.component can resolve
        // "tx-screenview".
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        // One front-facing camera at id 0 gives the floating camera window a camera to open; the
        // destroy test later checks that this camera was released.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        host = new TestHost();
        callback = new TestHost.Callback();
    }

    /** The SDK lines printed since the last look. */
    private String sdkCalls() {
        // Read before clearing: in the other order the calls would be lost.
        String calls = sdk.all();
        sdk.clear();
        return calls;
    }

    private TXScreenView show() throws Exception {
        // The URL is set before any push, since assertPushed expects startPusher to receive
        // exactly this address.
        TXScreenView view = host.component("tx-screenview", "screen", true);
        view.setUrl(URL);
        return view;
    }

    private void startScreen(TXScreenView view, int audio, int video) {
        // Flags go as 0 or 1 in a JSON object; as the tests show, audio 1 leads to a RECORD_AUDIO
        // request with code 2 and video 1 to a CAMERA request with code 1.
        view.startScreen(TestHost.json("audio", audio, "video", video), callback);
    }

    private CameraFloatWindow window(TXScreenView view) throws Exception {
        // Reaches the private window field by reflection, so renaming mFloatingCameraView breaks
        // every test that calls window().
        java.lang.reflect.Field field = TXScreenView.class.getDeclaredField("mFloatingCameraView");
        field.setAccessible(true);
        return (CameraFloatWindow) field.get(view);
    }

    private void assertPushed(String calls) {
        // The captured calls are the assertion message, so a failure prints everything the SDK
        // received.
        assertTrue(calls, calls.contains("TXLivePusher.startPusher(" + URL + ") -> -5"));
        assertTrue(calls, calls.contains("TXLivePusher.startScreenCapture"));
        assertEquals(-5, (int) callback.last().getInteger("ret"));
    }

    /** The overlay settings screen started for its result since the last look, or null. */
    private ShadowActivity.IntentForResult overlaySettings() {
        ShadowActivity.IntentForResult started;
        ShadowActivity.IntentForResult settings = null;
        // Drains every activity started for a result since the last look and keeps the last
        // overlay settings one, so a later call never sees the same intent again.
        while ((started = shadowOf(host.activity).getNextStartedActivityForResult()) != null) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(started.intent.getAction())) {
                settings = started;
            }
        }
        return settings;
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(host.activity).getLastRequestedPermission();
    }

    @Test
    public void screenPushThroughTheComponent() throws Exception {
        TXScreenView view = show();
        assertNotNull(view.getHostView());
        // Showing the view starts PushService; building that service and running startCommand
        // checks that it goes into the foreground with a notification.
        Intent service = shadowOf(host.activity).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        PushService running = Robolectric.buildService(PushService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(running).getLastForegroundNotification());

        // A pause image that resolves reaches the config, while "missing.png" sends nothing, so
        // the view only forwards an image it can load.
        view.setPauseImg("filter.png");
        assertTrue(sdkCalls().contains("TXLivePushConfig.setPauseImg("));
        view.setPauseImg("missing.png");
        assertFalse(sdkCalls().contains("setPauseImg"));

        // Audio 0 mutes the pusher with setMute(true) before the push starts.
        startScreen(view, 0, 0);
        String calls = sdkCalls();
        assertTrue(calls, calls.contains("TXLivePusher.setMute(true)"));
        assertPushed(calls);

        view.pausePusher();
        view.resumePusher();
        view.stopScreen();
        calls = sdkCalls();
        // Only the presence of each stop call is checked, not the order they came in.
        for (String call : new String[]{"pausePusher", "resumePusher", "stopScreenCapture", "setPushListener(null)", "stopPusher"}) {
            assertTrue(calls, calls.contains("TXLivePusher." + call));
        }
    }

    @Test
    public void audioIsAskedForAndTheAnswerGoesOn() throws Exception {
        TXScreenView view = show();
        // not yet granted: the call ends with the request
        startScreen(view, 1, 0);
        // Code 2 marks the audio request; nothing has been pushed yet, so the callback is still
        // empty.
        assertEquals(2, lastRequest().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, lastRequest().requestedPermissions[0]);
        assertNull(callback.last());
        // Drops the output from the request so the next look shows only what the answer caused.
        sdkCalls();
        // denied: the push goes on, audio left as it was
        view.onRequestPermissionsResult(2, lastRequest().requestedPermissions, DENIED);
        String calls = sdkCalls();
        // A denial leaves mute untouched: neither setMute(true) nor setMute(false) is sent.
        assertFalse(calls, calls.contains("setMute"));
        assertPushed(calls);

        // granted: unmuted, then the camera is asked for when video is 1
        startScreen(view, 1, 1);
        // Granted in the shadow as well as in the result array, so the last block finds audio
        // already held and skips the request.
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        view.onRequestPermissionsResult(2, lastRequest().requestedPermissions, GRANTED);
        assertTrue(sdkCalls().contains("TXLivePusher.setMute(false)"));
        // After audio is answered with video 1, the view goes on to the camera request with code 1
        // instead of pushing.
        assertEquals(1, lastRequest().requestCode);
        assertEquals(Manifest.permission.CAMERA, lastRequest().requestedPermissions[0]);

        // already granted: no request, unmuted and pushed at once
        callback.results.clear();
        startScreen(view, 1, 0);
        calls = sdkCalls();
        assertTrue(calls, calls.contains("TXLivePusher.setMute(false)"));
        assertPushed(calls);
    }

    @Test
    public void cameraAndOverlayAreAskedForInTurn() throws Exception {
        TXScreenView view = show();
        // The same window object is checked throughout, since the view keeps one window across its
        // pushes.
        CameraFloatWindow window = window(view);

        // camera denied: no window, the push still goes on
        startScreen(view, 0, 1);
        // Camera request code 1; the push waits for the answer, so the callback is still empty.
        assertEquals(1, lastRequest().requestCode);
        assertNull(callback.last());
        sdkCalls();
        view.onRequestPermissionsResult(1, lastRequest().requestedPermissions, DENIED);
        assertPushed(sdkCalls());
        assertFalse(window.isShown());

        // camera granted, overlay refused: the settings screen is started for its result
        app.grantPermissions(Manifest.permission.CAMERA);
        // With the camera held but overlays refused, the view starts the system overlay settings
        // screen for its result instead of showing the window.
        ShadowSettings.setCanDrawOverlays(false);
        callback.results.clear();
        startScreen(view, 0, 1);
        ShadowActivity.IntentForResult settings = overlaySettings();
        // The settings intent names this app through a "package:" data string.
        assertEquals("package:" + host.activity.getPackageName(), settings.intent.getDataString());
        assertEquals(TXScreenView.OVERLAY_PERMISSION_REQ_CODE, settings.requestCode);
        assertNull(callback.last());
        sdkCalls();
        // still refused on return: no window, the push goes on
        view.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertPushed(sdkCalls());
        assertFalse(window.isShown());

        // allowed on return: the window is shown, then the push
        callback.results.clear();
        startScreen(view, 0, 1);
        settings = overlaySettings();
        // The overlay is allowed before the view gets the result back.
        ShadowSettings.setCanDrawOverlays(true);
        view.onActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        assertTrue(window.isShown());
        assertPushed(sdkCalls());

        // everything held: shown and pushed in the call itself, the window kept
        callback.results.clear();
        startScreen(view, 0, 1);
        // With both the camera and the overlay held, no settings screen is started at all.
        assertNull(overlaySettings());
        // The window shown in the previous block is still showing.
        assertTrue(window.isShown());
        assertPushed(sdkCalls());
    }

    @Test
    public void overlayIsAskedForFromAndroid6() throws Exception {
        // SDK_INT is forced to M by reflection and put back in finally, so other tests never see
        // the forced value.
        int sdkInt = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            app.grantPermissions(Manifest.permission.CAMERA);
            ShadowSettings.setCanDrawOverlays(false);
            TXScreenView view = show();
            startScreen(view, 0, 1);
            ShadowActivity.IntentForResult settings = overlaySettings();
            assertNotNull(settings);
            assertNull(callback.last());
            sdkCalls();
            // still refused on return: no window, the push goes on
            view.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
            assertFalse(window(view).isShown());
            assertPushed(sdkCalls());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }

    @Test
    public void pushEventsReachThePageAsStatechange() throws Exception {
        List<Object[]> fired = new ArrayList<>();
        WXSDKInstance page = new WXSDKInstance(host.activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> data) {
                fired.add(new Object[]{ref, type, data});
            }
        };
        // Built by hand through the registered class and its three-argument constructor, so it
        // gets a WXSDKInstance whose fireEvent only records calls.
        TXScreenView view = (TXScreenView) WXSDKEngine.getComponentClass("tx-screenview")
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(page, null, new BasicComponentData("screen", "tx-screenview"));
        view.createView();
        // stopScreen on a view that never pushed fires no event, as the single event counted below
        // shows.
        view.stopScreen();
        startScreen(view, 0, 0);
        // Events are posted to the main looper and reach fireEvent only once it runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fired.size());
        assertEquals("screen", fired.get(0)[0]);
        assertEquals("statechange", fired.get(0)[1]);
        // The event data holds a "detail" object carrying the message and a "time" key.
        JSONObject detail = (JSONObject) ((Map<?, ?>) fired.get(0)[2]).get("detail");
        assertEquals("screen capture started", detail.getString("message"));
        assertTrue(detail.containsKey("time"));
    }

    @Test
    public void activityEndStopsTheServiceAndTakesTheWindowAway() throws Exception {
        app.grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        TXScreenView view = show();
        CameraFloatWindow window = window(view);
        startScreen(view, 0, 1);
        // The camera is taken before destroy so its release can still be checked once the window
        // is gone.
        Camera camera = window.camera;
        assertTrue(window.isShown());
        sdkCalls();

        view.onActivityDestroy();
        String calls = sdkCalls();
        for (String call : new String[]{"stopScreenCapture", "setPushListener(null)", "stopPusher"}) {
            assertTrue(calls, calls.contains("TXLivePusher." + call));
        }
        assertEquals(PushService.class.getName(),
                shadowOf(host.activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(window.isShown());
        assertTrue(shadowOf(camera).isReleased());
        // The window's broadcast receiver must be unregistered after destroy.
        assertTrue(app.getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == window.receiver));

        // a window never shown: its receiver was never registered, the end still goes through
        TXScreenView unshown = show();
        unshown.onActivityDestroy();
        assertNotNull(shadowOf(host.activity).getNextStoppedService());
    }
}
