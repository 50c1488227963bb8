package com.fenterex;

public final class SdkDebug {
    /** Set from gamedata's logDebug. */
    public static boolean enabled = false;
}
