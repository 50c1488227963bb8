/*
 * Draggable floating button in its own window, whose position lives in the layoutParams held by
 * FloatWindowHolder. A touch down cancels running animations and pending hide tasks and refreshes
 * the screen size, orientation and rotation. A move places the window at the raw pointer position
 * minus the in-view touch offset, corrected for the status bar and any cutout. A release with
 * little movement counts as a tap for the listener, and every release snaps the window to the
 * nearer side edge. 2.5 s after each release, and after construction, a task runs that, when
 * half-hide is on, fades the logo and slides the window 60% of its width past that edge.
 */
package com.fenterex;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

/**福利中心的悬浮球*/
final public class FloatWelfareView extends FrameLayout {
  /**
   * Static, so it is shared by every instance; each constructor overwrites the 15 px start value
   * with 5 dp. On release, movement below this on both axes counts as a tap.
   */
  static private int touchSlop = 15;

  /**
   * Touch position inside this view at down; subtracting it from raw coordinates keeps the grabbed
   * point under the finger while dragging.
   */
  private float downX;
  private float downY;
  /**
   * Raw down position, used only for tap detection on release.
   */
  private float downRawX;
  private float downRawY;
  /**
   * Last raw move position after the status bar and cutout corrections; isOnLeftSide reads
   * curRawX, so side decisions follow the last move, not the window's x.
   */
  private float curRawX;
  private float curRawY;
  private Activity activity;
  private View logoView;
  private View redPointView;
  private FrameLayout.LayoutParams redPointParams;
  private int screenWidth;
  private int screenHeight;
  private int statusBarHeight;
  /**
   * Re-read from the activity on every down; during a move it decides whether the status bar
   * height is subtracted from y.
   */
  private boolean fullScreen = true;
  /**
   * Snap animation started on release and cancelled on the next down, so a new drag is not fought
   * by it.
   */
  public ValueAnimator moveAnimator;
  private TimeInterpolator moveInterpolator = new DecelerateInterpolator();
  /**
   * Tension 3 makes the half-hide slide run past its end position and settle back.
   */
  private TimeInterpolator bounceInterpolator = new OvershootInterpolator(3.0f);
  /**
   * Off by default, so the auto-hide task does nothing until setHalfHide(true).
   */
  private boolean halfHide = false;
  /**
   * Main-looper handler; down and resetState call removeCallbacksAndMessages(null), which drops
   * everything posted on it, including a pending auto-hide.
   */
  public Handler handler = new Handler(Looper.getMainLooper());
  public FloatClickListener listener;
  /**
   * Display rotation captured in resetState; a move reads it to pick the X cutout correction in
   * landscape.
   */
  private int rotation;

  /**自动隐藏的任务*/
  private Runnable autoHideRunnable = new Runnable() {
    @SuppressLint("RtlHardcoded")
    @Override
    public void run() {
      try {
        // The task can fire after the window has been removed, so it stops when the view is no
        // longer attached.
        if (!FloatWindowHolder.isAttached(FloatWelfareView.this)) {
          return;
        }
        if (halfHide) {
          // Example: a 150 px wide view at x = 0 on the left slides to x = -90, leaving 60 px on
          // screen.
          final float slideDistance = getMeasuredWidth() * 0.6f;
          if (isOnLeftSide()) {
            // The start x is captured once, so each frame is computed from a fixed origin instead
            // of piling up offsets.
            final int startX = FloatWindowHolder.getInstance().layoutParams.x;
            logoView.animate().alpha(0.5f)
                .setInterpolator(bounceInterpolator)
                .setDuration(500L)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                      FloatWindowHolder.getInstance().layoutParams.x =
                          Math.round(startX - slideDistance * (float) animation.getAnimatedValue());
                      FloatWindowHolder.getInstance().updateLayout();
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                });
            // When hiding on the left, only the right part stays visible, so the red point moves
            // to the right; assigning Gravity.RIGHT replaces the whole gravity value.
            if (redPointView != null
                && redPointParams != null
                && (redPointParams.gravity & Gravity.LEFT) == Gravity.LEFT) {
              redPointParams.gravity = Gravity.RIGHT;
              redPointView.setLayoutParams(redPointParams);
            }
          } else {
            // Right side: x grows, pushing the view past the right edge, and the red point moves
            // to the left.
            final int startX = FloatWindowHolder.getInstance().layoutParams.x;
            logoView.animate().alpha(0.5f)
                .setInterpolator(bounceInterpolator)
                .setDuration(500L)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                      FloatWindowHolder.getInstance().layoutParams.x =
                          Math.round(startX + slideDistance * (float) animation.getAnimatedValue());
                      FloatWindowHolder.getInstance().updateLayout();
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                });
            if (redPointView != null
                && redPointParams != null
                && (redPointParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
              redPointParams.gravity = Gravity.LEFT;
              redPointView.setLayoutParams(redPointParams);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  public FloatWelfareView(Activity activity) {
    super(activity, null, 0);
    this.activity = activity;
    inflate(getContext(),
        ResourceHelper.getIdentifier(getContext(), "layout", "ls_view_float_welfare"), this);
    logoView = findViewById(ResourceHelper.getIdentifier(getContext(),
        "id", "ls_float_welfare_logo"));
    redPointView = this.findViewById(
        ResourceHelper.getIdentifier(getContext(), "id", "ls_float_welfare_red_point"));
    //noinspection ConstantConditions
    redPointParams = (LayoutParams) redPointView.getLayoutParams();
    setClipChildren(false);
    setClipToPadding(false);
    setClickable(true);
    // Armed at once, so the first auto-hide fires 2.5 s after creation unless a touch down clears
    // it.
    scheduleAutoHide();
    touchSlop = ActivityUtils.dpToPx(getContext(), 5.0f);
    // Posting defers the screen size read until after the view is attached; resetState refreshes
    // it again on every down.
    post(new Runnable() {
      @Override
      public void run() {
        updateScreenSize();
      }
    });
  }

  /**
   * Falls back to 1080 px when there is no activity; getScreenHeight falls back to 1920 px the
   * same way.
   */
  private static int getScreenWidth(Activity activity) {
    if (activity != null) {
      return activity.getResources().getDisplayMetrics().widthPixels;
    }
    return 1080;
  }

  public static int getScreenHeight(Activity activity) {
    if (activity != null) {
      return activity.getResources().getDisplayMetrics().heightPixels;
    }
    return 1920;
  }

  /**
   * Full screen returns 0 without touching the cache; otherwise the value is looked up once and
   * cached, but a zero result is looked up again on every call.
   */
  private int getStatusBarHeight(boolean isFullScreen) {
    if (isFullScreen) {
      return 0;
    }
    if (statusBarHeight == 0) {
      int resourceId =
          getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        try {
          statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
          e.printStackTrace();
          statusBarHeight = 0;
        }
      }
    }
    return statusBarHeight;
  }

  /**
   * True if either the decor view's fullscreen UI flag or the window's fullscreen flag is set; any
   * exception, such as a null activity, gives false.
   */
  private static boolean isFullScreen(Activity activity) {
    try {
      if ((activity.getWindow().getDecorView().getSystemUiVisibility()
          & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
        return true;
      }
      if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
          == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event == null) {
      return false;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        downRawX = event.getRawX();
        fullScreen = isFullScreen(activity);
        downRawY = event.getRawY();
        if (moveAnimator != null && moveAnimator.isRunning()) {
          moveAnimator.cancel();
        }
        logoView.animate().cancel();
        if (handler != null) {
          handler.removeCallbacksAndMessages(null);
        }
        // Restores the logo's alpha and refreshes the screen metrics, orientation, rotation and
        // cutout mode before the drag starts.
        resetState();
        break;
      case MotionEvent.ACTION_MOVE:
        curRawX = event.getRawX();
        curRawY = event.getRawY() - getStatusBarHeight(fullScreen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          try {
            // The cutout is probed once, on the first move, and the result is kept for the life of
            // the view.
            if (cutoutState == -1) {
              cutoutState = 0;
              WindowInsets windowInsets =
                  activity.getWindow().getDecorView().getRootWindowInsets();
              if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                cutoutState = 1;
              }
            }
            // With a cutout reported, portrait fullscreen also takes the status bar height off Y,
            // and ROTATION_90 landscape takes it off X.
            if (cutoutState == 1) {
              if (portrait) {
                if (fullScreen) {
                  curRawY -= getStatusBarHeight(false);
                }
              } else if (rotation == Surface.ROTATION_90) {
                curRawX -= getStatusBarHeight(false);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Example: raw pointer (500, 800), touch at (40, 30) inside the view, no full screen,
        // status bar 60 px: x = 460, y = 710.
        FloatWindowHolder.getInstance().layoutParams.x = Math.round(curRawX - downX);
        FloatWindowHolder.getInstance().layoutParams.y = Math.round(curRawY - downY);
        FloatWindowHolder.getInstance().updateLayout();
        break;
      case MotionEvent.ACTION_UP:
        // A tap needs less than touchSlop of movement on both axes; the listener fires, but the
        // snap animation below still runs.
        if (Math.abs(Math.abs(downRawX) - Math.abs(event.getRawX())) < touchSlop
            && Math.abs(Math.abs(downRawY) - Math.abs(event.getRawY())) < touchSlop) {
          if (listener != null) {
            listener.onShow(this);
          }
        }
        // Re-arms the auto-hide 2.5 s after every release, tap or drag.
        scheduleAutoHide();
        final int startX = FloatWindowHolder.getInstance().layoutParams.x;
        final int startY = FloatWindowHolder.getInstance().layoutParams.y;
        // A tap with no move keeps the previous curRawX. Example: screen 1080, view 150, curRawX
        // 700 is right of 540, so targetX = 930.
        final int targetX = isOnLeftSide() ? 0 : (screenWidth - getMeasuredWidth());
        float targetY = startY;
        // y is kept unless it is above the top, where it becomes 0, or too close to the bottom.
        if (targetY < 0) {
          targetY = 0;
        } else if (targetY > screenHeight - getMeasuredWidth()) {
          //noinspection SuspiciousNameCombination
          targetY = screenHeight - getMeasuredHeight();
        }
        final float finalTargetY = targetY;
        // Over 600 ms, each frame sets x = startX - (startX - targetX) * value; from 700 toward
        // 930 at value 0.5 this gives 815.
        moveAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        moveAnimator.setDuration(600L);
        moveAnimator.setInterpolator(moveInterpolator);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            FloatWindowHolder.getInstance().layoutParams.x =
                Math.round(startX - (startX - targetX) * value);
            FloatWindowHolder.getInstance().layoutParams.y =
                Math.round(startY - (startY - finalTargetY) * value);
            FloatWindowHolder.getInstance().updateLayout();
          }
        });
        moveAnimator.start();
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Only affects auto-hide runs that fire after this call.
   */
  public void setHalfHide(boolean halfHide) {
    this.halfHide = halfHide;
  }

  public void setListener(FloatClickListener listener) {
    this.listener = listener;
  }

  /**
   * Until the screen width is known, the button is treated as being on the left.
   */
  protected boolean isOnLeftSide() {
    if (screenWidth == 0) {
      return true;
    }
    return curRawX < screenWidth / 2f;
  }

  public void resetState() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    logoView.setAlpha(1.0f);
    updateScreenSize();
    portrait = ActivityUtils.isPortrait(getContext());
    if (activity != null) {
      rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay().getRotation();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Copies the activity's cutout mode into the shared floating window params.
        FloatWindowHolder.getInstance().layoutParams.layoutInDisplayCutoutMode =
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
      }
    }
  }

  @SuppressLint("RtlHardcoded")
  public void scheduleAutoHide() {
    if (handler != null) {
      handler.postDelayed(autoHideRunnable, 2500);
    }
  }

  public void setRedPointVisibility(final int visibility) {
    if (redPointView != null) {
      // The visibility change is posted to the red point's queue, so it runs on the UI thread.
      redPointView.post(new Runnable() {
        @Override
        public void run() {
          redPointView.setVisibility(visibility);
        }
      });
    }
  }

  protected void updateScreenSize() {
    // With no activity the size stays 0, which isOnLeftSide treats as the left side.
    if (activity == null) {
      return;
    }
    screenWidth = getScreenWidth(activity);
    screenHeight = getScreenHeight(activity);
  }

  /**
   * -1 means not probed yet, 0 means probed, and 1 means the insets reported a cutout.
   */
  private short cutoutState = -1;
  /**
   * Refreshed in resetState and read during a move to choose the cutout correction.
   */
  private boolean portrait = true;
}
