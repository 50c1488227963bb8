package com.fenterex.lib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtil {

    public static void toast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** A toast that stays up for the given milliseconds; 0 keeps the short default. */
    public static void mctoast(Context context, String msg, long duration) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
