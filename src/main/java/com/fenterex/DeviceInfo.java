/*
 * Builds a snapshot of device id, network label, current time and refer value when constructed,
 * reading each through helper classes with the context held by CoreData.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.CoreData;

import java.util.Date;

public class DeviceInfo {

    public String dev;
    public String network;
    public String time;
    public String refer;

    public DeviceInfo() {
        Context context = CoreData.getInstance().getContext();
        dev = DeviceUtil.getDeviceId(context);
        int networkType = NetworkUtil.getNetworkType(context);
        String networkState;
        // Turns the network code into a label: -1 gives NO_NET, 1 WIFI, 2 2G, 4 3G, 8 4G, and any
        // other value UNKNOWN.
        switch (networkType) {
            case -1:
                networkState = "NO_NET";
                break;
            case 2:
                networkState = "2G";
                break;
            case 4:
                networkState = "3G";
                break;
            case 8:
                networkState = "4G";
                break;
            case 1:
                networkState = "WIFI";
                break;
            default:
                networkState = "UNKNOWN";
                break;
        }
        network = networkState;
        // Stores whole Unix seconds as a string, so 1700000000123 ms becomes "1700000000".
        time = (new Date().getTime() / 1000) + "";
        refer = SdkGlobals.getRefer(context);
    }
}
