/*
 * Parses a reply and passes data.user on to LoginResultHelper only on code 0. A missing code
 * counts as -1.
 */
package com.fenterex;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** A whole login reply: true on code 0, after LoginResultHelper has taken in data.user. */
public final class LoginResultChecker {
    public static boolean isLoginSuccess(Context context, String reply, String account, String pwd, boolean auto) {
        try {
            JSONObject json = new JSONObject(reply);
            if (json.optInt("code", -1) != 0) {
                return false;
            }
            // A code-0 reply lacking data or user throws JSONException here and yields false,
            // before anything is saved.
            LoginResultHelper.handle(context, json.getJSONObject("data").getString("user"), account, pwd);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
