package com.fenterex.lib.core;

import android.content.Context;

import com.fenterex.ApiConstants;
import com.fenterex.BindNetwork;

import org.json.JSONObject;

import java.util.HashMap;

/** Sends the game's log events to the server's log path; the reply is not read. */
final class LogReporter {

    static void init() {
        BindNetwork.prepare();
    }

    /** type names the kind of log; data is sent as its JSON text. ref and the flags are unused. */
    static void report(Context context, String type, JSONObject data, Object ref, boolean a, boolean b) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.typeKey, type);
        params.put(ApiConstants.gameGgKey, data.toString());
        BindNetwork.request(context, ApiConstants.eventGgPath, params, null);
    }
}
