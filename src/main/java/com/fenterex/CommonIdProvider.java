package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Any device with Google Play services: its advertising id service. */
public class CommonIdProvider extends IdProviderBase {
    public CommonIdProvider(Context context) {
        super(context, new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService", 1);
    }
}
