package com.fenterex;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class PropertiesLoader {

    /** Loads a properties file from the assets; null when it is missing or unreadable. */
    public static Properties loadProperties(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}
