package talsatia.talsatia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.tx.video.R;

import java.io.IOException;

/**
 * The front camera's preview in a floating window over other apps. A tap shows its popup,
 * whose button closes the window.
 */
public class CameraFloatWindow extends PopupTapView implements SurfaceHolder.Callback {

    public Camera camera;
    public Context context;
    /**
     * Registered while the window is shown; re-applies the preview's orientation when the
     * configuration (the screen's rotation) changes.
     */
    public BroadcastReceiver receiver;

    /** The front camera and the angle its sensor is mounted at, found once. */
    private int cameraId = -1;
    private int cameraOrientation;

    public CameraFloatWindow(Context context) {
        super(context, R.layout.camera_float_window);
        this.context = context;
        setPopupWindow(R.layout.camera_float_popup);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (camera != null) {
                    camera.setDisplayOrientation(displayOrientation());
                }
            }
        };
    }

    /**
     * Opens the front camera and adds the window. False when there is no front camera, it can't
     * be opened, or the window is refused; nothing is kept open then.
     */
    public boolean show() {
        // A second show keeps the one window and camera.
        if (attached) {
            return true;
        }
        if (camera == null) {
            // When no front camera is found, cameraId stays -1, so the next show searches again.
            if (cameraId < 0) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        cameraOrientation = info.orientation;
                        break;
                    }
                }
            }
            if (cameraId < 0) {
                return false;
            }
            try {
                // Camera.open throws when the camera is busy or unavailable. Then false is
                // returned with nothing held.
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                return false;
            }
        }
        // Only the orientation is set here. The preview starts in surfaceCreated, once the
        // window's surface exists.
        camera.setDisplayOrientation(displayOrientation());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(this, params);
        } catch (RuntimeException e) {
            windowManager = null;
            camera.release();
            camera = null;
            return false;
        }
        attached = true;
        // The receiver is registered only after a successful add. hide relies on this to
        // unregister it only when attached.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        setOnPopupItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        return true;
    }

    /**
     * Takes the window and its popup away and releases the camera.
     */
    public void hide() {
        popupWindow.dismiss();
        if (attached) {
            context.unregisterReceiver(receiver);
        }
        detach();
        if (camera != null) {
            // The preview stops before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can appear before the camera opens or after hide has released it.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops with the surface, and surfaceCreated starts it again.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * The front camera's image is mirrored, so its sensor angle is added to the screen's rotation
     * and the sum is turned back.
     */
    private int displayOrientation() {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // With the sensor at 270 and rotation 0 this gives 90; with rotation 90 it gives (360 − 0)
        // % 360 = 0.
        return (360 - (cameraOrientation + degrees) % 360) % 360;
    }
}
