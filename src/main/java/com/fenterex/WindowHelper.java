package com.fenterex;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/** The float button's window: the game activity's window manager holds FloatButtonView. */
public final class WindowHelper {
    private static final WindowHelper instance = new WindowHelper();
    /** The right edge the button docks to; the window manager keeps the button on screen. */
    public static int screenWidth;
    private WindowManager windowManager;
    private View view;

    public static WindowHelper getInstance() {
        return instance;
    }

    public void addView(Activity activity, View view, WindowManager.LayoutParams params) {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        windowManager = activity.getWindowManager();
        this.view = view;
        windowManager.addView(view, params);
    }

    public void updateLayout(WindowManager.LayoutParams params) {
        if (view != null && view.getParent() != null) {
            windowManager.updateViewLayout(view, params);
        }
    }
}
