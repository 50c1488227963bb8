package com.fenterex;

import android.app.Activity;
import android.content.Context;

import com.fenterex.lib.CoreData;

import java.util.HashMap;

/** The bind screen's SMS code request and its end. */
public class BindCodeRequester {
    public Context context;

    public interface Callback {
        void onSuccess();

        void onFailure(String errorInfo);
    }

    public BindCodeRequester(Context context) {
        this.context = context;
    }

    /** Asks the server to send the bind code to the phone, for the logged-in user. */
    public void sendCode(String phone, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.phoneKey, phone);
        params.put(ApiConstants.tokenKey, CoreData.getInstance().getUser().getToken());
        BindNetwork.prepare();
        BindNetwork.request(context, ApiConstants.sendSmsIdcardPath, params, new BindCodeCallback(this, callback));
    }

    /** Ends the bind screen; reports the login first when the screen was opened by a login. */
    public void notifyLogin(boolean loginCallback) {
        if (loginCallback) {
            CoreData.getInstance().getListener().login(0, CoreData.getInstance().getUser().getToken());
        }
        ((Activity) context).finish();
    }
}
