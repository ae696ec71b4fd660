/*
 * Robolectric tests for CameraFloatWindow on a fresh activity whose fake camera info, set before
 * each test, has a back camera at id 0 and a front camera at id 1 mounted at 270 degrees. They
 * check that showing the window opens the front camera and previews once its surface exists, and
 * that the preview's orientation follows a screen turn announced by a configuration broadcast.
 * They also check that no window appears without a front camera, and that the popup's close button
 * hides the window and frees the camera on repeated shows.
 */
package talsatia.talsatia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.tx.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraFloatWindowTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private CameraFloatWindow window;

    @Before
    public void frontCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // At 270 degrees, the asserted 90 at rotation 0 and 0 at rotation 90 both equal (360 -
        // (270 + screen degrees) % 360) % 360, for example (360 - 270) % 360 = 90.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        window = new CameraFloatWindow(activity);
    }

    /**
     * A down and an up at the same point 20 ms apart make a tap, which the popup test expects to
     * open the popup.
     */
    private void tap() {
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void previewOfTheFrontCameraFollowsTheScreensRotation() {
        assertTrue(window.show());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = window.camera;
        SurfaceView preview = window.findViewById(R.id.camera_preview);
        // The test hands surfaceCreated to each registered callback itself, and it asserts that
        // the camera is previewing only after that.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        // the screen turns: the receiver re-applies the preview's orientation
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        activity.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        // Running the main looper delivers the broadcast, so without this step the orientation
        // would still read 90.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
    }

    @Test
    public void noFrontCameraNoWindow() {
        // Dropping the camera info set in the @Before leaves only the back camera for the window
        // built next.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraFloatWindow noFront = new CameraFloatWindow(activity);
        assertFalse(noFront.show());
        assertFalse(noFront.isShown());
        assertNull(noFront.camera);
    }

    @Test
    public void popupButtonHidesTheWindowEachTimeItIsShown() {
        // Two rounds show that a closed window can be shown, popped up and closed again.
        for (int round = 0; round < 2; round++) {
            assertTrue(window.show());
            tap();
            assertTrue(window.popupWindow.isShowing());
            window.getPopupView().findViewById(R.id.close_camera_window).performClick();
            assertFalse(window.isShown());
            assertFalse(window.popupWindow.isShowing());
            assertNull(window.camera);
        }
    }
}

