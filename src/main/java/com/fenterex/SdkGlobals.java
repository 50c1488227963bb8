/*
 * Holds static state shared across the SDK's classes: LoginResultHelper sets the bind flags from
 * each login reply, and LoginManager.enterGame reads needBindPhone, needRealName and bindChoice to
 * choose between opening the bind screen and handing the token to the game.
 */
package com.fenterex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.init.GameData;

import org.json.JSONObject;

/**
 * 存储SDK全局状态的帮助类
 */
public final class SdkGlobals {
    @Nullable
    public static JSONObject remoteConfig;
    public static boolean forceRealName = false;
    public static boolean gameLaunched = false;
    public static boolean pendingAction = false;
    public static boolean passwordReset = false;
    public static boolean needRealName = false;
    public static boolean bindChoice = false;
    public static boolean forceBindPhone = false;
    public static boolean noticeShowing = false;
    /**
     * Seconds since the epoch as text, fixed once when this class is first loaded.
     */
    public static final String startTime = (System.currentTimeMillis()/1000) + "";

    public static boolean privacyAccepted = true;
    public static int retryCount = 0;
    public static boolean isReleaseBuild = true;
    public static boolean needBindPhone = false;
    /** The device id provider chosen on the first init, reused afterwards. */
    public static IdProvider idProvider;
    /**
     * A non-empty refer in GameCore's common params wins; otherwise the refer comes from the APK's
     * signing block, or from gamedata when that is empty or unreadable.
     */
    public static String getRefer(@NonNull Context context){
        if (GameCore.sdkCommonParams != null && !TextUtils.isEmpty(GameCore.sdkCommonParams.refer)) {
            return GameCore.sdkCommonParams.refer;
        }else{
            return ReferResolver.resolve(context, GameData.get(context).getRefer());
        }

    }
}
