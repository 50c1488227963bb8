/*
 * Receives one of three results: a logout, a Bundle, or an account with its password and login
 * time.
 */
package com.fenterex;

import android.os.Bundle;

public interface PopupCallback {
    void onLogout();

    void onBundleResult(Bundle bundle);

    void onAccountSaved(String account, String password, long loginTime);
}
