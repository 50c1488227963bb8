package com.fenterex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenterex.lib.app.LSApplication;
import com.fenterex.lib.model.init.GameData;

import java.util.UUID;

/** The device id, made once and kept in the preferences, and the game's name and version. */
public final class DeviceUtil {
    public static synchronized String getDeviceId(Context context) {
        String id = BasePreferences.getPref(context, ConstantsHolder.keyLsDev, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            BasePreferences.setPref(context, ConstantsHolder.keyLsDev, id);
        }
        return id;
    }

    /** The same id, for callers without a Context. */
    public static String getGuestId() {
        return getDeviceId(LSApplication.getInstance());
    }

    /** gamedata's gameName, else the app's label. */
    public static String getGameName(Context context) {
        String name = GameData.get(context).getGameName();
        return !TextUtils.isEmpty(name) ? name : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The app's versionName. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
