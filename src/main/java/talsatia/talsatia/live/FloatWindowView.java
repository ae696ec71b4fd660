package talsatia.talsatia.live;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view shown in its own window; windowManager is the one it was added to while attached.
 * Taps on it reach onSingleTapUp.
 */
public class FloatWindowView extends FrameLayout {

    public WindowManager windowManager;

    private final GestureDetector gestureDetector;

    public FloatWindowView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps go to the overridable method below.
                return FloatWindowView.this.onSingleTapUp(e);
            }
        });
    }

    /**
     * The whole gesture is taken, so the detector sees the up that ends a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The default handles nothing. onTouchEvent ignores the result, since it takes every gesture
     * anyway.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
