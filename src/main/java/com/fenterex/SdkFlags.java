package com.fenterex;

public final class SdkFlags {
    /** True while FloatMenuActivity is on screen. */
    public static boolean isFloatMenuShowing = false;
}
