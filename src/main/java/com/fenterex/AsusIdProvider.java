package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Asus: the supplementary device id service. */
public class AsusIdProvider extends IdProviderBase {
    private final Intent service = new Intent("com.asus.msa.action.ACCESS_DID").setClassName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");

    public AsusIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        return hasService(service);
    }

    @Override
    String read() throws Exception {
        return callService(service, "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3);
    }
}
