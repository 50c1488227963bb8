package com.alnenor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnenor.sdk.host.ServerStandIn;
import com.alnenor.sdk.release.UnityPlayerActivity;
import com.fenterex.BindNetwork;
import com.fenterex.GameHolder;
import com.fenterex.PrivacyPolicyDialog;
import com.fenterex.SdkInitCallback;
import com.fenterex.SdkInitManager;
import com.fenterex.lib.model.init.GameData;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** What the tests share: the server stand-in, the main looper, started activities and views. */
public final class TestSupport {

    public static void startServer() {
        ServerStandIn.start();
    }

    /** Runs the main looper until the condition holds (replies from the server arrive meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The init reply's handler applies a stand-in reply carrying data, as the game's init would. */
    public static void applyInit(Context game, JSONObject data, BooleanSupplier applied) {
        startServer();
        ServerStandIn.initData = data;
        GameHolder.gameData = GameData.get(game);
        SdkInitManager.getInstance().listener = new GameHolder.Listener() {
            @Override
            public void onUseSdkPlatform() {
            }

            @Override
            public void onUseChannelPlatform() {
            }
        };
        try {
            BindNetwork.requestInit(game, new SdkInitCallback(SdkInitManager.getInstance(), game));
            waitFor(applied);
        } finally {
            ServerStandIn.initData = null;
        }
    }

    /** How many requests for the path the server stand-in has had. */
    public static int requests(String path) {
        return (int) ServerStandIn.requests.stream().filter(r -> r.path.equals(path)).count();
    }

    /** A finger at position (x, y); for a view at the screen's origin, raw and local agree. */
    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Advances the main looper's clock, running what was posted for that time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Brings up the activity the app started last, as the phone would; null when none was started. */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " but started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the game as the phone does: agrees to the privacy dialog if it shows, grants the permissions asked. */
    public static ActivityController<UnityPlayerActivity> startGame() {
        startServer();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof PrivacyPolicyDialog && dialog.isShowing()) {
            findText(dialog.getWindow().getDecorView(), "同意").performClick();
        }
        grantPermissions(game.get());
        return game;
    }

    /** Grants what the activity asked for last, as the user would, and answers it through the activity. */
    public static void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper until Unity hears a new GameExit; the System.exit that QilePlugin calls next is stopped. */
    public static void waitForGameExit() {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        int from = UnityPlayer.messages.size();
        try {
            waitFor(() -> UnityPlayer.messages.stream().skip(from).anyMatch(m -> m.contains(".GameExit(")));
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause != null && !(cause instanceof SecurityException)) {
                cause = cause.getCause();
            }
            if (cause == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        if (UnityPlayer.messages.stream().skip(from).noneMatch(m -> m.contains(".GameExit("))) {
            throw new AssertionError("Unity did not hear GameExit");
        }
    }

    /** The view with that id name under root, or null. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id == 0 ? null : (V) root.findViewById(id);
    }

    /** The first visible view under root whose text is the given text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
