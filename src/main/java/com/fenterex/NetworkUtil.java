/*
 * Sorts the active connection into codes. No connection is checked first, then Wi-Fi, then any
 * non-mobile type. Only for mobile does the radio subtype pick the generation.
 */
package com.fenterex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The network type: -1 none, 1 WIFI, 2 2G, 4 3G, 8 4G, 0 any other. */
public final class NetworkUtil {
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no active network and gives -1.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Ethernet, Bluetooth and any other non-mobile type return 0 here, not a generation.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // For example, HSPA returns 4 and LTE returns 8; a subtype not listed, such as a newer
        // radio, falls to default and returns 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 4;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 8;
            default:
                return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Only -1 counts as unavailable, so a connected network of an unknown type (0) is still
        // available.
        return getNetworkType(context) != -1;
    }
}
