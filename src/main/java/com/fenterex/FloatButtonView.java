/*
 * Draws a small draggable floating logo that sits in a window placed through WindowHelper, fades
 * in when created, and after 1.5 seconds of no touch slides half off the screen edge at reduced
 * opacity. A touch listener on the logo moves the window with the finger, snaps it to the nearer
 * side edge on release, and treats a release close to the press point as a tap that hides the
 * button and opens FloatMenuActivity. Touch coordinates have the status bar height subtracted, and
 * that height is dropped to zero when the host activity was full screen at the moment of the
 * press. setParams must be called with the window's layout params before the first drag, because
 * the listener writes into them.
 */
package com.fenterex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;

import java.lang.reflect.Field;

/**
 * Inflates its layout into itself. The two child views are looked up by resource name at runtime,
 * not through generated ids.
 */
public final class FloatButtonView extends LinearLayout {
    View smallLayout;
    ImageView logoView;
    /**
     * Static, so the docking side is shared by every instance and survives recreating the view.
     */
    private static boolean isDockedLeft = true;
    /**
     * Zero means not yet looked up. A failed lookup leaves it at zero, so the lookup is tried
     * again on the next call.
     */
    private static int statusBarHeightCache = 0;

    /**
     * Offset of the finger inside the logo at the press. Subtracting it during a move keeps the
     * same point of the logo under the finger.
     */
    private float downTouchX;
    private float downTouchY;

    // 移动时的屏幕坐标(Y 已减去状态栏高度)
    private float rawTouchX;
    private float rawTouchY;

    // 按下时的屏幕坐标(Y 已减去状态栏高度)
    private float downRawX;
    private float downRawY;

    /**
     * Must be set through setParams before any drag. The move and release handlers write x and y
     * into it and pass it to WindowHelper.updateLayout.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Created on the constructing thread, so the hide callback runs on that thread's looper,
     * normally the UI thread.
     */
    private Handler hideHandler = new Handler();

    /**
     * Docked left, the offset is negative. For example, with a logo 80 px wide, left-docked gives
     * translationX -40 and right-docked gives +40, so half the logo stays visible at either edge
     * while it fades to 0.6 alpha.
     */
    private Runnable hideRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (smallLayout == null) {
                        return;
                    }

                    int margin = logoView.getMeasuredWidth() / 2;
                    if (isDockedLeft) {
                        margin = -margin;
                        smallLayout.animate()
                                .alpha(0.6f)
                                .translationX(margin);
                    } else {
                        smallLayout.animate()
                                .alpha(0.6f)
                                .translationX(margin);
                    }
                }
            };
    /**
     * Recorded at each press so that getStatusBarHeight returns a consistent value for the whole
     * gesture.
     */
    private boolean fullScreenAtDown = false;

    public FloatButtonView(Context context) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ResourceHelper resolves the layout id by name at runtime. The second argument makes this
        // view the parent of the inflated content.
        inflater.inflate(ResourceHelper.getIdentifier(getContext(), "layout", "ls_view_float_btn"), this);
        smallLayout = findViewByName("ls_float_layout_small");
        logoView = (ImageView) findViewByName("ls_float_img_small_logo");

        logoView.setOnTouchListener(new DragTouchListener());

        // Starts the logo at zero scale and alpha and animates it to full size over 400 ms, then
        // schedules the first auto-hide.
        if (logoView != null) {
            logoView.setAlpha(0f);
            logoView.setRotation(0f);
            logoView.setScaleX(0f);
            logoView.setScaleY(0f);
            logoView.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(400);
            startAutoHide();
        }
    }

    /**
     * On Android O and later, returns zero if the activity was full screen at the last press.
     * Otherwise it reads the internal status_bar_height dimension by reflection once and caches
     * the pixel size in the static field. Any reflection failure is printed and zero is returned.
     */
    private int getStatusBarHeight() {
        if ((fullScreenAtDown) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            return 0;
        }
        if (statusBarHeightCache == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object dimens = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resId = (Integer) field.get(dimens);
                statusBarHeightCache = getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeightCache;
    }

    public final void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * Undoes any earlier hide offset and fade before making the view visible, then fades the small
     * layout in over 300 ms.
     */
    private void showView() {
        resetView();
        setVisibility(VISIBLE);

        smallLayout.animate()
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300);
    }

    /**
     * Shows the view first if it was hidden, then posts the hide runnable to run 1.5 s later. A
     * press removes pending hide callbacks, so dragging never hides the button mid-gesture.
     */
    public final void startAutoHide() {
        if (getVisibility() != VISIBLE) {
            showView();
        }

        hideHandler.postDelayed(hideRunnable, 1500);
    }

    // 检查是否全屏
    private static boolean isFullScreen() {
        try {
            if ((((Activity) CoreData.getInstance().getContext()).
                    getWindow().getDecorView().getSystemUiVisibility() &
                    View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                return true;
            }
            if ((((Activity) CoreData.getInstance().getContext()).getWindow().getAttributes().flags &
                    WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clears the scale, alpha, rotation and translation left by the hide animation so that the
     * logo is fully on screen again.
     */
    private void resetView() {
        if (smallLayout == null) {
            return;
        }

        smallLayout.setScaleX(1f);
        smallLayout.setScaleY(1f);
        smallLayout.setAlpha(1f);
        smallLayout.setRotation(0f);
        smallLayout.setTranslationX(0);
    }

    /**
     * Returns null if the id cannot be resolved or the lookup throws, so callers see null rather
     * than an exception.
     */
    private View findViewByName(String name) {
        View view = null;

        try {
            view = findViewById(ResourceHelper.getIdentifier(getContext(), "id", name));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    final class DragTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downTouchX = event.getX();
                    downTouchY = event.getY();

                    // Must run before getStatusBarHeight below, which reads this flag to decide
                    // whether to subtract the status bar.
                    fullScreenAtDown = (isFullScreen());

                    downRawX = event.getRawX();
                    downRawY = event.getRawY() - getStatusBarHeight();

                    // Cancels the pending auto-hide and restores the logo, so it stays fully
                    // visible while being touched.
                    hideHandler.removeCallbacks(hideRunnable);
                    resetView();

                    return true;
                }
                case MotionEvent.ACTION_MOVE: {

                    rawTouchX = event.getRawX();
                    rawTouchY = event.getRawY() - getStatusBarHeight();

                    // The window position is the finger's screen position minus its offset inside
                    // the logo. For example, a raw X of 500 with a press at X 30 inside the logo
                    // puts the window at x 470.
                    layoutParams.x = (int) (rawTouchX - downTouchX);
                    layoutParams.y = (int) (rawTouchY - downTouchY);

                    WindowHelper.getInstance().updateLayout(layoutParams);

                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // Counts as a tap only if the finger moved less than 15 px on both axes since
                    // the press. For example, a press at (200, 300) and a release at (205, 310)
                    // opens the menu, while a release at (220, 300) is treated as a drag.
                    if (Math.abs(Math.abs(downRawX) - Math.abs(event.getRawX())) < 15 &&
                            Math.abs(Math.abs(downRawY) - Math.abs(event.getRawY() - getStatusBarHeight())) < 15) {
                        // Hides the button and stops its animations before leaving. The menu is
                        // then responsible for what happens next, because no auto-hide is
                        // scheduled on this path.
                        setVisibility(View.GONE);

                        smallLayout.animate().cancel();
                        smallLayout.animate().setListener(null);
                        Context context = getContext();
                        String url = AgreementType.loginRedirectUrl;

                        Intent intent = new Intent(context, FloatMenuActivity.class);

                        intent.putExtra("key_view_type", 1);
                        intent.putExtra("key_url", url);
                        // Needed because the view's context may not be an Activity, and starting
                        // an activity from a non-Activity context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        return true;
                    }

                    // Uses the last move coordinates, not the release event's. A release with no
                    // move in between therefore positions the window from the values stored by an
                    // earlier gesture.
                    layoutParams.y = (int) (rawTouchY - downTouchY);

                    // Snaps to the nearer edge. With a screen 1080 px wide, a last X of 400 is
                    // below 540, so the window docks left at x 0; a last X of 700 docks it at x
                    // 1080.
                    if (rawTouchX < WindowHelper.screenWidth / 2) {
                        layoutParams.x = 0;

                        isDockedLeft = true;
                    } else {
                        layoutParams.x = WindowHelper.screenWidth;

                        isDockedLeft = false;
                    }

                    // Schedules the half-hide for the new side. The flag set above decides which
                    // direction the hide runnable slides.
                    startAutoHide();

                    WindowHelper.getInstance().updateLayout(layoutParams);

                    return true;
                }
            }
            return true;
        }
    }
}
