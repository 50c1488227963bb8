/*
 * Finds the device id through a system class loaded by name: isSupported only tests that the class
 * loads, and read loads it again and calls it.
 */
package com.fenterex;

import android.content.Context;

/** Xiaomi/Redmi/Black Shark (MIUI): the system's id class, looked up by name. */
public class XiaomiIdProvider extends IdProviderBase {
    private static final String ID_CLASS = "com.android.id.impl.IdProviderImpl";

    public XiaomiIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        try {
            Class.forName(ID_CLASS);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    String read() throws Exception {
        Class<?> type = Class.forName(ID_CLASS);
        // getOAID is called on a fresh instance with the provider's context, and any reflection
        // failure leaves read as an Exception.
        return (String) type.getMethod("getOAID", Context.class).invoke(type.newInstance(), context);
    }
}
