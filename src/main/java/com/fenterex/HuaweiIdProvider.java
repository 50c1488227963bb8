package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Huawei/Honor: the open device identifier service of HMS Core. */
public class HuaweiIdProvider extends IdProviderBase {
    private final Intent service = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");

    public HuaweiIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        return hasService(service);
    }

    @Override
    String read() throws Exception {
        return callService(service, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
    }
}
