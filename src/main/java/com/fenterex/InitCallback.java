/*
 * Outcome of the device id lookup: either a non-null cause or a non-null id.
 */
package com.fenterex;

import android.support.annotation.NonNull;

public interface InitCallback {
    void onError(@NonNull Exception cause);

    void onSuccess(@NonNull String deviceId);
}
