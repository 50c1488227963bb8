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

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, "string", name));
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, "color", name));
    }

    /** Null when no drawable has that name. */
    public static Drawable getDrawable(Context context, String name) {
        int id = getIdentifier(context, "drawable", name);
        return id != 0 ? context.getResources().getDrawable(id) : null;
    }
}
