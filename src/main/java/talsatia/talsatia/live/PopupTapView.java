/*
 * A floating view that shows a popup, anchored near the window's top-left, on each single tap.
 * setPopupWindow must run before any tap or detach, because onSingleTapUp and detach use
 * popupWindow without a null check. An outside touch dismisses the popup and records the time. A
 * tap that arrives within 80 ms of that is not reopened, so the tap that closed the popup does not
 * show it again. detach removes the view from its window manager and clears the popup's item
 * listeners.
 */
package talsatia.talsatia.live;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 带有popup的View，点击显示popup
 */
public class PopupTapView extends FloatWindowView {

    public PopupWindow popupWindow;
    public boolean attached = false;
    /**
     * Time in milliseconds of the last outside-touch dismissal. It is 0 until then, so the first
     * tap always passes the 80 ms check.
     */
    public long lastDismissTime;

    public void detach() {
        if (attached) {
            if (windowManager != null) {
                // The view is removed synchronously, and windowManager is then cleared so it is
                // not reused after detaching.
                windowManager.removeViewImmediate(this);
            }
            windowManager = null;
        }
        attached = false;
        // 去除popupWindow回调
        ViewGroup popupViewGroup = (ViewGroup) popupWindow.getContentView();
        for (int i = 0; i < popupViewGroup.getChildCount(); i++) {
            popupViewGroup.getChildAt(i).setOnClickListener(null);
        }
    }

    public PopupTapView(Context context, int layoutId) {
        super(context);
        FrameLayout.inflate(context, layoutId, this);
    }

    public View getPopupView() {
        return this.popupWindow.getContentView();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastDismissTime >= 80) {
            // No gravity with x offset 100 and y 0 places the popup near the window's top-left
            // corner.
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 100, 0);
        }
        return false;
    }

    // 回调popup上的按钮
    public void setOnPopupItemClickListener(View.OnClickListener onPopupItemClickListener) {
        // Without a popup the listener is silently dropped, so call setPopupWindow first.
        if (popupWindow == null) {
            return;
        }
        ViewGroup popupViewGroup = (ViewGroup) popupWindow.getContentView();
        for (int i = 0; i < popupViewGroup.getChildCount(); i++) {
            popupViewGroup.getChildAt(i).setOnClickListener(onPopupItemClickListener);
        }
    }

    public void setPopupWindow(int layoutId) {
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        // 设置非PopupWindow区域的触摸是否消费
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // 设置背景图片
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置View
        View popupView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        popupWindow.setContentView(popupView);

        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) { // 点击外部关闭
                    popupWindow.dismiss();
                    lastDismissTime = System.currentTimeMillis();
                    return true;
                }
                return false;
            }
        });

    }


}
