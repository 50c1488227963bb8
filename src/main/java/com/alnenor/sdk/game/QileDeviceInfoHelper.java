package com.alnenor.sdk.game;

import android.content.Context;

import com.fenterex.lib.model.init.GameData;

/**
 * The game's own settings, read from gamedata once the application context is known.
 */
public class QileDeviceInfoHelper {
    private static final QileDeviceInfoHelper instance = new QileDeviceInfoHelper();
    private Context context;

    public static QileDeviceInfoHelper inst() {
        return instance;
    }

    public void init(Context appContext) {
        this.context = appContext;
    }

    public String getAppID() {
        return GameData.get(context).getAppid();
    }

    /** The pay page's address, as gamedata names it (none when absent). */
    public String getPayUrl() {
        return GameData.get(context).getProperty("payUrl");
    }
}
