// The start console: a stand-in for the phone's screen and the game's scripts. It starts the SDK
// server stand-in and UnityPlayerActivity under Robolectric, reads lines from standard input and
// after each prints what the screen shows. Like a phone it brings up the activities and services
// the app starts and returns to the previous activity when one finishes. No logic of the SDK here.
package com.alnenor.sdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.alnenor.sdk.open.QilePlugin;
import com.alnenor.sdk.release.UnityPlayerActivity;
import com.fenterex.lib.model.init.GameData;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Run: main (through JUnitCore, so the console runs inside Robolectric's sandbox). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartConsole {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private int unitySeen, logSeen;
    private ShadowActivity.PermissionsRequest answered;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartConsole.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServerStandIn.start();
        String usesdk = System.getProperty("usesdk", ""), exit = System.getProperty("usePlatformExit", "");
        if (!usesdk.isEmpty()) GameData.get(app).setUsesdk(Integer.parseInt(usesdk));
        if (!exit.isEmpty()) GameData.get(app).setUsePlatformExit(Integer.parseInt(exit));
        ServerStandIn.initFailures = Integer.getInteger("initFailures", 0);
        if (System.getProperty("initData") != null) ServerStandIn.initData = new JSONObject(System.getProperty("initData"));
        launch(new Intent(app, UnityPlayerActivity.class));
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) return;
            try {
                command(line);
            } catch (Exception e) {
                Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("! " + t);
                if (!(t instanceof IllegalArgumentException)) t.printStackTrace(); // the app's fault: its trace
            }
            settle();
            if (ShadowProcess.wasKilled(Process.myPid()) || stack.isEmpty()) {
                System.out.println(stack.isEmpty() ? "(no activity of the app is left)" : "(the app ended its process)");
                return;
            }
            print();
        }
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (w[0]) {
            case "tap": tap(arg); break;
            case "type": editText(find(w[1], false)).setText(w.length > 2 ? w[2] : ""); break;
            case "back": back(); break;
            case "wait": waitFor(Long.parseLong(arg)); break;
            case "game": game(w[1], w.length > 2 ? w[2] : null); break;
            case "shot": shot(arg); break;
            default: System.out.println("? lines: tap <id|text>, type <id> <text>, back, wait <ms>, game <method> [arg], shot <file.png>, quit");
        }
    }

    // ---- the phone: activities, services, the main looper ----

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // A permission-request intent is dropped here and print lists the request instead; on
        // Android this intent opens the system's permission activity.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // shown as the permission request
        ComponentName c = intent.getComponent();
        // Intents for another package, or implicit intents with no component, are only printed,
        // whereas Android would resolve them and start the matching activity.
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            System.out.println("(outside the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        ActivityController<? extends Activity> below = top();
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null && !translucent(top().get())) stopped.add(below.stop());
    }

    private boolean translucent(Activity a) {
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean r = t.getBoolean(0, false);
        t.recycle();
        return r;
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs what is due on the main looper and brings up what the app started or finished. */
    private void settle() throws Exception {
        ShadowApplication sa = shadowOf(app);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = sa.getNextStartedActivity();
            if (next != null) {
                launch(next);
                continue;
            }
            Intent service = sa.getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            Intent ended = sa.getNextStoppedService();
            if (ended != null && ended.getComponent() != null) {
                ServiceController<? extends Service> s = services.remove(ended.getComponent().getClassName());
                if (s != null) s.destroy();
                continue;
            }
            if (!finishOne()) return;
        }
    }

    private boolean finishOne() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> a = stack.get(i);
            if (!a.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            a.pause();
            stack.remove(i);
            if (wasTop && top() != null) (stopped.remove(top()) ? top().restart() : top()).resume();
            a.stop().destroy();
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ComponentName c = intent.getComponent();
        if (c == null) return;
        ServiceController<? extends Service> s = services.get(c.getClassName());
        if (s == null) {
            s = Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), intent).create();
            services.put(c.getClassName(), s);
        }
        // Every start passes flags 0 and start id 1, unlike Android, which gives each start of a
        // running service a new, larger start id.
        s.withIntent(intent).startCommand(0, 1);
    }

    /** Runs the main looper for ms of its clock, sleeping as long in real time for replies from other threads. */
    private void waitFor(long ms) throws Exception {
        for (long left = ms; left > 0; left -= 50) {
            long step = Math.min(50, left);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
    }

    // ---- the game's scripts ----

    private void game(String name, String arg) throws Exception {
        QilePlugin plugin = QilePlugin.inst();
        for (Method m : QilePlugin.class.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != (arg == null ? 0 : 1)) continue;
            Object r;
            if (arg == null) r = m.invoke(plugin);
            else {
                Class<?> t = m.getParameterTypes()[0];
                r = m.invoke(plugin, t == boolean.class ? (Object) Boolean.parseBoolean(arg)
                        : t == int.class ? (Object) Integer.parseInt(arg)
                        : t == JSONObject.class ? new JSONObject(arg) : arg);
            }
            if (r != null) System.out.println("= " + r);
            return;
        }
        System.out.println("? no QilePlugin." + name + " taking " + (arg == null ? "no argument" : "one argument"));
    }

    // ---- the screen ----

    /** The windows shown, bottom first: the top activity's, its dialogs and those added above it, then system-level float windows. */
    private List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews(), shown = new ArrayList<>();
        View decor = top() == null ? null : top().get().getWindow().getDecorView();
        int from = all.indexOf(decor);
        if (from >= 0) shown.add(decor);
        for (int pass = 0; pass < 2; pass++) { // system-level windows last: they show above the app's
            for (int i = 0; i < all.size(); i++) {
                View v = all.get(i);
                boolean system = type(v) >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
                boolean mine = i > from || from >= 0 && params(v).token != null && params(v).token == params(decor).token;
                if (v != decor && (pass == 0 ? mine && !system : system) && v.getVisibility() == View.VISIBLE) shown.add(v);
            }
        }
        return shown;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static int type(View window) {
        return params(window).type;
    }

    private void print() {
        System.out.println("---");
        for (View w : windows()) {
            boolean activity = top() != null && w == top().get().getWindow().getDecorView();
            System.out.println(activity ? "[activity " + top().get().getClass().getSimpleName() + "]"
                    : type(w) >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? "[float]"
                    : type(w) >= WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "[popup]" : "[dialog]");
            describe(w);
        }
        ShadowActivity.PermissionsRequest asked = asked();
        if (asked != null) {
            System.out.println("[permission request " + asked.requestCode + ": " + String.join(", ", asked.requestedPermissions) + "]");
            System.out.println("  \"allow\"\n  \"deny\"");
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("qilesdk"); // what the game's plugin logs
        for (; logSeen < logs.size(); logSeen++) System.out.println("log: " + logs.get(logSeen).msg);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        synchronized (UnityPlayer.messages) {
            for (; unitySeen < UnityPlayer.messages.size(); unitySeen++) System.out.println("unity: " + UnityPlayer.messages.get(unitySeen));
        }
    }

    private void describe(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder();
        String name = idName(v);
        if (name != null) s.append(' ').append(name);
        if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) s.append(" \"").append(t.getText()).append('"');
            else if (v instanceof EditText && t.getHint() != null) s.append(" (").append(t.getHint()).append(')');
        }
        if (v instanceof WebView) s.append(" web ").append(((WebView) v).getUrl());
        if (s.length() > 0) System.out.println(" " + s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i));
        }
    }

    private String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID || (id >>> 24) != 0x7f) return null;
        try {
            return v.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown view named by id or text in the topmost window that has one; with spans, also a link's text. */
    private View find(String what, boolean links) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = find(ws.get(i), what, links);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("not on the screen: " + what);
    }

    private View find(View v, String what, boolean links) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (what.equals(idName(v))) return v;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (what.equals(text.toString().trim()) || links && link(text, what) != null) return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), what, links);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The edit field itself, or the first one inside the named view (a code box's input). */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private ClickableSpan link(CharSequence text, String what) {
        if (!(text instanceof Spanned)) return null;
        Spanned s = (Spanned) text;
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().contains(what)) return span;
        }
        return null;
    }

    /** The top activity's permission request that the user has not answered yet, as the system's dialog shows it. */
    private ShadowActivity.PermissionsRequest asked() {
        ShadowActivity.PermissionsRequest r = top() == null ? null : shadowOf(top().get()).getLastRequestedPermission();
        return r == answered ? null : r;
    }

    private void answer(ShadowActivity.PermissionsRequest r, boolean allow) {
        answered = r;
        if (allow) shadowOf(app).grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top().get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    private void tap(String what) {
        if (asked() != null && (what.equals("allow") || what.equals("deny"))) {
            answer(asked(), what.equals("allow"));
            return;
        }
        View v;
        try {
            v = find(what, false);
        } catch (IllegalArgumentException e) {
            v = find(what, true);
            // Calls the span's onClick directly, whether or not the TextView has a movement
            // method; on Android a tap only reaches a ClickableSpan when a movement method such as
            // LinkMovementMethod handles the touch.
            link(((TextView) v).getText(), what).onClick(v);
            return;
        }
        for (View c = v; c != null; ) {
            ViewParent p = c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                if (!c.isEnabled()) {
                    // A tap on a disabled view throws here, while on Android it does nothing.
                    throw new IllegalArgumentException("not enabled: " + what);
                }
                // performClick calls the click listener without a touch event, so touch listeners
                // and onTouchEvent overrides that a real tap would reach are skipped.
                c.performClick();
                return;
            }
            c = p instanceof View ? (View) p : null;
        }
        v.performClick();
    }

    /** The back key, to the topmost window that takes keys. */
    private void back() {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View w = ws.get(i);
            if ((params(w).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
            long now = SystemClock.uptimeMillis();
            w.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            w.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            return;
        }
    }

    /** A picture of the windows shown, each at its place on the screen. */
    private void shot(String file) throws Exception {
        View base = top().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] at = new int[2];
        for (View w : windows()) {
            w.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
