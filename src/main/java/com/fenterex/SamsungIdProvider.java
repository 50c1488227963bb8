/*
 * Only the constructor is given: it passes IdProviderBase the Samsung device id service's intent,
 * its interface descriptor and transaction code 1.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Samsung: the system's device id service. */
public class SamsungIdProvider extends IdProviderBase {
    public SamsungIdProvider(Context context) {
        super(context, new Intent().setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"),
                "com.samsung.android.deviceidservice.IDeviceIdService", 1);
    }
}
