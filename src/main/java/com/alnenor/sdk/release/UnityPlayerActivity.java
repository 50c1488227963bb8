/*
 * Hosts the Unity player as the full-screen view and serves as the game's Android activity.
 * onCreate initializes the device info helper, builds the UnityPlayer view and then initializes
 * QilePlugin with this activity. After that, lifecycle, intent, activity-result and permission
 * callbacks are passed on to UnityPlayer, LSCore or both. Input events are injected into the
 * player, landscape is enforced on every resume, and system bars are hidden in immersive mode
 * where the API level allows it.
 */
package com.alnenor.sdk.release;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.fenterex.lib.core.LSCore;
import com.alnenor.sdk.game.QileDeviceInfoHelper;
import com.alnenor.sdk.open.QilePlugin;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code

    private PowerManager.WakeLock screenLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs first so the helper is ready before plugin calls read from it, such as the app ID
        // that pay uses.
        QileDeviceInfoHelper.inst().init(getApplicationContext());
        // Android accepts window features only before content is set, so this call must precede
        // setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The "unity" intent extra is passed through updateUnityCommandLineArguments and written
        // back. Here that method returns its input unchanged, so a subclass can override it to
        // alter the arguments.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        getWindow().setFormat(PixelFormat.RGBX_8888);


        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // 初始化SDK
        QilePlugin.inst().init(this);
        hideSystemUI(false);
        System.loadLibrary("nmslb");
    }


    //申请读取手机状态权限


    private void requestPermissions() {
        // Requests phone-state and storage access with request code 1 when checkpermission reports
        // a missing permission, and otherwise initializes the plugin directly. If the check
        // throws, it requests the permissions anyway.
        try {

            boolean needsRequest = checkpermission();

            if (needsRequest) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);

            } else {
                QilePlugin.inst().init(this);

            }
        } catch (Exception e) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }


    }


    /**
     * Returns true only above API 23 and only when at least one of the two permissions is not
     * granted. On API 23 itself or below it returns false even without them, so requestPermissions
     * then skips the request.
     */
    private boolean checkpermission() {
        Log.d("Build.VERSION.SDK_INT", "" + Build.VERSION.SDK_INT);
        // Build.VERSION.SDK_INT > 23 6.0以上版本
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // QilePlugin.init already ran in onCreate; the results go to LSCore, whose init waits on them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LSCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onStart() {
        // The lifecycle overrides below call super first, then the Unity player where it has a
        // matching call, then LSCore.
        super.onStart();
        mUnityPlayer.start();
        LSCore.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LSCore.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnityPlayer.destroy();
        LSCore.getInstance().onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
        LSCore.getInstance().onStop();
    }

    // Low Memory Unity
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();

        if (screenLock != null) {
            screenLock = null;
        }

        LSCore.getInstance().onPause();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();

        // enforce landscape orientation

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Checked on every resume, so a different requested orientation is reset before LSCore
            // resumes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        LSCore.getInstance().onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LSCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // With true, hideSystemUI returns early on API 24 and above, so there the flags come
            // only from the onCreate call. Below API 24 they are reapplied on each focus gain.
            hideSystemUI(true);
        }

        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player. Other key events take normal dispatch,
        // which reaches onKeyDown and onKeyUp, and those inject into the player as well.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    private void hideSystemUI(boolean isFullscreen) {
        // for new api versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isFullscreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return;
            }
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to LSCore before the local request-code check.
        LSCore.getInstance().onActivityResult(requestCode, resultCode, data);


        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }


        }

    }

    /*API9*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Finds a generated resource ID by reflection. It loads packageName + ".R", picks the nested
     * class whose name after '$' equals className, and reads its static int field varname. For
     * example, ("com.example", "drawable", "icon") reads R$drawable.icon. It returns 0 when no
     * nested class matches or a caught exception occurs.
     */
    public static int getResourseIdByName(String packageName, String className, String varname) {
        try {
            Class<?> cls = Class.forName(packageName + ".R");
            Class<?>[] classes = cls.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            if (desireClass != null) {
                // The field is static, so Java ignores the object passed to getInt.
                return desireClass.getField(varname).getInt(desireClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
