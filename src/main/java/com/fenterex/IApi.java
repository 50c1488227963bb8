package com.fenterex;

/**
 * A source of the device's advertising id.
 */
public interface IApi {
    boolean isSupported();

    void request(SdkInitializerListener listener);
}
