// Stand-in for the Baidu action (ad) SDK: records the calls the app makes.
package com.baidu.mobads.action;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiduAction {
    /** Calls received, oldest first, e.g. "onRequestPermissionsResult(1,[a],[0])". */
    public static final List<String> calls = new ArrayList<>();

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult(" + requestCode + "," + Arrays.toString(permissions) + ","
                + Arrays.toString(grantResults) + ")");
    }

    public static void setOaid(String oaid) {
        calls.add("setOaid(" + oaid + ")");
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        calls.add("logAction(" + actionType + "," + actionParam + ")");
    }
}
