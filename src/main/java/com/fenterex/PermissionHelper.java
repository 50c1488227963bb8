package com.fenterex;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions through the Activity. The Activity's onRequestPermissionsResult reaches
 * onRequestPermissionsResult here (through LSCore), which answers the waiting listener.
 */
public final class PermissionHelper {
    private static final PermissionHelper instance = new PermissionHelper();
    static final int REQUEST_CODE = 0x5e;

    private ResultListener pending;

    public interface ResultListener {
        void onGranted();

        void onDenied(String[] permissions);
    }

    /** Answers at once when every permission is held, else asks the user. */
    public static void request(Activity activity, ResultListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        instance.pending = listener;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultListener listener = instance.pending;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        instance.pending = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An interrupted request answers with empty arrays: it is passed on as an empty denial.
        if (grantResults.length > 0 && denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied.toArray(new String[0]));
        }
    }
}
