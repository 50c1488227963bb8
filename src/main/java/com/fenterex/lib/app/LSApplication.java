package com.fenterex.lib.app;

import android.app.Application;

/**
 * The manifest's application; its instance serves as a Context where no Activity is at hand.
 */
public class LSApplication extends Application {
    private static LSApplication instance;

    public static LSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
