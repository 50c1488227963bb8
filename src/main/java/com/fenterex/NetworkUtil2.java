package com.fenterex;

import android.content.Context;

public final class NetworkUtil2 {
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.getNetworkType(context) != -1;
    }
}
