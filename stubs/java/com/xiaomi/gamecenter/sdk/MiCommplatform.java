// Stand-in for the Xiaomi game SDK (sign-in and billing): login answers 0 with an account it makes
// for this device, pay answers unpaid (cancel) unless a test's own call set nextPayResult, exit
// answers 10001. Answers arrive later on the main looper, as from the real SDK. Calls are recorded.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MiCommplatform {
    public static final int PAY_CANCEL = -18004;
    public static final int EXIT = 10001;

    /** The code the next miUniPay answers; only a test's own call sets it. */
    public static int nextPayResult = PAY_CANCEL;
    /** Calls received, oldest first. */
    public static final List<String> calls = new ArrayList<>();
    /** Role data submitted, oldest first. */
    public static final List<RoleData> roles = new ArrayList<>();

    private static MiCommplatform instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private long uid;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        calls.add("onUserAgreed");
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final MiAccountInfo account = new MiAccountInfo(uid(activity), UUID.randomUUID().toString().replace("-", ""));
        calls.add("miLogin uid=" + account.getUid());
        main.post(() -> listener.finishLoginProcess(0, account));
    }

    public void miUniPay(Activity activity, MiBuyInfo info, final OnPayProcessListener listener) {
        final int code = nextPayResult;
        nextPayResult = PAY_CANCEL;
        calls.add("miUniPay order=" + info.getCpOrderId() + " amount=" + info.getAmount() + " -> " + code);
        main.post(() -> listener.finishPayProcess(code));
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        calls.add("miAppExit");
        main.post(() -> listener.onExit(EXIT));
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        calls.add("submitRoleData " + roleData);
        roles.add(roleData);
    }

    /** This device's account id: from ANDROID_ID, or a random one kept while the app runs. */
    private synchronized long uid(Activity activity) {
        if (uid == 0) {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            uid = (androidId == null || androidId.isEmpty() ? new SecureRandom().nextLong()
                    : UUID.nameUUIDFromBytes(androidId.getBytes()).getMostSignificantBits()) & Long.MAX_VALUE;
        }
        return uid;
    }
}
