package com.fenterex;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/** The float welfare ball's window: the view, its window manager and its layout. */
public final class FloatWindowHolder {
    private static final FloatWindowHolder instance = new FloatWindowHolder();
    public WindowManager windowManager;
    public FloatWelfareView floatView;
    public WindowManager.LayoutParams layoutParams;
    public Handler handler = new Handler(Looper.getMainLooper());
    /** The ball whose red point the notice page sets (redPointImageIsIcon). */
    public FloatWelfareView redPointBall;

    public static FloatWindowHolder getInstance() {
        return instance;
    }

    /**
     * A small window in the activity's own layer, placed by absolute x and y from the top left. It
     * takes no focus and passes touches outside it to the game; it may leave the screen, so the
     * ball can half hide at the edge.
     */
    public static WindowManager.LayoutParams createLayoutParams(Activity activity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.y = FloatWelfareView.getScreenHeight(activity) / 4;
        return params;
    }

    public static boolean isAttached(View view) {
        return view.getParent() != null;
    }

    public void addFloatView(FloatWelfareView view, WindowManager.LayoutParams params) {
        floatView = view;
        redPointBall = view;
        windowManager.addView(view, params);
    }

    /** Takes the ball out of the window; floatView stays, so it can be added again. */
    public void removeFloatView() {
        if (isAttached(floatView)) {
            windowManager.removeViewImmediate(floatView);
        }
    }

    public void updateLayout() {
        if (floatView != null && isAttached(floatView)) {
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    /**
     * The notice page closed: a half-hidden ball comes back on screen at full strength and hides
     * again later. The page's web view stays for the next tap.
     */
    public void afterNoticeDialogDismissed() {
        if (floatView != null && layoutParams != null) {
            floatView.resetState();
            int maxX = floatView.getResources().getDisplayMetrics().widthPixels - floatView.getWidth();
            layoutParams.x = Math.max(0, Math.min(layoutParams.x, maxX));
            updateLayout();
            floatView.scheduleAutoHide();
        }
    }
}
