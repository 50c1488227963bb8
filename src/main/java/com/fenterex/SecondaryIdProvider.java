package com.fenterex;

import android.content.Context;
import android.provider.Settings;

/** Devices that publish the advertising id in the secure settings (e.g. Fire OS). */
public class SecondaryIdProvider extends IdProviderBase {

    public SecondaryIdProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        return read() != null;
    }

    @Override
    String read() {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }
}
