/*
 * Wires the account login layout to a LoginFormHolder. setPresenter wraps the two inputs in a
 * LoginForm and builds the account popup from the stored login accounts. bindListeners installs
 * one shared click listener on back, the dropdown box and the login button. That listener reads
 * the presenter only when a click comes, so the presenter must be set before the user taps.
 */
package com.fenterex;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/** Page 5: account and password login, with a dropdown of the saved accounts. */
public class SecondaryPageView extends BaseLayoutView {
    private LoginFormHolder presenter;
    private View backView;
    private View accountRow;
    private CheckBox moreBox;
    private EditText accountInput;
    private EditText passwordInput;
    private View loginButton;

    public SecondaryPageView(Context context) {
        super(context, "ls_view_account_login");
    }

    public void setPresenter(LoginFormHolder presenter) {
        this.presenter = presenter;
        // The form wraps the input fields that initViews found, so initViews must already have run
        // or the form holds nulls.
        presenter.form = new LoginForm(accountInput, passwordInput);
        // The popup gets the stored login accounts at the moment the presenter is set.
        presenter.accountPopup = new LoginAccountPopup(presenter.activity, PreferenceHelper.getLoginAccount(presenter.activity));
    }

    @Override
    public void initViews(Context context) {
        backView = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_iv_back"));
        accountRow = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_ll_account"));
        moreBox = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_cb_account_more"));
        accountInput = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_et_account"));
        passwordInput = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_et_password"));
        loginButton = findViewById(ResourceHelper.getIdentifier(context, "id", "ls_btn_login"));
    }

    @Override
    public void bindListeners() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; made final so the popup callback below can use it.
                final LoginForm form = presenter.form;
                if (v == backView) {
                    // Back returns to page 4; the second argument is passed on to showPage as it
                    // is.
                    presenter.activity.showPage(4, 2);
                } else if (v == moreBox) {
                    // The popup is anchored to accountRow and given the check box and 120. It
                    // answers through the callback below.
                    presenter.accountPopup.showPopup(accountRow, moreBox, 120, new LoginAccountPopup.AccountCallback() {
                        @Override
                        public void onLogout() {
                            // Logout empties both fields and also clears the stored account and
                            // password.
                            form.fill("", "");
                            PreferenceHelper.setLoginAccount(presenter.activity, "");
                            PreferenceHelper.setLoginPwd(presenter.activity, "");
                        }

                        @Override
                        public void onAccountSaved(String username, String password, long loginTime) {
                            // Picking a saved account only fills the fields; login still waits for
                            // the login button.
                            form.fill(username, password);
                        }
                    });
                } else if (v == loginButton) {
                    // Takes the field text as it is at the tap and passes the activity twice: once
                    // as the Context and once as the last argument.
                    LoginManager.getInstance().registerAndLogin(presenter.activity, form.account(), form.password(), presenter.activity);
                }
            }
        };
        backView.setOnClickListener(listener);
        moreBox.setOnClickListener(listener);
        // accountRow gets no listener; it only anchors the popup.
        loginButton.setOnClickListener(listener);
    }
}
