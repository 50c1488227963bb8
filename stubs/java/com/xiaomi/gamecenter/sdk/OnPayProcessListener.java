// Stand-in for the Xiaomi game SDK's pay callback.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
