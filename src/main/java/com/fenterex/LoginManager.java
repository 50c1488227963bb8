package com.fenterex;

import android.app.Activity;
import android.content.Context;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SDK's own login requests. owner is the login screen that asked, or null for a login without
 * a screen (auto-login): on success the screen closes, on failure a screen-less login opens it.
 */
public final class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Asks the server to text a login code to the phone; the {code,msg} reply goes to callback. */
    public void sendVerifyCode(Activity activity, String phone, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.phoneKey, phone);
        BindNetwork.request(activity, ApiConstants.sendSmsRegPath, params, callback);
    }

    /** "Fast game": the server makes an account for this device, shown on owner's page 3. */
    public void guestLogin(Activity activity, String guestId, Activity owner) {
        loginQuick(activity, guestId, owner);
    }

    /** Registers the chosen account and password (page 1), shown on owner's page 3. */
    public void register(Context context, String account, String pwd, Activity owner) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.accountKey, account);
        params.put(ApiConstants.pwdKey, pwd);
        register(context, params, pwd, owner);
    }

    /** Logs in with an account and password. */
    public void registerAndLogin(final Context context, final String account, final String pwd, final Activity owner) {
        BindNetwork.login(context, account, pwd, false, new Callback() {
            @Override
            public void callback(String reply) {
                if (LoginResultChecker.isLoginSuccess(context, reply, account, pwd, false)) {
                    enterGame(context, owner);
                } else {
                    fail(context, reply, owner);
                }
            }
        });
    }

    /** The quick register of this device: the reply's user carries a made-up account and password. */
    public void loginQuick(Context context, String deviceId, Activity owner) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.quickRegKey, "1");
        params.put(ApiConstants.devKey, deviceId);
        register(context, params, null, owner);
    }

    private void register(final Context context, HashMap<String, String> params, final String pwd, final Activity owner) {
        BindNetwork.request(context, ApiConstants.regPath, params, new Callback() {
            @Override
            public void callback(String reply) {
                // The login result saves the account and password (a quick register's are in
                // the reply), which page 3 shows before it enters the game.
                if (!LoginResultChecker.isLoginSuccess(context, reply, null, pwd, false)) {
                    fail(context, reply, owner);
                } else if (owner instanceof LoginRegisterActivity) {
                    ((LoginRegisterActivity) owner).showPage(3, 1);
                } else {
                    enterGame(context, owner);
                }
            }
        });
    }

    /**
     * After a successful login: the login screen closes, then the bind screen opens when the reply
     * asks for a bind, else the game gets the token.
     */
    public void enterGame(Context context, Activity owner) {
        if (owner != null) {
            owner.finish();
        }
        if (SdkGlobals.needBindPhone || SdkGlobals.needRealName || SdkGlobals.bindChoice) {
            context.startActivity(LSBindInfoActivity.createIntent(context));
        } else {
            CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
        }
    }

    private static void fail(Context context, String reply, Activity owner) {
        try {
            ToastUtil.mctoast(context, new JSONObject(reply).optString("msg"), 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (owner == null) {
            IntentNavigator.openLoginRegister(context, 1);
        }
    }
}
