package com.fenterex;

import android.content.Context;
import android.net.Uri;

/** vivo: the system's id provider, present where the identifier property says so. */
public class VivoIdProvider extends IdProviderBase {

    public VivoIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        return "1".equals(SystemPropertyUtil.getProperty("persist.sys.identifierid.supported", "0"));
    }

    @Override
    String read() {
        return queryValue(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null);
    }
}
