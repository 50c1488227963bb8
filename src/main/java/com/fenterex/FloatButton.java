package com.fenterex;

import android.app.Activity;
import android.view.WindowManager;

import com.fenterex.lib.CoreData;

/** The SDK's float button over the game; a tap on it opens FloatMenuActivity. */
public class FloatButton {
    public boolean canShow = true;
    private FloatButtonView view;

    /** Adds the button to the game's window, or shows it again when it is already there. */
    public void show() {
        Activity activity = CoreData.getInstance().getActivity();
        if (view != null && view.getContext() == activity && FloatWindowHolder.isAttached(view)) {
            view.startAutoHide();
            return;
        }
        view = new FloatButtonView(activity);
        WindowManager.LayoutParams params = FloatWindowHolder.createLayoutParams(activity);
        // Docking at the right edge puts x at the screen width: the window manager keeps it in.
        params.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        view.setParams(params);
        WindowHelper.getInstance().addView(activity, view, params);
    }
}
