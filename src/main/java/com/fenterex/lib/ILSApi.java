/*
 * Declares the SDK's entry points: account and payment calls, the two reporting calls logAction
 * and reportData, and the Activity callbacks the game passes through. BasePlatform implements it
 * and leaves many of these as empty methods.
 */
package com.fenterex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.model.order.LSOrder;

import org.json.JSONObject;

/**
 * What the game calls on the SDK, and what the SDK forwards to the running platform.
 */
public interface ILSApi {
    void addCallback(LSListener callback);

    void exit(Context context);

    void init(Activity context);

    @Deprecated
    void init(Context context);

    boolean isLogin(Context context);

    void logAction(Context context, LSLogActionData data);

    void login(Context context);

    void logout(Context context);

    /**
     * From here on, apart from pay, reportData and setContext, the methods match Android Activity
     * callbacks by name and parameters.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onNewIntent(Intent data);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();

    void pay(Context context, LSOrder lsOrder);

    void reportData(JSONObject gameInfo);

    void setContext(Context context);
}
