package com.fenterex;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks the SDK's resources up by name in the app's package.
 */
public final class ResourceHelper {

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static int getResourceId(Context context, String type, String name) {
        return getIdentifier(context, type, name);
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, "string", name));
    }

    public static String getStringRes(Context context, String name) {
        return getString(context, name);
    }

    public static String getStringByName(Context context, String name) {
        return getString(context, name);
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, "color", name));
    }

    public static int getColorByName(Context context, String name) {
        return getColor(context, name);
    }

    /** Null when no drawable has that name. */
    public static Drawable getDrawable(Context context, String name) {
        int id = getIdentifier(context, "drawable", name);
        return id != 0 ? context.getResources().getDrawable(id) : null;
    }
}
