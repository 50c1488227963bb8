package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Huawei/Honor: the open device identifier service of HMS Core. */
public class HuaweiIdProvider extends IdProviderBase {
    public HuaweiIdProvider(Context context) {
        super(context, new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
                "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
    }
}
