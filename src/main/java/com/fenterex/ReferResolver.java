package com.fenterex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/** The channel refer written into the installed APK's signing block, else the fallback. */
public final class ReferResolver {
    public static String resolve(Context context, String fallback) {
        try {
            String refer = MetadataReader.readStringBlock(new File(context.getApplicationInfo().sourceDir));
            return TextUtils.isEmpty(refer) ? fallback : refer;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
