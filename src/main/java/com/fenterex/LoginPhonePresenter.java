/*
 * Tracks the phone-login flow for a LoginRegisterActivity. SendCodeCallback parses the send-code
 * reply: when the code is 0 it stores the phone on the presenter and the activity, passes it to
 * the register view if one exists, and switches pages; otherwise it shows a toast. showDialog
 * lazily creates a single ProtocolDialog and loads an agreement URL into it.
 */
package com.fenterex;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;

import org.json.JSONObject;

public final class LoginPhonePresenter {
    public LoginRegisterActivity activity;
    public String phone;
    public LoginForm verifyState;
    public QADialog qaDialog;
    private ProtocolDialog dialog;

    public LoginPhonePresenter(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is built once and reused, so the callback given on later calls is ignored. Any
     * loadUrlType other than 0 loads the privacy policy.
     */
    public final void showDialog(int loadUrlType, ProtocolDialog.ProtocolCallback callback) {
        if (dialog == null) {
            dialog = new ProtocolDialog(activity, callback);
        }
        dialog.show();
        String url = (loadUrlType == 0) ? AgreementType.USER_AGREEMENT : AgreementType.PRIVACY_POLICY;
        dialog.loadUrl(url);
    }

    public static final class SendCodeCallback implements Callback {
        final LoginPhonePresenter presenter;
        final String phone;

        public SendCodeCallback(LoginPhonePresenter presenter, String phone) {
            this.presenter = presenter;
            this.phone = phone;
        }

        @Override
        public final void callback(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // A missing or non-integer code falls back to -1, so it takes the error branch.
                int code = json.optInt("code", -1);
                if (code == 0) {
                    LoginRegisterActivity activity = presenter.activity;

                    presenter.phone = phone;
                    activity.phone = phone;
                    // The register view may not exist yet, so it is only updated when present. The
                    // phone is still kept on the activity either way.
                    if (activity.phoneRegisterView != null)
                        activity.phoneRegisterView.setPhone(phone);
                    presenter.activity.showPage(6, 1);
                } else {
                    // getString throws when msg is absent; the catch below then toasts that
                    // exception's message instead.
                    ToastUtil.mctoast(presenter.activity, json.getString("msg"), 0L);
                }
            } catch (Exception e) {
                ToastUtil.mctoast(presenter.activity, e.getMessage(), 0L);
            }

        }
    }
}
