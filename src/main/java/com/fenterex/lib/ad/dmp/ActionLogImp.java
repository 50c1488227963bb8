package com.fenterex.lib.ad.dmp;

import android.content.Context;

import com.baidu.mobads.action.BaiduAction;
import com.fenterex.BaiduActionGate;
import com.fenterex.lib.model.LSEventData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action logs for the ad platform (Baidu's action SDK). Each call goes out only while
 * BaiduActionGate is active, which the init reply's switch turns on.
 */
public final class ActionLogImp {
    /** The amount of the payment being logged; logPurchase sends it. */
    private static int payAmount;

    /** The device id the init step found. */
    public static void onInit(String token) {
        if (BaiduActionGate.getInstance().isActive()) {
            BaiduAction.setOaid(token);
        }
    }

    public static void logRegister(Context context, String method) {
        log("REGISTER", "register_method", method);
    }

    public static void logCompleteOrder(Context context, int amount) {
        log("COMPLETE_ORDER", "purchase_money", amount);
    }

    public static void setPayAmount(int amount) {
        payAmount = amount;
    }

    public static void logPurchase(Context context, String channel) {
        log("PURCHASE", "purchase_money", payAmount, "pay_channel", channel);
    }

    public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        BaiduActionGate.getInstance().forwardPermissionResult(requestCode, permissions, grantResults);
    }

    /** A role event (eid 31, 32, 35, 41) with its role data. */
    public static void logEvent(LSEventData data) {
        if (BaiduActionGate.getInstance().isActive()) {
            BaiduAction.logAction("EVENT_" + data.optInt("eid"), data);
        }
    }

    /** Logs the action with its parameters, given as key, value, key, value ... */
    private static void log(String type, Object... params) {
        if (BaiduActionGate.getInstance().isActive()) {
            try {
                JSONObject json = new JSONObject();
                for (int i = 0; i < params.length; i += 2) {
                    json.put((String) params[i], params[i + 1]);
                }
                BaiduAction.logAction(type, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
