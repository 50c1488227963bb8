package com.fenterex;

/** Holds the init result's listener while the init request runs. */
public final class SdkInitManager extends GameHolder {
    private static final SdkInitManager instance = new SdkInitManager();

    public static SdkInitManager getInstance() {
        return instance;
    }
}
