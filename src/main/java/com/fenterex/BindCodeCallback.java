package com.fenterex;

import android.app.Activity;

import com.fenterex.lib.http.Callback;

import org.json.JSONObject;

/** A {code, msg} reply of the bind screen: code 0 is success, anything else shows the msg. */
public class BindCodeCallback implements Callback {
    private final BindCodeRequester requester;
    private final BindCodeRequester.Callback callback;

    public BindCodeCallback(BindCodeRequester requester, BindCodeRequester.Callback callback) {
        this.requester = requester;
        this.callback = callback;
    }

    @Override
    public void callback(String reply) {
        // A reply that arrives after the screen closed is dropped, so the login is reported once.
        if (((Activity) requester.context).isFinishing()) {
            return;
        }
        int code;
        String msg;
        try {
            JSONObject json = new JSONObject(reply);
            code = json.optInt("code", -1);
            msg = json.optString("msg");
        } catch (Exception e) {
            code = -1;
            msg = e.getMessage();
        }
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onFailure(msg);
        }
    }
}
