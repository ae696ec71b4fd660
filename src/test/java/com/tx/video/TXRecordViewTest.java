package com.tx.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.taobao.weex.TestHost;
import com.tx.litelivesdk.SdkLines;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TXRecordViewTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    @Rule
    public final SdkLines sdk = new SdkLines();
    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private TXRecordView view;

    @Before
    public void showTheView() throws Exception {
        new TXVideo_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        host = new TestHost();
        // The trailing true creates the view at once, so getHostView() can be counted directly.
        view = host.component("TX-RecordView", "rv", true);
    }

    @Test
    public void startPreviewWithTheCameraShowsThePreviewInItsView() {
        shadowOf(app).grantPermissions(CAMERA);

        view.startPreview();

        // One child is the preview view; with the permission held, no request is made.
        assertEquals(1, view.getHostView().getChildCount());
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
    }

    @Test
    public void thePagesEndStopsThePreviewAndClearsTheRecordListener() {
        shadowOf(app).grantPermissions(CAMERA);
        view.startPreview();

        view.onActivityDestroy();

        assertEquals(0, view.getHostView().getChildCount());
        assertEquals("null", sdk.args("TXUGCRecord.setVideoRecordListener"));
    }

    @Test
    public void withoutTheCameraItAsksAndStartsThePreviewOnlyWhenCode1IsGranted() {
        view.startPreview();

        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(1, request.requestCode);
        assertEquals(0, view.getHostView().getChildCount());

        // A denial, an empty result (a cancelled request) and a grant under the wrong code 2 all
        // leave the preview unstarted.
        view.onRequestPermissionsResult(1, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        view.onRequestPermissionsResult(1, CAMERA, new int[0]);
        shadowOf(app).grantPermissions(CAMERA);
        view.onRequestPermissionsResult(2, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, view.getHostView().getChildCount());

        // Only code 1 with a granted result starts the preview.
        view.onRequestPermissionsResult(1, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, view.getHostView().getChildCount());
    }
}
