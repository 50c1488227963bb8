package com.fenterex;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

/**
 * Only the activity is set here; model and verifyState stay null until assigned.
 */
public final class LoginFormHolder {
    public LoginRegisterActivity activity;
    public LoginAccountPopup model;
    public LoginForm verifyState;

    public LoginFormHolder(LoginRegisterActivity activity) {
        this.activity = activity;
    }
}
