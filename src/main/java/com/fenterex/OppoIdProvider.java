/*
 * The constructor gives IdProviderBase the HeyTap service intent, its interface descriptor and
 * transaction code 1. read then calls that service with this app's package name, the lowercase hex
 * SHA-1 of its signing certificate and the id kind OUID.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/** OPPO/realme/OnePlus: the HeyTap open id service, asked with this app's package and signature. */
public class OppoIdProvider extends IdProviderBase {

    public OppoIdProvider(Context context) {
        super(context, new Intent("action.com.heytap.openid.OPEN_ID_SERVICE").setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService"), "com.heytap.openid.IOpenID", 1);
    }

    @Override
    String read() throws Exception {
        String packageName = context.getPackageName();
        // Only the first signature in the array is hashed.
        byte[] signature = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(signature)) {
            // Two lowercase hex digits per byte, so 0x0a becomes "0a" and the 20-byte SHA-1
            // becomes 40 characters.
            sha1.append(String.format("%02x", b));
        }
        return callService(service, "com.heytap.openid.IOpenID", 1, packageName, sha1.toString(), "OUID");
    }
}
