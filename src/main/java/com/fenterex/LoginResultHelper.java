package com.fenterex;

import android.content.Context;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;

import org.json.JSONException;
import org.json.JSONObject;

/** Takes in the user of a login reply: the current user, the saved login and the bind flags. */
public final class LoginResultHelper {
    /**
     * account and pwd are what the user typed, or null; the reply's own account and pwd (a quick
     * register's made-up one) stand in for them. The login is saved only when a password is known.
     */
    public static void handle(Context context, String userJson, String account, String pwd) {
        JSONObject json;
        try {
            json = new JSONObject(userJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        CoreData.User user = new CoreData.User();
        user.uid = json.optString("uid");
        user.token = json.optString("token");
        user.nick = json.optString("nick");
        user.account = json.optString("account");
        CoreData.getInstance().setUser(user);

        String savedAccount = account != null ? account : user.account;
        String savedPwd = pwd != null ? pwd : json.optString("pwd");
        PreferenceHelper.setLoginUid(context, user.uid);
        PreferenceHelper.setLoginNickname(context, user.nick);
        if (!TextUtils.isEmpty(savedPwd)) {
            PreferenceHelper.setLoginAccount(context, savedAccount);
            PreferenceHelper.setLoginPwd(context, savedPwd);
            PreferenceHelper.setLoginAuto(context, true);
            AccountSaver.saveAccount(context, user.uid, savedAccount, savedPwd, "");
        }

        SdkGlobals.needBindPhone = json.optInt("need_phone") == 1;
        SdkGlobals.needRealName = json.optInt("need_realname") == 1;
        SdkGlobals.bindChoice = json.optInt("bind_choice") == 1;
        SdkGlobals.forceBindPhone = json.optInt("force_phone") == 1;
        SdkGlobals.forceRealName = json.optInt("force_realname") == 1;
    }
}
