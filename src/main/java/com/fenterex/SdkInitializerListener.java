package com.fenterex;

import com.fenterex.lib.app.LSApplication;

/**
 * Hands a provider's answer to the init callback, after keeping it in SdkInitializer.Holder (and a
 * found id in the preferences).
 */
public class SdkInitializerListener {
    private final InitCallback callback;

    public SdkInitializerListener(InitCallback callback) {
        this.callback = callback;
    }

    public void onSuccess(String id) {
        SdkInitializer.Holder.INSTANCE.deviceId = id;
        SdkInitializer.Holder.INSTANCE.invoked = true;
        PreferenceHelper.setPref(LSApplication.getInstance(), ConstantsHolder.keyDevOaid, id);
        callback.onSuccess(id);
    }

    public void onError(Exception cause) {
        SdkInitializer.Holder.INSTANCE.invoked = true;
        callback.onError(cause);
    }
}
