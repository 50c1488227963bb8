package com.fenterex;

/**
 * Reads Android system properties (android.os.SystemProperties, by reflection: it is hidden).
 */
public final class SystemPropertyUtil {
    public static String getProperty(String key, String def) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
