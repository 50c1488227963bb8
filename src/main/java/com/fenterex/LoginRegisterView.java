/*
 * Page view built from the ls_view_register layout. initViews finds the widgets by resource name,
 * and bindListeners then puts one shared listener on the four clickable ones, so it must run after
 * initViews. The listener reads the typed account and password, falls back to the saved password
 * when allowed, and hands off to LoginManager, page 4 or the forget-password web page.
 */
package com.fenterex;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Page 1: register an account, or log in with one. accountName and savedPassword are the saved
 * account and password that LoginRegisterActivity.onResume puts here after the forget-password
 * page; the password is used while the field is left empty.
 */
public class LoginRegisterView extends BaseLayoutView {
    public TextView accountText;
    public String accountName;
    public String savedPassword;
    private EditText passwordInput;
    private View registerButton;
    private View loginButton;
    private View phoneLoginView;
    private View forgetPwdView;
    /**
     * Must be set before any click. Its activity is both the context and the owner of each login
     * request.
     */
    private LoginViewHolder presenter;

    public LoginRegisterView(Context context) {
        super(context, "ls_view_register");
    }

    public void setPresenter(LoginViewHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initViews(Context context) {
        accountText = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_et_account"));
        passwordInput = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_et_password"));
        registerButton = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_btn_register"));
        loginButton = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_btn_login"));
        phoneLoginView = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_phone_login"));
        forgetPwdView = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_tv_forget_pwd"));
    }

    @Override
    public void bindListeners() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed and the password is not, matching LoginForm.
                String account = accountText.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // Example: accountName "abc", the field still shows "abc" and the password is left
                // empty, so savedPassword is sent. If the account is edited to "abd", the empty
                // password is sent as is. A null accountName never matches.
                if (password.isEmpty() && account.equals(accountName)) {
                    password = savedPassword;
                }
                if (v == registerButton) {
                    // With the activity as owner, a failure only toasts and does not reopen the
                    // login screen.
                    LoginManager.getInstance().register(presenter.activity, account, password, presenter.activity);
                } else if (v == loginButton) {
                    LoginManager.getInstance().registerAndLogin(presenter.activity, account, password, presenter.activity);
                } else if (v == phoneLoginView) {
                    presenter.activity.showPage(4, 1);
                } else if (v == forgetPwdView) {
                    // Opens the forget-password agreement page in a web view;
                    // LoginRegisterActivity.onResume later fills accountName and savedPassword.
                    IntentNavigator.openWebView(presenter.activity, "忘记密码", AgreementType.forgetPwd);
                }
            }
        };
        registerButton.setOnClickListener(listener);
        loginButton.setOnClickListener(listener);
        phoneLoginView.setOnClickListener(listener);
        forgetPwdView.setOnClickListener(listener);
    }
}
