package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Any device with Google Play services: its advertising id service. */
public class CommonIdProvider extends IdProviderBase {
    private final Intent service = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");

    public CommonIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        return hasService(service);
    }

    @Override
    String read() throws Exception {
        return callService(service, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService", 1);
    }
}
