package com.fenterex;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

/** Page 1's presenter: the activity its buttons act on. */
public final class LoginViewHolder {
    public LoginRegisterActivity activity;

    public LoginViewHolder(LoginRegisterActivity context, LoginRegisterActivity activity) {
        this.activity = activity;
    }
}
