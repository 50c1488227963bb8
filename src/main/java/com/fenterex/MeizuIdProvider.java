/*
 * Reads the open id through the Flyme content provider: isSupported checks that its authority is
 * installed, and read queries the provider's root URI for the oaid column.
 */
package com.fenterex;

import android.content.Context;
import android.net.Uri;

/** Meizu/Flyme: the open id content provider. */
public class MeizuIdProvider extends IdProviderBase {

    public MeizuIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        return hasProvider("com.meizu.flyme.openidsdk");
    }

    @Override
    String read() {
        return queryValue(Uri.parse("content://com.meizu.flyme.openidsdk/"), new String[]{"oaid"});
    }
}
