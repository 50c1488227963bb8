/*
 * Wraps BasePreferences' getPref and setPref with typed helpers, each bound to one key from
 * ConstantsHolder. Getters pass an empty-string default. The password is stored compressed through
 * ZipString and decompressed on read, and the login time is stored per account under a key derived
 * from the account name.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.utils.ZipString;

public final class PreferenceHelper extends BasePreferences {
    /**
     * Returns the empty string when no OAID has been stored.
     */
    public static String getDevOaid(Context ctx) {
        return getPref(ctx, ConstantsHolder.keyDevOaid, "");
    }

    public static void setGiftSwitch(Context ctx, boolean value) {
        setPref(ctx, ConstantsHolder.keyGiftSwitch, value);
    }

    public static void setGmSwitch(Context ctx, boolean value) {
        setPref(ctx, ConstantsHolder.keyGmSwitch, value);
    }

    // 按账号保存登录时间
    public static void setLoginTime(final Context ctx, final String account, final long loginTime) {
        // One entry per account: for account "abc" the key is the login-time key followed by
        // "_abc". A null account gives a key ending in "_null".
        setPref(ctx, ConstantsHolder.keyLoginTime + "_" + account, loginTime);
    }

    public static void setMoreSwitch(Context ctx, boolean value) {
        setPref(ctx, ConstantsHolder.keyMoreSwitch, value);
    }

    public static void setLoginAuto(Context ctx, boolean value) {
        setPref(ctx, ConstantsHolder.keyLoginIsAuto, value);
    }

    public static void setLoginUid(Context context, String uid) {
        setPref(context, ConstantsHolder.keyLoginUid, uid);
    }

    /**
     * Returns the empty string when no uid has been stored.
     */
    public static String getLoginUid(Context ctx) {
        return getPref(ctx, ConstantsHolder.keyLoginUid, "");
    }

    public static void setUserMoney(Context context, String money) {
        setPref(context, ConstantsHolder.keyUserMoney, money);
    }

    public static String getMyOnline(Context ctx) {
        return getPref(ctx, ConstantsHolder.keyMyOnline, "");
    }

    public static void setLoginAccount(Context ctx, String account) {
        setPref(ctx, ConstantsHolder.keyLoginAccount, account);
    }

    public static String getLoginAccount(Context ctx) {
        return getPref(ctx, ConstantsHolder.keyLoginAccount, "");
    }

    // 以压缩字符串形式保存
    public static void setLoginPwd(Context ctx, String value) {
        // Must stay paired with getLoginPwd. A value written here without compression would not
        // read back correctly.
        setPref(ctx, ConstantsHolder.keyLoginPwd, ZipString.json2ZipString(value));
    }

    public static String getLoginPwd(Context ctx) {
        // With nothing stored, the empty default is still passed through zipString2Json, so the
        // result is whatever that method returns for an empty string.
        return ZipString.zipString2Json(getPref(ctx, ConstantsHolder.keyLoginPwd, ""));
    }

    public static void setUserIdCard(Context ctx, String idCard) {
        setPref(ctx, ConstantsHolder.keyUserIdCard, idCard);
    }

    public static void setLoginNickname(Context ctx, String nickname) {
        setPref(ctx, ConstantsHolder.keyLoginNickname, nickname);
    }
}
