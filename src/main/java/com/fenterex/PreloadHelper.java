package com.fenterex;

import android.content.Context;

/**
 * Work done ahead while init goes on (GameCore runs it on a background thread): the device id,
 * which every request to the server carries.
 */
public final class PreloadHelper {
    public static void preload(Context context) {
        DeviceUtil.getDeviceId(context);
    }
}
