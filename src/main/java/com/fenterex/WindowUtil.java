package com.fenterex;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Keeps the game's full screen while the SDK's windows show. */
public final class WindowUtil {
    private static final int FLAGS = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    /** A full-screen window with the system bars hidden. */
    public static void configure(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemBars(window);
    }

    /** Before show(): the window comes up full screen and without focus, so the bars stay hidden. */
    public static void enableFullscreen(Window window) {
        window.addFlags(FLAGS);
    }

    public static void hideSystemBars(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** After show(): the window takes focus again. */
    public static void disableFullscreen(Window window) {
        window.clearFlags(FLAGS);
    }
}
