package com.fenterex;

/** The last of the chain, where no device id source is present: it always answers an error. */
public class EmptyIdProvider implements IdProvider {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void request(SdkInitializerListener listener) {
        listener.onError(new SdkException("no device id source"));
    }
}
