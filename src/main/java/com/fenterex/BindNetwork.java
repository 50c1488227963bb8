/*
 * Builds every request the same way. The common device fields go in first, then the caller's
 * params, then the user's token if none was given. The result is URL-encoded into a form body and
 * runs as a RequestTask on its own thread, registered with RequestRegistry. The other public
 * methods only pick the path and params. showLoading and hideLoading share one static dialog.
 */
package com.fenterex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.init.GameData;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's requests to its server: form POSTs to ApiConstants' paths on
 * httpPrefix + sdkApiHostPrefix + the gamedata host, with the device's common parameters. Each
 * reply's text, or {"code":-1,"msg":...} when the request fails, reaches its Callback on the main
 * thread; a null Callback drops it.
 */
public final class BindNetwork {
    /**
     * Only one indicator exists at a time: showLoading hides the previous one before replacing it,
     * and hideLoading clears the field, so calling it twice does nothing.
     */
    private static ProgressDialog loading;

    /** Called before each request; nothing needs setting up ahead of one. */
    public static void prepare() {
    }

    /** action is a path of ApiConstants; params are sent with the common ones, and win over them. */
    public static void request(Context context, String action, HashMap<String, String> params, Callback callback) {
        DeviceInfo info = new DeviceInfo();
        Map<String, String> form = new HashMap<>();
        form.put(ApiConstants.devKey, info.dev);
        form.put(ApiConstants.nwkKey, info.network);
        form.put(ApiConstants.timeKey, info.time);
        form.put(ApiConstants.referKey, info.refer);
        form.put("appid", GameData.get(context).getAppid());
        form.putAll(params);
        CoreData.User user = CoreData.getInstance().getUser();
        // A token key from params is kept, even with a null value. With no user and no token
        // param, the form has no token at all.
        if (user != null && !form.containsKey(ApiConstants.tokenKey)) {
            form.put(ApiConstants.tokenKey, user.token);
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // Each key and value is UTF-8 URL-encoded and joined with "&", and a null value is
                // sent empty. For example {a=1, b=null} gives a=1&b=, in HashMap order.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this cannot be reached in practice.
            throw new IllegalStateException(e);
        }
        // For example, host "h" and action "/p" give httpPrefix + sdkApiHostPrefix + "h/p".
        String url = ApiConstants.httpPrefix + ApiConstants.sdkApiHostPrefix + GameData.get(context).getProperty("host") + action;
        RequestTask task = new RequestTask(context, url, body.toString(), callback);
        RequestRegistry.getInstance().add(task);
        new Thread(task).start();
    }

    public static void requestInit(Context context, Callback callback) {
        // The activation request sends only the common fields and the token.
        request(context, ApiConstants.activePath, new HashMap<String, String>(), callback);
    }

    /** The game's own register/login log; the reply carries data.user. */
    public static void requestAction(Context context, String openId, String ext, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.puidKey, openId);
        params.put(ApiConstants.extKey, ext);
        request(context, ApiConstants.loginLogPath, params, callback);
    }

    public static void reportExit(Context context, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Exit is reported as an event-path request with eid "quit".
        params.put(ApiConstants.eidKey, "quit");
        request(context, ApiConstants.eventPath, params, callback);
    }

    /** A role event; every key of gameInfo is sent as it is. */
    public static void reportData(Context context, JSONObject gameInfo) {
        // A null callback means the reply is dropped.
        request(context, ApiConstants.eventPath, toParams(gameInfo), null);
    }

    /** type "0" is an order, "1" a payment. */
    public static void logAction(Context context, String type, LSLogActionData data) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.typeKey, type);
        if (data instanceof LSLogActionData.Order) {
            // The amount becomes text by string concatenation. Data that is neither Order nor Pay
            // sends only the type.
            params.put(ApiConstants.moneyKey, "" + ((LSLogActionData.Order) data).getPayAmount());
        } else if (data instanceof LSLogActionData.Pay) {
            params.put(ApiConstants.moneyKey, "" + ((LSLogActionData.Pay) data).getPayAmount());
            // Only payments also send pay_channel.
            params.put("pay_channel", ((LSLogActionData.Pay) data).getPay_channel());
        }
        request(context, ApiConstants.paylogPath, params, null);
    }

    public static void login(Context context, String account, String pwd, boolean auto, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.accountKey, account);
        params.put(ApiConstants.pwdKey, pwd);
        request(context, ApiConstants.loginPath, params, callback);
    }

    /** A progress indicator on the current Activity, hidden when the next reply arrives. */
    public static void showLoading() {
        Activity activity = CoreData.getInstance().getActivity();
        // Nothing is shown before an Activity is set or while it is finishing.
        if (activity != null && !activity.isFinishing()) {
            hideLoading();
            // ProgressDialog.show creates a window, so this must run on the main thread.
            loading = ProgressDialog.show(activity, null, "加载中...");
        }
    }

    static void hideLoading() {
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            loading = null;
        }
    }

    public static void bindPhone(Context context, String phone, String code, String token, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.phoneKey, phone);
        params.put(ApiConstants.codeKey, code);
        // The explicit token here means the user token is not added at 681.
        params.put(ApiConstants.tokenKey, token);
        request(context, ApiConstants.bindPhonePath, params, callback);
    }

    public static void bindIdCard(Context context, String name, String idCard, String token, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(ApiConstants.realNameKey, name);
        params.put(ApiConstants.idcardNoKey, idCard);
        // The token is passed in, so request() does not add the user's token.
        params.put(ApiConstants.tokenKey, token);
        request(context, ApiConstants.idcardIdPath, params, callback);
    }

    /** lastTime: the last report, startTime: the session's start, both in epoch seconds. */
    public static void submitOnlineTime(Context context, JSONObject gameInfo, String lastTime, String startTime, Callback callback) {
        HashMap<String, String> params = toParams(gameInfo);
        // etime and stime are put after the gameInfo keys, so they replace any keys of the same
        // name.
        params.put(ApiConstants.etimeKey, lastTime);
        params.put(ApiConstants.stimeKey, startTime);
        request(context, ApiConstants.onlineIndexPath, params, callback);
    }

    private static HashMap<String, String> toParams(JSONObject json) {
        HashMap<String, String> params = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns every value into text; for example {"level":5} gives level=5, and a
            // nested object becomes its JSON text.
            params.put(key, json.optString(key));
        }
        return params;
    }
}
