package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Lenovo/ZUI: the system's device id service. */
public class LenovoIdProvider extends IdProviderBase {
    private final Intent service = new Intent().setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");

    public LenovoIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        return hasService(service);
    }

    @Override
    String read() throws Exception {
        return callService(service, "com.zui.deviceidservice.IDeviceidInterface", 1);
    }
}
