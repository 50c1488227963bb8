/*
 * Binds the ZUI device id service by explicit package and class, then reads the id with method
 * code 1 of its interface.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Lenovo/ZUI: the system's device id service. */
public class LenovoIdProvider extends IdProviderBase {
    public LenovoIdProvider(Context context) {
        super(context, new Intent().setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"),
                "com.zui.deviceidservice.IDeviceidInterface", 1);
    }
}
