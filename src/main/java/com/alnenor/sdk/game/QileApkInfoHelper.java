/*
 * Looks up one string in the manifest meta-data through the LSApplication instance's package
 * manager, returning null when there is no meta-data block or no such key, or when the lookup
 * fails.
 */
package com.alnenor.sdk.game;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenterex.lib.app.LSApplication;

/**
 * Reads the application's manifest meta-data.
 */
public class QileApkInfoHelper {

    public static String getMetaData(String key) {
        try {
            LSApplication app = LSApplication.getInstance();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest value that parses as a number is stored as a number, so getString returns
            // null for it.
            return info.metaData != null ? info.metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
