/*
 * Binds to the Asus supplementary device-id service through an explicit package and class name,
 * and hands IdProviderBase its AIDL interface name and the number 3.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;

/** Asus: the supplementary device id service. */
public class AsusIdProvider extends IdProviderBase {
    public AsusIdProvider(Context context) {
        super(context, new Intent("com.asus.msa.action.ACCESS_DID").setClassName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"),
                "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3);
    }
}
