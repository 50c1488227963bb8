package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Samsung: the system's device id service. */
public class SamsungIdProvider extends IdProviderBase {
    private final Intent service = new Intent().setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");

    public SamsungIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        return hasService(service);
    }

    @Override
    String read() throws Exception {
        return callService(service, "com.samsung.android.deviceidservice.IDeviceIdService", 1);
    }
}
