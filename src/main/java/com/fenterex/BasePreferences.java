/*
 * Wraps one private SharedPreferences file, named by ConstantsHolder.keyLinkPrefs, behind
 * protected static accessors for subclasses and same-package code.
 */
package com.fenterex;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preferences file, one for all its settings. */
public class BasePreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ConstantsHolder.keyLinkPrefs, Context.MODE_PRIVATE);
    }

    protected static String getPref(Context context, String key, String def) {
        // A key stored by the boolean or long setter makes getString throw ClassCastException, so
        // each key must keep one type.
        return prefs(context).getString(key, def);
    }

    protected static void setPref(Context context, String key, String value) {
        // apply writes to disk in the background, but a read straight afterwards already sees the
        // new value.
        prefs(context).edit().putString(key, value).apply();
    }

    protected static void setPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    protected static void setPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
