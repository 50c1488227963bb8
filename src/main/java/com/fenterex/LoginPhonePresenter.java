package com.fenterex;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

public final class LoginPhonePresenter {
    public LoginRegisterActivity activity;
    public String phone;
    public LoginForm verifyState;
    private ProtocolDialog dialog;

    public LoginPhonePresenter(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog and its callback are built on the first call only, so later callbacks are
     * ignored. Type 0 loads the user agreement; any other value loads the privacy policy.
     */
    public final void showDialog(int loadUrlType, ProtocolDialog.ProtocolCallback callback) {
        if (dialog == null) {
            dialog = new ProtocolDialog(activity, callback);
        }
        dialog.show();
        String url = (loadUrlType == 0) ? AgreementType.USER_AGREEMENT : AgreementType.PRIVACY_POLICY;
        dialog.loadUrl(url);
    }
}
