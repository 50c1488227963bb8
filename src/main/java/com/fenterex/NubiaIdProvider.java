/*
 * Asks the nubia identity provider through ContentResolver.call; isSupported only checks that the
 * authority is installed.
 */
package com.fenterex;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/** nubia: the identity content provider's getOAID call (code 0 and the id). */
public class NubiaIdProvider extends IdProviderBase {

    public NubiaIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        return hasProvider("cn.nubia.identity");
    }

    @Override
    String read() {
        Bundle bundle = context.getContentResolver().call(Uri.parse("content://cn.nubia.identity/identity"), "getOAID", null, null);
        // A missing bundle, or any code other than 0, gives null, the same as no id.
        return bundle != null && bundle.getInt("code", -1) == 0 ? bundle.getString("id") : null;
    }
}
