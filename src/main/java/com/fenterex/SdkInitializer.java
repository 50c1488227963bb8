package com.fenterex;

import android.content.Context;

/**
 * The device id request's outcome, kept for the process: a repeated init does not ask again.
 */
public final class SdkInitializer {
    public boolean invoked;
    /** The id, or null when the request failed. */
    public String deviceId;

    /** The known device id: this run's, else the one stored by an earlier run; empty if unknown. */
    public static String getId(Context context) {
        String id = Holder.INSTANCE.deviceId;
        return id != null ? id : PreferenceHelper.getDevOaid(context);
    }

    public static final class Holder {
        public static final SdkInitializer INSTANCE = new SdkInitializer();
    }
}
