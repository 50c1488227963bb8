package com.fenterex;

public final class SdkGlobals {
    /** The device id provider chosen on the first init, reused afterwards. */
    public static IApi apiConfig;
}
