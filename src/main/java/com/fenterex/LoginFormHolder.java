package com.fenterex;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

/**
 * Only the activity is set here; accountPopup and form stay null until assigned.
 */
public final class LoginFormHolder {
    public LoginRegisterActivity activity;
    public LoginAccountPopup accountPopup;
    public LoginForm form;

    public LoginFormHolder(LoginRegisterActivity activity) {
        this.activity = activity;
    }
}
