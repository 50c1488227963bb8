/*
 * Parses a JSON configuration. When nested object h holds key "1" equal to 1, it calls the native
 * callCFun_switch with 1.
 */
package com.jh.my.show.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class O_O {

    public static native int callCFun_switch(int code);

    public static void applySwitchConfig(@NonNull String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject h = jsonObject.getJSONObject("h");
            // optInt returns 0 for a missing key, so only an explicit 1 makes the native call. A
            // missing h or malformed JSON throws, and the catch below prints the error.
            int breakCode = h.optInt("1");
            if (breakCode == 1) {
                callCFun_switch(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void handleLogConfig(@Nullable String jsonArrayStr) {

    }

    public static void openAdUrl(@NonNull String link) {

    }

    public static void handleAdConfig(@Nullable String s) {

    }

    public static void handleAdList(@NonNull String s) {

    }
}
