package com.fenterex;

/**
 * A source of the device's advertising id.
 */
public interface IdProvider {
    boolean isSupported();

    void request(SdkInitializerListener listener);
}
