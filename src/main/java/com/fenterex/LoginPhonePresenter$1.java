package com.fenterex;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Handles the reply for a phone number. Code 0 stores the phone on presenter and activity and
 * opens page 6; anything else toasts the server's "msg".
 */
public final class LoginPhonePresenter$1 implements Callback {
    final LoginPhonePresenter val$presenter;
    final String val$phone;

    public LoginPhonePresenter$1(LoginPhonePresenter presenter, String phone) {
        val$presenter = presenter;
        val$phone = phone;
    }

    @Override
    public final void callback(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // A reply without "code" defaults to -1 and counts as failure.
            int code = obj.optInt("code", -1);
            if (code == 0) {
                LoginPhonePresenter presenter = val$presenter;
                LoginRegisterActivity activity = presenter.activity;

                presenter.phone = val$phone;
                activity.phone = val$phone;
                if (activity.phoneRegisterView != null)
                    activity.phoneRegisterView.setPhone(val$phone);
                val$presenter.activity.showPage(6, 1);
            } else {
                // getString throws when "msg" is absent, so the catch below toasts the exception
                // message instead.
                ToastUtil.mctoast(val$presenter.activity, obj.getString("msg"), 0L);
            }
        } catch (Exception e) {
            ToastUtil.mctoast(val$presenter.activity, e.getMessage(), 0L);
        }

    }
}
